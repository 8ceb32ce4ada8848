/*
 * Simulates one point mass at a 2D position inherited from Vector2d, carrying a velocity, an
 * accumulated force and optional bounds. step changes only velocity: it adds gravity when the node
 * is free, or a pull toward pinCoords while it is pinned or dragged by a TouchTracker, then folds
 * the pending force into velocity and applies drag. Position changes only in evalPosition, which
 * adds the velocity and resolves wall hits, or through setPos and shiftPos. Two optional bend
 * partners give getAlignmentAngle neighbours to align with.
 */
package com.melneria.metamorphabet.mirror.shared.physics.nodeSystem;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class Node extends Vector2d {
	
	public boolean allowTouch;
	public double grav;
	public double velDrag;
	public double velDampen;
	public double r;
	public double weight;
	public double dragMagLimit;
	public boolean isPinned;
	public boolean isDragging;
	public boolean snapToCenter;
	public boolean resistDrag;
	public boolean complexGravity;
	public CGPoint pinCoords;
	
	protected boolean collideable;
	protected Bounds bounds;
	protected boolean runBounds;
	protected boolean wallContact;
	protected boolean constrainMouse;
	
	/**
	 * Offset from the node to the grab point, so a dragged node keeps its grip offset; with
	 * snapToCenter set, step shrinks it by 3% on each call.
	 */
	protected CGPoint oCoords;
	protected CGPoint velVec;
	protected CGPoint addedForce;
	/**
	 * Speed cap used in sumForces; any value of zero or below, such as the default -1, disables
	 * it.
	 */
	protected double maxVel;
	TouchTracker dragTouchTracker;
	
	double _curl;
	/**
	 * Two slots, indices 0 and 1, holding the neighbours that getAlignmentAngle reads.
	 */
	protected Node[] bendPartners;
	private double gravX;
	private double gravY;
	
	public Node() {}
	
	public Node(double ix, double iy, double ir, double gravVal, double velDragVal, double velDampenVal, double maxDragVel) {
		if (getClass() == Node.class) {
			initializeNode(ix, iy, ir, gravVal, velDragVal, velDampenVal, maxDragVel);
		}
	}
	/**
	 * weight defaults to 1 and maxVel to -1, which leaves speed unlimited; bendPartners starts
	 * with both slots empty.
	 */
	protected void initializeNode(double ix, double iy, double ir, double gravVal, double velDragVal, double velDampenVal, double maxDragVel) {
		super.initializeVector2d();
		r = ir;
		x = 0.0;
		y = 0.0;
		_curl = 0.0;
		
		weight = 1.0;
		grav = gravVal;
		velDrag = velDragVal;
		velDampen = velDampenVal;
		dragMagLimit = maxDragVel;
		wallContact = false;
		constrainMouse = true;
		allowTouch = true;
		maxVel = -1;
		
		isPinned = false;
		isDragging = false;
		snapToCenter = false;
		resistDrag = false;
		oCoords = Point2d.match(oCoords, Point2d.getTempPoint());
		velVec = Point2d.match(velVec, Point2d.getTempPoint(0,0));
		addedForce = Point2d.match(addedForce, Point2d.getTempPoint(0,0));
		bendPartners = new Node[2];
		setPos(ix, iy);
	}

	public void setBounds(Bounds bnds) {
		runBounds = true;
		bounds = bnds;
	}

	public void addBendPartner(int i,Node node) {
		bendPartners[i] = node;
	}

	public Node getBendPartner(int i) {
		return bendPartners[i];
	}

	public void removeBendPartner(int i) {
		bendPartners[i] = null;
	}

	public void setPos(double ix,double iy) {
		x = ix;
		y = iy;
	}

	public CGPoint getVel() {
		return velVec;
	}

	public void setComplexGravity(double valX,double valY) {
		gravX = valX;
		gravY = valY;
	}

	public void pinToCurrentPosition() {
		setPin(toPoint());
	}

	public void setPin(CGPoint pCoords) {
		isPinned = true;
		pinCoords = Point2d.match(pinCoords, Point2d.getTempPoint(pCoords.x, pCoords.y));
		oCoords = Point2d.match(oCoords, Point2d.getTempPoint());
	}

	public void releasePin() {
		isPinned = false;
	}
	/**
	 * Records the touch-to-node offset, so step keeps pinCoords at the touch point minus that
	 * offset and the node trails the finger without jumping.
	 */
	public void pickup(TouchTracker touchTracker) {
		dragTouchTracker = touchTracker;
		CGPoint dragCoords = dragTouchTracker.getCoords();
		isDragging = true;
		pinCoords = Point2d.match(pinCoords, dragCoords);
		oCoords.x = dragCoords.x - x;
		oCoords.y = dragCoords.y - y;
	}
	public void letGo() {
		isDragging = false;
	}

	/**
	 * Order matters: pinCoords is refreshed from the touch and its x clamped to the bounds before
	 * getDragVector reads it, and gravity or the drag pull must be in velVec or addedForce before
	 * sumForces merges them. Only the pin's x is clamped here.
	 */
	public void step() {
		if (isDragging) {
			if (snapToCenter) {
				oCoords = Point2d.match(oCoords, Point2d.scale(oCoords, .97));
			}
			CGPoint dragCoords = dragTouchTracker.getCoords();
			pinCoords = Point2d.match(pinCoords, Point2d.subtract(dragCoords,oCoords));
		}
		if (bounds != null && constrainMouse && (isDragging || isPinned)) {
			if (pinCoords.x > bounds.xMax) {
				pinCoords.x = bounds.xMax;
			}
			if (pinCoords.x < bounds.xMin) {
				pinCoords.x = bounds.xMin;
			}
		}
		
		if (!isPinned && !isDragging) {
			if (complexGravity) {
				velVec.x += gravX;
				velVec.y += gravY;
			} else {
				velVec.y += grav;
			}
		}
		if (isPinned || isDragging) {
			addForce(getDragVector());
		}
		sumForces();
	}

	/**
	 * Returns the step still needed to reach the pin after current velocity and pending force are
	 * removed, so adding it puts the merged velocity exactly on the pin before velDrag scales it.
	 * Example: pin 10 to the right, velocity 4 and no force give 6. The pull is capped at
	 * dragMagLimit only when the node is not pinned.
	 */
	public CGPoint getDragVector() {
		CGPoint rtnVec = Point2d.getTempPoint(pinCoords.x - x, pinCoords.y - y);
		rtnVec = Point2d.subtract(rtnVec, velVec);
		rtnVec = Point2d.subtract(rtnVec, addedForce);
		double dragMag = Point2d.getMag(rtnVec);
		if (!isPinned && dragMag > dragMagLimit) {
			rtnVec = Point2d.setMag(rtnVec, dragMagLimit);
		}
	
		return rtnVec;
	}

	/**
	 * The force is merged and then cleared, so each addForce lasts one step; velDrag then scales
	 * the whole velocity, so 0.9 removes 10% per step.
	 */
	public void sumForces() {
		velVec = Point2d.match(velVec, Point2d.add(velVec,addedForce));
		addedForce = Point2d.match(addedForce, Point2d.scale(addedForce,0));
		velVec = Point2d.match(velVec, Point2d.scale(velVec,velDrag));
		if (maxVel > 0 && Point2d.getMag(velVec) > maxVel)
			velVec = Point2d.match(velVec, Point2d.setMag(velVec,maxVel));
	}
	
	/**
	 * Keeps the shared velocity and scales only the part that differs from it. Example:
	 * collectiveVel (5,0), velVec (7,0) and velDampen 0.5 give (6,0).
	 */
	public void dampenInternalVelocity(CGPoint collectiveVel) {
		CGPoint localVec = Point2d.subtract(velVec, collectiveVel);
		CGPoint modLocalVec = Point2d.scale(localVec,velDampen);
		velVec = Point2d.match(velVec, Point2d.add(collectiveVel,modLocalVec));
	}

	public void evalPosition() {
		x += velVec.x;
		y += velVec.y;
		if (runBounds) {
			if (bounds != null) {
				wallContact = checkBounds();
			}
		}
	
	}

	/**
	 * Crossing yMax sets vertical velocity to a positive 20% of its size and keeps 20% of
	 * horizontal velocity; crossing yMin sets it to a negative 80% and keeps 5% of horizontal.
	 * Either x wall stops the node completely. The y and x checks are separate, so a corner hit
	 * runs both, and each case puts the node's edge, r from its centre, back on the wall.
	 */
	public boolean checkBounds() {
		double ymx = bounds.yMax;
		double ymn = bounds.yMin;
		double xmx = bounds.xMax;
		double xmn = bounds.xMin;

		boolean isHit = false;
		if (y + r > ymx) {
			velVec.y = Math.abs(velVec.y) * .2;
			velVec.x *= .2;
			y = ymx - r;
			isHit = true;

		}
		else if (y - r < ymn) {
			velVec.y = Math.abs(velVec.y) * -.8;
			velVec.x *= .05;
			y = r + ymn;
			isHit = true;
		}
		if (x + r > xmx) {
			velVec.y = 0.0;
			velVec.x = 0.0;
			x = xmx - r;
			isHit = true;
		}
		else if (x - r < xmn) {
			velVec.y = 0.0;
			velVec.x = 0.0;
			x = r + xmn;
			isHit = true;
		}
		return isHit;
	}

	public void addForce(CGPoint addVec) {
		addedForce = Point2d.match(addedForce, Point2d.add(addedForce,addVec));
	}

	/**
	 * With no partner on the far side, the angle points straight at the partner at towardsIndex,
	 * which must then be set. Otherwise it extends the line from the far partner through this
	 * node, turned by _curl, with the curl negated when towardsIndex is 0. Example: far partner at
	 * (0,0), this node at (1,0) and a curl of 0 give 0.
	 */
	public double getAlignmentAngle(int towardsIndex) {
		double averageAngle;
		if (bendPartners[1 - towardsIndex] == null) {
			Node towardsNode = bendPartners[towardsIndex];
			averageAngle = Math.atan2(towardsNode.y - y, towardsNode.x - x);
		} else {
			double curlAngle = _curl * (towardsIndex == 0 ? -1 : 1);
			Node awayNode = bendPartners[1 - towardsIndex];
			double ang = Math.atan2(y - awayNode.y, x - awayNode.x);
			averageAngle = ang + curlAngle;
	
		}
		return averageAngle;
	}

	public void setBaseCurl(double val) {
		_curl = val;
	}

	public double getBaseCurl() {
		return _curl;
	}
	
	public void setVel(double xVal, double yVal) {
		velVec.x = xVal;
		velVec.y = yVal;
	}

	public void scaleX(double sclX) {
		
	}

	public void scaleY(double sclY) {
		
	}

	/**
	 * A dragged node reports weight 2 whatever its weight field holds.
	 */
	public double getWeight() {
		return isDragging ? 2.0 : weight;
	}

	public CGPoint getTotalVel() {
		return velVec;
	}

	public void setCollideable(boolean boo) {
		collideable = boo;
	}

	public void shiftPos(double shiftX, double shiftY) {
		x += shiftX;
		y += shiftY;
	}
	
}
