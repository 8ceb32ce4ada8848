/*
 * Models a tube of numSegs + 1 discs placed along an orientation vector, with a coloured band
 * drawn between each pair of neighbouring discs. Disc positions and radii come from an Invoker or
 * from a Bezier path sampled at evenly spaced fractions. _segColors holds one colour per band, and
 * each disc's two face colours copy the bands on either side. Until showAllDiscs is called, an
 * inner disc is shown only where its two face colours differ. customRender renders each disc while
 * keeping its visibility, collects bridge points between neighbours, fills quads between the left
 * and right edges, and then updates depths.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeBridgeUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class ThreeDeeDiscLinearStack extends ThreeDeePart {
	public int numSegs;
	IntArray _segColors;
	protected CustomArray<ThreeDeeDisc> segDiscs;
	private boolean _showingAllDiscs;

	public ThreeDeeDiscLinearStack () {
	}


    public ThreeDeeDiscLinearStack(ThreeDeePoint aPoint, int nDiscs) {
		super();
		if (getClass() == ThreeDeeDiscLinearStack.class) {
			initializeThreeDeeDiscLinearStack(aPoint, nDiscs);
			}
    }

	protected void initializeThreeDeeDiscLinearStack(ThreeDeePoint aPoint, int nDiscs) {
		super.initializeThreeDeePart(aPoint);
		// nDiscs discs enclose nDiscs - 1 segments; for example, 5 discs give segments 0 to 3
		// between discs 0 to 4.
		numSegs = nDiscs - 1;
		segDiscs = new CustomArray<ThreeDeeDisc>();
		_segColors = new IntArray();
		for (int n = 0; n <= numSegs; n++) {
			ThreeDeeDisc disc = new ThreeDeeDisc(anchorPoint, 10);
			segDiscs.push(disc);
			// only the two end caps are shown initially
			disc.setVisible( n == 0 || n == numSegs);
			addFgClip(disc);
			if (n < numSegs) {
				_segColors.set(n, 0xffffff);
				}
			}
		}

	public void showAllDiscs() {
		for (int n = 0; n <= numSegs; n++) {
			ThreeDeeDisc disc = segDiscs.get(n);
			disc.setVisible(true);
			}
		_showingAllDiscs = true;
		}

	@Override
	public void setColor(int colr) {
		for (int n = 0; n < numSegs; n++) {
			setSegmentColor(n, colr);
			}
		}

	public void setColors(int capColrA, int midColr, int capColrB) {
		for (int n = 0; n < numSegs; n++) {
			setSegmentColor(n, midColr);
			}
		segDiscs.get(0).setColors(capColrA, midColr);
		segDiscs.get(numSegs).setColors(midColr, capColrB);
		}

	public void setSegmentColor(int n, int colr) {
		_segColors.set(n, colr);
		ThreeDeeDisc disc = segDiscs.get(n);
		ThreeDeeDisc nextDisc = segDiscs.get(n + 1);
		// Disc n sits before segment n and disc n + 1 after it. An end disc takes the segment
		// colour on both faces, and an inner disc takes the colours of the bands on each side.
		if (n == 0) {
			disc.setColors(colr, colr);
			nextDisc.setColors(colr, (n == numSegs - 1) ? colr : _segColors.get(n + 1));
			} else if (n == numSegs - 1) {
			disc.setColors(_segColors.get(n - 1), colr);
			nextDisc.setColors(colr, colr);
			} else {
			disc.setColors(_segColors.get(n - 1), colr);
			nextDisc.setColors(colr, _segColors.get(n + 1));
			}
		if (!_showingAllDiscs) {
			// A disc with equal face colours separates two bands of the same colour, so it is
			// hidden. The first cap, and the last cap for the final segment, stay visible whatever
			// their colours.
			disc.setVisible( (n == 0) || (disc.getColor(0) != disc.getColor(1)));
			nextDisc.setVisible( (n == numSegs - 1) || (nextDisc.getColor(0) != nextDisc.getColor(1)));
			}
		}

	public void setFunctionWidthAndXDistro(Invoker widthAndXFunc, Vector3D orientVec) {
		for (int n = 0; n <= numSegs; n++) {
			ThreeDeeDisc disc = segDiscs.get(n);
			// frac runs evenly from 0 to 1; for example, numSegs = 4 gives 0, 0.25, 0.5, 0.75 and
			// 1.
			double frac = (double) n / numSegs;
			// The returned point's x is the distance along orientVec, and the absolute value of
			// its y becomes the disc radius.
			widthAndXFunc.addFloat(frac);
			CGPoint pos = (CGPoint) widthAndXFunc.invokeAndReturn();
			Vector3D orientPos = orientVec.cloneThis();
			orientPos.scaleBy(pos.x);
			disc.setCoords(orientPos.x, orientPos.y, orientPos.z);
			disc.setOrientData(orientVec);
			disc.r = Math.abs(pos.y);
			}
		}

	public void setBezierWidths(BezierPath bezForm, Vector3D orientVec) {
		for (int n = 0; n <= numSegs; n++) {
			ThreeDeeDisc disc = segDiscs.get(n);
			double frac = (double) n / numSegs;
			CGPoint pos = bezForm.getNormalizedPointAtFrac(frac);
			Vector3D orientPos = orientVec.cloneThis();
			orientPos.scaleBy(pos.x);
			disc.setCoords(orientPos.x, orientPos.y, orientPos.z);
			disc.setOrientData(orientVec);
			disc.r = Math.abs(pos.y);
			}
		}

	public void customRender(ThreeDeeTransform trans) {
		int n;
		for (n = 0; n <= numSegs; n++) {
			ThreeDeeDisc disc = segDiscs.get(n);
			// Visibility is saved before the disc is located and rendered and restored afterwards,
			// so the stack's show or hide choice is what remains.
			boolean viz = disc.getVisible();
			disc.customLocate(trans);
			disc.customRender(trans);
			disc.setVisible(viz);
			}
		// collect the silhouette edge points bridging each pair of neighbouring discs
		PointArray leftPts = new PointArray();
		PointArray rightPts = new PointArray();
		for (n = 0; n < numSegs; n++) {
			ThreeDeeDisc discA = segDiscs.get(n);
			ThreeDeeDisc discB = segDiscs.get(n + 1);
			PointArray pts = ThreeDeeBridgeUtil.getBridgeDiscData(discA, discB);
			// Each neighbour pair adds two points to each side. Bridge points 0 and 1 go to the
			// left list, and 3 then 2 go to the right list.
			leftPts.push(pts.get(0));
			leftPts.push(pts.get(1));
			rightPts.push(pts.get(3));
			rightPts.push(pts.get(2));
			}
		Graphics g = graphics;
		g.clear();
		// With 2 * numSegs points per side, the loop fills numPts - 1 quads that join consecutive
		// points within one bridge and across neighbouring bridges.
		int numPts = numSegs * 2;
		for (n = 0; n < numPts - 1; n++) {
			int i = n;
			int j = i + 1;
			// The colour index is floor(n / 2); for example, n = 0 and 1 use segment 0, and n = 2
			// and 3 use segment 1.
			g.beginFill(_segColors.get(Globals.floor(n / 2.0)));
			CGPoint ptLi = leftPts.get(i);
			CGPoint ptLj = leftPts.get(j);
			CGPoint ptRi = rightPts.get(i);
			CGPoint ptRj = rightPts.get(j);
			g.moveTo(ptLi.x, ptLi.y);
			g.lineTo(ptLj.x, ptLj.y);
			g.lineTo(ptRj.x, ptRj.y);
			g.lineTo(ptRi.x, ptRi.y);
			}
		// Depths are updated only after all discs and bands have been drawn.
		updateDepths();
		}
	public ThreeDeeDisc getDisc(int i) {
		return segDiscs.get(i);
		}
	}
