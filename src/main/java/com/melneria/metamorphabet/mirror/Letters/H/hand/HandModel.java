/*
 * Simulates a hand as a wrist inverse-kinematic chain plus five finger models, all built from
 * named paths in one bezier group, and turns touches on the hand into drags on that chain.
 * Construction reads the wrist spine, records its first node position and its node 1 angle, and
 * moves the palm path into that local frame. Each step() advances the chain and steps every finger
 * with the palm position and rotation offset. Each finger's returned velocity then nudges the
 * wrist angle. The current palm outline is then rebuilt from the local palm path. Fingertip
 * presses reach the supplied invoker as the finger's index.
 */
package com.melneria.metamorphabet.mirror.Letters.H.hand;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.mirror.shared.physics.inKin.InKinChain;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;
import com.melneria.metamorphabet.mirror.util.touch.touchDepthHandlers.TouchDepthHandler;

public class HandModel {

	/**
	 * Sway bounds for the move sound: step() plays it once either sway passes its min, and passes
	 * each min and max pair to Globals.sliceFloat with the matching sway.
	 */
	private static final double wristSoundMin = 0.01;
	private static final double wristSoundMax = 0.0833;
	private static final double fingerSoundMin = 0.1;
	private static final double fingerSoundMax = 0.72;
	
	private CustomArray<FingerModel> _fingerModels;

	private BezierGroup _bezGroup;
	private InKinChain _wristSpine;
	private TouchHandler _touchHandler;
	private boolean touchFinger;
	private double _scl;
	private double _introProg;
  private BezierPath _palmPath;
	private BezierPath _currPalmPath;
	private Shape _wristHitForm;

	/**
	 * Position of the wrist chain's first node at construction; palm and stitch paths are shifted
	 * by its negative, and every finger receives it.
	 */
	private CGPoint _wristRelPos;
	private CGPoint _palmPos;
  /**
   * Node 1 angle at construction; step() hands fingers the difference between the current angle
   * and this rest angle, while _initPalmRotate, its negative, turns paths into the unrotated local
   * frame.
   */
  private double _basePalmRote;
	private double _initPalmRotate;
	private double _palmRote;

	private Invoker _onTipPress;

  public HandModel() {}
  public HandModel(BezierGroup bezGroup, DisplayObject touchSpace, double scl, Invoker onTipPress) {
    // Initializes only when the runtime class is exactly HandModel; a subclass instance skips this
    // and has to call initializeHandModel itself, otherwise every field stays unset.
    if (getClass() == HandModel.class) {
      HandModel.this.initializeHandModel(bezGroup, touchSpace, scl, onTipPress);
    }
  }
  protected void initializeHandModel(BezierGroup bezGroup, DisplayObject touchSpace, double scl, Invoker onTipPress) {
		_introProg = 0.0;
		touchFinger = true;

		_scl = scl;
		_bezGroup = bezGroup;
		_onTipPress = onTipPress;
		// The hit test (3 arguments) and the begin and end handlers (1 argument each) are bound by
		// method name through Invokers, so renaming those methods silently disconnects touch.
		_touchHandler = new TouchHandler(touchSpace, new TouchInterface(new Invoker(this, "hitTestPoint", false, 3), TouchDepthHandler.maxDepth), new Invoker(this, "beginTouch", false, 1), new Invoker(this, "endTouch", false, 1));
    _touchHandler.setReserve(false);
    _touchHandler.setPickup(true);

		BezierPath wristSpinePath = _bezGroup.getPath("wristSpine");
		_wristSpine = InKinChain.initFromBezierPath(wristSpinePath);
		_wristSpine.gravMag = 0.0;
		_wristSpine.springFactor = 1.0 / 120.0;
		_wristSpine.motionDrag = 0.65;
		_wristSpine.initMomentumDrag(0.75, 0.5, 2.0);
		CustomArray<Vector2d> posNodes = _wristSpine.updatePositionNodes();
		_wristRelPos = Point2d.match(_wristRelPos, posNodes.get(0).toPoint());
    _basePalmRote = _wristSpine.getNode(1).getAngle();
		_initPalmRotate = -_wristSpine.getNode(1).getAngle();
		_palmPath = _bezGroup.getPath("palm");
		// An empty path shaped like the palm path; step() refills it every frame with matchState,
		// so the source palm path stays in the local frame.
		_currPalmPath = BezierPath.getEmptyPathBasedOn(_palmPath);
		// Must run after _wristRelPos and _initPalmRotate are set, since it uses both.
		onBezierUpdate();

    _fingerModels = new CustomArray<>();
		// Fingers are stored thumb first, then A to D; this order defines the index reported by
		// onFingerTipPress and taken by setHeadGrowth, the drag methods and the position getters.
		addFinger(bezGroup, "spineThumb", "spineThumb_bend", "skinThumb", touchSpace);
		addFinger(bezGroup, "spineA", "spineA_bend", "skinA", touchSpace);
		addFinger(bezGroup, "spineB", "spineB_bend", "skinB", touchSpace);
		addFinger(bezGroup, "spineC", "spineC_bend", "skinC", touchSpace);
		addFinger(bezGroup, "spineD", "spineD_bend", "skinD", touchSpace);
    gravIntroCounter = new ProgCounter(30.0);

  }

