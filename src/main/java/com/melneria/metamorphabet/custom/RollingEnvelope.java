/*
 * Volume envelope whose gain at a position is the target volume times a fade ramp over one table
 * of length duration. The constructor turns the fade-in and fade-out overlap fractions into times
 * by multiplying them by duration, and setNextVolume changes the target that
 * getGainFactorAtPosition uses.
 */
package com.melneria.metamorphabet.custom;

public class RollingEnvelope extends Envelope {
	
	double _currTableMinRange;
	FloatArray _vertexAmps;
	FloatArray _vertexTimes;
	double _baseVolMod;
	public double _duration;
	double _fadeInTime;
	double _fadeOutTime;
	boolean _startIsOverlap;
	boolean _endIsOverlap;
	double _zeroVolPosition;
	boolean _doLoop;
	double _currVol;
	double _nextVol;
	double _updateFreq;
	double frameCount;
	
	
	public RollingEnvelope(Object descriptor, double duration, double volMod, double initVol, double firstVol, double updateFreq, double fadeInOverlap, double fadeOutOverlap, boolean startIsOverlap, boolean endIsOverlap) {
		
		_baseVolMod = volMod;
		
		
		//duration of the current table
		_duration = duration;
		frameCount = duration;
		_fadeInTime = fadeInOverlap * duration;
		_fadeOutTime = fadeOutOverlap * duration;
		_startIsOverlap = startIsOverlap;
		_endIsOverlap = endIsOverlap;
		
		_zeroVolPosition = Double.POSITIVE_INFINITY;
		
		_doLoop = true;
		
		_currVol = initVol;
		_nextVol = firstVol;
		
		_updateFreq = updateFreq;
		resetPosition();
		
	}//constructor
	
	public void resetPosition() {
		_currTableMinRange = 0;
	}//fu
	
	/**
	 * Only vol is stored; pos is not used.
	 */
	public void setNextVolume(double vol, double pos) {
		_nextVol = vol;
	}//fu
	
	@Override
	public double getGainFactorAtPosition(double pos) {
		return getVolMod(pos) * _nextVol;
	}//get
	
	//base volume scaled by the fade-in / fade-out ramps
	public double getVolMod(double currPos) {
		double volMod = 1.0;
		
		// Linear ramp, bent to a square root when the edge overlaps: duration 10 and fadeInOverlap
		// 0.2 give a fade time of 2, so position 0.5 yields 0.25, or 0.5 after the square root.
		if (currPos < _fadeInTime) {
			volMod = currPos / _fadeInTime;
			if (_startIsOverlap) {
				volMod = Math.sqrt(volMod);
			}//if
		} else if (currPos > _duration - _fadeOutTime) {
			volMod = Globals.zeroToOne((_duration - currPos) / _fadeOutTime);
			if (_endIsOverlap) {
				volMod = Math.sqrt(volMod);
			}//if
		}//if
		
		return _baseVolMod * volMod;
	}//fu
	
	
	public double getDuration() {
		return _duration;
	}//fu
	
	
	public double getDecayBufferTime() {
		return .5;
	}//fu
	
	public FloatArray getVertexTimes() {
		return _vertexTimes;
	}//fu
	
	public FloatArray getVertexAmps() {
		return _vertexAmps;
	}//fu
	
}//c
