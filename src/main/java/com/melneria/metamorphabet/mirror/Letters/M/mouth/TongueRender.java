/*
 * Draws a tongue as two thick parallel strokes that follow a node chain. render rebuilds a bezier
 * through every node after the first and samples it at a fixed count. It mirrors each sample,
 * negating x with a squash and negating y, then strokes once offset left in the aft color and once
 * offset right in the fore color. It finishes with a narrowing cap past the last sample. setColors
 * should be called before render, since both colors otherwise stay 0.
 */
package com.melneria.metamorphabet.mirror.Letters.M.mouth;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.NodeChain;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPointBatch;
import com.melneria.metamorphabet.mirror.util.bezier.BezierUtil;

public class TongueRender extends Sprite {
	
	private Shape _leftShape, _rightShape;
	
	private NodeChain _skeleton;
	ThreeDeePoint _aPt;
	private ThreeDeePoint _renderPoint;
	private ThreeDeeTransform _renderTransform;
	
	private BezierPath _renderBezier;
	private BezierPointBatch _bezierPointBatch;
	
	private int _foreColor, _aftColor;
	
	public TongueRender() {
		
	}
	public TongueRender(ThreeDeePoint aPt, NodeChain guideSkeleton, ThreeDeeTransform renderTrans) {
		// Only a direct instance initializes here; a subclass constructor is left to call
		// initializeTongueRender itself.
		if (getClass() == TongueRender.class) {
			initializeTongueRender(aPt, guideSkeleton, renderTrans);
		}
	}
	
	protected void initializeTongueRender(ThreeDeePoint aPt, NodeChain guideSkeleton, ThreeDeeTransform renderTrans) {
		super.initializeSprite();
		
		_skeleton = guideSkeleton;
		_renderTransform = renderTrans;
		
		_leftShape = new Shape();
		_rightShape = new Shape();
		addChild(_leftShape);
		addChild(_rightShape);
		
		
		_aPt = aPt;
		_renderPoint = new ThreeDeePoint(_aPt);
		
		// The bezier gets one point fewer than the node count, matching render, which pushes nodes
		// 1 to numNodes-1 and skips node 0.
		_renderBezier = BezierUtil.initBezierFromPointArray(_skeleton.numNodes-1);
		_bezierPointBatch = new BezierPointBatch(NUM_TONGUE_POINTS, true);
	}
	
	public void step() {
		
	}
	public void render() {
		PointArray nodePoints = new PointArray();
		for (int n = 1; n < _skeleton.numNodes; n++) {
			nodePoints.push(_skeleton.getNode(n).toPoint());
		}
		BezierUtil.updateBezierFromPointArray(_renderBezier, nodePoints, 0.5, 0.5);
		_bezierPointBatch.processPoints(_renderBezier);
		
		
		double tongueThick = 160;
		Graphics leftGraphics = _leftShape.graphics;
		leftGraphics.clear();
		leftGraphics.lineStyle(tongueThick, _aftColor);
		Graphics rightGraphics = _rightShape.graphics;
		rightGraphics.clear();
		rightGraphics.lineStyle(tongueThick, _foreColor);
		
		for (int n = 0; n < NUM_TONGUE_POINTS; n++) {
			CGPoint pt = _bezierPointBatch.getPoint(n);
			// Example: a sample at (100, 40) maps to (-75, -40), so the left stroke point lands at
			// (-135, -40) and the right one at (-15, -40).
			CGPoint transPt = Point2d.getTempPoint(-pt.x * X_SQUASH, -pt.y);
			if (n == 0) {
				leftGraphics.moveTo(transPt.x - SPACING, transPt.y);
				rightGraphics.moveTo(transPt.x + SPACING, transPt.y);
			} else {
				leftGraphics.lineTo(transPt.x - SPACING, transPt.y);
				rightGraphics.lineTo(transPt.x + SPACING, transPt.y);
			}
		}
		
		// rounded cap beyond the last spine point, narrowing toward the tip
		CGPoint endPt = _bezierPointBatch.getPoint(NUM_TONGUE_POINTS-1);
		double endAng = _renderBezier.getAngleAtFrac(1);
		CGPoint tipPt = Point2d.getTempPoint(endPt.x + Math.cos(endAng) * CAP_LENGTH, endPt.y + Math.sin(endAng) * CAP_LENGTH);
		for (int n = 0; n < NUM_TONGUE_CAP_POINTS; n++) {
			// ang runs from π/16 up to π/2 over the eight cap points. At n = 0 the sine puts the
			// point about 0.2 of the way to the tip and the cosine keeps the half gap near 58.8.
			// At n = 7 the point is the tip and the gap is 0, so both strokes meet there.
			double ang = (Math.PI/2) * ((n+1) / (double)NUM_TONGUE_CAP_POINTS);
			CGPoint pt = Point2d.blend(endPt, tipPt, Math.sin(ang));
			
			double offset = Math.cos(ang) * SPACING;
			
			CGPoint transPt = Point2d.getTempPoint(-pt.x * X_SQUASH, -pt.y);
			
			// Only the left stroke changes color, moving from the aft toward the fore color and
			// reaching 7/8 of the way at the last cap point; the right stroke keeps the fore
			// color.
			int farColrBlended = ColorTools.blend(_aftColor, _foreColor, n / (double)NUM_TONGUE_CAP_POINTS);
			
			leftGraphics.lineStyle(tongueThick, farColrBlended);
			leftGraphics.lineTo(transPt.x - offset, transPt.y);
			rightGraphics.lineTo(transPt.x + offset, transPt.y);
		}
		
	}
	
	private final int NUM_TONGUE_POINTS = 30;
	private final int NUM_TONGUE_CAP_POINTS = 8;
	private final double SPACING = 60;
	private final double CAP_LENGTH = 100;
	private final double X_SQUASH = 0.75;
	
	public void setColors(int aftColr, int foreColr) {
		_aftColor = aftColr;
		_foreColor = foreColr;
	}
	
}
