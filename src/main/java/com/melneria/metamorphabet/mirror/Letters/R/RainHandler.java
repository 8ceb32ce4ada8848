/*
 * Spawns, moves, shows and collides the rain drops that fall around the letter shapes, and sets
 * the rain sound levels. Each call to step flips the collision shapes into the drops'
 * y-down-is-falling frame, adds drops at a rate-limited pace, and advances every drop. It then
 * reveals drops entering a dome around the scene, splashes them on the letters or the ground, and
 * drops finished ones. render then draws each drop and fades it by the activity counter.
 * initializeRainHandler must run before step or render, since it creates the counters and the drop
 * list.
 */
package com.melneria.metamorphabet.mirror.Letters.R;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.R.rain.RainDrop;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.Maths;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.point2d.PointGroup;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;
import com.melneria.metamorphabet.mirror.util.point2d.PointSetUtil;

public class RainHandler {
	
	ProgCounter _activeCounter;
	private ProgCounter _rainSoundCounter;
	CustomArray<RainDrop> _raindrops;
	private DepthContainer _container;
	private ThreeDeePoint _aPt;
	double _dropCount;
	double _dropCountMax;
	static final double rangeRad = 400;
	static final double MIN_FREQ = 180;
	/**
	 * Not final: set on each initialize from the device check, so every handler shares the last
	 * value written.
	 */
	static double MAX_FREQ;
	static final double xRangeBase = 400;
	static final double yRange = 350;
	static final double domeRad = 350;
	private int _dropColor;
	private int _gleamColor;
    private double _letterThickness;
    boolean _doDomeCutoff;
	private int _activeCounterThresh;
	private int _bgColor;
	private double _rainDropSoundFactor;

	public RainHandler() {}

	public RainHandler(ThreeDeePoint aPt, DepthContainer container, double letterThickness, int dropColr, int gleamColr, int bgColr) {
		// subclasses run their own initializer
		if (getClass() == RainHandler.class) {
			initializeRainHandler(aPt, container, letterThickness, dropColr, gleamColr, bgColr);
		}
	}

	protected void initializeRainHandler(ThreeDeePoint aPt, DepthContainer container, double letterThickness, int dropColr, int gleamColr, int bgColr) {
		_doDomeCutoff = true;
		// Spawn interval in steps per drop at full frequency; values below 1 give more than one
		// drop per step.
		MAX_FREQ = (Globals.isPhoneOrPod && Globals.iPadEquivalent <= 2) ? 0.8 : 0.6;
		
		_aPt = aPt;
		_dropColor = dropColr;
		_gleamColor = gleamColr;
		_bgColor = bgColr;

		_container = container;

		_raindrops = new CustomArray<RainDrop>();
		_dropCount = 0;
		// Starts at the slowest rate, one drop per 180 steps, until setFrequencyFactor is called.
		_dropCountMax = MIN_FREQ;
        _letterThickness = letterThickness;

		// Fades rain in and out; it starts full so rain is active at once.
		_activeCounter = new ProgCounter(180.0);
		_activeCounter.setProg(1.0);
		_rainSoundCounter = new ProgCounter(240.0);
		
		_activeCounterThresh = 120;
		_rainDropSoundFactor = 1;
	}
	
	public void setFrequencyFactor(double val) {
		// _dropCountMax is a step interval, not a rate. Blending toward MAX_FREQ shortens it,
		// which makes drops spawn more often.
		_dropCountMax = Globals.blendFloats(MIN_FREQ, MAX_FREQ, val);
	}
	
