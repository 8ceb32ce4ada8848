/*
 * Runs one snake built on a physics node chain and steps several snakes together. initNodeChain
 * copies a guide chain into the snake's own chain and creates the SnakeAutoNav, so it must run
 * before any step call. Each stepMotion runs the physics, adds nodes where links grow too long,
 * trims the ends when total length passes maxLength, and eases node radii. stepSnakes drives a
 * group: dragged snakes move freely and set a shared direction, and each undragged snake shadows
 * another model, chases the next snake's nav, or steps freely. stepCollisions then pushes apart
 * snakes whose sampled points come too close.
 */
package com.melneria.metamorphabet.mirror.Letters.S.snake.model;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.Node;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.NodeChain;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.NodeConnector;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.NodeSystem;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.touch.CoordTranslator;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;
import com.melneria.metamorphabet.mirror.util.touch.touchDepthHandlers.TouchDepthHandler;

public class SnakeModel {

	/**
	 * Follow modes read by stepFollow. Only TRACK_MIRROR changes the track point there, reflecting
	 * it through the mirror center; the other two leave it as given.
	 */
	public static final int TRACK_HEAD = 0;
	public static final int TRACK_TAIL = 1;
	public static final int TRACK_MIRROR = 2;

	public static final double SNAKE_NODE_R = 50;
	/**
	 * Radius of nodes beside a dragged node, and half the collision distance in stepCollisions (2
	 * × 75 = 150).
	 */
	public static final double SNAKE_REPEL_NODE_R = 75;

	/**
	 * In stepGrow, a link longer than segLength gets a node inserted; when total length passes
	 * maxLength, stepShrink trims the excess from the ends.
	 */
	private static final double segLength = 100;
	private static final double maxLength = 2000;

	/**
	 * Head displacement in the last dragged step; it decays by 0.92 per step once dragging stops.
	 */
	private double currSpeed;

	private BezierPath renderPath;

	public SnakeModelNodeChain nodeChain;
	private SnakeAutoNav _autoNav;
	public boolean isReversed;

	/**
	 * Built with 500 * 50 = 25000 and reset by setFollowMode.
	 */
	private ProgCounter _followChangeCounter;

	private static final double NULL_COORDINATE = Double.NEGATIVE_INFINITY;

	/**
	 * _dragDir keeps the last drag direction passed to stepFollow, so a sign change can be
	 * detected. _followNodeIndex is raw and is read only through the clamping getter.
	 */
	int _dragDir, _followNodeIndex;

	/**
	 * Fraction of the gap between the nav position and the follow node that is applied as force on
	 * each follow step.
	 */
	private static final double SNAKE_MOTION_SFACTOR = 0.5;

	private CGPoint _mirrorSourcePoint;

	public static Shape traceLayer;

	public boolean isShadowing;
	SnakeModel _shadowSourceModel;
	CGPoint _shadowOffsetPoint;

	public int followMode;

	/**
	 * One sample per depth fraction, filled by prepCollisionPoints and read by index in
	 * stepCollisions.
	 */
	private PointArray collisionPosArray;

	public SnakeModel() {
		// Only a plain SnakeModel initializes itself here; a subclass must call
		// initializeSnakeModel on its own.
		if (getClass() == SnakeModel.class) {
			initializeSnakeModel();
		}
	}

	protected void initializeSnakeModel() {
		renderPath = new BezierPath();
		nodeChain = new SnakeModelNodeChain();
		isReversed = false;
		setFollowNodeIndex(0);
		_depthOffset = 0;
		collisionPosArray = new PointArray();

		isShadowing = false;
		followMode = TRACK_MIRROR;
		_followChangeCounter = new ProgCounter(500 * 50);
		currSpeed = 0;
	}

