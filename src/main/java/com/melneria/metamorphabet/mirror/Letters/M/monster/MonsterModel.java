/*
 * Simulates a springy M-shaped creature with two antennae and draws its skin from blended bezier
 * outlines. initializeMonsterModel loads the outline groups, builds a node web (spine) of nodes
 * and connectors, and wraps each leg, the bridge and the mouth in a BezierShapeWithSpine so that
 * skin points follow curves rebuilt from node positions. Each step() sets gravity and connector
 * stiffness, advances the mouth, breathing and bend blends, steps the physics, rebuilds the curves
 * and skin, lifts the drawing off the ground and updates the foot-kick swings and movement sound.
 * initTouch must run before step(), because step writes its ground offset into the translator that
 * initTouch stores; setBounds supplies the side limits for the foot checks.
 */
package com.melneria.metamorphabet.mirror.Letters.M.monster;

import com.melneria.metamorphabet.custom.BoolArray;
import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.bezier.BezierShapeWithSpine;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.Node;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.NodeConnector;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.NodeSystem;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.NodeWeb;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleGravitySwing;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.Maths;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierUtil;
import com.melneria.metamorphabet.mirror.util.bezier.PointDistroHandler;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierGroupBlended;
import com.melneria.metamorphabet.mirror.util.counters.BounceCounter;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;
import com.melneria.metamorphabet.mirror.util.touch.CoordTranslator;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;

public class MonsterModel {

  /**
   * Default downward pull: it is the web's default gravity and the scale for device-tilt gravity
   * in step.
   */
  private final double GRAV = -1.75;
  /**
   * Cap passed to the web as its maximum drag velocity and reported by getMaxDragSpeed.
   */
  private final static double MAX_DRAG_SPEED = 25;
  private final double MONSTER_LEG_WIDTH_GUESS = 160;
  /**
   * Chooses the width passed for the initial skin group at 133; being true, the measured width w
   * is used rather than the fixed guess.
   */
  private final static boolean ORIGINAL_SHAPE_TREATMENT = true;
  
  /**
   * Set true in initializeMonsterModel; when true, gravity follows device tilt in step, buildSpine
   * turns on per-node gravity, and setAntennaWeight leaves tip gravity to step.
   */
  boolean DO_DYNAMIC_GRAVITY;
  private final static boolean DO_KICK = false;
  
  BezierGroup initSkinGroup;
  BezierGroup _blendedWorkGroup;
  BezierGroupBlended breathingSkinGroup;
  /**
   * Key nodes of the web, all created in buildSpine; the center nodes sit on the axis and the btm
   * nodes are the feet.
   */
  Node topNodeRight, topNodeLeft, topNodeCenter, midNodeRight, midNodeLeft, midNodeCenter, btmNodeRight, btmNodeLeft;
  CustomArray<Node> leftNodes = new CustomArray<>();
  CustomArray<Node> rightNodes = new CustomArray<>();
  /**
   * Left foot first, then right, so index n matches kickOscillators and getLegKickAngle(n).
   */
  CustomArray<Node> footNodes;
  BezierPath legCurveLeft, legCurveRight, leftLegCurveSpine, rightLegCurveSpine, bridgeCurve, bridgeCurveSpine;
  PointDistroHandler _legPointDistro, _bridgePointDistro, _mouthPointDistro;
  BezierShapeWithSpine leftLegBezierShape, rightLegBezierShape, bridgeBezierShape, mouthBezierShape;
  BezierPath _mouthOutlinePath;
  CustomArray<BezierPath> antennaPaths;
  /**
   * One entry per antenna, left at 0 and right at 1, each holding its base node then its tip node.
   */
  CustomArray< CustomArray<Node> > antennaNodes;
  /**
   * Three connectors per antenna (to the top, mid and center nodes); step rewrites their stiffness
   * every frame.
   */
  CustomArray<NodeConnector> antennaBaseConnectors;
  /**
   * Radius of the tip node; antenna paths end this far short of the tip center.
   */
  final double _antennaTipRad = 36;
  
  /**
   * Per-antenna latch set only after a tip is pulled clearly past its rest length, and cleared on
   * release.
   */
  private BoolArray _antennaDragging;
  /**
   * Extra tip gravity per antenna from setAntennaWeight, from 0 at full progress to 2 at none.
   */
  FloatArray _antennaGravs;
  /**
   * Rest distance from antenna base to tip; both antennas share the same offsets, so it is
   * sqrt(90² + 40²) ≈ 98.5.
   */
  private double _antennaLength;
  /**
   * Rest length between the feet, read before buildSpine shortens that connector by 10.
   */
  private double baseFootDist;
  /**
   * Side limits from setBounds; feet within 10 of xMin or xMax get their vertical speed halved in
   * step.
   */
  private Bounds _baseBounds;
  private Bounds _workBounds;
  
