/*
 * Simulates one swooping figure. Each step blends two motions: free flight steered toward a
 * wandering guide point, and a touch drag that follows the finger. A soft counter sets the blend,
 * rising while touched and falling otherwise. The results are a position, a fore state and a
 * lagging aft state for rendering, and a swoop sound level. configTouch must run before step,
 * setTouchActive or isBeingDragged, since they all use the touch handler.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zoom.kidSwarm;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.mirror.SoundEngine.instances.DiscreteInstance;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.counters.SoftCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class SwooperModel {
	
	private static final double MAX_ACCEL = 0.4;
	
	/**
	 * Speed is multiplied by this every flight step. At full acceleration, speed settles where v =
	 * (v + 0.4) * 0.975, about 15.6.
	 */
	private static final double VEL_DRAG = 0.975;
	
	private static final double Z_OFFSET = 100;
	private static final double GUIDE_RAD_MAX = 450;
	
	/**
	 * The sound level is (speed - 6) / 5, so a blended speed of 11 gives 1.
	 */
	private final double SWOOP_SOUND_VEL_THRESH = 6;
	private DiscreteInstance _swoopSound;
	
	public Palette paletteRef;
	
	Point3d _pos;
	
	SwooperState _flightProps;
	SwooperState _dragProps;
	SwooperState _blendedProps;
		
	private SwooperState _foreState, _aftState;
	
	/**
	 * Set on release and cleared when the counter falls back to 0 or a touch lands before it
	 * completes. While set, position follows only the flight velocity.
	 */
	private boolean _releasedOnFull;
	/**
	 * Sideways drift left over from dragging. It shrinks by 0.9 each step and is added to x and z.
	 */
	private CGPoint _ambientDragVel;
	
	ProgCounter _dragBlendCounter;
	
	private SwooperGuidePoint _guidePoint;
	
	/**
	 * While dragged, the figure's y eases 10% per step toward this depth.
	 */
	private double KID_FLOAT_Y;
	
	private SwooperRender _render;
	private TouchHandler _touchHandler;
	
	private int _soundChannelIndex;
	
	public SwooperModel() {
		
	}
	public SwooperModel(int indx) {
		if (getClass() == SwooperModel.class) {
			initializeSwooperModel(indx);
		}
	}
	protected void initializeSwooperModel(int indx) {
		KID_FLOAT_Y = Globals.isPhoneOrPod ? -1550 : -1500;
		_flightProps = new SwooperState();
		_dragProps = new SwooperState();
		_dragProps.waveStrength = 1;
		_blendedProps = new SwooperState();
		_pos = Point3d.match(_pos, Point3d.getTempPoint(Globals.randomRange(GUIDE_RAD_MAX), Globals.randomRange(GUIDE_RAD_MAX), Globals.randomRange(GUIDE_RAD_MAX) + Z_OFFSET));
		_flightProps.currVel = 10;
		double rangeScl = 0.9;
		_guidePoint = new SwooperGuidePoint(rangeScl, GUIDE_RAD_MAX, Z_OFFSET);
		_guidePoint.update();
		// The initial heading points at the guide so flight starts toward it.
		_flightProps.rote = Math.atan2(_guidePoint.pos.y - _pos.y, _guidePoint.pos.x - _pos.x);
		_foreState = new SwooperState();
		_aftState = new SwooperState();
		
		_dragBlendCounter = new SoftCounter(15, 0.25, 0.9);
		
		_ambientDragVel = Point2d.match(_ambientDragVel, Point2d.getTempPoint());
		
		_soundChannelIndex = indx;
	}
	public void configTouch(SwooperRender render, DisplayObject touchSpace) {
		_render = render;
		// The callbacks are referenced by the name strings "onTouch" and "onRelease", so renaming
		// those methods breaks touch handling.
		_touchHandler = new TouchHandler(touchSpace, TouchInterface.fromDispObj(_render), new Invoker(this, "onTouch", false, 1), new Invoker(this, "onRelease", false, 1), "SwooperModel");
		_touchHandler.allowMultiTouch(false);
		_touchHandler.setPickup(true);
	}
	public void setTouchActive(boolean boo) {
		_touchHandler.setActive(boo);
	}
	private void onTouch(TouchTracker touch) {
		double d = _render.anchorPoint.depth;
		// Stores the gap between the figure's projected screen position (x*d, -z*d) and the
		// finger, so the figure does not jump. step() decays this gap by 0.98 so the figure eases
		// under the finger.
		touch.setOffsetPoint(Point2d.subtract(Point2d.getTempPoint(_pos.x * d, -_pos.z * d), touch.getCoords()));
		if (!_dragBlendCounter.getIsComplete()) {
			_releasedOnFull = false;
		}
		Globals.fireSound("zoom.kid.touch");
	}
	private void onRelease(TouchTracker touch) {
		// Carries the drag heading, turn rates, tilt and speed into flight so free flight
		// continues from the drag.
		_flightProps.currVel = _dragProps.currVel;
		_flightProps.vDir = _dragProps.vDir;
		_flightProps.vDirVel = _dragProps.vDirVel;
		_flightProps.rote = _dragProps.rote;
		_flightProps.roteVel = _dragProps.roteVel;
		_flightProps.tilt = _dragProps.tilt;
		_flightProps.currVel = _dragProps.currVel;
		_releasedOnFull = true;
	}
	public void step() {
		_guidePoint.step();
		boolean isTouching = _touchHandler.isEngaged();
		if (isTouching) {
			_touchHandler.getCurrTracker().decayOffset(0.98);
		}
		// The counter rises by 1 per step while touched and falls by 0.25 otherwise, so letting go
		// takes four times longer than grabbing.
		_dragBlendCounter.step(_touchHandler.isEngaged() ? 1 : -0.25);
		if (_dragBlendCounter.currVal == 0) {
			_releasedOnFull = false;
		}
		
		Point3d flightVel;
		// Flight is frozen while the drag fully owns the figure.
		if (_dragBlendCounter.getProg() < 1) {
			flightVel = stepFlight();
		} else {
			flightVel = Point3d.getTempPoint();
		}

		
		Point3d dragVel;
		if (_touchHandler.isEngaged()) {
			dragVel = stepDrag();
		} else {
			dragVel = Point3d.getTempPoint();
		}
		Point3d blendedVel;
		if (_releasedOnFull) {
			blendedVel = flightVel;
		} else {
			// The drag weight is the counter progress, shaped by scurve and then easeOut.
			blendedVel = Point3d.blend(flightVel, dragVel, Curves.easeOut(Curves.scurve(_dragBlendCounter.getProg())));
		} 
		
		_pos = Point3d.match(_pos, Point3d.add(_pos, blendedVel));
		
		_ambientDragVel = Point2d.match(_ambientDragVel, Point2d.scale(_ambientDragVel, 0.9));
		_pos.x += _ambientDragVel.x;
		_pos.z += _ambientDragVel.y;
		
		_blendedProps.match(_flightProps);

		if (_dragBlendCounter.getProg() > 0) {
			// Orientation blends the same way as position. After a full release, the speed is
			// taken from flight alone.
			_blendedProps.blend(_dragProps, Curves.easeOut(_dragBlendCounter.getProg()));
			if (_releasedOnFull) {
				_blendedProps.currVel = _flightProps.currVel;
			}
		}
		
		_foreState.match(_blendedProps);
		if (_aftState.hadFirstUpdate) {
			// The aft state trails the fore state. The follow rate rises with fore speed (from
			// 0.01 toward 0.1) and is pushed toward 0.15 as the drag takes over, so the trail
			// tightens while dragged.
			double primaryBlendPt = Globals.blendFloats(0.01, 0.1, Globals.zeroToOne(_foreState.currVel / 10));
			double blendRate = Globals.blendFloats(primaryBlendPt, 0.15, _dragBlendCounter.getProg());
			_aftState.blend(_foreState, blendRate);
		} else {
			// The first step seeds the aft state with no lag.
			_aftState.match(_foreState);
		}
		Globals.rollingSoundWithThresholdAndChannel("zoom.kid.swoop", (Point3d.getMag(blendedVel) - SWOOP_SOUND_VEL_THRESH) / 5, 0.001, _soundChannelIndex);
	}
	private void playSwoopSound() {
		_swoopSound = Globals.fireSound("zoom.kid.swoop").get(0);
	}
	private boolean soundPlaying() {
		return _swoopSound != null && !_swoopSound.isComplete();
	}
	
	private Point3d stepDrag() {
		CGPoint touchCoords = _touchHandler.getCoords();
		double d = _render.anchorPoint.depth;
		// Undoes the onTouch projection by dividing the touch coordinates by depth. The screen y
		// becomes -z.
		Point3d newPos = Point3d.getTempPoint(touchCoords.x / d, Globals.blendFloats(_pos.y, KID_FLOAT_Y, 0.1), -touchCoords.y / d);
		// Velocity covers a quarter of the remaining gap each step.
		Point3d vel = Point3d.scale(Point3d.subtract(newPos, _pos), 0.25);
		CGPoint xzVel = Point2d.getTempPoint(vel.x, vel.z);
		
		double vertVelBonus = 2;
		// The constant 2 keeps tilt small for small sideways moves. With vel.x 0 the tilt target
		// is 0, and with vel.x -2 and vel.y 0 it is atan2(2,2) - π/2 = -π/4.
		_dragProps.tilt = Globals.blendFloats(_dragProps.tilt, Math.atan2(vertVelBonus + Math.abs(vel.y), -vel.x) - Math.PI / 2, 0.2);
		
		_dragProps.roll = _dragProps.tilt * 2 / 3;
		_dragProps.rote = -Math.PI / 2;
		// The vDir target is π/2 when not falling. It drops toward π/4 as downward z speed reaches
		// 10.
		_dragProps.vDir = Globals.blendFloats(_dragProps.vDir, Math.PI / 2 - Globals.zeroToOne(-vel.z / 10) * Math.PI / 4, 0.25);
		
		// In the tilted frame, the y part of the x-z velocity becomes forward speed and the x part
		// is rotated back into ambient drift.
		CGPoint roteVel = Point2d.rotate(xzVel, _dragProps.tilt);
		_dragProps.currVel = roteVel.y;
		double ambientVelMag = roteVel.x;
		_ambientDragVel = Point2d.match(_ambientDragVel, Point2d.rotate(Point2d.getTempPoint(ambientVelMag), -_dragProps.tilt));
		
		// swoopProg eases toward 0.25 when slow and toward 0 as speed reaches 15.
		_dragProps.swoopProg = Globals.blendFloats(_dragProps.swoopProg, Globals.blendFloats(0.25, 0, Curves.scurve(Globals.zeroToOne(Math.abs(_dragProps.currVel / 15)))), 0.25);
		
		
		return vel;
	}
	/**
	 * The horizontal and vertical angle errors to the guide feed angular velocities, damped by
	 * 0.98 and 0.985, which then turn the heading and pitch.
	 */
	private Point3d stepFlight() {
		Point3d pos = _pos;
		double angToGuide = Math.atan2(_guidePoint.pos.y - pos.y, _guidePoint.pos.x - pos.x);
		double diffToGuide = Globals.getAngleDiff(angToGuide, _flightProps.rote);
		double vAngToGuide = Math.atan2(_guidePoint.pos.z - pos.z, Globals.pyt(_guidePoint.pos.y - pos.y, _guidePoint.pos.x - pos.x));
		double vDiffToGuide = Globals.getAngleDiff(vAngToGuide, _flightProps.vDir);
		
		_flightProps.roteVel += 0.0005 * diffToGuide;
		_flightProps.roteVel *= 0.98;
		_flightProps.vDirVel += 0.001 * vDiffToGuide;
		_flightProps.vDirVel *= 0.985;
		_flightProps.rote += _flightProps.roteVel;
		_flightProps.vDir += _flightProps.vDirVel;
		
		// Acceleration is highest when vDir is at -π/2 and zero when it points the opposite way. A
		// difference of π/4 gives sqrt(0.25) = 0.5, so 0.2.
		double accel = Globals.blendFloats(MAX_ACCEL, 0, Math.pow(Math.abs(Globals.getAngleDiff(_flightProps.vDir, -Math.PI / 2)) / Math.PI, 0.5));
		
		_flightProps.currVel += accel;
		_flightProps.currVel *= VEL_DRAG;
		
		// Roll follows the turn rate: a roteVel of 0.01 gives a roll of -0.3.
		_flightProps.roll = -Globals.getAngleDiff(_flightProps.roteVel, 0) * 30;
		_flightProps.tilt *= 0.98;

		
		double rote = _flightProps.rote;
		double currVel = _flightProps.currVel;
		double vDir = _flightProps.vDir;
		// Converts heading, pitch and speed into a 3D velocity.
		Point3d velPtA = Point3d.getTempPoint(Math.cos(rote) * currVel * Math.cos(vDir), Math.sin(rote) * currVel * Math.cos(vDir), Math.sin(vDir) * currVel);
		CGPoint velTilt = Point2d.rotate(Point2d.getTempPoint(velPtA.x, velPtA.z), -_flightProps.tilt);
		// swoopProg is 1 at rest and 0 at speed 10 or more.
		_flightProps.swoopProg = 1 - Globals.zeroToOne(_flightProps.currVel / 10);
		return Point3d.getTempPoint(velTilt.x, velPtA.y,velTilt.y);
	}
	
	
	public Point3d getPos() {
		return _pos;
	}
	public Point3d getGuidePos() {
		return _guidePoint.pos;
	}
	public SwooperState getForeState() {
		return _foreState;
	}
	public SwooperState getAftState() {
		return _aftState;
	}
	/**
	 * y 562.5 gives 0.75, y 0 gives 0.375, and y -562.5 gives 0.
	 */
	public double getTintVal() {
		double distRatio = _pos.y / 562.5;
		return Globals.zeroToOne((distRatio * 0.5 + 0.5) * 0.75);
	}
	public boolean releasedOnFull() {
		return _releasedOnFull;
	}
	public boolean isBeingDragged() {
		return _touchHandler.isEngaged();
	}
}
