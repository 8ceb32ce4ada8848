/*
 * Simulates a ball tossed back and forth between two mirrored catch points, advanced one frame per
 * step() call. TOSS moves the ball along a parabola that touches down at mid-toss. CATCH then
 * eases it out from the catch point and back over a short cushion, after which the direction flips
 * and a new toss starts. When step() is told to pause, the catch halts at mid-cushion in PIVOT
 * until resumeIfPaused() starts PIVOT_REVERSE, which unwinds back into CATCH. The getters expose
 * the position, progress values and mirrored rest, release and velocity points.
 */
package com.melneria.metamorphabet.mirror.Letters.I.inside;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;

public class BallTossModel {

final static public int CATCH = 0;
final static public int TOSS = 1;
final static public int PIVOT = 2;
final static public int PIVOT_REVERSE = 3;

final private double INIT_TOSS_V = 0;
final static public double TOSS_DIST_X = 20;

final static public double PIVOT_LENGTH = 10;

/**
 * These are static, so every instance shares the rates set by the most recent
 * initializeBallTossModel call.
 */
public static double STEP_RATE;
public static double PIVOT_STEP_RATE;
final static public double CATCH_ALT = 10;
final double CUSHION_LENGTH = 0.25;



private int _mode;

private CGPoint _pos;

int _tossDir;
double _tossProg;
private CGPoint _catchPos;
private CGPoint _restPos;
private CGPoint _catchVel;
private double _catchVelMag;
private double _catchVelAng;
private double _grav;
private double _catchGrav;
private double _initTossV;
private double _totalArcTime;
private double _totalDropDist;
private double _ballR;

double _catchProg;
private double _pivotProg;

private double _currBallSpinRate;

public BallTossModel() {
}

public BallTossModel(double ballR) {
  // Only the exact class initializes here, so subclasses must call initializeBallTossModel
  // themselves.
  if (this.getClass() == BallTossModel.class) {
    initializeBallTossModel(ballR);
  }
};

protected void initializeBallTossModel(double ballR) {
  STEP_RATE = 0.02;
  PIVOT_STEP_RATE = 0.3;
  if (Globals.isPhoneOrPod && Globals.iPadEquivalent <= 2) {
    STEP_RATE *= 1.5;
    PIVOT_STEP_RATE *= 1.5;
  }
  
  _ballR = ballR;
  
  _pos = Point2d.match(_pos, Point2d.getTempPoint());
  
  _tossProg = 0;
  _tossDir = 1;
  
  _initTossV = INIT_TOSS_V;
  _totalDropDist = CATCH_ALT - _ballR;
  // This is the step count from release to the bounce, for example 1/0.02/2 = 25 steps.
  _totalArcTime = 1 / STEP_RATE / 2;
  //y = y0  +  v0*t  +  1/2at^2
  _grav = (-_totalDropDist - _initTossV * _totalArcTime) / (0.5 * _totalArcTime * _totalArcTime);
  
  _catchProg = 0;
  _pivotProg = 0;
  _catchPos = Point2d.match(_catchPos, Point2d.getTempPoint(CATCH_ALT * _tossDir, CATCH_ALT));
  // The catch velocity is the toss's horizontal speed per step, 20*0.02 = 0.4.
  _catchVel = Point2d.match(_catchVel, Point2d.getTempPoint(TOSS_DIST_X * STEP_RATE, -_initTossV));
  _catchVelMag = Point2d.getMag(_catchVel);
  _catchVelAng = Point2d.getAngle(_catchVel);
  double totalCushionTime = CUSHION_LENGTH / STEP_RATE;
  // With 0.25/0.02 = 12.5 cushion steps, this gives -0.4/12.5 = -0.032. The catch offset 0.4t -
  // 0.032t² then peaks at 1.25 when t = 6.25 and returns to 0 when t = 12.5.
  _catchGrav = -_catchVelMag / (totalCushionTime);
  _mode = TOSS;
  
  _restPos = Point2d.match(_restPos, Point2d.getTempPoint(_catchPos.x + 1, _catchPos.y - 2));
  
  _currBallSpinRate = 0;
 
}

 

public boolean step(boolean isPausing) {
  boolean didBounce = false;
  if (_mode == TOSS) {
    _tossProg += STEP_RATE;
    // Flags the single step that crosses the mid-toss touchdown.
    if (_tossProg > 0.5 && _tossProg - STEP_RATE < 0.5) {
      didBounce = true;
    }
    if (_tossProg > 1) {
      _mode = CATCH;
      _currBallSpinRate = 0;
      // Carries the overshoot past 1 into the catch, so no motion is lost.
      _catchProg = _tossProg - 1;
    }
  } else if (_mode == CATCH) {
    _catchProg += STEP_RATE;
    // A pause freezes the ball at mid-cushion, which is the peak of the catch offset.
    if (isPausing && _catchProg / CUSHION_LENGTH >= 0.5) {
      _catchProg = CUSHION_LENGTH / 2;
      _mode = PIVOT;
    } else if (_catchProg / CUSHION_LENGTH > 1) {
      _tossDir *= -1;
      _mode = TOSS;
      // The new spin has a magnitude between π/64 and π/32, with its sign opposite the new
      // direction.
      _currBallSpinRate = - (0.5 + 0.5*Math.random()) * Math.PI / 32 * _tossDir;
      _tossProg = _catchProg - CUSHION_LENGTH;
    }
  } else if (_mode == PIVOT) {
    _pivotProg += PIVOT_STEP_RATE;
    if (_pivotProg > PIVOT_LENGTH) {
      _pivotProg = PIVOT_LENGTH;
    }
    
  } else if (_mode == PIVOT_REVERSE) {
    _pivotProg -= PIVOT_STEP_RATE;
    if (_pivotProg < 0) {
      _pivotProg = 0;
      _mode = CATCH;
    }
  }
  if (_mode == TOSS) {
    _pos.x = -TOSS_DIST_X / 2 + TOSS_DIST_X * _tossProg;
    _pos.x *= _tossDir;
    // The arc time climbs to 1 at mid-toss and falls back, so the height mirrors around the
    // bounce.
    double arcTime = (_tossProg < 0.5) ? _tossProg * 2 : 2 - _tossProg * 2;
    arcTime *= _totalArcTime;
    _pos.y = CATCH_ALT + _initTossV * arcTime + 0.5 * _grav * arcTime * arcTime;
    
  } else {
    double catchTime = _catchProg / STEP_RATE;
    double catchOffset = _catchVelMag * catchTime + _catchGrav * catchTime * catchTime;
    _pos = Point2d.match(_pos, Point2d.add(_catchPos, Point2d.makeWithLengthAndAng( catchOffset, _catchVelAng )));
    // The catch geometry is built for direction 1 and mirrored here for direction -1.
    _pos.x *= _tossDir;
  }
  return didBounce;
}


public CGPoint getPos() {
  return _pos;
}

public int getMode() {
  return _mode;
}

public int getDir() {
  return _tossDir;
}

public double getTossProg() {
  return _tossProg;
}

public double getCatchProg() {
  return _catchProg;
}

public CGPoint getTossReleasePos(int toDir) {
  return Point2d.scaleX(_catchPos, toDir);
}

public CGPoint getTossRestPos(int toDir) {
  return Point2d.scaleX(_restPos, toDir);
}

public CGPoint getTossReleaseVel(int toDir) {
  return Point2d.scale(Point2d.scaleX(_catchVel, toDir), -1);
}

public double getPivotProg() {
  double result = 0;
  if (_mode == PIVOT || _mode == PIVOT_REVERSE) {
    result = _pivotProg / PIVOT_LENGTH;
    result = Globals.zeroToOne(result);
  }
  return result;
  
}

public double getCushionProg(int fromDir) {
  double cushionProg = 0;
  if (_mode != TOSS) {
    if (_mode == PIVOT || _mode == PIVOT_REVERSE) {
      if (_tossDir == fromDir) {
        cushionProg = 0.5;
      }
    } else {
      if (_tossDir == fromDir) {
        // Only the hand currently catching reports a cushion, going from 1 at the moment of catch
        // down to 0.
        cushionProg = 1 - _catchProg / CUSHION_LENGTH;
      }
    }
  }
  return cushionProg;
}

public double getBallSpinRate() {
  return _currBallSpinRate;
}

public void resumeIfPaused() {
  if (_mode == PIVOT) {
    _mode = PIVOT_REVERSE;
  }
}

public boolean isPivoting() {
  return (_mode == PIVOT);
}

public boolean readyForPivot() {
  // A pivot is only possible before the cushion's midpoint, which is where step() would halt it.
  return _mode == CATCH && _catchProg / CUSHION_LENGTH < 0.5;
}



};
