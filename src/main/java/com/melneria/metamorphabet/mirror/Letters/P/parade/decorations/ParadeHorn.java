/*
 * Draws a horn whose outline blends between two stored bezier shapes in time with the parade
 * member's cycle, and makes it blow when tapped. `configForms` builds the shapes from a blended
 * bezier group and adds them to the parent's foreground or background. A touch that comes while no
 * blow is running picks a right or wrong sound by hit-testing the top and opening shapes, then
 * starts a blow. While a blow runs, `updateRender` swells the opening and two linked top points.
 * Each frame it redraws every form and places it on the parent's attach point.
 */
package com.melneria.metamorphabet.mirror.Letters.P.parade.decorations;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.mirror.Letters.P.parade.ParadeDecoration;
import com.melneria.metamorphabet.mirror.Letters.P.parade.ParadeMember;
import com.melneria.metamorphabet.mirror.SoundEngine.instances.DiscreteInstance;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierGroupBlended;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class ParadeHorn extends ParadeDecoration {

	private CustomArray<BezierLinkedShape> _hornHitForms;
	private CustomArray<Shape> _renderForms;
	private BezierGroupBlended _renderGroup;
	private boolean _hornIsBlowing;
	private DiscreteInstance _blowSound;
	private ProgCounter _hornBlowCounter;
	private double _blowOsc;
	
	public ParadeHorn() {
		if (getClass() == ParadeHorn.class) {
			initializeParadeHorn();
		};
	};
	protected void initializeParadeHorn() {
		super.initializeParadeDecoration();
		_hornBlowCounter = new ProgCounter(10);
		_blowOsc = 0;
	};
	@Override
	public void configForms(ParadeMember p, double scl, Palette pal) {
		BezierGroup hornGroupA = DataManager.getBezierGroup("P_paradeHornA");
		BezierGroup hornGroupB = DataManager.getBezierGroup("P_paradeHornB");
		// Matches point distribution between the two groups so the blended group can interpolate
		// them point for point.
		hornGroupA.matchDistroData(hornGroupB);
		_renderGroup = new BezierGroupBlended(hornGroupA, hornGroupB);
		CustomArray<BezierGroup> groups = _renderGroup.getGroups();
		int groupCount = groups.getLength();
		for (int i = 0; i < groupCount; i++) {
			BezierGroup group = groups.get(i);
			// Each group is shifted by (-80, 50) before scaling by scl × 1.6, so the shift is
			// scaled too.
			group.shiftPoints(-80, 50);
			group.scalePoints(scl * 1.6);
		};
		BezierLinkedShape topForm = addForm(_renderGroup.getPath("top"), pal.getColor("outer"), true);
		BezierLinkedShape openingForm = addForm(_renderGroup.getPath("opening"), pal.getColor("inner"), true, 10 * scl, pal.getColor("rim"));
		// Only the top and opening shapes count for touch hits.
		_hornHitForms = new CustomArray<BezierLinkedShape>(new BezierLinkedShape[] {topForm, openingForm});
		// The array order sets redraw and placement order. "back" and "mid" go to the parent's
		// background, the rest to the foreground.
		_renderForms = new CustomArray<Shape>(new Shape[] {addForm(_renderGroup.getPath("back"), pal.getColor("outer"), false),
			addForm(_renderGroup.getPath("bottom"), pal.getColor("outer"), true),
			addForm(_renderGroup.getPath("mid"), pal.getColor("outer"), false),
			topForm,
			openingForm,
			addForm(_renderGroup.getPath("shine"), pal.getColor("shine"), true),
			addForm(_renderGroup.getPath("shineB"), pal.getColor("shine"), true)});
	};
	@Override
	public void step(double paradeVol) {
		
	};
	@Override
	public void onTouch() {
		onTouch(null);
	};
	@Override
	public void onTouch(CGPoint coords) {
		// A touch during a blow is ignored entirely.
		if (!_hornIsBlowing) {
			CGPoint globalCoords = _parent.localToGlobal(coords);
			boolean hitsHorn = false;
			int hitFormCount = _hornHitForms.getLength();
			for (int i = 0; i < hitFormCount; i++) {
				BezierLinkedShape piece = _hornHitForms.get(i);
				// The trailing `true` makes the test use the drawn shape rather than its bounding
				// box.
				if (piece.hitTestPoint(globalCoords.x, globalCoords.y, true)) {
					hitsHorn = true;
				};
			};
			// Keeps only the first instance from `fireSound` so its remaining time can be polled
			// while blowing.
			_blowSound = (Globals.fireSound(hitsHorn ? "parade.horn.right" : "parade.horn.wrong").get(0));
			_hornIsBlowing = true;
			_blowOsc = 0;
		};
	};
	private BezierLinkedShape addForm(BezierPath path, int colr, boolean inFront) {
		// The overloads default rim thickness and rim colour to 0.
		return addForm(path, colr, inFront, 0, 0);
	};
	private BezierLinkedShape addForm(BezierPath path, int colr, boolean inFront, double rimThick) {
		return addForm(path, colr, inFront, rimThick, 0);
	};
	private BezierLinkedShape addForm(BezierPath path, int colr, boolean inFront, double rimThick, int rimColr) {
		BezierLinkedShape shape = new BezierLinkedShape(path, colr, rimThick, rimColr);
		if (inFront) {
			_parent.addFgClip(shape);
		} else {
			_parent.addBgClip(shape);
		};
		return shape;
	};
	@Override
	public void updateRender() {
		// The blend argument moves twice as fast as the parent's cycle value, offset by 0.05.
		_renderGroup.setProg(1 - Curves.scurve((_parent.getCycleOscVal() - 0.05) * 2));
		if (_hornIsBlowing) {
			// The counter rises by 1 per frame while at least 0.25 of the sound is left, then
			// falls by 0.5. The blow ends when the counter is back at 0.
			_hornBlowCounter.step(_blowSound.getTimeLeft() < 0.25 ? -0.5 : 1);
			if (_hornBlowCounter.currVal == 0) {
				_hornIsBlowing = false;
			} else {
				_blowOsc += 0.1;
				// Swell is the eased counter progress times 0.2 plus a 0.05 pulse. If both eased
				// terms are at 1, the opening grows by 25%.
				double blowScl = 1 + Curves.easeOut(Curves.scurve(_hornBlowCounter.getProg())) * (0.2 + 0.05 * Curves.scurve(_blowOsc));
				// scale the opening about its centre
				BezierPath holePath = _renderGroup.getPath("opening");
				// The centre is the plain average of the opening's points, accumulated into a
				// fresh temp point.
				CGPoint holeCenter = Point2d.getTempPoint();
				int ll = holePath.numPoints;
				for (int n = 0; n < ll; n++) {
					BezierPathPoint pt = holePath.getPoint(n);
					holeCenter.x += pt.x / ll;
					holeCenter.y += pt.y / ll;
				};
				// Suspending rebuilds lets the shift, scale and shift back run as one change
				// before a single rebuild.
				holePath.suspendRebuild();
				holePath.shiftPoints(-holeCenter.x, -holeCenter.y);
				holePath.scalePoints(blowScl);
				holePath.shiftPoints(holeCenter.x, holeCenter.y);
				holePath.rebuild();
				BezierPath topPath = _renderGroup.getPath("top");
				for (int i = 0; i < 2; i++) {
					// Points 0 and 4 of the top path are scaled about the same centre so the top
					// follows the swelling opening.
					BezierPathPoint topPoint = topPath.getPoint(i == 0 ? 0 : 4);
					topPoint.x -= holeCenter.x;
					topPoint.y -= holeCenter.y;
					topPoint.scaleX(blowScl);
					topPoint.scaleY(blowScl);
					topPoint.x += holeCenter.x;
					topPoint.y += holeCenter.y;
				};
				topPath.rebuild();
			};
		};
		int formCount = _renderForms.getLength();
		for (int i = 0; i < formCount; i++) {
			// The cast holds because every entry comes from `addForm`.
			BezierLinkedShape form = (BezierLinkedShape)_renderForms.get(i);
			form.redraw();
		};
		PointAnglePair attachPt = _parent.getAttachPointAtFrac(0, 0.125);
		int renderFormCount = _renderForms.getLength();
		for (int i = 0; i < renderFormCount; i++) {
			Shape renderForm = _renderForms.get(i);
			renderForm.setX(attachPt.pt.x);
			renderForm.setY(attachPt.pt.y);
			// Rotates each form so its local up matches the attach-point angle, converted from
			// radians to degrees.
			renderForm.setRotation(Globals.radToDegree(attachPt.ang - Math.PI / 2));
		};
	};
};
