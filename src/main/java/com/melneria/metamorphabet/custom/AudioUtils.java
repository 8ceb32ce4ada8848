/*
 * Static helpers for the sound layer: decibel and linear-gain conversion, and wrapping sources
 * with an envelope or a gain. They also keep a keyed set of sound pools with one marked active, a
 * list of keys treated as always active, the sounds whose pool loads are pending, and a cache of
 * reusable MediaPlayer objects. loadAndInitializeSoundFromPool must run before the matching
 * onSoundLoaded callback, which pairs the loaded sample back to its Sound, and initPermaActiveKeys
 * must run before isPermaActive.
 */
package com.melneria.metamorphabet.custom;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.melneria.metamorphabet.soundEngine.SoundPoolWrapper;

import java.util.ArrayList;

public class AudioUtils {
	
	public static Context appContext;
	
	private static TypedHash<SoundPoolWrapper> _soundPools = new TypedHash<SoundPoolWrapper>();
	private static SoundPoolWrapper _activePool;
	
	private static CustomArray<String> _permaActiveKeys;
	
	public static int RATE_44100 = 44100;
	public static double DECIBELS_PER_DECADE = 20;

	public static double MINIMUM_SIGNAL = 1.0 / 65536;
	public static double LOOP_OVERLAP_TIME_IN_SECONDS = 1;
	public static double MP3_clip_from_start_time = 0.06;
	private static ArrayList<Sound> pendingSounds;
	
	/**
	 * Both wrappers change src itself and return the same object.
	 */
	public static AudioSource wrapWithEnvelope(AudioSource src, Envelope env) {
		src.addEnvelope(env);
		return src;
	}
	public static AudioSource wrapWithGain(AudioSource src, double gainFactor) {
		src.addGainFactor(gainFactor);
		return src;
	}
	
	/**
	 * log10(e) and ln(10), used to move between natural logs and decibels.
	 */
	public static double LOG10E = 0.4342944819032518;
	public static double LN10 = 2.302585092994046;
	public static double decibelsToFactor(double dB) {
		// Computes 10^(dB/20): -20 dB gives 0.1, and 0 dB gives 1.
		return Math.exp((dB * LN10) / DECIBELS_PER_DECADE);
	}
	public static double factorToDecibels(double gain) {
		// Computes 20·log10(gain): 0.1 gives -20, and a gain of 0 gives negative infinity.
		return (Math.log(gain) * LOG10E) * DECIBELS_PER_DECADE;
	}
	public static Sound initSoundSourceForIOS(String filePath) {
		return new Sound(filePath);
	}
	public static float convertToNativeSoundScale(double gain) {
		// Returns decibels, not a linear factor, narrowed to float.
		return (float)factorToDecibels(gain);
	}
	
	public static double MEDIA_PLAYER_THRESHOLD = 10;
	
	public static SoundPoolWrapper makeSoundPool() {
		return new SoundPoolWrapper();
	}
	public static void makeSoundPoolAndSetActive(String setKey) {
		SoundPoolWrapper newPool = makeSoundPool();
		// The new pool becomes active even if setKey already had one.
		_activePool = newPool;
		_soundPools.addObject(setKey, newPool);
	}
	public static void releaseSoundPool(String setKey) {
		if (_soundPools.containsKey(setKey)) {
			SoundPoolWrapper soundPool = _soundPools.getObject(setKey);
			soundPool.release();
			// The active-pool reference is not changed here.
			_soundPools.removeObject(soundPool);
		}
	}
	public static SoundPoolWrapper getActiveSoundPool() {
		return _activePool;
	}
	
	public static void initPermaActiveKeys() {
		_permaActiveKeys = new CustomArray<String>();
		_permaActiveKeys.add("Title");
		_permaActiveKeys.add("Menu");
		_permaActiveKeys.add("nav");
	}
	public static CustomArray<String> getPermaActiveKeys() {
		return _permaActiveKeys;
	}
	public static boolean isPermaActive(String key) {
		return _permaActiveKeys.contains(key);
	}

	public static int totalSoundsLoading = 0;
	public static int loadAndInitializeSoundFromPool(Sound sound, AssetFileDescriptor assetFileDescriptor, SoundPoolWrapper sp) {
		if (pendingSounds == null) {
			pendingSounds = new ArrayList<Sound>();
		}
		// The sound is queued before the load starts, so onSoundLoaded can match it by sample id
		// and pool.
		pendingSounds.add(sound);
		return sp.load(assetFileDescriptor);
	}
	public static void onSoundLoaded(int sampleId, SoundPool sp) {
		Globals.trace("onSoundLoaded", sampleId);
		int ll = pendingSounds.size();
		for (int n = 0; n < ll; n++) {
			Sound sound = pendingSounds.get(n);
			// Only the first match is completed and removed; returning right after the removal
			// keeps the index loop from running on the shortened list.
			if (sound != null && sound.getSoundId() == sampleId && sound.getPool() == sp) {
				sound.onSoundLoadCompleted(sampleId);
				pendingSounds.remove(sound);
				return;
			}
		}
		// Reached only when no pending sound matched.
		totalSoundsLoading--;
		Globals.trace("SOUNDTRACE: loaded sound not found", sampleId);
	}

	public static void stashMediaPlayer(MediaPlayer mp) {
		cachedPlayers.add(mp);
	}
	static CustomArray<MediaPlayer> cachedPlayers = new CustomArray<MediaPlayer>();
	public static MediaPlayer getMediaPlayer() {
		MediaPlayer player;
		if (cachedPlayers.getLength() > 0) {
			player = cachedPlayers.pop();
			// A cached player is reset before reuse.
			player.reset();
		} else {
			player = new MediaPlayer();
		}
		return player;
	}
}
