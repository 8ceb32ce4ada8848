/*
 * Simulates a set of circular nodes joined by connectors, lets touches pick up and drag single
 * nodes, and turns node chains into Bezier paths for drawing. Nodes and connectors live in two
 * ordered lists. step() runs every connector, then every node, then pairwise collisions among
 * nodes registered as collideable, and only then calls evalPosition on each node, optionally after
 * dampening shared velocity. Touch input flows from a TouchHandler into onTouchBegin and
 * onTouchRelease, which keep the parallel pickupNodes and pickupTouches lists aligned and pass the
 * node to optional callbacks. Default physics values are kept for items made later and pushed onto
 * existing ones when set, and static helpers measure, insert, render and rebuild open or looped
 * Bezier paths.
 */
package com.melneria.metamorphabet.mirror.shared.physics.nodeSystem;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.touch.CoordTranslator;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class NodeSystem {

	/**
	 * Used only by constrainDistance here, where the allowed gap is baseDist * scale * factor.
	 */
	public double baseDist,scale;
	
	//default properties:
	double _defaultBendK,_defaultStretchK,_defaultCompressK,_defaultGrav,_defaultVelDrag,_defaultVelDampen,_defaultMaxDragVel;
	boolean _defaultRunBends;
	/**
	 * When null, makeDefaultNode leaves node bounds unset; setDefaultBounds also applies a new
	 * value to nodes already present.
	 */
	Bounds _defaultBounds;
	//-----
	
	public CustomArray<Node> nodes;
	public CustomArray<NodeConnector> connectors;
	/**
	 * Kept by hand rather than read from nodes: step() divides by it and loops to it when
	 * dampening, and insertNodeBetweenNodes increments it, so it has to equal nodes.getLength().
	 */
	public int numNodes;
	CGPoint totalVel;
	
	/**
	 * Parallel to pickupTouches: the node at index i is held by the touch at index i, and both
	 * lists are always pushed and spliced together.
	 */
	public CustomArray<Node> pickupNodes;
	public CustomArray<TouchTracker> pickupTouches;
	boolean _dampenInternalVel;
 TouchHandler _touchHandler;
	private Invoker _onTouchCallback,_onTouchReleaseCallback;
	
	CustomArray<Node> _collisionNodes;
	private Invoker _collisionCallback;
 /**
  * True exactly while _collisionNodes holds at least one node, as kept by makeNodeCollideable and
  * makeNodeNonCollideable; step() skips stepCollisions otherwise.
  */
 protected boolean _isCollideable;
	
	/**
	 * Initializes only when the runtime class is exactly NodeSystem; a subclass instance skips
	 * this and must call initializeNodeSystem itself, or nodes, connectors and the pickup lists
	 * stay null.
	 */
	public NodeSystem () {
		if (getClass() == NodeSystem.class) {
			initializeNodeSystem();
		}
	}
	
	/**
	 * Defaults give no stiffness, no gravity, a drag of 1 and no drag-speed cap; _defaultVelDampen
	 * is not assigned here, so it keeps the field default 0 until setDefaultVelDampen runs.
	 */
	protected void initializeNodeSystem () {
		scale = 1;
		baseDist = 10;
		_defaultBendK = 0;
		_defaultStretchK = 0;
		_defaultCompressK = 0;
		_defaultGrav = 0;
		_defaultVelDrag = 1;
		_defaultMaxDragVel = Double.POSITIVE_INFINITY;
		_defaultRunBends = false;
		nodes = new CustomArray<Node>();
		connectors = new CustomArray<NodeConnector>();
		numNodes = 0;

		totalVel = Point2d.match(totalVel,Point2d.getTempPoint());

		pickupNodes = new CustomArray<Node>();
		pickupTouches = new CustomArray<TouchTracker>();
	}
	
	/**
	 * Builds a node from the current defaults but does not add it to nodes; callers insert it and
	 * keep numNodes in step.
	 */
	public Node makeDefaultNode (double nx,double ny,double nodeR) {
		Node node = new Node(nx,ny,nodeR,_defaultGrav,_defaultVelDrag,_defaultVelDampen,_defaultMaxDragVel);
		if (_defaultBounds != null) {
			node.setBounds(_defaultBounds);
		}
		return node;
	}
	public NodeConnector makeDefaultConnector (Node nodeA,Node nodeB) {
		// The rest length is the current gap, so a connector made between nodes at (0,0) and (3,4)
		// gets connectDist 5.
		double connectDist = Globals.pyt(nodeA.x - nodeB.x,nodeA.y - nodeB.y);
		NodeConnector newConnector = new NodeConnector(nodeA,nodeB,connectDist,_defaultStretchK,_defaultCompressK,_defaultBendK);
		newConnector.doRunBend = _defaultRunBends;
		return newConnector;
	}
	
	/**
	 * When on, step() averages velocity into totalVel and passes it to each node's
	 * dampenInternalVelocity before evalPosition.
	 */
	public void setDampenInternalVelocity (boolean boo) { _dampenInternalVel = boo;}
	
	//-----
	//-----TOUCH
	//-----
	
	public void configTouch (DisplayObject touchSpace,TouchInterface touchInterface) {
		configTouch(touchSpace,touchInterface,null);
	}
	
	public void configTouch (DisplayObject touchSpace,TouchInterface touchInterface,CoordTranslator touchTranslator) {
		// Invoker names the handlers as strings, so renaming onTouchBegin or onTouchRelease also
		// requires changing these strings.
		_touchHandler = new TouchHandler(touchSpace,touchInterface,new Invoker(this,"onTouchBegin",false,1),new Invoker(this,"onTouchRelease",false,1));
		if (touchTranslator != null) { _touchHandler.setTranslator(touchTranslator);}
		_touchHandler.setReserve(false);
	}
	public void setTouchCallbacks (Invoker onTouchCallback,Invoker onTouchReleaseback) {
		_onTouchCallback = onTouchCallback;
		_onTouchReleaseCallback = onTouchReleaseback;
	}
	/**
	 * Returns, in pickup order, each held node's index in nodes; a held node no longer in nodes
	 * yields Globals.NOT_FOUND.
	 */
	public IntArray getDragNodeIndices () {
		IntArray rtnArr = new IntArray();
		int count = pickupNodes.getLength();
		for (int i = 0;i < count;i++) {
			Node node = pickupNodes.get(i);
			rtnArr.push(nodes.indexOf(node));
		}
		return rtnArr;
	}
	
	public void setTouchActive (boolean boo) {
		setTouchActive(boo,false);
	}
	public void setTouchActive (boolean boo,boolean freeTouchesOnRelease) {
		_touchHandler.setActive(boo,freeTouchesOnRelease);
	}
	public TouchHandler getTouchHandler () { return _touchHandler;}
	/**
	 * Picks the node whose rim is nearest the touch, records the pair at the same index of both
	 * pickup lists, then hands the node to the callback as its one argument.
	 */
	public void onTouchBegin (TouchTracker touchTracker) {
		CGPoint touchCoords = touchTracker.getCoords();
		Node pickupNode = getNearestNodeForTouch(touchCoords.x,touchCoords.y);
		pickupNodes.push(pickupNode);
		pickupTouches.push(touchTracker);
		pickupNode.pickup(touchTracker);
		if (_onTouchCallback != null) {
			_onTouchCallback.addObj(pickupNode);
			_onTouchCallback.invokeAndClear();
		}
	}
	/**
	 * Touches not in pickupTouches are ignored; a found one frees its node and removes the same
	 * index from both lists so they stay aligned.
	 */
	public void onTouchRelease (TouchTracker touchTracker) {
		int indx = pickupTouches.indexOf(touchTracker);
		if (indx != Globals.NOT_FOUND) {
			Node letGoNode = pickupNodes.get(indx);
			letGoNode.letGo();
			pickupNodes.splice(indx,1);
			pickupTouches.splice(indx,1);
			if (_onTouchReleaseCallback != null) {
				_onTouchReleaseCallback.addObj(letGoNode);
				_onTouchReleaseCallback.invokeAndClear();
			}
		}
	}
	
	//Sometimes useful instead of having touch preselect the ballNode
	public void manuallySetTouchToNode (TouchTracker touchTracker,Node pickupNode) {
		pickupNodes.push(pickupNode);
		pickupTouches.push(touchTracker);
		pickupNode.pickup(touchTracker);
		if (_onTouchCallback != null) {
			_onTouchCallback.addObj(pickupNode);
			_onTouchCallback.invokeAndClear();
		}
	}
	public void manuallyReleaseTouch (TouchTracker touchTracker) {
		onTouchRelease(touchTracker);
	}
	
	/**
	 * Ranks unpinned, touch-allowed nodes by distance from the touch to the node's rim, not its
	 * centre: a node of radius 8 at distance 10 scores 2 and beats a node of radius 1 at distance
	 * 5, which scores 4. A touch inside a node gives a negative score.
	 */
	public Node getNearestNodeForTouch (double cx,double cy) {
		CustomArray<NodeTouchSort> sortArr = new CustomArray<NodeTouchSort>();
		int n;
		// Iterates to numNodes rather than the list length, so only the first numNodes entries are
		// candidates.
		for (n = 0;n < numNodes;n++) {
			Node node = nodes.get(n);
			if (!node.isPinned && node.allowTouch) {
				CGPoint pos = Point2d.getTempPoint(node.x,node.y);
				double d = Globals.pyt(cx - pos.x,cy - pos.y) - node.r;
				sortArr.push(new NodeTouchSort(d,node,n));
			}
		}
		sortArr.sortOn("d","NUMERIC");
		return sortArr.get(0).node;
	}
	
	/**
	 * True while at least one touch holds a node.
	 */
	public boolean getIsDragging () {
		return pickupTouches.getLength() > 0;
	}
	
	
	//-----
	//-----HIT TESTING
	//-----
	
	public boolean hitTestPoint (double tx,double ty) {
		return hitTestPoint(tx,ty,true);
	}
	
	/**
	 * Hits when the point lies strictly inside any node's circle; a point exactly on a rim does
	 * not count.
	 */
	public boolean hitTestPoint (double tx,double ty,boolean shapeFlag) {
		int count = nodes.getLength();
		for (int i = 0;i < count;i++) {
			Node node = nodes.get(i);
			if (Globals.pyt(node.x - tx,node.y - ty) < node.r) {
				return true;
			}
		}
		return false;
	}
	
	//-----
	//-----PROCESSES
	//-----
	
	
	//-----MAIN
	public void step () {
		// Connectors run first, back to front, then nodes, then collisions; evalPosition comes
		// last in either branch below, after all of these have acted.
		for (int n = connectors.getLength() - 1;n >= 0;n--) {
			NodeConnector connector = connectors.get(n);
			connector.step();
		}
		int countA = nodes.getLength();
		for (int i = 0;i < countA;i++) {
			Node node = nodes.get(i);
			node.step();
		}
		
		if (_isCollideable) {
			stepCollisions();
		}
		
		//evalPosition is separated so that internal velocity can be dampened
		if (_dampenInternalVel) {
			// totalVel becomes the mean velocity divided by the summed weight: two nodes of weight
			// 1 moving at x 4 and x 2 give a mean of 3 and totalVel.x of 1.5.
			totalVel.x = 0;
			totalVel.y = 0;
			double totalWeight = 0;
			int countB = nodes.getLength();
			for (int i = 0;i < countB;i++) {
				Node node = nodes.get(i);
				CGPoint nodeVel = node.getVel();
				totalVel.x += nodeVel.x / numNodes;
				totalVel.y += nodeVel.y / numNodes;
				totalWeight += node.weight;
			}
			totalVel.x /= totalWeight;
			totalVel.y /= totalWeight;
			// totalVel is complete before this loop starts, so every node is dampened against the
			// same value whatever the visiting order.
			for (int n = numNodes - 1;n >= 0;n--) {
				Node node = nodes.get(n);
				node.dampenInternalVelocity(totalVel);
				node.evalPosition();
			}
		} else {
			int countC = nodes.getLength();
			for (int i = 0;i < countC;i++) {
				Node node = nodes.get(i);
				node.evalPosition();
			}
		}
	}
	
	/**
	 * With dampening on, returns the value step() cached on its last run; otherwise it averages
	 * node velocities now, unweighted, dividing by numNodes.
	 */
	public CGPoint getTotalVel () {
		CGPoint totalVel;
		if (_dampenInternalVel) {
			totalVel = this.totalVel;
		} else {
			CGPoint tVel = Point2d.getTempPoint();
			int count = nodes.getLength();
			for (int i = 0;i < count;i++) {
				Node node = nodes.get(i);
				tVel = Point2d.add(node.getVel(),tVel);
			}
			totalVel = Point2d.scale(tVel,1.0 / numNodes);
		}
		return totalVel;
	}
	
	//-----COLLISIONS
	
	public void makeNodeCollideable (Node node) {
		// The list is created on the first registration.
		if (_collisionNodes == null) {_collisionNodes = new CustomArray<Node>();}
		_collisionNodes.push(node);
		_isCollideable = true;
	}
	public void makeNodeNonCollideable (Node node) {
		if (_collisionNodes != null) {
			int i = _collisionNodes.indexOf(node);
			if (i != Globals.NOT_FOUND) { _collisionNodes.splice(i,1);}
		}
		// Recomputed from the list, so removing the last registered node turns collision stepping
		// off.
		_isCollideable = (_collisionNodes != null && _collisionNodes.getLength() > 0);
	}
	public void setCollisionCallback (Invoker func) {
		_collisionCallback = func;
	}
	/**
	 * Visits each unordered pair once, p always after n; with k nodes that is k*(k-1)/2 checks, 6
	 * for 4 nodes.
	 */
	protected void stepCollisions () {
		int ll = _collisionNodes.getLength();
		for (int n = 0;n < ll;n++) {
			for (int p = n + 1;p < ll;p++) {
				stepCollisionBetweenNodes(_collisionNodes.get(n),_collisionNodes.get(p));
			}
		}
	}
	/**
	 * Splits overlap evenly: radii 5 and 5 at distance 8 give penetration 2, so each node shifts 1
	 * apart along the line joining them and receives a push of 0.2, a tenth of the penetration,
	 * away from the other. The callback gets both nodes and that force.
	 */
	protected void stepCollisionBetweenNodes (Node sourceNode,Node otherNode) {
		double dx = sourceNode.x - otherNode.x;
		double threshR = sourceNode.r + otherNode.r;
		if (dx < threshR) {
			double dy = sourceNode.y - otherNode.y;
			if (dy < threshR) {
				if (Globals.pyt(sourceNode.x - otherNode.x,sourceNode.y - otherNode.y) < threshR) {
					// The angle points from otherNode to sourceNode, so the positive shift and
					// force move sourceNode away from otherNode and the negated ones move
					// otherNode the other way.
					double angBetween = Math.atan2(dy,dx);
					double distBetween = Globals.pyt(dy,dx);
					double penDist = (sourceNode.r + otherNode.r) - distBetween;
					double rejectForce = penDist * 0.1;
					CGPoint shiftPoint = Point2d.getTempPoint(Math.cos(angBetween) * penDist / 2,Math.sin(angBetween) * penDist / 2);
					sourceNode.shiftPos(shiftPoint.x,shiftPoint.y);
					otherNode.shiftPos(-shiftPoint.x,-shiftPoint.y);
					sourceNode.addForce(Point2d.getTempPoint(Math.cos(angBetween) * rejectForce,Math.sin(angBetween) * rejectForce));
					otherNode.addForce(Point2d.getTempPoint(-Math.cos(angBetween) * rejectForce,-Math.sin(angBetween) * rejectForce));
					if (_collisionCallback != null) {
						_collisionCallback.addObj(sourceNode);
						_collisionCallback.addObj(otherNode);
						_collisionCallback.addFloat(rejectForce);
						_collisionCallback.invokeAndClear();
					}
				}
			}
		}
	}
	
	/**
	 * Pulls only node2, and only when it is farther than baseDist * scale * factor from node1,
	 * onto that radius along the same line; with baseDist 10, scale 1, factor 1 and a gap of 20,
	 * frac is 0.5 and node2 lands halfway. A pinned node2 or one already closer is left alone.
	 */
	public void constrainDistance (Node node1,Node node2,double factor) {
		if (!node2.isPinned) {
			double dist = Globals.pyt(node1.x - node2.x,node1.y - node2.y);
			if (dist > baseDist * scale * factor) {
				double frac = (baseDist * scale * factor) / dist;
				node2.setPos(node1.x + (node2.x - node1.x) * frac,node1.y + (node2.y - node1.y) * frac);
			}
		}
	}
	
	/**
	 * Writes x and y directly on every node by the same offset.
	 */
	public void shiftNodes (double ix,double iy) {
		int count = nodes.getLength();
		for (int i = 0;i < count;i++) {
			Node node = (nodes.get(i));
			node.x += ix;
			node.y += iy;
		}
	}
	
	public void rotateNodes (double rote) {
		int count = nodes.getLength();
		for (int i = 0;i < count;i++) {
			Node node = nodes.get(i);
			node.rotate(rote);
		}
	}
	
	/**
	 * Scales positions about the origin, not the system's centre, so a node at (10,4) scaled by
	 * (2,1) moves to (20,4); each node then scales itself on each axis.
	 */
	public void scaleNodes (double sclX,double sclY) {
		int count = nodes.getLength();
		for (int i = 0;i < count;i++) {
			Node node = nodes.get(i);
			node.x *= sclX;
			node.y *= sclY;
			node.scaleX(sclX);
			node.scaleY(sclY);
		}
	}
	
	
	//-----
	//-----DEFAULT PROPERTY SETTERS
	//-----
	
	public Node getNode (int i) {return nodes.get(i);}
	public NodeConnector getConnector (int i) {return connectors.get(i);}

	/**
	 * Direction from node iA to node iB in radians, in the range atan2 returns, -pi to pi.
	 */
	public static double getAngleBetweenNodesByIndex (NodeSystem nodeChain,int iA,int iB) {
		Node ptA = nodeChain.getNode(iA);
		Node ptB = nodeChain.getNode(iB);
		return Math.atan2(ptB.y - ptA.y,ptB.x - ptA.x);
	}
	public static double getAngleBetweenNodes (Vector2d ptA,Vector2d ptB) {
		return Math.atan2(ptB.y - ptA.y,ptB.x - ptA.x);
	}
	public static double getDistBetweenNodes (Vector2d ptA,Vector2d ptB) {
		return Globals.pyt(ptB.y - ptA.y,ptB.x - ptA.x);
	}
	public static double getDistBetweenNodesByIndex (NodeSystem nodeChain,int iA,int iB) {
		Node ptA = nodeChain.getNode(iA);
		Node ptB = nodeChain.getNode(iB);
		return Globals.pyt(ptB.y - ptA.y,ptB.x - ptA.x);
	}
	/**
	 * Midpoint of the two nodes, found by blending their points half and half.
	 */
	public static CGPoint getMidPtBetweenNodesByIndex (NodeSystem nodeChain,int iA,int iB) {
		Node ptA = nodeChain.getNode(iA);
		Node ptB = nodeChain.getNode(iB);
		return Point2d.blend(ptA.toPoint(),ptB.toPoint(),0.5);
	}
	public static CGPoint getMidPtBetweenNodes (Vector2d ptA,Vector2d ptB) {
		return Point2d.blend(ptA.toPoint(),ptB.toPoint(),0.5);
	}
	
	/**
	 * Each default setter stores the value for items made later and also overwrites it on every
	 * existing node or connector, so any per-item value set earlier is replaced.
	 */
	public void setDefaultBendK (double val) {
		_defaultBendK = val;
		int count = connectors.getLength();
		for (int i = 0;i < count;i++) {
			NodeConnector connector = connectors.get(i);
			connector.bendK = _defaultBendK;
		}
	}
	public void setDefaultStretchK (double val) {
		_defaultStretchK = val;
		int count = connectors.getLength();
		for (int i = 0;i < count;i++) {
			NodeConnector connector = connectors.get(i);
			connector.stretchK = _defaultStretchK;
		}
	}
	public void setDefaultCompressK (double val) {
		_defaultCompressK = val;
		int count = connectors.getLength();
		for (int i = 0;i < count;i++) {
			NodeConnector connector = connectors.get(i);
			connector.compressK = _defaultCompressK;
		}
	}
	public void setDefaultVelDrag (double val) {
		_defaultVelDrag = val;
		int count = nodes.getLength();
		for (int i = 0;i < count;i++) {
			Node node = nodes.get(i);
			node.velDrag = _defaultVelDrag;
		}
	}
	public void setDefaultGrav (double val) {
		_defaultGrav = val;
		int count = nodes.getLength();
		for (int i = 0;i < count;i++) {
			Node node = nodes.get(i);
			node.grav = _defaultGrav;
		}
	}
	public void setDefaultBounds (Bounds bnds) {
		_defaultBounds = bnds;
		int count = nodes.getLength();
		for (int i = 0;i < count;i++) {
			Node node = nodes.get(i);
			node.setBounds(bnds);
		}
	}
	public void setDefaultMaxDragVel (double val) {
		_defaultMaxDragVel = val;
		int count = nodes.getLength();
		for (int i = 0;i < count;i++) {
			Node node = nodes.get(i);
			node.dragMagLimit = _defaultMaxDragVel;
		}
	}
	public void setDefaultVelDampen (double val) {
		_defaultVelDampen = val;
		int count = nodes.getLength();
		for (int i = 0;i < count;i++) {
			Node node = nodes.get(i);
			node.velDampen = _defaultVelDampen;
		}
	}
	public void setDefaultRunBends (boolean boo) {
		_defaultRunBends = boo;
		int count = connectors.getLength();
		for (int i = 0;i < count;i++) {
			NodeConnector connector = connectors.get(i);
			connector.doRunBend = boo;
		}
	}
	
	/**
	 * Goes through the setters, so existing nodes and connectors change too; bounds and run-bends
	 * keep their current defaults.
	 */
	public void setDefaultPhysics () {
		setDefaultGrav(0.1);
		setDefaultVelDrag(0.95);
		setDefaultVelDampen(0.95);
		setDefaultBendK(5);
		setDefaultCompressK(1);
		setDefaultStretchK(0.3);
		setDefaultMaxDragVel(Double.POSITIVE_INFINITY);
	}
	
	/**
	 * Flags only nodes present now; nodes made later by makeDefaultNode are not flagged.
	 */
	public void activateComplexGravity () {
		int count = nodes.getLength();
		for (int i = 0;i < count;i++) {
			Node node = nodes.get(i);
			node.complexGravity = true;
		}
	}
	
	public void updateComplexGravity (double ix,double iy) {
		int count = nodes.getLength();
		for (int i = 0;i < count;i++) {
			Node node = nodes.get(i);
			node.setComplexGravity(ix,iy);
		}
	}
	
	//-----
	//-----BEZIER METHODS
	//-----
	
	
	public static BezierPath getEmptyBezierPathForNumNodes (int numNodes) {
		// An open path for n nodes holds n - 1 points, the count the open update methods fill: for
		// 5 nodes, point 0 at node 0, points 1 and 2 at the midpoints of nodes 1-2 and 2-3, and
		// point 3 at node 4.
		CustomArray<BezierPathPoint> bezPts = new CustomArray<BezierPathPoint>();
		for (int n = 0;n < (numNodes - 1);n++) {
			BezierPathPoint newPt = new BezierPathPoint(0,0);
			bezPts.push(newPt);
		}
		return new BezierPath(bezPts,false);
	}
	
	/**
	 * Needs a path made for the same node count. End points sit on the first and last nodes with
	 * handles two thirds of the end segment long, while inner points sit at segment midpoints with
	 * one-third handles along their segment, so the midpoints of the two end segments are not
	 * used.
	 */
	public static void updateBezierPathFromNodeArray (BezierPath bezPath,CustomArray nodeArrayRaw) {
		@SuppressWarnings("unchecked")
		CustomArray<Vector2d> nodeArray = (CustomArray<Vector2d>) nodeArrayRaw;
		int numNodes = nodeArray.getLength();
		Vector2d baseNode = nodeArray.get(0);
		BezierPathPoint newPt = bezPath.getPoint(0);
		newPt.setCoords(baseNode.x,baseNode.y);
		newPt.setBezierLength(getDistBetweenNodes(nodeArray.get(0),nodeArray.get(1)) * 2 / 3);
		double angA = getAngleBetweenNodes(nodeArray.get(0),nodeArray.get(1));
		newPt.setBezierAngle(angA);
		for (int n = 1;n < (numNodes - 2);n++) {
			CGPoint midPt = getMidPtBetweenNodes(nodeArray.get(n),nodeArray.get(n + 1));
			newPt = bezPath.getPoint(n);
			newPt.setCoords(midPt.x,midPt.y);
			newPt.setBezierLength(getDistBetweenNodes(nodeArray.get(n),nodeArray.get(n + 1)) * 1 / 3);
			newPt.setBezierAngle(getAngleBetweenNodes(nodeArray.get(n),nodeArray.get(n + 1)));
		}
		Vector2d lastNode = nodeArray.get(numNodes - 1);
		newPt = bezPath.getPoint(numNodes - 2);
		newPt.setCoords(lastNode.x,lastNode.y);
		newPt.setBezierLength(getDistBetweenNodes(nodeArray.get(numNodes - 1),nodeArray.get(numNodes - 2)) * 2 / 3);
		angA = getAngleBetweenNodes(nodeArray.get(numNodes - 2),nodeArray.get(numNodes - 1));
		newPt.setBezierAngle(angA);
		bezPath.rebuild();
	}
	
//version with straightened-out ends
	public static void updateBezierPathFromNodeArrayWithStraightEnds (BezierPath bezPath,CustomArray nodeArrayRaw) {
		@SuppressWarnings("unchecked")
		CustomArray<Vector2d> nodeArray = (CustomArray<Vector2d>) nodeArrayRaw;
		int numNodes = nodeArray.getLength();
		
		Node node0 = (Node) nodeArray.get(0);
		Node node1 = (Node) nodeArray.get(1);
		Node nodeN2 = (Node) nodeArray.get(numNodes - 2);
		Node nodeN1 = (Node) nodeArray.get(numNodes - 1);
		
		Vector2d fakeNodeA = new Vector2d(Globals.blendFloats(node0.x,node1.x,0.01),Globals.blendFloats(node0.y,node1.y,0.01));
		Vector2d fakeNodeB = new Vector2d(Globals.blendFloats(nodeN1.x,nodeN2.x,0.01),Globals.blendFloats(nodeN1.y,nodeN2.y,0.01));
		// The tail insert goes first so index 1 is unaffected: for original length N, fakeNodeB
		// ends at N and the last node at N+1 once fakeNodeA takes index 1.
		nodeArray.splice(numNodes - 1,0,new Vector2d[]{fakeNodeB});
		nodeArray.splice(1,0,new Vector2d[]{fakeNodeA});
		numNodes += 2;
		
		Vector2d baseNode = nodeArray.get(0);
		BezierPathPoint newPt = bezPath.getPoint(0);
		newPt.setCoords(baseNode.x,baseNode.y);
		// The first handle uses the real segment from node0 to node1 at one third, not the short
		// segment to fakeNodeA.
		newPt.setBezierLength(getDistBetweenNodes(node0,node1) * 1 / 3);
		double angA = getAngleBetweenNodes(node0,node1);
		newPt.setBezierAngle(angA);
		for (int n = 1;n < (numNodes - 2);n++) {
			CGPoint midPt = getMidPtBetweenNodes(nodeArray.get(n),nodeArray.get(n + 1));
			newPt = bezPath.getPoint(n);
			newPt.setCoords(midPt.x,midPt.y);
			newPt.setBezierLength(getDistBetweenNodes(nodeArray.get(n),nodeArray.get(n + 1)) * 1 / 3);
			newPt.setBezierAngle(getAngleBetweenNodes(nodeArray.get(n),nodeArray.get(n + 1)));
		}
		Vector2d lastNode = nodeArray.get(numNodes - 1);
		newPt = bezPath.getPoint(numNodes - 2);
		newPt.setCoords(lastNode.x,lastNode.y);
		newPt.setBezierLength(getDistBetweenNodes(nodeArray.get(numNodes - 1),nodeArray.get(numNodes - 2)) * 1 / 3);
		angA = getAngleBetweenNodes(nodeArray.get(numNodes - 2),nodeArray.get(numNodes - 1));
		newPt.setBezierAngle(angA);
		bezPath.rebuild();
		// Removes fakeNodeB at N before fakeNodeA at 1, so the first removal does not shift the
		// second index.
		nodeArray.splice(numNodes - 2,1);
		nodeArray.splice(1,1);
	}
	
//version with curled ends
	public static void updateBezierPathFromNodeArrayWithEndCurls (BezierPath bezPath,CustomArray<? extends Vector2d> nodeArray,double baseCurlFrac,double tipCurlFrac) {
		// Same layout as updateBezierPathFromNodeArray, but needs at least three nodes because
		// each end handle also looks at the next segment inward.
		int numNodes = nodeArray.getLength();
		Vector2d baseNode = nodeArray.get(0);
		BezierPathPoint newPt = bezPath.getPoint(0);
		newPt.setCoords(baseNode.x,baseNode.y);
		newPt.setBezierLength(getDistBetweenNodes(nodeArray.get(0),nodeArray.get(1)) * 2 / 3);
		double angA = getAngleBetweenNodes(nodeArray.get(0),nodeArray.get(1));
		double angB = getAngleBetweenNodes(nodeArray.get(1),nodeArray.get(2));
		// The base handle turns from the first segment's direction by half the getAngleDiff
		// between the first two segments, times baseCurlFrac; a fraction of 0 keeps the plain
		// segment direction.
		newPt.setBezierAngle(angA + Globals.getAngleDiff(angA,angB) / 2 * baseCurlFrac);
		for (int n = 1;n < (numNodes - 2);n++) {
			CGPoint midPt = getMidPtBetweenNodes(nodeArray.get(n),nodeArray.get(n + 1));
			newPt = bezPath.getPoint(n);
			newPt.setCoords(midPt.x,midPt.y);
			newPt.setBezierLength(getDistBetweenNodes(nodeArray.get(n),nodeArray.get(n + 1)) * 1 / 3);
			newPt.setBezierAngle(getAngleBetweenNodes(nodeArray.get(n),nodeArray.get(n + 1)));
		}
		Vector2d lastNode = nodeArray.get(numNodes - 1);
		newPt = bezPath.getPoint(numNodes - 2);
		newPt.setCoords(lastNode.x,lastNode.y);
		newPt.setBezierLength(getDistBetweenNodes(nodeArray.get(numNodes - 1),nodeArray.get(numNodes - 2)) * 2 / 3);
		angA = getAngleBetweenNodes(nodeArray.get(numNodes - 2),nodeArray.get(numNodes - 1));
		angB = getAngleBetweenNodes(nodeArray.get(numNodes - 3),nodeArray.get(numNodes - 2));
		// Mirror of the base curl, measured from the last segment against the one before it and
		// scaled by tipCurlFrac.
		newPt.setBezierAngle(angA + Globals.getAngleDiff(angA,angB) / 2 * tipCurlFrac);
		bezPath.rebuild();
	}
	
	/**
	 * A closed path has one point per node, since every neighbouring pair, including last with
	 * first, gets a midpoint.
	 */
	public static BezierPath getEmptyBezierLoopForNumNodes (int numNodes) {
		CustomArray<BezierPathPoint> bezPts = new CustomArray<BezierPathPoint>();
		for (int n = 0;n < (numNodes);n++) {
			BezierPathPoint newPt = new BezierPathPoint(0,0);
			bezPts.push(newPt);
		}
		return new BezierPath(bezPts,true);
	}
	/**
	 * The count comes from the path, so nodeArray must hold at least bezPath.numPoints entries.
	 * Point n sits midway between node n and node n+1 with a one-third handle along that segment,
	 * and the modulo wraps the last one: with 4 points, point 3 joins node 3 and node 0.
	 */
	public static void updateBezierLoopFromNodeArray (BezierPath bezPath,CustomArray<? extends Vector2d> nodeArray) {
		int numNodes = bezPath.numPoints;
		for (int n = 0;n < numNodes;n++) {
			bezPath.getPoint(n);
			int p = (n + 1) % numNodes;
			CGPoint midPt = getMidPtBetweenNodes(nodeArray.get(n),nodeArray.get(p));
			BezierPathPoint pt = bezPath.getPoint(n);
			pt.setCoords(midPt.x,midPt.y);
			pt.setBezierLength(getDistBetweenNodes(nodeArray.get(n),nodeArray.get(p)) * 1 / 3);
			pt.setBezierAngle(getAngleBetweenNodes(nodeArray.get(n),nodeArray.get(p)));
		}
		bezPath.rebuild();
	}
	
	/**
	 * Stores the turn at the node between its incoming segment from partner 0 and its outgoing
	 * segment to partner 1, as getAngleDiff measures it; both partners must be set.
	 */
	public static void setBaseCurlFromNodePartners (Node node) {
		Node pt0 = node.getBendPartner(0);
		Node pt1 = node.getBendPartner(1);
		double curlAngle = Globals.getAngleDiff(Math.atan2(pt1.y - node.y,pt1.x - node.x),Math.atan2(node.y - pt0.y,node.x - pt0.x));
		node.setBaseCurl(curlAngle);
	}
	
	//-----
	//-----OTHER
	//-----
	
	public static Vector2d getVectorBetweenNodes (Node nodeB,Node nodeA,double blendFrac) {
		// Note the parameter order: blendFrac 0 returns nodeB's position and 1 returns nodeA's,
		// while 0.25 gives three quarters nodeB plus one quarter nodeA.
		return new Vector2d((nodeA.x * blendFrac) + (nodeB.x * (1 - blendFrac)),(nodeA.y * blendFrac) + (nodeB.y * (1 - blendFrac)));
	}
	
	/**
	 * Plain average of node velocities, ignoring weight and using the list length rather than the
	 * numNodes field.
	 */
	public static CGPoint calculateTotalMotion (NodeSystem nodeSystm) {
		CGPoint totalMotion = Point2d.getTempPoint();
		int numNodes = nodeSystm.nodes.getLength();
		
		CustomArray<Node> nodeList = nodeSystm.nodes;
		int count = nodeList.getLength();
		for (int i = 0;i < count;i++) {
			Node node = nodeList.get(i);
			CGPoint vel = node.getVel();
			totalMotion.x += vel.x / numNodes;
			totalMotion.y += vel.y / numNodes;
		}
		return totalMotion;
	}
	
	public static double getCurrentConnectorLength (NodeConnector connector) {
		return NodeSystem.getDistBetweenNodes(connector.getAttachedNode(0),connector.getAttachedNode(1));
	}
	
	/**
	 * Returns the first connector attached to both nodes, or null; passing the same node twice
	 * matches the first connector that touches it at all.
	 */
	public static NodeConnector getConnectorBetween(NodeSystem nodeSys,Node nodeA,Node nodeB) {
		CustomArray<NodeConnector> connectorList = nodeSys.connectors;
		int count = connectorList.getLength();
		for (int i = 0;i < count;i++) {
			NodeConnector connector = connectorList.get(i);
			if (connector.indexOfAttachedNode(nodeA) != Globals.NOT_FOUND && connector.indexOfAttachedNode(nodeB) != Globals.NOT_FOUND) {
				return connector;
			}
		}
		return null;
	}
	
//insert node into nodeSys between nodes A and B. Requires that nodeA and B were connected,
//and will accept nodeA and B in either order. Inserted node will have all default properties
	public static Node insertNodeBetweenNodes (NodeSystem nodeSys,Node nodeA,Node nodeB,double nodeR) {
		int indxA = nodeSys.nodes.indexOf(nodeA);
		int indxB = nodeSys.nodes.indexOf(nodeB);
		Node nodeBefore,nodeAfter;
		// Bend partner 0 is the previous node and 1 the next. The end-index tests handle a loop,
		// where the last node connects back to node 0.
		boolean loopWrapAB = (nodeSys.numNodes > 2 && indxA == 0 && indxB == (nodeSys.numNodes - 1));
		// With a 5-node loop, nodes 0 and 4 in either order make node 4 nodeBefore and node 0
		// nodeAfter; for plain neighbours the lower index comes first.
		if ((indxB > indxA && !loopWrapAB) || (indxB == 0 && indxA == (nodeSys.numNodes - 1))) {nodeBefore = nodeA;nodeAfter = nodeB;}
		else                                                                  {nodeBefore = nodeB;nodeAfter = nodeA;}
		Node newNode = nodeSys.makeDefaultNode((nodeA.x + nodeB.x)/2,(nodeA.y + nodeB.y)/2,nodeR);
		nodeBefore.removeBendPartner(1);
		nodeAfter.removeBendPartner(0);
		NodeConnector newConnectorA = nodeSys.makeDefaultConnector(nodeBefore,newNode);
		NodeConnector newConnectorB = nodeSys.makeDefaultConnector(newNode,nodeAfter);
		
		// The new node goes just before nodeAfter in the list; in the loop-wrap case nodeAfter is
		// node 0, so the new node lands at the front.
		int i = nodeSys.nodes.indexOf(nodeAfter);
		nodeSys.nodes.splice(i,0,new Node[]{newNode});
		nodeSys.numNodes++;
		NodeConnector currConnector = getConnectorBetween(nodeSys,nodeA,nodeB);
		int currConnectorIndx = nodeSys.connectors.indexOf(currConnector);
		// The old connector's slot is reused for newConnectorA with newConnectorB right after it,
		// keeping connectors in chain order.
		nodeSys.connectors.splice(currConnectorIndx,1,new NodeConnector[]{newConnectorA});
		nodeSys.connectors.splice(currConnectorIndx+1,0,new NodeConnector[]{newConnectorB});
		
		// Completes the rewiring begun by the two removals: the outer nodes now point at newNode,
		// and newNode points back at both.
		nodeBefore.addBendPartner(1,newNode);
		nodeAfter.addBendPartner(0,newNode);
		newNode.addBendPartner(0,nodeBefore);
		newNode.addBendPartner(1,nodeAfter);
		return newNode;
	}
	
	/**
	 * Each node and connector applies the factor through its own scale method; node positions are
	 * not moved about any centre here.
	 */
	public void scaleStructure (double val) {
		int nodeCount = nodes.getLength();
		for (int i = 0;i < nodeCount;i++) {
			Node node = nodes.get(i);
			node.scale(val);
		}
		
		int connectorCount = connectors.getLength();
		for (int i = 0;i < connectorCount;i++) {
			NodeConnector nodeConnector = connectors.get(i);
			nodeConnector.scale(val);
		}
	}
	
//-----
//----RENDER SIMPLE
//-----
	
	public static void renderNodeSimple (Node node,Graphics g) {
		renderNodeSimple(node,g,0xFFFFFF,1);
	}
	public static void renderNodeSimple (Node node,Graphics g,int colr) {
		renderNodeSimple(node,g,colr,1);
	}
	public static void renderNodeSimple (Node node,Graphics g,int colr,double alph) {
		g.beginFill(colr,alph);
		g.drawCircle(node.x,node.y,node.r);
	}
	
	public static void renderConnectorSimple (NodeConnector connector,Graphics g) {
		renderConnectorSimple(connector,g,0xFFFFFF,1,1);
	}
	public static void renderConnectorSimple (NodeConnector connector,Graphics g,int colr) {
		renderConnectorSimple(connector,g,colr,1,1);
	}
	public static void renderConnectorSimple (NodeConnector connector,Graphics g,int colr,double lw) {
		renderConnectorSimple(connector,g,colr,lw,1);
	}
	public static void renderConnectorSimple (NodeConnector connector,Graphics g,int colr,double lw,double alph) {
		Node node0 = connector.getAttachedNode(0);
		Node node1 = connector.getAttachedNode(1);
		g.lineStyle(lw,colr,alph);
		g.moveTo(node0.x,node0.y);
		g.lineTo(node1.x,node1.y);
		g.lineStyle();
	}
	
	/**
	 * Draws every node as a half-transparent filled circle first and every connector as a width-1
	 * line afterwards, so the lines appear over the circles.
	 */
	public static void renderQuick (NodeSystem nodeSys,Graphics g,int colr) {
		
		CustomArray<Node> nodeList = nodeSys.nodes;
		int nodeCount = nodeList.getLength();
		for (int i = 0;i < nodeCount;i++) {
			Node node = nodeList.get(i);
			g.beginFill(colr,0.5);
			g.drawCircle(node.x,node.y,node.r);
			g.endFill();
		}
		CustomArray<NodeConnector> connectorList = nodeSys.connectors;
		int connectorCount = connectorList.getLength();
		for (int i = 0;i < connectorCount;i++) {
			NodeConnector connector = connectorList.get(i);
			g.lineStyle(1,colr,1);
			g.moveTo(connector.getAttachedNode(0).x,connector.getAttachedNode(0).y);
			g.lineTo(connector.getAttachedNode(1).x,connector.getAttachedNode(1).y);
			g.lineStyle();
		}
	}
	
}
