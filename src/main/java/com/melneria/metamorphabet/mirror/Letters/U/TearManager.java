/*
 * Spawns, steps and draws the tear drops that fall from one point on a face toward a floor anchor.
 * step first waits on a one-off delay counter, then runs a repeating timer whose rate rises with
 * eyeTouchProg. Each time that timer completes, the face transform maps the stored face
 * coordinates to a spot beside the eye, and spawnTear launches a TearDrop outward and downward
 * from there. Finished drops are removed from both the child list and _tears. customRender locates
 * the floor anchor before locating and rendering each remaining drop.
 */
package com.melneria.metamorphabet.mirror.Letters.U;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;

public class TearManager extends Sprite
{
	private ThreeDeePoint _floorAnchor;
	private ProgCounter firstTearCounter;
	ProgCounter newTearTimer;
	CustomArray<TearDrop> _tears;

	private CGPoint _baseCoordsOnFace;

	private double _lastReleaseAngle;
	private int _tearColor;

	double _freqFactor;

	public TearManager ()
	{
	}


	public TearManager (ThreeDeePoint roomAnchor,
											CGPoint baseCoords,
											int colr)
	{
		if (getClass () == TearManager.class) {
			initializeTearManager (roomAnchor, baseCoords, colr);
		}
	}

	protected void initializeTearManager (ThreeDeePoint roomAnchor,
											CGPoint baseCoords,
											int colr)
	{
		super.initializeSprite ();
		// Stays zero until setFrequencyFactor is called; both counters are stepped by amounts
		// scaled from this value.
		_freqFactor = 0;
		_floorAnchor = new ThreeDeePoint (roomAnchor);
		_tears = new CustomArray<TearDrop>();
		firstTearCounter = new ProgCounter (60);
		newTearTimer = new ProgCounter (10);
		_baseCoordsOnFace = Point2d.match(_baseCoordsOnFace, baseCoords);
		_tearColor = colr;
		_lastReleaseAngle = 0;
	}

	public void setFrequencyFactor (double val)
	{
		_freqFactor = val;
	}

	public void step (ThreeDeeTransform faceTrans,
						double anchorX,
						double anchorZ,
						double eyeRad,
						double eyeTouchProg)
	{
		firstTearCounter.step (_freqFactor);
		// The first counter is never reset, so after the initial delay only newTearTimer sets the
		// spacing between tears. At eyeTouchProg 1 that timer is stepped twice as fast.
		if (firstTearCounter.getIsComplete ()) {
			newTearTimer.step (_freqFactor * (1 + 1.0 * eyeTouchProg));
		}
		if (newTearTimer.getIsComplete ()) {
			// The base coordinates go in as (x, 0, y). The result's x and z, plus the anchor
			// offsets, give the 2D floor-plane point the tear starts from.
			Point3d eyePt = faceTrans.getValuesAsPoint (_baseCoordsOnFace.x, 0, _baseCoordsOnFace.y);
			spawnTear (Point2d.getTempPoint (eyePt.x + anchorX, eyePt.z + anchorZ), eyeRad, eyeTouchProg);
			newTearTimer.reset ();
		}
		int count = _tears.getLength ();
		// Walks backwards so that splicing out a finished drop does not shift the drops still to
		// be visited.
		for (int n = count - 1; n>= 0; n--) {
			TearDrop tear = _tears.get (n);
			tear.step ();
			if (tear.isComplete ()) {
				removeChild (tear);
				_tears.splice (_tears.indexOf (tear), 1);
			}
		}
	}

	private void spawnTear (CGPoint pt, double eyeRad, double eyeTouchProg)
	{
		// The allowed spread of release angles widens from 2π/3 to π as eyeTouchProg goes from 0
		// to 1.
		double releaseAngleRange = Globals.blendFloats (Math.PI * 2.0 / 3.0, Math.PI, eyeTouchProg);
		// Advances from the last angle by π/7 plus up to 4π/7 at random, then wraps into a window
		// of width releaseAngleRange centred on -π/2. Unary minus binds before %, and Java's %
		// keeps the sign of the dividend. Example with range 2π/3, last 0 and no random part:
		// -(π/7) % 2.094 = -0.449, minus 0.524 gives -0.973. The next call from there gives
		// -1.946.
		double releaseAngle = -(-_lastReleaseAngle + 2 * Math.PI / 14.0 + 2 * 2 * Math.PI / 7.0 * Math.random ()) % releaseAngleRange - (Math.PI - releaseAngleRange) / 2;
		_lastReleaseAngle = releaseAngle;
		double releaseVelMag = Globals.blendFloats (3, 5, eyeTouchProg);
		CGPoint releaseVel = Point2d.makeWithLengthAndAng (releaseVelMag, releaseAngle);
		// The drop starts outside the eye, one eye radius plus twice the release speed along the
		// release direction.
		CGPoint releasePoint = Point2d.add(Point2d.getTempPoint (pt.x, pt.y),
								Point2d.makeWithLengthAndAng (2 * releaseVelMag + eyeRad, releaseAngle)
												);
		TearDrop drop = new TearDrop (_floorAnchor,
										Point3d.getTempPoint (releasePoint.x, 0, releasePoint.y),
										Point3d.getTempPoint (releaseVel.x,
																-5 - Math.random () * 5,
																releaseVel.y),
										_tearColor);
		addChild (drop);
		_tears.push (drop);
	}

	//--------------------TEAR RENDERING
	public void customRender (ThreeDeeTransform trans)
	{
		_floorAnchor.customLocate (trans);
		int tearCount = _tears.getLength ();
		
		for (int i = 0; i < tearCount; i++) {
			TearDrop tear = _tears.get (i);
			tear.customLocate (trans);
			tear.customRender (trans);
		}
	}

	public void setYOffset (double yOff)
	{
		_floorAnchor.y = yOff;
	}

}
