/*
 * Draws a filled band whose top edge comes from the weighted bezier path "P_paradeBG", scaled so
 * its widest x matches the stage width and raised by 50 units. stepScroll advances a horizontal
 * scroll offset and moves each point that has passed it to the end of the set, one stage width
 * further right, so the outline repeats without end. render draws the outline relative to that
 * offset and centred on x = 0, adds wrapped copies of the end points at both sides, and closes the
 * fill along y = 0. setShiftY moves the whole outline vertically.
 */
package com.melneria.metamorphabet.mirror.Letters.P.parade;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class ParadeTreesBezier extends Shape {

	private double _scrollX;
	private double _shiftY;
	private double _stageWidth;
	
	private PointSet _points;
	
	private int _fillColor;
	
	public ParadeTreesBezier() {	}
	public ParadeTreesBezier(int colr, double stageWidth) {
		super();
		if (getClass() == ParadeTreesBezier.class) {
			initializeParadeTreesBezier(colr, stageWidth);
		}
	}
	protected void initializeParadeTreesBezier(int colr, double stageWidth) {
		super.initializeShape();
		_fillColor = colr;
		BezierPath bezPath = DataManager.getWeightedBezierPath("P_paradeBG");
		if (Globals.iPadEquivalent > 2) {
			bezPath.roundDistroToScale(2.0);
		}		
		bezPath.zeroPoints();
		// Scale factor that maps the path's largest x onto the stage width, e.g. stageWidth 1024
		// and max x 512 give 2.
		double scl = stageWidth / bezPath.getMaxX();
		bezPath.scalePoints(scl);
		bezPath.shiftPoints(0.0, -50.0);
		_points = PointSet.makeFromWeightedBezierPath(bezPath);
		
		_scrollX = 0.0;
		_shiftY = 0.0;
		_stageWidth = stageWidth;
	}
	public void stepScroll(double spd) {
		_scrollX += spd;
		// recycle points that scrolled off the left edge to the right end
		while (_points.getPoint(0).x < _scrollX) {
			CGPoint pt = _points.getPoint(0);
			_points.removePoint(0);
			// The recycled point goes to the end of the set, one stage width further right, e.g.
			// with stageWidth 1000 a point at x 5 returns at 1005.
			_points.addPoint(Point2d.getTempPoint(pt.x + _stageWidth, pt.y));
		}
	}
	public void setShiftY(double val) {
		_shiftY = val;
	}
	public void render() {
		Graphics g = graphics;
		g.clear();
		g.beginFill(_fillColor);
		
		int numPts = _points.numPoints();
		CGPoint firstPt = _points.getPoint(0);
		CGPoint lastPt = _points.getPoint(numPts - 1);
		// Starts at the last point moved one stage width left, so the band begins before the first
		// point and the left edge has no gap.
		g.moveTo(lastPt.x - _scrollX - _stageWidth - (_stageWidth / 2), lastPt.y + _shiftY);
		for (int n = 0; n < numPts; n++) {
			CGPoint pt = _points.getPoint(n);
			g.lineTo(pt.x - _scrollX - (_stageWidth / 2), pt.y + _shiftY);
		}
		// The first point moved one stage width right closes the tile on the right side.
		g.lineTo(firstPt.x - _scrollX + _stageWidth - (_stageWidth / 2), firstPt.y + _shiftY);
		// Runs back along y = 0 from +stageWidth/2 to one step past -stageWidth/2 (n reaches
		// numPts + 1) to form the bottom of the fill.
		for (int n = 0; n <= numPts + 1; n++) {
			g.lineTo(_stageWidth - (_stageWidth * n / numPts) - (_stageWidth / 2), 0.0);
		}
	}

}
