/*
 * Renders a flat disc as a circle of radius 50 that is scaled, squashed and rotated on screen to
 * look tilted. Each render locates the normal point first. squash then sets squish from how much
 * farther the projected normal is from the origin than the anchor, and sets rote from their screen
 * direction. The sign of squish picks the facing side, which decides visibility for one-sided
 * discs and which of two colours is drawn.
 */
package com.melneria.metamorphabet.mirror.ThreeDee;

import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;

public class ThreeDeeDisc extends ThreeDeePlanarForm {
	public static final double ACTUAL_SHAPE_RADIUS = 50;
	public double squish;
	public double rote;
	protected int lastColorCache;
	public ThreeDeeDisc() { }
	public ThreeDeeDisc(ThreeDeePoint aPt,double ir) {
		this(aPt,ir,null);
	}
	public ThreeDeeDisc(ThreeDeePoint aPt,double ir,Vector3D orientVec) {
		if (this.getClass() == ThreeDeeDisc.class) {
			initializeThreeDeeDisc(aPt,ir,orientVec);
		}
	}
	protected void initializeThreeDeeDisc(ThreeDeePoint aPt,double ir) {
		initializeThreeDeeDisc(aPt,ir,null);
	}
	protected void initializeThreeDeeDisc(ThreeDeePoint aPt,double ir,Vector3D orientVec) {
		super.initializeThreeDeePlanarForm(aPt,orientVec);
		// -1 makes the first applyColor draw the circle for any colour other than -1.
		lastColorCache = -1;
		r = ir;
	}
	public void setOrientData() {
		setOrientData(null);
	}
	public void setOrientData(Vector3D orientVec) {
		super.setOrientData(orientVec);
		initNormal();
	}
	protected void buildShape(int colr) {
		Graphics g = graphics;
		g.clear();
		g.beginFill(colr);
		g.drawCircle(0, 0, ACTUAL_SHAPE_RADIUS);
	}
	public ThreeDeePoint getNormal() {
		return new ThreeDeePoint(anchorPoint);
	}
	public void customRender(ThreeDeeTransform transformObj) {
		// Order matters: squash needs the located normal, and the side check, scaling and
		// colouring all read squish.
		normal.customLocate(transformObj);
		squash();
		updateSideCheck();
		sizeAndPlace();
		applyColors();
	}
	public void render() {
		normal.locate();
		squash();
		updateSideCheck();
		sizeAndPlace();
		applyColors();
	}
	private void applyColors() {
		this.setVisible(!(oneSided && getSideCheck() == -1));
		if (squish > 0) {
			applyColor(colrArr[0]); // top color
		} else {
			applyColor(colrArr[1]); // bottom color
		}
	}
	public void sizeAndPlace() {
		super.sizeAndPlace();
		renderSquash();
	}
	public void renderSquash() {
		// Narrows the width by squish on top of the superclass sizing, then turns the shape so the
		// narrowed axis lies along rote. For example, a rote of π/2 gives 90 degrees.
		this.setScaleX(getScaleX()*squish);
		this.setRotation((rote/Math.PI)*180);
	}
	public void squash() {
		double dx = normal.vx - anchorPoint.vx;
		double dy = normal.vy - anchorPoint.vy;
		double d1 = Math.sqrt(normal.px*normal.px + normal.py*normal.py + normal.pz*normal.pz);
		double d2 = Math.sqrt(anchorPoint.px*anchorPoint.px + anchorPoint.py*anchorPoint.py + anchorPoint.pz*anchorPoint.pz);
		squish = d1 - d2;
		rote = Math.atan2(dy,dx);
	}
	public void applyColor(int colr) {
		if (colr != lastColorCache) {
			lastColorCache = colr;
			buildShape(colr);
		}
	}
	protected void updateSideCheck() {
		// A squish of exactly 0 counts as the back side.
		_cachedSideCheck = (squish > 0 ? 1 : -1)*sideFlip;
	}
}
