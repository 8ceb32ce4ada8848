/*
 * Static 2D geometry helpers. They cover polygon and triangle winding sign, line, segment,
 * circle-circle and line-circle intersections, point-on-segment and bounding-box tests, and circle
 * tangent points. The segment routine derives slopes from endpoints and passes them to
 * getIntersectionWithSlopes, which treats slopes beyond VERY_LARGE_NUMBER as vertical; the shared
 * leeway tolerance governs the segment checks. Degenerate input shows up as infinite or NaN
 * coordinates.
 */
package com.melneria.metamorphabet.mirror.util;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.mirror.util.point2d.PointPair;

public class Maths { 
	
	/**
	 * Slopes of larger magnitude are solved as vertical lines, which also catches the infinite
	 * slope of a segment whose end x values match.
	 */
	static final double VERY_LARGE_NUMBER = 9999;
	
	static double leeway = 0.000001;
	
	public Maths	() {

	}
	public static double zeroToOne(double val) { 
		return Math.max(0, Math.min(1, val));
	}
	/**
	 * Sums (x_n + x_next)(y_n - y_next) around the closed polygon, which is minus twice the signed
	 * shoelace area. For (0,0),(1,0),(0,1) the terms are 0, -1, 0, so counter-clockwise in y-up
	 * axes gives -1. Zero area, including an empty array, also gives -1.
	 */
	public static int getWindingDir (PointArray arr) {
		int ll = arr.length;
		double a = 0;
		for (int n = 0; n < ll; n++) { 
			int p = (n + 1) % ll;
			a += (arr.get(n).x + arr.get(p).x) * (arr.get(n).y - arr.get(p).y);
		}
		return (a > 0) ? (1) : (-1);
	}
	public static int getWindingDirForTriangle (CGPoint ptA, CGPoint ptB, CGPoint ptC) { 
		return ((ptA.x + ptB.x) * (ptA.y - ptB.y) + (ptB.x + ptC.x) * (ptB.y - ptC.y) + (ptC.x + ptA.x) * (ptC.y - ptA.y) > 0) ? (1) : (-1) ;
	}
	/**
	 * Angles near plus or minus half pi give tan values past VERY_LARGE_NUMBER and take the
	 * vertical branch.
	 */
	public static CGPoint getIntersection(double x1, double y1, double x2, double y2, double ang1, double ang2) { 
		double mx1 = Math.tan(ang1);
		double mx2 = Math.tan(ang2);
		return getIntersectionWithSlopes(x1, y1, x2, y2, mx1, mx2);
	}
	public static CGPoint getIntersectionWithSlopes(double x1, double y1, double x2, double y2, double mx1, double mx2) { 
		CGPoint tempPoint;
		double b1 = y1 - mx1 * x1;
		double b2 = y2 - mx2 * x2;
		if (Math.abs(mx1) > VERY_LARGE_NUMBER) {
			tempPoint = Point2d.getTempPoint(x1, mx2 * x1 + b2);
		} else if (Math.abs(mx2) > VERY_LARGE_NUMBER) { 
			tempPoint = Point2d.getTempPoint(x2, mx1 * x2 + b1);
		} else if (mx1 == 0) {
			tempPoint = Point2d.getTempPoint((y1 - b2) / mx2, y1);
		} else if (mx2 == 0) {
			tempPoint = Point2d.getTempPoint((y2 - b1) / mx1, y2);
		} else {
			// This equals (b1 - b2)/(mx2 - mx1). Through (0,0) with slope 1 and (0,2) with slope
			// -1: (0-2)/-1/2 = 1, so y = 1. Equal slopes divide by zero.
			double intx = (b1 - b2) / mx2 / (1 - mx1 / mx2);
			double inty = (mx1 * intx + b1);
			tempPoint = Point2d.getTempPoint(intx, inty);
		}
		return tempPoint;
	}
	public static CGPoint getIntersectionBetweenSegments (CGPoint segAPos1, CGPoint segAPos2, CGPoint segBPos1, CGPoint segBPos2, boolean obeyBounds) { 
		double mx1 = (segAPos2.y - segAPos1.y) / (segAPos2.x - segAPos1.x);
		double mx2 = (segBPos2.y - segBPos1.y) / (segBPos2.x - segBPos1.x);
		double y1 = segAPos1.y;
		double y2 = segBPos1.y;
		double x1 = segAPos1.x;
		double x2 = segBPos1.x;
		
		CGPoint intPt = getIntersectionWithSlopes(x1, y1, x2, y2, mx1, mx2);
		
		// Each product is at most zero when the point lies between the endpoints on that axis.
		// Above leeway on either axis of either segment means outside, and null is returned; the
		// tolerance applies to the product, not to a distance.
		if (obeyBounds) {
			if ((intPt.x - segAPos1.x) * (intPt.x - segAPos2.x) > leeway) { 
				intPt = null;
			} else if ((intPt.y - segAPos1.y) * (intPt.y - segAPos2.y) > leeway) { 
				intPt = null;
			} else if ((intPt.x - segBPos1.x) * (intPt.x - segBPos2.x) > leeway) { 
				intPt = null;
			} else if ((intPt.y - segBPos1.y) * (intPt.y - segBPos2.y) > leeway) { 
				intPt = null;
			}
		}
		
		return intPt;
	}
	public static boolean isPointOnSegment (CGPoint pt, CGPoint ptA, CGPoint ptB) { 
		double s1x = ptB.x;
		double s1y = ptB.y;
		double s0x = ptA.x;
		double s0y = ptA.y;
		double dx = s1x - s0x;
		double dy = s1y - s0y;
		// A zero-length segment gives NaN here, fails every comparison below and returns false.
		double segSlope = dy / dx;
		// Horizontal segment: pt.x is compared against the end x values and pt.y against the segment's y.
		if (segSlope == 0) {
			if (Math.abs(pt.y - s0y) <= leeway && ((pt.x <= s0x && pt.x >= s1x) || (pt.x >= s0x && pt.x <= s1x))) {
				return true;
			}
		} else if (segSlope == Double.POSITIVE_INFINITY || segSlope == Double.NEGATIVE_INFINITY) { 
			if (Math.abs(pt.x - s0x) <= leeway && ((pt.y <= s0y && pt.y >= s1y) || (pt.y >= s0y && pt.y <= s1y))) { 
				return true;
			}
		} else { 
			// Sloped case: pt must be within leeway of the line's y at pt.x, and that y must lie
			// inside the end y range.
			double b = s0y - segSlope * s0x;
			double yVal = segSlope * pt.x + b;
			if (Math.abs(pt.y - yVal) <= leeway && ((yVal <= s0y && yVal >= s1y) || (yVal >= s0y && yVal <= s1y))) { 
				return true;
			}
		}
		return false;
	}
	public static boolean isPointWithinSegmentBounds(CGPoint pt, CGPoint ptA, CGPoint ptB) { 
		return isPointWithinSegmentBounds(pt, ptA, ptB, 0.001);
	}
	public static boolean isPointWithinSegmentBounds(CGPoint pt, CGPoint ptA, CGPoint ptB, double margin) { 
		boolean isWithin;
		if (margin == 0) {
			isWithin = ((pt.x - ptA.x) * (pt.x - ptB.x) <= 0) && ((pt.y - ptA.y) * (pt.y - ptB.y) <= 0);
		} else {
			// The signs push each end outward by margin on both axes, whichever end is larger. For
			// A=(0,0), B=(10,0) and margin 0.001, x in [-0.001, 10.001] and y in [-0.001, 0.001]
			// pass.
			int xMarginDir = (ptA.x < ptB.x) ? (-1) : (1);
			int yMarginDir = (ptA.y < ptB.y) ? (-1) : (1);
			isWithin = ((pt.x - (ptA.x + xMarginDir * margin)) * (pt.x - (ptB.x - xMarginDir * margin)) <= 0) && ((pt.y - (ptA.y + yMarginDir * margin)) * (pt.y - (ptB.y - yMarginDir * margin)) <= 0);
		}
		return isWithin;
	}
	
