/*
 * Builds one side face of a 3D hand as a shape whose outline runs up a left edge, across a
 * profile, then back down a right edge. The initializer pushes the points in that outline order.
 * updateShapePoints then places them from a 2D profile, an extension length, a thickness and an
 * expansion factor, turning every yz offset by this side's angle.
 */
package com.melneria.metamorphabet.mirror.Letters.J.juggle;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeShape;
import com.melneria.metamorphabet.mirror.util.Curves;

public class JuggleHandSide extends ThreeDeeShape {

	private CustomArray<ThreeDeePoint> sidePointsLeft;
	private CustomArray<ThreeDeePoint> sidePointsRight;
	private CustomArray<ThreeDeePoint> crossPoints;
	private int numSidePoints;
	private double _rote;
	private int _numPts;

	public JuggleHandSide() {
		}
	public JuggleHandSide(ThreeDeePoint aPt, int numPts, double rote) {
		if (getClass() == JuggleHandSide.class) {
			initializeJuggleHandSide(aPt, numPts, rote);
			}
		}
	protected void initializeJuggleHandSide(ThreeDeePoint aPt, int numPts, double rote) {
		CustomArray<ThreeDeePoint> pts = new CustomArray<ThreeDeePoint>();
		_numPts = numPts;
		_rote = rote;
		numSidePoints = 4;
		sidePointsLeft = new CustomArray<ThreeDeePoint>();
		sidePointsRight = new CustomArray<ThreeDeePoint>();
		crossPoints = new CustomArray<ThreeDeePoint>();
		ThreeDeePoint sidePt;
		for (int n = 0; n < numSidePoints; n++) {
			sidePt = new ThreeDeePoint(aPt);
			sidePointsLeft.push(sidePt);
			pts.push(sidePt);
			}
		for (int n = 0; n < numPts; n++) {
			ThreeDeePoint newPt = new ThreeDeePoint(aPt);
			crossPoints.push(newPt);
			pts.push(newPt);
			}
		for (int n = 0; n < numSidePoints; n++) {
			sidePt = new ThreeDeePoint(aPt);
			// right side points are stored in reverse order
			sidePointsRight.splice(0, 0, new ThreeDeePoint[]{sidePt});
			pts.push(sidePt);
			}
		super.initializeThreeDeeShape(aPt, pts);
		// The indices name the last left-edge point and the first two profile points.
		setSideCheckIndices(numSidePoints - 1, numSidePoints, numSidePoints + 1);
		}
	public void updateShapePoints(PointArray pts2d, double extVal, double thickness, double sizeExpand) {
		double thk = thickness / 2;
		// Edge point n sits at height extVal*n/4, so in outline order the left edge climbs and the
		// reversed right edge descends.
		for (int n = 0; n < numSidePoints; n++) {
			ThreeDeePoint sidePtLeft = sidePointsLeft.get(n);
			ThreeDeePoint sidePtRight = sidePointsRight.get(n);
			double frac = n / (numSidePoints * 1.0);
			double curveFrac = Curves.easeIn(frac);
			// With sizeExpand 1, expandVal is 1 for every n, so the edges sit at ±thickness/2 and
			// the second coordinate -thk+thk*expandVal is 0; at expandVal 2 it becomes thk.
			double expandVal = (curveFrac * sizeExpand + (1 - curveFrac));
			CGPoint pt2d = Point2d.getTempPoint(thk * expandVal);
			CGPoint yzPtLeft = Point2d.rotate(Point2d.getTempPoint(-pt2d.x, -thk + thk * expandVal), _rote);
			CGPoint yzPtRight = Point2d.rotate(Point2d.getTempPoint(pt2d.x, -thk + thk * expandVal), _rote);
			double vertDist = extVal * frac;
			sidePtLeft.setCoords(vertDist, yzPtLeft.x, yzPtLeft.y);
			sidePtRight.setCoords(vertDist, yzPtRight.x, yzPtRight.y);
			}
		for (int n = 0; n < _numPts; n++) {
			CGPoint pt2d = pts2d.get(n);
			// Profile x widens by sizeExpand, like the top of the edges.
			CGPoint yzPt = Point2d.rotate(Point2d.getTempPoint(pt2d.x * sizeExpand, -thk + thk * sizeExpand), _rote);
			ThreeDeePoint pt3d = crossPoints.get(n);
			// Profile y is subtracted from extVal, so y 0 lands at height extVal and positive y
			// drops below it.
			pt3d.setCoords(-pt2d.y + extVal, yzPt.x, yzPt.y);
			}
		}
	}
