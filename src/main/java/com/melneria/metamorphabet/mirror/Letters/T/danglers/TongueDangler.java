/*
 * Draws a tongue that hangs from the tip of a tree branch, as a filled outline projected from 3D
 * and driven by a four-node physics chain. buildForm creates the chain, an empty spine bezier, and
 * the spine and edge points, one per sample of a width path read from data. Each stepForm pins the
 * chain's first two nodes to the branch tip, sways the local rotation, steps the physics and
 * refits the spine bezier. renderForm then samples that bezier to place the points and fills the
 * outline, then adds gleam and dimple marks. Dragging the chain plays stretch sounds and pushes
 * its motion back into the branch tip.
 */
package com.melneria.metamorphabet.mirror.Letters.T.danglers;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.T.TreeDangler;
import com.melneria.metamorphabet.mirror.Letters.T.danglers.tongue.TongueSurfaceMark;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDrawUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.Node;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.NodeChain;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.NodeConnector;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.NodeSystem;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;
import com.melneria.metamorphabet.mirror.util.touch.touchDepthHandlers.TouchDepthHandler;

public class TongueDangler extends TreeDangler {

	private ThreeDeePoint _aPt;
	private int _baseColor;
	private ThreeDeeTransform _localTransform;
    /**
     * Phase that grows by 0.003 each stepForm and is fed through an S-curve to sway the tongue's
     * rotation.
     */
    double oscVal;

	private Shape drawShape;

    private CGPoint regPos;

	NodeChain spineNodeChain;
	/**
	 * Number of samples along the tongue, equal to the width path's distribution points; every
	 * per-sample array has this length.
	 */
	private int NUM_SPINE_POINTS;
	BezierPath bezSpine;
	CustomArray<ThreeDeePoint> spinePoints;
	/**
	 * The right array is stored in reverse, so spine sample n pairs with right index
	 * NUM_SPINE_POINTS - n - 1, and the left array followed by the right one traces the outline
	 * once around.
	 */
	private CustomArray<ThreeDeePoint> edgePointsLeft;
	private CustomArray<ThreeDeePoint> edgePointsRight;

    private TongueSurfaceMark gleam;
    private TongueSurfaceMark dimple;
	/**
	 * Per-sample half-width and fraction of tongue length (0 to 1), both read from the width path.
	 */
	private FloatArray widthVals;
	private FloatArray lengthProgs;

	private ThreeDeePoint _tongueBase;

    private double tonguePinX;

    public TongueDangler() {
		// Setup runs only for this exact class, so a subclass must call initializeTongueDangler
		// from its own constructor.
		if (getClass() == TongueDangler.class) {
			initializeTongueDangler();
		}
	}
	
	protected void initializeTongueDangler() {
		super.initializeTreeDangler();

        oscVal = 0;

	}
	
