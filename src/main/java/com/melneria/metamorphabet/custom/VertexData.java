/*
 * Static helpers that pass the render start vertex and focal settings on to a Graphics object.
 */
package com.melneria.metamorphabet.custom;

import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class VertexData {

	public VertexData() {

	}

	public static void setFirstVertexFracFromBezierPath(Graphics graphics, BezierPath bez) {
		// Floors the total point count times initialVertexFrac and wraps it with modulo; for
		// example, 100 points at 0.25 gives 25, and at 1.0 gives 0.
		graphics.setFirstRenderVertex((int) Math.floor(bez.totalDistroPoints() * bez.initialVertexFrac) % bez.totalDistroPoints());
	}

	public static void setFirstVertex(Graphics graphics, int i) {
		graphics.setFirstRenderVertex(i);
	}
	public static void setFirstVertex(Graphics graphics, double i) {
		// The cast truncates toward zero, so 2.9 becomes 2.
		graphics.setFirstRenderVertex((int)i);
	}

	public static void setDrawToCenter(Graphics graphics) {
		graphics.setDrawToCenter();
	}

	public static void setCustomFocalPoint(Graphics graphics, CGPoint point) {
		graphics.setFocalCoords(point);
	}

}
