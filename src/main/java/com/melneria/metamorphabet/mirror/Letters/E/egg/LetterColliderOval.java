/*
 * Variant of the collider whose spoke tips lie on an ellipse, with spokeLength as one radius and
 * spokeLength2 as the other. hitRange follows spokeLength2. Its updateSpokes stretches the second
 * component of each tip and then rotates the tip by -rote, instead of adding rote to the angle.
 */
package com.melneria.metamorphabet.mirror.Letters.E.egg;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Point2d;

public class LetterColliderOval extends LetterCollider {
	
	private double spokeLength2;
	
	public LetterColliderOval() {}
	public LetterColliderOval(double r1, double r2) 		{
		if (getClass() == LetterColliderOval.class) {
			this.initializeLetterColliderOval(r1, r2);
		}
	}
	protected void initializeLetterColliderOval(double r1, double r2)		{
		super.initializeLetterCollider(r1);
		this.spokeLength2 = r2;
		this.hitRange = this.spokeLength2;
	}
	/**
	 * Changes the radii only, and the spokes move at the next updateSpokes inside stepCollision.
	 */
	public void updateSpokeLengths(double r1, double r2) 		{
		this.spokeLength = r1;
		this.spokeLength2 = r2;
		this.hitRange = this.spokeLength2;
	}
	@Override
	protected void updateSpokes() 		{
		// Ratio that stretches the second axis. With r1 20 and r2 40 it is 2, so the spoke at 90°
		// reaches 40.
		double yExt = this.spokeLength2 / this.spokeLength;
		for (int n = 0; n < this.numSpokes; n++) {
			double ang = Math.PI * 2 * (double)n / this.numSpokes;
			CGPoint tipPt = Point2d.getTempPoint(this.spokeLength * Math.cos(ang), this.spokeLength * Math.sin(ang) * yExt);
			tipPt = Point2d.rotate(tipPt, -this.rote);
			this.spokePoints.get(n).x = this.pos.x + tipPt.x;
			this.spokePoints.get(n).y = this.pos.y + tipPt.y;
		}
	}
	
	
}
