/*
 * Bundles one figure's heading, pitch, speed, roll, tilt and animation values. match copies every
 * value and marks the state as updated. blend moves each value toward another state by prog, using
 * blendAngles for the four angle fields and blendFloats for the rest. configTransform turns the
 * state into rotations on a 3D transform.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zoom.kidSwarm;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;

public class SwooperState {
	
	public double rote;
	public double roteVel;
	public double vDir;
	public double vDirVel;
	public double currVel;
	
	public double roll;
	public double tilt;
	public double swoopProg;
	public double waveStrength;
	/**
	 * Stays false until match runs. Neither blend nor initializeSwooperState sets it. SwooperModel
	 * uses it to seed its aft state.
	 */
	public boolean hadFirstUpdate;

	public SwooperState() {
		if (getClass() == SwooperState.class) {
			initializeSwooperState();
		}
	}
	
	protected void initializeSwooperState() {
		rote = 0;
		roteVel = 0;
		vDir = 0;
		vDirVel = 0;
		currVel = 0;
		roll = 0;
		tilt = 0;
		swoopProg = 0;
		waveStrength = 0;
	}
	
	public void match(SwooperState oProgs) {
		hadFirstUpdate = true;
		rote = oProgs.rote;
		roteVel = oProgs.roteVel;
		vDir = oProgs.vDir;
		vDirVel = oProgs.vDirVel;
		currVel = oProgs.currVel;
		roll = oProgs.roll;
		tilt = oProgs.tilt;
		swoopProg = oProgs.swoopProg;
		waveStrength = oProgs.waveStrength;
	}
	/**
	 * prog 0 keeps this state and 1 reaches otherProps. hadFirstUpdate is not touched.
	 */
	public void blend(SwooperState otherProps, double prog) {
		rote = Globals.blendAngles(rote, otherProps.rote, prog);
		roteVel = Globals.blendFloats(roteVel, otherProps.roteVel, prog);
		vDir = Globals.blendAngles(vDir, otherProps.vDir, prog);
		vDirVel = Globals.blendFloats(vDirVel, otherProps.vDirVel, prog);
		currVel = Globals.blendFloats(currVel, otherProps.currVel, prog);
		roll = Globals.blendAngles(roll, otherProps.roll, prog);
		tilt = Globals.blendAngles(tilt, otherProps.tilt, prog);
		swoopProg = Globals.blendFloats(swoopProg, otherProps.swoopProg, prog);
		waveStrength = Globals.blendFloats(waveStrength, otherProps.waveStrength, prog);
	}
	/**
	 * Copies the base transform, then inserts rotations in a fixed order: heading about Z, pitch
	 * about Y, tilt about Z, roll about X. Changing the order changes the final orientation.
	 */
	public void configTransform(ThreeDeeTransform baseTrans, ThreeDeeTransform destTrans) {
		destTrans.matchTransform(baseTrans);
		destTrans.insertRotation(Globals.roteZ(rote));
		destTrans.insertRotation(Globals.roteY(vDir));
		destTrans.insertRotation(Globals.roteZ(tilt));
		destTrans.insertRotation(Globals.roteX(roll));
	}
}
