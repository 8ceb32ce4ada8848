/*
 * Draws the yo-yo from a YoYoModel: the string as a three-colour line from the base to the head,
 * and two YoYoRenderHalf disc stacks plus an axle on the head. The model's 2D positions map onto
 * the x and z of 3D points. Each customRender call re-reads the model, redraws the string and
 * builds the shared Globals.tempThreeDeeTransform from twist, tilt, spin and Y rotation for the
 * axle and both halves. It also records the head's global screen position.
 */
package com.melneria.metamorphabet.mirror.Letters.Y.yoyo;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCylinder;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class YoYoRender extends ThreeDeePart
{

	private ThreeDeePoint basePoint;
	private ThreeDeePoint stringAnchor;
	private CustomArray<YoYoRenderHalf> halves;
	private YoYoModel model;
	private ThreeDeeCylinder axle;

	private double rad;
	private Shape stringShape;
	private double stringThickness;

	private int colorDark;
	private int colorLight;
	private CGPoint screenCoords;
	private double scl;

	private static final double SHADOW_DIST = 50;
	private static final double DEFAULT_TWIST = Math.PI / 6;

	public YoYoRender()
	{
		return;
	}

	public YoYoRender(ThreeDeePoint aPt, YoYoModel model, double scl, double stringThickness, Palette pal)
	{
		if (getClass() == YoYoRender.class)
		{
			initializeYoYoRender(aPt, model, scl, stringThickness, pal);
		}
	}

	protected void initializeYoYoRender(ThreeDeePoint aPt, YoYoModel model, double scl, double stringThickness,
			Palette pal)
	{
		super.initializeThreeDeePart(aPt);

		this.model = model;
		this.stringThickness = stringThickness;
		this.basePoint = new ThreeDeePoint(this.anchorPoint);
		this.stringAnchor = new ThreeDeePoint(this.anchorPoint);

		BezierPath yoyoFormPath = DataManager.getBezierPath("Y_yoYoForm");
		yoyoFormPath.scalePoints(.5 * scl);

		// The radius is the x of the scaled form path's last point; the string code uses it to
		// size the dark end near the head.
		this.rad = yoyoFormPath.getLastPoint().x;

		colorLight = pal.getColor("string.light");
		colorDark = pal.getColor("string.dark");
		
		int innerColr = pal.getColor("inner");
		

		this.halves = new CustomArray<YoYoRenderHalf>();
		for (int n = 0; n < 2; n++)
		{
			YoYoRenderHalf half = new YoYoRenderHalf(this.stringAnchor, yoyoFormPath, innerColr, pal.getColor("outer"), pal.getColor("decorations"));
			this.halves.push(half);
			// Each half is depth-sorted by its first disc's anchor.
			this.addPart(half, half.getDepthPoint());
		}

		stringShape = new Shape();

		
		double axleRad = 10;
		// The axle spans from -firstY to +firstY. For example, a first point with y = -20 gives a
		// length of 40 across both halves.
		double axleLength = -yoyoFormPath.getFirstPoint().y * 2;
		axle = new ThreeDeeCylinder(stringAnchor, axleRad, axleLength);
		axle.setColors(innerColr, innerColr, innerColr);
		
		
		addPart(stringShape, stringAnchor);
		addPart(axle, stringAnchor, 1);
		this.screenCoords = Point2d.match(this.screenCoords, Point2d.getTempPoint());
		return;
	}

	/**
	 * this.scl is set only here and stays 0 until this is called. At 0, the shadow fraction is 0,
	 * the dark fraction is 1, and the string draws with scl 0. The halves and axle are scaled
	 * about the head's projected point.
	 */
	public void setScale(double scl)
	{
		this.scl = scl;
		CGPoint sclAnchor = this.stringAnchor.vPoint();
		int length = this.halves.getLength();
		for (int n = 0; n < length; n++)
		{
			YoYoRenderHalf half = this.halves.get(n);
			ShortCuts.scaleDisplayObjectFromPoint(half, sclAnchor, scl);
		}
		ShortCuts.scaleDisplayObjectFromPoint(this.axle, sclAnchor, scl);

		ShortCuts.scaleDisplayObjectFromPoint(this.axle, sclAnchor, scl);
		return;
	}

	public void customRender(ThreeDeeTransform trans)
	{
		PointAnglePair basePosAng = this.model.getBasePos();
		CGPoint headPos = this.model.getHeadPos();
		// The base is offset by half the string thickness along its angle, so the string leaves
		// from the edge rather than the centre.
		this.basePoint.x = basePosAng.pt.x + (stringThickness / 2) * Math.sin(basePosAng.ang);
		this.basePoint.z = basePosAng.pt.y + (stringThickness / 2) * Math.cos(basePosAng.ang);
		this.basePoint.customLocate(trans);
		this.stringAnchor.x = headPos.x;
		this.stringAnchor.z = headPos.y;
		this.stringAnchor.customLocate(trans);

		double tiltAngle = Globals.getAngleBetweenPoints(headPos, basePosAng.pt);
		// The shadowed dark start covers 50·scl of string when the head hangs straight below. For
		// example, scl 1 at distance 200 with -sin = 1 gives 0.25, and a head above the base gives
		// 0.
		double shadowStringFrac = ((SHADOW_DIST * this.scl)
				/ Point2d.distanceBetween(basePosAng.pt, headPos))
				* Globals.zeroToOne(-Math.sin(tiltAngle));
		// The dark end near the head covers rad/2·scl. For example, rad 40, scl 1 and distance 200
		// give 1 - 0.1 = 0.9.
		double darkStringFrac = 1 - (((this.rad / 2) * this.scl) / Point2d.distanceBetween(basePosAng.pt, headPos));

		CGPoint midPtA = Point2d.blend(this.basePoint.vPoint(), this.stringAnchor.vPoint(), shadowStringFrac);
		CGPoint midPtB = Point2d.blend(this.basePoint.vPoint(), this.stringAnchor.vPoint(), darkStringFrac);

		Graphics g = this.stringShape.graphics;
		g.clear();

		// string drawn in three segments: dark, light, dark
		g.lineStyle(stringThickness * this.anchorPoint.depth, colorDark, this.scl);
		// The line width is scaled by the anchor's depth. The blend fractions are applied in
		// projected coordinates.
		g.moveTo(this.basePoint.vx, this.basePoint.vy);
		g.lineTo(midPtA.x, midPtA.y);

		g.lineStyle(stringThickness * this.anchorPoint.depth, colorLight, this.scl);
		g.lineTo(midPtB.x, midPtB.y);

		g.lineStyle(stringThickness * this.anchorPoint.depth, colorDark, this.scl);
		g.lineTo(this.stringAnchor.vx, this.stringAnchor.vy);
		
		
		Globals.tempThreeDeeTransform.matchTransform(trans);
		// Twist is measured from a quarter turn back plus a π/6 resting offset.
		Globals.tempThreeDeeTransform.insertRotation(Globals.roteZ(-Math.PI / 2 + this.model.getTwist() + DEFAULT_TWIST));
		Globals.tempThreeDeeTransform.insertRotation(Globals.roteY(this.model.getTilt()));
		double spin = this.model.getSpin();
		Globals.tempThreeDeeTransform.insertRotation(Globals.roteX(spin));
		Globals.tempThreeDeeTransform.pushRotation(Globals.roteY(this.model.getRoteY() + (Math.PI / 2)));
		this.axle.customLocate(Globals.tempThreeDeeTransform);
		this.axle.customRender(Globals.tempThreeDeeTransform);

		int i = 0;
		int length = this.halves.getLength();
		for (int n = 0; n < length; n++)
		{
			YoYoRenderHalf half = this.halves.get(n);
			half.customLocate(Globals.tempThreeDeeTransform);
			half.customRenderWithSpin(Globals.tempThreeDeeTransform, spin);
			// The halves receive Globals.tempThreeDeeTransform itself. customRenderWithSpin also
			// inserts an X rotation into it, so the second half starts from that state plus a half
			// turn about Z, which faces it the opposite way.
			if (i == 0)
			{
				Globals.tempThreeDeeTransform.insertRotation(Globals.roteZ(Math.PI));
			}
			i++;
		}

		// The head's global position is stored for getScreenCoords after the string anchor has
		// been located this frame.
		this.screenCoords = Point2d.match(this.screenCoords, localToGlobal(this.stringAnchor.vPoint()));

		// Depths are re-sorted after every part has been located.
		this.updateDepths();

		return;
	}

	public CustomArray<YoYoRenderHalf> getHitForms()
	{
		return this.halves;
	}

	public CGPoint getScreenCoords()
	{
		return this.screenCoords;
	}
}
