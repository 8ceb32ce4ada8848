/*
 * Free spin with decay: each step adds the velocity to the position and then scales the velocity
 * by drag. The position is never wrapped. Example: drag 0.5 and vel 4 give pos 4, 6, 7 and so on,
 * approaching vel/(1-drag) = 8.
 */
package com.melneria.metamorphabet.mirror.shared.physics.simple;

public class SimpleSpinModel {
    public double pos;
    public double vel;
    public double drag;

    public SimpleSpinModel() {

    }

    public SimpleSpinModel(double dragVal) {
        if (getClass() == SimpleSpinModel.class) {
            this.initializeSimpleSpinModel(dragVal);
        }
    }

    protected void initializeSimpleSpinModel(double dragVal) {
        pos = 0;
        vel = 0;
        drag = dragVal;
    }

    public void step() {
        pos += vel;
        vel *= drag;
    }
}
