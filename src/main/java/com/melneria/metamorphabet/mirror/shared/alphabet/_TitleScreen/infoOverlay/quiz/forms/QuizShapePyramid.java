/*
 * Models a square pyramid: buildForm sets five ThreeDeePoints around _anchorPoint and groups them
 * into a square base and four triangular sides that share those points, and updateForm re-locates
 * each point with the current _transform before clearing the Shape and redrawing all five faces.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay.quiz.forms;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class QuizShapePyramid extends QuizShape {

	private CustomArray<ThreeDeePoint> _points;
	private CustomArray<CustomArray<ThreeDeePoint>> _sidePoints;
	
	private CustomArray _basePoints;
	
	private Shape drawShape;
	
	public QuizShapePyramid () {
		if (getClass() == QuizShapePyramid.class) {
			initializeQuizShapePyramid();
		}
	}
	protected void initializeQuizShapePyramid () {
		super.initializeQuizShape();
	}
	
	protected double getRoteFactor() {
		return -0.05;
	}
	protected boolean pushRotation () {
		return false;
	}
	protected boolean doFreeRotate () {
		return true;
	}
	
	protected void configIdealTransform (ThreeDeeTransform trans) {
		trans.pushRotation(Globals.roteZ(Math.PI / 4.0));
		trans.pushRotation(Globals.roteX(Math.PI / 16.0));
	}
	
	protected void buildForm () {
		// With u = 90 the base corners sit at (±90, ±90, -60) and the apex at (0, 0, 120), so the
		// base lies a third of the height h = 180 below the anchor.
		double u = 90.0;
		double h = u * 2;
		double offZ = -h / 3;
		_points = new CustomArray<ThreeDeePoint>(new ThreeDeePoint[] {
			new ThreeDeePoint(
				_anchorPoint, u, u, offZ
			),
			new ThreeDeePoint(
				_anchorPoint, -u, u, offZ
			),
			new ThreeDeePoint(
				_anchorPoint, -u, -u, offZ
			),
			new ThreeDeePoint(
				_anchorPoint, u, -u, offZ
			),
			new ThreeDeePoint(
				_anchorPoint, 0.0, 0.0, h + offZ
			)
		});
		// The base is face 0, listing corners 3, 2, 1, 0, the reverse of the order in which the
		// four sides walk the base; each side pairs two neighbouring corners with apex 4.
		_sidePoints = new CustomArray<CustomArray<ThreeDeePoint>>(new CustomArray[] {
			new CustomArray<ThreeDeePoint>(new ThreeDeePoint[] {
				_points.get(3),
				_points.get(2),
				_points.get(1),
				_points.get(0)
			}),
			new CustomArray<ThreeDeePoint>(new ThreeDeePoint[] {
				_points.get(0),
				_points.get(1),
				_points.get(4)
			}),
			new CustomArray<ThreeDeePoint>(new ThreeDeePoint[] {
				_points.get(1),
				_points.get(2),
				_points.get(4)
			}),
			new CustomArray<ThreeDeePoint>(new ThreeDeePoint[] {
				_points.get(2),
				_points.get(3),
				_points.get(4)
			}),
			new CustomArray<ThreeDeePoint>(new ThreeDeePoint[] {
				_points.get(3),
				_points.get(0),
				_points.get(4)
			})
		});
		
		drawShape = new Shape();
		addChild(drawShape);
	}
	
	protected void updateForm (double prog) {
		updateTransform(prog);
		int pointCount = _points.getLength();
		for (int n = 0; n < pointCount; n++) {
			ThreeDeePoint pt = _points.get(n);
			pt.customLocate(_transform);
		}
		
		drawShape.graphics.clear();
		
		for (int n = 0; n < 5; n++) {
			drawSide(
				drawShape.graphics,
				_sidePoints.get(n), 
				n == 0 ? _midColor : n % 2 == 0 ? _lightColor : _darkColor
			);
		}
		
	}
	
}
