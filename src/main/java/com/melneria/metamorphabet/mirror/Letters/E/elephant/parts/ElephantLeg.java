/*
 * Draws one leg as a 2D sprite: a BezierSleeve skin along a hip-knee-ankle-foot spine, plus a
 * circular foot disc. Setup samples the leg's thickness profile, spaces sleeve points with a
 * density curve, sizes the foot disc from the last thickness and sets the break indices.
 * updateRender derives the ankle from the foot and its angle, and the knee from a two-segment
 * solve. It can then blend joint angles toward a swaying limp pose, set by the stiffness factor,
 * before redrawing the skin and placing the disc.
 */
package com.melneria.metamorphabet.mirror.Letters.E.elephant.parts;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.mirror.shared.creature.LimbUtil;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleOscillator;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierSleeve;

@SuppressWarnings("serial")
public class ElephantLeg extends Sprite {

	private double _segLength;
	private double _ankleSq;
	private double _footLength;
	private BezierPath _spineBezier;
	private BezierSleeve _drawSleeve;
	private FloatArray _thicknessArr;
	private int numPts;
	private int _color;
	private IntArray _breakIndexArray;

	Shape _footDisc;
	public double footRad;

	private double _stiffnessFactor;
	private double _limpOsc;
	FloatArray _limpAngles;

	private int _side;

	private SimpleOscillator _stiffOscillator;

	public ElephantLeg() {}
	public ElephantLeg(int side, double segLength, double footLength, int colr, BezierPath legSkinShape, double footXTilt, double initLimpOsc) {

		if (getClass() == ElephantLeg.class) {
			initializeElephantLeg(side, segLength, footLength, colr, legSkinShape, footXTilt, initLimpOsc);
		}

	}
	protected void initializeElephantLeg(int side, double segLength, double footLength, int colr, BezierPath legSkinShape, double footXTilt, double initLimpOsc) {
		numPts = 50;
		// Devices with iPadEquivalent 3 or lower get 25 points instead of 50.
		if (Globals.iPadEquivalent <= 3) {
			numPts = 25;
		}

		super.initializeSprite();
		_segLength = segLength;
		_footLength = footLength;
		_color = colr;

		_spineBezier = LimbUtil.getEmptyLimbBezierWithAnkle();

		// The foot disc's x scale: tilt 0 keeps a full circle, PI/3 halves its width.
		_ankleSq = Math.cos(footXTilt);

		_thicknessArr = new FloatArray();
		double totalDist = legSkinShape.getTotalXDist();
		double ix = legSkinShape.getPoint(0).x;
		for (int n = 0; n < numPts; n++) {
			double prog = n / (double) (numPts - 1);
			// Thickness at each point is the skin shape's y at evenly spaced x, from its first
			// point across its full x span.
			_thicknessArr.set(n, legSkinShape.getYForX(prog * totalDist + ix));
		}


		_side = side;
		_limpAngles = new FloatArray(0.0, 0.0, 0.0);

		FloatArray pointProgArr = new FloatArray();
		for (int n = 0; n < numPts; n++) {
			// Input fractions run from 0 to 0.99.
			pointProgArr.set(n, pointDensityFunc(n / (double) (numPts - 1) * .99));
		}
		_drawSleeve = new BezierSleeve(numPts, _spineBezier, _thicknessArr, pointProgArr);

		addChild(_drawSleeve);

		footRad = _thicknessArr.get(numPts - 1);
		_footDisc = Globals.makeCircle(footRad, colr);

		addChild(_footDisc);

		// Breaks at a quarter and three quarters of the points: 12 and 37 for 50 points, 6 and 18
		// for 25.
		_breakIndexArray = new IntArray(Globals.floor(1 * numPts / (double) 4), Globals.floor(3 * numPts / (double) 4));

		_stiffnessFactor = 0;
		_limpOsc = initLimpOsc;

		_stiffOscillator = new SimpleOscillator(0, 0, 0.05, 0.7);
	}

