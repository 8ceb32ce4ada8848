/*
 * Builds a four-bladed propeller whose blades are the same Bezier outline sampled into 3D points,
 * then scales and spins them as a group. Each blade is a shape on the part's anchor point.
 * setScale sizes all blade points from their initial coordinates. customRender places each blade a
 * quarter turn apart about the X axis from a shared spin angle.
 */
package com.melneria.metamorphabet.mirror.Letters.F.fan;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeShape;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class Propellor extends ThreeDeePart {


	private CustomArray<ThreeDeeShape> blades;

	/**
	 * The no-argument constructor leaves blades null; initializePropellor must run before setScale
	 * or customRender.
	 */
	public Propellor() {}
	public Propellor(ThreeDeePoint aPoint, BezierPath fanBez, int colr) {
		super();
		if (getClass() == Propellor.class) {
			initializePropellor(aPoint, fanBez, colr);
		}
	}
	protected void initializePropellor(ThreeDeePoint aPoint, BezierPath fanBez, int colr) {
		super.initializeThreeDeePart(aPoint);
		
		blades = new CustomArray<ThreeDeeShape>();
		
		int numFanPts = 30;
		for (int n = 0; n < 4; n++) {
			CustomArray<ThreeDeePoint> fanPts = new CustomArray<ThreeDeePoint>();
			for (int ptIndex = 0; ptIndex < numFanPts; ptIndex++) {
				// Dividing by numFanPts - 1 makes the samples run from 0 to 1 inclusive, so both
				// path ends are included.
				CGPoint pos = fanBez.getPointAtFrac((double)ptIndex / (numFanPts - 1));
				// The path's x and y become the blade's y and z, and x is set to y/16, so the
				// blade leans out of its plane in proportion to its height.
				ThreeDeePoint pt = new ThreeDeePoint(anchorPoint, pos.y/16, pos.x, pos.y);
				fanPts.push(pt);
			}
			ThreeDeeShape fanBlade = new ThreeDeeShape(anchorPoint, fanPts);
			fanBlade.setColor(colr);
			addFgClip(fanBlade);
			blades.push(fanBlade);
		}

	}
	
	public void setScale(double scl) {
		int bladeCount = blades.getLength();
		for (int bladeIndex = 0; bladeIndex < bladeCount; bladeIndex++) {
			ThreeDeeShape blade = blades.get(bladeIndex);
			CustomArray<ThreeDeePoint> bladePoints = blade.points;
			int pointCount = bladePoints.getLength();
			for (int pointIndex = 0; pointIndex < pointCount; pointIndex++) {
				ThreeDeePoint pt = bladePoints.get(pointIndex);
				// Scaling from ix, iy and iz rather than the current values means repeated calls
				// do not compound; a scale of 0 collapses every blade to the anchor.
				pt.x = pt.ix * scl;
				pt.y = pt.iy * scl;
				pt.z = pt.iz * scl;
			}
		}
	}

	public void customRender(ThreeDeeTransform renderTrans, double roteVal) {

		for (int n = 0; n < 4; n++) {
			// Blade n is offset by n·π/2, spacing the four blades evenly at 90°.
			double modeRote = roteVal + Math.PI / 2 * n;
			ThreeDeeShape fanBlade = blades.get(n);
			ThreeDeeTransform bladeTrans = renderTrans.cloneThis();
			bladeTrans.insertRotation(Globals.roteX(modeRote));
			fanBlade.customLocate(renderTrans);
			fanBlade.customRender(bladeTrans);
		}


	}

}
