/*
 * Static registry of Invoker targets that are invoked on each audio step. Adds and removals are
 * queued and applied only at the start of the next step, so a target such as AudioChannel can
 * unregister itself from inside its own invoke. init must run first because it creates the three
 * lists, and reset empties them all.
 */
package com.melneria.metamorphabet.soundEngine;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Invoker;

public class AudioStepManager {
    private static CustomArray<Invoker> stepTargetFunctions;
    /**
     * Queued changes; step clears both lists once they have been applied.
     */
    private static CustomArray<Invoker> _pendingStepAdds, _pendingStepRemovals;

    public static void init () {
        stepTargetFunctions = new CustomArray<>();
        _pendingStepAdds = new CustomArray<>();
        _pendingStepRemovals = new CustomArray<>();
    }

    /**
     * Pending adds are applied first, then pending removals, then every active target is invoked.
     * The audio timer thread steps while the game thread adds and removes targets, so the lists are
     * touched under one lock.
     */
    public static synchronized void step () {
        Invoker func;
        int i, count;

        if (_pendingStepAdds.getLength() > 0) {
            count = _pendingStepAdds.size();
            for (i = 0; i < count; i++) {
                try {
                    func = _pendingStepAdds.get(i);
                } catch (IndexOutOfBoundsException ioob) {
                    // An index past the end stops the loop instead of throwing.
                    break;
                }
                stepTargetFunctions.push(func);
            }
            _pendingStepAdds.setLength(0);
        }

        if (_pendingStepRemovals.getLength() > 0) {
            count = _pendingStepRemovals.size();
            for (i = 0; i < count; i++) {
                try {
                    func = _pendingStepRemovals.get(i);
                } catch (IndexOutOfBoundsException ioob) {
                    break;
                }
                stepTargetFunctions.remove(func);
            }
            _pendingStepRemovals.setLength(0);
        }

        count = stepTargetFunctions.size();
        for (i = 0; i < count; i++) {
            try {
                func = stepTargetFunctions.get(i);
            } catch (IndexOutOfBoundsException ioob) {
                break;
            }
            func.invokeAndClear();
            // the list may change while invoking, so re-read its size
            count = stepTargetFunctions.size();
        }
    }

    /**
     * The target starts being invoked at the next step, not right away.
     */
    public static synchronized void addStepTarget (Invoker func) {
        _pendingStepAdds.push(func);
    }

    /**
     * Scans the active targets from the end and queues every one that doesMatch reports equal.
     * Targets still waiting in the add queue are not scanned.
     */
    public static synchronized void removeStepTarget (Invoker func) {
        int i = stepTargetFunctions.getLength() - 1;
        while (i >= 0) {
            Invoker checkFunc = stepTargetFunctions.get(i);
            if (checkFunc.doesMatch(func)) {
                _pendingStepRemovals.push(checkFunc);
            }
            // If the list shrank during the scan, this pulls i back inside it before stepping on.
            while (i >= stepTargetFunctions.getLength()) { i--; }
            i--;
        }
    }

    /**
     * Drops all active and queued targets at once without invoking any of them.
     */
    public static synchronized void reset () {
        stepTargetFunctions.setLength(0);
        _pendingStepAdds.setLength(0);
        _pendingStepRemovals.setLength(0);
    }
}