  /**
   * Stays 1 after initialization; updateFormToBlendProg blends only while it is at most 1.
   */
  double _blendProg;
  double _xOffset, _yOffset;
  /**
   * Grows by 0.01 each step and drives the breathing blend through an S-curve.
   */
  double _breathingOsc;
  /**
   * Smoothed bend of the middle row; a high value pushes the skin toward the shut outline.
   */
  double bendFactor;
  /**
   * 30-step counter that brings back foot-to-foot stiffness after a drag ends.
   */
  ProgCounter stretchCounter;
  /**
   * 90-step countdown that holds the mouth open after setMouthOpen(false); it starts complete, so
   * the mouth starts closed.
   */
  private ProgCounter _mouthTimeoutCounter;
  /**
   * Springy 0-to-1 mouth openness that step drives toward its target.
   */
  private BounceCounter _mouthOpenCounter;
  /**
   * One swing per foot, giving the kick angle read through getLegKickAngle.
   */
  CustomArray<SimpleGravitySwing> kickOscillators;
  /**
   * Ideal foot connector stretch stiffness, scaled by the eased stretchCounter in step.
   */
  final double crossConnectorStretchKIdeal = 0.15;
  final double crossConnectorCompressKIdeal = 0.5;
  double crossConnectorStretchK;
  double crossConnectorCompressK;
  /**
   * Foot-to-center braces, softened to compressK 0.35 in buildSpine.
   */
  CustomArray<NodeConnector> crossConnectorsLeft;
  CustomArray<NodeConnector> crossConnectorsRight;
  /**
   * Direct foot-to-foot connector; its stretch stiffness drops to zero while the web is dragged.
   */
  NodeConnector btmConnector;
  CoordTranslator _touchTranslator;
  /**
   * Knee-bend connectors whose bendK is reset every step by modulateKnee.
   */
  NodeConnector legConnectorLeft, legConnectorRight;
  NodeWeb spine;
  /**
   * True when either leg's skin dips below y = 0 in the latest step.
   */
  boolean _touchingGround;
  /**
   * _lockedOpen is set only by lockOpen, and nothing shown clears it; _mouthOpen pauses the mouth
   * countdown.
   */
  private boolean _lockedOpen, _mouthOpen;
  
  /**
   * Breathing outline blended toward the zoom outline by mouth openness.
   */
  BezierGroupBlended mouthOpenGroup;
  private BezierGroupBlended zoomBezierBlend;
  private BezierGroup mouthExpandGroup;
  /**
   * Top of the blend chain: the mouth-open result blended toward the shut outline.
   */
  BezierGroupBlended endSkinGroup;
  
  /**
   * Turns summed local speed into sound level; a local speed of 200 gives 0.5.
   */
  private final double DRAG_SOUND_FACTOR = 0.0025;
  

  
  /**
   * Runs setup only for an exact MonsterModel, so a subclass has to call initializeMonsterModel
   * itself.
   */
  public MonsterModel() {
    if (this.getClass() == MonsterModel.class) {
      initializeMonsterModel();
    }
  }
  

  /**
   * Builds all shapes and physics once; the order matters, since the curves need the web, and the
   * spine copies need populated curves.
   */
  protected void initializeMonsterModel() {
    DO_DYNAMIC_GRAVITY = true;
    _xOffset = 0;
    _yOffset = 0;
    // Empty paths sized to their node chains: three for each leg (top, mid, foot), four for the
    // bridge and three for each antenna (bridge anchor, base, tip).
    legCurveLeft = NodeSystem.getEmptyBezierPathForNumNodes(3);
    legCurveRight = NodeSystem.getEmptyBezierPathForNumNodes(3);
    bridgeCurve = NodeSystem.getEmptyBezierPathForNumNodes(4);
    antennaPaths = new CustomArray<>(new BezierPath[]{NodeSystem.getEmptyBezierPathForNumNodes(3), NodeSystem.getEmptyBezierPathForNumNodes(3)});
    _breathingOsc = 0;
    bendFactor = 0.5;
    kickOscillators = new CustomArray<>();
    for (int n = 0; n < 2; n++) {
      kickOscillators.set(n, new SimpleGravitySwing(0, 0, -0.05, 0.98));
    }
    crossConnectorStretchK = 0.15;
    crossConnectorCompressK = 0.5;
    BezierGroup baseSkinGroup = DataManager.getBezierGroup("M_monsterInit");
    BezierGroup openBezierGroupA = DataManager.getBezierGroup("M_monsterOpenA");
    BezierGroup openBezierGroupB = DataManager.getBezierGroup("M_monsterOpenB");
    BezierGroup shutBezierGroup = DataManager.getBezierGroup("M_monsterShut");
    BezierGroup zoomGroup = DataManager.getBezierGroup("M_monsterOpenD");
    BezierGroup openGroup = DataManager.getBezierGroup("M_monsterOpenC");
    
    // w is the whole outline width minus one leg; h is the full height.
    double legW = baseSkinGroup.getPath("leftLeg").getBounds().getWidth();
 
    double w = baseSkinGroup.getBounds().getWidth() - legW;
    double h = baseSkinGroup.getBounds().getHeight();
    initSkinGroup = prepSkinGroup(baseSkinGroup, ORIGINAL_SHAPE_TREATMENT ? w : MONSTER_LEG_WIDTH_GUESS, h);
    // Output buffer that blendGroups fills each step, shaped like the initial group.
    _blendedWorkGroup = BezierGroup.getEmptyGroupBasedOn(initSkinGroup);
    // Blend chain: A↔B gives breathing, C↔D gives zoom (starts at C), breathing↔zoom gives
    // mouth-open, and that result↔shut gives endSkinGroup (starts fully mouth-open).
    breathingSkinGroup = new BezierGroupBlended(prepSkinGroup(openBezierGroupA, w, h), prepSkinGroup(openBezierGroupB, w, h));
    BezierGroup shutSkinGroup = prepSkinGroup(shutBezierGroup, w, h);
    zoomBezierBlend = new BezierGroupBlended(prepSkinGroup(openGroup, w, h), prepSkinGroup(zoomGroup, w, h));
    zoomBezierBlend.setProg(0);
    mouthOpenGroup = new BezierGroupBlended(breathingSkinGroup, zoomBezierBlend);
    endSkinGroup = new BezierGroupBlended(mouthOpenGroup, shutSkinGroup);
    endSkinGroup.setProg(0);

    // Passing -h builds the web hanging downward; the shift at 187 then puts the feet at y = 0 and
    // the top corners at y = h.
    buildSpine(2 * w, -h);
    
    // Fills the curves so the clones below start with real points; they are matched to the live
    // curves every step.
    updateSpineCurves();
    
    // Separate spine copy because the shape keeps a reference that step refreshes through
    // matchState.
    leftLegCurveSpine = legCurveLeft.cloneThis();
    
    BezierPath leftLegPath = initSkinGroup.getPath("leftLeg");
    // Point distribution for leg skin, with per-segment weights then scaled by 0.5; both legs
    // share it.
    _legPointDistro = new PointDistroHandler(leftLegPath.numPoints, 8, true);
    _legPointDistro.setDistro(1, 2);
    _legPointDistro.setDistro(2, 1);
    _legPointDistro.setDistro(3, 4);
    _legPointDistro.setDistro(4, 6);
    _legPointDistro.roundToScale(0.5);

    leftLegBezierShape = new BezierShapeWithSpine(leftLegPath, leftLegCurveSpine, _legPointDistro, true, false, false);
    
    // Starts as the mirrored left curve but is overwritten from legCurveRight on every step.
    rightLegCurveSpine = legCurveLeft.cloneThis();
    rightLegCurveSpine.scalePointsX( -1);

    BezierPath rightLegPath = initSkinGroup.getPath("rightLeg");
    rightLegBezierShape = new BezierShapeWithSpine(rightLegPath, rightLegCurveSpine, _legPointDistro, true, false, false);
    
    bridgeCurveSpine = bridgeCurve.cloneThis();

    BezierPath bridgePath = initSkinGroup.getPath("bridge");

    BezierPath mouthPath = initSkinGroup.getPath("mouth");
    // Bridge distribution with its own segment weights, scaled by 0.75.
    _bridgePointDistro = new PointDistroHandler(bridgePath.numPoints, 8, true);
    _bridgePointDistro.setDistro(6, 12);
    _bridgePointDistro.setDistro(5, 3);
    _bridgePointDistro.setDistro(3, 4);
    _bridgePointDistro.setDistro(4, 4);
    _bridgePointDistro.setDistro(2, 3);
    _bridgePointDistro.setDistro(1, 12);
    _bridgePointDistro.roundToScale(0.75);
    bridgeBezierShape = new BezierShapeWithSpine(bridgePath, bridgeCurveSpine, _bridgePointDistro, true, false, false);

    _mouthPointDistro = new PointDistroHandler(mouthPath.numPoints, 12, true);
    // The mouth rides the bridge spine, so it bends along with the bridge.
    mouthBezierShape = new BezierShapeWithSpine(mouthPath, bridgeCurveSpine, _mouthPointDistro, true, false, false);
    
    _mouthOpenCounter = new BounceCounter(0.05, 0.8);
    _mouthTimeoutCounter = new ProgCounter(90);
    // Starting the countdown complete keeps the mouth target at 0 until setMouthOpen(true).
    _mouthTimeoutCounter.setProg(1);
    
    // Lifts the web by h: feet move from -h to 0, middle row from -0.4h to 0.6h, top center to
    // 0.8h.
    spine.shiftNodes(0, h);
    // Full weight to the end blend chain over the initial outline.
    setBlend(1);
    stretchCounter = new ProgCounter(30);
    _antennaDragging = new BoolArray(false, false);
    _antennaGravs = new FloatArray(0, 0);
    
    _baseBounds = new Bounds();
    _workBounds = new Bounds();

  }
  
