/*
 * Draws a ghost as 2D points placed along a CompoundPathChain's rails, starting one ghost length
 * behind the head distance, with five tail nubs behind the body. Before setFinalRenderMode the
 * body is the intro blend, drawn by a ChunkRenderer in dark and light shades and layered by
 * whether head or tail is deeper. After it, the form and two eye patches are filled in the light
 * color only. config and setInitScaleAndFinalScale must come before setIntroProg and updateRender.
 * Colors fade toward the fade color as the ghost's y moves from the touch offset toward
 * GardenGhost.MAX_VISIBLE_Y.
 */
package com.melneria.metamorphabet.mirror.Letters.G.ghosts;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.threeDee.ChunkRenderer;
import com.melneria.metamorphabet.mirror.util.DrawUtil;
import com.melneria.metamorphabet.mirror.util.point2d.PointGroup;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;
import com.melneria.metamorphabet.mirror.util.point2d.blending.PointSetBlended;

public class GhostForm extends DepthContainer {

  //vars
  private CompoundPathChain _pathChain;
  private PointSetBlended _introBlendPoints;
  /**
   * Scales that map shape x to path distance at intro prog 0 and 1; _shapeScale is the current
   * blend of the two.
   */
  private double _initShapeScaleX, _finalShapeScaleX, _shapeScale;
  private double _introProg;
  private PointArray _introRenderPoints;
  private PointSet _finalPointsForm, _finalPointsPatch;
  private PointArray _finalRenderPointsForm, _finalRenderPointsPatchLeft, _finalRenderPointsPatchRight;
  private PointSet _tailNubSourcePoints;
  /**
   * Five nub tips need six base points, hence the length of _tailNubBasePoints.
   */
  final int NUM_TAIL_NUBS = 5;
  final double NUB_LENGTH = 10;
  private PointArray _tailNubRenderPoints;
  private PointArray _tailNubBasePoints;
  /**
   * Equals the intro progress and is the scale used for nub points, so the nubs grow from nothing
   * during the intro.
   */
  private double _tailNubGrowth;
  private double _currDist;
  private double _currGhostLength;
  private double _currY;

  /**
   * lightColor and darkColor are targets set by setColors; the _curr pair are those after the
   * depth fade.
   */
  private int lightColor, darkColor, _currLightColor, _currDarkColor;
  private final double END_ALPHA = .8;
  private final double LINE_WEIGHT = 2;

  private boolean _finalRenderMode;

  private ChunkRenderer _chunkRenderer;

  private int _fadeColor;

  //lifecycle
  public GhostForm() {}
  public GhostForm(int fadeColr, PointGroup finalPoints) {
    // subclasses run their own initialization
    if (getClass() == GhostForm.class) {
      initializeGhostForm(fadeColr, finalPoints);
      }
    }
  protected void initializeGhostForm(int fadeColr, PointGroup finalPoints) {
    super.initializeDepthContainer();
    _fadeColor = fadeColr;
    _introRenderPoints = new PointArray();
    // The group must contain sets named "form" and "eyePatch".
    _finalPointsForm = finalPoints.getSet("form");
    _finalPointsPatch = finalPoints.getSet("eyePatch");
    _finalRenderPointsForm = new PointArray();
    _finalRenderPointsPatchLeft = new PointArray();
    _finalRenderPointsPatchRight = new PointArray();
    _tailNubSourcePoints = PointSet.make(NUM_TAIL_NUBS);
    _tailNubRenderPoints = Globals.makePointArrayWithLength(NUM_TAIL_NUBS);
    _tailNubBasePoints = Globals.makePointArrayWithLength(NUM_TAIL_NUBS + 1);
    _tailNubGrowth = 0;
    _chunkRenderer = new ChunkRenderer();
    }

  //access
  public void config(CompoundPathChain pathChain, PointSetBlended initBlendPoints) {
    _pathChain = pathChain;
    _introBlendPoints = initBlendPoints;
    _finalRenderMode = false;
    }
  public double getTailLength() { return NUB_LENGTH; }
  public void setInitScaleAndFinalScale(double initScl, double finalScl) {
    _initShapeScaleX = initScl;
    _finalShapeScaleX = finalScl;
    }

  @Override
  public double getDepth() {
    // Depth of the path at the head distance last passed to updateRender.
    return _pathChain.getDepthAtDist(_currDist);
    }

