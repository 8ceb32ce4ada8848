/*
 * Assembles a leg from two joints at `legPoints` 0 and 1, a foot at point 2, and two segments
 * spanning 0→1 and 1→2, so `legPoints` needs at least three entries. Fade, palette, render and
 * collision calls are forwarded to each part. The angle array used in rendering is indexed by
 * joint order, then the foot. Collision sets must be added to a group before
 * `updateRainCollisionPointSet` refreshes them.
 */
package com.melneria.metamorphabet.mirror.Letters.R.robot;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointGroup;

public class RobotLeg {
  private RobotFoot foot;
  CustomArray<RobotPart> _joints;
  CustomArray<RobotSegment> _segments;
  
  // Constructor
  public RobotLeg () {
  }

  public RobotLeg (CustomArray<ThreeDeePoint> legPoints, Palette jointPalette, double jointRad, double jointThick, double footThick, double segWidth, double segThick, double heelLength, boolean doCap, boolean doHole) {
    // Only an exact `RobotLeg` initializes here; subclasses must call `initializeRobotLeg`
    // themselves.
    if (getClass() == RobotLeg.class) {
      initializeRobotLeg(legPoints, jointPalette, jointRad, jointThick, footThick, segWidth, segThick, heelLength, doCap, doHole);
    }
  }
  protected void initializeRobotLeg(CustomArray<ThreeDeePoint> legPoints, Palette jointPalette, double jointRad, double jointThick, double footThick, double segWidth, double segThick, double heelLength, boolean doCap, boolean doHole) {
    // Both joints share the same palette, sizes and cap/hole flags; joint 0 is the one later fed
    // the hip position and joint 1 the knee.
    _joints = new CustomArray<>( new RobotPart[]{
            new RobotJoint(legPoints.get(0), jointPalette, jointRad, jointThick, segWidth, segThick, doCap, doHole), 
            new RobotJoint(legPoints.get(1), jointPalette, jointRad, jointThick, segWidth, segThick, doCap, doHole)});

    foot = new RobotFoot(legPoints.get(2), jointPalette, jointRad, footThick, heelLength, segWidth, segThick);
    
    _segments = new CustomArray<>( new RobotSegment[]{ new RobotSegment(legPoints.get(0), legPoints.get(1), jointPalette, segWidth, segThick),
              new RobotSegment(legPoints.get(1), legPoints.get(2), jointPalette, segWidth, segThick)});
  }
  
  public void addToParent(DepthContainer foreContainer, DepthContainer aftContainer) {
    // Segments are added first, then joint 0, the foot and joint 1, each part's aft container
    // going to the aft parent's background and its fore container to the fore parent's foreground.
    int segCount = _segments.getLength();
    for (int segIndex = 0; segIndex < segCount; segIndex++) {
      RobotSegment seg = _segments.get(segIndex);
      aftContainer.addBgClip(seg.aftContainer);
      foreContainer.addFgClip(seg.foreContainer);
    }
    aftContainer.addBgClip(_joints.get(0).aftContainer);
    foreContainer.addFgClip(_joints.get(0).foreContainer);
    aftContainer.addBgClip(foot.aftContainer);
    foreContainer.addFgClip(foot.foreContainer);
    aftContainer.addBgClip(_joints.get(1).aftContainer);
    foreContainer.addFgClip(_joints.get(1).foreContainer);
  }
  
  public void updateRender(ThreeDeeTransform trans, FloatArray angArr) {
    // `angArr` needs at least three values: index 0 for joint 0, index 1 for joint 1 and index 2
    // for the foot; segments take no angle.
    int i = 0;
    int jointCount = _joints.getLength();
    for (int jointIndex = 0; jointIndex < jointCount; jointIndex++) {
      RobotPart joint = _joints.get(jointIndex);
      joint.customRender(trans, angArr.get(i));
      i++;
    }
    foot.customRender(trans, angArr.get(i));
    int segCount = _segments.getLength();
    for (int segIndex = 0; segIndex < segCount; segIndex++) {
      // Segments render after the joints and foot, from the unrotated transform.
      RobotSegment seg = _segments.get(segIndex);
      seg.updateRender(trans);
    }
    
  }
  
  public void addCollisionSetsToGroup(PointGroup ptGroup) {
    // Sets are added in the order joint 0, joint 1, foot, segment 0, segment 1.
    int jointCount = _joints.getLength();
    for (int jointIndex = 0; jointIndex < jointCount; jointIndex++) {
      RobotPart joint = _joints.get(jointIndex);
      joint.addRainCollisionSetsToGroup(ptGroup);
    }
    foot.addRainCollisionSetsToGroup(ptGroup);

    int segCount = _segments.getLength();
    for (int segIndex = 0; segIndex < segCount; segIndex++) {
      RobotSegment seg = _segments.get(segIndex);
      seg.addRainCollisionSetsToGroup(ptGroup);
    }
  }
  
  public void updateRainCollisionPointSet(CGPoint hipPos, CGPoint kneePos, CGPoint anklePos, double footRote) {
    // Joints get rotation 0 since a joint's circle needs none.
    _joints.get(0).updateRainCollisionPointSet(hipPos, 0);
    _joints.get(1).updateRainCollisionPointSet(kneePos, 0);
    // Each segment is anchored at its start point and angled by `getAngleBetweenPoints(end,
    // start)`, e.g. hip to knee for segment 0.
    _segments.get(0).updateRainCollisionPointSet(hipPos, Globals.getAngleBetweenPoints(kneePos, hipPos));
    _segments.get(1).updateRainCollisionPointSet(kneePos, Globals.getAngleBetweenPoints(anklePos, kneePos));
    foot.updateRainCollisionPointSet(anklePos, footRote);
  }
  
  public void setFadeIn(double prog) {
    // The same progress goes to all five parts, so they grow in step.
    _joints.get(0).setFadeIn(prog);
    _joints.get(1).setFadeIn(prog);
    _segments.get(0).setFadeIn(prog);
    _segments.get(1).setFadeIn(prog);
    foot.setFadeIn(prog);
  }
  
  public void onPaletteUpdate() {
    // Every part re-reads colors from the palette it was given at construction.
    _joints.get(0).onPaletteUpdate();
    _joints.get(1).onPaletteUpdate();
    _segments.get(0).onPaletteUpdate();
    _segments.get(1).onPaletteUpdate();
    foot.onPaletteUpdate();
  }
  
}
