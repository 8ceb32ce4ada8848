/*
 * Holds an axis-aligned 3D box in six public min and max fields. A box can be built, copied,
 * scaled or shifted in place, and grown by reset followed by integratePoint or integrateBounds
 * calls. It can be tested against points or other boxes. Every public constructor chains to the
 * six-argument one, and each shorter overload fills the values it lacks with zero.
 */
package com.melneria.metamorphabet.mirror.ThreeDee;

import com.melneria.metamorphabet.custom.Point3d;

public class ThreeDeeBounds {

	/** Creates a new instance of ThreeDeeBounds */

    protected void initializeThreeDeeBounds(double xMn, double yMn, double zMn, double xMx, double yMx, double zMx) {
		xMin = xMn;
		yMin = yMn;
		zMin = zMn;
		xMax = xMx;
		yMax = yMx;
		zMax = zMx;

    }
    protected void initializeThreeDeeBounds() {
        this.initializeThreeDeeBounds(0,0,0, 0,0,0);
    }
    protected void initializeThreeDeeBounds(double xMn) {
        this.initializeThreeDeeBounds(xMn,0,0, 0,0,0);
    }
    protected void initializeThreeDeeBounds(double xMn, double yMn) {
        this.initializeThreeDeeBounds(xMn,yMn,0, 0,0,0);
    }
    protected void initializeThreeDeeBounds(double xMn, double yMn, double zMn) {
        this.initializeThreeDeeBounds(xMn,yMn,zMn, 0,0,0);
    }
    protected void initializeThreeDeeBounds(double xMn, double yMn, double zMn, double xMx) {
        this.initializeThreeDeeBounds(xMn,yMn,zMn, xMx,0,0);
    }
    protected void initializeThreeDeeBounds(double xMn, double yMn, double zMn, double xMx, double yMx) {
        this.initializeThreeDeeBounds(xMn,yMn,zMn, xMx,yMx,0);
    }
    public ThreeDeeBounds(double xMn, double yMn, double zMn, double xMx, double yMx, double zMx) {
        if (this.getClass() == com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeBounds.class) {
            this.initializeThreeDeeBounds(xMn, yMn, zMn, xMx, yMx, zMx);
        }
    }
    public ThreeDeeBounds() {
        this(0,0,0, 0,0,0);
    }
    public ThreeDeeBounds(double xMn) {
        this(xMn,0,0, 0,0,0);
    }
    public ThreeDeeBounds(double xMn, double yMn) {
        this(xMn,yMn,0, 0,0,0);
    }
    public ThreeDeeBounds(double xMn, double yMn, double zMn) {
        this(xMn,yMn,zMn, 0,0,0);
    }
    public ThreeDeeBounds(double xMn, double yMn, double zMn, double xMx) {
        this(xMn,yMn,zMn, xMx,0,0);
    }
    public ThreeDeeBounds(double xMn, double yMn, double zMn, double xMx, double yMx) {
        this(xMn,yMn,zMn, xMx,yMx,0);
    }

	public double xMin, xMax, yMin, yMax, zMin, zMax;

	public ThreeDeeBounds copy() {

		return new ThreeDeeBounds(xMin, yMin, zMin, xMax, yMax, zMax);
	}
	
	/**
	 * Scales about the origin and returns this for chaining: an x range of [1,3] scaled by 2
	 * becomes [2,6].
	 */
	public ThreeDeeBounds scale(double val) {
		xMin *= val;
		yMin *= val;
		zMin *= val;
		xMax *= val;
		yMax *= val;
		zMax *= val;
		return this;
	}

    public void match(ThreeDeeBounds otherBnds) {
        xMin = otherBnds.xMin;
		xMax = otherBnds.xMax;
		yMin = otherBnds.yMin;
		yMax = otherBnds.yMax;
		zMin = otherBnds.zMin;
		zMax = otherBnds.zMax;
	}
	public void reset() {
        // Infinite min and max values form an empty box, so the first integratePoint sets both
        // ends to that point.
        xMin = Double.POSITIVE_INFINITY;
        xMax = Double.NEGATIVE_INFINITY;
        yMin = Double.POSITIVE_INFINITY;
        yMax = Double.NEGATIVE_INFINITY;
        zMin = Double.POSITIVE_INFINITY;
        zMax = Double.NEGATIVE_INFINITY;
	}
	
	/**
	 * Widens this box in place to the union with bnds and returns this.
	 */
	public ThreeDeeBounds integrateBounds(ThreeDeeBounds bnds) {
		xMin = Math.min(xMin, bnds.xMin);
		yMin = Math.min(yMin, bnds.yMin);
		zMin = Math.min(zMin, bnds.zMin);
		xMax = Math.max(xMax, bnds.xMax);
		yMax = Math.max(yMax, bnds.yMax);
		zMax = Math.max(zMax, bnds.zMax);
		return this;
	}
	/**
	 * After reset, the points (1,2,3) and (-1,5,0) give x from -1 to 1, y from 2 to 5 and z from 0
	 * to 3.
	 */
	public ThreeDeeBounds integratePoint(Point3d pt) {
		xMin = Math.min(xMin, pt.x);
		yMin = Math.min(yMin, pt.y);
		zMin = Math.min(zMin, pt.z);
		xMax = Math.max(xMax, pt.x);
		yMax = Math.max(yMax, pt.y);
		zMax = Math.max(zMax, pt.z);
		return this;
	}

	public boolean doesOverlap(ThreeDeeBounds otherRect) {
		double OxMin = otherRect.xMin;
		double OxMax = otherRect.xMax;
		double OyMin = otherRect.yMin;
		double OyMax = otherRect.yMax;
		double OzMin = otherRect.zMin;
		double OzMax = otherRect.zMax;
        // An axis hits when either edge of this box lies strictly inside the other range, or when
        // this range contains the other; all three axes must hit.
        boolean hitXMin = ((xMin < OxMax) && (xMin > OxMin));
        boolean hitXMax = ((xMax < OxMax) && (xMax > OxMin));
        boolean hitYMin = ((yMin < OyMax) && (yMin > OyMin));
        boolean hitYMax = ((yMax < OyMax) && (yMax > OyMin));
        boolean hitZMin = ((zMin < OzMax) && (zMin > OzMin));
        boolean hitZMax = ((zMax < OzMax) && (zMax > OzMin));

        // Containment also catches identical ranges, which the strict edge tests miss.
        boolean xOverLap = ((xMin <= OxMin) && (xMax >= OxMax));//box is larger than the other
        boolean yOverLap = ((yMin <= OyMin) && (yMax >= OyMax));//box is larger than the other
        boolean zOverLap = ((zMin <= OzMin) && (zMax >= OzMax));

        boolean hitX = (hitXMin || hitXMax || xOverLap);
        boolean hitY = (hitYMin || hitYMax || yOverLap);
        boolean hitZ = (hitZMin || hitZMax || zOverLap);

		// Boxes that only touch do not overlap: x ranges [0,2] and [2,4] fail all three tests for
		// x.
		return (hitX && hitY && hitZ);
	}
	/**
	 * The comparisons are strict, so a point lying on a face counts as outside.
	 */
	public boolean pointIsWithin(Point3d pt) {
		return ((pt.x > xMin) && (pt.x < xMax) &&
				(pt.y > yMin) && (pt.y < yMax) &&
				(pt.z > zMin) && (pt.z < zMax));
	}
	/**
	 * Both ends move together, so the box keeps its size.
	 */
	public void translate(double tx, double ty, double tz) {
		xMin += tx;
		xMax += tx;
		yMin += ty;
		yMax += ty;
		zMin += tz;
		zMax += tz;
	}
}
