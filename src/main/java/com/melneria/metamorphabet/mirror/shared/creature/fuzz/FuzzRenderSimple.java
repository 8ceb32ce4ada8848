/*
 * Draws a strand as one filled outline without a BezierPath. From the model's base and tip pairs
 * and half their handle lengths, it builds a centre line with two handles and a midpoint. It
 * offsets these sideways by widths tapering from r to 0, going up one side to the tip and back
 * down the other with curveTo. Growth runs growProg through Curves.scurve, which scales the
 * length, the handles and the width together. An optional base is drawn first as a full circle or
 * a back-facing half circle.
 */
package com.melneria.metamorphabet.mirror.shared.creature.fuzz;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;


public class FuzzRenderSimple extends FuzzRender {

	private static final int NUM_FUZZBASE_SEMI_CIRCLE_POINTS = 12;
	private boolean _semiCircleBase;

	/**
	 * These scratch values are static, so all instances share them. render rewrites each one
	 * before reading it, so they carry nothing between calls.
	 */
	private static CGPoint basePos;
	private static double baseAng;
	private static double baseLength;
	private static CGPoint midPt;
	private static double midAng;
	private static double baseMidAng;
	private static double tipMidAng;
	private static double r;
	private static double baseMidW;
	private static double midW;
	private static double tipMidW;
	private static CGPoint tipPos;
	private static double tipAng;
	private static double tipLength;
	
	private static CGPoint tipHandlePos;
	private static CGPoint baseHandlePos;
	private static CGPoint baseOffset;
	private static CGPoint baseMidOffset;
	private static CGPoint midOffset;
	private static CGPoint tipMidOffset;
	
	/**
	 * The -1 start makes the first render compute lengthProg.
	 */
	double _lastGrowProg;
	
	/**
	 * Handles use half of the model's Bezier lengths.
	 */
	final double handleLengthMod = 0.5;
	/**
	 * Widths taper from r at the base to 6/7 r, 1/2 r, 1/7 r and 0 at the tip; for example, r 14
	 * gives 14, 12, 7, 2 and 0.
	 */
	final double midWidthMod = 0.14285714285714285;

	double lengthProg;
	

	public FuzzRenderSimple() { }
	public FuzzRenderSimple(double ir, int colr, boolean includeBase, boolean semiCircleBase) {
		if (this.getClass() == FuzzRenderSimple.class) {
			this.initializeFuzzRenderSimple(ir, colr, includeBase, semiCircleBase);
		}
	}
	public FuzzRenderSimple(double ir, int colr, boolean includeBase) {
		this(ir, colr, includeBase, false);
	}