	public void initNodeChain(NodeChain baseNodeChain, CGPoint mirrorDriftCenterPt) {
		// The mirror center is stored here and used only by TRACK_MIRROR in stepFollow.
		_mirrorSourcePoint = Point2d.match(_mirrorSourcePoint, mirrorDriftCenterPt);
		Node n;
		for (int a = 0; a < baseNodeChain.numNodes; ++a) {
			Node guideNode = baseNodeChain.getNode(a);
			// Each guide node is copied by position and velocity, and every copy gets the standard
			// node radius.
			n = nodeChain.addNodeToEndOfChain(guideNode.x, guideNode.y, SNAKE_NODE_R);
			n.setVel(guideNode.getVel().x, guideNode.getVel().y);
		}
		NodeChain.fixCurlAngles(nodeChain);

		nodeChain.setDefaultPhysics();

		nodeChain.setDefaultGrav(0);

		// Drag and bend stiffness start at the INIT values (both zero); setIntro later blends them
		// toward the defaults.
		nodeChain.setDefaultVelDrag(INIT_VEL_DRAG);
		nodeChain.setDefaultBendK(INIT_BEND_K);
		nodeChain.setDefaultCompressK(1);

		nodeChain.setDefaultStretchK(0.3);
		nodeChain.setDefaultRunBends(true);
		nodeChain.setDampenInternalVelocity(false);

		preservedConnectors = new CustomArray<NodeConnector>();
		// Records the connectors between the copied guide nodes; stepGrow splits them only while a
		// node at either end is dragged and moving.
		if (preserveConnectors()) {
			for (int a = 0; a < baseNodeChain.numNodes - 1; ++a) {
				preservedConnectors.push(nodeChain.getConnector(a));
			}
		}

		// The nav starts on the head node, facing along the first connector.
		_autoNav = new SnakeAutoNav(nodeChain.getFirstNode().toPoint(), nodeChain.getConnector(0).getAngle());
	}


	private static final double DEFAULT_BEND_K = 20;
	private static final double DEFAULT_VEL_DRAG = 0.5;


	private static final double INIT_BEND_K = 0;
	private static final double INIT_VEL_DRAG = 0;

	public void onTouchBegin(TouchTracker touch) {
		nodeChain.onTouchBegin(touch);
	}

	public void onTouchRelease(TouchTracker touch) {
		nodeChain.onTouchRelease(touch);
	}

	/**
	 * Blends drag and bend stiffness between their initial and default values by prog, using
	 * Globals.blendFloats.
	 */
	public void setIntro(double prog) {
		nodeChain.setDefaultVelDrag(Globals.blendFloats(INIT_VEL_DRAG, DEFAULT_VEL_DRAG, prog));
		nodeChain.setDefaultBendK(Globals.blendFloats(INIT_BEND_K, DEFAULT_BEND_K, prog));
	}


	CustomArray<NodeConnector> preservedConnectors;
	/**
	 * Hook for subclasses; returning false leaves preservedConnectors empty, so stepGrow may split
	 * every link.
	 */
	protected boolean preserveConnectors() {
		return true;
	}

	public void initTouchHandling(DisplayObject touchSpace, DisplayObject renderObj) {
		initTouchHandling(touchSpace, renderObj, null);
	}

	public void initTouchHandling(DisplayObject touchSpace, DisplayObject renderObj, CoordTranslator touchTranslator) {
		// Touch hits are tested through renderObj's hitTestPoint method via the Invoker, and
		// touches use TouchDepthHandler.maxDepth.
		nodeChain.configTouch(touchSpace, new TouchInterface(new Invoker(renderObj, "hitTestPoint", false, 3), TouchDepthHandler.maxDepth), touchTranslator);
	}

	public void setTouchActive(boolean boo) {
		nodeChain.setTouchActive(boo);
	}

	/**
	 * Marks an empty collision sample; stepCollisions detects it by comparing coordinates.
	 */
	public static final CGPoint NULL_POINT = Point2d.getTempPoint(NULL_COORDINATE, NULL_COORDINATE);

	public double stepFreeDrag() {
		double motion = stepMotion();
		int controlIndex = getControlDragIndex();
		// Ignores the case where there is no drag index, and an index that the step just pushed
		// past the end of the chain.
		if (controlIndex != -1 && controlIndex < nodeChain.numNodes) {
			// keep the nav on the dragged node, facing the way it moved
			CGPoint dragPos = nodeChain.getNode(controlIndex).toPoint();
			_autoNav.setVelDir(Globals.getAngleBetweenPoints(dragPos, _autoNav.getPos()));
			_autoNav.setPos(dragPos.x, dragPos.y);
			// The follow index now points at the dragged node, so reverseNodes and stepFollow put
			// the nav back on that node.
			setFollowNodeIndex(getControlDragIndex());
		}
		return motion;
	}

