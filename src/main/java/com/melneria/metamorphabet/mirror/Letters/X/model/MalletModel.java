/*
 * Drives one mallet's shape and pose. setBoneFormProg blends drumstick-bone dimensions into mallet
 * dimensions, and blends the bone pose into a rest pose. setTarget starts a strike. stepXylophone
 * then blends toward the bar's contact pose with weights from two counters. At completion it sets
 * hitFlag and reverses the velocity as a rebound. Otherwise it eases back to a bobbing rest pose.
 * bounceVel and bounceVelHandoff pass per-step motion between the strike and retract phases.
 * configStates must run before the blend and init calls.
 */
package com.melneria.metamorphabet.mirror.Letters.X.model;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.curveHandlers.CurveHandler;

public class MalletModel extends PartModel {

	private static final double REBOUND_ROTE_MIN = 0.125;
	
	private PartState boneState, xyloRestState, xyloRestIntro, xyloRestFinal, bounceVel, bounceVelHandoff;
	
	public double baseToTipDist, totalLength;
	protected double endStemLength;

	public double baseRadA, baseRadB, baseRadGuide, tipRadA, tipRadB, tipRadGuide, tipRad, tipOffset, baseOffset, gripOffset, tipControlExt, baseControlExt;
	public double stemRad;
	private double bobOsc;
	
	private int _side;

	public int stemColor, tipColor;

	public boolean hasTarget, hitFlag;
	private Point3d targetPos;

	ProgCounter xyloProgCounter;
	private ProgCounter xyloSwingCounter;

	public int targetIndex;

	private CurveHandlerMalletRetract retractCurveHandler;

	public MalletModel() {};

	public MalletModel(int side, double ang, double lngth, int stemColr, int tipColr) {
		if (getClass() == MalletModel.class) { initializeMalletModel(side, ang, lngth, stemColr, tipColr); };
	}

	protected void initializeMalletModel(int side, double ang, double lngth, int stemColr, int tipColr) {
		super.initializePartModel(ang);
		_side = side;

		baseToTipDist = lngth;
        stemColor = stemColr;
        tipColor = tipColr;
		xyloProgCounter = new ProgCounter(12);
        xyloSwingCounter = new ProgCounter(12);
		bounceVel = new PartState();
		bounceVelHandoff = new PartState();
		hitFlag = false;

		// Bob phase per side: sides -1 and 1 give 0 and 0.5, so the two mallets bob half a cycle
		// apart.
		bobOsc = (_side + 1) / 4.0;

		tipRad = 22;

		endStemLength = 200;

		retractCurveHandler = new CurveHandlerMalletRetract(); 

	}

	public void setBoneFormProg(double boneProg, double xyloIntroProg) {
        stemRad = Globals.blendFloats(10, 8, xyloIntroProg);
		// At boneProg 1 every base and guide radius collapses to stemRad, and both tip radii
		// become tipRad.
		baseRadA = Globals.blendFloats(16, stemRad, boneProg);
		baseRadB = Globals.blendFloats(16, stemRad, boneProg);
		baseRadGuide = Globals.blendFloats(12, stemRad, boneProg);
		tipRadGuide = Globals.blendFloats(14, stemRad, boneProg);

		tipRadA = Globals.blendFloats(22, tipRad, boneProg);
		tipRadB = Globals.blendFloats(20, tipRad, boneProg);
		tipOffset = Globals.blendFloats(10, 0, boneProg);
		baseOffset = Globals.blendFloats(5, 0, boneProg);
        double currEndStemLength = Globals.blendFloats(140, endStemLength, xyloIntroProg);
		
		// At boneProg 1 and xyloIntroProg 1 the stem length is 200, so tipControlExt = 100 - 22 +
		// 7.5 = 85.5, baseControlExt = -80, totalLength = 200 and gripOffset = 60.
		tipControlExt = Globals.blendFloats(baseToTipDist * 0.35, currEndStemLength / 2 - tipRad + 7.5, boneProg);
		baseControlExt = Globals.blendFloats(-baseToTipDist * 0.4, -currEndStemLength * 0.4, boneProg);
		totalLength = Globals.blendFloats(baseToTipDist, currEndStemLength, boneProg);

		gripOffset = Globals.blendFloats(0, 60, boneProg);

		// Rest pose first, then currState blended from boneState toward it, the same order
		// BarModel uses.
		xyloRestState.blend(xyloRestIntro, xyloRestFinal, xyloIntroProg, xyloIntroProg);
		currState.blend(boneState, xyloRestState, boneProg, boneProg);
	}

	public void setTarget(Point3d barPos, int barIndx) {
		hasTarget = true;
		targetIndex = barIndx;
		targetPos = Point3d.match(targetPos, Point3d.copy(barPos));
		xyloProgCounter.reset();
        xyloSwingCounter.reset();
		// The strike starts with the motion left over from retracting, so the mallet doesn't jump
		// when retargeted.
		bounceVelHandoff.match(bounceVel);
	}

