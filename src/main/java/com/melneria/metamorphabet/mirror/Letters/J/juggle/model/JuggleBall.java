/*
 * Models one juggled ball in one of three modes: dragged by touch, held under outside control, or
 * flying free. A free ball follows the parabola of its launch state, with _launchTime counting
 * elapsed steps, and bounces on the floor at height r. currState holds what getPos and setPos read
 * and write. setState relaunches from any state at time zero. Touch events go to the shared
 * Invoker as the ball plus a "touchBegin" or "touchEnd" tag.
 */
package com.melneria.metamorphabet.mirror.Letters.J.juggle.model;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.Letters.J.juggle.JuggleBallThreeDee;

public class JuggleBall
{
	public int index;
	private boolean _controlled, _dragging;
	public boolean isJuggling, readyForFinalToss, doingFinalToss;
	public boolean inactive, offscreen;
	public boolean firstCatchFlag;
	public boolean isTargeted;
	
	private double
		_launchTime;
	private BallState _launchState;
	private BallState currState;
	public double r;
	
	private Invoker _onEventCallback;
	
	private JuggleBallThreeDee _renderObj;

	private JuggleHand _throwTarget;

public JuggleBall()
{
    return;
}

public JuggleBall(int indx, double ix, double iy, double grav, double rad, Invoker eventCallback)
{
    if (getClass() == JuggleBall.class)
    {
        initializeJuggleBall(indx, ix, iy, grav, rad, eventCallback);
    }
}

protected void initializeJuggleBall(int indx, double ix, double iy, double grav, double rad, Invoker eventCallback)
{
    
    index = indx;
    _onEventCallback = eventCallback;
    r = rad;
    currState = new BallState(Point2d.getTempPoint(ix, iy), Point2d.getTempPoint(), grav);
    // This is a separate copy, so later changes to currState do not move the launch arc.
    _launchState = currState.copy();
}

public void setLaunchDeficit(double val)
{
    _launchTime = val;
}

public void step()
{
    if (_dragging)
    {
        CGPoint coords = _renderObj.updateDragCoords();
        if (coords.y < r) { coords.y = r; }
        // The drag point is kept at or above the floor height r before blending. Velocity comes
        // from the blended step, so a release keeps the drag's motion.
        CGPoint blendedCoords = Point2d.blend(coords, currState.getPos(), 0.5); //blend to add a bit of friction between drags
        currState.setPosAndDeriveVel(blendedCoords);
    } else if (!_controlled)
    {
        double stepSize = 1;
        _launchTime += stepSize;
	double floorTime = _launchState.getTimeAtEndStateAtY(r);
	// A launch that meets the floor within one step, such as a ball at rest at y = r, keeps its
	// time at zero and stays at its launch state.
	if (floorTime < stepSize)
        {
            _launchTime = 0;
        } else if (_launchTime > floorTime)
        {
            //bounce
            double overrun = _launchTime - floorTime;
            // Relaunches from the impact point with horizontal speed halved and vertical speed
            // halved and reversed, carrying the overrun forward: floorTime 10.4 with _launchTime
            // 11 restarts the arc at t = 0.6. At most one bounce is handled per step.
            _launchState = _launchState.getStateAtTime(floorTime);
            double bounceFrac = 0.5;
            _launchState.setVel(Point2d.getTempPoint(_launchState.getVel().x * bounceFrac, _launchState.getVel().y * -bounceFrac));
            _launchTime = overrun;
        }
        currState.match(_launchState.getStateAtTime(_launchTime));
    }
}

public CGPoint getPos()
{
    return currState.getPos();
}

public CGPoint getVel()
{
    return currState.getVel();
}

public void setPos(CGPoint pos)
{
    setPos(pos, true);
}
public void setPos(CGPoint pos, boolean deriveVel)
{
    if (deriveVel)
    {
        currState.setPosAndDeriveVel(pos);
    } else
    {
        currState.setPos(pos);
    }
}

public void shiftPos(CGPoint pt)
{
    // Both states move together, so the free-flight arc is translated without a jump.
    currState.setPos(Point2d.add(currState.getPos(), pt));
    _launchState.setPos(Point2d.add(_launchState.getPos(), pt));
}
public BallState getEndStateAtY(double yVal)
{
    return _launchState.getEndStateAtY(yVal);
}
public double getTimeUntilEndStateAtY(double yVal)
{
    return _launchState.getTimeAtEndStateAtY(yVal) - _launchTime;
}
public double getTotalTimeUntilEndStateAtY(double yVal)
{
    return _launchState.getTimeAtEndStateAtY(yVal);
}
public void setState(BallState launchState)
{
    //straight ahead state where time=0
    _launchState.match(launchState);
    _launchTime = 0;
    currState.match(_launchState);
}
public void setBeingControlled(boolean boo)
{
    // Sounds fire only on a change: catch when control starts, toss when it ends.
    if (boo && !_controlled)
    {
        Globals.fireSound("juggle.catch");
    } else if (!boo && _controlled)
    {
        Globals.fireSound("juggle.toss");
    }
    _controlled = boo;
}
public boolean isBeingControlled()
{
    return _controlled;
}
/**
 * This is recomputed from the launch arc, so during a drag or outside control it can differ from
 * currState.
 */
public BallState getCurrState()
{
    return _launchState.getStateAtTime(_launchTime);
}
public void setRenderObj(JuggleBallThreeDee renderObj)
{
    _renderObj = renderObj;
}
public void onTouchBegin()
{
    _onEventCallback.addObj(this);
    _onEventCallback.addObj("touchBegin");
    _onEventCallback.invokeAndClear();
}
public void onTouchRelease()
{
    _onEventCallback.addObj(this);
    _onEventCallback.addObj("touchEnd");
    _onEventCallback.invokeAndClear();
}
public void beginDrag()
{
    setBeingControlled(false);
    setThrowTarget(null);
    _dragging = true;
}
public void endDrag()
{
    _dragging = false;
    // Relaunching from currState lets the ball fly on with the velocity derived from the last drag
    // steps.
    setState(currState);
}
/**
 * Unlike endDrag, this does not relaunch, so free flight resumes from the existing launch state
 * and time.
 */
public void setFree()
{
    setBeingControlled(false);
    setThrowTarget(null);
    _dragging = false;    
}
public boolean isDragging()
{
    return _dragging;
}
public boolean isFree()
{
    return !_dragging && !_controlled;
}
public double getLaunchTime()
{
    return _launchTime;
}
public void setThrowTarget(JuggleHand hand)
{
    _throwTarget = hand;
}
public JuggleHand getThrowTarget()
{
    return _throwTarget;
}
public void setVel(CGPoint newVel)
{
    BallState newState = currState.copy();
    newState.setVel(newVel);
    setState(newState);
}

}
