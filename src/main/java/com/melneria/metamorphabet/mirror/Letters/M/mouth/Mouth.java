/*
 * Builds and animates a mouth sprite: a physics node web, driven by a blended guide bezier, forms
 * the lip outline, teeth hang off outline nodes, and a node chain forms the tongue. setFadeIn
 * advances the guide and tooth-cap beziers and re-seats outline and tooth nodes, while step
 * advances the three node systems, rebuilds the outline path, redraws the fill, inner shape, mask
 * and lip line, then updates the teeth and tongue. innerShell holds the fill, inner shape, tongue,
 * teeth and labels, and maskShape masks it to the outline. Tooth collision pairs are carried from
 * one step to the next, so a pair that stays in contact sounds only once.
 */
package com.melneria.metamorphabet.mirror.Letters.M.mouth;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.MaskBridge;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.touch.CoordTranslator3DRoteZPlane;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.Label;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.Node;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.NodeChain;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.NodeConnector;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.NodeSystem;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.NodeWeb;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.DrawUtil;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPointBatch;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierPathBlended;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;
import com.melneria.metamorphabet.mirror.util.touch.touchDepthHandlers.TouchDepthHandler;

public class Mouth extends Sprite {
	IntArray _toothColors;
	int _innerColor, _sideColor;
	private int _lipColor;
	private int _tongueColorLight, _tongueColorDark;
	double toothBaseWidth;
	private BezierPathBlended outlineGuideBezier;
	private Shape _lipLayer;
	Shape maskShape, innerShape;
	private BezierPointBatch _outlinePts;
	Shape fill;
	BezierPathBlended toothCapBezier;
	BezierPath outlinePath;
	NodeWeb outlineModel;
	Sprite innerShell;
	/**
	 * setFadeIn interpolates _toothInset from -15 to 0; for example, frac 0.5 gives -7.5.
	 */
	private static final double TOOTH_INSET_INIT = -15, TOOTH_INSET_END = 0;
	private double _toothInset;
	final int NUM_TOOTH_SEGS = 12;
	private static final double toothExt = 25;
	/**
	 * setFadeIn moves innerShape's x from 0 to 50 and its scale from 0.95 to 1 as frac goes from 0
	 * to 1.
	 */
	final double INNERSHAPE_OFFSET_INIT = 0, INNERSHAPE_OFFSET_END = 50;
	final double INNERSHAPE_SCALE_INIT = 0.95, INNERSHAPE_SCALE_END = 1.0;
	/**
	 * toothCapPoints holds twice this count, one mirrored half on each side of slot
	 * NUM_CAP_POINTS.
	 */
	final int NUM_CAP_POINTS = 24;
	private static final double toothNodeRad = 67;
	int numOutlineNodes;
	private final double TOOTH_MOTION_MOD = 0.1,
		TONGUE_MOTION_MOD = 0.05;
	CustomArray<ToothData> toothDatas;
	NodeChain tongueModel;
	private NodeWeb tongueAnchorWeb;
	/**
	 * _toothCollisionPairs gathers the node pairs seen during the current step, and
	 * _lastCollisionPairs keeps those from the previous step so onTeethCollide can tell a new
	 * contact from an ongoing one.
	 */
	private CustomArray<CustomArray> _lastCollisionPairs, _toothCollisionPairs;
	private CustomArray<Node> anchorNodes;
	PointArray toothCapPoints;
	private TongueRender tongueRender;
	TouchHandler touchHandler;
	private CoordTranslator3DRoteZPlane coordTranslator;
	
	public Mouth() {}
	
