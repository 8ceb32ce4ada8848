/*
 * Wraps one sound: its props, the raw loaded source, a cropped view of that source and a native
 * wrapper used for playback, from which it creates discrete or continuous playback instances.
 * initSoundForIOS loads the raw source from the props path and adjusts the time range once, then
 * processSound derives pitch settings and builds the cropped wrapper, optional fade envelope and
 * native wrapper; instances can only be made once that chain has run. Launched instances register
 * through onInstanceLaunch and drop out through onInstanceComplete, so _activeInstances lists what
 * is playing. releaseSound frees the raw buffer and clears the reference.
 */
package com.melneria.metamorphabet.mirror.SoundEngine;

import com.melneria.metamorphabet.custom.AudioSource;
import com.melneria.metamorphabet.custom.AudioUtils;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.MultiFadeEnvelope;
import com.melneria.metamorphabet.custom.NativeSoundWrapper;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.custom.Sound;
import com.melneria.metamorphabet.custom.SoundSourceWrapper;
import com.melneria.metamorphabet.mirror.SoundEngine.instances.ContinuousInstance;
import com.melneria.metamorphabet.mirror.SoundEngine.instances.ContinuousInstanceSimple;
import com.melneria.metamorphabet.mirror.SoundEngine.instances.DiscreteInstance;
import com.melneria.metamorphabet.mirror.SoundEngine.instances.SoundInstance;

public class SoundModel extends SoundDataContainer {
	final boolean IS_CACHING = false;
	private final int NUM_VARIATIONS = 3;
	protected SoundModelProps _props;
    protected Sound _rawSource;
	private SoundSourceWrapper _croppedSourceWrapper;
	NativeSoundWrapper _nativeSound;
	private boolean _hasPitchShift, _hasPitchVariation;
	private double _basePitchShift;
	private FloatArray _pitchRange;
	private CustomArray<NativeSoundWrapper> _pitchVariationBin;
    private CustomArray<SoundInstance> _activeInstances;
	public boolean pathValid, hasBeenProcessed;
    /**
     * Envelope gains for the four vertices built in makeFadeEnvelope: silent at the start, full
     * after the fade-in, full until the fade-out begins, silent at the end.
     */
    static FloatArray defVertexAmounts = new FloatArray(0.0, 1.0, 1.0, 0.0);
    /**
     * Default constructor
     */
    public SoundModel() {
	}
	/**
	 * The class check means a subclass using this constructor skips initialization and must call
	 * initializeSoundModel itself.
	 */
	public SoundModel(SoundModelProps props) {
        if (getClass() == SoundModel.class) {
            initializeSoundModel(props);
		}
	}
    protected void initializeSoundModel(SoundModelProps props) {
        super.initializeSoundDataContainer();
		_props = props;
        setSourceProps(_props);
        _activeInstances = new CustomArray<SoundInstance>();
        hasBeenProcessed = false;
	}

    public AudioSource getSourceCopy () {
        // Needs processSound to have run, because _croppedSourceWrapper is created there.
        return _croppedSourceWrapper.cloneThis();
    }
    public double getDuration () {
        return _croppedSourceWrapper.getDuration();
    }

