/*
 * Draws a flat bar between two hinge points as a simple cube. The cube's side 5 is moved to the
 * fore container and the rest of the cube stays in the aft container. On each updateRender call,
 * the bar's angle and length are recomputed from the hinges in the X–Z plane, and the cube is
 * resized and rotated to span them. The rain collision set is a four-corner rectangle.
 * updateRainCollisionPointSet uses the length from the last updateRender and needs the four-point
 * set from addRainCollisionSetsToGroup to exist.
 */
package com.melneria.metamorphabet.mirror.Letters.R.robot;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCubeSimple;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class RobotSegment extends RobotPart {

	private double _segLength;
	private double _segWidth;
	private ThreeDeePoint _hingePointA,_hingePointB;

	private ThreeDeeCubeSimple form;

	public RobotSegment() {
	}

	public RobotSegment(ThreeDeePoint aPt0, ThreeDeePoint aPt1, Palette pal, double segWidth, double segThick) {
		// Setup runs only for this exact class, following the same once-only pattern as RobotPart.
		if (getClass() == RobotSegment.class) {
			initializeRobotSegment(aPt0, aPt1, pal, segWidth, segThick);
		}
	}

	//RobotSegment.initializeRobotSegment
	protected void initializeRobotSegment(ThreeDeePoint aPt0, ThreeDeePoint aPt1, Palette pal, double segWidth, double segThick) {
		super.initializeRobotPart(pal);
		_segWidth = segWidth;
		_hingePointA = aPt0;
		_hingePointB = aPt1;
		// The cube is sized in half-extents: half the thickness and half the width. Its length
		// argument is overwritten on every updateRender.
		form = new ThreeDeeCubeSimple(aPt0, 100, segThick / 2, segWidth / 2);
		form.setColor(_palette.getColor("dark"));
		form.setSideColor(5, _palette.getColor("med"));
		aftContainer.addBgClip(form);
		// Side 5 is taken out of the cube and placed in foreContainer, so that face is layered
		// apart from the rest of the box.
		form.removeChild(form.getSide(5));
		foreContainer.addFgClip(form.getSide(5));
	}

	//RobotSegment.updateRender
	public void updateRender(ThreeDeeTransform trans) {
		// The angle and length use only the X and Z differences. For example, hinge B at +30 X and
		// +40 Z from A gives an angle of about 0.927 rad and a length of 50.
		var rote = Math.atan2(_hingePointB.z - _hingePointA.z, _hingePointB.x - _hingePointA.x);
		_segLength = Globals.pyt(_hingePointB.z - _hingePointA.z, _hingePointB.x - _hingePointA.x);
		// Works on the shared temporary transform so the caller's transform is not changed when
		// the Y rotation is inserted.
		Globals.tempThreeDeeTransform.matchTransform(trans);
		Globals.tempThreeDeeTransform.insertRotation(Globals.roteY(rote));
		form.setCubeSize(_segLength / 2.0, form.cubeDepth, form.cubeHeight);
		// Shifts the box by its half-length along the rotated X axis so that, with half-extent
		// sizing, it runs from hinge A to hinge B.
		form.setAX(_segLength / 2.0);
		form.customLocate(Globals.tempThreeDeeTransform);
		form.customRender(Globals.tempThreeDeeTransform);
	}

	//RobotSegment.updateRainCollisionPointSet
	@Override
	public void updateRainCollisionPointSet(CGPoint pos, double rote) {
		// ptA and ptB sit half a width on either side of the bar's direction. Adding the length
		// vector gives the far corners, so indices 0 to 3 go around the rectangle in order.
		var ptA = Point2d.makeWithLengthAndAng(_segWidth / 2, rote - Math.PI / 2);
		var ptB = Point2d.makeWithLengthAndAng(_segWidth / 2, rote + Math.PI / 2);
		var addPt = Point2d.makeWithLengthAndAng(_segLength, rote);
		_collisionPointSet.setPoint(0, ptA);
		_collisionPointSet.setPoint(1, ptB);
		_collisionPointSet.setPoint(2, Point2d.add(ptB, addPt));
		_collisionPointSet.setPoint(3, Point2d.add(ptA, addPt));
		// Moves the rectangle from a local origin to pos.
		_collisionPointSet.shift(pos.x, pos.y);
	}

	//RobotSegment.makeCollisionPointSet
	@Override
	protected PointSet makeCollisionPointSet() {
		return PointSet.make(4);
	}
}
