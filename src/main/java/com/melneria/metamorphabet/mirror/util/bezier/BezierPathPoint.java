/*
 * An anchor point of a Bezier path: a Vector2d position plus two handle vectors, index 0 and 1,
 * held as offsets from the anchor. Handles are set by angle and length or by raw coordinates;
 * scale, rotate, scaleX and scaleY act on both anchor and handles. blendPoints interpolates two
 * points into a third, either linearly on handle coordinates or in polar form with a rule for
 * short handles and an optional turning direction. As in BezierGroup, constructors initialize only
 * when the runtime class is exactly BezierPathPoint.
 */
package com.melneria.metamorphabet.mirror.util.bezier;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.util.Vector2d;

public class BezierPathPoint extends Vector2d {
	
	/**
	 * Handle offsets relative to (x, y); getHandlePos adds the anchor to get absolute positions.
	 */
	protected Vector2d[] handleTips;
	public String label;
	
	public BezierPathPoint() {
		this(0, 0, 0, 0);
	}
	public BezierPathPoint(double ix) {
		this(ix, 0, 0, 0);
	}
	public BezierPathPoint(double ix, double iy) {
		this(ix, iy, 0, 0);
	}
	public BezierPathPoint(double ix, double iy, double lngth) {
		this(ix, iy, lngth, 0);
	}
	public BezierPathPoint(double ix, double iy, double lngth, double ang) {
		// A subclass skips initialization here and must call an initializeBezierPathPoint overload
		// itself, or handleTips stays null.
		if (this.getClass() == BezierPathPoint.class) {
			initializeBezierPathPoint(ix, iy, lngth, ang);
		}
	}
	protected void initializeBezierPathPoint() {
		initializeBezierPathPoint(0, 0, 0, 0);
	}
	protected void initializeBezierPathPoint(double ix) {
		initializeBezierPathPoint(ix, 0, 0, 0);
	}
	protected void initializeBezierPathPoint(double ix, double iy) {
		initializeBezierPathPoint(ix, iy, 0, 0);
	}
	protected void initializeBezierPathPoint(double ix, double iy, double lngth) {
		initializeBezierPathPoint(ix, iy, lngth, 0);
	}
	/**
	 * Both handles get the same length, with handle 1 at ang + PI, so they form a straight tangent
	 * through the anchor.
	 */
	protected void initializeBezierPathPoint(double ix, double iy, double lngth, double ang) {
		super.initializeVector2d(ix, iy);
		initHandles(lngth, ang, lngth, ang + Math.PI);
	}
	
	
	/**
	 * Creates new handle objects, so Vector2d references obtained earlier through getHandle no
	 * longer belong to this point. setAngle is skipped when the angle or the length is zero,
	 * leaving the tip as new Vector2d(lngth) made it.
	 */
	public void initHandles(double handleLngthA, double handleAngA, double handleLngthB, double handleAngB) {
		handleTips = new Vector2d[2];
		for (int n = 0; n < 2; n++) {
			double ang = (n == 0 ? handleAngA : handleAngB);
			double lngth = (n == 0 ? handleLngthA : handleLngthB);
			Vector2d tip = new Vector2d(lngth);
			if (ang != 0 && lngth != 0) tip.setAngle(ang);
			handleTips[n] = tip;
		}
	}
	
	
	public void setBezierLength(double lngth) {
		handleTips[0].setMag(lngth);
		handleTips[1].setMag(lngth);
	}
	/**
	 * Handle 1 points along ang and handle 0 the opposite way, giving a straight tangent.
	 */
	public void setBezierAngle(double ang) {
		handleTips[0].setAngle(Math.PI + ang);
		handleTips[1].setAngle(ang);
	}
	public void setHandleAngleAndLength(double ang, double lngth) {
		handleTips[0].setMag(lngth);
		handleTips[1].setMag(lngth);
		handleTips[0].setAngle(Math.PI + ang);
		handleTips[1].setAngle(ang);
	}
	/**
	 * Sets the tip directly from polar form; for example ang PI/2 and lngth 10 give about (0, 10).
	 */
	public void setHandleAngleAndLengthByIndex(int i, double ang, double lngth) {
		handleTips[i].x = lngth * Math.cos(ang);
		handleTips[i].y = lngth * Math.sin(ang);
	}
	public void setHandleAngle(int indx, double val) {
		handleTips[indx].setAngle(val);
	}
	public void setHandleLength(int indx, double lngth) {
		handleTips[indx].setMag(lngth);
	}
	public void setHandleLengths(double lngthA, double lngthB) {
		handleTips[0].setMag(lngthA);
		handleTips[1].setMag(lngthB);
	}
	public double getHandleLength(int indx) {
		return handleTips[indx].getMag();
	}
	public double getHandleAngle(int indx) {
		return handleTips[indx].getAngle();
	}
	public void setHandleAngles(double angA, double angB) {
		handleTips[0].setAngle(angA);
		handleTips[1].setAngle(angB);
	}
	public void setStraightHandleAngles(double angA) {
		handleTips[0].setAngle(angA);
		handleTips[1].setAngle(angA + Math.PI);
	}
	
