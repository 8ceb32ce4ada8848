/*
 * A Shape tied to a 3D anchor point: coordinate and depth calls forward to that point, and
 * sizeAndPlace copies the point's projected screen position and depth-scaled size onto the shape
 * once locate or customLocate has run.
 */
package com.melneria.metamorphabet.mirror.ThreeDee;

import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeDisplayObject;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;

public class ThreeDeeElement extends Shape implements ThreeDeeDisplayObject {

	public ThreeDeePoint anchorPoint;
	public ThreeDeePoint depthPoint;

	public double r;

	public ThreeDeeElement() {}
	/**
	 * Only an exact ThreeDeeElement initializes here, so subclasses run their own initializer; the
	 * no-argument constructor leaves anchorPoint null.
	 */
	public ThreeDeeElement(ThreeDeePoint aPoint) {  if (getClass() == ThreeDeeElement.class) { initializeThreeDeeElement(aPoint); } }

	protected void initializeThreeDeeElement(ThreeDeePoint aPoint) {
		super.initializeShape();

		if (aPoint != null) {
			setAnchor(instantiateAnchor(aPoint));
		}
	}


	private ThreeDeePoint instantiateAnchor(ThreeDeePoint aPoint) {
		// The element gets a new point anchored to aPoint with zero offset, rather than sharing
		// aPoint itself.
		return new ThreeDeePoint(aPoint, 0, 0, 0);
	}


	public void setAnchor(ThreeDeePoint pt) {
		anchorPoint = pt;
		// depthPoint starts as the same object as anchorPoint, so getDepth and getTouchDepth
		// agree.
		depthPoint = pt;
	}


	public void locate() {
		anchorPoint.locate();
	}

	public void customLocate(ThreeDeeTransform trans) {
		anchorPoint.customLocate(trans);
	}


	public void sizeAndPlace() {
		setX(anchorPoint.vx);
		setY(anchorPoint.vy);
		double sc = anchorPoint.depth;
		// For example, r = 100 at depth 0.5 gives (100 / 50) * 0.5 = 1.
		double currR = (r / 50) * sc;
		setScaleX(currR);
		setScaleY(currR);
	}

	public void setCoords(double xNum, double yNum, double zNum) { anchorPoint.setCoords(xNum, yNum, zNum); }
	public void fuseInitCoords() { anchorPoint.fuseInitCoords(); }
	public void setCoord(Vector3D axis, double val) { anchorPoint.setCoord(axis, val); }

	/**
	 * Returns a new Vector3D, so changing it does not move the anchor.
	 */
	public Vector3D getCoords() { return new Vector3D(anchorPoint.x, anchorPoint.y, anchorPoint.z); }

	public void setAX(double num) { anchorPoint.x = num; }
	public void setAY(double num) { anchorPoint.y = num; }
	public void setAZ(double num) { anchorPoint.z = num; }

	public double getAX() { return anchorPoint.x; }
	public double getAY() { return anchorPoint.y; }
	public double getAZ() { return anchorPoint.z; }

	@Override
	public double getDepth() { return depthPoint.depth; }
	public void setDepth(double val) { depthPoint.depth = val; }

	public ThreeDeePoint getRootPoint() { return anchorPoint.rootPoint; }

	public double getTouchDepth() { return anchorPoint.depth; }
	


}
