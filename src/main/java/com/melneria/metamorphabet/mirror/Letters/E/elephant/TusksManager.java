/*
 * Runs a pair of ElephantTusk parts that sit near the lower edge of the letter's middle prong.
 * Setup builds both tusks hidden. The first goes on the front layer; the second goes on the back
 * layer, tinted halfway toward bgColr. grow() sets isRunning and reveals both. Each running step
 * reads the first tusk's grow scale to choose a point on the path from "midProngBtm" to
 * "btmInner". It then derives a rotation from the projected rotePoint and the path's local angle,
 * and renders both tusks there, offset sideways by thickness.
 */
package com.melneria.metamorphabet.mirror.Letters.E.elephant;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.E.elephant.parts.ElephantTusk;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

@SuppressWarnings("serial")
public class TusksManager {
	//codings
	public boolean isRunning;

	//objects
	private CustomArray<ElephantTusk> tusks;
	private ThreeDeePoint rotePoint;

	public TusksManager() {

	}
	public TusksManager(ThreeDeePoint aPt, Palette pal, int bgColr, DepthContainer frontLayer, DepthContainer backLayer) {
		if (getClass() == TusksManager.class) {
			initializeTusksManager(aPt, pal, bgColr, frontLayer, backLayer);
		}
	}
	protected void initializeTusksManager(ThreeDeePoint aPt, Palette pal, int bgColr, DepthContainer frontLayer, DepthContainer backLayer) {
		tusks = new CustomArray<ElephantTusk>();

		// Index 0 becomes the front tusk and index 1 the back tusk, matching the layers below.
		for (int n = 0; n < 2; n ++) {
			ElephantTusk tusk = new ElephantTusk(aPt, pal);
			tusk.setVisible(false);
			tusks.push(tusk);
		}
		frontLayer.addFgClip(tusks.get(0));
		backLayer.addBgClip(tusks.get(1));
		Globals.setObjectTint(tusks.get(1), bgColr, 0.5);

		// A child point of aPt; in step(), the on-screen direction from its parent to it gives the
		// rotation the current transform applies.
		rotePoint = new ThreeDeePoint(aPt, 1.0);
	}
	public void grow(double introLength) {
		isRunning = true;
		int tuskCount = tusks.getLength();
		for (int n = 0; n < tuskCount; n++) {
			ElephantTusk tusk = tusks.get(n);
			tusk.setAutoGrowthLength(introLength);
			tusk.setVisible(true);
		}
	}

	public void step(BezierPath currLetterShape, double thickness, ThreeDeeTransform trans) {
		if (isRunning) {
			// Only tusk 0's grow scale is read, and it drives both tusks; grow() gives both the
			// same growth length.
			double scl = tusks.get(0).getGrowScale();
			// The fraction along the path drops as the tusks grow: scl 0 gives 0.95 and scl 1
			// gives 0.88.
			double tuskFrac = 0.95 - scl * 0.07;
			rotePoint.customLocate(trans);
			CGPoint tuskPt = currLetterShape.getPointBetween("midProngBtm", "btmInner", tuskFrac);
			double formAng = -currLetterShape.getAngleBetween("midProngBtm", "btmInner", tuskFrac);
			double tuskAng = Math.atan2(rotePoint.vy - rotePoint.getParentPoint().vy, rotePoint.vx - rotePoint.getParentPoint().vx);
			// A depth offset of up to 5 that depends on the growth still remaining, 1 - scl.
			double offset = Curves.scurve(1 - scl) * 5;
			for (int n = 0; n < 2; n ++) {
				ElephantTusk tusk = tusks.get(n);
				tusk.step();
				// Both tusks share x and z. Globals.binDir(n) times thickness gives each index its
				// own y. The angle combines the projected rotation with the negated path angle,
				// plus a half turn.
				tusk.updateRender(tuskPt.x - 3, Globals.binDir(n) * thickness, -tuskPt.y + offset, trans, tuskAng - formAng + Math.PI);
			}

		}

	}

}
