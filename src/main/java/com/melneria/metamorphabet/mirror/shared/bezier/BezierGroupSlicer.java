/*
 * Builds one BezierShapeSlicerVertical per path of a group and gathers their outputs. At
 * construction each slicer's top set goes into the left PointGroup and its bottom set into the
 * right PointGroup, both under the path's label, and its point count is pushed in path order.
 * updateFromGroup later re-slices each existing slicer in place from a group's paths, matched by
 * label, so construction must come first.
 */
package com.melneria.metamorphabet.mirror.shared.bezier;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.TypedHash;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.point2d.PointGroup;

//slices each path of a BezierGroup with a vertical slicer, keyed by the path's label

public class BezierGroupSlicer {
	
		private TypedHash<BezierShapeSlicerVertical> _slicers;
		private PointGroup _pointGroupLeft;
		private PointGroup _pointGroupRight;
		
		IntArray ptCounts;
	
	public BezierGroupSlicer() {
	}
	public BezierGroupSlicer(BezierGroup bezGroup, int numPtsPerSection) {
		if (getClass() == BezierGroupSlicer.class) {
			initializeBezierGroupSlicer(bezGroup, numPtsPerSection);
		}
	}
	protected void initializeBezierGroupSlicer(BezierGroup bezGroup, int numPtsPerSection) {
		// Turns weighting off on the caller's group, a change that outlives this call.
		bezGroup.setDoWeighting(false);
		
		_slicers = new TypedHash<>();
		ptCounts = new IntArray();
		
		_pointGroupLeft = new PointGroup();
		_pointGroupRight = new PointGroup();
		
		CustomArray<BezierPath> paths = bezGroup.getPaths();
		int count = paths.getLength();
		for (int i = 0; i < count; i++) {
			BezierPath shape = paths.get(i);
			BezierShapeSlicerVertical slicer = new BezierShapeSlicerVertical(shape, numPtsPerSection);
			
			_slicers.addObject(shape.label, slicer);
			ptCounts.push(slicer.getNumPoints());
			_pointGroupLeft.addSet(shape.label, slicer.getPointSetTop());
			_pointGroupRight.addSet(shape.label, slicer.getPointSetBottom());
		}
	}
	
	public void updateFromGroup(BezierGroup group) {
		CustomArray<BezierPath> paths = group.getPaths();
		int count = paths.getLength();
		for (int i = 0; i < count; i++) {
			BezierPath shape = paths.get(i);
			// Each path label here is expected to match one registered at construction.
			BezierShapeSlicerVertical slicer = _slicers.getObject(shape.label);
			slicer.updateFromPath(shape);
		}
	}
	
	public CustomArray getShapeSlicers() {
		return _slicers.getAllObjects();
	}
	
	/**
	 * Counts follow the construction group's path order, one per path.
	 */
	public IntArray getPointCounts() {
		return ptCounts;
	}
	
	public PointGroup getPointsLeft() {
		return _pointGroupLeft;
	}
	
	public PointGroup getPointsRight() {
		return _pointGroupRight;
	}
}