  public void setIntroProg(double val) {
    _introProg = val;
    _introBlendPoints.setProg(val);
    _shapeScale = Globals.blendFloats(_initShapeScaleX, _finalShapeScaleX, val);
    _tailNubGrowth = val;
    // Nubs span the width at the first intro point; if its y is -8, totalW is 16, nubW is 4, and
    // the nubs sit at y -8, -4, 0, 4, 8.
    double totalW = Math.abs(_introBlendPoints.getPoint(0).y) * 2;
    double nubW = totalW / (NUM_TAIL_NUBS - 1);
    for (int n = 0; n < NUM_TAIL_NUBS; n++) {
      // Each nub tip sits NUB_LENGTH behind the tail, before the growth scale is applied.
      _tailNubSourcePoints.setPointVals(n, -NUB_LENGTH, -totalW / 2 + n * nubW);
      }
    }

  //update
  public void updateRender(double currDist, double ghostLength, double touchYOffset) {
    _currGhostLength = ghostLength;
    _currDist = currDist;

    PointArray tailNubGuidePoints;

    if (_finalRenderMode) {
      // Points are laid from the tail distance forward, mirrored across the rails; eye patches
      // keep left and right apart so each can be filled alone.
      _pathChain.configMirroredPointsAlongRails(currDist - ghostLength, _finalPointsForm, _shapeScale, _finalRenderPointsForm);
      _pathChain.configSeparateMirroredPointsAlongRails(currDist - ghostLength, _finalPointsPatch, _shapeScale, _finalRenderPointsPatchLeft, _finalRenderPointsPatchRight);
      tailNubGuidePoints = _finalRenderPointsForm;
      }
    else {
      _pathChain.configMirroredPointsAlongRails(currDist - ghostLength, _introBlendPoints, _shapeScale, _introRenderPoints);
      tailNubGuidePoints = _introRenderPoints;
      }
    // Scaled by growth, so at intro prog 0 every nub tip collapses onto the tail.
    _pathChain.configMirroredPointsAlongRails(currDist - ghostLength, _tailNubSourcePoints, _tailNubGrowth, _tailNubRenderPoints);
    Point3d pos3d = _pathChain.getTransformedPosAtDist(_currDist - ghostLength / 2);
    // Y is measured from the anchor's projected y, so it is relative to where the chain is
    // anchored on screen.
    _currY = pos3d.y - _pathChain.getAnchorPoint().py;
    // With touchYOffset 100 and currY 250 the ratio is 150/300 = 0.5; it is passed through
    // zeroToOne before being scaled by intro progress.
    double depthRange = Globals.zeroToOne((_currY - touchYOffset) / (GardenGhost.MAX_VISIBLE_Y - touchYOffset));
    if (_finalRenderMode) {
      // Only the light color is refreshed here; _currDarkColor keeps its last intro value, which
      // final-mode drawing never reads.
      _currLightColor = ColorTools.blend(lightColor, _fadeColor, _introProg * depthRange);
      }
    else {
      _currLightColor = ColorTools.blend(lightColor, _fadeColor, _introProg * depthRange);
      _currDarkColor = ColorTools.blend(darkColor, _fadeColor, _introProg * depthRange);
      }

    graphics.clear();

    if (_finalRenderMode) {
      renderShapeSimple(graphics, _finalRenderPointsPatchLeft);
      renderShapeSimple(graphics, _finalRenderPointsPatchRight);
      renderShapeSimple(graphics, _finalRenderPointsForm);
      renderNubs(graphics, tailNubGuidePoints, 1);
      }
    else {
      int depthDir;
      // Positive when the head is deeper than the tail.
      if (_pathChain.getDepthAtDist(currDist) > _pathChain.getDepthAtDist(currDist - ghostLength)) {
        depthDir = 1;
        }
      else {
        depthDir = -1;
        }
      // Takes the winding of the first, second and last guide points, which tells which face of
      // the ribbon is shown and so picks the nub shade.
      int nubDir = getWindingDir(tailNubGuidePoints.get(0), tailNubGuidePoints.get(1), tailNubGuidePoints.get(tailNubGuidePoints.length - 1));
      // When the tail is deeper the nubs are drawn first, so the body covers them; otherwise they
      // go on top.
      if (depthDir == -1) {
        renderNubs(graphics, tailNubGuidePoints, nubDir);
        renderShape(graphics, _introRenderPoints, depthDir, 1);
        }
      else {
        renderShape(graphics, _introRenderPoints, depthDir, 1);
        renderNubs(graphics, tailNubGuidePoints, nubDir);
        }
      }
    }

  private int getWindingDir(CGPoint ptA, CGPoint ptB, CGPoint ptC) {
    // Twice the signed area of triangle ABC in trapezoid form; a positive sum returns -1, which
    // selects the dark color in renderNubs.
    double wd = (ptA.x + ptB.x) * (ptA.y - ptB.y) + (ptB.x + ptC.x) * (ptB.y - ptC.y) + (ptC.x + ptA.x) * (ptC.y - ptA.y);
    return (wd > 0 ? -1 : 1);
    }

