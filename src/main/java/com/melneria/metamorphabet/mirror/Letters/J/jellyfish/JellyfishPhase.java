/*
 * Builds three jellyfish handlers as children of this sprite and moves them together each frame.
 * In step(), the touch sphere supplies the view transform, and a shared guide transform advances
 * while any jelly is active. Once all three are active, each jelly's oscillation is nudged toward
 * the midpoint of its neighbours' oscillations. After each jelly steps and renders, the children
 * are restacked by depth, and the label is slotted in just below the nearest jelly that lies
 * deeper than the anchor. setLabel must be called before the first step, because step reads the
 * label's visibility.
 */
package com.melneria.metamorphabet.mirror.Letters.J.jellyfish;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.Label;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeSpaceSpeckles;
import com.melneria.metamorphabet.mirror.shared.threeDee.TouchRotationObjects.TouchViewSphereCumulative;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class JellyfishPhase extends Sprite {

	/**
	 * Debug switches; while they are false, the trace and speckle branches in step are skipped.
	 */
	private static boolean DO_SPECKS = false;
	private static boolean DO_TRACKING = false;
	private static boolean TRACE_GUIDE_POINTS = false;

	private double guidePointRotation;
	private double guidePointFacingY;
	private double guideRad;
	private double guideCenterOscillation;
	private double guideCenterOscillationRate;
	private double guideCenterRange;

	private boolean _inMotion;
	private ThreeDeePoint _anchorPoint;
	private Point3d _guideCenter;
	private ThreeDeePoint trackOffsetPoint;
	private ThreeDeeTransform guideTransform;

	private Shape traceLayer;

	private CustomArray<JellyFishHandler> jellyFish;

	private Label _label;

	private ThreeDeeSpaceSpeckles speckles;

	private TouchViewSphereCumulative _touchSphere;

	private ProgCounter _motionCounter;

	private int _bgColor;

	private TouchHandler _touchHandler;
	private Palette _palette;

	public JellyfishPhase() {
	}

	public JellyfishPhase(BezierGroup headShapeGroup, Palette pal, int bgColor, int speckColor) {
		// Subclasses call the initializer themselves, so this guard keeps it from running twice.
		if (getClass() == JellyfishPhase.class) {
			initializeJellyfishPhase(headShapeGroup, pal, bgColor, speckColor);
		}
	}

	protected void initializeJellyfishPhase(BezierGroup headShapeGroup, Palette pal, int bgColor, int speckColor) {
		super.initializeSprite();

		guidePointRotation = 0.0;
		guidePointFacingY = 0.0;

		// Scales the guide radius with frame height: a height of 768 gives 300, and a height of
		// 384 gives 225.
		guideRad = 300.0 * (1.0 + FrameBounds.height / 768.0) / 2.0;

		guideCenterOscillation = 0.0;
		guideCenterOscillationRate = 0.00025;
		guideCenterRange = 4000.0;

		_inMotion = false;

		// The anchor sits at y = 1500, and its perspective value is set to that same y before
		// locating.
		_anchorPoint = new ThreeDeePoint(null, 0.0, 1500.0, 0.0);
		_anchorPoint.perspex = _anchorPoint.y;
		_anchorPoint.locate();
		_bgColor = bgColor;

		// The offset point hangs off the anchor and is shared by every jelly and by the touch
		// sphere, so setOffset moves all of them at once.
		trackOffsetPoint = new ThreeDeePoint(_anchorPoint);
		trackOffsetPoint.locate();
		
		_palette = pal;

		// The guide centre starts at the origin and is passed unchanged to every jelly's step.
		_guideCenter = Point3d.match(_guideCenter, Point3d.getTempPoint(0.0,0.0,0.0));
		double dropSpdFactor = 20.0;
		// These must be created after _palette, _bgColor and trackOffsetPoint are set, since
		// makeJellyFish reads all three. The starting oscillations of 2/3, 0 and 1/3 spread the
		// jellies by thirds of a cycle.
		jellyFish = new CustomArray<JellyFishHandler>(new JellyFishHandler[] {
			makeJellyFish(-50.0, -100.0, 200.0, -10.0*dropSpdFactor, -Math.PI, 1.2566370614359172, 2.0/3, headShapeGroup, pal.getPalette("c")),
			makeJellyFish(250.0, 0.0, 0.0, -7.0*dropSpdFactor, -4.319689898685965, -1.8849555921538759, 0.0, headShapeGroup, pal.getPalette("b")),
			makeJellyFish(50.0, 150.0, -150.0, -5.0*dropSpdFactor, -1.8849555921538759, -2.9171931783333798, 1.0/3, headShapeGroup, pal.getPalette("a"))
		});
		_inMotion = false;

		_motionCounter = new ProgCounter(120.0);

		guideTransform = new ThreeDeeTransform();
		// The touch sphere rotates the shared offset point at radius 512, starting from a fixed Z
		// rotation.
		_touchSphere = new TouchViewSphereCumulative(trackOffsetPoint, 512.0, new ThreeDeeTransform(Globals.roteZ(3.7699111843077517)), this);

		// The callbacks are named by string, so renaming onTouch or onRelease also requires
		// changing these names.
		_touchHandler = new TouchHandler(this, TouchInterface.makeGlobalYes(true), new Invoker(this, "onTouch", false, 1), new Invoker(this, "onRelease", false, 1));
		_touchHandler.setReserve(false);
		_touchHandler.setSticky(false);
	}

	/**
	 * Each render is added as a child in creation order, so the initial stacking follows the array
	 * order.
	 */
	private JellyFishHandler makeJellyFish(double ix, double iy, double iz, double initVelZ, double facingZ, double facingY, double initOscVal, BezierGroup headShapeGroup, Palette headPalette) {
		JellyFishHandler jellyHandler = new JellyFishHandler(ix, iy, iz, initVelZ, facingZ, facingY, initOscVal, headShapeGroup, headPalette, _palette.getColor("tail"), _bgColor, trackOffsetPoint, guideRad);
		addChild(jellyHandler.getRender());
		return jellyHandler;
	}
	public void setTouchActive(boolean boo) {
		_touchHandler.setActive(boo);
		int jellyCount = jellyFish.getLength();
		JellyFishHandler jelly;
		for (int i = 0; i < jellyCount; i++) {
			jelly = jellyFish.get(i);
			jelly.setTouchActive(boo);
		}
	}
	public void setOffset(double ix, double iy, double iz) {
		trackOffsetPoint.setCoords(ix, iy, iz);
		trackOffsetPoint.locate();
	}
	private void onTouch(TouchTracker touchVec) {
		initTouchRotate(touchVec);
	}
	private void onRelease(TouchTracker touchVec) {
		_touchSphere.endTouch(touchVec);
	}
	private void initTouchRotate(TouchTracker touchVec) {
		_touchSphere.beginTouch(touchVec);
	}
	/**
	 * Rebuilds the guide transform from scratch on every call. It combines a steady X spin of
	 * -0.0075 per step with Y, X and Z rotations that drift with the oscillation at rates 3.5, 6.5
	 * and 9, so the rotations rarely line up.
	 */
	private void updateGuidePoints(double motionFrac) {
		guidePointRotation -= 0.0075;
		guideCenterOscillation += guideCenterOscillationRate;
		guideTransform.reset();
		guideTransform.pushRotation(Globals.roteX(guidePointRotation));
		guideTransform.pushRotation(Globals.roteY(Math.PI / 10 + guideCenterOscillation * 3.5));
		guideTransform.pushRotation(Globals.roteX(Math.PI / 8 + guideCenterOscillation * 6.5));
		guideTransform.pushRotation(Globals.roteZ(guideCenterOscillation * 9.0));
	}
	/**
	 * Oscillations are treated as a cycle of length 1. Example for n = 0 with last 0.9 and next
	 * 0.1: the difference is -0.8, which wraps to 0.2, so the midpoint is 1.0. If this jelly is at
	 * 0.4, the gap is 0.6, which wraps to -0.4. The result is always in the range -0.5 to 0.5,
	 * taking the short way around.
	 */
	private double getOscDiff(int n) {
		int ll = jellyFish.getLength();
		JellyFishHandler jelly = jellyFish.get(n);
		JellyFishHandler lastJelly = jellyFish.get((n - 1 + ll) % ll);
		JellyFishHandler nextJelly = jellyFish.get((n + 1) % ll);
		double oscDiff = nextJelly.getOscVal() - lastJelly.getOscVal();
		while (oscDiff < 0.0) { oscDiff ++; }
		while (oscDiff > 1.0) { oscDiff --; }

		double avgOsc = lastJelly.getOscVal() + oscDiff / 2.0;
		oscDiff = avgOsc - jelly.getOscVal();
		while (oscDiff < -0.5) { oscDiff ++; }
		while (oscDiff > 0.5) { oscDiff --; }
		return oscDiff;
	}
	private int countActiveModels() {
		int count = 0;
		JellyFishHandler model;
		int modelCount = jellyFish.getLength();
		for (int i = 0; i < modelCount; i++) {
			model = jellyFish.get(i);
			if (model.isActive()) {
				count ++;
			}
		}
		return count;
	}
	public void step() {
		_touchSphere.step();
		ThreeDeeTransform currTransform = _touchSphere.getTransform();

		// The motion counter only advances while every jelly is active. Its eased progress feeds
		// the speckle alpha.
		_inMotion = (countActiveModels() == jellyFish.getLength());
		double motionFrac = 0.0;
		if (_inMotion) {
			_motionCounter.step();
			motionFrac = Curves.scurve(_motionCounter.getProg());
		}

		if (countActiveModels() > 0) {
			updateGuidePoints(motionFrac);
			
		}

		Graphics g = null;
		if (TRACE_GUIDE_POINTS) {
			g = traceLayer.graphics;
			g.clear();
			g.beginFill(0xffffff);
		}
		int numActiveModels = countActiveModels();
		int ll = jellyFish.getLength();
		for (int n = 0; n < ll; n ++) {
			JellyFishHandler jelly = jellyFish.get(n);
			double addOsc;
			if (numActiveModels == 3) {
				// Dividing by 100 closes 1% of the gap to the neighbours' midpoint on each step.
				addOsc = getOscDiff(n) / 100.0;
			} else {
				addOsc = 0.0;
			}
			// Each jelly is stepped before it is rendered, and rendering uses the anchor's
			// projected y.
			jelly.step(currTransform, guideTransform, _guideCenter, addOsc);
			jelly.updateRender(currTransform, _anchorPoint.py, _bgColor);
		}

		ThreeDeePoint tracePt;
		if (TRACE_GUIDE_POINTS) {
			Point3d coords = _touchSphere.initSpherePos;
			if (coords != null) {
				tracePt = new ThreeDeePoint(trackOffsetPoint, coords.x, coords.y, coords.z);
				tracePt.locate();
				g.drawCircle(tracePt.vx, tracePt.vy, 20.0);
			}
		}

		// bring the deeper jelly's render above others once their heads no longer overlap on screen
		int numJellies = 3;
		// Child indices are read again for each pair because earlier moves shift them. A pair
		// keeps its order while their head circles overlap on screen.
		for (int n = 0; n < numJellies; n++) {
			JellyFishHandler jelly = jellyFish.get(n);
			for (int p = 0; p < numJellies; p ++) {
				if (n != p) {
					JellyFishHandler otherJelly = jellyFish.get(p);
					int indxA = getChildIndex(jelly.getRender());
					int indxB = getChildIndex(otherJelly.getRender());
					if (jelly.depth > otherJelly.depth && indxA < indxB) {
						if (Point2d.distanceBetween(jelly.getHeadVizPoint(), otherJelly.getHeadVizPoint()) > jelly.getHeadVizRad() + otherJelly.getHeadVizRad()) {
							removeChild(otherJelly.getRender());
							addChildAt(otherJelly.getRender(), indxA);
						}
					}
				}
			}
		}
		// The label is removed and reinserted at the child index of the least-deep jelly that is
		// still deeper than the anchor. If no jelly qualifies, the index stays at 3, which with
		// three renders puts the label on top.
		if (_label.getVisible()) {
			removeChild(_label);
			int currIndx = numJellies;
			double currDepth = Double.POSITIVE_INFINITY;
			for (int n = 0; n < numJellies; n++) {
				JellyFishHandler jelly = jellyFish.get(n);
				if (jelly.depth > _anchorPoint.depth) {
					if (jelly.depth < currDepth) {
						currDepth = jelly.depth;
						currIndx = getChildIndex(jelly.getRender());
					}
				}
			}
			addChildAt(_label, currIndx);
		}
		if (DO_SPECKS) {
			speckles.step(_anchorPoint.pPoint());
			speckles.setMaxAlpha(motionFrac / 2);
			speckles.updateRender(new ThreeDeeTransform());
		}
	}
	/**
	 * Returns the same answer as countActiveModels() == length, but stops at the first inactive
	 * jelly.
	 */
	public boolean allJellyfishActive() {
		JellyFishHandler jelly;
		int jellyCount = jellyFish.getLength();
		for (int i = 0; i < jellyCount; i++) {
			jelly = jellyFish.get(i);
			if (!jelly.isActive()) {
				return false;
			}
		}
		return true;
	}
	public void setLabel(Label label) {
		_label = label;
		addChild(_label);
	}
}