	public void initShadowing(SnakeModel srcModel) {
		_shadowSourceModel = srcModel;
		// Resets the offset before isShadowing makes stepSnakes call stepShadow.
		_shadowOffsetPoint = Point2d.match(_shadowOffsetPoint, Point2d.getTempPoint());
		isShadowing = true;
	}

	public void setShadowOffset(CGPoint pt) {
		_shadowOffsetPoint = Point2d.match(_shadowOffsetPoint, pt);
	}

	public void stepShadow() {
		isReversed = _shadowSourceModel.isReversed;
		NodeChain sourceChain = _shadowSourceModel.nodeChain;
		int numNodes = sourceChain.numNodes;
		// Adds or removes tail nodes until the node count matches the source; the new nodes are
		// placed at (0,0) and then set by the loop below.
		while (nodeChain.numNodes > numNodes) {
			nodeChain.removeNodeFromEndOfChain();
		}
		while (nodeChain.numNodes < numNodes) {
			nodeChain.addNodeToEndOfChain(0, 0, SNAKE_NODE_R);
		}
		for (int n = 0; n < numNodes; n++) {
			Node srcNode = sourceChain.getNode(n);
			Node node = nodeChain.getNode(n);
			CGPoint vel = srcNode.getVel();
			node.setVel(vel.x, vel.y);
			// Each node copies the source node's velocity and radius, and its position shifted by
			// the shadow offset.
			node.setPos(srcNode.x + _shadowOffsetPoint.x, srcNode.y + _shadowOffsetPoint.y);
			node.r = srcNode.r;
		}
		// sync the nav with the source's nav
		SnakeAutoNav shadowSourceNav = _shadowSourceModel.getNav();
		CGPoint srcPos = shadowSourceNav.getPos();
		_autoNav.setVelDir(shadowSourceNav.getFacing());
		_autoNav.setPos(srcPos.x, srcPos.y);
		nodeChain.updateLengthArray();
		// A shadow reports no motion of its own.
		currSpeed = 0;
	};

	public double stepMotion() {
		// When the drag is on the last node, the chain and isReversed are flipped before the
		// physics step.
		if (getControlDragIndex() == nodeChain.numNodes - 1) {
			reverseNodes();
		}
		// The head position is captured before stepping, so motionDist measures how far the head
		// moved in this step.
		CGPoint tipPos = nodeChain.getNode(0).toPoint();
		nodeChain.setDragNodeIndicesOverride(getDragIndices());
		nodeChain.step();
		stepGrow();
		// Shrinking runs only after growth and takes the current overrun, so any nodes just added
		// count toward the length cap.
		stepShrink(evalLength() - maxLength);
		stepNodeGrowth();

		CGPoint currPos = nodeChain.getNode(0).toPoint();
		double motionDist = Point2d.distanceBetween(currPos, tipPos);
		nodeChain.updateLengthArray();
		if (isDragging()) {
			currSpeed = motionDist;
		} else {
			currSpeed *= 0.92;
		}
		// The result's sign follows the direction flag. Example: a 4-unit head move while dragging
		// returns -4 when not reversed; the next undragged step gives 3.68 before the sign is
		// applied.
		return currSpeed * (isReversed ? 1 : -1);
	}

	public double getSpeed(){ return currSpeed; }

	public void setFollowMode(int mode) {
		followMode = mode;
		_followChangeCounter.reset();
	}

