/*
 * Organises a group's sound models into bundles and picks which model plays next. Each model's
 * props carry a bundleIndex, and rebuildBundles turns the stored bundle props into fresh
 * SoundBundle objects and adds each model to the bundle at its index. When a model's index lies
 * past the last bundle, generic bundle props are created to fill the gap. getNextModel advances a
 * state index held in the group props, skipping bundles with no models. Every structural change
 * (removing a bundle or a model) ends in a full rebuild, and lifecycle calls are forwarded to
 * every model.
 */
package com.melneria.metamorphabet.mirror.SoundEngine.groups;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundBundleProps;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundDataContainer;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundGroupProps;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundModel;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundModelProps;
import com.melneria.metamorphabet.mirror.SoundEngine.instances.SoundInstance;

public class SoundGroup extends SoundDataContainer {

    protected SoundGroupProps _props;
    /**
     * Ordered source list that _bundles is rebuilt from. It is the array passed in at
     * initialisation, and rebuildBundles pushes generic props onto it, so it can grow.
     */
    private CustomArray<SoundBundleProps> _bundleProps;
    protected CustomArray<SoundBundle> _bundles;
    protected CustomArray<SoundModel> _models;

    public SoundGroup() {}
    /**
     * Initialises only when this exact class is constructed; a subclass calls initializeSoundGroup
     * itself, so its own fields are set before the shared setup runs.
     */
    public SoundGroup(SoundGroupProps props, CustomArray<SoundBundleProps> bundlePropArr, CustomArray<SoundModel> models) { if (getClass() == SoundGroup.class) { initializeSoundGroup(props, bundlePropArr, models); } }
    protected void initializeSoundGroup(SoundGroupProps props, CustomArray<SoundBundleProps> bundlePropArr, CustomArray<SoundModel> models) {
        super.initializeSoundDataContainer();
        _props = props;
        _bundleProps = bundlePropArr;
        _models = models;

        // rebuildBundles reads _bundleProps and _models, so both must be assigned before this
        // call.
        rebuildBundles();

        setSourceProps(_props);
    }

    public void removeBundle(SoundBundle bundle) {
        int bundleIndex = _bundles.indexOf(bundle);
        // Models whose bundleIndex equals the removed index keep it. For example, removing bundle
        // 1 of 3 shifts a model at 2 down to 1, and a model already at 1 stays at 1, so it joins
        // the bundle that used to be at 2.
        _bundleProps.splice(bundleIndex, 1);
        // reduce bundle index for subsequent sounds
        int numModels = _models.getLength();
        for (int i = 0; i < numModels; i++) {
            SoundModel model = _models.get(i);
            if (model.getProps().bundleIndex > bundleIndex) {
                model.getProps().bundleIndex--;
            }
        }
        rebuildBundles();
    }

    public CustomArray<SoundBundle> rebuildBundles() {
        // New bundle objects are created on every rebuild, so any earlier bundle instances held
        // elsewhere are no longer part of the group.
        _bundles = new CustomArray<>();
        int numBundles = _bundleProps.getLength();
        for (int i = 0; i < numBundles; i++) {
            SoundBundleProps bundleProps = _bundleProps.get(i);
            SoundBundle bundle = new SoundBundle(bundleProps);
            _bundles.push(bundle);
        }
        // add generic bundles for models whose bundle index lies beyond the existing bundles
        int numSounds = _models.getLength();
        for (int j = 0; j < numSounds; j++) {
            SoundModel model = _models.get(j);
            int bundleIndex = model.getProps().bundleIndex;
            // With 2 bundle props and a model at bundleIndex 3, this loop pushes generic bundles
            // at 2 and 3, and the model lands in bundle 3.
            while (bundleIndex >= _bundles.getLength()) {
                SoundBundleProps bundleProps = SoundBundleProps.makeGeneric();
                SoundBundle bundle = new SoundBundle(bundleProps);
                _bundleProps.push(bundleProps);
                _bundles.push(bundle);
            }
            SoundBundle bundle = _bundles.get(bundleIndex);
            bundle.addSound(model);
        }
        return _bundles;
    }
    public void removeModel(SoundModel soundModel) {
        int soundIndex = _models.indexOf(soundModel);
        // Even when the model is not in the list, the bundles are still rebuilt.
        if (soundIndex != Globals.NOT_FOUND) {
            _models.splice(soundIndex, 1);
        }
        rebuildBundles();
    }

