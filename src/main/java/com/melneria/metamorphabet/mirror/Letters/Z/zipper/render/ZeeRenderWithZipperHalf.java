/*
 * Builds and draws one half of a zipper Z as a thin 3D slab following a node strip's inner and
 * outer edges, plus a row of round teeth along its inner edge. Four point sets hold the inner and
 * outer edges on the near and far planes. Construction stitches them into quads per segment and a
 * cap at the first node, all sharing those point objects. In each frame prepareSides must come
 * first, refilling the points from the strip and locating them for a transform; render then draws
 * the quads onto whatever targets the owner has set.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zipper.render;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.ThreeDeePointSet;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.Z.zees.ZeeNodeStrip;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePartAlias;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class ZeeRenderWithZipperHalf extends ThreeDeePartAlias {

	/**
	 * Teeth sit on every second node of the inner edge.
	 */
	private static final int TOOTH_FREQ = 2;
	
	private int _dir;
	
	private CustomArray<ThreeDeeLooseShape> _nearSides;
	private CustomArray<ThreeDeeLooseShape> _outerSides;
	private CustomArray<ThreeDeeLooseShape> _farSides;
	private CustomArray<ThreeDeeLooseShape> _allSides;
	
	public ThreeDeeLooseShape cap;
	
	CustomArray<ThreeDeeCircle> _teeth;
	
	private ThreeDeePointSet innerPointsNear;
	private ThreeDeePointSet innerPointsFar;
	private ThreeDeePointSet outerPointsNear;
	private ThreeDeePointSet outerPointsFar;
	
	private int toothOffset;
	
	private ZeeNodeStrip _zipperStrip;
	private int numPts;
	private int numSegs;
	private int numTeeth;
	
	private double _thickness;
	
	private boolean _teethVisible;
	
	public ZeeRenderWithZipperHalf() { super(); }
	public ZeeRenderWithZipperHalf(ThreeDeePoint aPt, ZeeNodeStrip zipperStrip, double thickness, int side, Palette pal, int toothColr) {
		if (getClass() == ZeeRenderWithZipperHalf.class) {
			initializeZeeRenderWithZipperHalf(aPt, zipperStrip, thickness, side, pal, toothColr);
		}
	}
	protected void initializeZeeRenderWithZipperHalf (ThreeDeePoint aPt, ZeeNodeStrip zipperStrip, double thickness, int side, Palette pal, int toothColr) {
		super.initializeThreeDeePartAlias(aPt);
		_dir = side;
		
		// The two halves start their teeth one node apart so their rows interleave.
		toothOffset = side == -1 ? 0 : 1;
		
		_zipperStrip = zipperStrip;
		numPts = _zipperStrip.getNumPts();
		numSegs = numPts - 1;
		
		outerPointsNear = ThreeDeePointSet.make(anchorPoint, numPts, true);
		outerPointsFar = ThreeDeePointSet.make(anchorPoint, numPts, true);
		innerPointsNear = ThreeDeePointSet.make(anchorPoint, numPts, true);
		innerPointsFar = ThreeDeePointSet.make(anchorPoint, numPts, true);
		_thickness = thickness;
		
		_allSides = new CustomArray<ThreeDeeLooseShape>();
		_nearSides = new CustomArray<ThreeDeeLooseShape>();
		_outerSides= new CustomArray<ThreeDeeLooseShape>();
		_farSides = new CustomArray<ThreeDeeLooseShape>();
		
		ThreeDeeLooseShape nearSide;
		ThreeDeeLooseShape outerSide;
		ThreeDeeLooseShape farSide;
		
		int foreColrA = pal.getColor("face");
		int sideColrA = pal.getColor("side");
		int innerColrA = pal.getColor("inner");
		
		// Each segment n joins nodes n and n+1 into three quads: a near face from inner to outer
		// on the near plane, a far face on the far plane, and an outer edge from outer far to
		// outer near; a 10-node strip gives 9 of each.
		for (int n = 0; n < numSegs; n++) {
			nearSide = getStripe(n, innerPointsNear, outerPointsNear);
			farSide = getStripe(n, innerPointsFar, outerPointsFar);
			outerSide = getStripe(n, outerPointsFar, outerPointsNear);
			_allSides.push(nearSide);
			_allSides.push(outerSide);
			_allSides.push(farSide);
			_nearSides.push(nearSide);
			_outerSides.push(outerSide);
			_farSides.push(farSide);
			
			outerSide.sideFlip = side;
			farSide.sideFlip = side;
			
			nearSide.setColor(foreColrA);
			outerSide.setColors(innerColrA, sideColrA);
			farSide.setColor(innerColrA);
		}
		// The cap closes the slab at node 0 across all four edges.
		cap = new ThreeDeeLooseShape(new CustomArray<ThreeDeePoint>(new ThreeDeePoint[]{ innerPointsNear.get(0), innerPointsFar.get(0), outerPointsFar.get(0), outerPointsNear.get(0) }));
		cap.setColors(innerColrA, sideColrA);
		cap.sideFlip = _dir;
		
		_allSides.push(cap);
		
		_teeth = new CustomArray<ThreeDeeCircle>();
		// Low-end devices get coarser circles while the teeth are built; resolution is set back to
		// 1 afterwards so circles made later are not affected.
		if (Globals.iPadEquivalent <= 2) { Graphics.setDefaultCircleResolution(.25); }
		ThreeDeeCircle tooth;
		// With 10 nodes, side -1 gets 5 teeth on inner nodes 1, 3, 5, 7, 9 and side 1 gets 4 teeth
		// on nodes 2, 4, 6, 8; the one fewer tooth for side 1 keeps its last index inside the
		// strip.
		numTeeth = ((side == 1) ? -1 : 0) + Globals.floor(numPts / 2.0);
		for (int n = 0; n < numTeeth; n++) {
			tooth = new ThreeDeeCircle(anchorPoint, 7);
			tooth.setAY(-thickness / 2);
			tooth.setColor(toothColr);
			_teeth.push(tooth);
		}
		Graphics.setDefaultCircleResolution(1);
		// Reversing changes only the order in which render draws this half's outer sides.
		if (_dir == -1) {
			_outerSides.reverse();
		}
	}
	/**
	 * The quad runs up the first set from n to n+1 and back down the second, holding the point
	 * objects themselves, so it moves whenever those points are relocated.
	 */
	private ThreeDeeLooseShape getStripe (int n, ThreeDeePointSet upArr, ThreeDeePointSet downArr) {
		return new ThreeDeeLooseShape(new CustomArray<ThreeDeePoint>(new ThreeDeePoint[]{ upArr.get(n), upArr.get(n + 1), downArr.get(n + 1), downArr.get(n) }));
	}
	public CustomArray<ThreeDeeLooseShape> getFaceSides() { return _nearSides; }
	public CustomArray<ThreeDeeLooseShape> getInnerSides() { return _farSides; }
	public CustomArray<ThreeDeeLooseShape> getOuterSides() { return _outerSides; }
	public CustomArray<ThreeDeeCircle> getTeeth() { return _teeth; }
	
	public void prepareSides(ThreeDeeTransform trans) {
		
		PointArray outerPoints = _zipperStrip.getOuterNodePositions().getPoints();
		PointArray innerPoints = _zipperStrip.getInnerNodePositions().getPoints();
		
		CGPoint outerPt;
		CGPoint innerPt;
		// Strip coordinates map x to x and y to negative z, with the near plane at y =
		// -thickness/2 and the far plane at +thickness/2; the strip's point sets must hold at
		// least numPts points.
		for (int n = 0; n < numPts; n++) {
			outerPt = outerPoints.get(n);
			innerPt = innerPoints.get(n);
			outerPointsNear.setPoint(n, outerPt.x, -_thickness / 2, -outerPt.y); 
			outerPointsFar.setPoint(n, outerPt.x, _thickness / 2, -outerPt.y);
			innerPointsNear.setPoint(n, innerPt.x, -_thickness / 2, -innerPt.y);
			innerPointsFar.setPoint(n, innerPt.x, _thickness / 2, -innerPt.y);
		}
		
		outerPointsNear.customLocate(trans);
		outerPointsFar.customLocate(trans);
		innerPointsNear.customLocate(trans);
		innerPointsFar.customLocate(trans);
		
		// Teeth are placed and rendered here rather than in render, and only while visible; their
		// y was fixed at the near plane when they were built.
		if (_teethVisible) {
			ThreeDeeCircle tooth;
			for (int n = 0; n < numTeeth; n++) {
				innerPt = innerPoints.get(n * TOOTH_FREQ + toothOffset + 1);
				tooth = _teeth.get(n);
				tooth.setAX(innerPt.x);
				tooth.setAZ(-innerPt.y);
				tooth.customLocate(trans);
				tooth.customRender(trans);
			}
		}
	}
	/**
	 * Draws outer sides, near faces, far faces, then the cap; the owner chooses each shape's
	 * layer, so this order matters only among shapes that share a layer.
	 */
	public void render() {
		ThreeDeeLooseShape side;
		int outerCount = _outerSides.getLength();
		for (int i = 0; i < outerCount; i++) {
			side = _outerSides.get(i);
			side.drawShape(false);
		}
		int nearCount = _nearSides.getLength();
		for (int i = 0; i < nearCount; i++) {
			side = _nearSides.get(i);
			side.drawShape(false);
		}
		int farCount = _farSides.getLength();
		for (int i = 0; i < farCount; i++) {
			side = _farSides.get(i);
			side.drawShape(false);
		}
		cap.drawShape(false);
	}
	public void setTeethVisible(boolean boo) {
		_teethVisible = boo;
	}
}
