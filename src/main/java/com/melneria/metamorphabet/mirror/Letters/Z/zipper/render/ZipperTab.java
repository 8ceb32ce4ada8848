/*
 * Builds and draws a zipper pull tab from two scaled weighted Bezier paths, the "headUpper" and
 * "headLower" outlines. Each outline is turned into two halves that are mirrored across Z and
 * built around a separate form anchor. The upper halves draw into this part's own graphics and the
 * lower halves into aftLayer, a separate Shape that an owner can stack elsewhere. Each
 * customRender copies the incoming transform and adds a Y swivel. It then shifts the form anchor
 * for that swivel and relocates and redraws all four halves. The arrays, transform and anchor are
 * set only in the initializer, so rendering needs a fully initialized tab.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zipper.render;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeUtil;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class ZipperTab extends ThreeDeePart {

	private CustomArray<ThreeDeeLooseShape> formHalvesBase, formHalvesTop;
	public Shape aftLayer;

	private ThreeDeePoint _formAnchor;

	private double _length;

	private ThreeDeeTransform _localTrans;

	private int _fillColor;

//constructor
	public ZipperTab(){}
	public ZipperTab(ThreeDeePoint aPt, double lngth, double scl, int colr) {
		// Only an exact ZipperTab runs the initializer here; for a subclass this constructor
		// leaves every field unset, so the subclass's own setup has to call initializeZipperTab.
		if (getClass() == ZipperTab.class) {
			initializeZipperTab(aPt, lngth, scl, colr);
		}
	}
	protected void initializeZipperTab(ThreeDeePoint aPt, double lngth, double scl, int colr) {
		super.initializeThreeDeePart(aPt);

		_length = lngth;
		_localTrans = new ThreeDeeTransform();
		// The halves are built around this separate point rather than anchorPoint, and
		// customRender overwrites its x and z on every frame.
		_formAnchor = new ThreeDeePoint(anchorPoint);
		_fillColor = colr;

		BezierPath pathUpper = DataManager.getWeightedBezierPath("Z_zipperHead", "headUpper");
		pathUpper.scalePoints(scl);
		BezierPath pathLower = DataManager.getWeightedBezierPath("Z_zipperHead", "headLower");
		pathLower.scalePoints(scl);
		// roundDistroToScale(2) is applied to both paths only when iPadEquivalent is at least 4.
		if (Globals.iPadEquivalent >= 4) {
			pathUpper.roundDistroToScale(2);
			pathLower.roundDistroToScale(2);
		}
		
		// Each pair uses one path with the Z axis passed as +1 and then -1, giving two mirrored
		// halves of the same outline.
		formHalvesTop = new CustomArray<ThreeDeeLooseShape>(new ThreeDeeLooseShape[]{
			new ThreeDeeLooseShape(ThreeDeeUtil.getShapePointsFromWeightedBezierPath(_formAnchor, pathUpper, Globals.axisX(1), Globals.axisZ(1))),
			new ThreeDeeLooseShape(ThreeDeeUtil.getShapePointsFromWeightedBezierPath(_formAnchor, pathUpper, Globals.axisX(1), Globals.axisZ(-1)))
		});
		formHalvesBase = new CustomArray<ThreeDeeLooseShape>(new ThreeDeeLooseShape[]{
			new ThreeDeeLooseShape(ThreeDeeUtil.getShapePointsFromWeightedBezierPath(_formAnchor, pathLower, Globals.axisX(1), Globals.axisZ(1))),
			new ThreeDeeLooseShape(ThreeDeeUtil.getShapePointsFromWeightedBezierPath(_formAnchor, pathLower, Globals.axisX(1), Globals.axisZ(-1)))
		});

		int topCount = formHalvesTop.getLength();
		for (int i = 0; i < topCount; i++) {
			ThreeDeeLooseShape half = formHalvesTop.get(i);
			half.setColor(_fillColor);
			half.setDrawTarget(graphics);
		}
		// aftLayer has to exist before the loop below, because the lower halves take its graphics
		// as their draw target.
		aftLayer = new Shape();
		int baseCount = formHalvesBase.getLength();
		for (int i = 0; i < baseCount; i++) {
			ThreeDeeLooseShape half = formHalvesBase.get(i);
			half.setColor(_fillColor);
			half.setDrawTarget(aftLayer.graphics);
		}
	}

	public boolean hitTestPoint(double tx, double ty) {
			return hitTestPoint(tx, ty, false);
	}
	/**
	 * shapeFlag is ignored; a hit needs the global position of the anchor to lie strictly within
	 * 100 of (tx, ty), so an anchor at (50,50) and a point at (110,130) are exactly 100 apart and
	 * miss.
	 */
	public boolean hitTestPoint(double tx, double ty, boolean shapeFlag) {
		CGPoint globalCoords = localToGlobal(anchorPoint.vPoint());
		return Globals.pyt(globalCoords.x - tx, globalCoords.y - ty) < 100;
	}

	public void customRender(ThreeDeeTransform trans, double swivelRote) {
		formHalvesTop.get(0).setSideCheckIndices(1,2,3);
		graphics.clear();
		aftLayer.graphics.clear();
		// Line width follows the anchor's depth, so depth 0.5 gives width 1.5 on both layers.
		double lw = 3 * anchorPoint.depth;
		aftLayer.graphics.lineStyle(lw, _fillColor);
		graphics.lineStyle(lw, _fillColor);
		_localTrans.matchTransform(trans);

		_localTrans.insertRotation(Globals.roteY(swivelRote));
		// The anchor moves by the unswung tip at (_length, 0) minus that tip swung through
		// -swivelRote; at swivelRote 0 the two vectors match and the offset is (0, 0).
		CGPoint offset = Point2d.subtract(Point2d.getTempPoint(_length,0), Point2d.makeWithLengthAndAng(_length,-swivelRote));
		// The 2D offset lies in the horizontal plane, so its y goes into the anchor's z.
		_formAnchor.x = offset.x;
		_formAnchor.z = offset.y;
		_formAnchor.customLocate(_localTrans);

		int topCount = formHalvesTop.getLength();
		for (int i = 0; i < topCount; i++) {
			ThreeDeeLooseShape half = formHalvesTop.get(i);
			half.customLocatePoints(_localTrans);
			half.drawShape(false);
		}
		int baseCount = formHalvesBase.getLength();
		for (int i = 0; i < baseCount; i++) {
			ThreeDeeLooseShape half = formHalvesBase.get(i);
			half.customLocatePoints(_localTrans);
			half.drawShape(false);
		}
	}

	/**
	 * The tab itself is the hit target, tested through the distance check in hitTestPoint.
	 */
	public DisplayObject getHitForm() {
		return this;
	}
}
