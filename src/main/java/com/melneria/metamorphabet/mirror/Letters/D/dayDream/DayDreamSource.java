/*
 * Moves one creature, made of a fore form and an aft form, through a bounded strip. Motion
 * combines drift, touch drag, gravity with a squash spring on landing, and frame playback once a
 * transform starts. The owner calls resetPos and setActive to launch a run, step once per frame,
 * and beginTransform to start playback. step writes position, frame, squish and transform progress
 * to both forms. Hit tests go back to the owner through the callback, and sounds use this source's
 * own channel.
 */
package com.melneria.metamorphabet.mirror.Letters.D.dayDream;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.HitTestDataStack;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;
import com.melneria.metamorphabet.mirror.util.touch.touchDepthHandlers.TouchDepthHandler;

public class DayDreamSource {

	public DayDreamSourceForm foreForm;
	public DayDreamSourceForm aftForm;
	private TouchHandler _touchHandler;
	private CGPoint _initDragCoords;
	private boolean touchingFloor;
	private CGPoint _pos;
	private CGPoint _vel;
	private double _gravVel;
	private double xMin;
	private double xMax;
	private double yFloor;
	private int _currFrame;
	private int _totalFrames;
	private int _loopFrame;
	private double frameFreq;
	private double driftSpeed;
	private double walkSpeed;
	public double gridDriftX;
	private boolean _isPlaying;
	private int frameCount;
	public double introVelX;
	public boolean hasBeenTouched;
	public boolean outsideFlag;
	private ProgCounter slowdownCounter;
	private double velXBoost;

	private double _squish;
	private double _squishVel;

	private boolean _active;

	/**
	 * Receives this source and the touch x and y as its three arguments.
	 */
	Invoker _hitTestCallBack;

	private CGPoint _screenTrackingCoords;

	private int _myChannel;

	/**
	 * Limits horizontal speed while the source is dragged.
	 */
	private final double MAX_DRAG_VEL_X = 150;

	public DayDreamSource () {

	}


	public DayDreamSource(int channelIndx, HitTestDataStack hitTestDataFore, HitTestDataStack hitTestDataAft, int numFrames, int loopFrame, double matrixMaxX, double matrixMaxY, double cruiseVel, double frameSpeed, double gridDriftVel, DisplayObject touchSpace, Invoker hitTestCallBack) {
		if (getClass() == DayDreamSource.class) {
			initializeDayDreamSource( channelIndx,  hitTestDataFore,  hitTestDataAft,  numFrames,  loopFrame,  matrixMaxX,  matrixMaxY,  cruiseVel,  frameSpeed,  gridDriftVel,  touchSpace,  hitTestCallBack);
		}
	}
	protected void initializeDayDreamSource(int channelIndx, HitTestDataStack hitTestDataFore, HitTestDataStack hitTestDataAft, int numFrames, int loopFrame, double matrixMaxX, double matrixMaxY, double cruiseVel, double frameSpeed, double gridDriftVel, DisplayObject touchSpace, Invoker hitTestCallBack) {

		_myChannel = channelIndx;

		_isPlaying = false;

		frameCount = 0;
		introVelX = 0;
		velXBoost = 0;

		_active = false;
		_gravVel = 0;
		_hitTestCallBack = hitTestCallBack;
		// _vel is first created in resetPos, so resetPos must run before step is called on an
		// active source.
		_pos = Point2d.match(_pos, Point2d.getTempPoint());

		walkSpeed = cruiseVel;
		frameFreq = frameSpeed;
		driftSpeed = 2;
		gridDriftX = gridDriftVel;

		foreForm = new DayDreamSourceForm(hitTestDataFore);		
		aftForm = new DayDreamSourceForm(hitTestDataAft);		

		xMax = matrixMaxX;
		xMin = 0;
		// Floor for _pos.y. For example, matrixMaxY 768, form max y 120 and center y 60 give 708.
		yFloor = matrixMaxY - foreForm.getMaxY() + foreForm.getCenterPos().y;

		_loopFrame = loopFrame;
		_totalFrames = numFrames;
		slowdownCounter = new ProgCounter(240);

		// Touch hit tests go through hitTestPoint, and the drag start and end go to beginDrag and
		// endDrag.
		_touchHandler = new TouchHandler(touchSpace, new TouchInterface(new Invoker(this, "hitTestPoint", false, 3), TouchDepthHandler.maxDepth), new Invoker(this, "beginDrag", false, 1), new Invoker(this, "endDrag", false, 1));
		_touchHandler.setPickup(true);

		_squishVel = 0;
		_squish = 1;

	}

