/*
 * Builds a mosquito from a head circle, a cone beak, an oval body, two jointed legs and wings. The
 * parts are split between foreground and background clips, so the head, beak and one leg draw over
 * the body and the other leg draws behind it. Legs have no solid shape: each frame they are traced
 * as two line segments, from hip to knee to foot, in that leg's clip. setPalette must follow
 * buildForm because it colors the parts buildForm creates.
 */
package com.melneria.metamorphabet.mirror.Letters.B.bugs.forms;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCone;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeOval;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class BugFormMosquito extends BugForm {
	/**
	 * Hip, knee, foot and leg-clip arrays are indexed by leg number 0 or 1 and filled together in
	 * buildForm.
	 */
	private CustomArray<ThreeDeePoint> hips;
	private CustomArray<ThreeDeePoint> knees;
	private CustomArray<ThreeDeePoint> feet;
	private CustomArray<Shape> legClips;

	private ThreeDeeCircle head;
	private ThreeDeeOval body;
	private ThreeDeeCone beak;

	/**
	 * Kept as a field because the legs are stroked by hand each frame rather than colored as
	 * parts.
	 */
	private int legColor;

	public BugFormMosquito() {}

	public BugFormMosquito(ThreeDeePoint aPt, int bgColr) {
		if (getClass() == com.melneria.metamorphabet.mirror.Letters.B.bugs.forms.BugFormMosquito.class) {
			initializeBugFormMosquito(aPt, bgColr);
		}
	}

	protected void initializeBugFormMosquito(ThreeDeePoint aPt, int bgColr) {
		super.initializeBugForm(aPt, bgColr);
	}

	protected void buildForm() {
		double scl = 1.8;
		legClips = new CustomArray<Shape>();
		feet = new CustomArray<ThreeDeePoint>();
		knees = new CustomArray<ThreeDeePoint>();
		hips = new CustomArray<ThreeDeePoint>();
		for (int n = 0; n < 2; n++) {
			int side = Globals.binDir(n);
			legClips.set(n, new Shape());
			// Each joint is placed relative to the one before it, so the knee hangs off the hip
			// and the foot off the knee. side scales the y offsets for leg n.
			ThreeDeePoint hip = new ThreeDeePoint(anchorPoint, -2, 3 * side, 0);
			ThreeDeePoint knee = new ThreeDeePoint(hip, 4, 1 * side, -6);
			ThreeDeePoint foot = new ThreeDeePoint(knee, -13, -1 * side, -12);
			hips.set(n, hip);
			knees.set(n, knee);
			feet.set(n, foot);
			
			hip.scale(scl);
			knee.scale(scl);
			foot.scale(scl);
		}

		// Leg 0 goes in front of the body and leg 1 behind it, so the two legs layer differently.
		addFgClip(legClips.get(0));
		addBgClip(legClips.get(1));
		head = new ThreeDeeCircle(anchorPoint, 2.5 * scl);
		// With scl 1.8 the head sits 16.2 ahead of the anchor and has radius 4.5.
		head.setAX(9 * scl);
		addFgClip(head);
		body = new ThreeDeeOval(anchorPoint, 4 * scl, 6 * scl, Globals.axisX(1));
		addBgClip(body);
		// The beak shares the head's anchor and radius, and points along (1, 0, -5), mostly
		// downward.
		beak = new ThreeDeeCone(head.anchorPoint, head.r, 3.5 * scl, new Vector3D(1, 0, -5));
		addFgClip(beak);

		addWings("mosquito", 1 * scl, 1.5 * scl);
	}

	public void setPalette(Palette pal) {
		super.setPalette(pal);
		head.setColor(_palette.getColor("head"));
		beak.setColor(_palette.getColor("head"));
		body.setColor(_palette.getColor("body"));
		legColor = _palette.getColor("tail");
	}

	protected void renderForm(double flapOsc, ThreeDeeTransform viewTrans, ThreeDeeTransform trans) {
		head.customLocate(trans);
		head.customRender(trans);
		body.customLocate(trans);
		body.customRender(trans);
		beak.customLocate(trans);
		beak.customRender(trans);

		for (int n = 0; n < 2; n++) {
			Shape legClip = legClips.get(n);
			// All three joints are located before any vx or vy is read, so the line below uses
			// this frame's projected positions.
			hips.get(n).customLocate(trans);
			knees.get(n).customLocate(trans);
			feet.get(n).customLocate(trans);

			ThreeDeePoint hip = hips.get(n);
			ThreeDeePoint knee = knees.get(n);
			ThreeDeePoint foot = feet.get(n);

			// Cleared every frame; without it the strokes from earlier frames would stay on
			// screen.
			legClip.graphics.clear();
			// The line width follows the hip's depth, so a leg farther away draws thinner.
			legClip.graphics.lineStyle(1 * hips.get(n).depth, legColor);
			legClip.graphics.moveTo(hip.vx, hip.vy);
			legClip.graphics.lineTo(knee.vx, knee.vy);
			legClip.graphics.lineTo(foot.vx, foot.vy);
		}
		trans.insertRotation(Globals.roteY(Math.PI / 8));
		wingSet.stepAndRender(flapOsc * 1.2, trans);
	}
}
