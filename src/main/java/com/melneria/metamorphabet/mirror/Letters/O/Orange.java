/*
 * Builds a squashable orange from a flat oval, a dark stem-base disc and one dark disc per
 * supplied speck coordinate, all hung off a shared offset anchor under the part's anchor point.
 * setSquash sizes the oval and places and orients every speck and the stem for a given squash,
 * oval fraction and roll angle; initialization and setRadius both end by calling it. customRender
 * draws the oval with the given transform but the stem and specks with a copy that also spins
 * about Z, so spin turns only the markings.
 */
package com.melneria.metamorphabet.mirror.Letters.O;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Point3dArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeOval;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

/*
	implements a squashable 3D orange, with specks
*/

public class Orange extends ThreeDeePart {

	public ThreeDeeOval baseForm;

	private static final int NUM_SPECKS = 99;

	CustomArray<ThreeDeeDisc> _speckles;
	Point3dArray _speckCoords;

	ThreeDeeDisc _stemBase;

	double baseR;

	private double _spin;
	private double _rollAngle;

	ThreeDeePoint _squashOffsetAnchor;

	public Orange() {//do not call directly for subclass creation
		super();
	}
	public Orange(ThreeDeePoint aPt, double r, Point3dArray speckCoords, double speckRad, double stemBaseRad, double stemBaseAlpha) {
		super();
		// Only an exact Orange initializes here; a subclass must call initializeOrange from its
		// own initializer.
		if (getClass() == Orange.class) {
			initializeOrange(aPt, r, speckCoords, speckRad, stemBaseRad, stemBaseAlpha);
		}
	}
	protected void initializeOrange(ThreeDeePoint aPt, double r, Point3dArray speckCoords, double speckRad, double stemBaseRad, double stemBaseAlpha) {
		super.initializeThreeDeePart(aPt);

		baseR = r;

		_squashOffsetAnchor = new ThreeDeePoint(anchorPoint);
		baseForm = new ThreeDeeOval(_squashOffsetAnchor, r, r, Globals.axisZ(1));

		_stemBase = new ThreeDeeDisc(_squashOffsetAnchor, stemBaseRad);
		_stemBase.setColor(0x000000);
		_stemBase.alpha = stemBaseAlpha;
		_stemBase.setAX(r);
		addFgClip(_stemBase); _stemBase.oneSided = true;

		addBgClip(baseForm);

		_speckles = new CustomArray<ThreeDeeDisc>();
		_speckCoords = new Point3dArray();
		// Specks are built at a quarter circle resolution, and the default is put back to 1
		// straight after so later circles are unaffected.
		Graphics.setDefaultCircleResolution(0.25);
		int count = speckCoords.getLength();
		for (int n = 0; n < count; n++) {
			Point3d speckPos = speckCoords.get(n);
			ThreeDeeDisc speck = new ThreeDeeDisc(_squashOffsetAnchor, speckRad);
			// Index n of _speckCoords pairs with disc n of _speckles, and setSquash relies on that
			// pairing.
			_speckCoords.push(Point3d.copy(speckPos));
			addFgClip(speck); speck.oneSided = true;
			_speckles.push(speck);
			speck.setColor(0x000000);
		}
		Graphics.setDefaultCircleResolution(1);

		setSquash(1, 1, 0);

	}

	/**
	 * speckIntro scales the $_O alpha constants, so 0 hides the stem and specks and 1 shows them
	 * fully.
	 */
	public void setPalette(Palette pal, double speckIntro) {
		baseForm.setColor(pal.getColor("base"));
		_stemBase.alpha = $_O.STEM_BASE_ALPHA * speckIntro;
		int count = _speckles.getLength();
		for (int n = 0; n < count; n++) {
			ThreeDeeDisc speck = _speckles.get(n);
			speck.alpha = $_O.SPECK_ALPHA * speckIntro;
		}
	}

	public void setSpin(double val) {
		_spin = val;
	}

