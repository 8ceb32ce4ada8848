/*
 * Manages a row of rolling logs along a loop's rungs: one central log at index _firstLogIndex, aft
 * logs at lower indices and fore logs at higher ones. The initializer builds every log from the
 * shared point group and stores staggered intro offsets. initLogPositions then gives non-central
 * logs bounce handlers and the central one a null handler. stepIntroHandlers eases each side's
 * logs in, nearest first, until swapLogs hides them and shows the loop's own logs instead.
 */
package com.melneria.metamorphabet.mirror.Letters.L.log;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.L.loop.LoopHandler;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.blending.PointGroupBlended;

public class MultiLogHandler extends LogHandler {
  private int _numForeLogs;
  private int _numAftLogs;
  private int _numLogsTotal;
  private int _firstLogIndex; // separates log behind the hip (pre) and in front (post)
  
  private ThreeDeeTransform _logTempTrans;
  private LoopHandler _loop;

	private double _spacing;
	
  private FloatArray _introProgOffsetsLeft;
  private FloatArray _introProgOffsetsRight;
  
	private CustomArray<RollingLog> _logs;
	
	public MultiLogHandler() { }
	public MultiLogHandler(ThreeDeePoint aPt, double r, double lngth, Palette pal, DepthContainer container, PointGroupBlended sharedPointGroup, double rungSpacing, int numForeLogs, int numAftLogs, LoopHandler loop) {
		// Only the exact class initializes here, so a subclass constructor must call
		// initializeMultiLogHandler itself.
		if (getClass() == MultiLogHandler.class) {
			initializeMultiLogHandler(aPt, r, lngth, pal, container, sharedPointGroup, rungSpacing, numForeLogs, numAftLogs, loop);
		}
	}
	protected void initializeMultiLogHandler(ThreeDeePoint aPt, double r, double lngth, Palette pal,  DepthContainer container, PointGroupBlended sharedPointGroup, double rungSpacing, int numForeLogs, int numAftLogs, LoopHandler loop) {
		super.initializeLogHandler(aPt, r, lngth, pal, container, sharedPointGroup);
    _loop = loop;
    _logs = new CustomArray <RollingLog> ();
    _numForeLogs = numForeLogs;
    _firstLogIndex = numAftLogs;
    _numAftLogs = numAftLogs;
    // Aft plus fore plus the central log; e.g. 2 aft and 3 fore give 6 logs with the centre at
    // index 2.
    _numLogsTotal = _numAftLogs + _numForeLogs + 1;
		_spacing = rungSpacing;
		RollingLog logTemp;
		
    for (int n = 0; n < _numLogsTotal; n++) {
      logTemp = makeLog(aPt, 0, _sourcePointGroup, false);
			_logs.push(logTemp);
      logTemp.updateFormAfterBlend();
		}
    
    // The loop's own logs and extra lizards stay hidden until swapLogs reveals them.
    _loop.setLogsVisible(false);
    _loop.setNonFirstLizardsVisible(false);
    
    _logTempTrans = new ThreeDeeTransform();
    _introProgOffsetsRight = new FloatArray();
    // With 4 fore logs the variation is 0.0625; each offset adds a random amount to a value
    // blended from +0.0625 toward -0.0625 by n/(count-1).
    double maxVariationRight = 1/(double) _numForeLogs / 4;
    for (int n = 0; n < _numForeLogs; n++) {
      _introProgOffsetsRight.push(Globals.randomRange(maxVariationRight) + Globals.blendFloats(maxVariationRight, -maxVariationRight, _numForeLogs > 1 ? n/ (double) (_numForeLogs - 1) : 0));
    }
    _introProgOffsetsLeft = new FloatArray();
    double maxVariationLeft = 1/(double) _numAftLogs / 4;
    for (int n = 0; n < _numAftLogs; n++) {
      _introProgOffsetsLeft.push(Globals.randomRange(maxVariationLeft) + Globals.blendFloats(maxVariationLeft, -maxVariationLeft, _numAftLogs > 1 ? n/ (double) (_numAftLogs - 1) : 0));
    }
	}
	
	public void initLogPositions(CGPoint pos, double roll) {
		RollingLog logTemp;
		for (int n = 0; n < _numLogsTotal; n++) {
			logTemp = _logs.get(n);
			if (n != _firstLogIndex) {
        // Each log gets a random start phase; direction is -1 for aft logs and 1 for fore logs.
        logTemp.initBounceHandler(Point2d.getTempPoint(0,0), Math.PI * 2 * Math.random(), (n < _firstLogIndex) ? -1 : 1);
				setRollingLogVisible(n, true);
			}
			_container.addBgClip(logTemp);
		}
		// The central log is placed at pos and roll and stepped once.
		logTemp = _logs.get(_firstLogIndex);
		logTemp.setNullHandler(pos, roll);
		setRollingLogVisible(_firstLogIndex, true);
		logTemp.stepHandler();
	}
  
