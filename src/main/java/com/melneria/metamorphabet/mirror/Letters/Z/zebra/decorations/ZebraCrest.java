/*
 * Builds and draws a striped 3D crest along a span of a zebra's guide nodes. The constructor turns
 * two fractions into node indices and rounds the span up to whole two-segment stripes. It then
 * samples crest heights from a bezier path and prebuilds four point sets: near and far, top and
 * base. Per-stripe circuits and a cap circuit reference points in those sets, so they are never
 * rebuilt. onFormUpdate rewrites the point coordinates from the guide nodes, heights, intro
 * progress and the handler's twist. customRender rotates by the stored head twist, projects the
 * points and fills alternating stripes, so it relies on onFormUpdate having run first.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zebra.decorations;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ThreeDeePointSet;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.Z.zebra.ZeeUnitZebra;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDrawUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeMaths;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class ZebraCrest extends ZebraPart {

	
	private int _sideColorLight;
	private int _sideColorDark;
	private int _faceColorLight;
	private int _faceColorDark;

	/**
	 * Indices into the guide nodes. _indexB is recomputed below so the span matches the stripe
	 * count.
	 */
	private int _indexA, _indexB;
	private int _numIndices;
	private double _thickness;
	/**
	 * One crest height per index, sampled once in the constructor.
	 */
	private FloatArray _yVals;

	private ZeeUnitZebra _twistHandler;
	private double _headTwist;

	private PointSet _guideNodes;
	private ThreeDeePointSet _topPointsNear;
	private ThreeDeePointSet _basePointsNear;
	private ThreeDeePointSet _topPointsFar;
	private ThreeDeePointSet _basePointsFar;
	private double _introProg;
	private double numStripes;
	private CustomArray<ThreeDeePoint> capPoints;
	final int SEGS_PER_STRIPE = 2;
	
	public ZebraCrest () { super(); }
	public ZebraCrest(ThreeDeePoint aPt, BezierPath crestPath, PointSet guideNodes, Palette palette, double xProgA, double xProgB, ZeeUnitZebra twistHandler) {
		if (getClass() == ZebraCrest.class) {
			initializeZebraCrest(aPt, crestPath, guideNodes, palette, xProgA, xProgB, twistHandler);
		}
	}
	protected void initializeZebraCrest(ThreeDeePoint aPt, BezierPath crestPath, PointSet guideNodes, Palette palette, double xProgA, double xProgB, ZeeUnitZebra twistHandler) {
		super.initializeZebraPart(aPt);
		
		_sideColorLight = palette.getColor("side.white");
		_sideColorDark = palette.getColor("side.black");
		_faceColorLight = palette.getColor("face.white");
		_faceColorDark = palette.getColor("face.black");

		_guideNodes = guideNodes;
		
		_twistHandler = twistHandler;
		
		_thickness = 30;

		// For example, with 100 guide nodes, xProgA 0.2 and xProgB 0.45, the indices are 20 and
		// 45.
		_indexA = Globals.round(_guideNodes.numPoints() * xProgA);
		_indexB = Globals.round(_guideNodes.numPoints() * xProgB);

		_yVals = new FloatArray();
		double maxX = crestPath.getLastPoint().x;
		
		// round the span up to a whole number of stripes
		
		_numIndices = Globals.ceil((_indexB - _indexA) / (double)SEGS_PER_STRIPE) * SEGS_PER_STRIPE + 1;
		
		// Continuing the example: a span of 25 becomes ceil(12.5) = 13 stripes, which is 27
		// indices, and _indexB becomes 46.
		numStripes = (_numIndices - 1) / (double)SEGS_PER_STRIPE;
				
		// Moving _indexB makes the loop in onFormUpdate cover exactly _numIndices nodes, which may
		// reach one node past the fraction given.
		_indexB = _indexA + _numIndices - 1;

		
		_topPointsNear = ThreeDeePointSet.make(anchorPoint, _numIndices, true);
		_basePointsNear = ThreeDeePointSet.make(anchorPoint, _numIndices, true);
		_topPointsFar = ThreeDeePointSet.make(anchorPoint, _numIndices, true);
		_basePointsFar = ThreeDeePointSet.make(anchorPoint, _numIndices, true);

		
		
		for (int n = 0; n < _numIndices; n++) {

			// Heights are sampled evenly across the path's x range up to its last point, not at
			// the guide nodes' own x positions.
			double xMod = n / (double)(_numIndices - 1);
			_yVals.set(n, crestPath.getYForX(maxX * xMod));

		}
		
		topPtSets = new CustomArray<CustomArray<ThreeDeePoint>>();
		sidePtSets = new CustomArray<CustomArray<ThreeDeePoint>>();
		
		// Each stripe spans three indices and shares its end index with the next stripe. The top
		// circuit runs along the far top edge and back along the near top edge. The side circuit
		// runs along the near base and back along the near top.
		for (int i = 0; i < numStripes; i++) {

			int ptIndx = i * SEGS_PER_STRIPE;
			CustomArray<ThreeDeePoint> topSet = new CustomArray<ThreeDeePoint>();
			topPtSets.set(i, topSet);
			
			
			for (int p = 0; p <= SEGS_PER_STRIPE; p++) {
				topSet.push(_topPointsFar.get(ptIndx + p));
			}
			for (int p = 0; p <= SEGS_PER_STRIPE; p++) {
				topSet.push(_topPointsNear.get(ptIndx + SEGS_PER_STRIPE - p));
			}

			CustomArray<ThreeDeePoint> sideSet = new CustomArray<ThreeDeePoint>();
			sidePtSets.set(i, sideSet);
			
			for (int p = 0; p <= SEGS_PER_STRIPE; p++) {
				sideSet.push(_basePointsNear.get(ptIndx + p));
			}
			for (int p = 0; p <= SEGS_PER_STRIPE; p++) {
				sideSet.push(_topPointsNear.get(ptIndx + SEGS_PER_STRIPE - p));
			}
		}
		
		 // The cap closes the crest's first index end using all four corner points there.
		 capPoints = new CustomArray<ThreeDeePoint>(new ThreeDeePoint[] { _basePointsFar.get(0), _basePointsNear.get(0), _topPointsNear.get(0), _topPointsFar.get(0) } );

		
		// An intro progress of 1 means full height and thickness; setIntroProg can shrink it.
		_introProg = 1;
	}
	
	public void onFormUpdate(double twist) {

		_headTwist = twist;
		
		// Reads nodes n - 1 and n + 1, so the guide nodes need a neighbour on each side of the
		// index range.
		for (int n = _indexA; n <= _indexB; n++) {

			int indx = n - _indexA;
			CGPoint thisNode = _guideNodes.getPoint(n);
			double angA = Globals.getAngleBetweenPoints(thisNode, _guideNodes.getPoint(n - 1));
			double angB = Globals.getAngleBetweenPoints(_guideNodes.getPoint(n + 1), thisNode);
			// Averages the incoming and outgoing directions at the node and turns a quarter turn.
			// The crest point is offset from the node by the sampled height along that normal.
			double ang = Globals.blendAngles(angA, angB, .5) - Math.PI / 2;
			CGPoint crestPoint = Point2d.makeWithLengthAndAng(_yVals.get(indx), ang);
			crestPoint = Point2d.add(thisNode, crestPoint);
			CGPoint topPt = crestPoint;
			double thickVal = _thickness;
			
			// Below full intro, the top is blended toward the node and the thickness scales down.
			// For example, 0.5 puts the top halfway and the thickness at 15.
			if (_introProg < 1) {
				topPt = Point2d.blend(thisNode, topPt, _introProg);
				thickVal *= _introProg;
			}
			
			double twistVal = _twistHandler.getTwistAtIndex(n);
			double twistXVal = _twistHandler.getTwistXAtIndex(n);
			
			// Near points sit at minus half the thickness and far points at plus half. Both are
			// twisted about the handler's x offset, and the z coordinate is the negated 2D y.
			CGPoint baseNearPt = twistPoint(thisNode.x, -thickVal / 2, twistVal, twistXVal);
			CGPoint baseFarPt = twistPoint(thisNode.x, thickVal / 2, twistVal, twistXVal);
			CGPoint topNearPt = twistPoint(topPt.x, -thickVal / 2, twistVal, twistXVal);
			CGPoint topFarPt = twistPoint(topPt.x, thickVal / 2, twistVal, twistXVal);
			_basePointsNear.get(indx).setCoords(baseNearPt.x, baseNearPt.y, -thisNode.y);
			_basePointsFar.get(indx).setCoords(baseFarPt.x, baseFarPt.y, -thisNode.y);

			_topPointsNear.get(indx).setCoords(topNearPt.x, topNearPt.y, -topPt.y);
			_topPointsFar.get(indx).setCoords(topFarPt.x, topFarPt.y, -topPt.y);

		}
		
	}

	/**
	 * Rotates (basePtX, ptY) by ang about the point (offX, 0).
	 */
	private CGPoint twistPoint(double basePtX, double ptY, double ang, double offX) {
		CGPoint pt = Point2d.rotate(Point2d.getTempPoint(basePtX - offX, ptY), ang);
		pt.x += offX;
		return pt;
	}
	
	CustomArray<CustomArray<ThreeDeePoint>> topPtSets;
	CustomArray<CustomArray<ThreeDeePoint>> sidePtSets;
	
	@Override
	public void customRender(ThreeDeeTransform trans) {
		
		
		Globals.tempThreeDeeTransform.matchTransform(trans);
		// Rotates by the negated head twist before projecting all four point sets.
		Globals.tempThreeDeeTransform.insertRotation(Globals.roteZ(-_headTwist));
		
		_basePointsNear.customLocate(Globals.tempThreeDeeTransform);
		_topPointsNear.customLocate(Globals.tempThreeDeeTransform);
		_basePointsFar.customLocate(Globals.tempThreeDeeTransform);
		_topPointsFar.customLocate(Globals.tempThreeDeeTransform);
		
		graphics.clear();
		
		int dir;

		
		// Stripe parity picks the light or dark colour. A top circuit is filled only when its
		// projected winding is -1, while side circuits are always filled.
		for (int i = 0; i < numStripes; i++) {
			graphics.beginFill( i % 2 == 0 ? _sideColorLight : _sideColorDark);
			dir = ThreeDeeMaths.getWindingDir(topPtSets.get(i));
			if (dir == -1) { ThreeDeeDrawUtil.renderCircuit(graphics, topPtSets.get(i)); }
			graphics.beginFill( i % 2 == 0 ? _faceColorLight : _faceColorDark);
			ThreeDeeDrawUtil.renderCircuit(graphics, sidePtSets.get(i));
		}
		// The cap is filled only when its projected winding is 1.
		dir = ThreeDeeMaths.getWindingDir(capPoints);
		if (dir == 1) {
			graphics.beginFill(_sideColorLight);
			ThreeDeeDrawUtil.renderCircuit(graphics, capPoints);
		}
		
	}
	
	public void setIntroProg(double val) { _introProg = val; }
	
	
}
