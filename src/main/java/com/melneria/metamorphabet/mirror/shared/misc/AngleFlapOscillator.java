/*
 * Advances a phase by stepFlap's rate and derives three cosine angles from it, read back through
 * getAngle or getAngles.
 */
package com.melneria.metamorphabet.mirror.shared.misc;

import com.melneria.metamorphabet.custom.FloatArray;

//a train of three flap angles, each phase-shifted from the previous one

public class AngleFlapOscillator
{
	double _swingRange;
	double _osc;
	FloatArray _flapAngles;

	boolean _lockBase;

	public AngleFlapOscillator () {}

	public AngleFlapOscillator (double swingRange, boolean lockBase)
	{
		if(this.getClass() == AngleFlapOscillator.class){
			initializeAngleFlapOscillator( swingRange, lockBase );
		}
	}

	protected void initializeAngleFlapOscillator(double swingRange, boolean lockBase) {
		_osc = 0;
		_swingRange = swingRange;
		_lockBase = lockBase;
		_flapAngles = new FloatArray( 0,0,0 );
	}

	public void stepFlap (double rate)
	{
		_osc += rate;
		// Amplitudes are 1×, 1× and 2× the range with a π/4 lag each; at osc π/4, angle 1 is the
		// full range and angle 2 about 1.41× range, while lockBase pins angle 0 to 0.
		_flapAngles.set( 0, (_lockBase) ? 0 : _swingRange * Math.cos( _osc ) );
		_flapAngles.set( 1, _swingRange * 1 * Math.cos( _osc - Math.PI * 0.25 ) );
		_flapAngles.set( 2, _swingRange * 2 * Math.cos( _osc - Math.PI * 0.5 ) );
	}

	public double getAngle (int n)
	{
		return _flapAngles.get(n);
	}

	public FloatArray getAngles ()
	{
		return _flapAngles;
	}

	public void setOsc (double val)
	{
		_osc = val;
	}

	public double getOsc (  )
	{
		return _osc;
	}
}
