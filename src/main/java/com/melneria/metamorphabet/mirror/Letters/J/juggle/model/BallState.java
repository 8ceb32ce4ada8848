/*
 * Holds a 2D position, a velocity and a constant vertical acceleration, and answers projectile
 * questions about them: where the point is at time t, and when it reaches a given height. Setters
 * and match copy coordinates into the state's own points, while getPos and getVel return those
 * live points. Derived states from getStateAtTime, getEndStateAtY and copy are new objects that
 * carry the same gravity.
 */
package com.melneria.metamorphabet.mirror.Letters.J.juggle.model;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;

public class BallState
{
	private CGPoint _pos, _vel;
	private double _grav;
	
public BallState()
{
    return;
}

public BallState(CGPoint pos, CGPoint vel, double grav)
{
    if (getClass() == BallState.class)
    {
        initializeBallState(pos, vel, grav);
    }
}

protected void initializeBallState(CGPoint pos, CGPoint vel, double grav)
{
    _pos = Point2d.match(_pos, Point2d.copy(pos));
    _vel = Point2d.match(_vel, Point2d.copy(vel));
    _grav = grav;
}

public CGPoint getPos()
{
    return _pos;
}
public CGPoint getVel()
{
    return _vel;
}

public CGPoint getPosAtTime(double t)
{
    return Point2d.getTempPoint(_pos.x + _vel.x * t, _pos.y + _vel.y * t + 0.5 * _grav * t * t);
}
public CGPoint getVelAtTime(double t)
{
    return Point2d.getTempPoint(_vel.x, _vel.y + _grav * t);
}

public BallState getEndStateAtY(double yVal)
{
    double tMax = getTimeAtEndStateAtY(yVal);
    return new BallState(getPosAtTime(tMax), getVelAtTime(tMax), _grav);
}
public double getTimeAtEndStateAtY(double yVal)
{
    return getTimeAtY(_pos.y - yVal, _vel.y, _grav);
}

private double getTimeAtY(double dY, double iVy, double aY)
{
    //s = vit + 0.5 a t^2
    //0 = 0.5 a t^2 + vi t - s
    double a = 0.5 * aY;
    double b = iVy;
    double c = dY;
    // Solves 0.5·aY·t² + iVy·t + dY = 0 and keeps the later root. With y = 10, vy = 0, grav = −2
    // and target 0, the roots are −3.16 and 3.16, giving 3.16. A height that is never reached
    // makes the square root NaN.
    double valA = (-b + Math.sqrt(b * b - 4 * a * c)) / (2 * a);
    double valB = (-b - Math.sqrt(b * b - 4 * a * c)) / (2 * a);
    return Globals.max(valA, valB);
}

public BallState getStateAtTime(double t)
{
    return new BallState(getPosAtTime(t), getVelAtTime(t), _grav);
}

public static void blend(BallState initState, BallState destState, BallState writeState, double blendFrac)
{
    writeState.setPos(Point2d.blend(initState.getPos(), destState.getPos(), blendFrac));
    writeState.setVel(Point2d.blend(initState.getVel(), destState.getVel(), blendFrac));
}

public BallState copy()
{
    return new BallState(Point2d.copy(_pos), Point2d.copy(_vel), _grav);
}

public void match(BallState otherState)
{
    setPos(otherState.getPos());
    setVel(otherState.getVel());
}

public void setVel(CGPoint newVel)
{
    _vel.x = newVel.x;
    _vel.y = newVel.y;
}

public void setPos(CGPoint newPos)
{
    _pos.x = newPos.x;
    _pos.y = newPos.y;
}

public void setPosAndDeriveVel(CGPoint newPos)
{
    setPosAndDeriveVel(newPos, 1);
}
public void setPosAndDeriveVel(CGPoint newPos, double stepSize)
{
    // Velocity is the displacement divided by stepSize: moving from (0,0) to (3,4) with stepSize 1
    // gives velocity (3,4).
    _vel.x = (newPos.x - _pos.x) / stepSize;
    _vel.y = (newPos.y - _pos.y) / stepSize;
    _pos.x = newPos.x;
    _pos.y = newPos.y;
}

public void drift(double friction)
{
    // Scales velocity by friction, then adds it to position; this is a unit-time step that ignores
    // gravity.
    _vel = Point2d.match(_vel, Point2d.scale(_vel, friction));
    _pos = Point2d.match(_pos, Point2d.add(_pos, _vel));   
}

}
