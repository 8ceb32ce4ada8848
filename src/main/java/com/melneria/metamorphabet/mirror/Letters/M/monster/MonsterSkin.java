/*
 * Builds and draws a monster figure from a MonsterModel: a torso extruded from the bridge outline
 * and two legs extruded from the leg outlines, plus fuzz, a mouth, two antennae and two heels.
 * initializeMonsterSkin makes the thick shapes first, because the fuzz handlers, hinges and heels
 * hang off them, then prepares the fuzz paths, mouth, heels and antennae. Each frame customRender
 * copies fresh outlines from the model into the shapes and resets the per-part transforms from the
 * incoming one. It adds each leg's kick rotation about its hinge, then renders every part and
 * reorders depths. The faces of the shapes and the heels are kept in a foreground sprite, while
 * the sides stay with each shape.
 */
package com.melneria.metamorphabet.mirror.Letters.M.monster;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeThickShape;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeTransformPool;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierUtil;
import com.melneria.metamorphabet.mirror.util.bezier.PointDistroHandler;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class MonsterSkin extends ThreeDeePart {



  /**
   * Radius value handed to every MonsterFuzzHandler built in addFuzzHandler.
   */
  static final double fuzzRad = 22;
  static final boolean DO_CHIN = false;
  static final boolean DO_EYES = false;
  public static final boolean HIDE_FUR = false;
  /**
   * When true, customRender skips drawing both legs, though their transforms and hinges are still
   * updated.
   */
  static final boolean HIDE_ARMS = false;
  static final boolean TRACE_SIDES = false;



  /**
   * Holds the front and back faces of all three thick shapes and both heels, and is passed to
   * every fuzz handler.
   */
  private Sprite _foreLayer;
  /**
   * Passed to every fuzz handler and added through addBgClip at index 0.
   */
  private Sprite _aftLayer;

  MonsterModel _model;
  double _thickness;
  int _faceColr;
  int _sideColr;
  int _heelColr;
  int _bgColor;


  /**
   * Two separate groups are built from the same data, one for the front fuzz handlers and one for
   * the back, and prepFuzzGroup edits each one in place.
   */
  BezierGroup monsterFuzzPositionsFore;
  BezierGroup monsterFuzzPositionsAft;
  /**
   * Six handlers: left leg, right leg and torso with isFront false, then the same three with
   * isFront true.
   */
  CustomArray<MonsterFuzzHandler> fuzzHandlers;


  /**
   * Both hinges are built on anchorPoint, and arrangeLeg moves their x and z to the leg's hinge
   * point each frame. The matching leg shape and heel are anchored on them.
   */
  ThreeDeePoint leftHinge;
  ThreeDeePoint rightHinge;
  /**
   * matchTransform overwrites these from the incoming transform each frame, so the rotations that
   * arrangeLeg inserts do not pile up between frames.
   */
  ThreeDeeTransform leftArmTrans;
  ThreeDeeTransform rightArmTrans;
  ThreeDeeTransform torsoTrans;
  ThreeDeeThickShape leftArm;
  ThreeDeeThickShape rightArm;
  ThreeDeeThickShape torso;
  MonsterMouth _mouth;
  CustomArray<MonsterAntenna> _antennae;
  CustomArray<MonsterHeel> _heels;
  
  
  /**
   * Leg outline indices mapped from source indices 0 and 2. arrangeLeg uses the line between them
   * to find the leg's direction.
   */
  int _legHingePointIndex;
  int _legTipPointIndex;
  CustomArray _eyeAttachData;



  /**
   * Leaves every field unset, so initializeMonsterSkin must run before any other method is called.
   */
  public MonsterSkin () {
    
  }



  public MonsterSkin (
      ThreeDeePoint aPt,
      MonsterModel model,
      double thickness,
      int faceColr,
      int sideColr,
      int heelColr,
      int bgColor,
      Palette monsterPalette) {
    
    // For a subclass instance this constructor does nothing, so the subclass must call
    // initializeMonsterSkin itself.
    if (getClass() == MonsterSkin.class) {
    
    initializeMonsterSkin(
    aPt,
    model,
    thickness,
    faceColr,
    sideColr,
    heelColr,
    bgColor,
    monsterPalette);
    }
  }
  
  protected void initializeMonsterSkin(
  ThreeDeePoint aPt,
  MonsterModel model,
  double thickness,
  int faceColr,
  int sideColr,
  int heelColr,
  int bgColor,
  Palette monsterPalette) {
    // Sets up anchorPoint, which the hinges, torso, antennae and mouth below are all built on.
    super.initializeThreeDeePart(aPt);
    
    _model = model;
    _bgColor = bgColor;
    
    _thickness = thickness;
    _faceColr = faceColr;
    _sideColr = sideColr;
    _heelColr = heelColr;
    
    // The layers must exist before addThickShape, which moves each shape's faces into _foreLayer.
    _foreLayer = new Sprite();
    _aftLayer = new Sprite();

    leftHinge = new ThreeDeePoint(anchorPoint);
    rightHinge = new ThreeDeePoint(anchorPoint);
		leftArmTrans = new ThreeDeeTransform();
		rightArmTrans = new ThreeDeeTransform();
    torsoTrans = new ThreeDeeTransform();

    
    torso = addThickShape(anchorPoint, model.getBridgePoints(), thickness, faceColr, sideColr, 1);
		// The left leg gets side flip -1, while the torso and right leg get 1.
		leftArm = addThickShape(leftHinge, model.getLeftLegPoints(), thickness, faceColr, sideColr, -1);
		rightArm = addThickShape(rightHinge, model.getRightLegPoints(), thickness, faceColr, sideColr, 1);
    
		// Computed only once, here, but read by arrangeLeg on every frame.
		_legHingePointIndex = _model.getLegPointDistro().getIndexForSourceIndex(0);
		_legTipPointIndex = _model.getLegPointDistro().getIndexForSourceIndex(2);
		
		// Removes the leg sides between source indices 2 and 3, the same span renderHeels uses to
		// place each heel.
		knockoutSides(leftArm, _model.getLegPointDistro(), 2, 3);
		knockoutSides(rightArm, _model.getLegPointDistro(), 2, 3);
    
    monsterFuzzPositionsFore = DataManager.getBezierGroup("M_monsterFuzz_FULL").cloneThis();
    monsterFuzzPositionsAft = DataManager.getBezierGroup("M_monsterFuzz_FULL").cloneThis();
    // The guide paths must be read before prepFuzzGroup removes "leftLeg" and "bridge" from the
    // groups. The right leg guide is the left one flipped in X.
    BezierPath leftLegGuideShape = monsterFuzzPositionsFore.getPath("leftLeg");
    BezierPath bridegGuideShape = BezierUtil.makeMirroredCopy(monsterFuzzPositionsFore.getPath("bridge"));
    BezierPath rightLegGuideShape = monsterFuzzPositionsFore.getPath("leftLeg").cloneThis();
    rightLegGuideShape.scalePointsX(-1);
    
    prepFuzzGroup(monsterFuzzPositionsFore);
    prepFuzzGroup(monsterFuzzPositionsAft);

    addBgClip(_aftLayer, 0);
    addFgClip(_foreLayer);
    
    
    // Needs leftArm, rightArm and the three part transforms to exist already.
    initFuzz(leftLegGuideShape, bridegGuideShape, rightLegGuideShape);

    
    initMouth(
    monsterPalette.getPalette("mouth"),
    	DataManager.getBezierPath("M_tongue",  "tongueFore"),
	    DataManager.getBezierPath("M_tongue",  "tongueAft"));

    
    // Must come after the hinges are made. customRender expects exactly two heels, at indices 0
    // and 1.
    initHeels(sideColr, heelColr);
    initAntennae(monsterPalette.getPalette("antenna"));
    
  }
  
  
  
  
  /**
   * This method, the next two, and stepFuzzGrow and stepFuzzRetract only forward the call to each
   * fuzz handler in turn.
   */
  public void doAutoFuzzGrow() {
    int handlerCount = fuzzHandlers.getLength();
    for (int n = 0; n < handlerCount; n++) {
      MonsterFuzzHandler handler = fuzzHandlers.get(n);
      handler.doAutoGrow();
    }
  }


  public void setManualFuzzGrow(double val) {
    int handlerCount = fuzzHandlers.getLength();

    for (int n = 0; n < handlerCount; n++) {
      MonsterFuzzHandler handler = fuzzHandlers.get(n);
      handler.setManualGrow(val);
    }

  }

  public void setFuzzVisible(boolean boo) {
    int handlerCount = fuzzHandlers.getLength();
    for (int n = 0; n < handlerCount; n++) {
      MonsterFuzzHandler handler = fuzzHandlers.get(n);
      handler.setViz(boo);
    }
  }


  /**
   * The stored value is also read by renderMouth on the next frame and by modifyBridgeThickness.
   */
  public void updateThickness(double thickness) {

		_thickness = thickness;
    this.torso.setThickness(thickness);
    this.leftArm.setThickness(thickness);
    this.rightArm.setThickness(thickness);

  }


  /**
   * The blended colour reaches only the side spans chosen in setCustomSideColors, not every side.
   */
  public void setSideColorTransform (double prog) {
    setCustomSideColors(ColorTools.blend(_sideColr, _faceColr, prog));
  }
  
  /**
   * Tints every direct child except the mouth, which initMouth adds with addChild so it can be
   * matched here by identity.
   */
  public void tintNonMouthParts(int tintColr, double tintFrac) {
    for (int n = 0; n < getNumChildren(); n++) {
      DisplayObject child = this.getChildAt(n);
      if (child != _mouth) {
				Globals.setObjectTint(child, tintColr, tintFrac);
      }
    }
  }
  
  
  
  /**
   * The legs are recoloured over source spans 3–5 and 0–1. The torso takes the fractional span
   * 1.5–6.5, which overrideSideColor maps to side indices.
   */
  private void setCustomSideColors(int faceColr) {
    overrideSideColor(leftArm, _model.getLegPointDistro(), 3, 5, faceColr);
    overrideSideColor(leftArm, _model.getLegPointDistro(), 0, 1, faceColr);
    overrideSideColor(rightArm, _model.getLegPointDistro(), 3, 5, faceColr);
    overrideSideColor(rightArm, _model.getLegPointDistro(), 0, 1, faceColr);
    
    overrideSideColor(torso, _model.getBridgePointDistro(), 1.5, 6.5, faceColr);
  }



  /**
   * Walks the shape's side indices from the mapped start up to, but not including, the mapped end.
   */
  private void knockoutSides(ThreeDeeThickShape thickshape, PointDistroHandler distro, int initIndx, int endIndx) {
    int initTransIndex = distro.getIndexForSourceIndex(initIndx);
    int endTransIndex = distro.getIndexForSourceIndex(endIndx);
    int nn = distro.numPoints;
    // If the mapped end falls below the mapped start index, nn is added and n % nn wraps. For
    // example, with nn = 10, start 8 and end 2, the end becomes 12 and sides 8, 9, 0, 1 are
    // knocked out.
    if (endTransIndex < initTransIndex) endTransIndex += nn;
    for (int n = initTransIndex; n < endTransIndex; n++) {
      thickshape.knockoutSide(n % nn);
    }
  }


  /**
   * Uses the same wrapping walk as knockoutSides but recolours sides instead of removing them, and
   * it accepts fractional source indices.
   */
  private void overrideSideColor(ThreeDeeThickShape thickshape, PointDistroHandler distro, double initIndx, double endIndx, int colr) {
    int initTransIndex = distro.getIndexForSourceIndex(initIndx);
    int endTransIndex = distro.getIndexForSourceIndex(endIndx);
    int nn = distro.numPoints;
    // A wrapped range, such as start 8 and end 2 with nn = 10, recolours sides 8, 9, 0 and 1.
    if (endTransIndex < initTransIndex) endTransIndex += nn;
    for (int n = initTransIndex; n < endTransIndex; n++) {
      thickshape.getSide(n % nn).setColor(colr);
    }
  }




  /**
   * arrangeLeg treats each outline's 2D y as the shape's z, and modifyBridgeThickness sets
   * thickness offsets on y.
   */
  private ThreeDeeThickShape addThickShape(ThreeDeePoint aPt, PointSet ptSet, double thickness, int faceColr, int sideColr, int windingDir) {

    ThreeDeeThickShape shape = new ThreeDeeThickShape(aPt, ptSet, thickness, Vector3D.X_AXIS, Vector3D.Z_AXIS, Vector3D.Y_AXIS);
    shape.setSideFlip(windingDir);
    shape.setPermanentFaceVisible(1);
    shape.setColors(faceColr, sideColr);

    // The shape is added through addBgClip, then its front and back faces are moved into
    // _foreLayer, so only the sides stay with the shape.
    addBgClip(shape);
    shape.removePart(shape.front);
    _foreLayer.addChild(shape.front);
    shape.removePart(shape.back);
    _foreLayer.addChild(shape.back);


    return shape;
  }


  private void updateThickShape(ThreeDeeThickShape shape, PointSet ptSet, int initVertex) {

    shape.updatePoints(ptSet, initVertex);

  }



  private void renderThickShape(ThreeDeeThickShape shape, ThreeDeeTransform trans) {

    // Positions the shape with the transform before drawing it.
    shape.customLocate(trans);
		shape.customRender(trans);

  }
  
  


  /**
   * Order matters: outlines are refreshed before the legs are arranged, and arrangeLeg reset the
   * heel offsets that renderHeels then adds to. updateDepths runs last, once every part has its
   * new position.
   */
  public void customRender(ThreeDeeTransform trans, boolean isTransforming, double mouthOpenFrac) {

    updateThickShape(leftArm, _model.getLeftLegPoints(), _model.getLeftLegInitVertex());
    updateThickShape(rightArm, _model.getRightLegPoints(), _model.getRightLegInitVertex());
    updateThickShape(torso, _model.getBridgePoints(), _model.getBridgeInitVertex());
    
		leftArmTrans.matchTransform(trans);
		rightArmTrans.matchTransform(trans);
    torsoTrans.matchTransform(trans);

    // Index 0 is the left leg, for both the kick angle and the heel, and index 1 is the right.
    double leftArmSwivel = _model.getLegKickAngle(0);
    arrangeLeg(leftArmSwivel, leftArmTrans, leftHinge, _model.getLeftLegPoints(), leftArm, _heels.get(0));
    
    double rightArmSwivel = _model.getLegKickAngle(1);
    arrangeLeg(rightArmSwivel, rightArmTrans, rightHinge, _model.getRightLegPoints(), rightArm, _heels.get(1));

		// Hinges are located only after arrangeLeg has set their x and z for this frame.
		leftHinge.customLocate(trans);
		rightHinge.customLocate(trans);

		if (!HIDE_ARMS) {
			renderThickShape(leftArm, leftArmTrans);
			renderThickShape(rightArm, rightArmTrans);
		}
    renderThickShape(torso, torsoTrans);
    renderFuzz(isTransforming);
    renderAntennae(trans);
    
    renderMouth(trans, mouthOpenFrac);
    
    renderHeels(trans);

    updateDepths();
  }
	
	
	/**
	 * Wraps the Z kick between two opposite Y rotations, so the swivel is measured against the
	 * leg's own hinge-to-tip direction. For example, hinge (0, 0) and tip (0, 10) give atan2 = π/2
	 * and roteAng = −π/2.
	 */
	private void arrangeLeg(double swivel, ThreeDeeTransform trans, ThreeDeePoint hinge, PointSet legPointSet, ThreeDeeThickShape arm, MonsterHeel heel) {
  
  
    // align to the appropriate angle:
    CGPoint regPt = legPointSet.getPoint(_legHingePointIndex);
    CGPoint endPt = legPointSet.getPoint(_legTipPointIndex);
    double roteAng = -Math.atan2(endPt.y - regPt.y, endPt.x - regPt.x);
    trans.insertRotation(Globals.roteY(-roteAng));
    
    // now swivel so it kicks the right angle:
    trans.insertRotation(Globals.roteZ(swivel));
    // then return:
    trans.insertRotation(Globals.roteY(roteAng));
    
    // The hinge takes the hinge point while the arm and heel take its negation. For example, hinge
    // (12, 30) gives AX −12 and AZ −30, so rotations in trans pivot about that point.
    hinge.x = regPt.x;
		hinge.z = regPt.y;

    arm.setAX(-regPt.x);
    arm.setAZ(-regPt.y);
    heel.setAX(-regPt.x);
    heel.setAZ(-regPt.y);
	}
  


  /**
   * Reshapes the first compressRange points from each end of the outline (indices n and
   * numPts−1−n). compressRange is a double, so n / compressRange is not integer division.
   */
  private void modifyBridgeThickness(ThreeDeeThickShape bridge) {
    PointDistroHandler bridgeDistro = _model.getBridgePointDistro();
    double compressRange = bridgeDistro.getIndexForSourceIndex(1) - bridgeDistro.getIndexForSourceIndex(0);
    int numPts = bridgeDistro.numPoints;
		int iA; int iB; double newY; double extDist;
		for (int n = 0; n < compressRange; n++) {
			iA = n;
			iB = numPts - 1 - n;
			// With e = easeIn(1 − n/compressRange) and _thickness 10, the front y becomes −5 − 5e
			// and the back y becomes 5 − 15e.
			newY = _thickness / 2 - _thickness * Curves.easeIn(1 - n / compressRange);
      extDist = -_thickness / 2 * Curves.easeIn(1 - n / compressRange);
			bridge.frontPoints.get(iA).y = -_thickness / 2 + extDist;
			bridge.backPoints.get(iA).y = newY + extDist;
			bridge.frontPoints.get(iB).y = -_thickness / 2 + extDist;
			bridge.backPoints.get(iB).y = newY + extDist;
		}
  }



  
  
  
  private void initFuzz(BezierPath leftLegGuideShape, BezierPath bridegGuideShape, BezierPath rightLegGuideShape) {

    fuzzHandlers = new CustomArray<MonsterFuzzHandler>();
    
    // The back handlers are pushed first and the front ones after. Each leg handler shares the leg
    // distro and is anchored on its arm's anchor point.
    addFuzzHandler(leftArm.anchorPoint, leftArmTrans, leftLegGuideShape, _model.getLegPointDistro(), _model.getLeftLegPoints(), false);
    addFuzzHandler(rightArm.anchorPoint, rightArmTrans, rightLegGuideShape, _model.getLegPointDistro(), _model.getRightLegPoints(), false);
    addFuzzHandler(anchorPoint, torsoTrans, bridegGuideShape, _model.getBridgePointDistro(), _model.getBridgePoints(), false);
    
    addFuzzHandler(leftArm.anchorPoint, leftArmTrans, leftLegGuideShape, _model.getLegPointDistro(), _model.getLeftLegPoints(), true);
    addFuzzHandler(rightArm.anchorPoint, rightArmTrans, rightLegGuideShape, _model.getLegPointDistro(), _model.getRightLegPoints(), true);
    addFuzzHandler(anchorPoint, torsoTrans, bridegGuideShape, _model.getBridgePointDistro(), _model.getBridgePoints(), true);
    
    updateDepths();
  }
  

  private void addFuzzHandler(ThreeDeePoint aPt, ThreeDeeTransform trans, BezierPath guideShape, PointDistroHandler pointDistro, PointSet renderPointSet, boolean isFront) {
    // isFront picks the fuzz group; both layers are passed either way.
    BezierGroup group = (isFront) ? monsterFuzzPositionsFore : monsterFuzzPositionsAft;
    fuzzHandlers.push(new MonsterFuzzHandler(
    aPt,
		trans,
		group,
    guideShape,
		pointDistro,
    renderPointSet,
    _thickness,
    _faceColr,
    _sideColr,
    _bgColor,
    fuzzRad,
    _foreLayer,
    _aftLayer,
    isFront));
  }
  
  
  /**
   * Removes the two guide paths, then appends an X-mirrored copy of each path that remains.
   */
  private BezierGroup prepFuzzGroup(BezierGroup bezGroup) {
		bezGroup.removePath(bezGroup.getPath("leftLeg"));
    bezGroup.removePath(bezGroup.getPath("bridge"));
    CustomArray<BezierPath> paths = bezGroup.getPaths();
    // The count is read before the loop, so only that many paths are mirrored. For example, five
    // remaining paths become ten.
    int numFuzzes = paths.getLength();
    for (int n = 0; n < numFuzzes; n++) {
			BezierPath srcPath = bezGroup.getPaths().get(n);
      BezierPath mirrorPath = srcPath.cloneThis();
      mirrorPath.scalePointsX( -1);
      bezGroup.addPath(mirrorPath);
    }
    return bezGroup;
  }
  

  /**
   * Every handler steps before any of them renders.
   */
  public void renderFuzz(boolean isTransforming) {

    int stepCount = fuzzHandlers.getLength();
    for (int n = 0; n < stepCount; n++) {
      MonsterFuzzHandler fuzzHandler = fuzzHandlers.get(n);
      fuzzHandler.step(this);
    }
    int renderCount = fuzzHandlers.getLength();
    for (int n = 0; n < renderCount; n++) {
      MonsterFuzzHandler fuzzHandler = fuzzHandlers.get(n);
      fuzzHandler.render(isTransforming);
    }

  }


  public void stepFuzzGrow() {

    int handlerCount = fuzzHandlers.getLength();
    for (int n = 0; n < handlerCount; n++) {
      MonsterFuzzHandler fuzzHandler = fuzzHandlers.get(n);
      fuzzHandler.stepGrow();
    }

  }

  public void stepFuzzRetract(double val) {

    int handlerCount = fuzzHandlers.getLength();
    for (int n = 0; n < handlerCount; n++) {
      MonsterFuzzHandler fuzzHandler = fuzzHandlers.get(n);
      fuzzHandler.stepFuzzRetract(val);
    }

  }
  
  
  //----------------
  // ANTENNAE
  //---------------------------
  
  
  private void initAntennae(Palette antennaPal) {
    // Makes two antennae on anchorPoint. Index n matches the argument order of setAntennaGrowth
    // and the model's antenna path n.
    _antennae = new CustomArray<MonsterAntenna>();
    double antennaTipR = _model.getAntennaTipRad();
    for (int n = 0; n < 2; n++) {
      MonsterAntenna antenna = new MonsterAntenna(anchorPoint, antennaTipR, this);
      antenna.setColors(antennaPal.getColor("tipLight"), antennaPal.getColor("tipDark"), antennaPal.getColor("tipRim"), antennaPal.getColor("tipInner"), antennaPal.getColor("stem"));
      _antennae.push(antenna);
      addBgClip(antenna);
    }
  }
  
  
  public void setAntennaGrowth(double progA, double progB) {
    _antennae.get(0).setGrowth(progA);
    _antennae.get(1).setGrowth(progB);
  }
  

  
  private void renderAntennae(ThreeDeeTransform trans) {
    for (int n = 0; n < 2; n++) {
      MonsterAntenna antenna = _antennae.get(n);
      antenna.customLocate(trans);
      // Each antenna is located first, then redrawn along the model's current path for its index.
      antenna.updateRender(trans, _model.getAntennaPath(n));
    }

  }
  
  
  
  //-------------
  // MOUTH
  //---------------------------------
  
  
  private void initMouth(Palette mouthPalette, BezierPath tongueBezierFore, BezierPath tongueBezierAft) {
    
    // The mouth is sized by the model's mouth point count and added directly as a child, not
    // through addBgClip.
    _mouth = new MonsterMouth(anchorPoint, _model.getMouthPoints().numPoints(), _model.getMouthPointDistro(), mouthPalette, _faceColr, tongueBezierFore, tongueBezierAft);
		addChild(_mouth);
  }
  
  
  
  private void renderMouth(ThreeDeeTransform trans, double mouthOpenFrac) {
    _mouth.customLocate(trans);
    // The model's blend progress is passed through Curves.scurve before it reaches the mouth.
    _mouth.customRender(trans, _model.getMouthPoints(), _model.getMouthInitVertex(), _thickness, Curves.scurve(_model.getBlendProg()), mouthOpenFrac);
  }
  
  
  //-----------------
  // HEELS
  //-------------------------------
  

  private void initHeels(int outerColr, int innerColr) {
		// The heel shapes are scaled to 0.73 in x and 0.7 in y before the mirrored outer and inner
		// paths are made.
		BezierGroup heelGroup = DataManager.getBezierGroup("M_monsterHeel");
		heelGroup.scalePointsX(0.73);
		heelGroup.scalePointsY(0.7);
    BezierPath outerHeelPath = BezierUtil.makeMirroredCopy(heelGroup.getPath("outer"), true, false);
    BezierPath innerHeelPath = BezierUtil.makeMirroredCopy(heelGroup.getPath("inner"), true, false);
    _heels = new CustomArray<MonsterHeel>();
    for (int n = 0; n < 2; n++) {
      // Heel 0 sits on the left hinge and heel 1 on the right, and both live in _foreLayer.
      ThreeDeePoint point = (n == 0) ? leftHinge : rightHinge;
			MonsterHeel heel = new MonsterHeel(point, outerHeelPath, innerHeelPath, outerColr, innerColr, _faceColr);
			_heels.push(heel);
      _foreLayer.addChild(heel);
    }
  }

  
  public void setHeelScale(double scl) {
    int heelCount = _heels.getLength();
    for (int n = 0; n < heelCount; n++) {
      MonsterHeel heel = _heels.get(n);
      heel.setScale(scl);
    }
  }
  
  
  
  /**
   * Moves each heel to the midpoint of the leg points mapped from source indices 2 and 3, on top
   * of the offset arrangeLeg set. For example, offset (−12, −30), ptA (20, 40) and ptB (30, 44)
   * give AX 13 and AZ 12.
   */
  private void renderHeels(ThreeDeeTransform trans) {
		PointDistroHandler pointDistro = _model.getLegPointDistro();
    int heelIndxA = pointDistro.getIndexForSourceIndex(2);
    int heelIndxB = pointDistro.getIndexForSourceIndex(3);

		for (int n = 0; n < 2; n++) {
			MonsterHeel heel = _heels.get(n);
      PointSet legPoints = (n == 0) ? _model.getLeftLegPoints() : _model.getRightLegPoints();
			CGPoint ptA = legPoints.getPoint(heelIndxA);
      CGPoint ptB = legPoints.getPoint(heelIndxB);
      heel.setAX(heel.getAX() + (ptA.x + ptB.x) / 2);
      heel.setAZ(heel.getAZ() + (ptA.y + ptB.y) / 2);

      
      
      ThreeDeeTransform armTrans = (n == 0) ? leftArmTrans : rightArmTrans;
      ThreeDeeTransform heelTrans = ThreeDeeTransformPool.borrowAndMatch(armTrans);
      // Turns the heel to follow the segment from ptA to ptB, and the right heel (n = 1) is turned
      // an extra π. The heel is located with the arm's transform but drawn with this rotated copy.
      heelTrans.insertRotation(Globals.roteY(Math.atan2(ptB.y - ptA.y, ptB.x - ptA.x) + Math.PI * n));
      heel.customLocate(armTrans);
			heel.customRender(heelTrans);
		}
  }

  
  
  
  //--------------
	// EXTERNAL INTERFACE
	//------------------------------------------
  
  
  public DisplayObject getMouthTouchArea() {
    // The mouth itself serves as the touch area.
    return _mouth;
  }
  
  
  public Point3d getMouthCoords() {
    // Delegates to the mouth's own 3D centre point.
    return _mouth.getCenterPoint();
  }

 public CGPoint getMouthVizCoords() {
     return _mouth.getVizCenterPoint();
 }

  
  public double getMouthRotation() {
		return _mouth.getRotationAng();
  }
  
  
}
