/*
 * Builds and animates a five-arm jester cap for a parade member, with a band, a shared fore shape
 * and a shared bell shape drawn over the arms. configForms loads four guide groups, gives them one
 * point distribution, and builds for each arm 2x2 blend matrices of its fore and aft paths. step
 * places the arms and fore shape at the parent's attach point and passes halved, negated
 * oscillator offsets to every arm. updateRender needs the attachPt that step sets; it has the arms
 * append their fore fills and bells into the shared shapes, then places the band and bells.
 */
package com.melneria.metamorphabet.mirror.Letters.P.parade.decorations;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.mirror.Letters.P.parade.ParadeDecoration;
import com.melneria.metamorphabet.mirror.Letters.P.parade.ParadeMember;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleOscillator2d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierPathMatrix;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class JesterCap
  extends ParadeDecoration
{
  private SimpleOscillator2d _motionOscillator;
  private Shape _foreShape;
  private Shape bellClip;
  /**
   * Set by step and read by updateRender, so calling updateRender before the first step finds it
   * null.
   */
  private PointAnglePair attachPt;
  private CustomArray<JesterCapArm> _arms;
  /**
   * Arm indices in drawing order: updateRender draws the fore fills and bells of arms 0, 4, 1, 3,
   * 2 in turn.
   */
  private IntArray stackSeq;
  Shape _band;
  private static final int NUM_ARMS = 5;

  public JesterCap()
  {
    if (getClass() == JesterCap.class)
    {
      initializeJesterCap();
    }
  }



  protected void initializeJesterCap()
  {
    super.initializeParadeDecoration();
  }


  public void configForms(ParadeMember member, double scl, Palette pal)
  {
    _arms = new CustomArray<>();
    BezierGroup guideGroup0 = DataManager.getBezierGroup("P_JesterCap_0");
    BezierGroup guideGroup1 = DataManager.getBezierGroup("P_JesterCap_1");
    BezierGroup guideGroup2 = DataManager.getBezierGroup("P_JesterCap_2");
    BezierGroup guideGroup3 = DataManager.getWeightedBezierGroup("P_JesterCap_3");

    CustomArray<BezierGroup> groups = new CustomArray<>(new BezierGroup[] { guideGroup0, guideGroup1, guideGroup2, guideGroup3 });
    int groupCount = groups.getLength();
    for (int groupIndex = 0; groupIndex < groupCount; groupIndex++)
    {
      BezierGroup group = groups.get(groupIndex);
      // Same scale and shift on all four groups, so their paths stay aligned when blended.
      group.scalePoints(1.055D);
      group.shiftPoints(18.0D, -3.0D);
      // Give the unweighted groups the point distribution of the weighted guide group
      if (group != guideGroup3)
      {
        CustomArray<BezierPath> groupPaths = group.getPaths();
        int pathCount = groupPaths.getLength();
        for (int pathIndex = 0; pathIndex < pathCount; pathIndex++)
        {
          BezierPath path = groupPaths.get(pathIndex);
          // Paths pair up by label, so group 3 needs a path for each label found in the other
          // groups.
          BezierPath guidePath = guideGroup3.getPath(path.label);
          path.matchDistro(guidePath);
        }
        group.setDoWeighting(true);
      }
    }
    stackSeq = new IntArray(0, 4, 1, 3, 2);
    FloatArray offsets = new FloatArray(0.0D, -0.025D, 0.01D, -0.04D, 0.05D);

    int lightColrA = pal.getColor("a.light");
    int darkColrA = pal.getColor("a.dark");
    int lightColrB = pal.getColor("b.light");
    int darkColrB = pal.getColor("b.dark");
    int bellColr = pal.getColor("bell");
    int n;
    // NUM_ARMS has to match the lengths of stackSeq and offsets.
    for (n = 0; n < NUM_ARMS; n++)
    {
      String nString = Globals.intToString(n);
      // Rows are [group 3, group 0] and [group 2, group 1], keyed by fore or aft plus the arm
      // number, e.g. fore2 and aft2 for arm 2.
      BezierPathMatrix forePath = new BezierPathMatrix(2, 2, new CustomArray<CustomArray<BezierPath>>(new CustomArray[] { new CustomArray(new BezierPath[] { guideGroup3.getPath(Globals.joinStrings("fore", nString)), guideGroup0.getPath(Globals.joinStrings("fore", nString)) }), new CustomArray(new BezierPath[] { guideGroup2.getPath(Globals.joinStrings("fore", nString)), guideGroup1.getPath(Globals.joinStrings("fore", nString)) }) }));
      BezierPathMatrix aftPath = new BezierPathMatrix(2, 2, new CustomArray<CustomArray<BezierPath>>(new CustomArray[] { new CustomArray(new BezierPath[] { guideGroup3.getPath(Globals.joinStrings("aft", nString)), guideGroup0.getPath(Globals.joinStrings("aft", nString)) }), new CustomArray(new BezierPath[] { guideGroup2.getPath(Globals.joinStrings("aft", nString)), guideGroup1.getPath(Globals.joinStrings("aft", nString)) }) }));

      // Bell at path point 2 with radius 16*scl. The oscOffset for arm 3 is -0.04*3-0.1 = -0.22.
      // Even arms take the a colours and odd arms the b colours.
      JesterCapArm arm = new JesterCapArm(_container, forePath, aftPath, 2, 16.0D * scl, offsets.get(n) * 3.0D - 0.1D, n % 2 == 0 ? lightColrA : lightColrB, n % 2 == 0 ? darkColrA : darkColrB, bellColr);
      _arms.push(arm);
    }
    for (n = 0; n < NUM_ARMS; n++)
    {
      // stackSeq.indexOf gives the position of n in stackSeq, so arms are added in the order 0, 2,
      // 4, 3, 1; the band, fore shape and bell shape are added after all arms.
      JesterCapArm arm = _arms.get(stackSeq.indexOf(n));
      member.addFgClip(arm);
    }
    _band = new Shape();
    _band.graphics.beginFill(pal.getColor("band"));
    guideGroup0.getPath("band").drawWithCubicCurves(_band.graphics);
    member.addFgClip(_band);

    _foreShape = new Shape();
    member.addFgClip(_foreShape);
    bellClip = new Shape();
    member.addFgClip(bellClip);

    _motionOscillator = member.configMotionOscillator(0.2D, 0.95D);
  }


  public void step(double paradeVol)
  {
    CGPoint motionOscPoint = _motionOscillator.getPos();

    // Fraction 0.999 of attach path 0; the angle is in radians and is converted to degrees for
    // each rotation below.
    attachPt = _parent.getAttachPointAtFrac(0, 0.999D);
    int armCount = _arms.getLength();
    for (int armIndex = 0; armIndex < armCount; armIndex++)
    {
      JesterCapArm arm = _arms.get(armIndex);
      arm.setX(attachPt.pt.x);
      arm.setY(attachPt.pt.y);
      arm.setRotation(attachPt.ang / 3.141592653589793D * 180.0D);
    }
    _foreShape.setX(attachPt.pt.x);
    _foreShape.setY(attachPt.pt.y);
    _foreShape.setRotation(attachPt.ang / 3.141592653589793D * 180.0D);
    // Halved and negated, so the arm tips are pushed opposite to the oscillator's displacement.
    double motionX = -motionOscPoint.x / 2.0D;
    double motionY = -motionOscPoint.y / 2.0D;
    int stepCount = _arms.getLength();
    for (int stepIndex = 0; stepIndex < stepCount; stepIndex++)
    {
      JesterCapArm arm = _arms.get(stepIndex);
      arm.step(motionX, motionY);
    }
  }


  public void updateRender()
  {
    Graphics bellG = bellClip.graphics;
    // Both shared shapes are cleared once per frame here; each arm only appends to them.
    bellG.clear();
    Graphics foreG = _foreShape.graphics;
    foreG.clear();
    for (int n = 0; n < NUM_ARMS; n++)
    {
      int armIdx = stackSeq.get(n);
      JesterCapArm arm = _arms.get(armIdx);
      arm.updateRender(bellG, foreG);
    }
    // The band and bell shape take the same attach transform as the arms, so bell coordinates
    // given in arm space land in place.
    _band.setX(attachPt.pt.x);
    _band.setY(attachPt.pt.y);
    _band.setRotation(attachPt.ang / 3.141592653589793D * 180.0D);

    bellClip.setX(attachPt.pt.x);
    bellClip.setY(attachPt.pt.y);
    bellClip.setRotation(attachPt.ang / 3.141592653589793D * 180.0D);
  }
}
