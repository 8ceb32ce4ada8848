/*
 * Assembles a seven-segment antler tree: a root segment, branches a and b at its tip, and aa, ab,
 * ba and bb at their tips. setProg stores growth progress. updateStructure grows each generation
 * over its own slice of that progress, draws the segments and the filled joint patches, and
 * refreshes the invisible touch hit layer. updatePosition then uses those results to place and
 * rotate the sprite from a 3D base disc, draws the wedge joining the root to the disc, and moves
 * the landing points. step integrates a damped spin driven by dragging and by a weight target, and
 * that spin feeds the next updatePosition.
 */
package com.melneria.metamorphabet.mirror.Letters.A;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.TypedHash;
import com.melneria.metamorphabet.mirror.Letters.A.birds.LandingPoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.Maths;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class Antlers extends Sprite {



	Shape baseConnectShape;
	public BezierPathPoint rootPoint;
	private BezierGroup bezGroup;
	private TypedHash<AntlerSegment> segHash;
	private ProgCounter growCounter;
	private double baseAng;

	private ThreeDeeDisc baseDisc;

	private boolean flip;
	private int _color;

	private double _roteVel;
	private double _addRote;
	private double _weight;

	private Shape _hitLayer;

	private AntlerSegment rootSeg;
	private AntlerSegment aSeg;
	private AntlerSegment bSeg;


	public int touchCount;

	TouchHandler	_touchHandler;

	public Antlers () {}
	public Antlers (BezierGroup bezierArr, boolean flipVal, int colr) {
		// Only an exact Antlers initializes here; subclasses call initializeAntlers themselves.
		if (getClass() == Antlers.class) {
			initializeAntlers( bezierArr, flipVal, colr);
		}
	}
	protected void initializeAntlers(BezierGroup bezierArr, boolean flipVal, int colr) {
		// Generation g grows while eased progress moves from entry g to entry g+1, so four entries
		// cover three generations.
		growThreshes = new FloatArray(0, 0.333, 0.6667, 1);
		maxTugVel = Math.PI/32;
		growVal = 0;
		touchCount = 0;
		super.initializeSprite();

			_color = colr;

			flip = flipVal;
			growCounter = new ProgCounter(60);


			_weight = 0;
			_addRote = 0;
			_roteVel = 0;

			addBezierPaths(bezierArr);

			baseConnectShape = new Shape();
			addChild(baseConnectShape);
			graphics.setFocalIndexToLast();

			_hitLayer = new Shape();
			addChild(_hitLayer);
			// Stays hidden but still serves as the touch target for the handler below.
			_hitLayer.setVisible(false);

			// The callbacks are given by method name, so onTouch and onTouchRelease must keep
			// those names.
			_touchHandler = new TouchHandler(this, TouchInterface.fromDispObj(_hitLayer), new Invoker(this, "onTouch", false, 1), new Invoker(this, "onTouchRelease", false, 1));
			_touchHandler.setReserve(false);
			_touchHandler.setPickup(true);

	}


	private void updateHitLayer () {
		_hitLayer.graphics.clear();
		int segCount = segHash.getLength();
		for (int n = 0; n<segCount; n++) {
			AntlerSegment seg = segHash.get(n);
			seg.renderHitLayer(_hitLayer);
		}
	}

	public void setTouchActive (boolean boo) {
		_touchHandler.setActive(boo);
	}
	public void onTouch (TouchTracker touch) {

		// Records where the drag began; step measures the tug as the angle change from these
		// coordinates.
		touch.setInitCoords(touch.getCoords());
	}
	public void onTouchRelease (TouchTracker touch) {

		touchCount++;
	}
	public void addBezierPaths (BezierGroup bezierData) {
		rootPoint = new BezierPathPoint(0,0);
			   bezGroup	=	bezierData;
			baseAng =	bezGroup.getPath("root").getAngleAtFrac(0);
			segHash = new TypedHash<AntlerSegment>();

			// -1 means no landing point. Only b, aa, ba and bb get one, at the listed path
			// fractions.
			rootSeg = addSegment(rootPoint, "root", 0, -1);


			aSeg = addSegment(rootSeg.getTipPoint(), "a", 1, -1);
			bSeg = addSegment(rootSeg.getTipPoint(), "b", 1, 0.4);



			addSegment(aSeg.getTipPoint(), "aa", 2, 0.66);
			addSegment(aSeg.getTipPoint(), "ab", 2, -1);

			addSegment(bSeg.getTipPoint(), "ba", 2, 0.97);
			addSegment(bSeg.getTipPoint(), "bb", 2, 0.66);

			// The disc is hidden until updateStructure gives it a radius. updatePosition later
			// renders it with the caller's transform.
			ThreeDeePoint tempPt = new ThreeDeePoint(null, 0,1000,0);
			tempPt.perspex = 1000.0;
			tempPt.locate();

			baseDisc = new ThreeDeeDisc(tempPt, 1.0);
			baseDisc.locate();
			addChild(baseDisc);
			Globals.setObjectColor(baseDisc, _color);

			baseDisc.setVisible(false);
	}
	private AntlerSegment addSegment (BezierPathPoint p, String bezName, int genIndx, double landingPointFrac) {
		// Cloned and shifted so its "base" point is at the origin; AntlerSegment then mirrors
		// about x = 0 and moves that base onto p.
		BezierPath bezData = bezGroup.getPath(bezName).cloneThis();
			BezierPathPoint firstPt = bezData.getPointByLabel("base");
			bezData.shiftPoints(-firstPt.x, -firstPt.y);

			// rads[genIndx] supplies the base and end radii, so genIndx must be 0, 1 or 2.
			AntlerSegment seg =		new AntlerSegment(p, bezData, genIndx, rads[genIndx][0], rads[genIndx][1]);
			segHash.addObject(bezName, seg);
			addChild(seg);
			
			// -1 marks a segment without a landing point
			if (landingPointFrac != -1) {
				seg.initLandingPoint(landingPointFrac);
			}
			return seg;
	}


	public void setProg (double val) {
		growVal = val;
	}
	public void updateStructure () {
		setVisible(growVal > 0);

		if (getVisible()) {
			// Every path is reset before any is scaled. All are then scaled about the same root
			// offset, which keeps each child base on its parent tip.
			int segCount = segHash.getLength();
			for (int n = 0; n<segCount; n++) {
				AntlerSegment seg = segHash.get(n);
				seg.rebuildPath(flip);
			}

			// growFrac is clamped to at most 1. growScl goes from 0.75 to 1 and thickScl (below)
			// from 0.5 to 1.
			double growFrac		=	Curves.easeOut(Globals.min(1, growVal));
			double growScl = (3 + growFrac) / 4;


			CGPoint offset = Point2d.getTempPoint(rootPoint.x, rootPoint.y);
				


			Graphics g = graphics;
			g.clear();


			CustomArray<AntlerSegment> segArr = segHash.getAllObjects();
			double thickScl = (1 + growFrac) / 2;

			int arrLength = segArr.getLength();
			for (int n = 0; n<arrLength; n++) {

				AntlerSegment segment = segArr.get(n);

				// each generation grows over its own slice of the overall progress
				double initThresh = growThreshes.get(segment.genIndex);
				double endThresh = growThreshes.get(segment.genIndex + 1);

				// For generation 1 (0.333 to 0.6667) with growFrac 0.5, modFrac is about 0.5.
				// Before its slice begins the value is zero or negative, and the segment is
				// hidden.
				double modFrac = (growFrac - initThresh) / (endThresh - initThresh);
				modFrac = Globals.min(1, modFrac);


				if (modFrac > 0) {
					segment.setVisible(true);
					segment.generateBezierPoints(modFrac, growScl, thickScl, offset);
					segment.simpleRender(_color);
				} else {
					segment.setVisible(false);
				}

			}
			
			// At full growth the disc radius equals the root's base radius, 12.
			double baseR = rootSeg.baseR * thickScl;
			baseDisc.setVisible(true);
			baseDisc.r = baseR;

			// Joints are patched only once the child generation has started growing.
			if (growFrac > growThreshes.get(1)) {
				patchJoint(rootSeg, aSeg, bSeg, 25, true, true, true);
			}

			if (growFrac > growThreshes.get(2)) {
				patchJoint(aSeg, getSeg("aa"), getSeg("ab"), 50, false, false, true);
			}
			if (growFrac > growThreshes.get(2)) {
				patchJoint(bSeg, getSeg("ba"), getSeg("bb"), 50, false, false, true);
			}
			updateHitLayer();
		}

	}
	/**
	 * Takes points margin back from the parent tip and margin into each branch, on both edges.
	 * Filled wedges between them cover the gaps where separate outlines meet.
	 */
	private void patchJoint (AntlerSegment baseSeg, AntlerSegment branchA, AntlerSegment branchB, double margin, boolean doRootA, boolean doRootB, boolean doAB) {
		CGPoint cPt = baseSeg.tip;
		double bAng = branchB.getAngAtDist(margin);
		// Swaps which edge counts as which when mirrored, so each wedge still fills the outside of
		// its joint.
		int i = flip ? -1 : 1;

		CGPoint rootPtA = null;
		CGPoint rootPtB = null;
		double rootAng = 0;
		if (doRootA || doRootB) {
			rootAng = baseSeg.getAngAtDist(-margin);

			rootPtA = baseSeg.getPointAtDist(-margin, -i);
			rootPtB = baseSeg.getPointAtDist(-margin, i);
		}

		CGPoint aPtA = null;
		CGPoint aPtB = null;
		double aAng = 0;
		if (doRootA || doAB) {
			aPtA = branchA.getPointAtDist(margin, -i);
			aPtB = branchA.getPointAtDist(margin, i);
			aAng = branchA.getAngAtDist(margin);
		}

		CGPoint bPtA = null;
		CGPoint bPtB = null;
		if (doRootB || doAB) {
			bPtA = branchB.getPointAtDist(margin, -i);
			bPtB = branchB.getPointAtDist(margin, i);
			bAng =	branchB.getAngAtDist(margin);
		}

		if (doRootA) {
			drawConnection(cPt, rootPtA, aPtA, rootAng, aAng);
		}
		if (doRootB) {
			drawConnection(cPt, rootPtB, bPtB, rootAng, bAng);
		}

		if (doAB) {
			drawConnection(cPt, aPtB, bPtA, aAng, bAng);
		}

	}
	private void drawConnection (CGPoint cPt, CGPoint ptA, CGPoint ptB, double angA, double angB) {
		// The control point is where the lines through ptA and ptB at angA and angB cross, so the
		// curve leaves each edge along its direction.
		CGPoint intPt = Maths.getIntersection(ptA.x, ptA.y, ptB.x, ptB.y, angA, angB);
		Graphics g = graphics;
		g.beginFill(_color);
			g.moveTo(ptA.x, ptA.y);
			g.curveTo(intPt.x, intPt.y, ptB.x, ptB.y);
			g.lineTo(cPt.x, cPt.y);
		g.endFill();
	}

	private AntlerSegment getSeg (String segName) {
		return segHash.getObject(segName);
	}
	public void setWeight (double val) {
		_weight = val;

	}

	public void updatePosition (double vx, double vy, double depth, ThreeDeeTransform baseTrans) {

		baseDisc.customRender(baseTrans);

		// Unmirrored antlers add half a turn so both sides face outward from the disc.
		double rote = -baseDisc.rote + (flip ? 0 : Math.PI);



		int flipDir = flip ? 1 : -1;
		int segCount = segHash.getLength();

		for (int n = 0; n<segCount; n++) {
			AntlerSegment seg = segHash.get(n);
			if (seg.landingPoint != null) {
				// The landing points get the same extra spin as the sprite, with its sign
				// depending on the side.
				seg.updateLandingPoint(vx, vy, rote + (flip ? 1 : -1) * _addRote);
			}
		}

		setX(vx);
		setY(vy);


		double discRote = _addRote * flipDir;

		baseDisc.setScaleX(baseDisc.getScaleX() * 1.5);

		// Depth scales the radius, and flipDir sets which way the base wedge's corners run.
		double baseRad =  baseDisc.r * flipDir * baseDisc.getDepth();

		baseDisc.setRotation(discRote / Math.PI * 180);
		this.setRotation(-(rote + discRote) / Math.PI * 180 );

		CGPoint rootLeft = rootSeg.getRootPointLeft();
		CGPoint rootRight = rootSeg.getRootPointRight();

		Graphics g = baseConnectShape.graphics;
		g.clear();
		g.beginFill(_color);
			g.moveTo(rootLeft.x, rootLeft.y);
			g.lineTo(rootRight.x, rootRight.y);
			// These two points lie on opposite sides of the disc centre, turned by discRote. With
			// the root's edge roots they close the quadrilateral joining antler and disc.
			g.lineTo(Math.sin(discRote) * baseRad, -Math.cos(discRote) * baseRad);
			g.lineTo(-Math.sin(discRote) * baseRad, Math.cos(discRote) * baseRad);
		g.endFill();


	}

	public void addLandingPoints (CustomArray<LandingPoint> rtnArr) {
		int segCount = segHash.getLength();
		for (int n = 0; n<segCount; n++) {
			AntlerSegment seg = segHash.get(n);
			if (seg.landingPoint != null) {
				rtnArr.push(seg.landingPoint);
			}
		}
	}
	public void step () {


		if (_touchHandler.isEngaged()) {
			double initTugAngle = Point2d.getAngle(_touchHandler.getCurrTracker().getInitCoords());
			double currTugAngle = Point2d.getAngle(_touchHandler.getCoords());

			// The angle change is divided by 100 to give a per-step push, then capped at ±π/32.
			double tugVel = Globals.getAngleDiff(currTugAngle, initTugAngle) / 100;

			tugVel *= (flip ? -1 : 1);

			if (Math.abs(tugVel) > maxTugVel) {
				tugVel = maxTugVel * (tugVel > 0 ? 1 : -1);
			}

			_roteVel += tugVel;
		}


		double newWeightRote = _weight * Math.PI/32;
		// Weight sets a target spin of _weight × π/32 that works like a spring. With _weight = 1
		// and everything at rest, velocity after one step is about 0.00245 × 0.92 ≈ 0.0023.
		double roteAccel = Globals.getAngleDiff(newWeightRote, _addRote) / 40;

		_roteVel += roteAccel;
		// Damping by 0.92 each step lets the spin settle on the weight target.
		_roteVel *= 0.92;
		_addRote += _roteVel;

		if (_touchHandler.isEngaged() && (Math.abs(_roteVel) > 0.001) ) {
			// Volume grows with speed and reaches full at 0.1 rad per step; the sound's direction
			// follows the sign of the spin.
			double tugFactor = Globals.zeroToOne(Math.abs(_roteVel) / 0.1);
			Globals.rollingSound(_roteVel < 0 ? "antlers.up" : "antlers.down", tugFactor);
		}

	}
	public boolean goingFast () {
		// Fast means a spin above π/64 per step, half the tug cap.
		return Math.abs(_roteVel) > maxTugVel/2;
	}

	/**
	 * Base and end radius for each generation; the tips of generation 2 taper to 2.
	 */
	private static double[][] rads = new double[][] {{12,11}, {11,10}, {10, 2}};
	private double maxTugVel;

	private FloatArray growThreshes;
	private double growVal;
}
