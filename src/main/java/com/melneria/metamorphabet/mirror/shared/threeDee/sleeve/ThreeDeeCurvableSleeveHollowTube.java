/*
 * Models a hollow tube as a chain of half-disc arcs with one colour per segment between
 * neighbours, drawn whole by customRender or as grouped strips. For strips, one of the
 * initSegmentBreaks methods builds the break list first. prepareRangeRender then locates the arcs,
 * and renderSegmentFromIndexToGraphics outlines each strip into a caller's Graphics. A strip
 * outline runs along an arc's edge points, then the inner arcs' top points, then the closing arc's
 * edge reversed, then back along the bottom points.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee.sleeve;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.DrawUtil;

public class ThreeDeeCurvableSleeveHollowTube extends ThreeDeePart {
	//a collection of ThreeDeeVirtualDiscFixedArc
	protected int _numDiscs;
	private int _numDiscPts;
	CustomArray<ThreeDeeVirtualDiscFixedArc> discs;
	/**
	 * One entry per gap between neighbouring discs, numDiscs - 1 in all, white by default.
	 */
	protected IntArray segmentColors;
	/**
	 * Disc indices where strips begin and end; strip i runs from entry i to entry i+1, so this
	 * must exist before any range call.
	 */
	IntArray _segmentBreaks;

	
	public ThreeDeeCurvableSleeveHollowTube () { }
	
	public ThreeDeeCurvableSleeveHollowTube (ThreeDeePoint aPt, int numDiscs, int numDiscPts) {
		if (getClass() == ThreeDeeCurvableSleeveHollowTube.class) {
			initializeThreeDeeCurvableSleeveHollowTube(aPt, numDiscs, numDiscPts);
		}
	}
	
	protected void initializeThreeDeeCurvableSleeveHollowTube (ThreeDeePoint aPt, int numDiscs, int numDiscPts) {
		super.initializeThreeDeePart(aPt);
		
		_numDiscPts = numDiscPts;
		discs = new CustomArray<ThreeDeeVirtualDiscFixedArc>();
		_numDiscs = numDiscs;
		for (int n = 0; n < numDiscs; n++) {
			ThreeDeeVirtualDiscFixedArc disc = new ThreeDeeVirtualDiscFixedArc(anchorPoint, 10, numDiscPts, 0, Math.PI);
			discs.push(disc);
		}
		segmentColors = new IntArray();
		for (int n = 0; n < numDiscs - 1; n++) { segmentColors.set(n, 0xffffff); }
	}
	
	public ThreeDeeVirtualDiscFixedArc getSegment (int i) { return discs.get(i); }
	
	@Override
	public void setColor (int colr) {
		for (int n = 0; n < _numDiscs - 1; n++) { segmentColors.set(n, colr); }
	}
	
	public void setSegPos (int i, double ix, double iy, double iz) {
		ThreeDeeVirtualDiscFixedArc disc = discs.get(i);
		disc.setPos(ix, iy, iz);
	}
	public void setSegRad (int n, double val) {
		ThreeDeeVirtualDiscFixedArc disc = discs.get(n);
		disc.setRad(val);
	}
	public void setSegOrient (int i, Vector3D orientVec) {
		ThreeDeeVirtualDiscFixedArc disc = discs.get(i);
		disc.setOrientation(orientVec);
	}
	public void setSegColor (int i, int colr) { segmentColors.set(i, colr); }
	public int getSegColor (int n) { return segmentColors.get(n); }
	//===RENDER
	
	//segment group rendering
	public void initSegmentBreaksByColor () {
		_segmentBreaks = new IntArray();
		for (int n = 0; n < _numDiscs; n++) {
			boolean makeBreak = false;
			if (n == 0 || n == _numDiscs - 1) { makeBreak = true; }
			if (!makeBreak) { if (segmentColors.get(n) != segmentColors.get(n - 1) ) { makeBreak = true; } }
			if (makeBreak) { _segmentBreaks.push(n); }
		}
	}
	/**
	 * Breaks every segsPerStrip discs from 0; the last disc is a break only when its index is a
	 * multiple, e.g. 10 discs by 3 give 0, 3, 6, 9.
	 */
	public void initSegmentBreaksByFrequency (int segsPerStrip) {
		_segmentBreaks = new IntArray();
		for (int n = 0; n < _numDiscs; n += segsPerStrip) { _segmentBreaks.push(n); }
	}


	
	public void prepareRangeRender (ThreeDeeTransform trans) {
		for (int n = 0; n < _numDiscs; n++) {
			ThreeDeeVirtualDiscFixedArc disc = discs.get(n);
			disc.customLocate(trans);
			// The flag marks break discs, whose edge points the strip outline uses; inner discs
			// contribute only top and bottom points.
			disc.updateForRender(trans, (_segmentBreaks.indexOf(n) != Globals.NOT_FOUND));
		}
	}
	public int getNumGroupedSegments () { return _segmentBreaks.length - 1; }
	public ThreeDeeVirtualDiscFixedArc getGroupedSegmentCenter (int i) {
		// Picks the disc halfway between the strip's breaks, e.g. breaks 2 and 6 give disc 4.
		return getSegment( Globals.round( (_segmentBreaks.get(i) + _segmentBreaks.get(i + 1) ) / 2) );
	}
	public int getStripeSegmentInitIndex (int i) { return _segmentBreaks.get(i); }
	
	/**
	 * Adds one strip outline to g without clearing it, so prepareRangeRender must run first for
	 * the points to be current.
	 */
	public void renderSegmentFromIndexToGraphics (Graphics g, int segIndex) {
		int initSegIndx = _segmentBreaks.get(segIndex);
		int endSegIndx = _segmentBreaks.get(segIndex + 1);
		g.beginFill(segmentColors.get(initSegIndx));
		ThreeDeeVirtualDiscFixedArc disc = discs.get(initSegIndx);
		DrawUtil.drawPointChain(g, disc.edgeRenderPoints.getPoints());
		for (int n = initSegIndx + 1; n < endSegIndx; n++) {
			disc = discs.get(n);
			g.lineTo(disc.topPoint.x, disc.topPoint.y);
		}
		disc = discs.get(endSegIndx);
		DrawUtil.drawReversePointChain(g, disc.edgeRenderPoints.getPoints(), false);
		for (int p = endSegIndx - 1; p > initSegIndx; p--) {
			disc = discs.get(p);
			g.lineTo(disc.btmPoint.x, disc.btmPoint.y);
		}
	}
	
	//whole-tube rendering
	public void customRender (ThreeDeeTransform trans) { customRender(trans, 1); }
	
	public void customRender (ThreeDeeTransform trans, int stackDir) {
		int n;
		for (n = 0; n < _numDiscs; n++) {
			int indx;
			// stackDir 1 walks discs first to last, any other value last to first; colours are
			// still read by loop position n.
			if (stackDir == 1) { indx = n; } else { indx =  _numDiscs - n - 1; }
			ThreeDeeVirtualDiscFixedArc disc = discs.get(indx);
			disc.customLocate(trans);
			disc.updateForRender(trans, (n == 0 || n == _numDiscs - 1 || segmentColors.get(n) != segmentColors.get(n - 1)));
		}
		Graphics g = graphics;
		g.clear();
		int numDiscs = discs.getLength();
		int lastLoopInit = 0;
		g.beginFill(segmentColors.get(0));
		ThreeDeeVirtualDiscFixedArc disc = discs.get(stackDir == 1 ? 0 : _numDiscs - 1);
		DrawUtil.drawPointChain(g, disc.edgeRenderPoints.getPoints());
		for (n = 1; n < _numDiscs; n++) {
			int indx;
			if (stackDir == 1) { indx = n; } else { indx =  _numDiscs - n - 1; }
			ThreeDeeVirtualDiscFixedArc discPt = discs.get(indx);
			int colr = segmentColors.get(n);
			int lastColor = segmentColors.get(n - 1);
			boolean sameColor;
			if (colr == lastColor) { sameColor = true; } else { sameColor = false; }
			// While the colour holds and the last disc isn't reached, the outline only extends
			// along the top.
			if ((n != numDiscs - 1) && (sameColor)) {
				//draw to next point
				g.lineTo(discPt.topPoint.x, discPt.topPoint.y);
			} else {
				//draw half disc point, then back along the bottom edge
				DrawUtil.drawReversePointChain(g, discPt.edgeRenderPoints.getPoints(), false);
				// Closes the strip by walking bottom points back to, but not including, the disc
				// that opened it.
				for (int p = n - 1; p > lastLoopInit; p--) {
					int i;
					if (stackDir == 1) { i = p; } else { i =  _numDiscs - p - 1; }
					ThreeDeeVirtualDiscFixedArc discPtCheck = discs.get(i);
					g.lineTo(discPtCheck.btmPoint.x, discPtCheck.btmPoint.y);
				}
				lastLoopInit = n;
				// Unless this is the last disc, the closing disc also opens the next strip in the
				// new colour.
				if (n != numDiscs - 1) {
					g.beginFill(segmentColors.get(n));
					DrawUtil.drawPointChain(g, discPt.edgeRenderPoints.getPoints(), true);
				}
			}
		}
	}
	
}
