/*
 * Turns a region of a letter into a touch target that plays a sound and drives a mouth's open
 * progress. Point lists registered with addSourcePoints are projected to global coordinates by
 * update, and hitTestPoint checks a touch against those polygons. The TouchHandler reaches
 * hitTestPoint and onClick by name through Invoker. A click fires the sound, keeps the zone active
 * for a time taken from the sound's length, and hands the zone to the callback stored by
 * setTouchActive, so setTouchActive must run before any click. step runs the active timeout down
 * and advances counter, whose progress renderMouth uses to open the mouth that subclasses build
 * with addMouth.
 */
package com.melneria.metamorphabet.mirror.Letters.Y.mouths;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.SoundEngine.instances.DiscreteInstance;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.DisplayLetter;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.DisplayLetterSection;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.PointDistroHandler;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;
import com.melneria.metamorphabet.mirror.util.touch.touchDepthHandlers.TouchDepthHandler;

public class LetterHitZone {

	private TouchHandler _touchHandler;
	private Invoker _onZoneTouched;

	private DisplayLetterSection _mainSection;
	private int _mouthDepthIndx;
	private YawnMouth _mouth;

	private DisplayObject _displaySpace;
	/**
	 * Counts steps of active time after a click; onClick resets its maxVal on each click.
	 */
	ProgCounter _touchTimeOut;
	/**
	 * Open progress of the mouth, stepped every frame and read by renderMouth and getExtraTwist.
	 */
	protected ProgCounter counter;

	/**
	 * Parallel with globalPointArrays: entry n of each list describes the same polygon and has the
	 * same length.
	 */
	CustomArray<CustomArray<ThreeDeePoint> > sourcePointArrays;
	CustomArray<PointArray> globalPointArrays;


		boolean _isActive;

	private boolean _forceMouthClosed;


	public int numClicks;


	public LetterHitZone() {
	}


	public LetterHitZone(DisplayObject dispSpace) {
		// Initialization runs here only when this exact class is built; subclasses call
		// initializeLetterHitZone from their own initializers.
		if (getClass() == LetterHitZone.class) {
			initializeLetterHitZone(dispSpace);
		}
	}


	protected void initializeLetterHitZone(DisplayObject dispSpace) {
		_displaySpace = dispSpace;
		sourcePointArrays = new CustomArray<CustomArray<ThreeDeePoint> >();
		globalPointArrays = new CustomArray<PointArray>();
			// The handler reaches hitTestPoint and onClick by name through Invoker, so renaming
			// either method breaks touch handling.
			TouchInterface hitTestInterface = new TouchInterface(
				new Invoker(this, "hitTestPoint", false, 3), TouchDepthHandler.displayDepth, dispSpace
			);
			_touchHandler = new TouchHandler(dispSpace, hitTestInterface, new Invoker(this, "onClick", false, 1));
			_touchTimeOut = new ProgCounter(60);
		counter = new ProgCounter(45);
		numClicks = 0;
		_forceMouthClosed = false;
	}


	private void onClick(TouchTracker touch) {
		numClicks++;
		// A click while the zone is already active only increments numClicks.
		if (_isActive == false) {
			String sndName = getSoundName();
			if (sndName != null) {
					// stay active until shortly before the sound finishes
					DiscreteInstance snd = Globals.fireSound(sndName).get(0);
					// The active time is the sound's duration less the end fraction, times 60; a
					// duration of 3 with an end fraction of 0.5 gives a maxVal of 150.
					_touchTimeOut.maxVal = (snd.getDuration() - getSoundEndFrac()) * 60;
				}
				else {
					// Without a sound the zone stays active for a single step.
					_touchTimeOut.maxVal = 1;
				}
			_isActive = true;
			_touchTimeOut.reset();
			// _onZoneTouched is null until setTouchActive has been called.
			_onZoneTouched.addObj(this);
			_onZoneTouched.invokeAndClear();
		}
	}


	public void addSourcePoints(CustomArray<ThreeDeePoint> srcPtArr) {
		sourcePointArrays.push(srcPtArr);
		// The global array is sized from the source list, and update depends on the two lengths
		// matching.
		globalPointArrays.push(Globals.makePointArrayWithLength(srcPtArr.getLength()));
	}


