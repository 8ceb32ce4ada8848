/*
 * Builds and animates a 3D juggling arm driven by a JuggleHand model. Each customRender frame does
 * the following in order. It drags a planar inverse-kinematics chain toward a wrist target near
 * the model's ball position. It copies the chain's render Bezier into a shoulder-relative path. It
 * rebuilds the sleeve spine, and it places the hand at the end of the rendered length. The sleeve
 * samples its spine through an Invoker that calls getPosAndConfigTrans by name, and that method
 * reads limbBezier, tipCurve and maxTwistAngle, which customRender assigns before calling
 * updateSpine. Colors come from updateColors, which reads the shade handler that only setColors
 * assigns.
 */
package com.melneria.metamorphabet.mirror.Letters.J.juggle;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.J.$_J;
import com.melneria.metamorphabet.mirror.Letters.J.JuggleShadeHandler;
import com.melneria.metamorphabet.mirror.Letters.J.juggle.model.JuggleHand;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.physics.inKin.InKinChain;
import com.melneria.metamorphabet.mirror.shared.threeDee.sleeve.ThreeDeeBezierSleeve;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;

public class JuggleArmThreeDee extends ThreeDeePart {
  public double tipAmt;
  private double _scl;
  private boolean _isClosed;
  
  private Invoker posAndConfigTransInvoker;
  
  private JuggleHand _model;
  private InKinChain _limbs;
  
  private ThreeDeeTransform _baseTransform;
  
  private BezierPath copiedPath;
  
  private BezierPath limbBezier;
  
  private ThreeDeePoint _basePoint;
  private Point3d shoulderPos;
  private BezierPath tipCurve;
  private double maxTwistAngle;
  
  private ThreeDeeBezierSleeve armSleeve;
  
  private JuggleHandThreeDee hand;
  private PointArray _handPointsShut;
  private PointArray _handPointsOpen;
  private double _handExt;
  private double _openFrac;
  
  private int _frontColor;
  private int _sideColor;
  private int _innerColor;
  private int _fadeColor;
  
  private double _wristLength;
  
  private double _maxRenderProg;
  
  private double _thickness;
  
  private JuggleShadeHandler _shadeHandler;
  
  public DepthContainer aftContainer;
  
  public ThreeDeeTransform handTransform;
  private ThreeDeeTransform totalTrans;
  public JuggleArmThreeDee() { }
  public JuggleArmThreeDee(ThreeDeePoint aPoint, JuggleHand model, double scl, int fadeColr, PointArray handPointsFlat, PointArray handPointsShut, PointArray handPointsOpen, double handExt, double thickness) {
    // Only the exact class initializes here, so subclasses call initializeJuggleArmThreeDee
    // themselves.
    if (getClass() == JuggleArmThreeDee.class) {
      initializeJuggleArmThreeDee(aPoint, model, scl, fadeColr, handPointsFlat, handPointsShut, handPointsOpen, handExt, thickness);
    }
  }
  protected void initializeJuggleArmThreeDee(ThreeDeePoint aPoint, JuggleHand model, double scl, int fadeColr, PointArray handPointsFlat, PointArray handPointsShut, PointArray handPointsOpen, double handExt, double thickness) {
    tipAmt = 0;
    _isClosed = false;
    super.initializeThreeDeePart(aPoint);
    _model = model;
    _scl = scl;
    
    _handPointsShut = handPointsShut;
    _handPointsOpen = handPointsOpen;
    // Used as the last shape argument when the hand is switched to its open pose in customRender.
    _openFrac = 1.1;
    
    _thickness = thickness;
    
    _handExt = _scl * handExt;
    double rootX = 300;
    double baseY = _model.getBasePos().y;
    double rootY = baseY + 100;
    
    _wristLength = 75;
    // Chain points run from the root, through two thirds and then half of rootX, down to x = 0.
    // The last two points sit at x = 0: one is _wristLength plus ballR short of baseY (the wrist),
    // and the other is ballR short of baseY.
    PointArray pts = new PointArray(
      Point2d.getTempPoint(2.0 * rootX / 3.0, rootY),
      Point2d.getTempPoint(1.0 * rootX / 2.0, baseY - model.ballR - _wristLength - 30),
      Point2d.getTempPoint(0, baseY - model.ballR - _wristLength),
      Point2d.getTempPoint(0, baseY - model.ballR));
    _limbs = InKinChain.initFromPoints(rootX, rootY, pts);
    // Index pts.length − 2 is the wrist point, so dragging steers the wrist rather than the tip.
    _limbs.initDrag(Point2d.getTempPoint(0, _model.getBasePos().y - model.ballR - _wristLength), pts.length - 2);
    
    // The clone drops the root point; getCurrBezierPath later copies chain point n + 1 into slot
    // n, so both paths have to keep this off-by-one layout.
    copiedPath = _limbs.createRenderBezier().cloneThis();
    copiedPath.removePoint(0);
    
    // Axes are remapped: the chain's planar x and y become the 3D x and z, and the 3D y takes the
    // model's base x.
    shoulderPos = Point3d.match(shoulderPos, Point3d.getTempPoint(rootX, _model.getBasePos().x, rootY));
    _basePoint = new ThreeDeePoint(anchorPoint, shoulderPos.x, shoulderPos.y, shoulderPos.z);
    armSleeve = new ThreeDeeBezierSleeve(_basePoint, $_J.NUM_JUGGLE_ARM_SEGS, 0, false, true);
    addBgClip(armSleeve);
    armSleeve.setThickness(thickness, thickness);
    armSleeve.makeEndCap();
    armSleeve.setSideCheckIndices(1, 2, 3);
    aftContainer = new DepthContainer();
    // The first seven eighths of the segments go into aftContainer, e.g. 14 of 16, while the rest
    // stay only in the sleeve.
    int numAftPieces = (int)(armSleeve.numSegs * 7.0 / 8);
    for (int n = 0; n < numAftPieces; n += 1 ) {
      CustomArray<ThreeDeeLooseShape> sideParts = armSleeve.getShapesForSegment(n);
      int sideCount = sideParts.getLength();
      for (int sideIndex = 0; sideIndex < sideCount; sideIndex += 1) {
        ThreeDeeLooseShape side = sideParts.get(sideIndex);
        aftContainer.addChild(side);
      }
    }
    hand = new JuggleHandThreeDee(_basePoint, handPointsOpen.length, thickness);
    hand.updateShapePoints(handPointsFlat, _handExt, thickness, 1.0);
    
    // Depth sorting for this part follows the hand's anchor rather than the shoulder.
    depthPoint = hand.anchorPoint;
    
    handTransform = new ThreeDeeTransform();
    totalTrans = new ThreeDeeTransform();
    
    // The Invoker looks the method up by name, so renaming getPosAndConfigTrans would break sleeve
    // spine updates.
    posAndConfigTransInvoker = new Invoker(this, "getPosAndConfigTrans", false, 4);
    
    _maxRenderProg = 1.0;
  }
  