	public void step(boolean activeCutoff, boolean activeRestore, PointGroup collisionPointGroup, double groundVel, ThreeDeeTransform trans) {
						 
		//---manage active and sound counters ---
		boolean isActive = (!activeCutoff && (activeRestore || (_activeCounter.currVal > 0)));
		// The counter falls at 5 per step but rises at only 2, so rain fades out faster than it
		// fades in.
		_activeCounter.step(isActive ? 2.0 : -5.0);
		_rainSoundCounter.step();
		Globals.rollingSound("rain.rolling", _rainSoundCounter.getProg() * _activeCounter.getProg());
		// As the rolling sound counter fills, hit sounds fade out. For example, with sound prog
		// 0.75 and active prog 1, the rolling volume is 0.75 and each hit plays at 0.25.
		_rainDropSoundFactor = (1 - _rainSoundCounter.getProg()) * _activeCounter.getProg();
		
		// Flips the letter shapes so they share the drops' frame, where drops fall toward y = 0
		// with negative y velocity. The flip at the end of step restores the caller's group.
		collisionPointGroup.scaleY(-1);
		
		// --- prepare collision data ---
		// go through letter sets, collect the bounds of each set and of all sets together
		CustomArray<Bounds> letterBounds = new CustomArray<Bounds>();
		Bounds totalBounds = new Bounds();
		totalBounds.clear();
		CustomArray<PointSet> sets = collisionPointGroup.getSets();
		int setCount = sets.getLength();
		for (int s = 0; s < setCount; s ++) {
			PointSet ptSet = sets.get(s);
			Bounds ptSetBnds = ptSet.determineBounds();
			// letterBounds is filled in the same order as sets, so checkForCollision can pair them
			// by index.
			letterBounds.push(ptSetBnds);
			totalBounds.integrateBounds(ptSetBnds);
		}
		
		// --- drops, update and collision ---
		_dropCount ++;
		// Example: groundVel -10 gives velFactor 1, domeOffsetX 35, xCenterOffset 235 and xRange
		// 440. Spawning and the dome then shift with the ground motion.
		double velFactor = -groundVel / 10;
		domeOffsetX = velFactor * 35;
		// With _dropCountMax 0.6, the first step leaves a remainder of 0.4 after one drop. The
		// next step reaches 1.4 and spawns two drops, leaving 0.2.
		while (_dropCount > _dropCountMax) {
			double xCenterOffset = velFactor * 200 + domeOffsetX;
			double xRange = xRangeBase * (1 + (velFactor * 0.1));
			addDrop(xCenterOffset, xRange, totalBounds.xMin, trans);
			_dropCount -= _dropCountMax;
		}
		int numDrops = _raindrops.getLength();
		// The dome center and radius are scaled by the anchor depth so they can be compared with
		// the drop's screen coordinates.
		domeVizOffset = domeOffsetX * _aPt.depth;
		domeVizRad = domeRad * _aPt.depth;
		// The loop runs backward so that splicing out a finished drop does not skip the next one.
		for (int n = numDrops - 1; n >= 0; n --) {
			RainDrop drop = _raindrops.get(n);
			drop.step(groundVel);
			if (!drop.isVisible()) {
				// Drops start hidden. Visibility is only tested until the drop is revealed, and it
				// is never turned off again here.
				checkForVisible(drop);
			}
			if (drop.isFalling()) {
				checkForCollision(drop, collisionPointGroup.getSets(), letterBounds);
			}
			if (drop.isComplete()) {
				_raindrops.splice(n, 1);
				_container.removeChild(drop);
			}
		}
		
		collisionPointGroup.scaleY(-1);
	}
	
