/*
 * Builds and animates a fan made of a four-sided pyramid base, a dome cap, a blurred and a solid
 * propeller, and a hidden hit disc, all hung off the part's anchor point. Each step advances three
 * counters. growCounter feeds setGrow, which stages the fan's growth. motionCounter, pushed up
 * while the fan is active or firing up, sets spin speed and the blow strength callers read back.
 * updateRender turns everything toward the direction between the first two orient points and draws
 * base, cap, disc and both propellers.
 */
package com.melneria.metamorphabet.mirror.Letters.F.fan;

import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDome;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.Maths;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;

public class Fan extends ThreeDeePart {

	private CustomArray<ThreeDeePoint> basePoints;
	private ThreeDeePoint baseTipPoint;
	private CustomArray<ThreeDeePoint> orientPoints;
	private CustomArray<ThreeDeeLooseShape> baseSides;
	private int baseColorA;
	private int baseColorB;
	private int bladeColor;
	private int bladeEdgeColor;
	private double rote;
	private double roteVel;
	private double blowStrength;
	private double growOsc;
	boolean _active;
	private boolean _firingUp;

	private ThreeDeeDisc hitDisc;

	private Propellor propeller;
	private Propellor blurPropeller;

	private ThreeDeeDome cap;

	private ProgCounter growCounter;
	private ProgCounter motionCounter;
	private ProgCounter _fireUpCounter;

	public Fan() {}
	/**
	 * The getClass check means a subclass constructor skips initialization here and must call
	 * initializeFan itself; until then every field is null.
	 */
	public Fan(ThreeDeePoint aPt, CustomArray<ThreeDeePoint> basePts, CustomArray<ThreeDeePoint> orientPts, BezierPath fanBez, int bladeColr, int bladeEdgeColr, int capColor, int baseColrA, int baseColrB) {
		super();
		if (getClass() == Fan.class) {
			initializeFan(aPt, basePts, orientPts, fanBez, bladeColr, bladeEdgeColr, capColor, baseColrA, baseColrB);
		}
	}
	protected void initializeFan(ThreeDeePoint aPt, CustomArray<ThreeDeePoint> basePts, CustomArray<ThreeDeePoint> orientPts, BezierPath fanBez, int bladeColr, int bladeEdgeColr, int capColor, int baseColrA, int baseColrB) {
		super.initializeThreeDeePart(aPt);
		
		growOsc = 0;
		rote = 0;
		_active = false;
		baseSides = new CustomArray<ThreeDeeLooseShape>();
		
		basePoints = basePts;
		orientPoints = orientPts;
		
		baseColorA = baseColrA;
		baseColorB = baseColrB;
		bladeColor = bladeColr;
		bladeEdgeColor = bladeEdgeColr;

		// This x of 40 only lasts until setGrow sees growth above zero, which overwrites it with
		// the current tip extension.
		baseTipPoint = new ThreeDeePoint(anchorPoint, 40, 0, 0);
		for (int n = 0; n < 4; n++) {
			// Each side is a triangle of two neighbouring base points and the shared tip; the
			// modulo wraps side 3 back to base point 0, so basePts needs at least four entries.
			CustomArray<ThreeDeePoint> ptArr = new CustomArray<ThreeDeePoint>(new ThreeDeePoint[] {basePts.get(n), basePts.get((n + 1) % 4), baseTipPoint});
			ThreeDeeLooseShape baseSide = new ThreeDeeLooseShape(ptArr);
			baseSide.oneSided = true;
			addBgClip(baseSide);
			baseSides.push(baseSide);
		}
		
		
		cap = new ThreeDeeDome(anchorPoint, 10);
		cap.setColor(capColor);

		blurPropeller = new Propellor(cap.anchorPoint, fanBez, 0xFFFFFF);
		addFgClip(blurPropeller);
		blurPropeller.setAX(-2);
		propeller = new Propellor(cap.anchorPoint, fanBez, bladeColor);
		addFgClip(propeller);
		addFgClip(cap);

		// Growth runs over a count of 60 and motion over 30, so spin-up and spin-down are twice as
		// quick as growing or shrinking.
		growCounter = new ProgCounter(60);
		motionCounter = new ProgCounter(30);
		blowStrength = 0;
		// With frac 0 the else branch runs, so the fan starts hidden.
		setGrow(0);

		
		// The disc is larger than the cap and exists only as the touch and hit-test area.
		hitDisc = new ThreeDeeDisc(cap.anchorPoint, 100);
		addFgClip(hitDisc);
		hitDisc.setVisible(false);
		
		_fireUpCounter = new ProgCounter(60);
		
		touchHandler = new TouchHandler(this, TouchInterface.fromDispObj(hitDisc));
		touchHandler.setReserve(false);
	}

