/*
 * Keeps the stage size and a stage sprite in static fields and uses them to move points and bounds
 * between stage space and any display object's space. It also tests whether objects or points fall
 * on screen. width, height and stageRef are assigned from outside, and each method reads their
 * values at the time it is called.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.core;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Rectangle;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.mirror.util.Bounds;

public class FrameBounds
{

	public static double width;				//stage dimensions
	public static double height;
	

	public static double horizontalOverflowFactor;

	public static Sprite stageRef;

	public FrameBounds()
	{
		if (getClass() == FrameBounds.class)
		{
			this.initializeFrameBounds();
		}
	}

	protected void initializeFrameBounds()
	{

	}

	public static Bounds getStageBounds()
	{
		return new Bounds(0.0, 0.0, width, height);
	}
	
	/**
	 * Converts a stage-space point by going out to global space through stageRef and back in
	 * through localSpace; localToFrameSpace takes the same route in reverse.
	 */
	public static CGPoint frameSpaceToLocal(DisplayObject localSpace, CGPoint point)
	{
		return localSpace.globalToLocal(stageRef.localToGlobal(point));
	}
	
	public static CGPoint localToFrameSpace(DisplayObject dispSpace, CGPoint point)
	{
		return stageRef.globalToLocal(dispSpace.localToGlobal(point));
	}

	/**
	 * Maps the stage corners (0,0) and (width,height) into obj's space; the bounds are cleared
	 * first so they span only those two points.
	 */
	public static Bounds translateScreenBoundsToLocalSpace(DisplayObject obj)
	{
		CGPoint minPt = Point2d.getTempPoint();
		CGPoint maxPt = Point2d.getTempPoint(width, height);

		Bounds rtnBounds = new Bounds();
		rtnBounds.clear();

		rtnBounds.integratePoint(obj.globalToLocal(stageRef.localToGlobal(minPt)));
		rtnBounds.integratePoint(obj.globalToLocal(stageRef.localToGlobal(maxPt)));

		return rtnBounds;

	}

	public static Rectangle getDisplayObjectRect(DisplayObject obj)
	{
		return obj.getBounds(stageRef);
	}

	public static Bounds getDisplayObjectBounds(DisplayObject obj)
	{
		return Bounds.fromRect(obj.getBounds(stageRef));
	}


	/**
	 * Strict overlap test: a rect 50 wide at x = -50 ends exactly at 0 and counts as offscreen.
	 */
	public static boolean displayObjectIsOnscreen(DisplayObject obj)
	{
		Rectangle rect = obj.getBounds(stageRef);
		return (rect.x < width && rect.y < height && rect.x + rect.width > 0 && rect.y + rect.height > 0);

	}

	public static boolean coordsAreOnscreen(CGPoint pt)
	{
		// Edges are excluded, so a point with x = 0 or x = width is offscreen.
		return (pt.x < width && pt.y < height && pt.x > 0.0 && pt.y > 0.0);
	}

	public static boolean coordsAreOnscreenWithMargin(CGPoint pt, double margin)
	{
		// With width 1024 and margin 20, x is accepted only inside (-20, 1044).
		return (pt.x < width + margin && pt.y < height + margin && pt.x > -margin && pt.y > -margin);
	}

}
