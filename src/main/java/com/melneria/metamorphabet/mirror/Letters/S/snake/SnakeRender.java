/*
 * Builds and draws a striped 3D tube shaped as a snake, with a mouth disc at its head and an eye
 * drawn either as a hole or as a flat disc. Initialization creates the tube, eye and mouth parts,
 * and setPalette must run before any fade update because it records each segment's starting color.
 * Each frame, preRender maps outline data (x as progress, y as radius, z as offset) onto a Bezier
 * path to place every segment, the mouth and the eye. renderSeg then draws one segment at a time,
 * adding the mouth at index 0 and the simple eye at its stripe. setTransform drives both a fade
 * toward a background color and a squeeze of the body toward the middle of the path.
 */
package com.melneria.metamorphabet.mirror.Letters.S.snake;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Point3dArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.Letters.S.ThreeDeeStripedTube;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeHoleNoMask;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.shared.threeDee.sleeve.ThreeDeeVirtualDiscFixedArc;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.DrawUtil;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPointAngleBatch;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class SnakeRender extends ThreeDeePart {
	private ThreeDeePoint _eyeAnchor;
	private ThreeDeeVirtualDiscFixedArc _mouthDisc;
	private ThreeDeeVirtualDiscFixedArc _eyeDisc;
	private ThreeDeeHoleNoMask _eyeHole;
	private double _eyeSegFrac;
	private int _noseColor;
	private int _mouthColor;
	private int _eyeColor;
	private int _eyeStripeIndex;
	ThreeDeeStripedTube form;
	private FloatArray progArray;
	public boolean hasComplexEye;
	private BezierPointAngleBatch pointAngleBatch;
	private IntArray _originalColors;
	private int _numSegs;
	private int _numStripes;
	private int _fadeColor;
	private double _transformProg;
	private DisplayObject _touchSpace;
	private double _totalLength;
	
	private static final double EYE_RAD = 16;
	
	public SnakeRender() {}
	public SnakeRender(ThreeDeePoint aPt, double totalLength, int numSegs, int numDiscPts, int numStripes, boolean complexEye, DisplayObject touchSpace) {
		// Initialization runs here only for an exact SnakeRender instance; for a subclass this
		// constructor initializes nothing, so initializeSnakeRender has to be called separately.
		if (getClass() == SnakeRender.class) {
			initializeSnakeRender(aPt, totalLength, numSegs, numDiscPts, numStripes, complexEye, touchSpace);
		}
	}
	protected void initializeSnakeRender(ThreeDeePoint aPt, double totalLength, int numSegs, int numDiscPts, int numStripes, boolean complexEye, DisplayObject touchSpace) {
		super.initializeThreeDeePart(aPt);
		_touchSpace = touchSpace;
		_totalLength = totalLength;
		_numSegs = numSegs;
		_numStripes = numStripes;
		// The tube gets numSegs + 1 segments, one for each outline point that preRender reads with
		// its inclusive loops.
		form = new ThreeDeeStripedTube(anchorPoint, numSegs + 1, numDiscPts);
		form.setColor(0xFFFFFF);
		// Stripe breaks fall every floor(numSegs / numStripes) segments; for example, 30 segments
		// and 4 stripes give a break every 7 segments.
		form.initSegmentBreaksByFrequency(Globals.floor(numSegs / (double)numStripes));
		addChild(form);
		progArray = new FloatArray();
		
		pointAngleBatch = new BezierPointAngleBatch(numSegs + 1, true);
		
		_eyeSegFrac = 0.07;
		_eyeAnchor = new ThreeDeePoint(form.anchorPoint);
		
		hasComplexEye = complexEye;
		if (complexEye) {
			_eyeHole = new ThreeDeeHoleNoMask(_eyeAnchor, EYE_RAD * 1.5, 8, Globals.axisY(-1));
		} else {
			_eyeDisc = new ThreeDeeVirtualDiscFixedArc(_eyeAnchor, 1, 24, 0, 2 * Math.PI);
			_eyeDisc.setOrientation(new Vector3D(0, 1, 0));
		}
		
		_mouthDisc = new ThreeDeeVirtualDiscFixedArc(form.anchorPoint, 0, 16, 0, Math.PI * 2);
	}	
	public void setPalette(IntArray stripeColors, Palette mouthPal, Palette eyePalette, int bgColr) {
		_fadeColor = bgColr;
		// The nose takes the fourth stripe color, so stripeColors needs at least four entries.
		_noseColor = stripeColors.get(3);
		_mouthColor = mouthPal.getColor("inner");
		form.addStripes(_numStripes, 3, stripeColors);
		
		_originalColors = new IntArray();
		// The snapshot is taken after addStripes, so fades blend from the striped colors. Only the
		// first _numSegs segments are recorded, so the last tube segment is never faded.
		for (int n = 0; n < _numSegs; n ++ ) {
			_originalColors.set(n, form.getSegColor(n));
		}
		
		if (hasComplexEye) {
			_eyeHole.setColors(eyePalette.getColor("rim"), eyePalette.getColor("inner"));
		} else {
			_eyeColor = eyePalette.getColor("inner");
		}
	}	
	public void updateFadeColor(int fadeColr) {
		_fadeColor = fadeColr;
		updateSegmentFades();
	}
	public void step() {
		
	}
	@Override
	public boolean hitTestPoint(double px, double py) {
		return hitTestPoint(px, py, false);
	}
	@Override
	public boolean hitTestPoint(double px, double py, boolean shapeFlag) {
		// The touch is moved into the touch space, the space the segments' projected vx/vy are
		// compared in.
		CGPoint globalPos = _touchSpace.globalToLocal(Point2d.getTempPoint(px, py));
		for (int n = 0; n < _numSegs; n += 1) {
			ThreeDeeVirtualDiscFixedArc seg = form.getSegment(n);
			// Scaling the radius by depth matches the hit area to the segment's projected size.
			double hitRad = seg.getRadius() * seg.anchorPoint.depth;
			double dx = globalPos.x - seg.anchorPoint.vx;
			if (Math.abs(dx) < hitRad) {
				double dy = globalPos.y - seg.anchorPoint.vy;
				if (Math.abs(dy) < hitRad) {
					// Without shapeFlag a square box around the segment counts as a hit; with it
					// only the inscribed circle does.
					if (!shapeFlag) return true;
					if (Globals.pyt(dx, dy) < hitRad) return true;
				}
			}
		}
		return false;
	}
	public void setTransform(double transformProg, boolean forceUpdate) {
		// Once the transform had reached 1, later calls skip recomputing fades unless forceUpdate
		// is set.
		boolean wasComplete = (_transformProg == 1);
		_transformProg = transformProg;
		if (!wasComplete || forceUpdate) {
			updateSegmentFades();
		}
	}
	private void updateSegmentFades() {
		for (int n = 0; n < _numSegs; n ++) {
			// The fade grows linearly from the head; with _numSegs 21 and progress 1, segment 10
			// blends 10/20 * 0.2 = 0.1 toward the fade color.
			form.setSegColor(n, ColorTools.blend(_originalColors.get(n), _fadeColor, (n / (double)(_numSegs - 1)) * 0.2 * _transformProg));
		}
	}
	public void preRender(Point3dArray outlinePointData, BezierPath renderPath, ThreeDeeTransform trans) {
		boolean transformComplete = (_transformProg == 1);
		// Before completion the squeeze moves from _totalLength / pathLength toward 1; a length of
		// 300 on a 600-long path at progress 0 gives 0.5.
		double squeezeFrac = (transformComplete) ? 1 : Globals.blendFloats((_totalLength / renderPath.getTotalDistance()), 1, _transformProg);
		double midFrac = 0.5;
		for (int n = 0; n <= _numSegs; n ++ ) {
			Point3d ptData = outlinePointData.get(n);
			// Each progress is pulled toward the path middle by the squeeze; with squeeze 0.5, x =
			// 0.9 becomes 0.7.
			double prog = (transformComplete) ? ptData.x : Globals.blendFloats(midFrac, ptData.x, squeezeFrac);
			// reversed and kept slightly inside the path ends
			progArray.set(n, 0.001 + (1 - prog) * 0.998);
		}
		CustomArray<PointAnglePair> pointAngles = pointAngleBatch.processNormalizedPointsAndAnglesWithAscendingProgs(renderPath, progArray);
		double r;
		double yOff;
		double cosAng;
		double sinAng;
		for (int n = 0; n <= _numSegs; n ++) {
			Point3d ptData = outlinePointData.get(n);
			r = ptData.y;
			yOff = ptData.z;
			// The batch results come back in the opposite order to the segments, so they are read
			// from the end.
			PointAnglePair ptAng = pointAngles.get(_numSegs - n);
			cosAng = Math.cos(ptAng.ang);
			sinAng = Math.sin(ptAng.ang);
			form.setSegRad(n, r);
			// The offset is applied along the path normal (-sin, cos), and the 2D path coordinates
			// map to x and z, with y fixed at 0.
			form.setSegPos(n, ptAng.pt.x - yOff * sinAng, 0, yOff * cosAng + ptAng.pt.y);
			form.setSegOrient(n, new Vector3D(cosAng, 0, sinAng));
			// The head segment also positions the mouth disc with the same radius, offset and
			// orientation.
			if (n == 0) {
				_mouthDisc.setRad(r);
				_mouthDisc.setPos(ptAng.pt.x - yOff * sinAng, 0, ptAng.pt.y + yOff * cosAng);
				_mouthDisc.setOrientation(new Vector3D(cosAng, 0, sinAng));
			}
		}
		form.customLocate(trans);
		form.prepareRangeRender(trans);
		
		// This picks the stripe the simple eye is drawn after; with 10 stripes, floor(0.93 * 10) =
		// 9, so the index is 10 - 9 - 1 = 0.
		_eyeStripeIndex = _numStripes - Globals.floor((1 - _eyeSegFrac) * _numStripes) - 1;
		
		// The eye lies between two outline points; with 30 segments, 0.07 * 30 = 2.1 gives iA 2,
		// iB 3 and rem 0.1.
		int iA = Globals.floor(_eyeSegFrac * _numSegs);
		int iB = iA + 1;
		double rem = (_eyeSegFrac * _numSegs - iA);
		Point3d eyeData = Point3d.blend(outlinePointData.get(iA), outlinePointData.get(iB), rem);
		// The eye uses the same squeeze as the segments but reads the path directly, without the
		// reversal.
		double bezFrac = (transformComplete) ? eyeData.x : Globals.blendFloats(0.5, eyeData.x, squeezeFrac);
		PointAnglePair eyePos = renderPath.getNormalizedPointAndAngleAtFrac(bezFrac);
		cosAng = Math.cos(eyePos.ang);
		sinAng = Math.sin(eyePos.ang);
		_eyeAnchor.x = eyePos.pt.x - eyeData.z * sinAng;
		_eyeAnchor.z = eyePos.pt.y + eyeData.z * cosAng;
		_eyeAnchor.customLocate(trans);
		
		_mouthDisc.customLocate(trans);
		_mouthDisc.updateForRender(trans, true);
		if (hasComplexEye) {
			// Raising the eye by the body radius sets it on the top surface; the hole is shifted
			// down by half its depth.
			_eyeHole.anchorPoint.y = -eyeData.y + _eyeHole.getHoleDepth() / 2;
			// The eye grows only in the last tenth of the transform; at progress 0.95, zeroToOne
			// gets 0.5 before easing.
			_eyeHole.setRad(EYE_RAD * Curves.easeOut(Globals.zeroToOne((_transformProg - 0.9) * 10)));
			_eyeHole.customLocate(trans);
			_eyeHole.customRender(trans);
		} else {
			_eyeDisc.anchorPoint.y = -eyeData.y;
			_eyeDisc.setRad(EYE_RAD * Curves.easeOut(Globals.zeroToOne((_transformProg - 0.9) * 10)));
			_eyeDisc.customLocate(trans);
			_eyeDisc.updateForRender(trans, true);
		}
	}
	public void renderSeg(Graphics g, int segIndex) {
		
		// The mouth is filled before segment 0, so the tube segment draws over it.
		if (segIndex == 0) {
			g.beginFill(_mouthColor);
			DrawUtil.drawPointCircuit(g, _mouthDisc.getEdgePoints().getPoints());
		}
		
		form.renderSegmentFromIndexToGraphics(g, segIndex);
		
		if (!hasComplexEye) {
			if (segIndex == _eyeStripeIndex) {
				renderEye(g);
			}
		}
	}
	private void renderEye(Graphics g) {
		g.beginFill(_eyeColor);
		PointSet edgePts = _eyeDisc.getEdgePoints();
		DrawUtil.drawPointCircuit(g, edgePts.getPoints());
	}
	public int getNumColorSegs() { return form.getNumGroupedSegments(); }
	public boolean touchOverlapsSeg(CGPoint localTouchPos, int i) {
		ThreeDeeVirtualDiscFixedArc seg = form.getSegment(i);
		// This applies the same depth-scaled circle test as hitTestPoint's shape mode, but to a
		// single segment.
		return Point2d.distanceBetween(seg.anchorPoint.vPoint(), localTouchPos) < seg.getRadius() * seg.anchorPoint.depth;
	}
	public DisplayObject getEye() {
		// This returns null when the snake was built with the simple disc eye.
		return _eyeHole;
	}
	public boolean boundsAreClear(Bounds bnds) {
		// The bounds are moved from stage space into the touch space and padded by 50 on each
		// side.
		Bounds localBnds = bnds.translateBetweenSpaces(FrameBounds.stageRef, _touchSpace);
		localBnds.xMin -= 50;
		localBnds.yMin -= 50;
		localBnds.xMax += 50;
		localBnds.yMax += 50;
		// Only every third segment is sampled, so a small bounds area that falls between samples
		// can still read as clear.
		for (int n = 0, len = _numSegs, skip = 3; n < len; n += skip) {
			if (localBnds.pointIsWithin(form.getSegment(n).anchorPoint.vPoint())) return false;
		}
		return true;
	}
}
