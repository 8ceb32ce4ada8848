/*
 * Draws one bird as a set of 3D primitives that hang off a shared anchor point, and poses it from
 * a flight position and a progress value. initializeBirdRender builds the head, body, wings, eye,
 * beak and tail geometry around the anchor, and setPalette colours them. setPos, called each
 * frame, works out velocity from the previous position, sets wing span and flap, and computes
 * heading and pitch. It then relocates every part through three rotation transforms and fills the
 * tail outline into the sprite's own graphics.
 */
package com.melneria.metamorphabet.mirror.Letters.A.birds;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCone;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeMaths;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.creature.SimpleWings;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointPair;

public class BirdRender extends Sprite {

	/**
	 * Position from the previous setPos call; it is read for velocity and heading before being
	 * overwritten.
	 */
	private Vector2d pos;
	public ThreeDeePoint anchorPoint;
	private ThreeDeeCircle head;
	private ThreeDeeCircle body;
	private ThreeDeeCircle tailCurveCircle;
	private ThreeDeeDisc eye;
	private ThreeDeeCone beak;
	private ThreeDeePoint tailPoint;
	private SimpleWings wings;
	private double baseWingSpan;

	/**
	 * Heading in radians, recomputed by every setPos; its sign also picks which side of the head
	 * the eye sits on.
	 */
	private double rote;
	private double bobMax;
	/**
	 * Kept because the tail is redrawn with a fill of this colour on every setPos.
	 */
	private int tailColor;
	private int soundIndex;

	private final static double TOUCH_RAD = 100;

	/**
	 * Reused every frame: trans pitches and turns the body, wingTrans adds extra pitch for the
	 * wings, and headTrans only turns.
	 */
	ThreeDeeTransform headTrans, trans, wingTrans;

	public BirdRender() {
	}

	public BirdRender(int soundIndx) {
		// Only an exact BirdRender initializes here; for a subclass the constructor does nothing
		// and initializeBirdRender must be called separately.
		if (getClass() == BirdRender.class) {
			initializeBirdRender(soundIndx);
		}
	}

	protected void initializeBirdRender(int soundIndx) {
		super.initializeSprite();
		soundIndex = soundIndx;

		// Depth y stays 2000; setPos moves the anchor only in x and z.
		anchorPoint = new ThreeDeePoint(null, 0, 2000, 0);
		anchorPoint.perspex = anchorPoint.y;

		// Every size and offset is multiplied by .8, e.g. head radius 18 becomes 14.4 and body
		// radius 25 becomes 20.
		double scl = .8; //  scaling
		
		head = new ThreeDeeCircle(anchorPoint, 18 * scl);
		addChild(head);
		head.setAX(20 * scl);
		head.setAZ(25 * scl);

		body = new ThreeDeeCircle(anchorPoint, 25 * scl);
		addChild(body);

		// The tail circle and tail point are not added as children; setPos uses them to build the
		// filled tail outline.
		tailCurveCircle = new ThreeDeeCircle(anchorPoint, 15 * scl);
		tailCurveCircle.setAX(-30 * scl);
		tailCurveCircle.setAZ(-5 * scl);

		tailPoint = new ThreeDeePoint(anchorPoint, -50 * scl, 0, -30 * scl);

		baseWingSpan = 60 * scl;
		wings = new SimpleWings(anchorPoint, baseWingSpan, 55 * scl, 12 * scl);
		wings.setAZ(8 * scl);
		addChild(wings.getWing(0));
		addChild(wings.getWing(1));

		eye = new ThreeDeeDisc(head.anchorPoint, 7 * scl, Vector3D.Y_AXIS);
		addChild(eye);
		eye.setColor(0x000000);
		// Distance sqrt(r² - e²) from the head centre puts a disc of radius e on the head's
		// surface; setPos later overwrites this offset.
		eye.setAY(Math.sqrt(head.r * head.r - eye.r * eye.r));

		beak = new ThreeDeeCone(head.anchorPoint, 12 * scl, 24 * scl);
		// Same surface rule: head radius 14.4 and beak radius 9.6 give an offset of about 10.73.
		beak.setAX(Math.sqrt(head.r * head.r - beak.r * beak.r));
		addChild(beak);

		pos = new Vector2d();
		bobMax = 4 * scl;
		
		headTrans = new ThreeDeeTransform();
		trans = new ThreeDeeTransform();
		wingTrans = new ThreeDeeTransform();
		flapOsc = 0;
	}

	public void setTouchActive(boolean boo) {
	}
	@Override
	public boolean hitTestPoint(double tx, double ty) {
		return hitTestPoint(tx, ty, false);
	}
	@Override
	public boolean hitTestPoint(double tx, double ty, boolean shapeFlag) {
		// A touch counts when it is less than TOUCH_RAD (100) from the anchor's projected point in
		// global coordinates.
		CGPoint globalCoords = localToGlobal(anchorPoint.vPoint());
		return Globals.pyt(globalCoords.x - tx, globalCoords.y - ty) < TOUCH_RAD;
	}


	public void setPalette(Palette pal) {
		int colr = pal.getColor("base");
		int eyeColr = pal.getColor("eye");
		int beakColr = pal.getColor("beak");
		
		eye.setColor(eyeColr);
		tailColor = colr;
		head.setColor(colr);
		beak.setColors(colr, beakColr);
		body.setColor(colr);
		wings.setColor(colr);
	}

	public CGPoint getScreenCoords() {
		return anchorPoint.vPoint();
	}
	
