/*
 * Runs each village prop through its fade-in, the vacuum pull and its swallow. resetAppear returns
 * the prop to its floor spot and creates the delay and appear counters; stepAppear then fades it
 * in and fires the appear sound. stepVacuum, once the handler's cone catches the prop, moves the
 * simulated position _pos under suction, gravity and damping, and reports a swallow at most once
 * per reset. step() copies _pos into anchorPoint, and the cone, mask and swallow checks read
 * anchorPoint. Subclasses supply the form, floor height, swallow weight and rendering.
 */
package com.melneria.metamorphabet.mirror.Letters.V.village;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.V.VacuumHandler;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;

public class VillageObject extends ThreeDeePart {

	
	private static final double FLOOR_FRICTION = .8;
	
	protected boolean _airborne;
	
	
	protected boolean _isTumbling;
	protected int _tumbleProg;
	
	private int _swallowTintColor;
	private double _swallowTintProg;

    private int _shadowColor;
    private int _fadeColor;
      
    private boolean _insideCone;
    
	
	/**
	 * Simulated position; anchorPoint follows it only when step() runs.
	 */
	Point3d _pos;

	protected double _floorZ;
	
	protected double _floorRote;
	private Point3d _airborneVel;
	
	public boolean isWithinCone;
	public boolean isWithinMaskRange;
	public double atmosphereFade;
	public boolean hasAppeared;
	public boolean readyForReset;
	public boolean swallowedFlag;
	
	private Point3d gravAccel;
	
	protected ProgCounter _appearCounter;
	protected ProgCounter _appearDelay;
	

	protected ThreeDeePoint _floorPoint;
	protected CGPoint _initFloorPos;

	private VacuumHandler _vacHandler;
	
	/**
	 * Extra radius handed to isWithinConeField; 0 unless a subclass sets it after this
	 * initializer.
	 */
	protected double _bufferRad;
	
	private String _appearEventName;
	private String _swallowEventName;
		
	
	private double _swallowVal;
	
	
	
	public VillageObject() {}
	public VillageObject(ThreeDeePoint aPt, int shadowColr, int fadeColr, String eventLbl)		{
		super();
		if (getClass() == VillageObject.class)	{ initializeVillageObject(aPt, shadowColr, fadeColr, eventLbl); }
	}
	protected void initializeVillageObject(ThreeDeePoint aPt, int shadowColr, int fadeColr, String eventLbl)		{
		super.initializeThreeDeePart(aPt);
		_shadowColor = shadowColr;
		_fadeColor = fadeColr;
        _floorPoint = aPt;
		// Gravity added to the airborne velocity each vacuum step.
		gravAccel = Point3d.match(gravAccel, Point3d.getTempPoint(0, 0, -.1));
		// getFloorZ and getSwallowVal are overridable and are read once here, so a subclass's
		// values fix the resting height and swallow weight.
		_floorZ = getFloorZ();
		_pos = Point3d.match(_pos, Point3d.getTempPoint(0, 0, _floorZ));
		_tumbleProg = 0; 
		_swallowTintColor = 0;
		_swallowVal = getSwallowVal();
		_bufferRad = 0;
		// Starting true means no swallow can be reported until resetAppear clears it.
		swallowedFlag = true;
		
		_appearEventName = Globals.joinStrings("village.appear.", eventLbl);
		_swallowEventName = Globals.joinStrings("village.swallow.", eventLbl);
}
	
	public void setTouchActive(boolean boo) { }
	
	public double getSortX() { return _initFloorPos.x; }
	
	/**
	 * _initFloorPos must already be set through setFloorPos, because it supplies the reset
	 * position; the new counters also make stepAppear and getShadowColor usable.
	 */
	public void resetAppear(double addedDelay) {
		swallowedFlag = false;
		_airborne = false;
		_airborneVel = Point3d.match(_airborneVel, Point3d.getTempPoint());
		_isTumbling = false;
		_tumbleProg = 0;
		isWithinCone = false;
		isWithinMaskRange = false;
		_pos.x = _initFloorPos.x;
		_pos.y = _initFloorPos.y;
		_pos.z = _floorZ;
		anchorPoint.setCoords(_pos.x, _pos.y, _pos.z);
		_swallowTintProg = 0;
		Globals.clearObjectTint(getForm());
		hasAppeared = false;
		_appearDelay = new ProgCounter(addedDelay);
		_appearCounter = new ProgCounter(getAppearLength() );
	}

	protected double getAppearLength() {
		return 5;
	}
	
	public void stepAppear() {
		// The appear counter waits until the delay completes. The appear sound fires only on the
		// step in which the delay becomes complete.
		if (_appearDelay.getIsComplete()) { _appearCounter.step(); }
		else {
			_appearDelay.step();
			if (_appearDelay.getIsComplete()) {
				Globals.fireSound(_appearEventName);
			}
		}
		setAppear(_appearCounter.getProg());
		hasAppeared = _appearCounter.getIsComplete();
	}

	protected void setAppear(double prog) {
		getForm().alpha = prog;
	}
	
