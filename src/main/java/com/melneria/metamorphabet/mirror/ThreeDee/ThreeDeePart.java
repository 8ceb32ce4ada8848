/*
 * A depth-sorted display container placed by a ThreeDeePoint anchor. The coordinate setters and
 * getters forward to anchorPoint, and locate or customLocate computes that point's projection.
 * sizeAndPlace then copies the projected vx, vy and depth into position and uniform scale, so it
 * must run after a locate to use current values. An optional trace marker circle shares the anchor
 * and is added as a foreground clip.
 */
package com.melneria.metamorphabet.mirror.ThreeDee;

import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeDisplayObject;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;

public class ThreeDeePart extends DepthContainer implements ThreeDeeDisplayObject{


  public ThreeDeePoint anchorPoint, depthPoint;
  ThreeDeeCircle traceMarker;

  public ThreeDeePart() {

  }

  public ThreeDeePart(ThreeDeePoint aPoint) {
    // Initialisation runs only for an exact ThreeDeePart; subclasses call initializeThreeDeePart
    // from their own setup.
    if (this.getClass() == ThreeDeePart.class) {
      initializeThreeDeePart(aPoint);
    }
  }
  protected void initializeThreeDeePart(ThreeDeePoint aPoint) {
    super.initializeDepthContainer();
    if (aPoint != null) {
      // The anchor is a new ThreeDeePoint built on aPoint, not aPoint itself. With null,
      // anchorPoint stays unset until setAnchor is called.
      setAnchor(new ThreeDeePoint(aPoint, 0, 0, 0));
    }
  }

  public void setAnchor(ThreeDeePoint pt) {
    anchorPoint = pt;
    depthPoint = pt;
  }

  public void setParentPoint(ThreeDeePoint pt) {
    anchorPoint.setAnchor(pt);
  }



  public void customLocate(ThreeDeeTransform transformObj) {
    anchorPoint.customLocate(transformObj);
  }







  public void addForm(DisplayObject form) {
    addChild(form);
  }

  public void rotateContents(double ang) {
    // Converts radians to the degrees that setRotation takes; for example π/2 becomes 90.
    setRotation(ang / Math.PI * 180);
  }





  public void locate() {
    anchorPoint.locate();
  }



  public void sizeAndPlace() {
    this.setX(anchorPoint.vx);
    this.setY(anchorPoint.vy);
    double sc = anchorPoint.depth;
    this.setScaleX(sc);
    this.setScaleY(sc);
  }







  public void setColor(int colorNum) {
    Globals.setObjectColor(this, colorNum);
  }





  public void setCoords(double xNum, double yNum, double zNum) {
    anchorPoint.setCoords(xNum, yNum, zNum);
  }



  public void fuseInitCoords() {
    anchorPoint.fuseInitCoords();
  }



  public void setCoord(Vector3D axis, double val) {
    anchorPoint.setCoord(axis, val);
  }





  public Vector3D getCoords() {
    return new Vector3D(anchorPoint.x, anchorPoint.y, anchorPoint.z);
  }


  public void setAX(double num) {
    anchorPoint.x = num;
  }
  public void setAY(double num) {
    anchorPoint.y = num;
  }
  public void setAZ(double num) {
    anchorPoint.z = num;
  }

  public double getAX() {
    return anchorPoint.x;
  }
  public double getAY() {
    return anchorPoint.y;
  }
  public double getAZ() {
    return anchorPoint.z;
  }





  @Override
  public double getDepth() {
    // Depth comes from depthPoint, which setAnchor points at the anchor.
    return depthPoint.depth;
  }





  public ThreeDeePoint getRootPoint() {
    return anchorPoint.rootPoint;
  }

  public double getTouchDepth() {
    return anchorPoint.depth;
  }





  public void makeTraceMarker() {
    makeTraceMarker(10);
  }
  /**
   * Throws if renderTraceMarker runs before this, because traceMarker is only created here.
   */
  public void makeTraceMarker(double r) {
    traceMarker = new ThreeDeeCircle(anchorPoint, r);
    addFgClip(traceMarker);
  }

  public void renderTraceMarker() {
    traceMarker.locate();
    traceMarker.render();
  }






}
