/*
 * Models a cylinder as two discs placed half the length on either side of the anchor along an
 * orientation vector, with a flat join shape between them. Each render locates and draws both
 * discs. It then fills a quadrilateral spanning the ends of each disc's projected unsquashed axis,
 * and restacks the three children so the correct disc is drawn on top. The length, orientation and
 * radius setters keep both discs in step, and an orientation change reapplies the length so the
 * disc positions follow the new vector.
 */
package com.melneria.metamorphabet.mirror.ThreeDee;

import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;

public class ThreeDeeCylinder extends ThreeDeePart {
	/**
	 * Side check at the last restacking; it starts at 0, so the first non-zero check applies an
	 * order.
	 */
	private int _lastRenderedSc;
	public ThreeDeeDisc disc1;
	public ThreeDeeDisc disc2;
	
	protected Shape join;
	public double length;
	public Vector3D orientVector;
	protected int joinColor;
	protected double _radius;
	public ThreeDeeCylinder() {}
	public ThreeDeeCylinder(ThreeDeePoint aPt,double r,double lngth) {
		this(aPt,r,lngth,null);
	}
	public ThreeDeeCylinder(ThreeDeePoint aPt,double r,double lngth,Vector3D orientVec) {
		if (this.getClass() == ThreeDeeCylinder.class) {
			initializeThreeDeeCylinder(aPt,r,lngth,orientVec);
		}
		
	}
	protected void initializeThreeDeeCylinder(ThreeDeePoint aPt,double r,double lngth) {
		initializeThreeDeeCylinder(aPt,r,lngth,null);
	}
	protected void initializeThreeDeeCylinder(ThreeDeePoint aPt,double r,double lngth,Vector3D orientVec) {
		super.initializeThreeDeePart(aPt);
		_radius = r;
		// The field falls back to the X axis, while both discs receive the vector exactly as
		// passed.
		orientVector = orientVec == null ? Vector3D.X_AXIS : orientVec;
		disc1 = buildDisc(anchorPoint,r,orientVec);
		disc2 = buildDisc(anchorPoint,r,orientVec);
		join = new Shape();
		// The children start in the order disc1, join, disc2 until drawConnector restacks them.
		this.addChild(disc1);
		this.addChild(join);
		this.addChild(disc2);
		this.setLength(lngth);
		_lastRenderedSc = 0;
	}
	public ThreeDeeDisc buildDisc(ThreeDeePoint aPt,double r,Vector3D orientVec) { return new ThreeDeeDisc(aPt,r,orientVec); }
	
	public void setLength(double lngth) {
		length = lngth;
		// Example: length 10 along X puts disc2 at (5,0,0) and disc1 at (-5,0,0).
		disc2.setCoords((orientVector.x*lngth)/2,(orientVector.y*lngth)/2,(orientVector.z*lngth)/2);
		disc1.setCoords((-lngth*(orientVector.x))/2,(-lngth*(orientVector.y))/2,(-lngth*(orientVector.z))/2);
	}

	public void setOrientVec(Vector3D orientVec) {
		orientVector = orientVec;
		disc1.setOrientData(orientVector);
		disc2.setOrientData(orientVector);
		setLength(length);
	}
	
	public void setRadius(double val) {
		_radius = val;
		disc1.r = val;
		disc2.r = val;
	}
	public double getRadius() {
		return _radius;
	}
	/**
	 * The join colour is passed as disc1's second colour and disc2's first, and it also fills the
	 * connector.
	 */
	public void setColors(int end1Colr, int end2Colr, int joinColr) {
		disc1.setColors(end1Colr,joinColr);
		disc2.setColors(joinColr,end2Colr);
		joinColor = joinColr;
	}
	public void customRender(ThreeDeeTransform renderArg) {
		// Each disc is located before it renders, so its projected anchor and depth are current
		// when drawConnector reads them.
		disc1.customLocate(renderArg);
		disc1.customRender(renderArg);
		disc2.customLocate(renderArg);
		disc2.customRender(renderArg);
		
		drawConnector();
	}
	public void drawConnector() {
		// Projected radius is the world radius times the disc's depth factor.
		double rDist1 = disc1.r * disc1.getDepth();
		double rDist2 = disc2.r * disc2.getDepth();
		// A disc is squashed along rote and rotated to it, so rote plus a right angle is the
		// unsquashed direction, where the edge reaches the full projected radius.
		double rAng1 = disc1.rote + Math.PI/2;
		double rAng2 = disc2.rote + Math.PI/2;
		double rdx1 = Math.cos(rAng1)*rDist1;
		double rdx2 = Math.cos(rAng2)*rDist2;
		double rdy1 = Math.sin(rAng1)*rDist1;
		double rdy2 = Math.sin(rAng2)*rDist2;
		Graphics g = join.graphics;
		g.clear();
		g.beginFill(joinColor);
		// Corners run disc1 +offset, disc2 +offset, disc2 -offset, disc1 -offset, then close back
		// at the start.
		g.moveTo(disc1.anchorPoint.vx + rdx1,disc1.anchorPoint.vy + rdy1);
		g.lineTo(disc2.anchorPoint.vx + rdx2,disc2.anchorPoint.vy + rdy2);
		g.lineTo(disc2.anchorPoint.vx - rdx2,disc2.anchorPoint.vy - rdy2);
		g.lineTo(disc1.anchorPoint.vx - rdx1,disc1.anchorPoint.vy - rdy1);
		g.lineTo(disc1.anchorPoint.vx + rdx1,disc1.anchorPoint.vy + rdy1);
		g.endFill();
		
		int sc = disc1.getSideCheck();
		// Restacks only when the side check changes. With a check of 1, disc1 goes on top;
		// otherwise disc2 does.
		if (sc != _lastRenderedSc) {
			_lastRenderedSc = sc;
			if (sc == 1) {
				this.setChildIndex(disc2,0);
				this.setChildIndex(join,1);
				this.setChildIndex(disc1,2);
			} else {
				this.setChildIndex(disc1,0);
				this.setChildIndex(join,1);
				this.setChildIndex(disc2,2);
			}
			
		}
	}
}
