package com.melneria.metamorphabet.mirror.Letters.J;

/**
 * Gives the shading of a juggling arm at a horizontal position: 1 is fully lit, 0 fully shaded.
 */
public interface JuggleShadeHandler {
	double armShadeFunc (double px);
}
