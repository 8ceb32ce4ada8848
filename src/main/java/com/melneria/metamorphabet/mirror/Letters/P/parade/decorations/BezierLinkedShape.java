/*
 * Fills the outline of a bezier path it keeps as a reference, using cubic curves, with an optional
 * stroke; the shape only changes when redraw is called, so callers must call it again after the
 * path's points move.
 */
package com.melneria.metamorphabet.mirror.Letters.P.parade.decorations;

import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class BezierLinkedShape extends Shape {


	private BezierPath _linkedPath;
	private int _color;
	private double _lineThickness;
	private int _lineColor;
	public BezierLinkedShape() {	}
	public BezierLinkedShape(BezierPath linkedPath, int colr, double lineThick, int lineColr) {
		super();
		if (getClass() == BezierLinkedShape.class) {
			initializeBezierLinkedShape(linkedPath, colr, lineThick, lineColr);
		}
	}
	protected void initializeBezierLinkedShape(BezierPath linkedPath, int colr, double lineThick, int lineColr) {
		_linkedPath = linkedPath;
		_color = colr;
		_lineThickness = lineThick;
		_lineColor = lineColr;
		super.initializeShape();
	}
	public void redraw() {
		graphics.clear();
		graphics.beginFill(_color);
		// A thickness of zero or below gives a fill with no outline.
		if (_lineThickness > 0) {
			graphics.lineStyle(_lineThickness, _lineColor);
		}
		_linkedPath.drawWithCubicCurves(graphics);
	}
}
