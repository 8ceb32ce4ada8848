/*
 * Builds and draws one lizard leg as a thigh and a calf made of flat faces between three fixed hip
 * join vectors, a knee triangle and the foot's three join points. The initializer links the calf
 * to the foot's join points, so the foot must exist first. update solves the knee from the hip and
 * ankle and spreads three edge points around it. The render methods then draw each face from the
 * 2D hip vectors and the knee and foot points' vx/vy fields, with a solid fill or a shared linear
 * gradient.
 */
package com.melneria.metamorphabet.mirror.Letters.L.lizard;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthAlias;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.GradientUtil;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Matrix2d;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.mirror.Letters.L.loop.LoopHandler;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLimbUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Vector2d;

public class LizardLeg extends LizardLimb {
	
	private LoopHandler _loopHandler;
	private LizardFoot footRef;
	private Vector2d _hipJoinA, _hipJoinB, _hipJoinC;
	private CustomArray<CustomArray<ThreeDeePoint>> _calfCircuits;
	private ThreeDeePoint _kneeEdgePointsA, _kneeEdgePointsB, _kneeEdgePointsC;
	private DepthAlias _depthAlias;
	
	private double _segLength;
	private int _xDir, kneeDir;
	
	ThreeDeePoint kneePoint;

	public LizardLeg() {}
		
	public LizardLeg(ThreeDeePoint aPt, LoopHandler lh, LizardFoot footObj, int xDir, int yDir, Vector2d hipJoinA, Vector2d hipJoinB, Vector2d hipJoinC) {
		// subclasses run their own initializer
		if (getClass() == LizardLeg.class) {
			initializeLizardLeg(aPt, lh, footObj, xDir, yDir, hipJoinA, hipJoinB, hipJoinC);
		}
	}

	/**
	 * Reads footRef.getJoinPoints() at once, so footObj must already hold at least three join
	 * points.
	 */
	protected void initializeLizardLeg(ThreeDeePoint aPt, LoopHandler lh, LizardFoot footObj, int xDir, int yDir, Vector2d hipJoinA, Vector2d hipJoinB, Vector2d hipJoinC) {
		super.initializeLizardLimb(yDir);
		_loopHandler = lh;
		footRef = footObj;
		_xDir = xDir;
		_yDir = yDir;
		// Four separate point objects are built from aPt, so update can move each edge point
		// without moving the knee point.
		kneePoint = new ThreeDeePoint(aPt);
		_kneeEdgePointsA = new ThreeDeePoint(aPt);
		_kneeEdgePointsB = new ThreeDeePoint(aPt);
		_kneeEdgePointsC = new ThreeDeePoint(aPt);
		kneeDir = xDir;
		_hipJoinA = hipJoinA;
		_hipJoinB = hipJoinB;
		_hipJoinC = hipJoinC;
		
		CustomArray<ThreeDeePoint> footJoinPoints = footRef.getJoinPoints();
		// Three quads join the foot's join-point triangle to the knee edge triangle; edge 1-2
		// pairs with knee B-A, 2-0 with C-B and 0-1 with A-C, which wraps the calf as a
		// three-sided tube.
		_calfCircuits = new CustomArray<CustomArray<ThreeDeePoint>>(new CustomArray[]{
			new CustomArray<ThreeDeePoint>(new ThreeDeePoint[]{footJoinPoints.get(1),footJoinPoints.get(2),_kneeEdgePointsB,_kneeEdgePointsA}),
			new CustomArray<ThreeDeePoint>(new ThreeDeePoint[]{footJoinPoints.get(2),footJoinPoints.get(0),_kneeEdgePointsC,_kneeEdgePointsB}),
			new CustomArray<ThreeDeePoint>(new ThreeDeePoint[]{footJoinPoints.get(0),footJoinPoints.get(1),_kneeEdgePointsA,_kneeEdgePointsC})
		});
		_depthAlias = new DepthAlias(0.0);
	}
	