  @Override
  public boolean hitTestPoint(double tx, double ty) {
    return hitTestPoint(tx, ty, false);
  }
  @Override
  public boolean hitTestPoint(double tx, double ty, boolean shapeFlag) {
    // The hand is tested first; otherwise every sleeve side is tried and the first hit returns
    // true.
    if (!hand.hitTestPoint(tx, ty, shapeFlag)) {
      CustomArray<ThreeDeeLooseShape> sides = armSleeve.getAllSides();
      int sideCount = sides.getLength();
      for (int sideIndex = 0; sideIndex < sideCount; sideIndex += 1) {
        ThreeDeeLooseShape side = sides.get(sideIndex);
        if (side.hitTestPoint(tx, ty, shapeFlag)) {
          return true;
        }
      }
      return false;
    } else {
      return true;
    }
  }
  
  public void setColors(int frontColr, int sideColr, int innerColr, int fadeColr, JuggleShadeHandler shadeHandler) {
    _frontColor = frontColr;
    _sideColor = sideColr;
    _innerColor = innerColr;
    _fadeColor = fadeColr;
    _shadeHandler = shadeHandler;
    updateColors();
  }
  /**
   * Each segment samples the path at n / segCount × _maxRenderProg. For example, with 8 segments
   * and a progress of 0.5, segment 4 samples at 0.25. The x there, scaled by _scl, gives the shade
   * fraction. Sides 0 and 2 blend from the side color and sides 1 and 3 from the front color, both
   * toward the fade color.
   */
  private void updateColors() {
    BezierPath currBez = getCurrBezierPath();
    currBez.initNormalize();
    int segCount = armSleeve.numSegs;
    double xVal;
    double frac;
    int lightColr;
    int darkColr;
    for (int n = 0; n < segCount; n += 1) {
      xVal = currBez.getNormalizedPointAtFrac( (double)n / segCount * _maxRenderProg).x;
      frac = _shadeHandler.armShadeFunc(_scl * xVal);
      lightColr = ColorTools.blend(_sideColor, _fadeColor, frac);
      darkColr = ColorTools.blend(_frontColor, _fadeColor, frac);
      armSleeve.setSideColors(n, 0, lightColr, lightColr);
      armSleeve.setSideColors(n, 2, lightColr, lightColr);
      armSleeve.setSideColors(n, 1, darkColr, darkColr);
      armSleeve.setSideColors(n, 3, darkColr, darkColr);
    }
    // The end cap and the hand are shaded at the tip of the rendered length, so they match the
    // last visible segment.
    double handFrac = _shadeHandler.armShadeFunc(currBez.getNormalizedPointAtFrac(_maxRenderProg).x * _scl);
    armSleeve.endCap.setColor(ColorTools.blend(_innerColor, _fadeColor, handFrac));
    hand.setColors(ColorTools.blend(_frontColor, _fadeColor, handFrac), ColorTools.blend(_sideColor, _fadeColor, handFrac), ColorTools.blend(_innerColor, _fadeColor, handFrac));
  }
  