	/**
	 * (dx,dy) is a point relative to a circle of radius r at the origin, and side selects which of
	 * its two tangent points is returned. Any dy smaller than 0.0001 in magnitude becomes positive
	 * 0.0001.
	 */
	public static CGPoint findTangent (double dx, double dy, double r, int side) { 
		if (Math.abs(dy) < 0.0001) {
			dy = 0.0001;
		}
		double j = dx * dx + dy * dy;
		double r2 = r * r;
		// A point inside the circle is scaled by r²/j to move it outside: (1,1) with r=2 becomes
		// (2,2), raising j from 2 to 8, so k below stays real.
		if (r2 > j) {
			double adjustFrac = r2 / j;
			dx *= adjustFrac;
			dy *= adjustFrac;
			j = dx * dx + dy * dy;
		}
		double k = Math.sqrt(j - r2);
		double ra;
		// A tangent point T satisfies T·(dx,dy) = r², which gives cos(ra) = (r·dx ± dy·k)/j, where
		// k is the tangent length.
		if (side == 1) { 
			ra = (Math.acos((r * dx + dy * k) / j));
		} else { 
			ra = (Math.acos((r * dx - dy * k) / j));
		}
		double tx = r * Math.cos(ra);
		double ty = r * Math.sin(ra);
		// acos yields ra in [0, pi], so ty is never negative. If the radius is not perpendicular
		// to the line from T to the point, ty is negated to take the lower-half point.
		boolean a = (Math.abs(-(tx / ty) / ((ty - dy) / (tx - dx)) - 1) < 0.0000001);
		return Point2d.getTempPoint(tx, ((a) ? (1) : (-1)) * ty);
	}
	
