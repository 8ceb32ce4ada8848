/*
 * Takes a butterfly tapped in the bug stream and continues it as a single larger butterfly in its
 * own container. initButterfly carries over the source bug's on-screen position, depth, palette,
 * flap oscillator and facing, then adds the render. step advances the butterfly and checks whether
 * its screen x has passed 300 beyond the frame width; after that, a one-unit timeout runs and
 * isComplete reports when it has finished. reset removes the render and marks the butterfly
 * offscreen again.
 */
package com.melneria.metamorphabet.mirror.Letters.B;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.B.bugs.StreamingBug;
import com.melneria.metamorphabet.mirror.Letters.B.bugs.StreamingBugModel;
import com.melneria.metamorphabet.mirror.Letters.B.bugs.butterfly.LargeButterfly;
import com.melneria.metamorphabet.mirror.Letters.B.bugs.butterfly.SoloButterflyForm;
import com.melneria.metamorphabet.mirror.Letters.B.bugs.butterfly.SoloButterflyModel;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.LabelHandler;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class ButterflyHandler {

	private DepthContainer _container;
	LargeButterfly _butterfly;
	/**
	 * Set by reset, cleared by initButterfly; while it is true, step advances the timeout instead
	 * of checking position.
	 */
	private boolean _isOffscreen;
	private ProgCounter _completeTimeout;

	public ButterflyHandler() {
		return;
	}

	public ButterflyHandler(Palette pal, int bgColor, DepthContainer butterflyContainer, LabelHandler butterflyLabelHandler) {
		// Initialization runs only for an exact ButterflyHandler, so a subclass has to call
		// initializeButterflyHandler itself.
		if (ButterflyHandler.class == this.getClass()) {
			initializeButterflyHandler(pal, bgColor, butterflyContainer, butterflyLabelHandler);
		}
	}

	protected void initializeButterflyHandler(Palette pal, int bgColor, DepthContainer butterflyContainer, LabelHandler butterflyLabelHandler) {
		_container = butterflyContainer;

		int dimColor = pal.getColor("dim");
		SoloButterflyForm butterflyForm = new SoloButterflyForm(bgColor, dimColor);
		SoloButterflyModel butterflyModel = new SoloButterflyModel();
		_butterfly = new LargeButterfly(butterflyModel, butterflyForm, _container, butterflyLabelHandler);

		_completeTimeout = new ProgCounter(1);
	}

	public void reset() {
		_completeTimeout.reset();
		// Because this marks the butterfly offscreen, steps taken before the next initButterfly
		// count toward completion.
		_isOffscreen = true;
		_container.removePart(_butterfly.getRender());
		_butterfly.reset();
	}

	public void setZoom(double prog) {
		_butterfly.setZoom(prog);
	}

	public void step() {
		_butterfly.step();
		_butterfly.updateRender();

		if (!_isOffscreen) {
			CGPoint globalPos = _butterfly.getRender().getScreenCoords();
			// Once offscreen, the flag stays set until initButterfly clears it.
			_isOffscreen = globalPos.x > FrameBounds.width + 300;
		}
		else {
			_completeTimeout.step();
		}
	}

	public boolean isComplete() {
		return _completeTimeout.getIsComplete();
	}

	public double getMaxZoomProg() {
		return _butterfly.getZoomProg();
	}

	public boolean butterflyIsZoomedIn() {
		// Exact comparison, so this is true only when zoom progress is exactly 1.0.
		return _butterfly.getZoomProg() == 1.0;
	}

	public CGPoint getButterflyCoords() {
		return _butterfly.getScreenCoords();
	}

	@SuppressWarnings("unused")
	private void onRelease(TouchTracker touch) {
		if (_butterfly != null) {
			_butterfly.endTouch(touch);
		}
	}

	public void initButterfly(StreamingBug srcButterfly, TouchTracker touch, ThreeDeeTransform viewTrans, boolean firstRun) {
		StreamingBugModel srcModel = srcButterfly.getModel();
		// The anchor point goes from the source render's space to global and then into this
		// container, so the launch matches the tapped bug's screen position.
		CGPoint srcCoords = srcButterfly.getRender().anchorPoint.vPoint();
		CGPoint globalCoordS = srcButterfly.getRender().localToGlobal(srcCoords);
		CGPoint localCoords = _container.globalToLocal(globalCoordS);

		// Cloning keeps the inserted facing transform out of the caller's view transform.
		ThreeDeeTransform launchTrans = viewTrans.cloneThis();
		launchTrans.insertTransform(srcModel.getFacingTransform());

		_container.addPart(_butterfly.getRender());
		_butterfly.configLaunch(srcButterfly.getPalette(), localCoords, srcButterfly.getRender().anchorPoint.depth, srcModel.getFlapOsc(), launchTrans, firstRun ? 300 : 120);
		_butterfly.setInitialTouch(touch);
		_isOffscreen = false;
	}

	public boolean isDragging() {
		return _butterfly.isDragging();
	}

	public void forceInitRender() {
		_butterfly.forceInitWingsRender();
	}

	public boolean isOnscreen() {
		return !_isOffscreen;
	}

}
