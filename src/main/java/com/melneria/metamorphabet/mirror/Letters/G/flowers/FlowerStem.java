/*
 * Draws a flower stem as a curve from a fixed floor point toward the flower head. The floor and
 * end points are placed through the local transform. Two points set behind the end point on z are
 * placed through a stored head transform, so the curve's bend follows the head. render adds to the
 * shared shape's graphics without clearing it.
 */
package com.melneria.metamorphabet.mirror.Letters.G.flowers;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.LineScaleMode;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class FlowerStem {
	private ThreeDeePoint _floorPoint;
	private ThreeDeePoint _endPoint;
	private ThreeDeePoint _normalPoint;
	private ThreeDeePoint _connectPoint;
	private Shape _drawShape;
	private int _drawColor;
	private ThreeDeeTransform _headTrans;
	
	public FlowerStem() {  }
	
	public FlowerStem(ThreeDeePoint aPt, double baseX, double baseY, Shape drawShape, int colr) {  if (getClass() == FlowerStem.class) {  initializeFlowerStem(aPt, baseX, baseY, drawShape, colr);  }  }
	protected void initializeFlowerStem(ThreeDeePoint aPt, double baseX, double baseY, Shape drawShape, int colr) {
		_drawShape = drawShape;
		_drawColor = colr;
		_floorPoint = new ThreeDeePoint(aPt, baseX, baseY, 0);
		_endPoint = new ThreeDeePoint(aPt);
		// Children of the end point at z -25 and -150, so they move with it.
		_connectPoint = new ThreeDeePoint(_endPoint, 0, 0, -25);
		_normalPoint = new ThreeDeePoint(_endPoint, 0, 0, -150);
		_headTrans = new ThreeDeeTransform();
	}
	
	public void render(ThreeDeeTransform lokeTrans, ThreeDeeTransform headTrans, boolean updateHeadTrans, Point3d endPos, double fade) {
		if (updateHeadTrans) {
			// When false, the last matched head transform is kept, so the head-relative points do
			// not follow new head movement.
			_headTrans.matchTransform(headTrans);
		}
		_endPoint.x = endPos.x;
		_endPoint.y = endPos.y;
		_endPoint.z = endPos.z;
		
		_floorPoint.customLocate(lokeTrans);
		_endPoint.customLocate(lokeTrans);
		_normalPoint.customLocate(_headTrans);
		_connectPoint.customLocate(_headTrans);
		_drawShape.graphics.lineStyle(8, _drawColor, fade, false, LineScaleMode.NORMAL, false, false);
		_drawShape.graphics.moveTo(_floorPoint.vx, _floorPoint.vy);
		// Higher device tiers sample the curve more finely: 13, 9, 7 or 5 points.
		int numCurvePts = (Globals.iPadEquivalent >= 5) ? 13 : (Globals.iPadEquivalent >= 4) ? 9 : (Globals.iPadEquivalent >= 3) ? 7 : 5;
		_drawShape.graphics.curveTo(_normalPoint.vx, _normalPoint.vy, _connectPoint.vx, _connectPoint.vy, numCurvePts);
	}
	
	
	//  FLOWER STEM
}
