/*
 * Sets up a demo stage that fills a container with a red outline shape, a white rectangle, a
 * half-transparent green circle and an atlas feather; step then moves the feather a little on each
 * call.
 */
package com.melneria.metamorphabet.custom;

import android.util.Log;

public class TestStage extends Sprite {

	private Sprite _container;
	private SymbolSprite feather;

	public TestStage() {
		// Calls initializeSprite directly because Sprite's constructor skips it for subclasses.
		super.initializeSprite();
		Log.i(this.toString(), "TestStage initialize");
		

		CustomArray<Integer> ints = new CustomArray<Integer>(new Integer[] { 1, 3, 6, 7 });
		for (int n = 0; n < ints.getLength(); n++) {
			Log.i(this.toString(), "Integer: " + ints.get(n));
		}
		

		_container = new Sprite();
		addChild(_container);
		
		Shape circle = new Shape();
		circle.setX(300);
		circle.setY(300);

		feather = new SymbolSprite("featherLightLightRoot");
		feather.setX(400);
		feather.setY(400);
		
		circle.alpha = .5;
		
		circle.graphics.beginFill(0x00FF00);
		circle.graphics.drawCircle(0, 0, 100);
		
		Shape square = new Shape();
		square.graphics.beginFill(0xFF0000);
		// The outline runs from this start point through three lineTo calls, covering x 50–250 and
		// y 100–300.
		square.graphics.moveTo(50, 100);
		square.graphics.lineTo(250, 100);
		square.graphics.lineTo(250, 300);
		square.graphics.lineTo(50, 300);
		
		Shape maskSquare = new Shape();
		maskSquare.graphics.beginFill(0xFFFFFF);
		maskSquare.graphics.drawRect(325, 325, 100, 100);
		
		_container.addChild(square);
		_container.addChild(maskSquare);

		_container.addChild(circle);
		
		_container.addChild(feather);
	}
	
	public void step() {
		// Each call adds 1 to the rotation and moves the feather 1 unit right.
		feather.setRotation(feather.getRotation() + 1.);
		feather.setX(feather.getX()+1);
	}
	

}
