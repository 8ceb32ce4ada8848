/*
 * Draws named events at random in proportion to integer weights, without replacement: each draw
 * takes one unit from the chosen event's current weight. When all current weights reach zero, they
 * are refilled from the base weights, so with non-negative weights each full cycle draws every
 * event exactly its base weight in times.
 */
package com.melneria.metamorphabet.mirror.shared.util;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;

public class ProbabilityDistributor {

    int numEvents;
    CustomArray<String> eventNames;
    IntArray eventBaseProbabilities;
    IntArray eventCurrProbabilities;

    public ProbabilityDistributor() {
        if (getClass() == ProbabilityDistributor.class) {
            initializeProbabilityDistributor();
        }
    }
    protected void initializeProbabilityDistributor() {
        numEvents = 0;
        eventNames = new CustomArray<String>();
        eventBaseProbabilities = new IntArray();
        eventCurrProbabilities = new IntArray();
    }

    /**
     * Entries are appended by index; adding the same name twice makes two entries whose weights
     * add up.
     */
    public void addEvent(String evtName, int evtFreq) {
        eventNames.set(numEvents, evtName);
        eventBaseProbabilities.set(numEvents, evtFreq);
        eventCurrProbabilities.set(numEvents, evtFreq);
        numEvents++;
    }

    /**
     * Needs at least one event with a positive base weight, since a zero total refills and draws
     * again.
     */
    public String getEvent() {
        int totalProbability = 0;
        for (int n = 0; n < numEvents; n++) {
            totalProbability += eventCurrProbabilities.get(n);
        }
        if (totalProbability != 0) {
            // With A at 2 and B at 1 the total is 3, so a roll of 0 or 1 picks A and a roll of 2
            // picks B.
            int evtIndx = Globals.floor(Math.random() * totalProbability);
            for (int n = 0; n < numEvents; n++) {
                evtIndx -= eventCurrProbabilities.get(n);
                if (evtIndx < 0) {
                    eventCurrProbabilities.set(n, eventCurrProbabilities.get(n) - 1);
                    return eventNames.get(n);
                }
            }
        } else {
            // all current probabilities used up: refill from the base values and draw again
            for (int n = 0; n < numEvents; n++) { eventCurrProbabilities.set(n, eventBaseProbabilities.get(n)); }
            return getEvent();
        }
        return null;
    }

}
