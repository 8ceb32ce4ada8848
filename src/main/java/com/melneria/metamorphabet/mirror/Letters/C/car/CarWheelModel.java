/*
 * Holds one wheel's roll angle and two vertical values that chase a ground altitude each step: a
 * wheel height and a springy suspension height.
 */
package com.melneria.metamorphabet.mirror.Letters.C.car;

public class CarWheelModel {
    private double _rote;
    private double _rad;
    private double _wheelZ;
    private double _shockZ;
    private double _shockZVel;

    public CarWheelModel () {}
    public CarWheelModel (double rad) {
        if (getClass() == CarWheelModel.class) {
            initializeCarWheelModel(rad);
        }
    }
    protected void initializeCarWheelModel(double rad) {
        _rote = 0;
        _rad = rad;
        _wheelZ = 0;
        _shockZ = 0;
        _shockZVel = 0;
    }
    public void step (double speed, double groundAlt) {
        // Roll advances by arc length over radius; for example, speed 6 on radius 30 adds 0.2.
        _rote += speed/_rad;
        _wheelZ = (_wheelZ + groundAlt)/2.0;
        double shockZTarget = groundAlt;
        // Spring with heavy damping. From rest at 0 with ground 4, the shock goes to 2, then 4,
        // then 5, overshooting before settling. Wheel height simply halves its gap to the ground
        // each step.
        _shockZVel += (shockZTarget - _shockZ) / 2.0;
        _shockZ += _shockZVel;
        _shockZVel *= 0.5;
    }
    public double getRote () {
        return _rote;
    }
    public void setShockVel (double val) {
        _shockZVel = val;
    }
    public double getShockVel () {
        return _shockZVel;
    }
    public double getWheelZ () {
        return _wheelZ;
    }
    public double getShockZ () {
        return _shockZ;
    }
}