  /**
   * Copies the bounds for the foot-edge checks in step and hands them to the web.
   */
  public void setBounds(Bounds bnds) {
    _baseBounds.matchBounds(bnds);
    spine.setDefaultBounds(bnds);
  }

  /**
   * Builds a group of left leg, right leg, bridge and mouth: the bridge and mouth are mirrored
   * copies, all are raised by h, the right leg is the left leg mirrored in x, and the whole group
   * is flipped in y.
   */
  private BezierGroup prepSkinGroup(BezierGroup bezGroup, double w, double h) {
    BezierGroup rtnGroup = new BezierGroup();
    BezierPath leftLeg = bezGroup.getPath("leftLeg");

    leftLeg.shiftPoints(0, h);
    
    BezierPath bridge = bezGroup.getPath("bridge");
    bridge = BezierUtil.makeMirroredCopy(bridge, true);
    bridge.shiftPoints(0, h);
    // Bridge and mouth start their vertex numbering a quarter of the way round.
    bridge.initialVertexFrac = 0.25;
  
    BezierPath mouth = bezGroup.getPath("mouth");
    mouth = BezierUtil.makeMirroredCopy(mouth, true);
    mouth.shiftPoints(0, h);
    mouth.initialVertexFrac = 0.25;
    
    BezierPath rightLeg = leftLeg.cloneThis();
    rightLeg.scalePointsX( -1);
    rightLeg.label = "rightLeg";
    
    rtnGroup.addPath(leftLeg);
    rtnGroup.addPath(rightLeg);
    rtnGroup.addPath(bridge);
    rtnGroup.addPath(mouth);
   
    rtnGroup.scalePointsY( -1);
    return rtnGroup;
  }
  
  public void setBlend(double prog) {
    _blendProg = prog;
  }
  
  /**
   * Values above 1 skip the blend, leaving the work group as it was last blended.
   */
  private void updateFormToBlendProg(double prog) {
    if (prog <= 1) {
      BezierGroup.blendGroups(initSkinGroup, endSkinGroup, _blendedWorkGroup, prog);
    }
    updateSkin(_blendedWorkGroup);
  }
  
