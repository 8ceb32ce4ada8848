/*
 * Builds and animates a xylophone: a row of bars laid along the "spine" path and two mallets
 * placed from the "mallet0" and "mallet1" guide paths. addXylophoneTouch queues touched bars. Each
 * stepXylophone call advances the mallets, turns a mallet's hit into a bar reaction and a sound,
 * hands the next queued bar to the mallet whose turn it is, then advances every bar. stepBones
 * runs the separate per-frame bone step, mallets first and then bars, and hitCount tallies every
 * hit handled.
 */
package com.melneria.metamorphabet.mirror.Letters.X.model;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class XModel {
	
	public static final double MALLET_COUNT_MAX = 12;
	
	public CustomArray<BarModel> barModels;
	
	private CustomArray<MalletModel> malletModels;
	private IntArray touchedBarsQueue;
	
	/**
	 * This is the gap between mallet deployments: a new target is handed out only once this
	 * counter is complete, and it is then reset.
	 */
	ProgCounter deployMalletCounter;
	/**
	 * Index of the mallet whose turn it is to take the next queued bar; it flips between 0 and 1.
	 */
	int malletIndex;

	public int hitCount;

	public XModel() {
		
	}
	public XModel(BezierGroup bezGroup, Palette pal) {
		if (getClass() == XModel.class) {
			initializeXModel(bezGroup, pal);
		}
	}
	
	protected void initializeXModel(BezierGroup bezGroup, Palette pal) {
		createBarModels(pal, bezGroup);
		createMalletModels(pal, bezGroup);
    initXylophone();
		hitCount = 0;
	}
	
	private void createBarModels(Palette pal, BezierGroup bezGroup) {
		BezierPath spinePath = bezGroup.getPath("spine");
		// There is one bar per distribution point of the spine path.
		int numBars = spinePath.totalDistroPoints();
		barModels = new CustomArray<BarModel>();
        
		IntArray segColorsLight = pal.getPalette("bars.light").getAllColorsWithin(true);
		IntArray segColorsDark = pal.getPalette("bars.dark").getAllColorsWithin(true);
		double sclXMax = 1.5;
		double sclXMin = 0.9;
		double radSclMax = 1.21;
		double radSclMin = 0.9;
    for (int n = 0; n < numBars; n++) {
      int palIndx = (numBars-n)-1;  //reverse order for light & dark colors
      // Scales grow linearly along the spine: with 13 bars, bar 0 gets sclX 0.9, bar 6 gets 1.2
      // and bar 12 gets 1.5.
      double sclX = Globals.blendFloats(sclXMin, sclXMax, n/(double)(numBars-1));
      double radScl = Globals.blendFloats(radSclMin, radSclMax, n/(double)(numBars-1));
      CGPoint pt = spinePath.getPointAtDistroIndex(n, true);
      // The colour index runs in reverse of the bar index and wraps with modulo, so a palette
      // shorter than the bar count repeats its colours.
      BarModel barModel = new BarModel(sclX, radScl, segColorsLight.get(palIndx%segColorsLight.length), segColorsDark.get(palIndx%segColorsDark.length));
      // The path's y coordinate is negated before the bar is placed.
      barModel.configStates(pt.x, -pt.y);
      barModels.push(barModel);
      barModel.setBoneFormProg(0, 0);
    }
	}
	private void createMalletModels(Palette pal, BezierGroup bezGroup) {
		malletModels = new CustomArray<MalletModel>();
        
		// Mallets rest at the height midway between the spine's first and last points, taken as a
		// positive value.
		double midY = Math.abs((bezGroup.getPath("spine").getFirstPoint().y + bezGroup.getPath("spine").getLastPoint().y)/2);
		int malletStemColr = pal.getColor("mallet.stem");
		int malletTipColr = pal.getColor("mallet.tip");
		for (int n = 0; n < 2; n++) {
			BezierPath guide = bezGroup.getPath(Globals.joinStrings("mallet", Globals.intToString(n)));
			CGPoint basePos = guide.getPoint(0).toPoint();
			CGPoint diff = Point2d.subtract(guide.getPoint(1).toPoint(), basePos);
			double ang = -Point2d.getAngle(diff);
			double lngth = Point2d.getMag(diff);
      Point3d restPos = Point3d.getTempPoint(210*Globals.binDir(n), midY, -100);
			double restAng = -2.6179938779914944 * Globals.binDir(n) - Math.PI/2;
			MalletModel malletModel = new MalletModel(Globals.binDir(n), ang, lngth, malletStemColr, malletTipColr);
			// Each mallet is anchored at the midpoint of its guide segment, with y negated as for
			// the bars. Its angle and length also come from that segment.
			malletModel.configStates(basePos.x + diff.x / 2, -(basePos.y + diff.y / 2), restPos, restAng);
			malletModels.set(n, malletModel);
			malletModel.setBoneFormProg(0, 0);
		}
	}
	
	
	public CustomArray<BarModel> getBars() { return barModels; }
	public MalletModel getMallet(int n) { return malletModels.get(n); }
	
	public void stepBones() {
		int malletCount = malletModels.getLength();
		for (int m = 0; m < malletCount; m++) {
			MalletModel mallet = malletModels.get(m);
            mallet.stepBones();
		}
		int barCount = barModels.getLength();
		for (int b = 0; b < barCount; b++) {
			BarModel bar = barModels.get(b);
            bar.stepBones();
		}
	}
	
	private void initXylophone() {
		touchedBarsQueue = new IntArray();
		deployMalletCounter = new ProgCounter(6);
		malletIndex = 0;
	}
	public void addXylophoneTouch(int i) {
		// A bar already waiting in the queue is not added again, so repeated touches before it is
		// struck queue it only once.
		if (touchedBarsQueue.indexOf(i) == Globals.NOT_FOUND) touchedBarsQueue.push(i);
	}
	public boolean stepXylophone() {
		deployMalletCounter.step();
		boolean isHit = false;
		int n;
		for (n = 0; n < 2; n++) {
			MalletModel mallet = malletModels.get(n);
			mallet.stepXylophone();
			// The flag is cleared here so that each strike is handled once.
			if (mallet.hitFlag) {
				mallet.hitFlag = false;
				int tIndex = mallet.targetIndex;
				BarModel bar = barModels.get(tIndex);
				hitCount++;
				bar.onHit();
                // Sound names count down from the bar index: bar 0 fires "xylophone.hit.12" and
                // bar 3 fires "xylophone.hit.9".
                Globals.fireSound(Globals.joinStrings("xylophone.hit.", Globals.intToString(12-tIndex)));
				isHit = true;
			}
		}
		for (n = 0; n < 2; n++) {
			MalletModel mallet = malletModels.get(n);
			// Only the mallet whose turn it is can take a bar. If that mallet still has a target,
			// the queue waits rather than passing the bar to the other mallet.
			if (n == malletIndex && deployMalletCounter.getIsComplete() && touchedBarsQueue.length > 0 && !mallet.hasTarget) {
				deployMalletCounter.reset();
				malletIndex = 1 - malletIndex;
				// The queue is first-in first-out: the oldest touched bar is taken and removed.
				int i = touchedBarsQueue.get(0);
				touchedBarsQueue.splice(0, 1);
				BarModel bar = barModels.get(i);
				mallet.setTarget(bar.getState().pos, i);
			}
		}
		int barCount = barModels.getLength();
		for (int b = 0; b < barCount; b++) {
			BarModel bar = barModels.get(b);
			bar.stepXylophone();
		}
		// True when at least one mallet struck a bar during this step.
		return isHit;
	}
	public void strikeRandomBar(int indx) {
		MalletModel mallet = malletModels.get(indx);
		// Picks an index from 0 up to the bar count minus one, bypassing both the touch queue and
		// the deploy counter.
		int targetBarIndex = Globals.floor(Math.random() * barModels.getLength());
		BarModel targetModel = barModels.get(targetBarIndex);
		mallet.setTarget(targetModel.getState().pos, targetBarIndex);
	}
}
