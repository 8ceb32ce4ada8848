/*
 * Turns a target position into horizontal and vertical look angles, measured from the reference
 * point's px, py and pz. lockToFacing blends the horizontal angle toward the given facing and the
 * vertical angle toward 0.
 */
package com.melneria.metamorphabet.mirror.Letters.Q.ducks;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class DuckLookTracker
{
	private ThreeDeePoint _referencePoint;
	double _hAngle, _vAngle;

	public DuckLookTracker()
	{}
	public DuckLookTracker(ThreeDeePoint refPoint)
	{
		if (getClass() == DuckLookTracker.class)
		{
			initializeDuckLookTracker(refPoint);
		}
	}
	protected void initializeDuckLookTracker(ThreeDeePoint refPoint)
	{


		_referencePoint = refPoint;
		_hAngle = 0;
		_vAngle = 0;

	}
	public void step(Point3d targetCoords, double facing, double lockToFacing)
	{
		// A target 10 ahead in x and 10 across in y gives an ideal horizontal angle of PI/4.
		double idealAngleH = Math.atan2(targetCoords.y - _referencePoint.py, targetCoords.x - _referencePoint.px);
		_hAngle = Globals.blendAngles(idealAngleH, facing, lockToFacing);

		// The vertical angle uses z against the horizontal spread of y and x, and is blended
		// toward level (0) rather than toward facing.
		double idealAngleV = Math.atan2(targetCoords.z - _referencePoint.pz, Globals.pyt(targetCoords.y - _referencePoint.py, targetCoords.x - _referencePoint.px));
		_vAngle = Globals.blendAngles(idealAngleV, 0, lockToFacing);
	}

	public double getAngleH()
	{
		return _hAngle;
	}
	public double getAngleV()
	{
		return _vAngle;
	}
}
