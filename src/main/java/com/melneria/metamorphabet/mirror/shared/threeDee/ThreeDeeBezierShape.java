/*
 * Turns a Bezier path into a flat filled outline in 3D space and draws its projection on each
 * render. Initialization samples every distributed path point into a point set around the anchor,
 * placing path x along one axis vector and path y along the other. customRender locates those
 * points with the transform and picks a fill colour: one colour for both faces, or one chosen by
 * the visible winding direction. It adds a stroke scaled by anchor depth when both colour and
 * weight are set, then traces the projected outline. The setters change colour and line state that
 * only the next render reads.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.ThreeDeePointSet;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeElement;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeUtil;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class ThreeDeeBezierShape extends ThreeDeeElement {
	ThreeDeePointSet _points;
	private BezierPath _bezierPath;
	private double _lineWeight;
	private int _lineColor;
	private boolean _bothSidesSameColor;
	private IntArray _fillColors;

	public ThreeDeeBezierShape () {
	}


    public ThreeDeeBezierShape(ThreeDeePoint aPoint, BezierPath bezPath, Vector3D xAxis, Vector3D yAxis) {
		super();
		// The initializer runs only when the runtime class is exactly this one, so a subclass
		// constructor does not reach it through here.
		if (getClass() == ThreeDeeBezierShape.class) {
			initializeThreeDeeBezierShape(aPoint, bezPath, xAxis, yAxis);
			}
    }

	protected void initializeThreeDeeBezierShape(ThreeDeePoint aPoint, BezierPath bezPath, Vector3D xAxis, Vector3D yAxis) {
		super.initializeThreeDeeElement(aPoint);
		_bezierPath = bezPath;
		_points = ThreeDeePointSet.make(anchorPoint, bezPath.totalDistroPoints(), true);
		for (int n = 0; n < bezPath.totalDistroPoints(); n++) {
			CGPoint bezPt = bezPath.getPointAtDistroIndex(n, true);
			ThreeDeePoint pt = _points.get(n);
			// Path x is applied along xAxis and path y along yAxis, so the outline lies in the
			// plane spanned by those two vectors.
			pt.setCoord(xAxis, bezPt.x);
			pt.setCoord(yAxis, bezPt.y);
			}
		_lineWeight = 0.0;
		// -1 means no line colour; customRender strokes only when the colour is not -1 and the
		// weight is above zero.
		_lineColor = -1;
		_fillColors = new IntArray(0xffffff, 0xffffff);
		_bothSidesSameColor = true;
		}

	public void customRender(ThreeDeeTransform trans) {
		_points.customLocate(trans);
		Graphics g = graphics;
		g.clear();
		if (_bothSidesSameColor) {
			g.beginFill(_fillColors.get(0));
			} else {
			// A winding direction of -1 selects fill colour 0, and any other result selects colour
			// 1, so each face of the shape shows its own colour.
			g.beginFill(_fillColors.get(ThreeDeeUtil.getVizWindingDir(_points) != -1 ? 1 : 0));
			}
		if (_lineColor != -1 && (_lineWeight > 0.0)) {
			// Stroke width grows with anchor depth; for example, weight 2 at depth 0.5 gives a
			// width of 1.
			g.lineStyle(_lineWeight * anchorPoint.depth, _lineColor);
			}
		int lastIndex = _points.getLength() - 1;
		// The pen starts at the last point and then visits every point from index 0, so the final
		// lineTo returns to the start and closes the outline.
		ThreeDeePoint basePt = _points.get(lastIndex);
		g.moveTo(basePt.vx, basePt.vy);
		int count = _points.getLength();
		for (int pointIndex = 0; pointIndex < count; pointIndex++) {
			ThreeDeePoint pt = _points.get(pointIndex);
			g.lineTo(pt.vx, pt.vy);
			}
		}

	public void setLineWeight(double val) {
		_lineWeight = val;
		// Giving a weight while no colour is set defaults the line to 0xffffff, which lets the
		// stroke pass the check in customRender.
		if (_lineColor == -1) {
			_lineColor = 0xffffff;
			}
		}

	public void setLineColor(int colr) {
		_lineColor = colr;
		}

	public void setColor(int colr) {
		_fillColors.set(0, colr);
		_fillColors.set(1, colr);
		_bothSidesSameColor = true;
		}

	public void setColors(int colrA, int colrB) {
		_fillColors.set(0, colrA);
		_fillColors.set(1, colrB);
		_bothSidesSameColor = false;
		}

	public ThreeDeePoint getPoint(int i) {
		return _points.get(i);
		}


	}
