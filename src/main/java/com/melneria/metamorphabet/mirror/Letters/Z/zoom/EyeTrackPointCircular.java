/*
 * Produces a wandering 2D target, trackPos, around the origin. Each step advances the angle at a
 * speed that drifts with a slow counter, moves the radius between the bounds 75 and 150, and
 * scales the vector by an eased, smoothed throttle. trackPos is null until step first runs.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zoom;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.util.Curves;

public class EyeTrackPointCircular {
	public CGPoint trackPos;
	public EyeTrackPointCircular() {
		if (getClass() == EyeTrackPointCircular.class) {
			initializeEyeTrackPointCircular();
		}
	}
	protected void initializeEyeTrackPointCircular() {
		_trackOsc = 0;
		_radOsc = 0;
		_radVelOsc = 0;
		_throttle = 0;
	}
	public void step(double throttle) {
		_radVelOsc += .0003;
		_trackOsc += .001 * (Curves.scurve(_radVelOsc) - .5) * 2;
		_radOsc += .0033;
		double currRad = Globals.blendFloats(MIN_TARGET_RAD, MAX_TARGET_RAD, Curves.scurve(_radOsc));
		double currAng = Math.PI * 2 *_trackOsc;
		// The stored throttle is blended halfway toward the input on each call, so sudden throttle
		// changes are smoothed.
		_throttle = Globals.blendFloats(_throttle, throttle, .5);
		trackPos = Point2d.match(trackPos, Point2d.scale(Point2d.makeWithLengthAndAng(currRad, currAng), Curves.easeIn(_throttle)));
	}
	private static final double MIN_TARGET_RAD = 75;
	private static final double MAX_TARGET_RAD = 150;
	double _trackOsc;
	double _radOsc;
	double _radVelOsc;
	private double _throttle;
}