  /**
   * Swaps the blended outlines into each shape; the mouth outline is kept for getMouthPath.
   */
  private void updateSkin(BezierGroup blendedGroup) {
    leftLegBezierShape.replaceSkinBezier(blendedGroup.getPath("leftLeg"), false);
    bridgeBezierShape.replaceSkinBezier(blendedGroup.getPath("bridge"), false);
    rightLegBezierShape.replaceSkinBezier(blendedGroup.getPath("rightLeg"), false);
    _mouthOutlinePath = blendedGroup.getPath("mouth");
    mouthBezierShape.replaceSkinBezier(_mouthOutlinePath, false);
  }
  
  
  /**
   * Stores the translator that step shifts by the ground offset, then makes the web draggable.
   */
  public void initTouch(DisplayObject touchSpace, DisplayObject dispObj, CoordTranslator touchTranslator) {
    _touchTranslator = touchTranslator;
    spine.configTouch(touchSpace, TouchInterface.fromDispObj(dispObj), touchTranslator);
    spine.setTouchActive(true);
    spine.getTouchHandler().setReserve(false);
    spine.getTouchHandler().setPickup(true);
  }
  
  
  /**
   * Rebuilds the leg, bridge and antenna curves from current node positions; step calls it after
   * each physics step.
   */
  private void updateSpineCurves() {
    NodeSystem.updateBezierPathFromNodeArray(legCurveLeft, leftNodes);
    NodeSystem.updateBezierPathFromNodeArray(legCurveRight, rightNodes);

    // Bridge inner points sit a quarter of the way from each top corner toward the top center,
    // giving a right-to-left curve.
    Vector2d bridgeCurveNodeRight = NodeSystem.getVectorBetweenNodes(topNodeRight, topNodeCenter, 0.25);
    Vector2d bridgeCurveNodeLeft = NodeSystem.getVectorBetweenNodes(topNodeLeft, topNodeCenter, 0.25);
    NodeSystem.updateBezierPathFromNodeArray(bridgeCurve, new CustomArray<>(new Vector2d[]{topNodeRight, bridgeCurveNodeRight, bridgeCurveNodeLeft, topNodeLeft}));

    
    // The bridge runs right to left, so the left antenna (n = 0) anchors at frac 2/3 and the right
    // one at 1/3.
    for (int n = 0; n < 2; n++) {
      double blendFrac = (n + 1) / 3.0;
      CGPoint bridgeCurvePos = bridgeCurve.getPointAtFrac(1 - blendFrac);
      Vector2d antennaBase = new Vector2d(bridgeCurvePos.x, bridgeCurvePos.y);
      Node tipNode = antennaNodes.get(n).get(1);
      Node baseNode = antennaNodes.get(n).get(0);
      // If the tip is 98.5 from its base, the path ends 36 short of it, 62.5 along that line.
      double nodeAng = Math.atan2(tipNode.y - baseNode.y, tipNode.x - baseNode.x);
      // pull the path end back from the tip node by the tip radius
      Vector2d antennaTipVector = new Vector2d(tipNode.x - Math.cos(nodeAng) * _antennaTipRad, tipNode.y - Math.sin(nodeAng) * _antennaTipRad);

      NodeSystem.updateBezierPathFromNodeArray(antennaPaths.get(n), new CustomArray<>(new Vector2d[]{antennaBase, antennaNodes.get(n).get(0), antennaTipVector}));
    }
   
  }
  
  
  /**
   * Runs one frame; later steps read earlier results, so the physics step must come before the
   * curve, spine and skin updates.
   */
  public void step() {
    if (DO_DYNAMIC_GRAVITY) {
      // Body gravity follows device tilt scaled by GRAV; antenna bases get no per-node gravity and
      // tips get their weight from setAntennaWeight.
      CGPoint grav = ShortCuts.getReasonableDeviceGravity(GRAV, 0.1);
      spine.updateComplexGravity(grav.x, grav.y);
      for (int n = 0; n < 2; n++) {
        Node antennaBase = antennaNodes.get(n).get(0);
        antennaBase.setComplexGravity(0, 0);
        CGPoint gravPt = ShortCuts.getReasonableDeviceGravity(_antennaGravs.get(n), 0);
        antennaNodes.get(n).get(1).setComplexGravity(gravPt.x, gravPt.y);
      }
    }
    // The countdown pauses while the mouth is held open, so closing starts 90 steps after release.
    if (!_mouthOpen) {
      _mouthTimeoutCounter.step();
    }
    boolean mouthIsOpening = (!_mouthTimeoutCounter.getIsComplete() || _lockedOpen);
    // A stiffer spring while opening (0.075) than closing (0.01) makes the mouth snap open and sag
    // shut.
    _mouthOpenCounter.setSpringK(mouthIsOpening ? 0.075 : 0.01);
    _mouthOpenCounter.stepToTarget(mouthIsOpening ? 1 : 0);
    _breathingOsc += 0.01;
    // Angle difference between the two halves of the middle row; a straight row gives 0, so 0.5
    // goes into the S-curve, clamped to 0..1.
    double bendAngle = Globals.getAngleDiff(NodeSystem.getAngleBetweenNodes(midNodeCenter, midNodeRight), NodeSystem.getAngleBetweenNodes(midNodeLeft, midNodeCenter));
    double newBendFactor = Curves.scurve(Globals.min(1, Globals.max(0, 0.5 + bendAngle)));
    // Each step moves bendFactor a quarter of the way to the new value; from 0.5 toward 1 it goes
    // 0.625, then 0.719.
    bendFactor = (bendFactor * 3 + newBendFactor) / 4;
    double mouthOpenFrac = _mouthOpenCounter.getProg();
    double breathFactor = Curves.scurve(_breathingOsc);
    breathingSkinGroup.setProg(breathFactor, true);
    mouthOpenGroup.setProg(mouthOpenFrac);
    // An open mouth removes the shut outline: at open fraction 1 this prog is 0 whatever the bend.
    endSkinGroup.setProg(bendFactor * (1 - mouthOpenFrac), true);
    updateFormToBlendProg(_blendProg);
    // Stepping by minus its maximum empties the counter while dragged; released, it refills over
    // 30 steps, easing foot stiffness back to 0.15.
    stretchCounter.step(spine.getIsDragging() ? -stretchCounter.maxVal : 1);
    double stretchFrac = Curves.easeIn(stretchCounter.getProg());
    btmConnector.stretchK = crossConnectorStretchKIdeal * stretchFrac;
    // dir flips the bend sign so both knees use the same thresholds.
    modulateKnee(midNodeRight, legConnectorRight, 1);
    modulateKnee(midNodeLeft, legConnectorLeft,  -1);
    
    boolean antennaDragging = false;
    if (spine.getIsDragging()) {
      for (int n = 0; n < 2; n++) {
        for (int p = 0; p < 2; p++) {
          if (antennaNodes.get(n).get(p).isDragging) {
            antennaDragging = true;
          }
        }
      }
    }
    // Grabbing any antenna node stiffens all base connectors to 1.5 so the head holds its shape;
    // otherwise they stay 0.5.
    double stretchK = antennaDragging ? 1.5 : 0.5;
    double compressK =  antennaDragging ? 1.5 : 0.5;
    for (int n = 0, l = antennaBaseConnectors.getLength(); n < l; n++) {
      NodeConnector connector = antennaBaseConnectors.get(n);
      connector.stretchK = stretchK;
      connector.compressK = compressK;
    }
    // Radius eases 10% per step toward 50 while held and toward 0 when released, e.g. 0, 5, 9.5,
    // 13.55.
    topNodeLeft.r = (topNodeLeft.r * 9 + (topNodeLeft.isDragging ? 50 : 0)) / 10;
    topNodeRight.r = (topNodeRight.r * 9 + (topNodeRight.isDragging ? 50 : 0)) / 10;
    for (int n = 0; n < 2; n++) {
      Node baseNode = antennaNodes.get(n).get(0);
      Node tipNode = antennaNodes.get(n).get(1);
      double distBtw = Globals.pyt(tipNode.x - baseNode.x, tipNode.y - baseNode.y);
      boolean isDragging = tipNode.isDragging;
      // The sound plays on the first frame a tip is grabbed, before the latch below can be set.
      if ((isDragging) && !_antennaDragging.get(n)) {
        Globals.fireSound("monster.eye.expand");
      }
      // The latch sets only once the tip is more than 10 past rest length (about 108.5) and holds
      // until release.
      _antennaDragging.set(n, ((_antennaDragging.get(n) && isDragging) || (isDragging && distBtw - _antennaLength > 10)));
    }
    spine.step();
    updateSpineCurves();
    leftLegCurveSpine.matchState(legCurveLeft);
    leftLegBezierShape.updateSpineBezier(leftLegCurveSpine);
    rightLegCurveSpine.matchState(legCurveRight);
    rightLegBezierShape.updateSpineBezier(rightLegCurveSpine);
    bridgeCurveSpine.matchState(bridgeCurve);
    bridgeBezierShape.updateSpineBezier(bridgeCurveSpine);
    mouthBezierShape.updateSpineBezier(bridgeCurveSpine);
    rightLegBezierShape.updateSkinPoints();
    bridgeBezierShape.updateSkinPoints();
    leftLegBezierShape.updateSkinPoints();
    mouthBezierShape.updateSkinPoints();
    // Only the legs are checked for the ground, using the lowest skin point of either leg.
    Bounds bndsRight = rightLegBezierShape.getSkinPoints().determineBounds();
    Bounds bndsLeft = leftLegBezierShape.getSkinPoints().determineBounds();
    double yMin = Globals.min(bndsRight.yMin, bndsLeft.yMin);
    
    if (yMin < 0) {
      _touchingGround = true;
      // Sinking deeper raises the offset at once; a smaller overlap eases it down by a fifth, e.g.
      // offset 20 with yMin -10 gives 18.
      if (( -yMin) < _yOffset) {
        _yOffset = ( -yMin + _yOffset * 4) / 5;
      } else {
        _yOffset = -yMin;
      }
    } 
    else {
      _touchingGround = false;
      // Off the ground the offset decays by a fifth per step, 20 then 16 then 12.8.
      _yOffset = (0 + _yOffset * 4) / 5;
    }

    // Shifts touch coordinates by the same lift so grabs line up with the drawn monster.
    _touchTranslator.setCoordOffset(0, _yOffset);
    
    double kickVelFactor = 0.00075;
    
    for (int n = 0; n < 2; n++) {
      SimpleGravitySwing oscillator = kickOscillators.get(n);
      Node footNode = footNodes.get(n);
      CGPoint footVel = spine.getTotalVel();
      // (footNode.y - 10) / 100 mapped to a fraction: a foot at y = 60 gives 0.5, and at y = 10 or
      // below it gives 0.
      double brakeFactor = Maths.zeroToOne((footNode.y - 10) / 100);
      
      if (DO_DYNAMIC_GRAVITY) {
        // Near the floor, horizontal foot speed is halved each step as friction; near a side
        // bound, vertical speed is halved instead.
        if (footNode.y < 10) {
          CGPoint nodeVel = footNode.getVel();
          footNode.setVel(nodeVel.x * 0.5, nodeVel.y);
        }
        if ((footNode.x - _baseBounds.xMin < 10) || (_baseBounds.xMax - footNode.x < 10)) {
          CGPoint nodeVel = footNode.getVel();
          footNode.setVel(nodeVel.x, nodeVel.y * 0.5);
        }
      }

      if (brakeFactor > 0) {
        // Whole-body vertical speed kicks the two feet in opposite directions.
        double accel = footVel.y * kickVelFactor * (n == 0 ?  -1 : 1);
        oscillator.addVel(accel);
      }
      // Scaling by sqrt(brakeFactor) zeroes the swing on the ground; at 0.25 both speed and angle
      // halve each step.
      oscillator.setVel(oscillator.getVel() * Math.sqrt(brakeFactor));
      oscillator.setAngle(oscillator.getAngle() * Math.sqrt(brakeFactor));
      oscillator.step();
    }

    Globals.rollingSoundWithThreshold("monster.move", Globals.zeroToOne(getTotalLocalVel() * DRAG_SOUND_FACTOR), 0.2);
  }
  
