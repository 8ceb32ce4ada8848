/*
 * Builds and draws a duck's head as a 3D part: a colored ball, two eye discs on its surface, and
 * an upper and lower bill made from one shared bezier group. setQuack turns a progress value into
 * bill angles, a forward bill offset and an open flag. customRender then uses that state. It
 * places the ball and eyes with the given transform, then places and renders the bills through the
 * shared scratch transform in Globals with added Y rotations. initializeDuckHead creates every
 * part the other methods touch, so it must run first.
 */
package com.melneria.metamorphabet.mirror.Letters.Q.ducks;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class DuckHead
	extends ThreeDeePart
{
	ThreeDeeCircle ball;
	CustomArray<ThreeDeeDisc> eyes;
	private DuckBill upperBill, lowerBill;
	private double _upperAngle, _lowerAngle;

	private double _scl;

	private boolean _billOpen;

	private int _baseColor, _billColorOuter, _billColorInner;

	public DuckHead()
	{}
	public DuckHead(ThreeDeePoint aPoint, double scl, Palette pal)
	{
		// Subclasses skip initialization here and must call initializeDuckHead themselves.
		if (getClass() == DuckHead.class)
		{
			initializeDuckHead(aPoint, scl, pal);
		}
	}
	protected void initializeDuckHead(ThreeDeePoint aPoint, double scl, Palette pal)
	{

		super.initializeThreeDeePart(aPoint);



		_scl = scl;

		int n;
		_baseColor = pal.getColor("base");
		_billColorOuter = pal.getColor("bill.outer");
		_billColorInner = pal.getColor("bill.inner");

		ball = new ThreeDeeCircle(anchorPoint, 12 * scl);
		ball.setColor(_baseColor);

		addPart(ball);

		BezierGroup duckBillGroup = DataManager.getWeightedBezierGroup("Q_duckBill");
		// Y is mirrored on the whole group before any path is cloned, so both bills take the
		// flipped shape.
		duckBillGroup.scalePointsY( -1);
		// Each bill gets its own cloneThis of sideBill; the lower bill uses zDir 1 and the upper
		// uses -1.
		lowerBill = addBill(duckBillGroup.getPath("lowerBill").cloneThis(), duckBillGroup.getPath("sideBill").cloneThis(), scl, 1);
		upperBill = addBill(duckBillGroup.getPath("upperBill").cloneThis(), duckBillGroup.getPath("sideBill").cloneThis(), scl, -1);

		int eyeColor = pal.getColor("eye");

		eyes = new CustomArray<ThreeDeeDisc> ();
		ThreeDeeDisc eye;
		for (n = 0; n < 2; n++)
		{
			eye = new ThreeDeeDisc(anchorPoint, 4 * scl, Globals.axisY( -Globals.binDir(n)));

			addFgClip(eye);
			// place each eye on the surface of the ball, one per side
			eye.setAY(Math.sqrt((ball.r * ball.r) - (eye.r * eye.r)) * Globals.binDir(n));
			eyes.push(eye);
			eye.setColor(eyeColor);
			eye.oneSided = true;
		}
		_upperAngle = 0;
		_lowerAngle = 0;


	}
	/**
	 * prog 0 gives closed bills at ball.r - 4 * scl; prog 1 opens them to +PI/8 and -PI/8 at
	 * ball.r - scl, so the bills slide forward 3 * scl as they open. Any prog above zero counts as
	 * open.
	 */
	public void setQuack(double prog)
	{
		_upperAngle = Globals.blendFloats(0, Math.PI / 8, prog);
		_lowerAngle = Globals.blendFloats(0, -Math.PI / 8, prog);

		double billX = ball.r - (4 - 3 * prog) * _scl;
		upperBill.setAX(billX);
		lowerBill.setAX(billX);

		_billOpen = prog > 0;
	}
	private DuckBill addBill(BezierPath path, BezierPath sidePath, double scl, int zDir)
	{
		DuckBill bill = new DuckBill(anchorPoint, path, sidePath, scl, _billColorOuter, _billColorInner, zDir);
		addPart(bill);
		return bill;
	}

	public void customRender(ThreeDeeTransform trans)
	{
        int n;

		ball.customLocate(trans);
		ball.customRender(trans);

        int numEyes = eyes.getLength();
        ThreeDeeDisc eye;
        for (n = 0; n < numEyes; n++)
		{
            eye = eyes.get(n);
			eye.customLocate(trans);
			eye.customRender(trans);
		}

		Globals.tempThreeDeeTransform.matchTransform(trans);
		Globals.tempThreeDeeTransform.insertRotation(Globals.roteY( -Math.PI / 12));
		upperBill.customLocate(Globals.tempThreeDeeTransform);
		lowerBill.customLocate(Globals.tempThreeDeeTransform);

		Globals.tempThreeDeeTransform.insertRotation(Globals.roteY(_upperAngle));
		upperBill.customRender(Globals.tempThreeDeeTransform, _billOpen);

		Globals.tempThreeDeeTransform.insertRotation(Globals.roteY( -_upperAngle + _lowerAngle));
		lowerBill.customRender(Globals.tempThreeDeeTransform, _billOpen);

		updateDepths();
	}

	public ThreeDeeCircle getBall()
	{
		return ball;
	}
}
