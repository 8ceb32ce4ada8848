/*
 * Accumulates amounts; step reports whether the latest one carried the total across a multiple of
 * freq by comparing Globals.floor of the old and new quotients.
 */
package com.melneria.metamorphabet.mirror.util;

import com.melneria.metamorphabet.custom.Globals;

public class Ticker {

	private double distVal;
	private double freq;

	public Ticker (){}

	public Ticker(double tickFreq) {
		if (getClass() == Ticker.class) {
			initializeTicker(tickFreq);
		}
	}

	protected void initializeTicker(double tickFreq) {
		distVal = 0;
		freq = tickFreq;
	}

	public boolean step(double addAmt) {
		distVal += addAmt;
		return Globals.floor((distVal - addAmt) / freq) != Globals.floor(distVal / freq);
	}
}
