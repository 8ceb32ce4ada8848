/*
 * A node in a tree of 3D points. Each point stores local coords x, y, z relative to its parent, a
 * world position px, py, pz made by adding the parent's world position, and a screen position vx,
 * vy scaled by depth = perspex / py. Parents must be located before their children, because locate
 * and customLocate read the parent's current world position and perspex. A point with no parent is
 * its own rootPoint and uses its local coords as world coords.
 */
package com.melneria.metamorphabet.mirror.ThreeDee;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DepthObject;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.util.Vector2d;

public class ThreeDeePoint implements DepthObject {
	protected ThreeDeePoint _p;
	public ThreeDeePoint rootPoint;
	public double perspex;
	public double x;
	public double y;
	public double z;
	/**
	 * A snapshot of the local coords, taken at init and again by fuseInitCoords.
	 */
	public double ix;
	public double iy;
	public double iz;
	public double px;
	public double py;
	public double pz;
	public double vx;
	public double vy;
	public double depth;
	public ThreeDeePoint() {
		
	}

	public ThreeDeePoint(ThreeDeePoint p) {
		this(p, 0, 0, 0);
	}

	public ThreeDeePoint(ThreeDeePoint p, double ox) {
		this(p, ox, 0, 0);
	}
	public ThreeDeePoint (ThreeDeePoint p, double ox, double oy) {
		this(p, ox, oy, 0);
	}
	/**
	 * @param p - parent
	 */
	public ThreeDeePoint(ThreeDeePoint p, double ox, double oy, double oz) {
		if (getClass() == ThreeDeePoint.class) {
			initializeThreeDeePoint(p, ox, oy, oz);
		}
	}
	protected void initializeThreeDeePoint (ThreeDeePoint p) {
		initializeThreeDeePoint (p, 0, 0, 0);
	}
	protected void initializeThreeDeePoint (ThreeDeePoint p, double ox) {
		initializeThreeDeePoint (p, ox, 0, 0);
	}
	protected void initializeThreeDeePoint (ThreeDeePoint p, double ox, double oy) {
		initializeThreeDeePoint (p, ox, oy, 0);
	}
	protected void initializeThreeDeePoint (ThreeDeePoint p, double ox, double oy, double oz) {
		x = ox;
		y = oy;
		z = oz;

		// Runs after x, y, z are set so that a parent's perspex is inherited; the world and screen
		// values stay zero until a locate call.
		setAnchor(p);

		ix = x;
		iy = y;
		iz = z;
		px = 0;
		py = 0;
		pz = 0;
	}
	public void resetCoords () {
		x = 0;
		y = 0;
		z = 0;
		ix = 0;
		iy = 0;
		iz = 0;
		px = 0;
		py = 0;
		pz = 0;
		vx = 0;
		vy = 0;
		depth = 0;
	}
	public void setCoords (double ox, double oy, double oz) {
		x = ox;
		y = oy;
		z = oz;
	}
	public void setCoordsFromOrientVectorAndDist(Vector3D orientAxis, double dist) {
		x = orientAxis.x * dist;
		y = orientAxis.y * dist;
		z = orientAxis.z * dist;
	}
	public void scale (double amt) {
		x *= amt;
		y *= amt;
		z *= amt;
	}
	public void match (ThreeDeePoint otherPt) {
		x = otherPt.x;
		y = otherPt.y;
		z = otherPt.z;
	}
	public void transform(ThreeDeeTransform transformObj) {
		Vector3D vals = transformObj.getValues(x, y, z);
		x = vals.x;
		y = vals.y;
		z = vals.z;
	}
	public Point3d toPoint3d() {
		return Point3d.getTempPoint(x, y, z);
	}
	/**
	 * Only the three axis constants, compared by identity, have an effect, and the length in the
	 * perpendicular plane is kept. Example: axis X with y = 3, z = 4 and ang = 0 gives y = 5, z =
	 * 0.
	 */
	public void setAngle(Vector3D axis, double ang) {
		double magVal;
		if (axis == Vector3D.X_AXIS) {
			magVal = Math.sqrt(y * y + z * z);
			y = Math.cos(ang) * magVal;
			z = Math.sin(ang) * magVal;
		} else if (axis == Vector3D.Y_AXIS) {
			magVal = Math.sqrt(x * x + z * z);
			x = Math.cos(ang) * magVal;
			z = Math.sin(ang) * magVal;
		} else if (axis == Vector3D.Z_AXIS) {
			magVal = Math.sqrt(x * x + y * y);
			x = Math.cos(ang) * magVal;
			y = Math.sin(ang) * magVal;
		}
	}
	public void setVal(Vector3D axis, double num) {
		// Compared by identity: anything other than the X or Y axis constant sets z.
		if (axis == Vector3D.X_AXIS) {
			x = num;
		} else if (axis == Vector3D.Y_AXIS) {
			y = num;
		} else {
			z = num;
		}
	}
	public void setAnchor (ThreeDeePoint p) {
		if (p == null) {
			_p = null;
			rootPoint = this;
		} else {
			_p = p;
			rootPoint = _p.rootPoint;
			perspex = _p.perspex;
		}
	}

