/*
 * Adapts a Sound to AudioSource. It trims that shared Sound in place unless the range is
 * effectively whole, and reports the resulting length as its duration.
 */
package com.melneria.metamorphabet.custom;

public class SoundSourceWrapper extends AudioSource {

	private final double _startTimeProg;
	private final double _endTimeProg;

	private final double _actualDuration;
	private final int _actualFrames;

	public SoundSourceWrapper(Sound sound, double startTimeProg, double endTimeProg) {
		_soundSource = sound;
		// A 0.0001 tolerance skips trimming when the range covers the full sound.
		if (startTimeProg > 0.0001 || endTimeProg < 0.9999) {
			_soundSource.trimBuffer(startTimeProg, endTimeProg);
		}
		if (_soundSource.length > AudioUtils.MEDIA_PLAYER_THRESHOLD) {
			Globals.trace("MEDIA PLAYER:", _soundSource.getPath());
		}
		_startTimeProg = startTimeProg;
		_endTimeProg = endTimeProg;

		_actualDuration = sound.length;
		// At 44100 frames per second, a 2 s sound gives 88200 frames.
		_actualFrames = Globals.floor(_actualDuration * 44100.0);
	}

	@Override
	public double getFrameCount() { return _actualDuration * 44100.0; }
	@Override
	public double getDuration() { return _actualDuration; }
	@Override
	public double getStartTime() { return 0; }

	@Override
	public AudioSource cloneThis() {
		// Passing 0 and 1 skips trimming, so the clone keeps whatever trim the shared Sound
		// already holds.
		return new SoundSourceWrapper(_soundSource, 0, 1);
	}

}