  /**
   * Sums each node's speed relative to the web's total velocity, removing gravity from y first, so
   * jiggle counts more than travel.
   */
  public double getTotalLocalVel() {
    double totalLocalVel = 0;
    CGPoint tv = spine.getTotalVel();
    CustomArray<Node> nodes = spine.nodes;
    for (int n = 0, l = nodes.getLength(); n < l; n++) {
      Node node = nodes.get(n);
     
      CGPoint nodeVel = Point2d.copy(node.getVel());
      nodeVel.y -= node.grav;
      totalLocalVel += Point2d.getMag(Point2d.subtract(nodeVel, tv));
    }    
    return totalLocalVel;
  }
  
  /**
   * Sets knee bend stiffness only while the web is dragged, so undragged legs move freely.
   */
  private void modulateKnee(Node kneeNode, NodeConnector legConnector, int dir) {
  
    double newBendK = 0;
    if (spine.getIsDragging()) {
      Node node0 = legConnector.getAttachedNode(0);
      Node node1 = legConnector.getAttachedNode(1);
      CGPoint between = Point2d.getTempPoint(node1.x - node0.x, node1.y - node0.y);
      double btwAng = Math.atan2(between.y, between.x);
      // bendRatio is the knee's alignment angle against the reversed connector direction, in
      // half-turns, signed by dir.
      double bendRatio = Globals.getAngleDiff(kneeNode.getAlignmentAngle(1), btwAng + Math.PI) / Math.PI * dir;

      double bendOutLimit = -0.2;
      // Bending outward past -0.2 ramps stiffness up over a range of 0.25; a ratio of -0.45 gives
      // 1.
      if (bendRatio < bendOutLimit) {
        double stretchRange = 0.25;
        newBendK = 1 * (bendOutLimit - bendRatio) / stretchRange;
      }
      double bendInLimit = 0.1;
      // Bending inward past 0.1 gives at least 10; a ratio of 0.3 gives 10 × 2 = 20.
      if (bendRatio > bendInLimit) {
        double compressRange = 0.1;
        newBendK = 10 * Globals.max(1, (bendRatio - bendInLimit) / compressRange);
      }
    } 
    else {
      newBendK = 0;
    }
    legConnector.bendK = newBendK;
  }
  
