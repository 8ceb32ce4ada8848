/*
 * Builds a segmented four-sided 3D sleeve whose shape follows three 2D bezier paths named "spine",
 * "fore" and "aft", and animates it through emit, collapse, snore (blended with a depress group)
 * and outro phases. Each phase setter moves its own sequence's progress, then updateForm samples
 * the chosen group into numSegs+1 point/angle pairs and rebuilds every segment. The spine gives
 * each segment's position and Y rotation; fore and aft give its width, stored as offsets in the
 * spine's local frame. The sleeve is added to a DepthContainer with addToContainer and drawn with
 * updateRender.
 */
package com.melneria.metamorphabet.mirror.Letters.L.lazy;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.threeDee.sleeve.ThreeDeeQuadSleeve;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPointAngleBatch;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierGroupBlended;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierGroupSequence;

public class LazyPiece {
  private ThreeDeeQuadSleeve _form;
  private double _thkness;

  private BezierGroupSequence _emitSequence;
  private BezierGroupSequence _collapseSequence;
  private BezierGroupSequence _snoreSequence;
  private BezierGroupSequence _outroSequence;
  private BezierGroup _depressGroup;
  private BezierGroupBlended _snoreDepressBlend;

  private BezierPointAngleBatch _spinePointAngleBatch;
  private BezierPointAngleBatch _forePointAngleBatch;
  private BezierPointAngleBatch _aftPointAngleBatch;

  private CustomArray<PointAnglePair> _spinePointAngs;
  private PointArray _forePointOffsets;
  private PointArray _aftPointOffsets;
  private int _sideColor;
  private int _darkColor;
  private int _numSegs;
  public int numPoints;

  public LazyPiece() {}

  public LazyPiece(ThreeDeePoint aPt, double thkness, int numSegs, int faceColr, int sideColr, int darkColr, int capColr, BezierGroupSequence emitSequence,
      BezierGroupSequence collapseSequence, BezierGroupSequence snoreSequence, BezierGroupSequence outroSequence, BezierGroup depressGroup) {
    // Only a plain LazyPiece initializes here; a subclass skips this and must call
    // initializeLazyPiece itself, or every field stays null.
    if (getClass() == LazyPiece.class) {
      initializeLazyPiece(aPt, thkness, numSegs, faceColr, sideColr, darkColr, capColr, emitSequence, collapseSequence, snoreSequence, outroSequence,
          depressGroup);
    }
  }

  protected void initializeLazyPiece(ThreeDeePoint aPt, double thkness, int numSegs, int faceColr, int sideColr, int darkColr, int capColr,
      BezierGroupSequence emitSequence, BezierGroupSequence collapseSequence, BezierGroupSequence snoreSequence, BezierGroupSequence outroSequence,
      BezierGroup depressGroup) {
    _emitSequence = emitSequence;
    _collapseSequence = collapseSequence;
    _snoreSequence = snoreSequence;
    _outroSequence = outroSequence;
    _depressGroup = depressGroup;

    // Snore and depress are mixed through this blend; setSnoreProg moves both its inputs, and it
    // starts at progress 0.
    _snoreDepressBlend = new BezierGroupBlended(_snoreSequence, _depressGroup);
    _snoreDepressBlend.setProg(0.0);

    _sideColor = sideColr;
    _darkColor = darkColr;

    _form = new ThreeDeeQuadSleeve(aPt, numSegs, 0, true, false);
    _form.makeBaseCap();
    _form.makeEndCap();
    _form.baseCap.setColor(capColr);
    _form.endCap.setColor(capColr);
    _form.setSideFacing(-1);

    _thkness = thkness;

    // Sides 0 and 2 share the face colour, and addToContainer puts both in the foreground.
    _form.setSideColor(0, faceColr, faceColr);
    _form.setSideColor(1, sideColr, sideColr);
    _form.setSideColor(2, faceColr, faceColr);
    // back gets transformed into darkness
    _form.setSideColor(3, darkColr, darkColr);

    _numSegs = numSegs;
    // Segments have points at both ends, so 8 segments give 9 points, indexed 0 to numSegs in
    // updateForm.
    numPoints = numSegs + 1;
    _forePointOffsets = new PointArray();
    _aftPointOffsets = new PointArray();
    _spinePointAngs = new CustomArray<PointAnglePair>();

    // Each batch holds numSegs+1 samples, one per point index read in updateForm.
    _spinePointAngleBatch = new BezierPointAngleBatch(_numSegs + 1, true);
    _forePointAngleBatch = new BezierPointAngleBatch(_numSegs + 1, true);
    _aftPointAngleBatch = new BezierPointAngleBatch(_numSegs + 1, true);

    // Shapes the sleeve from the collapse sequence at its start, so it has coordinates before any
    // phase setter runs.
    setTransformProg(0.0);
  }

  public void setEmitProg(double emitProg) {
    _emitSequence.setProg(emitProg, false, true);
    updateForm(_emitSequence);
  }

  public void setTransformProg(double transformProg) {
    _collapseSequence.setProg(transformProg, false, true);
    updateForm(_collapseSequence);
  }

  public void setSnoreProg(double snoreProg, double depressProg) {
    _snoreSequence.setProg(snoreProg, false, true);
    _snoreDepressBlend.setProg(depressProg);
    updateForm(_snoreDepressBlend);
  }

