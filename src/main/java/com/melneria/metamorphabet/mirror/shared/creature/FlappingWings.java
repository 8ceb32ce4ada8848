/*
 * Builds a pair of wings whose outline comes from a Bezier's distribution points rather than from
 * a width and span. Everything else, including the two point sets and forms, is reached through
 * the SimpleWings base. The remaining methods scale, show, fade and stage the two wing forms. Form
 * 0 goes behind the scene with an offset and form 1 goes in front.
 */
package com.melneria.metamorphabet.mirror.shared.creature;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Point3dArray;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class FlappingWings extends SimpleWings {

	private BezierPath bezierShape;

	private int numRenderPts;

	public FlappingWings() {
	}

	public FlappingWings(ThreeDeePoint aPt, BezierPath bezierShp, double xSpread) {
		if (getClass() == FlappingWings.class) {
			initializeFlappingWings(aPt, bezierShp, xSpread);
		}
	}

	/**
	 * bezierShape and numRenderPts are assigned before the superclass initializer, so
	 * getWingPoints has them if it is called from there.
	 */
	protected void initializeFlappingWings(ThreeDeePoint aPt, BezierPath bezierShp, double xSpread) {
		bezierShape = bezierShp;
		numRenderPts = bezierShape.totalDistroPoints();
		super.initializeSimpleWings(aPt, -1, -1, xSpread);	// wingWidth and wingSpan aren't used
	}

	/**
	 * Ignores both arguments. Each distribution point of the Bezier becomes a flat wing point with
	 * z 0.
	 */
	@Override
	protected Point3dArray getWingPoints(double wingWidth, double wingSpan) {
		Point3dArray rtnArr = new Point3dArray();
		for (int p = 0; p < numRenderPts; p++) {
			CGPoint pt = bezierShape.getPointAtDistroIndex(p, true);
			rtnArr.push(Point3d.getTempPoint(pt.x, pt.y, 0));
		}
		return rtnArr;
	}

	/**
	 * Scales each wing point in both sets from its initial ix and iy rather than its current
	 * position, so calls don't compound. Scl 2 on ix 3 always gives x 6, and z is left unchanged.
	 */
	public void scaleWings(double scl) {
		int p, pointCount, i;
		ThreeDeePoint wingPoint;
		for (p = 0; p < 2; p++) {
			CustomArray<ThreeDeePoint> wingPoints = wingPointSets.get(p).getPoints();
			pointCount = wingPoints.getLength();
			for (i = 0; i < pointCount; i++) {
				wingPoint = wingPoints.get(i);
				wingPoint.x = wingPoint.ix * scl;
				wingPoint.y = wingPoint.iy * scl;
			}
		}
	}

	/**
	 * Only the wing forms are shown or hidden here.
	 */
	@Override
	public void setVisible(boolean boo) {
		int formCount = wingForms.getLength();
		for (int i = 0; i < formCount; i++) {
			Shape wingForm = wingForms.get(i);
			wingForm.setVisible(boo);
		}
	}

	public void setAlpha(double alph) {
		int formCount = wingForms.getLength();
		for (int i = 0; i < formCount; i++) {
			Shape wingForm = wingForms.get(i);
			wingForm.alpha = alph;
		}
	}

	public void addToStage(DepthContainer container, int bgOffset) {
		container.addBgClip(wingForms.get(0), bgOffset);
		container.addFgClip(wingForms.get(1));
	}


}
