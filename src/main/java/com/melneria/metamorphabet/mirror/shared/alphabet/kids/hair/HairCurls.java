/*
 * Covers the head in curls laid out on five rings of a sphere of radius hairR, from near the
 * equator up to a single point on top. Balls on the lowest ring become 3D domes added to the
 * hair's parts. The rest are kept as points and redrawn each frame as white circles in one
 * background clip, with each radius set by the point's depth times _curlR.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.kids.hair;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDome;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class HairCurls extends Hair {
	
	private CustomArray<ThreeDeePoint> _ballPoints;
	private CustomArray<ThreeDeeDome> _baseDomes;
	
	private double _curlR;
	
	private Shape _bgClip;
	
	//constants
	final int numRings = 5;
	final double initHeadAng_curls = Math.PI / 14;
	final double curlRad_curls = 5;
	
	//constructor
	public HairCurls() {
	}
	public HairCurls(ThreeDeePoint aPt, double headR, double hairR, double scl) {
		if (getClass() == HairCurls.class) {
			initializeHairCurls(aPt, headR, hairR, scl);
		}
	}
	protected void initializeHairCurls(ThreeDeePoint aPt, double headR, double hairR, double scl) {
		super.initializeHair(aPt, headR, hairR, scl);
		
		_baseDomes = new CustomArray<ThreeDeeDome>();
		_ballPoints = new CustomArray<ThreeDeePoint>();
		// Balls per ring from lowest to top, plus a fraction of a step by which each ring is
		// turned; only the second ring is offset, by half a step.
		IntArray ringCounts = new IntArray(11, 10, 8, 5, 1);
		FloatArray ringOffs = new FloatArray(0, 0.5, 0, 0, 0);
		// Lowered while building so anything created in the loop uses coarse circles, then
		// restored to 1.0 after the loop.
		Graphics.setDefaultCircleResolution(0.25);
		for (int r = 0; r < numRings; r ++) {
			int ringCt = ringCounts.get(r);
			// Angle from the +Z axis: 6π/14 (about 77°) on ring 0, falling evenly to 0 on ring 4,
			// where the single ball sits on the pole.
			double ringAng = (Math.PI / 2 - initHeadAng_curls) * (1 - ((double)r / (numRings -1)));
			for (int b = 0; b < ringCt; b ++) {
				// For ring 1, ball 0 this is 0.5 / 10 · 2π = 0.1π.
				double ballAng = (b + ringOffs.get(r)) / ringCt * Math.PI * 2;
				Vector3D ballNorm = new Vector3D(Math.sin(ringAng) * Math.cos(ballAng), Math.sin(ringAng) * Math.sin(ballAng), Math.cos(ringAng));
				if (r == 0) {
					ThreeDeeDome aDome = new ThreeDeeDome(anchorPoint, curlRad_curls * scl, ballNorm);
					aDome.setAX(ballNorm.x * hairR);
					aDome.setAY(ballNorm.y * hairR);
					aDome.setAZ(ballNorm.z * hairR);
					_parts.push(aDome);
					_baseDomes.push(aDome);
				} else {
					ThreeDeePoint ballPt = new ThreeDeePoint(anchorPoint, ballNorm.x * hairR, ballNorm.y * hairR, ballNorm.z * hairR);
					_ballPoints.push(ballPt);
				}
			}
		}
		Graphics.setDefaultCircleResolution(1.0);
		_bgClip = new Shape();
		_bgClips.push(_bgClip);
		_bgClip.graphics.setCircleResolution(0.25);
		_curlR = curlRad_curls * scl;
	}
	
	
	@Override
	public void customRender(ThreeDeeTransform trans) {
		int numVert = _baseDomes.getLength();
		for (int v = 0; v < numVert; v ++) {
			ThreeDeeDome aVert = _baseDomes.get(v);
			aVert.customLocate(trans);
			aVert.customRender(trans);
		}
		// Cleared every frame so circles from earlier frames do not pile up.
		_bgClip.graphics.clear();
		int numBalls = _ballPoints.getLength();
		for (int b = 0; b < numBalls; b ++) {
			ThreeDeePoint aBall = _ballPoints.get(b);
			aBall.customLocate(trans);
			_bgClip.graphics.beginFill(0xFFFFFF);
			_bgClip.graphics.drawCircle(aBall.vx, aBall.vy, aBall.depth * _curlR);
		}
	}
	
}
