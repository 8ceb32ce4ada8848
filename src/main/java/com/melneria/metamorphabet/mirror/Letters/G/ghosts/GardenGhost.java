/*
 * Drives one ghost's flight: initState starts it from a petal shape on a launch path, step
 * advances its distance along a CompoundPathChain each frame, and updateRender hands the result to
 * its GhostForm to draw. Speed is a blend from cruise to chase speed, driven by touch tracking,
 * plus a damped slope term taken from the path tilt. A decaying screen drift shifts both the nav
 * target and the drawn position. During the intro the shape, colors and length morph from petal to
 * ghost; after it, the form switches to final mode and a second counter opens the eyes.
 */
package com.melneria.metamorphabet.mirror.Letters.G.ghosts;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.point2d.PointGroup;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;
import com.melneria.metamorphabet.mirror.util.point2d.blending.PointGroupBlended;
import com.melneria.metamorphabet.mirror.util.point2d.blending.PointSetBlended;

public class GardenGhost {

  //vars
  private CompoundPathChain _compoundPathChain;

  private ThreeDeePoint _aPt;
  ThreeDeePoint _launchAnchor;
  private ThreeDeeTransform _totalTrans;

  private PointSet _petalShapePoints;
  private PointSetBlended _introBlendPoints;
  private PointSet _initGhostShapePoints;
  private PointGroupBlended _finalBlendPoints;

  private int _petalColorLight, _petalColorDark;
  private double _facing;
  private CGPoint _screenDriftVel;
  public double _touchYOffset;
  private CustomArray _currTouches;

  private GhostForm _ghostForm;

  /**
   * Multiplied into the drift velocity every step, so a drift speed of 10 becomes 9, then 8.1, and
   * fades out geometrically.
   */
  private final double SCREEN_DRIFT_DRAG = .9;
  private CGPoint _screenDriftOffset;

  /**
   * Applied to the intro path and to both final groups, so every ghost shape shares one scale.
   */
  private final double GHOST_SHAPE_SCALE = .45;
  private double _initGhostLength;
  private double _finalGhostLength, _currGhostLength;
  private double _currDist; //total distance of trip, unbounded - needed for coming in from off the lawn
  private ProgCounter _fadeTimeOut, _introCounter, _eyesOpenCounter, _touchAccelCounter;
  private boolean _isActive, _isLeaving;

  private Vector3D _navTarget; //placed in a coordinate space where 0,0,0 is at the horizon with no depth correction in x and z (y pos goes down to the earth)

  private final double CRUISE_VEL = 5;
  private final double TOUCH_CHASE_VEL = 15;
  /**
   * Cap on slope acceleration per step; step uses -sin(tilt) times this, so a tilt of pi/6 gives
   * -0.05.
   */
  private final double SLOPE_ACCEL_MAX = .1;
  /**
   * Extra speed from the slope; it gains the slope acceleration each step and then loses 5%.
   */
  double _currSlopeVel;

