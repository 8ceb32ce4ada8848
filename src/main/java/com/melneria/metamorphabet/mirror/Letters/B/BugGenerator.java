/*
 * Releases bugs one at a time into a render container and flies each along a randomly chosen,
 * normalized bezier path with a twist that builds up from bug to bug, removing it once its model
 * completes. initializeBugGenerator loads and shifts the paths and builds the reusable bug pool.
 * step then drives a release timer that calls activateBug, advances every active bug and refreshes
 * depths. A touch inside a fixed quadrilateral near the start position picks the nearest active
 * butterfly, forces it complete and passes it with the touch to the onButterflyActivate invoker.
 * While phaseOutAllBugs is in effect, step releases nothing until resume is called.
 */
package com.melneria.metamorphabet.mirror.Letters.B;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.B.bugs.BugsUtil;
import com.melneria.metamorphabet.mirror.Letters.B.bugs.StreamingBug;
import com.melneria.metamorphabet.mirror.Letters.B.bugs.StreamingBugModel;
import com.melneria.metamorphabet.mirror.Letters.B.bugs.forms.BugForm;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.LabelHandler;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;
import com.melneria.metamorphabet.mirror.util.touch.touchDepthHandlers.TouchDepthHandler;

public class BugGenerator {

	private ThreeDeePoint _anchorPoint;

	private DepthContainer _renderContainer;

	private int _bgColor;
	private int _bugTypeIndex;
	private int _goggleLensColor;

	private int _dimColor;

	private Palette _palette;

	private int _numBugsReleased;

	Point3d _initBugPos;

	/**
	 * Bugs currently flying, a subset of _allBugs; step and reset splice entries out as they
	 * finish or are cleared.
	 */
	private CustomArray<StreamingBug> _activeBugs;
	/**
	 * Fixed pool from BugsUtil that activateBug cycles through instead of creating new bugs.
	 */
	private CustomArray<StreamingBug> _allBugs;
	private CustomArray<BezierPath> _bezierPaths;

	private int _bezierPathIndex;
	private double _baseTwist;

	private ProgCounter _releaseTimer;

	private Palette _partsPalette;
	private CustomArray<String> _paletteNames;

	private Invoker _onButterflyActivate;

	private boolean _phasingOutBugs;

	private LabelHandler _bugsLabel;
	private TouchHandler _touchHandler;
	private PointArray _touchHitPoints;

	public BugGenerator() {
		return;
	}

	public BugGenerator(ThreeDeePoint aPt, Palette pal, int bgColr, DepthContainer renderContainr, Point3d initBugPos, Invoker onButterflyActivate, LabelHandler bugsLabel) {
		// Initialization only runs when the object is exactly a BugGenerator, so a subclass has to
		// call initializeBugGenerator itself.
		if (BugGenerator.class == this.getClass()) {
			initializeBugGenerator(aPt, pal, bgColr, renderContainr, initBugPos, onButterflyActivate, bugsLabel);
		}
	}