    public SoundModelProps getProps () {
        return _props;
    }
    public void refreshSound () {
        processSound();
    }
    /**
     * A pitchShift of 1.0 means unshifted. The variation, rounded to two decimals, sets a
     * symmetric range around the base shift, e.g. pitchShift 1.0 with pitchVariation 0.1 gives a
     * range of 0.9 to 1.1. Calling it again rebuilds every wrapper, which is what refreshSound
     * relies on after props change.
     */
    public void processSound () {
		hasBeenProcessed = true;
		_basePitchShift = _props.pitchShift;
		_hasPitchShift = (_basePitchShift != 1.0);
		_hasPitchVariation = (_props.pitchVariation != 0);
        if (_hasPitchVariation) {
            double pitchVarFactor = ShortCuts.round(_props.pitchVariation, 2);
            _pitchRange = new FloatArray(_basePitchShift - pitchVarFactor, _basePitchShift + pitchVarFactor);
        }
        processSoundFromRawAudioFileIOS();
	}
    public boolean initForPlayback_java () {
        // With no raw source loaded this reports true without doing anything; otherwise it returns
        // the source's own result.
        return _rawSource == null ? true : _rawSource.initForPlayback();
    }
	/**
	 * With variation on, each call picks a uniform pitch inside _pitchRange, e.g. range 0.9 to 1.1
	 * and a random 0.25 gives 0.95; otherwise a fixed shift other than 1.0 is applied. The pitch
	 * is set on the single _nativeSound before the instance is built, and gain is computed as
	 * non-continuous, so complexGain sounds also get random variation.
	 */
	public SoundInstance makeSimpleInstance(double signalGain) {
        NativeSoundWrapper nativeSound;
        if (_hasPitchVariation) {
            nativeSound = _nativeSound;
            nativeSound.overridePitch(_pitchRange.get(0) + Math.random() * (_pitchRange.get(1) - _pitchRange.get(0)));
        } else if (_basePitchShift != 1.0) {
            nativeSound = _nativeSound;
            nativeSound.overridePitch(_basePitchShift);
        } else {
            nativeSound = _nativeSound;
        }
		return new DiscreteInstance(this, nativeSound, getGainForSignal(signalGain, false), _props.delay);
	}
    private NativeSoundWrapper getRandomVariation() {
        int indx = Globals.floor(NUM_VARIATIONS * Math.random());
        return _pitchVariationBin.get(indx);
    }
	public ContinuousInstance makeContinuousInstance (double initSignal) {
        // With killAtZero on, a zero starting signal yields null rather than an instance, so
        // callers must handle null.
        if (initSignal == 0 && _props.killAtZero) return null;
		// Each continuous instance gets its own source copy; a complexGain sound gets a base gain
		// of 1 instead of baseGain. The loop overlap is passed as a fraction of the cropped
		// duration, e.g. a 0.1 s overlap on a 2 s sound gives 0.05.
		return new ContinuousInstanceSimple(this, getSourceCopy(), _props.complexGain ? 1 : _props.baseGain, initSignal, _props.loopWhenContinuous, AudioUtils.LOOP_OVERLAP_TIME_IN_SECONDS / getDuration(), _props.fadeIn, _props.fadeOut, _props.attack, _props.decay, _props.killWhenComplete, _props.ignoreSignal, _props.killAtZero);
	}
    public void onInstanceLaunch (SoundInstance instance) {
        _activeInstances.push(instance);
    }
    public CustomArray<SoundInstance> getActiveInstances () {
        return _activeInstances;
    }
    public void onInstanceComplete (SoundInstance instance) {
        Globals.removeObjectFromArray(instance, _activeInstances);
    }
    public Sound getRawSource () {
        return _rawSource;
    }
	/**
	 * The short form treats the instance as sustained, so ignoreSignal sounds return their base
	 * gain with variation.
	 */
	public double getGainForSignal(double signalGain, boolean isContinuous) {
        return getGainForSignal(signalGain, isContinuous, true);
    }
	public double getGainForSignal(double signalGain, boolean isContinuous, boolean instanceIsSustained) {
		return _props.getGainForSignal(signalGain, isContinuous, instanceIsSustained);
	}
	/**
	 * Vertex times lie on 0 to 1, so fadeIn and fadeOut act as fractions of the duration: fadeIn
	 * 0.1 and fadeOut 0.2 give times 0, 0.1, 0.8, 1. The envelope is rendered once here, not
	 * during playback.
	 */
	private MultiFadeEnvelope makeFadeEnvelope(double fadeIn, double fadeOut, double dur) {
		FloatArray vertTimes = new FloatArray(0, fadeIn, 1 - fadeOut, 1);
        MultiFadeEnvelope env = new MultiFadeEnvelope(_croppedSourceWrapper.descriptor, dur, vertTimes, defVertexAmounts);
        env.preRender();
		return env;
	}
	public boolean loopsWhenRolling () {
		return _props.loopWhenContinuous;
	}
	public double getOverlapDuration () {
		return AudioUtils.LOOP_OVERLAP_TIME_IN_SECONDS;
	}
    public void processSoundFromRawAudioFileIOS () {
		boolean needsFade = (_props.fadeIn != 0 || _props.fadeOut != 0);
        FloatArray tr = _props.timeRange;
        // The crop bounds come from timeRange after initSoundForIOS has adjusted it for MP3
        // clipping.
        _croppedSourceWrapper = new SoundSourceWrapper(_rawSource, tr.get(0), tr.get(1));
		MultiFadeEnvelope fadeEnvelope = null;
		if (needsFade) {
			fadeEnvelope = makeFadeEnvelope(_props.fadeIn, _props.fadeOut, getDuration());
        }
        _nativeSound = new NativeSoundWrapper(getDuration());
		// Without a fade the native wrapper takes the raw source, while with a fade it takes the
		// cropped wrapper plus envelope; its duration comes from the cropped wrapper either way.
		if (!needsFade) {    //  there's no fade for this sound, so don't add any effects
            _nativeSound.wrapSound(_rawSource);
		} else {
            _nativeSound.wrapSourceWithEnvelope(_croppedSourceWrapper, fadeEnvelope);
		}
	}
	public void initSoundForIOS () {
        String localPath = _props.path;
		_rawSource = AudioUtils.initSoundSourceForIOS(localPath);
        // The range is adjusted before processSound so the crop uses it; props adjust only once,
        // so loading the same props again does not shift the range twice.
        _props.normalizeForMP3Clipping(_rawSource.length);
		pathValid = true;
        processSound();
	}
    public void unloadEffect () {


    }
    public void deactivate () {

    }
    public void releaseSound () {
        // After release _rawSource is null, so initForPlayback_java returns true and
        // initSoundForIOS must run again before this sound is processed.
        _rawSource.destroyBuffer();
        _rawSource = null;
    }
}
