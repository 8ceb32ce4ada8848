/*
 * Evaluates a cubic Bezier curve from four control points, and finds y for a given x by solving
 * the cubic x(t) = x for t. Points are copied into owned CGPoints, and optimizeVars caches the
 * offsets from a that every evaluator uses. initPoints refreshes both that cache and the lazily
 * built x coefficients, so points should be changed through it. The shared borrow instance, temp
 * point and root arrays are reused across calls, so a result is overwritten by the next call that
 * uses the same buffer.
 */
package com.melneria.metamorphabet.custom;

import com.melneria.metamorphabet.mirror.util.Vector2d;

public class BezierSegment {
	
	public CGPoint a, b, c, d;
	private double[] yForXCoeff;
	
	static BezierSegment staticSeg = new BezierSegment();
	static CGPoint tempPt = new CGPoint();
	
	/**
	 * Root buffers by count; getCubicRoots and getQuadraticRoots return these arrays directly.
	 */
	private static double[] roots1 = new double[1];
	private static double[] roots2 = new double[2];
	private static double[] roots3 = new double[3];
	
	public static BezierSegment borrow() {
		return staticSeg;
	}
	public static BezierSegment borrow(CGPoint a, CGPoint b, CGPoint c, CGPoint d) {
		return staticSeg.initPoints(a, b, c, d);
	}
	
	public BezierSegment(CGPoint ptA, CGPoint ptB, CGPoint ptC, CGPoint ptD) {
		a = new CGPoint(ptA.x, ptA.y);
		b = new CGPoint(ptB.x, ptB.y);
		c = new CGPoint(ptC.x, ptC.y);
		d = new CGPoint(ptD.x, ptD.y);
		
		yForXCoeff = null;
		optimizeVars();
	}
	public BezierSegment() {
		a = new CGPoint();
		b = new CGPoint();
		c = new CGPoint();
		d = new CGPoint();
		yForXCoeff = null;
		optimizeVars();
	}
	
	public BezierSegment initPoints(CGPoint ptA, CGPoint ptB, CGPoint ptC, CGPoint ptD) {
		a.setVals(ptA.x, ptA.y);
		b.setVals(ptB.x, ptB.y);
		c.setVals(ptC.x, ptC.y);
		d.setVals(ptD.x, ptD.y);
		yForXCoeff = null;
		optimizeVars();
		return this;
	}
	
	private double _ax, _ay, _bax, _bay, _cax, _cay, _dax, _day;
	void optimizeVars() {
		_ax = a.x;
		_ay = a.y;
		_dax = d.x - _ax;
		_cax = c.x - _ax;
		_bax = b.x - _ax;
		_day = d.y - _ay;
		_cay = c.y - _ay;
		_bay = b.y - _ay;
	}
	
	/**
	 * Uses B(t) = a + t·(t²(d-a) + 3(1-t)(t(c-a) + (1-t)(b-a))), the Bernstein form rearranged
	 * around a; for a=(0,0), b=(0,1), c=(1,1), d=(1,0) and t=0.5 it gives (0.5, 0.75).
	 */
	public CGPoint getTempValue(double t) {
		tempPt.x = (t * t * (_dax) + 3 * (1 - t) * ( (_cax) * t + (1 - t) * _bax )) * t + _ax;
		tempPt.y = (t * t * (_day) + 3 * (1 - t) * ( (_cay) * t + (1 - t) * _bay )) * t + _ay;
		return tempPt;
	}
	public CGPoint getValue(double t) {
		return Point2d.getTempPoint((t * t * (_dax) + 3 * (1 - t) * ( (_cax) * t + (1 - t) * _bax )) * t + _ax,
				(t * t * (_day) + 3 * (1 - t) * ( (_cay) * t + (1 - t) * _bay )) * t + _ay);
	}
	/**
	 * Same formula, written into the caller's point or vector, so no shared buffer is involved.
	 */
	public void configPointWithValue(double t, CGPoint rtnPt) {
		rtnPt.x = (t * t * (_dax) + 3 * (1 - t) * ( (_cax) * t + (1 - t) * _bax )) * t + _ax;
		rtnPt.y = (t * t * (_day) + 3 * (1 - t) * ( (_cay) * t + (1 - t) * _bay )) * t + _ay;
	}
	public void configVectorWithValue(double t, Vector2d rtnVec) {
		rtnVec.x = (t * t * (_dax) + 3 * (1 - t) * ( (_cax) * t + (1 - t) * _bax )) * t + _ax;
		rtnVec.y = (t * t * (_day) + 3 * (1 - t) * ( (_cay) * t + (1 - t) * _bay )) * t + _ay;
	}
	public static double getSingleValue(double t, double a, double b, double c, double d) {
		return (t * t * (d - a) + 3 * (1 - t) * ( (c - a) * t + (1 - t) * (b - a) )) * t + a;
	}
	
