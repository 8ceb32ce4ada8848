/*
 * Runs one neighbor who leans out of a window. Each frame, step advances an opening counter and,
 * once the shutter is partly open, an emerge counter; when withdrawing it runs both backwards.
 * Their progress is fed to the window's shutter and to the figure. customRender then positions and
 * draws the window, the figure and, for non-vertical slots, a floor shadow, and hides and clears
 * everything while the window is shut. A gaze system eases the head's horizontal and vertical
 * angles toward a target vector, fires the gaze callback when each transition ends, and drops the
 * target after a random timeout.
 */
package com.melneria.metamorphabet.mirror.Letters.N.neighbors;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeShape;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.curveHandlers.CurveHandler;
import com.melneria.metamorphabet.mirror.util.curveHandlers.NestedCurveHandler;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class NeighborSlot extends ThreeDeePart {
	
	NeighborFigure figure;
	ThreeDeeShape shadow;
	DepthContainer _externalClip;
	/**
	 * True only when the orientation axis is the Z_AXIS constant itself (reference comparison);
	 * vertical slots never build or draw a shadow.
	 */
	boolean _emergeIsVertical;
	Window window;
	final double lightAngle = 0;
	
	ProgCounter openCounter;
	private ProgCounter emergeCounter;
	/**
	 * The figure starts emerging only once opening progress exceeds 0.3, so the shutter is visibly
	 * parted first.
	 */
	private static final double emergeThresh = 0.3;
	/**
	 * When withdrawing, the shutter starts closing only after emergence drops below half, so the
	 * figure sinks partway before the window shuts.
	 */
	private static final double retractThresh = 0.5;
	private boolean _emerging;
	private boolean _withdrawing;
	
	Invoker _onGazeComplete;
	Invoker _onFigureDragCallback;
	double _windowRote;
	
	boolean _hasLookTarget;
	Vector3D _lookTarget;
	private Vector3D _lookTargetSourceCoords;
	ProgCounter _lookTargetTimeout;
	ProgCounter _lookTransitionCounter;
	private double lookAngleH;
	private double lookAngleV;
	
	private int _skinColor;
	private int _hairColor;
	private int _bodyColor;
	private int _hairType;
	
	public NeighborSlot() {
	}
	public NeighborSlot(ThreeDeePoint aPt, Vector3D orientAxis, double w, double h, Sprite shadowShell, Invoker onGazeCompleteCallback, Invoker onFigureDrag, DepthContainer innerWindowContents, Sprite innerWindowMask, DepthContainer innerWindowShell, Sprite outerWindowMask, DepthContainer externalClip) {
		// Initialization runs here only for an exact NeighborSlot, so a subclass instance must
		// call initializeNeighborSlot itself.
		if (this.getClass() == NeighborSlot.class) {
			initializeNeighborSlot(aPt, orientAxis, w, h, shadowShell, onGazeCompleteCallback, onFigureDrag, innerWindowContents, innerWindowMask, innerWindowShell, outerWindowMask, externalClip);
		}
	}
	protected void initializeNeighborSlot(ThreeDeePoint aPt, Vector3D orientAxis, double w, double h, Sprite shadowShell, Invoker onGazeCompleteCallback, Invoker onFigureDrag, DepthContainer innerWindowContents, Sprite innerWindowMask, DepthContainer innerWindowShell, Sprite outerWindowMask, DepthContainer externalClip) {
		super.initializeThreeDeePart(aPt);
		_onFigureDragCallback = onFigureDrag;
		_windowRote = 0;
		_emergeIsVertical = orientAxis == Vector3D.Z_AXIS;
		window = new Window(anchorPoint, orientAxis, w, h, innerWindowContents, innerWindowMask, outerWindowMask);
		_externalClip = externalClip;
		// The figure shares this slot's anchor and clips through the window's outerClip. The
		// Invoker reaches onFigureHeadDrag by its name, so renaming that private method silently
		// breaks drag forwarding.
		figure = new NeighborFigure(anchorPoint, orientAxis, innerWindowContents, window.outerClip, _externalClip, new Invoker(this, "onFigureHeadDrag", false, 1));
		if (!_emergeIsVertical) {
			// The shadow is a 24-point ellipse with radii 22 along X and 33 along Z.
			shadow = new ThreeDeeShape(anchorPoint, getShadowPoints(22, 33));
			shadowShell.addChild(shadow);
		}
		
		_onGazeComplete = onGazeCompleteCallback;
		
		innerWindowShell.addBgClip(window);
		addFgClip(_externalClip);
		
		openCounter = new ProgCounter(60);
		emergeCounter = new ProgCounter(90);
		
		initLookTracking();
		
	}
	private void onFigureHeadDrag(boolean boo) {
		// The callback receives the slot and then the drag flag. invokeAndClear empties the
		// arguments so the Invoker can be reused on the next drag.
		_onFigureDragCallback.addObj(this);
		_onFigureDragCallback.addBool(boo);
		_onFigureDragCallback.invokeAndClear();
	}
	
	public void updateRotation(double rote) {
		_windowRote = rote;
	}
	
	private CustomArray<ThreeDeePoint> getShadowPoints(double w, double h) {
		CustomArray<ThreeDeePoint> rtnArr = new CustomArray<ThreeDeePoint>();
		int numPts = 24;
		double frac, ang;
		CGPoint coords;
		ThreeDeePoint pt;
		for (int n = 0; n < numPts; n++) {
			// Example: n = 6 gives frac 0.25 and angle π/2, so the point lands at (0, 0, h).
			// Rotating by 0 leaves the coordinates unchanged.
			frac = (double)n / (double)numPts;
			ang = Math.PI * frac * 2;
			coords = Point2d.rotate(Point2d.getTempPoint(Math.cos(ang) * w, Math.sin(ang) * h), 0);
			pt = new ThreeDeePoint(null, coords.x, 0, coords.y);
			rtnArr.push(pt);
		}
		return rtnArr;
	}
	
	public void emerge() {
		_emerging = true;
		_withdrawing = false;
	}
	public void withdraw() {
		_emerging = false;
		_withdrawing = true;
	}
	public boolean isEmerging() {return _emerging;}
	/**
	 * True while the gaze is still easing toward its latest target.
	 */
	public boolean inTransition() {return !_lookTransitionCounter.getIsComplete();}
	public boolean isActive() {return _emerging;}
	public boolean isEmerged() {return emergeCounter.getIsComplete();}
	public boolean isEmergedToProg(double prog) {return emergeCounter.getProg() > prog;}
	
	public void step(double neckTip) {
		if (_emerging) {
			openCounter.step();
			// The figure advances only while the shutter is past emergeThresh, so the two counters
			// overlap rather than run in strict sequence.
			if (openCounter.getProg() > emergeThresh) {
				emergeCounter.step();
			}
		} else if (_withdrawing) {
			emergeCounter.step(-1);
			if (emergeCounter.getProg() < retractThresh) {
				openCounter.step(-1);
				// Withdrawal ends only when the shutter counter reaches zero. Both counters then
				// stay idle until emerge is called.
				if (openCounter.currVal == 0) {
					_withdrawing = false;
				}
			}
		}
		// The gaze is stepped before the figure and shadow read lookAngleH and lookAngleV, so they
		// use this frame's angles.
		stepLook();
		double rawEmergeProg = emergeCounter.getProg();
		double emergeProg = Curves.easeOut(rawEmergeProg);
		window.setOpenProg(openCounter.getProg());
		// Outer masking applies only while emerging. For horizontal slots it also turns off once
		// emergence completes.
		window.setOuterMaskEnabled(_emerging && (_emergeIsVertical || !emergeCounter.getIsComplete()));
		
		figure.setEmerge(rawEmergeProg);
		figure.step();
		if (!_emergeIsVertical) {
			// Up to an emerge progress of 0.5 the argument is zero or less. Above that it rises
			// over the second half, so the shadow extends toward −38 only as the figure comes
			// fully out. For example, progress 0.75 gives an argument of 0.5.
			double shadowExt = -38 * Curves.easeOut(Globals.zeroToOne(emergeCounter.getProg() - 0.5) * 2);
			// The shadow follows the head's offset, scaled by the look angles and by eased
			// emergence. It stays centred while the figure is withdrawn.
			CGPoint shadowOffset = Point2d.getTempPoint(figure.getHeadX() * Math.cos(lookAngleH) * emergeProg, figure.getHeadZ() * Math.sin(lookAngleV) * emergeProg);
			// With the zero angle used here, the extension moves the shadow only along Z.
			shadow.setAX(shadowOffset.x - Math.sin(0) * shadowExt);
			shadow.setAZ(shadowOffset.y + Math.cos(0) * shadowExt);
		}
		
	}
	public void customRender(ThreeDeeTransform trans, double neckTipAngle) {
		// A positive currVal means the shutter is at least slightly open. At zero, nothing is
		// drawn and the window graphics are wiped.
		if (openCounter.currVal > 0) {
			window.setVisible(true);
			figure.setVisible(true);
		
			window.customLocate(trans);
			if (_windowRote != 0) {
				// The extra window rotation goes into the shared temporary transform, so trans
				// reaches the figure and shadow unchanged.
				Globals.tempThreeDeeTransform.matchTransform(trans);
				Globals.tempThreeDeeTransform.insertRotation(Globals.roteY(-_windowRote));
				window.customRender(Globals.tempThreeDeeTransform);
			} else {
				window.customRender(trans);
			}
			figure.customLocate(trans);
			figure.customRender(trans, lookAngleH, lookAngleV);
			
			if (!_emergeIsVertical) {
				shadow.setVisible(true);
				// The neck-tip rotation is inserted into the caller's transform and undone after
				// the shadow draws. Both steps must stay paired, or trans leaks the rotation back
				// to the caller.
				if (neckTipAngle != 0) {trans.insertRotation(Globals.roteY(-neckTipAngle));}
				shadow.customLocate(trans);
				shadow.customRender(trans);
				if (neckTipAngle != 0) {trans.insertRotation(Globals.roteY(neckTipAngle));}
			}
		} else {
			window.setVisible(false);
			figure.setVisible(false);
			window.clearDrawing();
			if (!_emergeIsVertical) {
				shadow.setVisible(false);
			}
		}
		// Runs even while hidden, so other code reading getLookSourceCoords always gets the
		// current head position.
		updateLookSourceCoords();
	}
	
	private void initLookTracking() {
		_lookTargetTimeout = new ProgCounter(getLookTargetTimeOutLength());
		_lookTransitionCounter = new ProgCounter(45);
		_lookTargetSourceCoords = new Vector3D();
		lookAngleH = 0;
		lookAngleV = 0;
	}
	private double getLookTargetTimeOutLength() {
		// Random timeout between 100 and 500 counter steps.
		return 100 + Math.random() * 400;
	}
	public boolean hasLookMatch() {return _hasLookTarget;}
	
	private void stepLookTowardsTarget() {
		if (_lookTarget == null) {
			return;
		}
		boolean wasComplete = _lookTransitionCounter.getIsComplete();
		// The returned fraction sets how much of the remaining angle gap is closed this step,
		// following the nested ease-out and S-curve.
		double advanceFrac = _lookTransitionCounter.stepAndApproachValue(1, 0, 1, new NestedCurveHandler(new CustomArray(new CurveHandler[]{CurveHandler.easeOutHandler, CurveHandler.sCurveHandler})));
		Point3d myCoords = figure.getHeadCoords();
		double dx = _lookTarget.x - myCoords.x;
		// The target is compared to a point 150 beyond the head in y. The horizontal angle lies in
		// the x–y plane; the vertical angle is z over the planar distance. Example: target 100
		// along +x at head y + 150 gives a horizontal angle of 0.
		double dy = _lookTarget.y - myCoords.y - 150;
		double dz = _lookTarget.z - myCoords.z;
		double newLookAngleH = Math.atan2(dy, dx);
		double newLookAngleV = Math.atan2(dz, Globals.pyt(dy, dx));
		lookAngleH += Globals.getAngleDiff(newLookAngleH, lookAngleH) * advanceFrac;
		lookAngleV += Globals.getAngleDiff(newLookAngleV, lookAngleV) * advanceFrac;
		// wasComplete makes the gaze callback fire once, on the step the transition finishes, with
		// the slot and then the target.
		if (!wasComplete && _lookTransitionCounter.getIsComplete()) {
			_onGazeComplete.addObj(this);
			_onGazeComplete.addObj(_lookTarget);
			_onGazeComplete.invokeAndClear();
		}
	}
	public boolean lookTransitionComplete() {return _lookTransitionCounter.getIsComplete();}
	private void updateLookSourceCoords() {
		Point3d headCoords = figure.getHeadCoords();
		_lookTargetSourceCoords.x = headCoords.x;
		_lookTargetSourceCoords.y = headCoords.y;
		_lookTargetSourceCoords.z = headCoords.z;
	}
	private void stepLook() {
		stepLookTowardsTarget();
		_lookTargetTimeout.step();
		if (_lookTargetTimeout.getIsComplete()) {
			_hasLookTarget = false;
		}
	}
	
	public Vector3D getLookSourceCoords() {return _lookTargetSourceCoords;}
	public void setLookTarget(Vector3D targetCoords) {
		// Targets are ignored while the figure's head is dragged. The vector is kept by reference,
		// which is what targetIs compares.
		if (!figure.isBeingDragged()) {
			_lookTarget = targetCoords;
			_hasLookTarget = true;
			// Each new target gets a fresh random timeout and restarts the easing from the current
			// angles.
			_lookTargetTimeout.resetWithMaxVal(getLookTargetTimeOutLength());
			_lookTransitionCounter.reset();
		}
	}
	public boolean targetIs(Vector3D lookCoords) {
		return _lookTarget == lookCoords;
	}
	public void resetLook() {
		// Snaps the angles without touching the transition counter, so an unfinished transition
		// keeps easing from here.
		lookAngleH = -Math.PI/2;
		lookAngleV = 0;
	}
	public Vector3D getLookTargetCoords() {
		return _lookTarget;
	}
	public void timeoutLook() {
		// Forces the timeout to end; the next stepLook clears _hasLookTarget but keeps
		// _lookTarget.
		_lookTargetTimeout.setProg(1);
	}
	
	public void setWindowPalette(Palette windowPal) {
		window.setPalette(windowPal);
		if (!_emergeIsVertical) {
			shadow.setColor(windowPal.getColor("shadow"));
		}
		figure.setTintColor(windowPal.getColor("inner"));
	}
	public void setColors(int skinColor, int hairColor, int bodyColor) {
		_skinColor = skinColor;
		_hairColor = hairColor;
		_bodyColor = bodyColor;
		figure.setColors(skinColor, hairColor, bodyColor);
	}
	public int getSkinColor() {return _skinColor;}
	public int getBodyColor() {return _bodyColor;}
	public int getHairColor() {return _hairColor;}
	
	public void setHairType(int hairType) {
		_hairType = hairType;
		figure.setHairType(hairType);
	}
	public int getHairType() {return _hairType;}
	
	/**
	 * Checks only the emerge counter, so the shutter may still be closing when this returns true.
	 */
	public boolean isFullyWithdrawn() {return !_emerging && (emergeCounter.currVal == 0);}
	public CGPoint getHeadCoords() {
		// While emerging this is the figure's on-screen head position; otherwise it is the
		// anchor's projected point.
		return _emerging ? figure.getHeadVizCoords() : anchorPoint.vPoint();
	}
	public boolean isVertical() {return _emergeIsVertical;}
}
