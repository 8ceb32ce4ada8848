/*
 * Static helpers that add path commands (moveTo, lineTo, curveTo) to a Graphics object without
 * filling or stroking; the caller does that. The helpers trace polylines from point arrays, and
 * closed outlines for thick curves. Each thick-curve method samples a curve at evenly spaced
 * fractions and offsets every sample perpendicular to its tangent by a width. It gathers one side
 * forward and the other side reversed, then traces both sides as a single closed outline. The
 * BezierChain variants that take preallocated arrays write into caller-owned points and into the
 * shared Globals.tempPointAnglePair, reading that pair back immediately after each call.
 */
package com.melneria.metamorphabet.mirror.util;

import com.melneria.metamorphabet.custom.BezierSegment;
import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.mirror.util.bezier.BezierChain;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.curveHandlers.CurveHandler;

public class DrawUtil {
	/**
	 * Only an exact DrawUtil runs the initializer here; a subclass has to call its own
	 * initializer.
	 */
	public DrawUtil() {  if (getClass() == DrawUtil.class) {  initializeDrawUtil();  }  }
	protected void initializeDrawUtil() {	}
	
	
	/**
	 * Starts at the last point and draws a line to every point in order, so the outline ends where
	 * it began. With three points p0, p1, p2 it does moveTo p2, then lineTo p0, p1, p2. Needs at
	 * least one point.
	 */
	public static void drawPointCircuit(Graphics g, PointArray ptArr) {
		CGPoint pt = ptArr.get(ptArr.length-1);
		g.moveTo(pt.x, pt.y);
		int len = ptArr.getLength();
		for ( int k = 0; k < len; k++ ) {
			CGPoint pt2 = ptArr.get(k);
			g.lineTo(pt2.x, pt2.y);
		}
	}
	
	/**
	 * Same closing traversal as drawPointCircuit, for Vector2d nodes treated as absolute
	 * positions.
	 */
	public static void drawCircuit(Graphics g, CustomArray<Vector2d> vecArr) {
		Vector2d vec = vecArr.get(vecArr.getLength()-1);
		g.moveTo(vec.x, vec.y);
		int len = vecArr.getLength();
		for ( int k = 0; k < len; k++ ) {
			Vector2d node = vecArr.get(k);
			g.lineTo(node.x, node.y);
		}
	}
	
	public static void drawPointChain(Graphics g, PointArray ptArr) {
		drawPointChain(g, ptArr, true);
	}
	/**
	 * With beginPath false, the first point is joined by a line to the current path instead of
	 * starting a new subpath, so several chains can be joined into one outline.
	 */
	public static void drawPointChain(Graphics g, PointArray ptArr, boolean beginPath) {
		int ll = ptArr.length;
		CGPoint pt = ptArr.get(0);
		if (beginPath) g.moveTo(pt.x, pt.y);
		else				   g.lineTo(pt.x, pt.y);
		for ( int n = 1 ; n < ll; n++ ) {
			pt = ptArr.get(n);
			g.lineTo(pt.x, pt.y);
		}
	}
	
	public static void drawPointChainBetweenIndices(Graphics g, PointArray ptArr) {
		drawPointChainBetweenIndices(g, ptArr, true, -1, -1);
	}
	public static void drawPointChainBetweenIndices(Graphics g, PointArray ptArr, boolean beginPath) {
		drawPointChainBetweenIndices(g, ptArr, beginPath, -1, -1);
	}
	public static void drawPointChainBetweenIndices(Graphics g, PointArray ptArr, boolean beginPath, int iA) {
		drawPointChainBetweenIndices(g, ptArr, beginPath, iA, -1);
	}
	/**
	 * Passing -1 selects the default: iA becomes 0 and iB becomes the array length. iB is
	 * exclusive, so iA=2 and iB=5 draw points 2, 3 and 4.
	 */
	public static void drawPointChainBetweenIndices(Graphics g, PointArray ptArr, boolean beginPath, int iA, int iB) {
		if (iA == -1) iA = 0;
		if (iB == -1) iB = ptArr.length;
		CGPoint pt = ptArr.get(iA);
		if (beginPath) g.moveTo(pt.x, pt.y);
		else				   g.lineTo(pt.x, pt.y);
		for ( int n = iA+1 ; n < iB; n++ ) {
			pt = ptArr.get(n);
			g.lineTo(pt.x, pt.y);
		}
	}
	
	
	
