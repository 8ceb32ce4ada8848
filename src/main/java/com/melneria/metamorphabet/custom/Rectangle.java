/*
 * Axis-aligned box helpers for growing bounding boxes, testing points against them and checking
 * overlap. The isNull flag marks an empty box: clearRectangle and makeFresh set it, every test
 * returns false for it, and the integrate methods treat it as taking the other input. Bounds are
 * built by starting from makeFresh and folding points in through integrateRectangleAndCoords,
 * which returns a new Rectangle rather than changing its input.
 */
package com.melneria.metamorphabet.custom;

import android.graphics.Matrix;

public class Rectangle {
	public double x;
	public double y;
	public double width;
	public double height;
	public boolean isNull;

	public Rectangle() {
		this(0, 0, 0, 0);
	}//fu
	
	public Rectangle(double xVal, double yVal, double w, double h) {
		x = xVal;
		y = yVal;
		width = w;
		height = h;
		isNull = false;
	}//constructor
	
	
	/**
	 * Strict test: a point exactly on an edge, such as tx equal to rect.x, counts as outside,
	 * unlike isPointWithinRectangle.
	 */
	public static boolean coordsInRect(double tx, double ty, Rectangle rect) {
		return (!rect.isNull && tx > rect.x && tx < rect.x + rect.width && ty > rect.y && ty < rect.y + rect.height);
	}//fu
	
	public static Rectangle integrateRectangles(Rectangle rectA, Rectangle rectB) {
		// An empty rectA yields rectB itself, not a copy; otherwise rectB's four corners are
		// folded in one at a time, and an empty rectB leaves rectA unchanged.
		if (rectA.isNull) {
			rectA = rectB;
		} else if (!rectB.isNull) {
			rectA = integrateRectangleAndCoords(rectA, rectB.x, rectB.y);
			rectA = integrateRectangleAndCoords(rectA, rectB.x + rectB.width, rectB.y);
			rectA = integrateRectangleAndCoords(rectA, rectB.x + rectB.width, rectB.y + rectB.height);
			rectA = integrateRectangleAndCoords(rectA, rectB.x, rectB.y + rectB.height);
		}
		return rectA;
	}//fu
	
	
	public static Rectangle integrateRectangleAndPoint(Rectangle rectA, CGPoint pt) {
		return integrateRectangleAndCoords(rectA, pt.x, pt.y);
	}//fu
	
	public static Rectangle integrateRectangleAndCoords(Rectangle rectA, double px, double py) {
		Rectangle rect = new Rectangle();
		if (rectA.isNull) {
			rect.x = px;
			rect.y = py;
			rect.width = 0;
			rect.height = 0;
			rect.isNull = false;
		} else {
			// Each axis widens only toward the point: with x 0 and width 10, px -5 gives x -5 and
			// width 15, px 12 gives width 12, and px 4 keeps the box.
			if (px < rectA.x) {
				rect.width = rectA.width + (rectA.x - px);
				rect.x = px;
			} else if (px > rectA.x + rectA.width) {
				rect.width = px - rectA.x;
				rect.x = rectA.x;
			} else {
				rect.x = rectA.x;
				rect.width = rectA.width;
			}
			if (py < rectA.y) {
				rect.height = rectA.height + (rectA.y - py);
				rect.y = py;
			} else if (py > rectA.y + rectA.height) {
				rect.height = py - rectA.y;
				rect.y = rectA.y;
			} else {
				rect.y = rectA.y;
				rect.height = rectA.height;
			}
			rect.isNull = false;
		}//if
		
		return rect;
	}//fu
	
	
	/**
	 * Inclusive test on the box enlarged by r on every side.
	 */
	public static boolean isPointWithinRectangleWithMargin(Rectangle rect, double px, double py, double r) {
		return (!rect.isNull && px <= rect.x + rect.width + r && px >= rect.x - r && py <= rect.y + rect.height + r && py >= rect.y - r);
	}//fu
	
	public static boolean isPointWithinRectangle(Rectangle rect, double px, double py) {
		return (!rect.isNull && px <= rect.x + rect.width && px >= rect.x && py <= rect.y + rect.height && py >= rect.y);
	}//fu
	
	
	//REDO THIS
	public static boolean doRectanglesOverlap(Rectangle rectA, Rectangle rectB) {
		// Per axis, the boxes count as touching when one of rectA's edges lies strictly inside
		// rectB's span or rectA's span covers rectB's; both axes must touch.
		if (rectA.isNull || rectB.isNull) { return false; }
		
			double xMin = rectA.x;
			double yMin = rectA.y;
			double xMax = rectA.x + rectA.width;
			double yMax = rectA.y + rectA.height;
			
			double oxMin = rectB.x;
			double oyMin = rectB.y;
			double oxMax = rectB.x + rectB.width;
			double oyMax = rectB.y + rectB.height;
			
			//clean this
			boolean hitXMin = (xMin < oxMax && xMin > oxMin);
			boolean hitXMax = (xMax < oxMax && xMax > oxMin);
			
			boolean hitYMin = (yMin < oyMax && yMin > oyMin);
			boolean hitYMax = (yMax < oyMax && yMax > oyMin);
			
			boolean xOverLap = (xMin <= oxMin && xMax >= oxMax);
			boolean yOverLap = (yMin <= oyMin && yMax >= oyMax);
			
			//clean
			boolean hitX = true; 
			if (!(hitXMin || hitXMax || xOverLap)) { hitX = false; }
			boolean hitY = true;
			if (!(hitYMin || hitYMax || yOverLap)) { hitY = false; }
			
	
			return (hitX && hitY);
	}//fu
	
	public static Rectangle generateRectangleFromMatrixAndCorners(Matrix matrix, double x1, double y1, double x2, double y2) {
		
		Rectangle rtnBounds = new Rectangle();
		clearRectangle(rtnBounds);
	
		// Corners run (x1,y1), (x2,y1), (x1,y2), (x2,y2): n % 2 picks the x side and n < 2 the y
		// side, and each transformed corner widens the box, so a rotation still gives the
		// enclosing axis-aligned box.
		for (int n = 0; n < 4; n++) {
			double xVal = n % 2 == 0 ? x1 : x2;
			CGPoint transPt = Transform2dUtil.PointApplyAffineTransform(Point2d.getTempPoint(xVal, n < 2 ? y1 : y2), matrix);
			rtnBounds = Rectangle.integrateRectangleAndPoint(rtnBounds, transPt);
		}//for n
		
		return rtnBounds;
		
	}//fu
	public static void clearRectangle(Rectangle rect) {
		rect.x = Double.MAX_VALUE;
		rect.y = Double.MAX_VALUE;
		rect.width = - Double.MAX_VALUE;
		rect.height = - Double.MAX_VALUE;
		rect.isNull = true;
	}//fu
	
	public static Rectangle makeFresh() {
		Rectangle rect = new Rectangle();
		clearRectangle(rect);
		return rect;
	}//fu
	
}//c
