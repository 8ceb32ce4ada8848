/*
 * A pair of flat triangular wings hung off the element's anchor, one on each side at ±xSpread.
 * Each wing owns its anchor, its point batch, its transform and its Shape, and these share an
 * index. setFlap turns an oscillator value into a flap angle. customRender rotates each wing about
 * x by that angle, adds the parent transform, moves the points and redraws the triangle into the
 * wing's Shape in the current fill colour.
 */
package com.melneria.metamorphabet.mirror.shared.creature;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Point3dArray;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDrawUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeElement;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeePointBatch;

public class SimpleWings  extends ThreeDeeElement {
  
  private CustomArray<ThreeDeePoint> wingAnchors;
  private CustomArray<ThreeDeeTransform> wingTransforms;
  protected CustomArray<ThreeDeePointBatch> wingPointSets;
  protected CustomArray<Shape> wingForms;
  private int _fillColor;
  private double flap;
  
  
  private double flapOsc;
  
  public SimpleWings() {}
  public SimpleWings(ThreeDeePoint aPt, double wingSpan, double wingWidth, double xSpread) {
    // Setup runs only for the exact class, so a subclass must call initializeSimpleWings itself.
    if (getClass() == SimpleWings.class) {initializeSimpleWings(aPt, wingSpan, wingWidth, xSpread);}
  }
  protected void initializeSimpleWings(ThreeDeePoint aPt, double wingSpan, double wingWidth, double xSpread) {
    flapOsc = 0;
    super.initializeThreeDeeElement(aPt);
    
    wingForms = new CustomArray<Shape>();
    wingTransforms = new CustomArray<ThreeDeeTransform>();
    wingPointSets = new CustomArray<ThreeDeePointBatch>();
    wingAnchors = new CustomArray<ThreeDeePoint>();
    
    for (int n = 0; n < 2; n++) {
      Point3dArray pts = getWingPoints(wingWidth, wingSpan);
      // Wing 0 takes +xSpread and wing 1 takes −xSpread.
      ThreeDeePoint wingAnchor = new ThreeDeePoint(anchorPoint, 0, (n == 0 ? 1 : -1) * xSpread);
      ThreeDeePointBatch wingPointSet = ThreeDeePointBatch.makeFromPoint3dArray(wingAnchor, pts);
      wingPointSet.fuseInitCoords();
      wingPointSets.push(wingPointSet);
      wingForms.push(new Shape());
      wingAnchors.push(wingAnchor);
      ThreeDeeTransform wingTrans = new ThreeDeeTransform();
      wingTransforms.push(wingTrans);
    }
  }
  /**
   * A triangle whose base runs from −wingWidth/2 to wingWidth/2 on y=0, with its tip at
   * y=−wingSpan. setWingSpan relies on the tip staying at index 1.
   */
  protected Point3dArray getWingPoints(double wingWidth, double wingSpan) {
    Point3dArray rtnArr = new Point3dArray();
    rtnArr.push(Point3d.getTempPoint(wingWidth / 2, 0));
    rtnArr.push(Point3d.getTempPoint(0, -wingSpan));
    rtnArr.push(Point3d.getTempPoint(-wingWidth / 2, 0));
    return rtnArr;
  }
  public Shape getWing(int indx) {
    return wingForms.get(indx);
  }
  
  
  public void setFlap(double flapOscVal) {
    setFlap(flapOscVal, 1.1780972450961724, Math.PI / 4);
  }
  public void setFlap(double flapOscVal, double baseAngle) {
    setFlap(flapOscVal, baseAngle, Math.PI / 4);
  }
  public void setFlap(double flapOscVal, double baseAngle, double flapRange) {
    flapOsc = flapOscVal;
    // The flap swings over baseAngle ± flapRange as the oscillator turns: osc 0 gives
    // baseAngle+flapRange, π/2 gives baseAngle and π gives baseAngle−flapRange. flap is 0 until
    // the first call.
    flap = Math.cos(flapOscVal) * flapRange + baseAngle;
  }
  
  
  public void customRender(ThreeDeeTransform trans) {
    for (int n = 0; n < 2; n++) {
      int side = Globals.binDir(n);
      Shape wingForm = wingForms.get(n);
      ThreeDeeTransform wingTrans = wingTransforms.get(n);
      // Resetting first stops earlier frames' rotations from stacking. The wing's own rotation is
      // pushed before the parent transform, and the Globals.binDir side value scales the flap.
      wingTrans.reset();
      wingTrans.pushRotation(Globals.roteX(flap * side - Math.PI / 2));
      wingTrans.pushTransform(trans);
      ThreeDeePoint wingAnchor = wingAnchors.get(n);
      wingAnchor.customLocate(trans);
      ThreeDeePointBatch wingPointSet = wingPointSets.get(n);
      wingPointSet.batchTransform(wingTrans);
      wingForm.graphics.clear();
      // _fillColor stays 0 until setColor is called.
      wingForm.graphics.beginFill(_fillColor);
      ThreeDeeDrawUtil.renderCircuit(wingForm.graphics, wingPointSet.getPoints());
    }
  }
  
  public void setWingSpan(double val) {
    for (int n = 0; n < 2; n++) {
      // This edits the tip (index 1) of each wing's batch directly, and the new span shows at the
      // next customRender.
      ThreeDeePoint tipPt = wingPointSets.get(n).getPoints().get(1);
      tipPt.y = -val;
    }
  }
  
  public double getFlapOsc() {return flapOsc;}
  
  public void setColor(int colr) {
    _fillColor = colr;
  }
  
}
