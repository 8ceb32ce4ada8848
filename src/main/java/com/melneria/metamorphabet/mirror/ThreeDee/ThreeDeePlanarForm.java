/*
 * Base for flat 3D shapes. It holds a plane orientation vector, which defaults to the X axis, an
 * optional normal point built from that vector, and two fill colors, one for each face.
 * evalSideCheck decides which face shows from the screen positions of three check points, which
 * ThreeDeePlanarPointForm assigns. updateSideCheck caches that result, and getSideCheck returns
 * the cached value.
 */
package com.melneria.metamorphabet.mirror.ThreeDee;

import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;

//this subclass creates a form that *obviously* has planar properties.
//the core of evaluating plane properties is the position of this plane in 3d space (position, normal)

public class ThreeDeePlanarForm extends ThreeDeeElement {
	public ThreeDeePoint normal;

	public boolean doTrace;
	public Vector3D orientVector;
	protected int _cachedSideCheck;
	public boolean oneSided;
	/**
	 * 1 or -1; -1 swaps the side that evalSideCheck reports.
	 */
	public int sideFlip;
	protected int sideCheckIndexA;
	protected int sideCheckIndexB;
	protected int sideCheckIndexC;
	protected ThreeDeePoint sideCheckPtA;
	protected ThreeDeePoint sideCheckPtB;
	protected ThreeDeePoint sideCheckPtC;
	
	/**
	 * Two fill colors, one per side check value, both white at start.
	 */
	protected int[] colrArr;
	public ThreeDeePlanarForm() {
		
	}

	public ThreeDeePlanarForm(ThreeDeePoint aPoint) {
		this(aPoint, null);
	}
	public ThreeDeePlanarForm(ThreeDeePoint aPoint, Vector3D orientVec) {
		if (getClass() == ThreeDeePlanarForm.class) {
			initializeThreeDeePlanarForm(aPoint, orientVec);
		}
	}
	protected void initializeThreeDeePlanarForm(ThreeDeePoint aPoint) {
		initializeThreeDeePlanarForm(aPoint, null);
	}
	protected void initializeThreeDeePlanarForm(ThreeDeePoint aPoint, Vector3D orientVec) {
		super.initializeThreeDeeElement(aPoint);

		sideFlip = 1;
		sideCheckIndexA = 0;
		sideCheckIndexB = 1;
		sideCheckIndexC = 2;

		setOrientData(orientVec);
		colrArr = new int[] {0xffffff, 0xffffff};
	}

	public void setOrientData() {
		setOrientData(null);
	}
	public void setOrientData (Vector3D orientVec) {
		orientVector = (orientVec == null ? Vector3D.X_AXIS : orientVec);
	}

	public void setColors (int colr, int colr2) {
		colrArr[0] = colr;
		colrArr[1] = colr2;
	}
	public void setSideColor (int i, int colr) {
		colrArr[i] = colr;
	}
	public void setColor(int colr) {
		setColors(colr, colr);
	}
	public int getColor(int i) {
		return colrArr[i];
	}

	public ThreeDeePoint getNormal() {
		// Returns a new point on the anchor; initNormal keeps the first one it gets.
		return new ThreeDeePoint(anchorPoint, 0, 0, 0);
	}
	/**
	 * Creates the normal only once, then resets its local coords to orientVector on each call, so
	 * a later orientation change reaches the normal only when this is called again.
	 */
	public void initNormal() {
		if (normal == null) {
			normal = getNormal();
		}
		normal.setCoords(orientVector.x, orientVector.y, orientVector.z);
	}

	public void customLocateNormal(ThreeDeeTransform transformObj) {
		normal.customLocate(transformObj);
	}

	public void customRender(ThreeDeeTransform transformObj) {
	}

	public void setSideCheckIndices (int indxA, int indxB, int indxC) {
		sideCheckIndexA = indxA;
		sideCheckIndexB = indxB;
		sideCheckIndexC = indxC;
	}
	protected void updateSideCheck () {
		// The base version always reports side 1; ThreeDeePlanarPointForm overrides it to evaluate
		// the check points.
		_cachedSideCheck = 1;
	}
	public int getSideCheck () {
		return _cachedSideCheck;
	}
	public int evalSideCheck () {
		//signed area of the three check points decides which side faces the viewer
		double area = (sideCheckPtA.vx + sideCheckPtB.vx) * (sideCheckPtA.vy - sideCheckPtB.vy)
					+ (sideCheckPtB.vx + sideCheckPtC.vx) * (sideCheckPtB.vy - sideCheckPtC.vy)
					+ (sideCheckPtC.vx + sideCheckPtA.vx) * (sideCheckPtC.vy - sideCheckPtA.vy);
		// Example: screen points (0,0), (1,0), (0,1) give 0 + (-1) + 0 = -1, so with sideFlip 1
		// the result is 1; a zero area from collinear points also gives 1.
		return (sideFlip * area) > 0 ? -1 : 1;
	}
}
