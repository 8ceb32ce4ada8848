/*
 * Tracks which bundle plays next. stateIndex starts at -1, and incrementStateIndex either steps it
 * in order, wrapping at numBundles, or lets ShortCuts pick it at random, passing avoidRepeat
 * along. makeGeneric and setDefaults turn both flags on.
 */
package com.melneria.metamorphabet.mirror.SoundEngine;

import com.melneria.metamorphabet.custom.ShortCuts;

public class SoundBundleProps 
{
     public boolean randomizeSequence;
    public boolean avoidRepeat;
    private int stateIndex;

    /**
     * The initializer runs only for this exact class, so a subclass must call
     * initializeSoundBundleProps itself or stateIndex starts at 0.
     */
    public SoundBundleProps () {
		if (getClass() == SoundBundleProps.class) {
			initializeSoundBundleProps();
		}
	}
		
	protected void initializeSoundBundleProps () {
        stateIndex = -1;
    }
	
	
    public static SoundBundleProps makeGeneric () {
        SoundBundleProps props = new SoundBundleProps ();
        props.randomizeSequence = true;
        props.avoidRepeat = true;
        return props;
    }
	
    /**
     * With 3 bundles the sequential path gives 0, 1, 2, 0, starting from -1. A numBundles of zero
     * makes the modulo throw ArithmeticException.
     */
    public int incrementStateIndex (int numBundles) {
        if (!randomizeSequence) {
            stateIndex ++;
            stateIndex %= numBundles;
        } else {
            stateIndex = incrementStateIndexRandomly(numBundles);
        }
        return stateIndex;
    }
	
    public int getStateIndex () {
        return stateIndex;
    }
	
    public int incrementStateIndexRandomly (int numBundles) {
        stateIndex = ShortCuts.incrementStateIndexRandomly(stateIndex, numBundles, avoidRepeat);
        return stateIndex;
    }
	
	
	
    public void setDefaults () {
        avoidRepeat = true;
        randomizeSequence = true;
    }

}
