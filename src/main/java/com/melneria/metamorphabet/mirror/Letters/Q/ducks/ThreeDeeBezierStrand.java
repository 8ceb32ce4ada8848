/*
 * Lifts a 2D bezier path into 3D points in the plane spanned by two axes around an anchor, then
 * projects them back to 2D after each arrange. The constructor builds the 3D points and a flat
 * destination path once. Each arrange relocates every point and its handles, writes the projected
 * coordinates into that same path and rebuilds it. getDestPath therefore returns one path object
 * whose contents change with each arrange.
 */
package com.melneria.metamorphabet.mirror.Letters.Q.ducks;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeBezierPoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;

public class ThreeDeeBezierStrand
{

	private CustomArray<ThreeDeeBezierPoint> bezPts3d;
	private BezierPath destPath;

	public ThreeDeeBezierStrand()
	{}
	public ThreeDeeBezierStrand(ThreeDeePoint anchorPoint, BezierPath path, Vector3D axisX, Vector3D axisY)
	{
		if (getClass() == ThreeDeeBezierStrand.class)
		{
			initializeThreeDeeBezierStrand(anchorPoint, path, axisX, axisY);
		}
	}
	protected void initializeThreeDeeBezierStrand(ThreeDeePoint anchorPoint, BezierPath path, Vector3D axisX, Vector3D axisY)
	{

		int n;

		bezPts3d = new CustomArray<ThreeDeeBezierPoint> ();
		for (n = 0; n < path.numPoints; n++)
		{
			ThreeDeeBezierPoint pt3d = ThreeDeeBezierPoint.fromBezierPoint(anchorPoint, path.getPoint(n), axisX, axisY);
			bezPts3d.push(pt3d);
		}


		// The destination path is built once from the initial projection, so arrange can overwrite
		// its points in place.
		CustomArray<BezierPathPoint> flatPts = ThreeDeeBezierPoint.makeArrayOfProjectedBezierPoints(bezPts3d);
		destPath = new BezierPath(flatPts);

	}
	public void arrange(ThreeDeeTransform trans)
	{
        int n;

		int pointCount = bezPts3d.getLength();
        ThreeDeeBezierPoint pt;
		for (n = 0; n < pointCount; n++)
		{
            pt = bezPts3d.get(n);
            pt.customLocate(trans);
			pt.arrangeHandles(trans);
		}

		// The destination points are filled in the same order as bezPts3d, and the path is rebuilt
		// only after all of them are written.
		ThreeDeeBezierPoint.projectThreeDeePointsOnto2d(bezPts3d, destPath.getPoints());
		destPath.rebuild();

	}
	public BezierPath getDestPath()
	{
		return destPath;
	}
}
