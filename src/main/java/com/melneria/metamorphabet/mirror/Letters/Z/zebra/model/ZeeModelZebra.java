/*
 * Zebra form of the Z model. It keeps top and bottom node strips sized to the topInner distro
 * point count, plus a point group rebuilt from the bezier form that feeds those strips. It also
 * keeps one mid angle per stripe: a fixed offset read from a data curve plus the spine angle at
 * every third node. updateBaseForm must be called whenever the form changes so that the angles and
 * strip points stay current.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zebra.model;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.Letters.Z.zees.ZeeModel;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.point2d.PointGroup;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class ZeeModelZebra extends ZeeModel {
	private PointGroup _finalPointGroup;
	
	public ZeeModelZebra() {
	}
	
	protected void initializeZeeModelZebra(BezierGroup baseGroup) {
		super.initializeZeeModel();
		int numNodes = baseGroup.getPath("topInner").totalDistroPoints();
		_topNodeStrip = new ZeeNodeStripZebra(numNodes);
		_btmNodeStrip = new ZeeNodeStripZebra(numNodes);
		_finalPointGroup = PointGroup.makeFromWeightedBezierGroup(baseGroup);
		
		// The result is a double. For example, 30 nodes give 10 stripes, and the loops below
		// sample them at n / 9, from 0 to 1.
		numStripes = _topNodeStrip.getNumPts() / 3.0;
		
		_midAngleOffsetsTop = new FloatArray();
		_midAngleOffsetsBtm = new FloatArray();
		BezierPath midAngleGuideTop = DataManager.getBezierPath("Z_zebraStripeCurveAdjust", "top");
		BezierPath midAngleGuideBtm = DataManager.getBezierPath("Z_zebraStripeCurveAdjust", "btm");
		midAngleGuideTop.zeroX();
		midAngleGuideBtm.zeroX();
		for (int n = 0; n < numStripes; n++) {
			// A curve y of 100 maps to PI/2 and a y of 50 maps to PI/4.
			_midAngleOffsetsTop.set(n, midAngleGuideTop.getYForXFrac(n / (numStripes - 1.0)) / 100 * Math.PI / 2);
			_midAngleOffsetsBtm.set(n, midAngleGuideBtm.getYForXFrac(n / (numStripes - 1.0)) / 100 * Math.PI / 2);
		}
		
		_midAngleArrTop = new FloatArray();
		_midAngleArrBtm = new FloatArray();
		
		// This runs last because it needs the strips, the point group, the offsets and both angle
		// arrays already created.
		updateBaseForm(baseGroup);
	}
	public ZeeModelZebra(BezierGroup baseGroup) {
		if (this.getClass() == ZeeModelZebra.class) {
			initializeZeeModelZebra(baseGroup);
		}
	}
	
	public void updateBaseForm(BezierGroup bezGroup) {
		// Angles are refreshed first, then the point group is rebuilt from the new form, and only
		// then do the strips receive their inner and outer sets.
		updateMidAngleArrays(bezGroup.getPath("topInner"));
		PointGroup.setPointGroupFromBezierGroup(_finalPointGroup, bezGroup);
		_topNodeStrip.setOutputPoints(_finalPointGroup.getSet("topInner"), _finalPointGroup.getSet("topOuter"));
		_btmNodeStrip.setOutputPoints(_finalPointGroup.getSet("btmInner"), _finalPointGroup.getSet("btmOuter"));
	}
	
	public void step() {
	}
	
	/**
	 * Used both as the loop bound and in the n / (numStripes - 1.0) fraction, so it is kept as a
	 * double.
	 */
	private double numStripes;
	private FloatArray _midAngleOffsetsTop;
	private FloatArray _midAngleOffsetsBtm;
	
	
	private FloatArray _midAngleArrTop;
	private FloatArray _midAngleArrBtm;
	/**
	 * Stripe n uses the spine angle at distro index 3n plus its fixed offset. With 10 stripes
	 * these are indices 0, 3 and so on up to 27.
	 */
	public void updateMidAngleArrays(BezierPath spinePath) {
		for (int n = 0; n < numStripes; n++) {
			double ang = spinePath.getAngleAtDistroIndex(n*3, true);
			_midAngleArrTop.set(n, _midAngleOffsetsTop.get(n) + ang);
			_midAngleArrBtm.set(n, _midAngleOffsetsBtm.get(n) + ang);
		}
	}
	public FloatArray getMidAngleArrayTop() {
		return _midAngleArrTop;
	}
	public FloatArray getMidAngleArrayBtm() {
		return _midAngleArrBtm;
	}
	
	
	/**
	 * Returns the index of the top inner node closest to touchCoords, comparing with each node's y
	 * sign flipped. The result is -1 when the strip has no points.
	 */
	public int getNearestSpineIndexToPoint(CGPoint touchCoords) {
		int numNodes = _topNodeStrip.getNumPts();
		double smallestDist = Double.POSITIVE_INFINITY;
		int smallestIndex = -1;
		for (int n = 0; n < numNodes; n++) {
			CGPoint pt = _topNodeStrip.getInnerPoint(n);
			pt.y *= -1;
			double d = Point2d.distanceBetween(pt, touchCoords);
			if (d < smallestDist) {
				smallestDist = d;
				smallestIndex = n;
			}
		}
		return smallestIndex;
	}
	
	/**
	 * Splits each path's distro points into stripes of compressionRange points. Odd stripes
	 * collapse every point, both ends included, to one point: at the stripe start if a segment
	 * corner begins there, at its end if a corner or the last stripe ends there, otherwise at its
	 * middle. Even stripes spread their interior points over fractions (n - 0.5) to (n + 0.5) of
	 * numStripes.
	 */
	private PointGroup compressStripes(BezierGroup initBezGroup, int compressionRange) {
		PointGroup rtnGroup = PointGroup.makeFromWeightedBezierGroup(initBezGroup);
		CustomArray<BezierPath> paths = initBezGroup.getPaths();
		int pathCount = paths.getLength();
		for (int pathIndex = 0; pathIndex < pathCount; pathIndex++) {
			BezierPath path = paths.get(pathIndex);
			PointSet destSet = rtnGroup.getSet(path.label);
			int numPts = path.totalDistroPoints();
			// Integer division, so with 31 points and a range of 3, (31 - 1) / 3 = 10 stripes. Odd
			// stripe 1 then covers indices 3 to 6.
			int numStripes = ((numPts - 1) / compressionRange);
			IntArray cornerIndices = new IntArray();
			// Records the distro index where each segment starts. The stripe boundaries are
			// checked against these to find corners.
			for (int q = 0; q < path.numPoints; q++) {
				cornerIndices.set(q, path.getPointIndexForSegIndex(q));
			}
			for (int n = 0; n < numStripes; n++) {
				boolean collect = n % 2 == 1;
				
				if (collect) {
					boolean lastStripe = (n == numStripes - 1) ? true : false;
					boolean cornerBegin = cornerIndices.indexOf(n * compressionRange) != Globals.NOT_FOUND;
					boolean cornerEnd = (lastStripe || cornerIndices.indexOf( (n + 1) * compressionRange) != Globals.NOT_FOUND) ? true : false;
					double avgFrac = (cornerBegin ? n : cornerEnd ? n+1 : n + 0.5) / numStripes;
					CGPoint avgPoint = path.getPointAtFrac(avgFrac);
					for (int p = 0; p <= compressionRange; p++) {
						int i = n * compressionRange + p;
						destSet.setPoint(i, avgPoint);
					}
				} else {
					for (int p = 1; p < compressionRange; p++) {
						int i = n * compressionRange + p;
						double frac = Globals.blendFloats( (n - 0.5) / numStripes, (n + 0.5) / numStripes, p / (compressionRange - 1.0));
						CGPoint pt = path.getPointAtFrac(frac);
						destSet.setPoint(i, pt);
					}
				}
			}
		}
		
		
		return rtnGroup;
	}
}