	public double stepFollow(double motionFactor, int dragDir, CGPoint trackPt) {

		if (followMode == TRACK_MIRROR) {
			// reflect the track point through the mirror center
			trackPt = Point2d.add(_mirrorSourcePoint, Point2d.scale(Point2d.subtract(trackPt, _mirrorSourcePoint), -1));
		} else if (followMode == TRACK_HEAD) {
		} else if (followMode == TRACK_TAIL) {
		}

		int fni = getFollowNodeIndex();
		// The follow state stays unchanged only when the follow index is 0 and the direction is 0
		// or unchanged; otherwise the follow index resets to the head and the nav snaps there.
		if ((dragDir == 0 && fni == 0) || (dragDir == _dragDir && fni == 0)) {
		} else {
			_dragDir = dragDir;
			setFollowNodeIndex(0);
			Node dragNode = nodeChain.getNode(getFollowNodeIndex());
			_autoNav.setPos(dragNode.x, dragNode.y);
		}

		Node dragNode = nodeChain.getNode(getFollowNodeIndex());

		// step the nav in unit increments, then the remainder
		double nsteps = Math.abs(motionFactor);
		while (nsteps > 1) {
			_autoNav.step(trackPt, 1);
			nsteps--;
		}
		_autoNav.step(trackPt, nsteps);

		CGPoint navPos = _autoNav.getPos();
		// Pulls the follow node halfway toward the nav position, as a force and not as a direct
		// move.
		dragNode.addForce(Point2d.scale(Point2d.subtract(navPos, dragNode.toPoint()), SNAKE_MOTION_SFACTOR));

		return stepMotion();
	}

	public static void stepSnakes(CustomArray<SnakeModel> snakeModels) {
		// maxDist keeps the signed motion with the largest magnitude among dragged snakes, and
		// isReversed keeps that snake's direction. If no snake is dragged, these stay at 0 and
		// false.
		double maxDist = 0;
		boolean isReversed = false;

		int dragCount = snakeModels.getLength();
		for (int i = 0; i < dragCount; i++) {
			SnakeModel model = snakeModels.get(i);
			if (model.isDragging()) {
				double dist = model.stepFreeDrag();
				if (Math.abs(dist) > Math.abs(maxDist)) {
					maxDist = dist;
					isReversed = model.isReversed;
				}
			}
		}

		// Reads index 0, so the array must not be empty; the motion sound volume follows that
		// first snake's total velocity.
		SnakeModel firstModel = snakeModels.get(0);
		double tVelMag = Point2d.getMag(firstModel.getVel());

		Globals.rollingSoundWithThreshold("snake.motion", Globals.zeroToOne(0.5 * tVelMag), 0.01);

		int count = snakeModels.getLength();
		for (int i = 0; i < count; i++) {
			SnakeModel model = snakeModels.get(i);
			if (model.isDragging()) continue;
			// Undragged snakes take the leading snake's direction, so when nothing is dragged, any
			// reversed snake is flipped back.
			if (model.isReversed != isReversed) {
				model.reverseNodes();
			}
			// Each snake targets the next one in the array, and the last wraps around to the
			// first.
			SnakeModel targetSnake = snakeModels.get((snakeModels.indexOf(model) + 1) % snakeModels.getLength());
			CGPoint targetPt = targetSnake.getNav().getPos();
			if (model.isShadowing) {
				model.stepShadow();
			} else if (targetSnake.isDragging()) {
				// Follows with the opposite sign of maxDist as the drag direction: 1 for negative,
				// -1 for positive, 0 when zero.
				model.stepFollow(maxDist, maxDist < 0 ? 1 : maxDist > 0 ? -1 : 0, targetPt);
			} else {
				model.stepFreeDrag();
			}
		}

		stepCollisions(snakeModels);
	}

	private double _depthOffset;
	public void setDepthOffset(double val) {
		_depthOffset = val;
	}

	public double getDepthOffset() {
		return _depthOffset;
	}

	private double getDirectionalDepthOffset() {
		// The depth offset changes sign with the direction, so it applies toward the same physical
		// end after a reversal.
		return (isReversed ? -1 : 1) * _depthOffset;
	}

	public double getDepth(double depthFrac) {
		// Maps a fraction to the same physical end after a reversal; for example, 0.2 becomes 0.8
		// when reversed.
		return isReversed ? 1 - depthFrac : depthFrac;
	}

	public void prepCollisionPoints(int numCollisionSteps) {
		for (int n = 0; n < numCollisionSteps; n++) {
			// Samples run evenly from 0 to 1 inclusive; with 100 steps they are 0, 1/99, …, 1.
			double frac = (double)n / (numCollisionSteps - 1);
			CGPoint pt = nodeChain.getPositionAtDepthFrac(getDepth(frac), getDirectionalDepthOffset());
			// A depth with no position is stored as NULL_POINT, so each index stays filled.
			collisionPosArray.set(n, (pt == null) ? NULL_POINT : pt);
		}
	}

