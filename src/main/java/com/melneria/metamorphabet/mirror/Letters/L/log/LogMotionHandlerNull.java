/*
 * Keeps a log still at a given position and roll, with zero velocity. Its only change is updateY,
 * which rests the log on the floor at -minY as its shape changes.
 */
package com.melneria.metamorphabet.mirror.Letters.L.log;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Point2d;

public class LogMotionHandlerNull extends LogMotionHandler {

	private RollingLog _log;

	public LogMotionHandlerNull() {
	}
	public LogMotionHandlerNull(RollingLog log, CGPoint initPt, double initRoll) {
		if (LogMotionHandlerNull.class == getClass()) {
			initializeLogMotionHandlerNull(log, initPt, initRoll);
		}
	}

	protected void initializeLogMotionHandlerNull(RollingLog log, CGPoint initPt, double initRoll) {
		super.initializeLogMotionHandler(initPt, Point2d.getTempPoint(), initRoll);
		_log = log;
	}

	public void updateY() {
		_currPos.y = -_log.getMinY();
	}

}
