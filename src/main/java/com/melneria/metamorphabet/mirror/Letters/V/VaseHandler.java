/*
 * A spinnable 3D vase part that morphs through a chain of stored bezier profiles and renders them
 * as a solid form with a pattern layer on top. Both layers are positioned against one shared spin
 * anchor. setFormIntroAndProg drives the morph, slides that anchor sideways and blends the vase
 * palette toward the vacuum colors. step turns horizontal touch velocity into spin and plays a
 * rolling sound. customRender applies the spin as a Z rotation before locating and rendering both
 * layers. setVacuumColors should be called before intro progress exceeds 0.5; until then the
 * vacuum color fields hold Java's default of 0.
 */
package com.melneria.metamorphabet.mirror.Letters.V;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.V.vase.VaseForm;
import com.melneria.metamorphabet.mirror.Letters.V.vase.VasePattern;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleSpinModel;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierPathSequence;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class VaseHandler extends ThreeDeePart {
	/**
	 * Horizontal touch velocity is divided by this to get the spin velocity the model is pulled
	 * toward.
	 */
	private static final double SPIN_TOUCH_RAD = 300.0;
	final double VASE_SCL = 2.5;
	private static final double VASE_OFFSET_X = 1.0;
	private VasePattern _vasePattern;
	private VaseForm _vaseForm;
	private TouchHandler _touchHandler;
	private Invoker _onTouchCallback;

	private BezierPathSequence vaseBezier;
	BezierPathSequence introBezier;
	private int vaseBottomColor;
	private int vaseBodyColor;
	private int vaseRimColor;
	private int vaseInnerColor;

	private int vacuumBaseColor;
	private int vacuumJointColor;
	private int vacuumSpoutBaseColor;
	private int vacuumSpoutRimColor;
	private int vacuumSpoutInnerColor;

	private SimpleSpinModel spinModel;
	
	private ThreeDeePoint _spinAnchor;

	public VaseHandler() {}

	public VaseHandler(ThreeDeePoint aPt, double initSpin, Palette pal, int floorSpeckColr, Invoker onTouchCallback) {
		// Only an exact VaseHandler initializes here, so a subclass can call initializeVaseHandler
		// itself after its own setup.
		if (getClass() == VaseHandler.class) {
			initializeVaseHandler(aPt, initSpin, pal, floorSpeckColr, onTouchCallback);
		}
	}

	protected void initializeVaseHandler(ThreeDeePoint aPt, double initSpin, Palette pal, int floorSpeckColr, Invoker onTouchCallback) {
		super.initializeThreeDeePart(aPt);
		_onTouchCallback = onTouchCallback;

		// The intro moves this point's x, and both layers and the render path use it instead of
		// anchorPoint.
		_spinAnchor = new ThreeDeePoint(anchorPoint);
		
		BezierPath vaseBezIntro = DataManager.getWeightedBezierPath("V_vaseIntro");
		// Every path is flipped in Y and scaled by VASE_SCL the same way, so the four profiles
		// line up when sequenced.
		vaseBezIntro.scalePointsY(-1);
		vaseBezIntro.scalePoints(VASE_SCL);
		BezierPath vaseBez = DataManager.getWeightedBezierPath("V_vase");
		vaseBez.scalePointsY(-1);
		vaseBez.scalePoints(VASE_SCL);
		BezierPath vaseBezFace = DataManager.getWeightedBezierPath("V_vaseFace");
		vaseBezFace.scalePointsY(-1);
		vaseBezFace.scalePoints(VASE_SCL);
		BezierPath vaseBezOutro = DataManager.getWeightedBezierPath("V_vaseOutro");
		vaseBezOutro.scalePointsY(-1);
		vaseBezOutro.scalePoints(VASE_SCL);
		vaseBezier = new BezierPathSequence(new CustomArray<BezierPath>(new BezierPath[]{vaseBez, vaseBezFace}));
		vaseBezier.setProg(0.0);
		// vaseBezier is nested inside this sequence, so its own progress (vase toward face) must
		// be set before this one's.
		introBezier = new BezierPathSequence(new CustomArray<BezierPath>(new BezierPath[]{vaseBezIntro, vaseBezier, vaseBezOutro}));
		introBezier.setProg(0.0);

		BezierGroup vasePattern = DataManager.getWeightedBezierGroup("V_vasePatternB");
		Vector2d vaseBounds = DataManager.getBezierRegPointHash("V_vasePatternB").getObject("bounds");
		// Dividing by the stored bounds normalizes the pattern to unit size; a bounds x of 200
		// maps x 200 to 1.
		vasePattern.scalePointsY(1 / vaseBounds.y);
		vasePattern.scalePointsX(1 / vaseBounds.x);

		vaseBottomColor = pal.getColor("bottom");
		vaseBodyColor = pal.getColor("body");
		vaseRimColor = pal.getColor("rim");
		vaseInnerColor = pal.getColor("inner");
		
		// The form is sized from the point count of the whole intro sequence, the same sequence
		// passed to it on every update.
		_vaseForm = new VaseForm(_spinAnchor, introBezier.totalDistroPoints());
		addFgClip(_vaseForm);
		
		_vasePattern = new VasePattern(_spinAnchor, vasePattern, pal.getPalette("decoration"));
		addFgClip(_vasePattern);

		// The callbacks are given by method name, so renaming onTouch or onRelease means changing
		// these strings too.
		_touchHandler = new TouchHandler(this, TouchInterface.fromDispObj(_vaseForm), new Invoker(this, "onTouch", false, 1), new Invoker(this, "onRelease", false, 1));
		_touchHandler.setReserve(false);
		_touchHandler.setPickup(true);
		_touchHandler.setSticky(false);
		vaseTransform = new ThreeDeeTransform();

		spinModel = new SimpleSpinModel(0.995);
		// Starting spin angle; velocity is left at the model's own initial value.
		spinModel.pos = initSpin;

		// Applies the zero state so shape, anchor and colors are set before the first render.
		setFormIntroAndProg(0.0, 0.0);
	}

	public void setVacuumColors(int vacuumBaseColr, int vacuumJointColr, int vacuumSpoutBaseColr, int vacuumSpoutRimColr, int vacuumSpoutInnerColr) {
		vacuumBaseColor = vacuumBaseColr;
		vacuumJointColor = vacuumJointColr;
		vacuumSpoutBaseColor = vacuumSpoutBaseColr;
		vacuumSpoutRimColor = vacuumSpoutRimColr;
		vacuumSpoutInnerColor = vacuumSpoutInnerColr;
	}

	public void setFormIntroAndProg(double introProg, double prog) {
		vaseBezier.setProg(prog);
		introBezier.setProg(introProg);
		// The ease input reaches 1 at introProg 0.5, so the form's eased value and the anchor
		// shift belong to the first half of the intro.
		_vaseForm.onBezierUpdate(introBezier, Curves.easeOut(Curves.easeOut(Curves.scurve(introProg * 2))));
		_vasePattern.onBezierUpdate(introBezier);
		
		_spinAnchor.x = VASE_OFFSET_X * Curves.easeOut(Curves.easeOut(Curves.scurve(introProg * 2)));

		// For introProg 0.75 the blend is (0.75 - 0.5) * 2 = 0.5, halfway to the vacuum colors; it
		// reaches 1 at introProg 1.
		blendInVacuumColors(Globals.zeroToOne(introProg - 0.5) * 2);
	}
	public void setPatternFade(double alph) {
		_vasePattern.alpha = alph;
	}

	private void blendInVacuumColors(double prog) {
		// Sections 0 to 3 start from the body color and section 4 from the rim color; base and cap
		// blend separately.
		_vaseForm.setSectionColor(0, ColorTools.blend(vaseBodyColor, vacuumBaseColor, prog));
		_vaseForm.setSectionColor(1, ColorTools.blend(vaseBodyColor, vacuumBaseColor, prog));
		_vaseForm.setSectionColor(2, ColorTools.blend(vaseBodyColor, vacuumJointColor, prog));
		_vaseForm.setSectionColor(3, ColorTools.blend(vaseBodyColor, vacuumSpoutBaseColor, prog));
		_vaseForm.setSectionColor(4, ColorTools.blend(vaseRimColor, vacuumSpoutRimColor, prog));
		_vaseForm.setBaseColor(ColorTools.blend(vaseBottomColor, vacuumBaseColor, prog));
		_vaseForm.setCapColor(ColorTools.blend(vaseInnerColor, vacuumSpoutInnerColor, prog));
	}



	private void onTouch(TouchTracker touch) {
		// Only touch start is forwarded; release does nothing.
		_onTouchCallback.invokeAndClear();

	}
	private void onRelease(TouchTracker touch) {}
	
	
	public void step(double volMod) {
		if (_touchHandler.isEngaged()) {
			TouchTracker spinTouch = _touchHandler.getCurrTracker();
			CGPoint vel = spinTouch.getVel();
			// A drag of 300 units gives a target spin velocity of 1.0, blended with the current
			// velocity at weight 0.33.
			spinModel.vel = Globals.blendFloats(spinModel.vel, vel.x / (SPIN_TOUCH_RAD), 0.33);
			
		}
		
		spinModel.step();
		
		// Sound level is the absolute spin velocity times 6, scaled by volMod.
		Globals.rollingSound("vase.spin", Math.abs(spinModel.vel) * 6 * volMod);
	}

	/**
	 * Reused every frame rather than built per render.
	 */
	private ThreeDeeTransform vaseTransform;
	public void customRender(ThreeDeeTransform trans) {
		// The parent transform is copied before the spin rotation is inserted, so the anchor and
		// both layers share one rotated frame; the anchor is located first since both layers are
		// built on it.
		vaseTransform.matchTransform(trans);
		vaseTransform.insertRotation(Globals.roteZ(spinModel.pos));
		_spinAnchor.customLocate(vaseTransform);

		_vaseForm.customLocate(vaseTransform);
		_vaseForm.customRender(vaseTransform);
		_vasePattern.customLocate(vaseTransform);
		_vasePattern.customRender(vaseTransform);
		
	}

	public void setTouchActive(boolean boo) {
		_touchHandler.setActive(boo);
	}
	@Override
	public void setVisible(boolean boo) {
		_vaseForm.setVisible(boo);
		_vasePattern.setVisible(boo);
	}

	public double getTotalSpin() { return spinModel.pos; }
	public boolean isBeingTouched() { return _touchHandler.isEngaged(); }
	public double getSpinVel() { return spinModel.vel; }

}
