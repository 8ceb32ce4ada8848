/*
 * Draws a heel as two flat outlines at z = 0, each built from 24 points sampled from its bezier
 * path. The outer shape gets two colors and the inner shape is one-sided. Initial coordinates are
 * fused after setup, so setScale always scales from them. customRender transforms both point
 * batches and then draws outer before inner.
 */
package com.melneria.metamorphabet.mirror.Letters.M.monster;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeePointBatch;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierUtil;

public class MonsterHeel extends ThreeDeePart {
	
	ThreeDeeLooseShape outerShape, innerShape;
	ThreeDeePointBatch outerPoints, innerPoints;
	
	private static final int NUM_MONSTER_HEEL_POINTS = 24;
	

	public MonsterHeel () { }
	public MonsterHeel (ThreeDeePoint aPt, BezierPath outerPath, BezierPath innerPath, int outerColr, int innerColr, int backColr) {
		if (getClass() == MonsterHeel.class) {
			initializeMonsterHeel(aPt, outerPath, innerPath, outerColr, innerColr, backColr);
		}
	}
	protected void initializeMonsterHeel (ThreeDeePoint aPt, BezierPath outerPath, BezierPath innerPath, int outerColr, int innerColr, int backColr) {
		super.initializeThreeDeePart(aPt);
		
		outerPoints = new ThreeDeePointBatch(anchorPoint, NUM_MONSTER_HEEL_POINTS);
		innerPoints = new ThreeDeePointBatch(anchorPoint, NUM_MONSTER_HEEL_POINTS);
		outerShape = configShape(outerPath, outerPoints);
		innerShape = configShape(innerPath, innerPoints);
		outerShape.setColors(outerColr, backColr);
		innerShape.setColor(innerColr);
		// The inner shape is drawn from one side only, with its side flipped.
		innerShape.oneSided = true;
		innerShape.sideFlip = -1;
	}
	private ThreeDeeLooseShape configShape (BezierPath srcPath, ThreeDeePointBatch ptBatch) {
		// The sample count matches the batch size, so each sampled point has a matching 3D point.
		PointArray pts = BezierUtil.getPointsFromBezierChain(NUM_MONSTER_HEEL_POINTS, srcPath, false);
		ThreeDeeLooseShape shape = new ThreeDeeLooseShape(ptBatch.getPoints());
		int pointCount = pts.length;
		for (int n = 0; n < pointCount; n++) {
			CGPoint pt = pts.get(n);
			ThreeDeePoint point3d = ptBatch.getPoint(n);
			point3d.setCoords(pt.x, pt.y, 0);
			// Stores the coordinates just set as the ix/iy that scaleShape reads later.
			point3d.fuseInitCoords();
		}
		// Each shape is added as a foreground clip of this part, the outer one first.
		addFgClip(shape);
		return shape;
	}
	public void setScale (double scl) {
		scaleShape(innerShape, scl);
		scaleShape(outerShape, scl);
	}
	public void scaleShape (ThreeDeeLooseShape shape, double scl) {
		CustomArray<ThreeDeePoint> points3d = shape.points;
		int pointCount = points3d.getLength();
		for (int n = 0; n < pointCount; n++) {
			ThreeDeePoint pt3d = points3d.get(n);
			// Scaling is based on the initial coordinates, not the current ones, so calls don't
			// compound: setScale(2) then setScale(.5) leaves the shape at half size.
			pt3d.setCoords(pt3d.ix * scl, pt3d.iy * scl, 0);
		}
	}
	public void customRender (ThreeDeeTransform trans) {
		// Both batches are transformed before either shape draws its projected points.
		outerPoints.batchTransform(trans);
		innerPoints.batchTransform(trans);
		outerShape.drawShape();
		innerShape.drawShape();
	}
}
