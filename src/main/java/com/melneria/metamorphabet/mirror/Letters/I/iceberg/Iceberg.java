/*
 * Draws a bobbing 3D block whose cross-section morphs from a letter outline into an iceberg
 * outline and floats on a water line. Over the first 90 steps, step eases a blend of the two
 * Bezier groups into a sleeve of four-point rings. While the block is touched, the drag sets the
 * bob height, tilt, twist and spin directly; once released, a BobModel and three SimpleOscillators
 * take over. customRender must run before touches are read, because getRelTouchCoords uses the
 * view coordinates it gives zoomAnchor and surfaceAnchor. step also plays a rolling sound scaled
 * by how far everything moved.
 */
package com.melneria.metamorphabet.mirror.Letters.I.iceberg;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleOscillator;
import com.melneria.metamorphabet.mirror.shared.threeDee.sleeve.ThreeDeeSleeveBisected;
import com.melneria.metamorphabet.mirror.shared.threeDee.sleeve.ThreeDeeSleeveLattice;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class Iceberg extends ThreeDeePart {

	private BezierGroup icebergGroup;
	private BezierGroup iGroup;
	private double iHeight;
	private BezierGroup blendedGroup;
	private ThreeDeeSleeveBisected topSleeve;

	private ThreeDeePoint zoomAnchor;
	private ThreeDeePoint bobPt;
	public ThreeDeePoint surfaceAnchor;
	public ThreeDeeTransform surfaceTransform;
	private double bobOffsetZ;
	private double waterLevel;

	/**
	 * Weighs the bob motion: it scales tilt, twist and spin, and in step blends the bob height
	 * against a fixed depth of -210.
	 */
	private double _flexibility;

	/**
	 * Last blend fraction applied to the sleeve; it starts as NaN, so the first
	 * updateTransformation call never matches it and always builds the points.
	 */
	private double _transFrac;

	private TouchHandler _touchHandler;
	private BobModel _bobModel;
	private SimpleOscillator _bobTilt;
	private SimpleOscillator _bobTwist;
	private SimpleOscillator _bobSpin;

	private double _scl;

	private ProgCounter transformCounter;
	private ProgCounter dropTwistCounter;

	private CGPoint initTouchPoint;
	private CGPoint initSpinCoords;
	private CGPoint initPosCoords;
	private double touchSpinFactor;
	private double touchTiltFactor;
	private double touchSide;
	/**
	 * Channel for the rolling sound; it advances on every quiet step, so the next movement starts
	 * on a fresh channel.
	 */
	private int _rollChannel;

	static int NUM_ICEBERG_SEGS = 16;

	private Invoker _onReleaseCallback;

	//debug rippling
	private Sprite rippleLayer;
	private RippleManager rippleManager;
	private ProgCounter rippleCounter;
	static boolean DO_RIPPLES = false; //RIPPLE OPTION

	private boolean firstSplashFired;

	public Iceberg() {}
	public Iceberg(ThreeDeePoint aPt, BezierGroup icebergBezGroup, BezierGroup iBezGroup,
								 double letterHeight, Invoker onReleaseCallback) {
		// Initializes only for the exact class Iceberg; subclasses call initializeIceberg
		// themselves.
		if (this.getClass() == Iceberg.class) {
			this.initializeIceberg(aPt, icebergBezGroup, iBezGroup, letterHeight, onReleaseCallback);
		}
	}
	protected void initializeIceberg(ThreeDeePoint aPt, BezierGroup icebergBezGroup, BezierGroup iBezGroup,
									 double letterHeight, Invoker onReleaseCallback) {
		_rollChannel = 0;
		_flexibility = 1;
		super.initializeThreeDeePart(aPt);
		_onReleaseCallback = onReleaseCallback;
		_scl = 1.0;
		bobOffsetZ = 150;
		zoomAnchor = new ThreeDeePoint(this.anchorPoint);
		bobPt = new ThreeDeePoint(zoomAnchor);

		icebergGroup = icebergBezGroup;
		// Mirrors and re-bases the iceberg paths in place before the empty blend target is shaped
		// from them.
		this.configGroupToIceberg(icebergGroup);
		blendedGroup = BezierGroup.getEmptyGroupBasedOn(icebergGroup);

		iGroup = iBezGroup;
		iHeight = letterHeight;

		// Four points per ring and one ring per segment boundary, with the length set by the
		// letter height at the current scale.
		topSleeve = new ThreeDeeSleeveBisected(bobPt, new ThreeDeeSleeveLattice(4, NUM_ICEBERG_SEGS, iHeight * _scl), false);
		topSleeve.makeEndCap();
		topSleeve.makeBaseCap();

		_transFrac = Double.NaN;
		this.updateTransformation(0);

		//ADD WATER-BASED INTERACTION
		double topY = iHeight - bobOffsetZ;
		// The water band spans the letter height. The bob starts at bobOffsetZ with a submerged
		// fraction of 0 and is fully under at bobOffsetZ - iHeight, where buoyancy 0.95 beats
		// gravity -0.75 for a net +0.2 per step.
		double btmY = -bobOffsetZ;
		surfaceAnchor = new ThreeDeePoint(bobPt, topY);
		_bobModel = new BobModel(bobOffsetZ, 0, topY, btmY, -0.75, 0.95, 0.98, 0.95);
		_bobTilt = new SimpleOscillator(0, 0, 0.01, 0.98, 0);
		_bobTwist = new SimpleOscillator(0, 0, 0.005, 0.97, 0);
		_bobSpin = new SimpleOscillator(0, 0, 0.005, 0.97, 0);

		transformCounter = new ProgCounter(90);
		dropTwistCounter = new ProgCounter(10);

		// Touch begin and release reach beginTouch and releaseTouch through Invokers that name
		// them, so those method names must stay as they are.
		_touchHandler = new TouchHandler(this, TouchInterface.fromDispObj(this), new Invoker(this, "beginTouch", false, 1), new Invoker(this, "releaseTouch", false, 1), "iceberg");
		_touchHandler.setReserve(false);

		if (Iceberg.DO_RIPPLES) {
			rippleLayer = new Sprite();
			rippleManager = new RippleManager(rippleLayer);
			rippleCounter = new ProgCounter(10);
		}

		// The ripple layer is added before topSleeve.
		if (Iceberg.DO_RIPPLES) {
			this.addChild(rippleLayer);
		}
		this.addChild(topSleeve);
		firstSplashFired = false;
	}

	public void setTouchActive(boolean boo) {
		_touchHandler.setActive(boo);
	}

	public void setColors(int lightColr, int darkColr, int fadeColr, double fadeFrac) {
		// Fade variants blend the light and dark colors toward fadeColr by fadeFrac; side 0 takes
		// the light color and the rest of the sleeve the dark color.
		int fadeColorLight = ColorTools.blend(lightColr, fadeColr, fadeFrac);
		int fadeColorDark = ColorTools.blend(darkColr, fadeColr, fadeFrac);
		this.topSleeve.setColor(darkColr);
		this.topSleeve.setAntiColor(fadeColorDark);

		this.topSleeve.setSideColor(0, lightColr, lightColr);
		this.topSleeve.setAntiSideColor(0, fadeColorLight, fadeColorLight);
		CustomArray<ThreeDeeLooseShape> sideShapes = this.topSleeve.getShapesForSide(0);
		int count = sideShapes.getLength();
		// Side 0 shapes are moved out of the sleeve's parts and into its foreground clip.
		for (int i = 0; i < count; i += 1) {
			ThreeDeeLooseShape side = sideShapes.get(i);
			this.topSleeve.removePart(side);
			this.topSleeve.addFgClip(side);
		}
	}

	//interaction
	private CGPoint getRelTouchCoords(TouchTracker touchVec) {
		// Screen angle of the surface axis, less a quarter turn. Rotating by its negative lays
		// touch offsets from zoomAnchor into the iceberg's own frame, with y along that axis.
		double ang = (Math.atan2((surfaceAnchor.vy - zoomAnchor.vy), (surfaceAnchor.vx - zoomAnchor.vx)) - Math.PI / 2);
		CGPoint relTouchPoint = Point2d.rotate(Point2d.subtract(touchVec.getCoords(), zoomAnchor.vPoint()), -ang);
		return relTouchPoint;
	}
	public void beginTouch(TouchTracker touch) {
		initTouchPoint = Point2d.match(initTouchPoint, this.getRelTouchCoords(touch));
		// The twist weight is the square of the clamped axial offset over 200; e.g. y 100 gives
		// 0.25, leaving 0.75 for spin. Grabs far along the axis mostly twist, and grabs near it
		// mostly spin.
		touchTiltFactor = Math.pow(Math.abs(Globals.max(-1, Globals.min(1, initTouchPoint.y/200))), 2);
		touchSpinFactor = 1.0 - touchTiltFactor;
		touchSide = (initTouchPoint.y > 0) ? 1.0 : -1.0;
		initSpinCoords = Point2d.match(initSpinCoords, Point2d.getTempPoint(_bobTwist.getPos(), _bobTilt.getPos()));
		// Bob height at grab time; step measures the vertical drag from here.
		initPosCoords = Point2d.match(initPosCoords, Point2d.getTempPoint(0, _bobModel.getPos()));
	}
	public boolean hasTouch(TouchTracker touch) {
		return _touchHandler.hasTouchTracker(touch);
	}
	public void releaseTouch(TouchTracker touch) {
		// Only the callback runs here; bob physics resumes in step once the handler is no longer
		// engaged.
		_onReleaseCallback.invokeAndClear();
	}

	//physics
	public void step() {
		//check for change
		double lastPos = _bobModel.getPos();
		double lastTwist = _bobTwist.getPos();
		double lastTilt = _bobTilt.getPos();
		double lastSpin = _bobSpin.getPos();

		//transform
		if (!transformCounter.getIsComplete()) {
			transformCounter.step();
			this.updateTransformation(Curves.scurve(transformCounter.getProg()));
		}

		if (_touchHandler.isEngaged()) {
			CGPoint touchCoords = _touchHandler.getRelativeCoords();
			// The target height follows the vertical drag at two-thirds rate. Averaging it with
			// the current height closes half the gap each step, and setPos records that move as
			// velocity. E.g. current 150 and target 90 give 120 with velocity -30, which the bob
			// keeps on release.
			double newY = initPosCoords.y - (touchCoords.y/1.5);
			_bobModel.setPos((_bobModel.getPos() + newY)/2.0);
			CGPoint relTouchPoint = this.getRelTouchCoords(_touchHandler.getCurrTracker());
			double touchPointDiff = relTouchPoint.x - initTouchPoint.x;
			// Sideways drag maps to angles through atan2 against 50, so a 50-unit drag gives π/4;
			// tilt uses the vertical drag against 100, halved.
			double newTwist = Math.atan2(touchSide*touchPointDiff, 50);
			double newTilt = Math.atan2(touchCoords.y, 100)/2.0;
			double newSpin = -Math.atan2(touchPointDiff, 50);
			// Each angle moves a tenth of its Globals.getAngleDiff gap per step; twist is weighted
			// by the tilt factor and spin by the spin factor.
			_bobTwist.setPos(_bobTwist.getPos() + (Globals.getAngleDiff(newTwist, _bobTwist.getPos())/10.0)*touchTiltFactor);
			_bobTilt.setPos(_bobTilt.getPos() + Globals.getAngleDiff(newTilt, _bobTilt.getPos())/10.0);
			_bobSpin.setPos(_bobSpin.getPos() + (Globals.getAngleDiff(newSpin, _bobSpin.getPos())/10.0)*touchSpinFactor);
		} else {
			_bobModel.step();
			_bobTilt.step();
			_bobTwist.step();
			_bobSpin.step();

			// Over the first ten unheld steps, extra tilt and twist velocity ramps in along
			// easeIn; nothing in this class resets the counter, so this happens once.
			if (!dropTwistCounter.getIsComplete()) {
				dropTwistCounter.step();
				double accelFrac = Curves.easeIn(dropTwistCounter.getProg());
				_bobTilt.addVel(0.005 * accelFrac);
				_bobTwist.addVel(0.003 * accelFrac);
			}
		}

		// Flexibility 1 gives bob height plus water level, and 0 pins the block at -210 plus water
		// level; e.g. 0.5 with height 100 gives 50 - 105 = -55 plus water level.
		bobPt.z = _bobModel.getPos() * _flexibility + (-210 * (1.0 - _flexibility)) + waterLevel;

		double soundFactor = Math.abs(_bobModel.getPos() - lastPos) + Math.abs(_bobSpin.getPos() - lastSpin) + Math.abs(_bobTilt.getPos() - lastTilt) + Math.abs(_bobTwist.getPos() - lastTwist);
		// The first audible movement is forced to 10, which becomes 1.0 after the 0.1 scale;
		// later, a summed change of 3 gives 0.3.
		if (soundFactor > 0.01) {
			if (!firstSplashFired) {
				soundFactor = 10.0;
				firstSplashFired = true;
			}
			Globals.rollingSoundWithThresholdAndChannel("iceberg.move", Globals.zeroToOne(0.1 * soundFactor), 0.01, _rollChannel);
		} else {
			_rollChannel += 1;
		}

		if (Iceberg.DO_RIPPLES) {
			rippleCounter.step();
			// Every 10 steps a ripple is spawned from the sleeve's bisecting points, but only when
			// there are more than two of them.
			if (rippleCounter.getIsComplete()) {
				rippleCounter.reset();
				CustomArray pts = topSleeve.getAllBisectingPoints();
				if (pts.getLength() > 2) {
					rippleManager.addRipple(anchorPoint, pts);
				}
			}
			rippleManager.step();
		}
	}

	public void customRender(ThreeDeeTransform baseTrans) {
		// surfaceTransform is rebuilt from baseTrans with the bob rotations and an extra quarter
		// turn about Y. It has to be ready before updateSpine, which locates surfaceAnchor with
		// it.
		surfaceTransform = baseTrans.cloneThis();
		this.modifyTransformForSurface(surfaceTransform);
		surfaceTransform.insertRotation(Globals.roteY(Math.PI/2));

		this.updateSpine(baseTrans);

		// Pulls the sleeve back along its axis by the bob offset, at the current scale.
		topSleeve.setAX(-bobOffsetZ * _scl);
		double transFrac = Curves.scurve(transformCounter.getProg());
		// Repeating the blend here costs nothing unless the fraction changed, because of the
		// _transFrac check.
		this.updateTransformation(transFrac);

		topSleeve.customLocate(surfaceTransform);
		topSleeve.setSurfaceZ(anchorPoint.pz + waterLevel);
		topSleeve.customRender(surfaceTransform);

		if (Iceberg.DO_RIPPLES) {
			rippleManager.render();
		}
	}

	public void modifyTransformForSurface(ThreeDeeTransform baseTrans) {
		// Tip, twist and spin are each scaled by flexibility, so at 0 the surface stays unrotated.
		baseTrans.insertRotation(Globals.roteX(_bobTilt.getPos()*_flexibility)); //tip
		baseTrans.insertRotation(Globals.roteY(_bobTwist.getPos()*_flexibility)); //twist
		baseTrans.insertRotation(Globals.roteZ(_bobSpin.getPos()*_flexibility)); //spin
	}

	public void updateSpine(ThreeDeeTransform baseTrans) {
		zoomAnchor.customLocate(baseTrans);
		bobPt.customLocate(baseTrans);
		surfaceAnchor.customLocate(surfaceTransform);
	}

	private void configGroupToIceberg(BezierGroup bezGroup) {
		BezierPath yBezier = bezGroup.getPath("yPath");
		BezierPath zBezier = bezGroup.getPath("zPath");
		// Mirrors each path in x, reverses its point order, then shifts it so its first point sits
		// at x 0.
		yBezier.scalePointsX(-1);
		zBezier.scalePointsX(-1);
		yBezier.reverse();
		zBezier.reverse();
		yBezier.shiftPoints(-yBezier.getPoint(0).x, 0);
		zBezier.shiftPoints(-zBezier.getPoint(0).x, 0);

	}

	private void updateTransformation(double transFrac) {
		if (transFrac != _transFrac) {
			_transFrac = transFrac;
			BezierGroup.blendGroups(iGroup, icebergGroup, blendedGroup, transFrac);
			BezierPath yBezier = blendedGroup.getPath("yPath");
			BezierPath zBezier = blendedGroup.getPath("zPath");
			// Ring n samples both paths at x fraction n/16. Points 0 and 3 take +z, points 1 and 2
			// take -z, points 0 and 1 take +y and points 2 and 3 take -y, giving one corner per
			// quadrant.
			for (int n = 0; n <= Iceberg.NUM_ICEBERG_SEGS; n += 1) {
				double frac = (double)n / (double)Iceberg.NUM_ICEBERG_SEGS;
				double zVal = zBezier.getYForXFrac(frac);
				double yVal = yBezier.getYForXFrac(frac);
				CustomArray<ThreeDeePoint> pts = topSleeve.getSegmentPoints(n);
				for (int p = 0; p < 4; p += 1) {
					ThreeDeePoint pt = pts.get(p);
					pt.z = (((p == 0) || (p == 3)) ? 1 : -1) * zVal;
					pt.y = (((p < 2) ? 1 : -1)) * yVal;
				}
			}
		}
	}

	public void setFlexibility(double val) {
		_flexibility = val;
	}
	public void setWaterLevel(double val) {
		waterLevel = val;
	}
	public void setScale(double zoomScl) {
		if (zoomScl != _scl) {
			// scaleAllPoints scales by a factor, so only the ratio is applied; e.g. going from 2
			// to 1 scales by 0.5.
			double modScl = zoomScl/_scl;
			_scl = zoomScl;
			topSleeve.scaleAllPoints(modScl);
			// Recomputed from ix times the new scale rather than multiplied, so repeated calls
			// don't compound.
			surfaceAnchor.x = surfaceAnchor.ix * _scl;
		}
	}
	public void setZoomAnchorOffset(double val) {
		zoomAnchor.z = val;
	}
	public int getSurfaceFacing() {
		return topSleeve.endCap.evalSideCheck();
	}


}
