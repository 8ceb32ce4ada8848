/*
 * Holds one Foot for the letter F and passes per-frame stepping, rendering, visibility, growth and
 * toe touches on to it. The foot's shapes come from named bezier groups: a four-stage sequence for
 * growing, standing and jumping, and a blend of two wiggle groups.
 */
package com.melneria.metamorphabet.mirror.Letters.F;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.F.foot.Foot;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierGroupBlended;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierGroupSequence;
import com.melneria.metamorphabet.mirror.util.touch.TouchVector;

public class FootHandler {

	private Foot _foot;

	public FootHandler () {
		}

	/**
	 * Initialization runs only for the exact class; a subclass must call initializeFootHandler
	 * itself.
	 */
	public FootHandler (ThreeDeePoint anchorPt, int letterFaceColr, int letterSideColr, int toetipColr, int toenailColr) {
		if (getClass() == FootHandler.class) {
			initializeFootHandler(anchorPt, letterFaceColr, letterSideColr, toetipColr, toenailColr);
			}
		}

	protected void initializeFootHandler(ThreeDeePoint anchorPt, int letterFaceColr, int letterSideColr, int toetipColr, int toenailColr) {
		// The stages are ordered grow0, grow1, default, jump, each loaded by name from
		// DataManager.
		BezierGroupSequence grownGroup = new BezierGroupSequence(new CustomArray<BezierGroup>(
			new BezierGroup[] {
				DataManager.getBezierGroup("F_foot_grow0"),
				DataManager.getBezierGroup("F_foot_grow1"),
				DataManager.getBezierGroup("F_foot_default"),
				DataManager.getBezierGroup("F_foot_jump")
				}));
		BezierGroupBlended wiggleGroup = new BezierGroupBlended(DataManager.getBezierGroup("F_foot_defaultWiggle"), DataManager.getBezierGroup("F_foot_jumpWiggle"));
		_foot = new Foot(anchorPt, letterFaceColr, letterSideColr, toetipColr, toenailColr, wiggleGroup, grownGroup);
		}

	public Foot getFoot() {
		return _foot;
		}

	public void step() {
		_foot.step();
		}

	/**
	 * The angle is set before customLocate, and the render update runs only while the foot reports
	 * needsRender.
	 */
	public void updateRender(PointAnglePair footCoords, ThreeDeeTransform viewTrans) {
		_foot.setAngle(footCoords.ang);
		_foot.customLocate(viewTrans);
		if(_foot.needsRender) {
			_foot.updateRender();
			}
		}

	public void setFootVisible(boolean boo) {
		_foot.setVisible(boo);
		}

	public void setFootGrowth(double val) {
		_foot.setGrowth(val);
		}

	/**
	 * Every touch is passed to the foot's toe check in list order.
	 */
	public void checkTouches(CustomArray<TouchVector> touches) {
		int touchCount = touches.getLength();
		for (int i = 0; i < touchCount; i++) {
			TouchVector touch = touches.get(i);
			_foot.checkToesTouch(touch);
			}
		}


	}