	public CGPoint getCollisionPoint(int i) {
		return collisionPosArray.get(i);
	}

	public void pushFromPointAtDepthFrac(CGPoint pt, double depthFrac) {
		nodeChain.pushFromPointAtDepthFrac(pt, getDepth(depthFrac), getDirectionalDepthOffset());
	}

	public boolean touchOverlapsDepthFrac(CGPoint touchPos, double depthFrac, double touchRad) {
		// Unlike the collision samples, touch checks use no depth offset.
		CGPoint pos = nodeChain.getPositionAtDepthFrac(getDepth(depthFrac), 0);
		if (pos != null && Globals.pyt(pos.x - touchPos.x, pos.y - touchPos.y) < touchRad) {
			return true;
		}
		return false;
	}

	public static void stepCollisions(CustomArray<SnakeModel> collisionSnakes) {
		final int numCollisionSteps = 100;
		int numSnakes = collisionSnakes.getLength();
		double collisionRad = SNAKE_REPEL_NODE_R * 2;
		int prepCount = collisionSnakes.getLength();
		for (int i = 0; i < prepCount; i++) {
			SnakeModel snakeModel = collisionSnakes.get(i);
			snakeModel.prepCollisionPoints(numCollisionSteps);
		}
		// Compares only samples at the same depth fraction on two snakes. Each pair is visited
		// once (q > p), and points closer than 150 push both snakes away from their midpoint.
		for (int n = 0; n < numCollisionSteps; n++) {
			double stepFrac = (double)n / (numCollisionSteps - 1);
			for (int p = 0; p < numSnakes; p++) {
				SnakeModel snakeA = collisionSnakes.get(p);
				CGPoint ptA = snakeA.getCollisionPoint(n);
				if (ptA.x == NULL_POINT.x && ptA.y == NULL_POINT.y) continue;
				for (int q = p + 1; q < numSnakes; q++) {
					SnakeModel snakeB = collisionSnakes.get(q);
					CGPoint ptB = snakeB.getCollisionPoint(n);
					if (ptB.x == NULL_POINT.x && ptB.y == NULL_POINT.y) continue;
					CGPoint diff = Point2d.subtract(ptB, ptA);
					if (Point2d.getMag(diff) < collisionRad) {
						CGPoint midPt = Point2d.blend(ptA, ptB, 0.5);
						snakeA.pushFromPointAtDepthFrac(midPt, stepFrac);
						snakeB.pushFromPointAtDepthFrac(midPt, stepFrac);
					}
				}
			}
		}

	}

	public SnakeAutoNav getNav(){
		return _autoNav;
	}

	public void setDragMin(double val){
		// Negative infinity removes the default bounds; any other value sets bounds that are
		// infinite on all sides except the one given by val.
		if (val == Double.NEGATIVE_INFINITY) {
			nodeChain.setDefaultBounds(null);
		} else {
			nodeChain.setDefaultBounds(new Bounds(Double.NEGATIVE_INFINITY, val, +Double.POSITIVE_INFINITY, +Double.POSITIVE_INFINITY));
		}
	}

	public boolean bottomIsClear(double minY) {
		CustomArray<Node> nodes = nodeChain.nodes;
		int count = nodes.getLength();
		for (int i = 0; i < count; i++) {
			Node node = nodes.get(i);
			// Returns false as soon as any node is above minY; an empty chain counts as clear.
			if (node.y < minY) return false;
		}
		return true;
	}

	public CGPoint getVel() {
		return nodeChain.getTotalVel();
	}

	public void reverseNodes() {
		isReversed = !isReversed;
		NodeChain.reverseNodeChain(nodeChain);
		// After flipping, the nav jumps to the follow node so it stays on the chain.
		Node dragNode = nodeChain.getNode(getFollowNodeIndex());
		_autoNav.setPos(dragNode.x, dragNode.y);
	}

