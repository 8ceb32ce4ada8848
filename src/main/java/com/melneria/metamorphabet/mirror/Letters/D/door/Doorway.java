/*
 * Builds a doorway from a 3D outline shape and a ring of rim quads, and masks a shell sprite
 * holding the background and content so they are drawn through the opening. initializeDoorway must
 * run before anything else, because every other method uses the outline, the mask, the shell and
 * the rim lists it creates. After the hinge moves, updateShape recomputes both the outline and the
 * inner rim points. Each frame, customRender projects the outline and also draws it into the mask,
 * and renderFrame locates the inner rim points and redraws each rim quad.
 */
package com.melneria.metamorphabet.mirror.Letters.D.door;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.MaskBridge;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeShape;

public class Doorway extends DoorElement {

	private Shape doorwayInnerMask;
	private ThreeDeeShape doorwayOuter;
	private Sprite doorwayShell;

	private CustomArray<ThreeDeePoint> _innerRimPoints;
	private CustomArray<ThreeDeeLooseShape> _rimShapes;


	protected void initializeDoorway (ThreeDeePoint aPoint, CustomArray perimGuidePoints, Sprite doorwayContentShell, Sprite doorwayBackgroundShell) {

		super.initializeDoorElement(aPoint, perimGuidePoints);

		doorwayOuter = getOutlineShape(anchorPoint);
		doorwayInnerMask = new Shape();
		doorwayShell = new Sprite();

		addChild(doorwayOuter);
		addChild(doorwayShell);
		addChild(doorwayInnerMask);

		doorwayShell.addChild(doorwayBackgroundShell);
		doorwayShell.addChild(doorwayContentShell);

		MaskBridge.setTextureMask(doorwayShell, doorwayInnerMask);

		doorwayInnerMask.setX(Globals.isRetina ? 0.15 : 0.5);

		// Inner rim points come from the same outline generator as the outer shape. The loop below
		// pairs them index by index with doorwayOuter.points, so the outer list must hold at least
		// as many points as the inner one.
		_innerRimPoints = getOutlinePoints(anchorPoint, 20);
		CustomArray<ThreeDeePoint> outerRimPoints = doorwayOuter.points;

		_rimShapes = new CustomArray<ThreeDeeLooseShape>();
		CustomArray<ThreeDeePoint> pts;
		int n, nextN;
		int pointCount = _innerRimPoints.getLength();
		// each rim segment is a quad joining neighbouring inner and outer outline points
		for (n = 0; n < pointCount; n++) {
			// Wraps the last segment back to index 0 to close the ring: with 8 points, segment 7
			// joins point 7 to point 0.
			nextN = n + 1;
			if (nextN == pointCount) nextN = 0;
			pts = new CustomArray<ThreeDeePoint>(new ThreeDeePoint[] {
				_innerRimPoints.get(n),
				_innerRimPoints.get(nextN),
				outerRimPoints.get(nextN),
				outerRimPoints.get(n)
			});
			ThreeDeeLooseShape rimShape = new ThreeDeeLooseShape(pts);
			rimShape.oneSided = true;
			rimShape.sideFlip = -1;
			_rimShapes.push(rimShape);
			// Rim quads are added to the shell after the background and content, so they stack
			// above both and are clipped by the same mask.
			doorwayShell.addChild(rimShape);
		}
	}


	/**
	 * Only the outer outline is moved here: a thickness of 12 sets its AY to -6.
	 */
	public void setThickness (double thickness) {
		doorwayOuter.setAY(- thickness / 2);
	}


	@Override
	public void updateShape (double hingeOffsetX) {
		super.updateShape(hingeOffsetX);
		updateOutlineShape(doorwayOuter);
		updateOutlinePoints(_innerRimPoints);
	}

	/**
	 * Locating comes before rendering so the outline is drawn from freshly projected points.
	 */
	public void customRender (ThreeDeeTransform trans) {
		doorwayOuter.customLocate(trans);
		doorwayOuter.customRender(trans);
		// draw the outline into the mask, then restore the normal draw target
		doorwayOuter.setDrawTarget(doorwayInnerMask.graphics);
		doorwayOuter.drawShape(true);
		// Restores the normal target; otherwise updateBackground's later drawShape call would keep
		// drawing into the mask.
		doorwayOuter.setDrawTarget(doorwayOuter.graphics);
	}



	public void setColors (int rimColr, int skyColr) {
		doorwayOuter.setColor(skyColr);
		int rimCount = _rimShapes.getLength();
		ThreeDeeLooseShape shape;
		for (int rimIndex = 0; rimIndex < rimCount; rimIndex++) {
			shape = _rimShapes.get(rimIndex);
			shape.setColor(rimColr);
		}
	}


	/**
	 * Only the inner rim points are located here; the quads' outer corners come from
	 * doorwayOuter.points, which this method does not locate.
	 */
	public void renderFrame (ThreeDeeTransform trans) {
		ThreeDeePoint pt;
		int innerRimCount = _innerRimPoints.getLength();
		for (int innerRimIndex = 0; innerRimIndex < innerRimCount; innerRimIndex++) {
			pt = _innerRimPoints.get(innerRimIndex);
			pt.customLocate(trans);
		}
		int rimShapeCount = _rimShapes.getLength();
		ThreeDeeLooseShape shape;
		for (int rimShapeIndex = 0; rimShapeIndex < rimShapeCount; rimShapeIndex++) {
			shape = _rimShapes.get(rimShapeIndex);
			shape.drawShape();
		}
	}


	public void updateBackground (ThreeDeeTransform trans) {
		doorwayOuter.drawShape(true);
		renderFrame(trans);
	}


	public void removeFromDoorway (Sprite sprite) {
		doorwayShell.removeChild(sprite);
	}

	public Doorway() {
    }

	/**
	 * Initializes only for an exact Doorway; subclasses call initializeDoorway themselves, and the
	 * no-argument constructor leaves every field null.
	 */
	public Doorway(ThreeDeePoint aPoint, CustomArray perimGuidePoints, Sprite doorwayContentShell, Sprite doorwayBackgroundShell) {
		if (getClass() == Doorway.class) {
			initializeDoorway(aPoint, perimGuidePoints, doorwayContentShell, doorwayBackgroundShell);
		}
	}

}