    public CustomArray<SoundBundle> getBundles() { return _bundles; }
    public int numBundles() { return _bundles.getLength(); }
    public SoundBundle getBundle(int index) { return _bundles.get(index); }

    public SoundModel getNextModel() {
        int numBundles = numBundles();
        // The wrap-around below uses numBundles as a modulus, so this needs at least one bundle;
        // createNewInstances checks for that first.
        int nextBundleIndex = _props.incrementStateIndex(numBundles);
        // Bundles without models are passed over in favour of the next bundle that has one.
        for (int k = 0; k < numBundles && !bundleHasModel(nextBundleIndex); k++) {
            nextBundleIndex = (nextBundleIndex + 1) % numBundles;
        }
        SoundBundle bundle = _bundles.get(nextBundleIndex);
        return bundle.getSequenceModel();
    }

    /**
     * Scans the models' bundleIndex values rather than the bundle's contents; the two agree
     * because rebuildBundles places each model by that index.
     */
    private boolean bundleHasModel(int bundleIndex) {
        int numModels = _models.getLength();
        for (int i = 0; i < numModels; i++) {
            if (_models.get(i).getProps().bundleIndex == bundleIndex) { return true; }
        }
        return false;
    }

    public CustomArray<SoundInstance> createNewInstances(double signal) {
        CustomArray<SoundInstance> rtnArr = new CustomArray<>();
        int numBundles = numBundles();
        // Returns an empty array when there are no bundles or no models; otherwise the array holds
        // exactly one instance.
        if (numBundles == 0) { return rtnArr; }
        if (getNumModels() == 0) { return rtnArr; }
        SoundModel model = getNextModel();
        rtnArr.push(model.makeSimpleInstance(signal));
        return rtnArr;
    }
    public int getNumModels() { return _models.getLength(); }
    public SoundModel getModel(int index) { return _models.get(index); }
    public void initAllSoundsForIOS() {
        int numModels = _models.getLength();
        for (int i = 0; i < numModels; i++) {
            SoundModel model = _models.get(i);
            model.initSoundForIOS();
        }
    }
    public void releaseAllSounds() {
        int numModels = _models.getLength();
        for (int i = 0; i < numModels; i++) {
            SoundModel model = _models.get(i);
            model.releaseSound();
        }
    }
    public void processSounds() {
        int numModels = _models.getLength();
        for (int i = 0; i < numModels; i++) {
            SoundModel model = _models.get(i);
            model.processSound();
        }
    }
    // only used for java version
    public boolean stepProcessModuleSounds_java() {
        boolean isEndReached = false;
        int numModels = _models.getLength();
        for (int i = 0; i < numModels; i++) {
            SoundModel model = _models.get(i);
            // Stops at the first model reporting true, so models after it are not initialised in
            // this pass.
            if (model.initForPlayback_java()) {
                isEndReached = true;
                break;
            }
        }
        return isEndReached;
    }

    public CustomArray<SoundModel> getModels() { return _models; }
    public SoundGroupProps getProps() { return _props; }
    /**
     * Built from the rebuilt bundles, so the result includes any generic props that rebuildBundles
     * created.
     */
    public CustomArray<SoundBundleProps> getBundleProps() {
        CustomArray<SoundBundleProps> rtnArr = new CustomArray<>();
        int numBundles = _bundles.getLength();
        for (int i = 0; i < numBundles; i++) {
            SoundBundle bundle = _bundles.get(i);
            rtnArr.push(bundle.getProps());
        }
        return rtnArr;
    }
    public CustomArray<SoundModelProps> getModelProps() {
        CustomArray<SoundModelProps> rtnArr = new CustomArray<>();
        int numModels = _models.getLength();
        for (int i = 0; i < numModels; i++) {
            SoundModel model = _models.get(i);
            rtnArr.push(model.getProps());
        }
        return rtnArr;
    }
    public void deactivate() {
        int numModels = _models.getLength();
        for (int i = 0; i < numModels; i++) {
            SoundModel model = _models.get(i);
            model.deactivate();
        }
    }
    /**
     * Returns the same live array as getModels.
     */
    public CustomArray<SoundModel> getAllSounds() { return _models; }

}