	private void stepNodeGrowth() {
		// Walks every node and eases its radius toward a target.
		int ll = nodeChain.numNodes;
		for (int n = ll - 1; n >= 0; n--) {
			Node node = nodeChain.getNode(n);
			Node nodeAbove = n < ll - 1 ? nodeChain.getNode(n + 1) : null;
			Node nodeBelow = n > 0 ? nodeChain.getNode(n - 1) : null;
			// nodes next to a dragged node (away from the ends) swell to the repel radius
			double targetR;
			// A node swells when a neighbor is dragged, unless that dragged neighbor is the first
			// or last node: n < ll - 2 means the node above is not last, and n > 1 means the node
			// below is not first.
			if ((nodeAbove != null && nodeIsDragging(nodeAbove) && n < ll - 2) || (nodeBelow != null && nodeIsDragging(nodeBelow) && n > 1)) {
				targetR = SNAKE_REPEL_NODE_R;
			} else {
				targetR = SNAKE_NODE_R;
			}
			// Each step moves halfway to the target: 50 → 62.5 → 68.75 toward 75.
			node.r = (node.r + targetR) / 2;
		}
	}


	private void stepShrink(double overrun) {
		if (overrun > 0) {
			int controlDragIndex = getControlDragIndex();
			if (controlDragIndex != -1) {
				// Dragging the head trims from the tail (-1), dragging the last node trims from
				// the front (1), and any other node splits the trim (0).
				int tugDir = controlDragIndex == 0
					? -1
					: controlDragIndex == nodeChain.numNodes - 1 ? 1 : 0;
				doShrink(overrun, tugDir, controlDragIndex);
			}
		}
	}

	private int getControlDragIndex() {
		IntArray dragIndices = getDragIndices();
		// Uses the last entry of the drag indices; -1 only when that array is empty.
		return dragIndices.length == 0 ? -1 : dragIndices.get(dragIndices.length - 1);
	}

	private double evalLength() {
		// Sums the straight distances between consecutive nodes.
		double totalLength = 0;
		for (int n = 1; n < nodeChain.numNodes; n++) {
			double dist = NodeSystem.getDistBetweenNodesByIndex(nodeChain, n - 1, n);
			totalLength += dist;
		}
		return totalLength;
	}

	private double getDragIndexFrac() {
		return (double)getControlDragIndex() / (nodeChain.numNodes - 1);
	}

	public boolean isDragging() {
		return nodeChain.getIsDragging() && nodeChain.getDragNodeIndices().length > 0;
	}

	private boolean nodeDraggingAndMoving(Node node) {
		// Moving means a velocity magnitude above 1.
		return nodeIsDragging(node) && Point2d.getMag(node.getVel()) > 1;
	}

	private void stepGrow() {
		// Walks from the tail toward the head, so an inserted node only shifts indices that were
		// already visited.
		for (int n = nodeChain.numNodes - 1; n >= 1; n--) {
			// preserved connectors only grow while an adjacent node is being dragged and moving
			if (preservedConnectors.indexOf(nodeChain.getConnector(n - 1)) != Globals.NOT_FOUND && !nodeDraggingAndMoving(nodeChain.getNode(n)) && !nodeDraggingAndMoving(nodeChain.getNode(n - 1))) {
				continue;
			}
			double dist = NodeSystem.getDistBetweenNodesByIndex(nodeChain, n - 1, n);
			if (dist > segLength) {
				Node newNode = NodeChain.interpolateNewNodeBetween(nodeChain, n - 1, n, 0);
				newNode.setBaseCurl(0);
			}
		}

	}

	protected IntArray getDragIndices() {
		// While touched, uses the chain's drag indices; otherwise it builds an IntArray from the
		// follow index.
		return nodeChain.getIsDragging() ? nodeChain.getDragNodeIndices() : new IntArray(getFollowNodeIndex());
	}

	protected boolean nodeIsDragging(Node node) {
		return getDragIndices().indexOf(nodeChain.getNodeIndex(node)) != Globals.NOT_FOUND;
	}

