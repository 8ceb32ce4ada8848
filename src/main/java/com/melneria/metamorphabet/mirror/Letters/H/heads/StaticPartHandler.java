/*
 * Draws a filled shape from a Bezier path that never moves on its own. The initializer stores the
 * fill colour, a point-count multiplier and the path, and redraw clears the graphics, starts the
 * fill, sets the first vertex and traces the path.
 */
package com.melneria.metamorphabet.mirror.Letters.H.heads;

import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.VertexData;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class StaticPartHandler extends Shape
{
	
	private int _color;
	private int _numPoints;
	private BezierPath _bezierPath;
	
	public boolean animationPhaseOnly;
	
	public StaticPartHandler () {
		
	}
	
	public StaticPartHandler (int colr, int numPts, BezierPath bezPathObj) {
		
		// subclasses run their own initializer
		if (getClass() == StaticPartHandler.class) {
			initializeStaticPartHandler(colr, numPts, bezPathObj);
		}
		
	}
	
	protected void initializeStaticPartHandler (int colr, int numPts, BezierPath bezPathObj) {
		super.initializeShape();
		_color = colr;
		_numPoints = numPts;
		_bezierPath = bezPathObj;
	}
	
	public void redraw () {
		Graphics g = this.graphics;
		g.clear();
		g.beginFill(_color);
		// The start vertex and the drawn count both scale the path's own point count by
		// _numPoints; e.g. 8 path points, multiplier 4 and start fraction 0.5 start at vertex 16
		// of 32.
		VertexData.setFirstVertex(g, _bezierPath.initialVertexFrac * _bezierPath.numPoints * _numPoints);
		_bezierPath.simpleDraw(g, _bezierPath.numPoints * _numPoints);
	}
	
}
