/*
 * A ThreeDeeOval whose buildShape replaces the oval outline with a filled arc drawn through
 * DrawUtil. It uses the same guarded constructor and initializer chain as the other parts.
 */
package com.melneria.metamorphabet.mirror.Letters.N.neighbors;

import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeOval;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.DrawUtil;

public class ThreeDeeNeighborBody extends ThreeDeeOval {

	public ThreeDeeNeighborBody() {
	}
	public ThreeDeeNeighborBody(ThreeDeePoint aPt, double r, double r2) {
		this(aPt, r, r2, null);
	}
	public ThreeDeeNeighborBody(ThreeDeePoint aPt, double r, double r2, Vector3D orientVec) {
		if (this.getClass() == ThreeDeeNeighborBody.class) {
			initializeThreeDeeNeighborBody(aPt, r, r2, orientVec);
		}
	}
	protected void initializeThreeDeeNeighborBody(ThreeDeePoint aPt, double r, double r2) {
		initializeThreeDeeNeighborBody(aPt, r, r2, null);
	}
	protected void initializeThreeDeeNeighborBody(ThreeDeePoint aPt, double r, double r2, Vector3D orientVec) {
		super.initializeThreeDeeOval(aPt, r, r2, orientVec);
	}
	/**
	 * Clears the graphics and fills an arc starting at −π/2 with extent π and the fixed 36 and 50
	 * arguments, not the radii given to the constructor.
	 */
	@Override
	protected void buildShape(int colr) {
		Graphics g = graphics;
		g.clear();
		g.beginFill(colr);
		DrawUtil.drawArc(g, -Math.PI/2, Math.PI, 36, 50);
	}
}
