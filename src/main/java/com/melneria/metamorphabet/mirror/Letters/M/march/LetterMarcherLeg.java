/*
 * Models one leg as a segmented bezier sleeve whose per-segment depth comes from a 2D skin outline
 * and whose pose follows a three-point curve: top, hip curve and foot. It also keeps a four-point
 * shadow that the caller adds to the display. updateForm must run before setLegAngle, because it
 * fills the hip lengths and xOffsets that the pose reads. customRender then draws the sleeve and
 * copies the end cap's projected corners into the shadow.
 */
package com.melneria.metamorphabet.mirror.Letters.M.march;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.M.$_M;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeTransformPool;
import com.melneria.metamorphabet.mirror.shared.threeDee.sleeve.ThreeDeeBezierSleeve;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.Maths;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;

public class LetterMarcherLeg extends ThreeDeePart {

	ThreeDeeBezierSleeve legSleeve;

	ThreeDeeLooseShape _shadow;

	BezierPath _skinPath;

	BezierPath walkPose;

	protected ThreeDeeTransform legTrans;

	private BezierPathPoint footPoint;
	private BezierPathPoint topPoint;
	private BezierPathPoint hipCurvePoint;

	FloatArray xOffsets;

	private CGPoint hipPoint;

	double hipLength;
	double legLength;
	double hipCurveDist;



	public LetterMarcherLeg () {
	}

	public LetterMarcherLeg (ThreeDeePoint aPt, int faceColr, int sideColr, int heelColr) {
		if (getClass() == LetterMarcherLeg.class) {
			this.initializeLetterMarcherLeg(aPt, faceColr, sideColr, heelColr);
		}
	}

	protected void initializeLetterMarcherLeg (ThreeDeePoint aPt, int faceColr, int sideColr, int heelColr) {

		super.initializeThreeDeePart(aPt);

		hipPoint = Point2d.match(hipPoint, Point2d.getTempPoint());

		topPoint = new BezierPathPoint();
		hipCurvePoint = new BezierPathPoint();
		// legLength is still 0 here, so the foot starts at the origin until setLegAngle places it.
		footPoint = new BezierPathPoint(0, legLength);
		walkPose = new BezierPath(new CustomArray<BezierPathPoint>(new BezierPathPoint[]{topPoint, hipCurvePoint, footPoint}));


		legSleeve = new ThreeDeeBezierSleeve(this.anchorPoint, $_M.NUM_MARCHER_LEG_SEGS, 100.0, true, true);
		// Sides 0 and 2 get the face color and 1 and 3 the side color; the base cap takes the side
		// color and the end cap the heel color.
		for (int n = 0; n < 4; n++) {
			int color = n % 2 == 0 ? faceColr : sideColr;
			legSleeve.setSideColor(n, -1, color);
		}
		legSleeve.makeBaseCap();
		legSleeve.baseCap.setColor(sideColr);
		legSleeve.makeEndCap();
		legSleeve.endCap.setColor(heelColr);

		this.addChild(legSleeve);

		_shadow = ThreeDeeLooseShape.makeWithNumPoints(this.anchorPoint, 4);

	}


	public void updateForm (double hipLngth, double legLngth, BezierPath skinPath)
	{

		hipLength = hipLngth;
		legLength = legLngth;
		_skinPath = skinPath;

		double h = hipLength + legLength;

		// The hip curve point sits a quarter of the hip length from the origin; a hip of 100 puts
		// it 25 up, with a handle 25 long.
		hipCurveDist = hipLength / 4;

		hipPoint.y = hipLength;

		topPoint.y = -hipLength;
		hipCurvePoint.y = -hipCurveDist;
		hipCurvePoint.setHandleLength(1, hipCurveDist);
		hipCurvePoint.setHandleAngle(1, Math.PI / 2);

		xOffsets = new FloatArray();

		PointArray shapeSegs = skinPath.getOutlinePoints(20);
		int segCount = shapeSegs.length;

		for (int n = 0; n <= legSleeve.numSegs; n++) {

			double frac = (double) n / legSleeve.numSegs;
			// Samples are eased twice, then squeezed into 0.001 to 0.999, so the scan line never
			// lies exactly on the outline's top or bottom edge.
			frac = this.extendDistroFunc(frac) * .998 + .001;

			PointArray xInts = new PointArray();

			CGPoint lastPt = shapeSegs.get(segCount-1);
			// py runs from -legLength at frac 0 to hipLength at frac 1; with hip 100 and leg 100
			// the scan spans about -99.8 to 99.8.
			double py = -h + frac * h + hipLength;

			// find where the horizontal line at py crosses the outline
			for (int p = 0; p < segCount; p++) {
				CGPoint pt = shapeSegs.get(p);
				double segAng = Math.atan2(pt.y - lastPt.y, pt.x - lastPt.x);
				// Intersects the horizontal line through (0, py) with the line through the current
				// edge, keeping the point only if it lies on that edge within 0.01.
				CGPoint intPt = Maths.getIntersection(0, py, lastPt.x, lastPt.y, 0, segAng);
				if (Maths.isPointWithinSegmentBounds(intPt, pt, lastPt, .01)) {
					xInts.push(intPt);
				}
				lastPt = pt;
				if (xInts.length == 2) break;
			}

			// At least two crossings are required at every sampled height; crossings at x -10 and
			// 30 give center 10 and width 40.
			double xCenter = (xInts.get(0).x + xInts.get(1).x) / 2;
			double xWidth = Math.abs(xInts.get(0).x - xInts.get(1).x);

			legSleeve.setSegmentDepth(n, xWidth);

			// The center is kept per segment and used as the segment's z position when posing.
			xOffsets.set(n, xCenter);

		}

	}

