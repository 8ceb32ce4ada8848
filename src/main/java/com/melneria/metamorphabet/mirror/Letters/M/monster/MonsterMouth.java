/*
 * Draws an animated mouth for a 3D part: a white front outline that masks a depth-sorted set of
 * circular teeth, a back layer with a side-colored rectangle and an inner-colored outline, a
 * tongue drawn from two Bezier paths, and a lip line. The constructor builds the layers and
 * precomputes a bulge height for each outline point, then customRender is called per frame with a
 * transform and the outline points. mouthPointBatch is shared scratch space: drawToShape
 * overwrites it on each pass, so the lip, bounds and hit polygon come from the front pass, while
 * the center getters read what the later back pass left.
 */
package com.melneria.metamorphabet.mirror.Letters.M.monster;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthAlias;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.MaskBridge;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.Rectangle;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDrawUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeUtil;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeePointBatch;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.bezier.PointDistroHandler;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class MonsterMouth  extends ThreeDeePart {

	Rectangle fillBounds;
	private PointDistroHandler _mouthPointDistro;
	ThreeDeePointBatch mouthPointBatch;
	private PointArray hitPoints;
	private FloatArray _mouthCurveYVals;
	Shape tongue;
	Shape foreShape,aftShape;
	private Shape _lipLayer;
	int sideColr,innerColr,lipColor;
	CustomArray <Shape> upperTeeth;
	CustomArray <Shape> lowerTeeth;
	final int numTeethUpper = 5;
	final int numTeethLower = 6;
	DepthContainer teethContainer;
	private CustomArray <DepthAlias> _teethDepthAlii;
	ThreeDeePoint tonguePoint;
	private ThreeDeePoint mouthInnerAnchor;
	ThreeDeePoint placementPt;
	final double toothRad = 27;
	double _rotationAngle;
	
	public MonsterMouth () {}
	public MonsterMouth (ThreeDeePoint aPt, int numMouthPoints, PointDistroHandler mouthPointDistro, Palette mouthPalette, int lipColr, BezierPath tongueBezierFore, BezierPath tongueBezierAft) {
		// The exact-class check means a subclass must call initializeMonsterMouth itself.
		if (getClass() == MonsterMouth.class) { initializeMonsterMouth(aPt, numMouthPoints, mouthPointDistro, mouthPalette, lipColr, tongueBezierFore, tongueBezierAft); }
	}
	protected void initializeMonsterMouth (ThreeDeePoint aPt, int numMouthPoints, PointDistroHandler mouthPointDistro, Palette mouthPalette, int lipColr, BezierPath tongueBezierFore, BezierPath tongueBezierAft) {
		super.initializeThreeDeePart(aPt);
		_mouthPointDistro = mouthPointDistro;
		tonguePoint = new ThreeDeePoint(anchorPoint, 0, 100, 0);
		mouthInnerAnchor = new ThreeDeePoint(anchorPoint);
		sideColr = mouthPalette.getColor("side");
		innerColr = mouthPalette.getColor("inner");
		lipColor = lipColr;
		foreShape = new Shape();
		aftShape = new Shape();
		tongue = new Shape();
		teethContainer = new DepthContainer();
		// aftShape is added before tongue, and both before the teeth, so the layers keep that
		// order inside teethContainer.
		teethContainer.addBgClip(aftShape);
		teethContainer.addBgClip(tongue);
		// The tongue paths are scaled to 35% and moved down 25 units before drawing, so the fills
		// use the adjusted coordinates.
		tongueBezierAft.scalePoints(.35);
		tongueBezierFore.scalePoints(.35);
		tongueBezierAft.shiftPoints(0, 25);
		tongueBezierFore.shiftPoints(0, 25);
		tongue.graphics.beginFill(mouthPalette.getColor("tongue.dark"));
		tongueBezierAft.setDoWeighting(true);
		tongueBezierAft.simpleDraw(tongue.graphics, tongueBezierAft.totalDistroPoints());
		tongue.graphics.beginFill(mouthPalette.getColor("tongue.light"));
		tongueBezierFore.setDoWeighting(true);
		tongueBezierFore.simpleDraw(tongue.graphics, tongueBezierFore.totalDistroPoints());
		
		// The teeth container is masked by foreShape, so teeth show only inside the front fill
		// drawn each frame.
		MaskBridge.setTextureMask(teethContainer, foreShape);
		addFgClip(teethContainer);
		addFgClip(foreShape);
		_lipLayer = new Shape();
		addFgClip(_lipLayer);
		int teethColrA = mouthPalette.getColor("teethA");
		int teethColrB = mouthPalette.getColor("teethB");
		_teethDepthAlii = new CustomArray();
		upperTeeth = makeTeeth(numTeethUpper, teethColrA, teethColrB);
		lowerTeeth = makeTeeth(numTeethLower, teethColrA, teethColrB);
		placementPt = new ThreeDeePoint(anchorPoint);
		mouthPointBatch = new ThreeDeePointBatch(anchorPoint, numMouthPoints);
		hitPoints = Globals.makePointArrayWithLength(numMouthPoints);
		
		_mouthCurveYVals = new FloatArray();
		// Bulge heights are stored by outline index, using the distro handler's fraction for each
		// index, so drawToShape only looks them up.
		for (int n = 0; n < numMouthPoints; n++) {
			double frac = mouthPointDistro.getFracAtIndex(n, true, true);
			_mouthCurveYVals.set(n, getYCurveForFrac(frac));
		}
	}
	public void customRender (ThreeDeeTransform trans, PointSet mouthPoints, int initVertex, double thickness, double blendProg, double mouthOpenFrac) {
		double topMargin = .015;
		// Upper teeth start at 0.8183 and span 0.3633 of the outline, wrapping past 1; with 5
		// teeth the step is 0.0908, giving about 0.818, 0.909, 0.0, 0.091, 0.182. Lower teeth span
		// one third to two thirds.
		arrangeTeeth(upperTeeth, trans, thickness, _mouthPointDistro, mouthPoints, (5.0/6)-topMargin, (1.0/3)+(2*topMargin));
		arrangeTeeth(lowerTeeth, trans, thickness, _mouthPointDistro, mouthPoints, (1.0/3), (1.0/3));
		// Depths are re-sorted only after arrangeTeeth has written every alias.
		teethContainer.updateDepths();
		Graphics g = foreShape.graphics;
		g.clear();
		g.beginFill(0xFFFFFF);
		// Front face sits at -thickness/2, and the bulge is scaled by blendProg so it grows in as
		// the blend goes from 0 to 1.
		drawToShape(g, mouthPoints, initVertex, -thickness / 2, trans, true, blendProg);
		// The lip uses the same offset as foreShape because both draw the same projected batch
		// points.
		_lipLayer.setX(foreShape.getX());
		_lipLayer.setY(foreShape.getY());
		_lipLayer.graphics.clear();
		_lipLayer.graphics.lineStyle(1, lipColor);
		// The lip, bounds and hit points must be read here, before the back pass below overwrites
		// mouthPointBatch.
		ThreeDeeDrawUtil.renderCircuit(_lipLayer.graphics, mouthPointBatch.getPoints());
		fillBounds = ThreeDeeUtil.getPointBounds(mouthPointBatch.getPoints());
		int i = 0;
		CustomArray <ThreeDeePoint> batchPoints = mouthPointBatch.getPoints();
		int batchLength = batchPoints.getLength();
		for (int n = 0; n < batchLength; n++) {
			ThreeDeePoint pt3d = batchPoints.get(n);
			hitPoints.set(i, pt3d.vPoint());
			i++;
		}				
		g = aftShape.graphics;
		g.clear();
		g.beginFill(sideColr);
		// The whole bounding box of the front outline is filled with the side color, then the
		// inner outline is painted over it.
		g.drawRect(fillBounds.x, fillBounds.y, fillBounds.width, fillBounds.height);
		g.beginFill(innerColr);
		drawToShape(g, mouthPoints, initVertex, thickness / 2, trans, false, blendProg);
		// Tint strength is 1 - mouthOpenFrac, so a mouth 0.25 open gets a 0.75 tint toward
		// innerColr.
		if (mouthOpenFrac <= .01) { tongue.setVisible(false); }
		else {
			tongue.setVisible(true);
			Globals.setObjectTint(tongue, innerColr, 1 - mouthOpenFrac);
			PointArray mouthPts = mouthPoints.getPoints();			
			int mouthPtsLength = mouthPts.getLength();
			// Fields are reset each frame because the loop below accumulates into them; the
			// outline's 2D x and y feed the 3D x and z.
			tonguePoint.x = 0;
			tonguePoint.y = 100;
			tonguePoint.z = 0;
			for (int n = 0; n < mouthPtsLength; n++) {
				CGPoint pt = mouthPts.get(n);
				tonguePoint.x += pt.x;
				tonguePoint.z += pt.y;
			}
			int numPts = mouthPoints.numPoints();
			tonguePoint.x /= numPts;
			tonguePoint.y /= numPts;
			tonguePoint.z /= numPts;
			tonguePoint.customLocate(trans);
			tongue.setX(tonguePoint.vx);
			tongue.setY(tonguePoint.vy);
			// Angle between the outline points mapped from source indices 1 and 5, negated and
			// then converted from radians to degrees.
			_rotationAngle = -Globals.getAngleBetweenPoints(mouthPoints.getPoint(_mouthPointDistro.getIndexForSourceIndex(1)), mouthPoints.getPoint(_mouthPointDistro.getIndexForSourceIndex(5)));
			tongue.setRotation(_rotationAngle / (Math.PI) * 180);
		}
		
	}
	/**
	 * Outline 2D points become 3D points with x kept, y used as z, and yPos as height.
	 */
	private void drawToShape (Graphics g, PointSet ptSet, int initVertex, double yPos, ThreeDeeTransform trans, boolean doBulgeCurve, double blendProg) {
		PointArray pts = ptSet.getPoints();
		final int ll = ptSet.numPoints();
		for (int n = 0; n < ll; n++) {
			// Reading starts at initVertex and wraps, e.g. with 8 points and initVertex 3, step 6
			// reads point 1; the bulge is looked up by step n, not by source index.
			CGPoint pt = pts.get((n + initVertex) % ll);
			final double ptY;
			if (doBulgeCurve) { ptY = yPos - (_mouthCurveYVals.get(n) * blendProg); }
				else { ptY = yPos; }
			mouthPointBatch.setPoint(n, pt.x, ptY, pt.y);
		}
		mouthPointBatch.batchTransform(trans);		
		ThreeDeeDrawUtil.renderCircuit(g, mouthPointBatch.getPoints());
	}
	/**
	 * Teeth alternate colors, with even indices colrA and odd colrB, and each gets a depth alias
	 * registered with the container.
	 */
	private CustomArray <Shape> makeTeeth (int num, int colrA, int colrB) {
		CustomArray <Shape> rtnArr = new CustomArray();
		for (int n = 0; n < num; n++) {
			Shape tooth = Globals.makeCircle(toothRad, (n % 2 == 0)?colrA:colrB);
			DepthAlias depthAlias = new DepthAlias(0);
			teethContainer.addPart(tooth, depthAlias);
			_teethDepthAlii.push(depthAlias);
			rtnArr.push(tooth);
		}
		return rtnArr;
	}
	/**
	 * Adding .25 and wrapping at .5 makes the curve repeat twice around the outline. Doubled,
	 * eFrac runs 0 to 1, and the curve input rises 0 to 1 and falls back. For example, frac 0
	 * gives eFrac .5 and input 1, frac .25 gives input 0, and frac .125 gives eFrac .75 and input
	 * .5. Results are scaled by 25.
	 */
	private double getYCurveForFrac (double frac) {
		double eFrac = (.25 + frac) % .5;
		eFrac *= 2;
		double rtn;
		if (eFrac < .5) {
			rtn = Curves.easeOut(Curves.scurve(eFrac * 2)) * 25;
		}			
		else {
			rtn = (Curves.easeOut(Curves.scurve(1 - ((eFrac - .5) * 2))) * 25);
		}
		return rtn;
	}
	/**
	 * Teeth are spaced evenly from initFrac over fracLength, with the last tooth at initFrac +
	 * fracLength; positions wrap with % 1.
	 */
	private void arrangeTeeth (CustomArray <Shape> toothArr, ThreeDeeTransform trans, double thickness, PointDistroHandler pointDistro, PointSet mouthPts, double initFrac, double fracLength) {
		int num = toothArr.getLength();
		PointAnglePair ptAng = new PointAnglePair(Point2d.getTempPoint(0, 0), 0);
		for (int n = 0; n < num; n++) {
			Shape tooth = toothArr.get(n);
			double frac = pointDistro.getInvertedFrac((initFrac+(((n * fracLength) /(num - 1)))) % 1);
			// The bulge is computed on the translated fraction so the tooth sits on the same curve
			// the front face uses.
			double curveY = getYCurveForFrac(pointDistro.translateFrac(frac));
			PointSet.configPointAndAngleAtFrac(ptAng, mouthPts, frac, true);
			// placementPt is reused for every tooth; only its projected position and depth are
			// copied out.
			placementPt.y = -(thickness / 2) + toothRad - curveY - 25;
			placementPt.x = ptAng.pt.x;
			placementPt.z = ptAng.pt.y;
			placementPt.customLocate(trans);
			tooth.setX(placementPt.vx);
			tooth.setY(placementPt.vy);
			((DepthAlias)teethContainer.getDepthRefForObject(tooth)).depth = placementPt.depth;
		}
	}
	/**
	 * Averages the raw 3D batch points; after customRender these are the back-pass points at
	 * +thickness/2 with no bulge.
	 */
	public Point3d getCenterPoint () {
		Point3d rtnPt = Point3d.getTempPoint();
		CustomArray <ThreeDeePoint> batchPoints = mouthPointBatch.getPoints();
		int batchLength = batchPoints.getLength();
		for (int n = 0; n < batchLength; n++) {
			ThreeDeePoint pt3d = batchPoints.get(n);
			rtnPt.x += pt3d.x;
			rtnPt.y += pt3d.y;
			rtnPt.z += pt3d.z;
		}
		return Point3d.scale(rtnPt, 1 / (double)mouthPointBatch.numPoints());
	}
	/**
	 * Averages the projected vx/vy of the same batch points, in screen space.
	 */
	public CGPoint getVizCenterPoint () {
		CGPoint rtnPt = Point2d.getTempPoint();
		CustomArray <ThreeDeePoint> batchPoints = mouthPointBatch.getPoints();
		int batchLength = batchPoints.getLength();
		for (int n = 0; n < batchLength; n++) {
			ThreeDeePoint pt3d = batchPoints.get(n);
			rtnPt.x += pt3d.vx;
			rtnPt.y += pt3d.vy;
		}
		return Point2d.scale(rtnPt, 1 / (double)mouthPointBatch.numPoints());
	}
	public double getRotationAng () {
		return _rotationAngle;
	}
	@Override public boolean hitTestPoint(double tx, double ty) { return hitTestPoint(tx, ty, false); }
	/**
	 * The touch is converted to local space and tested against the front outline polygon stored by
	 * the last customRender.
	 */
	@Override public boolean hitTestPoint(double tx, double ty, boolean shapeFlag) {
		CGPoint localCoords = globalToLocal(Point2d.getTempPoint(tx, ty));
		return Globals.pnpolyArray(hitPoints, localCoords.x, localCoords.y);
	}
}
