/*
 * Builds two rings of NUM_POINTS points around the anchor at radius hairR: a hairline ring whose
 * depths come from a named Bezier path, and a perimeter ring at a fixed depth. Each frame it
 * redraws the ring segments whose ends pass a projected-depth test. The initializer samples the
 * path once, using each sample's x as a fraction of a full turn and its scaled y as a negated z.
 * customRender moves both rings with one shared batch transformer, then redraws drawShape, which
 * sits in _fgClips.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.kids.hair;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.ThreeDeeTransformBatch;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class HairShort extends Hair {
	
	CustomArray<ThreeDeePoint> hairlinePts;
	CustomArray<ThreeDeePoint> perimPts;
	
	static final int NUM_POINTS = 24;
	
	Shape drawShape;
	
	ThreeDeeTransformBatch batchTransformer;
	
	public HairShort() { }
	public HairShort(ThreeDeePoint aPt, double headR, double hairR, double scl) {
		// The initializer runs only when the exact class is HairShort. Subclasses call
		// initializeHairShort from their own initializer, so it still runs only once.
		if (getClass() == HairShort.class) {	initializeHairShort(aPt, headR, hairR, scl);	}
	}
	
	protected void initializeHairShort(ThreeDeePoint aPt, double headR, double hairR, double scl) {
		super.initializeHair(aPt, headR, hairR, scl);
		
		BezierPath bezPath = DataManager.getBezierPath("N_neighborHair", getHairlineName());
		
		hairlinePts = new CustomArray<ThreeDeePoint>();
		perimPts = new CustomArray<ThreeDeePoint>();
		
		// totalWidth is read before zeroPoints and scalePointsY change the path, and each later
		// sample's x is divided by it.
		double totalWidth = bezPath.getPointAtFrac(1).x;
		bezPath.zeroPoints();
		bezPath.scalePointsY(.4 * scl);
		
		batchTransformer = new ThreeDeeTransformBatch(NUM_POINTS);
		
		for (int n = 0; n < NUM_POINTS; n++) {
			// Samples run from fraction 0 to 1, both included; with 24 points, n = 12 samples at
			// 12/23, about 0.52.
			CGPoint pt = bezPath.getPointAtFrac(((double)n) / (NUM_POINTS - 1));
			double loc = pt.x / totalWidth;
			
			// loc maps to a full turn, so loc 0.5 gives an angle of π, on the side of the ring
			// opposite loc 0.
			double ang = loc * Math.PI * 2;
			// Both rings share the same x and y for a given n and differ only in z: the hairline
			// takes -pt.y, the perimeter takes scl.
			ThreeDeePoint pt3d = new ThreeDeePoint(anchorPoint, hairR * Math.cos(ang), hairR * Math.sin(ang), -pt.y);
			ThreeDeePoint perimPt3d = new ThreeDeePoint(anchorPoint, hairR * Math.cos(ang), hairR * Math.sin(ang), 1 * scl);
			hairlinePts.push(pt3d);
			perimPts.push(perimPt3d);
		}
		
		drawShape = new Shape();
		_fgClips.push(drawShape);
	}
	
	/**
	 * Subclasses override this to load a different hairline from the same "N_neighborHair" data.
	 */
	protected String getHairlineName() {
		return "short";
	}
	
	public void customRender(ThreeDeeTransform trans) {
		batchTransformer.batchTransform(hairlinePts, trans);
		batchTransformer.batchTransform(perimPts, trans);
		
		Graphics g = drawShape.graphics;
		g.clear();
		
		for (int n = 0; n < NUM_POINTS; n++) {
			// p wraps, so the last point, n = 23, pairs with point 0 and the ring closes.
			int p = (n + 1) % NUM_POINTS;
		
			ThreeDeePoint perimPtN = perimPts.get(n);
			ThreeDeePoint perimPtP = perimPts.get(p);
			// A segment is filled only when both of its perimeter points have a projected py below
			// the anchor's py; if either end fails, the segment is skipped.
			if (perimPtN.py < anchorPoint.py && perimPtP.py < anchorPoint.py) {
				ThreeDeePoint hairPtN = hairlinePts.get(n);
				ThreeDeePoint hairPtP = hairlinePts.get(p);
				g.beginFill(0xffffff);
				
				g.moveTo(hairPtN.vx, hairPtN.vy);
				g.lineTo(perimPtN.vx, perimPtN.vy);
				g.lineTo(perimPtP.vx, perimPtP.vy);
				g.lineTo(hairPtP.vx, hairPtP.vy);
			}
		}
	}
	
}
