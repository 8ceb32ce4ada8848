/*
 * Groups IglooBrickUnit pieces into one brick whose points are transformed together. Units are
 * added first, then fuseUnits creates shared face points from the anchor and a batch transformer
 * sized to them. setTransform must also have been called before customRender. customRender
 * combines the brick transform with the view transform, moves every point in one batch and then
 * redraws each unit.
 */
package com.melneria.metamorphabet.mirror.Letters.I.igloo.complex;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.ThreeDeeTransformBatch;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeTransformPool;

public class IglooBrick {

	//variables
	private CustomArray<IglooBrickUnit> units;
	private CustomArray allPoints;
	private ThreeDeePoint anchorPoint;
	private ThreeDeeTransform _trans;
	
	//references
	ThreeDeeTransformBatch tranformer;
	
	//construction
	public IglooBrick() {}
	public IglooBrick(ThreeDeePoint aPt) {
		if (getClass() == IglooBrick.class) {
			initializeIglooBrick(aPt);
		}
	}
	protected void initializeIglooBrick(ThreeDeePoint aPt) {
		units = new CustomArray();
		allPoints = new CustomArray();
		anchorPoint = new ThreeDeePoint(aPt);
	}
	
	//simple interface
	public void addUnit(IglooBrickUnit unit) {
		units.push(unit);
	}
	public void harden() {
		
	}
	public void customLocate(ThreeDeeTransform trans) {
		anchorPoint.customLocate(trans);
	}
	public void customRender(ThreeDeeTransform viewTrans) {
		// The borrowed transform is matched to _trans, so _trans must already be set; the view
		// transform is then pushed onto it.
		ThreeDeeTransform totalTrans = ThreeDeeTransformPool.borrowAndMatch(_trans);
		totalTrans.pushTransform(viewTrans);
		// All points of all units move in this one call, and only after that does each unit
		// redraw.
		tranformer.batchTransform(allPoints, totalTrans);
		int unitCount = units.getLength();
		IglooBrickUnit unit;
		for (int i = 0; i < unitCount; i ++) {
			unit = (units.get(i));
			unit.updateRender();
		}
	}
	public void setTransform(ThreeDeeTransform trans) {
		_trans = trans;
	}
	public void setOffset(double offX, double offY, double offZ) {
		anchorPoint.x = offX;
		anchorPoint.y = offY;
		anchorPoint.z = offZ;
	}
	public void expand(double dist) {
		
		// move the anchor outward along the direction of the summed points
		Point3d cPt;
		cPt = Point3d.getTempPoint();
		int pointCount = allPoints.getLength();
		ThreeDeePoint pt;
		// The summed positions give only a direction; setMag scales it to length 1, so the anchor
		// ends up exactly dist from the origin along it.
		for (int i = 0; i < pointCount; i ++) {
			pt = (ThreeDeePoint)(allPoints.get(i));
			cPt = Point3d.add(cPt, pt.toPoint3d());
		}
		cPt = Point3d.setMag(cPt, 1.0 );
		anchorPoint.x = cPt.x * dist;
		anchorPoint.y = cPt.y * dist;
		anchorPoint.z = cPt.z * dist;
	}
	public CustomArray<IglooBrickUnit> getUnits() {
		return units;
	}
	
	//support
	public void fuseUnits() {
		
		IglooBrickUnit aUnit;
		int numUnits = units.getLength();
		CustomArray brickPointSets, unitPts;
		brickPointSets = new CustomArray();
		// allPoints is rebuilt from scratch, so calling fuseUnits again drops the earlier points.
		allPoints = new CustomArray();
		// one shared face of 4 points between each pair of neighbouring units
		for (int n = 0; n <= numUnits; n ++) {
			unitPts = new CustomArray();
			for (int p = 0; p < 4; p ++) {
				ThreeDeePoint pt = new ThreeDeePoint(anchorPoint);
				unitPts.set(p, pt);
				allPoints.push(pt);
			}
			brickPointSets.set(n, unitPts);
		}
		
		int i = 0, count = units.getLength();
		for (int j = 0; j < count; j ++) {
			aUnit = (units.get(j));
			// Unit j gets faces j and j + 1, so faceB of one unit is the same point set as faceA
			// of the next, and moving a shared point moves both.
			aUnit.assignPointsAndGenerateSides((CustomArray)(brickPointSets.get(i)), (CustomArray)(brickPointSets.get(i + 1)));
			aUnit.parentBrick = this;
			i ++;
			
		}
		// tranformer is created only here, so customRender needs fuseUnits to have run first.
		tranformer = new ThreeDeeTransformBatch(allPoints.getLength());

	}
	
	//interface
	
	public void setFade(double prog, int bgColor) {
		IglooBrickUnit unit;
		int count = units.getLength();
		for (int i = 0; i < count; i ++) {
			unit = (units.get(i));
			unit.setFade(prog, bgColor);
		}
	}
		
}
