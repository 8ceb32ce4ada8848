/*
 * Pairs a named bezier group with a root point and moves, scales and draws them together so the
 * root stays aligned with the curves. cloneThis copies both the group and the root point.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.letter;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;

public class BezierDisplayData {
	
	public String name;
	public BezierGroup bezierGroup;
	public CGPoint rootPoint;
	
	public BezierDisplayData(String nm, BezierGroup bezGroup, CGPoint rootCoords) {
		if (this.getClass() == BezierDisplayData.class) {
			initializeBezierDisplayData(nm, bezGroup, rootCoords);
		}
	}
	
	protected void initializeBezierDisplayData(String nm, BezierGroup bezGroup, CGPoint rootCoords) {
		name = nm;
		bezierGroup = bezGroup;
		rootPoint = Point2d.match(rootPoint, rootCoords);
	}
	
	public BezierDisplayData() { }
	
	public BezierDisplayData cloneThis() {
		return new BezierDisplayData(name, bezierGroup.cloneThis(), Point2d.copy(rootPoint));
	}
	
	public void draw(Graphics g, int colr) {
		bezierGroup.drawWithPointDistro(g, colr);
	}
	/**
	 * Shifts the curves so the root sits at the origin, draws, then shifts them back, leaving the
	 * group where it started.
	 */
	public void drawToRoot(Graphics g, int colr) {
		bezierGroup.shiftPoints(-rootPoint.x, -rootPoint.y);
		bezierGroup.drawWithPointDistro(g, colr);
		bezierGroup.shiftPoints(rootPoint.x, rootPoint.y);
	}
	
	public CGPoint getCenterPoint() {
		return bezierGroup.getBounds().getCenterPoint();
	}
	
	/**
	 * The root is scaled by the same factor as the points so it stays in step with the curves.
	 */
	public void scale(double scl) {
		bezierGroup.scalePoints(scl);
		rootPoint = Point2d.match(rootPoint, Point2d.scale(rootPoint, scl));
	}
	
	/**
	 * Moves curves and root so the bounds centre lands on the origin, e.g. a centre at (30, 40)
	 * shifts everything by (-30, -40).
	 */
	public void center() {
		CGPoint centerPt = getCenterPoint();
		shift(-centerPt.x, -centerPt.y);
	}
	
	public void shift(double tx, double ty) {
		bezierGroup.shiftPoints(tx, ty);
		rootPoint.x += tx;
		rootPoint.y += ty;
	}
	
	public BezierGroup getBezierClone() {
		return bezierGroup.cloneThis();
	}
	
}