	private double domeOffsetX;
	private double domeVizOffset;
	private double domeVizRad;
	/**
	 * A drop is revealed only if its 3D x/y lies inside a circle of radius 350 centered at
	 * (domeOffsetX, 0). Its screen point must also lie horizontally within the scaled dome, and
	 * either have y greater than 100 or lie inside the scaled circle centered 100 below the origin
	 * in y.
	 */
	private void checkForVisible(RainDrop drop) {
		if (!_doDomeCutoff) { drop.setViz(true); }
		else {
		Point3d dropCoords = drop.getPos3d();
		double offY = 100;
		if (Math.abs(dropCoords.y) < domeRad && Math.abs(dropCoords.x - domeOffsetX) < domeRad && dropCoords.y < domeRad) {
			double dh = Globals.pyt(dropCoords.x - domeOffsetX, dropCoords.y);
			if (dh < domeRad) {
				CGPoint vCoords = drop.getVizCoords();
				if (Math.abs(vCoords.x - domeVizOffset) < domeVizRad && (vCoords.y > offY || Globals.pyt(vCoords.x - domeVizOffset, vCoords.y - offY) < domeVizRad)) {
					drop.setViz(true);
				}
			}
		}
		}
	}
	private void addDrop(double xCenterOffset, double xRange, double xMin, ThreeDeeTransform trans) {
		// x is uniform in [-xRange, xRange] around xCenterOffset, and yPos is a depth uniform in
		// [-350, 350].
		double xPos = -xRange + ((2 * xRange) * Math.random());
		double yPos = -yRange + ((2 * yRange) * Math.random());
		CGPoint landingPos = Point2d.getTempPoint(xPos + xCenterOffset, 0);
		double velScl = 0.75;
		// The start is backed off along vel so that moving by vel for 74 steps reaches y = 0. With
		// vel (-0.75, -9), the start is (landing.x + 55.5, 666).
		double numSteps = 55.5 / velScl;
		CGPoint vel = Point2d.getTempPoint(-1 * velScl, -12 * velScl);
        CGPoint startingPos = Point2d.getTempPoint(landingPos.x - vel.x * numSteps, landingPos.y - vel.y * numSteps);
        RainDrop drop = new RainDrop(_aPt, yPos, startingPos, vel, _doDomeCutoff);
        drop.updatePos();
        drop.customLocate(trans);
        drop.setViz(false);
		double xVal = landingPos.x;
		// Drops that land to the right of the leftmost letter point and lie in front of the
		// letter's far half go in front of the letters; all others go behind.
		if (xVal > xMin && yPos < _letterThickness / 2) { _container.addFgClip(drop); }
		else { _container.addBgClip(drop); }
		// The blend fraction grows with depth, from 0.0625 at yPos -350 to 0.4375 at yPos 350.
		drop.setColors(ColorTools.blend(_dropColor, _bgColor, (rangeRad + yPos) / (rangeRad * 2) * 0.5), ColorTools.blend(_gleamColor, _bgColor, (rangeRad + yPos) / (rangeRad * 2) * 0.5));
		
		_raindrops.push(drop);
	}
	private void checkForCollision(RainDrop drop, CustomArray<PointSet> pointSets, CustomArray<Bounds> letterShapeBounds) {
		CGPoint dropPos = drop.getPos2d();
		CGPoint dropVel = drop.getVel2d();
		if (drop.isVisible()) {
			PointAnglePair ptAng = PointAnglePair.make();
			// Only visible drops whose depth falls within the letter thickness can hit the
			// letters.
			if (Math.abs(drop.getAY()) < _letterThickness / 2) {
				// The test segment spans the last two steps of movement, ptA to ptB, so fast drops
				// do not pass through thin strokes between steps.
				CGPoint ptA = Point2d.getTempPoint(dropPos.x - dropVel.x * 2, dropPos.y - dropVel.y * 2);
				CGPoint ptB = dropPos;
				int setCount = pointSets.getLength();
				for (int n = 0; n < setCount; n ++) {
					Bounds bnds = letterShapeBounds.get(n);
					if (bnds.pointIsWithin(ptA) || bnds.pointIsWithin(ptB)) {
						PointSet ptSet = pointSets.get(n);
						FloatArray impactFracs = PointSetUtil.getIntersectionProgValsWithLoop(ptSet, dropPos.x, dropPos.y, Math.atan2(dropVel.y, dropVel.x));
						int impactCount = impactFracs.getLength();
						for (int i = 0; i < impactCount; i ++) {
							double prog = impactFracs.get(i);
							PointSet.configPointAndAngleAtFrac(ptAng, ptSet, prog, true);
							// The ray hits along the drop's direction are checked against the
							// segment, and the drop splashes at the first hit found, at that point
							// of the outline. The return skips the ground test.
							if (Maths.isPointWithinSegmentBounds(ptAng.pt, ptA, ptB)) {
								drop.setPos2d(Point2d.getTempPoint(ptAng.pt.x, ptAng.pt.y));
								drop.setToSplash(ptAng.ang, false);
								if (_rainDropSoundFactor > 0) { Globals.fireSoundWithVol("rain.hit.robot", _rainDropSoundFactor); }
								return;
							}
						}
					}
				}
			}
		}
		double dropHitRad = 0;
		// Every drop that falls below y = 0 is pulled back along its velocity to the ground line.
		// For example, y -3 with vel.y -9 gives a penFrac of 1/3, so x moves back by 0.25.
		if (dropPos.y < dropHitRad) {
			double penFrac = dropPos.y / dropVel.y;
			drop.setPos2d(Point2d.getTempPoint(dropPos.x - dropVel.x * penFrac, dropPos.y - dropVel.y * penFrac));
			drop.setToSplash(0, true);
			if (_rainDropSoundFactor > 0) { Globals.fireSoundWithVol("rain.hit.ground", _rainDropSoundFactor); }
		}
	}

	public void render(ThreeDeeTransform trans) {
		double activeFrac = _doDomeCutoff ? _activeCounter.getProg() : 1;
		int dropTotal = _raindrops.getLength();
		for (int d = 0; d < dropTotal; d ++) {
			RainDrop drop = _raindrops.get(d);
			drop.render(trans);
			// Alpha is scaled after drop.render, so the fade applies to the alpha the drop has at
			// that point. Without the dome cutoff, no fade is applied.
			drop.alpha *= activeFrac;
		}
		_container.updateDepths();
	}
	
	
}
