/*
 * Builds a tube from a chain of discs. Setters place the discs along a spine, either through
 * setSpine, setSpineFromBezierEdgePair or the per-segment setters, and customRender draws them.
 * Rendering locates every disc, joins each neighbouring pair by tangent lines on both sides, fills
 * the quads between those lines in the body colour, then restacks the visible discs. When discs
 * are hidden, the middle ones are never children but still carry position and radius for the
 * tangent maths.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee.sleeve;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeMaths;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.curveHandlers.CurveHandler;
import com.melneria.metamorphabet.mirror.util.point2d.PointPair;

public class ThreeDeeCurvableSleeveDisc extends ThreeDeePart {
	//a sleeve constructed from a chain of discs, filled between their tangent edges
	int _bodyColor;
	/**
	 * Kept in spine order; neighbouring entries define each filled segment of the skin.
	 */
	CustomArray<ThreeDeeDisc> discs;
	public int numDiscs;
	
	public ThreeDeeCurvableSleeveDisc () { }
	
	public ThreeDeeCurvableSleeveDisc (ThreeDeePoint aPt, int nDiscs) {
		this(aPt, nDiscs, false);
	}
	public ThreeDeeCurvableSleeveDisc (ThreeDeePoint aPt, int nDiscs, boolean hideDiscs) {
		// Only the exact class initializes here, so a subclass can run the initializer from its
		// own constructor without it running twice.
		if (getClass() == ThreeDeeCurvableSleeveDisc.class) {
			initializeThreeDeeCurvableSleeveDisc(aPt, nDiscs, hideDiscs);
		}
	}
	
	protected void initializeThreeDeeCurvableSleeveDisc (ThreeDeePoint aPt, int nDiscs) {
		initializeThreeDeeCurvableSleeveDisc(aPt, nDiscs, false);
	}
	protected void initializeThreeDeeCurvableSleeveDisc (ThreeDeePoint aPt, int nDiscs, boolean hideDiscs) {
		super.initializeThreeDeePart(aPt);
		discs = new CustomArray<ThreeDeeDisc>();
		numDiscs = nDiscs;
		for (int n = 0; n < numDiscs; n++) {
			ThreeDeeDisc disc = new ThreeDeeDisc(anchorPoint, 10);
			discs.push(disc);
			// With hideDiscs only the two end discs become children and get drawn; the others stay
			// in the array for positions and tangents.
			if (!hideDiscs || n == 0 || n == numDiscs - 1) { addChild(disc); }
		}
	}
	
	@Override
	public void setColor (int colr) {
		_bodyColor = colr;
		int length = discs.getLength();
		for (int n = 0; n < length; n++) {
			ThreeDeeDisc disc = discs.get(n);
			disc.setColor(colr);
		}
	}
	
	public void setSpine (BezierPath spineBez, CurveHandler widthHandler) {
		setSpine(spineBez, widthHandler, false);
	}
	
	/**
	 * Samples the spine at even fractions, e.g. 5 discs give 0, 0.25, 0.5, 0.75, 1. The path's y
	 * becomes the disc's Z, so the spine lies in the X-Z plane, and widthHandler maps the same
	 * fraction to the radius.
	 */
	public void setSpine (BezierPath spineBez, CurveHandler widthHandler, boolean doNormalize) {
		for (int n = 0; n < numDiscs; n++) {
			double frac = (double)n / (numDiscs - 1);
			CGPoint pt;
			if (doNormalize) {
				pt = spineBez.getNormalizedPointAtFrac(frac);
			} else {
				pt = spineBez.getPointAtFrac(frac);
			}
			ThreeDeeDisc disc = discs.get(n);
			disc.r = widthHandler.getVal(frac);
			disc.setAX(pt.x);
			disc.setAZ(pt.y);
		}
	}
	
	public void setSpineFromBezierEdgePair (BezierPath frontBezEdge, BezierPath backBezEdge) {
		setSpineFromBezierEdgePair(frontBezEdge, backBezEdge, null);
	}
	public void setSpineFromBezierEdgePair (BezierPath frontBezEdge, BezierPath backBezEdge, CurveHandler distroHandler) {
		// Discs are spaced along X up to the mean of the two edges' max X.
		double totalLength = (frontBezEdge.getMaxX() + backBezEdge.getMaxX()) / 2;
	
		for (int n = 0; n < numDiscs; n++) {
			double frac = (double)n / (numDiscs - 1);
			// distroHandler can remap the even fractions to bunch discs along the edges.
			if (distroHandler != null) { frac = distroHandler.getVal(frac); }
			double distFront = frontBezEdge.getYForXFrac(frac);
			double distBack = backBezEdge.getYForXFrac(frac);
			// Each disc spans the gap between the edges: front 10 and back -4 give radius 7
			// centred at Z 3.
			double discR = Math.abs(distFront - distBack) / 2;
			// Where the edges meet, the radius is held at 0.001 so it never reaches zero.
			if (discR < 0.001) { discR = 0.001; }
			double discOffset = (distFront + distBack) / 2;
			
			ThreeDeeDisc disc = discs.get(n);
			disc.r = discR;
			disc.setAZ(discOffset);
			disc.setAX(totalLength * frac);
		}
	}
	
	public void setSegPos (int i, double ix, double iy, double iz) {
		ThreeDeeDisc disc = discs.get(i);
		disc.setAX(ix);
		disc.setAY(iy);
		disc.setAZ(iz);
	}
	public void setSegRad (int n, double val) {
		ThreeDeeDisc disc = discs.get(n);
		disc.r = val;
	}
	public void setSegOrient (int i, Vector3D orientVec) {
		ThreeDeeDisc disc = discs.get(i);
		disc.setOrientData(orientVec);
	}
	
	public void customRender (ThreeDeeTransform trans) {
		customRender(trans, false);
	}
	
	public void customRender (ThreeDeeTransform trans, boolean doTrace) {
		// Discs are located before any tangent is taken, since the tangent lines are computed from
		// their positions.
		int length = discs.getLength();
		for (int n = 0; n < length; n++) {
			ThreeDeeDisc discPt = discs.get(n);
			discPt.customLocate(trans);
			discPt.customRender(trans);
		};
		PointArray leftPts = new PointArray();
		PointArray rightPts = new PointArray();
		int n;
		for (n = 0; n < numDiscs - 1; n++) {
			ThreeDeeDisc discA = discs.get(n);
			ThreeDeeDisc discB = discs.get(n + 1);
			PointPair leftTanPts = ThreeDeeMaths.getApproxTangentDiscToDiscThreeDee(discA, discB, -1);
			PointPair rightTanPts = ThreeDeeMaths.getApproxTangentDiscToDiscThreeDee(discA, discB, 1);
			// Each pair adds two points per side, so 3 discs give 4 points per side: tangent start
			// and end for each pair.
			int i = n * 2;
			leftPts.set(i, leftTanPts.pointA);
			leftPts.set(i + 1, leftTanPts.pointB);
			rightPts.set(i, rightTanPts.pointA);
			rightPts.set(i + 1, rightTanPts.pointB);
		}
		Graphics g = graphics;
		g.clear();
		// Quads join consecutive points, so 4 points per side give 3 quads: two along tangents and
		// one across the middle disc.
		int numPts = rightPts.length - 1;
		for (n = 0; n < numPts; n++) {
			int p = n + 1;
			g.beginFill(_bodyColor);
			g.moveTo(leftPts.get(n).x, leftPts.get(n).y);
			g.lineTo(leftPts.get(p).x, leftPts.get(p).y);
			g.lineTo(rightPts.get(p).x, rightPts.get(p).y);
			g.lineTo(rightPts.get(n).x, rightPts.get(n).y);
		}
		// Runs after the discs rendered this frame, so the side each reports is current.
		updateDiscDepths();
	}
	
	public void shiftX (double ox) {
		int length = discs.getLength();
		for (int n = 0; n < length; n++) {
			ThreeDeeDisc disc = discs.get(n);
			disc.setAX(disc.getAX() + ox);
		}
	}
	public void shiftZ (double oz) {
		int length = discs.getLength();
		for (int n = 0; n < length; n++) {
			ThreeDeeDisc disc = discs.get(n);
			disc.setAZ(disc.getAZ() + oz);
		}
	}
	
	public void setColors (int capA, int body, int capB) {
		_bodyColor = body;
		int length = discs.getLength();
		for (int n = 0; n < length; n++) {
			ThreeDeeDisc disc = discs.get(n);
			disc.setColor(body);
		}
		// Every disc first gets the body colour, then the end discs get their caps; with a single
		// disc the second call wins.
		discs.get(0).setColors(capA, body);
		discs.get(discs.getLength() - 1).setColors(body, capB);
	}
	
	
	//===UTIL
	//discs facing one way go to the back, the others keep their chain order
	private void updateDiscDepths () {
		int childIndex = 0;
		for (int n = 0; n < numDiscs; n++) {
			ThreeDeeDisc disc = discs.get(n);
			// Hidden discs are skipped, so they take no slot.
			if (disc.getParent() == this) {
				int targetIndex;
				if (disc.getSideCheck() == 1) {
					targetIndex = 0;
				} else {
					targetIndex = childIndex;
				}
				if (disc != disc.getParent().getChildAt(targetIndex)) {
					setChildIndex(disc, targetIndex);
				}
				childIndex++;
			}
		}
	}
	
	//===DATA
	public ThreeDeeDisc getDisc (int i) { return discs.get(i); }
	
}
