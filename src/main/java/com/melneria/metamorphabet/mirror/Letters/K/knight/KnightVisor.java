/*
 * Builds a visor as a strip of quads joining a top arc and a bottom arc of points, each quad made
 * from consecutive points on both arcs. setRadiiAndOpenAngles places the points in local space.
 * customRender projects them with the swivel rotation added and moves each quad between the fore
 * and aft depth containers depending on which face it shows. Quads start in the fore container,
 * and their colours alternate by index.
 */
package com.melneria.metamorphabet.mirror.Letters.K.knight;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class KnightVisor extends ThreeDeePart {

	CustomArray<ThreeDeePoint> _topPoints;
	CustomArray<ThreeDeePoint> _btmPoints;
	CustomArray<ThreeDeeLooseShape> _sides;

	/**
	 * Shared by every instance; each arc holds numSegs+1 = 17 points.
	 */
	static int numSegs = 16;

	DepthContainer _containerAft;
	DepthContainer _containerFore;

	double _swivel;

	public KnightVisor() {
	}

	public KnightVisor(ThreeDeePoint aPoint, DepthContainer containerFore, DepthContainer containerAft) {
		super();
		if (getClass() == KnightVisor.class) {
			initializeKnightVisor(aPoint, containerFore, containerAft);
		}
	}
	protected void initializeKnightVisor(ThreeDeePoint aPoint, DepthContainer containerFore, DepthContainer containerAft) {
		super.initializeThreeDeePart(aPoint);
		_swivel = 0;

		_containerFore = containerFore;
		_containerAft = containerAft;

		_topPoints = new CustomArray<ThreeDeePoint>();
		_btmPoints = new CustomArray<ThreeDeePoint>();
		_sides = new CustomArray<ThreeDeeLooseShape>();
		for (int n = 0; n <= numSegs; n++) {
			_topPoints.push(new ThreeDeePoint(anchorPoint));
			_btmPoints.push(new ThreeDeePoint(anchorPoint));
		}
		for (int n = 0; n < numSegs; n++) {
			// Points run top n, bottom n, bottom n+1, top n+1, so every quad goes round its
			// outline in the same order.
			CustomArray<ThreeDeePoint> pts = new CustomArray<ThreeDeePoint>(new ThreeDeePoint[] {
				_topPoints.get(n), _btmPoints.get(n), _btmPoints.get(n + 1), _topPoints.get(n + 1)
			});
			ThreeDeeLooseShape side = new ThreeDeeLooseShape(pts);
			// Starting colours; setColors replaces them.
			side.setColors(
				(n % 2 == 0 ? 0x333333 : 0xffffff),
				(n % 2 == 0 ? 0 : 0x999999)
				);
			_containerFore.addPart(side);
			_sides.push(side);
		}
	}

	public void setRadiiAndOpenAngles(CGPoint radsTop, CGPoint radsBtm, double angTop, double angBtm) {
		for (int n = 0; n <= numSegs; n++) {
			ThreeDeePoint topPt = _topPoints.get(n);
			ThreeDeePoint btmPt = _btmPoints.get(n);
			// frac spans .0001 to .9999, not 0 to 1, so sin(zAng) is never exactly zero at the
			// ends. At n = 8, frac is .5 and zAng is π/2, giving the half-ellipse point (rads.x,
			// 0) before rotation.
			double frac = .0001 + n / (double)numSegs * .9998;
			double zAng = Math.PI * frac;
			CGPoint topCirclePt = Point2d.getTempPoint(radsTop.x * Math.sin(zAng), radsTop.y * Math.cos(zAng));
			CGPoint btmCirclePt = Point2d.getTempPoint(radsBtm.x * Math.sin(zAng), radsBtm.y * Math.cos(zAng));
			// Turns the half-ellipse point about the Y axis by angTop; the bottom arc uses angBtm,
			// so the two arcs can open by different amounts.
			topPt.setCoords(
				topCirclePt.x * Math.cos(angTop),
				topCirclePt.y,
				topCirclePt.x * Math.sin(angTop)
				);
			btmPt.setCoords(
				btmCirclePt.x * Math.cos(angBtm),
				btmCirclePt.y,
				btmCirclePt.x * Math.sin(angBtm)
				);
		}
	}

	public void customRender(ThreeDeeTransform trans) {
		ThreeDeeTransform totalTrans = trans.cloneThis();
		totalTrans.insertRotation(Globals.roteY(_swivel));
		int topLength = _topPoints.getLength();
		for (int i = 0; i < topLength; i++) {
			ThreeDeePoint topPoint = _topPoints.get(i);
			topPoint.customLocate(totalTrans);
		}
		int btmLength = _btmPoints.getLength();
		for (int i = 0; i < btmLength; i++) {
			ThreeDeePoint btmPoint = _btmPoints.get(i);
			btmPoint.customLocate(totalTrans);
		}
		int sideLength = _sides.getLength();
		for (int i = 0; i < sideLength; i++) {
			ThreeDeeLooseShape side = _sides.get(i);
			// The side check is read after drawShape. A quad is moved only when it sits in the
			// other container, so it is never added to both.
			side.drawShape(true);
			int sc = side.getSideCheck();
			if (sc == 1 && side.getParent() == _containerFore) {
				_containerFore.removePart(side);
				_containerAft.addPart(side);
			} else if (sc == -1 && side.getParent() == _containerAft) {
				_containerAft.removePart(side);
				_containerFore.addPart(side);
			}
		}
	}

	public void setColors(int outerColrA, int outerColrB, int innerColr) {
		int i = 0;
		int length = _sides.getLength();
		for (int j = 0; j < length; j++) {
			ThreeDeeLooseShape side = _sides.get(j);
			// i always equals j here, so quad 0 gets outerColrA and colours alternate from there.
			side.setColors( (i % 2 == 0 ? outerColrA : outerColrB), innerColr);
			i++;
		}
	}

	public void setSwivel(double val) { _swivel = val; }
	public CGPoint getVisorMidCoords() {
		// numSegs / 2.0 is 8, the middle index of both arcs.
		CGPoint topPt = _topPoints.get( (int)Math.round(numSegs / 2.0) ).vPoint();
		CGPoint btmPt = _btmPoints.get( (int)Math.round(numSegs / 2.0) ).vPoint();
		return Point2d.blend(topPt, btmPt, .5);
	}
	/**
	 * Last top point, where zAng is nearly π, which puts it at the lower end of the top
	 * half-ellipse.
	 */
	public CGPoint getHingeCoords() {
		return _topPoints.get(numSegs).vPoint();
	}

}
