/*
 * Listens to the accelerometer at the fastest rate when one exists and keeps the latest reading,
 * with each axis scaled by a fixed factor, in one Point3d. getGrav returns that same object, so
 * callers see it change in place; with no sensor it stays (0, 0, -1).
 */
package com.melneria.metamorphabet.custom;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class GravityTracker implements SensorEventListener{
	
	private final Point3d _currGrav;
	private final static double gravFactor = 0.10224948875255624;
	
	public GravityTracker (SensorManager sensorManager) {
		Sensor gravSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		_currGrav = new Point3d(0, 0, -1);
		if (gravSensor != null) {
			sensorManager.registerListener(this, gravSensor, SensorManager.SENSOR_DELAY_FASTEST);
		}
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	@Override
	public void onSensorChanged(SensorEvent e) {
		_currGrav.setVals(e.values[0] * gravFactor, e.values[1] * gravFactor, e.values[2] * gravFactor);
	}
	public Point3d getGrav() {
		return _currGrav;
	}

}
