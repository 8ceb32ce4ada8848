/*
 * Draws a figure made of an oval body and a KidHead that slides into view as setEmerge goes from 0
 * to 1. It moves either vertically (Z axis) or horizontally, and its parts are moved between the
 * inner, outer and external depth containers. Once fully emerged, the head can be dragged. A drag
 * tugs the head by a capped offset, swells it, and reports true on touch and false on release
 * through the onHeadDrag invoker. step is meant to run each frame to update the tug and swell.
 * customRender places the body with the scene transform and the head with its own rotation
 * transform.
 */
package com.melneria.metamorphabet.mirror.Letters.N.neighbors;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeOval;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.kids.KidHead;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleOscillator2d;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.counters.BounceCounter;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;
import com.melneria.metamorphabet.mirror.util.touch.touchDepthHandlers.TouchDepthHandler;

public class NeighborFigure extends ThreeDeePart {
	final double _scl = 1.1;
	final double headRad = 22.0;
	final double bodyRadH = 25.0;
	final double bodyRadV = 40.0;
	final int numSteps = 3;
	final double stepHeight = 5.0;
	final static private double maxTugDist = 30;
	ThreeDeePoint slidePoint;
	ThreeDeeOval body;
	ThreeDeePoint headFulcrum;
	KidHead headShell;
	boolean _emergeIsVertical;
	double _emergeProg;
	private int _tintColor;
	boolean _isVisible;
	DepthContainer _outerClip;
	DepthContainer _innerClip;
	DepthContainer _externalClip;
	private ThreeDeeTransform headTrans;
	private Invoker _onHeadDrag;
	
	BounceCounter _headSwellCounter;
	
	TouchHandler _headTouchHandler;
	SimpleOscillator2d _headTugOffset;
	
	
	public NeighborFigure(){}
	
	public NeighborFigure (ThreeDeePoint aPoint, Vector3D orientAxis, DepthContainer innerClip, DepthContainer outerClip, DepthContainer externalClip, Invoker onHeadDrag) {
		// Initialization runs only for this exact class; subclasses call initializeNeighborFigure
		// themselves.
		if (getClass() == NeighborFigure.class) {
			initializeNeighborFigure(aPoint, orientAxis, innerClip, outerClip, externalClip, onHeadDrag);
		}
	}
	
	protected void initializeNeighborFigure (ThreeDeePoint aPoint, Vector3D orientAxis, DepthContainer innerClip, DepthContainer outerClip, DepthContainer externalClip, Invoker onHeadDrag) {
		super.initializeThreeDeePart(aPoint);
		_emergeIsVertical = orientAxis == Vector3D.Z_AXIS;
		
		
		_innerClip = innerClip;
		_outerClip = outerClip;
		_externalClip = externalClip;
		_onHeadDrag = onHeadDrag;
		
		headTrans = new ThreeDeeTransform();
		
		
		slidePoint = new ThreeDeePoint(anchorPoint);
		if (orientAxis == Vector3D.Y_AXIS) {
			// For the Y-axis path, iz sets the base depth that setEmerge adds the stepping hop to.
			slidePoint.iz = -11;
		}
		else if (orientAxis == Vector3D.Z_AXIS) {
			slidePoint.y = 11;
		}
		headFulcrum = new ThreeDeePoint(slidePoint, 0, 0, 0);
		// The head sits above the slide point: with _scl 1.1 that is -16.5 when vertical and -27.5
		// when horizontal.
		headFulcrum.y = (_emergeIsVertical ? -15 : -25) * _scl;
		headShell = new KidHead(headFulcrum, headRad * _scl, (headRad + 4) * _scl, 0);
		headShell.setAX(8.8);
		headShell.setAZ(8.8);
		// A vertical emerge uses a plain oval tilted (0,-0.1,1); a horizontal emerge uses
		// ThreeDeeNeighborBody tilted (0,-0.5,1).
		if (_emergeIsVertical) {
			body = new ThreeDeeOval(slidePoint,bodyRadH * _scl,bodyRadV * _scl,_emergeIsVertical ? new Vector3D(0,-0.1,1) : new Vector3D(0,-0.5,1));
		}
		else {
			body = new ThreeDeeNeighborBody(slidePoint,bodyRadH * _scl,bodyRadV * _scl,_emergeIsVertical ? new Vector3D(0,-0.1,1) : new Vector3D(0,-0.5,1));
		}
		body.setAY(5.5);
		body.setAZ(-45 * _scl);
		body.setColor(0x999999);
		// Both parts start in the inner clip, and setEmerge later moves them outward.
		innerClip.addBgClip(body);
		innerClip.addFgClip(headShell);
		
		// Touches are accepted through headHitTest, and touch and release go to onHeadTouch and
		// onHeadRelease.
		_headTouchHandler = new TouchHandler(this, new TouchInterface(new Invoker(this,"headHitTest",false,3), TouchDepthHandler.displayDepth, headShell.getHeadBase()), new Invoker(this,"onHeadTouch",false,1), new Invoker(this,"onHeadRelease",false,1));
		_headTouchHandler.setReserve(false);
		_headSwellCounter = new BounceCounter(0.1,0.6);
		_headTugOffset = new SimpleOscillator2d(Point2d.getTempPoint(0,0),Point2d.getTempPoint(0,0),0.1,0.9);
	}
	
