/*
 * Keeps a ball inside a circle whose center moves between steps. step derives the boundary's
 * velocity from the change in its center, then moves the ball. When the ball crosses the rim, step
 * clamps it back onto the rim and bounces it, then applies gravity and drag for the next step.
 * getLocalCoords gives the ball's offset from the center.
 */
package com.melneria.metamorphabet.mirror.shared.misc;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;

public class CircleBounceModel
{
	CGPoint _boundsCenter, _ballCoords, _ballVel;
	double _boundsR;

	public CircleBounceModel() {}

	public CircleBounceModel(double boundsR, CGPoint initCoords, CGPoint initPupilCoords)
	{
		if(this.getClass() == CircleBounceModel.class){
			initializeCircleBounceModel( boundsR, initCoords, initPupilCoords );
		}
	}

	protected void initializeCircleBounceModel(double boundsR, CGPoint initCoords, CGPoint initPupilCoords) {
		_boundsR = boundsR;
		_boundsCenter = Point2d.match( _boundsCenter, initCoords );
		_ballCoords = Point2d.match( _ballCoords, initPupilCoords );
		_ballVel = Point2d.match( _ballVel, Point2d.getTempPoint() );
	}

	public boolean step ( double centerX, double centerY )
	{
		// Boundary velocity is the center's displacement since the previous step.
		CGPoint boundsVel = Point2d.subtract( Point2d.getTempPoint( centerX, centerY ), _boundsCenter );
		_boundsCenter.x = centerX;
		_boundsCenter.y = centerY;

		//apply velocity
		CGPoint currPos = Point2d.copy( _ballCoords );
		currPos = Point2d.add( currPos, _ballVel );

		//check boundary
		boolean isHit;
		CGPoint diff = Point2d.subtract( currPos, _boundsCenter );
		if (Globals.pyt( diff.x, diff.y ) > _boundsR) {
			double diffAng = Math.atan2( diff.y, diff.x );
			diff = Point2d.setMag( diff, _boundsR );
			currPos = Point2d.add( _boundsCenter, diff );
			// Rotating by -diffAng makes x the outward radial direction: the ball's radial speed
			// reverses at 60% plus the rim's radial speed, tangential speed is kept; e.g. radial 5
			// against a still rim becomes -3.
			CGPoint addVel = Point2d.rotate( boundsVel, -diffAng );
			CGPoint roteVel = Point2d.scaleX(Point2d.rotate( _ballVel, -diffAng ), -.6 );
			roteVel.x += addVel.x;
			_ballVel = Point2d.match( _ballVel, Point2d.rotate( roteVel, diffAng ) );
			isHit = true;
		} else {
			isHit = false;
		}

		// Gravity and drag act after the move, so they first show in the next step's position.
		_ballVel.y += -.15; //gravity
		_ballVel = Point2d.match( _ballVel, Point2d.scale( _ballVel, 0.98 ) ); //drag;
		_ballCoords = Point2d.match( _ballCoords, currPos );
		return isHit;
	}

	public CGPoint getLocalCoords ()
	{
		return Point2d.subtract( _ballCoords, _boundsCenter );
	}

	public void setBounceRadius (double val)
	{
		_boundsR = val;
	}

	public CGPoint getCoords ()
	{
		return _ballCoords;
	}
}
