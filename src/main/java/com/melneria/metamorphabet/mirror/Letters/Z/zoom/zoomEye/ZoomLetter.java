/*
 * Builds a thick 3D letter from menu letter data and animates it in three phases. stepIntro slides
 * the letter along a normalized path toward its anchor. step advances the outro countdown, the
 * drag spring, the hover swell and the idle wobble. customRender combines all of these into one
 * transform and draws the side walls of every form into three shared layers. The outro starts
 * once, either after outroWait steps or after three touches while the intro is not advancing; it
 * replays the path slide backwards while tinting toward the fade colour. currSlideProg links the
 * slide and rendering, and nothing is drawn until it rises above zero.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zoom.zoomEye;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDrawUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.BezierDisplayData;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.LetterData;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleSpringTracker2d;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeThickShape;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.counters.BounceCounter;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.point2d.PointGroup;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class ZoomLetter extends ThreeDeePart {
	/**
	 * Spring with parameters 0.1 and 0.9 whose position sets the drag tilt in customRender;
	 * onRelease aims it back at the origin.
	 */
	private SimpleSpringTracker2d _dragTracker;

	/**
	 * Spring position captured when a touch starts, so the drag offset is added to where the
	 * spring already was.
	 */
	private CGPoint _initDragTrackPos;

	private TouchHandler _touchHandler;

	private CustomArray<ThreeDeeThickShape> _forms;
	private ThreeDeeTransform _finalTrans;

	private BezierPath _introPath;
	/**
	 * -1 turns the resting heading by PI; any other value uses 0.
	 */
	private int _side;
	/**
	 * Child of the anchor that every form is built around; its x and z come from the path and its
	 * y from the slide depth.
	 */
	private ThreeDeePoint _slidePoint;
	private double _pathAng;
	private double _rote;
	private double _zRote;
	private double _oscTilt;
	private double _oscSpin;

	private double _osc;

	private BounceCounter _swellCounter;

	private ProgCounter _outroCounter;
	private ProgCounter _outroTimeOut;
	private boolean _doOutro;

	private int _fadeColor;
	private int _sideColor;

	/**
	 * Added back, side, front in that order, so front faces draw over side walls and back faces.
	 */
	private Shape _frontLayer;
	private Shape _sideLayer;
	private Shape _backLayer;

	private Invoker _onOutroBeginCallback;

	/**
	 * True while stepIntro is changing the progress; it blocks the touch-triggered outro until
	 * customRender clears it.
	 */
	private boolean introFlag;
	/**
	 * Starts at -1, so the first slide step always runs and isActive starts false.
	 */
	private double currSlideProg;

	private CGPoint lastDragPos;

	public int releaseCount;
	private int touchCount;

	private CGPoint _pos;
	private Bounds _vizBounds;

	public static final double THICKNESS = 35;

	public ZoomLetter() {}
	public ZoomLetter(String lbl, BezierPath introPath, int side, double scl, ThreeDeePoint aPt, double rote, int faceColr, int sideColr, int fadeColr, double oscillationOffset, Invoker onOutroBeginCallback, int outroWait) {
		// The initializer runs only for this exact class, so a subclass using this constructor
		// must call initializeZoomLetter itself.
		if (getClass() == ZoomLetter.class) {
			initializeZoomLetter(lbl, introPath, side, scl, aPt, rote, faceColr, sideColr, fadeColr, oscillationOffset, onOutroBeginCallback, outroWait);
		}
	}
	protected void initializeZoomLetter(String lbl, BezierPath introPath, int side, double scl, ThreeDeePoint aPt, double rote, int faceColr, int sideColr, int fadeColr, double oscillationOffset, Invoker onOutroBeginCallback, int outroWait) {
		super.initializeThreeDeePart(aPt);

		_outroTimeOut = new ProgCounter(outroWait);

		_introPath = introPath;
		_side = side;
		// Reworks the intro path relative to its last point, then flips Y, doubles its size and
		// normalizes it for lookup by fraction.
		_introPath.zeroPointsToIndex(_introPath.numPoints - 1);
		_introPath.scalePointsY(-1.0);
		_introPath.scalePoints(2.0);
		_introPath.initNormalize();

		_slidePoint = new ThreeDeePoint(anchorPoint);

		_sideColor = sideColr;
		_fadeColor = fadeColr;

		_onOutroBeginCallback = onOutroBeginCallback;

		LetterData letterData = DataManager.getMenuLetterDataForKey(lbl);
		BezierDisplayData displayData = letterData.getDisplayData("default", "menu");
		BezierGroup bezGroup = displayData.bezierGroup;

		// Centres the menu letter's curves on their bounds centre before scaling, then flips Y to
		// match the 3D axes.
		CGPoint metaCenter = bezGroup.getBounds().getCenter().toPoint();
		bezGroup.shiftPoints(-metaCenter.x, -metaCenter.y);
		bezGroup.scalePoints(scl);
		bezGroup.scalePointsY(-1.0);

		// The weighted point sets are looked up below by each path's label, so the labels must
		// match.
		PointGroup bezGroupSource = PointGroup.makeFromWeightedBezierGroup(bezGroup, false, true);
		_forms = new CustomArray<ThreeDeeThickShape>();

		CGPoint centerPt;
		int tot = 0;
		_frontLayer = new Shape(); _backLayer = new Shape(); _sideLayer = new Shape();
		addChild(_backLayer); addChild(_sideLayer); addChild(_frontLayer);

		CustomArray<BezierPath> paths = bezGroup.getPaths();
		int i, l = paths.getLength();
		BezierPath p;
		ThreeDeeThickShape form;
		// Each path becomes one thick shape whose points are relative to the path's own centre;
		// setCoords puts that centre back using the letter's y as z.
		for (i=0; i<l; i++) {
			p = paths.get(i);
			centerPt = p.getBounds().getCenterPoint();
			PointSet ptSet = bezGroupSource.getSet(p.label).copy();
			ptSet.shift(-centerPt.x, -centerPt.y);
			form = new ThreeDeeThickShape(_slidePoint, ptSet, THICKNESS, Globals.axisX(1), Globals.axisZ(1), Globals.axisY(1), 0.0);
			form.setSideFlip(-1);
			form.setCoords(centerPt.x, 0.0, centerPt.y);
			form.setColors(faceColr, sideColr);
			// The back face is coloured halfway between the side and face colours.
			form.back.setColor(ColorTools.blend(sideColr, faceColr, 0.5));
			// Front and back are detached as children, so the form does not draw them itself;
			// drawing goes through drawSidesToTarget into the shared layers.
			form.removeChild(form.front);
			form.removeChild(form.back);
			_forms.push(form);

			tot += p.totalDistroPoints();
		}
		_rote = rote;
		_oscTilt = 0.0;
		_oscSpin = 0.0;
		_finalTrans = new ThreeDeeTransform();
		_osc = oscillationOffset;

		_vizBounds = new Bounds();

		// The invokers call onTouch and onRelease by name with one argument, so those private
		// methods must keep their names and signatures.
		_touchHandler = new TouchHandler(this, TouchInterface.makeFromDispObjWithTopDepth(this), new Invoker(this, "onTouch", false, 1), new Invoker(this, "onRelease", false, 1));
		_touchHandler.setPickup(true);
		_touchHandler.setSticky(true);
		_touchHandler.setReserve(false);
		_dragTracker = new SimpleSpringTracker2d(Point2d.getTempPoint(), Point2d.getTempPoint(), 0.1, 0.9);
		releaseCount = 0;
		touchCount = 0;

		currSlideProg = -1;
		lastDragPos = Point2d.match(lastDragPos, Point2d.getTempPoint());

		_swellCounter = new BounceCounter(0.1, 0.9);
		// The outro runs for 120 steps once triggered.
		_outroCounter = new ProgCounter(120);
		_doOutro = false;
	}

	@Override
	public boolean hitTestPoint(double tx, double ty) { return hitTestPoint(tx, ty, false); }
	/**
	 * Ignores shapeFlag and always passes false to the parent's hit test.
	 */
	@Override
	public boolean hitTestPoint(double tx, double ty, boolean shapeFlag) {
		return super.hitTestPoint(tx, ty, false);
	}

	// Three touches outside the intro start the outro.
	private void onTouch(TouchTracker touch) {
		// touchCount is never reset, so any third touch counts, however far apart the touches are.
		_initDragTrackPos = Point2d.match(_initDragTrackPos, _dragTracker.getPos());
		touchCount++;
		if (!_doOutro && !introFlag && touchCount >= 3) beginOutro();
	}
	/**
	 * The guard makes the callback fire only once; the letter is added as the callback's argument
	 * before invokeAndClear.
	 */
	private void beginOutro() {
		if (!_doOutro) {
			_doOutro = true;
			_onOutroBeginCallback.addObj(this);
			_onOutroBeginCallback.invokeAndClear();
		}
	}
	/**
	 * Releasing aims the spring at the origin, so the letter eases back to upright.
	 */
	private void onRelease(TouchTracker touch) {
		_dragTracker.setTarget(Point2d.getTempPoint(0.0, 0.0));
		releaseCount++;
	}

	public void stepIntro(double rawProg) {
		introFlag = (rawProg != currSlideProg);
		stepPathSlide(rawProg, _introPath, 1);
	}

	/**
	 * Returns early when the progress has not changed, which also lets stepIntro detect an idle
	 * intro.
	 */
	private void stepPathSlide(double rawProg, BezierPath path, int dir) {
		if (rawProg == currSlideProg) return;
		currSlideProg = rawProg;
		double prog, blendAngles;
		// Triple ease-out makes the path move quickly at first and settle slowly.
		prog = Curves.easeOut(Curves.easeOut(Curves.easeOut(rawProg)));
		PointAnglePair posAng = path.getNormalizedPointAndAngleAtFrac(prog);
		Point3d lastPos = _slidePoint.toPoint3d();
		_pos = Point2d.match(_pos, posAng.pt);
		// Over path progress 0.9 to 1.0, the heading blends from the path tangent to the resting
		// angle, which is PI for side -1 and 0 otherwise.
		blendAngles = Globals.blendAngles(posAng.ang, ((_side == -1) ? Math.PI : 0), Curves.easeOut(Globals.sliceFloat(0.9, 1.0, prog)));
		_pathAng = ((_side == -1) ? Math.PI : 0) + blendAngles;
		_slidePoint.x = _pos.x;
		// Depth goes from -1500 at rawProg 0 to 0 at rawProg 1; the outro passes dir -1, so the
		// letter leaves toward +1500.
		_slidePoint.y = -1500 * (1 - Curves.easeOut(Curves.easeOut(rawProg))) * dir;
		_slidePoint.z = _pos.y;
		// Rolls the letter toward its per-step direction of travel; above 0.98 it is forced to 0
		// so the letter ends flat.
		_zRote = (rawProg > 0.98) ? 0.0 : Math.atan2(-(_slidePoint.y-lastPos.y), _slidePoint.x-lastPos.x) + Math.PI/2;
	}
	private void stepOutro(double rawProg) {
		// Feeding 1-rawProg runs the same slide backwards, and the tint deepens slowly at first.
		stepPathSlide(1-rawProg, _introPath, -1);
		Globals.setObjectTint(this, _fadeColor, Curves.easeIn(Curves.easeIn(rawProg)));
	}

	public void step() {
		// The timeout counts on every step, including during the intro.
		_outroTimeOut.step();
		if (_outroTimeOut.getIsComplete()) beginOutro();
		if (_doOutro) {
			_outroCounter.step();
			stepOutro(_outroCounter.getProg());
		}
		boolean hitTestFlag;
		if (_touchHandler.isEngaged()) {
			CGPoint relCoords = _touchHandler.getRelativeCoords();
			_dragTracker.setTarget(Point2d.add(_initDragTrackPos, relCoords));
			// The swell only grows while the touch stays within 100 units of the anchor's
			// projected point.
			hitTestFlag = Point2d.distanceBetween(_touchHandler.getCoords(), anchorPoint.vPoint()) < 100;
		} else hitTestFlag = false;
		_swellCounter.stepToTarget(hitTestFlag ? 1.0 : 0.0);
		_dragTracker.step();
		_osc += 0.01;
		// Assuming an scurve output between 0 and 1, the tilt ranges from -PI/48 to +PI/48; spin
		// uses the same range at 0.7 times the rate.
		_oscTilt = (Curves.scurve(_osc) * Math.PI / 24 - Math.PI / 48);
		_oscSpin = (Curves.scurve(_osc * 0.7) * Math.PI / 24 - Math.PI / 48);
	}
	public void customRender(ThreeDeeTransform trans) {
		double scl;
		// Layers are cleared on every call, so an inactive letter leaves them empty.
		_sideLayer.graphics.clear();
		_frontLayer.graphics.clear();
		_backLayer.graphics.clear();
		if (currSlideProg > 0) {
			_slidePoint.customLocate(trans);
			CGPoint dragPos = _dragTracker.getPos();
			lastDragPos = Point2d.match(lastDragPos, Point2d.copy(dragPos));
			introFlag = false;
			// The tilt grows with drag distance: a drag of 100 units gives PI/4, and the angle
			// approaches PI/2 for far drags.
			double dragAng = Math.atan2(Point2d.getMag(dragPos), 100);
			double dragDir = Math.atan2(dragPos.y, dragPos.x);
			_finalTrans.matchTransform(trans);
			// The rotations apply in a fixed order: heading about Y, wobble tilt about X, then
			// wobble spin plus travel roll about Z.
			_finalTrans.insertRotation(Globals.roteY(_rote + _pathAng));
			_finalTrans.insertRotation(Globals.roteX(_oscTilt));
			_finalTrans.insertRotation(Globals.roteZ(_oscSpin + _zRote));
			// tilt toward the drag direction
			if (Math.abs(dragAng) > 0.001) {
				// Turning into the drag direction, tilting about Z and turning back leans the
				// letter along the drag line instead of along a fixed axis.
				_finalTrans.insertRotation(Globals.roteY(-dragDir));
				_finalTrans.insertRotation(Globals.roteZ(dragAng));
				_finalTrans.insertRotation(Globals.roteY(dragDir));
			}
			int i, l;
			ThreeDeeThickShape form;
			for (i=0, l=_forms.getLength(); i<l; i++) {
				form = _forms.get(i);
				form.customLocate(_finalTrans);
				form.drawSidesToTarget(_finalTrans, _sideLayer.graphics, _frontLayer.graphics, _backLayer.graphics);
			}
			// A full swell scales the letter to 1.1 about its anchor's projected point.
			scl = 1 + _swellCounter.getProg()*0.1;
			ShortCuts.scaleDisplayObjectFromPoint(this, anchorPoint.vPoint(), scl);
		}
	}
	/**
	 * Fills each form's front outline with the side colour into the given graphics.
	 */
	public void renderFaceToShadowGraphics(Graphics g) {
		int i, l;
		ThreeDeeThickShape form;
		for (i=0, l=_forms.getLength(); i<l; i++) {
			form = _forms.get(i);
			g.beginFill(_sideColor);
			ThreeDeeDrawUtil.renderCircuit(g, form.front.points);
		}
	}
	/**
	 * Rebuilds the bounds from the projected front and back points of every form, so it reflects
	 * their positions at the last locate.
	 */
	public void updateVizBounds() {
		_vizBounds.clear();
		int i, j, l0 = _forms.getLength(), l1;
		ThreeDeeThickShape form;
		ThreeDeePoint p;
		CustomArray<ThreeDeePoint> ptArr;
		for (i=0; i<l0; i++) {
			form = _forms.get(i);
			ptArr = form.frontPoints;
			for (j=0, l1=ptArr.getLength(); j<l1; j++) {
				p = ptArr.get(j);
				_vizBounds.integratePoint(p.vPoint());
			}
			ptArr = form.backPoints;
			for (j=0, l1=ptArr.getLength(); j<l1; j++) {
				p = ptArr.get(j);
				_vizBounds.integratePoint(p.vPoint());
			}
		}
	}
	/**
	 * Returns the live instance, which changes on the next updateVizBounds.
	 */
	public Bounds getVizBounds() {
		return _vizBounds;
	}

	public void setTouchActive(boolean boo) {
		_touchHandler.setActive(boo);
	}

	public boolean isActive() {
		// During the outro, progress falls back to 0, so this turns false when the outro ends.
		return currSlideProg > 0;
	}

}
