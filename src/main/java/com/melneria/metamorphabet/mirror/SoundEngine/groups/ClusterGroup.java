/*
 * Plays a burst of sounds: createNewInstances makes one simple instance per clusterSequence entry,
 * each with its own delay. In fixed order, entry n uses clusterTimes and clusterRanges at n and a
 * model from the bundle that clusterSequence names. When randomizeSequence is set, entries follow
 * clusterTimes sorted earliest first by getTimingSeq, and models come from getNextModel instead.
 */
package com.melneria.metamorphabet.mirror.SoundEngine.groups;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundGroupProps;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundModel;
import com.melneria.metamorphabet.mirror.SoundEngine.instances.SoundInstance;

public class ClusterGroup extends SoundGroup {
    public ClusterGroup() { }
    public ClusterGroup(SoundGroupProps props, CustomArray bundlePropArr, CustomArray models) {
        if (getClass() == ClusterGroup.class) { initializeClusterGroup(props, bundlePropArr, models); }
    }
    protected void initializeClusterGroup(SoundGroupProps props, CustomArray bundlePropArr, CustomArray models) {
        super.initializeSoundGroup(props, bundlePropArr, models);
    }
    @Override
    public CustomArray<SoundInstance> createNewInstances(double volMod) {
        // The instance count is clusterSequence's length even when randomised, so clusterTimes and
        // clusterRanges need at least that many entries.
        int seqLength = _props.clusterSequence.length;
        CustomArray<SoundInstance> rtnArr = new CustomArray<>();
        IntArray timingIndexSeq = null;
        if (_props.randomizeSequence) { timingIndexSeq = getTimingSeq(_props.clusterTimes); }
        for (int n = 0; n < seqLength; n++) {
            int indx;
            if (_props.randomizeSequence) { indx = timingIndexSeq.get(n); }
            else { indx = n; }
            FloatArray rangeArr = _props.clusterRanges;
            FloatArray timeArr = _props.clusterTimes;
            double variation = rangeArr.get(indx);
            double time = timeArr.get(indx);
            // The delay is jittered uniformly around the base time: time 1.0 with range 0.4 gives
            // a value from 0.8 up to just under 1.2.
            double finalTime = time - variation / 2 + Math.random() * variation;
            SoundModel model;
            if (!_props.randomizeSequence) {
                IntArray seqArr = _props.clusterSequence;
                // The sequence value is a bundle index, and getSequenceModel takes that bundle's
                // next index from its props on each call.
                int i = seqArr.get(n);
                SoundBundle bundle = _bundles.get(i);
                model = bundle.getSequenceModel();
            } else { model = getNextModel(); }
            SoundInstance instance = model.makeSimpleInstance(volMod);
            instance.setDelayInSeconds(finalTime, _props.bindToClock);
            rtnArr.push(instance);
        }
        return rtnArr;
    }

    // indices of clusterTimes ordered from earliest to latest
    private IntArray getTimingSeq(FloatArray clusterTimes) {
        // Selection sort over a copy, so clusterTimes is not changed. Each pass takes the smallest
        // remaining time and overwrites it with infinity so it is not picked again; times [0.5,
        // 0.1, 0.3] give [1, 2, 0].
        IntArray rtnArr = new IntArray();
        FloatArray workArr = new FloatArray();
        int timeCount = clusterTimes.length;
        for (int n = 0; n < timeCount; n++) { workArr.set(n, clusterTimes.get(n)); }
        for (int p = 0; p < timeCount; p++) {
            double lowestVal = Double.POSITIVE_INFINITY;
            int lowestIndx = -1;
            for (int n = 0; n < timeCount; n++) {
                // Strict less-than keeps the earlier index when two times are equal.
                if (workArr.get(n) < lowestVal) { lowestVal = workArr.get(n); lowestIndx = n; }
            }
            rtnArr.set(p, lowestIndx);
            workArr.set(lowestIndx, Double.POSITIVE_INFINITY); //false lowest value
        }
        return rtnArr;
    }
}
