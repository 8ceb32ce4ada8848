/*
 * Builds a leg joint as two cylinders on either side of a segment's thickness, with a ring of dots
 * on the front face and an optional front hole and protruding cap with its own dot ring.
 * `setFadeIn` blends every piece from segment size up to full joint size, and it is applied at 0
 * right after construction. Rendering turns only the dot rings by the joint angle, with the cap
 * dots counter-rotated. Rain collision is a circle of points at the joint radius.
 */
package com.melneria.metamorphabet.mirror.Letters.R.robot;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCylinder;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeHoleNoMask;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class RobotJoint extends RobotPart {
  ThreeDeeCylinder fgDisc;
  private ThreeDeeCylinder bgDisc;
  CustomArray<ThreeDeeDisc> dots;

  private double _rad;
  private double _segThickness;
  private double _segWidth;
  private double _jointThickness;

  private ThreeDeeHoleNoMask hole;
  private double _holeRad;
  private double _holeDepth;
  private ThreeDeeCylinder cap;
  private double _capRad;
  private double _capLength;
  private CustomArray<ThreeDeeDisc> capDots;
  
  // Constructor
  public RobotJoint () {
  }

  public RobotJoint (ThreeDeePoint aPt, Palette pal, double rad, double jointThickness, double segWidth, double segThickness, boolean doCap, boolean doHole) {
    // Only an exact `RobotJoint` initializes here; subclasses must call `initializeRobotJoint`
    // themselves.
    if (getClass() == RobotJoint.class) {
      initializeRobotJoint(aPt, pal, rad, jointThickness, segWidth, segThickness, doCap, doHole);
    }
  }
  protected void initializeRobotJoint(ThreeDeePoint aPt, Palette pal, double rad, double jointThickness, double segWidth, double segThickness, boolean doCap, boolean doHole) {
    super.initializeRobotPart(pal);

    _segThickness = segThickness;
    _segWidth = segWidth;
    _jointThickness = jointThickness;
    _rad = rad;

    // Each disc fills half of what the joint adds beyond the segment: a joint thickness of 40 and
    // a segment thickness of 20 give discs 10 thick.
    double discThickness = (jointThickness - segThickness) / 2;

    fgDisc = new ThreeDeeCylinder(aPt, rad, discThickness, Vector3D.Y_AXIS);
    // Centering at -(seg/2) - (disc/2) makes the front disc span from the segment face to the
    // joint's outer face; with the numbers above, the center is -15 and it spans -20 to -10. The
    // back disc mirrors this at +15.
    fgDisc.setAY((-segThickness / 2) - (discThickness / 2));
    bgDisc = new ThreeDeeCylinder(aPt, rad, discThickness, Vector3D.Y_AXIS);
    bgDisc.setAY((segThickness / 2) + (discThickness / 2));
    foreContainer.addFgClip(fgDisc);
    aftContainer.addFgClip(bgDisc);

    // The dot ring sits at three quarters of the radius on the front face.
    dots = addDotRing(aPt, foreContainer, 0, Math.PI * 2, 3 * rad / 4, -jointThickness / 2, false);
    
    // These radii must be set before `addHole` and `addCap`, which read them.
    _capRad = 35;
    _holeRad = 30;
    
    if (doHole) {
      addHole(aPt, discThickness, 0);
    }
    if (doCap) {
      // The cap is 1.5 times a disc's thickness and starts at the front face.
      addCap(aPt, discThickness * 1.5, -jointThickness / 2);
    }
    
    // Starting at progress 0 collapses the discs to zero thickness and shrinks the hole depth and
    // cap length to zero; `onPaletteUpdate` then runs after the hole and cap exist so they get
    // colored too.
    setFadeIn(0);
    
    onPaletteUpdate();
  }
  
  public void setFadeIn(double progFactor) {
    // Radius and thickness are both blended from segment-sized values toward the full joint values
    // by the same factor.
    double discRad = Globals.blendFloats(_segWidth / 2, _rad, progFactor);
    fgDisc.setRadius(discRad);
    bgDisc.setRadius(discRad);

    double jointThickness = Globals.blendFloats(_segThickness, _jointThickness, progFactor);

    // At progress 0 the joint thickness equals the segment thickness, so this is 0 and both discs
    // sit flat on the segment faces.
    double discThickness = (jointThickness - _segThickness) / 2;
    fgDisc.setLength(discThickness);
    bgDisc.setLength(discThickness);
    fgDisc.setAY((-_segThickness / 2) - (discThickness / 2));
    bgDisc.setAY((_segThickness / 2) + (discThickness / 2));

    int dotCount = dots.getLength();
    for (int dotIndex = 0; dotIndex < dotCount; dotIndex++) {
      ThreeDeeDisc dot = dots.get(dotIndex);
      // The dots track the moving front face so they stay on the disc as it thickens.
      dot.setAY(-jointThickness / 2);
    }

    if (hole != null) {
      // Hole depth scales linearly with progress, with its opening held on the front face.
      hole.setHoleDepth(_holeDepth * progFactor, Globals.axisY(-1));
      hole.setAY(-jointThickness / 2);
    }

    if (cap != null) {
      cap.setLength(_capLength * progFactor);
      // `cap.length` is read after `setLength`, so the cap's center stays half its current length
      // outside the front face and it grows outward from that face.
      cap.setAY((-jointThickness / 2) - (cap.length / 2));
      
      int capDotCount = capDots.getLength();
      for (int capDotIndex = 0; capDotIndex < capDotCount; capDotIndex++) {
        ThreeDeeDisc dot = capDots.get(capDotIndex);
        // The cap dots sit on the cap's outer end.
        dot.setAY(-jointThickness / 2 - cap.length);
      }
    }
  }
  
  public void onPaletteUpdate() {
    fgDisc.setColors(_palette.getColor("light"), _palette.getColor("dark"), _palette.getColor("dark"));
    bgDisc.setColor(_palette.getColor("dark"));
    updateDotColors(dots);
    if (hole != null) {
      hole.setColors(_palette.getColor("dark"), _palette.getColor("med"));
    }
    if (cap != null) {
      cap.setColors(_palette.getColor("bright"), _palette.getColor("bright"), _palette.getColor("dark"));
      updateDotColors(capDots);
    }
  }
  
  private void addHole(ThreeDeePoint aPt, double thickness, double yPos) {
    _holeDepth = thickness;
    // The hole starts at full depth here; `setFadeIn(0)` in the initializer later shrinks it.
    hole = new ThreeDeeHoleNoMask(aPt, _holeRad, thickness, Globals.axisY(-1));
    foreContainer.addFgClip(hole);
    hole.setAY(yPos);
  }
  
  private void addCap(ThreeDeePoint aPt, double thickness, double yPos) {
    _capLength = thickness;

    cap = new ThreeDeeCylinder(aPt, _capRad, thickness, Globals.axisY(-1));
    
    foreContainer.addFgClip(cap);
    // The cap is centered half its thickness outward from `yPos`, and its dot ring of radius 22
    // sits at the outer end, inside the 35 cap radius.
    cap.setAY(yPos - (thickness / 2));

    capDots = addDotRing(aPt, foreContainer, 0, Math.PI * 2, 22, yPos - thickness, false);
  }
  
  // called by hip/knee to render links in correct order
  public void customRender(ThreeDeeTransform trans, double rote) {
    // The cylinders use the unrotated transform; the joint angle reaches only the dot rings.
    fgDisc.customLocate(trans);
    fgDisc.customRender(trans);
    bgDisc.customLocate(trans);
    bgDisc.customRender(trans);

    Globals.tempThreeDeeTransform.matchTransform(trans);
    Globals.tempThreeDeeTransform.insertRotation(Globals.roteY(rote));
    renderDots(dots, Globals.tempThreeDeeTransform);

    if (hole != null) {
      hole.customLocate(trans);
      hole.customRender(trans);
    }

    if (cap != null) {
      cap.customLocate(trans);
      cap.customRender(trans);
      // cap dots turn the opposite way, relative to the already rotated transform
      Globals.tempThreeDeeTransform.insertRotation(Globals.roteY(-rote * 2));
      // The net cap-dot rotation is rote − 2·rote = −rote; 0.3 rad becomes −0.3.
      renderDots(capDots, Globals.tempThreeDeeTransform);
    }
  }
  
  /**
   * `rote` is unused; the points are spread evenly on a circle of the full radius `_rad` around
   * `pos`, ignoring the faded radius, so 12 points fall 30° apart.
   */
  public void updateRainCollisionPointSet(CGPoint pos, double rote) {
    int ll = _collisionPointSet.numPoints();
    for (int n = 0; n < ll; n++) {
      double ang = ((double)n / (double)ll) * Math.PI * 2;
      _collisionPointSet.setPoint(n, Point2d.getTempPoint(Math.cos(ang) * _rad + pos.x, Math.sin(ang) * _rad + pos.y));
    }
  }
  
  protected PointSet makeCollisionPointSet () {
    return PointSet.make(12);
  }
  
}
