/*
 * Moves a flat, thick polygon piece from a start spot to a destination spot in x and z while
 * turning it about Y, once breakApart has been called. setInitPos and setDestPos must both run
 * before the first step, because step blends between the two stored pairs on every call, even
 * before the break. Until the break the burst counter does not advance, so the blend weight stays
 * fixed. After the break, each step eases the counter's progress and moves the anchor to the
 * blended x/z. customRender then inserts the blended angle as a Y rotation for this piece only.
 */
package com.melneria.metamorphabet.mirror.Letters.Q.quake;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeThickShape;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class QuakeChunk extends ThreeDeeThickShape {
	
	Point3d _pos;
	ProgCounter _burstCounter;
	private ThreeDeeTransform localTrans;
	private PointAnglePair _currPos; //x = x-pos, y = z-pos
	private PointAnglePair _initPos;
	private PointAnglePair _destPos;
	private int _faceColor;
	private int _sideColor;
	private boolean _breakingApart;
	private ThreeDeePoint centerPoint;
	
	public QuakeChunk () {
	}
	public QuakeChunk (ThreeDeePoint aPt, PointSet pts2d, double thickness) {
		super ();
		if (getClass () == QuakeChunk.class) {
			initializeQuakeChunk (aPt, pts2d, thickness);
		}
	}
	protected void initializeQuakeChunk (ThreeDeePoint aPt, PointSet pts2d, double thickness) {
		super.initializeThreeDeeThickShape (aPt, pts2d, thickness, Globals.axisX(1), Globals.axisZ (-1), Globals.axisY(1));
		localTrans = new ThreeDeeTransform ();
		_pos = Point3d.match (_pos, Point3d.getTempPoint ());
		
		// The counter gets a random value in [55, 65), so chunks do not all share one counter
		// setting.
		_burstCounter = new ProgCounter (55 + Math.random () * 10);
		
		// The 2D y of the bounds centre becomes the z of the centre point, which hangs off
		// anchorPoint.
		CGPoint cPt = pts2d.determineBounds ().getCenterPoint ();
		centerPoint = new ThreeDeePoint (anchorPoint, cPt.x, 0, cPt.y);
		_currPos = PointAnglePair.make ();
	}
	
	public void setColors (int faceColor, int sideColor) {
		_faceColor = faceColor;
		_sideColor = sideColor;
		super.setColors (faceColor, sideColor);
	}
	
	public double getDepth () {
		// Adds a small bias, the value of getAZ divided by 10000, to the base depth. For example,
		// an AZ of 500 adds 0.05, which separates chunks whose base depths would otherwise tie.
		return super.getDepth () + getAZ () / 10000;
	}
	
	public void setDestPos (double destX, double destZ, double destRote) {
		// The point holds x and z, not x and y. destRote is the final Y rotation that customRender
		// applies.
		_destPos = new PointAnglePair (Point2d.getTempPoint (destX, destZ), destRote);
	}
	public void setInitPos (double posX, double posY, double posZ) {
		_pos.x = posX;
		_pos.y = posY;
		_pos.z = posZ;
		// The start angle is 0, so the chunk turns from unrotated toward destRote as the blend
		// advances.
		_initPos = new PointAnglePair (Point2d.getTempPoint (posX, posZ), 0);
		anchorPoint.setCoords (posX, posY, posZ);
	}
	

	public void setThickness (double val) {
		super.setThickness (val);
	}
	public void step () {
		if (_breakingApart) {
			_burstCounter.step ();
		}
		// Both _initPos and _destPos must be set here. The weight is the eased counter progress,
		// and the result is written into _currPos.
		PointAnglePair.blend (_initPos, _destPos, _currPos, Curves.zenoEaseOut (_burstCounter.getProg ()));
		// y is forced to 0, so the posY passed to setInitPos only lasts until the first step.
		anchorPoint.setCoords (_currPos.pt.x, 0, _currPos.pt.y); 
	}
	
	public void customRender (ThreeDeeTransform trans) {
		
		// Copying the parent transform first keeps the added rotation local, so trans itself is
		// left unrotated for the centre point below.
		localTrans.matchTransform (trans);
		localTrans.insertRotation (Globals.roteY (_currPos.ang));
		super.customRender (localTrans);
		centerPoint.customLocate (trans);
	}
	public void breakApart () {
		_breakingApart = true;
	}
	/**
	 * Tied to the burst counter alone, so it depends on step being called after breakApart.
	 */
	public boolean isComplete () {
		return _burstCounter.getIsComplete ();
	}

}
