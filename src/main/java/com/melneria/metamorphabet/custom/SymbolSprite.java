/*
 * Builds a Shape filled with a named atlas bitmap over a rectangle sized from the atlas entry,
 * shifted by its center and scaled by 1/imageScale: w 200, h 100, center 0,0 and imageScale 2 give
 * the rectangle -50, -25, 100, 50.
 */
package com.melneria.metamorphabet.custom;

import com.melneria.metamorphabet.atlas.AtlasLibrary;
import com.melneria.metamorphabet.atlas.BitmapAtlasData;

public class SymbolSprite extends Shape {

	public SymbolSprite(String imageRef) {
		if (this.getClass() == SymbolSprite.class) initializeSymbolSprite(imageRef);
	}

	protected void initializeSymbolSprite(String imageRef) {
		super.initializeShape();
		BitmapAtlasData atlasData = AtlasLibrary.getBitmapDataForName(imageRef);
		graphics.beginBitmapFill(imageRef, 0xffffff, 1, 2, 3, 0, 1);
		double scl = 1.0 / atlasData.imageScale;
		graphics.drawRect((-atlasData.w / 2 - atlasData.center.x) * scl, (-atlasData.h / 2 - atlasData.center.y) * scl, atlasData.w * scl, atlasData.h * scl);
	}

}
