/*
 * Shows each kid of the swarm model as a colored oval star in a 3D layer. step advances the model
 * and copies each kid's position, heading and tint onto its star. render then locates and draws
 * all stars, and both methods finish by re-sorting depths. setZoomProg grows every star between
 * its start and end radii. Each star's color comes from its kid model's paletteRef, which must be
 * set before this class is built.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zoom.kidSwarm;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeOval;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class StarLayerDance extends ThreeDeePart {
	
	private static final double INIT_STAR_RAD_A = 12;
	private static final double INIT_STAR_RAD_B = 10;
	private static final double END_STAR_RAD_A = 32;
	private static final double END_STAR_RAD_B = 12;

	/**
	 * Fixed at construction from model.numSwarmites; step reads kid models by index up to this
	 * count.
	 */
	private int numStars;
	CustomArray<ThreeDeeOval> stars;
	private KidSwarmModel _model;
	private double _throttle;
	private double _zoomProg;

	public StarLayerDance() { }
	public StarLayerDance(ThreeDeePoint aPt, KidSwarmModel model, int starColr) {
		if (getClass() == StarLayerDance.class) { initializeStarLayerDance(aPt, model, starColr); }
	}
	protected void initializeStarLayerDance(ThreeDeePoint aPt, KidSwarmModel model, int starColr) {
		super.initializeThreeDeePart(aPt);
		stars = new CustomArray<ThreeDeeOval>();
		numStars = model.numSwarmites;
		_model = model;
		for (int n=0;n<model.numSwarmites;n++) {
			ThreeDeeOval star = new ThreeDeeOval(anchorPoint, INIT_STAR_RAD_A, INIT_STAR_RAD_B);
			SwooperModel kidModel = _model.getKidSwoopModel(n);
			star.setColor(kidModel.paletteRef.getColor("body"));
			stars.push(star);
			addPart(star);
		}
		_throttle = 1;
		_zoomProg = 0;
	}
	public void step() {
		_model.step();
		for (int n = 0; n < numStars; n++) {
			SwooperModel model = _model.getKidSwoopModel(n);
			Point3d starPos = model.getPos();
			ThreeDeeOval star = stars.get(n);
			star.setCoords(starPos.x, starPos.y, starPos.z);
			SwooperState modelState = model.getForeState();
			// Heading as a unit vector from two angles, rote in the x–y plane and vDir toward z.
			// For example, rote 0 with vDir 0 gives (1, 0, 0), and vDir π/2 gives (0, 0, 1).
			star.setOrientData(new Vector3D(Math.cos(modelState.rote)*Math.cos(modelState.vDir), Math.sin(modelState.rote)*Math.cos(modelState.vDir), Math.sin(modelState.vDir)));
			// Tints each star toward black by its kid's tint value.
			Globals.setObjectTint(star, 0x000000, model.getTintVal());
		}
		updateDepths();
	}
	public void render() {
		int starCount = stars.getLength();
		for (int s=0 ; s < starCount; s++) {
			ThreeDeeOval star = stars.get(s);
			star.locate();
			star.render();
		}
		updateDepths();
	}
	public void setZoomProg(double zoomProg) {
		_zoomProg = zoomProg;
		// At zoomProg 0.5 the radii are 22 and 11. Radius A goes to radius2 and radius B goes to
		// r.
		double newRadA = Globals.blendFloats(INIT_STAR_RAD_A, END_STAR_RAD_A, _zoomProg);
		double newRadB = Globals.blendFloats(INIT_STAR_RAD_B, END_STAR_RAD_B, _zoomProg);
		int starCount = stars.getLength();
		for (int s=0; s < starCount; s++) {
			ThreeDeeOval star = stars.get(s);
			star.r = newRadB;
			star.radius2 = newRadA;
		}
	}
}
