/*
 * An ordered list of sound models plus its props, used by groups as one unit; ClusterGroup draws
 * from it through getSequenceModel. Models are appended with addSound, moved with
 * shiftModelSequence and dropped with removeModel.
 */
package com.melneria.metamorphabet.mirror.SoundEngine.groups;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundBundleProps;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundDataContainer;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundModel;

public class SoundBundle extends SoundDataContainer {
    CustomArray<SoundModel> _models;
    private SoundBundleProps _props;

    public SoundBundle() { }
    public SoundBundle(SoundBundleProps props) { if (getClass() == SoundBundle.class) { initializeSoundBundle(props); } }

    protected void initializeSoundBundle(SoundBundleProps props) {
        // The container is initialised before the props are set on it.
        super.initializeSoundDataContainer();
        setSourceProps(props);
        _props = props;
        _models = new CustomArray<>();
    }

    public void addSound(SoundModel model) {
        _models.push(model);
    }
    public CustomArray<SoundModel> getModels() { return _models; }
    public int numModels() { return _models.getLength(); }

    /**
     * Removes the model and reinserts it at i + dir: with [A, B, C], i = 1 and dir = 1 gives [A,
     * C, B], and dir = -1 gives [B, A, C].
     */
    public void shiftModelSequence(int i, int dir) {
        SoundModel model = _models.get(i);
        _models.splice(i, 1);
        _models.splice(i + dir, 0, new SoundModel[]{model});
    }
    public void removeModel(SoundModel model) {
        int i = _models.indexOf(model);
        // A model not in the bundle is ignored.
        if (i != Globals.NOT_FOUND) { _models.splice(i, 1); }
    }
    public SoundBundleProps getProps() { return _props; }
    public SoundModel getSequenceModel() {
        // The index comes from the props' incrementStateIndex, given the current model count.
        return _models.get(_props.incrementStateIndex(numModels()));
    }

}
