/*
 * Poses a two-dimensional ostrich each frame from Bezier guide shapes, a walk cycle, a behavior
 * manager and two touch springs. initializeOstrichModel reads the guide paths into offsets and
 * builds a five-node spring chain for the neck. configTouch must then run before step or
 * getHipCenter, since both use the touch springs it creates. Each step moves the hips by walk
 * position, bob and drag, and eases the body tilt toward the head. It then pins the neck's root
 * nodes to the tilted body and its last node behind the head, relaxes the chain, and rebuilds the
 * head outline and the hip, knee and ankle points of the legs. Getters expose these results, and
 * the collision methods report body and head contact data for the ball.
 */
package com.melneria.metamorphabet.mirror.Letters.O.ostrich;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.mirror.Letters.O.OrangeRollModel;
import com.melneria.metamorphabet.mirror.Letters.O.ostrich.gesture.OstrichBehaviorManager;
import com.melneria.metamorphabet.mirror.ThreeDee.touch.CoordTranslator3DRoteZPlane;
import com.melneria.metamorphabet.mirror.shared.UI.TouchSpringHandler2d;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.creature.LimbUtil;
import com.melneria.metamorphabet.mirror.shared.creature.walk.walkModel2D.WalkModel2D;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.Node;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.NodeConnector;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.NodeWeb;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierUtil;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.counters.SoftCounter;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class OstrichModel {

    private BezierPath _headBaseOutline;
    private BezierPath _headOutline;
    /**
     * Offset of the neck's body joint from the hip and, on the next line, that joint's offset to
     * the neck base; both are stored untilted and rotated by _bodyTilt in step.
     */
    private CGPoint _neckConnectOffsetFromHip;
    CGPoint _neckBaseOffsetFromConnect;

    private Vector2d _neckToBodyConnectPos;
    private Vector2d _neckBasePos;
    private CustomArray<Vector2d> _neckNodes; // 0: _neckToBodyConnectPos, 1: _neckBasePos, 2: _neckHingePosA, 3: _neckHingePosB, 4: _neckAnklePos, 5: _neckToHeadConnectPos

    /**
     * Neck hinge points, copied each step from chain nodes 2 and 3 after the chain has stepped.
     */
    private Vector2d _neckHingePosA;
    private Vector2d _neckHingePosB;
    private Vector2d _neckAnklePos;
    private Vector2d _neckToHeadConnectPos;

    /**
     * The head center sits headTipOffset behind the tip along the head's angle; together the two
     * points set the outline's rotation and getHeadRote.
     */
    private Vector2d _headCenterPos;
    private Vector2d _headTipPos;

    PointArray hipPoints;
    PointArray kneePoints;
    PointArray anklePoints;
    CustomArray<PointAnglePair> feetPosAngs;

    WalkModel2D walkModel;

    private double _scl;
    /**
     * _centerRad is the body collision radius and, less _centerZOffset, how far the body center
     * lies from the hip center, perpendicular to the tilt.
     */
    private double _centerRad;
    private double _centerZOffset;
    private double _bodyBob;
    private double _bodyTilt;
    /**
     * Last point of the neck guide, used only to derive _baseRaisedPos.
     */
    private PointAnglePair _baseHeadPos;
    CGPoint _hipOffsetFromGround;

    private static final double LEG_SPACING = 16;

    /**
     * Raised head pose with a -π/8 angle, kept unshifted; _raisedPos is rebuilt from it each step
     * and is the same object handed to the behavior manager.
     */
    private PointAnglePair _baseRaisedPos;
    private PointAnglePair _raisedPos;

    /**
     * Head spacings scaled by _scl: tip to center, center to neck connection, and connection to
     * neck ankle. step reblends headTipOffset and headAnkleOffset from the raise strength, so the
     * values set at init only last until the first step.
     */
    private double headConnectOffset;
    private double headTipOffset;
    private double headAnkleOffset;
    /**
     * legSegLength is the thigh and shin length for the knee solve, ankleLength the rise from foot
     * to ankle, and neckSegLength the unit for all neck connector rest lengths.
     */
    double legSegLength;
    private double ankleLength;
    private double neckSegLength;

    SoftCounter _strideFactorCounter;

    private TouchHandler _bodyTouchHandler;
    private TouchHandler _headTouchHandler;
    private TouchSpringHandler2d bodyTouchSpring;
    private TouchSpringHandler2d headTouchSpring;

    private OstrichBehaviorManager _behaviorManager;

    private OrangeRollModel _ballRollModel;
    BezierGroup headBezierGroup;
    /**
     * Neck spring chain: nodes 0 and 1 are pinned to the body, node 4 is placed behind the head,
     * and nodes 2 and 3 are left to the connectors.
     */
    NodeWeb neckNodeChain;
    private NodeConnector rootConnector;

    public OstrichModel() {

    }

    /**
     * For a subclass instance nothing is set here, so its fields stay unset until
     * initializeOstrichModel is called.
     */
    public OstrichModel(final double scl, final double formScl, final double centerRad, final double centerZOffset, final double initX, final OrangeRollModel ballRollModel) {
        if (this.getClass() == OstrichModel.class) {
            initializeOstrichModel(scl, formScl, centerRad, centerZOffset, initX, ballRollModel);
        }
    }

    /**
     * Must run before step. Guide groups are fetched from DataManager by name; the head group is
     * scaled by _scl times formScl, while the body guide uses _scl alone.
     */
    protected void initializeOstrichModel(final double scl, final double formScl, final double centerRad, final double centerZOffset, final double initX, final OrangeRollModel ballRollModel) {
        _scl = scl;
        _centerRad = centerRad;
        _centerZOffset = centerZOffset;
        _bodyBob = 0;
        _bodyTilt = 0;

        headConnectOffset = 10 * _scl;
        headAnkleOffset = 8 * _scl;
        headTipOffset = 30 * _scl;
        legSegLength = 60 * _scl;
        ankleLength = 15 * _scl;
        neckSegLength = 53 * _scl;

        final BezierGroup bezGuide = DataManager.getBezierGroup("O_ostrich");
        headBezierGroup = DataManager.getBezierGroup("O_ostrichHead");

        bezGuide.scalePoints(_scl);
        headBezierGroup.scalePoints(_scl * formScl);

        // Scaling and then flipping Y reverses the guide's vertical axis, and every offset derived
        // below is taken after this flip.
        bezGuide.scalePointsY(-1);
        headBezierGroup.scalePointsY(-1);

        final BezierPath neckGuide = bezGuide.getPath("neck");
        final BezierPath legGuide = bezGuide.getPath("leg");

        // The leg path's first point serves as the hip offset, and its last point as the resting
        // position for both feet.
        _hipOffsetFromGround = Point2d.match(_hipOffsetFromGround, legGuide.getPoint(0).toPoint());

        final CGPoint footPos = legGuide.getPoint(legGuide.numPoints-1).toPoint();
        _baseHeadPos = new PointAnglePair(neckGuide.getPoint(neckGuide.numPoints-1).toPoint(), 0);
        _headBaseOutline = headBezierGroup.getPath("beak");
        // The working outline is a clone so that step can restore it from the untouched base each
        // frame; the initX shift here only places it until the first step.
        _headOutline = _headBaseOutline.cloneThis();
        _headOutline.shiftPoints(0, initX);
        // Example: neck guide point 0 at (30, -100) with the hip at (0, -120) gives a connect
        // offset of (30, 20). Neck guide point 1 at (40, -130) then gives a base offset of (40,
        // -130) minus (30, -100), which is (10, -30).
        _neckConnectOffsetFromHip = Point2d.match(_neckConnectOffsetFromHip, Point2d.subtract(neckGuide.getPoint(0).toPoint(), _hipOffsetFromGround));
        _neckBaseOffsetFromConnect = Point2d.match(_neckBaseOffsetFromConnect, Point2d.subtract(neckGuide.getPoint(1).toPoint(), Point2d.add(_neckConnectOffsetFromHip, _hipOffsetFromGround)));

        _neckToBodyConnectPos = new Vector2d();
        _neckBasePos = new Vector2d();
        _neckHingePosA = new Vector2d();
        _neckHingePosB = new Vector2d();
        _neckAnklePos = new Vector2d();
        _neckToHeadConnectPos = new Vector2d();
        _headCenterPos = new Vector2d();
        _headTipPos = new Vector2d();

        // These are the same Vector2d objects as the fields above. step writes into them field by
        // field rather than replacing them, so the collection returned by getNeckNodes follows
        // each step.
        _neckNodes =
            new CustomArray<>(
                new Vector2d[]{_neckToBodyConnectPos, _neckBasePos, _neckHingePosA, _neckHingePosB, _neckAnklePos, _neckToHeadConnectPos}
            );

        neckNodeChain = new NodeWeb();
        neckNodeChain.setDefaultPhysics();
        neckNodeChain.setDefaultVelDrag(0.85);
        neckNodeChain.setDefaultCompressK(0.1);
        neckNodeChain.setDefaultStretchK(0.5);
        final CGPoint neckBase = neckGuide.getPoint(0).toPoint();
        // Each node after the first is added with the previous node as its link, and the code
        // below treats connectors 0 to 3 as those consecutive links. The start positions are rough
        // offsets from the guide's neck root, shifted by initX, and the pins and springs pull them
        // into place.
        neckNodeChain.addNodeToWeb(neckBase.x + initX + 10, neckBase.y, 0);
        neckNodeChain.addNodeToWeb(neckBase.x + initX + 50, neckBase.y, 0, new CustomArray<Node>(new Node[]{neckNodeChain.getNode(0)}));
        neckNodeChain.addNodeToWeb(neckBase.x + initX + 80, neckBase.y + 110, 0, new CustomArray<Node>(new Node[]{neckNodeChain.getNode(1)}));
        neckNodeChain.addNodeToWeb(neckBase.x + initX + 100, neckBase.y + 180, 0, new CustomArray<Node>(new Node[]{neckNodeChain.getNode(2)}));
        neckNodeChain.addNodeToWeb(neckBase.x + initX + 50, neckBase.y + 150, 0, new CustomArray<Node>(new Node[]{neckNodeChain.getNode(3)}));


        final double lengthFracA = 0.6;
        final double lengthFracB = 0.6;
        final double lengthFracC = 0.6;

        neckNodeChain.getConnector(0).baseDist = Globals.pyt(_neckBasePos.x - _neckToBodyConnectPos.x, _neckBasePos.y - _neckToBodyConnectPos.y);
        // 0.6 is one end of the 0.75 to 0.6 range that step reblends these three connectors over
        // each frame.
        neckNodeChain.getConnector(1).baseDist = neckSegLength * lengthFracA;
        neckNodeChain.getConnector(2).baseDist = neckSegLength * lengthFracB;
        neckNodeChain.getConnector(3).baseDist = neckSegLength * lengthFracC;

        // Extra connectors skip one node each (0 to 2, 1 to 3, 2 to 4) and rest at a full
        // neckSegLength, which resists folding at the middle node. The root brace has its stretch
        // constant zeroed, so only its compression constant acts; the other two keep half the
        // default stretch constant.
        rootConnector = neckNodeChain.connectNodes(neckNodeChain.getNode(0), neckNodeChain.getNode(2));
        rootConnector.baseDist = neckSegLength;
        rootConnector.compressK = 1;
        rootConnector.stretchK = 0;
        NodeConnector connectorA = neckNodeChain.connectNodes(neckNodeChain.getNode(1), neckNodeChain.getNode(3));
        connectorA.baseDist = neckSegLength;
        connectorA.stretchK /= 2;
        NodeConnector connectorB = neckNodeChain.connectNodes(neckNodeChain.getNode(2), neckNodeChain.getNode(4));
        connectorB.baseDist = neckSegLength;
        connectorB.stretchK /= 2;

        // Both feet start at the guide's foot point, and step updates each pair's point from the
        // walk model.
        feetPosAngs =
                new CustomArray<>(
                        new PointAnglePair[]{new PointAnglePair(footPos, 0), new PointAnglePair(footPos, 0)}
                );

        anklePoints = new PointArray(Point2d.getTempPoint(), Point2d.getTempPoint());
        kneePoints = new PointArray(Point2d.getTempPoint(), Point2d.getTempPoint());
        hipPoints = new PointArray(Point2d.getTempPoint(), Point2d.getTempPoint());

        walkModel = new WalkModel2D(_scl, 0, 60, -22, 0.8, 1);
        _strideFactorCounter = new SoftCounter(30, 0.1, 0.9);
        _strideFactorCounter.setProg(1);

        // On phones the raised head target moves 75 in x and -50 in y, in the same units as the
        // scaled guide points.
        double headOffsetForScreenY = 0;
        double headOffsetForScreenX = 0;
        if (Globals.isPhoneOrPod) {
            headOffsetForScreenY = -50;
            headOffsetForScreenX = 75;
        }

        _baseRaisedPos = new PointAnglePair(Point2d.getTempPoint(_baseHeadPos.pt.x + headOffsetForScreenX, _baseHeadPos.pt.y + headOffsetForScreenY), -Math.PI * 0.125);
        _raisedPos = PointAnglePair.make();

        // _raisedPos is the object given to OstrichBehaviorManager below, and step resets and
        // reshifts it in place each frame instead of replacing it.
        _raisedPos.match(_baseRaisedPos);
        _raisedPos.shiftX(initX);

        _behaviorManager = new OstrichBehaviorManager(scl, initX, ballRollModel, _raisedPos);
        _ballRollModel = ballRollModel;
    }

    /**
     * Callbacks are bound by method name through Invoker, so renaming onBodyTouch, onBodyRelease,
     * onHeadTouch or onHeadRelease would detach them. Both handlers share one coordinate
     * translator, and the two springs created here must exist before step runs.
     */
    public void configTouch(final CoordTranslator3DRoteZPlane touchTrans, final DisplayObject bodyObj, final DisplayObject headObj) {
        _bodyTouchHandler = new TouchHandler(bodyObj, TouchInterface.fromDispObj(bodyObj), new Invoker(this, "onBodyTouch", false, 1), new Invoker(this, "onBodyRelease", false, 1));
        _headTouchHandler = new TouchHandler(headObj, TouchInterface.fromDispObj(headObj), new Invoker(this, "onHeadTouch", false, 1), new Invoker(this, "onHeadRelease", false, 1));

        _bodyTouchHandler.setTranslator(touchTrans);
        _headTouchHandler.setTranslator(touchTrans);

        bodyTouchSpring = new TouchSpringHandler2d(0.1, 0.1, 0.9);
        headTouchSpring = new TouchSpringHandler2d(0.1, 0.1, 0.9);
    }

    /**
     * The body is reported as a circle of radius _centerRad around getBodyCenter.
     */
    public OstrichCollisionPoint getBodyCollisionPoint() {
        final OstrichCollisionPoint collidePt = new OstrichCollisionPoint();
        collidePt.pos = Point2d.match(collidePt.pos, getBodyCenter());
        collidePt.vel = Point2d.match(collidePt.vel, Point2d.getTempPoint());
        collidePt.rad = _centerRad;
        return collidePt;
    }
    /**
     * Finds the outline point nearest the ball, using the outline and head center from the last
     * step. Its velocity is estimated by undoing the head's last motion: the point's offset from
     * the head center is rotated back by the motion angle and moved back by the motion
     * translation, and the velocity is the current point minus that earlier position. Example:
     * offset (10, 0) from a head center at the origin, motion angle 0 and translation (2, 0) give
     * an earlier point (8, 0) and a velocity of (2, 0).
     */
    public OstrichCollisionPoint getHeadCollisionPointAndVelWithBall(final CGPoint ballPos) {
        final CGPoint headPt = _headOutline.getPointAtFrac(BezierUtil.getClosestFracToCoords(_headOutline, ballPos, 5, 5, false));
        final CGPoint baseHeadPos = getFinalHeadPos();
        final CGPoint relPtToHead = Point2d.subtract(headPt, baseHeadPos);
        final PointAnglePair headMotion = _behaviorManager.getHeadVel();
        final CGPoint ptVel = Point2d.subtract(headPt, Point2d.add(Point2d.subtract(Point2d.rotate(relPtToHead, -headMotion.ang), headMotion.pt), baseHeadPos));
        final OstrichCollisionPoint rtnData = new OstrichCollisionPoint();
        rtnData.pos = Point2d.match(rtnData.pos, headPt);
        rtnData.vel = Point2d.match(rtnData.vel, ptVel);
        rtnData.rad = 0;
        return rtnData;
    }
    /**
     * Runs one frame and returns whether the walk model reported a step. The order matters: walk
     * and behavior state advance first, then the body tilt and neck pins are taken from them, then
     * the chain is relaxed and its hinges read back, and finally the head outline and legs are
     * posed from the results.
     */
    public boolean step() {

        // The springs are stepped against their untouched anchors, the hip center without drag
        // offset and the behavior's head point; their getPos results are the offsets that
        // getHipCenter and getHeadAdjustedPos add.
        bodyTouchSpring.step(getBaseHipCenter());

        headTouchSpring.step(_behaviorManager.getHeadPos().pt);

        final double strideFactor = 1;
        walkModel.setStrideFactor(strideFactor);

        final boolean isStep = walkModel.step(_behaviorManager.getWalkVel());

        final double walkX = _behaviorManager.getWalkPos();

        final double headBob = -walkModel.getBobOsc(0.6) * 3;

        // Rebuilding from _baseRaisedPos before shifting keeps the walk and head-bob shifts from
        // accumulating across frames.
        _raisedPos.match(_baseRaisedPos);
        _raisedPos.shift(walkX, headBob);

        // The behavior manager receives a body center that still uses the previous frame's tilt
        // and bob, since both are updated later in this step. A pending reverse request flips the
        // walk direction once and is cleared by the check.
        _behaviorManager.step(getBodyCenter(), bodyTouchSpring.isDragging(), bodyTouchSpring.getPos().x);
        if (_behaviorManager.checkAndResetReverseFlag()) {
            walkModel.reverseDir();
        }

        final double headRaisedStrength = _behaviorManager.getHeadRaisedStrength();
        // The raise strength is eased through an S-curve. The neck ankle spacing, the three neck
        // link rest lengths (0.75 to 0.6 of neckSegLength), the chain's compression and damping,
        // and the head tip spacing all follow it.
        final double headRaisedProg = Curves.scurve(headRaisedStrength);

        headAnkleOffset = Globals.blendFloats(15, 11, headRaisedProg) * _scl;

        final double lengthFracA = Globals.blendFloats(0.75, 0.6, headRaisedProg);
        final double lengthFracB = Globals.blendFloats(0.75, 0.6, headRaisedProg);
        final double lengthFracC = Globals.blendFloats(0.75, 0.6, headRaisedProg);

        neckNodeChain.getConnector(1).baseDist = neckSegLength * lengthFracA;
        neckNodeChain.getConnector(2).baseDist = neckSegLength * lengthFracB;
        neckNodeChain.getConnector(3).baseDist = neckSegLength * lengthFracC;

        neckNodeChain.setDefaultCompressK(Globals.blendFloats(0.1, 0.5, Curves.easeIn(headRaisedProg)));
        neckNodeChain.setDefaultVelDampen(Globals.blendFloats(0.975, 0.95, Curves.easeIn(headRaisedProg)));

        headTipOffset = Globals.blendFloats(30, 10, Curves.easeIn(headRaisedProg)) * _scl;

        _bodyBob = -walkModel.getBobOsc(0.5) * 6;

        final double newBodyTilt = Globals.getAngleBetweenPoints(getHeadAdjustedPos().pt, getHipCenter()) / 2;

        // diffMax is π/32, so the tilt moves at most that much per frame; a target 0.3 radians
        // away is reached after four frames. The target is half the angle between the touched head
        // point and the hip center, and only the lower limit of -π/8 is enforced.
        final double diffMax = 0.0981747704246810387;
        final double diff = Globals.max(-diffMax, Globals.min(diffMax, Globals.getAngleDiff(newBodyTilt, _bodyTilt)));

        _bodyTilt += diff;
        if (_bodyTilt < -Math.PI * 0.125) {
            _bodyTilt = -Math.PI * 0.125;
        }

        // The neck's body joint and base are rebuilt from the untilted offsets rotated by the
        // current tilt, so they swing with the body about the hip center.
        final CGPoint hipCenter = getHipCenter();
        final CGPoint tiltedConnectOffset = Point2d.rotate(_neckConnectOffsetFromHip, _bodyTilt);
        final CGPoint tiltedNeckBaseOffset = Point2d.rotate(_neckBaseOffsetFromConnect, _bodyTilt);

        _neckToBodyConnectPos.x = hipCenter.x + tiltedConnectOffset.x;
        _neckToBodyConnectPos.y = hipCenter.y + tiltedConnectOffset.y;

        _neckBasePos.x = _neckToBodyConnectPos.x + tiltedNeckBaseOffset.x;
        _neckBasePos.y = _neckToBodyConnectPos.y + tiltedNeckBaseOffset.y;

        // The head is laid out backward from the tip. Example at scale 1 with the tip at (100, 0),
        // head angle 0, tip spacing 30, connect angle 0 and ankle spacing 15: the center is at
        // (70, 0), the connection at (60, 0) and the neck ankle at (45, 0).
        final PointAnglePair endCoords = getHeadAdjustedPos();
        final CGPoint headPos = Point2d.subtract(endCoords.pt, Point2d.makeWithLengthAndAng(headTipOffset, endCoords.ang));

        final double connectAng = _behaviorManager.getNeckToHeadConnectAngle();
        final CGPoint headConnectPos = Point2d.subtract(headPos, Point2d.makeWithLengthAndAng(headConnectOffset, connectAng));

        final CGPoint neckAnklePos = Point2d.subtract(headConnectPos, Point2d.makeWithLengthAndAng(headAnkleOffset, connectAng));

        _neckAnklePos.x = neckAnklePos.x;
        _neckAnklePos.y = neckAnklePos.y;

        _neckToHeadConnectPos.x = headConnectPos.x;
        _neckToHeadConnectPos.y = headConnectPos.y;

        // Nodes 0 and 1 are pinned to the body and the last node is placed directly at the neck
        // ankle, so the chain's free motion lies in nodes 2 and 3.
        neckNodeChain.getNode(0).setPin(_neckToBodyConnectPos.toPoint());
        neckNodeChain.getNode(1).setPin(_neckBasePos.toPoint());
        neckNodeChain.getNode(neckNodeChain.numNodes - 1).setPos(_neckAnklePos.x, _neckAnklePos.y);

        neckNodeChain.step();

        // Nudges hinges 2 and 3 toward the same side of their neighbours' line, so the neck keeps
        // bending one way.
        popNeckNode(2, 1);
        popNeckNode(3, 1);

        _neckHingePosA.x = neckNodeChain.getNode(2).x;
        _neckHingePosA.y = neckNodeChain.getNode(2).y;

        _neckHingePosB.x = neckNodeChain.getNode(3).x;
        _neckHingePosB.y = neckNodeChain.getNode(3).y;

        _headCenterPos.x = headPos.x;
        _headCenterPos.y = headPos.y;
        _headTipPos.x = endCoords.pt.x;
        _headTipPos.y = endCoords.pt.y;

        // Restoring from the base outline first stops rotations and shifts from piling up; the
        // rotation angle is the same one getHeadRote returns.
        _headOutline.matchState(_headBaseOutline);
        _headOutline.rotatePoints(Math.atan2(_headTipPos.y - _headCenterPos.y, _headTipPos.x - _headCenterPos.x));
        _headOutline.shiftPoints(_headCenterPos.x, _headCenterPos.y);

        final CGPoint roteFulcrum = getBodyCenter();

        // Both hips start at the hip center and are swung about the body center by the tilt;
        // LEG_SPACING is not applied here and is only reported through getLegSpacing.
        for (var n = 0; n < 2; n++) {
            final CGPoint footCoords = walkModel.getFootCoords(n);

            hipPoints.set(n, Point2d.getTempPoint(hipCenter.x, hipCenter.y));
            hipPoints.set(n, Point2d.add(roteFulcrum, Point2d.rotate(Point2d.subtract(hipPoints.get(n), roteFulcrum), _bodyTilt)));

            final PointAnglePair footPosAng = feetPosAngs.get(n);
            // walkX is added because the walk model's foot x does not include it. The ankle sits
            // ankleLength off the foot in y, and the knee is solved from hip and ankle with both
            // segments legSegLength and bend side -1.
            footCoords.x += walkX;
            footPosAng.pt = Point2d.match(footPosAng.pt, footCoords);

            anklePoints.set(n, Point2d.getTempPoint(footCoords.x, footCoords.y + ankleLength));
            kneePoints.set(n, LimbUtil.getKneeCoords2D(hipPoints.get(n), anklePoints.get(n), legSegLength, -1));

        }

        return isStep;

    }
    private PointAnglePair getHeadAdjustedPos() {
        // Works on a copy, so adding the touch offset leaves the behavior manager's head pose
        // unchanged.
        final PointAnglePair adjPos = _behaviorManager.getHeadPos().copy();
        adjPos.pt = Point2d.match(adjPos.pt, Point2d.add(adjPos.pt, headTouchSpring.getPos()));
        return adjPos;
    }
    // pushes a neck node back toward the given side of the line through its neighbours
    private void popNeckNode(final int i, final int dir) {
        // Needs nodes i - 1 and i + 1, so only interior nodes qualify; step calls it for nodes 2
        // and 3 of the five.
        final CGPoint nodePos = neckNodeChain.getNode(i).toPoint();
        final CGPoint hingeNodePos = neckNodeChain.getNode(i - 1).toPoint();
        final CGPoint endNodePos = neckNodeChain.getNode(i+1).toPoint();

        final double hingeAng = Globals.getAngleBetweenPoints(endNodePos, hingeNodePos);

        // The node's offset from node i - 1 is rotated into the frame of the line to node i + 1
        // and mirrored in y, so flipPt is the node's reflection across that line.
        final CGPoint relPt = Point2d.subtract(nodePos, hingeNodePos);
        final CGPoint flipPt = Point2d.scaleY(Point2d.rotate(relPt, -hingeAng), -1);
        // When the reflection is on the dir side, it becomes the target, set at least 10 units
        // from the line and rotated back without undoing the mirror; a quarter of the gap is
        // applied as force. Example with dir 1: a node 4 units out reflects to -4, which is moved
        // to -10, so the move is 14 units and the force is 3.5.
        if (flipPt.y * dir < 0) {
            if (flipPt.y * dir > -10) {
                flipPt.y = -(dir * 10);
            }
            final CGPoint unrotePt = Point2d.rotate(flipPt, hingeAng);
            final CGPoint newPos = Point2d.add(hingeNodePos, unrotePt);
            neckNodeChain.getNode(i).addForce(Point2d.scale(Point2d.subtract(newPos, nodePos), 0.25));
        }
    }

    /**
     * These collections are refilled in place each step; indices 0 and 1 are the two legs.
     */
    public PointArray getHipPoints() {
        return hipPoints;
    }
    public PointArray getKneePoints() {
        return kneePoints;
    }
    public PointArray getAnklePoints() {
        return anklePoints;
    }
    public CustomArray<PointAnglePair> getFeetPositions() {
        return feetPosAngs;
    }
    public CustomArray<Vector2d> getNeckNodes() {
        return _neckNodes;
    }
    /**
     * Head center from the last step, not the tip.
     */
    public CGPoint getFinalHeadPos() {
        return _headCenterPos.toPoint();
    }
    /**
     * Base hip center plus the body drag spring's offset; the hips, the neck joint and the body
     * tilt all start from it.
     */
    public CGPoint getHipCenter() {
        final CGPoint bodyTouchOffset = bodyTouchSpring.getPos();
        final CGPoint baseHipCenter = getBaseHipCenter();
        return Point2d.add(
                bodyTouchOffset,
                baseHipCenter
        );
    }
    /**
     * Adds the walk position in x and the body bob in y to the guide hip offset, with no touch
     * offset; this is the anchor the body spring is stepped and grabbed against.
     */
    private CGPoint getBaseHipCenter() {
        return Point2d.getTempPoint(_hipOffsetFromGround.x + _behaviorManager.getWalkPos(), _hipOffsetFromGround.y + _bodyBob);
    }
    /**
     * Offsets the hip center by _centerRad minus _centerZOffset, perpendicular to the tilt. At
     * tilt 0 with radius 40 and offset 10, the center lies 30 from the hip center in +y.
     */
    public CGPoint getBodyCenter() {
        final CGPoint basePos = getHipCenter();

        basePos.x += -Math.sin(_bodyTilt) * (_centerRad - _centerZOffset);
        basePos.y += Math.cos(_bodyTilt) * (_centerRad - _centerZOffset);

        return basePos;
    }
    public double getBodyAngle() {
        return _bodyTilt;
    }
    public double getHeadRote() {
        return Math.atan2(_headTipPos.y - _headCenterPos.y, _headTipPos.x - _headCenterPos.x);
    }
    /**
     * Returns the vector that step overwrites in place, not a copy.
     */
    public Vector2d getTipPos() {
        return _headTipPos;
    }

    public void setActive(final boolean val) {

    }

    public BezierGroup getHeadGroup() {
        return headBezierGroup;
    }

    public double getLegSpacing() {
        return LEG_SPACING * _scl;
    }
    public double getStepProg(final int i) {
        return walkModel.getAirProg(i);
    }
    /**
     * headTipOffset as last blended by step.
     */
    public double getTipOffsetFromTarget() {
        return headTipOffset;
    }
    public void followBall() {
        _behaviorManager.followBall();
    }

    public void setTouchActive(final boolean useTouch) {
        _bodyTouchHandler.setActive(useTouch);
        _headTouchHandler.setActive(useTouch);
    }
    public void onBodyTouch(final TouchTracker touch) {
        // Anchors the grab at the hip center without drag offset, the same anchor step gives the
        // spring.
        bodyTouchSpring.setTouch(touch, getBaseHipCenter());
    }
    public void onBodyRelease(final TouchTracker touch) {
        bodyTouchSpring.releaseTouch();
    }
    public void onHeadTouch(final TouchTracker touch) {
        // Anchors the grab at the behavior's head point without touch offset, the same anchor step
        // uses.
        headTouchSpring.setTouch(touch, _behaviorManager.getHeadPos().pt);
    }
    public void onHeadRelease(final TouchTracker touch) {
        headTouchSpring.releaseTouch();
    }

    public double getCenterRad() {
        return _centerRad;
    }

    public void allowPoke() {
        _behaviorManager.allowPoke();
    }
}
