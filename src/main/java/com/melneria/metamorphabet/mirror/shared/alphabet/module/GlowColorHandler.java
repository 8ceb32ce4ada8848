/*
 * Cycles a glow color through a list of colors: step moves an oscillator forward and getColor
 * blends the list at the oscillator's fractional part, so the colors repeat every whole unit.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.module;

import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.IntArray;

public class GlowColorHandler  {
	private IntArray _glowColors;
	private double _glowOsc;
	public GlowColorHandler() {
	}

	public GlowColorHandler(IntArray colrArr) {
		if (getClass() == GlowColorHandler.class) {
			initializeGlowColorHandler(colrArr);
		}
	}

	protected void initializeGlowColorHandler(IntArray colrArr) {
		_glowOsc = 0;
		// Stored by reference, so the push below also lengthens the caller's array.
		_glowColors = colrArr;
		// repeat the first color at the end so the spectrum wraps smoothly
		_glowColors.push(_glowColors.get(0));
	}

	public void setOsc(double val) {
		_glowOsc = val;
	}

	public static GlowColorHandler makeDefault() {
		return new GlowColorHandler(new IntArray(0x99ffff,0xddffff,0xffccff,0xffeeff,0xffff99,0xffffee));
	}

	public void step(double spdMultiplier) {
		// At a multiplier of 1 a full cycle takes 1000 steps; at 2 it takes 500.
		_glowOsc += 0.001 * spdMultiplier;
	}

	public int getColor() {
		return ColorTools.blendSpectrumHSB(_glowColors,_glowOsc % 1);
	}

}
