/*
 * Builds a robot head from two extruded bezier outlines, a flat ring of points, and dots laid
 * along a dotted path, all hung from one anchor point. `customRender` draws the outlines and ring
 * under the incoming transform rotated by the head angle, then turns the dots further by the
 * windup angle from `setWindup`. The rain-collision set is created by
 * `addRainCollisionSetsToGroup` and only refilled by `updateRainCollisionPointSet`, so the add
 * call has to come first. Palette changes recolor the forms, ring and dots.
 */
package com.melneria.metamorphabet.mirror.Letters.R.robot;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.Letters.R.RobotHandler;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeThickShape;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointGroup;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class RobotHead extends RobotPart {
  private double windupAngle;
  private ThreeDeeThickShape topForm;
  private ThreeDeeThickShape btmForm;
  private CustomArray<ThreeDeeDisc> dots;
  private ThreeDeePoint ringCenter;
  ThreeDeeLooseShape windupRing;
  PointSet pointsTop;
  PointSet pointsBtm;
  private BezierPath _collisionPath;

  // Constructor
  public RobotHead () {
  }

  public RobotHead (ThreeDeePoint aPt, Palette pal, double thickness, BezierPath bezPathTop, BezierPath bezPathBtm, BezierPath dottedPath, BezierPath collisionPath) {
    // Only an exact `RobotHead` initializes here; a subclass instance skips this and stays
    // uninitialized unless it calls `initializeRobotHead` itself.
    if (getClass() == RobotHead.class) {
      initializeRobotHead(aPt, pal, thickness, bezPathTop, bezPathBtm, dottedPath, collisionPath);
    }
  }
  protected void initializeRobotHead(ThreeDeePoint aPt, Palette pal, double thickness, BezierPath bezPathTop, BezierPath bezPathBtm, BezierPath dottedPath, BezierPath collisionPath) {
    
    super.initializeRobotPart(pal);
    
    _collisionPath = collisionPath;
    
    // The outline's y values are negated before extrusion, so the shape's vertical sense is
    // inverted relative to the path; the bottom outline gets the same flip.
    pointsTop = PointSet.makeFromWeightedBezierPath(bezPathTop, true);
    pointsTop.scaleY(-1);
    topForm = new ThreeDeeThickShape(aPt, pointsTop, thickness, Vector3D.X_AXIS, Vector3D.Z_AXIS, Globals.axisY(1));
    topForm.setColors(pal.getColor("med"), pal.getColor("dark"));
    // Only the top form gets the side-face flip; the bottom form keeps the default.
    topForm.setFacesSideFlip(-1);
    addFgClip(topForm);

    pointsBtm = PointSet.makeFromWeightedBezierPath(bezPathBtm, true);
    pointsBtm.scaleY(-1);
    btmForm = new ThreeDeeThickShape(aPt, pointsBtm, thickness, Vector3D.X_AXIS, Vector3D.Z_AXIS, Globals.axisY(1));
    btmForm.setColors(pal.getColor("med"), pal.getColor("dark"));
    addFgClip(btmForm);

    // front faces are re-added above the other shapes below
    topForm.removeChild(topForm.front);
    btmForm.removeChild(btmForm.front);

    CGPoint dotCenter = dottedPath.getBounds().getCenterPoint();
    // The ring sits at the dotted path's bounds center, halfway through the thickness, with the
    // path's 2D y mapped to negative z, matching the y flip of the outlines; a center of (10, 40)
    // and thickness 20 gives (10, -10, -40).
    ringCenter = new ThreeDeePoint(aPt, dotCenter.x, -thickness / 2, -dotCenter.y);
    
    int numPts = 50;
    double radInner = 63.6;
    double radOuter = 88;
    CustomArray<ThreeDeePoint> pts = new CustomArray<>();
    for (int n = 0; n < numPts; n++) {
      // Dividing by `numPts - 1` makes `n = 49` land on 2π, so the last pair repeats the first and
      // the ring closes.
      double ang = Math.PI * 2 * n / (numPts - 1);
      ThreeDeePoint ptOuter = new ThreeDeePoint(ringCenter, Math.cos(ang) * radOuter, 0, Math.sin(ang) * radOuter);
      ThreeDeePoint ptInner = new ThreeDeePoint(ringCenter, Math.cos(ang) * radInner, 0, Math.sin(ang) * radInner);
      pts.push(ptOuter);
      // Inner points are inserted at the front and outer points appended, giving inner points in
      // reverse order followed by outer points in order, which traces a band 24.4 units wide.
      pts.splice(0, 0, new ThreeDeePoint[]{ptInner});
    }

    windupRing = new ThreeDeeLooseShape(pts);
    // This white is replaced by the palette's "light" color on the first `onPaletteUpdate`.
    windupRing.setColor(0xFFFFFF);

    addFgClip(topForm.front);
    addFgClip(btmForm.front);
    addFgClip(windupRing);

    // The caller's path is mutated: it is centered on its bounds center and y-flipped, so dot
    // positions are relative to `ringCenter` in the same flipped frame.
    dottedPath.shiftPoints(-dotCenter.x, -dotCenter.y);
    dottedPath.scalePointsY(-1);
    
    dots = addDotsToPath(ringCenter, this, dottedPath, 12, 0, RobotHandler.DOT_R);

    windupAngle = 0;
  }
  
  public void onPaletteUpdate() {
    topForm.setColors(_palette.getColor("med"), _palette.getColor("dark"));
    btmForm.setColors(_palette.getColor("med"), _palette.getColor("dark"));
    windupRing.setColor(_palette.getColor("light"));
    updateDotColors(dots);
  }
  
  /**
   * `Globals.tempThreeDeeTransform` is shared global state, so it is rebuilt here from `trans`
   * before each use and must not be relied on by callers after this returns.
   */
  public void customRender(ThreeDeeTransform trans, double headRote) {
    topForm.customLocate(trans);
    btmForm.customLocate(trans);
    Globals.tempThreeDeeTransform.matchTransform(trans);
    Globals.tempThreeDeeTransform.insertRotation(Globals.roteY(headRote));
    topForm.customRender(Globals.tempThreeDeeTransform);
    btmForm.customRender(Globals.tempThreeDeeTransform);
    ringCenter.customLocate(Globals.tempThreeDeeTransform);
    windupRing.customLocatePoints(Globals.tempThreeDeeTransform);
    windupRing.drawShape();

    // The windup rotation is stacked on top of the head rotation, so dots spin about the ring's
    // axis while also following the head.
    Globals.tempThreeDeeTransform.insertRotation(Globals.roteY(windupAngle));
    renderDots(dots, Globals.tempThreeDeeTransform);
  }
  
  /**
   * Refills the set created by `addRainCollisionSetsToGroup` from the path, then rotates it about
   * the path's own origin before shifting, so `pos` is where the path origin lands.
   */
  public void updateRainCollisionPointSet (CGPoint pos, double rote) {
    PointSet.setPointSetFromBezierPath(_collisionPointSet, _collisionPath);
    _collisionPointSet.rotate(rote);
    _collisionPointSet.shift(pos.x, pos.y);
  }
  
  public void addRainCollisionSetsToGroup(PointGroup ptGroup) {
    // The set is sized to the path's distributed point count and named from the group's current
    // set count, e.g. a group holding 3 sets gets "set3".
    _collisionPointSet = PointSet.make(_collisionPath.totalDistroPoints());
    ptGroup.addSet(Globals.joinStrings("set", Globals.intToString(ptGroup.numSets())), _collisionPointSet);
  }
  
  public void setWindup(double prog) {
    // Progress maps linearly to a full turn: 0.25 gives π/2, and values past 1 keep turning.
    windupAngle = Math.PI * prog * 2;
  }
  
}
