/*
 * Turns a letter's 2D Bezier outline into front and back rings of 3D points around one anchor.
 * createPointsFromPath records a sampling fraction for each point and a label for each path point.
 * setPathAndArrangePoints samples a path at those fractions and copies each result into both
 * rings, with path y becoming negative z. setThickness splits the rings apart along y, update
 * projects them, and the lookups map labels or path-point indices to ring indices, wrapping past
 * the end.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.letter;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.ThreeDeePointSet;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPointBatch;
import com.melneria.metamorphabet.mirror.util.bezier.PointDistroHandler;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class DisplayLetterSectionSkeleton {
	
	BezierPointBatch _batchBezierProcessor;
	PointSet _sourcePointSet;
	
	private CustomArray<String> _pointLabelArray;
	
	public BezierPath currPath;
	
	private ThreeDeePoint _anchorPoint;
	private ThreeDeePointSet _front3dPoints;
	private ThreeDeePointSet _back3dPoints;
	
	private int total3dPts;
	
  public int numSegments;
	public int numSourcePoints;
	
	/**
	 * One sampling fraction per ring point, in path order; createPointsFromPath fills it and
	 * setPathAndArrangePoints reads it.
	 */
	FloatArray _weightedFracs;
	
	public DisplayLetterSectionSkeleton () {}
  /**
   * Initialization runs only for this exact class, so subclasses must call
   * initializeDisplayLetterSectionSkeleton themselves.
   */
  public DisplayLetterSectionSkeleton (ThreeDeePoint aPt, int numPts) { if (getClass() == DisplayLetterSectionSkeleton.class) { initializeDisplayLetterSectionSkeleton(aPt, numPts); } }    protected void initializeDisplayLetterSectionSkeleton(ThreeDeePoint aPt, int numPts) {
		_anchorPoint = aPt;
		
		_front3dPoints = ThreeDeePointSet.make(_anchorPoint, numPts, true);
		_back3dPoints = ThreeDeePointSet.make(_anchorPoint, numPts, true);
		_pointLabelArray = new CustomArray<String>();
		_sourcePointSet = PointSet.make(numPts);
		
		numSourcePoints = numPts;
		_batchBezierProcessor = new BezierPointBatch(numPts, false);
		
		_weightedFracs = new FloatArray();
	}
	
	
	public void setThickness (double val) {
		// Front goes to -val/2 and back to +val/2, so a thickness of 4 puts them at -2 and 2.
		_front3dPoints.setY(-val / 2);
		_back3dPoints.setY(val / 2);
	}
	
	public void createPointsFromPath (BezierPath shape) {
		int i;
		int n;
		int p;
		CustomArray<BezierPathPoint> ptArr = shape.getPoints();
		int ll = ptArr.getLength();
		PointDistroHandler distroHandler = shape.getPointDistroHandler();
			
		i = 0;
		for (n = 0; n < ll; n++) {
			int numPts = shape.getNumPointsPerSeg(n);
			for (p = 0; p < numPts; p++) {
				// i counts samples across all segments, not just the samples within segment n.
				_weightedFracs.push(distroHandler.getFracAtIndex(i, true, true));
				i++;
			}
			_pointLabelArray.push(shape.getPoint(n).label);
		}
		total3dPts = _front3dPoints.getLength();
	
		// The wrap-arounds below are taken modulo this ring point count, not the path point count.
		numSegments = _front3dPoints.getLength();
	}
	
	public void setPathAndArrangePoints (BezierPath shape) {
		int n;
		
		currPath = shape;
		// Relies on _weightedFracs from createPointsFromPath; currPath is kept for the index
		// lookups.
		_batchBezierProcessor.processPointsWithAscendingProgArray(shape, _weightedFracs);
		
		for (n = 0; n < numSourcePoints; n++) {
			CGPoint fracPt = _batchBezierProcessor.getPoint(n);
			_sourcePointSet.setPoint(n, fracPt);
			ThreeDeePoint frontPt = _front3dPoints.get(n);
			ThreeDeePoint backPt = _back3dPoints.get(n);
			double ptx = fracPt.x;
			// The letter lies in the x/z plane, and setThickness sets y.
			double ptz = -fracPt.y;
			frontPt.x = ptx;
			frontPt.z = ptz;
			backPt.x = ptx;
			backPt.z = ptz;
		}
	}
	
	public void update (ThreeDeeTransform viewTrans) {
		_front3dPoints.customLocate(viewTrans);
		_back3dPoints.customLocate(viewTrans);
	}
	
	public void setPerspex (double val) {
		int n;
		
		int frontLength = _front3dPoints.getLength();
		for (n = 0; n < frontLength; n++) { 
			ThreeDeePoint pt = _front3dPoints.get(n);
			pt.perspex = val;
		}
		
		int backLength = _back3dPoints.getLength();
		for (n = 0; n < backLength; n++) {
			ThreeDeePoint pt = _back3dPoints.get(n);
			pt.perspex = val;
		}
	}
	
	public CustomArray<ThreeDeePoint> getSidePointsForSegment (int n) {
		// Pairs point n with the next point and wraps the last back to 0, so with 10 segments n =
		// 9 pairs with 0. The points are listed front, front, back, back to trace the quad
		// outline.
		int n2 = (n + 1) % numSegments;
		return new CustomArray<ThreeDeePoint>(new ThreeDeePoint[] {_front3dPoints.get(n2), _front3dPoints.get(n), _back3dPoints.get(n), _back3dPoints.get(n2)});
	}
	
	public int getShapeIndexForPointIndex (int indx) {
		int n;
		
		int count = 0;
		// Sums the sample counts of earlier path segments, so counts 3, 4, 2 put path point 2 at
		// ring index 7. Needs currPath set; a zero or negative index gives 0.
		for (n = 0; n < indx; n++) {
			count += currPath.getNumPointsPerSeg(n);
		}
		return count;
	}
	
	public BezierPath getCurrPath () { return currPath; }
	public PointSet getSourcePoints () { return _sourcePointSet; }
	public ThreeDeePoint getAnchorPoint () { return _anchorPoint; }
	public ThreeDeePointSet getFrontPoints () { return _front3dPoints; }
	public ThreeDeePointSet getBackPoints () { return _back3dPoints; }
	
	public ThreeDeePoint getFrontPoint (int i) { return _front3dPoints.get(i); }
	public ThreeDeePoint getBackPoint (int i) { return _back3dPoints.get(i); }
	
	public CustomArray<ThreeDeePoint> getPointsBetweenLabels (String ptALabel, String ptBLabel, ThreeDeePointSet pointArr, boolean inclusive) {
		int n;
	
		int shapeIndxA = getShapeIndexForLabel(ptALabel);
		int shapeIndxB = getShapeIndexForLabel(ptBLabel);
		// When B comes before A, B is pushed one loop ahead. With 20 segments, A = 15 and B = 3
		// yield indices 15..19 and 0..2, plus 3 when inclusive.
		if (shapeIndxB < shapeIndxA) { shapeIndxB += numSegments; }
		
		if (inclusive) { shapeIndxB++; }
		CustomArray<ThreeDeePoint> ptArr = new CustomArray<ThreeDeePoint>();
		
		for (n = shapeIndxA; n < shapeIndxB; n++) { ptArr.push(pointArr.get(n % numSegments)); }
		return ptArr;
	}

	public FloatArray getCurveAnglesBetweenPointsByLabel (String ptALabel, String ptBLabel, int numVals) {
		int n;
		
		int indxA = _pointLabelArray.indexOf(ptALabel);
		int indxB = _pointLabelArray.indexOf(ptBLabel);
		
		CustomArray<BezierPathPoint> pathPoints = currPath.getPoints();
		int numBezPts = pathPoints.getLength();
		
		double baseFrac = (double) indxA / numBezPts;
		double fracRange = (double) (indxB - indxA) / numBezPts;
		// A backward range wraps forward. With 8 path points, A = 6 and B = 2 give base 0.75 and
		// range 0.5, so 4 values sample 0.75, 0.875, 1.0 and 1.125, stopping short of B.
		while (fracRange < 0) { fracRange += 1.0; }

		double frac;
		FloatArray rtnArr = new FloatArray();

		for (n = 0; n < numVals; n++) {
			frac = (double) n / numVals * fracRange + baseFrac;
			rtnArr.push(currPath.getRawAngleAtFrac(frac));
		}
		
		return rtnArr;
	}
	
	public int getShapeIndexForLabel (String lbl) {
		int indx;
		
		indx = _pointLabelArray.indexOf(lbl);
		return getShapeIndexForPointIndex(indx);
	}

	public CustomArray<ThreeDeePoint> getFacePointsBetweenSourceIndices (int iA, int iB, ThreeDeePointSet pointArr, boolean inclusive) {
		int n;
	
		int shapeIndxA = getShapeIndexForPointIndex(iA);
		// iB is taken modulo the source count, so passing the count itself wraps to index 0.
		int shapeIndxB = getShapeIndexForPointIndex(iB % numSourcePoints);
		if (shapeIndxB < shapeIndxA) { shapeIndxB += numSegments; }
		
		if (inclusive) { shapeIndxB++; }
		CustomArray<ThreeDeePoint> rtnPts = new CustomArray<ThreeDeePoint>();
		
		for (n = shapeIndxA; n < shapeIndxB; n++) {
			ThreeDeePoint pt = pointArr.get(n % numSegments);
			rtnPts.push(pt); 
		}
		return rtnPts;
	}
	
	public ThreeDeePoint getFrontPointBySourceIndex (int i) {
		int shapeIndx = getShapeIndexForPointIndex(i);
		return _front3dPoints.get(shapeIndx);
	}
	public ThreeDeePoint getFrontPointByLabel (String lbl) {
		int shapeIndx = getShapeIndexForLabel(lbl);
		return _front3dPoints.get(shapeIndx);
	}
	public ThreeDeePoint getBackPointBySourceIndex (int i) {
		int shapeIndx = getShapeIndexForPointIndex(i);
		return _back3dPoints.get(shapeIndx);
	}
	public ThreeDeePoint getBackPointByLabel (String lbl) {
		int shapeIndx = getShapeIndexForLabel(lbl);
		return _back3dPoints.get(shapeIndx);
	}
}