	public static void drawReversePointChain(Graphics g, PointArray ptArr) {
		drawReversePointChain(g, ptArr, true);
	}
	/**
	 * Walks the array from the last point to the first, so a forward chain followed by a reversed
	 * one, joined with beginPath false, closes a band.
	 */
	public static void drawReversePointChain(Graphics g, PointArray ptArr, boolean beginPath) {
		int ll = ptArr.length;
		CGPoint pt = ptArr.get(ll-1);
		if (beginPath) g.moveTo(pt.x, pt.y);
		else				   g.lineTo(pt.x, pt.y);
		for ( int n = ll-2 ; n >= 0; n-- ) {
			pt = ptArr.get(n);
			g.lineTo(pt.x, pt.y);
		}
	}
	
	public static void drawChain(Graphics g, CustomArray<Vector2d> vecArr) {
		int ll = vecArr.getLength();
		Vector2d vec = vecArr.get(0);
		g.moveTo(vec.x, vec.y);
		for ( int n = 1 ; n < ll ; n++ ) {
			Vector2d nextVec = vecArr.get(n);
			g.lineTo(nextVec.x, nextVec.y);
		}
	}
	
	public static void drawThickBezSegmentWithPointArraysAndPrecachedWidths(Graphics g, double renderScl, BezierSegment bez, int numPts, PointArray upPts, PointArray downPts, FloatArray widthArr) {
		drawThickBezSegmentWithPointArraysAndPrecachedWidths(g, renderScl, bez, numPts, upPts, downPts, widthArr, 1.0);
	}
	/**
	 * upPts and downPts must already hold at least numPts points; this method overwrites their
	 * coordinates in place. Every entry of both arrays is drawn, so they should hold exactly
	 * numPts. numPts must be at least 2, or the fraction becomes 0/0.
	 */
	public static void drawThickBezSegmentWithPointArraysAndPrecachedWidths(Graphics g, double renderScl, BezierSegment bez, int numPts, PointArray upPts, PointArray downPts, FloatArray widthArr, double totalLengthFrac) {
        
		CGPoint ptA, ptB, diffVec = Point2d.getTempPoint();
		double frac, ang, thk;
		
		for ( int n = 0; n < numPts; n++ ) {
			// Samples run from 0 to totalLengthFrac inclusive. For example, numPts=5 and
			// totalLengthFrac=0.5 give 0, 0.125, 0.25, 0.375 and 0.5.
			frac = (double)n / (numPts-1) * (totalLengthFrac);
			
			// sample a point just ahead to estimate the tangent angle
			ptA = bez.getValue(frac);    ptB = bez.getValue(frac + 0.0001);
			ang = Math.atan2(ptB.y - ptA.y, ptB.x - ptA.x);
			thk = widthArr.get(n) * renderScl;
			
			// Rotates the tangent by a quarter turn and scales it to the width. For ang=0 (heading
			// +x) and thk=2, the offset is (0,-2), so the up point sits 2 below the curve in y.
			diffVec.x = Math.sin(ang) * thk;		diffVec.y = (-thk) * Math.cos(ang);
		
		
			upPts.get(n).x = ptA.x + diffVec.x;
			upPts.get(n).y = ptA.y + diffVec.y;
			
			// Down points are stored back to front, so index numPts-1 is the curve start. After
			// walking the up side, walking down from index 0 returns to the start.
			downPts.get((numPts-n-1)).x = ptA.x - diffVec.x;
			downPts.get((numPts-n-1)).y = ptA.y - diffVec.y;
			
		}
		
		// Begins at the start of the down side, so the first lineTo crosses to the start of the up
		// side and the last lineTo ends back here.
		g.moveTo(downPts.get((numPts-1)).x, downPts.get((numPts-1)).y);
		
		
		int upLength = upPts.getLength();
		for ( int u = 0; u < upLength; u++ ) {
			CGPoint aPt = upPts.get(u);
			g.lineTo(aPt.x, aPt.y);
		}
		
		int downLength = downPts.getLength();
		for ( int d = 0; d < downLength; d++ ) {
			CGPoint aPt = downPts.get(d);
			g.lineTo(aPt.x, aPt.y);
		}
	}
	