	public Mouth(BezierPathBlended guideBezier, BezierPathBlended toothCapBez, BezierPath tongueForeBezier, BezierPath tongueAftBezier) {
		// Only an exact Mouth runs setup here, so a subclass must call initializeMouth itself once
		// its own state is ready.
		if (getClass() == Mouth.class) {
			initializeMouth(guideBezier, toothCapBez, tongueForeBezier, tongueAftBezier);
		}
	}
	protected void initializeMouth(BezierPathBlended guideBezier, BezierPathBlended toothCapBez, BezierPath tongueForeBezier, BezierPath tongueAftBezier) {
		super.initializeSprite();
		toothCapBezier = toothCapBez;
		outlineGuideBezier = guideBezier;
		maskShape = new Shape();
		innerShape = new Shape();
		fill = new Shape();
		innerShell = new Sprite();
		innerShell.addChild(fill);
		innerShell.addChild(innerShape);
		this.addChild(innerShell);
		this.addChild(maskShape);
		// Everything in innerShell, including the teeth and tongue added later, shows only inside
		// the outline drawn into maskShape.
		MaskBridge.setTextureMask(innerShell, maskShape);
		_lipLayer = new Shape();
		this.addChild(_lipLayer);
		tongueModel = new NodeChain();
		tongueModel.setDefaultPhysics();
		tongueModel.setDefaultGrav(0);
		tongueModel.setDefaultBendK(5);
		tongueModel.setDefaultVelDrag(0.9);
		tongueModel.setDefaultVelDampen(0.98);
		tongueModel.setDefaultStretchK(0.5);
		// Tongue nodes take the negated guide coordinates shifted by this offset; a guide point at
		// (10, 20) becomes a node at (-160, -195).
		CGPoint initOffset = Point2d.getTempPoint(-150, -175);
		BezierPath tongueGuide = DataManager.getBezierPath("M_tongueZoom", "skeleton");
		Node lastNode = null;
		tongueAnchorWeb = new NodeWeb();
		BezierPathPoint srcPt;
		Node anchorNode;
		NodeConnector connector;
		ThreeDeeTransform tongueTransform;
		for (int n = 0; n < tongueGuide.numPoints; n++) {
			srcPt = tongueGuide.getPoint(n);
			lastNode = tongueModel.addNodeToChain(-srcPt.x + initOffset.x, -srcPt.y + initOffset.y, 0, lastNode);
			// The first two nodes are pinned and cannot be touched. Nodes 2 and 3 each get an
			// anchor in tongueAnchorWeb, joined by a connector with zero base distance and no
			// compression stiffness, so they are only pulled back toward their start position.
			lastNode.allowTouch = (n > 1);
			if (n == 0 || n == 1) {
				lastNode.pinToCurrentPosition();
			} else if (n == 2 || n == 3) {
				anchorNode = tongueAnchorWeb.addNodeToWeb(lastNode.x, lastNode.y, 0, new CustomArray<Node>(new Node[] {lastNode}));
				anchorNode.allowTouch = false;
				anchorNode.velDrag = 0;
				connector = NodeSystem.getConnectorBetween(tongueAnchorWeb, anchorNode, lastNode);
				connector.stretchK = 0.05;
				connector.compressK = 0;
				connector.baseDist = 0;
			}
		}
		tongueModel.fuseCurlAngles();
		tongueTransform = new ThreeDeeTransform();
		// The tongue is drawn rotated by 3π/4 about Z, and coordTranslator gets the same
		// transform, so touches map into the same plane the tongue is rendered in.
		tongueTransform.pushRotation(Globals.roteZ(Math.PI * 3 / 4));
		ThreeDeePoint tongueAnchor = new ThreeDeePoint(null, 0, 1000, 0);
		tongueAnchor.perspex = tongueAnchor.y;
		tongueAnchor.locate();
		tongueRender = new TongueRender(tongueAnchor, tongueModel, tongueTransform);
		// tongueRender becomes innerShell's third child, after fill and innerShape. addLabel
		// relies on this order.
		innerShell.addChild(tongueRender);
		coordTranslator = new CoordTranslator3DRoteZPlane(tongueAnchor, false);
		coordTranslator.updateTransform(tongueTransform);
		tongueModel.configTouch(this, TouchInterface.fromDispObj(this), coordTranslator);
		toothCapPoints = Globals.makePointArrayWithLength(NUM_CAP_POINTS * 2);
		outlineModel = new NodeWeb();
		outlineModel.setDefaultPhysics();
		outlineModel.setDefaultGrav(0);
		outlineModel.setDefaultStretchK(0.1);
		outlineModel.setDefaultCompressK(0.2);
		outlineModel.setDefaultVelDrag(0.9);
		outlineModel.setCollisionCallback(new Invoker(this, "onTeethCollide", false, 3));
		NodeConnector fiberConnector;
		Node nodeB;
		int indx;
		BezierPathPoint point;
		CustomArray<BezierPathPoint> sourcePts = guideBezier.getSourcePoints();
		int ptCount = sourcePts.getLength();
		// Each guide source point gets one outline node, created at the origin. Real positions
		// arrive in updateOutlineNodes, which setFadeIn(0) runs at the end of setup.
		for (int k = 0; k < ptCount; k++) {
			point = sourcePts.get(k);
			outlineModel.addNodeToWeb(0, 0, 0);
		}
		
		numOutlineNodes = outlineModel.numNodes;
		int numStruts = 0;
		for (int n = 0; n < numOutlineNodes; n++) {
			for (int p = 0; p < numStruts; p++) {
				indx = (n + Globals.round((double)numOutlineNodes / numStruts * p)) % numOutlineNodes;
				connector = outlineModel.connectNodes(outlineModel.getNode(n), outlineModel.getNode(indx));
				connector.compressK = 0.5;
				connector.stretchK = 0.8;
			}
		}
		// outlinePath is a closed loop with one segment per outline node. step and
		// updateOutlineNodes rebuild it from the node positions.
		outlinePath = NodeSystem.getEmptyBezierLoopForNumNodes(numOutlineNodes);
		_outlinePts = new BezierPointBatch(100, false);
		anchorNodes = new CustomArray<Node>();
		// anchorNodes.get(n) pairs with outline node n and is tied only to it, by a fiber with
		// stretchK 0.5. updateOutlineNodes puts both at the same guide point.
		for (int n = 0; n < numOutlineNodes; n++) {
			nodeB = outlineModel.getNode(n);
			anchorNode = outlineModel.addNodeToWeb(0, 0, 0, new CustomArray<Node>(new Node[] {nodeB}));
			anchorNodes.push(anchorNode);
			anchorNode.velDrag = 0;
			anchorNode.allowTouch = false;
			fiberConnector = NodeSystem.getConnectorBetween(outlineModel, anchorNode, nodeB);
			fiberConnector.stretchK = 0.5;
		}
		toothDatas = new CustomArray<ToothData>();
		// Eleven teeth sit at outline nodes 5 down to 1 and 8 through 13, with 6 and 7 left out.
		// The list order matters, because setPalette alternates colours by position and gives the
		// first five a speck side of -1.
		int[] toothInds = new int[] {5, 4, 3, 2, 1, 8, 9, 10, 11, 12, 13};
		for (int k = 0; k < toothInds.length; k++) {
			addTooth(toothInds[k]);
		}
		// A touch counts as a hit only on a tooth's hit area. It starts an outlineModel touch, and
		// release goes straight to outlineModel.onTouchRelease.
		touchHandler = new TouchHandler(this, new TouchInterface(new Invoker(this, "hitTestTeeth", false, 3), TouchDepthHandler.maxDepth), new Invoker(this, "onToothTouch", false, 1), new Invoker(outlineModel, "onTouchRelease", false, 1));
		// This must run after the teeth and anchors exist, because it places every outline, anchor
		// and tooth node before the first step.
		this.setFadeIn(0);
		_toothCollisionPairs = new CustomArray<CustomArray>();
		_lastCollisionPairs = new CustomArray<CustomArray>();
	}
	public void addLabel(Label label) {
		// Index 3 puts the label above fill, innerShape and the tongue render but below the teeth
		// added after them.
		innerShell.addChildAt(label, 3);
	}
	/**
	 * Pairs match in either order. A new pair plays its sound at a volume of 0.15 + collideVel / 3
	 * × 0.85 passed through zeroToOne, so a velocity of 1.5 gives 0.575.
	 */
	private void onTeethCollide(Node nodeA, Node nodeB, double collideVel) {
		int lastLen = _lastCollisionPairs.getLength();
		CustomArray<Node> pair;
		for (int k = 0; k < lastLen; k++) {
			pair = _lastCollisionPairs.get(k);
			// pair already colliding on the previous step: keep it, no new sound
			if ((pair.get(0) == nodeA || pair.get(1) == nodeA) && (pair.get(0) == nodeB || pair.get(1) == nodeB)) {
				_toothCollisionPairs.push(pair);
				return;
			}
		}
		_toothCollisionPairs.push(new CustomArray<Node>(new Node[] {nodeA, nodeB}));
		Globals.fireSoundWithVol("mouth.tooth.collide", Globals.zeroToOne(0.15 + collideVel / 3 * 0.85));
	}
	private void onToothTouch(TouchTracker touch) {
		outlineModel.onTouchBegin(touch);
		Globals.fireSound("mouth.tooth.touch");
	}
	/**
	 * Returns true at the first tooth whose hit area contains the point. The order of the teeth
	 * does not change the result.
	 */
	private boolean hitTestTeeth(double tx, double ty, boolean shapeFlag) {
		int toothCount = toothDatas.getLength();
		ToothData tooth;
		for (int k = 0; k < toothCount; k++) {
			tooth = toothDatas.get(k);
			if (tooth.toothRender.getHitArea().hitTestPoint(tx, ty, shapeFlag)) return true;
		}
		return false;
	}
	public void setTouchActive(boolean boo) {
		touchHandler.setActive(boo);
		tongueModel.setTouchActive(boo);
	}
	private void addTooth(int i) {
		Node nodeB = outlineModel.getNode(i);
		// Neighbour indices wrap around the loop; for tooth 1 the neighbours are nodes
		// numOutlineNodes-1, 0, 2 and 3.
		Node nodeA2 = outlineModel.getNode((i - 2 + numOutlineNodes) % numOutlineNodes);
		Node nodeA1 = outlineModel.getNode((i - 1 + numOutlineNodes) % numOutlineNodes);
		Node nodeC1 = outlineModel.getNode((i + 1) % numOutlineNodes);
		Node nodeC2 = outlineModel.getNode((i + 2) % numOutlineNodes);
		// The tip node links to the tooth's node and two neighbours on each side, and only tips
		// are made collideable, so collisions happen tip against tip.
		Node toothTipNode = outlineModel.addNodeToWeb(0, 0, 0, new CustomArray<Node>(new Node[] {nodeA2, nodeA1, nodeB, nodeC1, nodeC2}));
		toothTipNode.velDrag = 0.8;
		outlineModel.makeNodeCollideable(toothTipNode);
		NodeConnector bTipConnector = NodeSystem.getConnectorBetween(outlineModel, nodeB, toothTipNode);
		bTipConnector.stretchK = 0.1;
		bTipConnector.compressK = 0.05;
		// Each tooth anchor is tied only to its tip, by a weak connector with stretchK 0.05.
		// updateOutlineNodes puts it at the tip's position.
		Node toothAnchor = outlineModel.addNodeToWeb(0, 0, 0, new CustomArray<Node>(new Node[] {toothTipNode}));
		toothAnchor.velDrag = 0;
		NodeConnector anchorConnector = NodeSystem.getConnectorBetween(outlineModel, toothAnchor, toothTipNode);
		anchorConnector.stretchK = 0.05;
		outlineModel.connectNodes(nodeB, nodeA1);
		outlineModel.connectNodes(nodeB, nodeC1);
		BezierPathPoint tipPoint = new BezierPathPoint();
		BezierPathPoint basePoint = new BezierPathPoint();
		BezierPath toothSpine = new BezierPath(new CustomArray<BezierPathPoint>(new BezierPathPoint[] {basePoint, tipPoint}));
		ToothRender toothRender = new ToothRender(NUM_TOOTH_SEGS, i);
		// The tooth sits half a node back along the loop from node i; with 20 outline nodes, tooth
		// 5 gets frac (5 - 0.5) / 20 = 0.225.
		double frac = (i - 0.5) / numOutlineNodes;
		ToothData toothData = new ToothData(i, toothAnchor, nodeB, toothTipNode, frac, toothSpine, toothRender, toothNodeRad);
		toothDatas.push(toothData);
		innerShell.addChild(toothRender);
	}
	private void updateOutlineNodes() {
		int i = 0;
		BezierPathPoint pt;
		CustomArray<BezierPathPoint> sourcePts = outlineGuideBezier.getSourcePoints();
		int ptCount = sourcePts.getLength();
		Node node;
		Node anchor;
		// i tracks k, which assumes the guide still has one source point per outline node, as
		// created in initializeMouth.
		for (int k = 0; k < ptCount; k++) {
			pt = sourcePts.get(k);
			node = outlineModel.getNode(i);
			node.setPos(pt.x, pt.y);
			anchor = anchorNodes.get(i);
			anchor.setPos(pt.x, pt.y);
			i++;
		}
		NodeSystem.updateBezierLoopFromNodeArray(outlinePath, outlineModel.nodes);
		_outlinePts.processPoints(outlinePath);
		int ll = toothDatas.getLength();
		ToothData toothData;
		double iVal, frac;
		int indx;
		Node toothNode, toothAnchor;
		PointAnglePair ptAng;
		for (int n = 0; n < ll; n++) {
			toothData = toothDatas.get(n);
			indx = toothData.index;
			iVal = indx - 0.5;
			frac = iVal / numOutlineNodes;
			// The tip goes toothExt (25) units from the path point at angle ang - π/2. With ang =
			// 0 that is straight up, at (x, y - 25).
			ptAng = outlinePath.getPointAndAngleAtFrac(frac);
			toothNode = toothData.tipNode;
			toothAnchor = toothData.anchorNode;
			toothNode.setPos(
				ptAng.pt.x + Math.cos(ptAng.ang - Math.PI / 2) * toothExt,
				ptAng.pt.y + Math.sin(ptAng.ang - Math.PI / 2) * toothExt
			);
			toothAnchor.setPos(toothNode.x, toothNode.y);
		}
		// This runs after every outline, anchor and tip node has been moved, so the reset sees the
		// final positions.
		outlineModel.resetAllConnectorLengths();
	}
	public void setPalette(Palette pal) {
		_innerColor = pal.getColor("inner");
		_sideColor = pal.getColor("side");
		_toothColors = new IntArray(pal.getColor("teethA"), pal.getColor("teethB"));
		_lipColor = pal.getColor("bg");
		_tongueColorLight = pal.getColor("tongue.light");
		_tongueColorDark = pal.getColor("tongue.dark");
		tongueRender.setColors(_tongueColorDark, _tongueColorLight);
		// teeth
		int i = 0;
		int toothCount = toothDatas.getLength();
		ToothData toothData;
		for (int k = 0; k < toothCount; k++) {
			toothData = toothDatas.get(k);
			// Colours alternate by list position: even teeth take teethA as their first colour and
			// odd teeth take teethB.
			toothData.setPaletteAndSpeckSide(_toothColors.get(i % 2), _toothColors.get(1 - i % 2), i < 5 ? -1 : 1);
			i++;
		}
	}
	public void step() {
		outlineModel.step();
		tongueModel.step();
		tongueAnchorWeb.step();
		// The physics runs first, so the path and all drawing below use this step's node
		// positions.
		NodeSystem.updateBezierLoopFromNodeArray(outlinePath, outlineModel.nodes);
		_outlinePts.processPoints(outlinePath);
		PointArray pts = _outlinePts.getPoints();
		// The side-colour rectangle covers the bounding box of the sampled outline and is drawn
		// beneath innerShape.
		Bounds bnds = new Bounds();
		bnds.clear();
		CGPoint pt;
		int ptCount = pts.getLength();
		for (int k = 0; k < ptCount; k++) {
			pt = pts.get(k);
			bnds.integratePoint(pt);
		}
		Graphics fg = fill.graphics;
		fg.clear();
		fg.beginFill(_sideColor);
		fg.drawRect(bnds.getX(), bnds.getY(), bnds.getWidth(), bnds.getHeight());
		fg.endFill();
		Graphics ig = innerShape.graphics;
		ig.clear();
		ig.beginFill(_innerColor);
		DrawUtil.drawPointChain(ig, pts);
		ig.endFill();
		Graphics gm = maskShape.graphics;
		gm.clear();
		gm.beginFill(0);
		DrawUtil.drawPointChain(gm, pts);
		gm.endFill();
		Graphics gl = _lipLayer.graphics;
		gl.clear();
		gl.lineStyle(1, _lipColor);
		DrawUtil.drawPointChain(gl, pts);
		gl.endFill();
		int numTeeth = toothDatas.getLength();
		ToothData toothData;
		for (int n = 0; n < numTeeth; n++) {
			toothData = toothDatas.get(n);
			// Each tooth takes its position from the freshly rebuilt outlinePath, the inset set by
			// setFadeIn and the base width from the cap bezier.
			toothData.update(outlinePath, _toothInset);
			toothData.render(toothBaseWidth);
		}
		tongueRender.render();
		// The tongue sound volume is the total chain speed times 0.05, passed through zeroToOne,
		// with a threshold of 0.1.
		Globals.rollingSoundWithThreshold("mouth.tongue.move", Globals.zeroToOne(Point2d.getMag(tongueModel.getTotalVel()) * TONGUE_MOTION_MOD), 0.1);
		// pickups
		CustomArray<TouchTracker> pickups = outlineModel.pickupTouches;
		int i = 0;
		int pickupCount = pickups.getLength();
		for (int p = 0; p < pickupCount; p++) {
			// Each touch currently holding outline nodes plays the tug sound on its own channel,
			// numbered from 0 in list order.
			Globals.rollingSoundWithChannel("mouth.tooth.tug", Point2d.getMag((pickups.get(p)).getVel()) * TOOTH_MOTION_MOD, i++);
		}
		// The pairs from this step become the previous pairs for the next step's onTeethCollide,
		// and the current list is then emptied.
		_lastCollisionPairs.setLength(0);
		CustomArray<Node> pair;
		int pairCount = _toothCollisionPairs.getLength();
		for (int k = 0; k < pairCount; k++) {
			pair = _toothCollisionPairs.get(k);
			_lastCollisionPairs.push(pair);
		}
		_toothCollisionPairs.setLength(0);
	}
	public void setFadeIn(double frac) {
		_toothInset = TOOTH_INSET_INIT * (1 - frac) + TOOTH_INSET_END * frac;
		innerShape.setX(INNERSHAPE_OFFSET_INIT * (1 - frac) + INNERSHAPE_OFFSET_END * frac);
		double scl = INNERSHAPE_SCALE_INIT * (1 - frac) + INNERSHAPE_SCALE_END * frac;
		innerShape.setScaleX(scl);
		innerShape.setScaleY(scl);
		toothCapBezier.setProg(frac);
		int iA, iB;
		double frac2;
		CGPoint bezPt;
		// The cap is mirrored. For sample n, slot n + 24 gets (-y, -x) and slot 23 - n gets (-y,
		// x), so n = 0 fills slots 24 and 23.
		for (int n = 0; n < NUM_CAP_POINTS; n++) {
			iA = n + NUM_CAP_POINTS;
			iB = NUM_CAP_POINTS - 1 - n;
			frac2 = n / (double)NUM_CAP_POINTS;
			bezPt = toothCapBezier.getPointAtFrac(frac2);
			toothCapPoints.set(iA, Point2d.getTempPoint(-bezPt.y, -bezPt.x));
			toothCapPoints.set(iB, Point2d.getTempPoint(-bezPt.y, bezPt.x));
		}
		// The base width is the negated x of the cap bezier's first point after setProg, so it
		// changes as the fade progresses.
		toothBaseWidth = -toothCapBezier.getPoint(0).x;
		int toothCount = toothDatas.getLength();
		ToothData toothData;
		for (int k = 0; k < toothCount; k++) {
			toothData = toothDatas.get(k);
			// The second argument is true only when frac is exactly 1.
			toothData.toothRender.updateShape(toothCapPoints, frac == 1);
			toothData.toothRender.setFadeIn(frac);
		}
		// The guide bezier is advanced before updateOutlineNodes reads its source points to place
		// the nodes.
		outlineGuideBezier.setProg(frac);
		updateOutlineNodes();
	}
}