	double flapOsc;
	/**
	 * Velocity is the change from the previous call's position, so this must run once per frame
	 * for velocity to mean units per frame.
	 */
	public void setPos(CGPoint newPos, double progVal, boolean isLanded, double takeOffRote, double landingRote) {

		double velX, velY;
		// A landed bird gets zero velocity, so it gets no velocity lean in its heading and no bob.
		if (isLanded) {
			velX = 0;
			velY = 0;
		} else {
			velX = newPos.x - pos.x;
			velY = newPos.y - pos.y;
		}
		double totalVel = Globals.pyt(velX, velY);


		double wingFactor = Curves.easeOut(Curves.easeOut(Curves.scurve(progVal * 2)));
		// Speed is divided by 3 and capped at 1, so 3 units per frame or more gives full bob; 1.5
		// gives easeOut(.5).
		double speedFactor = Curves.easeOut(Globals.min(totalVel / 3, 1));

		// As wingFactor goes from 0 to 1, the flap centre angle moves from PI to PI/2.
		double baseFlapAngle = Math.PI - Math.PI / 2 * wingFactor;
		double flapRange = Math.PI / 3 * Curves.easeOut(wingFactor);
		// The span multiplier .4 + .6 * eased value runs from 40% to 100% of baseWingSpan.
		wings.setWingSpan(baseWingSpan * (.4 + .6 * Curves.easeOut(wingFactor)));
		// With wingFactor 1 the phase gains .4 per frame, so it wraps about every 16 frames,
		// firing one flap sound per wrap at a volume that follows progress.
		flapOsc += .4 * wingFactor;
		if (flapOsc > Math.PI * 2) {
			flapOsc -= Math.PI * 2;
			Globals.fireSoundWithVol("bird.flap.individual", Curves.scurve(progVal * 2));
		}
		wings.setFlap(flapOsc, baseFlapAngle, flapRange);

		// Take-off rotation uses progVal*4 capped at 1, so it is blended by the first quarter of
		// progress; landing rotation starts blending only after progVal passes .5.
		double takeOffFrac = 1 - Curves.scurve(Globals.min(1, progVal * 2 * 2));
		double landingFrac = Curves.scurve(Globals.max(0, (progVal - .5) * 2));
		double roteMod = landingRote * landingFrac + takeOffRote * takeOffFrac;
		// Velocity lean: velX of 5 adds atan2(5, 5) = PI/4. The second term leans by the previous
		// x position.
		rote = Math.atan2(velX, 5) + Math.atan2(pos.x, 1000) + roteMod;

		double progFactor = ( -Curves.scurve(progVal * 2) + .5) * 2;


		// The pitch is PI/4 at progFactor 1, PI/8 at 0 and 0 at -1.
		double tip = Math.PI * progFactor / 4 + Math.PI / 8 * (1 - progFactor);

		// The bob follows the wings' flap phase shifted by PI/4, with amplitude bobMax (3.2) times
		// speedFactor.
		double bobAmt = Math.sin(wings.getFlapOsc() - Math.PI / 4) * bobMax * speedFactor;

		pos.x = newPos.x;
		pos.y = newPos.y;
		anchorPoint.x = pos.x;
		// Screen y is negated into z, with the bob added on top.
		anchorPoint.z = -pos.y + bobAmt;
		anchorPoint.locate();

		headTrans.reset();
		// The head only turns and takes half of the take-off/landing rotation, so it does not
		// pitch with the body.
		headTrans.pushRotation(Globals.roteZ(rote - Math.PI / 2 + roteMod / 2));


		trans.reset();
		trans.pushRotation(Globals.roteY(tip));
		trans.pushRotation(Globals.roteZ(rote - Math.PI / 2));

		//  wings offset
		wingTrans.reset();
		// The wings are pitched PI/8 more than the body.
		wingTrans.pushRotation(Globals.roteY(Math.PI / 8 + tip));
		wingTrans.pushRotation(Globals.roteZ(rote - Math.PI / 2));

		body.customLocate(trans);
		body.render();

		wings.customLocate(trans);
		wings.customRender(wingTrans);

		head.customLocate(trans);
		head.render();

		beak.customLocate(headTrans);
		beak.customRender(headTrans);

		// The eye moves to the side facing the turn: +head.r for negative heading, -head.r
		// otherwise.
		eye.setAY(head.r * (rote < 0 ? 1 : -1));
		eye.customLocate(headTrans);
		eye.customRender(headTrans);

		// The tail point and tail circle must be located before the tangents below are taken from
		// their projected positions.
		tailPoint.customLocate(trans);
		tailCurveCircle.customLocate(trans);
		tailCurveCircle.render();

		// These are the tangents on both sides (+1 and -1) between the body circle and the tail
		// circle; they bound the tail.
		CustomArray < PointPair > tanPts = new CustomArray < PointPair > (new PointPair[] {
				ThreeDeeMaths.getTangentCircleToCircleThreeDee(body, tailCurveCircle, 1),
				ThreeDeeMaths.getTangentCircleToCircleThreeDee(body, tailCurveCircle, -1)
				});

		Graphics g = graphics;
		// Clearing each frame leaves only the current tail. The outline runs from one tangent,
		// curves to the tail tip and curves back along the other tangent.
		g.clear();
		g.beginFill(tailColor);
		g.moveTo(tanPts.get(0).pointA.x, tanPts.get(0).pointA.y);
		g.curveTo(tanPts.get(0).pointB.x, tanPts.get(0).pointB.y, tailPoint.vx, tailPoint.vy);
		g.curveTo(tanPts.get(1).pointB.x, tanPts.get(1).pointB.y, tanPts.get(1).pointA.x, tanPts.get(1).pointA.y);
	}
}
