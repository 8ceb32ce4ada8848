/*
 * A draggable sun made of a white disc, 24 spires in two layers and two 3D eyes, moved by a simple
 * velocity model. When it is not held, its velocity springs toward targetPos, which setIntroProg
 * and setOutroProg interpolate along the path from the initial point to the middle point to the
 * end point. While it is dragged, it chases the touch point instead. Each frame, step advances the
 * touch counter, moves the disc and eyes, scales the sprite, updates every spire and lets midPos
 * drift. The touch handler reaches initDrag and endDrag by name, and these fire the pickup and
 * release callbacks.
 */
package com.melneria.metamorphabet.mirror.Letters.D.sun;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class Sun extends Sprite {
	
	private int numSpires;
	private Sprite spireLayerA;
	private Sprite spireLayerB;
	private CustomArray<SunSpire> spires;
	private Sprite eyeShell;
	private CustomArray<ThreeDeeDisc> eyes;
	/**
	 * Counts up while the sun is dragged and down otherwise; its progress drives the eye wobble,
	 * the growth in scale and SunHandler's rise value.
	 */
	public ProgCounter touchCounter;
	private double _rad;
	
	
	public Shape form;
	private Vector2d vel;
	public Vector2d pos;
	private Vector2d targetPos;
	private Vector2d initPos;
	/**
	 * midPos can coast with midPosVel after matchMidPosToCurrentPos, and that velocity decays by
	 * 0.9 per step.
	 */
	private Vector2d midPos;
	private Vector2d midPosVel;
	private Vector2d endPos;
	
	/**
	 * Phase of the idle eye wobble, advanced 0.03 per step.
	 */
	private double roteOsc;
	
	TouchHandler touchHandler;
	private Invoker onTouchCallback, onReleaseCallback;
	
	
	protected void initializeSun (double rad, Invoker onSunPickup, Invoker onSunRelease, CGPoint initPt, CGPoint midPt, CGPoint endPt) {
		roteOsc = 0;
		super.initializeSprite();
		pos = new Vector2d();
		vel = new Vector2d();
		targetPos = new Vector2d();
		initPos = new Vector2d();
		midPos = new Vector2d();
		midPosVel = new Vector2d();
		endPos = new Vector2d();
		form = new Shape();
		_rad = rad;
		form.graphics.beginFill(0xffffff);
		form.graphics.drawCircle(0, 0, rad);
		onTouchCallback = onSunPickup;
		onReleaseCallback = onSunRelease;
		// setPath writes into the vectors created above, so it must come after them.
		setPath(initPt, midPt, endPt);
		
		numSpires = 24;
		spires = new CustomArray<SunSpire>();
		double baseW = 18;
		spireLayerA = new Sprite();
		spireLayerB = new Sprite();
		// even spires go to the front layer, odd ones behind
		for (int n = 0; n < numSpires; n++) {
			// With rad 85 each spire sits on radius 82 with length about 56.7 and width 18, and
			// spire 6 points at angle pi/2.
			SunSpire newSpire = new SunSpire(_rad - 3, _rad / 1.5, baseW, ((double)n / numSpires) * Math.PI * 2, (n % 2 == 0) ? 0.25 : 0);
			if (n % 2 == 0) {
				spireLayerB.addChild(newSpire);
			} else {
				spireLayerA.addChild(newSpire);
			}
			spires.push(newSpire);
		}
			
		eyeShell = new Sprite();
		
		eyes = new CustomArray<ThreeDeeDisc>();
		double eyeRad = 20;
		ThreeDeePoint eyeAnchor = new ThreeDeePoint(null, 0, 1000, 0);
		// Both eyes share this one anchor, which is located once here.
		eyeAnchor.perspex = 1000;
		eyeAnchor.locate();
		for (int n = 0; n < 2; n++) {
			ThreeDeeDisc newEye = new ThreeDeeDisc(eyeAnchor, eyeRad);
			// place the eye on the sphere surface so its rim touches the face edge
			newEye.setAX(Math.sqrt((rad * rad) - (eyeRad * eyeRad)));
			eyes.push(newEye);
			eyeShell.addChild(newEye);
		}
		
		// Stacking order runs back spires, front spires, face, then eyes on top.
		addChild(spireLayerA);
		addChild(spireLayerB);
		addChild(form);
		addChild(eyeShell);
		
		touchCounter = new ProgCounter(15);
		
		// The handler's callbacks are looked up by the names initDrag and endDrag, so renaming
		// those methods breaks dragging.
		touchHandler = new TouchHandler(this, TouchInterface.fromDispObj(this), new Invoker(this, "initDrag", false, 1), new Invoker(this, "endDrag", false, 1));
	}
	
	
	public void updatePalette (Palette pal) {
		Globals.setObjectColor(form, pal.getColor("base"));
		int spireColorA = pal.getColor("spireA");
		int spireColorB = pal.getColor("spireB");
		SunSpire spire;
		for (int n = 0; n < numSpires; n++) {
			spire = spires.get(n);
			// Even spires take spireA and odd spires take spireB, matching their layer split.
			spire.setColor((n % 2 == 0) ? spireColorA : spireColorB);
		}
		Globals.setObjectColor(eyeShell, pal.getColor("eye"));
	}
	
	
	public void initDrag (TouchTracker touch) {
		Globals.fireSound("sun.touch");
		// Stores the gap between the sun and the finger so grabbing off centre doesn't make the
		// sun jump: a sun at (0,65) touched at (10,80) gets the offset (-10,-15).
		touch.setOffset(pos.x - touch.getCoords().x, pos.y - touch.getCoords().y);
		onTouchCallback.invokeAndClear();
	}
	
	
	public void endDrag (TouchTracker touch) {
		// The release callback fires only while the sun is visible.
		if (getVisible()) {
			onReleaseCallback.invokeAndClear();
		}
	}
	
	
	public void matchMidPosToCurrentPos () {
		midPos.x = pos.x;
		midPos.y = pos.y;
		midPosVel.x = vel.x;
		midPosVel.y = vel.y;
	}
	
	
	@Override
	public boolean hitTestPoint (double tx, double ty) {
		return hitTestPoint(tx, ty, false);
	}
	
	@Override
	public boolean hitTestPoint (double tx, double ty, boolean shapeFlag) {
		// An invisible sun is never hit, whatever shapeFlag is.
		return (!getVisible()) ? false : form.hitTestPoint(tx, ty, shapeFlag);
	}
	
	
	
	public void step (double forceSpin) {
		boolean isDragging = touchHandler.isEngaged();
		touchCounter.step((isDragging) ? 1 : -1);
		if (isDragging) {
			// ease the touch offset so the sun settles slightly above the finger
			CGPoint blendedOffset = Point2d.blend(touchHandler.getCurrTracker().getOffset(), Point2d.getTempPoint(0, -50), 0.1);
			touchHandler.getCurrTracker().setOffset(blendedOffset.x, blendedOffset.y);
			CGPoint localCoords = touchHandler.getCoords();
			// Setting velocity to half the gap closes half the remaining distance each frame: a 40
			// unit gap moves the sun 20.
			vel.x = (localCoords.x - pos.x) / 2;
			vel.y = (localCoords.y - pos.y) / 2;
		} else {
			// Spring toward the target at 1/30 of the gap, with 0.95 damping so the sun settles
			// instead of orbiting.
			vel.x += (targetPos.x - pos.x) / 30;
			vel.y += (targetPos.y - pos.y) / 30;
			vel.scale(0.95);
		}
		Globals.rollingSound("sun.move", Globals.zeroToOne(Point2d.getMag(vel.toPoint()) * 0.1));
		pos.plus(vel);
		// Only the disc and eyes are positioned here; spires are placed through stepAndRender
		// using pos.
		form.setX(pos.x);
		form.setY(pos.y);
		eyeShell.setX(pos.x);
		eyeShell.setY(pos.y);
		roteOsc += 0.03;
		double touchFrac = Curves.scurve(touchCounter.getProg());
		ThreeDeeDisc eye;
		for (int n = 0; n < 2; n++) {
			eye = eyes.get(n);
			int dir = Globals.binDir(n);
			ThreeDeeTransform eyeTrans = new ThreeDeeTransform();
			// binDir(n) gives the two eyes opposite tilts; the wobble of up to pi/16 fades out as
			// touchFrac nears 1, and forceSpin is added on top.
			eyeTrans.pushRotation(Globals.roteZ(((Math.PI / 9) * dir) - (Math.PI * 0.5)));
			eyeTrans.pushRotation(Globals.roteY((Math.PI / 16) * dir));
			eyeTrans.pushRotation(Globals.roteZ(((Math.PI / 16) * Math.sin(roteOsc) * (1 - touchFrac)) + forceSpin));
			eye.customLocate(eyeTrans);
			eye.customRender(eyeTrans);
		}
		double sizeScl = Curves.scurve(Curves.easeOut(touchCounter.getProg()));
		// Grows the sprite from 1 to 1.15 as the touch counter fills.
		double scale = 1 + 0.15 * sizeScl;
		setScaleX(scale);
		setScaleY(scale);
		int spireCount = spires.getLength();
		SunSpire spire;
		for (int spireIndex = 0; spireIndex < spireCount; spireIndex++) {
			spire = spires.get(spireIndex);
			// The speed factor is sizeScl plus 3, so the spires wave faster while the sun is held:
			// 3 idle, up to 4 when fully held.
			spire.stepAndRender(pos.toPoint(), vel.toPoint(), 1 + sizeScl + 2);
		}
		midPosVel.scale(0.9);
		midPos.x += midPosVel.x;
		midPos.y += midPosVel.y;
	}
	
	
	
	public CGPoint getPos () {
		return pos.toPoint();
	}
	
	
	/**
	 * Snaps both the position and the target back to initPos; velocity is left as it was.
	 */
	public void begin () {
		touchHandler.activate();
		targetPos.x = initPos.x;
		targetPos.y = initPos.y;
		pos.x = initPos.x;
		pos.y = initPos.y;
	}
	
	
	public void end () {
		touchHandler.deactivate(false, false);
	}
	
	
	public void setPath (CGPoint initPt, CGPoint midPt, CGPoint endPt) {
		initPos.x = initPt.x;
		initPos.y = initPt.y;
		targetPos.x = initPt.x;
		targetPos.y = initPt.y;
		pos.x = initPt.x;
		pos.y = initPt.y;
		midPos.x = midPt.x;
		midPos.y = midPt.y;
		endPos.x = endPt.x;
		endPos.y = endPt.y;
	}
	
	
	public void setIntroProg (double val) {
		// val 0 gives initPos and val 1 gives midPos; for (0,400) to (0,65), val 0.5 gives y
		// 232.5.
		targetPos.x = initPos.x * (1 - val) + midPos.x * val;
		targetPos.y = initPos.y * (1 - val) + midPos.y * val;
	}
	
	
	public void setOutroProg (double val) {
		targetPos.x = midPos.x * (1 - val) + endPos.x * val;
		targetPos.y = midPos.y * (1 - val) + endPos.y * val;
	}
	
	
	public Vector2d getMidPos () {
		// Returns the live vector rather than a copy, so a caller's changes move the sun's middle
		// point.
		return midPos;
	}

	
	
	public Sun () {
	}

	public Sun(double rad, Invoker onSunPickup, Invoker onSunRelease, CGPoint initPt, CGPoint midPt, CGPoint endPt) {
		// Initializes only for an exact Sun; the no-argument constructor leaves every field null.
		if (getClass() == Sun.class) {
			initializeSun(rad, onSunPickup, onSunRelease, initPt, midPt, endPt);
		}
	}
}
