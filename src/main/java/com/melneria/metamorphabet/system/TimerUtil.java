/*
 * Offers two separate timing helpers that print through Globals.trace. tick reports the seconds
 * since the previous tick. openSample, sample and reciteSamples add up the seconds per note since
 * the last openSample, then print and clear the totals.
 */
package com.melneria.metamorphabet.system;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.TypedHash;

import java.util.Date;

public class TimerUtil {
	static Date _lastDate;

	/**
	 * The first call prints INIT because there is no earlier date; two ticks 1500 ms apart print
	 * 1.5.
	 */
	public static void tick(String note) {
		Date currDate = new Date();
		if (_lastDate != null) {
			long currTime = currDate.getTime();
			long lastTime = _lastDate.getTime();
			double timeDiff = (currTime - lastTime) / 1000.0;
			Globals.trace("*TIME: " + note + ", " + String.valueOf(timeDiff));
		} else {
			Globals.trace("*TIME: " + "INIT");
		}
		_lastDate = currDate;
	}

	private static TypedHash<Double> _sampleHash;
	private static Date _sampleDate;

	public static void openSample() {
		_sampleDate = new Date();
	}
	/**
	 * openSample must be called first, since _sampleDate is read here; repeated notes add up, so
	 * samples of 0.2 and 0.3 under one note total 0.5.
	 */
	public static void sample(String note) {
		if (_sampleHash == null) {
			_sampleHash = new TypedHash<Double>();
		}
		double timeVal = (new Date().getTime() - _sampleDate.getTime()) / 1000.0;
		if (_sampleHash.containsKey(note)) {
			_sampleHash.replaceObject(note, _sampleHash.getObject(note) + timeVal);
		} else {
			_sampleHash.addObject(note, timeVal);
		}
	}
	/**
	 * sample must have run at least once, because _sampleHash is created only there.
	 */
	public static void reciteSamples() {
		for (String key : _sampleHash.getAllKeys()) {
			Globals.trace(" *TIME SAMPLE: ", key + ", " + String.valueOf(_sampleHash.getObject(key)));
		}
		_sampleHash.clear();
	}


}