	public void setThickness (double thickness) {
		// The sleeve has numSegs + 1 segment ends, so the loop bound is inclusive.
		for (int n = 0; n <= legSleeve.numSegs; n++) {
			legSleeve.setSegmentWidth(n, thickness);
		}
	}

	private double extendDistroFunc (double frac) {	//	doubly eased in

		return Curves.easeIn(Curves.easeIn(frac));

	}

	public void setLegAngle (double currAng, double leanAngle) {

		// Top and hip curve points lie opposite the lean direction and the foot along currAng, all
		// measured from the origin.
		topPoint.x = -Math.cos(leanAngle) * hipLength;
		topPoint.y = -Math.sin(leanAngle) * hipLength;

		hipCurvePoint.x = -Math.cos(leanAngle) * hipCurveDist;
		hipCurvePoint.y = -Math.sin(leanAngle) * hipCurveDist;
		hipCurvePoint.setBezierAngle(leanAngle);

		footPoint.x = Math.cos(currAng) * legLength;
		footPoint.y = Math.sin(currAng) * legLength;

		walkPose.rebuild();
		// The curve must be rebuilt and normalized before fractional sampling below.
		walkPose.initNormalize();

		ThreeDeeTransform segTrans = new ThreeDeeTransform();

		for (int n = 0; n <= legSleeve.numSegs; n++) {
			double frac = (double) n / legSleeve.numSegs;
			// Uses the same eased fraction as updateForm, so xOffsets.get(n) matches the segment
			// it was measured for.
			PointAnglePair posAng = walkPose.getNormalizedPointAndAngleAtFrac(this.extendDistroFunc(frac));
			segTrans.reset();
			segTrans.pushRotation(Globals.roteX(Math.PI));
			segTrans.pushRotation(Globals.roteZ(Math.PI / 2 - posAng.ang));
			// The curve's x and y are swapped into the segment position, with the stored center as
			// z.
			legSleeve.setPosAndApplyLocalTransformToSeg(n, Point3d.getTempPoint(posAng.pt.y, posAng.pt.x, xOffsets.get(n)), segTrans);
		}


		// Shadow alpha is highest when currAng equals PI/2 and reaches 0 once the angle is PI/3
		// away; a difference of PI/6 gives 0.5 before the ease.
		_shadow.alpha = Curves.easeOut(Globals.max(0, 1 - Math.abs(Globals.getAngleDiff(currAng, Math.PI / 2) / (Math.PI / 3))));
	}

	public void customRender (ThreeDeeTransform trans, double offsetZ)
	{
		legTrans = ThreeDeeTransformPool.borrowAndMatch(trans);
		// The sleeve is located with trans but rendered with legTrans, which adds a quarter turn
		// about Y.
		legTrans.insertRotation(Globals.roteY(-Math.PI / 2));

		legSleeve.customLocate(trans);
		legSleeve.customRender(legTrans);

		ThreeDeeLooseShape endCap = legSleeve.endCap;

		for (int n = 0; n < 4; n++) {
			ThreeDeePoint srcPt = endCap.points.get(n);
			ThreeDeePoint destPt = _shadow.points.get(n);
			// Each shadow corner takes the end cap corner's px/py relative to the anchor's,
			// flattened to depth -offsetZ.
			destPt.x = srcPt.px - anchorPoint.px;
			destPt.y = srcPt.py - anchorPoint.py;
			destPt.z = -offsetZ;
			destPt.locate();
		}

		_shadow.drawShape();

	}

	public ThreeDeeLooseShape getShadow ()
	{
		return _shadow;
	}
}