	/**
	 * Each frame's knee placement: the y-z position comes from a two-segment joint solve and x is
	 * set directly, then the three edge points are rebuilt around the knee.
	 */
	public void update(ThreeDeePoint hipPoint, Point3d ankleCoords, ThreeDeePoint toeTipPoint) {
		// The solve works only in the y-z plane, using _segLength (0 until setSegLength is
		// called), a fixed -1.0 argument and _yDir.
		CGPoint kneePos = ThreeDeeLimbUtil.getJointCoords2d(
			Point2d.getTempPoint(hipPoint.iy,hipPoint.iz),Point2d.getTempPoint(ankleCoords.y, ankleCoords.z),_segLength,-1.0,_yDir
		);
		// Midway between hip and ankle in x, pushed outward by 35 units along _xDir; with hip.ix
		// 0, ankle.x 100 and xDir 1 this gives 85.
		kneePoint.ix = Globals.blendFloats(hipPoint.ix,ankleCoords.x,0.5) + _xDir * 35;
		kneePoint.iy = kneePos.x;
		kneePoint.iz = kneePos.y;
		_loopHandler.configPointForXDist(kneePoint);
		// The offsets are taken from kneePoint as it stands after configPointForXDist: A and B sit
		// 35 units either side in x, 70 apart, and C sits 45 units down in z and 45 units along
		// -yDir in y.
		setOffset(_kneeEdgePointsA,kneePoint,35.0,0.0,0.0);
		setOffset(_kneeEdgePointsB,kneePoint,-35.0,0.0,0.0);
		setOffset(_kneeEdgePointsC,kneePoint,0.0,_yDir * -45,-45.0);
		_loopHandler.configPointForXDist(_kneeEdgePointsA);
		_loopHandler.configPointForXDist(_kneeEdgePointsB);
		_loopHandler.configPointForXDist(_kneeEdgePointsC);
	}
	/**
	 * Draws the three thigh quads between the hip join vectors and the knee edge points, starting
	 * a new fill with colr before each one.
	 */
	public void renderThigh(Graphics g, Vector2d hipCoords, int colr) {
		
		g.beginFill(colr);
		drawThighCircuit(g,_hipJoinB,_hipJoinC,_kneeEdgePointsC,_kneeEdgePointsB);
		g.beginFill(colr);
		drawThighCircuit(g,_hipJoinC,_hipJoinA,_kneeEdgePointsA,_kneeEdgePointsC);
		g.beginFill(colr);
		drawThighCircuit(g,_hipJoinA,_hipJoinB,_kneeEdgePointsB,_kneeEdgePointsA);
		if (hipCoords != null) {
			g.beginFill(colr);
			// The extra quad is drawn only when the caller passes hipCoords, joining hip join C
			// and that point to knee edges B and A.
			drawThighCircuit(g,_hipJoinC,hipCoords,_kneeEdgePointsB,_kneeEdgePointsA);
		}
	}
	/**
	 * Traces one four-corner path, taking the hip corners from the 2D vectors and the knee corners
	 * from the points' vx/vy.
	 */
	private void drawThighCircuit(Graphics g, Vector2d hipVecA, Vector2d hipVecB, ThreeDeePoint kneePtA, ThreeDeePoint kneePtB) {
		g.moveTo(hipVecA.x,hipVecA.y);
		g.lineTo(hipVecB.x,hipVecB.y);
		g.lineTo(kneePtA.vx,kneePtA.vy);
		g.lineTo(kneePtB.vx,kneePtB.vy);
	}
	/**
	 * Each calf quad is drawn as two triangles split along the corner 0 to corner 2 diagonal:
	 * (0,1,2) and (3,2,0).
	 */
	public void renderCalf(Graphics g, int colr) {
		int i =0;
		int circuitCount = _calfCircuits.getLength();
		CustomArray<ThreeDeePoint> circuit;
		for (int n = 0; n < circuitCount; n ++) {
			circuit = _calfCircuits.get(n);
			drawCircuit(g,colr,circuit.get(0),circuit.get(1),circuit.get(2));
			drawCircuit(g,colr,circuit.get(3),circuit.get(2),circuit.get(0));
			
			i ++;
		}
	}
	
	
	
