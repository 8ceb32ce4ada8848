/*
 * Draws a horizontally repeating hill silhouette across a given x window. A single hill profile,
 * taken from a weighted bezier path, is tiled every _unitLength units. It is traced into a filled
 * shape and into a 1.5-wide outline in a color blended from the fill and background colors.
 * renderAtPos clears and redraws both shapes on each call.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zoom.zoomEye;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class ZoomForestHills extends Sprite {
	
	private Shape _fillShape;
	private Shape _blurShape;
	
	private PointSet _hillPoints;
	private double _unitLength;
	private int _fillColor, _blurColor;
	private int _pointsPerSeg;
	
	public ZoomForestHills() { super(); }
	public ZoomForestHills(int fillColr, int bgColr) {
	if (getClass() == ZoomForestHills.class) {
	initializeZoomForestHills(fillColr, bgColr);
	}
}

  protected void initializeZoomForestHills(int fillColr, int bgColr){ super.initializeSprite();
		_fillColor = fillColr;
		_blurColor = ColorTools.blend(_fillColor, bgColr, .6);
		BezierPath hillBez = DataManager.getWeightedBezierPath("End_hills");
		hillBez.zeroPoints();
		
		hillBez.shiftPoints(0, 100);
		_fillShape = new Shape();
		_blurShape = new Shape();
		addChild(_fillShape);
		addChild(_blurShape);
		// The tile width is the largest x of the shifted path, so adjacent copies join end to end.
		_unitLength = hillBez.getMaxX();
		_hillPoints = PointSet.makeFromWeightedBezierPath(hillBez);
		// All points of one tile, walked in full for every repeated segment.
		_pointsPerSeg = _hillPoints.numPoints();
	}
	
	public void renderAtPos(double posX, double posY, double xMin, double xMax, double yMax) {
		CGPoint cPt = Point2d.getTempPoint(posX, posY);
		double minExtend = xMin - posX;
		double maxExtend = xMax - posX;
		
		// range of repeated hill segments covering [xMin, xMax]
		int initSegIndex = Globals.floor(minExtend / _unitLength);
		int maxSegIndex = Globals.floor(maxExtend / _unitLength);
		
		boolean hasBegun = false;
		boolean isDone = false;
		
		CGPoint lastPt = null;
		CGPoint firsPt = null;
		Graphics bg = _blurShape.graphics;
		Graphics fg = _fillShape.graphics;
		fg.clear();
		fg.beginFill(_fillColor);
		bg.clear();
		bg.lineStyle(1.5, _blurColor);
		int numDrawnPts = 0;
		for (int n = initSegIndex; n <= maxSegIndex; n++) {
			for (int p = 0; p < _pointsPerSeg; p++) {
				CGPoint srcCoord = _hillPoints.getPoint(p);
				
				CGPoint transCoord = Point2d.add(cPt, Point2d.getTempPoint(srcCoord.x + (_unitLength * n), srcCoord.y));
				
				// The first point past xMin starts the outline from the previous point, so the
				// line begins left of the window edge.
				if (!hasBegun && transCoord.x > xMin) { 
					hasBegun = true; 
					firsPt = lastPt;
					bg.moveTo(firsPt.x, firsPt.y);
					fg.moveTo(firsPt.x, firsPt.y);
					numDrawnPts++;
				} else {
					// In the last segment, the first point beyond xMax ends the walk; that point
					// is still drawn before the break.
					if (n == maxSegIndex) {
						if (transCoord.x > xMax) {
							isDone = true;
						}
					}
				}
				
				if (hasBegun) { 
					bg.lineTo(transCoord.x, transCoord.y);
					fg.lineTo(transCoord.x, transCoord.y);
					numDrawnPts++;
				} else {
					lastPt = transCoord;
				}
				
				if (isDone) { break; }
			}
			if (isDone) { break; }
		}
		if (numDrawnPts > 1) {
			// close the fill along the bottom edge
			double btmY = yMax;
			// Closes the fill by running along yMax from xMax back to xMin in numDrawnPts − 1
			// steps, then returning to the starting point.
			fg.lineTo(xMax, btmY);
			for (int n = 1; n < numDrawnPts; n++) {
				double prog = (double)n / (numDrawnPts - 1);
				fg.lineTo(xMin * prog + (1 - prog) * xMax, btmY);
			}
			fg.lineTo(xMin, btmY);
			fg.lineTo(firsPt.x, firsPt.y);
		}
	}
}
