/*
 * Builds the zebra head's face parts (an eye, a nostril, two ears, upper and lower teeth, two lips
 * and a crest) on a Z decoration, then animates and places them each frame. Initialization creates
 * the parts into ordered fore, mid and aft lists, sets up eye and mouth touch handlers and builds
 * the blink counters. step drives the ears and the blink cycle, while setIntro and setTeethReveal
 * scale the parts in. customRenderWithHeadTwist places every part from its progress coordinates,
 * then locates and renders the fore, mid and aft lists in that order. Initialization must run
 * before any other method, because all part fields are created there.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zebra.render;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.Z.zebra.ZeeUnitZebra;
import com.melneria.metamorphabet.mirror.Letters.Z.zebra.decorations.ZebraCrest;
import com.melneria.metamorphabet.mirror.Letters.Z.zebra.decorations.ZebraEar;
import com.melneria.metamorphabet.mirror.Letters.Z.zebra.decorations.ZebraEye;
import com.melneria.metamorphabet.mirror.Letters.Z.zebra.decorations.ZebraLip;
import com.melneria.metamorphabet.mirror.Letters.Z.zebra.decorations.ZebraNostril;
import com.melneria.metamorphabet.mirror.Letters.Z.zebra.decorations.ZebraPart;
import com.melneria.metamorphabet.mirror.Letters.Z.zebra.decorations.ZebraTeeth;
import com.melneria.metamorphabet.mirror.Letters.Z.zees.ZeeDecoration;
import com.melneria.metamorphabet.mirror.Letters.Z.zees.ZeeModel;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.util.CounterWithVariation;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierPathBlended;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;

public class ZebraDecorations extends ZeeDecoration {


  private ZebraEye _eye;
  /**
   * Progress pair for the eye, turned into a point and angle on the Z by getPointAngleFromProgs at
   * render time; the nostril and ear pairs work the same way.
   */
  private CGPoint _eyeProgs;

  private ZebraCrest _crest;

  private ZebraEar _foreEar;
  private ZebraEar _aftEar;
  private CGPoint _earProgs;

  private ZebraTeeth _topTeeth;
  private ZebraTeeth _btmTeeth;

  private ZebraLip _topLip;
  private ZebraLip _btmLip;

  private ZebraNostril _nostril;
  private CGPoint _nostrilProgs;

  private TouchHandler _eyeTouchHandler;
  private TouchHandler _mouthTouchHandler;

  private ThreeDeeTransform _twistTransform;

  /**
   * Parts in these three lists are located and rendered each frame, all fore parts first, then
   * mid, then aft.
   */
  public CustomArray<ZebraPart> foreParts;

  /**
   * Holds the near faces of both lips; it is filled here but never rendered by this class.
   */
  public CustomArray<DisplayObject> forePieces;
  public CustomArray<ZebraPart> midParts;

  public CustomArray<ZebraPart> aftParts;

  /**
   * Runs one blink once the pause counter completes; its getProg feeds the eye's blink state.
   */
  private ProgCounter _blinkCounter;
  private CounterWithVariation _blinkPauseCounter;

  public boolean allowBlink;


  // --------------------------------------------------------------------------------------
  //
  //    INIT
  //
  // --------------------------------------------------------------------------------------

  public ZebraDecorations() {}
  public ZebraDecorations(ThreeDeePoint aPoint, ZeeModel zipperModel, ZebraRender zebraRender, double thickness, Invoker onZebraEyeTouch, Palette pal, ZeeUnitZebra twistHandler, ThreeDeeLooseShape topCap, ThreeDeeLooseShape btmCap) {
    // Runs initialization only for this exact class, so a subclass can call
    // initializeZebraDecorations itself without the parts being built twice.
    if (getClass() == ZebraDecorations.class) {
      initializeZebraDecorations(aPoint, zipperModel, zebraRender, thickness, onZebraEyeTouch, pal, twistHandler, topCap, btmCap);
    }
  }
  protected void initializeZebraDecorations(ThreeDeePoint aPoint, ZeeModel zipperModel, ZebraRender zebraRender, double thickness, Invoker onZebraEyeTouch, Palette pal, ZeeUnitZebra twistHandler, ThreeDeeLooseShape topCap, ThreeDeeLooseShape btmCap) {
    super.initializeZeeDecoration(aPoint, zipperModel, thickness, pal);

    setObjPosSet("Z_zebraParts", 1000, 200);

    // The lists must exist before the add methods below push parts into them.
    foreParts = new CustomArray<>();
    forePieces = new CustomArray<>();
    midParts = new CustomArray<>();
    aftParts = new CustomArray<>();


    addEye();
    addNostril();
    addEars();
    addTeeth(topCap, btmCap);
    addLips();
    addCrest(twistHandler);

    // The eye handler is hit-tested on the eye's hit form and calls onZebraEyeTouch.
    _eyeTouchHandler = new TouchHandler(_eye, TouchInterface.fromDispObj(_eye.getHitForm()), onZebraEyeTouch, null, "ZebraEye");
    // The mouth handler has no callback and hit-tests both teeth and both caps, so mouth touches
    // are read by polling mouthIsBeingTouched.
    _mouthTouchHandler = new TouchHandler(_topTeeth, TouchInterface.fromDisplayObjectSet(new CustomArray<DisplayObject>(new DisplayObject[] {_topTeeth.getHitForm(), _btmTeeth.getHitForm(), topCap, btmCap}), _topTeeth.getHitForm()), null, null, "ZebraMouth");

    _twistTransform = new ThreeDeeTransform();

    _blinkCounter = new ProgCounter(23);
    _blinkPauseCounter = new CounterWithVariation(200, 150);
    // Blinking starts enabled; clearing allowBlink freezes the pause counter but lets a blink
    // already under way finish.
    allowBlink = true;
  }
  /**
   * Toggles both ears and the mouth; the eye has its own switch in setEyeTouchActive.
   */
  public void setTouchActive(boolean boo) {
    _aftEar.setTouchActive(boo);
    _foreEar.setTouchActive(boo);

    _mouthTouchHandler.setActive(boo);
  }
  public void setEyeTouchActive(boolean boo) {
    _eyeTouchHandler.setActive(boo, true);
  }


  // --------------------------------------------------------------------------------------
  //
  //    METHODS
  //
  // --------------------------------------------------------------------------------------

  // adding ---
  private void addEye() {
    _eye = new ZebraEye(_aPoint, getRad("eye"), _palette.getPalette("eye"), _palette.getColor("face.black"));
    foreParts.push(_eye);
    _eyeProgs = Point2d.match(_eyeProgs, getPositionProgs("eye"));
    // The eye starts at open progress 0, and setEyeOpen changes it later.
    _eye.setOpen(0);

  }
  private void addNostril() {
    _nostril = new ZebraNostril(_aPoint, getRad("nostril"), _palette.getPalette("nostril"));
    foreParts.push(_nostril);
    _nostrilProgs = Point2d.match(_nostrilProgs, getPositionProgs("nostril"));
  }
  private void addEars() {

    _earProgs = Point2d.match(_earProgs, getPositionProgs("ear"));
    // Both ears use a 30 degree twist and tilt, and the aft ear takes the negated values so it
    // mirrors the fore ear.
    double earTwist = Math.PI / 6.0;
    double earTilt = Math.PI / 6.0;
    _foreEar = new ZebraEar(_aPoint, earTwist, earTilt, _palette.getColor("face.white"), _palette.getColor("ear.inner"));
    // The aft ear is pushed to aftParts, so it renders after every fore and mid part.
    _aftEar = new ZebraEar(_aPoint, -earTwist, -earTilt, _palette.getColor("ear.aft"), -1);
    foreParts.push(_foreEar);
    aftParts.push(_aftEar);
  }
  private void addTeeth(ThreeDeeLooseShape topCap, ThreeDeeLooseShape btmCap) {

    // Each teeth set blends from the same shut path toward its own open path, and the top and
    // bottom sets take the top and bottom node rows.
    BezierPath teethPathShut = DataManager.getBezierPath("Z_zebraCurves", "teethShut");
    BezierPath topTeethPathOpen = DataManager.getBezierPath("Z_zebraCurves", "teethUpper");
    _topTeeth = new ZebraTeeth(_aPoint, _thickness, new BezierPathBlended(teethPathShut, topTeethPathOpen),
                                             _zeeHandler.getTopNodesInner(), _zeeHandler.getTopNodesOuter(), _palette.getPalette("teeth"), topCap);

    BezierPath btmTeethPathOpen = DataManager.getBezierPath("Z_zebraCurves", "teethLower");
    _btmTeeth = new ZebraTeeth(_aPoint, _thickness, new BezierPathBlended(teethPathShut, btmTeethPathOpen),
                                      _zeeHandler.getBtmNodesInner(), _zeeHandler.getBtmNodesOuter(), _palette.getPalette("teeth"), btmCap);

    // Bottom teeth go in before top teeth, so the top set renders over the bottom set.
    foreParts.push(_btmTeeth);
    foreParts.push(_topTeeth);
    // Bottom teeth never draw mid lines; the top set's mid lines are switched each frame in
    // customRenderWithHeadTwist.
    _btmTeeth.setDrawMidLines(false);
  }
  private void addLips() {
    // The third argument, 1 here and -1 for the bottom lip, is the only argument that differs
    // between the two lips.
    _topLip = new ZebraLip(_aPoint, _thickness / 1, 1, _palette.getColor("face.black"), _palette.getColor("side.black"));
    _btmLip = new ZebraLip(_aPoint, _thickness / 1, -1, _palette.getColor("face.black"), _palette.getColor("side.black"));

    aftParts.push(_btmLip);
    aftParts.push(_topLip);

    forePieces.push(_topLip.getNearFace());
    forePieces.push(_btmLip.getNearFace());
  }
  private void addCrest(ZeeUnitZebra twistHandler) {
    BezierPath crestPath = DataManager.getBezierPath("Z_zebraCurves", "crest");
    // The crest path is zeroed in X and flipped in Y before the crest is built on the top outer
    // nodes.
    crestPath.zeroX();
    crestPath.scalePointsY(-1);
    _crest = new ZebraCrest(_aPoint, crestPath, _zeeHandler.getTopNodesOuter(), _palette.getPalette("crest"), 0.18, 0.5, twistHandler);

    midParts.push(_crest);
  }


  // inherited ---
  @Override
  public void step() {

    // Ears step every frame, whether or not blinking is allowed.
    _foreEar.step();
    _aftEar.step();

    if (allowBlink) {
      // The blink sound fires once, on the step where the pause counter goes from incomplete to
      // complete.
      boolean wasComplete = _blinkPauseCounter.getIsComplete();
      _blinkPauseCounter.step();
      if (!wasComplete && _blinkPauseCounter.getIsComplete()) Globals.fireSound("zebra.eye.blink");
    }
    // Once the pause completes, the blink counter advances and drives the eye. When the blink
    // completes, both counters reset, so the next pause starts.
    if (_blinkPauseCounter.getIsComplete()) {
      _blinkCounter.step();
      _eye.setBlink(_blinkCounter.getProg());
      if (_blinkCounter.getIsComplete()) {
        _blinkCounter.reset();
        _blinkPauseCounter.reset();
      }
    }

  }
  @Override
  public void setIntro(double prog) {
    // The eased progress scales the eye, nostril and both ears about their anchor points, and
    // drives the crest and lip intros; the teeth are revealed separately by setTeethReveal.
    double eProg = Curves.easeOut(prog);
    ShortCuts.scaleDisplayObjectFromPoint(_eye, _eye.anchorPoint.vPoint(), eProg);
    ShortCuts.scaleDisplayObjectFromPoint(_nostril, _nostril.anchorPoint.vPoint(), eProg);
    ShortCuts.scaleDisplayObjectFromPoint(_foreEar, _foreEar.anchorPoint.vPoint(), eProg);
    ShortCuts.scaleDisplayObjectFromPoint(_aftEar, _aftEar.anchorPoint.vPoint(), eProg);

    _crest.setIntroProg(eProg);

    _topLip.setIntroProg(eProg);
    _btmLip.setIntroProg(eProg);
  }
  /**
   * Kept apart from setIntro so the teeth can appear on their own schedule.
   */
  public void setTeethReveal(double prog) {
    _topTeeth.setIntroProg(prog);
    _btmTeeth.setIntroProg(prog);
  }


  // customRender ---
  public void customRenderWithHeadTwist(ThreeDeeTransform trans, double headTwist, double twistCenterX, boolean mouthIsOpen) {

    // The top teeth draw mid lines only while the mouth is shut.
    _topTeeth.setDrawMidLines(!mouthIsOpen);

    this._crest.onFormUpdate(headTwist);


    this._topTeeth.setHeadTwist(headTwist, twistCenterX);
    this._btmTeeth.setHeadTwist(headTwist, twistCenterX);


    PointAnglePair eyeCoords = getPointAngleFromProgs(_eyeProgs);
    // The progress point's X maps to X and its negated Y to Z; -thickness/2 puts the eye on the
    // near face.
    this._eye.setCoords(eyeCoords.pt.x, -this._thickness / 2.0, -eyeCoords.pt.y);
    this._eye.setHeadTwist(headTwist, twistCenterX);
    this._eye.setRote(eyeCoords.ang);


    PointAnglePair nostrilCoords = this.getPointAngleFromProgs(this._nostrilProgs);
    this._nostril.setCoords(nostrilCoords.pt.x, -this._thickness / 2.0, -nostrilCoords.pt.y);
    this._nostril.setHeadTwist(headTwist, twistCenterX);

    PointAnglePair earCoords = this.getPointAngleFromProgs(this._earProgs);
    this._foreEar.setCoords(earCoords.pt.x, -this._thickness / 2.0, -earCoords.pt.y);
    this._foreEar.setHeadTwist(headTwist, twistCenterX);
    // Both ears are rotated 90 degrees back from the Z's angle at their progress point.
    this._foreEar.setRote(earCoords.ang - Math.PI / 2.0);

    // The aft ear sits at +thickness/2, on the far face opposite the fore ear.
    this._aftEar.setCoords(earCoords.pt.x, this._thickness / 2.0, -earCoords.pt.y);
    this._aftEar.setHeadTwist(headTwist, twistCenterX);
    this._aftEar.setRote(earCoords.ang - Math.PI / 2.0);


    // Lips sit at progress (0, 1) and (0, -1), at depth 0, and are rotated by the negated angle.
    // The temp point is read right away, before the next getTempPoint call replaces it.
    CGPoint tempPt = Point2d.getTempPoint(0, 1);
    PointAnglePair topLipCoords = this.getPointAngleFromProgs(tempPt);
    this._topLip.setCoords(topLipCoords.pt.x, 0, -topLipCoords.pt.y);
    this._topLip.setHeadTwist(headTwist, twistCenterX);
    this._topLip.setRote(-topLipCoords.ang);

    tempPt = Point2d.getTempPoint(0, -1);
    PointAnglePair btmLipCoords = this.getPointAngleFromProgs(tempPt);
    this._btmLip.setCoords(btmLipCoords.pt.x, 0, -btmLipCoords.pt.y);
    this._btmLip.setHeadTwist(headTwist, twistCenterX);
    this._btmLip.setRote(-btmLipCoords.ang);


    // The twist transform is the given transform plus a Z rotation by headTwist. Parts are located
    // with the plain transform but rendered with the twisted one.
    this._twistTransform.matchTransform(trans);
    this._twistTransform.insertRotation(Globals.roteZ(headTwist));
    int foreCount = this.foreParts.getLength();
    for (int i = 0; i < foreCount; i++) {
      ZebraPart part = this.foreParts.get(i);
      part.customLocate(trans);
      part.customRender(this._twistTransform);
    }
    int midCount = this.midParts.getLength();
    for (int i = 0; i < midCount; i++) {
      ZebraPart part = this.midParts.get(i);
      part.customLocate(trans);
      part.customRender(this._twistTransform);
    }
    int aftCount = this.aftParts.getLength();
    for (int i = 0; i < aftCount; i++) {
      ZebraPart part = this.aftParts.get(i);
      part.customLocate(trans);
      part.customRender(this._twistTransform);
    }
  }


  // place specifics ---
  public double getEyeRad() {
    return getRad("eye");
  }
  public double getEyeVizRad() {
    // Scales the eye radius by the eye anchor's depth to give its on-screen size.
    return getRad("eye") * _eye.anchorPoint.depth;
  }
  public PointAnglePair getEyePos() {
    PointAnglePair rtnVal = getPointAngleFromProgs(_eyeProgs);
    // Y is flipped, matching the negated Y used when the eye is placed.
    rtnVal.flipY();
    return rtnVal;
  }
  public void setEyeOpen(double prog) {
    _eye.setOpen(prog);
  }


  // straight gets ---
  public ZebraTeeth getTopTeeth() {
    return _topTeeth;
  }
  public ZebraTeeth getBottomTeeth() {
    return _btmTeeth;
  }
  public double getEarTransmitVel() {
    // Sum of both ear velocities; opposite swings cancel.
    return _foreEar.transmitVel + _aftEar.transmitVel;
  }
  public double earTwistDir() {
    // Gives 1 when the fore ear moves faster in magnitude, otherwise -1, so a tie gives -1.
    return Math.abs(_foreEar.transmitVel) > Math.abs(_aftEar.transmitVel) ? 1 : -1;
  }
  public boolean earBeingTugged() {
    return _foreEar.isBeingTugged() || _aftEar.isBeingTugged();
  }
  public boolean mouthIsBeingTouched() {
    return _mouthTouchHandler.isEngaged();
  }


  // straight sets ---
  public void twitchEar(double twitchStrength, int sideDir) {
    // A sideDir of 1 nudges the fore ear, and any other value nudges the aft ear. The push is a
    // sixth of the strength, so a strength of 3 pushes 0.5.
    if (sideDir == 1) {
      _foreEar.pushVel(twitchStrength / 6.0);
    } else {
      _aftEar.pushVel(twitchStrength / 6.0);
    }
  }

  public DisplayObject getEye() {
		return((DisplayObject) _eye);
	}


  /**
   * Only switches the mouth handler on; setTouchActive(false) switches it off.
   */
  public void setMouthTouchActive() {
    _mouthTouchHandler.setActive(true);
	}


}