	@Override
	protected void buildForm() {
		drawShape = new Shape();
		container.addBgClip(drawShape, 0);

		// Fixes the drawing origin at the branch tip as it is at build time; renderForm measures
		// positions relative to this point.
		regPos = Point2d.match(regPos, _attachBranch.getTipNode().toPoint());
		drawShape.setX(regPos.x);
		drawShape.setY(regPos.y);
		_aPt = new ThreeDeePoint(null, 0, 2000, 0);
		_aPt.perspex = _aPt.y;
		_aPt.locate();
        _tongueBase = new ThreeDeePoint(_aPt);

		_localTransform = new ThreeDeeTransform();

        tonguePinX = 70; //distance of the second pinned node from the base of the tongue
		spineNodeChain = new NodeChain();
        spineNodeChain.addNodeToEndOfChain(0, 0, 0);
        spineNodeChain.addNodeToEndOfChain(tonguePinX, 0, 0);
		spineNodeChain.addNodeToEndOfChain(165, -60, 0);
		spineNodeChain.addNodeToEndOfChain(200, -145, 0);
		// The rest shape runs along +x and curls toward -y; rotating by pi turns it to run along
		// -x and curl toward +y before it is moved to the tip.
		spineNodeChain.rotateNodes(Math.PI);
		spineNodeChain.shiftNodes(regPos.x, regPos.y);
		spineNodeChain.fuseCurlAngles();
		spineNodeChain.setDefaultPhysics();
		spineNodeChain.setDefaultGrav(0);
		
		//make bezier for spine points
		//could make these calcs once and re-use
		bezSpine = NodeSystem.getEmptyBezierPathForNumNodes(spineNodeChain.numNodes);

		edgePointsLeft = new CustomArray<>();
		edgePointsRight = new CustomArray<>();
		BezierPath widthBez = DataManager.getWeightedBezierPath("T_tongue", "width");
		// Scales the width path so its last x is 1, turning x into a fraction of length; the gleam
		// and dimple paths reuse this factor so they line up. For example, a last x of 250 gives a
		// factor of 0.004.
		double bezScl = 1.0 / widthBez.getLastPoint().x;
		widthBez.scalePointsX(bezScl);
		NUM_SPINE_POINTS = widthBez.totalDistroPoints();

		spinePoints = new CustomArray<>();
		lengthProgs = new FloatArray();
		widthVals = new FloatArray();
		for (int n = 0; n < NUM_SPINE_POINTS; n++) {
			ThreeDeePoint spinePt = new ThreeDeePoint(_tongueBase);
			spinePoints.set(n, spinePt);
			CGPoint pt = widthBez.getPointAtDistroIndex(n, true);
			edgePointsLeft.set(n, new ThreeDeePoint(spinePt));
			// Inserting at the front builds the right side in reverse order.
			edgePointsRight.splice(0, 0, new ThreeDeePoint[]{new ThreeDeePoint(spinePt)});

			lengthProgs.set(n, pt.x);
			widthVals.set(n, pt.y);
		}
		
		_baseColor = _palette.getColor("base");

        spineNodeChain.configTouch(container, new TouchInterface(new Invoker(container,
                "hitTestPoint", false, 3), TouchDepthHandler.maxDepth));
        // The chain's handler starts reserved. Its release calls onNodeChainRelease, which plays
        // the release sound at the current stretch volume.
        spineNodeChain.getTouchHandler().setReserve(true);
        spineNodeChain.setTouchCallbacks(null, new Invoker(this, "onNodeChainRelease", false, 1));

		BezierPath gleamPath = DataManager.getWeightedBezierPath("T_tongue", "gleam");
		gleamPath.scalePointsX(bezScl);
		gleam = new TongueSurfaceMark(_tongueBase, gleamPath, _palette.getColor("gleam"), 1.0);
		
		BezierPath dimplePath = DataManager.getWeightedBezierPath("T_tongue", "dimple");
		dimplePath.scalePointsX(bezScl);
		dimple = new TongueSurfaceMark(_tongueBase, dimplePath, _bgColor, 0.25);
	}

    private void onNodeChainRelease(Node n) {
        Globals.fireSoundWithVol("tongue.release", getStretchVal());
    }
	
	@Override
	protected void setFormVisible(boolean boo) {
		drawShape.setVisible(boo);
	}

	@Override
	protected void setFormTint(int branchColor, double prog) {}
	
	@Override
	protected void setFormScale(double growScl) {
		// Edge points sit at minus or plus the width from the spine in y, scaled by an S-curve of
		// growth. The left side takes negative y and the right positive, with the right index
		// mirrored to match sample n.
		double curveScl = Curves.scurve(growScl);
		for (int n = 0; n < NUM_SPINE_POINTS; n++) {
			double wVal = widthVals.get(n);
			edgePointsLeft.get(n).y = -wVal * curveScl;
			edgePointsRight.get(NUM_SPINE_POINTS - n - 1).y = wVal * curveScl;
		}
	}
	
	@Override
	protected void stepForm() {
		Node baseNode = _attachBranch.getTipNode();
		double tipAng = _attachBranch.getTipAngle();

        oscVal += 0.003;
        double oscRange = (Math.PI / 32);
        // The angle stays within oscRange (pi/32) of a fixed base angle, following the S-curve of
        // the advancing oscVal.
        double roteAng = 0.9817477042468103 + -oscRange + (Curves.scurve(oscVal) * oscRange * 2);
        // The vertical part of the second pin's offset is scaled by the cosine of the rotation, so
        // it flattens as the tongue turns further.
        double xSquish = Math.abs(Math.cos(roteAng));
		
		//pin first node of spine to tip of the attached branch

        spineNodeChain.getFirstNode().setPin(baseNode.toPoint());
        // With node 0 on the tip and node 1 pinned tonguePinX along the tip angle, only the nodes
        // after them swing freely.
        spineNodeChain.getNode(1).setPin(Point2d.getTempPoint(baseNode.x + (tonguePinX * Math.cos(tipAng)),
                baseNode.y + (tonguePinX * Math.sin(tipAng) * xSquish)));

        _localTransform.reset();
        _localTransform.insertRotation(
                Globals.roteZ(roteAng));

		spineNodeChain.step();
        if (spineNodeChain.getIsDragging()) {
            Globals.rollingSoundWithThreshold("tongue.stretch", getStretchVal(), 0.015);
        }
		// The bezier is refit from the stepped nodes and normalized so renderForm can sample it by
		// fraction of length.
		NodeSystem.updateBezierPathFromNodeArray(bezSpine, spineNodeChain.nodes);
		bezSpine.initNormalize();
		
	}

