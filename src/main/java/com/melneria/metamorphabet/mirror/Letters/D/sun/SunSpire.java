/*
 * One sun spire: a two-segment inverse-kinematic chain rooted at a point on the sun's rim, redrawn
 * every frame as a filled, tapered, curved shape. The constructor fixes the base angle, radius,
 * length and width. Each call to stepAndRender advances the chain's waving bend, moves its base
 * with the sun, adds the sun's velocity, steps the chain and redraws the outline. The fill colour
 * stays 0 until setColor is called.
 */
package com.melneria.metamorphabet.mirror.Letters.D.sun;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.mirror.shared.physics.inKin.InKinChain;
import com.melneria.metamorphabet.mirror.util.Vector2d;

public class SunSpire extends Shape {
	
	
	private int _color;
	
	private double baseAngle;
	private CGPoint baseOffset;
	private double baseRad;
	private double baseWidth;
	private double osc;
	private InKinChain inkinChain;

	protected void initializeSunSpire (double baseR, double baseL, double baseW, double baseAng, double initOsc) {
		super.initializeShape();
		baseAngle = baseAng;
		baseRad = baseR;
		// Root point on the sun's rim relative to its centre: radius 82 at angle 0 gives (82,0).
		baseOffset = Point2d.match(baseOffset, Point2d.getTempPoint(Math.cos(baseAng) * baseR, Math.sin(baseAng) * baseR));
		baseWidth = baseW;
		// A random starting phase in [0,1) keeps the spires from waving in step.
		osc = Math.random();
		inkinChain = new InKinChain(0, 0);
		// Two equal segments, each half the spire length; the first points along the base angle
		// and the second starts unbent.
		inkinChain.addNode(baseL / 2, baseAng);
		inkinChain.addNode(baseL / 2, 0);
		inkinChain.springFactor = 0.0125;
		inkinChain.gravMag = 0.001;
	}
	
	
	public void setColor (int colr) {
		_color = colr;
	}
	
	
	public void stepAndRender (CGPoint cPos, CGPoint cVel, double speedScl) {
		// At speedScl 3, osc gains 0.015 per step, so one full wave of cos(osc·2π) takes about 67
		// steps.
		osc += 0.005 * speedScl;
		inkinChain.setBendAngle(1, (Math.cos(osc * (Math.PI * 2)) * (Math.PI / 12)));
		inkinChain.setBaseCoords(baseOffset.x + cPos.x, baseOffset.y + cPos.y);
		// Feeds in a small share of the sun's velocity so the spires trail behind its motion.
		inkinChain.addGlobalVel(cVel, 0.02);
		inkinChain.step();
		Graphics g = graphics;
		// The whole shape is redrawn every frame, so the previous drawing is cleared first.
		g.clear();
		g.beginFill(_color);
		CustomArray<Vector2d> posNodes = inkinChain.updatePositionNodes();
		// half-widths perpendicular to the base and to the mid-segment bend
		CGPoint offset0 = Point2d.rotate(Point2d.getTempPoint(baseWidth), baseAngle + Math.PI * 0.5);
		// midAng lies halfway between the base angle and the first segment's bend angle.
		double midAng = baseAngle + (Globals.getAngleDiff(inkinChain.getBendAngle(0), baseAngle) / 2);
		CGPoint offset1 = Point2d.rotate(Point2d.getTempPoint(baseWidth / 2), Math.PI * 0.5 + (midAng));
		g.moveTo(inkinChain.baseCoords.x + offset0.x, inkinChain.baseCoords.y + offset0.y);
		Vector2d node0 = posNodes.get(0), node1 = posNodes.get(1);
		// The outline runs from one side of the base, curves to the tip node, then returns along
		// the other side to the opposite base corner.
		g.curveTo(node0.x + offset1.x, node0.y + offset1.y, node1.x, node1.y);
		g.curveTo(node0.x - offset1.x, node0.y - offset1.y, inkinChain.baseCoords.x - offset0.x, inkinChain.baseCoords.y - offset0.y);
	}
	
	
	public SunSpire() {
	}

	public SunSpire(double baseR, double baseL, double baseW, double baseAng, double initOsc) {
		if (getClass() == SunSpire.class) {
			initializeSunSpire(baseR, baseL, baseW, baseAng, initOsc);
		}
	}
}