  public CustomArray<JuggleHandSide> getHandSides() {
    return hand.sides;
  }
  public BezierPath getCurrBezierPath() {
    BezierPath limbBezier = _limbs.updateRenderBezier(.01, .99);
    // Copies chain point n + 1 into slot n, then shifts by the chain base so the path is relative
    // to the shoulder.
    for (int n = 0; n < copiedPath.numPoints; n += 1) {
      copiedPath.getPoint(n).matchState(limbBezier.getPoint(n + 1));
    }
    copiedPath.shiftPoints( -_limbs.baseCoords.x, -_limbs.baseCoords.y);
    return copiedPath;
  }
  /**
   * Called per sleeve sample with frac in 0..1, scaled so the spine stops at _maxRenderProg. The
   * twist eases from PI/2 toward maxTwistAngle and reaches it once prog is 0.8 (1.25 × 0.8 = 1).
   * It inserts a Y rotation by the path tangent and a Z rotation by the tip curve into trans. It
   * returns the path x swung around by the twist angle, with the path y as z. For example, a twist
   * of PI/2 gives sin = 1 and cos = 0, which yields (pt.x·_scl, 0, pt.y·_scl).
   */
  public Point3d getPosAndConfigTrans(int indx, double frac, double totalDist, ThreeDeeTransform trans) {
    double prog = frac * _maxRenderProg;
    double curveFrac = Curves.easeOut(Globals.min(1, 1.25 * prog));
    double twistAng = Math.PI / 2 + Globals.getAngleDiff(maxTwistAngle, Math.PI / 2) * curveFrac;
    limbBezier.configNormalizedPointAndAngleAtFrac(prog, Globals.tempPointAnglePair);
    
    double curveAng = Globals.tempPointAnglePair.ang;
    trans.insertRotation(Globals.roteY(curveAng));
    
    double tipRote = tipCurve.getAngleAtFrac(prog);
    trans.insertRotation(Globals.roteZ(tipRote));
    
    CGPoint pt = Globals.tempPointAnglePair.pt;
    double px = -pt.x * _scl;
    Point3d coords = Point3d.getTempPoint( -Math.sin(twistAng) * px, Math.cos(twistAng) * px, pt.y * _scl);
    
    return coords;
  }
  
  public void setMaxRenderProg(double val) {
    double lastProg = _maxRenderProg;
    _maxRenderProg = val;
    // Recoloring samples the whole path, so it runs only when the progress actually changes.
    if (lastProg != _maxRenderProg) updateColors();
  }
  
