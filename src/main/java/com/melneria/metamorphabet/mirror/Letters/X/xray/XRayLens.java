/*
 * Shows a circular lens that can be dragged over a letter. It is built from four rings of 3D
 * points (inner and outer, front and back) around a mask point. stepMask moves the 2D mask
 * coordinates each frame, following the active touch or springing back toward a center point.
 * updateRender then puts those coordinates into the 3D mask point, resizes and projects the rings,
 * places the shadow and the attach dome, draws the letter planes into the given graphics and
 * redraws the lens shapes. The progress setters store intro, open, centering and outro values that
 * these two methods read, and initializeXRayLens must run before either one.
 */
package com.melneria.metamorphabet.mirror.Letters.X.xray;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeePointSet;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDome;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeUtil;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.DisplayLetterSection;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class XRayLens extends ThreeDeePart {
  /**
   * Points per ring. setPointSetRad and drawRim index each ring set from 0 to this count minus
   * one.
   */
  static final int NUM_DISC_POINTS = 60;
  /**
   * getRad blends from _introRad toward this radius as the intro advances.
   */
  private static final int _baseRad = 110;
  private static final double _introRad = 64.0;
  private static final double Y_OFFSET = -100.0;
  /**
   * Offset applied to both back rings, which gives the rim its depth between the front and back
   * rings.
   */
  private static final double RIM_DEPTH = 36.0;
  /**
   * Width of the rim beyond the mask radius. It also sets the shadow radius and the distance of
   * the attach dome from the center.
   */
  private static final double RIM_THICKNESS = 24.0;

  /**
   * The touch currently dragging the lens. When it is null, stepMask lets the lens coast under the
   * spring toward _centerPoint.
   */
  private TouchTracker _activeTouch;

  private DisplayLetterSection _letterSection;

  /**
   * Every plane, drawn into the letter silhouette. _frontPlanes holds only the face planes, which
   * are also drawn into the shadow mask.
   */
  CustomArray<MaskPlane> _planes;
  private CustomArray<MaskPlane> _frontPlanes;

  private CGPoint _centerPoint;
  /**
   * 2D lens position. updateRender copies x into maskPoint.x and y into maskPoint.z.
   */
  private CGPoint maskCoords;
  private CGPoint maskVel;
  /**
   * Running total of velocity magnitudes, used only to space the motion tick sounds.
   */
  private double maskTravelDist;
  private ThreeDeePoint maskPoint;
  ThreeDeePointSet innerPointsBack, outerPointsBack, innerPointsFront, outerPointsFront;

  private double _openProg;
  private double _centeringProg;
  private double _introProg;
  private double _zoomScale;

  public Shape rimShape, maskShape, backShape, frontShape, contentBackground;
  public Shape waveyLines;
  private double waveLength;
  double waveOsc;
  public ThreeDeeDisc shadow;
  public ThreeDeeDome attachBase;
  public ThreeDeePoint attachBasePoint, attachCurvePoint;

  private int _lensInnerColor, _lensRimColor, _lensBackColor, _lensFaceColor, _bgColor;

  public XRayLens() {}
  public XRayLens(ThreeDeePoint anchor, DisplayLetterSection section, double shadowY, CGPoint initPt, Palette pal, int lensShadowColr) {
    //...for extension
    if (getClass() != XRayLens.class) { return; }
    initializeXRayLens(anchor, section, shadowY, initPt, pal, lensShadowColr);
  }
  protected void initializeXRayLens(ThreeDeePoint anchor, DisplayLetterSection section, double shadowY, CGPoint initPt, Palette pal, int lensShadowColr) {
    super.initializeThreeDeePart(anchor);
    _letterSection = section;

    _planes = new CustomArray<>();
    _frontPlanes = new CustomArray<>();

    maskPoint = new ThreeDeePoint(anchorPoint, 0, Y_OFFSET);
    maskVel = Point2d.match(maskVel, Point2d.getTempPoint(0, 0));
    // The center and the mask both start at initPt with zero velocity, so the lens starts at rest.
    _centerPoint = Point2d.match(_centerPoint, Point2d.copy(initPt));
    maskCoords = Point2d.match(maskCoords, Point2d.copy(initPt));

    // Rings are made with radius 1.0 in the X/Z plane. setPointSetRad multiplies each point's ix
    // and iz by the current radius, so these stored unit values act as directions.
    outerPointsFront = ThreeDeePointSet.makeWithPointArc(maskPoint, 1.0, 0, Math.PI * 2, NUM_DISC_POINTS, Globals.axisX(1), Globals.axisZ(1), true);
    outerPointsBack = ThreeDeePointSet.makeWithPointArc(maskPoint, 1.0, 0, Math.PI * 2, NUM_DISC_POINTS, Globals.axisX(1), Globals.axisZ(1), true);
    innerPointsFront = ThreeDeePointSet.makeWithPointArc(maskPoint, 1.0, 0, Math.PI * 2, NUM_DISC_POINTS, Globals.axisX(1), Globals.axisZ(1), true);
    innerPointsBack = ThreeDeePointSet.makeWithPointArc(maskPoint, 1.0, 0, Math.PI * 2, NUM_DISC_POINTS, Globals.axisX(1), Globals.axisZ(1), true);
    outerPointsBack.setY(RIM_DEPTH);
    innerPointsBack.setY(RIM_DEPTH);
    // Called after the back rings are moved by RIM_DEPTH.
    outerPointsFront.fuseInitCoords();
    outerPointsBack.fuseInitCoords();
    innerPointsFront.fuseInitCoords();
    innerPointsBack.fuseInitCoords();

    rimShape = new Shape();
    maskShape = new Shape();
    backShape = new Shape();
    frontShape = new Shape();
    backShape = new Shape();
    contentBackground = new Shape();

    attachBase = new ThreeDeeDome(maskPoint, 18.0, Globals.axisX(1));
    waveyLines = makeWaveyLines(pal.getColor("lens.waves"));
    attachBasePoint = new ThreeDeePoint(attachBase.anchorPoint, 12.0);
    attachCurvePoint = new ThreeDeePoint(attachBasePoint, 100.0);
    shadow = new ThreeDeeDisc(anchorPoint, 10.0, Globals.axisY(1));
    shadow.setAY(-shadowY);
    attachBase.setAY(18.0);

    _lensInnerColor = pal.getColor("lens.inner");
    _lensRimColor = pal.getColor("lens.side");
    _lensBackColor = pal.getColor("lens.rear");
    _lensFaceColor = pal.getColor("lens.rim");
    _bgColor = pal.getColor("bg");
    attachBase.setColor(pal.getColor("lens.attach.base"));
    shadow.setColor(lensShadowColr);

    _zoomScale = 1.0;
    _centeringProg = 0;
    _introProg = 0;
    _openProg = 0;
    waveOsc = 0;
    maskTravelDist = 0.0;
  }

  /**
   * Eight horizontal wave lines inside a 300 by 250 box centered at the origin, each made of four
   * waves. Building them also sets waveLength (300 / 4 = 75), which updateRender uses to scroll
   * the lines.
   */
  private Shape makeWaveyLines(int waveColr) {
    Shape shape = new Shape();
    int numLines = 8;
    int numWaves = 4;
    shape.graphics.lineStyle(3.0, waveColr, 0.2);
    double curveRetract = 0.75;
    double w = 300;
    double h = 250;
    waveLength = w / numWaves;
    double waveH = 20;
    for (int n = 0; n < numLines; n++) {
      // Spaces the lines evenly. For example n = 0 gives -125 + 0.5 / 8.5 * 250 ≈ -110.3, and n =
      // 7 gives about 95.6.
      double iy = -h / 2 + (n + 0.5) / (numLines + 0.5) * h;
      for (int p = 0; p < numWaves; p++) {
        double ix = -w / 2 + p * waveLength;
        if (p == 0) { shape.graphics.moveTo(ix, iy); }
        // Each wave uses two cubic curves, down by waveH and back up. The control points sit 0.75
        // * 75 / 4 ≈ 14.06 in from each end at the end heights, so each half wave is flat where it
        // starts and ends.
        shape.graphics.cubicCurveTo(ix + waveLength / 4.0 * curveRetract, iy, ix + waveLength / 2 - waveLength / 4.0 * curveRetract, iy + waveH, ix + waveLength / 2, iy + waveH);
        shape.graphics.cubicCurveTo(ix + waveLength / 2 + waveLength / 4.0 * curveRetract, iy + waveH, ix + waveLength - waveLength / 4.0 * curveRetract, iy, ix + waveLength, iy);
      }
    }
    return shape;
  }

  /**
   * Makes a quad from four front points of the letter section, looked up by source index. It goes
   * into both plane lists.
   */
  public MaskPlane addFacePlane(int indexA, int indexB, int indexC, int indexD) {
    MaskPlane newMask = new MaskPlane(new CustomArray<ThreeDeePoint>(new ThreeDeePoint[]{
        _letterSection.getFrontPointBySourceIndex(indexA),
        _letterSection.getFrontPointBySourceIndex(indexB),
        _letterSection.getFrontPointBySourceIndex(indexC),
        _letterSection.getFrontPointBySourceIndex(indexD)
    }));
    _planes.push(newMask);
    _frontPlanes.push(newMask);
    return newMask;
  }
  /**
   * Joins front A and B to back B and A, so the four corners run in order around the side quad.
   */
  public MaskPlane addSidePlane(int indexA, int indexB) {
    MaskPlane newMask = new MaskPlane(new CustomArray<ThreeDeePoint>(new ThreeDeePoint[]{
        _letterSection.getFrontPointBySourceIndex(indexA),
        _letterSection.getFrontPointBySourceIndex(indexB),
        _letterSection.getBackPointBySourceIndex(indexB),
        _letterSection.getBackPointBySourceIndex(indexA),
    }));
    _planes.push(newMask);
    return newMask;
  }

  public void onTouch(TouchTracker touch) {
    _activeTouch = touch;
    CGPoint coords = touch.getCoords();
    // Stores the negative offset of the grab point from the mask center as the touch's offset.
    _activeTouch.setOffset(-(coords.x - maskCoords.x), -(coords.y - maskCoords.y));
  }
  public void onRelease(TouchTracker touch) {
    // Ignores releases from other touches. The tracked touch's velocity is kept so the lens coasts
    // after release.
    if (_activeTouch == touch) {
      maskVel = Point2d.match(maskVel, _activeTouch.getVel());
      _activeTouch = null;
    }
  }

  final private double MOTION_TICK_FREQ = 25; //...pixels of travel between motion ticks
  public void stepMask() {
    if (_activeTouch != null) {
      CGPoint coords = _activeTouch.getCoords();
      // While dragging, velocity is this step's displacement and the lens snaps to the touch.
      maskVel = Point2d.match(maskVel, Point2d.subtract(coords, maskCoords));
      maskCoords.x = coords.x;
      maskCoords.y = coords.y;
    } else {
      // Spring toward the center: add 1% of the offset, then keep 90% of the velocity. For
      // example, from rest at an offset of 100, velocity becomes 1 and then 0.9, and the lens
      // moves 0.9.
      maskVel = Point2d.match(maskVel, Point2d.add(maskVel, Point2d.scale(Point2d.subtract(_centerPoint, maskCoords), 0.01)));
      maskVel = Point2d.match(maskVel, Point2d.scale(maskVel, 0.9));
      maskCoords = Point2d.match(maskCoords, Point2d.add(maskCoords, maskVel));
    }
    int lastTick = Globals.floor(maskTravelDist / MOTION_TICK_FREQ);
    maskTravelDist += Point2d.getMag(maskVel);
    // A tick fires when the total travel crosses a multiple of 25, for example going from 24 to
    // 26.
    if (Globals.floor(maskTravelDist / MOTION_TICK_FREQ) != lastTick) { Globals.fireSound("xray.move.tick"); }
    // Pulls the lens toward the center by the square of the centering progress. For example,
    // progress 0.5 gives a weight of 0.25 on every step.
    maskCoords = Point2d.match(maskCoords, Point2d.blend(maskCoords, _centerPoint, _centeringProg * _centeringProg));
    // The wave phase wraps once every 100 steps.
    waveOsc += 0.01;
  }
  /**
   * Blends by Curves.easeOut(_introProg), then multiplies by _zoomScale, which this class sets to
   * 1.0.
   */
  private double getRad() {
    return Globals.blendFloats(_introRad, _baseRad, Curves.easeOut(_introProg)) * _zoomScale;
  }

  public void updateRender(ThreeDeeTransform trans, ThreeDeeTransform renderTrans, ThreeDeeTransform shadowTrans,
      Graphics letterSilhoG, Graphics shadowMaskG, int colr) {
    maskPoint.x = maskCoords.x;
    maskPoint.z = maskCoords.y;
    maskPoint.customLocate(trans);
    // Shifts the waves by up to half a wavelength either side, scaled by depth. When the phase
    // wraps, the position jumps one full wavelength, which matches the period of the pattern.
    waveyLines.setX(maskPoint.vx + ((waveOsc % 1.0) - 0.5) * waveLength * maskPoint.depth);
    waveyLines.setY(maskPoint.vy);
    double scale = maskPoint.depth;
    waveyLines.setScaleX(scale);
    waveyLines.setScaleY(scale);

    double maskRad = getRad();
    // At _openProg 0 the inner rings collapse to the center, so the face is drawn as a full disc.
    double innerRad = maskRad * _openProg;
    double outerRad = maskRad + RIM_THICKNESS;
    setPointSetRad(outerPointsBack, outerRad);
    setPointSetRad(outerPointsFront, outerRad);
    setPointSetRad(innerPointsBack, innerRad);
    setPointSetRad(innerPointsFront, innerRad);
    outerPointsBack.customLocate(renderTrans);
    outerPointsFront.customLocate(renderTrans);
    innerPointsBack.customLocate(renderTrans);
    innerPointsFront.customLocate(renderTrans);

    // The shadow slides up to 60 along x as Curves.scurve(_introProg * 2) advances during the
    // first half of the intro.
    shadow.setAX(maskCoords.x - 20 + Curves.scurve(_introProg * 2) * 60.0);
    shadow.setAZ(maskCoords.y - 20);
    shadow.r = RIM_THICKNESS + maskRad;
    shadow.customLocate(shadowTrans);
    shadow.customRender(shadowTrans);
    // The shadow is hidden before the intro is halfway. After that, its x scale from customRender
    // is multiplied by an eased factor of (_introProg - 0.5) * 2.
    if (_introProg < 0.5) {
      shadow.setVisible(false);
    } else {
      shadow.setScaleX(shadow.getScaleX() * Curves.easeOut((_introProg - 0.5) * 2.0));
    }

    attachBase.setAX(maskRad + RIM_THICKNESS);
    attachBase.customLocate(renderTrans);
    attachBase.customRender(renderTrans);
    attachBasePoint.customLocate(renderTrans);
    attachCurvePoint.customLocate(renderTrans);
    // Every plane fills the silhouette in colr, and the face planes also fill the shadow mask in
    // white.
    int planeCount = _planes.getLength();
    for (int i = 0; i < planeCount; i++) {
      MaskPlane plane = _planes.get(i);
      plane.renderBg(letterSilhoG, colr);
    }
    int frontCount = _frontPlanes.getLength();
    for (int j = 0; j < frontCount; j++) {
      MaskPlane frontPlane = _frontPlanes.get(j);
      frontPlane.renderBg(shadowMaskG, 0xffffff);
    }
    rimShape.graphics.clear();
    frontShape.graphics.clear();
    maskShape.graphics.clear();
    backShape.graphics.clear();
    contentBackground.graphics.clear();
    CustomArray<ThreeDeePoint> testPoints = new CustomArray<>(new ThreeDeePoint[] {
      outerPointsFront.get(0), outerPointsFront.get(1), outerPointsFront.get(2)
    });
    // The on-screen winding of the first three outer front points decides which side faces the
    // viewer. A result of -1 draws the back face and hides the attach dome.
    int windingDir = ThreeDeeUtil.getVizWindingDir(testPoints);
    if (windingDir == -1) {
      attachBase.setVisible(false);
      drawFace(outerPointsBack, innerPointsBack, backShape.graphics, _lensBackColor);
    } else {
      attachBase.setVisible(true);
      drawFace(outerPointsFront, innerPointsFront, frontShape.graphics, _lensFaceColor);
    }

    // Rims are drawn after the face, into rimShape.
    drawRim(innerPointsFront, innerPointsBack, rimShape.graphics, _lensInnerColor);
    drawRim(outerPointsFront, outerPointsBack, rimShape.graphics, _lensRimColor);
    // The inner back ring fills maskShape in red and contentBackground in the background color.
    drawDisc(innerPointsBack, maskShape.graphics, 0xff0000);
    drawDisc(innerPointsBack, contentBackground.graphics, _bgColor);
  }
  private void drawDisc(ThreeDeePointSet pts, Graphics g, int colr) {
    g.beginFill(colr);
    pts.renderPath(g, true);
  }
  /**
   * Draws a ring with a hole. After the outer path, lines bridge back to the outer start and
   * across to the inner start, and the inner ring is traced in reverse so the inner disc is left
   * out of the fill.
   */
  private void drawFace(ThreeDeePointSet outerPts, ThreeDeePointSet innerPts, Graphics g, int colr) {
    g.beginFill(colr);
    outerPts.renderPath(g, true);
    g.lineTo(outerPts.get(0).vx, outerPts.get(0).vy);
    g.lineTo(innerPts.get(0).vx, innerPts.get(0).vy);
    innerPts.renderPathReversed(g, false);
  }
  private void drawRim(ThreeDeePointSet frontPts, ThreeDeePointSet backPts, Graphics g, int colr) {
    // One quad per segment, between points n and n + 1 on the front and back rings. The modulo
    // closes the last segment from 59 back to 0.
    for (int n = 0; n < NUM_DISC_POINTS; n++) {
      int p = (n + 1) % NUM_DISC_POINTS;
      g.beginFill(colr);
      frontPts.moveTo(n, g);
      frontPts.lineTo(p, g);
      backPts.lineTo(p, g);
      backPts.lineTo(n, g);
    }
  }
  private void setPointSetRad(ThreeDeePointSet ptSet, double rad) {
    for (int n = 0; n < NUM_DISC_POINTS; n++) {
      ThreeDeePoint pt = ptSet.get(n);
      pt.x = pt.ix * rad;
      pt.z = pt.iz * rad;
    }
  }
  public boolean pointIsWithin(CGPoint checkPt) {
    // Uses the screen distance from the projected center, compared with getRad directly rather
    // than multiplied by depth.
    return Globals.pyt(checkPt.x - maskPoint.vx, checkPt.y - maskPoint.vy) < getRad();
  }
  public void setCentering(double prog) {
    _centeringProg = prog;
  }
  public void setIntroProg(double val) {
    // Fires a tick each time val * 500 crosses a multiple of 25, which is every 0.05 of progress,
    // or 20 ticks from 0 to 1.
    if (Globals.floor(val * 500.0 / MOTION_TICK_FREQ) != Globals.floor(_introProg * 500.0 / MOTION_TICK_FREQ)) { Globals.fireSound("xray.move.tick"); }
    _introProg = val;
  }
  public void setOutroProg(double val) {
    // The waves fade using Globals.zeroToOne applied to val * 2.
    waveyLines.alpha = 1.0 - Globals.zeroToOne(val * 2.0);
  }
  public void setOpenProg(double val) {
    _openProg = val;
  }
  public CGPoint getOffsetFromCenter() {
    // Offset of the lens from its rest point.
    return Point2d.subtract(maskCoords, _centerPoint);
  }
}
