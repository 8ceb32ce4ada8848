/*
 * Models an icosahedron for the quiz overlay: buildForm places twelve ThreeDeePoints at distance
 * _r from _anchorPoint and groups them into twenty triangles, ten band faces joining two
 * five-point rings and ten cap faces joining each ring to its tip. updateForm re-locates every
 * point with the current _transform, clears the single Shape and redraws bands then caps, shading
 * each face by its average x. updateForm reads the arrays buildForm creates, so buildForm must run
 * first.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay.quiz.forms;

import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class QuizShapeIcosahedron extends QuizShape {

	
	private CustomArray<CustomArray<ThreeDeePoint>> _bands;
	private CustomArray<CustomArray<ThreeDeePoint>> _caps;
	private IntArray _capColors;
	private IntArray _bandColors;
	/**
	 * Every point once, tips and ring points alike, so updateForm locates each shared point a
	 * single time per frame.
	 */
	private CustomArray<ThreeDeePoint> _allPoints;
	private Shape drawShape;
	
	private double _r;
	
	public QuizShapeIcosahedron () {
		// Runs initialization only for exactly this class; a subclass instance skips it here.
		if (getClass() == QuizShapeIcosahedron.class) {
			initializeQuizShapeIcosahedron();
		}
	}
	protected void initializeQuizShapeIcosahedron () {
		super.initializeQuizShape();
	}
	
	protected void configIdealTransform (ThreeDeeTransform trans) {
		trans.pushRotation(Globals.roteY(-Math.PI / 4.0));
	}
	protected double getRoteFactor () {
		return -0.05;
	}
	protected boolean doFreeRotate () {
		return true;
	}
	protected void buildForm () {
		_r = 125.0;
		// Radians; sin gives the ring height and cos its radius, so ringOffset squared plus ringR
		// squared equals _r squared and the ring points lie on the tips' sphere.
		double arcDistForRings = 0.4272566008882119;
		double ringOffset = Math.sin(arcDistForRings) * _r;
		double ringR = Math.cos(arcDistForRings) * _r;
		CustomArray<CustomArray<ThreeDeePoint>> nodeRings = new CustomArray<CustomArray<ThreeDeePoint>>();
		CustomArray<ThreeDeePoint> tipPoints = new CustomArray<ThreeDeePoint>();
		int sideLength = 5;
		int n, p;
		int midDark = ColorTools.blend(_darkColor, _midColor, 0.5);
		_capColors = new IntArray(
			_lightColor,
			_midColor, _darkColor, _midColor, 
			midDark
		);
		_bandColors = new IntArray(
			_lightColor,
			midDark
		);
		_bands = new CustomArray<CustomArray<ThreeDeePoint>>();
		_caps = new CustomArray<CustomArray<ThreeDeePoint>>();
		_allPoints = new CustomArray<ThreeDeePoint>();
		// p = 0 builds the tip at y = -_r and the ring at y = -ringOffset; p = 1 builds the ones
		// on the positive side.
		for (p = 0; p < 2; p++) {
			int sideDir;
			if (p == 0) {
				sideDir = -1;
			} else {
				sideDir = 1;
			}
			ThreeDeePoint tipPoint = new ThreeDeePoint (
				_anchorPoint, 
				0.0,
				sideDir * _r,
				0.0
			);
			tipPoints.push(tipPoint);
			_allPoints.push(tipPoint);
			CustomArray<ThreeDeePoint> nodeRing = new CustomArray<ThreeDeePoint>();
			for (n = 0; n < sideLength; n++) {
				// the second ring is rotated by half a step
				double ang = (n + p/2.0) / (double) sideLength * Math.PI * 2;
				ThreeDeePoint nodePoint = new ThreeDeePoint (
					_anchorPoint, 
					Math.cos(ang) * ringR,
					sideDir * ringOffset,
					Math.sin(ang) * ringR
				);
				nodeRing.push(nodePoint);
				_allPoints.push(nodePoint);
			}
			nodeRings.set(p, nodeRing);
		}
		int q;
		int i;
		int iA, iB;
		for (n = 0; n < sideLength; n++) {
			for (p = 0; p < 2; p++) {
				// q wraps to the previous index, so n = 0 pairs with 4. There p = 0 gives ring 0
				// points 0, 4 and ring 1 point 4; p = 1 gives ring 1 points 4, 0 and ring 0 point
				// 0, the two triangles sharing an edge.
				q = n == 0 ? sideLength - 1 : n - 1;
				iA = p == 0 ? n : q;
				iB = p == 0 ? q : n;
				CustomArray<ThreeDeePoint> sideA = new CustomArray<ThreeDeePoint>(new ThreeDeePoint[] {
					nodeRings.get(p).get(iA),
					nodeRings.get(p).get(iB),
					nodeRings.get(1 - p).get(iB)
				});
				_bands.push(sideA);
			}
		}
		for (p = 0; p < 2; p++) {
			for (n = 0; n < sideLength; n++) {
				// The swap lists ring 1 points opposite to ring 0: n = 0 gives ring 0 points 4, 0
				// then tip 0, and ring 1 points 0, 4 then tip 1.
				q = n == 0 ? sideLength - 1 : n - 1;
				iA = p == 0 ? n : q;
				i = p == 0 ? q : n;
				CustomArray<ThreeDeePoint> sideB = new CustomArray<ThreeDeePoint>(new ThreeDeePoint[] {
					nodeRings.get(p).get(i),
					nodeRings.get(p).get(iA),
					tipPoints.get(p)
				});
				_caps.push(sideB);
			}
		}
		
		FloatArray colorFracs = new FloatArray();
		for (n = 0; n < 20; n++) {
			colorFracs.set(n, n / (double) 19);
		}
		drawShape = new Shape();
		addChild(drawShape);
	}
	protected void updateForm (double prog) {
		updateTransform(prog);
		int pointCount = _allPoints.getLength();
		for (int pointIndex = 0; pointIndex < pointCount; pointIndex++) {
			ThreeDeePoint pt = _allPoints.get(pointIndex);
			pt.customLocate(_transform);
		}
		
		drawShape.graphics.clear();
		int bandColrIndx = 0;
		int bandCount = _bands.getLength();
		for (int bandIndex = 0; bandIndex < bandCount; bandIndex++) {
			CustomArray<ThreeDeePoint> side = _bands.get(bandIndex);
			drawSide(drawShape.graphics, side, getSideColor(side), 1);
			bandColrIndx++;
		}
		int colrIndx = 0;
		int capCount = _caps.getLength();
		for (int capIndex = 0; capIndex < capCount; capIndex++) {
			CustomArray<ThreeDeePoint> side = _caps.get(capIndex);
			drawSide(drawShape.graphics, side, getSideColor(side), 1);
			colrIndx++;
		}
	}
	
	/**
	 * This averages x offsets from the anchor. The fraction runs 0 at x = -_r,
	 * 0.5 at x = 0 and 1 at x = +_r. Faces built here always have three points, so the divide has
	 * no zero.
	 */
	private int getSideColor (CustomArray<ThreeDeePoint> side) {
		double avgPx = 0.0;
		int sideCount = side.getLength();
		for (int sideIndex = 0; sideIndex < sideCount; sideIndex++) {
			ThreeDeePoint pt = side.get(sideIndex);
			avgPx += pt.px - _anchorPoint.px;
		}
		avgPx /= side.getLength();
		// Example: an average of 62.5 right of the anchor gives (125 + 62.5) / 250 = 0.75 before
		// Globals.zeroToOne and the blend.
		return ColorTools.blend(_superLightColor, _darkColor, Globals.zeroToOne((_r + avgPx) / (_r * 2)));
	}
	
	
}
