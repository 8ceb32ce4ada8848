/*
 * Animates one drop falling in 3D under gravity from a start position and velocity, scaling in as
 * it falls. When z drops below 0 it switches to a TearDropSplash child, and isComplete turns true
 * once the splash counter finishes. step advances either the fall or the splash. customRender
 * draws the drop as a circle with a tapered tail, or hands rendering to the splash.
 */
package com.melneria.metamorphabet.mirror.Letters.U;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.Maths;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;

public class TearDrop extends ThreeDeePart {

  private Point3d _pos, _vel;
  private double _r;
  private ProgCounter _growCounter;
  private int _fillColor;
  boolean _isSplashing;
  private TearDropSplash _splash;
  private ProgCounter _splashCounter;
  
  private boolean _isComplete;

  public TearDrop () {
  }

  public TearDrop (ThreeDeePoint aPt, Point3d initCoords, Point3d initVel, int colr) {
    if (getClass() == TearDrop.class) {
      initializeTearDrop(aPt, initCoords, initVel, colr);
    }
  }

  protected void initializeTearDrop (ThreeDeePoint aPt, Point3d initCoords, Point3d initVel, int colr) {
    super.initializeThreeDeePart(aPt);
    _isSplashing = false;
    _pos = Point3d.match(_pos, initCoords);
    _vel = Point3d.match(_vel, initVel);
    _fillColor = colr;
    _r = 10;
    // The splash is built up front with this part's anchor, radius and colour, but is only added
    // as a child on landing.
    _splash = new TearDropSplash(anchorPoint, _r, colr);
    _growCounter = new ProgCounter(10);
    _splashCounter = new ProgCounter(30);
  }

  public void step () {
    if (_isSplashing) {
      _splashCounter.step();
      _splash.setSplashProg(_splashCounter.getProg());
      _isComplete = _splashCounter.getIsComplete();
    }else {
      _growCounter.step();
      // Gravity of 0.5 per step on z: an upward z velocity of 3 reaches zero after 6 steps.
      _vel.z -= 0.5;
      _pos = Point3d.match(_pos, Point3d.add(_pos, _vel));
      if (_pos.z < 0) {
        // Clamping to 0 makes the splash start exactly at ground level, and it is entered only
        // once because the branch is never taken again.
        _pos.z = 0;
        _isSplashing = true;
        Globals.fireSoundWithVol("upset.teardrop.splash", 0.25 + Math.random() * 0.75);
        _splash.initSplash(_pos);
        _splash.setSplashProg(0);
        addChild(_splash);
        // Clears the drop's own drawing, since customRender now renders only the splash.
        graphics.clear();
      }
      anchorPoint.x = _pos.x;
      anchorPoint.y = _pos.y;
      anchorPoint.z = _pos.z;
    }
  }

  public void customRender (ThreeDeeTransform trans) {
    if (_isSplashing) {
      _splash.customLocate(trans);
      _splash.updateRender(trans);
    }else {
      graphics.clear();
      graphics.beginFill(_fillColor);
      // Over the 10-step grow counter the radius eases from 0 to 10.
      double scl = Curves.easeOut(_growCounter.getProg());
      double r = _r * scl;
      graphics.drawCircle(anchorPoint.vx, anchorPoint.vy, r);
      // The tail tip lies twice the current radius from the centre, at the angle given by the
      // velocity's z and negated x. The two tangent points from that tip to the circle close a
      // triangle that forms the tail.
      CGPoint tailCoords = Point2d.makeWithLengthAndAng(_r * 2 * scl, Math.atan2(_vel.z, -_vel.x));
      CGPoint tanPtA = Maths.findTangent(tailCoords.x, tailCoords.y, r, 1);
      CGPoint tanPtB = Maths.findTangent(tailCoords.x, tailCoords.y, r, -1);
      graphics.beginFill(_fillColor);
      graphics.moveTo(anchorPoint.vx + tanPtA.x, anchorPoint.vy + tanPtA.y);
      graphics.lineTo(anchorPoint.vx + tanPtB.x, anchorPoint.vy + tanPtB.y);
      graphics.lineTo(anchorPoint.vx + tailCoords.x, anchorPoint.vy + tailCoords.y);
    }
  }

  public boolean isComplete () {
    return _isComplete;
  }

}