	protected void initializeBugGenerator(ThreeDeePoint aPt, Palette pal,  int bgColr, DepthContainer renderContainr, Point3d initBugPos, Invoker onButterflyActivate, LabelHandler bugsLabel) {
		_bugTypeIndex = 0;
		_numBugsReleased = 0;
		_anchorPoint = aPt;
		_palette = pal;
		_bgColor = bgColr;
		_renderContainer = renderContainr;
		_initBugPos = Point3d.match(_initBugPos, initBugPos);
		_onButterflyActivate = onButterflyActivate;
		_bugsLabel = bugsLabel;

		_activeBugs = new CustomArray<StreamingBug>();

		_partsPalette = _palette.getPalette("parts");
		_paletteNames = _partsPalette.getAllKeys();

		BezierGroup bezGroup = DataManager.getBezierGroup("B_bugsFlying");
		bezGroup.normalizePaths();
		_bezierPaths = bezGroup.getPaths();
		// Random starting index in [0, path count); activateBug always advances from it before
		// use.
		_bezierPathIndex = Globals.floor(Math.random() * _bezierPaths.getLength());

		_goggleLensColor = _palette.getColor("goggles.lens");

		_baseTwist = Math.random() * Math.PI * 2;

		_releaseTimer = new ProgCounter(4);
		_releaseTimer.setProg(1.0);


		// shift each path so its first point sits at x = -15
		int pathCount = _bezierPaths.getLength();
		for (int i = 0; i < pathCount; i++) {
			BezierPath path = _bezierPaths.get(i);
			BezierPathPoint firstPt = path.getPoints().get(0);
			// For example, a first point at x = 40 gives an x shift of -55. The paths were
			// normalized earlier, so initNormalize runs again here to match the shifted points.
			path.shiftPoints(-firstPt.x - 15, 100);
			path.setNormalizationDensity(5);
			path.initNormalize();
		}

		_dimColor = _palette.getColor("dim");
		_allBugs = BugsUtil.generateAllBugs(_anchorPoint, _bgColor, _dimColor);


		// The hit-test invoker targets the three-argument overload and onTouch takes the tracker.
		// Reserve starts off and step turns it on only while bugs are active.
		_touchHandler = new TouchHandler(renderContainr, new TouchInterface(new Invoker(this, "touchHitTest", false, 3), TouchDepthHandler.minDepth), new Invoker(this, "onTouch", false, 1), null);
		_touchHandler.setPickup(false);
		_touchHandler.setReserve(false);

		// Polygon in anchor-relative coordinates, with y taken from negated z, widening away from
		// the start. With initBugPos at x 0, z 0, its corners are (50,-80), (50,80), (900,700) and
		// (900,-500).
		_touchHitPoints = new PointArray(
										Point2d.getTempPoint(initBugPos.x + 50, -initBugPos.z - 80),
										Point2d.getTempPoint(initBugPos.x + 50, -initBugPos.z + 80),
										Point2d.getTempPoint(initBugPos.x + 900, -initBugPos.z + 700),
										Point2d.getTempPoint(initBugPos.x + 900, -initBugPos.z - 500)
										);
	}

	private boolean touchHitTest(double tx, double ty) {
		return touchHitTest(tx, ty, true);
	}

	private boolean touchHitTest(double tx, double ty, boolean shapeFlag) {
		// Converting into container space and subtracting the anchor's vx/vy puts the touch in the
		// same frame as _touchHitPoints.
		CGPoint localCoords = _renderContainer.globalToLocal(Point2d.getTempPoint(tx, ty));
		return Globals.pnpolyArray(_touchHitPoints, localCoords.x - _anchorPoint.vx, localCoords.y - _anchorPoint.vy);
	}

	private void onTouch(TouchTracker touch) {
		// Touches on the visible bugs label are ignored so the label keeps them.
		if (_bugsLabel.isVisible()) {
			CGPoint coords = touch.getGlobalCoords();
			if (_bugsLabel.label.customHitTest(coords.x, coords.y, false)) {
				return;
			}
		}

		CGPoint touchCoords = touch.getCoords();
		double nearestDist = Double.POSITIVE_INFINITY;
		StreamingBug nearestBug = null;
		int bugCount = _activeBugs.getLength();
		for (int i = 0; i < bugCount; i++) {
			StreamingBug bug = _activeBugs.get(i);
			// Only butterflies are candidates. The strict < keeps the earlier bug on a tie, and
			// with no butterfly active the touch does nothing.
			if (bug.isButterfly()) {
				CGPoint bugPos = bug.getFormCoords();
				double dist = Point2d.distanceBetween(bugPos, touchCoords);
				if (dist < nearestDist) {
					nearestDist = dist;
					nearestBug = bug;
				}
			}
		}
		if (nearestBug != null) {
			nearestBug.forceComplete();
			// The invoker receives the bug first and then the touch, and is cleared after firing.
			_onButterflyActivate.addObj(nearestBug);
			_onButterflyActivate.addObj(touch);
			_onButterflyActivate.invokeAndClear();
		}
	}

