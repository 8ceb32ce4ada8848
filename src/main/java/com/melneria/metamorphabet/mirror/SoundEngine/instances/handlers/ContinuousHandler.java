/*
 * Defines the base continuous sound handler, whose playback methods do nothing and whose queries
 * return zero, false or null, so subclasses override only what they support. Each subclass's
 * initializer calls its parent's initializer first.
 */
package com.melneria.metamorphabet.mirror.SoundEngine.instances.handlers;

import com.melneria.metamorphabet.custom.FloatArray;

public class ContinuousHandler {

	public ContinuousHandler() {
		// The exact-class check stops a subclass constructor from running this initializer a
		// second time, since subclass initializers already call it themselves.
		if (getClass() == ContinuousHandler.class) {
			initializeContinuousHandler();
		}
	}

	protected void initializeContinuousHandler() {
	}

	public void play() {}

	public void stop() {}

	public void update (double vol) {}

	public boolean isPlaying() {
		return false;
	}

	public boolean isDecayedOut() {
		return false;
	}

	public double getPosition() {
		return 0f;
	}

	public FloatArray getVertexTimes() {
		return null;
	}

	public FloatArray getVertexAmps() {
		return null;
	}

	public double getDuration() {
		return 0f;
	}

	public int getLoopCount() {
		return 0;
	}

}
