/*
 * Draws one walrus flipper as a filled 3D outline bent along a three-node spine whose last joint
 * swings under a damped angle oscillator. Construction loads two labeled outline shapes, blends
 * them into one point set, shifts it so x starts at 0, and records the labeled tip points. Each
 * frame, step runs first to store the anchor height and advance the oscillator; customRender then
 * rebuilds the spine curve, maps each outline point onto it, projects the points, and fills the
 * outline with round dots at the tips. setFlapOsc, setIntroProg and setFlapAnim steer the target
 * angle, drag and shape blend between frames.
 */
package com.melneria.metamorphabet.mirror.Letters.W.walrus;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.VertexData;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDrawUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeElement;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeUtil;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.NodeSystem;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleAngleOscillator;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;
import com.melneria.metamorphabet.mirror.util.point2d.blending.PointSetBlended;

public class WalrusFlipper extends ThreeDeeElement {
	
	private PointSetBlended flipperPoints;
	private ThreeDeePoint spineRootPoint;
	private CustomArray<ThreeDeePoint> flipperPoints3D;
	SimpleAngleOscillator spineFlap;
	
	/**
	 * Indices of the four labeled tips, converted from source indices to distributed indices so
	 * they address the sampled outline points.
	 */
	private IntArray _tipIndices;

	private double _anchorY;
	private double _vertexShift;
	private int _side;
	private double _targetAng;
	private int _color;
	/**
	 * Width of the blended outline after its shift, used to turn an outline x into a 0 to 1
	 * fraction along the spine.
	 */
	private double maxOutlinePtsX;
	private double _introProg;
	
	private static final double SEG_LENGTH = 132.0;
	private static final double FLIPPER_SCL = 1.1;
	