	public void activateBug(double initTime) {

		// Incrementing before the modulo means the first release uses pool index 1; with 5 bugs
		// the order is 1, 2, 3, 4, 0, 1 and so on.
		_bugTypeIndex ++;
		int indx = _bugTypeIndex % _allBugs.getLength();
		StreamingBug newBug = _allBugs.get(indx);

		_activeBugs.push(newBug);

		StreamingBugModel newBugModel = newBug.model;

		// The step is between 1 and about half the path count. With 6 paths, floor(random*3 + 1)
		// gives 1 to 3, so two consecutive bugs never share a path when there are at least two
		// paths.
		_bezierPathIndex = (_bezierPathIndex + Globals.floor(Math.random() * _bezierPaths.getLength() / 2 + 1)) % _bezierPaths.getLength();

		double twistAmt = Math.PI * 2 / _bezierPaths.getLength();
		// Twist grows by 90–110% of one turn divided by the path count; with 4 paths that is 0.45π
		// to 0.55π per release.
		_baseTwist = _baseTwist + (.9 + Math.random() * .2) * twistAmt;

		newBugModel.setBezierPathAndTwist(_bezierPaths.get(_bezierPathIndex), _baseTwist);
		newBugModel.reset(initTime, _initBugPos);

		BugForm newBugForm = newBug.form;
		// A palette is chosen for each release, so a reused pool bug can get new colors each time
		// it flies.
		Palette pal = BugsUtil.getPalette(newBug.isButterfly(), _paletteNames, _partsPalette, _goggleLensColor);
		newBugForm.setPalette(pal);
		newBugForm.reset();
		_renderContainer.addPart(newBugForm);

		_numBugsReleased ++;
	}

	public void step(boolean newBugs, double stepSpeed, ThreeDeeTransform trans) {
		if (newBugs) {
			_releaseTimer.step();
			// The release waits on both the timer and the phase-out flag. When newBugs is false
			// the timer is held at full progress, so releases can start again as soon as newBugs
			// returns.
			if (_releaseTimer.getIsComplete() && !_phasingOutBugs) {
				_releaseTimer.reset();
				activateBug(0);
			}
		}
		else {
			_releaseTimer.setProg(1.0);
		}

		int ll = _activeBugs.getLength();
		_touchHandler.setReserve(ll > 0);
		// Iterating backwards keeps the splice from shifting bugs that have not been visited yet.
		for (int n = ll - 1; n >= 0; n--) {
			StreamingBug bug = _activeBugs.get(n);
			BugForm form = bug.form;
			StreamingBugModel model = bug.model;

			model.step(stepSpeed);
			if (model.isComplete()) {
				_activeBugs.splice(n, 1);
				form.getParent().removeChild(form);
			}
			else {
				bug.updateRender(trans);
				// Depth is clamped so a bug never sorts below the anchor point.
				form.setDepth(Globals.max(_anchorPoint.depth, form.getDepth()));
			}
		}

		// Runs once after all depth changes so the container reorders a single time per step.
		_renderContainer.updateDepths();
	}


	public int numActiveBugs() {
		return _activeBugs.getLength();
	}

	public int numBugReleased() {
		return _numBugsReleased;
	}

	public void setTouchActive(boolean b) {
		_touchHandler.setActive(b);
	}

	/**
	 * Alpha is 1 - prog, so 0 is opaque and 1 is invisible; bugs released after this call are not
	 * faded.
	 */
	public void fadeBugs(double prog) {
		int bugCount = _activeBugs.getLength();

		for (int i = 0; i < bugCount; i++) {
			StreamingBug bug = _activeBugs.get(i);
			bug.getRender().alpha = 1 - prog;
		}
	}

	/**
	 * Clears active bugs from the list and the display only; the counters, release timer and
	 * phase-out flag are left as they are.
	 */
	public void reset() {
		int ll = _activeBugs.getLength();
		for (int n = ll - 1; n >= 0; n--) {
			StreamingBug bug = _activeBugs.get(n);
			BugForm form = bug.form;
			_activeBugs.splice(n, 1);
			form.getParent().removeChild(form);
		}
	}

	public void phaseOutAllBugs() {
		_phasingOutBugs = true;

		int bugCount = _activeBugs.getLength();
		for (int i = 0; i < bugCount; i++) {
			StreamingBug bug = _activeBugs.get(i);
			bug.forcePhaseOut();
		}
	}

	public void resume() {
		_phasingOutBugs = false;
	}

	/**
	 * Reports the flag set by phaseOutAllBugs, not whether the bugs have actually left.
	 */
	public boolean phasedOut() {
		return _phasingOutBugs;
	}

}
