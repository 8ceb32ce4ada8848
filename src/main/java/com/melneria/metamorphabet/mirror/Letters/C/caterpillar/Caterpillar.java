/*
 * Builds a caterpillar from seven circle segments and a CaterpillarHead laid along a bezier path
 * that blends between an "init" shape and a "final" shape. setEmerge places the head and segments
 * along that path, records those places as rest coords and sets the fade tint. step then moves the
 * touch response, the drag spring and two bounce oscillators forward and offsets the anchors from
 * their rest coords. updateRender projects the segments and the head, drags the front segments
 * after the head and scales the head while it is touched.
 */
package com.melneria.metamorphabet.mirror.Letters.C.caterpillar;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleOscillator2d;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleSpringTracker2d;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierPathBlended;
import com.melneria.metamorphabet.mirror.util.counters.BounceCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class Caterpillar extends ThreeDeePart {
	private SimpleSpringTracker2d _dragOffsetOscillator;
	private SimpleOscillator2d antennaBounce;
	private SimpleOscillator2d centerBounce;
	private CustomArray<ThreeDeeCircle> _segments;
	private CustomArray<ThreeDeePoint> _segmentAnchors;
	private Sprite segShell;
	private BezierPathBlended _bezEase;
	private CaterpillarHead _head;
	private ThreeDeePoint _headAnchorPoint;
	private TouchHandler _headTouchHandler;
	private BounceCounter _touchResponseCounter;
	/**
	 * Tint colour that is blended in by 1 - prog during emergence.
	 */
	private int _fadeColor;

	public Caterpillar() {
	}

	public Caterpillar(ThreeDeePoint aPt, double scl, Palette pal, int fadeColr) {
		if (getClass() == Caterpillar.class) {
			initializeCaterpillar(aPt, scl, pal, fadeColr);
		}
	}

	protected void initializeCaterpillar(ThreeDeePoint aPt, double scl, Palette pal, int fadeColr) {
		super.initializeThreeDeePart(aPt);
		_fadeColor = fadeColr;

		final double SEG_RAD = 27;
		final int NUM_SEGS = 7;
		_segments = new CustomArray<ThreeDeeCircle>();
		_segmentAnchors = new CustomArray<ThreeDeePoint>();
		BezierPath initPath = DataManager.getBezierPath("C_caterpillar", "init");
		BezierPath endPath = DataManager.getBezierPath("C_caterpillar", "final");

		initPath.scalePoints(scl);
		endPath.scalePoints(scl);

		// Flips both paths vertically after scaling.
		initPath.scalePointsY(-1);
		endPath.scalePointsY(-1);

		_bezEase = new BezierPathBlended(initPath, endPath);

		segShell = new Sprite();

		// Each segment gets its own anchor copied from anchorPoint, so it can move on its own.
		// Inserting at index 0 puts each new segment behind the earlier ones, which leaves segment
		// 0, next to the head, in front. Colours alternate segA and segB by even and odd index.
		for (int n = 0; n < NUM_SEGS; n++) {
			ThreeDeePoint segAnchor = new ThreeDeePoint(anchorPoint);
			_segmentAnchors.push(segAnchor);

			ThreeDeeCircle seg = new ThreeDeeCircle(segAnchor, SEG_RAD * scl);

			segShell.addChildAt(seg, 0);
			_segments.push(seg);
			seg.setColor(pal.getColor(n % 2 == 0 ? "segA" : "segB"));
		}

		addBgClip(segShell);

		final double headSclMod = 1.05;
		_headAnchorPoint = new ThreeDeePoint(anchorPoint);
		_head = new CaterpillarHead(_headAnchorPoint, scl * headSclMod, pal.getPalette("head"));
		addFgClip(_head);

		// setEmerge(0) must follow creation of the head, because it calls _head.setEmergeProg.
		updateDepths();
		setEmerge(0);
		centerBounce = new SimpleOscillator2d(Point2d.getTempPoint(), Point2d.getTempPoint(), 0.1, 0.9);
		antennaBounce = new SimpleOscillator2d(Point2d.getTempPoint(), Point2d.getTempPoint(), 0.03, 0.95);

		// The invokers name onHeadTouch and onHeadRelease as strings, so those method names must
		// stay in step with the strings.
		_headTouchHandler = new TouchHandler(this, TouchInterface.fromDispObj(_head.getBase()), new Invoker(this, "onHeadTouch", false, 1), new Invoker(this, "onHeadRelease", false, 1));
		_headTouchHandler.setReserve(false);
		_touchResponseCounter = new BounceCounter(0.15, 0.85);
		_dragOffsetOscillator = new SimpleSpringTracker2d(Point2d.getTempPoint(0, 0), Point2d.getTempPoint(0, 0), 0.05, 0.85);
	}

	private void onHeadTouch(TouchTracker touch) {
		Globals.fireSound("caterpillar.touch");
	}

	private void onHeadRelease(TouchTracker touch) {
		Globals.fireSound("caterpillar.release");
	}

	public void setEmerge(double rawProg) {
		double prog = Curves.easeOut(rawProg);
		// endProg blends 1.0 with 1.0, so the tail end of the body stays at the end of the path
		// whatever prog is.
		double initProg = Globals.blendFloats(0.55, 0.0, Curves.scurve(Curves.easeIn(rawProg)));
		double endProg = Globals.blendFloats(1.0, 1.0, prog);
		_bezEase.setProg(prog);
		CGPoint headPt = _bezEase.getPointAtFrac(initProg);
		_headAnchorPoint.setCoords(0, headPt.x, headPt.y);
		// Stores these coords as the rest position (ix, iy, iz) that step offsets from.
		_headAnchorPoint.fuseInitCoords();

		final int NUM_SEGS = 7;

		for (int n = 0; n < NUM_SEGS; n++) {
			final double endSegFrac = 0.875;
			final double initSegFrac = 0.125;
			// The blend fraction runs from 0.125 for n=0 to 1.0 for n=6, in steps of 0.875/6, so
			// the segments spread between the head point and the tail end.
			double segProg = Globals.blendFloats(initProg, endProg, initSegFrac + endSegFrac * (double) n / (NUM_SEGS - 1));
			CGPoint pt = _bezEase.getPointAtFrac(segProg);
			ThreeDeePoint segAnchor = _segmentAnchors.get(n);
			segAnchor.setCoords(0, pt.x, pt.y);
			segAnchor.fuseInitCoords();
		}
		// The tint is full at rawProg 0 and gone once prog reaches 1.
		Globals.setObjectTint(this, _fadeColor, 1 - prog);

		_head.setEmergeProg(prog);
	}

	public void step(CGPoint centerVel) {
		_touchResponseCounter.stepToTarget(_headTouchHandler.isEngaged() ? 1 : 0);
		double touchProg = _touchResponseCounter.getProg();

		_head.stepMotion(touchProg, centerVel);

		if (_headTouchHandler.isEngaged()) {
			// Drag target is the touch point relative to the head anchor, with x clamped to [-240,
			// 0] and y capped at 100 but left unbounded below. A relative touch at (50, 150)
			// becomes (0, 100).
			CGPoint dragTarget = Point2d.subtract(_headTouchHandler.getCoords(), _headAnchorPoint.vPoint());
			if (dragTarget.x > 0) {
				dragTarget.x = 0;
			}
			if (dragTarget.y > 100) {
				dragTarget.y = 100;
			}
			if (dragTarget.x < -240) {
				dragTarget.x = -240;
			}
			_dragOffsetOscillator.setTarget(dragTarget);
			// A stiff spring (k 1, drag 0.5) follows the finger, and a softer one (k 0.1, drag
			// 0.9) eases back to zero once released.
			_dragOffsetOscillator.setK(1);
			_dragOffsetOscillator.setDrag(0.5);
		} else {
			_dragOffsetOscillator.setTarget(Point2d.getTempPoint(0, 0));
			_dragOffsetOscillator.setK(0.1);
			_dragOffsetOscillator.setDrag(0.9);
		}

		_dragOffsetOscillator.step();

		// Each oscillator gains 2.5% of its own velocity minus centerVel, so motion of the centre
		// kicks the bounce the other way.
		centerBounce.addVel(Point2d.scale(Point2d.subtract(centerBounce.getVel(), centerVel), 0.025));
		centerBounce.step();
		antennaBounce.addVel(Point2d.scale(Point2d.subtract(antennaBounce.getVel(), centerVel), 0.025));
		antennaBounce.step();
		CGPoint bounce = centerBounce.getPos();

		double minBounceFactor = 0.4;
		final int NUM_SEGS = 7;

		for (int n = 0; n < NUM_SEGS; n++) {
			// The s-curve input is n/6*2, which reaches 1 at the middle segment n=3. The weight is
			// blended up from 0.4, and the head always uses the minimum 0.4. The bounce x moves y
			// and the bounce y moves z.
			double segProg = Globals.blendFloats(minBounceFactor, 1, Curves.scurve((double) n / (NUM_SEGS - 1) * 2));
			ThreeDeePoint segAnchor = _segmentAnchors.get(n);
			segAnchor.setCoords(segAnchor.ix, segAnchor.iy + bounce.x * segProg, segAnchor.iz + bounce.y * segProg);
			// Clears each segment's local offset; updateRender sets it again from the drag.
			_segments.get(n).setCoords(0, 0, 0);
		}
		_headAnchorPoint.setCoords(_headAnchorPoint.ix, _headAnchorPoint.iy + bounce.x * (minBounceFactor), _headAnchorPoint.iz + bounce.y * (minBounceFactor));
	}

	public void updateRender(ThreeDeeTransform trans) {
		ThreeDeeCircle firstSeg = _segments.get(0);

		final double MAX_HEAD_SCL_GAIN = 0.2;
		double touchProg = Curves.scurve(_touchResponseCounter.getProg());
		double headScl = 1 + MAX_HEAD_SCL_GAIN * touchProg;

		// The head follows 30% of the spring's drag offset, with y negated to match the flipped
		// paths.
		CGPoint headDragOffset = Point2d.scale(_dragOffsetOscillator.getPos(), 0.3);
		_head.setCoords(0, headDragOffset.x, -headDragOffset.y);

		int anchorCount = _segmentAnchors.getLength();
		for (int n = 0; n < anchorCount; n++) {
			ThreeDeePoint segAnchor = _segmentAnchors.get(n);
			segAnchor.customLocate(trans);
		}
		// Offset size over 60 is clamped to 0..1, eased and multiplied by 35, so the depth boost
		// tops out at 35 once the offset reaches 60.
		double offsetBoost = Curves.scurve(Globals.zeroToOne(Point2d.getMag(headDragOffset) / 60)) * 35;

		int i = 0;

		int segCount = _segments.getLength();
		for (int n = 0; n < segCount; n++) {
			ThreeDeeCircle seg = _segments.get(n);
			// tugStrength is 0.8, 0.6, 0.4 and 0.2 for the first four segments and is clamped to 0
			// from the fifth on, so only the four nearest the head follow the drag.
			double tugStrength = Globals.zeroToOne(1 - (double) (i + 1) / 5);
			seg.setCoords(0, headDragOffset.x * tugStrength, -headDragOffset.y * tugStrength);
			// segments nearest the head get pulled along with the drag and pushed forward in depth
			seg.anchorPoint.z += offsetBoost * tugStrength;
			seg.customLocate(trans);
			seg.customRender(trans);
			i++;
		}

		// Copies the projected point of segment 0 into a temp point and scales the head about it,
		// up to 1.2 at full touch, so the head grows from the neck.
		CGPoint firstSegAnchorCoords = Point2d.add(Point2d.getTempPoint(), firstSeg.anchorPoint.vPoint());
		ShortCuts.scaleDisplayObjectFromPoint(_head, firstSegAnchorCoords, headScl);
		_headAnchorPoint.customLocate(trans);
		_head.customLocate(trans);
		_head.customRender(trans, antennaBounce.getPos());
	}

	// moves the head out of this part into the given container
	public void transferHead(DepthContainer caterpillarHeadShell) {
		removePart(_head);
		caterpillarHeadShell.addFgClip(_head);
	}
	
	/**
	 * Turns the head's touch handler on or off; isDragging reports whether it is engaged right
	 * now.
	 */
	public void setTouchActive(boolean b) {
		_headTouchHandler.setActive(b);
	}
	
	public boolean isDragging() {
		return _headTouchHandler.isEngaged();
	}
}
