/*
 * Gives the same anchor-forwarding coordinate interface as ThreeDeePart without being a display
 * container. It holds an anchor and a depth point, forwards setting, locating and reading
 * coordinates to the anchor, and reports depth from the depth point. Because it has no visual,
 * setColor does nothing.
 */
package com.melneria.metamorphabet.mirror.ThreeDee;

import com.melneria.metamorphabet.custom.ThreeDeeDisplayObject;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;

public class ThreeDeePartAlias implements ThreeDeeDisplayObject{

  public ThreeDeePoint anchorPoint, depthPoint;

  public ThreeDeePartAlias() {

  }
  public ThreeDeePartAlias(ThreeDeePoint aPoint) {
    if (this.getClass() == ThreeDeePartAlias.class) {
      initializeThreeDeePartAlias(aPoint);
    }
  }
  /**
   * The anchor wraps aPoint in a new ThreeDeePoint; with null, nothing is set until setAnchor is
   * called.
   */
  protected void initializeThreeDeePartAlias(ThreeDeePoint aPoint) {
    if (aPoint != null) {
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


  public void locate() {
    anchorPoint.locate();
  }



  public void setColor(int colorNum) {

  }




  @Override
  public double getDepth() {
    // setAnchor makes depthPoint the same point as anchorPoint, so this matches getTouchDepth
    // unless depthPoint is reassigned.
    return depthPoint.depth;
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




  public ThreeDeePoint getRootPoint() {
    return anchorPoint.rootPoint;
  }

  public double getTouchDepth() {
    return anchorPoint.depth;
  }







}
