/*
 * Models a round fruit as a sphere with a small stem disc on its surface and a flat shadow disc,
 * and makes it roll while it slides. After each base step it adds rotation to _rollTransform from
 * the slide velocity, and getFormTransform combines that roll with the base tumble, so the stem
 * turns while the sphere and shadow use the plain transform. setFormScale resizes the radii
 * directly instead of scaling the sprite. setShadowClip must be called before buildForm, because
 * buildForm adds the shadow to that shell.
 */
package com.melneria.metamorphabet.mirror.Letters.T.danglers.table;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ObjPosData;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class TableObjectFruit extends TableObject {

	/**
	 * Roll accumulated over every slide step; reset leaves it as it is.
	 */
	ThreeDeeTransform _rollTransform;

	private ThreeDeeCircle form;
	private ThreeDeeDisc stem;
	private ThreeDeeDisc shadow;

	private Vector3D stemOrient;

	private double rad;
	private double stemRad;

	/*

	 constructor

	 */

	public TableObjectFruit () {
	} // end constructor

	public TableObjectFruit (ThreeDeePoint surfaceAnchor, ThreeDeePoint fallAnchor, ObjPosData objPosData, Palette pal, int tintColor) {
		if (getClass() == TableObjectFruit.class) { initializeTableObjectFruit(surfaceAnchor, fallAnchor, objPosData, pal, tintColor); }
	} // end constructor

	protected void initializeTableObjectFruit (ThreeDeePoint surfaceAnchor, ThreeDeePoint fallAnchor, ObjPosData objPosData, Palette pal, int tintColor) {
		super.initializeTableObject(surfaceAnchor, fallAnchor, objPosData, pal, tintColor);
		rad = objPosData.getActualWidth() / 2;
		_rollTransform = new ThreeDeeTransform();
	} // end initializeTableObjectFruit

	public void buildForm () {
		form = new ThreeDeeCircle(anchorPoint, rad);
		// Raising the sphere centre by its radius makes it rest on the surface.
		form.setAZ(rad);
		stemRad = rad / 5;
		// Each component is random in randomRange(1), then the vector is normalized so the stem
		// sits exactly one radius from the centre.
		stemOrient = new Vector3D( Globals.randomRange(1), Globals.randomRange(1), Globals.randomRange(1) );
		stemOrient.normalize();
		stem = new ThreeDeeDisc( form.anchorPoint, stemRad, stemOrient );
		addPart(form); addPart(stem);

		shadow = new ThreeDeeDisc(anchorPoint, rad, Globals.axisZ(1));
		_shadowShell.addChild(shadow);

		form.setColor(_palette.getColor("base"));
		stem.setColor(_palette.getColor("stem"));
		shadow.setColor(0xffffff);

		setFormScale(1);
	} // end buildForm

	protected void setFormScale (double scl) {
		form.setAZ(rad * scl);
		form.r = rad * scl;
		stem.r = stemRad * scl;
		// Places the stem on the sphere surface along stemOrient at the scaled radius.
		stem.anchorPoint.setCoords(stemOrient.x * rad * scl, stemOrient.y * rad * scl, stemOrient.z * rad * scl);
		shadow.r = rad * scl;
	} // end setFormScale

	public void step (double tableTipAng, double tableTipRote, ThreeDeeTransform surfaceTransform) {
		super.step(tableTipAng, tableTipRote, surfaceTransform);
		if (!_isFalling) {
			// Rolled angle is distance over radius: speed 2 with rad 20 gives 0.1 radian per step.
			double spinVel = Globals.pyt(_tableVel.x, _tableVel.y) / rad;
			double spinFacing = Math.atan2(_tableVel.y, _tableVel.x);
			// Rotate into the travel direction, roll about Y, then rotate back, so the roll axis
			// is horizontal and perpendicular to travel; no roll is added on the step where
			// super.step starts the fall.
			_rollTransform.pushRotation(Globals.roteZ( -spinFacing ));
			_rollTransform.pushRotation(Globals.roteY( -spinVel ));
			_rollTransform.pushRotation(Globals.roteZ( spinFacing ));
		}
	} // end step

	/**
	 * A fruit of radius 25 gives a factor of 1, and the factor scales linearly with size.
	 */
	protected double getWeightFactor () { return rad / 25; }

	protected double onBeginFallAndGetShiftZ () {
		// The sphere centre moves onto the anchor, and returning rad raises the fall position by
		// the same amount, so the centre stays put and the tumble pivots around it.
		form.setAZ( 0 );
		return rad;
	} // end onBeginFallAndGetShiftZ

	protected void restoreShiftZ () {
		form.setAZ( rad );
	} // end restoreShiftZ

	protected ThreeDeeTransform getFormTransform (ThreeDeeTransform trans) {
		if (_isFalling) {
			trans = super.getFormTransform(trans);
		}
		// The result is the shared Globals.tempThreeDeeTransform, so use it before anything else
		// writes to that transform.
		Globals.tempThreeDeeTransform.matchTransform(trans);
		Globals.tempThreeDeeTransform.insertTransform(_rollTransform);
		return Globals.tempThreeDeeTransform;
	} // end getFormTransform

	/*

	 override 3d stuff

	 */

	public void customRender (ThreeDeeTransform trans) {
		super.customRender(trans);
		// Only the stem gets the roll and tumble; the sphere and shadow use the plain transform.
		form.customLocate(trans);
		form.customRender(trans);

		ThreeDeeTransform formTransform = getFormTransform(trans);
		stem.customLocate(formTransform);
		stem.customRender(formTransform);

		shadow.customLocate(trans);
		shadow.customRender(trans);
		updateDepths();
	} // end customRender

} // end TableObjectFruit class