	public CGPoint getHandleCoords(int indx) {
		return handleTips[indx].toPoint();
	}
	public void setHandleCoords(int i, double ix, double iy) {
		handleTips[i].x = ix;
		handleTips[i].y = iy;
	}
	public CGPoint getHandlePos(int indx) {
		return Point2d.getTempPoint(handleTips[indx].x + x, handleTips[indx].y + y);
	}
	/**
	 * Returns the live handle vector; edits through it change this point.
	 */
	public Vector2d getHandle(int indx) {
		return handleTips[indx];
	}
	
	/**
	 * Anchor and both handles are scaled by the same factor, keeping handles in proportion to the
	 * anchor's offset from the origin.
	 */
	public Vector2d scale(double scl) {
		super.scale(scl);
		handleTips[0].scale(scl);
		handleTips[1].scale(scl);
		return this;
	}
	public Vector2d rotate(double ang) {
		super.rotate(ang);
		handleTips[0].rotate(ang);
		handleTips[1].rotate(ang);
		return this;
	}
	/**
	 * Rebuilds handles from each handle's magnitude and angle; the label is not copied, unlike
	 * cloneThis.
	 */
	public Vector2d copy() {
		BezierPathPoint pt = new BezierPathPoint(x, y);
		pt.initHandles(handleTips[0].getMag(), handleTips[0].getAngle(), handleTips[1].getMag(), handleTips[1].getAngle());
		return pt;
	}
	
	/**
	 * Draws handle 0 as a white line from the anchor and handle 1 as a black line.
	 */
	public void render(Graphics g) {
		Vector2d tip0 = handleTips[0];
		Vector2d tip1 = handleTips[1];
		g.moveTo(x, y);
		g.lineStyle(1, 0xFFFFFF);
		g.lineTo(x + tip0.x, y + tip0.y);
		g.moveTo(x, y);
		g.lineStyle(1, 0);
		g.lineTo(x + tip1.x, y + tip1.y);
	}
	
	/**
	 * Copies position, handle lengths and angles, and the label into a new point.
	 */
	public BezierPathPoint cloneThis() {
		BezierPathPoint rtnPt;
		rtnPt = new BezierPathPoint(x, y);
		rtnPt.setHandleLength(0, getHandleLength(0));
		rtnPt.setHandleLength(1, getHandleLength(1));
		rtnPt.setHandleAngles(getHandleAngle(0), getHandleAngle(1));
		rtnPt.label = label;
		return rtnPt;
	}
	/**
	 * Writes into the existing handle objects rather than replacing them, so references from
	 * getHandle stay valid.
	 */
	public void matchState(BezierPathPoint otherPoint) {
		x = otherPoint.x;
		y = otherPoint.y;
		Vector2d handle0 = otherPoint.getHandle(0);
		Vector2d handle1 = otherPoint.getHandle(1);
		handleTips[0].x = handle0.x;
		handleTips[0].y = handle0.y;
		handleTips[1].x = handle1.x;
		handleTips[1].y = handle1.y;
		label = otherPoint.label;
	}
	
	/**
	 * Swaps the offsets of handle 0 and handle 1 in place, keeping the same Vector2d objects.
	 */
	public void reverse() {
		Vector2d tip0 = getHandle(0);
		Vector2d tip1 = getHandle(1);
		double ix = tip1.x, iy = tip1.y;
		tip1.x = tip0.x;
		tip1.y = tip0.y;
		tip0.x = ix;
		tip0.y = iy;
	};
	/**
	 * Only x components of the anchor and both handles scale, so handle angles and lengths change
	 * with the stretch.
	 */
	public void scaleX(double amt) {
		x *= amt;
		Vector2d tip0 = getHandle(0);
		Vector2d tip1 = getHandle(1);
		tip0.x *= amt;
		tip1.x *= amt;
	}
	public void scaleY(double amt) {
		y *= amt;
		Vector2d tip0 = getHandle(0);
		Vector2d tip1 = getHandle(1);
		tip0.y *= amt;
		tip1.y *= amt;
	}
	
