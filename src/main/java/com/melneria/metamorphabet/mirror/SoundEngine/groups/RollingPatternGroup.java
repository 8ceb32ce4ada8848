/*
 * A group whose createNewInstances returns one RollingPatternInstance on each call. That instance
 * is given all the group's models and its pattern settings, so the instance, not the group,
 * decides which model sounds and when.
 */
package com.melneria.metamorphabet.mirror.SoundEngine.groups;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundGroupProps;
import com.melneria.metamorphabet.mirror.SoundEngine.instances.RollingPatternInstance;
import com.melneria.metamorphabet.mirror.SoundEngine.instances.SoundInstance;

public class RollingPatternGroup extends SoundGroup {

    public RollingPatternGroup() { }
    public RollingPatternGroup(SoundGroupProps props, CustomArray bundlePropArr, CustomArray models) {
        if (getClass() == RollingPatternGroup.class) { initializeRollingPatternGroup(props, bundlePropArr, models); }
    }
    protected void initializeRollingPatternGroup(SoundGroupProps props, CustomArray bundlePropArr, CustomArray models) {
        super.initializeSoundGroup(props, bundlePropArr, models);
    }
    @Override
    public CustomArray<SoundInstance> createNewInstances(double cycleProgress) {
        // cycleProgress becomes the instance's initial signal; the returned array always holds
        // exactly one element.
        return new CustomArray<>(new SoundInstance[]{makePatternInstance(cycleProgress)});
    }
    private SoundInstance makePatternInstance(double initSignal) {
        // Passes attack, decay, frequency, gain and frequency variation, the randomise and
        // avoid-repeat flags, and clock binding straight from the group's props.
        return new RollingPatternInstance(_models,
                initSignal,
                _props.patternAttack,
                _props.patternDecay,
                _props.patternFrequency,
                _props.patternGainVariation,
                _props.patternFreqVariation,
                _props.randomizeSequence,
                _props.avoidRepeat,
                _props.bindToClock);
    }
}