	BezierPath spineBezier;

	
	public WalrusFlipper () {}
    public WalrusFlipper (ThreeDeePoint aPt, int side, int colr) {
        if (getClass() == WalrusFlipper.class) initializeWalrusFlipper(aPt, side, colr);
    }
	protected void initializeWalrusFlipper (ThreeDeePoint aPt, int side, int colr) {
		super.initializeThreeDeeElement(aPt);
		_color = colr;
		_side = side;
		spineRootPoint = new ThreeDeePoint(anchorPoint);
		// For side 1 the rest angle is 3π/4 and for side -1 it is π/4, mirroring the flipper.
		_targetAng = Math.PI / 2 + Math.PI / 4 * side;
		spineFlap = new SimpleAngleOscillator(Math.PI / 2, 0.0, 0.10, 0.85, _targetAng);
		spineFlap.setLooping(false);
		spineBezier = NodeSystem.getEmptyBezierPathForNumNodes(3);
		
		BezierGroup flipperGroup = DataManager.getWeightedBezierGroup("W_walrusFlipper");
		flipperGroup.rotatePoints(Math.PI / 2);
		flipperGroup.scalePoints(1.5 * FLIPPER_SCL);
		
		BezierPath rightPath = flipperGroup.getPath("right");
		PointSet rightSet = PointSet.makeFromWeightedBezierPath(rightPath, false);
		CustomArray<String> tipLabels = new CustomArray<String>(new String[] {"tipA", "tipB", "tipC", "tipD"});
		_tipIndices = new IntArray();
		int tipLabelCount = tipLabels.getLength();
		for (int labelIndex = 0; labelIndex < tipLabelCount; labelIndex ++) {
			String lbl = tipLabels.get(labelIndex);
			int i = rightPath.getDistroIndexForSourceIndex(rightPath.getSourceIndexForLabel(lbl));
			_tipIndices.push(i);
		}
		// Vertex index where drawing of the circuit begins: the path's start fraction times the
		// point count, rounded.
		_vertexShift = Globals.round(rightPath.initialVertexFrac * rightSet.numPoints());
		
		PointSet leftSet = PointSet.makeFromWeightedBezierPath(flipperGroup.getPath("left"), false);
		flipperPoints = new PointSetBlended(rightSet, leftSet);
		flipperPoints3D = ThreeDeeUtil.makePointArray(spineRootPoint, flipperPoints.numPoints());
		Bounds bnds = flipperPoints.determineBounds();
		// The source sets are shifted, because every setProg rebuilds the blend from them.
		rightSet.shift(-bnds.xMin, 0.0);
		leftSet.shift(-bnds.xMin, 0.0);
		maxOutlinePtsX = bnds.getWidth();
		
		// Built after the shift so the first blend already starts at x 0.
		flipperPoints.setProg(0.0);
	}
	public void setFlapOsc (double flapOsc) {
		// With flapOsc 1 on side 1 the target is 3π/4 − π/4 = π/2, the straight-up angle; flapOsc
		// 0 leaves the rest angle.
		spineFlap.setTarget(_targetAng - Math.PI / 4 * _side * flapOsc);
	}
	public void setIntroProg (double prog) {
		// Cubing the progress keeps the blend weight low early: prog 0.5 gives 0.125.
		spineFlap.setDrag(Globals.blendFloats(0.0, 0.85, Math.pow(prog, 3.0)));
		_introProg = prog;
	}
	public void setFlapAnim (double prog) {
		flipperPoints.setProg(prog);
	}
	public void step (double anchorY) {
		// Stored here because customRender builds the spine from it, so step must precede
		// rendering.
		_anchorY = anchorY;
		spineFlap.stepMotionTrackingX(Point2d.getTempPoint(-_anchorY * _side, 0.0), 0.0, 0.002);
		spineFlap.step();
	}
	public void customRender (ThreeDeeTransform trans, double tiltY) {
		double flapAng = spineFlap.getPos();
		// Root at the anchor, a second node one segment up, and a third one segment further at
		// flapAng; at π/2 the third lands at (0, anchorY − 264), giving a straight spine.
		CustomArray<Vector2d> nodes = new CustomArray<Vector2d>(
			new Vector2d[] {
				new Vector2d(0.0, _anchorY),
				new Vector2d(0.0, _anchorY - SEG_LENGTH),
				new Vector2d(0.0 - SEG_LENGTH * Math.cos(flapAng), _anchorY - SEG_LENGTH - SEG_LENGTH * Math.sin(flapAng))
				}
		);
		NodeSystem.updateBezierPathFromNodeArray(spineBezier, nodes);
		
		int pointCount = flipperPoints.numPoints();
		// With x 0 and z −anchorY, subtracting these below measures each point from the spine
		// root: at the root spineBezPt.y equals anchorY, giving 0.
		Point3d baseCoords = Point3d.getTempPoint(0.0, 0.0, -_anchorY);
		spineRootPoint.x = baseCoords.x;
		spineRootPoint.z = baseCoords.z;
		spineRootPoint.customLocate(trans);
		// Scales the drawing about the projected root, from 0.75 at the start of the intro to full
		// size.
		ShortCuts.scaleDisplayObjectFromPoint(this, spineRootPoint.vPoint(), Globals.blendFloats(0.75, 1.0, Curves.easeIn(_introProg)));
		for (int n = 0; n < pointCount; n ++) {
			CGPoint srcPt = flipperPoints.getPoint(n);
			ThreeDeePoint pt3d = flipperPoints3D.get(n);
			// An outline x of 0 samples the spine's root and an x equal to the width samples its
			// tip, so the flipper's length follows the bend.
			CGPoint spineBezPt = spineBezier.getPointAtFrac(srcPt.x / maxOutlinePtsX);
			CGPoint rotePt = Point2d.rotate(Point2d.getTempPoint(srcPt.y - baseCoords.x, -spineBezPt.y - baseCoords.z), tiltY);
			// The spine's 2D x becomes the 3D y, while the outline's cross position and the spine
			// height, tilted by tiltY, fill x and z.
			pt3d.setCoords(
				rotePt.x,
				spineBezPt.x,
				rotePt.y
			);
			pt3d.customLocate(trans);
		}
		
		final double lw = 10;
		graphics.clear();
		graphics.beginFill(_color);
		VertexData.setFirstVertex(graphics, _vertexShift);
		// Stroke width scales with the anchor's depth.
		graphics.lineStyle(anchorPoint.depth * lw, _color);
		ThreeDeeDrawUtil.renderCircuit(graphics, flipperPoints3D);
		// Clears the stroke so the tip dots are fill only.
		graphics.lineStyle();
		
		int tipIndexCount = _tipIndices.getLength();	
		for (int tipPos = 0; tipPos < tipIndexCount; tipPos ++) {
			int indx = _tipIndices.get(tipPos);
			ThreeDeePoint pt = flipperPoints3D.get(indx);
			graphics.beginFill(_color);
			// The radius is half the stroke width, so each dot matches the outline thickness and
			// rounds off the tip.
			graphics.drawCircle(pt.vx, pt.vy, lw / 2.0 * anchorPoint.depth);
		}

	}
	
}