  private void renderNubs(Graphics g, PointArray guidePts, int wd) {
    CGPoint leftPt = guidePts.get(0);
    CGPoint rightPt = guidePts.get(guidePts.length - 1);
    int n;
    double sideBoost = .25;
    for (n = 0; n <= NUM_TAIL_NUBS; n++) {
      // Ends sit at 0 and 1; inner bases use (n - .25) / 4.5, giving about .167, .389, .611 and
      // .833 for n = 1 to 4.
      double d = (n == 0 ? 0 : (n == NUM_TAIL_NUBS ? 1 : (n - .5 + sideBoost) / (4 + 2 * sideBoost)));
      _tailNubBasePoints.set(n, Point2d.blend(leftPt, rightPt, d));
      }

    int colr;
    if (wd == -1) {
      colr = _currDarkColor;
      }
    else {
      colr = _currLightColor;
      }
    g.lineStyle(LINE_WEIGHT, colr);
    g.beginFill(colr);
    // Runs along the base line from the first base point to the last.
    for (n = 0; n < NUM_TAIL_NUBS; n++) {
      CGPoint basePtA = _tailNubBasePoints.get(n);
      CGPoint basePtB = _tailNubBasePoints.get(n + 1);
      if (n == 0) {
        g.moveTo(basePtA.x, basePtA.y);
        }
      else {
        g.lineTo(basePtA.x, basePtA.y);
        }
      g.lineTo(basePtB.x, basePtB.y);
      }
    // Walks back with a zigzag, out to each nub tip and back to its base, closing one filled
    // outline of teeth.
    for (n = NUM_TAIL_NUBS - 1; n >= 0; n--) {
      CGPoint basePt = _tailNubBasePoints.get(n);
      CGPoint tipPt = _tailNubRenderPoints.get(n);
      g.lineTo(tipPt.x, tipPt.y);
      g.lineTo(basePt.x, basePt.y);
      }
    }

  public static final boolean SIMPLE_RENDER = true;
  public void renderShapeSimple(Graphics g, PointArray pts) {
    g.beginFill(_currLightColor);
    g.lineStyle(LINE_WEIGHT, _currLightColor);
    // Fill and stroke share the light color, so outlines don't show against the fill.
    DrawUtil.drawPointCircuit(g, pts);
    }

  public void renderShape(Graphics g, PointArray pts, int depthDir, int windingDir) {
    // Dark is passed before light, along with depth and winding directions, and the ChunkRenderer
    // picks the shading.
    _chunkRenderer.renderShape2d(g, pts, depthDir, windingDir, _currDarkColor, _currLightColor, LINE_WEIGHT);
    }

  /**
   * Draws 50 white dots along the span from tail to head; the shared temp point is anchored to aPt
   * first so customLocate projects from it.
   */
  public void traceRender(double currDist, double ghostLength, Graphics g, ThreeDeePoint aPt, ThreeDeeTransform trans) {
    Globals.tempThreeDeePoint.setAnchor(aPt);
    tracePath(g, trans, currDist - ghostLength, currDist, 0xffffff);
    }

  private void tracePath(Graphics g, ThreeDeeTransform trans, double initDist, double endDist, int colr) {
    int numPts = 50;
    for (int n = 0; n < numPts; n++) {
      double dist = Globals.blendFloats(initDist, endDist, (double)n / (numPts - 1));
      Point3d pt = _pathChain.getPosAtDist(dist);
      Globals.tempThreeDeePoint.x = pt.x;
      Globals.tempThreeDeePoint.y = pt.y;
      Globals.tempThreeDeePoint.z = pt.z;
      Globals.tempThreeDeePoint.customLocate(trans);
      g.beginFill(colr);
      g.drawCircle(Globals.tempThreeDeePoint.vx, Globals.tempThreeDeePoint.vy, 3);
      }
    }

  public void setColors(int lightColr, int darkColr) {
    lightColor = lightColr;
    darkColor = darkColr;
    }

  public void setFinalRenderMode() {
    _finalRenderMode = true;
    }

  public CGPoint getCenterCoords() {
    // Uses the first rail point at the ghost's midpoint, half its current length behind the head.
    return _pathChain.getRailPairAtDist(_currDist - _currGhostLength / 2).pointA;
    }
  public CGPoint getFrontCoords() {
    return _pathChain.getRailPairAtDist(_currDist).pointA;
    }
  public CGPoint getBackCoords() {
    return _pathChain.getRailPairAtDist(_currDist - _currGhostLength).pointA;
    }

  //state
  public double getCurrY() {
    return _currY;
    }
}
