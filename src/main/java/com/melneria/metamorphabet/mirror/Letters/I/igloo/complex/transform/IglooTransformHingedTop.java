/*
 * Lifts the upper part of the dome open about a hinge. initialize puts every brick of segments
 * minSwivelIndx through dome.numSegs - 1 in the lift list and the bricks of the lower segments in
 * a bottom list. It hides shared sides within each list only. Each step builds one rotation by
 * openAngle and an offset from rotating the origin about a hinge point, and it applies both to
 * every lift brick.
 */
package com.melneria.metamorphabet.mirror.Letters.I.igloo.complex.transform;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.I.igloo.IglooModel;
import com.melneria.metamorphabet.mirror.Letters.I.igloo.complex.IglooBrick;
import com.melneria.metamorphabet.mirror.Letters.I.igloo.complex.IglooDomeBricks;

public class IglooTransformHingedTop extends IglooTransform {
	private CustomArray<IglooBrick> liftBricks;
	private double openAngle;
	private int minSwivelIndx;
	private Point3d swivelPoint;

	public IglooTransformHingedTop() {
	}
	public IglooTransformHingedTop(IglooModel iModel, IglooDomeBricks iDome) {
		if (this.getClass() == IglooTransformHingedTop.class) {
			initializeIglooTransformHingedTop(iModel, iDome);
		}
	}

	protected void initializeIglooTransformHingedTop(IglooModel iModel, IglooDomeBricks iDome) {
		openAngle = 0;
		super.initializeIglooTransform(iModel, iDome);
	}

	@Override
	public void initialize() {
		minSwivelIndx = 1;
		swivelPoint = Point3d.match(swivelPoint, Point3d.getTempPoint(model.domeR, 0, 0));
		
		liftBricks = new CustomArray<IglooBrick>();
		CustomArray<IglooBrick> btmBricks = new CustomArray<IglooBrick>();
		for (int s = minSwivelIndx; s < dome.numSegs; s++) {
			CustomArray<IglooBrick> bricks = dome.getAllBricksForSegment(s);
			for (int i = 0, lim = bricks.getLength(); i < lim; i++) {
				IglooBrick brick = bricks.get(i);
				liftBricks.push(brick);
			}
		}
		for (int s = 0; s < minSwivelIndx; s++) {
			CustomArray<IglooBrick> bricks = dome.getAllBricksForSegment(s);
			for (int i = 0, lim = bricks.getLength(); i < lim; i++) {
				IglooBrick brick = bricks.get(i);
				btmBricks.push(brick);
			}
		}
		
		hideSharedSides(liftBricks);
		hideSharedSides(btmBricks);
	}

	@Override
	public void cleanup() {
	}

	@Override
	public void step() {
		double hAng = -15.707963267948966 / dome.numSides;
		ThreeDeeTransform trans = new ThreeDeeTransform();
		// Putting the Z rotation between opposite X rotations turns the bricks about a Z axis
		// tilted by hAng around X.
		trans.pushRotation(Globals.roteX(-hAng));
		trans.pushRotation(Globals.roteZ(openAngle));
		trans.pushRotation(Globals.roteX(hAng));
		
		// The value is a quarter turn scaled by minSwivelIndx / model.numDomeSegs; with
		// minSwivelIndx 1 and 4 dome segments, ang is π/8.
		double ang = Math.PI / 2 * minSwivelIndx / model.numDomeSegs;
		CGPoint hingePt = Point2d.setAngle(Point2d.getTempPoint(model.domeR * Math.cos(Math.PI / dome.numSides)), Math.PI - ang);
		CGPoint brickPt = Point2d.getTempPoint(0,0);
		CGPoint rotePt = Point2d.add(Point2d.rotate(Point2d.subtract(brickPt, hingePt), openAngle), hingePt);
		
		for (int i = 0, liftCount = liftBricks.getLength(); i < liftCount; i++) {
			IglooBrick brick = liftBricks.get(i);
			// The 2D offset goes into 3D with its y as the first component and its x laid along
			// the direction tilted by hAng, the same tilt the rotation uses.
			brick.setOffset(rotePt.y,(-rotePt.x*Math.cos(hAng)),(-rotePt.x*Math.sin(hAng)));
			brick.setTransform(trans);
		}
	}
}
