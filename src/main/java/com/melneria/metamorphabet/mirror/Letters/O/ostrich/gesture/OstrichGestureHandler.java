/*
 * Keeps named OstrichGesture instances and tracks the current and previous one. setNewGesture
 * passes the outgoing gesture's pose and velocity objects to the incoming gesture, so the head
 * continues from where it was instead of jumping. Names are found by looking the gesture up in the
 * hash. setInitialGesture must run after the gestures are added and before step or any getter,
 * because they all use currGesture.
 */
package com.melneria.metamorphabet.mirror.Letters.O.ostrich.gesture;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.TypedHash;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;

public class OstrichGestureHandler {

	private OstrichGesture lastGesture;
	OstrichGesture currGesture;

	TypedHash<OstrichGesture> _gestureHash;


	public OstrichGestureHandler() {
		// subclasses call the initializer themselves
		if (getClass() == OstrichGestureHandler.class) {
			initializeOstrichGestureHandler();
		}
	}

	protected void initializeOstrichGestureHandler () {

		_gestureHash = new TypedHash<OstrichGesture>();
	}

	public void addGesture(String nm, PointAnglePair anchorPos, PointAnglePair endVel) {
		OstrichGesture gesture = new OstrichGesture(anchorPos, endVel);
		_gestureHash.addObject(nm, gesture);
	}


	public void setInitialGesture (String gestureName) {
		currGesture = _gestureHash.getObject(gestureName);
		// Zero start pose, progress forced to 1 and one step around the origin, so the first pose
		// is computed at full progress. brakeVel(0) then clears the velocity.
		currGesture.reset(PointAnglePair.make(), PointAnglePair.make(), 1, 0);
		currGesture.setProg(1);
		currGesture.step(Point2d.getTempPoint(0, 0));
		currGesture.brakeVel(0);
		lastGesture = currGesture;
	}

	public void setNewGesture (String gestureName, double time) {
		setNewGesture(gestureName, time, 0);
	}
	public void setNewGesture (String gestureName, double time, double rotationalBlendFrac) {
		lastGesture = currGesture;
		currGesture = _gestureHash.getObject(gestureName);
		// The new gesture copies these for its current pose but keeps the originals as its start,
		// reading them again on every step.
		currGesture.reset(lastGesture.getPos(), lastGesture.getVel(), time, rotationalBlendFrac);
	}

	public void step(CGPoint roteFulcrumPos) {
		currGesture.step(roteFulcrumPos);
		if (currGesture.isComplete()) {
		}

	}

	public PointAnglePair getCurrVel() {
		return currGesture.getVel();
	}

	public PointAnglePair getCurrPos() {
		return currGesture.getPos();
	}

	public boolean gestureComplete() {
		return currGesture.isComplete();
	}

	public String currGestureName() {
		// Finds the name by looking for the current gesture's key in the hash.
		return _gestureHash.getKeyForObject(currGesture);
	}

	public double gestureProg() {
		return currGesture.getProg();
	}

	public String lastGestureName() {
		return _gestureHash.getKeyForObject(lastGesture);
	}

}
