/*
 * Base for the U's face parts: a ThreeDeePart that follows its anchor's projected position, turns
 * to face along its surface, and can react to touch. configTouch must be called before touch is
 * used, since step only drives touch when a handler exists and setTouchActive and isBeingTouched
 * read it directly. step springs a BounceCounter toward 1 while the part is touched or forced, and
 * toward 0 otherwise, passing each new value to setTouchProg. The first release invokes the touch
 * callback once.
 */
package com.melneria.metamorphabet.mirror.Letters.U.face;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.counters.BounceCounter;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class U_Part extends ThreeDeePart
{

	
	private BounceCounter _progCounter;
	private String _touchEventName;
	private Invoker _onTouchCallback;
	private double _currAnimProg;
	protected TouchHandler _touchHandler;
	public boolean hasBeenTouched;
	
	protected double _localRote; //angle to rotate to face correctly on surface
	protected double _globalRote; //angle to rotate to fit properly on surface
	
	public U_Part() {}
	public U_Part(ThreeDeePoint aPt) {
		if (getClass() == U_Part.class)	{
			initializeU_Part(aPt);
		}
	}
	protected void initializeU_Part(ThreeDeePoint aPt)	{
		super.initializeThreeDeePart(aPt);
		_localRote = 0;
		_globalRote = 0;
	}
	
	public void setGrow(double val)	{
		this.setScaleX(val);
		this.setScaleY(val);
	}
	
	public void setGlobalRote(double val)	{
		_globalRote = val;
	}
	
	public void step()	{
		if (_touchHandler != null)	{
			boolean forceTouch = stepForceTouch();
			_progCounter.stepToTarget(!forceTouch && !_touchHandler.isEngaged() ? 0 : 1);
			double prog = _progCounter.getProg();
			// setTouchProg is called only when the spring value actually changes.
			if (prog != _currAnimProg)	{
				_currAnimProg = prog;
				setTouchProg(prog);
			}
		}
	}
	protected void setTouchProg(double prog)	{
		
	}
	public double getTouchProg()	{
		return _currAnimProg;
	}
	
	public void customRender(ThreeDeeTransform trans)	{
		setX(anchorPoint.vx);
		setY(anchorPoint.vy);
		// Projects a point one unit from the anchor in the x-z plane at _localRote, for example
		// (1, 0, 0) for angle 0. The screen angle from the anchor to that point becomes the sprite
		// rotation.
		Globals.tempThreeDeePoint.setAnchor(anchorPoint);
		Globals.tempThreeDeePoint.x = Math.cos(_localRote);
		Globals.tempThreeDeePoint.y = 0;
		Globals.tempThreeDeePoint.z = -Math.sin(_localRote);
		Globals.tempThreeDeePoint.customLocate(trans);
		double ang = Globals.getAngleBetweenPoints(Globals.tempThreeDeePoint.vPoint(), anchorPoint.vPoint());
		setRotation(Globals.radToDegree(ang));
	}
	
	public void setEdgeFacing(double ang)	{
		_localRote = ang;
	}
	
	public void setSize(double w, double h)	{
		
	}
	
	public void configTouch(Invoker onTouchCallback)	{
		_onTouchCallback = onTouchCallback;
		// Touch and release are routed by name to the onTouch and onRelease overrides, each taking
		// one argument.
		_touchHandler = new TouchHandler(this, null, new Invoker(this, "onTouch", false, 1), new Invoker(this, "onRelease", false, 1));
		_touchHandler.setReserve(false);
		_progCounter = new BounceCounter(0, 0);
		_currAnimProg = 0;
	}

	protected void onTouch(TouchTracker touchTracker)	{
		// The spring constant is 0.1 here and 0.05 on release, so the part moves toward open
		// faster than it settles back.
		_progCounter.setSpringK(0.1);
		_progCounter.setDrag(0.8);
		Globals.fireSound(_touchEventName);
	}
	
	
	protected void onRelease(TouchTracker touchTracker)	{
		// hasBeenTouched makes the callback fire only on the first release.
		if (!hasBeenTouched)	{
			_onTouchCallback.invokeAndClear();
			hasBeenTouched = true;
		}
		_progCounter.setSpringK(0.05);
		_progCounter.setDrag(0.8);
	}
	
	public void setTouchActive(boolean boo)	{
		_touchHandler.setActive(boo);
	}
	public void setTouchEventName(String s)	{
		_touchEventName = s;
	}
	public boolean isBeingTouched()	{
		return _touchHandler.isEngaged();
	}
	
	protected boolean stepForceTouch()	{
		return false;
	}
	
}