	/**
	 * Sets the same gradient matrix again before every triangle, so all faces share one gradient
	 * across the screen.
	 */
	public void renderCalfWithGradient(Graphics g, IntArray colors, FloatArray alphas, FloatArray ratios, Matrix2d matr) {
		int i =0;
		int circuitCount = _calfCircuits.getLength();
		CustomArray<ThreeDeePoint> circuit;
		for (int n = 0; n < circuitCount; n ++) {
			circuit = _calfCircuits.get(n);
			GradientUtil.setLinearGradientFillFromMatrix(g, matr, colors, alphas, ratios);
			drawGradientCircuit(g,circuit.get(0),circuit.get(1),circuit.get(2));
			GradientUtil.setLinearGradientFillFromMatrix(g, matr, colors, alphas, ratios);
			drawGradientCircuit(g,circuit.get(3),circuit.get(2),circuit.get(0));
			
			i ++;
		}
	}
	/**
	 * Same faces and optional hip quad as renderThigh, each filled with the shared gradient.
	 */
	public void renderThighWithGradient(Graphics g, Vector2d hipCoords, IntArray colors, FloatArray alphas, FloatArray ratios, Matrix2d matr) {
		GradientUtil.setLinearGradientFillFromMatrix(g, matr, colors, alphas, ratios);
		drawThighCircuit(g,_hipJoinB,_hipJoinC,_kneeEdgePointsC,_kneeEdgePointsB);
		GradientUtil.setLinearGradientFillFromMatrix(g, matr, colors, alphas, ratios);
		drawThighCircuit(g,_hipJoinC,_hipJoinA,_kneeEdgePointsA,_kneeEdgePointsC);
		GradientUtil.setLinearGradientFillFromMatrix(g, matr, colors, alphas, ratios);
		drawThighCircuit(g,_hipJoinA,_hipJoinB,_kneeEdgePointsB,_kneeEdgePointsA);
		if (hipCoords != null) {
			GradientUtil.setLinearGradientFillFromMatrix(g, matr, colors, alphas, ratios);
			drawThighCircuit(g,_hipJoinC,hipCoords,_kneeEdgePointsB,_kneeEdgePointsA);
		}
	}
	
	/**
	 * Writes the base point's ix/iy/iz plus the offsets into edgePt, replacing its earlier values.
	 */
	private void setOffset(ThreeDeePoint edgePt, ThreeDeePoint basePt, double xOff, double yOff, double zOff) {
		edgePt.ix = basePt.ix + xOff;
		edgePt.iy = basePt.iy + yOff;
		edgePt.iz = basePt.iz + zOff;
	}
	
	/**
	 * Starts its own fill and returns to ptA so each triangle forms a closed path.
	 */
	private void drawCircuit(Graphics g, int colr, ThreeDeePoint ptA, ThreeDeePoint ptB, ThreeDeePoint ptC) {
		g.beginFill(colr);
		g.moveTo(ptA.vx,ptA.vy);
		g.lineTo(ptB.vx,ptB.vy);
		g.lineTo(ptC.vx,ptC.vy);
		g.lineTo(ptA.vx,ptA.vy);
	}
	private void drawGradientCircuit(Graphics g, ThreeDeePoint ptA, ThreeDeePoint ptB, ThreeDeePoint ptC) {
		g.moveTo(ptA.vx,ptA.vy);
		g.lineTo(ptB.vx,ptB.vy);
		g.lineTo(ptC.vx,ptC.vy);
		g.lineTo(ptA.vx,ptA.vy);
	}
	
	/**
	 * Returns a new array of the knee point and edges A, B and C, the points whose vx/vy the
	 * render methods draw from.
	 */
	public CustomArray<ThreeDeePoint> getAllPoints() {
		CustomArray<ThreeDeePoint> rtnArr = new CustomArray<ThreeDeePoint>(new ThreeDeePoint[]{
			kneePoint,_kneeEdgePointsA,_kneeEdgePointsB,_kneeEdgePointsC
		});
		return rtnArr;
	}
	/**
	 * Segment length used by the knee solve in update.
	 */
	public void setSegLength(double segLength) { _segLength = segLength; }
	/**
	 * LizardLegAndFoot.render sets this alias's depth to place the thigh shape.
	 */
	@Override
	public DepthAlias getDepthAlias() { return _depthAlias; }
}
