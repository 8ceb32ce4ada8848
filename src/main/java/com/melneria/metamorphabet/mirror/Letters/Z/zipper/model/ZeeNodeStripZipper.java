/*
 * Animates a Z strip's inner and outer edges between three stored shapes, a base form, an end form
 * and a drift form, each kept as inner node positions plus per-node offsets from inner to outer.
 * stepZipperProg first blends end toward drift by driftProg, then blends base toward that result
 * by unzipProg with each node starting later than the one before, so the change sweeps along the
 * strip. Results land in the inherited output sets that the getters hand to renderers, and the
 * offset from setOffset moves both edges on the next step.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zipper.model;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.Letters.Z.zees.ZeeNodeStrip;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.curveHandlers.CurveHandler;
import com.melneria.metamorphabet.mirror.util.curveHandlers.NestedCurveHandler;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class ZeeNodeStripZipper extends ZeeNodeStrip {
	
	private NestedCurveHandler blendHandler;
	
	PointSet _innerNodesBase;
	PointSet _innerNodesEnd;
	private PointSet _innerNodesDrift;
	private PointSet _outerDiffsBase;
	private PointSet _outerDiffsEnd;
	private PointSet _outerDiffsDrift;
	
	private PointSet _blendedInnerFinal;
	private PointSet _blendedDiffsFinal;
	private PointSet _blendedOuterDiffsFinal;
	private PointSet _blendedDiffs;
	
	private CGPoint _offset;

	public ZeeNodeStripZipper() { super(); }
	public ZeeNodeStripZipper(BezierPath basePathInner, BezierPath endPathInner, BezierPath driftPathInner, BezierPath basePathOuter, BezierPath endPathOuter, BezierPath driftPathOuter) {
		// Initialization runs here only when the exact class is constructed; a subclass instance
		// skips it, so the subclass must call initializeZeeNodeStripZipper itself.
		if (getClass() == ZeeNodeStripZipper.class) {
			initializeZeeNodeStripZipper(basePathInner, endPathInner, driftPathInner, basePathOuter, endPathOuter, driftPathOuter);
		}
	}
	protected void initializeZeeNodeStripZipper(BezierPath basePathInner, BezierPath endPathInner, BezierPath driftPathInner, BezierPath basePathOuter, BezierPath endPathOuter, BezierPath driftPathOuter) {
		// numNodes comes from the base inner path's point count, and every other set is read by
		// index up to numNodes, so the other five paths need at least as many points.
		super.initializeZeeNodeStrip(basePathInner.totalDistroPoints());
		_outerDiffsBase = PointSet.make(numNodes);
		_outerDiffsEnd = PointSet.make(numNodes);
		_outerDiffsDrift = PointSet.make(numNodes);
		_blendedDiffsFinal = PointSet.make(numNodes);
		_blendedDiffs = PointSet.make(numNodes);
		_blendedInnerFinal = PointSet.make(numNodes);
		
		_innerNodesBase = PointSet.makeFromWeightedBezierPath(basePathInner);
		_innerNodesEnd = PointSet.makeFromWeightedBezierPath(endPathInner);
		_innerNodesDrift = PointSet.makeFromWeightedBezierPath(driftPathInner);
		
		// Outer edges are stored as differences from the inner edge, so blending the differences
		// keeps the outer edge following whatever inner position is blended.
		PointSet.subtractSets(PointSet.makeFromWeightedBezierPath(basePathOuter), _innerNodesBase, _outerDiffsBase);
		PointSet.subtractSets(PointSet.makeFromWeightedBezierPath(endPathOuter), _innerNodesEnd, _outerDiffsEnd);
		PointSet.subtractSets(PointSet.makeFromWeightedBezierPath(driftPathOuter), _innerNodesDrift, _outerDiffsDrift);
		
		_outputNodesInner.match(_innerNodesBase);
		PointSet.addSets(_outerDiffsBase, _innerNodesBase, _outputNodesOuter);
		
		_blendedOuterDiffsFinal = PointSet.make(numNodes);

		_offset = Point2d.match(_offset, Point2d.getTempPoint());
		blendHandler = new NestedCurveHandler(new CustomArray<CurveHandler>( new CurveHandler[]{ CurveHandler.easeOutHandler , CurveHandler.easeOutHandler, CurveHandler.sCurveHandler  })); 
	}
	/**
	 * Replaces the base form in place, turning each outer point into its offset from the matching
	 * inner point; both sets need at least numNodes points.
	 */
	@Override
	public void updateBaseForm (PointSet innerPts, PointSet outerPts) {
		for (int n = 0; n < numNodes; n++) {
			CGPoint innerPt = innerPts.getPoint(n);
			_innerNodesBase.setPoint(n, innerPt);
			_outerDiffsBase.setPoint(n, Point2d.subtract(outerPts.getPoint(n), innerPt));
		}
	}
	public void stepZipperProg(double unzipProg, double driftProg) {
		double blendRangeDrift = 1;
		double blendRange = .8;
		// The first two blends fill _blendedInnerFinal and _blendedDiffsFinal, which the next two
		// read as their targets, so this order must hold.
		progressivelyBlendSets(_innerNodesEnd, _innerNodesDrift, _blendedInnerFinal, driftProg, blendRangeDrift, CurveHandler.sCurveHandler);
		progressivelyBlendSets(_outerDiffsEnd, _outerDiffsDrift, _blendedDiffsFinal, driftProg, blendRangeDrift, CurveHandler.sCurveHandler);
		progressivelyBlendSets(_innerNodesBase, _blendedInnerFinal, _outputNodesInner, unzipProg, blendRange, blendHandler);
		progressivelyBlendSets(_outerDiffsBase, _blendedDiffsFinal, _blendedDiffs, unzipProg, blendRange, blendHandler);
		// The offset shifts only the inner nodes, but the outer nodes are rebuilt from them just
		// below, so both edges move by it.
		_outputNodesInner.shift(_offset.x, _offset.y);
		PointSet.addSets(_outputNodesInner, _blendedDiffs, _outputNodesOuter);
	}
	public void progressivelyBlendSets (PointSet setA, PointSet setB, PointSet destSet, double prog, double blendRange, CurveHandler blendHandler) {
		double modProg = prog;
		CGPoint srcPtA;
		CGPoint srcPtB;
		double localProg;
		double subProg;
		for (int p = 0; p < numNodes; p++) {
			// Node p starts blending once prog passes p/numNodes, and its ratio reaches 1 at
			// p/numNodes + blendRange; with 10 nodes and blendRange 0.8, node 5 at prog 0.9 gets
			// (0.9 - 0.5) / 0.8 = 0.5 before the curve handler shapes it.
			subProg =(double) p / numNodes;
			localProg = blendHandler.getVal(Globals.zeroToOne((modProg - subProg) / blendRange));
			srcPtA = setA.getPoint(p);
			srcPtB = setB.getPoint(p);
			destSet.setPoint(p, Point2d.blend(srcPtA , srcPtB, localProg));
		}
	}
	private double getBlendProg(double val) {
		return Curves.easeOut(Curves.easeOut(Curves.scurve(val)));
	}
	
	
	@Override
	public PointSet getInnerNodePositions() { return _outputNodesInner; }
	@Override
	public PointSet getOuterNodePositions() { return _outputNodesOuter; }
	
	@Override
	public int getNumPts() { return numNodes; }
	
	@Override
	public void setOffset(double xVal, double yVal) {
		_offset.x = xVal;
		_offset.y = yVal;
	}

}
