/*
 * Builds one wedge of the canopy between two neighbouring spines: a run of quads joining matching
 * rows of the two spines, and one polygon for the hanging edge below the last joined row. The
 * spine points are owned and moved by UmbrellaTop; this class owns only the edge and interstitial
 * points it creates. updateEdgePoints must run after the spines move, since it reads their
 * coordinates, and customRender locates only its own points, relying on the spines being located
 * first.
 */
package com.melneria.metamorphabet.mirror.Letters.U.umbrella;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeePointSet;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class UmbrellaSection {
	//this defines a few segments
	public CustomArray<ThreeDeeLooseShape> segments;
	
	private ThreeDeePoint topLeftPoint;
	private ThreeDeePoint btmLeftPoint;
	private ThreeDeePoint topRightPoint;
	private ThreeDeePoint btmRightPoint;
	
	private ThreeDeePoint rightEdgePointRef;
	private ThreeDeePoint leftEdgePointRef;
	
	private ThreeDeePointSet edgePoints;
	private ThreeDeePointSet interstitialPoints;
	
	public UmbrellaSection () { }
		
	public UmbrellaSection (ThreeDeePoint aPt, CustomArray<ThreeDeePoint> spinePointsLeft, CustomArray<ThreeDeePoint> spinePointsRight, FloatArray edgeFracs, int outerColr, int innerColr) {
		if (this.getClass() == UmbrellaSection.class) {
			initializeUmbrellaSection(aPt, spinePointsLeft, spinePointsRight, edgeFracs, outerColr, innerColr);
			}
		}
	
	protected void initializeUmbrellaSection(ThreeDeePoint aPt, CustomArray<ThreeDeePoint> spinePointsLeft, CustomArray<ThreeDeePoint> spinePointsRight, FloatArray edgeFracs, int outerColr, int innerColr) {
		// Spines hold numSegs + 1 points; rows numSegs - 1 and numSegs frame the edge polygon.
		int numSegs = spinePointsLeft.getLength() - 1;
	
		segments = new CustomArray<ThreeDeeLooseShape>();
		
		// Quads cover rows 0 to numSegs - 1: with 5 spine points numSegs is 4 and the loop makes 3
		// quads, each taking rows n and n + 1 from both spines.
		for (int n = 0; n < numSegs - 1; n += 1) {
			ThreeDeePoint outerLeft = spinePointsLeft.get(n);
			ThreeDeePoint outerRight = spinePointsLeft.get(n + 1);
			ThreeDeePoint innerLeft = spinePointsRight.get(n + 1);
			ThreeDeePoint innerRight = spinePointsRight.get(n);
			ThreeDeeLooseShape seg = new ThreeDeeLooseShape(new CustomArray(new ThreeDeePoint[] { outerLeft, outerRight, innerLeft, innerRight }));
			seg.setColors(outerColr, innerColr);
			segments.push(seg);
			}
		
		int ll = edgeFracs.length;
		// With 8 edge fractions this makes 8 edge points, and below 6 interstitial ones.
		edgePoints = ThreeDeePointSet.make(aPt, ll, true);
		
		CustomArray<ThreeDeePoint> edgeSegPts = Globals.copyArray(edgePoints);
		rightEdgePointRef = spinePointsRight.get(numSegs - 1);
		leftEdgePointRef = spinePointsLeft.get(numSegs - 1);
		// The edge polygon runs along the edge points, to the right spine's last joined row, back
		// along the interstitial points and to the left spine's point: 8 + 1 + 6 + 1 = 16 vertices
		// for 8 fractions.
		edgeSegPts.push(rightEdgePointRef);
		
		interstitialPoints = ThreeDeePointSet.make(aPt, ll - 2, true);
		
		int mm = interstitialPoints.getLength();
		for (int n = 0; n < mm; n += 1) {
			ThreeDeePoint pt = interstitialPoints.get(n);
			edgeSegPts.push(pt);
			}
		edgeSegPts.push(leftEdgePointRef);
		
		ThreeDeeLooseShape edgeSeg = new ThreeDeeLooseShape(edgeSegPts);
		edgeSeg.sideFlip = -1;
		segments.push(edgeSeg);
	
		edgeSeg.setColors(outerColr, innerColr);
		
		// These four corners bound the edge band: the top row is the last one joined by quads, the
		// bottom row is each spine's final point.
		topLeftPoint = spinePointsLeft.get(numSegs - 1);
		topRightPoint = spinePointsRight.get(numSegs - 1);
		btmLeftPoint = spinePointsLeft.get(numSegs);
		btmRightPoint = spinePointsRight.get(numSegs);
		}
	
	public void customRender(ThreeDeeTransform trans) {
		edgePoints.customLocate(trans);
		interstitialPoints.customLocate(trans);
		int segCount = segments.getLength();
		for (int i = 0; i < segCount; i++) {
			ThreeDeeLooseShape seg = segments.get(i);
			seg.render();
			}
		}
	
	public void updateEdgePoints(FloatArray edgeFracs, double openProg) {
		int ll = edgeFracs.length;
		Point3d topPointCoords = Point3d.getTempPoint();
		Point3d btmPointCoords = Point3d.getTempPoint();
		for (int n = 0; n < ll; n += 1) {
			// hFrac spreads points evenly from the left spine's side to the right; at least two
			// fractions are needed, since one would give 0/0.
			double hFrac = (double)n / (ll - 1);
			
			// Closing pulls the edge up: at openProg 1 vFrac equals the fraction; at openProg 0
			// vProg is 0.75, so a fraction of 0.5 becomes 0.5 × 0.25 + 0.75 = 0.875, near the top
			// row.
			double vProg = (1.0 - openProg) * 0.75;
			double vFrac = edgeFracs.get(n) * (1 - vProg) + vProg;
			
			
			topPointCoords.x = topLeftPoint.x * (1 - hFrac) + topRightPoint.x * hFrac;
			topPointCoords.y = topLeftPoint.y * (1 - hFrac) + topRightPoint.y * hFrac;
			topPointCoords.z = topLeftPoint.z * (1 - hFrac) + topRightPoint.z * hFrac;
			btmPointCoords.x = btmLeftPoint.x * (1 - hFrac) + btmRightPoint.x * hFrac;
			btmPointCoords.y = btmLeftPoint.y * (1 - hFrac) + btmRightPoint.y * hFrac;
			btmPointCoords.z = btmLeftPoint.z * (1 - hFrac) + btmRightPoint.z * hFrac;
			
			ThreeDeePoint edgePoint = edgePoints.get(n);
			// vFrac 0 lands on the bottom row and 1 on the top row.
			edgePoint.x = btmPointCoords.x * (1 - vFrac) + topPointCoords.x * vFrac;
			edgePoint.y = btmPointCoords.y * (1 - vFrac) + topPointCoords.y * vFrac;
			edgePoint.z = btmPointCoords.z * (1 - vFrac) + topPointCoords.z * vFrac;
			}
		
		ll = interstitialPoints.getLength();
		for (int n = 0; n < ll; n += 1) {
			// With 6 interstitial points the fractions are 1/7 to 6/7, spacing them evenly on the
			// straight line between the two top-row spine points, ends excluded.
			double frac = (double)(n + 1) / (ll + 1);
			Point3d coords = Point3d.blend(rightEdgePointRef.toPoint3d(), leftEdgePointRef.toPoint3d(), frac);
			interstitialPoints.get(n).setCoords(coords.x, coords.y, coords.z);
			}
		
		}
	
	public CustomArray<ThreeDeeLooseShape> getSegs() {
		return segments;
		}
	}
