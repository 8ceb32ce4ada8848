/*
 * One jester-cap arm: a sprite that draws its aft path itself and adds its fore path and bell into
 * graphics shared by all arms. The fore and aft paths are 2x2 blend matrices. Each step tracks the
 * bell point's position in the motion reference clip with a spring, turns the lag between spring
 * and target into blend coordinates, and nudges control points by the cap's oscillator offsets.
 * updateRender draws the paths as step left them, so it must follow step.
 */
package com.melneria.metamorphabet.mirror.Letters.P.parade.decorations;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleSpringTracker2d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierPathMatrix;

public class JesterCapArm extends Sprite
{
  /**
   * Clip whose coordinate space the spring works in; the arm's lag is measured relative to it.
   */
  private DisplayObject _motionReferenceClip;
  SimpleSpringTracker2d motionTracker;
  /**
   * Bell point at the centre blend, in arm coordinates; it is not changed after construction.
   */
  CGPoint motionPoint;
  private CGPoint currPos;
  private BezierPathMatrix _forePath;
  private BezierPathMatrix _aftPath;
  private int _bellIndex;
  private double _bellRad;
  private double _oscOffset;
  private int _lightColor;
  private int _darkColor;
  private int _bellColor;
  private double ix;
  private double iy;

  public JesterCapArm()
  {
  }

  public JesterCapArm(DisplayObject motionRef, BezierPathMatrix forePath, BezierPathMatrix aftPath, int bellIndx, double bellRad, double oscOffset, int lightColr, int darkColr, int bellColr)
  {
    if (getClass() == JesterCapArm.class)
    {
      initializeJesterCapArm(motionRef, forePath, aftPath, bellIndx, bellRad, oscOffset, lightColr, darkColr, bellColr);
    }
  }

  protected void initializeJesterCapArm(DisplayObject motionRef, BezierPathMatrix forePath, BezierPathMatrix aftPath, int bellIndx, double bellRad, double oscOffset, int lightColr, int darkColr, int bellColr)
  {
    super.initializeSprite();
    _motionReferenceClip = motionRef;
    _forePath = forePath;
    _aftPath = aftPath;
    _bellIndex = bellIndx;
    _bellRad = bellRad;
    _oscOffset = oscOffset;
    _lightColor = lightColr;
    _darkColor = darkColr;
    _bellColor = bellColr;



    // Spring constant 0.0075 and drag 0.95 for the lag tracker, which starts at temporary points
    // and is snapped to the target on the first step.
    double drag = 0.95D;
    double k = 0.0075D;
    motionTracker = new SimpleSpringTracker2d(Point2d.getTempPoint(), Point2d.getTempPoint(), k, drag);


    // Centre blend, so motionPoint and the starting ix/iy of 0.5 describe the same state.
    _forePath.setBlend(0.5D, 0.5D);


    motionPoint = Point2d.match(motionPoint, _forePath.getPoint(_bellIndex).toPoint());


    currPos = null;
    ix = 0.5D;
    iy = 0.5D;
    if (Globals.iPadEquivalent >= 5) {
      _forePath.roundDistroToScale(2.0D);
    }
  }


  public void step(double motionOscX, double motionOscY)
  {
    // The bell point goes to global space and then into the reference clip, so moving the cap
    // moves this target while the spring lags behind.
    CGPoint newPos = _motionReferenceClip.globalToLocal(localToGlobal(motionPoint));

    // First step only: snaps the spring onto the target so it does not fly in from its start
    // point.
    if (currPos == null) {
      motionTracker.setPos(newPos);
    }
    currPos = Point2d.match(currPos, newPos);
    motionTracker.setTarget(currPos);
    motionTracker.step();

    CGPoint motionPos = motionTracker.getPos();

    // Keep the tracked point within motionLimit of the target on each axis
    CGPoint motionOffset = Point2d.subtract(motionPos, currPos);
    double motionLimit = 70.0D;
    if (motionOffset.x > motionLimit)
    {
      motionTracker.setPos(Point2d.getTempPoint(currPos.x + motionLimit, motionPos.y));
      motionTracker.setVel(Point2d.getTempPoint(0.0D, motionTracker.getVel().y));
    }
    if (motionOffset.x < -motionLimit)
    {
      motionTracker.setPos(Point2d.getTempPoint(currPos.x - motionLimit, motionPos.y));
      motionTracker.setVel(Point2d.getTempPoint(0.0D, motionTracker.getVel().y));
    }
    if (motionOffset.y > motionLimit)
    {
      motionTracker.setPos(Point2d.getTempPoint(motionPos.x, currPos.y + motionLimit));
      motionTracker.setVel(Point2d.getTempPoint(motionTracker.getVel().x, 0.0D));
    }
    if (motionOffset.y < -motionLimit)
    {
      motionTracker.setPos(Point2d.getTempPoint(motionPos.x, currPos.y - motionLimit));
      motionTracker.setVel(Point2d.getTempPoint(motionTracker.getVel().x, 0.0D));
    }
    // An offset of -70..70 maps to 0..1, is averaged with the previous value, and is capped at
    // 0.999. Example: an x offset of 35 gives 0.75, and averaged with 0.5 gives 0.625.
    double oldIX = ix;
    double oldIY = iy;
    ix = Globals.zeroToOne((motionOffset.x / motionLimit + 1.0D) / 2.0D);
    iy = Globals.zeroToOne((motionOffset.y / motionLimit + 1.0D) / 2.0D);

    ix = Globals.min((ix + oldIX) / 2.0D, 0.999D);
    iy = Globals.min((iy + oldIY) / 2.0D, 0.999D);
    // Rebuilds are suspended so the blend and the point nudges below land in one rebuild each.
    _forePath.suspendRebuild();
    _aftPath.suspendRebuild();
    _forePath.setBlend(ix, iy);
    _aftPath.setBlend(ix, iy);

    // Fore point 2 (the bell when _bellIndex is 2) takes the full oscillator offset; fore points
    // 0, 1 and 3 and aft points 1 and 2 take half.
    _forePath.getPoint(2).x += motionOscX;
    _forePath.getPoint(2).y += motionOscY;

    _forePath.getPoint(1).x += motionOscX / 2.0D;
    _forePath.getPoint(1).y += motionOscY / 2.0D;
    _forePath.getPoint(3).x += motionOscX / 2.0D;
    _forePath.getPoint(3).y += motionOscY / 2.0D;

    _forePath.getPoint(0).x += motionOscX / 2.0D;
    _forePath.getPoint(0).y += motionOscY / 2.0D;

    _aftPath.getPoint(1).x += motionOscX / 2.0D;
    _aftPath.getPoint(1).y += motionOscY / 2.0D;
    _aftPath.getPoint(2).x += motionOscX / 2.0D;
    _aftPath.getPoint(2).y += motionOscY / 2.0D;

    _forePath.rebuild();
    _aftPath.rebuild();
  }


  public void updateRender(Graphics bellGraphics, Graphics foreGraphics)
  {
    Graphics g = graphics;
    g.clear();
    // The aft path goes into the arm's own graphics in dark; the fore path and bell go into the
    // shared graphics, which the caller clears.
    g.beginFill(_darkColor);
    _aftPath.drawWithCubicCurves(g);

    foreGraphics.beginFill(_lightColor);
    _forePath.drawWithCubicCurves(foreGraphics);

    BezierPathPoint bellPt = _forePath.getPoint(_bellIndex);
    bellGraphics.beginFill(_bellColor);
    bellGraphics.drawCircle(bellPt.x, bellPt.y, _bellRad);
  }
}