	public double getYForX(double x) {
		// Handles x increasing or decreasing along the curve; an x beyond either end, with a 1e-16
		// margin, returns that end's y without solving.
		if (a.x < d.x) {
			if (x <= a.x + 1e-16) {
				return a.y;
			} else if (x >= d.x - 1e-16) {
				return d.y;
			}
		} else {
			if (x >= a.x + 1e-16) {
				return a.y;
			} else if (x <= d.x - 1e-16) {
				return d.y;
			}
		}
		if (yForXCoeff == null) {
			yForXCoeff = getCubicCoefficients(a.x, b.x, c.x, d.x);
		}
		// Subtracting x from the constant term turns x(t) = x into a root search.
		double[] cubicRoots = getCubicRoots(yForXCoeff[0], yForXCoeff[1], yForXCoeff[2], yForXCoeff[3] - x);
		double value = Double.NaN;
		int ll;
		// No roots falls back to t = 0, and a single root is used even outside [0,1]. With several
		// roots, the first one in [0,1] wins, and if none lies there the result is NaN.
		if (cubicRoots.length == 0) {
			value = 0;
		} else if (cubicRoots.length == 1) {
			value = cubicRoots[0];
		} else {
			ll = cubicRoots.length;
			for (int n = 0; n < ll; n++) {
				double root = cubicRoots[n];
				if (0 <= root && root <= 1) {
					value = root;
					break;
				}
			}
		}
		return (Double.isNaN(value)) ? Double.NaN : getSingleValue(value, a.y, b.y, c.y, d.y);
	}
	
	public static double[] getCubicCoefficients(double a, double b, double c, double d) {
		// Power-basis coefficients of one Bezier coordinate, highest degree first: 0, 0, 1, 1
		// gives -2t³ + 3t².
		return new double[] {-a + 3 * b - 3 * c + d, 3 * a - 6 * b + 3 * c , -3 * a + 3 * b, a};
	}
	public static double[] getCubicRoots(double a, double b, double c, double d) {
		double q, r, q3, discrim, tmp, tmp3, r13;
		// A leading zero drops to the quadratic solver.
		if (a == 0) {
			return getQuadraticRoots(b, c, d);
		}
		if (a != 1) {
			b /= a;
			c /= a;
			d /= a;
		}
		q = (b * b - 3 * c) / 9;
		q3 = q * q * q;
		r = (2 * b * b * b - 9 * b * c + 27 * d) / 54;
		discrim = q3 - r * r;
		// A non-negative discriminant means three real roots, found with the trigonometric form,
		// and q = 0 means one triple root. Example x³ - 6x² + 11x - 6: q = 1/3, r = 0 and theta =
		// π/2, giving the roots 1, 3, 2 in that order.
		if (discrim >= 0) {
			if (q == 0) {
				roots1[0] = -b / 3;
				return roots1;
			}
			double theta = Math.acos(r / Math.sqrt(q3));
			tmp = Math.sqrt(q);
			roots3[0] = -2 * tmp * Math.cos(theta / 3) - b / 3;
			roots3[1] = -2 * tmp * Math.cos((2 * Math.PI + theta) / 3) - b / 3;
			roots3[2] = -2 * tmp * Math.cos((4 * Math.PI + theta) / 3) - b / 3;
			return roots3;
		} else {
			// Otherwise there is one real root, found by Cardano's formula, with its sign taken
			// from r.
			tmp3 = Math.pow(Math.sqrt(- discrim) + Math.abs(r), 1 / 3.0);
			int i = (r > 0) ? 1 : (r < 0) ? -1 : 0;
			r13 = -i * (q / tmp3 + tmp3);
			roots1[0] = r13 - b / 3;
			return roots1;
		}
	}
	public static double[] getQuadraticRoots(double a, double b, double c) {
		double[] roots = roots2;
		if (a == 0) {
			// Linear case: b = 0 yields a new empty array; otherwise the single root is -c/b.
			if (b == 0) {
				return new double[0];
			}
			roots1[0] = -c / b;
			return roots1;
		} else {
			double q = b * b - 4 * a * c;
			int s = (q > 0) ? 1 : (q < 0) ? -1 : 0;
			if (s < 0) {
				return new double[0];
			} else if (s == 0) {
				roots1[0] = -b / (2 * a);
				return roots1;
			} else {
				// Two roots, -b/(2a) minus then plus sqrt(q)/(2a), in ascending order when a > 0.
				roots[0] = roots[1] = -b / (2 * a);
				double tmp = Math.sqrt(q) / (2 * a);
				roots[0] -= tmp;
				roots[1] += tmp;
			}
		}
		return roots;
	}
	
}
