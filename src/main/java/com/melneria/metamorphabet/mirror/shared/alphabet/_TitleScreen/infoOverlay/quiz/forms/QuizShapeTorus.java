/*
 * Approximates a torus with fifty ThreeDeeCircle balls of radius 50 spaced evenly on a ring of
 * radius 90 around _anchorPoint. Each update re-locates every ball with the current _transform,
 * colours it by its vertical offset from the anchor, renders it, then calls updateDepths.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay.quiz.forms;

import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;

public class QuizShapeTorus extends QuizShape {
	
	
	private Shape drawShape;
	private final int NUM_SEGMENTS = 50;
	private CustomArray<ThreeDeeCircle> _balls;
	private int _r;
	
	
	public QuizShapeTorus () {
		if (getClass() == QuizShapeTorus.class) {
			initializeQuizShapeTorus();
		}
	}
	protected void initializeQuizShapeTorus () {
		super.initializeQuizShape();
	}
	
	protected boolean doFreeRotate () {
		return true;
	}
	protected double getRoteFactor () {
		return 0.06;
	}

	protected void buildForm () {
		final double centralR = 90;
		// _r keeps the ring radius as an int for the colour fraction in updateForm.
		_r = (int)centralR;
		double smallR = 50.0;
		_balls = new CustomArray<ThreeDeeCircle>();
		for (int p = 0; p < NUM_SEGMENTS; p++) {
			// Example: p = 1 gives an angle of 2π/50, about 0.126 rad, placing that ball near
			// (89.29, 11.28) from the anchor.
			double segAng = Math.PI * 2 * p / NUM_SEGMENTS;
			double segX = Math.cos(segAng) * centralR;
			double segY = Math.sin(segAng) * centralR;
			ThreeDeeCircle ball = new ThreeDeeCircle(_anchorPoint, smallR);
			ball.setAX(segX);
			ball.setAY(segY);
			_balls.push(ball);
			addPart(ball);
		}
		drawShape = new Shape();
		addChild(drawShape);
		
	}
	protected void configIdealTransform (ThreeDeeTransform trans) {
		trans.pushRotation(Globals.roteX(Math.PI / 2));
	}
	protected void updateForm (double prog) {
		
		updateTransform(prog);
		drawShape.graphics.clear();
		
		double py;
		int ballCount = _balls.getLength();
		for (int ballIndex = 0; ballIndex < ballCount; ballIndex++) {
			ThreeDeeCircle ball = _balls.get(ballIndex);
			ball.customLocate(_transform);
			py = ball.anchorPoint.py - _anchorPoint.py;
			// The fraction is (_r + py) / (_r * 2): py = -90 gives 0, py = 0 gives 0.5 and py = 90
			// gives 1 before Globals.zeroToOne and the blend.
			ball.setColor(ColorTools.blend(_superLightColor, _lightColor, Globals.zeroToOne((_r + py) / (_r * 2))));
			ball.customRender(_transform);
		}
		updateDepths();
		
	}
	

}
