/*
 * Empty sprite: a plain HandLetter initializes itself, while a subclass must call
 * initializeHandLetter itself.
 */
package com.melneria.metamorphabet.mirror.Letters.H.hand;

import com.melneria.metamorphabet.custom.Sprite;

public class HandLetter extends Sprite {
	
	public HandLetter() {
		if (getClass() == HandLetter.class) {
			initializeHandLetter();
		}
	}
	protected void initializeHandLetter() {
		super.initializeSprite();	
	}
	
}