	public static void drawThickBezArrWithPointArraysAndPrecachedWidths(Graphics g, double renderScl, BezierChain bez, int numPts, PointArray upPts, PointArray downPts, FloatArray widthArr) {
		drawThickBezArrWithPointArraysAndPrecachedWidths(g, renderScl, bez, numPts, upPts, downPts, widthArr, 1.0, false);
	}
	public static void drawThickBezArrWithPointArraysAndPrecachedWidths(Graphics g, double renderScl, BezierChain bez, int numPts, PointArray upPts, PointArray downPts, FloatArray widthArr, double totalLengthFrac) {
		drawThickBezArrWithPointArraysAndPrecachedWidths(g, renderScl, bez, numPts, upPts, downPts, widthArr, totalLengthFrac, false);
	}
	/**
	 * isNormalized chooses whether the chain is sampled with its normalized or its plain
	 * point-and-angle lookup. Both write into the shared Globals.tempPointAnglePair, which is read
	 * before the next call overwrites it.
	 */
	public static void drawThickBezArrWithPointArraysAndPrecachedWidths(Graphics g, double renderScl, BezierChain bez, int numPts, PointArray upPts, PointArray downPts, FloatArray widthArr, double totalLengthFrac, boolean isNormalized) {
        
		CGPoint diffVec = Point2d.getTempPoint(), cPt;
		double frac, thk;
		
		for ( int n = 0; n < numPts; n++ ) {
			frac = (double)n / (numPts-1) * (totalLengthFrac);
			
			if (isNormalized) bez.configNormalizedPointAndAngleAtFrac(frac, Globals.tempPointAnglePair);
			else						 	bez.configPointAndAngleAtFrac(frac, Globals.tempPointAnglePair);
			thk = widthArr.get(n) * renderScl;
			
			cPt = Globals.tempPointAnglePair.pt;
			diffVec.x = Math.sin(Globals.tempPointAnglePair.ang) * thk;		diffVec.y = (-thk) * Math.cos(Globals.tempPointAnglePair.ang);
			
			upPts.get(n).x = cPt.x + diffVec.x;
			upPts.get(n).y = cPt.y + diffVec.y;
			
			downPts.get((numPts-n-1)).x = cPt.x - diffVec.x;
			downPts.get((numPts-n-1)).y = cPt.y - diffVec.y;
			
		}
		
		g.moveTo(downPts.get((numPts-1)).x, downPts.get((numPts-1)).y);
		
		
		int upLength = upPts.getLength();
		for ( int u = 0; u < upLength; u++ ) {
			CGPoint aPt = upPts.get(u);
			g.lineTo(aPt.x, aPt.y);
		}
		
		int downLength = downPts.getLength();
		for ( int d = 0; d < downLength; d++ ) {
			CGPoint aPt = downPts.get(d);
			g.lineTo(aPt.x, aPt.y);
		}
	}
	