	/**
	 * Shifts and rotates the palm path in place, so each call compounds with the last unless the
	 * path data was refreshed in between.
	 */
	public void onBezierUpdate () {
		_palmPath.shiftPoints(-_wristRelPos.x, -_wristRelPos.y);
		_palmPath.rotatePoints(_initPalmRotate);
  }

	/**
	 * Applies the same local-frame transform as onBezierUpdate to the path the group returns for
	 * the name.
	 */
	public BezierPath getStitchPath (String pathName) {
		BezierPath path = _bezGroup.getPath(pathName);
		path.shiftPoints(-_wristRelPos.x, -_wristRelPos.y);
		path.rotatePoints(_initPalmRotate);
		return path;
	}

	private void addFinger (BezierGroup bezierGroup, String spineName, String bendySpineName, String skinName, DisplayObject touchSpace) {
		FingerModel fingerModel = new FingerModel(bezierGroup.getPath(spineName), bezierGroup.getPath(bendySpineName), bezierGroup.getPath(skinName), _wristRelPos, touchSpace, new Invoker(this, "onFingerTipPress", false, 1));
		_fingerModels.push(fingerModel);
	}

	private void onFingerTipPress (FingerModel fingerModel) {
		// Reports the finger as its list index, e.g. the thumb as 0, adding the argument fresh for
		// each press before invokeAndClear.
		_onTipPress.addInt(_fingerModels.indexOf(fingerModel));
		_onTipPress.invokeAndClear();
	}

	public void setHeadGrowth ( int indx, double prog) {
		FingerModel f = _fingerModels.get(indx);
		f.setHeadGrowth(prog);
	}



	public boolean hitTestPoint(double tx, double ty, boolean shapeFlag) {
		// The palm outline is tested in touch-space local coordinates, while the wrist shape gets
		// the raw global coordinates; setWristForm must have been called before a touch misses the
		// palm.
		CGPoint localCoords = _touchHandler.getTouchSpace().globalToLocal(Point2d.getTempPoint(tx, ty));
		return _currPalmPath.coordsAreWithin(localCoords.x, localCoords.y)? true : _wristHitForm.hitTestPoint(tx, ty, shapeFlag);
	}

