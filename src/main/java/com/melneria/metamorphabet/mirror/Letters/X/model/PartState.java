/*
 * Holds a part's position and its z and y rotations, with helpers that set this state from other
 * states by copying, blending, adding, subtracting or scaling. Each result is written into this
 * object's own fields, so one instance can serve as the target for arithmetic on other states.
 */
package com.melneria.metamorphabet.mirror.Letters.X.model;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ShortCuts;

public class PartState {
	
	public Point3d pos;
	public double zRote;
	public double yRote;
	
	
	public PartState() {
		// Runs only for the exact class, so a subclass must call initializePartState itself.
		if (getClass() == PartState.class) {
			initializePartState();
		}
	}
	protected void initializePartState() {
    pos = Point3d.match(pos, Point3d.getTempPoint());
    zRote = 0;
    yRote = 0;
	}
	
	public void match(PartState state) {
    pos = Point3d.match(pos, Point3d.copy(state.pos));
		zRote = state.zRote;
		yRote = state.yRote;
	}

	/**
	 * Position and rotation blend with separate ratios, and angles go through Globals.blendAngles
	 * rather than a straight mix.
	 */
	public void blend(PartState stateA, PartState stateB, double posRatio, double roteRatio) {
    pos = Point3d.match(pos, Point3d.blend(stateA.pos, stateB.pos, posRatio));
		zRote = Globals.blendAngles(stateA.zRote, stateB.zRote, roteRatio);
		yRote = Globals.blendAngles(stateA.yRote, stateB.yRote, roteRatio);
	}
	
	public PartState copy() {
		PartState rtnState = new PartState();
    rtnState.pos = Point3d.match(rtnState.pos, Point3d.copy(pos));
		rtnState.zRote = zRote;
		rtnState.yRote = yRote;
		return rtnState;
	}
	public void subtract(PartState stateA, PartState stateB) {
    pos = Point3d.match(pos, Point3d.subtract(stateA.pos, stateB.pos));
		// Rotations use getAngleDiff, so the result is an angular difference rather than a plain
		// subtraction.
		zRote = Globals.getAngleDiff(stateA.zRote, stateB.zRote);
		yRote = Globals.getAngleDiff(stateA.yRote, stateB.yRote);
	}
	public void add(PartState stateA, PartState stateB) {
    pos = Point3d.match(pos, Point3d.add(stateA.pos, stateB.pos));
		// Summed angles pass through constrainAngle, whereas scale multiplies the rotations
		// without constraining them.
		zRote = ShortCuts.constrainAngle(stateA.zRote + stateB.zRote);
		yRote = ShortCuts.constrainAngle(stateA.yRote + stateB.yRote);
	}
	public void scale(double val) {
    pos = Point3d.match(pos, Point3d.scale(pos, val));
		zRote *= val;
		yRote *= val;
	}

}