	public void resetPos(double ix, double iy) {
		_pos = Point2d.match(_pos, Point2d.getTempPoint(ix, iy));

		_vel = Point2d.match(_vel, Point2d.getTempPoint(0, 0));
		_gravVel = 0;

		_currFrame = 0;
		_isPlaying = false;

		_touchHandler.endAllTouchInteractions();

		slowdownCounter.reset();

	}

	public void step(double doorwayMinY, double doorwayMaxY) {

		if (_active) {

			// slow-down
			slowdownCounter.step();
			// Intro push: 12 times one minus the eased progress, so it is 12 at the start of a run
			// and 0 once the eased value reaches 1.
			introVelX = 12 * (1 - Curves.easeOut(slowdownCounter.getProg()));


			if (_touchHandler.isEngaged() ) {
				CGPoint dragCoords = _touchHandler.getRelativeCoords();
				double dragScl = 2.65;
				// The horizontal drag is mirrored and scaled by 2.65: a finger moving 10 right
				// puts the target 26.5 left of the drag origin.
				CGPoint targetPos = Point2d.getTempPoint(_initDragCoords.x + -dragCoords.x * dragScl , _initDragCoords.y + dragCoords.y * dragScl);
				// Damping followed by a pull of a quarter of the remaining gap gives spring-like
				// following; the x clamp stops fast flings.
				_vel = Point2d.match(_vel, Point2d.scale(_vel, 0.65));
				_vel = Point2d.match(_vel, Point2d.blend(_vel, Point2d.subtract(targetPos, _pos), 0.25));
				if (_vel.x < -MAX_DRAG_VEL_X) {
					_vel.x = -MAX_DRAG_VEL_X;
				} else if (_vel.x > MAX_DRAG_VEL_X) {
					_vel.x = MAX_DRAG_VEL_X;
				}

				_gravVel = 0;

				Globals.rollingSoundWithChannel("daydream.hold", 1, _myChannel);

			} else {
				CGPoint newVel;
				// Before the transform there is no gravity and only slow drift, so the cloud
				// floats.
				if (_isPlaying) {
					double velX;
					if (touchingFloor) {
						velX = walkSpeed;
					} else {
						velX = driftSpeed;
					}
					newVel = Point2d.getTempPoint(velX, 0);
					// Gravity builds by 0.4 per step until landing resets it. The velocity eases
					// toward the walk speed faster on the floor (0.3) than in the air (0.1).
					_gravVel += 0.4;
					_vel = Point2d.match(_vel, Point2d.blend(_vel, newVel, touchingFloor ? 0.3 : 0.1));
				} else {
					newVel = Point2d.getTempPoint(driftSpeed, 0);
					_vel = Point2d.match(_vel, Point2d.blend(_vel, newVel, 0.1));
				}

			}

			Globals.rollingSoundWithChannel("daydream.move", Globals.zeroToOne(Point2d.getMag(_vel) * 0.1) , _myChannel);


			Bounds formBnds = foreForm.getFormBounds(true);
			double formXMin = formBnds.xMin;

			// Over the last 700 units before xMax the push grows up to 5. For example, with xMax
			// 1124 the threshold is 424, and xMin 774 gives 350 / 700 × 5 = 2.5.
			double velBoostRange = 700;
			double boostThreshX = xMax - velBoostRange;
			double velBoost;
			if (formXMin > boostThreshX) {
				velBoost = ((formXMin - boostThreshX) / velBoostRange) * 5;
			} else {
				velBoost = 0;
			}

			// The kick from endDrag decays by 5% per step.
			velXBoost *= 0.95;
			_pos.x += _vel.x + velBoost + introVelX + velXBoost;
			_pos.y += _vel.y + _gravVel;

			if (!outsideFlag) {
				// The position is written before the bounds are read, so the doorway clamp sees
				// the moved form.
				foreForm.setPos(_pos);
				Bounds newFormBnds = foreForm.getFormBounds(true);
				double localMinY = newFormBnds.yMin;
				double localMaxY = newFormBnds.yMax;
				if (localMinY <doorwayMinY) {
					_pos.y += (doorwayMinY - localMinY );
				} else if (localMaxY > doorwayMaxY) {
					_pos.y -= (localMaxY - doorwayMaxY);
				}
			}
			double scl = 0.00185;
			if (_pos.y > yFloor) {
				if (!touchingFloor) {
					// On first contact the downward speed sets the squash, for example a speed of
					// 20 gives a squish velocity of -0.037.
					_squishVel = -(_vel.y + _gravVel) * scl;
					touchingFloor = true;
				}
				_pos.y = yFloor;
				_gravVel = 0;
			} else {
				touchingFloor = false;
			}

			// Damped spring toward 1. It snaps to exactly 1 once both the offset and the velocity
			// are under 0.001.
			if (Math.abs(1 - _squish) < 0.001 && Math.abs(_squishVel) < 0.001) {
				_squish = 1;
			} else {
				_squish += _squishVel;
				_squishVel += (1 - _squish) / 100;
				_squishVel *= 0.9;
			}

			Globals.rollingSoundWithChannel("daydream.squish", Globals.zeroToOne(Math.abs(_squishVel) * 10), _myChannel);

			foreForm.setSquish(_squish);
			aftForm.setSquish(_squish);


			// The source retires only past xMax, and only after both forms report completeFlag.
			if ((formXMin > xMax) && foreForm.completeFlag && aftForm.completeFlag) {
				setActive(false);
			}




			if (_isPlaying) {

				frameCount ++;
				// With frameFreq 2 the frame advances every second step. Reaching _totalFrames
				// jumps back to _loopFrame, so only the frames from loopFrame onward repeat.
				if (frameCount % frameFreq == 0 ) {
					_currFrame ++;
					if (_currFrame == _totalFrames) {
						_currFrame = _loopFrame;
					}
				}
			} 
			foreForm.setFrame(_currFrame);
			aftForm.setFrame(_currFrame);
			foreForm.setPos(_pos);
			aftForm.setPos(_pos);

			// Frame over loopFrame, capped at 1. For example, frame 5 with loopFrame 20 gives
			// 0.25.
			double transProg = Globals.min(1, (double)_currFrame / _loopFrame);
			foreForm.setTransformProg(transProg);
			aftForm.setTransformProg(transProg);


		}

	}

