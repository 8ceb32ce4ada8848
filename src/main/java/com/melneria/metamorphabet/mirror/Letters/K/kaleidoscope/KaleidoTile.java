/*
 * A tile sprite with one semitransparent shape layer, which callers clear and draw into through
 * getGraphics. It also stores an orientation matrix that callers read back to place content in the
 * tile.
 */
package com.melneria.metamorphabet.mirror.Letters.K.kaleidoscope;

import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Matrix2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;

public class KaleidoTile extends Sprite {
	Shape _drawLayer;
	Shape _mask;
	double _r;
	Matrix2d _baseMatrix;
	public KaleidoTile() { } //throwaway
	public KaleidoTile(
		double tileRad
		) { //constructor
		//calling override
		if (getClass() == KaleidoTile.class) {
			initializeKaleidoTile(tileRad);
		}
	}
	//initialization override
	protected void initializeKaleidoTile(double tileRad) {
		super.initializeSprite();
		_drawLayer = new Shape();
		addChild(_drawLayer);
		// The layer is 75% opaque, so whatever lies beneath shows through the drawing.
		_drawLayer.alpha = 0.75;
		_r = tileRad;
	}
	
	public void clear() {
		_drawLayer.graphics.clear();
	}
	public Graphics getGraphics() {
		return _drawLayer.graphics;
	}
	public void setOrientation(Matrix2d orientationMatrix) {
		// getMatrix returns this stored matrix, which stays null until setOrientation is first
		// called.
		_baseMatrix = orientationMatrix.cloneThis();
	}
	public Matrix2d getMatrix() {
		return _baseMatrix;
	}
}