	/**
	 * Removes whole end links while the overrun exceeds them, then shortens the remaining end link
	 * along its direction. Example: overrun 150 with 100-unit links removes one node, then moves
	 * the next end node to 50 units from its neighbor. Returns dragIndex adjusted for removed
	 * nodes.
	 */
	private int doShrink(double overrun, int tugDir, int dragIndex) {

		if (tugDir == -1) {
			// shrink from the end
			Node lastNode = nodeChain.getLastNode();
			Node nextToLastNode = nodeChain.getNode(nodeChain.numNodes - 2);
			NodeConnector lastConnector = nodeChain.getConnector(nodeChain.numNodes - 2);
			double d = NodeSystem.getDistBetweenNodes(lastNode, nextToLastNode);
			if (d < overrun) {
				// If the tail node itself is dragged, it moves onto its neighbor and the neighbor
				// is removed, so the dragged node object survives.
				if (dragIndex == nodeChain.numNodes - 1) {
					lastNode.x = nextToLastNode.x;
					lastNode.y = nextToLastNode.y;
					nodeChain.removeNodeAtIndex(nodeChain.numNodes - 2, true);
				} else {
					nodeChain.removeNodeFromEndOfChain();
				}

				// After a removal, an index equal to numNodes points past the end and is pulled
				// back by one.
				dragIndex = doShrink(overrun - d, tugDir, dragIndex == nodeChain.numNodes ? dragIndex - 1 : dragIndex);
			} else {
				double extDist = d - overrun;
				double ang = NodeSystem.getAngleBetweenNodes(nextToLastNode, lastNode);
				lastNode.setPos(nextToLastNode.x + Math.cos(ang) * extDist, nextToLastNode.y + Math.sin(ang) * extDist);
				// Setting baseDist keeps the physics from stretching the shortened link back out.
				lastConnector.baseDist = extDist;
			}
		} else  if (tugDir == 1) {
			// shrink from the front
			Node firstNode = nodeChain.getFirstNode();
			Node secondNode = nodeChain.getNode(1);
			NodeConnector firstConnector = nodeChain.getConnector(0);
			double d = NodeSystem.getDistBetweenNodes(firstNode, secondNode);
			if (d < overrun) {
				nodeChain.removeNodeFromFrontOfChain();
				// Removing the head shifts every index down, so the drag index follows.
				dragIndex = doShrink(overrun - d, tugDir, dragIndex - 1);
			} else {
				double extDist = d - overrun;
				double ang = NodeSystem.getAngleBetweenNodes(secondNode, firstNode);
				firstNode.setPos(secondNode.x + Math.cos(ang) * extDist, secondNode.y + Math.sin(ang) * extDist);
				firstConnector.baseDist = extDist;
			}
		} else {
			// shrink both ends, split by the drag position
			double frac = (double)dragIndex / nodeChain.numNodes;
			dragIndex = doShrink(overrun * frac, 1, dragIndex);
			dragIndex = doShrink((1 - frac) * overrun, -1, dragIndex);
		}
		return dragIndex;
	}

	public BezierPath updateBezierPath() {
		// The path keeps one more point than the chain has nodes.
		int numPtsNeeded = nodeChain.numNodes + 1;
		while (renderPath.numPoints > numPtsNeeded) {
			renderPath.removePoint(renderPath.numPoints - 1);
		}
		while (renderPath.numPoints < numPtsNeeded) {
			renderPath.pushPoint(new BezierPathPoint());
		}
		CustomArray<Node> nodeArr = nodeChain.nodes;
		if (isReversed) {
			// Reversal works on a copy, so the render order flips back without changing the
			// chain's own order.
			nodeArr = nodeArr.slice();
			nodeArr.reverse();
		}
		NodeSystem.updateBezierPathFromNodeArrayWithStraightEnds(renderPath, nodeArr);
		return renderPath;
	}

	public CustomArray<Node> getNodes() {
		return nodeChain.getRawNodeArray();
	}

	public CGPoint getTrackPoint() {
		return nodeChain.getFirstNode().toPoint();
	}

	public boolean hasNode(int i) {
		return nodeChain.numNodes > i;
	}

	public Node getNode(int i) {
		return nodeChain.getNode(i);
	}

	public SnakeModelNodeChain getNodeChain() {
		return nodeChain;
	}

	private void setFollowNodeIndex(int i) {
		_followNodeIndex = i;
	}

	// clamped to the chain's current node range
	private int getFollowNodeIndex() {
		// With an empty chain, this clamp returns -1.
		if (_followNodeIndex < 0) {
			return 0;
		}
		if (_followNodeIndex >= nodeChain.numNodes) {
			return nodeChain.numNodes - 1;
		}
		return _followNodeIndex;
	}

}