  /**
   * Debug view: draws the spine curves, faint leg and bridge fills, antenna paths and the node
   * web.
   */
  public void traceStructure(Graphics g) {
    g.endFill();
    g.lineStyle(1, 0xffffff, 0.5);
      legCurveLeft.simpleDraw(g, 100);
      legCurveRight.simpleDraw(g, 100);
      bridgeCurve.simpleDraw(g, 100);
      g.lineStyle();
      g.beginFill(0xffffff, 0.1);
      leftLegBezierShape.drawShape(g);
      g.beginFill(0xffffff, 0.1);
      rightLegBezierShape.drawShape(g);
      g.beginFill(0xffffff, 0.1);
      bridgeBezierShape.drawShape(g);
      g.endFill();
      for (int n = 0; n < 2; n++) {
        BezierPath path = antennaPaths.get(n);
        g.lineStyle(1, 0xffffff);
        path.simpleDraw(g, 50, true);
      }
    NodeWeb.renderWebSimple(spine, g, 0xffffff, 0.5);
  }



  /**
   * Creates the nodes, connectors and antennae of the web; w and h arrive as 2w and -h from
   * initialization.
   */
  private void buildSpine(double w, double h) {
  
    spine = new NodeWeb();
    spine.setDampenInternalVelocity(true);

    double midH = h * 0.4;
    // All rows share a half-width of 1.5 times the measured w.
    double midW = 3 * w / 4;
    double topW = 3 * w / 4;
    double btmW = 3 * w / 4;
    
    midNodeRight = spine.addNodeToWeb(midW, midH, 0);
    midNodeCenter = spine.addNodeToWeb(0, midH, 0);
    midNodeLeft = spine.addNodeToWeb( -midW, midH, 0);

    topNodeRight = spine.addNodeToWeb(topW, 0, 0);
    topNodeCenter = spine.addNodeToWeb(0, midH / 2, 0, new CustomArray<Node>(new Node[]{midNodeCenter}));
    topNodeLeft = spine.addNodeToWeb( -topW, 0, 0);
    
    // Feet are added with the matching mid node as a neighbor.
    btmNodeRight = spine.addNodeToWeb(btmW, h, 0, new CustomArray<Node>(new Node[]{midNodeRight}));
    btmNodeLeft = spine.addNodeToWeb( -btmW, h, 0, new CustomArray<Node>(new Node[]{midNodeLeft}));

    footNodes = new CustomArray<Node>(new Node[]{btmNodeLeft, btmNodeRight});
    
    legConnectorRight = makeLegConnector(topNodeRight, midNodeRight, btmNodeRight);
    legConnectorLeft = makeLegConnector(topNodeLeft, midNodeLeft, btmNodeLeft);

    NodeConnector sideConnectorRight = spine.connectNodes(topNodeRight, midNodeRight);
    NodeConnector sideConnectorLeft = spine.connectNodes(topNodeLeft, midNodeLeft);
    NodeConnector midConnectorA = spine.connectNodes(midNodeCenter, midNodeRight);
    NodeConnector midConnectorB = spine.connectNodes(midNodeCenter, midNodeLeft);
    // Each foot is braced to the opposite mid node; stretchK 0 below means these only push apart.
    NodeConnector rightFootCrossConnector = spine.connectNodes(btmNodeRight, midNodeLeft);
    NodeConnector leftFootCrossConnector = spine.connectNodes(btmNodeLeft, midNodeRight);
    NodeConnector crossConnectorA = spine.connectNodes(topNodeRight, midNodeCenter);
    NodeConnector crossConnectorB = spine.connectNodes(topNodeLeft, midNodeCenter);

    NodeConnector crossConnector = spine.connectNodes(midNodeLeft, midNodeRight);
    
    spine.connectNodes(topNodeLeft, topNodeCenter);
    spine.connectNodes(topNodeRight, topNodeCenter);
    spine.connectNodes(topNodeCenter, midNodeRight);
    spine.connectNodes(topNodeCenter, midNodeLeft);
    crossConnectorsLeft = new CustomArray<NodeConnector>(new NodeConnector[]{spine.connectNodes(btmNodeLeft, topNodeCenter), spine.connectNodes(btmNodeLeft, midNodeCenter)});
    crossConnectorsRight = new CustomArray<NodeConnector>(new NodeConnector[]{spine.connectNodes(btmNodeRight, topNodeCenter), spine.connectNodes(btmNodeRight, midNodeCenter)});
    
    for (int n = 0, l = crossConnectorsLeft.getLength(); n < l; n++) {
      crossConnectorsLeft.get(n).compressK = 0.35;
    }
    for (int n = 0, l = crossConnectorsRight.getLength(); n < l; n++) {
      NodeConnector connector = crossConnectorsRight.get(n);
      connector.compressK = 0.35;
    }

    spine.connectNodes(btmNodeLeft, topNodeLeft);
    spine.connectNodes(btmNodeRight, topNodeRight);
    
    // Its rest distance is shortened by 10 below, so the feet gently pull together.
    btmConnector = spine.connectNodes(btmNodeLeft, btmNodeRight);
    baseFootDist = btmConnector.baseDist;
    spine.setDefaultPhysics();
    spine.setDefaultGrav(GRAV);
    spine.setDefaultMaxDragVel(MAX_DRAG_SPEED);
    
    sideConnectorRight.compressK = 1;
    sideConnectorLeft.compressK = 1;
    
    crossConnectorA.compressK = 2;
    crossConnectorB.compressK = 2;
    btmConnector.compressK = 0.35;
    btmConnector.baseDist -= 10;

    midConnectorA.stretchK = 1;
    midConnectorB.stretchK = 1;
    midConnectorA.compressK = 0.35;
    midConnectorB.compressK = 0.35;

    rightFootCrossConnector.compressK = 0.3;
    leftFootCrossConnector.compressK = 0.3;
    rightFootCrossConnector.stretchK = 0;
    leftFootCrossConnector.stretchK = 0;
    crossConnector.stretchK = 0;
    
    // bridge connectors
    spine.connectNodes(topNodeLeft, topNodeRight);

    // antenna
    antennaBaseConnectors = new CustomArray<NodeConnector>();
    // Left antenna first, so antennaNodes index 0 is left and 1 is right.
    antennaNodes = new CustomArray<CustomArray<Node>>(new CustomArray[]{makeAntenna(topW, -1, midNodeCenter, topNodeLeft, midNodeLeft), makeAntenna(topW, 1, midNodeCenter, topNodeRight, midNodeRight)});

    if (DO_DYNAMIC_GRAVITY) {
      spine.activateComplexGravity();
    }
    
    // Top-to-foot order defines each leg curve's direction.
    leftNodes.push(topNodeLeft);
    leftNodes.push(midNodeLeft);
    leftNodes.push(btmNodeLeft);
    rightNodes.push(topNodeRight);
    rightNodes.push(midNodeRight);
    rightNodes.push(btmNodeRight);
  }
  
  
  /**
   * Links foot and knee as a bending connector; the knee's bend partners are the top node and the
   * foot, and its rest curl is taken from the built geometry.
   */
  private NodeConnector makeLegConnector(Node topNode, Node midNode, Node btmNode) {
    NodeConnector legConnector = spine.connectNodes(btmNode, midNode);
    btmNode.addBendPartner(0, midNode);
    midNode.addBendPartner(0, topNode);
    midNode.addBendPartner(1, btmNode);
    topNode.addBendPartner(1, midNode);
    NodeSystem.setBaseCurlFromNodePartners(midNode);
    legConnector.doRunBend = true;
    legConnector.bendK = 0;
    return legConnector;
  }
  
