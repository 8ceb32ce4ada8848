/*
 * Bundles a kid-swarm model and its renderer into one 3D part. Construction first loads body-form
 * metrics from a named position set and then builds the render on the part's anchor point, adding
 * it as a child. Each step advances the model and, whenever a varying counter completes, fires a
 * yell sound at a random, throttled volume. updateRender moves the render to the transform before
 * drawing it. The other methods pass calls through to the model or the render.
 */
package com.melneria.metamorphabet.mirror.Letters.Z;

import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.Z.zoom.kidSwarm.KidSwarmModel;
import com.melneria.metamorphabet.mirror.Letters.Z.zoom.kidSwarm.KidSwarmRender;
import com.melneria.metamorphabet.mirror.Letters.Z.zoom.kidSwarm.SwoopKidMetrics;
import com.melneria.metamorphabet.mirror.Letters.Z.zoom.zoomEye.SpaceTheEnd;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.util.CounterWithVariation;
import com.melneria.metamorphabet.mirror.util.objPos.ObjPosSet;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class KidSwarmHandler extends ThreeDeePart {

    private KidSwarmModel _model;
    private KidSwarmRender _render;

    private CounterWithVariation _soundCounter;
    /**
     * Volume multiplier for the yell sound. It starts at 1, so yells play at full range until
     * throttleVolume is called.
     */
    private double _volThrottle;

    public KidSwarmHandler () {}
    public KidSwarmHandler(ThreeDeePoint aPt, KidSwarmModel model, Palette palette, int lineColor, Sprite shadowMask, SpaceTheEnd spaceTheEnd) {
        // Initialization runs here only for the exact class, so a subclass must call
        // initializeKidSwarmHandler itself.
        if (getClass() == KidSwarmHandler.class) {
            initializeKidSwarmHandler(aPt, model, palette, lineColor, shadowMask, spaceTheEnd);
        }
    }
    protected void initializeKidSwarmHandler(ThreeDeePoint aPt, KidSwarmModel model, Palette palette, int lineColor, Sprite shadowMask, SpaceTheEnd spaceTheEnd) {
		super.initializeThreeDeePart(aPt);

		ObjPosSet objPosSet = DataManager.getObjPosSet("Z_bodyFormsXsAndRads");
		// The metrics are configured through a static call before the render is constructed below.
		SwoopKidMetrics.configFromObjPosSet(objPosSet);

		_model = model;
		_render = new KidSwarmRender(anchorPoint, _model, palette, lineColor, shadowMask, spaceTheEnd);
		addChild((DisplayObject)_render);

        _soundCounter = new CounterWithVariation(15, 90);
        _volThrottle = 1;

	}
	public void step() {
		_model.step();

        // The counter is stepped once per step and reset right after each yell, so yells repeat at
        // the intervals it produces.
        _soundCounter.step();
        if (_soundCounter.getIsComplete()) {
            // The base volume is blended between 0.1 and 0.5 by a random fraction and then scaled
            // by the throttle. For example, a random 0.5 gives 0.3, and with a throttle of 0.5
            // that becomes 0.15.
            Globals.fireSoundWithVol("zoom.kid.yell", Globals.blendFloats(0.1, 0.5, Math.random()) * _volThrottle);
            _soundCounter.reset();
        }

	}
	public void updateRender(ThreeDeeTransform trans, boolean drawShadowForms) {
		// The render is located with the transform before updateRender, so drawing uses the
		// current position.
		_render.customLocate(trans);
		_render.updateRender(trans, drawShadowForms);
	}

	public KidSwarmModel getModel() { return _model; }
	public KidSwarmRender getRender() { return _render; }
	public void setTouchActive(boolean boo) { _model.setTouchActive(boo); }
	public boolean hasCaughtAndReleased() { return _model.hasCaughtAndReleased(); }

	public void beginPhaseOut() {

	}

	/**
	 * Counts the entries in the render's list of renders, not anything in the model.
	 */
	public int numActiveKids() { return _render.getRenders().getLength(); }
	public boolean anyKidIsDragged() { return _model.anyKidBeingDragged(); }

	public void throttleVolume(double val) {
		_volThrottle = val;
	}

    public void addMiddleLayerObject(DisplayObject obj) { _render.addMiddleLayerObject(obj); }

}
