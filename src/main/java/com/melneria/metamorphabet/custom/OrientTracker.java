/*
 * Listens to the gyroscope and keeps the latest rotation rates and the time between the last two
 * readings. Callers poll these with getRoteRate and getUpdateInterval.
 */
package com.melneria.metamorphabet.custom;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

@SuppressWarnings("unused")
public class OrientTracker implements SensorEventListener {
    private final Point3d _roteRate;
    private long _lastTime;
    private double _updateInterval;
    public OrientTracker(SensorManager sensorManager){

        Sensor orientSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        _roteRate = new Point3d();

        if (orientSensor != null){
            sensorManager.registerListener(this, orientSensor, SensorManager.SENSOR_DELAY_FASTEST);
        }

        // One sixtieth of a second is used until a reading arrives, and it remains when no
        // gyroscope exists.
        _updateInterval = 1.0 / 60.0;
    }
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy){}
    @Override
    public void onSensorChanged(SensorEvent e){
        _roteRate.setVals(e.values[0], e.values[1], e.values[2]);
        long currTime = System.currentTimeMillis();
        _updateInterval = (currTime - _lastTime) / 1000.0;
        _lastTime = currTime;
    }
    public Point3d getRoteRate(){ return _roteRate; }
    public double getUpdateInterval(){
        // Intervals outside (0, 1] fall back to 1 second. The first event measures from a
        // _lastTime of 0, and its huge interval lands here.
        if (_updateInterval > 1 || _updateInterval <= 0){
            _updateInterval = 1;
        }
        return _updateInterval;
    }
}
