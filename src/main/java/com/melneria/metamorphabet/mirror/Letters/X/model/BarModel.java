/*
 * Holds size and pose for one bar as it changes from a vertebra into a xylophone bar. Each
 * dimension has a bone value and a xylophone value, scaled by xScl or radScl, and setBoneFormProg
 * blends them by boneProg. configStates must run before setBoneFormProg, initBoneState,
 * initXyloState or stepXylophone, because the PartState fields stay null until then. In the
 * xylophone phase a spring tracker adds a z bounce that onHit starts.
 */
package com.melneria.metamorphabet.mirror.Letters.X.model;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleSpringTracker;

public class BarModel extends PartModel {
	
	public double capRad, capX, controlRad, controlX;
	private double _capRadBone, _capRadXylo, _capXBone, _capXXylo, _controlRadBone, _controlRadXylo, _controlXBone, _controlXXylo;

	public int _lightColor;
	private int _darkColor;

	private SimpleSpringTracker bounceTracker;

	private PartState boneState, xyloStateInit, xyloStateEnd, xyloState;
	
	public BarModel() {};

	public BarModel(double xScl, double radScl, int lightColr, int darkColr) {
		if (getClass() == BarModel.class) { initializeBarModel(xScl, radScl, lightColr, darkColr); };
	}

	protected void initializeBarModel(double xScl, double radScl, int lightColr, int darkColr) {
		super.initializePartModel(0);
		_lightColor = lightColr;
		_darkColor = darkColr;
		// With radScl 1 the cap radius grows from 14 to 15, and with xScl 1 the cap x grows from
		// 30 to 33.
		_capRadBone = 14 * radScl;
		_capRadXylo = 15 * radScl;

		_capXBone = 30 * xScl;
		_capXXylo = 33 * xScl;
		_controlRadBone = 8 * radScl;
		_controlRadXylo = 11 * radScl;
		_controlXBone = 18 * xScl;
		_controlXXylo = 20 * xScl;
		bounceTracker = new SimpleSpringTracker(0, 0, 0.2, 0.8);
	}

	public void setBoneFormProg(double boneProg, double xyloIntroProg) {
		double xyloProgScale = 1;
		capRad = Globals.blendFloats(_capRadBone, _capRadXylo * xyloProgScale, boneProg);
		capX = Globals.blendFloats(_capXBone, _capXXylo * xyloProgScale, boneProg);
		controlRad = Globals.blendFloats(_controlRadBone, _controlRadXylo * xyloProgScale, boneProg);
		controlX = Globals.blendFloats(_controlXBone, _controlXXylo * xyloProgScale, boneProg);
		// xyloState must be updated first, because currState is then blended from boneState toward
		// it.
		xyloState.blend(xyloStateInit, xyloStateEnd, xyloIntroProg, xyloIntroProg);
		currState.blend(boneState, xyloState, boneProg, boneProg);
	}

	public int getLightColor() { return _lightColor; }
	public int getDarkColor() { return _darkColor; }

	public void stepBones() {
		super.stepBones();
	}


	public void stepXylophone() {
		bounceTracker.step();
		// currState is reset to xyloState on every step, so only the spring's current position
		// offsets z and nothing accumulates.
		currState.match(xyloState);
		Point3d pos = currState.pos;
		pos.z += bounceTracker.getPos();
		currState.pos = Point3d.match(currState.pos, pos);
	}
	public void initXyloState() {
		currState.match(xyloState);
	}

	public void configStates(double ix, double iz) {
		boneState = new PartState();
		boneState.pos = Point3d.match(boneState.pos, Point3d.getTempPoint(ix, iz, 0));
		boneState.zRote = 0;
		double skewFactor = 0.25;
		double xOffset = -59.28571428571429;
		xyloStateInit = new PartState();
		xyloStateInit.pos = Point3d.match(xyloStateInit.pos, Point3d.getTempPoint(ix, iz, 0));
		xyloStateInit.zRote = 0;
		xyloStateEnd = new PartState();
		// The end state slides in x by a quarter of iz plus a fixed shift, e.g. iz 100 gives +25 -
		// 59.29 = -34.29.
		xyloStateEnd.pos = Point3d.match(xyloStateEnd.pos, Point3d.getTempPoint(ix + iz * skewFactor + xOffset, iz, 0));
		xyloStateEnd.zRote = 0;
		xyloState = xyloStateInit.copy();
	}
	public void initBoneState() {
		currState.match(boneState);
	}

	/**
	 * Kicks the spring with a negative velocity, which stepXylophone then turns into a z dip and
	 * rebound.
	 */
	public void onHit() { bounceTracker.setVel(-1); }

}