	private void onHeadTouch (TouchTracker touch) {
		_onHeadDrag.addBool(true);
		_onHeadDrag.invokeAndClear();
		// The touch is offset by the current tug, so grabbing a head that is still springing back
		// does not make it jump.
		touch.setOffset(_headTugOffset.getPos().x, _headTugOffset.getPos().y);
		Globals.fireSound("neighbor.touch");
	}
	private void onHeadRelease (TouchTracker touch) {
		_onHeadDrag.addBool(false);
		_onHeadDrag.invokeAndClear();
		Globals.fireSound("neighbor.release");
	}
	private void setHeadScale (double scl) {
		headShell.setScaleX(scl);
		headShell.setScaleY(scl);
		// Shifting by -anchor*(scl-1) keeps the head's anchor in place while it scales. For
		// example, with anchor vx 10 and scale 1.2 the shift is -2, and the tug offset is added on
		// top.
		headShell.setX(-headShell.anchorPoint.vx * (scl - 1) + _headTugOffset.getPos().x);
		headShell.setY(-headShell.anchorPoint.vy * (scl - 1) + _headTugOffset.getPos().y);
	}
	private boolean headHitTest (double tx, double ty, boolean shapeFlag) {
		CGPoint gCoords = headShell.localToGlobal(headShell.anchorPoint.vPoint());
		// A hit is any touch within 40 units of the head anchor's global position.
		return Globals.pyt(tx - gCoords.x,ty - gCoords.y) < 40;
	}
	public double getHeadX () {
		return headShell.getAX();
	}
	public double getHeadZ () {
		return headShell.getAZ();
	}
	public void setEmerge (double rawProg) {
		double prog = Curves.easeOut(rawProg);
		
		_emergeProg = prog;
		// Visibility uses the eased value, so a raw progress of 0 hides both parts and skips all
		// the layout below.
		_isVisible = prog > 0;
		
		headShell.setVisible(_isVisible);
		body.setVisible(_isVisible);
		if (_isVisible) {
			// Averaging raw and eased progress sets the pace of the hop. stepSubProg runs from 0
			// to 1 once per step (numSteps 3), and sin(π·sub) lifts the figure up to stepHeight.
			// For example, at stepProg 0.5 we get 0.5 % 0.333 = 0.167, so sub is 0.5 and the hop
			// is at its full 5.
			double stepProg = (rawProg + prog) / 2;
			double stepProgLength = 1 / (double)numSteps;
			double stepSubProg = (stepProg % stepProgLength) / stepProgLength;
			if (_emergeIsVertical) {
				// Vertical depth goes from -82.5 at prog 0 to 27.5 at prog 1, after scaling.
				slidePoint.z = (-75*(1-prog) + 25 * prog + Math.sin(stepSubProg * Math.PI)  * stepHeight) * _scl;
				slidePoint.y = -5 * prog;
			}
			else {
				// Horizontal height goes from 82.5 down to 22, after scaling.
				slidePoint.y = (75*(1-prog) + 20 * prog) * _scl;
				slidePoint.z = (slidePoint.iz + Math.sin(stepSubProg * Math.PI)  * stepHeight) * _scl;
			}


			double swapThresh = _emergeIsVertical ? 0.3 : 0.65;
			// Past the threshold the parts move to the outer clip, and the head reaches the
			// external clip only at exactly prog 1. Below the threshold they return to the inner
			// clip, and any drag is ended so a hidden head cannot stay grabbed.
			if (prog > swapThresh) {
				if (_emergeIsVertical) {
					swapClip(body, _outerClip);
				}
				swapClip(headShell, prog == 1 ? _externalClip : _outerClip);
			}
			else {
				if (_emergeIsVertical) {
					swapClip(body, _innerClip);
				}
				swapClip(headShell, _innerClip);
				if (_headTouchHandler.isEngaged()) {
					_headTouchHandler.endAllTouchInteractions(false);
				}
			}
			
			double tintFrac = 0.5;
			// The tint fades from half strength at prog 0 to none at prog 1.
			Globals.setObjectTint(headShell,_tintColor, (1 - prog) * tintFrac);
			Globals.setObjectTint(body,_tintColor, (1 - prog) * tintFrac);
			
			// Pickup is set from the active state before setActive updates it, and the handler is
			// active only when fully emerged.
			_headTouchHandler.setPickup(!_headTouchHandler.isActive());
			_headTouchHandler.setActive(prog == 1);
			
		}
	}
	private void swapClip (DisplayObject clip, DepthContainer hostClip) {
		// A clip is moved only when its parent differs, and it is assumed to already have a
		// parent, which the initializer provides.
		if (clip.getParent() != hostClip) {
			clip.getParent().removeChild(clip);
			hostClip.addPart(clip);
		}
	}
	public boolean isBeingDragged () {
		return _headTouchHandler.isEngaged();
	}
	public Point3d getHeadCoords () {
		Point3d headCoords = headShell.anchorPoint.pPoint();
		headCoords.x += _headTugOffset.getPos().x;
		// Upward screen tug maps to negative depth in 3D coordinates.
		headCoords.z += -_headTugOffset.getPos().y;
		return headCoords;
	}
	public CGPoint getHeadVizCoords () {
		return headShell.anchorPoint.vPoint();
	}
	public void setColors (int skinColor, int hairColor, int bodyColor) {
		headShell.setColors(skinColor, hairColor);
		body.setColor(bodyColor);
	}
	public void setTintColor (int tintColor) {
		_tintColor = tintColor;
	}
	public void step () {
		if (_headTouchHandler.isEngaged()) {
			CGPoint relCoords = _headTouchHandler.getRelativeCoords();
			double relDist = Point2d.getMag(relCoords);
			double threshDist = 200;
			// Drag distance is normalised against 200, capped at 1, eased and scaled to at most
			// maxTugDist (30), keeping the drag direction.
			relDist = Curves.easeOut(Globals.min(1,relDist / threshDist)) * maxTugDist;
			_headTugOffset.setPos(Point2d.setMag(relCoords,relDist));
		}
		else {
			// Released, the oscillator advances the offset on its own each frame.
			_headTugOffset.step();
		}
		_headSwellCounter.stepToTarget(_headTouchHandler.isEngaged() ? 1 : 0);
		// The head scale is 1 plus the swell counter, which steps toward 1 while dragged and
		// toward 0 otherwise.
		setHeadScale(_headSwellCounter.getProg() + 1);
	}
	public void customRender (ThreeDeeTransform trans, double lookAngleH, double lookAngleV) {
		if (_isVisible) {
			slidePoint.customLocate(trans);
			
			headTrans.reset();
			headTrans.insertRotation(Globals.roteZ(lookAngleH));
			// The base pitch is atan2(0.35,1), about 0.34 rad, plus the vertical look angle.
			headTrans.insertRotation(Globals.roteY(Math.atan2(0.35,1.0) + lookAngleV));

			if (Point2d.getMag(_headTugOffset.getPos()) > 0.1) {  // ugh, this is hacky, figure a more elegant way to predetermine rotation
				// Tilt is proportional to the tug, reaching π/8 at the full 30 offset.
				headTrans.pushRotation(Globals.roteZ(_headTugOffset.getPos().x / maxTugDist * Math.PI / 8));
				headTrans.pushRotation(Globals.roteX(_headTugOffset.getPos().y / maxTugDist * Math.PI / 8));
			}

			// Any positive difference between lookAngleV and π/8 adds extra X rotation, scaled by
			// 1.5.
			headTrans.insertRotation(Globals.roteX(Globals.max(0,Globals.getAngleDiff(lookAngleV,Math.PI * 0.125)) * 1.5));
			body.customLocate(trans);
			body.customRender(trans);
			// The fulcrum is located with the scene transform before the head is placed with
			// headTrans.
			headFulcrum.customLocate(trans);

			headShell.customLocate(headTrans);
			headShell.customRender(headTrans);
			// Depths are refreshed after rendering so the head's parts layer in their new order.
			headShell.updateDepths();
		}

	}
	public void setHairType (int hairType) {
		headShell.setHairType(hairType);
	}
}
