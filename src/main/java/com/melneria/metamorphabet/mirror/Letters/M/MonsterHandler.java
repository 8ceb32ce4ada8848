/*
 * Runs one monster figure: a MonsterModel holds its touch, motion and mouth state, and a
 * MonsterSkin child draws it. Each frame, step() feeds antenna drags and mouth touches into the
 * model, advances it, plays the mouth sound and grows fuzz and twist; render() then places the
 * skin from the twist oscillators and the model's vertical offset. A transformation is driven by
 * beginTransform, repeated setTransformIn calls and endTransform. Touching the mouth once it is
 * open enough runs the supplied callback and locks the mouth open.
 */
package com.melneria.metamorphabet.mirror.Letters.M;

import com.melneria.metamorphabet.custom.BoolArray;
import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.M.monster.MonsterModel;
import com.melneria.metamorphabet.mirror.Letters.M.monster.MonsterSkin;
import com.melneria.metamorphabet.mirror.SoundEngine.instances.DiscreteInstance;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.touch.CoordTranslator3DRoteZPlane;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleOscillator;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;
import com.melneria.metamorphabet.mirror.util.touch.touchDepthHandlers.TouchDepthHandler;

public class MonsterHandler extends Sprite {
	
	private static final boolean TRACE_MODEL = false;
	
	public static final boolean IS_LEAN_FUZZ = false;
	
	public static final String FUZZ_BEZIER_NAME = "M_monsterFuzz_"
			+ (IS_LEAN_FUZZ ? "LEAN" : "FULL");
	
	MonsterModel model;
	
	private MonsterSkin skin;
	
	private double _thickness;
	
	ThreeDeePoint shiftAnchor;
	ThreeDeePoint twistAnchor;
	
	SimpleOscillator twistX;
	SimpleOscillator twistAmt;
	boolean wasOneTouch;
	double twistThrust;
	
	private BoolArray _antennaDragging;
	
	TouchHandler mouthTouchHandler;
	Invoker _onOpenMouthTouchCallback;
	
	private DiscreteInstance monsterSound;

	boolean _isTransforming;

	private boolean _soundMadeOnThisTouch;
	
	Shape traceLayer;
	CoordTranslator3DRoteZPlane _touchTranslator;
	public MonsterHandler() { }

	public MonsterHandler(ThreeDeePoint aPt, double thickness, int faceColr,
			int sideColr, int heelColr, int bgColr, Palette monsterPalette,
			Invoker onOpenMouthTouchCallback) {
		// Initialization runs here only for this exact class, so a subclass must call
		// initializeMonsterHandler itself or every field stays null.
		if (this.getClass() == MonsterHandler.class) {

			this.initializeMonsterHandler(aPt, thickness, faceColr, sideColr,
					heelColr, bgColr, monsterPalette, onOpenMouthTouchCallback);
		}
	}

	protected void initializeMonsterHandler(ThreeDeePoint aPt,
			double thickness, int faceColr, int sideColr, int heelColr,
			int bgColr, Palette monsterPalette,
			Invoker onOpenMouthTouchCallback) {
		super.initializeSprite();

		_onOpenMouthTouchCallback = onOpenMouthTouchCallback;

		_thickness = thickness;

		// shiftSkin later rewrites y as half the thickness plus its shift, so this half-thickness
		// offset is kept.
		shiftAnchor = new ThreeDeePoint(aPt, 0, thickness / 2);

		// twistAnchor is built from shiftAnchor, and render locates shiftAnchor before twistAnchor
		// each frame.
		twistAnchor = new ThreeDeePoint(shiftAnchor);

		_touchTranslator = new CoordTranslator3DRoteZPlane(aPt);
		model = new MonsterModel();

		skin = new MonsterSkin(twistAnchor, model, thickness, faceColr,
				sideColr, heelColr, bgColr, monsterPalette);
		this.addChild(skin);

		// The model's touch setup and initTwist both use the skin, so they must come after the
		// skin is created.
		model.initTouch(this, skin, _touchTranslator);
		initTwist(thickness);

		TouchInterface touchInterface = TouchInterface.fromDispObj(skin
				.getMouthTouchArea());
		touchInterface.setDepthHandler(TouchDepthHandler.maxDepth);
		mouthTouchHandler = new TouchHandler(this, touchInterface, new Invoker(
				this, "onMouthTouch", false, 1), new Invoker(this,
				"onMouthRelease", false, 1));
		// The mouth starts unreserved; step() then sets reserve each frame to whether the mouth is
		// open enough.
		mouthTouchHandler.setReserve(false);

		_antennaDragging = new BoolArray();

	}

