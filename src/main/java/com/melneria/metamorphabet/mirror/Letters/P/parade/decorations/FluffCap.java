/*
 * Builds and animates a fluffy cap for a parade member: a set of fluff shapes under a background
 * sprite, plus a head band shape in the foreground. configForms must run first; it loads the fluff
 * shapes, a three-path fluff blend sequence and the head band path, and gets a motion oscillator
 * from the member. Each step pins the sprite and band to the parent's attach point. It turns the
 * oscillator's x position and the parent's cycle into a motionFactor in -1..1, blends the fluff
 * paths by it, and writes the result into one point set that every fluff redraws from.
 * updateRender then bends and redraws the head band using that same motionFactor.
 */
package com.melneria.metamorphabet.mirror.Letters.P.parade.decorations;

import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ObjPosData;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.mirror.Letters.P.parade.ParadeDecoration;
import com.melneria.metamorphabet.mirror.Letters.P.parade.ParadeMember;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleOscillator2d;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierPathSequence;
import com.melneria.metamorphabet.mirror.util.objPos.ObjPosSet;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class FluffCap extends ParadeDecoration
{
  /**
   * Lean in -1..1 set by step; updateRender bends the band by it, and each fluff gets it as its
   * drag factor.
   */
  private double motionFactor;
  CustomArray<FluffCapFluff> fluffs;
  private FluffCapFluff leftMostFluff;
  private FluffCapFluff rightMostFluff;
  Shape headBand;
  private BezierPath headBandPath;
  private BezierPath headBandModPath;
  BezierPathSequence _fluffPath;
  /**
   * Shared by reference with every fluff and rewritten in place on each step, so all fluffs change
   * shape together.
   */
  private PointSet _renderPoints;
  private SimpleOscillator2d _motionOscillator;
  Sprite renderShell;
  private int _headBandColor;

  public FluffCap()
  {
    if (getClass() == FluffCap.class)
    {
      initializeFluffCap();
    }
  }

  protected void initializeFluffCap()
  {
    super.initializeParadeDecoration();
  }


  public void configForms(ParadeMember member, double scl, Palette pal)
  {
    renderShell = new Sprite();
    _parent.addBgClip(renderShell);
    BezierPath firstPath = DataManager.getWeightedBezierPath("P_paradeFluffA");
    _fluffPath = new BezierPathSequence(new CustomArray<BezierPath>(new BezierPath[] { firstPath, DataManager.getWeightedBezierPath("P_paradeFluffB"), DataManager.getWeightedBezierPath("P_paradeFluffC") }));
    _renderPoints = PointSet.makeFromWeightedBezierPath(firstPath);
    CustomArray<BezierPath> paths = _fluffPath.getPaths();
    int pathCount = paths.getLength();
    for (int pathIndex = 0; pathIndex < pathCount; pathIndex++)
    {
      BezierPath path = paths.get(pathIndex);
      path.scalePoints(3.5D);
    }
    ObjPosSet fluffPosSet = DataManager.getObjPosSet("P_paradeFluffCap");
    fluffPosSet.shiftPositions(33.0D, 50.0D);
    fluffs = new CustomArray<>();
    CustomArray<ObjPosData> fluffPosArr = fluffPosSet.getObjects();
    // Sorted by y; prog is placed/total, so with 4 positions the blend weights run 1, 0.75, 0.5,
    // 0.25 and none reaches 0.
    fluffPosArr.sortOn("y", "NUMERIC");
    int placed = 0;
    int total = fluffPosArr.getLength();
    int lightColr = pal.getColor("light");
    int darkColr = pal.getColor("dark");
    int posCount = fluffPosArr.getLength();
    for (int posIndex = 0; posIndex < posCount; posIndex++)
    {
      ObjPosData fluffPos = fluffPosArr.get(posIndex);
      double prog = (double) placed / total;
      placed++;
      int colr = ColorTools.blend(lightColr, darkColr, 1.0D - prog);
      FluffCapFluff fluff = new FluffCapFluff(fluffPos, _renderPoints, colr);
      renderShell.addChild(fluff);
      fluffs.push(fluff);
      if (Globals.stringsAreEqual(fluffPos.label, "rightmost"))
      {
        rightMostFluff = fluff;
      }
      if (Globals.stringsAreEqual(fluffPos.label, "leftmost"))
      {
        leftMostFluff = fluff;
      }
    }
    headBand = new Shape();
    headBandPath = DataManager.getWeightedBezierPath("P_paradeFluffHeadBand");
    // Working copy that updateRender resets from headBandPath each frame, so its edits don't pile
    // up.
    headBandModPath = headBandPath.cloneThis();
    _parent.addFgClip(headBand);
    _headBandColor = pal.getColor("band");


    _motionOscillator = member.configMotionOscillator(0.1D, 0.9D);
  }


  public void step(double paradeVol)
  {
    PointAnglePair attachPt = _parent.getAttachPointAtFrac(0, 0.999D);
    double roteVal = Globals.radToDegree(attachPt.ang);
    renderShell.setX(attachPt.pt.x);
    renderShell.setY(attachPt.pt.y);
    renderShell.setRotation(roteVal);
    headBand.setX(attachPt.pt.x);
    headBand.setY(attachPt.pt.y);
    headBand.setRotation(roteVal);
    // The cycle term is centred on the s-curve midpoint 0.5 and scaled by 0.4. Example: oscillator
    // x of -100 with oscMod 0 gives motionFactor 0.5 and prog scurve(0.75); sums past ±1 are
    // clamped.
    double oscMod = (Curves.scurve(_parent.getCycleOscVal() + 0.25D) - 0.5D) * 2.0D * 0.2D;
    motionFactor = Globals.max(-1.0D, Globals.min(1.0D, -_motionOscillator.getPos().x / 200.0D + oscMod));
    double prog = Curves.scurve(0.5D + motionFactor * 0.5D);
    _fluffPath.setProg(prog);
    // Must come before the loop, since every fluff fills this point set.
    _renderPoints.setFromBezierWithDistro(_fluffPath);
    int fluffCount = fluffs.getLength();
    for (int fluffIndex = 0; fluffIndex < fluffCount; fluffIndex++)
    {
      FluffCapFluff fluff = fluffs.get(fluffIndex);
      // Cancel the shell's rotation; the fluff applies its own angle in step()
      fluff.setRotation(-roteVal);
      fluff.step(attachPt.ang, motionFactor);
    }
  }


  public void updateRender()
  {
    // Relies on step having set motionFactor. Example: motionFactor 0 moves points 2 and 3 by -6
    // and -4 times _scl; motionFactor 1 gives bendOffset 1.5 and shifts of 16.5 and 11 times _scl.
    double bendOffset = motionFactor * 1.5D;
    headBandModPath.suspendRebuild();
    headBandModPath.matchState(headBandPath);
    headBandModPath.scalePoints(3.0D);
    headBandModPath.shiftPoints(-50.0D, 35.0D);
    headBandModPath.getPoint(2).x += (15.0D * bendOffset - 6.0D) * _scl;
    headBandModPath.getPoint(3).x += (10.0D * bendOffset - 4.0D) * _scl;
    headBandModPath.rebuild();
    headBand.graphics.clear();
    headBand.graphics.beginFill(_headBandColor);
    headBandModPath.drawWithPointDistro(headBand.graphics);
  }
}