	public void beginTransform () {
		_isPlaying = true;
	}

	public void updateScreenTrackingCoords (CGPoint coords) {
		_screenTrackingCoords = Point2d.match(_screenTrackingCoords, coords);
	}

	public CGPoint getPos () {
		return _pos;
	}
	public CGPoint getScreenCoords () {
		return _screenTrackingCoords;
	}
	public CGPoint getCenterPos () {
		return foreForm.getCenterPos();
	}
	public boolean isAnimated () {
		return _isPlaying;
	}



	private boolean hitTestPoint(double tx, double ty) {
		return hitTestPoint(tx, ty, false);
	}
	/**
	 * Pushes this source and the coordinates onto the callback, then returns the owner's Boolean
	 * result.
	 */
	private boolean hitTestPoint(double tx, double ty, boolean shapeFlag) {
		_hitTestCallBack.addObj(this);
		_hitTestCallBack.addFloat(tx);
		_hitTestCallBack.addFloat(ty);
		return (Boolean)_hitTestCallBack.invokeAndReturn();
	}

	/**
	 * The first touch of a run plays the transform sound and later touches play the touch sound.
	 * The drag origin is a copy, so later moves don't change it.
	 */
	public void beginDrag(TouchTracker touchObj) {
		if (hasBeenTouched) {
			Globals.fireSound("daydream.touch");
		} else {
			Globals.fireSound("daydream.transform");
		}
		hasBeenTouched = true;
		_initDragCoords = Point2d.match(_initDragCoords, Point2d.copy(_pos));
	}

	public void endDrag(TouchTracker touchObj) {
		// A release gives a kick of 10 only while the source is still inside.
		if (!outsideFlag && getPos().x < DayDreamShell.OUTSIDE_MASK_THRESH) {
			addVelX(10);
		}
	}

	/**
	 * Propagates to both forms and the touch handler, so an inactive source neither draws nor
	 * takes touches.
	 */
	public void setActive (boolean boo) {
		_active = boo;
		foreForm.setActive(boo);
		aftForm.setActive(boo);
		_touchHandler.setActive(boo);
	}
	public boolean getActive () {
		return _active;
	}
	public boolean introComplete () {
		return slowdownCounter.getProg() > 0.8;
	}
	public void addVelX (int addVel) {
		// Replaces any remaining boost instead of adding to it.
		velXBoost = addVel;
	}
	public boolean isDragging () {
		return _touchHandler.isEngaged();
	}

}