	public static PointPair getIntersectionBetweenCircles (double xA, double yA, double rA, double xB, double yB, double rB) {
		CGPoint relPos = Point2d.getTempPoint(xB - xA, yB - yA);
		double relAng = Math.atan2(relPos.y, relPos.x);
		double relDist = Globals.pyt (relPos.y, relPos.x); 
		
		// Circle A is placed at the origin with B on the positive x axis; these are the distance
		// to the common chord and half its length. With rA = rB = 5 and centres 8 apart: 64/16 = 4
		// and sqrt(2304)/16 = 3, giving (4,3) and (4,-3). Circles that don't meet give NaN.
		double distToRadicalCenter = (relDist * relDist - rB * rB + rA * rA) / (2 * relDist);
		double yFromRadCenterToInts = 0.5 / relDist * Math.sqrt(4 * relDist * relDist * rA * rA - ((relDist * relDist - rB * rB + rA * rA) * (relDist * relDist - rB * rB + rA * rA)));
		
		PointPair localRadPts = new PointPair(Point2d.getTempPoint(distToRadicalCenter, yFromRadCenterToInts), Point2d.getTempPoint(distToRadicalCenter, -yFromRadCenterToInts));
		
		for (int n = 0; n < 2; n++) { 
			localRadPts.setPoint(n, Point2d.add(Point2d.rotate(localRadPts.getPoint(n), relAng), Point2d.getTempPoint(xA, yA))); 
		}
		return localRadPts;
	}
	
	/**
	 * Substitutes y = m·x + c into the circle equation, giving A·x² + B·x + C = 0. For slope 1
	 * through (0,0) and radius √2 at the origin: A=2, B=0, C=-2 and Q=4, giving (1,1) and (-1,-1).
	 */
	public static PointPair getIntersectionsBetweenLineAndCircle (double segX, double segY, double slope, double circX, double circY, double circRad) { 
		double p = circX;
		double q = circY;
		double r = circRad;
		double m = slope;
		double c = segY - m * segX;
		double A = m * m + 1;
		double B = 2 * (m * c - m * q - p);
		double C = q * q - r * r + p * p - 2 * c * q + c * c;
		double Q = Math.sqrt(B * B - 4 * A * C);
		double y0 = (-B + Q) / (2 * A) * m + c;
		double y1 = (-B - Q) / (2 * A) * m + c;
		// x is recovered as (y - c)/m, so a zero slope gives NaN x.
		return new PointPair(Point2d.getTempPoint((y0 - c) / m, y0), Point2d.getTempPoint((y1 - c) / m, y1));
	}
	
	
}