	public static void blendPoints(BezierPathPoint srcPtA, BezierPathPoint srcPtB, BezierPathPoint destPt, double prog) {
		blendPoints(srcPtA, srcPtB, destPt, prog, false, 0);
	}
	public static void blendPoints(BezierPathPoint srcPtA, BezierPathPoint srcPtB, BezierPathPoint destPt, double prog, boolean simpleBlend) {
		blendPoints(srcPtA, srcPtB, destPt, prog, simpleBlend, 0);
	}
	/**
	 * The anchor interpolates linearly: prog 0 gives A, 1 gives B; A.x 0, B.x 10 at prog 0.25
	 * gives 2.5.
	 */
	public static void blendPoints(BezierPathPoint srcPtA, BezierPathPoint srcPtB, BezierPathPoint destPt, double prog, boolean simpleBlend, int guideDir) {
		destPt.x = srcPtA.x * (1 - prog) + srcPtB.x * prog;
		destPt.y = srcPtA.y * (1 - prog) + srcPtB.y * prog;
		CGPoint coordsA, coordsB;
		// Handle offsets are interpolated coordinate by coordinate, so opposed handles collapse
		// midway: (10, 0) and (-10, 0) at prog 0.5 give (0, 0).
		if (simpleBlend) {
			for (int o = 0; o < 2; o++) {
				coordsA = srcPtA.getHandleCoords(o);
				coordsB = srcPtB.getHandleCoords(o);
				destPt.setHandleCoords(o, (coordsA.x * (1 - prog) + coordsB.x * prog), (coordsA.y * (1 - prog) + coordsB.y * prog));
			}
			
		} else {
			
			// Polar blend: lengths interpolate linearly and angles turn by a fraction prog of
			// their difference, which keeps handles from collapsing.
			double lA0 = srcPtA.getHandleLength(0);
			double lA1 = srcPtA.getHandleLength(1);
			double lB0 = srcPtB.getHandleLength(0);
			double lB1 = srcPtB.getHandleLength(1);
			double hA0 = srcPtA.getHandleAngle(0);
			double hB0 = srcPtB.getHandleAngle(0);
			double hA1 = srcPtA.getHandleAngle(1);
			double hB1 = srcPtB.getHandleAngle(1);
			double diff;
			double ang0, ang1;
			// a handle too short to have a meaningful angle takes the other point's angle
			if (lA0 < 2) {
				ang0 = hB0;
			} else if (lB0 < 2) {
				ang0 = hA0;
			} else {
				// When guideDir is non-zero and diff has the opposite sign, a full turn is added
				// or removed so the handle turns the guided way; guideDir 1 with diff -PI/2
				// becomes 3PI/2.
				diff = Globals.getAngleDiff(hB0, hA0);
				if (guideDir != 0 && guideDir * diff < 0) {
					if (diff > 0) {
						diff -= 2 * Math.PI;
					} else {
						diff += 2 * Math.PI;
					}
				};
				ang0 = hA0 + diff * prog;
			};
			// Same short-handle rule and angle blend for handle 1.
			if (lA1 < 2) {
				ang1 = hB1;
			} else if (lB1 < 2) {
				ang1 = hA1;
			} else {
				diff = Globals.getAngleDiff(hB1, hA1);
				if (guideDir != 0 && guideDir * diff < 0) {
					if (diff > 0) {
						diff -= 2 * Math.PI;
					} else {
						diff += 2 * Math.PI;
					}
				};
				ang1 = hA1 + diff * prog;
			};
			// Lengths interpolate linearly: lA0 10 and lB0 30 at prog 0.5 give 20.
			double endLength0 = lA0 * (1 - prog) + lB0 * prog;
			double endLength1 = lA1 * (1 - prog) + lB1 * prog;
			destPt.setHandleAngleAndLengthByIndex(0, ang0, endLength0);
			destPt.setHandleAngleAndLengthByIndex(1, ang1, endLength1);
		}
	}
	public void traceData() {
		for (int n = 0; n < 2; n++) {
		}
	}
}