	public void setTouchActive(boolean boo) {
		touchHandler.setActive(boo);
	}
	public boolean isBeingTouched() {
		return touchHandler.isEngaged();
	}
	TouchHandler touchHandler;


	@Override
	public boolean hitTestPoint(double tx, double ty) {
		return hitTestPoint(tx, ty, false);
	}
	@Override
	public boolean hitTestPoint(double tx, double ty, boolean shapeFlag) {
		return hitDisc.hitTestPoint(tx, ty, shapeFlag);
	}


	/**
	 * Only a change of state does anything. Turning off does not stop a running fire-up, so motion
	 * keeps rising until _fireUpCounter completes.
	 */
	public void setState(boolean boo) {
		if (boo != _active) {
			_active = boo;
			if (_active && !_firingUp) {
				_fireUpCounter.reset();
				_firingUp = true;
				Globals.fireSound("fan.spin.start");
			}
			
		}
	}

	public void setGrow(double frac) {
		final double maxTipExtend = 35;
		final double maxCapRad = 14;
		final double maxFanScale = 0.7;
		final double threshA = 0.25;
		final double threshB = 0.5;
		// three staged fractions: tip extension, cap radius, fan scale
		double fracA = Maths.zeroToOne(frac / threshA);
		// Example: frac 0.375 gives fracA 1.5, fracB 0.5 and fracC -0.25 before zeroToOne brings
		// each into 0..1, so the tip is fully out, the cap half grown and the blades not yet
		// scaled.
		double fracB = Maths.zeroToOne((frac - threshA) / (threshB - threshA));
		double fracC = Maths.zeroToOne((frac - threshB) / (1.0 - threshB));
		double tipExtend = Curves.scurve(fracA)*maxTipExtend;
		double capRad = Curves.scurve(fracB)*maxCapRad;
		double fanScale = Curves.easeOut(fracC)*maxFanScale;
		// The fan is hidden whenever fracA is 0, while isVisible only checks that the grow count
		// is above zero.
		if (fracA > 0) {
			setVisible(true);
			baseTipPoint.x = tipExtend;
			// The cap sits at the tip and is drawn back by up to 6 as its own stage completes.
			cap.setAX(tipExtend - 6*fracB);
			cap.setRadius(capRad);
			blurPropeller.setScale(fanScale);
			propeller.setScale(fanScale);
			int colrA = baseColorA;
			// At full tip extension sides 1 and 3 are a half blend toward baseColorB while sides 0
			// and 2 keep baseColorA, so adjacent faces alternate in shade.
			int colrB = ColorTools.blend(baseColorA, baseColorB, 0.5 * fracA);
			baseSides.get(0).setColor(colrA);
			baseSides.get(2).setColor(colrA);
			baseSides.get(1).setColor(colrB);
			baseSides.get(3).setColor(colrB);
		} else {
			setVisible(false);
		}
	}


