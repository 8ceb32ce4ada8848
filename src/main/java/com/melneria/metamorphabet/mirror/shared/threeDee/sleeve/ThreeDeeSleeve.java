/*
 * Builds a tube-like surface from loose shapes whose corners are points owned by a
 * ThreeDeeSleeveLattice, with one quad or two triangles for each side of each segment, and then
 * recolors, hides, caps and draws those shapes. Shapes sit in sideShapes in creation order, so
 * each per-segment or per-side method finds a shape by arithmetic on numSides instead of by
 * search. A second list, sidesForRender, holds only the shapes currently attached as parts, and
 * setShapeVisible keeps it in step with the part tree. customRender locates the lattice points
 * before drawing, while drawShapes draws with whatever positions the points already hold.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee.sleeve;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class ThreeDeeSleeve extends ThreeDeePart {

	/**
	 * Every shape built from the lattice, ordered by segment, then side, then triangle, followed
	 * by any caps made later; nothing is removed from it, so the index formulas stay valid.
	 */
	protected CustomArray<ThreeDeeLooseShape> sideShapes;
	/**
	 * The subset that is currently attached and drawn; a hidden shape is spliced out and pushed
	 * back at the end when shown again, so its order can differ from the index order.
	 */
	protected CustomArray<ThreeDeeLooseShape> sidesForRender;
	protected ThreeDeeSleeveLattice lattice;
	/**
	 * Copied from the lattice at initialization; the lattice has numSegs + 1 rings, indexed 0 to
	 * numSegs.
	 */
	public int numSides, numSegs;
	/**
	 * When true, each cell is split into two triangles, which doubles the shape count and the
	 * index stride.
	 */
	protected boolean _isTriangles;
	public ThreeDeeLooseShape baseCap, endCap;
	protected double _length;
	/**
	 * Leaves every field unset; a subclass runs an initialize method itself.
	 */
	public ThreeDeeSleeve() { }
	public ThreeDeeSleeve(ThreeDeePoint aPt, ThreeDeeSleeveLattice myLattice) {
		this(aPt, myLattice, false);
	}
	public ThreeDeeSleeve(ThreeDeePoint aPt, ThreeDeeSleeveLattice myLattice, boolean doTriangles) {
		// Initializes only when this exact class is constructed, so a subclass can run its own
		// initializer, which calls initializeThreeDeeSleeve once.
		if (getClass() == ThreeDeeSleeve.class) {
			initializeThreeDeeSleeve(aPt, myLattice, doTriangles);
		}
	}
	protected void initializeThreeDeeSleeve(ThreeDeePoint aPt, ThreeDeeSleeveLattice myLattice) {
		initializeThreeDeeSleeve(aPt, myLattice, false);
	}
	protected void initializeThreeDeeSleeve(ThreeDeePoint aPt, ThreeDeeSleeveLattice myLattice, boolean doTriangles) {
		super.initializeThreeDeePart(aPt);
		lattice = myLattice;
		// Ties the lattice points to this part's anchor, which is set up by initializeThreeDeePart
		// above.
		lattice.setAnchorPoint(anchorPoint);
		_isTriangles = doTriangles;
		_length = lattice.length;
		numSides = lattice.numSides;
		numSegs = lattice.numSegs;
		sideShapes = new CustomArray<ThreeDeeLooseShape>();
		sidesForRender = new CustomArray<ThreeDeeLooseShape>();
		// Cells are built segment by segment, side within segment, then r = 0 and 1, and every
		// getter and setter depends on this order; for example, with numSides 4 and triangles,
		// segment 2, side 1, triangle 1 sits at (4*2+1)*2+1 = 19.
		for (int n = 0; n < numSegs; n++) {
			for (int p = 0; p < numSides; p++) {
				if (doTriangles) {
					for (int r = 0; r < 2; r++) {
						CustomArray<ThreeDeePoint> sidePoints = lattice.getTriangleSidePoints(n, p, r);
						ThreeDeeLooseShape side = makeSideShape(sidePoints);
						
						addPart(side);
						sideShapes.push(side);
						sidesForRender.push(side);
						// Set after makeSideShape returns, so it applies to whatever shape a
						// subclass factory builds.
						side.oneSided = true;
					}
				} else {
					CustomArray<ThreeDeePoint> sidePoints = lattice.getSidePoints(n, p);
					ThreeDeeLooseShape side = makeSideShape(sidePoints);
					
					addPart(side);
					sideShapes.push(side);
					sidesForRender.push(side);
					side.oneSided = true;
				}
				
			}
		}
	}
	public ThreeDeePoint getSpinePoint(int indx) {
		return lattice.getSpinePoint(indx);
	}
	public CustomArray<ThreeDeePoint> getSegmentPoints(int indx) {
		return lattice.getSegment(indx);
	}
	public CustomArray<ThreeDeePoint> getEdgePoints(int indx) {
		return lattice.getEdgePoints(indx);
	}
	/**
	 * The loop also reaches any caps already in sideShapes, and the base cap is then reset to the
	 * opposite direction, so that reset must stay after the loop.
	 */
	public void setSideFacing(int dir) {
		int length = sideShapes.getLength();
		ThreeDeeLooseShape shape;
		for (int n = 0; n < length; n++) {
			shape = sideShapes.get(n);
			shape.sideFlip = dir;
		}
		if (baseCap != null) {
			baseCap.sideFlip = -dir;
		}
	}
	/**
	 * Factory hook used for sides and caps alike; a subclass overrides it to supply its own shape
	 * type.
	 */
	protected ThreeDeeLooseShape makeSideShape(CustomArray pts) {
		return new ThreeDeeLooseShape(pts);
	}
	
	public ThreeDeeLooseShape getSide(int segIndx, int sideIndx) {
		return getSide(segIndx, sideIndx, 0);
	}
	/**
	 * triangleIndx is ignored when the sleeve is built from quads.
	 */
	public ThreeDeeLooseShape getSide(int segIndx, int sideIndx, int triangleIndx) {
		if (_isTriangles) {
			return sideShapes.get((numSides * segIndx + sideIndx) * 2 + triangleIndx);
		} else {
			return sideShapes.get(numSides * segIndx + sideIndx);
		}
	}
	public void removeSide(int segIndx, int sideIndx) {
		removeSide(segIndx, sideIndx, 0);
	}
	/**
	 * Hides the shape rather than deleting it, so getSide and the index formulas still find it and
	 * setSegmentVisible can bring it back.
	 */
	public void removeSide(int segIndx, int sideIndx, int triangleIndx) {
		ThreeDeeLooseShape shape;
		if (_isTriangles) {
			shape = sideShapes.get((numSides * segIndx + sideIndx) * 2 + triangleIndx);
		} else {
			shape = sideShapes.get(numSides * segIndx + sideIndx);
		}
		setShapeVisible(shape, false);
	}
	/**
	 * Attaches or detaches each shape of segment i, then also sets the visible flag on those same
	 * shapes through getShapesForSegment.
	 */
	public void setSegmentVisible(int i, boolean boo) {
		ThreeDeeLooseShape shape;
		for (int n = 0; n < numSides; n++) {
			if (_isTriangles) {
				shape = sideShapes.get((numSides * i + n) * 2);
				setShapeVisible(shape, boo);
				shape = sideShapes.get((numSides * i + n) * 2 + 1);
				setShapeVisible(shape, boo);
			} else {
				shape = sideShapes.get(numSides * i + n);
				setShapeVisible(shape, boo);
			}
		}
		CustomArray<ThreeDeeLooseShape> shapes = getShapesForSegment(i);
		int length = shapes.getLength();
		for (int n = 0; n < length; n++) {
			shape = shapes.get(n);
			shape.setVisible(boo);
		}
	}
	/**
	 * The parent check makes repeat calls do nothing: showing an attached shape or hiding a
	 * detached one changes neither the parts nor the render list, so sidesForRender gets no
	 * duplicates.
	 */
	private void setShapeVisible(ThreeDeeLooseShape shape, boolean boo) {
		if (boo) {
			if (shape.getParent() != this) {
				addPart(shape);
				sidesForRender.push(shape);
			}
		} else {
			if (shape.getParent() == this) {
				removePart(shape);
				sidesForRender.splice(sidesForRender.indexOf(shape), 1);
			}
		}
	}
	@Override
	public void setColor(int colr) {
		setColors(colr, colr);
	}
	/**
	 * Caps are included, since they are pushed onto sideShapes.
	 */
	public void setColors(int colrA, int colrB) {
		int length = sideShapes.getLength();
		ThreeDeeLooseShape shape;
		for (int n = 0; n < length; n++) {
			shape = sideShapes.get(n);
			shape.setColors(colrA, colrB);
		}
	}
	/**
	 * Colors one side column along every segment, coloring both triangles of each cell when the
	 * cells are split.
	 */
	public void setSideColor(int sideIndx, int colrA, int colrB) {
		ThreeDeeLooseShape side;
		if (_isTriangles) {
			ThreeDeeLooseShape sideA, sideB;
			for (int n = 0; n < numSegs; n++) {
				sideA = sideShapes.get((numSides * n + sideIndx) * 2);
				sideB = sideShapes.get((numSides * n + sideIndx) * 2 + 1);
				sideA.setColors(colrA, colrB);
				sideB.setColors(colrA, colrB);
			}
		} else {
			for (int n = 0; n < numSegs; n++) {
				side = sideShapes.get(numSides * n + sideIndx);
				side.setColors(colrA, colrB);
			}
		}
	}
	public void setSegAndSideColor(int segIndx, int sideIndx, int colrA, int colrB) {
		ThreeDeeLooseShape side;
		if (_isTriangles) {
			ThreeDeeLooseShape sideA, sideB;
			sideA = sideShapes.get((numSides * segIndx + sideIndx) * 2);
			sideB = sideShapes.get((numSides * segIndx + sideIndx) * 2 + 1);
			sideA.setColors(colrA, colrB);
			sideB.setColors(colrA, colrB);
		} else {
			side = sideShapes.get(numSides * segIndx + sideIndx);
			side.setColors(colrA, colrB);
		}
	}
	public void setSegColor(int segIndx, int colrA, int colrB) {
		ThreeDeeLooseShape side;
		if (_isTriangles) {
			ThreeDeeLooseShape sideA, sideB;
			for (int n = 0; n < numSides; n++) {
				sideA = sideShapes.get((numSides * segIndx + n) * 2);
				sideB = sideShapes.get((numSides * segIndx + n) * 2 + 1);
				sideA.setColors(colrA, colrB);
				sideB.setColors(colrA, colrB);
			}
		} else {
			for (int n = 0; n < numSides; n++) {
				side = sideShapes.get(numSides * segIndx + n);
				side.setColors(colrA, colrB);
			}
		}
	}
	public CustomArray<ThreeDeeLooseShape> getAllSides() {
		return sideShapes;
	}
	public void setSideColors(int segIndx, int sideIndx, int colrA, int colrB) {
		ThreeDeeLooseShape side;
		if (_isTriangles) {
			ThreeDeeLooseShape sideA, sideB;
			sideA = sideShapes.get((numSides * segIndx + sideIndx) * 2);
			sideB = sideShapes.get((numSides * segIndx + sideIndx) * 2 + 1);
			sideA.setColors(colrA, colrB);
			sideB.setColors(colrA, colrB);
		} else {
			side = sideShapes.get(numSides * segIndx + sideIndx);
			side.setColors(colrA, colrB);
		}
	}
	/**
	 * Reaches only the shapes in sidesForRender, so hidden shapes keep their old setting.
	 */
	public void setOneSided(boolean boo) {
		int length = sidesForRender.getLength();
		ThreeDeeLooseShape side;
		for (int n = 0; n < length; n++) {
			side = sidesForRender.get(n);
			side.oneSided = boo;
		}
	}
	/**
	 * Cap over ring 0, facing -1, opposite to the end cap; it is attached with addFgClip instead
	 * of addPart and appended after all lattice sides, so the side indices are unchanged.
	 */
	public void makeBaseCap() {
		baseCap = makeSideShape(getSegmentPoints(0));
		baseCap.oneSided = true;
		baseCap.sideFlip = -1;
		addFgClip(baseCap);
		sidesForRender.push(baseCap);
		sideShapes.push(baseCap);
	}
	public void makeEndCap() {
		// Ring numSegs is the far end of the sleeve.
		endCap = makeSideShape(lattice.getSegment(numSegs));
		endCap.oneSided = true;
		endCap.sideFlip = 1;
		addFgClip(endCap);
		sidesForRender.push(endCap);
		sideShapes.push(endCap);
	}

	/**
	 * Returns a new list, numSegs or 2*numSegs long, that holds the same shape objects.
	 */
	public CustomArray<ThreeDeeLooseShape> getShapesForSide(int indx) {
		CustomArray<ThreeDeeLooseShape> rtnArr = new CustomArray<ThreeDeeLooseShape>();
		if (_isTriangles) {
			for (int n = 0; n < numSegs; n++) {
				rtnArr.push(sideShapes.get((numSides * n + indx) * 2));
				rtnArr.push(sideShapes.get((numSides * n + indx) * 2 + 1));
			}
		} else {
			for (int n = 0; n < numSegs; n++) {
				rtnArr.push(sideShapes.get(numSides * n + indx));
			}
		}
		return rtnArr;
	}
	public CustomArray<ThreeDeeLooseShape> getShapesForSegment(int segIndx) {
		CustomArray<ThreeDeeLooseShape> rtnArr = new CustomArray<ThreeDeeLooseShape>();
		if (_isTriangles) {
			for (int n = 0; n < numSides; n++) {
				ThreeDeeLooseShape sideA, sideB;
				sideA = sideShapes.get((numSides * segIndx + n) * 2);
				sideB = sideShapes.get((numSides * segIndx + n) * 2 + 1);
				rtnArr.push(sideA);
				rtnArr.push(sideB);
			}
		} else {
			for (int n = 0; n < numSides; n++) {
				ThreeDeeLooseShape side;
				side = sideShapes.get(numSides * segIndx + n);
				rtnArr.push(side);
			}
		}
		return rtnArr;
	}
	public void setSideCheckIndices(int indxA, int indxB, int indxC) {
		int length = sideShapes.getLength();
		ThreeDeeLooseShape side;
		for (int n = 0; n < length; n++) {
			side = sideShapes.get(n);
			side.setSideCheckIndices(indxA, indxB, indxC);
		}
	}
	/**
	 * Only the stored value and the lattice are updated; the shapes show the change on the next
	 * render or draw call.
	 */
	public void updateLength(double val) {
		_length = val;
		lattice.setLength(val);
	}
	public void customLocateLattice(ThreeDeeTransform trans) {
		lattice.customLocateAllPoints(trans);
	}
	/**
	 * Positions every lattice point with trans before drawing, so each shape draws from its
	 * current corner positions.
	 */
	public void customRender(ThreeDeeTransform trans) {
		lattice.customLocateAllPoints(trans);
		int length = sidesForRender.getLength();
		ThreeDeeLooseShape side;
		for (int n = 0; n < length; n++) {
			side = sidesForRender.get(n);
			side.drawShape();
		}
	}
	public void drawShapes() {
		drawShapes(true);
	}
	/**
	 * Draws without relocating the lattice, passing clearFirst to each shape.
	 */
	public void drawShapes(boolean clearFirst) {
		int length = sidesForRender.getLength();
		ThreeDeeLooseShape side;
		for (int n = 0; n < length; n++) {
			side = sidesForRender.get(n);
			side.drawShape(clearFirst);
		}
	}
	
}