	private void onMouthTouch(TouchTracker touch) {
		// A touch on a sufficiently open mouth fires the callback and locks the mouth; otherwise
		// only the first finger plays the opening sound.
		if (model.getMouthOpenEnough()) {
			_onOpenMouthTouchCallback.invokeAndClear();
			model.lockOpen();
		} else if (mouthTouchHandler.numTouches() == 1) {
			monsterSound = Globals.fireSound("monster.mouth.open").get(0);
		}
	}

	private void onMouthRelease(TouchTracker touch) {

	}

	public void doRadialFuzzGrow() {
		skin.doAutoFuzzGrow();
	}
	public void skipToCompleteFuzz() {
		skin.setManualFuzzGrow(1);
	}

	public void initBoundsAndTransform(ThreeDeeTransform trans, Bounds moduleBnds) {
		_touchTranslator.updateTransform(trans);
		// After translation, both x limits are shifted by 15, while y runs from 0 to infinity.
		double xFudge = 15;
		Bounds bnds = new Bounds(_touchTranslator.translateCoords(Point2d.getTempPoint(moduleBnds.xMin, 0)).x + xFudge, 0,
				_touchTranslator.translateCoords(Point2d.getTempPoint(moduleBnds.xMax, 0)).x + xFudge,
				Double.POSITIVE_INFINITY);
		model.setBounds(bnds);
	}

	public void step() {
		int n;
		// These are the drag states from before model.step(), so the loop below sees a drag start
		// as false here and true afterward.
		for (n = 0; n < 2; ++n) {
			_antennaDragging.set(n, model.antennaIsDragging(n));
		}
		model.setMouthOpen(_antennaDragging.get(0) || _antennaDragging.get(1) || mouthTouchHandler.isEngaged());

		model.step();

		// play the mouth sound when an antenna drag has just started
		for (n = 0; n < 2; ++n) {
			if (!_antennaDragging.get(n) && model.antennaIsDragging(n)) {
				if (monsterSound == null || monsterSound.isComplete()) {
					monsterSound = Globals.fireSound("monster.mouth.open").get(0);
				}
			}
		}

		// Mouth touch is switched off while a transformation is running.
		setMouthTouchActive(!_isTransforming);
		mouthTouchHandler.setReserve(model.getMouthOpenEnough());

		skin.stepFuzzGrow();
		stepTwist();
	}

	public void render(ThreeDeeTransform trans, double transitionOutProg) {
		shiftAnchor.customLocate(trans);

		double zOffset = model.getYOffset();

		
		// Twist fades as the exit progresses: at transitionOutProg 0.5, both the x offset and the
		// spin are halved, and at 1 they are gone.
		double twistClamp = (1 - transitionOutProg);

		double twistOffsetX = twistClamp * _touchTranslator.translateCoords(Point2d.getTempPoint(twistX.getPos(), 0)).x;
		twistAnchor.x = twistOffsetX;
		twistAnchor.customLocate(trans);

		// A twistAmt position of 1 at full clamp gives a spin of pi radians.
		double twistSpinRote = twistAmt.getPos() * twistClamp * Math.PI;
		ThreeDeeTransform twistTransform = trans.cloneThis();
		twistTransform.insertRotation(Globals.roteZ(twistSpinRote));

		// The skin's anchor x is the negative of twistAnchor's x offset.
		skin.setAX(-twistOffsetX);
		skin.setAY(0);
		skin.setAZ(zOffset);

		skin.customLocate(twistTransform);
		skin.customRender(twistTransform, _isTransforming, model.getOpenFrac());
	}

