/*
 * Builds a ring of points evenly spaced on a circle around an anchor, lying in the plane across
 * the X, Y or Z axis. initializeThreeDeeRing hands the generated points to the shape initializer,
 * then sets the radius and a 1/_drawScl scale. updateRadius later rebuilds the points with the
 * same generator.
 */
package com.melneria.metamorphabet.mirror.ThreeDee;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Vector3D;

public class ThreeDeeRing extends ThreeDeeShape{

	protected double _drawScl;
	
	public ThreeDeeRing(){ }
	public ThreeDeeRing(ThreeDeePoint aPt, double ir, int numSegs){
		this(aPt, ir, numSegs, null);
	}
	public ThreeDeeRing(ThreeDeePoint aPt, double ir, int numSegs, Vector3D orientVec){
		// Only an exact ThreeDeeRing initializes in its constructor; subclasses call
		// initializeThreeDeeRing themselves.
		if (this.getClass() == ThreeDeeRing.class){
			this.initializeThreeDeeRing(aPt, ir, numSegs, orientVec);
		}
	}
	protected void initializeThreeDeeRing(ThreeDeePoint aPt, double ir, int numSegs){
		this.initializeThreeDeeRing(aPt, ir, numSegs, null);
	}
	protected void initializeThreeDeeRing(ThreeDeePoint aPt, double ir, int numSegs, Vector3D orientVec){
		super.initializeThreeDeeShape(aPt, this.getDiscPoints(null, ir, numSegs, orientVec), orientVec);
		_drawScl = 10;
		r = ir;
		// With _drawScl at 10, both scales become 0.1.
		this.setScaleX(1/_drawScl);
		this.setScaleY(1/_drawScl);
	}
	public void updateRadius(double ir, int numSegs){
		this.updateRadius(ir, numSegs, null);
	}
	public void updateRadius(double ir, int numSegs, Vector3D orientVec){
		r = ir;
		// Orientation is updated before the points are regenerated for the same axis.
		this.setOrientData(orientVec);
		this.setPoints(this.getDiscPoints(anchorPoint, r, numSegs, orientVec));
	}
	protected CustomArray<ThreeDeePoint> getDiscPoints(ThreeDeePoint aPt, double ir, int numSegs, Vector3D orientVec){
		CustomArray<ThreeDeePoint> pts = new CustomArray<ThreeDeePoint>();
		for (int n = 0; n < numSegs; n++){
			// Angles step by a full turn divided by numSegs, so 4 segments give 0, π/2, π and
			// 3π/2; a numSegs of 0 returns an empty array.
			double ang = Math.PI * 2 / numSegs * n;
			ThreeDeePoint pt = new ThreeDeePoint(aPt);
			// Axes are matched by identity. A null vector means the X axis, as in setOrientData;
			// any other vector leaves coordinates unset.
			if (orientVec == null || orientVec == Vector3D.X_AXIS){
				pt.setCoords(0, Math.cos(ang) * ir, Math.sin(ang) * ir);
			} else if (orientVec == Vector3D.Y_AXIS) {
				pt.setCoords(Math.cos(ang) * ir, 0, Math.sin(ang) * ir);
			} else if (orientVec == Vector3D.Z_AXIS) {
				pt.setCoords(Math.cos(ang) * ir, Math.sin(ang) * ir, 0);
			}
			pts.set(n, pt);
		}
		return pts;
	}
}
