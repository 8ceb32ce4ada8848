/*
 * Draws a ball as a translucent 3D oval with disc specks laid over its surface, built from
 * thirteen generated surface points. setRads sizes the oval, the specks and the click radius
 * together. customRender places the oval with one transform and spins the speck layout with a
 * second. It then moves each speck between the foreground and background clip layers according to
 * which side of the ball it faces.
 */
package com.melneria.metamorphabet.mirror.Letters.I.inside;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3dArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeOval;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeSurfaceSpotUtil;

public class BallTossBallForm extends ThreeDeePart {

	private ThreeDeeOval _form;
	CustomArray<ThreeDeeDisc> _spots;
	private Point3dArray _speckData;
	private Point3dArray _speckDataSource;

	private double _speckR;
	/**
	 * Click radius around the oval's centre, set by setRads to six times the first radius, so a
	 * radius of 2 gives 12.
	 */
	private double _hitRad;

	private final int NUM_SPECKS = 13;


	public BallTossBallForm() { super(); }
	public BallTossBallForm(ThreeDeePoint aPt, Vector3D axis) {
		super();
		if (getClass() == BallTossBallForm.class) {
			initializeBallTossBallForm(aPt, axis);
		}
	}
	protected void initializeBallTossBallForm(ThreeDeePoint aPt, Vector3D axis) {
		super.initializeThreeDeePart(aPt);

		_speckR = 1.0;
		_form = new ThreeDeeOval(anchorPoint, 1.0, _speckR, axis);
		_form.alpha = 0.9;
		addFgClip(_form);

		// The generated layout is kept as it is; updateSpecks writes transformed values into
		// _speckData each frame instead, so repeated spinning never alters the source points.
		_speckDataSource = ThreeDeeSurfaceSpotUtil.generateSpeckData(NUM_SPECKS);
		_speckData = new Point3dArray();
		_spots = ThreeDeeSurfaceSpotUtil.makeSpecks(anchorPoint, 10.0, 1.0, _speckDataSource);

		int count = _spots.getLength();
		for (int i = 0; i < count; i++) {
			ThreeDeeDisc speck = _spots.get(i);
			addFgClip(speck);
		}
	}

	public void setRads(double radA, double radB, double growProg) {
		_form.r = radA;
		_form.radius2 = radB;

		_hitRad = radA*6.0;
		// Speck size runs between a fifth and two-fifteenths of radA as growProg moves, so specks
		// shrink relative to a growing ball.
		double speckRad = Globals.blendFloats(radA/5.0, radA/7.5, growProg);
		int count = _spots.getLength();
		for (int i = 0; i < count; i++) {
			ThreeDeeDisc speck = _spots.get(i);
			speck.r = speckRad;
		}
	}

	private void updateSpecks(ThreeDeeTransform speckTrans) {
		for (int n = 0; n < NUM_SPECKS; n++) {
			_speckData.set(n, speckTrans.getValuesFromPoint(_speckDataSource.get(n)));
		}
		ThreeDeeSurfaceSpotUtil.arrangeSpecksOnOval(_form, _spots, _speckData);
		// Scales each speck's anchor coordinates by 0.935, pulling it 6.5% toward the anchor after
		// it has been arranged on the oval.
		double insetFrac = 0.935;
		int count = _spots.getLength();
		for (int i = 0; i < count; i++) {
			ThreeDeeDisc speck = _spots.get(i);
			speck.setAX(speck.getAX() * insetFrac);
			speck.setAY(speck.getAY() * insetFrac);
			speck.setAZ(speck.getAZ() * insetFrac);
		}
	}

	@Override
	public boolean hitTestPoint(double tx, double ty) { return hitTestPoint(tx, ty, false); }
	@Override
	public boolean hitTestPoint(double tx, double ty, boolean shapeFlag) {
		// The test is a plain circle around the oval's centre in local coordinates and ignores
		// shapeFlag; until setRads runs the radius is 0 and nothing hits.
		CGPoint localCoords = globalToLocal(Point2d.getTempPoint(tx, ty));
		return (Globals.pyt(localCoords.x - _form.getX(), localCoords.y - _form.getY()) < _hitRad);
	}

	public void customRender(ThreeDeeTransform trans, ThreeDeeTransform spotTrans) {

		_form.customLocate(trans);
		_form.customRender(trans);

		updateSpecks(spotTrans);
		double adjY = -_form.r * 0.01;
		int count = _spots.getLength();
		for (int i = 0; i < count; i++) {
			ThreeDeeDisc speck = _spots.get(i);
			speck.customLocate(trans);
			speck.customRender(trans);
			// A side check of 1 sends the speck behind the oval and any other value in front; the
			// clip checks stop a speck from being re-added to the layer it already sits in.
			if (speck.getSideCheck() == 1) {
				if (isFgClip(speck)) {
					removeChild(speck);
					addBgClip(speck);
				}
			} else {
				if (isBgClip(speck)) {
					removeChild(speck);
					addFgClip(speck);
				}
			}

			// Applied after locating, so each speck is shifted by minus 1% of the oval radius in y
			// on every frame.
			speck.setY(speck.getY() + adjY);
		}
	}

	public double getVertRad() { return _form.radius2; }
	public void setColors(int formColr, int spotColr) {
		_form.setColor(formColr);
		for (int i = 0; i < _spots.getLength(); i++) {
			ThreeDeeDisc speck = _spots.get(i);
			speck.setColor(spotColr);
		}
	}

}
