/*
 * Plain settings for one sound model, with factory methods that start from setDefaultValues and
 * override a few fields for simple, rolling or looping rolling sounds. getGainForSignal turns an
 * incoming signal level into an output gain by one of three rules, and applyVolumeMod scales the
 * gain-related fields. The two MP3 methods shift timeRange, kept as fractions of the sound's
 * length, to account for audio clipped from the start of decoded MP3 data.
 */
package com.melneria.metamorphabet.mirror.SoundEngine;

import com.melneria.metamorphabet.custom.AudioUtils;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;

public class SoundModelProps {
	/**
	 * Shared counter: each setDefaultValues call takes its value and increments it, so ids run 0,
	 * 1, 2 in call order across all instances.
	 */
	static int CACHE_ID = 0;
	public double delay, baseGain, gainVariation, fadeIn, fadeOut, attack, decay, pitchShift, pitchVariation;
	public boolean ignoreSignal, complexGain, loopWhenContinuous, killWhenComplete, killAtZero;
	public FloatArray signalToGainFilter, timeRange;
	public String path;
	public int bundleIndex;
    private boolean _hasBeenNormalized;
    public static final double ATTACK_DECAY_MIN = 0.0001, ATTACK_DECAY_MAX = 1;
	int cacheID;
	/**
	 * Shorter overloads pass 0 for the fade lengths they omit.
	 */
	public static SoundModelProps makeSimple(String path, double baseGain) {
		return makeSimple(path, baseGain, 0, 0);
	}
	public static SoundModelProps makeSimple(String path, double baseGain, double fadeInLength) {
		return makeSimple(path, baseGain, fadeInLength, 0);
	}
	public static SoundModelProps makeSimple(String path, double baseGain, double fadeInLength, double fadeOutLength) {
		SoundModelProps soundProps = new SoundModelProps();
        soundProps.setDefaultValues();
		soundProps.path = path;
		soundProps.baseGain = baseGain;
		soundProps.fadeIn = fadeInLength;
		soundProps.fadeOut = fadeOutLength;
		return soundProps;
	}
	/**
	 * Shorter overloads pass killOnComplete false, overriding the default of true, while
	 * loopWhenContinuous stays false and killAtZero stays true.
	 */
	public static SoundModelProps makeRolling(String path, double baseGain, double attack, double decay) {
		return makeRolling(path, baseGain, attack, decay, 0, 0, false);
	}
	public static SoundModelProps makeRolling(String path, double baseGain, double attack, double decay, double fadeIn) {
		return makeRolling(path, baseGain, attack, decay, fadeIn, 0, false);
	}
	public static SoundModelProps makeRolling(String path, double baseGain, double attack, double decay, double fadeIn, double fadeOut) {
		return makeRolling(path, baseGain, attack, decay, fadeIn, fadeOut, false);
	}
	public static SoundModelProps makeRolling(String path, double baseGain, double attack, double decay, double fadeIn, double fadeOut, boolean killOnComplete) {
		SoundModelProps soundProps = new SoundModelProps();
        soundProps.setDefaultValues();
		soundProps.path = path;
		soundProps.baseGain = baseGain;
		soundProps.fadeIn = fadeIn;
		soundProps.fadeOut = fadeOut;
		soundProps.attack = attack;
		soundProps.decay = decay;
		soundProps.killWhenComplete = killOnComplete;
		return soundProps;
	}
	public static SoundModelProps makeLoopedRolling(String path, double baseGain, double attack, double decay) {
		return makeLoopedRolling(path, baseGain, attack, decay, 0);
	}
	/**
	 * Turns on looping; fadeOut stays 0 and killWhenComplete keeps its default of true.
	 */
	public static SoundModelProps makeLoopedRolling(String path, double baseGain, double attack, double decay, double fadeIn) {
		SoundModelProps soundProps = new SoundModelProps();
        soundProps.setDefaultValues();
		soundProps.path = path;
		soundProps.baseGain = baseGain;
		soundProps.fadeIn = fadeIn;
		soundProps.loopWhenContinuous = true;
		soundProps.attack = attack;
		soundProps.decay = decay;
		return soundProps;
	}
    /**
     * timeRange 0 to 1 covers the whole sound, signalToGainFilter holds minSignal, maxSignal,
     * minGain and maxGain with 0, 1, 0, 1 as its defaults, and pitchShift 1 is unshifted. New
     * arrays are made on each call so props never share them.
     */
    public void setDefaultValues() {
        path = "";
        cacheID = CACHE_ID++;
        bundleIndex = 0;
        delay = 0;
        timeRange = new FloatArray(0, 1);
        baseGain = 1;
        gainVariation = 0;
        ignoreSignal = false;
        complexGain = false;
        signalToGainFilter = new FloatArray(0, 1, 0, 1);
        attack = 0.05;
        decay = 0.05;
        killWhenComplete = true;
        loopWhenContinuous = false;
        killAtZero = true;
        fadeIn = 0;
        fadeOut = 0;
        pitchShift = 1;
        pitchVariation = 0;
    }