  //lifecycle
  public GardenGhost() {}
  public GardenGhost(int fadeColr, double touchYOffset) {
    // subclasses run their own initialization
    if (getClass() == GardenGhost.class) {
      initializeGardenGhost(fadeColr, touchYOffset);
      }
    }
  protected void initializeGardenGhost(int fadeColr, double touchYOffset) {
    _touchYOffset = touchYOffset;

    BezierPath initGhostShape = DataManager.getWeightedBezierPath("G_ghost");
    initGhostShape.scalePoints(GHOST_SHAPE_SCALE);
    // Setups with iPadEquivalent of 3 or less take roundDistroToScale(.5), and both final groups
    // below get the same treatment.
    if (Globals.iPadEquivalent <= 3) {
      initGhostShape.roundDistroToScale(.5);
      }
    int numShapePts = initGhostShape.totalDistroPoints();
    // Sized to the ghost path's distro count so petal and ghost points blend one to one.
    _petalShapePoints = PointSet.make(numShapePts);
    _initGhostShapePoints = PointSet.makeFromWeightedBezierPath(initGhostShape, false);
    _introBlendPoints = new PointSetBlended(_petalShapePoints, _initGhostShapePoints);
    // The shape lies along x, so its max x is the ghost length the intro grows toward.
    _finalGhostLength = initGhostShape.getMaxX();

    BezierGroup finalGhostGroupClosed = DataManager.getWeightedBezierGroup("G_ghost_pieces_closed");
    finalGhostGroupClosed.scalePoints(GHOST_SHAPE_SCALE);
    BezierGroup finalGhostGroupOpen = DataManager.getWeightedBezierGroup("G_ghost_pieces_open");
    finalGhostGroupOpen.scalePoints(GHOST_SHAPE_SCALE);
    if (Globals.iPadEquivalent <= 3) {
      finalGhostGroupClosed.roundDistroToScale(.5);
      finalGhostGroupOpen.roundDistroToScale(.5);
      }
    PointGroup finalPointsClosed = PointGroup.makeFromWeightedBezierGroup(finalGhostGroupClosed);
    PointGroup finalPointsOpen = PointGroup.makeFromWeightedBezierGroup(finalGhostGroupOpen);
    // Prog 0 is the closed-eye group and 1 the open one; step raises it only after the intro.
    _finalBlendPoints = new PointGroupBlended(finalPointsClosed, finalPointsOpen);

    _isActive = false;
    _compoundPathChain = new CompoundPathChain();

    _ghostForm= new GhostForm(fadeColr, _finalBlendPoints);

    _currSlopeVel = 0;

    // 600 steps; once complete, step treats the ghost as leaving even when not forced.
    _fadeTimeOut = new ProgCounter(60 * 10);
    _introCounter = new ProgCounter(30);
    _eyesOpenCounter = new ProgCounter(30);
    _touchAccelCounter = new ProgCounter(30);
    }

  //access
  public GhostForm getForm() { return _ghostForm; }

  /**
   * Resets all per-flight state so one instance can be reused; the launch anchor copies aPt and is
   * then moved to pos3d before the chain starts on initPath from it.
   */
  public void initState(ThreeDeePoint aPt, Point3d pos3d, ThreeDeeTransform totalTrans, BezierPath initPath, BezierPath initPetalShape, int petalColrLight, int petalColrDark, CGPoint screenVel, Vector3D navTargetPt) {
    _aPt = aPt;
    _launchAnchor = new ThreeDeePoint(aPt);
    _petalColorLight = petalColrLight;
    _petalColorDark = petalColrDark;
    _petalShapePoints.setFromBezierWithDistro(initPetalShape);
    _introBlendPoints.setProg(0);
    _facing = initPath.getAngleAtFrac(1);
    _screenDriftVel = Point2d.match(_screenDriftVel, screenVel);
    _screenDriftOffset = Point2d.match(_screenDriftOffset, Point2d.getTempPoint(0, 0));
    _launchAnchor.setCoords(pos3d.x, pos3d.y, pos3d.z);
    _launchAnchor.locate();
    _navTarget = navTargetPt;
    _totalTrans = totalTrans;
    _compoundPathChain.init(initPath, _launchAnchor, _totalTrans);
    _initGhostLength = initPath.getTotalDistance();
    _currGhostLength = _initGhostLength;
    // Starting distance equals the path length, so the tail sits at 0 and the head at the path's
    // end.
    _currDist = _initGhostLength;
    _finalBlendPoints.setProg(0);
    _ghostForm.config(_compoundPathChain, _introBlendPoints);
    // The intro blend is at 0 here, so this is the petal's last x; dividing lengths by it
    // stretches the shape to fit, e.g. a path of 120 with maxX 60 gives an initial scale of 2.
    double maxX = _introBlendPoints.getPoint(_introBlendPoints.numPoints() - 1).x;
    _ghostForm.setInitScaleAndFinalScale(_initGhostLength / maxX, _finalGhostLength / maxX);
    _ghostForm.setIntroProg(0);
    _introCounter.reset();
    _eyesOpenCounter.reset();
    _touchAccelCounter.reset();
    _fadeTimeOut.reset();
    _isLeaving = false;
    _currSlopeVel = 0;
    }

