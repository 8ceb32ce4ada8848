/*
 * One-axis fall onto a floor at limit, with a soft springy contact. Each step() runs two
 * half-steps. Each half-step adds grav, applies drag, and moves the position. Whenever the
 * position ends below the floor, a spring pushes it back in proportion to how deep it sank, and
 * springDrag damps that push. After the two halves, a body that is nearly still near the floor
 * snaps exactly onto it. _didChange and wasAtRest track whether anything visibly moved.
 */
package com.melneria.metamorphabet.mirror.shared.physics.simple;

public class SimpleSoftBounce {
    private double currPos;
    private double currVel;
    /**
     * Added to the velocity each step. Its magnitude is also the at-rest tolerance, so a zero grav
     * means atRest never holds.
     */
    public double grav;
    private double drag;
    private double limit;
    private double springK;
    private double springDrag;
    private boolean _didChange;
    private boolean wasAtRest;

    public SimpleSoftBounce() {

    }

    public SimpleSoftBounce(double initPos, double limitVal, double accelRate, double dragRate, double springDragRate, double springKVal) {
        if (getClass() == SimpleSoftBounce.class) {
            this.initializeSimpleSoftBounce(initPos, limitVal, accelRate, dragRate, springDragRate, springKVal);
        }
    }

    protected void initializeSimpleSoftBounce(double initPos, double limitVal, double accelRate, double dragRate, double springDragRate, double springKVal) {
        currPos = initPos;
        currVel = 0;
        limit = limitVal;
        grav = accelRate;
        drag = dragRate;
        springDrag = springDragRate;
        springK = springKVal;
    }

    public void updateLimit(double val) {
        limit = val;
    }

    public void setPos(double val, boolean updateVel) {
        if (updateVel) {
            currVel = val - currPos;
        }
        currPos = val;
        // step() overwrites this, so it only lasts until the next step.
        _didChange = true;
    }

    public void setVel(double val) {
        currVel = val;
    }

    /**
     * Returns true if either half-step ended below the floor.
     */
    public boolean step() {
        boolean didBounceFlag = false;
        // both half-steps always run
        if (this.doStep(.5) | this.doStep(.5)) {
            didBounceFlag = true;
        }
        // At rest, _didChange is true only on the first resting step after motion, which lets
        // callers skip redraws while the body sits still.
        if (this.atRest()) {
            _didChange = !wasAtRest;
            currPos = limit;
            wasAtRest = true;
        } else {
            _didChange = true;
            wasAtRest = false;
        }
        return didBounceFlag;
    }

    /**
     * Drag is raised to stepSize, so two 0.5 half-steps with drag 0.81 each scale by 0.9, together
     * the same as one full step. The spring push is not scaled by stepSize. Example: limit 0, pos
     * 0.2, vel 0, grav -1, drag 1, springK 2 gives vel -0.5 and pos -0.05, then the push of 0.1
     * leaves vel -0.4.
     */
    private boolean doStep(double stepSize) {
        currVel += grav * stepSize;
        currVel *= Math.pow(drag, stepSize);
        currPos += currVel * stepSize;
        boolean didBounceFlag = false;
        if (currPos < limit) {
            double beyondDist = currPos - limit;
            currVel -= springK * beyondDist;
            currVel *= Math.pow(springDrag, stepSize);
            didBounceFlag = true;
        }
        return didBounceFlag;
    }

    public boolean didChange() {
        return _didChange;
    }

    public double getPos() {
        return currPos;
    }

    public double getVel() {
        return currVel;
    }

    public boolean atRest() {
        return this.atRest(.001);
    }

    /**
     * Both the speed and the distance from the floor must be below |grav|. Example: grav -0.5, vel
     * 0.2, offset 0.1 counts as at rest.
     */
    public boolean atRest(double thresh) {
        return Math.abs(currVel) < Math.abs(grav) && Math.abs(currPos - limit) < Math.abs(grav);
    }

    public void setFloor(double floor) {
        limit = floor;
    }

    public double getAltFromFloor() {
        return currPos - limit;
    }

    public void setSpringK(double val) {
        springK = val;
    }
}
