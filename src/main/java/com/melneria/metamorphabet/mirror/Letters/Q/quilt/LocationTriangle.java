/*
 * Maps a set of quilt points onto a frame defined by three corner vectors. At construction, each
 * point's base position becomes a fraction of the width and height measured from a registration
 * point, and that fraction fixes the point's depth. setCorners must be called before
 * updateVectors. updateVectors measures the frame's rotation, edge length, height and skew from
 * the corners. It then passes these to each point's update, together with that point's stored
 * fraction.
 */
package com.melneria.metamorphabet.mirror.Letters.Q.quilt;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.Vector2d;

public class LocationTriangle {
	
	

	CustomArray<QuiltPoint> _linkedVectors;
	private Vector2d _regPt;
	private Vector2d _xPt;
	private Vector2d _yPt;
	PointArray _posData;
	private double _w;
	private double _h;
	
	public LocationTriangle () {
	}
	public LocationTriangle (CustomArray<QuiltPoint> vectorArr, CGPoint regPt, double wVal, double hVal) {
		if (getClass () == LocationTriangle.class) {
			initializeLocationTriangle (vectorArr, regPt, wVal, hVal);
		}
	}
	protected void initializeLocationTriangle (CustomArray<QuiltPoint> vectorArr, CGPoint regPt, double wVal, double hVal) {
		_linkedVectors = vectorArr;
		_w = wVal;
		_h = hVal;
		
		int numPts = vectorArr.getLength ();
		_posData = new PointArray ();
		QuiltPoint quiltPoint;
		for (int n = 0; n < numPts; n++) {
			quiltPoint = vectorArr.get (n);
			// Each fraction is the offset from regPt divided by the width or height. A base x 30
			// units right of regPt with wVal 60 gives 0.5.
			CGPoint fracData = Point2d.getTempPoint ((quiltPoint.basePoint.x - regPt.x) / wVal, (quiltPoint.basePoint.y - regPt.y) / hVal);
			// Values within 0.005 of an edge snap to exactly 0 or 1. Values outside 0..1 are
			// clamped the same way.
			if (fracData.x < .005) {
				fracData.x = 0;
			}
			if (fracData.y < .005) {
				fracData.y = 0;
			}
			if (fracData.x > .995) {
				fracData.x = 1;
			}
			if (fracData.y > .995) {
				fracData.y = 1;
			}
			_posData.push (fracData);
			// Depth is set once here from the snapped fractions and is not changed by
			// updateVectors.
			quiltPoint.surfacePoint.iz = getZValForXYFrac (fracData.x, fracData.y);
		}
		
	}
	
	
	
	public void setCorners (Vector2d regPt, Vector2d xPt, Vector2d yPt) {
		_regPt = regPt;
		_xPt = xPt;
		_yPt = yPt;
	}
	
	public static double getZValForXYFrac (double modFracX, double modFracY) {
		// Each factor comes from how far a fraction lies from 0.5, doubled so it reads 0 at the
		// middle and 1 at an edge. That distance is eased twice and subtracted from 1. The two
		// factors are multiplied and scaled by -20.
		return -(1 - Curves.easeIn (Curves.easeIn (Math.abs (modFracX - .5) * 2))) * (1 - Curves.easeIn (Curves.easeIn (Math.abs (modFracY - .5) * 2))) * 20;
	}
	
	public void updateVectors (double distortFactor) {
		// The angle of the reg-to-x edge is used to rotate both corner offsets back, so that edge
		// lies along the x axis.
		double hAng = Math.atan2 (_xPt.y - _regPt.y, _xPt.x - _regPt.x);
		CGPoint relXPt = Point2d.rotate (Point2d.getTempPoint (_xPt.x - _regPt.x, _xPt.y - _regPt.y), -hAng);
		CGPoint relYPt = Point2d.rotate (Point2d.getTempPoint (_yPt.x - _regPt.x, _yPt.y - _regPt.y), -hAng);
		double ySkew = relYPt.x;
		double cosRote = Math.cos (hAng);
		double sinRote = Math.sin (hAng);

		int numPts = _linkedVectors.getLength ();
		double regX, regY, relX, relY;
		regX = _regPt.x;
		regY = _regPt.y;
		// relX is the x edge's length, relY is the y corner's distance across it, and ySkew is how
		// far that corner sits along it. For reg (0,0), x (10,0) and y (3,4), these give 10, 4 and
		// 3.
		relX = relXPt.x;
		relY = relYPt.y;

		QuiltPoint vec;
		for (int n = 0; n < numPts; n++) {
			CGPoint posData = _posData.get (n);
			vec = _linkedVectors.get (n);
			// Index n in _posData matches index n in _linkedVectors because both follow the
			// constructor's order, so neither array may be reordered on its own.
			vec.update (posData, regX, regY, relX, relY, ySkew, sinRote, cosRote, distortFactor);
		}
	}	
	

}