	public void stepBones() {
	 	super.stepBones();
	}

	
	public void stepXylophone() {
		double v, w;
		PartState lastState;
		if (hasTarget) {
			// v and w are the two weights passed to blend: v comes from an ease-in curve and w
			// from an ease-in Zeno curve.
			v = xyloProgCounter.stepAndApproachValue(1, 0, 1, CurveHandler.easeInHandler);
            w = xyloSwingCounter.stepAndApproachValue(1, 0, 1, CurveHandler.easeInZenoHandler);
			lastState = currState.copy();
			// Leftover motion decays by 0.7 per step, e.g. to 0.343 of its size after three steps.
			bounceVelHandoff.scale(0.7);
			currState.add(currState, bounceVelHandoff);
			currState.blend(currState, getContactState(targetPos), v, w);
			// Records this step's movement so it can be reversed as the rebound at contact.
			bounceVel.subtract(currState, lastState);
			if (xyloProgCounter.getIsComplete()) {
				hitFlag = true;
				hasTarget = false;
				xyloProgCounter.reset();
                xyloSwingCounter.reset();
				// Reverses and halves the approach velocity. z is raised to at least 1.25 so the
				// mallet lifts off. The y rotation is pushed at least 0.125 toward -side; for side
				// 1, any yRote above -0.125 becomes -0.125.
				bounceVel.scale(-0.5);
				Point3d pos = bounceVel.pos;
				if (pos.z < 1.25) {
					pos.z = 1.25;
					bounceVel.pos = Point3d.match(bounceVel.pos, pos);
				}
				if (-(bounceVel.yRote * _side) < REBOUND_ROTE_MIN) bounceVel.yRote = -REBOUND_ROTE_MIN * _side;
			}
		} else {
			v = xyloProgCounter.stepAndApproachValue(0.5, 0, 1, retractCurveHandler);
            w = xyloSwingCounter.stepAndApproachValue(0.5, 0, 1, retractCurveHandler);

			lastState = currState.copy();
			bounceVel.scale(0.7);
			currState.add(currState, bounceVel);

            PartState modRestState = xyloRestState.copy();
            // The phase advances 0.003 per step, so one bob takes about 333 steps. It tilts yRote
            // by up to π/120, and z moves up to 5 on a curve an eighth of a cycle behind.
            bobOsc += 0.003;
            modRestState.yRote += Math.cos(bobOsc * Math.PI * 2) * Math.PI / 120;
            Point3d modPos = modRestState.pos;
            modPos.z += Math.cos(bobOsc * Math.PI * 2 - Math.PI / 4) * 5;
            modRestState.pos = Point3d.match(modRestState.pos, modPos);

			currState.blend(currState, modRestState, v, w);
			// Saves the retract motion so the next setTarget can hand it to the strike.
			bounceVelHandoff.subtract(currState, lastState);
		}
	}

	/**
	 * True only when no strike is pending and both counters have finished.
	 */
	public boolean atRest() { return !hasTarget && xyloProgCounter.getIsComplete() && xyloSwingCounter.getIsComplete(); }

	private PartState getContactState(Point3d tPos) {
		PartState rtnState = new PartState();
		// The grip sits half a stem plus gripOffset to the mallet's side of the bar, and tipRad
		// above it. yRote is π for side 1 and 0 for side -1.
		rtnState.pos = Point3d.match(rtnState.pos, Point3d.getTempPoint(tPos.x + (endStemLength / 2 + gripOffset) * _side, tPos.y, tPos.z + tipRad));
        rtnState.yRote = _side * Math.PI / 2 + Math.PI / 2;
		return rtnState;
	}

	public Point3d getTipPos() {
		// The tip lies on a circle of radius endStemLength/2 + gripOffset, which is 160 at full
		// grip, turned by yRote in the x-z plane and raised by tipRad.
		return Point3d.getTempPoint(currState.pos.x + (endStemLength / 2 + gripOffset) * Math.cos(currState.yRote), currState.pos.y, currState.pos.z + (endStemLength / 2 + gripOffset) * Math.sin(currState.yRote) + tipRad);
	}

	public void configStates(double ix, double iz, Point3d restCoords, double restAng) {
		boneState = new PartState();
		boneState.pos = Point3d.match(boneState.pos, Point3d.getTempPoint(ix, iz, 0));
		boneState.zRote = _baseOscRote;
        double offset = 65;
		xyloRestIntro = new PartState();
		// The intro rest pose sits 65 units back from the bone position along the base angle's
		// direction.
		xyloRestIntro.pos = Point3d.match(xyloRestIntro.pos, Point3d.getTempPoint(ix - Math.cos(_baseOscRote) * offset, iz - Math.sin(_baseOscRote) * offset, 0));
		xyloRestIntro.zRote = _baseOscRote;
		xyloRestIntro.yRote = restAng;
		xyloRestFinal = new PartState();
		xyloRestFinal.pos = Point3d.match(xyloRestFinal.pos, Point3d.copy(restCoords));
		xyloRestFinal.zRote = _baseOscRote;
		xyloRestFinal.yRote = restAng;
		xyloRestState = xyloRestFinal.copy();
	}

	public void initXyloState() { currState.match(xyloRestIntro); }
	public void initBoneState() { currState.match(boneState); }

}
