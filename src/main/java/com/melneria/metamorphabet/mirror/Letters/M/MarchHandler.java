/*
 * Wraps the marching letter: it builds a LetterMarcher from the "M_marchLetter" bezier group,
 * drives a MarchBehavior with whether the marcher's TouchHandler is engaged, and tracks how far an
 * anchor point moves. The behavior's leg angles, lean and tumble offset feed the marcher's render.
 * Leg length flows back from the marcher to the behavior whenever the form is set or updated. The
 * owner is expected to call setThickness, step and customRender in that order each frame.
 */
package com.melneria.metamorphabet.mirror.Letters.M;

import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.M.march.LetterMarcher;
import com.melneria.metamorphabet.mirror.Letters.M.march.MarchBehavior;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierUtil;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;

public class MarchHandler {

	MarchBehavior marchBehavior;
	LetterMarcher marcher;
	TouchHandler touchHandler;

	private Point3d cameraPos;
	private ThreeDeePoint trackAnchor;

	/**
	 * True only when the behavior is still and at least i walk cycles have begun, so the march
	 * never ends mid-stride.
	 */
	public boolean hasCompletedNumCycles(int i) {
		return marchBehavior.isStill() && marchBehavior.numWalkCyclesBegun() >= i;
	}

	// Mirrors the half bridge into a full one and adds a right leg mirrored from the left.
	private BezierGroup prepBezierGroup(BezierGroup bezGroup) {
		final BezierPath oBridge = bezGroup.getPath("bridge");
		final BezierPath fullBridge = BezierUtil.makeMirroredCopy(oBridge);
		fullBridge.initialVertexFrac = 0.25;
		bezGroup.removePath(oBridge);
		bezGroup.addPath(fullBridge);

		final BezierPath newRightLeg = bezGroup.getPath("leftLeg").cloneThis();
		// Scaling x by -1 mirrors the cloned left leg across x = 0 to form the right leg.
		newRightLeg.scalePointsX(-1.0);
		newRightLeg.label = "rightLeg";
		bezGroup.addPath(newRightLeg);
		return bezGroup;
	}

	public void updateForm(BezierGroup bezGroup) {
		marcher.updateForm(prepBezierGroup(bezGroup));
		// Leg length is synced again after each form change so the behavior's stride matches the
		// new legs.
		marchBehavior.updateLegLength(marcher.legLength);
	}

	public void setThickness(double thickness) {
		marcher.setThickness(thickness);
		marchBehavior.setThickness(thickness);
	}

	public LetterMarcher getForm() {
		return marcher;
	}

	public MarchHandler() {
	}



	public MarchHandler(ThreeDeePoint aPt, int faceColr, int sideColr, int heelColr, int shadowColr) {
		// Same exact-class guard as in $_M: a subclass must call initializeMarchHandler itself.
		if (this.getClass() == MarchHandler.class) {
			initializeMarchHandler(aPt, faceColr, sideColr, heelColr, shadowColr);
		}
	}

	protected void initializeMarchHandler(ThreeDeePoint aPt, int faceColr, int sideColr, int heelColr, int shadowColr) {
		final BezierGroup initBezierGroup = prepBezierGroup(DataManager.getBezierGroup("M_marchLetter"));
		marcher = new LetterMarcher(aPt, initBezierGroup, faceColr, sideColr, heelColr, shadowColr);
		touchHandler = new TouchHandler(marcher, TouchInterface.fromDispObj(marcher), null, null);
		touchHandler.setActive(true);
		touchHandler.setReserve(false);
		marchBehavior = new MarchBehavior();
		marchBehavior.updateLegLength(marcher.legLength);
		initTracking(aPt);
	}

	public void step() {
		marchBehavior.step(touchHandler.isEngaged());
		updateTracking();
	}

	public void customRender(ThreeDeeTransform trans) {
		marcher.updateAndRender(trans, marchBehavior.getLegAngles(), marchBehavior.getLeanAngle(), marchBehavior.getTumbleOffset());
	}

	public ThreeDeeTransform getBridgeTransform() {
		return marcher.getBridgeTransform();
	}

	public double getLegLiftStrength() {
		return marchBehavior.getInitialLegLiftProg();
	}

	private void initTracking(ThreeDeePoint aPt) {
		trackAnchor = new ThreeDeePoint(aPt);
		trackAnchor.locate();
		// The camera position starts from a temporary point and then collects the anchor's
		// movement.
		cameraPos = Point3d.match(cameraPos, Point3d.getTempPoint());
	}

	private void updateTracking() {
		// The old projected position is copied before locate() recomputes it; the camera's x and y
		// then add the frame's movement, e.g. an anchor moving from x 10 to 14 adds 4.
		Point3d oldSpeckPos = Point3d.match(null, trackAnchor.pPoint());
		trackAnchor.locate();
		Point3d newSpeckPos = trackAnchor.pPoint();
		cameraPos.x += (newSpeckPos.x - oldSpeckPos.x);
		cameraPos.y += (newSpeckPos.y - oldSpeckPos.y);
	}

	public boolean isMarching() {
		// True from the first begun walk cycle onward, including while the marcher stands still
		// afterward.
		return this.marchBehavior.numWalkCyclesBegun() > 0;
	}

}
