/*
 * Gives static access to device tilt: rotation derived from gravity, gravity mapped to the screen
 * orientation, and rotation acceleration from successive rate samples. context must be set before
 * init, which builds the gravity and orientation trackers from the sensor service, captures the
 * default display and resets the rate history. Every other method relies on that state.
 */
package com.melneria.metamorphabet.custom;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

public class DeviceMotion {
	static public Context context;
	static double SAMPLE_CONSTANT = 60.0 / 3600;

	private static Display display;


	private static GravityTracker gravityTracker;
	private static OrientTracker orientTracker;

	private static int _currValidOrientation;
	static public void init() {
		SensorManager mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
		gravityTracker = new GravityTracker(mSensorManager);
		orientTracker = new OrientTracker(mSensorManager);
		_currValidOrientation = LANDSCAPE;

		display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		resetRotations();
	}


	static private final int LANDSCAPE = 0;
	static private final int LANDSCAPE_REVERSE = 1;
	static public double getDeviceRelativeRotation() {
		Point3d grav = gravityTracker.getGrav();
		// Angle of the negated gravity vector in the x-y plane: gravity of (0, -9.8) gives π/2,
		// and reverse landscape adds π to that.
		double val = Math.atan2(-grav.y, -grav.x);
		if (getCurrOrientation() == LANDSCAPE_REVERSE){
			val += Math.PI;
		}
		return val;
	}

  private static int getCurrOrientation(){
		// Only ROTATION_90 counts as landscape; every other display rotation is treated as reverse
		// landscape.
		return (display.getRotation() == Surface.ROTATION_90) ? LANDSCAPE : LANDSCAPE_REVERSE;
	}


	//gravity converted to the current screen orientation
	static public Point3d getGravityToScreenOrientation(){
    _currValidOrientation = getCurrOrientation();
		Point3d grav = gravityTracker.getGrav();
    double x = grav.x;
    // In landscape the y axis is flipped, while x and z pass through unchanged.
    double y = (_currValidOrientation == LANDSCAPE ? -1 : 1) * grav.y;

		return Point3d.getTempPoint(x, y, grav.z);
	}





	// rotation acceleration ******************************************************************
	static double _currRotationRateZ;
	static double _currRotationRateY;

	static public void resetRotations() {
		// Negative infinity marks that there is no previous sample, so the next acceleration call
		// only records a rate and returns 0.
		_currRotationRateY = Double.NEGATIVE_INFINITY;
		_currRotationRateZ = Double.NEGATIVE_INFINITY;
	}

	static public double getXRotationAccel() {
		double accel = 0;
		if (_currRotationRateY == Double.NEGATIVE_INFINITY) {
			_currRotationRateY = orientTracker.getRoteRate().y;
		} else {
			// SAMPLE_CONSTANT is 1/60, so a rate change from 0.5 to 0.8 gives 0.3 / 60 = 0.005,
			// which is then divided by the tracker's update interval.
			double lastRotationRateY = _currRotationRateY;
			_currRotationRateY = orientTracker.getRoteRate().y;
			// scale to a 60fps frame interval
			accel = ((_currRotationRateY - lastRotationRateY) * SAMPLE_CONSTANT) / orientTracker.getUpdateInterval();
		}

		return accel;
	}

	static public double getZRotationAccel() {
		double accel = 0;
		if (_currRotationRateZ == Double.NEGATIVE_INFINITY) {
			_currRotationRateZ = orientTracker.getRoteRate().x;
		} else {
			double lastRotationRateZ = _currRotationRateZ;
			_currRotationRateZ = orientTracker.getRoteRate().x;
			// scale to a 60fps frame interval
			accel = ((_currRotationRateZ - lastRotationRateZ) * SAMPLE_CONSTANT) / orientTracker.getUpdateInterval();
		}
		return accel;
	}

}
