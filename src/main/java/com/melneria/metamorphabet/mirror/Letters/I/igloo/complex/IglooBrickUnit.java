/*
 * Draws one block of a brick as six quadrilateral sides built from two four-point faces that it
 * shares with neighbouring units. assignPointsAndGenerateSides creates the sides, setColor stores
 * one color for each side, and setFade blends those stored colors toward a fade color, so setColor
 * must run before setFade. updateRender draws the sides still listed in _sidesToRender.
 * removeSide, restoreAllSides and unrestoreAllSides move sides in and out of that list but never
 * take them out of _sides.
 */
package com.melneria.metamorphabet.mirror.Letters.I.igloo.complex;

import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeElement;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class IglooBrickUnit extends ThreeDeeElement {

	//variables
	private CustomArray _sidesToRender;
	private CustomArray _sides;
	private CustomArray _facePointsA, _facePointsB;
	private IntArray _sideColors;
	private Shape _frontLayer;
	/**
	 * Holds the sides removed with restoreOnExpand, so they can be put back and taken out again as
	 * a group.
	 */
	CustomArray _restoreableSides;
	
	//references
	public IglooBrick parentBrick;
	
	//construction
	public IglooBrickUnit() { }
	public IglooBrickUnit(ThreeDeePoint aPt, Shape frontLayer) {
		if (getClass() == IglooBrickUnit.class) {
			initializeIglooBrickUnit(aPt, frontLayer);
		}
	}
	protected void initializeIglooBrickUnit(ThreeDeePoint aPt, Shape frontLayer) {
		super.initializeThreeDeeElement(aPt);
		_restoreableSides = new CustomArray();
		_frontLayer = frontLayer;
		_sides = new CustomArray();
		_sidesToRender = new CustomArray();
	}
	
	//simple interface
	public void assignPointsAndGenerateSides(CustomArray<ThreeDeePoint> faceA, CustomArray<ThreeDeePoint> faceB) {
		CustomArray sidePts;
		// Side positions matter: 0 and 1 join points 2-3 and 0-1 of both faces, 2 and 3 are the
		// end faces, and 4 and 5 join points 3-0 and 1-2. Side 2 lists face B's points in reverse,
		// so the two one-sided end faces wind in opposite directions. setColor and getDepthRef
		// rely on these indices.
		sidePts = new CustomArray(new CustomArray[]{
				new CustomArray(new ThreeDeePoint[]{faceB.get(2),faceB.get(3),faceA.get(3),faceA.get(2)}),
				new CustomArray(new ThreeDeePoint[]{faceB.get(0),faceB.get(1),faceA.get(1),faceA.get(0)}),
						//backside u
				new CustomArray(new ThreeDeePoint[]{faceB.get(3),faceB.get(2),faceB.get(1),faceB.get(0)}),
						//frontside u
				new CustomArray(new ThreeDeePoint[]{faceA.get(0),faceA.get(1),faceA.get(2),faceA.get(3)}),
				new CustomArray(new ThreeDeePoint[]{faceB.get(3),faceB.get(0),faceA.get(0),faceA.get(3)}),
				new CustomArray(new ThreeDeePoint[]{faceB.get(1),faceB.get(2),faceA.get(2),faceA.get(1)})
					});
		_facePointsA = faceA;
		_facePointsB = faceB;
		ThreeDeeLooseShape aSide;
		// the first side is drawn on the front layer, the rest on this element
		for (int n = 0; n < 6; n ++) {
			aSide = new ThreeDeeLooseShape((CustomArray)(sidePts.get(n)));
			aSide.setDrawTarget(n == 0 ? _frontLayer.graphics : graphics);
			aSide.oneSided = true;
			_sides.push(aSide);
			_sidesToRender.push(aSide);
		}
	}
	public ThreeDeeLooseShape getDepthRef() {
		// Side 1 is the side that setColor colors with innerColr.
		return (ThreeDeeLooseShape)(_sides.get(1));
	}
	public void setSourcePoints(CustomArray<ThreeDeePoint> facePtsA, CustomArray<ThreeDeePoint> facePtsB) {
		ThreeDeePoint srcPt, myPt;
		for (int n = 0; n < 4; n ++) {
			myPt = (ThreeDeePoint)(_facePointsA.get(n));
			srcPt = (facePtsA.get(n));
			// Each copied position is the source point plus its parent point, so these faces hold
			// summed positions rather than offsets; assignPointsAndGenerateSides must have run,
			// and both arrays need at least 4 points.
			myPt.x = srcPt.x + srcPt.getParentPoint().x;
			myPt.y = srcPt.y + srcPt.getParentPoint().y;
			myPt.z = srcPt.z + srcPt.getParentPoint().z;
		}
		for (int n = 0; n < 4; n ++) {
			myPt = (ThreeDeePoint)(_facePointsB.get(n));
			srcPt = (facePtsB.get(n));
			myPt.x = srcPt.x + srcPt.getParentPoint().x;
			myPt.y = srcPt.y + srcPt.getParentPoint().y;
			myPt.z = srcPt.z + srcPt.getParentPoint().z;
		}

	}

	public void updateRender() {
		Graphics g = graphics;
		// Only this element's graphics is cleared, so side 0, drawn on the front layer, is not
		// cleared here.
		g.clear();
		ThreeDeeLooseShape aSide;
		int count = _sidesToRender.getLength();
		for (int i = 0; i < count; i ++) {
			aSide = (ThreeDeeLooseShape)(_sidesToRender.get(i));
			aSide.drawShape(false);
		}
	}
	
	public void setColor(int colr, int fadeColor) {
		// Every side color except the top is colr blended with fadeColor by a fixed amount, from
		// 0.025 for the sides up to 0.4 for the inner side; the top keeps colr unchanged.
		int sideColr = ColorTools.blend(colr, fadeColor, 0.025);
		int outerColr = ColorTools.blend(colr, fadeColor, 0.075);
		int topColr = colr;
		int bottomColr = ColorTools.blend(colr, fadeColor, 0.15);
		int innerColr = ColorTools.blend(colr, fadeColor, 0.4);
		// The colors line up with the side indices: 0 outer, 1 inner, 2 and 3 side, 4 top, 5
		// bottom.
		_sideColors = new IntArray(outerColr, innerColr, sideColr, sideColr, topColr, bottomColr);
		ThreeDeeLooseShape side;
		int count = _sides.getLength();
		int i = 0;
		for (int j = 0; j < count; j ++) {
			side = (ThreeDeeLooseShape)(_sides.get(j));
			side.setColor(_sideColors.get(i));
			i ++;
		}
	}
	public void removeSide(int indx, boolean restoreOnExpand) {
		// The side is found by identity in the render list, so removing a side that is already
		// removed does nothing and does not remember it twice.
		int i = _sidesToRender.indexOf(_sides.get(indx));
		if (i != Globals.NOT_FOUND) {
			if (restoreOnExpand) {
				_restoreableSides.push(_sidesToRender.get(i));
			}
			_sidesToRender.splice(i, 1);
		}
	}
	public void restoreAllSides() {
		ThreeDeeLooseShape side;
		int count = _restoreableSides.getLength();
		for (int i = 0; i < count; i ++) {
			side = (ThreeDeeLooseShape)(_restoreableSides.get(i));
			// _restoreableSides is not emptied, so unrestoreAllSides can take the same sides out
			// again later.
			_sidesToRender.push(side);
		}
	}
	public void unrestoreAllSides() {
		ThreeDeeLooseShape side;
		int count = _restoreableSides.getLength();
		for (int i = 0; i < count; i ++) {
			side = (ThreeDeeLooseShape)(_restoreableSides.get(i));
			// Each remembered side is expected to be in the render list, as it is after
			// restoreAllSides.
			_sidesToRender.splice(_sidesToRender.indexOf(side), 1);
		}
	}
	
	//interface
	public void setFade(double prog, int fadeColr) {
		ThreeDeeLooseShape side;
		int i = 0;
		int count = _sides.getLength();
		for (int j = 0; j < count; j ++) {
			side = (ThreeDeeLooseShape)(_sides.get(j));
			// The blend starts from the colors stored by setColor, not from the sides' current
			// colors, so repeated calls with different prog values do not compound.
			side.setColor(ColorTools.blend(_sideColors.get(i), fadeColr, prog));
			i ++;
		}
	}
		
}