  /**
   * Progress 1 gives zero tip gravity and 0 gives 2; with dynamic gravity off it is written
   * straight onto the tip.
   */
  public void setAntennaWeight(double progA, double progB) {
    _antennaGravs.set(0, (1 - progA) * 2);
    _antennaGravs.set(1, (1 - progB) * 2);
    if (!DO_DYNAMIC_GRAVITY) {
      antennaNodes.get(0).get(1).grav = _antennaGravs.get(0);
      antennaNodes.get(1).get(1).grav = _antennaGravs.get(1);
    }
  }
  
  
  /**
   * Base sits at (topW/3 × side, 100) and tip at 90 further out sideways and at y 140, both
   * weightless at rest.
   */
  private CustomArray<Node> makeAntenna(double topW, int side, Node centerNode, Node topNode, Node midNode) {
    Node antennaBase = spine.addNodeToWeb(topW / 3 * side, 0, 0);
    Node antennaTip = spine.addNodeToWeb(topW / 3 * side, 0, 0);
    antennaBase.y += 100;
    antennaTip.y += 140;
    antennaTip.x += side * 90;
    
    _antennaLength = Globals.pyt(antennaBase.x - antennaTip.x, antennaBase.y - antennaTip.y);

    antennaBase.weight = 1;
    antennaTip.weight = 1;
    antennaBase.grav = 0;
    antennaTip.grav = 0;
    antennaTip.r = _antennaTipRad;
    // Only the tip can be grabbed.
    antennaBase.allowTouch = false;

    NodeConnector baseConnectorA = spine.connectNodes(topNode, antennaBase);
    NodeConnector baseConnectorB = spine.connectNodes(midNode, antennaBase);
    NodeConnector baseConnectorC = spine.connectNodes(antennaBase, centerNode);
    
    baseConnectorA.stretchK = 1.5;
    baseConnectorB.stretchK = 1.5;
    baseConnectorC.stretchK = 1.5;
    baseConnectorA.compressK = 1.5;
    baseConnectorB.compressK = 1.5;
    baseConnectorC.compressK = 1.5;
    
    antennaBaseConnectors.push(baseConnectorA);
    antennaBaseConnectors.push(baseConnectorB);
    antennaBaseConnectors.push(baseConnectorC);

    // The bending stalk from base to tip, tied through the mid node so the antenna keeps its
    // angle.
    NodeConnector antennaConnectorA = spine.connectNodes(antennaBase, antennaTip);
    antennaConnectorA.stretchK = 1.5;
    antennaConnectorA.compressK = 1;
    
    antennaConnectorA.doRunBend = true;
    midNode.addBendPartner(1, antennaBase);
    antennaBase.addBendPartner(0, midNode);
    antennaBase.addBendPartner(1, antennaTip);
    antennaTip.addBendPartner(0, antennaBase);
    NodeSystem.setBaseCurlFromNodePartners(antennaBase);
    
    // Separate velocity drag for the tip.
    antennaTip.velDrag = 0.98;
    return new CustomArray<>(new Node[]{antennaBase, antennaTip});

  }
  
  
  //getters
  public PointSet getLeftLegPoints() {
    return leftLegBezierShape.getSkinPoints();
  }
  public PointSet getRightLegPoints() {
    return rightLegBezierShape.getSkinPoints();
  }
  public PointSet getBridgePoints() {
    return bridgeBezierShape.getSkinPoints();
  }
  public PointSet getMouthPoints() {
    return mouthBezierShape.getSkinPoints();
  }  
  public int getLeftLegInitVertex() {
    return leftLegBezierShape.getInitVertex();
  }
  public int getRightLegInitVertex() {
    return rightLegBezierShape.getInitVertex();
  }
  public int getBridgeInitVertex() {
    return bridgeBezierShape.getInitVertex();
  }
  public int getMouthInitVertex() {
    return mouthBezierShape.getInitVertex();
  }
  public double getYOffset() {
    return _yOffset;
  }  
  /**
   * Unlike the left leg, the right leg and bridge getters return the initial outlines, not the
   * blended ones.
   */
  public BezierPath getLeftLegSkinPath() {
    return leftLegBezierShape.getSkinBezier();
  }
  public BezierPath getRightLegSkinPath() {
    return initSkinGroup.getPath("rightLeg");
  }
  public BezierPath getBridgeSkinPath() {
    return initSkinGroup.getPath("bridge");
  }
  /**
   * Null until the first step, since only updateSkin assigns it.
   */
  public BezierPath getMouthPath() {
    return _mouthOutlinePath;
  }
  
  
  public double getBlendProg() {
    return _blendProg;
  }
  public PointDistroHandler getLegPointDistro() {
    return _legPointDistro;
  }
  public PointDistroHandler getBridgePointDistro() {
    return _bridgePointDistro;
  }  
  public PointDistroHandler getMouthPointDistro() {
    return _mouthPointDistro;
  } 
  public BezierPath getAntennaPath(int n) {
    return antennaPaths.get(n);
  }

  
  public double getAntennaTipRad() {
    return _antennaTipRad;
  }
  public boolean isTouchingGround() {
    return _touchingGround;
  }
  public TouchHandler getTouchHandler() {
    return spine.getTouchHandler();
  }

