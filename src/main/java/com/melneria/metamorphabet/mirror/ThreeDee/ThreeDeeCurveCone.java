/*
 * Draws a cone's tip as a filled region. It is bounded by a straight edge between the two tangent
 * points where lines from the tip meet the disc, and by a curve back that bends toward the
 * projected tip. Setup is the cone's own; only the tip drawing differs.
 */
package com.melneria.metamorphabet.mirror.ThreeDee;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Vector3D;

public class ThreeDeeCurveCone extends ThreeDeeCone {
	public ThreeDeeCurveCone() { }
	public ThreeDeeCurveCone(ThreeDeePoint aPt,double r,double lngth,Vector3D orientVec) {
		if (this.getClass() == ThreeDeeCurveCone.class) {
			initializeThreeDeeCurveCone(aPt,r,lngth,orientVec);
		}
	}
	protected void initializeThreeDeeCurveCone(ThreeDeePoint aPt,double r,double lngth,Vector3D orientVec) {
		super.initializeThreeDeeCone(aPt,r,lngth,orientVec);
	}
	public void drawTip() {
		Graphics g = bridge.graphics;
		g.clear();
		CGPoint tanData1 = ThreeDeeMaths.getTangentPointToDiscThreeDee(tipPt, disc,1);
		CGPoint tanData2 = ThreeDeeMaths.getTangentPointToDiscThreeDee(tipPt, disc,-1);
		g.beginFill(tipColor);
		g.moveTo(tanData1.x, tanData1.y);
		g.lineTo(tanData2.x, tanData2.y);
		// The projected tip serves as the curve's control point, and the first tangent point is
		// the end that closes the outline.
		g.curveTo(tipPt.vx, tipPt.vy,tanData1.x, tanData1.y);
		g.endFill();
	}

}