    private double getStretchVal() {
        double stretchAmt = 0;
        CustomArray<NodeConnector> connectorArray = spineNodeChain.connectors;
        int connectorCount = connectorArray.getLength();
        for (int i = 0; i < connectorCount; i ++) {
            NodeConnector connector = connectorArray.get(i);
            // Sums how far each connector is stretched past its rest distance. For example, a
            // total of 150 becomes 0.5 after dividing by 300.
            stretchAmt += (connector.stretchDist - connector.baseDist);
        }
        return Globals.zeroToOne(stretchAmt / 300);
    }

    @Override
    protected void transferDragFromHandler(TouchHandler th) {
        //pass dragging from nodesystem to tip of tree (ignoring root nodes)

        super.transferDragFromHandler(th);

        CGPoint totalForce = Point2d.getTempPoint();
        int numNodes = spineNodeChain.numNodes;
        // Nodes 0 and 1 are pinned, so only the free nodes contribute. With four nodes, the sum of
        // two velocities is scaled by 1/2 * 0.5, which is half their average.
        for (int n = 2; n < numNodes; n++) {
            totalForce = Point2d.add(totalForce, spineNodeChain.getNode(n).getVel());
        }

        totalForce = Point2d.scale(totalForce, (1.0 / (numNodes - 2)) * 0.5);

        CGPoint tipVel = _attachBranch.getTipNode().getVel();
        // The force is the gap between that target and the tip's current velocity, pulling the
        // branch tip toward the tongue's motion.
        _attachBranch.getTipNode().addForce(
                Point2d.getTempPoint(totalForce.x - tipVel.x, totalForce.y - tipVel.y));

    }

	@Override
	protected void renderForm() {
		drawShape.graphics.clear();
		
		Node fNode = spineNodeChain.getFirstNode();

		// Maps the first node's screen offset from regPos into 3D: screen x becomes x and screen y
		// becomes -z.
		_tongueBase.x = fNode.x - regPos.x;
		_tongueBase.z = -(fNode.y - regPos.y);
		_tongueBase.locate();

		double growScl = Curves.scurve(_growCounter.getProg());
		
		for (int n = 0; n < NUM_SPINE_POINTS; n++) {
			ThreeDeePoint spinePt = spinePoints.get(n);
			double normProg = lengthProgs.get(n);
			CGPoint pos = bezSpine.getNormalizedPointAtFrac(normProg);
			// Each sample is the spine point at its length fraction, measured from the first node,
			// shrunk by the growth scale, with screen y again flipped into -z.
			spinePt.setCoords((pos.x - fNode.x) * growScl, 0, -((pos.y - fNode.y) * growScl));
			spinePt.customLocate(_localTransform);
			edgePointsLeft.get(n).customLocate(_localTransform);
			edgePointsRight.get(NUM_SPINE_POINTS - n - 1).customLocate(_localTransform);
		}
		
		// The stroke is the branch tip's diameter scaled by the base's depth, so the outline's
		// edge matches the branch thickness where they meet.
		double lw = _attachBranch.getTipRad() * 2 * _tongueBase.depth;
		drawShape.graphics.beginFill(_baseColor);
		drawShape.graphics.lineStyle(lw, _baseColor);

		// The left side followed by the reversed right side makes one closed outline.
		ThreeDeeDrawUtil.renderPath(drawShape.graphics, edgePointsLeft);
		ThreeDeeDrawUtil.renderPath(drawShape.graphics, edgePointsRight, false);
		drawShape.graphics.lineStyle();

		gleam.updateAndRender(drawShape.graphics, bezSpine, _localTransform, _attachBranch.getTipRad(), growScl, fNode);
		dimple.updateAndRender(drawShape.graphics, bezSpine, _localTransform, _attachBranch.getTipRad(), growScl, fNode);
	}

    @Override
    public void setTouchActive(boolean boo) {
        super.setTouchActive(boo);
        spineNodeChain.setTouchActive(boo);
    }

    @Override
    protected void onTipTouch(TouchTracker touch) {
        super.onTipTouch(touch);
        //now not reserved and can be dragged
        _touchHandler.setReserve(false);
    }

    @Override
    protected void onRelease(TouchTracker tt) {
        //release sound is fired from onNodeChainRelease
    }

    @Override
    public void setSoundEventName(String tag) {
        // Ignores tag; the intro event name is always tongue.release.
        _introEventName = "tongue.release";
    }
	
}
