package com.melneria.metamorphabet.mirror.SoundEngine.timers;

/**
 * Base timer: begin and addTime do nothing and isComplete() is always false, so it never ends
 * unless overridden.
 */
public class SoundEventTimer {


    /** Creates a new instance of SoundEventTimer */
    protected void initializeSoundEventTimer() {
    }
    public SoundEventTimer() {
        // Each class initializes only when it is the exact runtime class, which keeps the
        // initializer chain from running twice.
        if (this.getClass() == com.melneria.metamorphabet.mirror.SoundEngine.timers.SoundEventTimer.class) {
            this.initializeSoundEventTimer();
        }
    }

    public void begin(boolean initComplete) {
        //base class override
    }
    public boolean isComplete() {
        //override in custom implementations
        return false;
    }
	public void addTime(double val) {
	}

}