  public double getMaxDragSpeed() {
    return MAX_DRAG_SPEED;
  }
  
  public CGPoint getTotalMotion() {
    return NodeSystem.calculateTotalMotion(spine);
  }
  
  public double getLegKickAngle(int i) {
    return kickOscillators.get(i).getAngle();
  }
  
  /**
   * Opening restarts the 90-step countdown, which stays paused until the mouth is released.
   */
  public void setMouthOpen(boolean boo) {
    _mouthOpen = boo;
    if (_mouthOpen) {
      _mouthTimeoutCounter.reset();
    }
  }
  
  /**
   * True once openness passes the halfway point of its spring.
   */
  public boolean getMouthOpenEnough() {
    return _mouthOpenCounter.getProg() > 0.5;
  }

  public void setTouchActive(boolean boo) {
    spine.setTouchActive(boo);
  }
  public boolean antennaIsDragging(int indx) {
    return _antennaDragging.get(indx);
  }
  
  public double getOpenFrac() {
    return _mouthOpenCounter.getProg();
  }
  
  /**
   * No shown method unlocks, so the mouth keeps opening from then on.
   */
  public void lockOpen() {
    _lockedOpen = true;
  }
  
  /**
   * Moves the zoom blend inside the mouth-open outline.
   */
  public void setZoomBlend(double val) {
    zoomBezierBlend.setProg(val);
  }
  
  public boolean isBeingTouched() {
    return spine.getIsDragging();
  }
  
}
