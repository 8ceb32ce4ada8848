/*
 * Places one ElephantTrunk on the middle prong of the current letter shape and keeps it there as
 * the shape changes. The parameterized constructor builds the trunk and adds it to the host's
 * foreground. grow() sets isRunning; before that, step() does nothing. Each running step advances
 * the trunk's lift and growth, moves it to the midpoint between the "midProngTop" and
 * "midProngBtm" points, and renders it at the prong's angle, using the prong's length as its z
 * thickness. The no-arg constructor leaves trunk null, so the forwarding methods need
 * initializeTrunkManager to have run.
 */
package com.melneria.metamorphabet.mirror.Letters.E.elephant;

import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.E.elephant.parts.ElephantTrunk;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;

@SuppressWarnings("serial")
public class TrunkManager {
	//codings
	public boolean isRunning;

	//objects
	private ElephantTrunk trunk;

	public TrunkManager() {

	}
	public TrunkManager(ThreeDeePoint aPt, DepthContainer hostClip, int frontColr, int sideColr, int tipColor, int innerColr) {
		// The class check skips setup when a subclass is being built, so a subclass must call
		// initializeTrunkManager itself.
		if (getClass() == TrunkManager.class) {
			initializeTrunkManager(aPt, hostClip, frontColr, sideColr, tipColor, innerColr);
		}
	}
	protected void initializeTrunkManager(ThreeDeePoint aPt, DepthContainer hostClip, int frontColr, int sideColr, int tipColor, int innerColr) {

		trunk = new ElephantTrunk(aPt, frontColr, sideColr, tipColor, innerColr);
		hostClip.addFgClip(trunk);
	}

	public void step(BezierPath currLetterShape, ThreeDeeTransform trans, double thickness, boolean doLift) {
		if (isRunning) {
			// Lift and growth advance before positioning, so the render below uses this frame's
			// trunk state.
			trunk.stepLift(doLift);
			trunk.step();

			BezierPathPoint ptA = currLetterShape.getPointByLabel("midProngTop");
			BezierPathPoint ptB = currLetterShape.getPointByLabel("midProngBtm");
			// The angle of the prong from top to bottom, minus a quarter turn. For a prong with
			// bottom straight below top (dx 0, dy positive), atan2 gives PI/2 and trunkAngle is 0.
			double trunkAngle = Math.atan2(ptB.y - ptA.y, ptB.x - ptA.x) - Math.PI / 2;
			trunk.setAX((ptA.x + ptB.x) / 2);
			// The shape's y axis becomes the trunk's z with its sign flipped.
			trunk.setAZ(-(ptA.y + ptB.y) / 2);

			// The prong length becomes the z thickness; top (0,0) and bottom (3,4) give 5.
			double zThick = Globals.pyt(ptB.x - ptA.x, ptB.y - ptA.y);
			// Locating under the current transform comes before updateRender, so the render
			// projects the anchor just set.
			trunk.customLocate(trans);
			trunk.updateRender(trans, -trunkAngle, thickness, zThick);
		}
	}
	public void grow(double introLength) {
		isRunning = true;
		trunk.setAutoGrowthLength(introLength);
	}
	public void forceActivate(boolean boo) {
		trunk.forceActivate(boo);
	}
	public boolean isComplete() {
		return trunk.isComplete();
	}
	public void setTouchActive(boolean b) {
		trunk.setTouchActive(b);
	}
}
