/*
 * Draws a set of stripe bands with a round eye hole in the middle, and scales the whole drawing by
 * its anchor depth. setStripePointSets builds all the geometry once. It duplicates the middle
 * path, bends each copy around the eye along its own arc, builds a collar ring along each arc,
 * copies every path into a working set and fills the bands. Each band is filled between two
 * neighbouring working paths, except the band between the two middle copies, which stays open as
 * the hole. After that, updateRender only rescales the sprite, and holeFillsScreen reports when
 * the scaled hole covers the frame.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zoom.zoomEye;

import com.melneria.metamorphabet.custom.BoolArray;
import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.util.DrawUtil;
import com.melneria.metamorphabet.mirror.util.Maths;
import com.melneria.metamorphabet.mirror.util.point2d.PointPair;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class ZoomPaneStripes extends ZoomPane {
	/**
	 * Source paths, one per stripe edge including the inserted duplicate; the matching entry of
	 * _workPointSets holds the points actually drawn.
	 */
	private CustomArray<PointSet> _pathPointSets;
	private CustomArray<PointSet> _workPointSets;
	/**
	 * Holds two collar outlines built by pushOutAroundEye, one per bent middle path.
	 */
	private CustomArray<PointSet> _collarPointSets;
	private int NUM_PATHS;
	private int POINTS_PER_PATH;
	private IntArray _fillColors;
	private int _bgColor;
	private int _midIndex;
	private double _lastRenderedScale;
	final int NUM_COLLAR_POINTS = 16;
	private final double COLLAR_THICKNESS = 20;
	private double _holeRad; 
	public ZoomPaneStripes()   {
		if (getClass () == ZoomPaneStripes.class) {
			initializeZoomPaneStripes ();
		}
	}
	protected void initializeZoomPaneStripes()  {
		super.initializeZoomPane ();
		_pathPointSets = new CustomArray <PointSet> ();
		_workPointSets = new CustomArray <PointSet> ();
		_boundsBools = new BoolArray ();
	}
	public void setStripePointSets (CustomArray<PointSet> stripePointArr, int midIndx, double eyeRad, CGPoint eyePos, int colrA, int colrB, int bgColr) {
		
		_midIndex = midIndx;
		_bgColor = bgColr;
		// After the splice, paths _midIndex and _midIndex + 1 start out identical, so the band
		// between them has no area until pushOutAroundEye bends them apart; NUM_PATHS counts the
		// duplicate.
		stripePointArr.splice (_midIndex, 0, new PointSet [] {stripePointArr.get (_midIndex).copy () }); //add a duplicate for shape purposes
		NUM_PATHS = stripePointArr.getLength ();
		PointSet guidePtSet = stripePointArr.get (0);
		POINTS_PER_PATH = guidePtSet.numPoints ();
		// Band n, between paths n and n + 1, is filled with entry n.
		_fillColors = new IntArray (colrA, colrB, colrA, colrA, colrB, colrA);
		_collarPointSets = new CustomArray < PointSet > ();
		// Bends both middle copies around the eye and records _holeRad; the two trailing 2s are x
		// offsets for the collar's end points.
		pushOutAroundEye (stripePointArr.get (_midIndex), stripePointArr.get (_midIndex + 1), eyePos, eyeRad, 2, 2);
		PointSet ptSet;
		for (int n = 0; n < NUM_PATHS; n++) {
			ptSet = stripePointArr.get (n);
			_pathPointSets.push (ptSet);
			_workPointSets.push (PointSet.make (POINTS_PER_PATH));
		}
		// Scratch set reused when each path is copied into its working set.
		scaledPoints = PointSet.make (POINTS_PER_PATH);
		updatePointBounds (1);
        _lastRenderedScale = 1;
        renderStripes ();
	}
	private void pushOutAroundEye (PointSet ptSetA, PointSet ptSetB, CGPoint eyePos, double eyeRad, double kloogeA, double kloogeB) {
		_holeRad = eyeRad;
		// Points closer than eyeRad - 0.2 to the eye count as inside; only the first and last such
		// indices are kept, so the path is handled as entering and leaving the circle once.
		double pushRad = eyeRad - 0.2;
		int firstIndexInside = -1, lastIndexInside = -1;
		CGPoint pt;
		for (int p = 0; p < POINTS_PER_PATH; p++) {
			pt = ptSetA.getPoint (p);
			if (Point2d.distanceBetween (pt, eyePos) < pushRad) {
				if (firstIndexInside == -1) {
					firstIndexInside = p;
				} else {
					lastIndexInside = p;
				}
			}
		}
		// intA is where the segment entering the circle crosses it and intB is where the leaving
		// segment crosses it; their angles bound the arc.
		CGPoint intA = getIntersection (ptSetA.getPoint (firstIndexInside), ptSetA.getPoint (firstIndexInside - 1), eyePos, eyeRad);
		CGPoint intB = getIntersection (ptSetA.getPoint (lastIndexInside), ptSetA.getPoint (lastIndexInside + 1), eyePos, eyeRad);
		double initArcAngle = Math.atan2 (intA.y - eyePos.y, intA.x - eyePos.x), endArcAngle = Math.atan2 (intB.y - eyePos.y, intB.x - eyePos.x);
		double arcDiff = Globals.getAngleDiff (endArcAngle, initArcAngle);
		int numArcPts = lastIndexInside - firstIndexInside;
		PointSet ptSet;
		double arcAng, arcExt;
		PointSet collarPointSet;
		double  ang;
		for (int p = 0; p < 2; p++) {
			int dir = -Globals.binDir (p);
			// Shifts arcDiff by whole turns along dir until it no longer has the opposite sign,
			// which picks which way round the eye this pass's arc runs; the shifted value carries
			// over into the second pass.
			while (dir * arcDiff < 0) {
				arcDiff += 2 * Math.PI * dir;
			}
			ptSet = (p == 0 ? ptSetA : ptSetB);
			// Placing vertices at eyeRad / cos(half the angle step) puts the midpoint of each
			// chord on the circle, so the bent path does not cut into the hole. For example,
			// arcDiff pi over 4 points gives a half-step of pi/8 and cos ≈ 0.924, so eyeRad 50
			// becomes about 54.1.
			arcExt = eyeRad / Math.cos (arcDiff / numArcPts / 2);
			ptSet.setPoint (firstIndexInside, Point2d.add (eyePos, Point2d.setMag (Point2d.subtract (intA, eyePos), arcExt)));
			ptSet.setPoint (lastIndexInside, Point2d.add (eyePos, Point2d.setMag (Point2d.subtract (intB, eyePos), arcExt)));
			// Overwrites indices firstIndexInside through lastIndexInside - 1 with evenly spaced
			// arc points; the last index keeps the intB point set above.
			for (int n = 0; n < numArcPts; n++) {
				int indx = n + firstIndexInside;
				arcAng = initArcAngle + (double) n / numArcPts * arcDiff;
				pt = Point2d.getTempPoint (eyePos.x + Math.cos (arcAng) * arcExt, eyePos.y + Math.sin (arcAng) * arcExt);
				ptSet.setPoint (indx, pt);
			}
			collarPointSet = new PointSet ();
			for (int q = 0; q < NUM_COLLAR_POINTS; q++) {
				 // Inner points are appended and outer points are inserted at the front. The
				 // finished set runs along the outer edge reversed and then the inner edge
				 // forward, closing one ring segment from radius eyeRad - 1 to eyeRad + 20.
				 ang = initArcAngle + q / (NUM_COLLAR_POINTS - 1.0) * arcDiff;
				collarPointSet.addPoint (Point2d.makeWithLengthAndAng (eyeRad - 1, ang));
				CGPoint outerPt = Point2d.makeWithLengthAndAng (COLLAR_THICKNESS + eyeRad, ang);
				if (q == 0)   {       outerPt.x += kloogeA;}
				   else if (q == NUM_COLLAR_POINTS - 1)  {
					       outerPt.x += kloogeB;
				           }
				collarPointSet.insertPoint (0, outerPt);
			}
			_collarPointSets.push (collarPointSet);
		}
	}
	// picks whichever line-circle intersection lies between ptA and ptB
	private CGPoint getIntersection (CGPoint ptA, CGPoint ptB, CGPoint circPos, double circRad) {
		PointPair intPts = Maths.getIntersectionsBetweenLineAndCircle (ptA.x, ptA.y, (ptB.y - ptA.y) / (ptB.x - ptA.x), circPos.x, circPos.y, circRad);
		// Each product is zero or negative only when pointA's coordinate lies between ptA's and
		// ptB's, endpoints included; if either test fails, pointB is returned without a check.
		// Example: ptA.x 0, ptB.x 10 and pointA.x 4 give 4 * -6 = -24, a pass.
		return ((intPts.pointA.x - ptA.x) * (intPts.pointA.x - ptB.x) <= 0 && (intPts.pointA.y - ptA.y) * (intPts.pointA.y - ptB.y) <= 0 ? intPts.pointA : intPts.pointB);
	}
	public void updateRender (ThreeDeeTransform trans)    {
		double depth = _anchorPoint.depth;
		// Only the sprite scale follows the anchor depth here; the stripe geometry drawn by
		// renderStripes is not redrawn.
		this.setScaleX (depth);
		this.setScaleY (depth);
	}
	private void renderStripes () {
	graphics.clear ();
	PointSet leftPoints, rightPoints;
	// When the frame overflows horizontally, extra fills cover the frame's upper-left and
	// lower-right corners, converted to local coordinates, plus a wedge beyond the last points of
	// paths 0 and 1.
	if (FrameBounds.horizontalOverflowFactor > 1.0) {	double inflate = 1.25;	CGPoint upperLeft = globalToLocal (Point2d.getTempPoint ()), lowerRight = globalToLocal (Point2d.getTempPoint (FrameBounds.width, FrameBounds.height));	graphics.beginFill (_bgColor);	graphics.moveTo (upperLeft.x, upperLeft.y);	graphics.lineTo (upperLeft.x + 150, upperLeft.y);graphics.lineTo (upperLeft.x , upperLeft.y + 150);		graphics.beginFill (_fillColors.get (0));	graphics.moveTo (lowerRight.x, lowerRight.y);	graphics.lineTo (lowerRight.x - 150, lowerRight.y);graphics.lineTo (lowerRight.x , lowerRight.y - 150);
CGPoint upperLeftPtA = _workPointSets.get (0).getPoint (_workPointSets.get (0).numPoints () - 1), upperLeftPtB = _workPointSets.get (1).getPoint (_workPointSets.get (1).numPoints () - 1);
graphics.beginFill (_fillColors.get (0));
graphics.moveTo (upperLeftPtA.x, upperLeftPtA.y);
graphics.lineTo (upperLeftPtB.x, upperLeftPtB.y);
graphics.lineTo (upperLeftPtB.x, upperLeftPtB.y - 20);
graphics.lineTo (Globals.blendFloats(upperLeftPtA.x, upperLeftPtB.x, 0.5) - (20 * 4) * inflate, Globals.blendFloats(upperLeftPtA.y, upperLeftPtB.y + 10 * inflate, 0.5));}
		for (int n = 0; n < NUM_PATHS - 1; n++) {
			// Skipping band _midIndex leaves the gap between the two bent middle copies unfilled,
			// which forms the eye hole.
			if (n != _midIndex) {
				leftPoints = _workPointSets.get (n);
				rightPoints = _workPointSets.get (n + 1);
				graphics.beginFill (_fillColors.get (n));
				DrawUtil.drawPointChain (graphics, leftPoints.getPoints (), true);
				DrawUtil.drawReversePointChain (graphics, rightPoints.getPoints (), false);
			}
		}
		int i = 0;
		PointSet collarPointSet;
		int collarCount = _collarPointSets.getLength ();
		for (int c = 0; c < collarCount; c++) {collarPointSet = _collarPointSets.get (c);
		    // The first collar takes colour entry 1 and the second takes entry 0.
		    graphics.beginFill (_fillColors.get (1 - i));
            DrawUtil.drawPointCircuit (graphics, collarPointSet.getPoints ());
            i++;
        }
	}
	private void updatePointBounds (double scl) {
		// Each working set is copied straight from its source path.
		leavePointsUntrimmed (scl);
	}
	private PointSet scaledPoints;
	BoolArray _boundsBools;
	private void trimPoints (double scl) {
		PointSet srcPoints, workPoints;
		for (int n = 0; n < NUM_PATHS; n++) {
			srcPoints = _pathPointSets.get (n);
			workPoints = _workPointSets.get (n);
			scaledPoints.match (srcPoints);
			scaledPoints.scale (scl);
			CGPoint pt, targetPt;
			boolean inBounds, lastInBounds, nextInBounds, inBoundsX, inBoundsY;
			for (int p = 0; p < POINTS_PER_PATH; p++) {
				pt = scaledPoints.getPoint (p);
				inBoundsX = (pt.x < _xMax && pt.x > _xMin);
				inBoundsY = (pt.y < _yMax && pt.y > _yMin);
				_boundsBools.set (p, (inBoundsX && inBoundsY) );
			}
			double pullFrac, pullDistX, pullDistY, dx, dy;
			for (int p = 0; p < POINTS_PER_PATH; p++) {
				pt = scaledPoints.getPoint (p);
				inBounds = _boundsBools.get (p);
				if (inBounds) {
					workPoints.setPoint (p, pt);
				} else {
					lastInBounds = (p > 0 ? _boundsBools.get (p - 1) : false);
					nextInBounds = (p < POINTS_PER_PATH - 1 ? _boundsBools.get (p + 1) : false);
					if (!lastInBounds && !nextInBounds) {
						workPoints.setPointVals (p, Globals.max (_xMin, Globals.min (_xMax, pt.x)), Globals.max (_yMin, Globals.min (_yMax, pt.y)));
					} else {
						if (lastInBounds && nextInBounds) {
							workPoints.setPoint (p, pt);
						} else {
							if (!lastInBounds && !nextInBounds && p > 0) {
								lastInBounds = true;
							}
							targetPt = scaledPoints.getPoint (p + (lastInBounds ? -1 : 1));
							dx = targetPt.x - pt.x;
							dy = targetPt.y - pt.y;
							pullDistX = (pt.x < _xMin ? _xMin - pt.x : (pt.x > _xMax ? _xMax - pt.x : 0));
						    pullDistY = (pt.y < _yMin ? _yMin - pt.y : (pt.y > _yMax ? _yMax - pt.y : 0));
							pullFrac = Globals.min (1, Globals.max (pullDistX / dx, pullDistY / dy));
							workPoints.setPointVals (p, pt.x + dx * pullFrac, pt.y + dy * pullFrac);
						}
					}
				}
			}
		}
	}
	private void leavePointsUntrimmed (double scl) {
		PointSet srcPoints, workPoints;
		for (int n = 0; n < NUM_PATHS; n++) {
			srcPoints = _pathPointSets.get (n);
			workPoints = _workPointSets.get (n);
			scaledPoints.match (srcPoints);
			workPoints.match (scaledPoints);
		}
	} 
	public double getCurrScale () {
		// Returns the same depth that updateRender applies as the sprite's scale.
		return (_anchorPoint.depth);
	}
	public boolean holeFillsScreen () {
		// True once the hole radius, scaled by the current depth, exceeds Globals.pyt of _xMax and
		// _yMax.
		return (_anchorPoint.depth * _holeRad > Globals.pyt (_xMax, _yMax));
	}
	
	

}