	public void beginTransform() {
		_isTransforming = true;
	}
	public void setTransformIn(double frac) {
		// Worked example at frac 0.5: side colour min(1, 1) = 1, heel input max(0, 0) = 0,
		// antennaProg (0.5 - 0.333) * 1.5 ≈ 0.25, B input 0.25 / 0.85 ≈ 0.295, and A input ≈
		// 0.145.
		model.setBlend(Curves.easeOut(Curves.scurve(frac)));
		skin.setSideColorTransform(Globals.min(1, 2 * frac));

		// The fuzz retraction amount, 5 * (1 - easeOut(frac)), shrinks as easeOut(frac) rises.
		skin.stepFuzzRetract(5 * (1 - Curves.easeOut(frac)));

		// The heel input stays 0 until frac passes 0.5, then climbs to 1 at frac 1.
		skin.setHeelScale(Curves.easeOut(Globals.max(0, 2 * (frac - 0.5))));

		// Antennas start growing only after frac 0.333, and A lags B by the 0.15 offset.
		double antennaProg = Globals.max(0, (frac - 0.333) * 1.5);
		double offset = 0.15;
		double antennaProgA = Globals.zeroToOne(-offset + antennaProg / (1 - offset));
		double antennaProgB = Globals.zeroToOne(antennaProg / (1 - offset));

		skin.setAntennaGrowth(antennaProgA, antennaProgB);
		model.setAntennaWeight(antennaProgA, antennaProgB);


	}
	public void setFadeIntoBg(int bgColr, double fadeFrac) {
		skin.tintNonMouthParts(bgColr, fadeFrac);
	}

	public void endTransform() {
		_isTransforming = false;
	}

	public void setMouthTouchActive(boolean boo) {
		mouthTouchHandler.setActive(boo);
	}

	private void initTwist(double thickness) {
		twistAnchor.locate();
		twistX = new SimpleOscillator(0, 0, 0.25, 0.6);
		twistAmt = new SimpleOscillator(0, 0, 0.01, 0.98);
		wasOneTouch = false;
		// The skin's AY set here is overwritten with 0 by the first render.
		twistAnchor.y = -thickness / 2;
		skin.setAY(thickness / 2);
	}

	private void stepTwist() {
		boolean touchingGround = model.isTouchingGround();
		// On the ground, both twist velocities are zeroed and neither oscillator is stepped, so
		// the twist stays where it is.
		if (touchingGround) {
			twistX.setVel(0);
			twistAmt.setVel(0);
			wasOneTouch = false;
		} else {
			TouchHandler touchHandler = model.getTouchHandler();
			int numTouches = touchHandler.numTouches();
			if (numTouches == 1) {

				if (!wasOneTouch) {
					wasOneTouch = true;
					// Each new single-finger drag picks one random thrust in the range [-0.001,
					// 0.001).
					twistThrust = (Math.random() - 0.5) * 2 * 0.001;
				}

				double dragX = touchHandler.getCurrTracker().getCoords().x;
				twistX.setTarget(dragX);

				// The age is scaled so the scurve input rises from 0 to 2, reaching 2 at age 15
				// and staying there; at age 7.5 it is scurve(1).
				double initTwistFactor = Curves.scurve(Globals.min(1, touchHandler.getCurrTracker().getAge() / 15.0) * 2);
				// Faster horizontal motion adds more spin: a motion equal to the maximum drag
				// speed adds 0.001 per step.
				double motionThrust = (Math.abs(model.getTotalMotion().x)
						/ model.getMaxDragSpeed() * 0.001);
				twistAmt.addVel(twistThrust * initTwistFactor + motionThrust);
			} else if (numTouches > 1) {
				wasOneTouch = false;
				twistX.setTarget(0);
			} else if (numTouches == 0) {
				wasOneTouch = false;
				twistX.setTarget(0);
			}
			twistAmt.step();
			twistX.step();

		}
	}

	public boolean isDragging() {
		return model.getTouchHandler().numTouches() > 0;
	}
	public void setTouchActive(boolean boo) {
		model.setTouchActive(boo);
	}

	public Point3d getMouthCoords() {
		Point3d coords = skin.getMouthCoords();
		// The z coordinate is raised by the same model offset that render applies to the skin's
		// AZ.
		coords.z += model.getYOffset();
		return coords;
	}
	
	public void shiftSkin(double shiftX, double shiftY, double shiftZ) {
		shiftAnchor.x = shiftX;
		shiftAnchor.y = _thickness / 2 + shiftY;
		shiftAnchor.z = shiftZ;
	}

	public double getMouthRotation() {
		return skin.getMouthRotation();
	}

	public CGPoint getMouthVizCoords() {
		return skin.getMouthVizCoords();
	}

	public void centerSkinVisually() {
		CGPoint mouthCoords = getMouthVizCoords();
		// Moves the skin so that the mouth's visual coordinates land on the origin.
		skin.setX(-mouthCoords.x);
		skin.setY(-mouthCoords.y);
	}

	public void setZoom(double val) {
		model.setZoomBlend(val);
	}

}
