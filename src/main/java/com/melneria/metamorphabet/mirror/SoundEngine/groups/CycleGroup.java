/*
 * Adds no behaviour of its own: it inherits everything from SoundGroup and supplies the
 * constructor chain that RollingCycleGroup builds on.
 */
package com.melneria.metamorphabet.mirror.SoundEngine.groups;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundGroupProps;

public class CycleGroup extends SoundGroup {
    public CycleGroup() { }
    public CycleGroup(SoundGroupProps props, CustomArray bundlePropArr, CustomArray models) {
        // The class check leaves initialisation to a subclass, which RollingCycleGroup does
        // through initializeRollingCycleGroup.
        if (getClass() == CycleGroup.class) { initializeCycleGroup(props, bundlePropArr, models); }
    }
    protected void initializeCycleGroup(SoundGroupProps props, CustomArray bundlePropArr, CustomArray models) {
        super.initializeSoundGroup(props, bundlePropArr, models);
    }
}
