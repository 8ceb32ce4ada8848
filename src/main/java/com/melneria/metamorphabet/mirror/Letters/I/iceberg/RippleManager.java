/*
 * Owns the live ripples on one layer. addRipple adds each new ripple to both the layer and the
 * list. step advances every ripple and removes finished ones from both. render locates and then
 * draws each remaining ripple.
 */
package com.melneria.metamorphabet.mirror.Letters.I.iceberg;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class RippleManager {

	private Sprite _rippleLayer;

	private CustomArray<Ripple> _ripples;

	public RippleManager() {}
	public RippleManager(Sprite rippleLayer) {
		if (this.getClass() == RippleManager.class) {
			this.initializeRippleManager(rippleLayer);
		}
	}
	protected void initializeRippleManager(Sprite rippleLayer) {
		_rippleLayer = rippleLayer;
		_ripples = new CustomArray<Ripple>();
	}

	public void addRipple(ThreeDeePoint aPt, CustomArray sourcePts) {
		Ripple newRipple = new Ripple(aPt, sourcePts);
		_rippleLayer.addChild(newRipple);
		_ripples.push(newRipple);
	}

	public void step() {
		int ll = _ripples.getLength();
		// Runs backward, so splicing out a finished ripple never shifts entries that are still to
		// be visited.
		for (int n = ll-1; n >= 0; n -= 1) {
			Ripple ripple = _ripples.get(n);
			ripple.step();
			if (ripple.isComplete) {
				_rippleLayer.removeChild(ripple);
				_ripples.splice(n, 1);
			}
		}
	}
	public void render() {
		int count = _ripples.getLength();
		for (int i = 0; i < count; i += 1) {
			Ripple ripple = _ripples.get(i);
			ripple.locate();
			ripple.render();
		}
	}

}
