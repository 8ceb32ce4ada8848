/*
 * Wraps one asset under sounds/ for playback through a shared SoundPool, or through a MediaPlayer
 * reading the same bytes. An optional trim, set by trimBuffer before loading, turns start and end
 * fractions into a byte window of the asset file and shortens length. Loading is asynchronous:
 * initializeSound sets the loading flag and increments the global pending counter, and
 * onSoundLoadCompleted later marks the sound loaded. playFromSoundPool waits on that flag.
 */
package com.melneria.metamorphabet.custom;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.SystemClock;

import com.melneria.metamorphabet.soundEngine.SoundLengths;
import com.melneria.metamorphabet.soundEngine.SoundPoolWrapper;

import java.io.IOException;

public class Sound {

	public static int DEFAULT_PRIORITY = 0;
	public final int priority;

	private SoundPoolWrapper _sp;
	private int _soundId;
	private int _streamId;

	private boolean _soundLoaded;
	private boolean _soundLoading;

	public double length;
	public double _sourceLength;
	private final String _path;

	private AssetFileDescriptor _afd;
	private boolean _isTrimmed;
	private double[] _trimProgs;
	private double[] _trimTimes;

	public Sound(String path) {
		_path = path;
		// Paths starting with voice. get priority 1; all others get 0.
		priority = _path.startsWith("voice.") ? 1 : 0;
		// The lookup gives milliseconds, so 2500 becomes 2.5 seconds.
		_sourceLength = SoundLengths.getLengthForPath(path) / 1000.0;
		length = _sourceLength;
		generateAfd();
	}
	private void generateAfd() {
		// Opens the asset only while no descriptor is held; on IOException the descriptor stays
		// null.
		if (_afd == null) {
			try {
				_afd = AudioUtils.appContext.getAssets().openFd("sounds/" + _path);
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void play() {
	}
	public void resetInitialization() {
	}

	public void destroyBuffer() {
		// Only the loaded flag is reset; the next initializeSound reopens the asset and loads it
		// again.
		_soundLoaded = false;
		if (_afd != null) {
			try {
				_afd.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			_afd = null;
		}
	}

	public boolean initForPlayback() {
		return initializeSound();
	}
	public boolean initializeSound() {
		// Returns false without reloading while a load is pending or done, so repeated calls start
		// only one load.
		if (_soundLoaded || _soundLoading) return false;

		generateAfd();
		AssetFileDescriptor sfd;
		long fileLength = _afd.getLength();
		_sp = AudioUtils.getActiveSoundPool();
		if (_isTrimmed) {
			// Byte positions scale linearly with the fractions: a 100000-byte file trimmed to
			// 0.2–0.5 starts 20000 bytes in and spans min(80000, 31000) = 31000 bytes.
			long startOffset = (long) (fileLength * _trimProgs[0]);

			// extra bytes past the trimmed end, capped at the end of the file
			long safety = 1000;
			sfd = new AssetFileDescriptor(
					_afd.getParcelFileDescriptor(),
					_afd.getStartOffset() + startOffset,
					Math.min(fileLength - startOffset, (long) (fileLength * (_trimProgs[1] - _trimProgs[0]) + safety)));

		} else {
			sfd = null;
		}
		// The flag and the counter are undone only in onSoundLoadCompleted.
		_soundLoading = true;
		AudioUtils.totalSoundsLoading++;
		_soundId = AudioUtils.loadAndInitializeSoundFromPool(this, _isTrimmed ? sfd : _afd, _sp);
		Globals.trace("SOUNDTRACE: load sound...", _soundId, AudioUtils.totalSoundsLoading, _sp.getPool().hashCode(), _path);
		return true;

	}
	public void onSoundLoadCompleted(int sampleId) {
		_soundLoading = false;
		_soundLoaded = true;
		AudioUtils.totalSoundsLoading--;
		Globals.trace("SOUNDTRACE: soundLoaded:", _soundId, AudioUtils.totalSoundsLoading, _path, Globals.getTimer());
	}
	public void trimBuffer(double initProg, double endProg) {
		_trimProgs = new double[] {initProg, endProg};
		_isTrimmed = true;
		// Times are in seconds: a 4 s source trimmed to 0.25–0.75 gives times 1 and 3 and a length
		// of 2.
		_trimTimes = new double[] {_sourceLength * initProg, _sourceLength * endProg};
		length = (endProg - initProg) * _sourceLength;
	}
	public int getStartTimeInMilliseconds() {
		// A 1 s trim start returns 1000; untrimmed sounds start at 0.
		return _isTrimmed ? (int) (_trimTimes[0] * 1000) : 0;
	}
	public void stop() {
	}
	public String getPath() {
		return this._path;
	}
	public int playFromSoundPool(float vol, float rate, int priority) {
		if (_sp != null && _sp.isReleased) return -1;
		if (!_soundLoaded && !_soundLoading) {	//force initialize
			Globals.trace("SOUNDTRACE: Forceload....");
			initializeSound();
		}
		if (_sp.isReleased) return -1;

		// Blocks the calling thread in 10 ms sleeps until onSoundLoadCompleted sets the flag.
		if (!_soundLoaded) {
			while (!_soundLoaded) {
				SystemClock.sleep(10);
			}
		}
		if (_soundLoaded){
			Globals.trace("play....",length, vol, DEFAULT_PRIORITY + priority, _path);
			// Uses the same volume on both channels and a loop count of 0, so the sound plays
			// once; the stream id is kept for setVolume.
			_streamId = _sp.getPool().play(_soundId, vol, vol,  DEFAULT_PRIORITY + priority, 0 , rate);
			return _streamId;
		}
		Globals.trace("SOUNDTRACE: SOUND NOT LOADED", _soundId);
		return -1;
	}
	public SoundPool getPool() {
		return _sp.getPool();
	}
	public MediaPlayer generateMediaPlayer() throws IOException {
		generateAfd();
		MediaPlayer mp = AudioUtils.getMediaPlayer();
		if (_isTrimmed) {
			long fileLength = _afd.getLength();
			// Uses the same byte window as the pool path, but without the 1000-byte margin.
			mp.setDataSource(_afd.getFileDescriptor(), _afd.getStartOffset() + (long) (fileLength * _trimProgs[0]), (long) (fileLength * (_trimProgs[1] - _trimProgs[0])));
		} else {
			mp.setDataSource(_afd.getFileDescriptor(), _afd.getStartOffset(), _afd.getLength());
		}
		// prepare runs synchronously, so the player is ready when it is returned.
		mp.prepare();
		return mp;
	}
	public int getSoundId() {
		return _soundId;
	}
	public void setVolume(float currVol) {
		_sp.getPool().setVolume(_streamId, currVol, currVol);
	}

}