  public void setOutroProg(double outroProg) {
    // The outro's first group copies the snore sequence's current state, so the outro starts from
    // the snore pose.
    _outroSequence.getGroup(0).matchState(_snoreSequence);
    _outroSequence.setProg(outroProg, false, true);
    updateForm(_outroSequence);
  }

  public void setOutroColorBlend(double outroProg) {
    // The back side (3) starts dark and is mixed toward the side colour by outroProg.
    int blendColr = ColorTools.blend(_darkColor, _sideColor, outroProg);
    _form.setSideColor(3, blendColr, blendColr);
  }

  private void updateForm(BezierGroup bezGroup) {
    // Each group passed in must hold paths named "spine", "fore" and "aft".
    _spinePointAngleBatch.processPointsAndAngles(bezGroup.getPath("spine"));
    _forePointAngleBatch.processPointsAndAngles(bezGroup.getPath("fore"));
    _aftPointAngleBatch.processPointsAndAngles(bezGroup.getPath("aft"));

    PointAnglePair spinePt;
    PointAnglePair forePt;
    PointAnglePair aftPt;

    // store fore and aft skin points as offsets in the spine's local frame
    for (int n = 0; n <= _numSegs; n++) {
      spinePt = _spinePointAngleBatch.getPointAngle(n);
      forePt = _forePointAngleBatch.getPointAngle(n);
      aftPt = _aftPointAngleBatch.getPointAngle(n);

      _spinePointAngs.set(n, spinePt);
      // Offsets are relative to the spine point and rotated by its negative angle; with angle 0,
      // spine (10, 0) and fore (12, 3) give offset (2, 3).
      _forePointOffsets.set(n, Point2d.rotate(Point2d.subtract(forePt.pt, spinePt.pt), -spinePt.ang));
      _aftPointOffsets.set(n, Point2d.rotate(Point2d.subtract(aftPt.pt, spinePt.pt), -spinePt.ang));
    }

    PointAnglePair spinePtAng;

    CGPoint offsetFore;
    CGPoint offsetAft;
    CGPoint guidePt;
    CustomArray<ThreeDeePoint> pts;

    Point3d pos3d;

    for (int n = 0; n <= _numSegs; n++) {
      spinePtAng = _spinePointAngs.get(n);
      // The shared temp transform is reset each segment so rotations from earlier segments do not
      // pile up.
      Globals.tempThreeDeeTransform.reset();
      Globals.tempThreeDeeTransform.pushRotation(Globals.roteY(spinePtAng.ang));
      // A path's x stays x and its y becomes z, so the spine lies in the y = 0 plane and thickness
      // runs along y.
      pos3d = Point3d.getTempPoint(spinePtAng.pt.x, 0, spinePtAng.pt.y);

      offsetFore = _forePointOffsets.get(n);
      offsetAft = _aftPointOffsets.get(n);

      pts = _form.getSegmentPoints(n);
      for (int p = 0; p < 4; p++) {
        ThreeDeePoint pt = pts.get(p);
        // Corners 0 and 3 use the fore offset and 1 and 2 the aft; corners 0 and 1 sit at
        // +thickness/2. With thickness 4, corner 0 is (fore.x, 2, fore.y) and corner 2 is (aft.x,
        // -2, aft.y).
        guidePt = (p == 0 || p == 3) ? offsetFore : offsetAft;
        pt.setCoords(guidePt.x, p < 2 ? _thkness / 2 : -_thkness / 2, guidePt.y);
        pt.fuseInitCoords();
      }

      // Applies the spine rotation and position, turning the local offsets back into the path's
      // frame at the spine point.
      _form.setPosAndApplyLocalTransformToSeg(n, pos3d, Globals.tempThreeDeeTransform);
    }

  }

  public void addToContainer(DepthContainer container) {
    container.addFgClips(_form.getShapesForSide(0));
    container.addBgClips(_form.getShapesForSide(1));
    container.addFgClips(_form.getShapesForSide(2));
    container.addBgClips(_form.getShapesForSide(3));
    // Both caps go in the background together with sides 1 and 3.
    container.addBgClip(_form.baseCap);
    container.addBgClip(_form.endCap);
  }

  public void updateRender(ThreeDeeTransform trans) {
    // Locates before rendering, with the same transform for both calls.
    _form.customLocate(trans);
    _form.customRender(trans);
  }

  public CustomArray<ThreeDeePoint> getEndCapPoints() {
    return _form.endCap.points;
  }

  public ThreeDeePoint getEndCapAnchorPoint() {
    return _form.getSpinePoint(_form.numSegs);
  }

  public CGPoint getAftSkinPoint(int i) {
    // Returns the raw aft path sample from the last updateForm, not the stored offset.
    return _aftPointAngleBatch.getPointAngle(i).pt;
  }

  public CGPoint getFrontSkinPoint(int i) {
    return _forePointAngleBatch.getPointAngle(i).pt;
  }

  public PointAnglePair getSpinePosAng(int i) {
    // Valid for indices 0 to numSegs, holding the spine sample from the latest updateForm.
    return _spinePointAngs.get(i);
  }
}
