/*
 * Tracks one pair of 2D points, on the left and right edges of a quad sleeve, at the position
 * given by a named registration point. updateOnFormShift turns that point's bottom-skin progress
 * into a segment index plus a fraction and stores the two sleeve points on each edge around it.
 * updateOnWalk then blends each stored pair by that fraction. Since the stored guide points are
 * the sleeve's own point objects, updateOnWalk follows their later vx, vy values without another
 * lookup, but updateOnFormShift must run first.
 */
package com.melneria.metamorphabet.mirror.Letters.L.lizard;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.custom.TypedHash;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.threeDee.sleeve.ThreeDeeQuadSleeve;
import com.melneria.metamorphabet.mirror.util.IntFloatPair;
import com.melneria.metamorphabet.mirror.util.Vector2d;

public class LizardConnectorPointPair {
	private CustomArray<ThreeDeePoint> _leftGuidePoints;
	private CustomArray<ThreeDeePoint> _rightGuidePoints;
	private double _betweenProg;
	private String _regPtLabel;
	private int _index;
	public CustomArray points;
	private Vector2d _leftPoint;
	private Vector2d _rightPoint;
	public LizardConnectorPointPair() {}
	protected void initializeLizardConnectorPointPair(String regPtLabel) {
		_regPtLabel = regPtLabel;
		_leftGuidePoints = new CustomArray();
		_rightGuidePoints = new CustomArray();
		_leftPoint = new Vector2d();
		_rightPoint = new Vector2d();
	}
	public void updateOnFormShift(LizardModel model, ThreeDeeQuadSleeve form, TypedHash regPointHash) {
		// regPointHash must hold a Vector2d under this pair's label, such as the blended hash from
		// LizardBezierHandler.
		double frac = model.getBtmSkinProgForRegPt((Vector2d) regPointHash.getObject(_regPtLabel));
		// The count passed is the number of points along the edge, one more than the segment
		// count, and _index + 1 is read next, so the index must stay below the last point.
		IntFloatPair indxFrac = ShortCuts.getIndexAndRemainderForProgAndCountBetweenPoints(frac, form.numSegs + 1, false);
		_index = indxFrac.i;
		_betweenProg = indxFrac.f;
		// Edge 0 feeds the left point and edge 3 the right point.
		_leftGuidePoints.set(0, form.getEdgePoints(0).get(_index));
		_leftGuidePoints.set(1, form.getEdgePoints(0).get(_index + 1));
		_rightGuidePoints.set(0, form.getEdgePoints(3).get(_index));
		_rightGuidePoints.set(1, form.getEdgePoints(3).get(_index + 1));
	}
	public void updateOnWalk() {
		_leftPoint.x = Globals.blendFloats( _leftGuidePoints.get(0).vx, _leftGuidePoints.get(1).vx, _betweenProg);
		_leftPoint.y = Globals.blendFloats( _leftGuidePoints.get(0).vy, _leftGuidePoints.get(1).vy, _betweenProg);
		_rightPoint.x = Globals.blendFloats( _rightGuidePoints.get(0).vx, _rightGuidePoints.get(1).vx, _betweenProg);
		_rightPoint.y = Globals.blendFloats( _rightGuidePoints.get(0).vy, _rightGuidePoints.get(1).vy, _betweenProg);
	}
	public Vector2d getPoint(int i) {
		// Any index other than 0 returns the right point.
		return i == 0 ? _leftPoint : _rightPoint;
	}
	public LizardConnectorPointPair(String regPtLabel) {if (getClass() == LizardConnectorPointPair.class) {initializeLizardConnectorPointPair( regPtLabel);}}
	
}