	public static SoundModelProps makeGenericProps(String path) {
		SoundModelProps props = new SoundModelProps();
        props.setDefaultValues();
		props.path = path;
		return props;
	}
	/**
	 * ignoreSignal applies only to sustained instances; otherwise the complexGain filter or the
	 * plain rule is used. Plain rule example: baseGain 1, gainVariation 0.2, signal 0.5 gives a
	 * random gain from 0.9 to below 1.1, times 0.5, so 0.45 to below 0.55.
	 */
	public double getGainForSignal(double signalGain, boolean isContinuous, boolean instanceIsSustained) {
		if (ignoreSignal && instanceIsSustained) {
			return baseGain + -gainVariation / 2 + Math.random() * gainVariation;
		} else if (complexGain) {
			FloatArray filter = signalToGainFilter;
			double minSignal = filter.get(0), maxSignal = filter.get(1), minOutputGain = filter.get(2), maxOutputGain = filter.get(3);
			// A signal below minSignal is silent; otherwise progress is its position in the
			// filter's signal range, e.g. filter 0.2 to 1.0 and signal 0.6 give 0.5, passed
			// through zeroToOne before blending the output gains.
			if (signalGain < minSignal) return 0;
			double signalProg = Globals.zeroToOne((signalGain - minSignal) / (maxSignal - minSignal));
			double outputGain = Globals.blendFloats(minOutputGain, maxOutputGain, signalProg);
			// Continuous instances get no random term here, so repeated calls with the same signal
			// return the same gain.
			return outputGain + ((isContinuous) ? 0 : (-gainVariation / 2 + Math.random() * gainVariation));
		} else {
			return (baseGain + -gainVariation / 2 + Math.random() * gainVariation) * signalGain;
		}
	}
	/**
	 * A volMod of 0.5 halves baseGain, gainVariation, attack and decay; the filter's output gains
	 * scale only under complexGain and its signal bounds never do. Each call multiplies again, so
	 * applying it twice squares the factor.
	 */
	public void applyVolumeMod (double volMod) {
        baseGain *= volMod;
		gainVariation *= volMod;
		attack *= volMod;
		decay *= volMod;
		if (complexGain) {
			signalToGainFilter.set(2, signalToGainFilter.get(2) * volMod);
			signalToGainFilter.set(3, signalToGainFilter.get(3) * volMod);
		}
	}
    public void correctForMP3Clipping(double sndLength) {
		// sndLength is divided by 1000 here, turning milliseconds into seconds: with a 0.05 s clip
		// time a 2000 ms sound gives a fraction of 0.025, and both ends of the range are raised to
		// at least that.
		double initStartTime = AudioUtils.MP3_clip_from_start_time / (sndLength / 1000);
		timeRange.set(0, Globals.max(initStartTime, timeRange.get(0)));
		timeRange.set(1, Globals.max(initStartTime, timeRange.get(1)));
	}
    /**
     * Maps fractions of the full MP3 length onto the clipped length, which is taken as seconds.
     * With a 10 s sound and a 0.05 s clip time the full length is 10.05 s, so a start of 0.5
     * becomes (5.025 - 0.05) / 10 = 0.4975 and an end of 1 stays 1; results below 0 are raised to
     * 0.
     */
    public void normalizeForMP3Clipping(double sndLength) {
        if (!_hasBeenNormalized) {
            _hasBeenNormalized = true;
            double lengthInSeconds = sndLength;
            double clipTime = AudioUtils.MP3_clip_from_start_time;
            double mp3LengthInSeconds = lengthInSeconds + clipTime;
            timeRange.set(0, Globals.max(0, (timeRange.get(0) * mp3LengthInSeconds - clipTime) / lengthInSeconds));
            timeRange.set(1, Globals.max(0, (timeRange.get(1) * mp3LengthInSeconds - clipTime) / lengthInSeconds));
        }
    }
}
