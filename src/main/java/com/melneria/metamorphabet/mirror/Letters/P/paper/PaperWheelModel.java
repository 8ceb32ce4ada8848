/*
 * Simulates a wheel of paper pages that turns around a shared base rotation. On each step, spokes
 * being dragged pull the rotation velocity toward their touch. The velocity then eases toward a
 * small fixed spin in its current direction, and each spoke steps toward the base rotation plus
 * its own guide angle. Guide angles spread the pages evenly round a circle, scaled by the unfold
 * progress. After initCompress, steps instead hand each spoke the compression amount from
 * setCompress and a rotation drawn toward a closing angle.
 */
package com.melneria.metamorphabet.mirror.Letters.P.paper;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.touch.CoordTranslator3DRoteZPlane;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class PaperWheelModel {

  /**
   * Blend weight per step toward the cruising spin, read through getCruisingVel.
   */
  public static final double CRUISING_VEL = 0.005;

  private static final double ROTATION_TUNE = 0.125;
  /**
   * Magnitude of the spin the velocity eases toward each step.
   */
  private static final double repulseK = 0.01;
  /**
   * Used negated as the starting velocity, so the wheel begins with a slow negative spin.
   */
  private static final double _initSpreadAng = 0.001;

  private CustomArray<PaperWheelSpoke> _spokes;

  private int _numPages;

  private double _baseRote;
  private double _baseRoteVel;

  private double _unfoldProg;

  private CoordTranslator3DRoteZPlane _touchTranslator;

  private double _compressionProg;
  private double _masterCompression;

  private double _targetCloseAngle;

  private boolean _isCompressing;

  public PaperWheelModel() {}

  public PaperWheelModel(int numPages, double spokeRad, ThreeDeePoint aPt) {
    if (getClass() == PaperWheelModel.class) {
      initializePaperWheelModel(numPages, spokeRad, aPt);
    }
  }

  protected void initializePaperWheelModel(int numPages, double spokeRad, ThreeDeePoint aPt) {
    _numPages = numPages;
    _spokes = new CustomArray<PaperWheelSpoke>();

    _touchTranslator = new CoordTranslator3DRoteZPlane(aPt);

    for (int n = 0; n < _numPages; n++) {
      PaperWheelSpoke spoke = new PaperWheelSpoke(spokeRad, (n) * 0.001);
      _spokes.push(spoke);
    }

    _baseRote = 0;
    _baseRoteVel = -_initSpreadAng;

    _unfoldProg = 0.0;

    _masterCompression = 1.0;

    _targetCloseAngle = 0;
  }

  public void setUnfoldProg(double val) {
    _unfoldProg = val;
    for (int n = 0, ll = _spokes.getLength(); n < ll; n++) {
      PaperWheelSpoke spoke = _spokes.get(n);
      spoke.setUnfoldProg(_unfoldProg);
    }
  }

  public double getRoteVel() {
    return _baseRoteVel;
  }

  public void step() {
    int n = 0;
    for (n = 0; n < _numPages; n++) {
      PaperWheelSpoke spoke = _spokes.get(n);
      // With several spokes dragged, each blends in turn, so later spokes act on the velocity
      // already blended by earlier ones.
      if (spoke.isDragging()) {
        // The angle between where the touch holds the spoke's tip and where the wheel places that
        // spoke now; it becomes the target for the velocity.
        double tugOffset = Globals.getAngleDiff(spoke.getTipAngle(), _baseRote + getWheelGuideAngle(n));
        // The weight is 0.1 times zeroToOne of touch age over 5, so a fresh touch pulls gently and
        // the pull builds as the touch ages.
        _baseRoteVel = Globals.blendAngles(_baseRoteVel, tugOffset, 0.1 * Globals.zeroToOne(spoke.getTouch().getAge() / 5.0));

        // damp the spin while a still touch holds the page near its guide angle
        if (Point2d.getMag(spoke.getTouch().getVel()) == 0 && Math.abs(tugOffset) < Math.PI / 128) {
          _baseRoteVel *= 0.9;
        }
      }
    }
    // Moves the velocity a getCruisingVel share of the way toward 0.01 with the velocity's current
    // sign, so a released wheel settles to a steady spin in the direction it last turned; a
    // velocity of exactly zero counts as positive.
    _baseRoteVel = Globals.blendFloats(_baseRoteVel, repulseK * ((_baseRoteVel < 0) ? -1 : 1), getCruisingVel());

    _baseRote += _baseRoteVel;

    for (n = 0; n < _numPages; n++) {
      PaperWheelSpoke spoke = _spokes.get(n);
      double guideAng = getWheelGuideAngle(n);
      // The weight on the closing angle is an S-curve of 1 - _masterCompression, so it rises as
      // setCompress is given larger values.
      double currRote = Globals.blendFloats(_baseRote, _targetCloseAngle, Curves.scurve(1 - _masterCompression));
      if (_isCompressing) {
        spoke.setCompression(_masterCompression, currRote, guideAng);
      } else {
        spoke.step(_baseRote + guideAng);
      }
    }
  }

  public double getCruisingVel() {
    return CRUISING_VEL;
  }

  public double getWheelGuideAngle(int i) {
    // With 4 pages and a blend factor of 1, page 0 gets (0.5 - 2) / 4 * 2pi = -0.75pi and page 3
    // gets 0.75pi, pages pi/2 apart and centred on zero; lower unfold progress shrinks the fan
    // toward a factor of 0.01.
    double spreadAngle = ((i + 0.5) - _numPages / 2.0) / _numPages * Math.PI * 2 * Globals.blendFloats(0.01, 1.0, _unfoldProg);
    return spreadAngle;
  }

  public void testRender(Graphics g) {
    for (int n = 0; n < _numPages; n++) {
      PaperWheelSpoke spoke = _spokes.get(n);
      spoke.testRender(g);
    }
  }


  public void updateTouchTransform(ThreeDeeTransform trans) {
    _touchTranslator.updateTransform(trans);
  }

  public PaperWheelSpoke getSpoke(int i) {
    return _spokes.get(i);
  }

  public void setTouch(TouchTracker touch, int indx, boolean touchIsActive) {
    PaperWheelSpoke spoke = _spokes.get(indx);
    if (touchIsActive) {
      // The translator maps the touch into the wheel's rotated plane before the spoke reads it;
      // updateTouchTransform keeps that translator on the current transform.
      touch.setTranslator(_touchTranslator);
      spoke.setTouch(touch);
    } else {
      spoke.removeTouch(touch);
    }
  }

  public void setCompress(double val) {
    double lastCompression = _masterCompression;
    // val 0 keeps master compression at 1 and val 1 takes it to 0.
    _masterCompression = 1.0 - val;
    _compressionProg = Curves.scurve(_masterCompression) / Curves.scurve(lastCompression);
  }

  public void initCompress() {
    _isCompressing = true;
    // The closing angle is the base rotation shifted by getAngleDiff between 0 and it; each spoke
    // also starts compressing from the current rotation and velocity.
    _targetCloseAngle = _baseRote + Globals.getAngleDiff(0.0, _baseRote);
    int i = 0;
    for (int n = 0, ll = _spokes.getLength(); n < ll; n++) {
      PaperWheelSpoke spoke = _spokes.get(n);
      spoke.initCompression(_baseRote, _baseRoteVel);
      i++;
    }
  }

}