	public void update() {
		int sourceCount = sourcePointArrays.getLength();
		for (int n = 0; n < sourceCount; n++) {
			CustomArray<ThreeDeePoint> srcPts = sourcePointArrays.get(n);
			PointArray globalPts = globalPointArrays.get(n);
			int pointCount = globalPts.length;
			for (int p = 0; p < pointCount; p++) {
				globalPts.set(p, _displaySpace.localToGlobal(srcPts.get(p).vPoint()));
			}
		}
	}


	public boolean hitTestPoint(double tx, double ty) {
		return hitTestPoint(tx, ty, false);
	}

	/**
	 * Returns true when the point falls inside any of the projected polygons, and false when no
	 * polygons have been added.
	 */
	public boolean hitTestPoint(double tx, double ty, boolean shapeFlag) {
		int arrayCount = globalPointArrays.getLength();
		for (int i = 0; i < arrayCount; i++) {
			PointArray pts = globalPointArrays.get(i);
			if (Globals.pnpolyArray(pts, tx, ty)) { return true; }
		}
		return false;
	}


	public void setTouchActive(boolean boo, Invoker onZoneTouched) {
		_onZoneTouched = onZoneTouched;
		_touchHandler.setActive(boo, true);
	}


	public boolean isActive() {
		return _isActive;
	}


	public boolean isBeingTouched() {
		return _touchHandler.isEngaged();
	}


	public void step(double stepSize) {
		if (_isActive == true) {
			_touchTimeOut.step();
			if (_touchTimeOut.getIsComplete() == true) {
				_isActive = false;
			}
		}
		// Forcing the mouth closed turns every step negative whatever the sign of stepSize, so the
		// counter runs down and renderMouth hides the mouth once the progress reaches 0.
		counter.step( (_forceMouthClosed == true) ? -Math.abs(stepSize) : stepSize );
	}


	protected double getSoundEndFrac() {
		return 0.5;
	}


	protected String getSoundName() {
		return null;
	}


	public double getCounterProg() {
		return counter.getProg();
	}


	public CGPoint getRelativeDragCoords() {
		return _touchHandler.getRelativeCoords();
	}


	public void updateRender(ThreeDeeTransform trans) {}

	protected void addMouth(ThreeDeePoint rootAnchorPt, DisplayLetter letter, String sectionName, String lblA, String lblB, int vDir, double tongueFrac, Palette mouthPal) {
		_mainSection = letter.getSection(sectionName);
		BezierPath mainPath = _mainSection.getPath();
		PointDistroHandler dh = mainPath.getPointDistroHandler();
		// For vDir 1 the mouth spans 20% to 70% of the stretch between the two labels, and
		// otherwise 30% to 80%; the raw fractions are converted through the path's point
		// distribution.
		double fracA = dh.getInvertedFrac(mainPath.getRawFracBetween(lblA, lblB, (vDir == 1) ? 0.2 : 0.3));
		double fracB = dh.getInvertedFrac(mainPath.getRawFracBetween(lblA, lblB, (vDir == 1) ? 0.7 : 0.8));
		_mouthDepthIndx = dh.getNearestIndexForRawFrac(mainPath.getRawFracBetween(lblA, lblB, 0.6));
		// For vDir -1 the mouth starts at fracB and runs back by a negative distance; fracA 0.3
		// and fracB 0.8 give a start of 0.8 and a distance of -0.5.
		_mouth = new YawnMouth(rootAnchorPt, (vDir == 1) ? fracA : fracB, (fracB - fracA) * vDir, vDir, tongueFrac, mouthPal);
		_mouth.attachSidesToLetter(letter, _mainSection);
	}


	protected void renderMouth(ThreeDeeTransform trans) {
		// At zero progress the mouth is hidden and is not updated.
		if (getCounterProg() > 0) {
			_mouth.setVisible(true);
			BezierPath path = _mainSection.getPath();
			_mouth.onLetterUpdate(path, getCounterProg());
			_mouth.customRender(trans);
		} else {
			_mouth.setVisible(false);
		}
	}


	/**
	 * No twist by default; subclasses can override this.
	 */
	public double getExtraTwist() {
		return 0.0;
	}


	public TouchHandler getTouchHandler() {
		return _touchHandler;
	}


	public void deactivate() {
		_isActive = false;
	}

	public void removeFromLetter(DisplayLetter letter) {
		if (_mouth != null) {
			_mouth.removeSidesFromLetter(letter);
		}
	}

	public void forceClosed() {
		_forceMouthClosed = true;
	}

}