	protected int getShadowColor() {
		int rtnVal;
		if (hasAppeared) {
			rtnVal = _shadowColor;
		} else {
			// Before the prop has fully appeared, the shadow colour is blended between the fade
			// colour and the shadow colour by appear progress; atmosphereFade then blends the
			// result toward the fade colour, halfway at 0.5.
			rtnVal = ColorTools.blend(_fadeColor, _shadowColor, _appearCounter.getProg());
		}
		if (atmosphereFade > 0) {
			rtnVal = ColorTools.blend(rtnVal, _fadeColor, atmosphereFade);
		}
		return rtnVal;
	}
	
	protected double getSwallowVal() {
		return 0;
	}
	protected double getFloorZ() {
		return 0;
	}
	public void stepVacuum() {
		if (!_airborne) {
			// Once caught, the prop stays airborne; only resetAppear clears _airborne.
			isWithinCone = _vacHandler.isWithinConeField(get3dPos(), _bufferRad);
			if (isWithinCone) {
				_airborne = true;
			}
		}
		if (_airborne) {
			Point3d vacSourceCenter = _vacHandler.getVacSourceCenter();
			// Suction always has magnitude 2 toward the vacuum source. From rest with the source
			// straight overhead, one step gives z velocity (2 - 0.1) * 0.99 = 1.881.
			Point3d accel = Point3d.setMag(Point3d.subtract(vacSourceCenter, anchorPoint.toPoint3d()), 2);
			_airborneVel = Point3d.match(_airborneVel, Point3d.add(_airborneVel, accel));
			_airborneVel = Point3d.match(_airborneVel, Point3d.add(_airborneVel, gravAccel));
			_airborneVel = Point3d.match(_airborneVel, Point3d.scale(_airborneVel, .99));
			_pos = Point3d.match(_pos, Point3d.add(_pos, _airborneVel));
			if (_airborne) {
				// Tumbling lasts while the prop is above its floor height, and _tumbleProg counts
				// those steps for the subclasses' tilt.
				_isTumbling = _pos.z > _floorZ;
				if (_isTumbling) { _tumbleProg ++; }
				// Mask range latches: once true it stays true until resetAppear.
				if (!isWithinMaskRange) {
					isWithinMaskRange = _vacHandler.insideMaskRange(get3dPos());
				}
				_swallowTintProg = _vacHandler.getSwallowTintProg(get3dPos());
				boolean isSwallowed = _vacHandler.isSwallowed(get3dPos());
				// swallowedFlag limits the swallow event to once per reset. A swallow value of 0
				// sets the flag without sound or handler call. A person (5) plays the object sound
				// at volume 5 / 12, about 0.42.
				if (isSwallowed && !swallowedFlag) {
					swallowedFlag = true;
					if (_swallowVal > 0) {
						Globals.fireSound(_swallowEventName);
						Globals.fireSoundWithVol("village.swallow.object", _swallowVal / 12);
						_vacHandler.onSwallowObject(_swallowVal);
					}
				}
			}
		}
	}
	/**
	 * stepVacuum moves _pos but not anchorPoint, so position checks lag by a step until this copy
	 * runs.
	 */
	public void step() {
		anchorPoint.setCoords(_pos.x, _pos.y, _pos.z);
	}

	public void setVacuumHandler(VacuumHandler vacHandler) {
		_vacHandler = vacHandler;
	}
	
	public void customRender(ThreeDeeTransform trans) {
		if (_swallowTintProg > 0) {
			Globals.setObjectTint(getForm(), _swallowTintColor, _swallowTintProg);
		}
	}
	public void renderShadow(Graphics g, ThreeDeeTransform trans) {
		
	}
	
	public boolean isAirborne() { return _airborne; }
	public Point3d get3dPos() { return anchorPoint.toPoint3d(); }
	/**
	 * A prop counts as inside the cone once the handler's tint progress passes 0.5.
	 */
	public boolean isInsideCone() { return _swallowTintProg > .5; }
	
	public void setFloorPos(double xPos, double yPos) {
		_initFloorPos = Point2d.match(_initFloorPos, Point2d.getTempPoint(xPos, yPos));
		_pos.x = xPos;
		_pos.y = yPos;
	}
	public CGPoint getFloorPos() { return _initFloorPos; }
	public void setFloorRotation(double rote) {
		_floorRote = rote;
	}
	public DisplayObject getForm() { return this; }
	/**
	 * Re-parenting happens only when the form is not already in this container; background forms
	 * go in as background clips and all others as parts.
	 */
	public void addToContainer(DepthContainer container) {
		if (getForm().getParent() != container) {
			if (getForm().getParent() != null) { getForm().getParent().removeChild(getForm()); }
			if (isBgForm() ) { container.addBgClip(getForm()); }
			else { container.addPart(getForm()); }
		}
	}
	public void removeFromContainer(DepthContainer container) {
		// The parent check prevents a removal when the form is detached, but the removal is made
		// from the given container rather than from whatever parent the form has.
		if (getForm().getParent() != null) {
			container.removeChild(getForm());
		}
	}
	protected boolean isBgForm() { return false; }
	public void setAtmosphereFade(double val) {
		atmosphereFade = val;

		// Values below 1 tint the form toward the fade colour by that amount; at 1 or above the
		// form is hidden and no tint is applied.
		if (atmosphereFade < 1) {
			getForm().setVisible(true);
			Globals.setObjectTint(getForm(), _fadeColor, val);
		} else {
			getForm().setVisible(false);
		}
	}

}
