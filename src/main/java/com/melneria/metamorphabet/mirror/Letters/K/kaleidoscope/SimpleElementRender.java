/*
 * Element renderer that adds nothing to the base render and only runs its initialisation, skipping
 * that when subclassed.
 */
package com.melneria.metamorphabet.mirror.Letters.K.kaleidoscope;

public class SimpleElementRender extends KaleidoElementRender {
	public SimpleElementRender() {
		super();
		if (getClass() == SimpleElementRender.class) {
			initializeSimpleElementRender();
		}
	}
	
	protected void initializeSimpleElementRender() {
		super.initializeKaleidoElementRender();
	}
	
}
