/*
 * Chooses where the letter should look and eases trackPos toward that target. Each step takes the
 * target from one of three sources, in priority order: a named override with its own duration, the
 * most recent touch, or, after an idle delay, a random point within the frame. When the target
 * changes, resetTracker restarts the easing from the current trackPos. stepTracker then blends
 * from that start point to the target along an s-curve over the track counter.
 */
package com.melneria.metamorphabet.mirror.Letters.U;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.touch.TouchManager;
import com.melneria.metamorphabet.mirror.util.touch.TouchVector;

public class U_LookTracker
{
	public CGPoint trackPos;
	CGPoint currTargetCoords;
	CGPoint initTrackPos;
	TouchVector currTarget;

	private ProgCounter trackCounter,touchResetCounter;

	private boolean _override;
	private String _overrideName;

	public U_LookTracker ()
	{
		if (getClass () == U_LookTracker.class) {
			initializeU_LookTracker ();
		}
	}

	protected void initializeU_LookTracker ()
	{
		currTarget = null;
		trackPos = Point2d.match (trackPos, Point2d.getTempPoint ());
		initTrackPos = Point2d.match (initTrackPos, Point2d.getTempPoint ());
		trackCounter = new ProgCounter (10);
		touchResetCounter = new ProgCounter (getResetLength ());
		currTargetCoords = Point2d.match(currTargetCoords, Point2d.getTempPoint ());
		_override = false;
	}

	private double getResetLength ()
	{
		// The idle delay is between 60 and 360 counter steps.
		return 60 + Math.random () * 300;
	}

	public void setLookCoordsOverride (String name, CGPoint newCoords, double overrideLength)
	{
		currTargetCoords = Point2d.match(currTargetCoords, newCoords);
		// Repeating the same override name only updates the coordinates and the duration; it does
		// not restart the easing.
		if (_override == false || Globals.stringsAreEqual (_overrideName, name) == false) {resetTracker ();}
		_override = true;
		_overrideName = name;
		touchResetCounter.resetWithMaxVal (overrideLength);
	}

	public void step (CGPoint defaultTargetCoords)
	{
		if (_override) {
			touchResetCounter.step ();
			if (touchResetCounter.getIsComplete ()) {
				_override = false;
			}
		}
		else {
			CustomArray<TouchVector>allTouches = TouchManager.getTouches ();
			if (allTouches.getLength() > 0) {
				// The last entry in the touch list is taken as the newest touch.
				TouchVector newTarget = allTouches.get (allTouches.getLength() - 1);
				if (newTarget != currTarget) {
					currTarget = newTarget;
					resetTracker ();
				}
				// The coordinates are refreshed every step, so the look follows a touch as it
				// moves.
				currTargetCoords = Point2d.match(currTargetCoords, currTarget.toPoint());
			}
			else {
				currTarget = null;
				touchResetCounter.step ();
				// Once idle long enough, a random point in the frame is chosen. resetTracker also
				// draws a fresh delay, so this repeats at random intervals.
				if (touchResetCounter.getIsComplete ()) {
				resetTracker ();
				currTargetCoords = Point2d.match(currTargetCoords,
																Point2d.getTempPoint (Math.random() * FrameBounds.width,
																				Math.random () * FrameBounds.height));
				}
			}
		}
		stepTracker (currTargetCoords);
	}
	
	private void resetTracker ()
	{
		trackCounter.reset ();
		// Freezing the current position as the new start avoids a jump when the target changes
		// partway through an ease.
		initTrackPos = Point2d.match (initTrackPos, Point2d.copy(trackPos));
		touchResetCounter.resetWithMaxVal (getResetLength ());
	}
	
	private void stepTracker (CGPoint currTargetCoords)
	{
		trackCounter.step ();
		double trackProg = Curves.scurve (trackCounter.getProg ());
		trackPos = Point2d.match (trackPos, 
				
										Point2d.blend (initTrackPos, currTargetCoords, trackProg)
										);
	}
}
