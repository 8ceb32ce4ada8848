/*
 * Holds the colours of one pinwheel blade and draws it. 3D point arrays go through a
 * ChunkRenderer, flat patches are coloured by their winding direction, and shadows use a separate
 * shadow colour with a caller-supplied alpha. step only records the spin value passed in.
 */
package com.melneria.metamorphabet.mirror.Letters.P.pinwheel;

import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDrawUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeMaths;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.threeDee.ChunkRenderer;

public class PinwheelBlade {
	
	private int _myColor, _darkColor, _shadowColor;
	private ChunkRenderer _chunkRender;
	private double _spin;
	
	
	public PinwheelBlade (int colr) {
		if (getClass() == PinwheelBlade.class) {
			initializePinwheelBlade(colr);
		}
	}
	
	/**
	 * The dark and shadow colours are blends of the base colour with black at weights 0.5 and
	 * 0.35. They are computed once here, so changing _myColor later does not update them.
	 */
	protected void initializePinwheelBlade (int colr) {
		_myColor = colr;
		_darkColor = ColorTools.blend(_myColor, 0x000000, 0.5);
		_shadowColor = ColorTools.blend(_myColor, 0x000000, 0.35);
		_chunkRender = new ChunkRenderer();
		_spin = 0;	
	}
	
	public void step (double spin) {
		_spin = spin;
	}
	/**
	 * Each inner array is drawn as its own shape, using the base colour and the dark colour on
	 * both the background and foreground layers.
	 */
	public void updateRender (Graphics bg, Graphics fg, CustomArray<CustomArray<ThreeDeePoint>> threeDeePtArrays) {
		int length = threeDeePtArrays.getLength();
		for (int i = 0; i < length; i++) {
			CustomArray<ThreeDeePoint> ptArray = threeDeePtArrays.get(i);
			_chunkRender.renderShape3d(bg, fg, ptArray, _myColor, _darkColor, true);			
		}
	}
	
	public void drawPatch (Graphics patchG, CustomArray ptArr) {
		// A winding direction of 1 takes the base colour and any other value takes the dark
		// colour, so a patch seen from its reverse side is drawn darker.
		patchG.beginFill((ThreeDeeMaths.getWindingDir(ptArr) == 1) ? _myColor : _darkColor);
		ThreeDeeDrawUtil.renderCircuit(patchG, ptArr);
	}
	public void drawShadow (Graphics graphics, CustomArray ptArr, double shadowAlpha) {
		graphics.beginFill(_shadowColor, shadowAlpha);
		ThreeDeeDrawUtil.renderCircuit(graphics, ptArr);
	}
	
	public PinwheelBlade () {
		// dummy constructor
	}
}
