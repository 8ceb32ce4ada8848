/*
 * Builds a tube-like lattice of 3D points: numSegs+1 spine points spaced along the x axis, each
 * carrying a ring of numSides points constructed on it, and hands out quads, triangles and edge
 * lines from that grid for rendering. Spine points live in spinePoints and rings in pointMatrix,
 * while _allPoints holds the same objects in one list so a single batch transform can place them
 * all. Points can be placed either one by one through locateAllPoints or all at once through
 * customLocateAllPoints.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee.sleeve;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.ThreeDeeTransformBatch;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class ThreeDeeSleeveLattice {

	public int numSides;
	public int numSegs;
	public double length;
	protected CustomArray<ThreeDeePoint> spinePoints;
	/**
	 * One row per spine point, row n holding that ring's numSides points in side order.
	 */
	protected CustomArray<CustomArray<ThreeDeePoint>> pointMatrix;
    /**
     * Each spine point followed by its ring points, so every row adds numSides+1 entries.
     */
    private CustomArray<ThreeDeePoint> _allPoints;
    private ThreeDeeTransformBatch _batchTransformer;

	public ThreeDeeSleeveLattice()
  {
    // for inheritance only
  }

	public ThreeDeeSleeveLattice (int nSides, int nSegs, double length) {
    // Subclasses skip this and must call initializeThreeDeeSleeveLattice themselves once their own
    // state is ready.
    if (getClass() == ThreeDeeSleeveLattice.class) {
      initializeThreeDeeSleeveLattice(nSides, nSegs, length);
    }
  }

  protected void initializeThreeDeeSleeveLattice (int nSides,int nSegs, double length) {
		numSides = nSides;
		numSegs = nSegs;
		spinePoints = new CustomArray();
		pointMatrix = new CustomArray();
    _allPoints = new CustomArray();
		ThreeDeePoint spinePt;
		ThreeDeePoint pt;
		CustomArray<ThreeDeePoint> subMatrix;
		for (int n = 0; n <= numSegs; n++) {
			spinePt = new ThreeDeePoint(null);
			spinePoints.push(spinePt);
      _allPoints.push(spinePt);
			subMatrix = new CustomArray();
			for (int p = 0; p < numSides; p++) {
				pt = new ThreeDeePoint(spinePt);
				subMatrix.push(pt);
        _allPoints.push(pt);
			}
			pointMatrix.push(subMatrix);
		}
		// Runs after every spine point exists, since setLength indexes spinePoints 0 through
		// numSegs.
		setLength(length);
    // Capacity matches _allPoints: numSegs 2 and numSides 4 give 3 rows of 1+4 points, 15 in all.
    _batchTransformer = new ThreeDeeTransformBatch((numSegs + 1) * (numSides + 1));
	}

  public void customLocateAllPoints (ThreeDeeTransform trans) {
    _batchTransformer.batchTransform(_allPoints, trans);
  }

  public void locateAllPoints () {
    // Spine points are located before the ring points built on them.
    int spineCount = spinePoints.getLength();
    for (int i = 0; i < spineCount; i++) {
      ThreeDeePoint spinePt = spinePoints.get(i);
      spinePt.locate();
    }
    for (int n = 0; n <= numSegs; n++) {
			CustomArray<ThreeDeePoint> seg = pointMatrix.get(n);
      for (int p=0; p<numSides; p++) {
        ThreeDeePoint pt = seg.get(p);
        pt.locate();
      }
		}
  }

	public void setAnchorPoint (ThreeDeePoint aPt) {
		int count = spinePoints.getLength();
		ThreeDeePoint pt;
		for (int i = 0; i < count; i++) {
			pt = spinePoints.get(i);
			pt.setAnchor(aPt);
		}
	}

	public CustomArray<ThreeDeePoint> getSidePoints(int seg, int side) {
		// Wraps the last side back to side 0, so with numSides 4 side 3 pairs with side 0 and
		// closes the ring; seg+1 is read, so seg must stay below numSegs.
		int sideB = (side + 1) % numSides;
		CustomArray<ThreeDeePoint> matrixA = pointMatrix.get(seg);
		CustomArray<ThreeDeePoint> matrixB = pointMatrix.get(seg + 1);
		// Corners run next-ring side, this-ring side, this-ring next side, next-ring next side,
		// one steady winding around the quad.
		return new CustomArray<ThreeDeePoint>( new ThreeDeePoint[]
		{
			matrixB.get(side),
			matrixA.get(side),
			matrixA.get(sideB),
			matrixB.get(sideB)
		});
	}

	public CustomArray<ThreeDeePoint> getTriangleSidePoints(int seg, int side, int triangleHalf) {
		int sideB = (side + 1) % numSides;
		CustomArray<ThreeDeePoint> matrixA = pointMatrix.get(seg);
		CustomArray<ThreeDeePoint> matrixB = pointMatrix.get(seg + 1);
		// Half 0 and any other value split the same quad as getSidePoints along the edge from this
		// ring's next side to the next ring's side, keeping its winding.
		return triangleHalf == 0 ? new CustomArray<ThreeDeePoint>( new ThreeDeePoint[] {
			matrixB.get(side),
			matrixA.get(side),
			matrixA.get(sideB)
		} ) : new CustomArray<ThreeDeePoint>( new ThreeDeePoint[] {
			matrixA.get(sideB),
			matrixB.get(sideB),
			matrixB.get(side)
		} );
	}

	public ThreeDeePoint getPoint(int seg, int side) {
		return pointMatrix.get(seg).get(side);
	}

	public ThreeDeePoint getSpinePoint(int indx) {
		return spinePoints.get(indx);
	}

	public CustomArray<ThreeDeePoint> getSegment(int indx) {
		return pointMatrix.get(indx);
	}

	public void scaleAllPoints(double scl) {
		int spineCount = spinePoints.getLength();
		for (int i = 0; i < spineCount; i++) {
			ThreeDeePoint spinePt = spinePoints.get(i);
			spinePt.scale(scl);
		}
		int rowCount = pointMatrix.getLength();
		for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
			CustomArray<ThreeDeePoint> ptSet = pointMatrix.get(rowIndex);
			int rowLength = ptSet.getLength();
			for (int j = 0; j < rowLength; j++) {
				ThreeDeePoint pt = ptSet.get(j);
				pt.scale(scl);
			}
		}
	}

	/**
	 * Collects the point at one side index from every ring, numSegs+1 points running the length of
	 * the sleeve.
	 */
	public CustomArray<ThreeDeePoint> getEdgePoints(int indx) {
		CustomArray<ThreeDeePoint> rtnArr = new CustomArray<ThreeDeePoint>();
		for (int n = 0; n <= numSegs; n++) {
			rtnArr.push(pointMatrix.get(n).get(indx));
		}
		return rtnArr;
	}

	public void setLength(double val) {
		length = val;
		for (int n = 0; n <= numSegs; n++) {
			// Spaces spine points evenly along x: length 10 with numSegs 4 gives 0, 2.5, 5, 7.5,
			// 10, and ix gets the same value as x.
			double frac = (double)n / (double)numSegs;
			double dist = val * frac;
			ThreeDeePoint spinePt = spinePoints.get(n);
			spinePt.x = dist;
			spinePt.ix = dist;
		}
	}

}
