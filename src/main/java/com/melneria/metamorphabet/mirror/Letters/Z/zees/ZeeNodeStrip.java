/*
 * Keeps two point sets, the inner and outer edge of a strip, both sized to the same count at
 * creation, and answers position queries between them. A horizontal progress picks a point along
 * each edge, and a vertical progress weights between the two points found. The sets are allocated
 * once in initializeZeeNodeStrip. setOutputPoints and updateInnerPath update them through match
 * and never reassign the fields, so sets handed out earlier remain the ones in use. updateBaseForm
 * and setOffset are empty here.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zees;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class ZeeNodeStrip  {

// ===========================================================================================
//	vars
// ===========================================================================================


	protected PointSet _outputNodesInner;
	protected PointSet _outputNodesOuter;

	/**
	 * Set only at initialization, so later updates to the sets never change it.
	 */
	protected int numNodes;





// ===========================================================================================
//	control
// ===========================================================================================

	public ZeeNodeStrip () {

    }

    protected void initializeZeeNodeStrip(int numPts) {
        numNodes = numPts;

		_outputNodesInner = PointSet.make(numPts);
		_outputNodesOuter = PointSet.make(numPts);
    }

    public ZeeNodeStrip(int numPts) {
        // Initializes only for exactly ZeeNodeStrip. A subclass must call initializeZeeNodeStrip,
        // or both sets stay null.
        if (getClass() == ZeeNodeStrip.class) {
            initializeZeeNodeStrip( numPts);
        }
    }





// ===========================================================================================
//	output
// ===========================================================================================

	public PointSet getInnerNodePositions () {
		return _outputNodesInner;
	}
	public PointSet getOuterNodePositions () {
		return _outputNodesOuter;
	}

	public int getNumPts() {
		return numNodes;
	}

	/**
	 * These inner-only lookups ignore the outer edge, unlike getPointAtProgs.
	 */
	public CGPoint getInnerPointAtFrac(double prog) {
		return PointSet.getPointAtFrac( _outputNodesInner, prog, false);
	}
	public double getInnerAngAtFrac(double prog) {
		return PointSet.getAngleAtFrac( _outputNodesInner, prog, false);
	}
	public CGPoint getInnerPoint(int indx) {
		return _outputNodesInner.getPoint(indx);
	}


	public PointAnglePair getForePointAngleCoords(double hProg, double vProg) {
		//	angle taken from a point a small step further along the strip
		CGPoint ptA = getPointAtProgs(hProg, vProg);
		CGPoint ptB = getPointAtProgs(hProg + 0.001, vProg);
		// ptA is the point returned. The angle comes from the pair of samples, both taken at the
		// same vProg.
		return new PointAnglePair( ptA, Globals.getAngleBetweenPoints(ptB, ptA));
	}

	public CGPoint getForeCoords(double hProg, double vProg) {
		return getPointAtProgs(hProg, vProg);
	}

	private CGPoint getPointAtProgs(double hProg, double vProg) {
		CGPoint outerPt = PointSet.getPointAtFrac(_outputNodesOuter, hProg, false);
		CGPoint innerPt = PointSet.getPointAtFrac(_outputNodesInner, hProg, false);
		// vProg weights between the inner and outer points, which are sampled at the same hProg.
		return Point2d.blend( innerPt, outerPt, vProg);
	}



	public void updateBaseForm(PointSet basePtsInner, PointSet basePtsOuter) {

	}

	public void setOffset(double xVal, double yVal) {

	}

	/**
	 * Goes through match on the existing sets, so the objects returned by the getters stay the
	 * same.
	 */
	public void setOutputPoints(PointSet inPts, PointSet outPts) {
		_outputNodesInner.match(inPts);
		_outputNodesOuter.match(outPts);
	}



	public void updateInnerPath(BezierPath path) {
		// Only the inner edge is rebuilt from the path; the outer edge keeps its points.
		_outputNodesInner.match( PointSet.makeFromWeightedBezierPath(path));
	}

}