  //update
  public void step(boolean forcedToLeave, int colr) {
    _fadeTimeOut.step();
    // Recomputed every step, but the timeout never un-completes, so leaving only turns back off
    // while forcedToLeave alone caused it.
    _isLeaving = forcedToLeave || _fadeTimeOut.getIsComplete();
    _screenDriftVel = Point2d.match(_screenDriftVel, Point2d.scale(_screenDriftVel, SCREEN_DRIFT_DRAG));
    _screenDriftOffset = Point2d.match(_screenDriftOffset, Point2d.add(_screenDriftOffset, _screenDriftVel));
    // Drift is in screen units; dividing by the anchor depth turns it into world offsets, with
    // screen y mapped to -z.
    Point3d navTarget = Point3d.subtract(Point3d.getTempPoint(_navTarget.x, _navTarget.y, _navTarget.z), Point3d.getTempPoint(_screenDriftOffset.x / _aPt.depth, 0, -_screenDriftOffset.y / _aPt.depth)); //TO-DO: incorporate Y DRIFT
    // Steps by 2 while touches are tracked and by -.333 otherwise, so the chase speed builds about
    // six times faster than it fades.
    _touchAccelCounter.step((_compoundPathChain.isTrackingTouches ? 2 : -.333));
    // Tilt is sampled at the ghost's midpoint, half its current length behind the head.
    double tilt = _compoundPathChain.getTilt(_currDist - _currGhostLength / 2);
    double slopeAccel = -Math.sin(tilt) * SLOPE_ACCEL_MAX;
    _currSlopeVel += slopeAccel;
    _currSlopeVel *= .95;
    // With touch progress 0.5 this gives 10, halfway between cruise 5 and chase 15.
    double currVel = Globals.blendFloats(CRUISE_VEL, TOUCH_CHASE_VEL, _touchAccelCounter.getProg());
    _currDist += (_currSlopeVel + currVel);
    // The first argument is the tail margin: head distance minus the larger of the two lengths
    // minus the nub length, so the chain covers the ghost at any intro length.
    _compoundPathChain.updateNav(_currDist - Globals.max(_initGhostLength, _finalGhostLength) - _ghostForm.getTailLength(), _currDist, navTarget, _currTouches, _screenDriftOffset, _isLeaving, _touchYOffset);

    if (!_introCounter.getIsComplete()) {
      _introCounter.step();
      // S-curved progress drives the shape blend, the colors and the length together.
      double introProg = Curves.scurve(_introCounter.getProg());
      _ghostForm.setIntroProg(introProg);
      _ghostForm.setColors(ColorTools.blend(_petalColorLight, colr, introProg), ColorTools.blend(_petalColorDark, colr, introProg));
      _currGhostLength = Globals.blendFloats(_initGhostLength, _finalGhostLength, introProg);
      // Switches the form to final mode on the same step the intro ends, so it never draws a
      // finished intro in intro mode.
      if (_introCounter.getIsComplete()) { _ghostForm.setFinalRenderMode(); }
      }
    else {
      // Dark is passed as -1; in final mode GhostForm draws with the light color only.
      _ghostForm.setColors(colr, -1);
      _eyesOpenCounter.step();
      _finalBlendPoints.setProg(Curves.easeOut(_eyesOpenCounter.getProg()));
      }
    }

  /**
   * Call after step; the drift offset moves the whole form on screen.
   */
  public void updateRender() {
    _ghostForm.setX(_screenDriftOffset.x);
    _ghostForm.setY(_screenDriftOffset.y);
    _ghostForm.updateRender(_currDist, _currGhostLength, _touchYOffset);
    }

  //state
  public boolean isGone() {
    // True once the form's y passes MAX_VISIBLE_Y (400).
    return _ghostForm.getCurrY() > MAX_VISIBLE_Y;
    }

  public CGPoint getAbsCenterCoords() {
    // Screen center is the drift offset added to the rail point at the ghost's midpoint.
    return Point2d.add(_screenDriftOffset, _ghostForm.getCenterCoords());
    }

  public void updateTouches(CustomArray currTouches) {
    _currTouches = currTouches;
    }

  public boolean isLeaving() {
    return _isLeaving;
    }

  /**
   * Threshold for isGone; GhostForm also uses it as the far end of its color fade range.
   */
  public static final double MAX_VISIBLE_Y = 800 / 2;

}
