/*
 * Drives a 3D vacuum made of a body, a neck and a spout. The spout is dragged by touch and eases
 * toward the drag point each frame. When released, it retracts along a snapshot of the neck's
 * curve. Each step() derives the spout's tilt, its rotation and an orientation transform from its
 * position. From these come the cone tip and suck-source points that the cone, mask and swallow
 * queries measure against. customRender then places and draws every part, and queued swallow
 * pulses swell the neck, spout and body.
 */
package com.melneria.metamorphabet.mirror.Letters.V;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.Letters.V.vacuum.SwallowPulse;
import com.melneria.metamorphabet.mirror.Letters.V.vacuum.VacuumBody;
import com.melneria.metamorphabet.mirror.Letters.V.vacuum.VacuumNeck;
import com.melneria.metamorphabet.mirror.Letters.V.vacuum.VacuumSpout;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.touch.CoordTranslator3DRoteXYPlane;
import com.melneria.metamorphabet.mirror.ThreeDee.touch.CoordTranslator3DRoteZPlane;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class VacuumHandler extends ThreeDeePart {
	
	private static final double SPOUT_OUTER_RAD = 100;
	private static final double SPOUT_LENGTH = 200;
	private static final double SPOUT_CENTER_OFFSET_X = 67;
	private static final double SPOUT_RIM_THICKNESS = 13;
	/**
	 * Tilt used away from the body; step() blends it toward -2π/5 when the spout is near the
	 * vertical axis.
	 */
	private static final double SPOUT_DEFAULT_TILT = -Math.PI / 3;
	VacuumBody _body;
	private VacuumNeck _neck;
	private VacuumSpout _spout;
	/**
	 * Height of the horizontal drag plane, and the height the spout is pinned to while dragging on
	 * that plane.
	 */
	private double _spoutZ;
	private Point3d _spoutDestCoords;
	private Point3d _spoutCoordsVel;
	/**
	 * Current spout position, moved each step by _spoutCoordsVel toward _spoutDestCoords.
	 */
	Point3d _spoutCoords;
	private Point3d _spoutCenterCoords;
	private CGPoint _suckTargetCenter;
	private Point3d _suckSourceCenter;
	private Point3d _coneTipPoint;
	private CGPoint _coneTipPoint2d;
	private ThreeDeeTransform _orientationTransform;
	private double _intakeAngle;
	/**
	 * Resting spout height. It starts at body tip + 123 (200 - 67 - 10), and step() adds up to 50
	 * to it.
	 */
	private double _restZ;
	private boolean _spoutInFront;
	private int _shadowColor;
	private int _bgColor;
	double suckInset;
	private double spoutRote;
	private double spoutTilt;
	
	private TouchHandler _touchHandler;
	private double TOUCH_OFFSET_Y;
	private Invoker _onRetractCallback;
	
	ThreeDeePoint _dragAnchorZ;
	private ThreeDeePoint _dragAnchorY;
	private CoordTranslator3DRoteZPlane _touchTranslatorY;
	private CoordTranslator3DRoteXYPlane _touchTranslatorZ;
	/**
	 * False means the drag plane is vertical (touch y drives spout z); true means horizontal at
	 * _spoutZ (touch y drives spout y).
	 */
	boolean dragPlaneIsZ;
	
	private ProgCounter retractCounter;
	private ProgCounter settleCounter;
	private boolean _isRetracting;
	private boolean _isRetracted;
	BezierPath retractBezier;
	
	private CustomArray<SwallowPulse> _swallowPulses;
	Shape shadowClip;
	private static final double SWALLOW_THRESH = 0;
	private static final double MASK_THRESH = 300;
	private static final double MAX_SPOUT_VEL = 50;

    public VacuumHandler () { }
    
	public VacuumHandler (ThreeDeePoint aPt, DepthContainer shadowContainer, Palette pal, int shadColr, int bgColr, Invoker onRetractCallback) {
        // The class check keeps a subclass constructor from running this setup, so a subclass can
        // call initializeVacuumHandler itself.
        if (getClass() == VacuumHandler.class) { initializeVacuumHandler(aPt, shadowContainer, pal, shadColr, bgColr, onRetractCallback); }
	}
    
    protected void initializeVacuumHandler(ThreeDeePoint aPt, DepthContainer shadowContainer, Palette pal, int shadColr, int bgColr, Invoker onRetractCallback) {
        super.initializeThreeDeePart(aPt);
		_onRetractCallback = onRetractCallback;
		_spoutZ = 150;
		_shadowColor = shadColr;
		_bgColor = bgColr;
		// 100 * 4 / 3 ≈ 133.3: the distance along the spout axis from the spout center to the suck
		// source.
		suckInset = SPOUT_OUTER_RAD * 4.0 / 3;
		// Half-angle of the intake cone: atan2(87, 166.7) ≈ 0.48 rad, so the cone radius grows
		// about 0.52 per unit of depth.
		_intakeAngle = Math.atan2(SPOUT_OUTER_RAD - SPOUT_RIM_THICKNESS, SPOUT_OUTER_RAD * 5 / 3);
		// On phones the touch y is shifted by 750 before it sets spout height or depth.
		TOUCH_OFFSET_Y = Globals.isPhoneOrPod ? 750 : 0;
		shadowClip = new Shape();
		shadowContainer.addFgClip(shadowClip);
		_spout = new VacuumSpout(anchorPoint, SPOUT_OUTER_RAD, SPOUT_LENGTH, SPOUT_RIM_THICKNESS, pal.getPalette("spout"));
		_body = new VacuumBody(anchorPoint);
		_body.setPalette(pal.getPalette("body"));
		_restZ = _body.getTipZ() + SPOUT_LENGTH - SPOUT_CENTER_OFFSET_X - 10;
		_neck = new VacuumNeck(anchorPoint, _body.getTipZ());
		_neck.setColor(pal.getColor("spout.tube"));
		// onTouch and onRelease are bound by their names as strings, so those private methods must
		// keep these names.
		_touchHandler = new TouchHandler(_spout, TouchInterface.fromDispObj(_spout), new Invoker(this, "onTouch", false, 1), new Invoker(this, "onRelease", false, 1));
		_suckTargetCenter = Point2d.match(_suckTargetCenter, Point2d.getTempPoint());
		_suckSourceCenter = Point3d.match(_suckSourceCenter, Point3d.getTempPoint());
		_coneTipPoint = Point3d.match(_coneTipPoint, Point3d.getTempPoint());
		_coneTipPoint2d = Point2d.match(_coneTipPoint2d, Point2d.getTempPoint());
		_orientationTransform = new ThreeDeeTransform();
		_spoutCoordsVel = Point3d.match(_spoutCoordsVel, Point3d.getTempPoint());
		_spoutDestCoords = Point3d.match(_spoutDestCoords, Point3d.getTempPoint(0, 0, _restZ));
		// The spout starts at rest, straight above the axis at (0, 0, _restZ), with zero velocity.
		_spoutCoords = Point3d.match(_spoutCoords, Point3d.getTempPoint(0, 0, _restZ));
		_spoutCenterCoords = Point3d.match(_spoutCenterCoords, Point3d.getTempPoint());
		_spoutInFront = true;
		_dragAnchorZ = new ThreeDeePoint(anchorPoint, 0, 0, _spoutZ);
		_dragAnchorY = new ThreeDeePoint(anchorPoint, 0, 0, 0);
		_touchTranslatorY = new CoordTranslator3DRoteZPlane(_dragAnchorY);
		_touchTranslatorZ = new CoordTranslator3DRoteXYPlane(_dragAnchorZ);
		dragPlaneIsZ = false;
		// Dragging begins on the vertical plane; step() switches to the horizontal translator once
		// the spout sinks below _spoutZ.
		_touchHandler.setTranslator(_touchTranslatorY);
		retractCounter = new ProgCounter(45);
		settleCounter = new ProgCounter(10);
		// Working copy of the neck curve; onRelease overwrites it with the neck's current shape
		// before each retract.
		retractBezier = _neck.getBezier().cloneThis();
		// Starting retracted lets the first touch grab the spout in onTouch.
		_isRetracted = true;
        
		// the neck segments are drawn inside the body shell
		int n;
		for (n = 0; n < 7; n++) {
			DisplayObject seg = _neck.detachSeg(n);
			_body.neckShell.addChild(seg);
		}
		_swallowPulses = new CustomArray<SwallowPulse>();
    }
	
	public DepthContainer getIntakeShell() { return _spout.maskedContent; }
	
	private void onTouch(TouchTracker touchTracker) {
		// A touch grabs only a retracted spout, or one tilted within 0.1 rad of straight up. The
		// offset (spout x, spout z) minus touch coords keeps the spout from jumping to the finger.
		if (_isRetracted || Math.abs(Globals.getAngleDiff(spoutTilt, Math.PI / 2)) < 0.1) {
			_isRetracted = false;
			_isRetracting = false;
			dragPlaneIsZ = false;
			_touchHandler.setTranslator(_touchTranslatorY);
			double yCoord = _spoutCoords.z;
			CGPoint offset =  Point2d.subtract(Point2d.getTempPoint(_spoutCoords.x, yCoord), _touchHandler.getCoords());
			touchTracker.setOffsetPoint(offset);
		}
	}
	
	/**
	 * Release always starts a retract. Both counters restart, and the current neck curve is
	 * snapshotted and normalized so step() can look up points by distance along it.
	 */
	private void onRelease(TouchTracker touchTracker) {
		_isRetracting = true;
		retractCounter.reset();
		settleCounter.reset();
		dragPlaneIsZ = false;
		retractBezier.matchState(_neck.getBezier());
		retractBezier.initNormalize();
	}
		
	public void setFormFadeIn(double prog) {
		// Shadow tint toward the background is 1 - prog, so it fades out as the form fades in.
		Globals.setObjectTint(shadowClip, _bgColor, 1 - prog);
		_spout.setFadeIn(prog);
	}
	
	public void step(CustomArray vacuumTargets) {
		// While held, the touch sets only the destination; the spring below moves the spout toward
		// it.
		if (_touchHandler.isEngaged()) {
			CGPoint coords = _touchHandler.getCoords();
			_spoutDestCoords.x = coords.x;
			if (dragPlaneIsZ) {
				// On the horizontal plane, the spout's y is capped at 50.
				_spoutDestCoords.y = Globals.min(50, coords.y + TOUCH_OFFSET_Y);
				_spoutDestCoords.z = _spoutZ;
			}
			else {
				// On the vertical plane, the phone offset is scaled by |x|/1000. For example, at x
				// = 500 the height gains 750 * 0.5 = 375.
				_spoutDestCoords.z = coords.y + TOUCH_OFFSET_Y * Globals.zeroToOne(Math.abs(coords.x / 1000));
				_spoutDestCoords.y = 0;
			}
		}
		
		double bumpRange = 170;
		// Default tilt blends between -2π/5 and SPOUT_DEFAULT_TILT as the spout's horizontal
		// distance from the axis goes from 170 to 220.
		double currDefaultTilt = Globals.blendFloats(-Math.PI * 2 / 5, SPOUT_DEFAULT_TILT, Curves.scurve(Globals.zeroToOne((Globals.pyt(_spoutCoords.x, _spoutCoords.y) - bumpRange) / 50)));
		double distFactor;
		if (_isRetracting) {
			// distFactor rises from 0 on the axis to 1 at bumpRange, eased by an S-curve.
			distFactor = Curves.scurve(Globals.zeroToOne(Math.abs(Globals.pyt(_spoutCoords.x, _spoutCoords.y)) / bumpRange));
			retractCounter.step(0.75);
			// Retract progress is eased, then mapped to a distance along the snapshotted curve.
			double retractDist = retractBezier.totalDist * Curves.scurve(retractCounter.getProg());
			PointAnglePair retractPos = retractBezier.getNormalizedPointAndAngleAtDistance(retractDist);
			// The curve lives in a radial/height plane. The spout sits 133 units along its tilt
			// from the curve point, and is then rotated by spoutRote into 3D; offsetZ lifts it by
			// up to 50.
			double posX = retractPos.pt.x + 133 * Math.cos(spoutTilt);
			double posZ = retractPos.pt.y + 133 * Math.sin(spoutTilt);
			double offsetZ = Curves.scurve(Curves.easeIn(retractCounter.getProg()) * 2) * 50;
			double rotX = posX * Math.cos(spoutRote);
			// rotX and this reused variable hold the 3D x and y of the radial distance posX.
			currDefaultTilt = posX * Math.sin(spoutRote);
			Point3d retractPos3d = Point3d.getTempPoint(rotX, currDefaultTilt, posZ + offsetZ);
			_spoutDestCoords = Point3d.match(_spoutDestCoords, Point3d.copy(retractPos3d));
			
			// Tilt follows the curve's reversed tangent. Inside bumpRange it blends instead toward
			// vertical (π/2).
			double newSpoutTilt = retractPos.ang + Math.PI;
			if (distFactor < 1) {
				newSpoutTilt = Globals.blendAngles(Math.PI / 2, spoutTilt, Math.sqrt(distFactor));
			}
			// Clamping the change to ±π/3 per step stops the tilt from flipping in one frame.
			double maxDiff = Math.PI / 3;
			double diff = Globals.getAngleDiff(newSpoutTilt, spoutTilt);
			if (diff < -maxDiff) { diff = -maxDiff; }
			if (diff > maxDiff) { diff = maxDiff; }
			spoutTilt += diff;
			// After the retract path ends, the callback fires and the sound plays on the first
			// settle step. Only after the 10-step settle does the spout count as retracted, with
			// the neck reset and velocity zeroed.
			if (retractCounter.getIsComplete()) {
				_onRetractCallback.invokeAndClear();
				if (settleCounter.currVal == 0) {
					Globals.fireSound("vacuum.retract");
				}
				settleCounter.step();
				if (settleCounter.getIsComplete()) {
					_isRetracting = false;
					_isRetracted = true;
					_neck.resetNodes();
					_spoutCoordsVel = Point3d.match(_spoutCoordsVel, Point3d.getTempPoint());
				}
			}
		}
		else {
			if (dragPlaneIsZ) {
				distFactor = 1;
				// While dragging horizontally, the tilt is just the default tilt.
				spoutTilt = currDefaultTilt;
			}
			else {
				double rawDistFactor = Globals.zeroToOne(Math.abs(_spoutCoords.x) / bumpRange);
				distFactor = Curves.scurve(rawDistFactor);
				// once the spout drops below its working height, switch to dragging on the horizontal plane
				if (_spoutCoords.z < _spoutZ) {
					_spoutDestCoords.z = _spoutZ;
					dragPlaneIsZ = true;
					_touchHandler.setTranslator(_touchTranslatorZ);
					CGPoint coords = _touchHandler.getCoords();
					_spoutDestCoords.x = coords.x;
					_spoutDestCoords.y = coords.y;
					_spoutDestCoords.z = _spoutZ;
				}
				// Angle from a point SPOUT_LENGTH below the rest height up to the spout. Near the
				// axis the tilt blends toward it, and far out toward the default.
				double naturalPointAngle = Math.atan2(_spoutCoords.z - (_restZ - SPOUT_LENGTH), Globals.pyt(_spoutCoords.x, _spoutCoords.y));
				spoutTilt = Globals.blendAngles(naturalPointAngle, currDefaultTilt, Curves.scurve(rawDistFactor));
			}
		}
		
		if (_isRetracting) {
			// While retracting, velocity equals the whole gap, so the spout lands on its
			// destination every step.
			_spoutCoordsVel = Point3d.match(_spoutCoordsVel, Point3d.subtract(_spoutDestCoords, _spoutCoords));
		}
		else {
			// Damped spring: v = (v + 0.2 · gap) · 0.6, capped at 50 per step. From rest with a
			// gap of 100, the first step moves 12.
			_spoutCoordsVel = Point3d.match(_spoutCoordsVel, Point3d.scale(Point3d.add(_spoutCoordsVel, Point3d.scale(Point3d.subtract(_spoutDestCoords, _spoutCoords), 0.2)), 0.6));
			if (Point3d.getMag(_spoutCoordsVel) > MAX_SPOUT_VEL) {
				_spoutCoordsVel = Point3d.match(_spoutCoordsVel, Point3d.setMag(_spoutCoordsVel, MAX_SPOUT_VEL));
			}
		}
		// The offset is 0 when the tilt is vertical. It grows to 50 · (1 - distFactor) when the
		// tilt is 90° from vertical, since cos(π) = -1.
		double restOffset = 50 * (1 - Globals.zeroToOne(Math.cos(2 * Globals.getAngleDiff(spoutTilt, Math.PI / 2)))) * (1 - distFactor);
		_restZ = _body.getTipZ() + SPOUT_LENGTH - SPOUT_CENTER_OFFSET_X - 10 + restOffset;
		_spoutCoords = Point3d.match(_spoutCoords, Point3d.add(_spoutCoords, _spoutCoordsVel));
		// keep the spout at least bumpRange away from the body
		if (dragPlaneIsZ) {
			CGPoint stretchedCoords2d = Point2d.getTempPoint(_spoutCoords.x, _spoutCoords.y);
			// Radial distance is pushed out to at least 170 on the horizontal plane.
			if (Point2d.getMag(stretchedCoords2d) < bumpRange) {
				stretchedCoords2d = Point2d.setMag(stretchedCoords2d, bumpRange);
				_spoutCoords.x = stretchedCoords2d.x;
				_spoutCoords.y = stretchedCoords2d.y;
			}
		}
		else {
			// In the vertical mode the keep-out region is an ellipsoid: z is divided by
			// _restZ/170, clamped on a 170 sphere, then scaled back. For example, with _restZ =
			// 340, z is halved before the test.
			double zFactor = _restZ / bumpRange;
			Point3d stretchedCoords = Point3d.getTempPoint(_spoutCoords.x, _spoutCoords.y, _spoutCoords.z / zFactor);
			if (Point3d.getMag(stretchedCoords) < bumpRange) {
				_spoutCoords = Point3d.match(_spoutCoords, Point3d.setMag(stretchedCoords, bumpRange));
				_spoutCoords.z *= zFactor;
			}
		}
		if (_touchHandler.isEngaged()) {
			// The grab offset decays at a rate blended between 1 and 0.9 by distFactor.
			_touchHandler.getCurrTracker().decayOffset(Globals.blendFloats(1, 0.9, distFactor));
		}
		// During retract, spoutRote is kept, so the spout stays in the plane it was released in.
		if (!_isRetracting) { spoutRote = Math.atan2(_spoutCoords.y, _spoutCoords.x); }
		_orientationTransform.reset();
		_orientationTransform.pushRotation(Globals.roteY(spoutTilt));
		_orientationTransform.pushRotation(Globals.roteZ(spoutRote));
		// The spout axis is local -x, rotated by tilt and then by spoutRote; the spout center is
		// offset SPOUT_CENTER_OFFSET_X along it.
		Vector3D orientVec = _orientationTransform.getValues(-1, 0, 0).cloneThis();
		Point3d orientPt = Point3d.getTempPoint(orientVec.x, orientVec.y, orientVec.z);
		_spoutCenterCoords = Point3d.match(_spoutCenterCoords, Point3d.add(_spoutCoords, Point3d.setMag(orientPt, -SPOUT_CENTER_OFFSET_X)));
		
		_spout.setOrient(orientVec);
		
		// Horizontal distance at which the axis descends by _spoutZ. At tilt -π/3 it is 150 /
		// tan(π/3) ≈ 86.6.
		double suckDist = _spoutZ / Math.tan(-spoutTilt);
		_suckTargetCenter.x = _spoutCenterCoords.x + Math.cos(spoutRote) * suckDist;
		_suckTargetCenter.y = _spoutCenterCoords.y + Math.sin(spoutRote) * suckDist;
		
		// Cone tip and suck source lie 200 and about 133.3 along local -x from the spout center;
		// the cone and swallow queries measure from these.
		_coneTipPoint = Point3d.match(_coneTipPoint, Point3d.add(_spoutCenterCoords, _orientationTransform.getValuesAsPoint(-SPOUT_LENGTH, 0, 0)));
		_suckSourceCenter = Point3d.match(_suckSourceCenter, Point3d.add(_spoutCenterCoords, _orientationTransform.getValuesAsPoint(-suckInset, 0, 0)));
		_spout.setCoords(_spoutCenterCoords.x, _spoutCenterCoords.y, _spoutCenterCoords.z);
		// Cone tip in the neck's radial/height plane: the center is unrotated by spoutRote to get
		// its radial x, paired with its z, then a 200-long vector at the tilt is subtracted.
		_coneTipPoint2d = Point2d.match(_coneTipPoint2d, Point2d.subtract(Point2d.getTempPoint(Point2d.rotate(Point2d.getTempPoint(_spoutCenterCoords.x, _spoutCenterCoords.y), - spoutRote).x, _spoutCenterCoords.z), Point2d.makeWithLengthAndAng(SPOUT_LENGTH, spoutTilt)));
		
		_neck.stepConnect(dragPlaneIsZ, _coneTipPoint2d, spoutTilt, _body.getTipZ(), isRetracted());
		_neck.updateBezier();
		
		int n;
		int ll = _swallowPulses.getLength();
		// The loop walks backward so splicing out a finished pulse doesn't skip the next one.
		for (n = ll - 1; n >= 0; n--) {
			SwallowPulse pulse = _swallowPulses.get(n);
			pulse.step();
			if (pulse.isComplete()) {
				_swallowPulses.splice(n, 1);
			}
			else {
				_neck.applyPulse(pulse);
			}
		}
		// The neck's swell at each end is passed on to the spout and the body.
		_spout.applyPulse(_neck.getTipSwell());
		_body.applyPulse(_neck.getBaseSwell());
		if (_touchHandler.isEngaged()) {
			Globals.rollingSound("vacuum.suck.bg", 1.0);
		}
	}
	
	/**
	 * Only while dragging horizontally. A point counts if it is ahead of the suck source and
	 * inside the cone shrunk by bufferRad. For example, at depth 100 the radius is about 52 -
	 * bufferRad.
	 */
	public boolean isWithinConeField(Point3d pos, double bufferRad) {
		boolean triangleTest = false;
		if (dragPlaneIsZ) {
			Point3d localPos = getLocalCoords(pos, _suckSourceCenter);
			//test triangle intersection
			double radAtX = Math.tan(_intakeAngle) * localPos.x - bufferRad;
			if (localPos.x > 0 && Globals.pyt(localPos.y, localPos.z) < radAtX) { triangleTest = true; }
		}
		return triangleTest;
	}
	/**
	 * True while the point is less than 300 along the spout axis from the cone tip.
	 */
	public boolean insideMaskRange(Point3d pos) {
		Point3d localPos = getLocalCoords(pos, _coneTipPoint);
		return localPos.x < MASK_THRESH;
	}
	public double getSwallowTintProg(Point3d pos) {
		// Falls from 1 toward 0 as the point's depth past the suck source grows toward
		// MASK_THRESH.
		return 1.0 - Globals.zeroToOne(getLocalCoords(pos, _suckSourceCenter).x / MASK_THRESH);
	}
	
	/**
	 * Undoes the spout orientation, so local x measures depth along the spout axis from refPoint.
	 */
	private Point3d getLocalCoords(Point3d pos, Point3d refPoint) {
		Point3d relPos = Point3d.subtract(pos, refPoint);
		return _orientationTransform.getReverseTransform().getValuesFromPoint(relPos);
	}
	public boolean isSwallowed (Point3d pos) {
		// A point whose local x is negative has passed the suck source and counts as swallowed.
		return getLocalCoords(pos, _suckSourceCenter).x < SWALLOW_THRESH;
	}
	
	public boolean insideCone (Point3d pos) {
		// Unlike isWithinConeField, this measures from the cone tip, uses no buffer, and stops at
		// SPOUT_LENGTH deep.
		Point3d localPos = getLocalCoords(pos, _coneTipPoint);
		//test triangle intersection
		double radAtX = Math.tan(_intakeAngle) * localPos.x;
		return (localPos.x > 0 && Globals.pyt(localPos.y, localPos.z) < radAtX) && localPos.x < SPOUT_LENGTH;
	}
	
	public void customRender(ThreeDeeTransform trans) {
		// Translators and drag anchors are updated first, so the next touch maps through this
		// frame's view. The shadow is cleared and redrawn on every render.
		_touchTranslatorY.updateTransform(trans);
		_touchTranslatorZ.updateTransform(trans);
		_dragAnchorY.customLocate(trans);
		_dragAnchorZ.customLocate(trans);
		_body.customLocate(trans);
		_body.customRender(trans);
		_spout.customLocate(trans);
		_spout.customRender(trans);
		_neck.customLocate(trans);
		_neck.customRender(trans, spoutRote);
		shadowClip.graphics.clear();
		_spout.renderShadow(anchorPoint, shadowClip.graphics, trans, _shadowColor);
		updateDepths();
	}
	
	public void setTouchActive (boolean boo) { _touchHandler.setActive(boo); }
	public CGPoint getSuckTargetCenter() { return _suckTargetCenter; }
	public Point3d getVacSourceCenter() { return _suckSourceCenter; }
	
	public void onSwallowObject(double sizeVal) {
		// Each swallowed object adds a pulse that step() advances along the neck until it
		// completes.
		_swallowPulses.push(new SwallowPulse(sizeVal));
	}
	
	public void addContentsToContainer (DepthContainer container) {
		container.addPart(_spout);
		container.addPart(_body);
		container.addPart(_neck);
		// The neck blocker is added at its own point, not at the vacuum's anchor.
		container.addPart(_body.getNeckBlocker(), _body.getNeckBlockerPoint());
	}
	
	@Override
	public void setVisible (boolean boo) {
		_spout.setVisible(boo);
		_body.setVisible(boo);
		_neck.setVisible(boo);
		_body.getNeckBlocker().setVisible(boo);
	}
	
	public boolean isRetracted() { return _isRetracted; }

}
