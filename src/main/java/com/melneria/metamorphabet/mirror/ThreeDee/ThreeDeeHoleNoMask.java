/*
 * Draws a hole without a mask: the outer disc renders itself, and innerShape fills a lens bounded
 * by an arc around the rim's screen centre and a mirrored arc around innerDiscAnchor, which sits
 * the hole depth back from the anchor. customRender recomputes both arcs from the current
 * projection on each call.
 */
package com.melneria.metamorphabet.mirror.ThreeDee;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class ThreeDeeHoleNoMask extends ThreeDeePart {
	
	public ThreeDeeDisc outerDisc;
	ThreeDeePoint innerDiscAnchor;
	Shape innerShape;
	private double _rad;
	private double _holeDepth;
	private PointSet arcPtsA;
	private PointSet arcPtsB;
	private int _fillColor;
	
	public ThreeDeeHoleNoMask() {}
	public ThreeDeeHoleNoMask(ThreeDeePoint aPt, double holeR, double holeDepth, Vector3D orientAxis) { this(aPt, holeR, holeDepth, orientAxis, 16); }
	public ThreeDeeHoleNoMask(ThreeDeePoint aPt, double holeR, double holeDepth, Vector3D orientAxis, int numArcPts) {
		if (getClass() == ThreeDeeHoleNoMask.class) {  initializeThreeDeeHoleNoMask(aPt, holeR, holeDepth, orientAxis, numArcPts); }
	}

	protected void initializeThreeDeeHoleNoMask(final ThreeDeePoint aPt, final double holeR, final double holeDepth, final Vector3D orientAxis) { initializeThreeDeeHoleNoMask(aPt, holeR, holeDepth, orientAxis, 16); }
	protected void initializeThreeDeeHoleNoMask(final ThreeDeePoint aPt, final double holeR, final double holeDepth, final Vector3D orientAxis, final int numArcPts) {
		super.initializeThreeDeePart(aPt);

		_rad = holeR;
		outerDisc = new ThreeDeeDisc(anchorPoint, holeR, orientAxis);
		// innerDiscAnchor must exist before setHoleDepth on the next line, which writes its
		// coordinates.
		innerDiscAnchor = new ThreeDeePoint(anchorPoint);
		setHoleDepth(holeDepth, orientAxis);
		innerShape = new Shape();
		arcPtsA = PointSet.make(numArcPts);
		arcPtsB = PointSet.make(numArcPts);
		addChild(outerDisc);addChild(innerShape);
	}

	public void setRad(final double r) {outerDisc.r = r;_rad = r;}
	public void setRadius(final double rNum) { this.setRad(rNum); }
	public void setHoleDepth(final double val, final Vector3D axis) {
		this._holeDepth = val;
		this.innerDiscAnchor.x = -axis.x * val;
		this.innerDiscAnchor.y = -axis.y * val;
		this.innerDiscAnchor.z = -axis.z * val;
	}
	public double getHoleDepth() { return this._holeDepth; }

	public void setColors(int rimColor, int innerColor) {
		outerDisc.setColor(rimColor);
		this._fillColor = innerColor;
	}

	public double getRadius() { return _rad; }
	public double getSquish() { return outerDisc.squish; }
	public double getRote() { return outerDisc.rote; }

	public void customRender(final ThreeDeeTransform trans) {
		this.outerDisc.customLocate(trans);
		this.outerDisc.customRender(trans);

		this.innerDiscAnchor.customLocate(trans);

		final double rote = this.outerDisc.rote;
		final double sq = this.outerDisc.squish;
		// One radius serves both arcs: _rad times the mean of the two depths, so _rad = 20 at
		// depths 1.0 and 0.8 gives 18.
		final double vizRad = this._rad * (this.anchorPoint.depth + this.innerDiscAnchor.depth) / 2;
		final CGPoint ptA = this.outerDisc.anchorPoint.vPoint();
		final CGPoint ptB = this.innerDiscAnchor.vPoint();
		// offset between rim and inner centres, in the disc's unsquished frame
		CGPoint btw = Point2d.getTempPoint(ptB.x - ptA.x, ptB.y - ptA.y);
		btw = Point2d.rotate(btw, -rote);
		btw = Point2d.scaleX(btw, 1.0 / sq);
		// Once rotated by -rote and unsquished, the centres lie btw.x apart along x, and circles
		// of radius vizRad around each meet at x = btw.x / 2, height intY; btw.y is ignored.
		// vizRad = 10 and btw.x = 12 give intX = 6, intY = 8 and intAng of about 0.927.
		final double intX = btw.x / 2.0;
		final double intY2 = vizRad * vizRad - intX * intX;
		final double intY = Math.sqrt(intY2);
		final double intAng = Math.atan2(intY, intX);
		
		// The arc sweeps from intAng through 0 to -intAng, which is the side of the rim circle
		// facing the inner centre when btw.x is positive.
		final double arcLength = -intAng * 2.0;
		final int numPts = this.arcPtsA.numPoints();
		for (int n = 0; n < numPts; n ++) {
			final double ang = intAng + ((double)n / (numPts-1)) * arcLength;
			final double arcX = Math.cos(ang) * vizRad;
			final double arcY = Math.sin(ang) * vizRad;
			CGPoint pt = Point2d.getTempPoint(arcX * sq, arcY);
			// Each sample is squished and rotated back into screen space; arc A adds it to the rim
			// centre and arc B subtracts it from the inner centre, so B faces back toward the rim.
			pt = Point2d.rotate(pt, rote);
			this.arcPtsA.setPointVals(n, ptA.x + pt.x, ptA.y + pt.y);
			this.arcPtsB.setPointVals(n, ptB.x - pt.x, ptB.y - pt.y);
		}
		// Cleared on every render so only the latest lens remains; one fill covers both arcs.
		this.innerShape.graphics.clear();
		this.innerShape.graphics.beginFill(this._fillColor);
		this.arcPtsA.drawToGraphics(this.innerShape.graphics, true, true);
		this.arcPtsB.drawToGraphics(this.innerShape.graphics, false, true);
	}
	
	
	
}
