/*
 * Samples depth and facing around one point on a loop path. A control point can be paired with
 * copies moved one unit along z or y. setCoords places them and lets the LoopHandler configure
 * them for their x distance, updateDepth reads the depth for the control point's x, and the
 * direction methods compare how far each point lies from the origin in projected px, py, pz. The z
 * methods need sampleZ set, the y methods need sampleY, and updateDepth calls getZDir whenever
 * zBoost is nonzero.
 */
package com.melneria.metamorphabet.mirror.Letters.L.lizard;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.mirror.Letters.L.loop.LoopHandler;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class LizardDepthSampler {
	private ThreeDeePoint _depthSampleControl;
	private ThreeDeePoint _depthSampleY;
	private ThreeDeePoint _depthSampleZ;
	private LoopHandler _loopHandler;
	private boolean _sampleY;
	private boolean _sampleZ;
	private double _depth;
	public double zBoost;
	public LizardDepthSampler() {}
	protected void initializeLizardDepthSampler(ThreeDeePoint aPt, LoopHandler lh, boolean sampleZ, boolean sampleY) {
		_loopHandler = lh;
		_sampleY = sampleY;
		_sampleZ = sampleZ;
		// Each sample point is a new ThreeDeePoint built from aPt, so moving one does not move the
		// others.
		_depthSampleControl = new ThreeDeePoint(aPt);
		if (sampleZ){
			_depthSampleZ = new ThreeDeePoint(aPt);
		}
		if (sampleY){
			_depthSampleY = new ThreeDeePoint(aPt);
		}
		zBoost = 0;
	}
	public CustomArray<ThreeDeePoint> getPoints() {
		CustomArray<ThreeDeePoint> rtnArr = new CustomArray<ThreeDeePoint>();
		// The control point is returned only when an offset point exists; a sampler with neither
		// flag returns an empty array.
		if (_sampleY || _sampleZ){
			rtnArr.push(_depthSampleControl);
		}
		if (_sampleY){
			rtnArr.push(_depthSampleY);
		}
		if (_sampleZ){
			rtnArr.push(_depthSampleZ);
		}
		return rtnArr;
	}
	public void setCoords(double ptX, double ptZ) {
		setCoords(ptX, ptZ, true);
	}
	public void setCoords(double ptX, double ptZ, boolean doConfig) {
		_depthSampleControl.ix = ptX;
		_depthSampleControl.iy = 0;
		_depthSampleControl.iz = ptZ;
		// With neither flag set the control point is positioned but not configured.
		if ((_sampleY || _sampleZ) && doConfig){
			_loopHandler.configPointForXDist(_depthSampleControl);
		}
		if (_sampleZ){
			_depthSampleZ.ix = ptX;
			_depthSampleZ.iy = 0;
			// This z point is one unit farther along z than the control, and the y point below is
			// one unit along y; the direction methods compare against these offsets.
			_depthSampleZ.iz = ptZ + 1;
			if (doConfig){
				_loopHandler.configPointForXDist(_depthSampleZ);
			}
		}
		if (_sampleY){
			_depthSampleY.ix = ptX;
			_depthSampleY.iy = 1;
			_depthSampleY.iz = ptZ;
			if (doConfig){
				_loopHandler.configPointForXDist(_depthSampleY);
			}
		}
	}
	public ThreeDeePoint getControlPoint() {
		return _depthSampleControl;
	}
	public int getZDir() {
		double d1 = Math.sqrt(_depthSampleZ.px * _depthSampleZ.px + _depthSampleZ.py * _depthSampleZ.py + _depthSampleZ.pz * _depthSampleZ.pz);
		double d2 = Math.sqrt(_depthSampleControl.px * _depthSampleControl.px + _depthSampleControl.py * _depthSampleControl.py + _depthSampleControl.pz * _depthSampleControl.pz);
		// Returns -1 when the offset point lies farther from the origin than the control,
		// otherwise 1; equal distances also give 1.
		return d1 > d2 ? -1 : 1;
	}
	public double getZFacing() {
		double d1 = Math.sqrt(_depthSampleZ.px * _depthSampleZ.px + _depthSampleZ.py * _depthSampleZ.py + _depthSampleZ.pz * _depthSampleZ.pz);
		double d2 = Math.sqrt(_depthSampleControl.px * _depthSampleControl.px + _depthSampleControl.py * _depthSampleControl.py + _depthSampleControl.pz * _depthSampleControl.pz);
		// Positive when the control point is farther than the offset point; the sign matches
		// getZDir, but this also gives the size of the difference.
		return d2 - d1;
	}
	public int getYDir() {
		double d1 = Math.sqrt(_depthSampleY.px * _depthSampleY.px + _depthSampleY.py * _depthSampleY.py + _depthSampleY.pz * _depthSampleY.pz);
		double d2 = Math.sqrt(_depthSampleControl.px * _depthSampleControl.px + _depthSampleControl.py * _depthSampleControl.py + _depthSampleControl.pz * _depthSampleControl.pz);
		// Same test as getZDir, using the y-offset point instead.
		return d1 > d2 ? -1 : 1;
	}
	public double getYFacing() {
		double d1 = Math.sqrt(_depthSampleY.px * _depthSampleY.px + _depthSampleY.py * _depthSampleY.py + _depthSampleY.pz * _depthSampleY.pz);
		double d2 = Math.sqrt(_depthSampleControl.px * _depthSampleControl.px + _depthSampleControl.py * _depthSampleControl.py + _depthSampleControl.pz * _depthSampleControl.pz);
		return d2 - d1;
	}
	public void updateDepth() {
		// Depth comes only from the control point's unconfigured x coordinate.
		_depth = _loopHandler.getDepthForXDist(_depthSampleControl.ix);
		if (zBoost != 0){
			// For a loop depth of 50, zBoost 5 and zDir -1 the depth becomes 45.
			_depth += zBoost * getZDir();
		}
	}
	public double getDepth() {
		return _depth;
	}
	public LizardDepthSampler(ThreeDeePoint aPt, LoopHandler lh, boolean sampleZ, boolean sampleY) {if (getClass() == LizardDepthSampler.class) {initializeLizardDepthSampler( aPt, lh, sampleZ, sampleY);}}
	
}
