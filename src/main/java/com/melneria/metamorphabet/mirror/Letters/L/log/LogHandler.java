/*
 * Builds the rolling logs for the letter L from a shared radius, length, palette colours and
 * container, and shapes the point data their outlines blend between. The constructor stores its
 * arguments through initializeLogHandler, and makeLog then creates each RollingLog from those
 * stored values plus a per-log anchor, point group, iy value and doMarks flag. The static
 * getLogBlendedPointGroup scales a bezier outline to radius r and pairs it with a copy whose point
 * sets are perfect concentric circles.
 */
package com.melneria.metamorphabet.mirror.Letters.L.log;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointGroup;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;
import com.melneria.metamorphabet.mirror.util.point2d.blending.PointGroupBlended;

public class LogHandler {

	protected ThreeDeePoint _aPt;
	private double _r;
	private double _length;
	private int _frontColorA;
	private int _frontColorB;
	private int _sideColor;
	private int _sliverColor;
	private int _shadowColor;
	protected DepthContainer _container;
	protected PointGroup _sourcePointGroup;

	public LogHandler() {
	}
	public LogHandler(ThreeDeePoint aPt, double r, double lngth, Palette pal, DepthContainer container, PointGroup sharedPointGroup) {
		// Initialises only when the object is exactly a LogHandler, so a subclass must call
		// initializeLogHandler itself from its own constructor.
		if (LogHandler.class == getClass()) {
			initializeLogHandler(aPt, r, lngth, pal, container, sharedPointGroup);
		}
	}

	protected void initializeLogHandler(ThreeDeePoint aPt, double r, double lngth, Palette pal, DepthContainer container, PointGroup sharedPointGroup) {
		_aPt = aPt;
		_r = r;
		_length = lngth;
		_frontColorA = pal.getColor("cap.light");
		_frontColorB = pal.getColor("cap.dark");
		_sideColor = pal.getColor("side");
		_shadowColor = pal.getColor("shadow");
		_sliverColor = pal.getColor("sliver");
		_container = container;
		_sourcePointGroup = sharedPointGroup;
	}

	// how important is the doMarks thing here, aesthetically? it would simplify things...

	protected RollingLog makeLog(ThreeDeePoint aPt, double iy, PointGroup srcGroup, boolean doMarks) {
		// Each log gets the handler's shared radius, length and five palette colours, so every log
		// built by one handler looks the same apart from the per-call arguments.
		RollingLog log = new RollingLog(aPt, srcGroup, _r, _length, _frontColorA, _frontColorB, _sideColor, _sliverColor, _shadowColor, iy, doMarks);
		return log;
	}

	public static PointGroupBlended getLogBlendedPointGroup(double r, BezierGroup bezGroup) {
		BezierPath outerLayer = bezGroup.getPath("formA");
		double outerRad = outerLayer.getMaxX();
		// Scales the whole group so the widest x of the "formA" path becomes r. For example, a
		// path with max x 50 and r 25 gives a factor of 0.5.
		bezGroup.scalePoints(r / outerRad);
		PointGroup pointGroupInit = PointGroup.makeFromWeightedBezierGroup(bezGroup);
		// The sets are sorted by label before the loop because each set's circle radius depends on
		// its index n.
		pointGroupInit.sortSetsByLabel();
		double idealR;
		PointSet ptSetRound;
		PointSet ptSetInit;
		PointGroup pointGroupRound = pointGroupInit.copy();
		int ll = pointGroupRound.numSets();
		for (int n = 0; n < ll; n ++) {
			ptSetRound = pointGroupRound.getSets().get(n);
			ptSetInit = pointGroupInit.getSets().get(n);
			// Radii step down evenly from r and never reach zero. For example, with 4 sets and r
			// 40, the circles have radii 40, 30, 20 and 10.
			idealR = r * (1 - (double)n / ll);
			int numPts = ptSetRound.numPoints();
			for (int p = 0; p < numPts; p ++) {
				CGPoint initPt = ptSetInit.getPoint(p);
				// Each round point keeps the angle of its matching original point and only its
				// distance changes, so the two groups line up point by point for blending.
				double ang = Math.atan2(initPt.y, initPt.x);
				ptSetRound.setPoint(p, Point2d.makeWithLengthAndAng(idealR, ang));
			}
		}
		return new PointGroupBlended(pointGroupInit, pointGroupRound);
	}
}
