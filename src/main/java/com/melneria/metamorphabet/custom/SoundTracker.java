/*
 * Holds one AudioPlayer; kill stops its channel once, and later calls do nothing.
 */
package com.melneria.metamorphabet.custom;

public class SoundTracker {

	private AudioPlayer _ap;

	public SoundTracker(AudioPlayer ap) {
		_ap = ap;
	}

	public void kill() {
		if (_ap != null) {
			_ap.stopChannel();
			_ap = null;
		}
	}

}
