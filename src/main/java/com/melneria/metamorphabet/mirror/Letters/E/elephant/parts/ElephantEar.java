/*
 * Draws a flapping ear as a filled 2D outline. Setup samples 50 points of the given shape, finds
 * the one farthest toward negative x, and builds a flap oscillator, a three-link hinge model, a
 * press counter and a touch handler. step() sets flap strength from touch and force progress,
 * advances the oscillator at a speed set by that strength, drives the hinge with its angles and
 * eases the size from growth progress. customRender bends each shape point along the hinge's spine
 * curve, then tips, rotates and moves the points to the anchor. It fills them as one region, or as
 * a face region and a folded side region.
 */
package com.melneria.metamorphabet.mirror.Letters.E.elephant.parts;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.bezier.HingeModel;
import com.melneria.metamorphabet.mirror.shared.misc.AngleFlapOscillator;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.DrawUtil;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;

@SuppressWarnings("serial")
public class ElephantEar extends ElephantPart {

	private PointArray points;
	private PointArray shapePoints;
	private int numPts;
	public double facing;
	private HingeModel hingeModel;
	private int faceColor;
	private int sideColor;
	private double xMax;
	private int maxXIndex;
	private double curlOsc;
	private ThreeDeePoint rotePt;

	ProgCounter pressCounter;
	private double sizeFrac;

	AngleFlapOscillator _flapOscillator;
	private double _flapRate;
	private double _flapStrength;

	public boolean cycleRollOverFlag;

	public ElephantEar() { }
	public ElephantEar(ThreeDeePoint aPoint, BezierPath shapeBez, int facingVal, int faceColr, int sideColr) {

		if (getClass() == ElephantEar.class) {
			initializeElephantEar(aPoint, shapeBez, facingVal, faceColr, sideColr);
		}
	}
	protected void initializeElephantEar(ThreeDeePoint aPoint, BezierPath shapeBez, int facingVal, int faceColr, int sideColr) {
		numPts = 50;
		super.initializeElephantPart(aPoint);
		rotePt = new ThreeDeePoint(anchorPoint, 0, 0, 1);

		shapeBez.initNormalize();
		facing = facingVal;
		faceColor = faceColr;
		sideColor = sideColr;
		xMax = 0;

		points = new PointArray();
		shapePoints = new PointArray();
		for (int n = 0; n < numPts; n++) {
			double frac = n / (double) (numPts - 1);
			CGPoint pt = shapeBez.getNormalizedPointAtFrac(frac);
			shapePoints.push(pt);
			// The ear extends toward negative x. xMax is its reach, used to map each point onto
			// the spine, and maxXIndex splits the outline into a top run and a bottom run.
			if (-pt.x > xMax) {
				xMax = -pt.x;
				maxXIndex = n;
			}
			// Placeholders only; customRender overwrites every entry before drawing.
			points.push(Point2d.getTempPoint());
		}
		curlOsc = 1;

		sizeFrac = 0;

		_flapOscillator = new AngleFlapOscillator(Math.PI * 0.4, false);
		// Three hinge links of length 20 form the spine the ear bends along.
		FloatArray hingeLengths = new FloatArray(20.0, 20.0, 20.0);
		hingeModel = new HingeModel(hingeLengths);
		hingeModel.setInkinParams(0, 1, 0.5);

		pressCounter = new ProgCounter(60);
		pressCounter.setProg(1);

		touchHandler = new TouchHandler(this, TouchInterface.fromDispObj(this));
		touchHandler.setReserve(false);
		touchHandler.setPickup(false);
		touchHandler.setSticky(true);
		touchHandler.activate();

		_flapRate = 0.09;
	}

	public void step() {
		super.step();
		// Touch raises the press counter by 10 per step; without touch it falls by 0.5, so it
		// rises about 20 times faster than it decays.
		pressCounter.step(touchHandler.isEngaged() ? 10 : -0.5);
		// The stronger of forced activation and touch sets how hard the ear flaps.
		_flapStrength = Math.max(forceCounter.getProg(), pressCounter.getProg());

		double lastOsc = _flapOscillator.getOsc();
		double offset = Math.PI;
		// The flap speed moves from 0.013 toward _flapRate as strength grows.
		_flapOscillator.stepFlap(Globals.blendFloats(0.013, _flapRate, _flapStrength));
		double currOsc = _flapOscillator.getOsc();
		// The flag rises each time osc + PI crosses a multiple of PI. For example, osc 3.1 to 3.2
		// moves the floor from 1 to 2. This class only sets it to true.
		if (Globals.floor((lastOsc + offset) / Math.PI) != Globals.floor((currOsc + offset) / Math.PI)) {
			cycleRollOverFlag = true;
		}

		hingeModel.stepWithAngles(_flapOscillator.getAngles());

		sizeFrac = Curves.easeOut(growCounter.getProg());
	}
	public void setFlapDuration(double duration) {
		// Assumes 60 steps per second: a duration of 2 gives 2*PI/120, about 0.052 per step.
		_flapRate = (Math.PI * 2) / (60 * duration);
	}

