/*
 * Wraps a FlappingWings pair built from a bezier wing outline. The outline is rounded and scaled,
 * and the wings' first vertex is set at a fraction along it. The other methods forward scaling,
 * alpha, color, z offset, visibility and parenting straight to that pair, and stepAndRender sets
 * the flap and then locates and draws the wings.
 */
package com.melneria.metamorphabet.mirror.Letters.B.bugs.forms;

import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.VertexData;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.creature.FlappingWings;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class BugWingSet {
	private FlappingWings minimalWings;

	public BugWingSet() {}

	public BugWingSet(ThreeDeePoint aPt, BezierPath path, double scl, double xOff, double distroReduceFrac) {
		if (getClass() == com.melneria.metamorphabet.mirror.Letters.B.bugs.forms.BugWingSet.class) {
			initializeBugWingSet(aPt, path, scl, xOff, distroReduceFrac);
		}
	}

	protected void initializeBugWingSet(ThreeDeePoint aPt, BezierPath path, double scl, double xOff, double distroReduceFrac) {
		minimalWings = getWings(aPt, path, scl, xOff, distroReduceFrac);
	}

	protected FlappingWings getWings(ThreeDeePoint aPt, BezierPath wingPath, double scl, double xSpread, double distroMod) {
		// The rounding and scaling calls act on the object from cloneThis rather than on wingPath
		// itself.
		BezierPath path = wingPath.cloneThis();
		path.roundDistroToScale(distroMod);
		path.scalePoints(scl);
		FlappingWings wings = new FlappingWings(aPt, path, xSpread);
		
		for (int n = 0; n < 2; n++) {
			// Applied to both wings. For example, an initialVertexFrac of 0.5 over 40 distribution
			// points starts each wing's graphics at vertex 20.
			VertexData.setFirstVertex(wings.getWing(n).graphics, Globals.floor(path.initialVertexFrac * path.totalDistroPoints()));
		}
		
		return wings;
	}
	
	public void scaleWings(double scl) {
		minimalWings.scaleWings(scl);
	}
	
	public void setAlpha(double alph) {
		minimalWings.setAlpha(alph);
	}
	
	public void addToParent(DepthContainer bugForm) {
		addToParent(bugForm, 0);
	}
	
	public void addToParent(DepthContainer bugForm, int bgOffset) {
		minimalWings.addToStage(bugForm, bgOffset);
	}

	/**
	 * The flap is set before locating and rendering, so the drawn pose matches this frame's
	 * oscillation.
	 */
	public void stepAndRender(double flapOsc, ThreeDeeTransform facingTrans) {
		minimalWings.setFlap(flapOsc);
		minimalWings.customLocate(facingTrans);
		minimalWings.customRender(facingTrans);
	}
	
	public void setColor(int colr) {
		minimalWings.setColor(colr);
	}
	
	public void setOffsetZ(double val) {
		minimalWings.setAZ(val);
	}
	
	public void setVisible(boolean b) {
		minimalWings.setVisible(b);
	}
	
	public Shape getWing(int i) {
		return minimalWings.getWing(i);
	}
}
