/*
 * Configuration for one sound group. type holds one of the five constants, and
 * SoundCoordinator.createSoundGroupFromProps uses it to choose the group class; isRollingType and
 * childrenAreContinuous classify it. Each factory calls setDefaults first and then overrides
 * fields, and the cluster arrays drive cluster groups. stateIndex picks the next bundle the same
 * way as in SoundBundleProps, starting at -1.
 */
package com.melneria.metamorphabet.mirror.SoundEngine;

import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.ShortCuts;

public class SoundGroupProps 
{
	
	
	/**
	 * These values are compared directly against type, so changing one changes which group class
	 * existing props build.
	 */
	public static final int CYCLE = 0;
	public static final int CLUSTER = 1;
	public static final int ROLLING_CYCLE = 2;
	public static final int ROLLING_PATTERN = 3;
	public static final int ROLLING_SIMULTANEOUS = 4;
	
    public String eventLink;
    public boolean enabled;
    public double volumeMod;

    public int type;
    public boolean randomizeSequence;
    public boolean avoidRepeat;
    public boolean bindToClock;

    public double patternFrequency;
    public double patternFreqVariation;
    public double patternGainVariation;
    public double patternAttack;
    public double patternDecay;

    public FloatArray clusterTimes;
    public FloatArray clusterRanges;
    public IntArray clusterSequence;
    private int stateIndex;

    public SoundGroupProps () 
	{
		if (getClass() == SoundGroupProps.class)
		{
			initializeSoundGroupProps();
		}
	}
		
	protected void initializeSoundGroupProps () 
	{
        stateIndex = -1;
    }
	
	
    /**
     * Wraps each cluster sequence entry into the bundle range. With 3 bundles, [0, 4, 5] becomes
     * [0, 1, 2]; negative entries stay negative under Java's remainder, and 0 bundles throws
     * ArithmeticException.
     */
    public void updateIntegrity (int numBundles) {
        int count = clusterSequence.length;
        for (int n = 0; n < count; ++ n) {
            clusterSequence.set(n, clusterSequence.get(n) % numBundles);
        }
    }

    public boolean isRollingType () {
        return type == ROLLING_CYCLE || type == ROLLING_PATTERN || type == ROLLING_SIMULTANEOUS;
    }

    /**
     * ROLLING_PATTERN counts as rolling but is left out here, so its children are not treated as
     * continuous.
     */
    public boolean childrenAreContinuous () {
        return type == ROLLING_CYCLE || type == ROLLING_SIMULTANEOUS;
    }

    /**
     * Sequential order with avoidRepeat on; the argument passed to the three-argument form
     * replaces the randomizeSequence value set by setDefaults.
     */
    public static SoundGroupProps makeRollingCycle () {
        return makeRollingCycle(false, true);
    }
    public static SoundGroupProps makeRollingCycle (boolean randomizeSequence) {
        return makeRollingCycle(randomizeSequence, true);
    }
    public static SoundGroupProps makeRollingCycle (boolean randomizeSequence, boolean avoidRepeat) {
        SoundGroupProps groupObj = new SoundGroupProps();
        groupObj.setDefaults();
        groupObj.type = ROLLING_CYCLE;
        groupObj.randomizeSequence = randomizeSequence;
        groupObj.avoidRepeat = avoidRepeat;
        return groupObj;
    }

    /**
     * Keeps setDefaults' last assignment, so these props come out with randomizeSequence true, as
     * do makeRollingPattern and makeDefault.
     */
    public static SoundGroupProps makeRollingSimultaneous () {
        SoundGroupProps groupObj = new SoundGroupProps();
        groupObj.setDefaults();
        groupObj.type = ROLLING_SIMULTANEOUS;
        return groupObj;
    }

    public static SoundGroupProps makeRollingPattern () {
        SoundGroupProps groupObj = new SoundGroupProps();
        groupObj.setDefaults();
        groupObj.type = ROLLING_PATTERN;
        return groupObj;
    }

    public static SoundGroupProps makeDefault () {
        SoundGroupProps groupObj = new SoundGroupProps();
        groupObj.setDefaults();
        return groupObj;
    }

    public static SoundGroupProps makeCycle () {
        return makeCycle(false, true);
    }
    public static SoundGroupProps makeCycle (boolean randomizeSequence) {
        return makeCycle(randomizeSequence, true);
    }
    public static SoundGroupProps makeCycle (boolean randomizeSequence, boolean avoidRepeat) {
        SoundGroupProps groupObj = new SoundGroupProps();
        groupObj.setDefaults();
        groupObj.type = CYCLE;
        groupObj.randomizeSequence = randomizeSequence;
        groupObj.avoidRepeat = avoidRepeat;
        return groupObj;
    }

    /**
     * The passed arrays themselves are stored, not copies, so later edits to them change this
     * group's cluster data.
     */
    public static SoundGroupProps makeCluster (FloatArray clusterTimes, FloatArray clusterRanges, IntArray clusterSeq, boolean randomizeSequence, boolean avoidRepeat) 
	{
        SoundGroupProps groupObj = new SoundGroupProps();
        groupObj.setDefaults();
        groupObj.type = CLUSTER;
        groupObj.randomizeSequence = randomizeSequence;
        groupObj.avoidRepeat = avoidRepeat;
        groupObj.clusterTimes = clusterTimes;
        groupObj.clusterRanges = clusterRanges;
        groupObj.clusterSequence = clusterSeq;
        return groupObj;
    }






    /**
     * Resets stateIndex to -1 so the sequence restarts from the first bundle. randomizeSequence is
     * assigned twice, and the final value is true.
     */
    public void setDefaults () {
        eventLink = "";
        enabled = true;
        volumeMod = 1;
        clusterTimes = new FloatArray();
        clusterRanges = new FloatArray();
        clusterSequence = new IntArray();
        stateIndex = -1;
        randomizeSequence = false;
        avoidRepeat = true;
        bindToClock = true;
        patternFrequency = 0.3;
        patternFreqVariation = 0;
        patternGainVariation = 0;
        patternAttack = 0.05;
        patternDecay = 0.05;
        randomizeSequence = true;
    }

    /**
     * Same stepping as in SoundBundleProps: from -1 with 4 bundles the order is 0, 1, 2, 3, 0
     * unless randomizeSequence is on.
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

}