	public void setSquash(double frac, double ovalFrac, double rollAngle) {//rollAngle rotates the speck and stem positions about the Y axis
		// r2 is the z radius and r1 the x and y radius. r1 grows as 1/sqrt(frac), so the orange
		// bulges sideways as it flattens, plus 0.03 baseR scaled by easeOut(ovalFrac); with frac
		// 0.64, r2 is 0.64 baseR and r1 starts from 1.25 baseR.
		double r2 = baseR * frac;
		double r1 = baseR * (1/Math.pow(frac, 0.5) + 0.03 * Curves.easeOut(ovalFrac));
		int i = 0;
		double cosRoll = Math.cos(rollAngle); double sinRoll = Math.sin(rollAngle);
		int count = _speckCoords.getLength();
		for (int n = 0; n < count; n++) {
			Point3d speckPos = _speckCoords.get(n);
			ThreeDeeDisc speck = _speckles.get(i);
			double speckX = speckPos.x * cosRoll - speckPos.z * sinRoll;
			double speckZ = (speckPos.z * cosRoll + speckPos.x * sinRoll);
			speck.setAX(r1 * speckX * 0.99);
			speck.setAY(speckPos.y * r1 * 0.99);
			speck.setAZ(r2 * speckZ * 0.99);
			// For a point (r1 x, r1 y, r2 z) on the ellipsoid the normal is proportional to (x r2,
			// y r2, z r1); dividing by minus its length gives a unit normal pointing inward.
			Vector3D vec = new Vector3D(speckX * r2, speckPos.y * r2, speckZ * r1);
			vec.scaleBy(-1 / vec.getLength());
			speck.setOrientData(vec);
			i += 1;
		}

		baseForm.r = r1;
		baseForm.radius2 = r2;

		double shallowAngle = $_O.STEM_Z_ANG;

		// The stem sits at elevation STEM_Z_ANG on the rolled x axis, scaled and oriented like the
		// specks.
		_stemBase.setAX(r1 * cosRoll * Math.cos(shallowAngle));
		_stemBase.setAY(Math.sin(shallowAngle) * r1);
		_stemBase.setAZ(r2 * sinRoll * Math.cos(shallowAngle));

		Vector3D vec = new Vector3D(-r2 * cosRoll * Math.cos(shallowAngle), -r2 * Math.sin(shallowAngle), -r1 * sinRoll * Math.cos(shallowAngle));
		vec.scaleBy(1/vec.getLength());
		_stemBase.setOrientData(vec);

		// Keeps centre plus r2 equal to baseR: at frac 0.5 the centre moves by 0.5 baseR and that
		// edge stays put.
		_squashOffsetAnchor.z = baseR - r2;

		_rollAngle = rollAngle;

	}

	public void setRadius(double val) {
		baseR = val;
		setSquash(1, 1, 0);
	}

	public double getHRad() {
		return baseForm.r;
	}

	public void customRender(ThreeDeeTransform trans) {
	
		// The temp transform is a shared global, so it is refilled here from trans plus the spin
		// before use.
		Globals.tempThreeDeeTransform.matchTransform(trans);
		Globals.tempThreeDeeTransform.insertRotation(Globals.roteZ(_spin));

		_squashOffsetAnchor.customLocate(trans);

		// The oval gets the unspun transform, so spin never turns it.
		baseForm.customLocate(trans);
		baseForm.customRender(trans);

		_stemBase.customLocate(Globals.tempThreeDeeTransform);
		_stemBase.customRender(Globals.tempThreeDeeTransform);

		int count = _speckles.getLength();
		for (int n = 0; n < count; n++) {
			ThreeDeeDisc speck = _speckles.get(n);
			speck.customLocate(Globals.tempThreeDeeTransform);
			speck.customRender(Globals.tempThreeDeeTransform);
		}

	}

	public ThreeDeeTransform getLocalTransform() {
		// Builds a new transform each call from the last roll angle about Y and the spin about Z.
		return new ThreeDeeTransform(Globals.roteY(_rollAngle), Globals.roteZ(_spin));
	}

}
