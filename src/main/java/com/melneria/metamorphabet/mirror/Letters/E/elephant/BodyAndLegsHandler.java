/*
 * Builds and animates an elephant body, tail and two leg sets on top of ElephantPart's growth
 * state. Initialization scales the body path, fills it once, and builds front and back legs on a
 * floor taken from the globe. addToHostClips splits the far legs into the aft container and the
 * body, tail and near legs into the fore container. Each frame, stepWalk advances both leg sets
 * and customRender places and tilts the body from their bob values, drives the tail and renders
 * the legs. Growth progress sets the tint amount and scales bob and sway.
 */
package com.melneria.metamorphabet.mirror.Letters.E.elephant;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.E.elephant.parts.ElephantLegSet;
import com.melneria.metamorphabet.mirror.Letters.E.elephant.parts.ElephantPart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class BodyAndLegsHandler extends ElephantPart {
	
	private Shape body;
	private ElephantLegSet frontLegs;
	private ElephantLegSet backLegs;
	private DepthContainer _hostClipAft;
	private DepthContainer _hostClipFore;
	private ThreeDeePoint _bodyAnchor;
	private int _bgColor;
	private ElephantTail tail;
	private CGPoint tailCoords;
	private double _walkOffsetX;
	private CGPoint _globeCenter;
	private double _globeRad;
	public boolean isRunning;
	
	public BodyAndLegsHandler() {}
	public BodyAndLegsHandler(CGPoint globeCenter, double globeRad, double footXTilt, DepthContainer hostClipAft, DepthContainer hostClipFore, ThreeDeePoint aPt, double scl, Palette bodyPal, int bgColr, BezierPath bodyPath, BezierPath legPath) 		{
		if (getClass() == BodyAndLegsHandler.class) {
			this.initializeBodyAndLegsHandler(globeCenter, globeRad, footXTilt, hostClipAft, hostClipFore, aPt, scl, bodyPal, bgColr, bodyPath, legPath);
		}
	}
	protected void initializeBodyAndLegsHandler(CGPoint globeCenter, double globeRad, double footXTilt, DepthContainer hostClipAft, DepthContainer hostClipFore, ThreeDeePoint aPt, double scl, Palette bodyPal, int bgColr, BezierPath bodyPath, BezierPath legPath) 		{
		super.initializeElephantPart(aPt);
		double bodyScl = 0.8 * scl;
		double legScl = 0.83 * scl;
		// The body anchor hangs off anchorPoint, offset by -300 and 133 times bodyScl on the first
		// and third axes.
		this._bodyAnchor = new ThreeDeePoint(this.anchorPoint, -300 * bodyScl, 0, 133 * bodyScl);
		this._bgColor = bgColr;
		this._hostClipAft = hostClipAft;
		this._hostClipFore = hostClipFore;
		this._globeCenter = Point2d.match(this._globeCenter, globeCenter);
		this._globeRad = globeRad;
		int baseColr = bodyPal.getColor("base");
		// The floor is the globe's top: a center y of 500 with radius 200 gives 300.
		double floorZ = globeCenter.y - globeRad;
		// The two sets share scale, floor, colours, path and tilt, and differ only in the 1/-1
		// argument, the -150/-475 value and the final 0/0.4 value.
		this.frontLegs = new ElephantLegSet(legScl, 1, floorZ, -150, baseColr, bodyPal.getColor("legsAft"), bgColr, legPath, footXTilt, 0);
		this.backLegs = new ElephantLegSet(legScl, -1, floorZ, -475, bodyPal.getColor("base"), bodyPal.getColor("legsAft"), bgColr, legPath, footXTilt, 0.4);
		// Weighting and scaling change bodyPath itself, and they must come before it is drawn into
		// the body's graphics.
		bodyPath.setDoWeighting(true);
		bodyPath.scalePoints(bodyScl);
		this.body = new Shape();
		this.body.graphics.beginFill(baseColr);
		bodyPath.drawWithPointDistro(this.body.graphics, true);
		this.tailCoords = Point2d.match(this.tailCoords, Point2d.getTempPoint(-190, -90));
		this.tail = new ElephantTail(scl, baseColr);
		this.isAutoGrowing = false;
		this._walkOffsetX = 0;
	}
	public void addToHostClips() 		{
		// Leg 0 of each set goes behind in the aft container, while leg 1 joins the body and tail
		// in the fore container.
		this._hostClipAft.addBgClip(this.backLegs.getLeg(0));
		this._hostClipAft.addBgClip(this.frontLegs.getLeg(0));
		this._hostClipFore.addBgClip(this.body);
		this._hostClipFore.addBgClip(this.tail);
		this._hostClipFore.addBgClip(this.backLegs.getLeg(1));
		this._hostClipFore.addBgClip(this.frontLegs.getLeg(1));
	}
	public void customRender(ThreeDeeTransform trans) 		{
		this._bodyAnchor.locate();
		// The tint amount is 1 minus growth progress, so it falls as the part grows.
		double tintFrac = 1 - this.growCounter.getProg();
		Globals.setObjectTint(this.body, this._bgColor, tintFrac);
		Globals.setObjectTint(this.tail, this._bgColor, tintFrac);
		this.body.setVisible(true);
		double frontBob = this.getFrontBobVal(0) * 10;
		double aftBob = this.getAftBobVal(0) * 10;
		// Raises the body by the mean of both bobs. Bob values of 0.4 and 0.2 become 4 and 2,
		// which gives an offset of 3.
		CGPoint anchorCoords = Point2d.getTempPoint(this._bodyAnchor.vx, this._bodyAnchor.vy + (frontBob + aftBob) / 2);
		this.body.setX(anchorCoords.x);
		this.body.setY(anchorCoords.y);
		// Tilts the body by the bob difference over a 120-unit run. With 4 and 2 that is atan2(2,
		// 120), about 0.95°.
		double bodyRote = Math.atan2((frontBob - aftBob), 120);
		this.body.setRotation(bodyRote / Math.PI * 180);
		// The tail base is tailCoords turned with the body and added to the body position, so the
		// tail follows the tilt.
		this.tail.step(Point2d.add(anchorCoords, Point2d.rotate(this.tailCoords, bodyRote)));
		this.tail.updateRender();
		this.frontLegs.updateRender(this.anchorPoint.vPoint(), tintFrac, this._globeCenter, this._globeRad, this._walkOffsetX);
		this.backLegs.updateRender(this.anchorPoint.vPoint(), tintFrac, this._globeCenter, this._globeRad, this._walkOffsetX);
	}
	public boolean stepWalk(double spd, double liftFactor, double zOffset) 		{
		// Both sets step before the OR is taken, so neither is skipped. The result is true if
		// either set began a new step.
		boolean newStepA = this.frontLegs.step(spd, liftFactor, zOffset);
		boolean newStepB = this.backLegs.step(spd, liftFactor, zOffset);
		return newStepA || newStepB;
	}
	public double getFrontBobVal(double offset) 		{
		// Bob and sway are scaled by Curves.scurve of growth progress, so motion follows the
		// growth.
		return this.frontLegs.getBobVal(offset) * Curves.scurve(this.growCounter.getProg());
	}
	public double getAftBobVal(double offset) 		{
		return this.backLegs.getBobVal(offset) * Curves.scurve(this.growCounter.getProg());
	}
	public double getSwayVal() {
		return this.frontLegs.getSwayVal() * Curves.scurve(this.growCounter.getProg());
	}
	/**
	 * Hands growth to ElephantPart's auto-growth over introLength.
	 */
	public void grow(double introLength) 		{
		this.isRunning = true;
		this.isAutoGrowing = true;
		this.setAutoGrowthLength(introLength);
	}
	/**
	 * Sets progress directly, for callers that drive growth themselves.
	 */
	public void setGrowth(double currProg) 		{
		this.isRunning = true;
		super.setGrowthManually(currProg);
	}
	public void setWalkOffsetX(double val) 		{
		this._walkOffsetX = val;
	}
	
}
