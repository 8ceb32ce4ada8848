/*
 * Builds a robot foot from two half-disc slabs, built from a 50-point outline, with a gap of
 * segment thickness between them. It adds a fore and an aft heel block and a ring of dots, and
 * sorts the parts between the fore and aft containers. setFadeIn grows every part along an
 * s-curve, from leg-segment size up to full foot size. customRender adds a Y rotation before
 * drawing. updateRainCollisionPointSet builds a 2D outline used for rain collisions.
 */
package com.melneria.metamorphabet.mirror.Letters.R.robot;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCubeSimple;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeThickShape;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class RobotFoot extends RobotPart {
	ThreeDeeThickShape form;
	private ThreeDeeThickShape bgForm;
	private ThreeDeeCubeSimple heelFore;
	private ThreeDeeCubeSimple heelAft;
	private double _rad, _heelLength, _segWidth, _segThickness, _footThickness;
	private CustomArray<ThreeDeeDisc> dots;
	public RobotFoot(){}
	public RobotFoot(ThreeDeePoint aPt, Palette pal, double rad, double thickness, double heelLength, double segWidth, double segThickness) {
		if (getClass() == RobotFoot.class) {
			initializeRobotFoot(aPt, pal, rad, thickness, heelLength, segWidth, segThickness);
		}
	}
	protected void initializeRobotFoot(ThreeDeePoint aPt, Palette pal, double rad, double thickness, double heelLength, double segWidth, double segThickness) {
		super.initializeRobotPart(pal);
		_rad = rad;
		_heelLength = heelLength;
		_segWidth = segWidth;
		_segThickness = segThickness;
		_footThickness = thickness;
		PointSet outlinePts = new PointSet();
		int numOutlinePts = 50;
		for (int n = 0; n < numOutlinePts; n++) {
			// Angles run from 0 to π inclusive over 49 intervals, so the first and last points lie
			// on the axis, giving a half circle of radius rad.
			double ang = Math.PI * n / (numOutlinePts - 1);
			outlinePts.addPoint(Point2d.makeWithLengthAndAng(rad, ang));
		}
		// The segment thickness sits between two slices that split the rest equally: thickness 20
		// with segThickness 8 gives slices of 6 centred at -7 and +7, so they span -10..-4 and
		// 4..10.
		double sliceThickness = (thickness - segThickness) / 2;
		form = new ThreeDeeThickShape(aPt, outlinePts, sliceThickness, Vector3D.X_AXIS, Vector3D.Z_AXIS, Vector3D.Y_AXIS);
		form.setAY(-(segThickness / 2 + sliceThickness / 2));
		bgForm = new ThreeDeeThickShape(aPt, outlinePts, sliceThickness, Vector3D.X_AXIS, Vector3D.Z_AXIS, Vector3D.Y_AXIS);
		bgForm.setAY(segThickness / 2 + sliceThickness / 2);
		heelFore = new ThreeDeeCubeSimple(aPt, rad, sliceThickness / 2, heelLength / 2);
		heelFore.setAZ(-heelLength / 2);
		heelFore.setAY(-(segThickness / 2 + sliceThickness / 2));
		// The aft heel spans the full foot thickness; both heel blocks are centred at
		// -heelLength/2, so they reach from the origin back to -heelLength along z.
		heelAft = new ThreeDeeCubeSimple(aPt, rad, thickness / 2, heelLength / 2);
		heelAft.setAZ(-heelLength / 2);
		aftContainer.addFgClip(heelAft);
		aftContainer.addFgClip(bgForm);
		foreContainer.addFgClip(heelFore);
		foreContainer.addFgClip(form);
		// Side 5 is moved out of heelFore into the fore container directly; onPaletteUpdate gives
		// it the light colour while the rest of the heel is dark.
		heelFore.removeChild(heelFore.getSide(5));
		foreContainer.addFgClip(heelFore.getSide(5));
		
		dots = addDotRing(aPt, foreContainer, 0, Math.PI, 3 * rad / 4, -thickness / 2, true);
		// The foot starts at its collapsed size, before any colours are applied.
		setFadeIn(0);
		onPaletteUpdate();
		
	}
	public void setFadeIn(double rawProgFactor) {
		// At 0 the radius and heel are segWidth/2 and the foot is exactly segThickness thick, so
		// each slice is 0; at 1 the constructor's sizes return.
		double progFactor = Curves.scurve(rawProgFactor);
		double rad = Globals.blendFloats(_segWidth / 2, _rad, progFactor);
		double heelLength = Globals.blendFloats(_segWidth / 2, _heelLength, progFactor);
		double footThickness = Globals.blendFloats(_segThickness, _footThickness, progFactor);
		double sliceThickness = (footThickness - _segThickness) / 2;
		heelFore.setCubeSize(rad, sliceThickness / 2, heelLength / 2);
		heelAft.setCubeSize(rad, footThickness / 2, heelLength / 2);
		// footThickness/2 - sliceThickness/2 equals segThickness/2 + sliceThickness/2, the same
		// centre the constructor used.
		heelFore.setAY(-(footThickness / 2 - sliceThickness / 2));
		sliceThickness = (footThickness - _segThickness) / 2;
		int numAnklePts = form.frontPoints.getLength();
		// The outline points are rewritten in place on the same 0-to-π spacing. The front and back
		// faces of both slabs share x and z, so the two slabs keep the same outline.
		for (int n = 0; n < numAnklePts; n++) {
			double ang = Math.PI * n / (numAnklePts - 1);
			ThreeDeePoint frontPtA = form.frontPoints.get(n);
			ThreeDeePoint backPtA = form.backPoints.get(n);
			ThreeDeePoint frontPtB = bgForm.frontPoints.get(n);
			ThreeDeePoint backPtB = bgForm.backPoints.get(n);

			double valX = Math.cos(ang) * rad;
			double valZ = Math.sin(ang) * rad;
			backPtA.x = valX;
			frontPtA.x = valX;
			backPtA.z = valZ;
			frontPtA.z = valZ;
			backPtB.x = valX;
			frontPtB.x = valX;
			backPtB.z = valZ;
			frontPtB.z = valZ;
		}
		form.setThickness(sliceThickness);
		bgForm.setThickness(sliceThickness);
		form.setAY(-(footThickness / 2 - sliceThickness / 2));
		bgForm.setAY(footThickness / 2 - sliceThickness / 2);
		int dotCount = dots.getLength();
		for (int n = 0; n < dotCount; n++) {
			ThreeDeeDisc dot = dots.get(n);
			dot.setAY(-footThickness / 2);
		}
	}
	public void onPaletteUpdate() {
		int lightColr = _palette.getColor("light");
		int darkColr = _palette.getColor("dark");
		form.setColors(lightColr, darkColr);
		// The back slab is dark on both faces.
		bgForm.setColors(darkColr, darkColr);
		heelFore.setColor(darkColr);
		heelFore.setSideColor(5, lightColr);
		heelAft.setColor(darkColr);
		updateDotColors(dots);
	}
	public void customRender(ThreeDeeTransform trans, double rote) {
		// The rotation goes into a shared temporary copy, so the caller's transform is not
		// changed.
		Globals.tempThreeDeeTransform.matchTransform(trans);
		Globals.tempThreeDeeTransform.insertRotation(Globals.roteY(rote));
		form.customLocate(Globals.tempThreeDeeTransform);
		form.customRender(Globals.tempThreeDeeTransform);
		bgForm.customLocate(Globals.tempThreeDeeTransform);
		bgForm.customRender(Globals.tempThreeDeeTransform);
		heelAft.customLocate(Globals.tempThreeDeeTransform);
		heelAft.customRender(Globals.tempThreeDeeTransform);
		heelFore.customLocate(Globals.tempThreeDeeTransform);
		heelFore.customRender(Globals.tempThreeDeeTransform);
		super.renderDots(dots, Globals.tempThreeDeeTransform);
	}
	public void updateRainCollisionPointSet(CGPoint pos, double rote) {
		// The 14-point set holds 12 arc points in slots 1 to 12, at angles πn/11, with the heel
		// corners (rad, -heelLength) and (-rad, -heelLength) at either end. These use the full
		// _rad, not the faded size.
		int ll = _collisionPointSet.numPoints() - 2;
		for (int n = 0; n < ll; n++) {
			double ang = Math.PI * n / (ll - 1);
			_collisionPointSet.setPoint(n + 1, Point2d.getTempPoint(Math.cos(ang) * _rad, Math.sin(ang) * _rad));
		}
		_collisionPointSet.setPoint(0, Point2d.getTempPoint(_rad, -_heelLength));
		_collisionPointSet.setPoint(_collisionPointSet.numPoints() - 1, Point2d.getTempPoint(-_rad, -_heelLength));
		_collisionPointSet.rotate(rote);
		_collisionPointSet.shift(pos.x, pos.y);
	}
	/**
	 * 14 is two heel corners plus the 12 arc points.
	 */
	protected PointSet makeCollisionPointSet() {
		return PointSet.make(14);
	}
}