	public void fuseInitCoords() {
		ix = x;
		iy = y;
		iz = z;
	}
	public void setPos(Vector3D posVec) {
		x = posVec.x;
		y = posVec.y;
		z = posVec.z;
	}
	public void setCoord (Vector3D axis, double val) {
		// The first nonzero component picks the coord and scales the value, so (0, -1, 0) with val
		// 2 sets y = -2; an all-zero axis changes nothing.
		if (axis.x != 0) {
			x = axis.x * val;
		} else if (axis.y != 0) {
			y = axis.y * val;
		} else if (axis.z != 0) {
			z = axis.z * val;
		}
	}

	//use nullTransform if only moving pt
	public void customLocate (ThreeDeeTransform transformArg) {
		Vector3D transResult = transformArg.getValues(x, y, z);
		if (rootPoint == this) {
			px = transResult.x;
			py = transResult.y;
			pz = transResult.z;
		} else {
			// The transform applies only to the local offset; the parent's world position is added
			// untransformed.
			perspex = _p.perspex;
			px = transResult.x + _p.px;
			py = transResult.y + _p.py;
			pz = transResult.z + _p.pz;
		}
		// Example: perspex 500 and world position (100, 1000, 50) give depth 0.5, vx 50 and vy
		// -25; a py of 0 makes depth infinite.
		depth = perspex / py;
		vx = px * depth;
		vy = (pz * -1) * depth;
	}
	public void setLocate (double ox, double oy, double oz) {
		// Ignores the stored local coords and projects the given offset from the parent, so a
		// parent is required.
		perspex = _p.perspex;
		px = _p.px + ox;
		py = _p.py + oy;
		pz = _p.pz + oz;
		depth = perspex / py;
		vx = px * depth;
		vy = (pz * -1) * depth;
	}
	public void locate () {
		if (rootPoint == this) {
			px = x;
			py = y;
			pz = z;
		} else {
			perspex = _p.perspex;
			px = x + _p.px;
			py = y + _p.py;
			pz = z + _p.pz;
		}
		depth = perspex / py;
		vx = px * depth;
		vy = (pz * -1) * depth;
	}
	public void setLocalCoordsFromGlobal (double ipx, double ipy, double ipz) {
		// The reverse of locate's sum; the parent's world position must be current.
		x = ipx - _p.px;
		y = ipy - _p.py;
		z = ipz - _p.pz;
	}
	public Vector3D getLocalCoords () {
		// With a parent, this is the world offset from that parent, which equals x, y, z just
		// after a plain locate.
		return (_p != null) ? getRelativeCoords (_p) : new Vector3D (px, py, pz);
	}
	public Point3d getLocalCoordsPoint () {
		return (_p != null) ? getRelativeCoordsPoint (_p) :
			Point3d.getTempPoint (px, py, pz);
	}
	public Vector3D getRelativeCoords (ThreeDeePoint src) {
		return new Vector3D (px - src.px, py - src.py, pz - src.pz);
	}
	public Point3d getRelativeCoordsPoint (ThreeDeePoint src) {
		return Point3d.getTempPoint (px - src.px, py - src.py, pz - src.pz);
	}
	//readers
	public ThreeDeePoint getParentPoint() {
		return _p;
	}
	public Vector3D pVector() {
		return new Vector3D(px, py, pz);
	}
	public Vector3D rVector (ThreeDeePoint rPt) {//relative to rPt
		return new Vector3D (px - rPt.px, py - rPt.py, pz - rPt.pz);
	}
	public Point3d rPoint (ThreeDeePoint rPt) {
		return Point3d.getTempPoint (px - rPt.px, py - rPt.py, pz - rPt.pz);
	}
	public Point3d pPoint() {
		return Point3d.getTempPoint(px, py, pz);
	}
	public Vector2d vVector() {
		return new Vector2d(vx, vy);
	}
	public CGPoint vPoint() {
		return Point2d.getTempPoint(vx, vy);
	}

	public static ThreeDeeTransform threeDeePointWorkTransform;
	public static void rotatePointCoords(ThreeDeePoint pt, ThreeDeeTransformArgument rote) {
		if (threeDeePointWorkTransform == null) {
			threeDeePointWorkTransform = new ThreeDeeTransform ();
		}
		// The shared transform is reset on each call so earlier rotations don't pile up; the
		// result replaces the point's local coords.
		threeDeePointWorkTransform.reset();
		threeDeePointWorkTransform.insertRotation(rote);
		Point3d coords = threeDeePointWorkTransform.getValuesAsPoint(pt.x, pt.y, pt.z);
		pt.x = coords.x;
		pt.y = coords.y;
		pt.z = coords.z;
	}
	@Override
	public double getDepth() {
		return depth;
	}
}
