/*
 * Draws a duck bill from two flat Bézier outlines: the beak path becomes a top strand in the x-z
 * plane, and the side path becomes left and right strands in the x-y plane, the right one mirrored
 * in y. customRender fills top plus left and top plus right in the outer colour. It then fills the
 * area between the two side strands in the outer or inner colour, chosen by the winding of three
 * facing points and whether the bill is open.
 */
package com.melneria.metamorphabet.mirror.Letters.Q.ducks;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeElement;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeMaths;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class DuckBill extends ThreeDeeElement {

	ThreeDeeBezierStrand bezStrandTop;
	ThreeDeeBezierStrand bezStrandLeft;
	ThreeDeeBezierStrand bezStrandRight;
	ThreeDeeBezierStrand bezStrandRightReversed;
	CustomArray<ThreeDeePoint> facingPoints;

	private int _zDir;

	private int _outerColor, _innerColor;

	public DuckBill() {}
	public DuckBill(ThreeDeePoint aPt, BezierPath beakPath, BezierPath sidePath, double scl, int outerColr, int innerColr, int zDir) {
		if (getClass() == DuckBill.class) {
			initializeDuckBill(aPt, beakPath, sidePath, scl, outerColr, innerColr, zDir);
		}
	}
	protected void initializeDuckBill(ThreeDeePoint aPt, BezierPath beakPath, BezierPath sidePath, double scl, int outerColr, int innerColr, int zDir) {
		super.initializeThreeDeeElement(aPt);
		_outerColor = outerColr;
		_innerColor = innerColr;
		_zDir = zDir;
		// Both outlines are scaled by 0.25 * scl before any strand is built from them.
		beakPath.scalePoints(0.25 * scl);
		sidePath.scalePoints(0.25 * scl);

		bezStrandTop = new ThreeDeeBezierStrand(anchorPoint, beakPath, Globals.axisX(1), Globals.axisZ(1));
		// The left strand takes the reversed side path, and the right strand takes that same path
		// with y negated.
		sidePath.reverse();
		bezStrandLeft = new ThreeDeeBezierStrand(anchorPoint, sidePath, Globals.axisX(1), Globals.axisY(1));
		sidePath.scalePointsY(-1);
		bezStrandRight = new ThreeDeeBezierStrand(anchorPoint, sidePath, Globals.axisX(1), Globals.axisY(1));

		// three points whose winding tells which side of the bill faces the viewer
		facingPoints = new CustomArray<ThreeDeePoint>(new ThreeDeePoint[] { new ThreeDeePoint(anchorPoint, .0), new ThreeDeePoint(anchorPoint, .0, 1), new ThreeDeePoint(anchorPoint, 1) } );
	}

	public void customRender(ThreeDeeTransform trans, boolean billOpen) {
		Graphics g = graphics;
		// Cleared each call, because every fill below is redrawn from freshly arranged strands.
		g.clear();
		bezStrandTop.arrange(trans);
		bezStrandLeft.arrange(trans);
		bezStrandRight.arrange(trans);
		g.beginFill(_outerColor);
		bezStrandTop.getDestPath().drawWithCubicCurves(g);
		bezStrandLeft.getDestPath().drawWithCubicCurves(g, false);
		// A fresh beginFill makes top plus right a separate shape from top plus left.
		g.beginFill(_outerColor);
		bezStrandTop.getDestPath().drawWithCubicCurves(g);
		bezStrandRight.getDestPath().drawWithCubicCurves(g, false);

		BezierPath rightPathRev;

		int length = facingPoints.getLength();
		for (int i = 0; i < length; i++) {
			ThreeDeePoint pt3d = facingPoints.get(i);
			pt3d.customLocate(trans);
		}
		// _zDir flips which winding counts as the outer side; a closed bill always shows the outer
		// colour.
		boolean isOuter = ThreeDeeMaths.getWindingDir(facingPoints) * _zDir == 1;
		g.beginFill((isOuter || !billOpen) ? _outerColor : _innerColor);
		rightPathRev = bezStrandRight.getDestPath();
		// Reversing the right path lets left then right trace one closed loop; it is reversed back
		// afterwards so the next call sees the same order.
		rightPathRev.reverse();
		bezStrandLeft.getDestPath().drawWithCubicCurves(g);
		rightPathRev.drawWithCubicCurves(g, false);
		rightPathRev.reverse();
	}
}
