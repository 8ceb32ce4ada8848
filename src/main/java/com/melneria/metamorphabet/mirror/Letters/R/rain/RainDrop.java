/*
 * Models one raindrop that moves across the horizontal plane and is drawn as an ellipse with a
 * small highlight, both turned to follow the drop's on-screen heading. Once setToSplash is called
 * the drop stops applying its own velocity, hides the ellipse and highlight, and drives a
 * ThreeDeeRainDropSplash child through a 20-step counter until isComplete reports true. A fade-in
 * counter is stepped each frame with the flag from setViz, and render hides the part while that
 * counter reads zero. The 2D position's y maps to the anchor's z, while the anchor's y stays at
 * the height offset given at construction.
 */
package com.melneria.metamorphabet.mirror.Letters.R.rain;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;

public class RainDrop extends ThreeDeePart {
	
	boolean _isSplashing;
	private CGPoint _currPos;
	CGPoint _landingPos;
	private CGPoint _vel2d;
	private double _surfaceAng;
	private double _r1, _r2;
	private boolean _isViz;
	private boolean _trackGround;
	public static final double BASE_R = 4.0;
	private double _offX, _offZ;
	
	ProgCounter _splashCounter, _introCounter;
	Shape dropForm, gleam;
	ThreeDeeRainDropSplash splashForm;
	ThreeDeePoint _normal;
	public RainDrop(){}
	public RainDrop(ThreeDeePoint aPt, double yOffset, CGPoint landingPos, CGPoint vel, boolean doFadeIn) {
		// The initializer runs here only for an exact RainDrop; a subclass has to call
		// initializeRainDrop itself.
		if (getClass() == RainDrop.class) {
			initializeRainDrop(aPt, yOffset, landingPos, vel, doFadeIn);
		}
	}
	protected void initializeRainDrop(ThreeDeePoint aPt, double yOffset, CGPoint landingPos, CGPoint vel, boolean doFadeIn) {
		super.initializeThreeDeePart(aPt);
		anchorPoint.y = yOffset;
		_landingPos = Point2d.match(_landingPos, landingPos);
		// The current position starts at the landing point, taken from a copy so that moving the
		// drop leaves _landingPos unchanged.
		_currPos = Point2d.match(_currPos, Point2d.copy(landingPos));
		_vel2d = Point2d.match(_vel2d, vel);
		_splashCounter = new ProgCounter(20);
		double velMag = Point2d.getMag(vel);
		// A unit step along the horizontal velocity from the anchor; render projects both points
		// to get the heading on screen. vel must be non-zero, since its magnitude is a divisor.
		_normal = new ThreeDeePoint(anchorPoint, vel.x / velMag, 0, vel.y / velMag);
		_r1 = 6.0;
		_r2 = 8.0;
		dropForm = new Shape();
		addChild(dropForm);
		
		gleam = new Shape();
		addChild(gleam);
		
		splashForm = new ThreeDeeRainDropSplash(anchorPoint, BASE_R);
		addChild(splashForm);
		double velAng = Point2d.getAngle(vel);
		// Highlight offset before rotation: for velAng 0 with _r2 8, this gives _offX 0 and _offZ
		// -4.
		_offX = Math.sin(velAng) * _r2 / 4;
		_offZ = -Math.cos(velAng) * _r2 / 2;
		
		// With fade-in the drop needs 5 counter steps to reach full alpha; without it, one.
		_introCounter = new ProgCounter(doFadeIn ? 5 : 1);
		_isViz = false;
	}
	public void setColor(int colr) {
	}
	public void setColors(int baseColr, int gleamColr) {
		splashForm.setColor(baseColr);
		dropForm.graphics.clear();
		dropForm.graphics.beginFill(baseColr);
		// Circles are drawn at radius 100 and then scaled, so _r1 6 and _r2 8 give a 12 by 16
		// ellipse, and the gleam at a third of that scale is about 4 by 5.3. The resolution is put
		// back to 1 after each circle is drawn.
		dropForm.graphics.setCircleResolution(0.25);
		dropForm.graphics.drawCircle(0, 0, 100);
		dropForm.graphics.setCircleResolution(1);
		dropForm.setScaleX(_r1 / 100);
		dropForm.setScaleY(_r2 / 100);
		
		gleam.graphics.clear();
		gleam.graphics.beginFill(gleamColr);
		gleam.graphics.setCircleResolution(0.25);
		gleam.graphics.drawCircle(0, 0, 100);
		gleam.graphics.setCircleResolution(1);
		gleam.setScaleX(_r1 / 100 * 1/3);
		gleam.setScaleY(_r2 / 100 * 1/3);
		
	}
	public void step(double groundVel) {
		_introCounter.booStep(_isViz);
		if (_isSplashing) {
			_splashCounter.step();
			double splashProg = _splashCounter.getProg();
			
			splashForm.setProg(splashProg);
		} else {
			_currPos.x += _vel2d.x;
			_currPos.y += _vel2d.y;
		}
		// Ground drift runs while falling, and while splashing only if setToSplash asked for
		// tracking; groundVel 6 moves x by 2 per step.
		if (!_isSplashing || _trackGround) { _currPos.x += groundVel / 3; }
		updatePos();
	}
	public void updatePos() {
		anchorPoint.x = _currPos.x;
		anchorPoint.z = _currPos.y;
	}
	public void render(ThreeDeeTransform trans) {
		
		// Both the anchor and _normal must be located with the same transform before their screen
		// coordinates are read below.
		customLocate(trans);
		_normal.customLocate(trans);
		if (_introCounter.currVal == 0) {
			setVisible(false);
		} else {
			setVisible(true);
			alpha = _introCounter.getProg();
			splashForm.setVisible(_isSplashing);
			dropForm.setVisible(!_isSplashing);
			boolean gleamOn = true;
			gleam.setVisible(_isSplashing ? false : gleamOn);
			
			if (_isSplashing) {
				splashForm.customLocate(trans);
				splashForm.customRender(trans);
			} else {
				dropForm.setX(anchorPoint.vx);
				dropForm.setY(anchorPoint.vy);

				double normalAng = Math.atan2(_normal.vy - anchorPoint.vy, _normal.vx - anchorPoint.vx);

				// The quarter turn brings the ellipse's longer y axis (_r2) into line with the
				// projected direction of travel.
				normalAng += Math.PI / 2;
				CGPoint gleamOffset = Point2d.rotate(Point2d.getTempPoint(_offX, _offZ), normalAng);
				gleam.setX(anchorPoint.vx + gleamOffset.x);
				gleam.setY(anchorPoint.vy + gleamOffset.y);

				dropForm.setRotation(normalAng / Math.PI * 180);
				gleam.setRotation(normalAng / Math.PI * 180);
			}
		}
	}
	/**
	 * The counter starts at 1 rather than 0, so the splash shows some progress on the very first
	 * frame.
	 */
	public void setToSplash(double surfaceAng, boolean trackGround) {
		_isSplashing = true;
		_surfaceAng = surfaceAng;
		splashForm.setTiltAngle(surfaceAng);
		_splashCounter.currVal = 1;
		splashForm.setProg(_splashCounter.getProg());
		
		_trackGround = trackGround;
	}
	/**
	 * Only splashing steps advance _splashCounter, so this only moves toward true after
	 * setToSplash.
	 */
	public boolean isComplete() {
		return _splashCounter.getIsComplete();
	}
	/**
	 * Returns the live point, so changes to it move the drop at the next updatePos.
	 */
	public CGPoint getPos2d() {
		return _currPos;
	}
	public void setPos2d(CGPoint pt) {
		
		_currPos.x = pt.x;
		_currPos.y = pt.y;
		updatePos();
		
		
	}
	public CGPoint getVel2d() {
		return _vel2d;
	}
	public boolean isFalling() {
		return !_isSplashing;
	}
	public Point3d getPos3d() {
		return anchorPoint.toPoint3d();
	}
	public CGPoint getVizCoords() {
		return anchorPoint.vPoint();
	}
	public void setViz(boolean boo) {
		_isViz = boo;
	}
	/**
	 * Based on the fade-in counter, not on the display flag set in render.
	 */
	public boolean isVisible() {
		return _introCounter.currVal > 0;
	}
	public boolean isSplashing() {
		return _isSplashing;
	}
	
}