	public void updateRender(double twist, ThreeDeeTransform trans) {
		// At rest (progress 0) the blur blades show bladeEdgeColor fully opaque; at full speed
		// they show bladeColor at alpha 0.5.
		blurPropeller.setColor(ColorTools.blend(bladeColor, bladeEdgeColor, 1.0 - motionCounter.getProg()));
		blurPropeller.alpha = 1 - motionCounter.getProg() * 0.5;
		
		
		// The angle comes from the located x and z of orient points 0 and 1, and tipTrans applies
		// it as a turn about Y so the fan faces along that line.
		double tipAng = Math.atan2(orientPoints.get(1).pz - orientPoints.get(0).pz, orientPoints.get(1).px - orientPoints.get(0).px);
		ThreeDeeTransform tipTrans = trans.cloneThis();
		tipTrans.insertRotation(Globals.roteY(tipAng));
		baseTipPoint.customLocate(tipTrans);

		int sideCount = baseSides.getLength();
		for (int sideIndex = 0; sideIndex < sideCount; sideIndex++) {
			ThreeDeeLooseShape side = baseSides.get(sideIndex);
			side.drawShape();
		}
		
		final double finalAng = -Math.PI / 32;
		// The propeller transform adds the caller's twist plus a fixed -π/32 about Z on top of
		// tipTrans. Cap, disc and propellers are located with tipTrans but rendered with this one.
		ThreeDeeTransform propellorTrans = tipTrans.cloneThis();
		propellorTrans.insertRotation(Globals.roteZ((twist + finalAng)));
		cap.customLocate(tipTrans);
		cap.customRender(propellorTrans);
		
		hitDisc.customLocate(tipTrans);
		hitDisc.customRender(propellorTrans);
		// Rendering the disc could make it visible, so it is hidden again every frame.
		hitDisc.setVisible(false);

		blurPropeller.customLocate(tipTrans);
		// The blur propeller is drawn one step behind the solid one, trailing it by the current
		// roteVel.
		blurPropeller.customRender(propellorTrans, rote - roteVel);
		propeller.customLocate(tipTrans);
		propeller.customRender(propellorTrans, rote);
	}


	public double getBlowStrength() {
		return blowStrength;
	}

	public void step(boolean isGrowing, boolean forceBlow) {
		if (_firingUp) {
			_fireUpCounter.step();
			if (_fireUpCounter.getIsComplete()) {
				_firingUp = false;
			}
		}
		
		// Motion rises while active or firing up and falls otherwise. setState(true) therefore
		// gives at least the full fire-up period of spin.
		motionCounter.step(_active || _firingUp ? 1 : -1);
		// Speed runs from 0.005 at rest to 0.305 at full motion, so the blades keep creeping even
		// when switched off.
		roteVel = 0.005 + motionCounter.getProg()*0.3;
		rote += roteVel;
		growCounter.step(isGrowing ? 1 : -1);
		setGrow(growCounter.getProg());
		// Blow strength closes a tenth of its gap to motion each step, with rises capped at 0.05
		// and falls uncapped. Example: motion 1 and blow 0.8 add 0.02; motion 0 and blow 1
		// subtract 0.1.
		double increase = Globals.min(0.05, (motionCounter.getProg() - blowStrength)/10.0);
		blowStrength += increase;
		if (_active) {
			Globals.rollingSound("fan.spin.loop", 1);
		}
	}

	/**
	 * The anchor goes to the midpoint of base points 0 and 2 (a diagonal of the base), in located
	 * coordinates made relative to the parent point's located position.
	 */
	public void updateLocation() {
		ThreeDeePoint p = anchorPoint.getParentPoint();
		anchorPoint.x = (basePoints.get(0).px + basePoints.get(2).px) / 2 - p.px;
		anchorPoint.y = (basePoints.get(0).py + basePoints.get(2).py) / 2 - p.py;
		anchorPoint.z = (basePoints.get(0).pz + basePoints.get(2).pz) / 2 - p.pz;
		anchorPoint.locate();
	}

	public boolean isFullyGrown() {
		return growCounter.getIsComplete();
	}
	public boolean isVisible() {
		return growCounter.currVal > 0;
	}
	
	public boolean isRunning() {
		return _active;
	}
	
	public double getGrowth() {
		return growCounter.getProg();
	}
}
