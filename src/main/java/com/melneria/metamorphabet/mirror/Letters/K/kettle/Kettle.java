/*
 * Builds an interactive 3D kettle from named bezier paths. The body and lid are disc stacks, the
 * spout and two handle halves are drawn along spines, and there are shine shapes and two steam
 * sources. Each step turns touch state into two progress counters: one blends the body toward its
 * pressed profile with a flutter, the other straightens the spout. The same step drives the lid
 * through LidDropModel by drag or fall, and sets steam, sounds and attention events. customRender
 * then locates and draws every part, tilting the lid by the model's rotation, and reorders the
 * back clips by which side of the body faces the viewer. setPalette must run before setIntro or
 * setOutro, which read palette colors.
 */
package com.melneria.metamorphabet.mirror.Letters.K.kettle;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.module.attention.AttentionManager;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeDiscLinearStack;
import com.melneria.metamorphabet.mirror.shared.util.blenders.BlendedFloat;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierPathBlended;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.curveHandlers.CurveHandler;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class Kettle extends ThreeDeePart {

	/**
	 * class that holds several parts to make a kettle. Touching the body compresses it and straightens the spout; the lid can be dragged up
	 */

	double _lidZ;

	double _scl;

	/**
	 * Stepped by 3 while the body or spout is touched and by -1 otherwise, so the spout
	 * straightens faster than it relaxes.
	 */
	ProgCounter _spineCounter;
	BezierPath _handleSpine;
	BezierPathBlended _spoutSpine;
	/**
	 * Last fraction given to setSpoutTransform, also used as the whistle sound level.
	 */
	private double _spoutStraightenProg;
	/**
	 * Stepped the same way as _spineCounter but only by body touches; its progress is the body
	 * compression fraction.
	 */
	private ProgCounter _bodyCounter;
	LidDropModel _lidDropModel;
	/**
	 * Blend of the rest and pressed body profiles; setBodyTransform re-blends, rotates and shifts
	 * it on every call.
	 */
	BezierPathBlended _bodyShape;
	/**
	 * Latches true once the lid altitude passes 5 and is never cleared here.
	 */
	public boolean lidLifted;

	ThreeDeePoint centerPoint;

	ThreeDeeDiscLinearStack body;
	/**
	 * How far the body's top moved from its rest z; it shifts centerPoint and becomes the lid's
	 * floor.
	 */
	double bodyAdjZ;
	KettleHandle handleAft, handleFore;
	ThreeDeeDiscLinearStack lid;
	KettleSpout spout;

	ThreeDeeLooseShape bodyShine, spoutShine, lidShine, handleShine;
	CustomArray<ThreeDeeLooseShape> shineDiscs;

	/**
	 * Blended from 0 to 10 by the spout fraction and fed to the spout width handler each render.
	 */
	BlendedFloat spoutTipExpand;
	double _outroProg;

	private Palette _palette;

	//steam
	SteamSource lidSteamSource, spoutSteamSource;
	/**
	 * The lid steam has a back and a front clip so puffs can pass behind and in front of the
	 * kettle.
	 */
	private Sprite _lidSteamClipAft;
	private Sprite _lidSteamClipFore;

	/**
	 * Phase of the wobble added to the body blend, advanced 0.333 per step while the body is
	 * compressed or changing.
	 */
	double flutterOsc;
	private boolean bodyChanged;
	boolean spoutChanged;
	/**
	 * Latched once the lid first comes to rest; until then lid steam is not driven unless the body
	 * is touched.
	 */
	boolean lidHasSettled;

	TouchHandler _bodyTouchHandler, _lidTouchHandler, _spoutTouchHandler;

	private CurveHandlerSpoutWidth spoutWidthHandler;
	private CurveHandlerHandleWidth handleWidthHandler;

	public Kettle () {}
	/**
	 * Initializes only for an exact Kettle, so a subclass must call initializeKettle itself.
	 */
	public Kettle (ThreeDeePoint aPt, double scl, int bgColr) {
		if (this.getClass() == Kettle.class) {
			initializeKettle(aPt, scl, bgColr);
		}
	}
	
	protected void initializeKettle (ThreeDeePoint aPt, double scl, int bgColr) {
		super.initializeThreeDeePart(aPt);
		spoutWidthHandler = new CurveHandlerSpoutWidth(scl);
		handleWidthHandler = new CurveHandlerHandleWidth(scl);
		// Primes the spout widths at zero outro and zero tip expansion before the spout first
		// reads them.
		spoutWidthHandler.update(0, 0);
		centerPoint = new ThreeDeePoint(anchorPoint);
		_scl = scl;
		
		flutterOsc = 0;
		
		BezierGroup bezGroup = DataManager.getBezierGroup("K_kettle");
		BezierPath lidShape = bezGroup.getPath("lid");
		BezierPath bodyShape = bezGroup.getPath("body");
		BezierPath bodyShapeCompressed = bezGroup.getPath("bodyPressed");
		BezierPath spoutSpine = bezGroup.getPath("spout");
		BezierPath spoutSpineExtended = bezGroup.getPath("spoutPressed");
		_handleSpine = bezGroup.getPath("handle");

		_outroProg = 0;

		centerPoint.z = 0;

		lidShape.scalePoints(scl);
		spoutTipExpand = new BlendedFloat(0, 10);
		spoutTipExpand.setBlend(0);
		//body is from point 0 to point 2, lid is 0 to 2

		_lidZ = -(lidShape.getPoint(0).y + lidShape.getPoint(2).y - lidShape.getPoint(0).y) - 1;

		bodyShape.scalePoints(scl);
		bodyShapeCompressed.scalePoints(scl);
		_bodyShape = new BezierPathBlended(bodyShape, bodyShapeCompressed);
		
		// Turns the lid profile so its length runs along x, then moves point 2 to x = 0 before
		// widths are read along -z.
		lidShape.rotatePoints(-Math.PI/2);
		lidShape.shiftPoints(-lidShape.getPoint(2).x, 0);
		lidShape.initNormalize();
		
		spoutSpine.scalePoints(scl);
		// Both spout spines are mirrored in y so the blended pair stays aligned.
		spoutSpine.scalePointsY(-1);
		spoutSpineExtended.scalePoints(scl);
		spoutSpineExtended.scalePointsY(-1);
		_spoutStraightenProg = 0;
		_spoutSpine = new BezierPathBlended(spoutSpine, spoutSpineExtended);
		
		_spineCounter = new ProgCounter(30);
		_bodyCounter = new ProgCounter(30);

		//set the angle of the middle handle point to be straight
		BezierPathPoint midPt = _handleSpine.getPoint(1);
		midPt.setBezierAngle(Math.PI);
		midPt.setBezierLength(midPt.getHandleLength(0));

		// A reversed, x-mirrored copy of the first handle point is appended so the handle ends
		// symmetrically at the far side.
		BezierPathPoint addPt = _handleSpine.getPoint(0).cloneThis();
		addPt.reverse();
		addPt.scaleX(-1);
		_handleSpine.pushPoint(addPt);

		// The handle spine is flipped in both axes after the copy is added so both ends flip
		// together.
		_handleSpine.scalePoints(scl);
		_handleSpine.scalePointsY(-1);
		_handleSpine.scalePointsX(-1);

		
		handleAft = new KettleHandle(centerPoint, 33);
		body = new ThreeDeeDiscLinearStack(centerPoint, 29);
		
		spout = new KettleSpout(centerPoint, 19);
		spout.setSpine(spoutSpine, spoutWidthHandler);
		
		handleFore = new KettleHandle(centerPoint, 33);
		lid = new ThreeDeeDiscLinearStack(centerPoint, 29);
		lid.setBezierWidths(lidShape, new Vector3D(0, 0, -1));
		lid.setAZ(_lidZ);
		_lidDropModel = new LidDropModel(Math.abs(lidShape.getPoint(2).y), 500, 0, .02);

		// setting up touch handlers
		_lidTouchHandler = new TouchHandler(this, TouchInterface.fromDispObj(lid), new Invoker(this, "onLidTouch", false, 1));
		_bodyTouchHandler = new TouchHandler(this, TouchInterface.fromDispObj(body));
		_spoutTouchHandler = new TouchHandler(this, TouchInterface.fromDispObj(spout));
		_bodyTouchHandler.setReserve(false);
		_spoutTouchHandler.setReserve(false);

		_lidSteamClipAft = new Sprite();
		_lidSteamClipFore = new Sprite();
		Sprite spoutSteamClip = new Sprite();

		// The lid steam rises from the body's first disc; the spout steam uses one clip for both
		// layers and the spout's end cap.
		lidSteamSource = new SteamSource(centerPoint, body.getDisc(0), _lidSteamClipAft, _lidSteamClipFore, bgColr);
		spoutSteamSource = new SteamSource(spout.anchorPoint, spout.getCap(1), spoutSteamClip, spoutSteamClip, bgColr);
		spoutSteamSource.setVel(7);
		spoutSteamSource.setScatter(.01);
		spoutSteamSource.setFrequency(0);
		spoutSteamSource.setPuffScale(1.);

		lidSteamSource.setVel(3);
		lidSteamSource.setScatter(0);
		lidSteamSource.setFrequency(0);
		
		// Back clips are added in this order; customRender rebuilds it when the body turns.
		addBgClip(handleAft);
		addBgClip(body);
		addBgClip(_lidSteamClipAft);
		addBgClip(lid);
		
		addFgClip(spout);
		addFgClip(handleFore);

		shineDiscs = new CustomArray<ThreeDeeLooseShape>();
		bodyShine = addShine(centerPoint);
		lidShine = addShine(lid.anchorPoint);
		spoutShine = addShine(centerPoint);
		handleShine = addShine(centerPoint);

		addFgClip(_lidSteamClipFore);
		addFgClip(spoutSteamClip);
		
		// The body shine is positioned by setBodyTransform(0) below, once the rest body shape is
		// built.
		updateShineToStack(lidShine, lidShape, 0, .875, .15, .025, .06);
		updateShineToSleeve(spoutShine, spoutSpine, spoutWidthHandler, .93, .4, .045, .03);
		updateShineToSleeve(handleShine, _handleSpine, handleWidthHandler, .275, .45, .05, .03);

		setBodyTransform(0);
	}
	
	public void setTouchActive (boolean boo) {
		_lidTouchHandler.setActive(boo, true);
		_bodyTouchHandler.setActive(boo, true);
		_spoutTouchHandler.setActive(boo, true);
	}
	
	/**
	 * Offsetting by the model's z makes the drag continue from where the lid already is instead of
	 * jumping.
	 */
	public void onLidTouch (TouchTracker touch) {
		touch.setOffset(0, -_lidDropModel.getZ());
	}

	private boolean spoutActivated () {
		return _bodyTouchHandler.isEngaged() || _spoutTouchHandler.isEngaged();
	}
	
	public boolean lidIsSettled () {
		return _lidDropModel.isSettled();
	}
	
	/**
	 * Per frame: body compression, lid motion and bounce sound, spout straightening, then steam,
	 * sounds and attention events.
	 */
	public void step (ThreeDeeTransform viewTrans) {
		double bodyVal = _bodyCounter.getProg();
		_bodyCounter.step(_bodyTouchHandler.isEngaged() ? 3 : -1);
		// The body is reshaped only while compressed or just released, so an idle kettle skips the
		// work.
		bodyChanged = (_bodyCounter.getProg() != bodyVal);
		
		if (_bodyCounter.currVal > 0 || bodyChanged) {
			flutterOsc += .333;
			double transFrac = _bodyCounter.getProg();
			// The added term runs from -0.1 to 0 times easeIn(transFrac), making the blend dip and
			// recover as the phase turns.
			setBodyTransform(transFrac + Curves.easeIn(transFrac) * (-.05 + Math.cos(flutterOsc) * .05));
		}
		_lidDropModel.setTurbulence(_bodyCounter.getProg());
		// The floor follows the compressed body so the lid rides down with it.
		_lidDropModel.setFloor(bodyAdjZ);
		boolean didBounce;
		if (_lidTouchHandler.isEngaged()) {
			// Screen offset divided by anchor depth gives a world distance; the sign is flipped so
			// dragging up raises the lid.
			didBounce = _lidDropModel.stepDrag(-_lidTouchHandler.getRelativeCoords().y / lid.anchorPoint.depth);
		} else {
			didBounce = _lidDropModel.step();
		}
		if (didBounce) {
			double vel = Math.abs(_lidDropModel.getVel());
			// Only bounces faster than 1 make a sound; at speed 6, (6 - 1) * 0.1 = 0.5 goes
			// through zeroToOne, then a square root.
			if (vel > Math.abs(-1)) {
				Globals.fireSoundWithVol("kettle.lid.bounce", Math.sqrt(Globals.zeroToOne((vel - Math.abs(-1)) * LID_BOUNCE_SOUND_FACTOR)));
			}
		}
		
		lidLifted = lidLifted || _lidDropModel.getAltitude() > 5;
		
		lid.setAZ(_lidZ + _lidDropModel.getZ() - bodyAdjZ);
		
		double spineVal = _spineCounter.getProg();

		_spineCounter.step(this.spoutActivated() ? 3 : -1);
		spoutChanged = (_spineCounter.getProg() != spineVal);

		if (spoutChanged) {
			setSpoutTransform(_spineCounter.getProg());
		}

		double rollingSoundFactor = _bodyCounter.getProg() / 2;
		if (lidHasSettled || _bodyTouchHandler.isEngaged()) {
			if (_lidDropModel.getAltitude() > 1) {
				lidSteamSource.setFrequency(1.5);
				// At altitude 50, zFactor is 0.5: scatter 0.01625, puff scale 0.5, and a sound
				// factor of 0.2 rises to 0.6.
				double zFactor = Math.min(1, (_lidDropModel.getAltitude() / 100.));
				lidSteamSource.setScatter((1 - zFactor) * .0275 + .0025);
				lidSteamSource.setSpreadRange(Math.pow(1-zFactor, 0.5), 1);
				lidSteamSource.setPuffScale(1 - zFactor);
				rollingSoundFactor += (1 - rollingSoundFactor) * zFactor;
			} else {
				lidSteamSource.setFrequency(0);
			}
			lidSteamSource.setPos(Point3d.getTempPoint(0, 0, _lidZ));
			lidSteamSource.setFacing(Point3d.getTempPoint(0, 0, 1));
			lidSteamSource.setWidth(Math.abs(_bodyShape.getPointAtFrac(0).y));
		} else {
			// Counts as settled only when nearly at rest on the floor: altitude under 0.15 and
			// speed under 0.2.
			lidHasSettled = _lidDropModel.getAltitude() < .15 && Math.abs(_lidDropModel.getVel()) < .2;
		}
		spoutSteamSource.step(viewTrans);
		lidSteamSource.step(viewTrans);
		if (rollingSoundFactor > 0) {Globals.rollingSound("kettle.boil", rollingSoundFactor);}
		if (_spoutStraightenProg > 0) {Globals.rollingSound("kettle.whistle", _spoutStraightenProg);}

		// Reported on every frame a handler stays engaged, not only when a touch starts.
		if (_lidTouchHandler.isEngaged()) {AttentionManager.reportEvent("kettle_lidDrag");}
		if (_bodyTouchHandler.isEngaged()) {AttentionManager.reportEvent("kettle_bodyTouch");}
		if (_spoutTouchHandler.isEngaged()) {AttentionManager.reportEvent("kettle_spoutTouch");}
	}
	private final double LID_BOUNCE_SOUND_FACTOR = 0.1;

	/**
	 * The spine uses scurve(easeOut(frac)) while the tip width uses scurve(frac). Steam frequency
	 * reaches 2/3 when fully straight and is placed at the tip, with the 2D spine y used as z.
	 */
	private void setSpoutTransform (double frac) {
		_spoutStraightenProg = frac;
		spoutTipExpand.setBlend(Curves.scurve(frac));
		_spoutSpine.setProg(Curves.scurve(Curves.easeOut(frac)));
		spout.setSpine(_spoutSpine, spoutWidthHandler);
		PointAnglePair spoutTipPosAng = _spoutSpine.getPointAndAngleAtFrac(1);
		spoutSteamSource.setFrequency(frac * 2 / 3);
		spoutSteamSource.setPos(Point3d.getTempPoint(spoutTipPosAng.pt.x, 0, spoutTipPosAng.pt.y));
		spoutSteamSource.setFacing(Point3d.getTempPoint(Math.cos(spoutTipPosAng.ang), 0, Math.sin(spoutTipPosAng.ang)));
		spoutSteamSource.setWidth(Math.abs(spoutWidthHandler.getVal(1)));
	}

	/**
	 * The first point's z is read at rest (prog 0) and again at frac; the difference becomes
	 * bodyAdjZ.
	 */
	private void setBodyTransform (double frac) {
		_bodyShape.setProg(0);
		double oBodyZ = -_bodyShape.getPointAtFrac(0).y;
		_bodyShape.setProg(frac);
		_bodyShape.rotatePoints(-Math.PI / 2);
		double bodyZ = -_bodyShape.getPointAtFrac(0).x;
		_bodyShape.shiftPoints(-_bodyShape.getPoint(0).x, 0);
		_bodyShape.initNormalize();
		body.setBezierWidths(_bodyShape, new Vector3D(0,0,-1));
		bodyAdjZ = bodyZ - oBodyZ;
		// centerPoint moves by bodyAdjZ. The body's own z subtracts it back, and the spout is set
		// back by three fifths of it, so the spout follows only part of the shift.
		centerPoint.z = bodyAdjZ;
		body.setAZ(bodyZ - bodyAdjZ);
		spout.setAZ(-bodyAdjZ * 3 / 5);
		updateShineToStack(bodyShine, _bodyShape, bodyZ - bodyAdjZ, .333, .15, .02, .1);
	}

	/**
	 * Draws the handle along an s-curve and fades colored parts in from the base color; needs the
	 * palette set.
	 */
	public void setIntro (double frac) {
		//handle draw
		int baseColor = _palette.getColor("base");
		double handleProg = Curves.scurve(frac);
		setHandleRenderProg(handleProg);
		setColors(
			baseColor,
			ColorTools.blend(baseColor, _palette.getColor("spout"), frac),
			_palette.getColor("dark"),
			_palette.getColor("inner"),
			ColorTools.blend(baseColor, _palette.getColor("shineBase"), frac),
			ColorTools.blend(baseColor, _palette.getColor("shineSpout"), frac)
		);
	}
	/**
	 * Reverses the intro and shrinks the spout; the spout shine is gone by frac = 0.25.
	 */
	public void setOutro (double frac) {
		_outroProg = Curves.scurve(frac);

		int baseColor = _palette.getColor("base");
		double handleProg = (1 - _outroProg);
		setHandleRenderProg(handleProg);
		setSpoutLength(1 - _outroProg);
		spoutShine.alpha = Math.max(0, 1 - 4 * frac);
		setColors(
			baseColor,
			ColorTools.blend(baseColor, _palette.getColor("spout"), 1 - frac),
			_palette.getColor("dark"),
			_palette.getColor("inner"),
			ColorTools.blend(baseColor, _palette.getColor("shineBase"), 1 - frac),
			ColorTools.blend(baseColor, _palette.getColor("shineSpout"), 1 - frac)
		);
	}
	public void setSpoutLength (double val) {
		spout.setRenderRange(0, val);
		spout.setSpine(_spoutSpine, spoutWidthHandler);
	}
	/**
	 * The aft half covers 0 to 0.5 and the fore half 0.5 onward; at 0.75 the fore half draws 0.5
	 * to 0.75 and the shine alpha is 0.5.
	 */
	private void setHandleRenderProg (double handleProg) {
		handleAft.setRenderRange(0, Math.min(.5, handleProg));
		handleAft.setSpine(_handleSpine, handleWidthHandler);
		handleFore.setRenderRange(.5, Math.max(.5, handleProg));
		handleFore.setSpine(_handleSpine, handleWidthHandler);
		handleAft.setVisible(handleProg > 0);
		handleFore.setVisible(handleProg > .5);
		handleFore.setSpine(_handleSpine, handleWidthHandler);
		handleAft.setSpine(_handleSpine, handleWidthHandler);
		handleShine.alpha = Math.max(0, 2 * handleProg - 1);
	}

	public void customRender (ThreeDeeTransform trans) {
		centerPoint.customLocate(trans);
		body.customLocate(trans);
		body.customRender(trans);
		
		// The lid is located with the plain transform but rendered with an added Y rotation, so it
		// tilts in place.
		ThreeDeeTransform lidTrans = trans.cloneThis();
		lidTrans.insertRotation(Globals.roteY(_lidDropModel.getRote()));
		
		lid.customLocate(trans);
		lid.customRender(lidTrans);

		spout.customLocate(trans);
		spout.customRender(trans);

		handleAft.customLocate(trans);
		handleAft.customRender(trans);
		handleFore.customLocate(trans);
		handleFore.customRender(trans);

		// Widths are updated before the spout shine reads them below.
		spoutWidthHandler.update(_outroProg, spoutTipExpand.getVal());
		
		if (spoutChanged) {
			updateShineToSleeve(spoutShine, _spoutSpine, spoutWidthHandler, .93, .4, .045, .03);
		}

		int shineCount = shineDiscs.getLength();
		for (int i = 0; i < shineCount; i++) {
			ThreeDeeLooseShape disc = shineDiscs.get(i);
			// The lid shine takes the tilted transform so it stays on the lid.
			if (disc == lidShine) {
				lidShine.customLocatePoints(lidTrans);
			} else {
				disc.customLocatePoints(trans);
			}
			disc.drawShape();
		}

		spoutSteamSource.customRender(trans);
		lidSteamSource.customRender(trans);

		// reorder the back clips depending on which side of the body faces the viewer
		int sc = body.getDisc(0).getSideCheck();
		// lastSc starts at 0, so the first frame with a nonzero side check builds the order.
		if (sc != lastSc) {
			lastSc = sc;
			removePart(handleAft);
			removePart(body);
			removePart(_lidSteamClipAft);
			removePart(lid);
			// When sc is 1 the body is added before the lid steam and lid; otherwise it is added
			// last.
			if (sc == 1) {
				addBgClip(handleAft);
				addBgClip(body);
				addBgClip(_lidSteamClipAft);
				addBgClip(lid);
			} else {
				addBgClip(handleAft);
				addBgClip(_lidSteamClipAft);
				addBgClip(lid);
				addBgClip(body);
			}
		}
	}
	int lastSc;

	public void setPalette (Palette pal) {
		_palette = pal;
	}
	private void setColors (int baseColor, int spoutColor, int darkColor, int innerColor, int shineColorBody, int shineColorSpout) {
		body.setColors(innerColor, baseColor, darkColor);
		spout.setColors(baseColor, spoutColor, innerColor);

		handleAft.setColors(baseColor, spoutColor, baseColor);
		handleFore.setColors(baseColor, spoutColor, baseColor);
		
		lid.setColors(darkColor, spoutColor, darkColor);

		int shineCount = shineDiscs.getLength();
		for (int i = 0; i < shineCount; i++) {
			ThreeDeeLooseShape shineDisc = shineDiscs.get(i);
			// Every shine but the body's takes the spout shine color.
			if (shineDisc != bodyShine) {
				shineDisc.setColor(shineColorSpout);
			}
		}
		bodyShine.setColor(shineColorBody);
	}
	
	/**
	 * Creates 16 points at the anchor and registers the shape for rendering and coloring; the
	 * updateShineTo methods place the points later.
	 */
	private ThreeDeeLooseShape addShine (ThreeDeePoint aPt) {
		int numPts = 16;
		CustomArray<ThreeDeePoint> pts = new CustomArray<ThreeDeePoint>();
		ThreeDeePoint pt;
		for (int n = 0; n < numPts; n++) {
			pt = new ThreeDeePoint(aPt);
			pts.push(pt);
		}
		ThreeDeeLooseShape disc = new ThreeDeeLooseShape(pts);
		shineDiscs.push(disc);
		addFgClip(disc);
		disc.oneSided = true;
		return disc;
	}
	/**
	 * Traces a small closed loop on the sleeve: spine fraction lengthFrac ± hFrac·sin, angle
	 * roteFrac ± wFrac·cos turns, radius from the width handler. For the spout that spans spine
	 * 0.90 to 0.96 and 0.355 to 0.445 turns.
	 */
	private void updateShineToSleeve (ThreeDeeLooseShape shine, BezierPath path, CurveHandler widthHandler, double lengthFrac, double roteFrac, double wFrac, double hFrac) {
		CustomArray<ThreeDeePoint> pts = shine.points;
		int numPts = pts.getLength();
		for (int n = 0; n < numPts; n++) {
			double ang = -2 * Math.PI * n / numPts;
			
			double finalH = lengthFrac + Math.sin(ang) * hFrac;
			PointAnglePair spinePosAng = path.getPointAndAngleAtFrac(finalH);
			CGPoint pos = spinePosAng.pt;

			double roteAng = 2 * Math.PI * (Math.cos(ang) * wFrac + roteFrac);
			ThreeDeeTransform trans = new ThreeDeeTransform();
			trans.pushRotation(Globals.roteX(roteAng));
			trans.pushRotation(Globals.roteY(spinePosAng.ang));
			double w = widthHandler.getVal(finalH);
			
			Vector3D transVec = trans.getValues(0, w, 0);
			// Spine x and y map to world x and z; the rotated radius vector adds the offset around
			// the spine.
			pts.get(n).setCoords(transVec.x + pos.x, transVec.y, transVec.z + pos.y);
		}
	}
	/**
	 * The same loop on a surface of revolution: profile y is the radius and -x plus baseZ is the
	 * height. The lid shine spans profile fractions 0.815 to 0.935.
	 */
	private void updateShineToStack (ThreeDeeLooseShape shine, BezierPath path, double baseZ, double lengthFrac, double roteFrac, double wFrac, double hFrac) {
		CustomArray<ThreeDeePoint> pts = shine.points;
		int numPts = pts.getLength();
		for (int n = 0; n < numPts; n++) {
			double ang = 2 * Math.PI * n / numPts;
			CGPoint pos = path.getPointAtFrac(lengthFrac + Math.sin(ang) * hFrac);
			double roteAng = 2 * Math.PI * (Math.cos(ang) * wFrac + roteFrac);
			pts.get(n).setCoords(pos.y * Math.cos(roteAng), pos.y * Math.sin(roteAng), -pos.x + baseZ);
		}
	}

	public void lockDownLid () {
		_lidDropModel.lockDown();
	}

	public boolean isBeingTouched () {
		return _bodyTouchHandler.isEngaged() || _spoutTouchHandler.isEngaged() || _lidTouchHandler.isEngaged();
	}
}
