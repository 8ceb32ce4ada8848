/*
 * Builds a bun as a stack of closed eight-point rings and draws each ring as a filled, stroked
 * polygon. initializeHairBun sizes the rings from baseRad toward endRad and lifts each one by two
 * thirds of the thickness. It then tilts the whole stack about X by the given angle, using the
 * shared Globals.tempThreeDeeTransform. customRender takes the 3D transform, a target Graphics, a
 * colour and a draw scale, and relocates each ring before reading its view coordinates.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.kids.hair;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.ThreeDeePointSet;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePartAlias;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class HairBun extends ThreeDeePartAlias {

	/**
	 * One ring per tier, ordered from base to tip; built once at init and only relocated
	 * afterwards.
	 */
	CustomArray<ThreeDeePointSet> tiers;
	private double _thickness;
	
	private static final int NUM_TIER_POINTS = 8;
	
	
	
	//constructor
	public HairBun() {
	}
	public HairBun(ThreeDeePoint aPt, double baseRad, double endRad, int numTiers, double thickness, double angle) {
		// Runs the initializer only for an exact HairBun, so a subclass can call initializeHairBun
		// itself without it running twice.
		if (getClass() == HairBun.class) {
			initializeHairBun(aPt, baseRad, endRad, numTiers, thickness, angle);
		}
	}
	protected void initializeHairBun(ThreeDeePoint aPt, double baseRad, double endRad, int numTiers, double thickness, double angle) {
		super.initializeThreeDeePartAlias(aPt);
		tiers = new CustomArray<ThreeDeePointSet>();
		_thickness = thickness;
		// The transform is a shared global, so it is reset before the rotation is pushed, which
		// drops whatever an earlier user left in it.
		Globals.tempThreeDeeTransform.reset();
		Globals.tempThreeDeeTransform.pushRotation(Globals.roteX(angle));
		for (int n = 0; n < numTiers; n ++) {
			// The single-tier case skips the blend, which would otherwise divide by zero; with
			// three tiers the blend fraction runs 0, 0.5, 1.
			double tierRad = (numTiers == 1 ? baseRad : Globals.blendFloats(baseRad, endRad, (double)n / (numTiers -1)));
			ThreeDeePointSet anArc = ThreeDeePointSet.makeWithPointArc(anchorPoint, tierRad, 0, Math.PI * 2, NUM_TIER_POINTS, Globals.axisX(1), Globals.axisZ(1), true);
			// Tiers step up in Y before the rotation is applied: a thickness of 10 gives heights
			// 0, 6.67 and 13.33.
			anArc.setY(n * thickness * 2 / 3);
			anArc.transformPointCoords(Globals.tempThreeDeeTransform);
			tiers.push(anArc);
		}
	}
	
	
	public void customRender(ThreeDeeTransform trans, Graphics g, int colr, double drawScale) {
		int numTiers = tiers.getLength();
		for (int t = 0; t < numTiers; t ++) {
			ThreeDeePointSet anArc = tiers.get(t);
			anArc.customLocate(trans);
			g.beginFill(colr);
			g.lineStyle(_thickness * anchorPoint.depth * drawScale , colr);
			CustomArray<ThreeDeePoint> contents = anArc.getContents();
			// Starting at the last point and then drawing to every point closes the ring back on
			// itself.
			ThreeDeePoint lastPt = contents.get(contents.getLength() - 1);
			g.moveTo(lastPt.vx * drawScale, lastPt.vy * drawScale);
			int numPoints = contents.getLength();
			for (int p = 0; p < numPoints; p ++) {
				ThreeDeePoint aPt = contents.get(p);
				g.lineTo(aPt.vx * drawScale, aPt.vy * drawScale);
			}
			g.endFill();
		}
	}
	
}
