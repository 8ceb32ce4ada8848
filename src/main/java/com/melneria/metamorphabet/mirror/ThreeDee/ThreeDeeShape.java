/*
 * Holds a list of points that share one anchor point and positions them with it. Points given
 * through setPoints or addPoint are re-anchored to anchorPoint. arrange and simpleArrange first
 * run the parent's version, then locate every point in list order.
 */
package com.melneria.metamorphabet.mirror.ThreeDee;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;

public class ThreeDeeShape extends ThreeDeePlanarPointForm{

	public ThreeDeeShape(){ }
	public ThreeDeeShape(ThreeDeePoint aPoint, CustomArray<ThreeDeePoint> ptSet){
		this(aPoint, ptSet, null);
	}
	public ThreeDeeShape(ThreeDeePoint aPoint, CustomArray<ThreeDeePoint> ptSet, Vector3D orientVec){
		// Only an exact ThreeDeeShape initializes in its constructor; subclasses call
		// initializeThreeDeeShape with their own points.
		if (this.getClass() == ThreeDeeShape.class){
			this.initializeThreeDeeShape(aPoint, ptSet, orientVec);
		}
	}
	protected void initializeThreeDeeShape(ThreeDeePoint aPoint, CustomArray<ThreeDeePoint> ptSet){
		this.initializeThreeDeeShape(aPoint, ptSet, null);
	}
	protected void initializeThreeDeeShape(ThreeDeePoint aPoint, CustomArray<ThreeDeePoint> ptSet, Vector3D orientVec){
		super.initializeThreeDeePlanarPointForm(aPoint, orientVec);
		// A null set skips setPoints, so no points are stored or re-anchored here.
		if (ptSet != null){
			this.setPoints(ptSet);
		}
	}
	@Override
	public void arrange(ThreeDeeTransform transformObj){
		super.arrange(transformObj);
		int pLen = points.getLength();
		for (int p = 0; p < pLen; p++){
			ThreeDeePoint pt = points.get(p);
			pt.customLocate(transformObj);
		}
	}
	@Override
	public void simpleArrange(){
		super.simpleArrange();
		int pLen = points.getLength();
		for (int p = 0; p < pLen; p++){
			ThreeDeePoint pt = points.get(p);
			pt.locate();
		}
	}
	@Override
	public ThreeDeePoint getNormal(){
		// The normal is a new point built from anchorPoint, not derived from the shape's points.
		return new ThreeDeePoint(anchorPoint);
	}
	@Override
	public void setPoints(CustomArray<ThreeDeePoint> ptSet){
		super.setPoints(ptSet);
		int pLen = ptSet.getLength();
		for (int p = 0; p < pLen; p++){
			ThreeDeePoint pt = ptSet.get(p);
			pt.setAnchor(anchorPoint);
		}
	}
	public void addPoint(ThreeDeePoint pt){
		this.addPoint(pt, -1, false);
	}
	public void addPoint(ThreeDeePoint pt, int indx){
		this.addPoint(pt, indx, false);
	}
	public void addPoint(ThreeDeePoint pt, int indx, boolean isCurvePoint){
		pt.setAnchor(anchorPoint);
		// An index of -1 appends; any other index inserts before that position without removing
		// anything, so an indx of 0 puts pt first.
		if (indx == -1){
			points.push(pt);
		} else {
			points.splice(indx, 0, new ThreeDeePoint[]{pt});
		}
	}
	@Override
	public double getDepth(){
		return anchorPoint.depth;
	}
}
