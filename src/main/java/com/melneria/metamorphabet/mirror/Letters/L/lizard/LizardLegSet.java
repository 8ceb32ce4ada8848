/*
 * Builds and drives two mirrored lizard legs. One foot outline is loaded, shaped and sampled once,
 * then shared by two leg-and-foot units, one per side, each with its own hip anchor.
 * updateHipAndFootY stores the heights, segment length and foot scale that update later reads.
 * update places each hip from the body center, turns the walk model's 2D foot position into a 3D
 * target, and passes both to the unit with an eased lift amount. _allPoints gathers every hip
 * anchor and leg point in creation order for callers to process together.
 */
package com.melneria.metamorphabet.mirror.Letters.L.lizard;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.mirror.Letters.L.loop.LoopHandler;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.creature.walk.walkModel2D.WalkModel2D;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.FloatPair;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class LizardLegSet {

  private ThreeDeePoint _aPt;
  private LoopHandler _loopHandler;

  private CustomArray<LizardLegAndFoot> _legUnits;

  private CustomArray<ThreeDeePoint> _hipPoints;
  private double _hipBaseY, _footY, _footLift, _ix;

  private CustomArray<ThreeDeePoint> _allPoints;

	public LizardLegSet() {}
  public LizardLegSet(ThreeDeePoint aPt, LoopHandler lh, int lightColr, int darkColr, int behindColr, int xDir, double ix, LizardConnectorPointPair forePointConnectors, LizardConnectorPointPair aftPointConnectors, LizardConnectorPointPair midPointConnectors, double footRote, double footLift, double footOffsetDist) {
    // Only an exact LizardLegSet runs setup here, so a subclass must call initializeLizardLegSet
    // itself.
    if (getClass() == LizardLegSet.class) {
      initializeLizardLegSet(aPt, lh, lightColr, darkColr, behindColr, xDir, ix, forePointConnectors, aftPointConnectors, midPointConnectors, footRote, footLift, footOffsetDist);
    }
  }
  protected void initializeLizardLegSet(ThreeDeePoint aPt, LoopHandler lh, int lightColr, int darkColr, int behindColr, int xDir, double ix, LizardConnectorPointPair forePointConnectors, LizardConnectorPointPair aftPointConnectors, LizardConnectorPointPair midPointConnectors, double footRote, double footLift, double footOffsetDist) {
    _aPt = aPt;
    _loopHandler = lh;
    _footLift = footLift;
    _legUnits = new CustomArray();
    _hipPoints = new CustomArray();
    _ix = ix;
    BezierPath footPath = DataManager.getWeightedBezierPath("L_lizardFoot");
    // The outline is scaled to 30% before rotation, so footRote turns the already shrunk shape.
    footPath.scalePoints(0.30);
    footPath.rotatePoints(footRote);
    footPath.roundDistroToScale(0.5);
    // The same sampled point set goes to both legs, so they share one foot shape.
    PointSet footPts = PointSet.makeFromWeightedBezierPath(footPath);
    footPts.setPointDistroAndOffset(footPath.getPointDistroHandler(), 0.0);
    _allPoints = new CustomArray();
    for (int n = 0; n < 2; n++) {
      // n = 0 is side +1 and n = 1 is side -1. The sign mirrors hip and foot Y, while n picks each
      // leg's connector points.
      int i = (n == 0) ? 1 : -1;
      ThreeDeePoint hipAnchor = new ThreeDeePoint(aPt, 0.0, 0.0, 0.0);
      LizardLegAndFoot legAndFoot = new LizardLegAndFoot(aPt, lh, lightColr, darkColr, behindColr, footPts, xDir, i, forePointConnectors.getPoint(n), aftPointConnectors.getPoint(n), midPointConnectors.getPoint(n), footOffsetDist, footLift);
      _legUnits.push(legAndFoot);
      _hipPoints.push(hipAnchor);
      _allPoints.push(hipAnchor);
      // Each hip anchor is pushed just before its leg's points, so the order is hip 0, leg 0, hip
      // 1, leg 1.
      ShortCuts.addItemsToArray(_allPoints, legAndFoot.getAllPoints());
    }
  }
  public void updateHipAndFootY(double baseHipY, double footY, double segLength, double footScl) {
    _hipBaseY = baseHipY;
    _footY = footY;
    int length = _legUnits.getLength();
    for (int n = 0; n < length; n++) {
      LizardLegAndFoot legUnit = _legUnits.get(n);
      legUnit.setSegLength(segLength);
      legUnit.setFootScale(footScl);
    }
  }
  public void update(WalkModel2D walkModel, FloatPair footZOffsets, Point3d centerOffset, double hipOffsetZ, double yOff, double walkIntroProg) {
    for (int n = 0; n < 2; n++) {
      int i = (n == 0) ? 1 : -1;
      ThreeDeePoint hipAnchor = _hipPoints.get(n);
      hipAnchor.ix = centerOffset.x + _ix;
      // The hip Y is mirrored before yOff is added. For example, _hipBaseY 10, center Y 0 and yOff
      // 2 give 12 for side +1 and -8 for side -1.
      hipAnchor.iy = centerOffset.y + _hipBaseY * i + yOff;
      hipAnchor.iz = centerOffset.z + hipOffsetZ;
      // The anchor's ix, iy and iz are all set first, so this call sees the new position.
      _loopHandler.configPointForXDist(hipAnchor);
      CGPoint footPos = walkModel.getFootCoords(n);
      // The walk model's 2D x becomes 3D x, shifted by _ix. Its 2D y becomes Z, raised by
      // _footLift and that foot's Z offset. Y is the mirrored _footY.
      Point3d footCoords = Point3d.getTempPoint(footPos.x + _ix, _footY * i, footPos.y + _footLift + footZOffsets.getNum(n));
      double airProg = walkModel.getAirProg(n);
      // airProg is doubled, so the curve gets input 1 when airProg is 0.5. Scaling by
      // walkIntroProg keeps the tip at 0 while walkIntroProg is 0.
      double tipProg = Curves.scurve(airProg * 2.0) * walkIntroProg;
      LizardLegAndFoot legUnit = _legUnits.get(n);
      legUnit.update(hipAnchor, footCoords, tipProg);
    }
  }
  public void render(double baseDepthMin, double baseDepthMax, double yFacing, int gradientSide, double gradientProg, boolean doAddDepth) {
    for (int n = 0; n < 2; n++) {
      LizardLegAndFoot legUnit = _legUnits.get(n);
      ThreeDeePoint hipAnchor = _hipPoints.get(n);
      // Only the leg whose index equals gradientSide gets gradientProg; the other gets 0. With
      // gradientSide 1, only the side -1 leg is shaded.
      legUnit.render(hipAnchor, baseDepthMin, baseDepthMax, yFacing, (gradientSide == n) ? gradientProg : 0.0, doAddDepth);
    }
  }

  public CustomArray<ThreeDeePoint> getAllPoints() {
    return _allPoints;
  }

  public void addToContainer(DepthContainer container) {
    int length = _legUnits.getLength();
    for (int n = 0; n < length; n++) {
      LizardLegAndFoot legUnit = _legUnits.get(n);
      legUnit.addToContainer(container);
    }
  }
  public void removeFromContainer(DepthContainer container) {
    int length = _legUnits.getLength();
    for (int n = 0; n < length; n++) {
      LizardLegAndFoot legUnit = _legUnits.get(n);
      legUnit.removeFromContainer(container);
    }
  }
  public void setTintProg(double prog, int fadeColr) {
    int length = _legUnits.getLength();
    for (int n = 0; n < length; n++) {
      LizardLegAndFoot legUnit = _legUnits.get(n);
      legUnit.setTintProg(prog, fadeColr);
    }
  }
  public void setVisible(boolean b) {
    int length = _legUnits.getLength();
    for (int n = 0; n < length; n++) {
      LizardLegAndFoot legUnit = _legUnits.get(n);
      legUnit.setVisible(b);
    }
  }



}