  public void customRender(ThreeDeeTransform baseTrans) {
    // The hand is closed in "hold" or "toss" mode; its shape is rebuilt only when that state
    // flips. The open pose extends 5 further and uses _openFrac.
    boolean isClosed = Globals.stringsAreEqual(_model.currMode, "hold") || Globals.stringsAreEqual(_model.currMode, "toss");
    if (isClosed != _isClosed) {
      _isClosed = isClosed;
      hand.updateShapePoints(_isClosed ? _handPointsShut : _handPointsOpen, 0 + _handExt + (_isClosed ? 0 : 5), _thickness, _isClosed ? 1.0 : _openFrac);
    }
    
    CGPoint pos = _model.getPos();
    
    // get target position
    _baseTransform = baseTrans.cloneThis();
    
    // Tilt comes from horizontal ball velocity, e.g. vx = 20 gives −atan2(20, 20) = −PI/4, and the
    // smoothing moves tipAmt a tenth of the way per frame.
    double newTipAmt = -Math.atan2(_model.getVel().x, 20);
    tipAmt = (tipAmt * 9 + newTipAmt) / 10.0;
    // Rotating (0, −ballR) by the tilt keeps the wrist target on the ball's rim as the hand tips.
    CGPoint tipOffsetYZ = Point2d.rotate(Point2d.getTempPoint(0, -_model.ballR), tipAmt);
    Point3d endPos = Point3d.getTempPoint(0, pos.x + tipOffsetYZ.x, pos.y + tipOffsetYZ.y - _wristLength);
    Point3d relEndPos = Point3d.subtract(endPos, shoulderPos);
    double end2dDistX = Globals.pyt(relEndPos.x, relEndPos.y);
    maxTwistAngle = Globals.getAngleDiff(Math.atan2(relEndPos.y, relEndPos.x) - Math.PI / 2, 0);
    double diff = _model.getPos().x - _model.getBasePos().x;
    // The shoulder follows a fifth of the ball's sideways offset, e.g. a diff of 50 shifts it by
    // 10.
    double newRootY = _model.getBasePos().x + diff / 5.0;
    shoulderPos.y = newRootY;
    _basePoint.y = newRootY;
    // Node 0 keeps only .001 of its angular difference from −PI, and node 3 is pinned to PI/2
    // before and after step, so the solver cannot leave it changed.
    _limbs.setNodeAngle(0, -Math.PI + Globals.getAngleDiff(_limbs.getNodeAngle(0), -Math.PI) * .001);
    _limbs.setNodeAngle(3, Math.PI / 2);
    
    // The target's planar x is the negated horizontal reach measured from shoulderPos.x.
    CGPoint stepTargetPt = Point2d.getTempPoint( -(end2dDistX - shoulderPos.x), pos.y + tipOffsetYZ.y - _wristLength);
    _limbs.updateDragCoords(stepTargetPt);
    _limbs.step();
    _limbs.setNodeAngle(3, Math.PI / 2);
    
    
    CGPoint ptA = _limbs.getNode(1).toPoint();
    CGPoint ptB = _limbs.getNode(2).toPoint();
    // Rotating by the angle of A + B puts the middle joints in a frame along the arm, so the sign
    // of the rotated y shows which side they bend to. For example, rotePtA.y = −30 is clamped to
    // −10, mirrored to +10 and rotated back.
    double totalAng = Point2d.getAngle(Point2d.add(ptA, ptB));
    
    CGPoint rotePtA = Point2d.rotate(ptA, -totalAng);
    CGPoint rotePtB = Point2d.rotate(ptB, -totalAng);
    // flip the middle joints to the other side when the arm bends the wrong way
    if (rotePtA.y < -10) {
      rotePtA.y = -10;
      rotePtB.y = 10;
      CGPoint flippedPtA = Point2d.rotate(Point2d.scaleY(rotePtA, -1), totalAng);
      CGPoint flippedPtB = Point2d.rotate(Point2d.scaleY(rotePtB, -1), totalAng);
      _limbs.getNode(1).setCoords(flippedPtA.x, flippedPtA.y);
      _limbs.getNode(2).setCoords(flippedPtB.x, flippedPtB.y);
      
      
    }
    
    // Shoulder coordinates are in model units; the base point is scaled to render space before it
    // is located.
    _basePoint.x = shoulderPos.x * _scl;
    _basePoint.y = shoulderPos.y * _scl;
    _basePoint.z = shoulderPos.z * _scl;
    
    
    _basePoint.customLocate(_baseTransform);
    // limbBezier and tipCurve are rebuilt before updateSpine, because the Invoker reads both
    // during that call.
    limbBezier = getCurrBezierPath();
    limbBezier.setNormalizationDensity(3);
    limbBezier.initNormalize();
    
    double totalDist = limbBezier.getTotalDistance();
    
    // Two-point curve whose angle runs from PI at the shoulder to PI − tipAmt at the hand, so the
    // tilt builds up along the arm.
    tipCurve = new BezierPath(new CustomArray<BezierPathPoint>(new BezierPathPoint[]{new BezierPathPoint(0, 0, .33, Math.PI),
                                                               new BezierPathPoint(1, 0, .33, -tipAmt + Math.PI)}));
    
    armSleeve.customLocate(_baseTransform);
    armSleeve.updateLength( (totalDist));
    armSleeve.updateSpine(posAndConfigTransInvoker, _baseTransform);
    armSleeve.updateRenderWithBlending();
    handTransform.reset();
    totalTrans.matchTransform(baseTrans);
    // Frac 1 samples the end of the rendered length (prog = _maxRenderProg), giving the hand its
    // position and, through handTransform, the rotations that totalTrans stacks on the base
    // transform.
    Point3d handPos = getPosAndConfigTrans(0, 1, totalDist, handTransform);
    totalTrans.insertTransform(handTransform);
    
    hand.setAX(handPos.x);
    hand.setAY(handPos.y);
    hand.setAZ(handPos.z);
    
    
    hand.customLocate(baseTrans);
    hand.customRender(totalTrans);
  }
  
  public Point3d getArmOffset() {
    // Returns the shoulder scaled by _scl with its y sign flipped.
    Point3d pt = Point3d.scale(shoulderPos, _scl);
    pt.y *= -1;
    return pt;
  }
  private void traceArm(ThreeDeeTransform trans, CGPoint stepTargetPt) {
    Graphics g = this.graphics;
    g.clear();
  }
}