	/**
	 * Maps the lower half of the input with easeOut and the upper half with easeIn, each squeezed
	 * into its own half of the output.
	 */
	private double pointDensityFunc(double frac) {
		double baseFrac;
		if (frac < 0.5) {
			baseFrac = Curves.easeOut(frac * 2) / 2;
		} else {
			baseFrac = 0.5 + Curves.easeIn((frac - 0.5) * 2) / 2;
		}
		return baseFrac;
	}
	public void updateRender(CGPoint footPos, double hipX, double hipZ, double ankleAngle) {
		CGPoint hipPos = Point2d.getTempPoint(hipX, hipZ);
		// The ankle sits footLength back from the foot, opposite the ankle angle.
		CGPoint anklePos = Point2d.add(footPos, Point2d.makeWithLengthAndAng(_footLength, Math.PI + ankleAngle));
		// Both leg segments use _segLength; -1 selects which of the two knee solutions is used.
		CGPoint kneePos = LimbUtil.getKneeCoords2D(hipPos, anklePos, _segLength, -1);

		PointArray blendedPositons = stiffenJointPositions(hipPos, kneePos, anklePos, footPos, _stiffnessFactor, _limpOsc);

		LimbUtil.configLimbBezierWithAnkle(_spineBezier, blendedPositons.get(0), blendedPositons.get(1), blendedPositons.get(2), blendedPositons.get(3), 0.66, 0.75);
		_drawSleeve.redrawWithIndexBreaks(_color, _breakIndexArray);

		CGPoint blendedFootPos = blendedPositons.get(3);
		double blendedFootAng = Globals.getAngleBetweenPoints(blendedPositons.get(3), blendedPositons.get(2));
		_footDisc.setX(blendedFootPos.x);
		_footDisc.setY(blendedFootPos.y);
		_footDisc.setScaleX(_ankleSq);
		// Converts radians to the degrees setRotation takes.
		_footDisc.setRotation((blendedFootAng / Math.PI) * 180);
	}

	public PointArray stiffenJointPositions(CGPoint hipPos, CGPoint kneePos, CGPoint anklePos, CGPoint footPos, double limpFactor, double baseLimpOsc) {
		updateLimpAngles(baseLimpOsc);

		PointArray array;
		// With zero stiffness, the solved joint positions pass through unchanged.
		if (limpFactor == 0) {
			array = new PointArray(hipPos, kneePos, anklePos, footPos);
		} else {
			double stiffFactor = Curves.easeIn(_stiffnessFactor);

			_stiffOscillator.setTarget(stiffFactor);
			_stiffOscillator.step();
			// Caps the oscillator at its target so the blend never overshoots the eased stiffness.
			if (_stiffOscillator.getPos() > stiffFactor) {
				_stiffOscillator.setPos(stiffFactor);
			}

			double totalStiffFactor = _stiffOscillator.getPos();


			double currKneeAng = Globals.getAngleBetweenPoints(kneePos, hipPos);
			double currAnkleAng = Globals.getAngleBetweenPoints(anklePos, kneePos);
			double currFootAng = Globals.getAngleBetweenPoints(footPos, anklePos);

			double blendedKneeAng = Globals.blendAngles(currKneeAng, _limpAngles.get(0), totalStiffFactor);
			double blendedAnkleAng = Globals.blendAngles(currAnkleAng, _limpAngles.get(1), totalStiffFactor);
			double blendedFootAng = Globals.blendAngles(currFootAng, _limpAngles.get(2), totalStiffFactor);

			// The chain is rebuilt from the hip with fixed segment lengths, so lengths hold but
			// the foot may leave its target.
			CGPoint blendedKneePos = Point2d.add(hipPos, Point2d.makeWithLengthAndAng(_segLength, blendedKneeAng));
			CGPoint blendedAnklePos = Point2d.add(blendedKneePos, Point2d.makeWithLengthAndAng(_segLength, blendedAnkleAng));
			CGPoint blendedFootPos = Point2d.add(blendedAnklePos, Point2d.makeWithLengthAndAng(_footLength, blendedFootAng));

			array = new PointArray(hipPos, blendedKneePos, blendedAnklePos, blendedFootPos);
		}

		return array;
	}

	private void updateLimpAngles(double baseLimpOsc) {
		// Each call advances the sway by 0.01; baseLimpOsc shifts its phase.
		_limpOsc += 0.01;
		double totalOsc = _limpOsc + baseLimpOsc;

		// Side 1 starts the knee at PI/8, other sides at PI/2. Each later joint adds to the
		// previous angle, with its sway phase 0.33 or 0.67 further on.
		_limpAngles.set(0, (_side == 1 ? Math.PI * 0.125 : Math.PI * 0.5 ) + Curves.scurve(totalOsc) * Math.PI / 8);
		_limpAngles.set(1, _limpAngles.get(0) + Math.PI / 12 + Curves.scurve(totalOsc - 0.33) * Math.PI / 6);
		_limpAngles.set(2, _limpAngles.get(1) + Math.PI / 12 + Curves.scurve(totalOsc - 0.67) * Math.PI / 5);
	}

	public void setStiffFactor(double factor) {
		_stiffnessFactor = factor;
	}

}
