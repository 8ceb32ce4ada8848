/*
 * Advances a distance along one motion path and samples the position and angle there. Gathering
 * targets the path's "stop" point at normal speed. Dispersing targets the path's end at double
 * speed and restarts the startup ramp. step eases toward the target, clamps to it, and refreshes
 * the sampled position, which the getters read.
 */
package com.melneria.metamorphabet.mirror.Letters.Q.ducks;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;

public class DuckNav
{
	BezierPath _motionPath;
	private double _speed;
	double _currDist;
	private double _targetDist;
	private double _startDist;
	private double _lastDist;
	double _pauseDist;
	double _maxDist;
	private PointAnglePair _currPos;
	private Vector3D _currTarget;
	private double _speedFactor;
	private boolean _dispersing;

	private double _slowDownThresh;

	private ProgCounter _startupCounter;

	public DuckNav()
	{}
	public DuckNav(BezierPath motionPath)
	{
		if (getClass() == DuckNav.class)
		{
			initializeDuckNav(motionPath);
		}
	}
	protected void initializeDuckNav(BezierPath motionPath)
	{


		_motionPath = motionPath;
		_speed = 5;

		_lastDist = 0;
		_currDist = 0;
		_targetDist = 0;
		_maxDist = _motionPath.getTotalDistance();
		// The pause distance is the path distance at the source index labeled "stop".
		_pauseDist = _motionPath.getDistAtIndex(_motionPath.getSourceIndexForLabel("stop"));
		_slowDownThresh = 20;
		_speedFactor = 1;
		_startupCounter = new ProgCounter(30.0);


	}

	public void setTarget(Vector3D targVec)
	{
		_currTarget = targVec;
	}
	/**
	 * With speed 5 and threshold 20, a remaining gap of 10 moves the nav 5 * (10 / 20) = 2.5 at
	 * speedFactor 1. A gap of 40 moves the full 5, or a share of it while the startup ramp runs.
	 */
	public void step(CustomArray allNavs)
	{
		_lastDist = _currDist;
		// ease out near the target, ease in while the startup counter runs
		if (_targetDist - _currDist < _slowDownThresh)
		{
			_currDist += _speed * ((_targetDist - _currDist) / _slowDownThresh) * _speedFactor;
		}
		else if (!_startupCounter.getIsComplete())
		{
			_startupCounter.step();
			_currDist += _speed * _startupCounter.getProg() * _speedFactor;
		}
		else
		{
			_currDist += _speed * _speedFactor;
		}

		_currDist = Globals.min(_targetDist, _currDist);
		// _currPos is set only here, so getFacing and getCurrPosAng are meant to be read after a
		// step.
		_currPos = _motionPath.getNormalizedPointAndAngleAtDistance(_currDist);
	}
	public double getSpeed()
	{
		return _currDist - _lastDist;
	}

	public PointAnglePair getCurrPosAng()
	{
		return _currPos;
	}

	/**
	 * The result is 1 at full speed; moving 2.5 at speedFactor 1 gives 0.5.
	 */
	public double getSpeedProg()
	{
		return getSpeed() / (_speed * _speedFactor);
	}

	public double getFacing()
	{
		return _currPos.ang;
	}

	public void setTargetToGather()
	{
		_startDist = 0;
		_targetDist = _pauseDist;
		_speedFactor = 1;
		_dispersing = false;
		// The counter's progress is preset to 1 here, whereas disperse resets it.
		_startupCounter.setProg(1);
	}
	public void setTargetToDisperse()
	{
		// Repeated disperse calls do nothing until gather clears the flag.
		if (!_dispersing)
		{
			_startDist = _pauseDist;
			_targetDist = _maxDist;
			_speedFactor = 2;
			_dispersing = true;
			_startupCounter.reset();
		}
	}
	public boolean isPaused()
	{
		return _currDist == _targetDist;
	}
	public boolean isDispersing()
	{
		return _dispersing;
	}

	/**
	 * The result runs from 0 at the path start to 1 at its end.
	 */
	public double getProg()
	{
		return _currDist / _maxDist;
	}
}
