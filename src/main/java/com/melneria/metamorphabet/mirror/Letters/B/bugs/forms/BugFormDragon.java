/*
 * Builds a segmented dragon-like bug: a chain of circles that shrink along the body, a cone for
 * the beak, and a wing set. buildForm creates the parts and records how far behind the head each
 * segment's center sits. setPalette colors them and needs buildForm to have run first. Each
 * renderForm call places every segment at that distance back along the model's path, so the body
 * trails the head's motion, then draws the beak and the wings.
 */
package com.melneria.metamorphabet.mirror.Letters.B.bugs.forms;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCone;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class BugFormDragon extends BugForm {
	/**
	 * Segment circles in head-to-tail order; index n lines up with segTrailingDistArr and with the
	 * color alternation in setPalette.
	 */
	private CustomArray<ThreeDeeCircle> segments;
	/**
	 * Distance from the head to each segment's center along the path, filled in buildForm and read
	 * each frame in renderForm.
	 */
	private FloatArray segTrailingDistArr;
	
	private int numSegments;
	
	private double beakR;
	private double maxR;
	private double beakL;

	private ThreeDeeCone beak;

	public BugFormDragon() {}

	/**
	 * The exact-class check means only a plain BugFormDragon runs the initializer here; a subclass
	 * must call initializeBugFormDragon itself.
	 */
	public BugFormDragon(ThreeDeePoint aPt, int bgColr) {
		if (getClass() == com.melneria.metamorphabet.mirror.Letters.B.bugs.forms.BugFormDragon.class) {
			initializeBugFormDragon(aPt, bgColr);
		}
	}

	protected void initializeBugFormDragon(ThreeDeePoint aPt, int bgColr) {
		// Set before the base initializer so any code that runs inside that call already sees 13
		// rather than 0.
		numSegments = 13;
		super.initializeBugForm(aPt, bgColr);
		segments = new CustomArray<ThreeDeeCircle>();
		segTrailingDistArr = new FloatArray();
	}

	/**
	 * frac runs from 0 at the head toward 1 at the tail; the radius is the eased value of 1 - frac
	 * scaled by maxR.
	 */
	private double getSegRadFrac(double frac) {
		return Curves.easeOut(1 - frac) * maxR;
	}

	protected void buildForm() {
		double scl = 1.2;
		beakR = 9 * scl;
		beakL = 24 * scl;
		maxR = 10 * scl;
		// Starts at -maxR and adds each radius twice, once before recording a center and once
		// after, so neighbouring circles just touch. The first recorded distance is r0 - maxR,
		// which is 0 when the first radius equals maxR.
		double totalSegDist = -maxR;
		for (int n = 0; n < numSegments; n++) {
			double segR = getSegRadFrac(n / (double) numSegments);
			totalSegDist += segR;
			segTrailingDistArr.push(totalSegDist);
			totalSegDist += segR;
			ThreeDeeCircle seg = new ThreeDeeCircle(anchorPoint, segR);
			addPart(seg);
			segments.push(seg);
		}
		addWings("dragon", 1.2 * scl, maxR/3.0);
		wingSet.setOffsetZ(4 * scl);

		beak = new ThreeDeeCone(anchorPoint, beakR, beakL);
		// Offsets the cone so its base circle of radius beakR lies on a sphere of radius maxR:
		// sqrt(12² - 10.8²) = sqrt(27.36) ≈ 5.23 with scl 1.2.
		beak.setAX(Math.sqrt((maxR * maxR) - (beakR * beakR)));
		addPart(beak);
	}

	public void setPalette(Palette pal) {
		super.setPalette(pal);
		beak.setColor(_palette.getColor("head"));
		IntArray colors = new IntArray(_palette.getColor("head"), _palette.getColor("body"));
		// Even segments take the head color and odd ones the body color, giving alternating bands.
		for (int n = 0; n < numSegments; n++) {
			ThreeDeeCircle seg = segments.get(n);
			seg.setColor(colors.get(n % 2));
		}
	}

	protected void renderForm(double flapOsc, ThreeDeeTransform viewTrans, ThreeDeeTransform trans) {
		for (int n = 0; n < numSegments; n++) {
			ThreeDeeCircle seg = segments.get(n);
			double totalTrailDist = segTrailingDistArr.get(n);
			// The distance is negated so the lookup goes back along the path, placing the segment
			// behind the head.
			Point3d finalPos = _model.getPosAtOffsetDist(-totalTrailDist);
			seg.setAX(finalPos.x - anchorPoint.x);
			seg.setAY(finalPos.y - anchorPoint.y);
			seg.setAZ(finalPos.z - anchorPoint.z);
			seg.customLocate(viewTrans);
			seg.render();
		}
		// The beak is drawn with trans before insertRotation changes it below, so the tilt applies
		// only to the wings.
		beak.customLocate(trans);
		beak.customRender(trans);

		trans.insertRotation(Globals.roteY(Math.PI / 8));
		wingSet.stepAndRender(flapOsc * 1.1, trans);
		updateDepths();
	}
}