	public void customRender(double tip, ThreeDeeTransform trans) {
		rotePt.customLocate(trans);
		// The projected direction of rotePt from the anchor, plus a quarter turn, gives the ear's
		// on-screen rotation.
		double rote = Math.atan2(rotePt.vy - anchorPoint.vy, rotePt.vx - anchorPoint.vx) + Math.PI * 0.5;

		BezierPath spineBez = hingeModel.updateFlapBezier();
		// The hinge reshapes its curve every step, so it is normalized again before sampling by
		// fraction.
		spineBez.initNormalize();
		double bezDist = spineBez.getTotalDistance();


		double maxInflectionValTop = -1;
		double maxInflectionValBtm = -1;
		int inflectionIndexTop = -1;
		int inflectionIndexBtm = -1;
		for (int n = 0; n < numPts; n++) {
			CGPoint srcPt = shapePoints.get(n);
			// The x of each point picks how far along the spine to sample: x 0 maps to 0, x -xMax
			// to 1.
			double distFrac = - srcPt.x / xMax;
			CGPoint spinePt = spineBez.getPointAtFrac(distFrac);

			// Spine x is rescaled from curve length to the ear's reach and scaled by the eased
			// size.
			double ptX = - spinePt.x / bezDist * xMax * sizeFrac;
			double ptY = srcPt.y * sizeFrac;

			// Rotates the point by -tip.
			points.set(n, Point2d.getTempPoint(ptX * Math.cos(tip) + ptY * Math.sin(tip), ptY * Math.cos(tip) - ptX * Math.sin(tip)));

			// The largest bend on each side of maxXIndex marks where the outline turns back, which
			// splits the face from the folded side.
			double tapAmt = -ptX;
			if (n <= maxXIndex) {
				if (tapAmt > maxInflectionValTop) {
					maxInflectionValTop = tapAmt;
					inflectionIndexTop = n;

				}

			} else {
				if (tapAmt > maxInflectionValBtm) {
					maxInflectionValBtm = tapAmt;
					inflectionIndexBtm = n;

				}

			}
		}
		for (int n = 0; n < numPts; n++) {
			// The points move from ear-local space to screen space: rotated by rote, then offset
			// to the projected anchor.
			points.set(n, Point2d.rotate(points.get(n), rote));
			points.get(n).x += anchorPoint.vx;
			points.get(n).y += anchorPoint.vy;
		}


		Graphics g = graphics;
		g.clear();


		// Both turning points must exist and be more than one index apart. With top 20 and bottom
		// 30, the face uses points 0-20 and 30-49, and the side uses 20-30.
		if (inflectionIndexTop != -1 && inflectionIndexBtm != -1 && Math.abs(inflectionIndexTop - inflectionIndexBtm) > 1) {
			PointArray ptSetA = new PointArray();
			PointArray ptSetB = new PointArray();
			for (int n = 0; n <= inflectionIndexTop; n++) {
				ptSetA.push(points.get(n));
			}
			for (int n = inflectionIndexBtm; n < numPts; n++) {
				ptSetA.push(points.get(n));
			}
			for (int n = inflectionIndexTop; n <= inflectionIndexBtm; n++) {
				ptSetB.push(points.get(n));
			}
			g.beginFill(faceColor);
			DrawUtil.drawPointCircuit(g, ptSetA);
			g.beginFill(sideColor);
			DrawUtil.drawPointCircuit(g, ptSetB);
		} else {
			g.beginFill(faceColor);
			DrawUtil.drawPointCircuit(g, points);
		}
	}

	public boolean isTouching() {
		return touchHandler.isEngaged();
	}
	public double getFlapMag() {
		return _flapStrength;
	}
}
