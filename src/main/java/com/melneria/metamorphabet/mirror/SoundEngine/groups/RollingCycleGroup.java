/*
 * A cycle group whose createNewInstances yields at most one continuous instance, made from the
 * model getNextModel picks and started with the given cycle progress.
 */
package com.melneria.metamorphabet.mirror.SoundEngine.groups;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundGroupProps;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundModel;
import com.melneria.metamorphabet.mirror.SoundEngine.instances.SoundInstance;

public class RollingCycleGroup extends CycleGroup {
    public RollingCycleGroup() { }
    public RollingCycleGroup(SoundGroupProps props, CustomArray bundlePropArr, CustomArray models) {
        // The class check skips initialisation when a further subclass is being built.
        if (getClass() == RollingCycleGroup.class) { initializeRollingCycleGroup(props, bundlePropArr, models); }
    }
    protected void initializeRollingCycleGroup(SoundGroupProps props, CustomArray bundlePropArr, CustomArray models) {
        super.initializeCycleGroup(props, bundlePropArr, models);
    }
    @Override
    public CustomArray<SoundInstance> createNewInstances(double cycleProgress) {
        // Returns null rather than an empty array when getNextModel gives no model or the model
        // makes no instance, so callers must check for null.
        CustomArray<SoundInstance> rtnArr = null;
        SoundModel nextModel = getNextModel();
        if (nextModel != null) {
            SoundInstance instance = nextModel.makeContinuousInstance(cycleProgress);
            if (instance != null) {
                rtnArr = new CustomArray<>(new SoundInstance[]{instance});
            }
        }
        return rtnArr;
    }
}