	public static void drawThickBezArr(Graphics g, BezierChain bez, int numPts, CurveHandler thicknessHandler) {
		drawThickBezArr(g, bez, numPts, thicknessHandler, 1.0);
	}
	/**
	 * Builds its own point arrays and reads the width from thicknessHandler, so no buffers are
	 * needed.
	 */
	public static void drawThickBezArr(Graphics g, BezierChain bez, int numPts, CurveHandler thicknessHandler, double totalLengthFrac) {
		PointArray upPts = new PointArray(), downPts = new PointArray();

		double rFrac, frac, thk;
		PointAnglePair ptAngPair;
		
		for ( int n = 0; n < numPts; n++ ) {
			rFrac = (double)n / (numPts-1);
			frac = rFrac * (totalLengthFrac);
			
			ptAngPair = bez.getPointAndAngleAtFrac(frac);
			
			// Width uses rFrac (0 to 1 over the samples), not frac. The whole thickness profile
			// therefore spans the drawn part even when totalLengthFrac is below 1.
			thk = thicknessHandler.getVal(rFrac);
			
			CGPoint cPt = ptAngPair.pt;
			CGPoint diffVec = Point2d.getTempPoint(Math.sin(ptAngPair.ang) * thk,		(-thk) * Math.cos(ptAngPair.ang));
			
			upPts.set(n, Point2d.getTempPoint(cPt.x + diffVec.x, cPt.y + diffVec.y));
			downPts.set((numPts-n-1), Point2d.getTempPoint(cPt.x - diffVec.x, cPt.y - diffVec.y));
		}

		g.moveTo(downPts.get((numPts-1)).x, downPts.get((numPts-1)).y);


		int upLength = upPts.getLength();
		for ( int u = 0; u < upLength; u++ ) {
			CGPoint aPt = upPts.get(u);
			g.lineTo(aPt.x, aPt.y);
		}

		int downLength = downPts.getLength();
		for ( int d = 0; d < downLength; d++ ) {
			CGPoint aPt = downPts.get(d);
			g.lineTo(aPt.x, aPt.y);
		}
	}
	