	public void setTouchActive (boolean boo) {
		_touchHandler.setActive(boo, true);
		int fingerCount = _fingerModels.getLength();
		for (int i = 0; i < fingerCount; i ++) {
			FingerModel finger = _fingerModels.get(i);
			finger.setTouchActive(boo);
		}
	}
	public void beginTouch (TouchTracker touchVec) {
		_wristSpine.initDrag(_touchHandler.getCoords(), 1);
	}
	public void endTouch (TouchTracker touch) {
		int fingerCount = _fingerModels.getLength();
		for (int i = 0; i < fingerCount; i ++) {
			FingerModel finger = _fingerModels.get(i);
			// Every finger is told of the touch end before the wrist drag ends.
			finger.endTouch(touch);
		}
		_wristSpine.endDrag();
	}
	public void step () {
		// Drag coordinates only follow the touch while the handler is engaged and the chain is
		// still dragging.
		if (_touchHandler.isEngaged() && _wristSpine.isDragging) { _wristSpine.updateDragCoords(_touchHandler.getCoords()); }
		_wristSpine.step();
    // The palm rotation is node 1's angle, read after the chain has stepped.
    _palmRote = _wristSpine.getNode(1).getAngle();
		CustomArray<Vector2d> posNodes = _wristSpine.updatePositionNodes();
		CGPoint palmCoords = posNodes.get(0).toPoint();
		double maxFingerSway = 0;
		int fingerCount = _fingerModels.getLength();
		for (int i = 0; i < fingerCount; i ++) {
			FingerModel finger = _fingerModels.get(i);
			double fingerNodeVel = finger.step(palmCoords, Globals.getAngleDiff(_palmRote, _basePalmRote));
			double fingerDragLimit = 0.003;
			// Finger motion feeds back into the wrist, damped more when the finger is not dragged
			// and clamped to plus or minus 0.003: a velocity of 0.5 gives 0.005, clamped to 0.003,
			// while dragged, and 0.001 otherwise.
			double fingerDragVel = Globals.max(-fingerDragLimit, Globals.min(fingerDragLimit, fingerNodeVel / (finger.isDragging()? 100: 500)));
			_wristSpine.addNodeAngleVel(1, fingerDragVel);
			// Keeps the largest absolute total angle motion over all fingers for the sound check.
			maxFingerSway = Globals.max(maxFingerSway, Math.abs(finger.getSpine().getTotalAngleMotion()));
		}

		// Rotate before shifting, so the local palm outline turns about the wrist node and then
		// moves to its current position.
		_currPalmPath.matchState(_palmPath);
		_currPalmPath.rotatePoints(_palmRote);
		CustomArray<Vector2d> wristNodes = _wristSpine.updatePositionNodes();
		_palmPos = Point2d.match(_palmPos, wristNodes.get(0).toPoint());
		_currPalmPath.shiftPoints(_palmPos.x, _palmPos.y);

		double wristSway = Math.abs(_wristSpine.getTotalAngleMotion());
		if (wristSway > wristSoundMin || maxFingerSway > fingerSoundMin) {
			// The level is the larger of the finger and wrist sway values, each sliced between its
			// own min and max.
			Globals.rollingSound("hand.move", Globals.max(Globals.sliceFloat(fingerSoundMin, fingerSoundMax, maxFingerSway), Globals.sliceFloat(wristSoundMin, wristSoundMax, wristSway)));
		}
	}
//display access
	public CustomArray<FingerModel> getFingerModels() { return _fingerModels; }
	public InKinChain getWristSpine() {
		return _wristSpine;
	}
  public BezierPath getPalmPath () {
    return _currPalmPath;
  }
  public double getScale () {
  	return _scl;
  }
	public CGPoint getPalmPosition () {
		return _palmPos;
  }
  public double getPalmRote () {
  	return _palmRote;
  }
  public PointAnglePair getFingerSpinePositionAndAngle (int fingerIndex, double fingerSpineFrac) {
  	FingerModel model = _fingerModels.get(fingerIndex);
  	return model.getBezierSpine().getPointAndAngleAtFrac(fingerSpineFrac);
  }
  /**
   * Treats the skin point's x as a distance along the normalized finger spine and its y as a
   * perpendicular offset; the tangent comes from two spine samples 0.001 apart. With skin point
   * (20, 5) and a tangent angle of 0, the result is the spine point at distance 20 moved 5 along
   * y, at angle 0.
   */
  public PointAnglePair getFingerSkinPositionAndAngle (int fingerIndex, double skinFrac) {
  	FingerModel model = _fingerModels.get(fingerIndex);
  	BezierPath fingerSpine = model.getBezierSpine();
  	BezierPath fingerSkin = model.getBezierSkin();
  	CGPoint skinPt = fingerSkin.getPointAtFrac(skinFrac);
		CGPoint spinePt = fingerSpine.getNormalizedPointAtDistance(skinPt.x);
  	CGPoint spinePtB = fingerSpine.getNormalizedPointAtDistance(skinPt.x + 0.001);
  	double ang = Math.atan2(spinePtB.y - spinePt.y, spinePtB.x - spinePt.x);
  	return new PointAnglePair(Point2d.getTempPoint(spinePt.x - skinPt.y * Math.sin(ang), spinePt.y + skinPt.y * Math.cos(ang)), ang);
  }

  
  //drag
  public void dragFingerTo (int fingerIndex, CGPoint dragPos) {
  	FingerModel fingerModel = _fingerModels.get(fingerIndex);
  	fingerModel.updateProxyDrag(dragPos);
  }
  /**
   * initFingerDrag, dragFingerTo and endFingerDrag route an external drag to the finger proxy at
   * that index, in the thumb-first order.
   */
  public void initFingerDrag (int fingerIndex, CGPoint dragPos) {
  	FingerModel fingerModel = _fingerModels.get(fingerIndex);
  	fingerModel.initProxyDrag(dragPos);
  }
  public void endFingerDrag (int fingerIndex) {
  	FingerModel fingerModel = _fingerModels.get(fingerIndex);
  	fingerModel.endProxyDrag();
  }

  //intro
	private ProgCounter gravIntroCounter;
	public void setWristForm (Shape wristForm) {
		_wristHitForm = wristForm;
	}
	public void setIntro (double frac) {
		_introProg = frac;
	}

}
