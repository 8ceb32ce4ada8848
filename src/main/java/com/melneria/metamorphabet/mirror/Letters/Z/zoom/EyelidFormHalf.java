/*
 * Models one eyelid on a sphere of radius rad. The constructor builds rim arcs, a half-circle lip
 * and an arc sampled along a shared bezier curve. setOpen swings the lip about X and slides a
 * joint disc along that curve, and customRender projects the points and draws the fills and a
 * two-colour lip stroke. The direction, 1 or -1, mirrors the same geometry for the two lids by
 * choosing the path end and flipping signs. curvePoint bends the arc, joint and lip points the
 * same way.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zoom;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.LineScaleMode;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.custom.ThreeDeePointSet;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePartAlias;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class EyelidFormHalf extends ThreeDeePartAlias {
	
	public ThreeDeePointSet arcPoints;
	public ThreeDeePointSet lipPoints;
	public ThreeDeePointSet rimPointsLeft;
	public ThreeDeePointSet rimPointsRight;
	public ThreeDeeDisc joint;
	
	public EyelidFormHalf() {}
	public EyelidFormHalf(ThreeDeePoint aPt, double rad, int vDir, int numPts, BezierPath lidShadowPath, double eyeLidWeight,  Palette pal) {
		if (getClass() == EyelidFormHalf.class) {
			initializeEyelidFormHalf(aPt, rad, vDir, numPts, lidShadowPath, eyeLidWeight, pal);
		}
	}
	protected void initializeEyelidFormHalf(ThreeDeePoint aPt, double rad, int vDir, int numPts, BezierPath lidShadowPath, double eyeLidWeight, Palette pal) {
		super.initializeThreeDeePartAlias(aPt);
		_rad = rad;
		_lidRad = eyeLidWeight / 2 + rad;
		_vDir = vDir;
		_colorRight = pal.getColor("base.black");
		_colorLeft = pal.getColor("base.white");
		_lidColorRight = pal.getColor("rim.black");
		_lidColorLeft = pal.getColor("rim.white");
		_lidShadowPath = lidShadowPath;
		_numPoints = numPts;
		_eyeLidWeight = eyeLidWeight;
		rimPointsRight = ThreeDeePointSet.make(anchorPoint, numPts, true);
		rimPointsLeft = ThreeDeePointSet.make(anchorPoint, numPts, true);
		lipPoints = ThreeDeePointSet.make(anchorPoint, numPts * 2, true);
		arcPoints = ThreeDeePointSet.make(anchorPoint, numPts, true);
		BezierPathPoint firstPt;
		// The direction-1 lid samples from the path's last point and the other from its first,
		// giving each half its own end as _initX.
		if (_vDir == 1) {
			firstPt = lidShadowPath.getLastPoint();
		} else {
			firstPt = lidShadowPath.getFirstPoint();
		}
		_initX = firstPt.x;
		CGPoint initPt = Point2d.rotate(firstPt.toPoint(), Math.PI / 2);
		// rimAng is the angle of that end after a quarter turn, signed by direction, and both rim
		// arcs stop there; lipAng is the joint's starting angle, taken from where the curve
		// crosses x = 0.
		double rimAng = ShortCuts.getAngleDiff(Point2d.getAngle(initPt) * _vDir, 0);
		CGPoint midPoint = mapPointAtXToSphere(0, lidShadowPath);
		double lipAng = ShortCuts.getAngleDiff(Math.acos(midPoint.x / _rad), 0);
		// The right rim starts at angle 0 and the left at π, both in the X and signed-Z plane; the
		// lip is a half circle in XY whose coordinates are fused so setOpen can rebuild from iy.
		rimPointsRight.setPointArc(_rad, 0, rimAng, Globals.axisX(1), Globals.axisZ(vDir), true, true);
		lipPoints.setPointArc(_rad, 0, Math.PI, Globals.axisX(1), Globals.axisY(1), true, true);
		lipPoints.fuseInitCoords();
		rimPointsLeft.setPointArc(_rad, Math.PI, rimAng, Globals.axisX(1), Globals.axisZ(vDir), true, true);
		joint = new ThreeDeeDisc(anchorPoint, _eyeLidWeight / 2, Globals.axisY(1));
		joint.anchorPoint.setCoords(rad * Math.cos(lipAng), rad * Math.sin(lipAng), 0);
		joint.fuseInitCoords();
		joint.setColor(_lidColorLeft);
		jointTransform = new ThreeDeeTransform();
		_openAngle = 0;
		// Arc point n samples easeIn((n+1)/numPts), so with 18 points the first uses 1/18 before
		// easing and the last reaches x = 0; these points are bent once here and never moved
		// again.
		for (int n = 0; n < _numPoints; n++) {
			double prog = Curves.easeIn((double)(n + 1) / numPts);
			Point3d surfacePoint = getArcSurfacePointAtProg(prog);
			arcPoints.setPoint(n, surfacePoint.x, surfacePoint.y, surfacePoint.z);
			curvePoint(arcPoints.get(n));
		}
	}
	private Point3d getArcSurfacePointAtProg(double prog) {
		// Progress 0 samples the curve at _initX and 1 samples it at x = 0. The squares are
		// clamped to r² so the square root stays real, and the sphere height above the mapped
		// point becomes y while the mapped y becomes z.
		double xSampleVal = Globals.blendFloats(_initX, 0, prog);
		CGPoint pathCoords = mapPointAtXToSphere(xSampleVal, _lidShadowPath);
		double r2 = _rad * _rad;
		double x2 = Globals.min(r2, pathCoords.x * pathCoords.x);
		double magCoords = Globals.min(r2, Math.pow(Point2d.getMag(pathCoords), 2));
		double arcHeightAtX = Math.sqrt(r2 - x2) * _vDir;
		pathCoords.y = pathCoords.y - arcHeightAtX + arcHeightAtX;
		double yVal = Math.sqrt(r2 - magCoords);
		return Point3d.getTempPoint(pathCoords.x, yVal, pathCoords.y);
	}
	public void setOpen(double openAngle, boolean completelyOpen) {
		_isVisible = !completelyOpen;
		_openAngle = openAngle;
		// For the top lid, angles from 0 to π/2 give openProg from 1 to 0, and vDir makes the
		// bottom's negative angles match; a closed lid therefore puts the joint at x = 0 and an
		// open one at the curve end.
		double openProg = 1 - Math.sin(_openAngle * _vDir);
		Point3d jPoint = getArcSurfacePointAtProg(openProg);
		joint.setCoords(jPoint.x, jPoint.y, jPoint.z);
		// The passed angle is replaced by the joint's real angle about X, and its angle in XY is
		// kept to orient the disc; both are read before the joint is bent.
		_openAngle = Math.atan2(joint.anchorPoint.z, joint.anchorPoint.y);
		_lipShadowAngle = Math.atan2(joint.anchorPoint.y, joint.anchorPoint.x);
		curvePoint(joint.anchorPoint);
		// Each lip point is rebuilt from its fused iy, so the bend never accumulates over calls.
		for (int n = 0; n < lipPoints.getLength(); n++) {
			ThreeDeePoint lipPt = lipPoints.get(n);
			lipPt.y = lipPt.iy * Math.cos(_openAngle);
			lipPt.z = lipPt.iy * Math.sin(_openAngle);
			curvePoint(lipPt);
		}
	}
	private void curvePoint(ThreeDeePoint pt) {
		// dFactor is 1 for z at or below 0 and falls to 0 at z = rad; e.g. z = 0.75·rad gives 0.5
		// and a rotation of -π/96.
		double dFactor = Math.pow(1 - Globals.max(0, Globals.min(1, pt.z / _rad)), 0.5);
		// approximates the curvature of the eyelid shape
		double roteAng = -dFactor * Math.PI / 48;
		CGPoint newCoords = Point2d.rotate(Point2d.getTempPoint(pt.y, pt.z), roteAng);
		pt.y = newCoords.x;
		pt.z = newCoords.y;
	}
	private CGPoint mapPointAtXToSphere(double xVal, BezierPath path) {
		// Callers read the rotated x and y as sphere x and z.
		CGPoint pathPt = Point2d.getTempPoint(xVal, path.getYForX(xVal));
		return Point2d.rotate(pathPt, Math.PI / 2);
	}
	public void customRender(ThreeDeeTransform trans, Graphics bg, Graphics fg, boolean drawLip) {
		lipPoints.customLocate(trans);
		joint.customLocate(trans);
		jointTransform.matchTransform(trans);
		// The disc turns by the lid's open angle about X and by the joint's XY angle, so it
		// follows the lip.
		jointTransform.insertRotation(Globals.roteX(-_openAngle * _vDir));
		jointTransform.insertRotation(Globals.roteZ(_lipShadowAngle));
		joint.customRender(jointTransform);
		double lw = _eyeLidWeight * joint.anchorPoint.depth;
		if (_isVisible) {
			// Rim and arc points are projected only while the lid is not completely open; each
			// colour fill joins the arc path to one rim.
			rimPointsRight.customLocate(trans);
			rimPointsLeft.customLocate(trans);
			arcPoints.customLocate(trans);
			bg.beginFill(_colorRight);
			arcPoints.renderPath(bg, true);
			rimPointsRight.renderPath(bg, false);
			bg.beginFill(_colorLeft);
			arcPoints.renderPath(bg, true);
			rimPointsLeft.renderPath(bg, false);
			bg.endFill();
		}
		// lip points left of the joint are drawn in the right color, the rest in the left color
		int shadowIndex = 0;
		int n;
		for (n = 0; n < lipPoints.getLength(); n++) {
			if (lipPoints.get(n).vx > joint.anchorPoint.vx) {
				shadowIndex = n - 1;
				break;
			}
		}
		if (drawLip) {
			fg.lineStyle(lw, _lidColorRight, 1, false, LineScaleMode.NORMAL, false);
			lipPoints.moveTo(0, fg);
			for (n = 0; n <= shadowIndex; n++) {
				lipPoints.lineTo(n, fg);
			}
			// The first stroke ends exactly at the joint, so the colour change lands there and the
			// second colour continues from it.
			fg.lineTo(joint.anchorPoint.vx, joint.anchorPoint.vy);
			fg.lineStyle(lw, _lidColorLeft, 1, false, LineScaleMode.NORMAL, false);
			for (n = shadowIndex + 1; n < lipPoints.getLength(); n++) {
				lipPoints.lineTo(n, fg);
			}
			// Resetting the line style leaves later drawing into the same graphics unstroked.
			fg.lineStyle();
		}
	}
	
	private double _eyeLidWeight;
	private int _numPoints;
	private double _rad;
	private double _lidRad;
	private int _vDir;
	private int _colorLeft;
	private int _colorRight;
	private int _lidColorLeft;
	private int _lidColorRight;
	private double _initX;
	private double _openAngle;
	private double _lipShadowAngle;
	private ThreeDeeTransform jointTransform;
	private BezierPath _lidShadowPath;
	private boolean _isVisible;
}
