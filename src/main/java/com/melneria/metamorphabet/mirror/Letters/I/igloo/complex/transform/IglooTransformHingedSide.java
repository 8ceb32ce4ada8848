/*
 * Swings a fixed set of dome bricks open about a hinge. initialize picks the swing bricks by
 * segment and index into per-segment rows and takes them out of the dome's brick list. It then
 * hides shared sides within each group separately, so sides between swinging and fixed bricks stay
 * shown. Each step gives every swing brick the same rotation about X by the open angle and an
 * offset from rotating the origin around a hinge point. setOpenAngle sets that angle, and
 * initialize must run before step.
 */
package com.melneria.metamorphabet.mirror.Letters.I.igloo.complex.transform;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.I.igloo.IglooModel;
import com.melneria.metamorphabet.mirror.Letters.I.igloo.complex.IglooBrick;
import com.melneria.metamorphabet.mirror.Letters.I.igloo.complex.IglooDomeBricks;

public class IglooTransformHingedSide extends IglooTransform {
	private CustomArray<CustomArray<IglooBrick>> swingBrickMatrix;
	private double _openAngle;
	public final double MAX_OPEN_ANG = Math.PI * .75;
	public CustomArray<IglooBrick> allSwingBricks;
	public CustomArray allNonSwingBricks;

	public IglooTransformHingedSide() {
	}
	public IglooTransformHingedSide(IglooModel iModel, IglooDomeBricks iDome) {
		if (this.getClass() == IglooTransformHingedSide.class) {
			initializeIglooTransformHingedSide(iModel, iDome);
		}
	}

	protected void initializeIglooTransformHingedSide(IglooModel iModel, IglooDomeBricks iDome) {
		super.initializeIglooTransform(iModel, iDome);
	}

	@Override
	public void initialize() {
		allSwingBricks = new CustomArray<IglooBrick>();
		allNonSwingBricks = dome.getAllBricks();

		swingBrickMatrix = new CustomArray<CustomArray<IglooBrick>>();
		
		addSwingBrick(0, 4); //edit to get bricks!
		addSwingBrick(0, 5);
		addSwingBrick(0, 6);
		addSwingBrick(0, 7);
		addSwingBrick(0, 8);
		addSwingBrick(0, 9);

		addSwingBrick(1, 5);
		addSwingBrick(1, 6);
		addSwingBrick(1, 7);
		addSwingBrick(1, 8);
		addSwingBrick(1, 9);
		addSwingBrick(1, 10);

		addSwingBrick(2, 5);
		addSwingBrick(2, 6);
		addSwingBrick(2, 7);
		addSwingBrick(2, 8);
		addSwingBrick(2, 9);

		addSwingBrick(3, 6);
		addSwingBrick(3, 7);
		addSwingBrick(3, 8);
		addSwingBrick(3, 9);

		addSwingBrick(4, 3);
		
		hideSharedSides(allSwingBricks);
		hideSharedSides(allNonSwingBricks);
	}

	private void addSwingBrick(int seg, int indx) {
		// Empty rows are appended until index seg exists, so rows stay indexed by segment even
		// when a lower segment has no bricks.
		while (swingBrickMatrix.getLength() < seg + 1) {
			CustomArray<IglooBrick> newRow = new CustomArray<IglooBrick>();
			swingBrickMatrix.push(newRow);
		}
		IglooBrick brick = dome.getBrick(seg, indx);
		CustomArray<IglooBrick> row = swingBrickMatrix.get(seg);
		row.push(brick);

		allSwingBricks.push(brick);
		// Taking the brick out of the non-swing list keeps the two groups apart for
		// hideSharedSides.
		allNonSwingBricks.splice(allNonSwingBricks.indexOf(brick), 1);
	}
	@Override
	public void cleanup() {
	}
	@Override
	public void step() {
		// One transform object is built per step and handed to every swing brick.
		ThreeDeeTransform trans = new ThreeDeeTransform();
		trans.pushRotation(Globals.roteX(_openAngle));
		double hingeAng = 138.23007675795088 / dome.numSides;
		CGPoint hingePt = Point2d.setAngle(Point2d.getTempPoint(model.domeR, 0), hingeAng);
		CGPoint brickPt = Point2d.getTempPoint(0,0);
		// rotePt is the origin rotated by _openAngle about hingePt, that is R(0 - h) + h; at angle
		// 0 it is (0,0), so the bricks are not moved.
		CGPoint rotePt = Point2d.add(Point2d.rotate(Point2d.subtract(brickPt, hingePt), _openAngle), hingePt);
		
		for (int i = 0, rowCount = swingBrickMatrix.getLength(); i < rowCount; i++) {
			CustomArray<IglooBrick> brickRow = swingBrickMatrix.get(i);
			for (int j = 0, brickCount = brickRow.getLength(); j < brickCount; j++) {
				IglooBrick brick = brickRow.get(j);
				brick.setOffset(0,rotePt.x,rotePt.y);
				brick.setTransform(trans);
			}
		}
	}

	public void setOpenAngle(double ang) {
		_openAngle = ang;
	}

	public CustomArray<IglooBrick> getAllSwingBricks() {
		return allSwingBricks;
	}
	public CustomArray getAllNonSwingBricks() {
		return allNonSwingBricks;
	}
}
