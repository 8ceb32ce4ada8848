/*
 * Draws a pond that stays flat on the village floor and ripples when touched. Its outline blends
 * between two point sets loaded from the weighted bezier data "V_village_lake". A touch starts a
 * 20-step splash, and only when no splash is running. The splash counter is advanced in step().
 * While the splash runs, customRender reshapes the outline and rescales it, then applies the floor
 * rotation and any vacuum tumble before drawing. The airborne state, the tumble values and the
 * floor rotation are all inherited from VillageObject.
 */
package com.melneria.metamorphabet.mirror.Letters.V.village;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;
import com.melneria.metamorphabet.mirror.util.point2d.blending.PointSetBlended;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class VillageLake extends VillageInteractiveObject {
    
	/**
	 * Visible surface, built with axisY(-1), while shadowForm uses axisY(1) from the same points;
	 * a splash rebuilds both from _points each frame.
	 */
	private ThreeDeeLooseShape form;
	private ThreeDeeLooseShape shadowForm;

	/**
	 * Blend of the outlines from paths "a" and "b"; its progress sets how far the splash outline
	 * has moved toward "b".
	 */
	private PointSetBlended _points;

	private ProgCounter _splashCounter;
	private CGPoint _touchCoords;
	private double _pointRote;

	private boolean _splashing;
	
	public VillageLake() { super(); }
	/**
	 * The exact-class check stops a subclass constructor from running this initializer before its
	 * own.
	 */
	public VillageLake(ThreeDeePoint aPt, Palette pal, int shadColr, int fadeColr) { super(); if (getClass() == VillageLake.class) { initializeVillageLake(aPt, pal, shadColr, fadeColr); } }
	protected void initializeVillageLake(ThreeDeePoint aPt, Palette pal, int shadColr, int fadeColr) {
		super.initializeVillageInteractiveObject(aPt, shadColr, fadeColr, "lake");

		
		BezierPath bezPathA = DataManager.getWeightedBezierPath("V_village_lake", "a");
		BezierPath bezPathB = DataManager.getWeightedBezierPath("V_village_lake", "b");
		_points = new PointSetBlended(PointSet.makeFromWeightedBezierPath(bezPathA), PointSet.makeFromWeightedBezierPath(bezPathB));
		
		form = ThreeDeeLooseShape.makeFromPoints(anchorPoint, _points.getPoints(), Globals.axisX(1), Globals.axisY(-1));
		form.setColors(pal.getColor("top"), pal.getColor("btm"));
		// Side-check indices spread around the outline; with 30 points they are 1, 10 and 20.
		form.setSideCheckIndices(1, Globals.floor(_points.numPoints() / 3.0), Globals.floor(_points.numPoints() * 2.0 / 3.0));

		shadowForm = ThreeDeeLooseShape.makeFromPoints(anchorPoint, _points.getPoints(), Globals.axisX(1), Globals.axisY(1));
		shadowForm.setColor(shadColr);

		xTumble = Globals.randomRange(1.0) * Math.PI / 5;
		yTumble = Globals.randomRange(1.0) * Math.PI / 5;
		// Passed as the buffer radius to the vacuum cone test in VillageObject.stepVacuum, so the
		// lake is caught from farther away than the default 0.
		_bufferRad = 25;
		
		_splashCounter = new ProgCounter(20);
		_splashing = false;
		
	}


	@Override
	protected void onTouch(TouchTracker touch) {
		// A touch during a splash is ignored, so the splash origin and rotation stay fixed until
		// the counter completes.
		if (!_splashing) {
			_touchCoords = Point2d.match(_touchCoords, touch.getLocalCoords(form));
			_splashing = true;
			_pointRote = Math.random() * Math.PI * 2;
			_splashCounter.reset();
			Globals.fireSound("village.lake.touch");
		}
	}
	@Override
	protected void onRelease(TouchTracker touch) {
	}
	@Override
	protected double getFloorZ() {
		return 0;
	}
	@Override
	protected double getSwallowVal() {
		// With 12, the swallow sound in VillageObject.stepVacuum plays at volume 12 / 12 = 1.
		return 12;
	}
	@Override
	public void step() {
		super.step();
		if (_splashing) {
			// Completion is checked before stepping, so _splashing clears on the step after the
			// counter finishes.
			if (_splashCounter.getIsComplete()) {
				_splashing = false;
			} else {
				_splashCounter.step();
			}
		}
	}
	@Override
	public void customRender(ThreeDeeTransform trans) {
		
		if (_splashing) {
			// Doubling the counter progress feeds scurve; both the blend progress and the scale
			// follow easeOut of the result, so the scale peaks at 1.15 when easeOut reaches 1.
			double baseCurve = Curves.scurve(_splashCounter.getProg() * 2);
			_points.setProg(Curves.easeOut(baseCurve));
			double scl = 1 + Curves.easeOut(baseCurve) * .15;

			_points.rotate(_pointRote);
			ThreeDeeLooseShape.updateFromPoints(form, _points.getPoints(), Globals.axisX(1), Globals.axisY(-1));
			ThreeDeeLooseShape.updateFromPoints(shadowForm, _points.getPoints(), Globals.axisX(1), Globals.axisY(1));
			// The pivot is twice the anchor minus the touch point, which reflects the touch
			// through the anchor: anchor (0,0) and touch (10,5) give pivot (-10,-5). The shadow
			// then copies the form's clip transform.
			ShortCuts.scaleDisplayObjectFromPoint(form, Point2d.add(Point2d.subtract(anchorPoint.vPoint(), _touchCoords), anchorPoint.vPoint()), scl);
			ShortCuts.matchClips(shadowForm, form);
		}

		Globals.tempThreeDeeTransform.matchTransform(trans);
		// Floor rotation goes in first, then tumble tilts that grow with _tumbleProg; after 10
		// tumbling steps the tilt equals xTumble and yTumble.
		Globals.tempThreeDeeTransform.insertRotation(Globals.roteZ(_floorRote));
		if (_isTumbling) {
			Globals.tempThreeDeeTransform.insertRotation(Globals.roteX(xTumble * _tumbleProg / 10));
			Globals.tempThreeDeeTransform.insertRotation(Globals.roteY(yTumble * _tumbleProg / 10));
		}
		form.customLocatePoints(Globals.tempThreeDeeTransform);
		form.render();
		
		super.customRender(trans);
	}
	@Override
	public void renderShadow(Graphics g, ThreeDeeTransform trans) {
		// The shadow is drawn only while airborne, and its colour is read each time so that
		// appearance and atmosphere fading show in it.
		if (isAirborne()) {
			shadowForm.setColor(getShadowColor());
			shadowForm.setDrawTarget(g);
			shadowForm.customLocatePoints(trans);
			shadowForm.render();
		}
    }
	
	@Override
	public DisplayObject getForm() {
		return form;
	}

	
}
