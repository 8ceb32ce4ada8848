/*
 * Builds and drives a looping ring of log rungs that several lizards walk around, with the loop
 * shaped by blending an initial path into a final one. The constructor prepares the blended paths,
 * caches their geometry in a LoopCache, then creates the lizards and the LoopCurve that reads that
 * cache. Each frame, step sets a shared walk speed from any dragged lizard and feeds the lizards'
 * rung steps to the curve. Lizard points are mapped onto the path through configPointForXDist and
 * its siblings, which add CURR_WALK_DIST; the render methods set that field per lizard and reset
 * it to 0 afterwards.
 */
package com.melneria.metamorphabet.mirror.Letters.L.loop;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Sorter;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.Letters.L.lizard.Lizard;
import com.melneria.metamorphabet.mirror.Letters.L.lizard.LizardBezierHandler;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.IntFloatPair;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierPathBlended;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class LoopHandler extends DepthContainer {
  /**
   * Rung count around the loop; RUNG_SPACING is the total path length divided by this.
   */
  public static final int NUM_RUNGS = 56;
  private final int NUM_MOTION_PLOT_POINTS = 200;
  CustomArray<Lizard> _lizards;
  private final double LOOP_ANGLE = 0.41840734641020694;
  private final int LOOP_DIR = 1;
  private ThreeDeeTransform _currTrans;
  private Sorter<Lizard> _lizardsDepthSorter;
  private BezierPathBlended LOOP_PATH;
  private BezierPathBlended SIDEWAYS_PATH;
  private LoopCache _loopCache;
  private TouchHandler _touchHandler;
  private double _finalDist,_walkSpeed,_defaultWalkSpeed,_introProg,_dragIntroFactor;
  private Lizard _firstLizard;
  Vector3D _pathPos;
  /**
   * Also used by configPointsForXDist, getDepthForXDist and configTransformForX, so any caller
   * outside a render pass expects it to be 0.
   */
  private double CURR_WALK_DIST;//this is dynamic--added to the ix of each point drawn for the lizard currently being rendered
  public double TOTAL_DISTANCE,RUNG_SPACING;
  public static double RUNG_RESOLUTION;
  private int _fadeColor;
  LoopCurve _loop;
  int NUM_LIZARDS;
  public LoopHandler() { }
  public LoopHandler(ThreeDeePoint aPt,Palette logPal,Palette lizardPal,int numLizardSpinePts,int bgColr,double logRad,double logLength) {
    // Subclasses skip this and must call initializeLoopHandler themselves.
    if (getClass() == LoopHandler.class) {
      initializeLoopHandler(aPt,logPal,lizardPal,numLizardSpinePts,bgColr,logRad,logLength);
    }
  }
  protected void initializeLoopHandler(ThreeDeePoint aPt,Palette logPal,Palette lizardPal,int numLizardSpinePts,int bgColr,double logRad,double logLength) {
    super.initializeDepthContainer();
    NUM_LIZARDS = 7;
    if (Globals.isPhoneOrPod && Globals.iPadEquivalent <= 2) { NUM_LIZARDS = 5; }
    RUNG_RESOLUTION = Globals.iPadEquivalent <= 3 ? 0.5 : (Globals.iPadEquivalent == 4 ? 0.75 : 1.0);
    // Together with the previous line, the resolution ends up 0.25 when iPadEquivalent is 2 or
    // less, 0.5 for 3 or 4, and 1.0 above that.
    if (Globals.iPadEquivalent <= 2) { RUNG_RESOLUTION = 0.25; } else if (Globals.iPadEquivalent <= 4) { RUNG_RESOLUTION = 0.5; }
    int n;
    _lizards = new CustomArray<Lizard>();
    _fadeColor = bgColr;
    BezierGroup initPaths = DataManager.getBezierGroup("L_loopInit");
    BezierGroup endPaths = DataManager.getBezierGroup("L_loop");
    BezierPath endPath = LoopCache.prepLoopPath(endPaths.getPath("zPath"));
    _finalDist = endPath.getTotalDistance();
    BezierPath initPath = LoopCache.prepLoopPath(initPaths.getPath("zPath"));
    // Scales the initial path to the final path's length, so both ends of the blend cover the same
    // distance.
    initPath.scalePoints(_finalDist / initPath.getTotalDistance());
    LOOP_PATH = new BezierPathBlended(initPath,endPath);
    SIDEWAYS_PATH = new BezierPathBlended(
      LoopCache.prepSidewaysPath(initPaths.getPath("xyPath"),initPaths.getPath("zPath")),
      LoopCache.prepSidewaysPath(endPaths.getPath("xyPath"),endPaths.getPath("zPath"))
    );
    // Blend progress must be set before the cache samples the paths.
    setPathTransformProg(0);
    _loopCache = new LoopCache(LOOP_PATH,SIDEWAYS_PATH,NUM_MOTION_PLOT_POINTS);
    _loopCache.setCache(LOOP_ANGLE,LOOP_DIR,0);
    TOTAL_DISTANCE = _loopCache.getTotalDistance();
    RUNG_SPACING = TOTAL_DISTANCE / NUM_RUNGS;
    for (n = 0;n < NUM_LIZARDS;n++) {
      // Spreads start indices evenly over twice the rung count; with 7 lizards, lizard 3 starts at
      // (3/7)*112 = 48.
      int initIndex = (int)(((double)n / (double)NUM_LIZARDS) * NUM_RUNGS * 2);
      Lizard lizard = new Lizard(aPt,this,numLizardSpinePts,this,lizardPal,bgColr,initIndex,-RUNG_SPACING / 6,RUNG_SPACING,logRad);
      lizard.addToContainer(this);
      _lizards.push(lizard);
      if (n == 0) { lizard.getModel().getBackWalkModel().getLegModel(1).doTrace = true; }
    }
    // zeroFeetOffsets runs between two forced walk-model configurations of the first lizard, so
    // the reconfiguration happens after the offsets change.
    _firstLizard = _lizards.get(0);
    _firstLizard.forceWalkModelConfig();
    _firstLizard.zeroFeetOffsets(RUNG_SPACING / 6);
    _firstLizard.forceWalkModelConfig();
    _pathPos = new Vector3D();
    CURR_WALK_DIST = 0;
    // The curve reads the same cache as the lizards, so rungs and walking lizards follow one
    // geometry.
    _loop = new LoopCurve(aPt,this,logPal,bgColr,_loopCache,NUM_RUNGS,logRad,logLength,TOTAL_DISTANCE / 2);
    _loop.updateFromCache();
    _loop.addToContainer(this);
    _defaultWalkSpeed = 0;
    _walkSpeed = 0;
    _dragIntroFactor = 0;
    // The handlers are named here by string, so renaming onTouch or onRelease means changing these
    // strings too.
    _touchHandler = new TouchHandler(this,TouchInterface.makeGlobalYes(true),new Invoker(this,"onTouch",false,1),new Invoker(this,"onRelease",false,1));
    _lizardsDepthSorter = new Sorter<Lizard>();
    _touchHandler.setReserve(false);
  }

  /**
   * Gives the touch to at most one lizard, and only to one whose touch is active.
   */
  private void onTouch(TouchTracker touch) {
    int i,lizardCount;
    Lizard nearestLizard = null;
    _lizardsDepthSorter.clear();
    lizardCount = _lizards.getLength();
    // Keys each lizard by its negated center depth, so the loop below checks lizards in a depth
    // order.
    for (i = 0;i < lizardCount;i++) { Lizard sortLizard = _lizards.get(i); _lizardsDepthSorter.addObject(sortLizard,-sortLizard.getCenterDepth()); }
    _lizardsDepthSorter.sort();
    double maxTouchDist = 500;
    CGPoint touchCoords = touch.getCoords();
    CGPoint touchGlobalCoords = touch.getGlobalCoords();
    double nearestDist = Double.POSITIVE_INFINITY;
    CustomArray<Lizard> allLizards = _lizardsDepthSorter.getAllObjects();
    int sortedCount = allLizards.getLength();
    for (i = 0;i < sortedCount;i++) {
      Lizard lizard = allLizards.get(i);
      if (lizard.getTouchActive()) {
        // The first lizard in sorted order whose hit test passes wins at once, whatever the
        // distance scores.
        if (lizard.getHitTest(touchGlobalCoords.x,touchGlobalCoords.y,true)) {
          nearestLizard = lizard;
          break;
        } else {
          double d = Point2d.distanceBetween(lizard.getCenterPoint().vPoint(),touchCoords);
          if (d < maxTouchDist) {
            // A near-side lizard gets a 100-unit bonus: one at 380 scores 280 and beats a far-side
            // lizard at 300.
            if (lizard.isOnNearSide()) { d -= 100; }
            if (d < nearestDist) {
              nearestDist = d;
              nearestLizard = lizard;
            }
          }
        }
      }
    }
    if (nearestLizard != null) { nearestLizard.onTouch(touch); }
  }
  /**
   * Every lizard gets the release, not just the one that took the touch.
   */
  private void onRelease(TouchTracker touch) {
    int i,lizardCount = _lizards.getLength();
    Lizard lizard;
    for (i = 0;i < lizardCount;i++) { lizard = _lizards.get(i); lizard.onRelease(touch); }
  }
  /**
   * Blends both paths to the given progress and then renormalizes them. The loop path is rescaled
   * to _finalDist so its length stays fixed while its shape changes. It is normalized again after
   * scaling because scaling moves the points.
   */
  public void setPathTransformProg(double val) {
    LOOP_PATH.setProg(val);
    SIDEWAYS_PATH.setProg(val);
    LOOP_PATH.initNormalize();
    LOOP_PATH.scalePoints(_finalDist / LOOP_PATH.getTotalDistance());
    LOOP_PATH.initNormalize();
    SIDEWAYS_PATH.initNormalize();
  }

  /**
   * Each frame, the shared speed first eases 5% toward the default. Each dragged lizard then pulls
   * it toward its forward drag, measured in a frame built from that lizard's path position
   * composed with the view. The resulting speed is applied to every lizard so they all move
   * together. Finally the lizards step and their rung step data goes to the curve.
   */
  public void step(ThreeDeeTransform viewTrans) {
    int i,speedCount,lizardCount;
    // Reset so configTransformForX below uses each lizard's raw walk distance.
    CURR_WALK_DIST = 0;
    double dragAccelFactor = Globals.blendFloats(0.3,0.75,_introProg);
    double dragBlendFactor = Globals.blendFloats(0.5,0.5,_introProg);
    _walkSpeed = Globals.blendFloats(_walkSpeed,_defaultWalkSpeed,0.05);
    Lizard lizard;
    lizardCount = _lizards.getLength();
    for (i = 0;i < lizardCount;i++) {
      lizard = _lizards.get(i);
      if (lizard.isBeingDragged()) {
        configTransformForX(lizard.getCurrWalkDist(),Globals.tempThreeDeeTransform);
        Globals.tempThreeDeeTransform.pushTransform(viewTrans);
        double fDrag = lizard.getForwardDrag(Globals.tempThreeDeeTransform);
        // _dragIntroFactor of 0 cancels drag, so dragging has no effect until setLizardDragFactor
        // raises it.
        fDrag = fDrag * dragAccelFactor * _dragIntroFactor;
        _walkSpeed = Globals.blendFloats(_walkSpeed,fDrag,dragBlendFactor);
      }
    }
    speedCount = _lizards.getLength();
    for (i = 0;i < speedCount;i++) {
      lizard = _lizards.get(i);
      lizard.setWalkSpeed(_walkSpeed);
    }
    // Filled in parallel by the lizards, one index and one progress per step, and consumed by the
    // curve.
    IntArray rungStepIndices = new IntArray();
    FloatArray rungStepProgs = new FloatArray();
    lizardCount = _lizards.getLength();
    for (i = 0;i < lizardCount;i++) {
      lizard = _lizards.get(i);
      lizard.step();
      lizard.collectStepIndicesAndProgs(rungStepIndices,rungStepProgs);
    }
    _loop.update(rungStepIndices,rungStepProgs);
  }

  public void setWalkSpeed(double spd) {
  }
  public void updateSkeleton(ThreeDeeTransform trans) {
    _loop.updatePoints(trans);
  }

  public void renderLoop(ThreeDeeTransform trans) {
    _loop.updateRender(trans,_introProg < 1);
  }

  public void renderFirstLizard(ThreeDeeTransform trans) {
    // The lizard's points are positioned with its own walk distance added, and the offset is
    // cleared afterwards.
    CURR_WALK_DIST = _firstLizard.getCurrWalkDist();
    _firstLizard.updatePointsOnWalk();
    _firstLizard.render(trans);
    CURR_WALK_DIST = 0;
  }

  public void renderLizards(ThreeDeeTransform trans) {
    int i,lizardCount;
    lizardCount = _lizards.getLength();
    for (i = 0;i < lizardCount;i++) {
      Lizard lizard = _lizards.get(i);
      CURR_WALK_DIST = lizard.getCurrWalkDist();
      lizard.updatePointsOnWalk();
      lizard.render(trans);
      // Tint comes from how far back the lizard sits on the loop, using the depth it has after
      // rendering.
      double fadeAmt = _loop.getFadeForDepth(lizard.getCenterDepth());
      lizard.setTintProg(fadeAmt);
    }
    CURR_WALK_DIST = 0;
  }

  /**
   * Positions a point on the loop from its ix along the path plus CURR_WALK_DIST. Its iy and iz
   * become an offset in the path's local frame at that spot.
   */
  public void configPointForXDist(ThreeDeePoint pt) {
    double totalDist = pt.ix + CURR_WALK_DIST;
    //wrap into [0, TOTAL_DISTANCE)
    while (totalDist < 0) { totalDist += TOTAL_DISTANCE; }
    while (totalDist >= TOTAL_DISTANCE) { totalDist -= TOTAL_DISTANCE; }
    IntFloatPair indxProg = _loopCache.getIndexAndFracAtDist(totalDist);
    _loopCache.configPosAtDist(indxProg.i,indxProg.f,_pathPos);
    _loopCache.configTransformAtDist(indxProg.i,indxProg.f,Globals.tempThreeDeeTransform);
    // Local x is 0 because the along-path part is already in the path position.
    Vector3D offset = Globals.tempThreeDeeTransform.getValues(0,pt.iy,pt.iz);
    pt.x = _pathPos.x + offset.x;
    pt.y = _pathPos.y + offset.y;
    pt.z = _pathPos.z + offset.z;
  }

  /**
   * Does one cache lookup at ix for the whole batch. Each point's distance from ix then becomes a
   * straight local-x offset along that single frame, instead of a lookup of its own.
   */
  public void configPointsForXDist(double ix,CustomArray<ThreeDeePoint> pts) {
    double totalDist = ix + CURR_WALK_DIST;
    while (totalDist < 0) { totalDist += TOTAL_DISTANCE; }
    while (totalDist >= TOTAL_DISTANCE) { totalDist -= TOTAL_DISTANCE; }
    IntFloatPair indxProg = _loopCache.getIndexAndFracAtDist(totalDist);
    _loopCache.configPosAtDist(indxProg.i,indxProg.f,_pathPos);
    _loopCache.configTransformAtDist(indxProg.i,indxProg.f,Globals.tempThreeDeeTransform);
    int ptCount = pts.getLength();
    for (int i = 0;i < ptCount;i++) {
      ThreeDeePoint pt = pts.get(i);
      Vector3D offset = Globals.tempThreeDeeTransform.getValues(pt.ix - ix,pt.iy,pt.iz);
      pt.x = _pathPos.x + offset.x;
      pt.y = _pathPos.y + offset.y;
      pt.z = _pathPos.z + offset.z;
    }
  }

  public double getDepthForXDist(double d) {
    double totalDist = d + CURR_WALK_DIST;
    while (totalDist < 0) { totalDist += TOTAL_DISTANCE; }
    while (totalDist >= TOTAL_DISTANCE) { totalDist -= TOTAL_DISTANCE; }
    // Maps the wrapped distance to a progress twice its fraction of the cache length; a quarter of
    // the way around gives 0.5.
    return _loop.getSurfaceDepthAtProg((2 * totalDist) / _loopCache.getTotalDistance());
  }

  /**
   * Sets only the orientation at that distance and leaves position untouched.
   */
  public void configTransformForX(double ix,ThreeDeeTransform trans) {
    double totalDist = ix + CURR_WALK_DIST;
    while (totalDist < 0) { totalDist += TOTAL_DISTANCE; }
    while (totalDist >= TOTAL_DISTANCE) { totalDist -= TOTAL_DISTANCE; }
    IntFloatPair indxProg = _loopCache.getIndexAndFracAtDist(totalDist);
    _loopCache.configTransformAtDist(indxProg.i,indxProg.f,trans);
  }

  /**
   * Drives the intro: path blend, loop angle scaled from 0 by prog, and a third cache parameter
   * blended from 0.05 down to 0. It also sets the log depression for the first lizard, which
   * completes in the first quarter of prog, and the lizards' drag offset scale.
   */
  public void setPathIntroProg(double prog) {
    _introProg = prog;
    CURR_WALK_DIST = 0;
    setPathTransformProg(prog);
    _loopCache.setCache(
      Globals.getAngleDiff(LOOP_ANGLE,0) * prog,LOOP_DIR,Globals.blendFloats(0.05,0.0,prog)
    );
    _loop.updateFromCache();
    _firstLizard.setLogDepressFactor(Curves.scurve(Globals.sliceFloat(0,0.25,prog)));
    double offsetScl = Curves.scurve(Globals.blendFloats(1,0.25,prog));
    int i,lizardCount = _lizards.getLength();
    // All lizards get a foot tip factor of 1 first, then the first lizard's is overwritten with
    // prog, so this order matters.
    for (i = 0;i < lizardCount;i++) { Lizard lizard = _lizards.get(i); lizard.setDragOffsetScale(offsetScl); lizard.setFootTipFactor(1); }
    _firstLizard.setFootTipFactor(prog);
  }
  public void setPathFadeInProg(double prog) {
    _loop.setFadeIn(prog);
  }

  public void setLogVisible(int i,boolean boo) { _loop.setLogVisible(i,boo); }

  public Lizard getFirstLizard() { return _firstLizard; }

  public Point3d getRungPos(int n) {
    return _loop.getRung(n).getBaseCoords();
  }
  public Vector3D getRungOrientation(int n) {
    return _loop.getRung(n).getOrientation();
  }

  public void setLogsVisible(boolean b) {
    _loop.setRungsVisible(b);
  }
  public void setNonFirstLizardsVisible(boolean b) {
    int i,lizardCount;
    lizardCount = _lizards.getLength();
    for (i = 0;i < lizardCount;i++) {
      Lizard lizard = _lizards.get(i);
      // The first lizard keeps its current visibility.
      if (lizard != _firstLizard) { lizard.setVisible(b); }
    }
  }

  public void configLizards(LizardBezierHandler lizardBezierHandler) {
    int lizardCount = _lizards.getLength();
    for (int i = 0;i < lizardCount;i++) {
      Lizard lizard = _lizards.get(i);
      lizard.updateFormOnEmerge(lizardBezierHandler.getBezierGroup(),lizardBezierHandler.getRegPointHash(),lizardBezierHandler.getEyeRegVector(),lizardBezierHandler.getHipOffset(),lizardBezierHandler.getBlendProg());
    }
  }
  public void setAllLizardsVisible() {
    int lizardCount = _lizards.getLength();
    for (int i = 0;i < lizardCount;i++) { _lizards.get(i).setVisible(true); }
  }

  public void configTransformForRung(int i,ThreeDeeTransform trans) {
    _loop.configTransformForRung(i,trans);
  }

  public void setDefaultWalkSpeed(double val) { _defaultWalkSpeed = val; }
  public void setLizardDragFactor(double prog) { _dragIntroFactor = prog; }

  public void setTouchActive(boolean boo) { _touchHandler.setActive(boo); }
  /**
   * Per-lizard flag checked in onTouch; setTouchActive above switches the whole handler instead.
   */
  public void setAllLizardTouchesActive(boolean b) {
    int lizardCount = _lizards.getLength();
    for (int i = 0;i < lizardCount;i++) { Lizard lizard = _lizards.get(i); lizard.setTouchActive(b); }
  }

}