  private void setLogIntroComplete(int i) {
    
    
  }

  public void setBounceIntro(int n, double introProg) { // set logs as in front and back of hip
    RollingLog logTemp = _logs.get(n);
    // The rung index is relative to the centre, so aft logs use negative rungs; the cast requires
    // a LogMotionHandlerToss, and offsets are taken from _aPt.
    Point3d pos = _loop.getRungPos(n - _firstLogIndex);
    ((LogMotionHandlerToss)logTemp.getMotionHandler()).setBounceIntro(introProg, pos.x - _aPt.x, pos.z - _aPt.z);
    logTemp.setYOffset(pos.y - _aPt.y);
  }
  public void setRollingLogVisible(int n, boolean boo) {
    RollingLog tempLog = _logs.get(n);
    tempLog.setVisible(boo);
  }
  public void stepHandlers() {
		RollingLog logTemp;
		for (int n = 0, nn = _logs.getLength(); n < nn; n++) {
			logTemp = _logs.get(n);
			logTemp.stepHandler();
		}
	}
	
  public void stepIntroHandlers(double prog) {
    introLogsInDir(1, _numForeLogs, prog, _introProgOffsetsRight);
    introLogsInDir(-1, _numAftLogs, prog, _introProgOffsetsLeft);
  }
  private void introLogsInDir(int dir, int numLogs, double prog, FloatArray progOffsets) {
    double progLength = 0.5;
    int i;
    double initProg;
    for (int n = 0; n < numLogs; n++) {
      i = dir == 1 ? (_firstLogIndex + (n + 1)) : (_firstLogIndex - (n + 1));
      // Start times spread across the first half of prog; e.g. 3 logs, n=1, offset 0.02:
      // (0.5+0.02)*0.5 = 0.26, so that log animates while prog is in (0.26, 0.76).
      initProg = ((numLogs > 1 ? (double) n / (numLogs - 1) : 0) + progOffsets.get(n)) * (1 - progLength);
      // Finished logs are left untouched and keep their last pose.
      if (prog >= initProg + progLength) {
        
      } else if (prog > initProg) {
        // E.g. prog 0.51 with initProg 0.26 gives localProg 0.5 before easing.
        double localProg = Globals.zeroToOne((prog - initProg) / progLength);
        setBounceIntro(i, Curves.easeOut(localProg));
        setRollingLogVisible(i, true);
      } else {
        // Before its start both the loop's copy and the rolling log are hidden.
        _loop.setLogVisible(i, false);
        setRollingLogVisible(i, false);
      }
    }
  }
  private void setLogAlpha(int n, double alphaVal) {
    RollingLog logTemp = _logs.get(n);
    logTemp.alpha = alphaVal;
  }
  public void swapLogs() {
    for (int n = 0; n < _numLogsTotal; n++) {
      setRollingLogVisible(n, false);
      _loop.setLogVisible(n, true);
    }
    _loop.setLogsVisible(true);
    _loop.setNonFirstLizardsVisible(true);
  }

	
	public void customRender(ThreeDeeTransform trans) {
		RollingLog logTemp;
    int logIndx;
		for (int n = 0, i = 0, nn = _logs.getLength(); n < nn; n++, i++) {
			logTemp = _logs.get(n);
      if (!logTemp.getVisible()) { continue; }
      // i always equals n, so logIndx is the rung relative to the centre; negative indices are aft
      // logs.
      logIndx = i - _numAftLogs;
      _loop.configTransformForRung(logIndx, _logTempTrans);
      // The rung transform is configured first and then combined with the parent transform; aft
      // logs are additionally rotated by PI about X.
      _logTempTrans.pushTransform(trans);
      if (logIndx < 0) { _logTempTrans.insertRotation(Globals.roteX(Math.PI)); }
			logTemp.customRender(trans, _logTempTrans);
		}
	}
  
  public void blendLogs(double val) { // 0 is start or 'a', 1 is finish or 'b'
    ((PointGroupBlended) _sourcePointGroup).setProg(val);
    RollingLog logTemp;
		for (int n = 0, nn = _logs.getLength(); n < nn; n++) {
			logTemp = _logs.get(n);
      // Shadows fade out as val goes from 0 to 1.
      logTemp.setShadowAlpha(1.0 - val);
			logTemp.updateFormAfterBlend();
		}
    
  }
}
