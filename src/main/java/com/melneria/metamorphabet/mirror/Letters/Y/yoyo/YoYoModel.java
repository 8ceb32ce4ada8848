/*
 * Simulates in 2D a yo-yo head hanging on a string from a root point. step() pulls the head back
 * with a spring when it is farther than stringLength, then adds device gravity, applies drag and
 * moves the head. It also updates the spin and three angle oscillators (twist, tilt and a looping
 * Y rotation), and fires tick and rolling sounds. dragHeadPos sets a flag that the next step reads
 * and then clears, so a drag must be fed in before each step to keep holding.
 */
package com.melneria.metamorphabet.mirror.Letters.Y.yoyo;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleAngleOscillator;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;

public class YoYoModel
{
	private SimpleAngleOscillator twistOscillator;

	private double lastTickSpin;
	private final double SPIN_TICK_FREQ = 1;

	PointAnglePair rootPosAng;
	CGPoint headPos;
	
	CGPoint headVel;
	double headSpinVel;
	private double headSpin;
	private boolean isDraggingFlag;
	
	private SimpleAngleOscillator tiltOscillator;
	private SimpleAngleOscillator _roteYOscillator;

	static final double grav = -.25;
	static final double velDrag = .99;
	static final double stringK = .025;
	/**
	 * This is static, so every instance shares it, and each initialization resets it to 250.
	 */
	static double stringLength;
	
	private double _residualTugForce;
	private double _tugAngle;
	
	public YoYoModel ()
	{
		return;
	}
	
	public YoYoModel (CGPoint initPos)
	{
		if (getClass() == YoYoModel.class)
		{
			initializeYoYoModel(initPos);
		}
	}
	protected void initializeYoYoModel (CGPoint initPos)
	{
		if (Globals.isPhoneOrPod)
		{
		}
		stringLength = 250;
		headVel = Point2d.match(headVel, Point2d.getTempPoint());
		rootPosAng = new PointAnglePair(initPos, 0);
		headPos = Point2d.match(headPos, Point2d.copy(initPos));
		headSpinVel = .2;
		headSpin = 0;
		lastTickSpin = 0;
		twistOscillator = new SimpleAngleOscillator(0, 0, .001, .995);
		tiltOscillator = new SimpleAngleOscillator(0, 0, .01, .99);
		_residualTugForce = 0;
		_tugAngle = 0;
		_roteYOscillator = new SimpleAngleOscillator(0, 0, .1, .8);
		_roteYOscillator.setLooping(true);
		return;
	}
	public void step ()
	{
		CGPoint headDiff = Point2d.subtract(headPos, rootPosAng.pt);
		double d = Point2d.getMag(headDiff);
		_tugAngle = Point2d.getAngle(headDiff);
		
		if (d > stringLength)
		{
			// Only the stretch past the string length pulls. For example, d = 260 gives a stretch
			// of 10, scaled by -0.025 into a 0.25 pull back toward the root.
			headVel = Point2d.match(headVel, Point2d.add(headVel, Point2d.scale(Point2d.setMag(headDiff, d - stringLength), -stringK)));
			// A random twist kick is added, with a range that grows with head speed, while the
			// string is taut.
			twistOscillator.addVel((Globals.randomRange(Point2d.getMag(headVel)) * .0005));
			tiltOscillator.addVel(-tiltOscillator.getPos() * .1);
			tiltOscillator.setVel(tiltOscillator.getVel() * .95);
			_residualTugForce = d - stringLength;
		} else
		{
			tiltOscillator.addVel(Globals.randomRange(.001));
			_residualTugForce = 0;
		}

		// The velocity is rotated by minus the string angle. Its x component sets both the spin
		// target and how strongly spin follows it.
		double perpVel = Point2d.rotate(headVel, -Point2d.getAngle(headDiff)).x;
		// For |perpVel| = 5 the ratio 0.5 squared gives 0.25, so the spin moves 12.5% of the way
		// toward perpVel / 20.
		double blendFrac = Math.pow(Globals.zeroToOne(Math.abs(perpVel) / 10), 2);
		if (isDraggingFlag)
		{
			// While the head is being dragged, the spin loses 20% each step instead of following
			// the motion.
			headSpinVel *= .8;
		} else
		{
			
			headSpinVel = Globals.blendFloats(headSpinVel, perpVel / 20, .5 * blendFrac);
		}

		CGPoint gravPoint = ShortCuts.getReasonableDeviceGravity(grav, 0);
		headVel = Point2d.match(headVel, Point2d.add(headVel, gravPoint));

		// Drag is applied after gravity, so gravity's added velocity is damped in the same step.
		headVel = Point2d.match(headVel, Point2d.scale(headVel, velDrag));
		headPos = Point2d.match(headPos, Point2d.add(headPos, headVel));

		headSpin += headSpinVel;

		// A tick fires each time headSpin crosses a whole multiple of SPIN_TICK_FREQ. For example,
		// 0.9 to 1.1 moves the floor from 0 to 1, and the volume follows the spin speed.
		if (Globals.floor(headSpin / SPIN_TICK_FREQ) != lastTickSpin)
		{
			lastTickSpin = Globals.floor(headSpin / SPIN_TICK_FREQ);
			Globals.fireSoundWithVol("yoyo.tick", Globals.zeroToOne(Math.abs(headSpinVel)));
		}
		
		// d = 62.5 gives sqrt(0.25) = 0.5. A taut string (factor 1) drops the twist spring to zero
		// and pushes its drag toward 1.
		double distFactor = Math.sqrt(Globals.zeroToOne(d / stringLength));
		twistOscillator.setSpringK(Globals.blendFloats(0, .001, 1- distFactor));
		twistOscillator.setDrag(isDraggingFlag ? .8 : Globals.blendFloats(.995, 1, distFactor));
		tiltOscillator.setDrag(isDraggingFlag ? .8 : .99);
		_roteYOscillator.setSpringK(Globals.blendFloats(.01, .1, distFactor));
		_roteYOscillator.setTarget(_tugAngle);
		
		twistOscillator.step();
		tiltOscillator.step();
		_roteYOscillator.step();
		// The flag is cleared here, so the dragging effects last only for the step after each
		// dragHeadPos call.
		isDraggingFlag = false;
		Globals.rollingSound("yoyo.spin", Math.abs(headSpinVel));
		
		return;
	}
	public PointAnglePair getBasePos () {
		return rootPosAng;
	}
	public CGPoint getHeadPos () {
		return headPos;
	}
	public void setBasePos (PointAnglePair ptAng) {
		rootPosAng = ptAng;
	}
	public double getSpin () {
		return headSpin;
	}
	public double getTilt ()
	{
		return tiltOscillator.getPos();
	}
	public double getTwist ()
	{
		return twistOscillator.getPos();
	}
	public void dragHeadPos (CGPoint coords)
	{
		isDraggingFlag = true;
		// The velocity is set to half the gap to the pointer, so the head closes about half the
		// distance per step before gravity and drag.
		headVel = Point2d.match(headVel, Point2d.scale(Point2d.subtract(coords, headPos), .5));
	}
	
	public double getResidualTugForce ()
	{
		return _residualTugForce;
	}
	public double getResidualTugAngle ()
	{
		return _tugAngle;
	}
	public double getRoteY ()
	{
		return _roteYOscillator.getPos();
	}
}
