/*
 * Places one object on a tipping tabletop, slides it while the table tilts, and drops it tumbling
 * off the edge. Each step call runs one of three phases: a grow-in that scales the form up after a
 * reset delay, a slide that moves a 2D velocity across the table plane, and a fall that applies 3D
 * gravity once the anchor has moved from the surface anchor to the fall anchor. reset puts the
 * object back at its start position on the surface and starts the grow-in again. Subclasses build
 * the visible form and supply the base radius, the Z shift at fall start and form scaling through
 * the protected hooks, and getFormTransform adds the tumble while falling.
 */
package com.melneria.metamorphabet.mirror.Letters.T.danglers.table;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ObjPosData;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class TableObject extends ThreeDeePart {

	private ThreeDeePoint _surfaceAnchor;
	private ThreeDeePoint _fallAnchor;

	/**
	 * Drives the grow-in scale, and sliding runs only while it reports complete; it is set to full
	 * progress at construction and rewound by reset.
	 */
	ProgCounter _growCounter;
	private ProgCounter _resetDelay;
	private double _growProg;

	CGPoint _tablePos;
	CGPoint _tableVel;
	private CGPoint _initTablePos;

	private double _tableRad;
	/**
	 * Table-plane x of the object after undoing the tip rotation, mapped from
	 * -_tableRad..+_tableRad onto 0..1; it picks the friction between 0.2 and 0.3.
	 */
	private double _xPosFactor;

	Point3d _fallingPos;
	private Point3d _fallingVel;

	boolean _isFalling;
	private double _spinFacing; // radians
	private double _spinAng; // radians

	protected Sprite _shadowShell;

	private ThreeDeeTransform _fallingTranform;

	protected Palette _palette;

	private int _tintColor;

	/*

	 public constructor

	 */

	public TableObject () {
	} // end constructor

	public TableObject (ThreeDeePoint surfaceAnchor, ThreeDeePoint fallAnchor, ObjPosData objPosData, Palette pal, int fadeColor) {
		// Setup runs only for this exact class, so a subclass constructor calls its own
		// initializer, which chains to initializeTableObject once.
		if (getClass() == TableObject.class) { initializeTableObject(surfaceAnchor, fallAnchor, objPosData, pal, fadeColor); }
	} // end constructor

	protected void initializeTableObject (ThreeDeePoint surfaceAnchor, ThreeDeePoint fallAnchor, ObjPosData objPosData, Palette pal, int fadeColor) {
		super.initializeThreeDeePart(surfaceAnchor);
		_surfaceAnchor = surfaceAnchor;
		_fallAnchor = fallAnchor;

		_palette = pal;

		_tintColor = fadeColor;

		// Velocity starts at zero, and the start position is copied so reset can restore it later.
		_tableVel = Point2d.match(_tableVel, Point2d.getTempPoint());
		_tablePos = Point2d.match(_tablePos, Point2d.getTempPoint(objPosData.x, objPosData.y));
		_initTablePos = Point2d.match(_initTablePos, Point2d.copy(_tablePos));

		_fallingTranform = new ThreeDeeTransform();

		_growProg = 0;
		_growCounter = new ProgCounter( 16 );
		_growCounter.setProg(1);
		_resetDelay = new ProgCounter(1);

	} // end initializeTableObject

	public void setTableRad (double val) {
		_tableRad = val;
	} // end setTableRad

	public void buildForm () {
	} // end buildForm

	public void setShadowClip (Sprite shadowShell) {
		_shadowShell = shadowShell;
	} // end setShadowClip

	public void step (double tableTipAng, double tableTipRote, ThreeDeeTransform surfaceTransform) {

		if (!_isFalling) {
			if (_growCounter.getIsComplete()) {
				// Example: with _tableRad 100 and a rotated x of -50, the factor is (-50 + 100) /
				// 200 = 0.25, which gives friction 0.225.
				_xPosFactor = (Point2d.rotate( _tablePos, - tableTipRote ).x + _tableRad) / (_tableRad * 2);
				// Slide physics runs only once setGrow has passed exactly 1.
				if (_growProg == 1) {
					double frictionVal = Globals.blendFloats(0.2, 0.3, _xPosFactor);
					// Tilt is taken as a fraction of a quarter turn and eased, then friction is
					// subtracted; a tilt too small to beat friction gives zero acceleration rather
					// than a negative one.
					double slideAccel = Globals.max(0, Curves.easeOut(Math.abs( tableTipAng ) / (Math.PI / 2)) - frictionVal);
					double accelX = -Math.cos( tableTipRote ) * slideAccel;
					double accelY = -Math.sin( tableTipRote ) * slideAccel;
					_tableVel.x += accelX;
					_tableVel.y += accelY;
					// Velocity loses 2% per step, so the object coasts to a stop once the table
					// levels.
					_tableVel = Point2d.match(_tableVel, Point2d.scale(_tableVel, 0.98));
					_tablePos = Point2d.match(_tablePos, Point2d.add(_tablePos, _tableVel));
				}
				// The object falls once its base edge, the position length plus the base radius,
				// passes the table radius.
				if (Point2d.getMag(_tablePos) + getBaseRad() > _tableRad) {
					double offZ = onBeginFallAndGetShiftZ();
					_isFalling = true;
					//init falling physics ...
					_fallingVel = Point3d.match(_fallingVel, surfaceTransform.getValuesAsPoint(_tableVel.x, _tableVel.y, 0));
					_fallingPos = Point3d.match(_fallingPos, surfaceTransform.getValuesAsPoint(_tablePos.x, _tablePos.y, offZ) );

					// The offset between the fall anchor and the current parent is subtracted
					// after reparenting, so the object keeps its place instead of jumping.
					Point3d fallOffset = Point3d.subtract(_fallAnchor.pPoint(), anchorPoint.getParentPoint().pPoint());
					//break link to group anchor
					anchorPoint.setAnchor(_fallAnchor);

					_fallingPos = Point3d.match(_fallingPos, Point3d.subtract(_fallingPos, fallOffset));

					anchorPoint.x = _fallingPos.x;
					anchorPoint.y = _fallingPos.y;
					anchorPoint.z = _fallingPos.z;

					//set up fall transform ...
					_spinFacing = Point2d.getAngle(_tablePos);
					_spinAng = 0;

				} else {
					// Position is scaled by _growProg, so at 0 the object sits on the surface
					// anchor and at 0.5 it sits halfway to its table position.
					anchorPoint.x = _tablePos.x * _growProg;
					anchorPoint.y = _tablePos.y * _growProg;
				}
			} else {
				_resetDelay.step();
				// The grow counter advances only after the reset delay runs out, so objects reset
				// with different delays grow in one after another.
				if (_resetDelay.getIsComplete()) { _growCounter.step(); }
				double scl = Curves.easeOut( _growCounter.getProg() );
				setFormScale( scl );
			}
		} else {
			// While falling, spin grows by 0.1 radian per step, gravity adds 0.5 down Z, and the
			// same 0.98 damping applies.
			_spinAng += 0.1;
			_fallingVel = Point3d.match(_fallingVel, Point3d.add(_fallingVel, Point3d.getTempPoint(0, 0, -0.5)));
			_fallingVel = Point3d.match(_fallingVel, Point3d.scale(_fallingVel, 0.98));
			_fallingPos = Point3d.match(_fallingPos, Point3d.add(_fallingPos, _fallingVel));

			anchorPoint.x = _fallingPos.x;
			anchorPoint.y = _fallingPos.y;
			anchorPoint.z = _fallingPos.z;
		}

	} // end step

	protected void setFormScale (double scl) {
		setScaleX(scl);
		setScaleY(scl);
		setX(-(1 - scl) * anchorPoint.vx);
		setY(-(1 - scl) * anchorPoint.vy);
	} // end setFormScale

	public void reset (double delay) {
		_fallingVel = Point3d.match(_fallingVel, Point3d.getTempPoint());
		_tablePos = Point2d.match(_tablePos, Point2d.copy( _initTablePos ));
		_tableVel = Point2d.match(_tableVel, Point2d.getTempPoint());
		// Reattaching to the surface anchor undoes the reparenting done at fall start.
		anchorPoint.setAnchor(_surfaceAnchor);
		_isFalling = false;

		anchorPoint.setCoords(_tablePos.x, _tablePos.y, 0);
		_spinAng = 0;
		_spinFacing = 0;

		// Undoes the Z shift the subclass applied when the fall began.
		restoreShiftZ();

		// The delay sets the pause before the grow-in, and scale 0 keeps the form hidden until
		// then.
		_resetDelay.resetWithMaxVal(delay);
		_growCounter.reset();
		//reset grow temp
		setFormScale(0);
	} // end reset

	/*

	 3d stuff ...

	 */

	protected ThreeDeeTransform getFormTransform (ThreeDeeTransform trans) {
		if (_isFalling) {
			_fallingTranform.matchTransform(trans);
			// Rotate into the facing, spin about Y, then rotate back, so the spin axis stays
			// horizontal and perpendicular to the facing; the returned transform is the shared
			// _fallingTranform, overwritten on each call.
			_fallingTranform.insertRotation(Globals.roteZ(_spinFacing));
			_fallingTranform.insertRotation(Globals.roteY(-_spinAng));
			_fallingTranform.insertRotation(Globals.roteZ(-_spinFacing));
			trans = _fallingTranform;
		}
		return trans;
	} // end getFormTransform

	protected double getBaseRad () { return 0; }

	protected double getWeightFactor () { return 1; }

	protected double onBeginFallAndGetShiftZ () { return 0; }

	protected void restoreShiftZ () {
	}

	public void customRender (ThreeDeeTransform trans) {
	} // end customRender

	/*

	 public interface

	 */

	public boolean isFalling () { return _isFalling; }

	public void setGrow ( double prog ) {
		_growProg = prog;
	} // end setGrow

	public boolean isComplete () {
		// The fall counts as finished once the anchor drops below z -800.
		return (anchorPoint.z < -800);
	} // end isComplete

	public CGPoint getInitPos () {
		return _initTablePos;
	} // end getInitPos

	public boolean isSliding () {
		return (!_isFalling && _growCounter.getIsComplete());
	} // end isSliding

	public double getSlideVel () {
		return Point2d.getMag(_tableVel);
	} // end getSlideVel

} // end TableObject class
