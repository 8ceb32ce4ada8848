/*
 * Holds a top and a bottom ZeeNodeStrip and routes each query to one of them by a flag. Coordinate
 * lookups take a horizontal and a vertical progress and return a point, or a point with an angle,
 * from the chosen strip. The getters expose the strips and their inner and outer node sets.
 * Neither strip is created here, so a subclass must assign both fields before any query, or these
 * calls throw a NullPointerException.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zees;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class ZeeModel  {

// ===========================================================================================
//	vars
// ===========================================================================================

	protected ZeeNodeStrip _topNodeStrip;
	protected ZeeNodeStrip _btmNodeStrip;





// ===========================================================================================
//	control
// ===========================================================================================

	public ZeeModel () {
        // Initializes only for exactly ZeeModel. Subclasses call initializeZeeModel themselves.
        if (getClass() == ZeeModel.class) {
            initializeZeeModel();
        }
    }

    protected void initializeZeeModel() {
    }





// ===========================================================================================
//	output
// ===========================================================================================

	public CGPoint getForeCoords(double hProg, double vProg, boolean isTop) {
		// true selects the top strip and false the bottom. hProg and vProg are passed on
		// unchanged.
		return (isTop) ? _topNodeStrip.getForeCoords(hProg, vProg) : _btmNodeStrip.getForeCoords(hProg, vProg);
	}
	public PointAnglePair getForePointAngleCoords(double hProg, double vProg, boolean isTop) {
		return (isTop) ? _topNodeStrip.getForePointAngleCoords(hProg, vProg) : _btmNodeStrip.getForePointAngleCoords(hProg, vProg);
	}





	public ZeeNodeStrip getTopStrip() {
		return _topNodeStrip;
	}
	public ZeeNodeStrip getBottomStrip() {
		return _btmNodeStrip;
	}


	/**
	 * These return the strip's own stored sets, not new ones, so changing them changes the strip.
	 */
	public PointSet getTopNodesInner() {
		return _topNodeStrip.getInnerNodePositions();
	}
	public PointSet getBtmNodesInner() {
		return _btmNodeStrip.getInnerNodePositions();
	}
	public PointSet getTopNodesOuter() {
		return _topNodeStrip.getOuterNodePositions();
	}
	public PointSet getBtmNodesOuter() {
		return _btmNodeStrip.getOuterNodePositions();
	}


}
