/*
 * Starts all of a group's models together: createNewInstances asks each model from getModels for a
 * continuous instance, passes the same value to every one, and returns the instances that were
 * made.
 */
package com.melneria.metamorphabet.mirror.SoundEngine.groups;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundGroupProps;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundModel;
import com.melneria.metamorphabet.mirror.SoundEngine.instances.SoundInstance;

public class RollingSimultaneousGroup extends SoundGroup {
    public RollingSimultaneousGroup() { }
    public RollingSimultaneousGroup(SoundGroupProps props, CustomArray bundlePropArr, CustomArray models) {
        // The class check skips initialisation when a subclass is being built.
        if (getClass() == RollingSimultaneousGroup.class) { initializeRollingSimultaneousGroup(props, bundlePropArr, models); }
    }
    protected void initializeRollingSimultaneousGroup(SoundGroupProps props, CustomArray bundlePropArr, CustomArray models) {
        super.initializeSoundGroup(props, bundlePropArr, models);
    }

    @Override
    public CustomArray<SoundInstance> createNewInstances(double volMod) {
        // Models that return null are skipped, so the result can be shorter than the model list or
        // empty, but is never null.
        CustomArray<SoundInstance> rtnArr = new CustomArray<>();
        CustomArray<SoundModel> models = getModels();
        int modelCount = models.getLength();
        for (int i = 0; i < modelCount; i++) {
            SoundModel model = models.get(i);
            SoundInstance instance = model.makeContinuousInstance(volMod);
            if (instance != null) { rtnArr.push(instance); }
        }
        return rtnArr;
    }
}
