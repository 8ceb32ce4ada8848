/*
 * Drives a two-legged gait with two LegModel3D feet on either side of the hips, half a cycle
 * apart, stepped together with the turn made since the previous call. The caller reads foot
 * positions and swing progress back after step. An optional callback receives each leg's phase
 * before and after the step.
 */
package com.melneria.metamorphabet.mirror.shared.creature.walk.walkModel3D;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point3d;

public class WalkModel3D
{
	private CustomArray<LegModel3D> walkLegs;
	private Invoker _onProgCallback;

	protected double legStride, footR, hipD;
	public double speedFactor;
	private double groundArcRad;
	private double facing;
	protected double legLiftFactor;

	public WalkModel3D() {}

	public WalkModel3D(double scl, double initOsc, Invoker onProgCallback, Invoker onStepCallback)
	{
		if(this.getClass() == WalkModel3D.class){
			initializeWalkModel3D( scl, initOsc, onProgCallback, onStepCallback );
		}
	}

	protected void initializeWalkModel3D(double scl, double initOsc, Invoker onProgCallback, Invoker onStepCallback) {
		groundArcRad = Math.PI * 1.25;
		speedFactor = 0;
		facing = 0;
		
		setMetrics(scl);

		_onProgCallback = onProgCallback;

		// Legs sit at -hipD and +hipD; the second starts half a cycle later, e.g. initOsc 0.7
		// gives 0.2.
		walkLegs = new CustomArray<>(new LegModel3D[] {
				new LegModel3D(-hipD, legStride, groundArcRad, legLiftFactor, initOsc, onStepCallback)
				, new LegModel3D(hipD, legStride, groundArcRad, legLiftFactor, (0.5 + initOsc)%1, onStepCallback)
		});
	}

	public void setStrideOffsetX(double val) {
		int length = walkLegs.getLength();
		for(int i = 0; i < length; ++i) {
			LegModel3D leg = walkLegs.get(i);
			leg.setStrideOffsetX(val);
		}
	}

	public double getFootOsc ( int n )
	{
		return walkLegs.get(n).getOsc();
	}

	public void setFootOsc (int i, double val)
	{
		walkLegs.get(i).setOsc(val);
	}

	public void setMetrics (double scl)
	{
		legLiftFactor = .75;
		footR = 0.6 * scl;
		// With scl 9 these give footR 5.4, hipD 8 and legStride 13.
		hipD = 0.8888888888888888 * scl;
		legStride = 1.4444444444444444 * scl;
	}

	public void step (  double newFacing, double spd, double spdFactor  )
	{
		// Turn angle is the change in facing since the last step or reset, which the legs use to
		// rotate planted feet.
		double tr = newFacing - facing;
		facing = newFacing;
		speedFactor = spdFactor;

		int length = walkLegs.getLength();
		for(int i = 0; i < length; ++i) {
			LegModel3D legObj = walkLegs.get(i);
			double lastOsc = legObj.getOsc();
			// Stride radius is rescaled by spdFactor on every step, before the leg advances.
			legObj.setStrideFactor(speedFactor);
			legObj.step(spd, tr, speedFactor);
			// One callback invocation per leg, carrying that leg's old and new phase.
			if (_onProgCallback != null) {
				_onProgCallback.addFloat( lastOsc );
				_onProgCallback.addFloat( legObj.getOsc() );
				_onProgCallback.invokeAndClear();
			}
		}
	}

	public Point3d getFootCoords (int indx)
	{
		LegModel3D leg = walkLegs.get(indx);
		return Point3d.getTempPoint(leg.footX, leg.footY, leg.footZ);
	}

	public double getFootAirProg (int indx)
	{
		LegModel3D leg = walkLegs.get(indx);
		return leg.footAirProg;
	}

	public LegModel3D getLeg (int i)
	{
		return walkLegs.get(i);
	}

	public void reset(double newFacing) {
		facing = newFacing;
		// Only the two legs built at initialization are reset.
		walkLegs.get( 0 ).reset();
		walkLegs.get( 1 ).reset();
	}
}
