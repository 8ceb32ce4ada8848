/*
 * Builds a dome from a disc base and a semicircle outline drawn at the disc's 50-unit shape
 * radius. Each render locates and draws the base. It then moves, scales and rotates the semicircle
 * to match the base's screen position, projected radius and rotation. The semicircle is added
 * first, so the base draws over it.
 */
package com.melneria.metamorphabet.mirror.ThreeDee;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;

public class ThreeDeeDome extends ThreeDeePart {
	public ThreeDeeDisc base; // would be nice if this were private
	public Shape semiCircle;
	public ThreeDeeDome() { }
	public ThreeDeeDome(ThreeDeePoint aPt,double r) {
		this(aPt,r,null);
	}
	public ThreeDeeDome(ThreeDeePoint aPt,double r,Vector3D orientVec) {
		if (this.getClass() == ThreeDeeDome.class) {
			initializeThreeDeeDome(aPt,r,orientVec);
		}
	}
	protected void initializeThreeDeeDome(ThreeDeePoint aPt,double r) {
		initializeThreeDeeDome(aPt,r,null);
	}
	protected void initializeThreeDeeDome(ThreeDeePoint aPt,double r,Vector3D orientVec) {
		super.initializeThreeDeePart(aPt);
		double actualShapeRad = ThreeDeeDisc.ACTUAL_SHAPE_RADIUS;
		semiCircle = Globals.makeSemiCircle(actualShapeRad,-1);
		base = new ThreeDeeDisc(anchorPoint,r,orientVec);
		this.addChild(semiCircle);
		this.addChild(base);
	}
	public void setOrientData(Vector3D orientVec) {
		base.setOrientData(orientVec);
	}
	public void customRender(ThreeDeeTransform renderArg) {
		base.locate();
		base.customRender(renderArg);
		semiCircle.setX(base.anchorPoint.vx);
		semiCircle.setY(base.anchorPoint.vy);
		// Uses this part's depth, not the base's. For example, radius 25 at depth 1 gives a scale
		// of 0.5.
		double scl = (base.r*getDepth())/ThreeDeeDisc.ACTUAL_SHAPE_RADIUS;
		semiCircle.setScaleX(scl);
		semiCircle.setScaleY(scl);
		semiCircle.setRotation(base.getRotation());
		
	}
	public void setColors(int baseColr,int domeColr) {
		Globals.setObjectColor(semiCircle, domeColr);
		// The dome colour is also passed as the base's second colour.
		base.setColors(baseColr,domeColr);
	}
	public void setRadius(double num) {
		base.r = num;
	}
	public double getRadius() {
		return base.r;
	}	
	public int sideCheck() {
		return base.getSideCheck();
	}
}