	public static void drawThickNormalizedBezArr(Graphics g, BezierChain bez, int numPts, CurveHandler thicknessHandler) {
		drawThickNormalizedBezArr(g, bez, numPts, thicknessHandler, 1.0);
	}
	/**
	 * Same as drawThickBezArr, except positions and angles come from the chain's normalized
	 * lookup.
	 */
	public static void drawThickNormalizedBezArr(Graphics g, BezierChain bez, int numPts, CurveHandler thicknessHandler, double totalLengthFrac) {
		PointArray upPts = new PointArray(), downPts = new PointArray();

		double rFrac, frac, thk;
		PointAnglePair ptAngPair;

		for ( int n = 0; n < numPts; n++ ) {
			rFrac = (double)n / (numPts-1);
			frac = rFrac * (totalLengthFrac);

			ptAngPair = bez.getNormalizedPointAndAngleAtFrac(frac);

			thk = thicknessHandler.getVal(rFrac);

			CGPoint cPt = ptAngPair.pt;
			CGPoint diffVec = Point2d.getTempPoint(Math.sin(ptAngPair.ang) * thk,		(-thk) * Math.cos(ptAngPair.ang));

			upPts.set(n, Point2d.getTempPoint(cPt.x + diffVec.x, cPt.y + diffVec.y));
			downPts.set((numPts-n-1), Point2d.getTempPoint(cPt.x - diffVec.x, cPt.y - diffVec.y));
		}

		g.moveTo(downPts.get((numPts-1)).x, downPts.get((numPts-1)).y);


		int upLength = upPts.getLength();
		for ( int u = 0; u < upLength; u++ ) {
			CGPoint aPt = upPts.get(u);
			g.lineTo(aPt.x, aPt.y);
		}

		int downLength = downPts.getLength();
		for ( int d = 0; d < downLength; d++ ) {
			CGPoint aPt = downPts.get(d);
			g.lineTo(aPt.x, aPt.y);
		}
	}
	
	
	/**
	 * Needs at least two nodes: the end angles read index 1 and the last index, and the down side
	 * reads index numNodes-2. Each node's own getAngle is taken as its direction.
	 */
	public static void drawThickNodeChain(Graphics g, CustomArray<Vector2d> vecArr, CurveHandler thicknessHandler) {
		FloatArray ptAngs = new FloatArray();
		int numNodes = vecArr.getLength();
		int n;
		for ( n = 0; n < numNodes; n++ ) {
			ptAngs.set(n, vecArr.get(n).getAngle());
		}
		
		
		PointArray upPts = new PointArray(), downPts = new PointArray();
		
		Vector2d absPos = new Vector2d();
		for ( n = 0; n < numNodes; n++ ) {
			Vector2d pt = vecArr.get(n);
			
			// nodes are relative offsets; accumulate them into an absolute position
			absPos.plus(pt);
			
			double frac = (double)n / (numNodes - 1);
			double w = thicknessHandler.getVal(frac);
			double posAngle;
			
			// End nodes use a single neighbouring direction. An interior node moves halfway
			// through the angle difference toward the next node's direction, which
			// Globals.getAngleDiff supplies.
			if (n == 0)							posAngle = ptAngs.get(1);
			else if (n == numNodes-1)		posAngle = ptAngs.get((numNodes-1));
			else									posAngle = ptAngs.get(n) + Globals.getAngleDiff(ptAngs.get(n+1), ptAngs.get(n)) / 2;
			
			// The width w is scaled by the handler over 0..1 along the nodes. Up points are offset
			// one way along the perpendicular and down points the opposite way.
			Vector2d offset = new Vector2d(-Math.sin(posAngle) * w, Math.cos(posAngle) * w);
			
			upPts.set(n, Point2d.getTempPoint(absPos.x + offset.x, absPos.y + offset.y));
			downPts.set(n, Point2d.getTempPoint(absPos.x - offset.x, absPos.y - offset.y));
			
		}
		
		g.moveTo(upPts.get(0).x, upPts.get(0).y);
		// Smooths the side by using midpoints between neighbours as curve ends and each interior
		// point as the control. For up points (0,0), (4,0), (4,4) this gives lineTo (2,0), then
		// curveTo control (4,0) end (4,2), then lineTo (4,4).
		g.lineTo((upPts.get(0).x + upPts.get(1).x) / 2,	(upPts.get(0).y + upPts.get(1).y) / 2);	
		
		for ( n = 1 ; n < numNodes-1; n++ ) {
			g.curveTo(upPts.get(n).x, 	  	 upPts.get(n).y, 
						 (upPts.get(n).x + upPts.get(n+1).x) / 2,
						 (upPts.get(n).y + upPts.get(n+1).y) / 2);
		}
		
		g.lineTo(upPts.get((numNodes-1)).x,	upPts.get((numNodes-1)).y);
		
		
		// Crosses to the down side at the last node and traces it backwards with the same midpoint
		// smoothing, ending at downPts[0] near the start.
		g.lineTo(downPts.get((numNodes-1)).x,	downPts.get((numNodes-1)).y);
		g.lineTo((downPts.get((numNodes-1)).x + downPts.get((numNodes-2)).x) / 2,	(downPts.get((numNodes-1)).y + downPts.get((numNodes-2)).y) / 2);

		
		for ( n = 1 ; n < numNodes-1; n++ ) {
			g.curveTo(downPts.get(((numNodes-n - 1))). 	    	x,
					    	downPts.get(((numNodes-n - 1))). 	    	y,
								(downPts.get(((numNodes-n - 1))).x + downPts.get(((numNodes-n - 2))).x) / 2,
								(downPts.get(((numNodes-n - 1))).y + downPts.get(((numNodes-n - 2))).y) / 2);
		}
		
		g.lineTo(downPts.get(0).x, downPts.get(0).y);
		
	}
	
	
	public static void drawArc(Graphics g, double initAng, double rangeAng, int numPts, double r) {
		drawArc(g, initAng, rangeAng, numPts, r, 0, 0);
	}
	public static void drawArc(Graphics g, double initAng, double rangeAng, int numPts, double r, double offX) {
		drawArc(g, initAng, rangeAng, numPts, r, offX, 0);
	}
	/**
	 * Draws numPts samples including both ends, centred at (offX, offY). initAng=0, rangeAng=π and
	 * numPts=3 give angles 0, π/2 and π. numPts must be at least 2.
	 */
	public static void drawArc(Graphics g, double initAng, double rangeAng, int numPts, double r, double offX, double offY) {
		for ( int n = 0; n < numPts; n++ ) {
			double ang = initAng + n * rangeAng / (numPts - 1);
			
			if (n == 0) g.moveTo(Math.cos(ang) * r + offX, Math.sin(ang) * r + offY);
			else		   g.lineTo(Math.cos(ang) * r + offX, Math.sin(ang) * r + offY);
		}
	}

}
