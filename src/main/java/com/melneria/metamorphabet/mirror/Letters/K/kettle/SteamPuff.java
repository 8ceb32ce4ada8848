/*
 * Draws a single steam puff as three circles that drift along a launch direction, swell, then
 * shrink away as a ProgCounter built with 60 advances. step moves the counter forward and shifts
 * the anchor by the launch direction times a speed that brakes as progress rises. When the counter
 * finishes, step sets isComplete. customRender takes the same progress and recomputes each
 * circle's radius and offset. The depth used for sorting is a stored value set by the owner, not
 * one computed here.
 */
package com.melneria.metamorphabet.mirror.Letters.K.kettle;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;

public class SteamPuff extends ThreeDeePart {
	/**
	 * Offsets of the three circles in the puff's local plane, before rotation and growth scaling;
	 * nodeRadArr holds their full radii, matched by index.
	 */
	static double[][] nodePosArr = {{-6.6000000000000005, 0}, {6.6000000000000005, 0}, {0, 6.6000000000000005}};
	static double[] nodeRadArr = {8.8, 11, 13.200000000000001};
	static final double _scl = 1.1;
	private double rote, _depthVal, _growProgSmoothing, _velBrakeFactor, _velRateFactor, _myScl;
	private Point3d _launchDir;
	private CustomArray<ThreeDeeCircle> balls;
	private ProgCounter progCounter;
	private FloatArray fadeThresh;
	public boolean isComplete;
	public SteamPuff() {}
	public SteamPuff(ThreeDeePoint aPt, double scl, Point3d launchPos, Point3d launchDir, double velRateFactor, double velBrakeFactor, double growProgFactor) {
		if (getClass() == SteamPuff.class) initializeSteamPuff(aPt, scl, launchPos, launchDir, velRateFactor, velBrakeFactor, growProgFactor);
	}
	protected void initializeSteamPuff(ThreeDeePoint aPt, double scl, Point3d launchPos, Point3d launchDir, double velRateFactor, double velBrakeFactor, double growProgFactor) {
		super.initializeThreeDeePart(aPt);
		_myScl = scl;
		_velRateFactor = velRateFactor;
		_velBrakeFactor = velBrakeFactor;
		_growProgSmoothing = growProgFactor;
		rote = Math.random() * Math.PI * 2;
		progCounter = new ProgCounter(60);
		balls = new CustomArray<ThreeDeeCircle>();
		fadeThresh = new FloatArray();
		for (int n = 0; n < 3; n ++) {
			// Circles are built at half resolution, and the default goes back to 1 right after so
			// later circles are unaffected.
			Graphics.setDefaultCircleResolution(.5);
			ThreeDeeCircle ball = new ThreeDeeCircle(anchorPoint, 10);
			Graphics.setDefaultCircleResolution(1);
			addChild(ball);
			balls.push(ball);
			// Each circle gets its own threshold t between .7 and 1, and shrinks from prog t/2 to
			// prog t, so the three circles vanish at different times.
			fadeThresh.set(n, .7 + Math.random() * .3);
		}
		setAX(launchPos.x);
		setAY(launchPos.y);
		setAZ(launchPos.z);
		_launchDir = Point3d.match(_launchDir, launchDir);
	}
	public void setDepthVal(double val) {
		_depthVal = val;
	}
	@Override
	public double getDepth() {
		return _depthVal;
	}
	public void step() {
		progCounter.step();
		// The speed multiplier falls from 1 at prog 0 to 1 minus the brake factor at prog 1; with
		// a brake of .6 it ends at .4.
		double velFactor = (1 - progCounter.getProg()) * _velBrakeFactor + (1 - _velBrakeFactor);
		anchorPoint.x += _launchDir.x * velFactor * _velRateFactor;
		anchorPoint.y += _launchDir.y * velFactor * _velRateFactor;
		anchorPoint.z += _launchDir.z * velFactor * _velRateFactor;
		isComplete = progCounter.getIsComplete();
	}
	public void customRender(ThreeDeeTransform trans) {
		double prog = progCounter.getProg();
		// Blends an ease-out that completes at prog .2 with plain linear progress, weighted by the
		// smoothing factor; with smoothing 0, growth is complete by prog .2.
		double growProg = Curves.easeOut(Math.min(1, 5 * prog)) * (1 - _growProgSmoothing) + _growProgSmoothing * prog;
		double radSclFactor = _myScl;
		for (int n = 0; n < 3; n ++) {
			ThreeDeeCircle ball = balls.get(n);
			ball.customLocate(trans);
			// With a threshold of .8, the value passed to easeOut stays at 1 up to prog .4, then
			// falls linearly to 0 at prog .8, where the radius reaches zero.
			double fadeProg = Curves.easeOut(1 - Math.max(Math.min(1, prog / fadeThresh.get(n)) * 2 - 1, 0));
			double radProg = growProg * fadeProg;
			ball.r = nodeRadArr[n] * radProg * radSclFactor;
			
			// Node offsets are rotated by this puff's fixed random rote.
			CGPoint nodePos = Point2d.getTempPoint(nodePosArr[n][0] * Math.cos(rote) - nodePosArr[n][1] * Math.sin(rote), nodePosArr[n][0] * Math.sin(rote) + nodePosArr[n][1] * Math.cos(rote));
			
			// Offsets spread outward as the puff grows, in the x-z plane with y held at 0.
			ball.setCoords(nodePos.x * growProg, 0, nodePos.y * growProg);
			
			ball.customRender(trans);
		}
	}
}