	protected void initializeFuzzRenderSimple(double ir, int colr, boolean includeBase) {
		this.initializeFuzzRenderSimple(ir, colr, includeBase, false);
	}
	protected void initializeFuzzRenderSimple(double ir, int colr, boolean includeBase, boolean semiCircleBase) {
		super.initializeFuzzRender(ir, colr, includeBase);
		_semiCircleBase = semiCircleBase;
		_lastGrowProg = -1;
		lengthProg = 0;		
		
		graphics.numCurvePoints = 3;	
		tipHandlePos = Point2d.match(tipHandlePos, Point2d.getTempPoint());
		baseHandlePos = Point2d.match(baseHandlePos, Point2d.getTempPoint());
		baseOffset = Point2d.match(baseOffset, Point2d.getTempPoint());
		baseMidOffset = Point2d.match(baseMidOffset, Point2d.getTempPoint());
		midOffset = Point2d.match(midOffset, Point2d.getTempPoint());
		tipMidOffset = Point2d.match(tipMidOffset, Point2d.getTempPoint());
		midPt = Point2d.match(midPt, Point2d.getTempPoint());
	
	}	
	
	
	public void render(PointAnglePair basePosAng, PointAnglePair tipPosAng, FloatArray bezierLengths, double renderScl, double growProg) {
		// The scurve result is cached and recomputed only when growProg changes.
		if (_lastGrowProg != growProg) {
			lengthProg = Curves.scurve(growProg);
			_lastGrowProg = growProg;
		}
		//tip position, angle and handle
		tipPos = Point2d.match(tipPos, Point2d.blend(basePosAng.pt, tipPosAng.pt, lengthProg));

		tipAng = tipPosAng.ang;
		tipLength = (bezierLengths.get(1) * handleLengthMod) * lengthProg;
		// The tip handle points back from the tip along the tip angle, and the base handle points
		// forward from the base; for example, a tip Bezier length of 40 at full growth puts the
		// tip handle 20 units back.
		tipHandlePos.x = tipPos.x - (Math.cos(tipAng) * tipLength);
		tipHandlePos.y = tipPos.y - (Math.sin(tipAng) * tipLength);

		//base position, angle and handle
		basePos = Point2d.match(basePos, Point2d.copy(basePosAng.pt));
		baseAng = basePosAng.ang;
		baseLength = (bezierLengths.get(0) * handleLengthMod) * lengthProg;
		baseHandlePos.x = basePos.x + (Math.cos(baseAng) * baseLength);
		baseHandlePos.y = basePos.y + (Math.sin(baseAng) * baseLength);
		
		// The waist point is the average of the two handles; its angle is halfway between the base
		// and tip angles, and the angles of the two handle offsets fall halfway between it and
		// each end.
		midPt.x = (tipHandlePos.x + baseHandlePos.x) / 2;
		midPt.y = (tipHandlePos.y + baseHandlePos.y) / 2;
		midAng = Globals.blendAngles(tipPosAng.ang, basePosAng.ang, 0.5);
		baseMidAng = Globals.blendAngles(midAng, baseAng, 0.5);
		tipMidAng = Globals.blendAngles(midAng, tipAng, 0.5);
		
		//widths
		r = _r * renderScl * lengthProg;
		baseMidW = r * 0.8571428571428572;//(6 / 7);
		midW = r * 1.0 / 2.0;
		tipMidW = r * midWidthMod;
		
		// (sin a, -cos a) is direction a turned a quarter turn toward negative angles, times the
		// width. Adding it traces one side of the outline and subtracting it traces the other.
		baseOffset.x = Math.sin(baseAng) * r;
		baseOffset.y = -Math.cos(baseAng) * r;
		baseMidOffset.x = Math.sin(baseMidAng) * baseMidW;
		baseMidOffset.y = -Math.cos(baseMidAng) * baseMidW;
		midOffset.x = Math.sin(midAng) * midW;
		midOffset.y = -Math.cos(midAng) * midW;
		tipMidOffset.x = Math.sin(tipMidAng) * tipMidW;
		tipMidOffset.y = -Math.cos(tipMidAng) * tipMidW;
		
		Graphics g = this.graphics;
		g.clear();
		g.beginFill(fillColor);
		if (_hasBase) { 
			if (_semiCircleBase) {
				for (int n = 0; n < NUM_FUZZBASE_SEMI_CIRCLE_POINTS; n++) {
					// The 12 points sweep from baseAng - 90° through the back of the base to
					// baseAng - 270°. The first point equals basePos + baseOffset and the last
					// basePos - baseOffset, matching where the strand outline starts and ends.
					double ang = (-Math.PI / 2) - ((n / (double)(NUM_FUZZBASE_SEMI_CIRCLE_POINTS - 1)) * Math.PI) + baseAng;
					if (n == 0) {
						g.moveTo(basePos.x + Math.cos(ang) * r, basePos.y + Math.sin(ang) * r);
					} else {
						g.lineTo(basePos.x + Math.cos(ang) * r, basePos.y + Math.sin(ang) * r);
					}
				}
			} else {
				g.drawCircle(basePos.x, basePos.y, r);
			}
		}		
		
		g.beginFill(fillColor);
		// The outline starts at the base's offset side, reaches the tip point and returns to the
		// opposite base side; the fill closes the shape across the base.
		g.moveTo(basePos.x + baseOffset.x, basePos.y + baseOffset.y);
		g.curveTo(baseHandlePos.x + baseMidOffset.x, baseHandlePos.y + baseMidOffset.y, midPt.x + midOffset.x, midPt.y + midOffset.y);
		g.curveTo(tipHandlePos.x + tipMidOffset.x, tipHandlePos.y + tipMidOffset.y, tipPos.x, tipPos.y);
		
		g.curveTo(tipHandlePos.x - tipMidOffset.x, tipHandlePos.y - tipMidOffset.y, midPt.x - midOffset.x, midPt.y - midOffset.y);
		g.curveTo(baseHandlePos.x - baseMidOffset.x, baseHandlePos.y - baseMidOffset.y, basePos.x - baseOffset.x, basePos.y - baseOffset.y);
		
	}	
	
}
