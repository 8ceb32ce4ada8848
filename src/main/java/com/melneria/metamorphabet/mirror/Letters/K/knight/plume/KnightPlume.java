/*
 * Drives a ring of seven feathers around one anchor point, each set at its own fixed angle about
 * the local Z axis. Setup builds the feathers, their angles and a depth-sorted render list. step
 * feeds every feather touch input and a push made of anchor motion plus a constant breeze, sums
 * drag from dragging feathers into a spring tracker read by getTugVec, and plays a two-channel
 * rustle sound from feather spin. updateRender positions and prepares each feather in ring order,
 * then draws them in sorted order, and setLength both scales the feathers and gates the sound.
 */
package com.melneria.metamorphabet.mirror.Letters.K.knight.plume;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Sorter;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeUtil;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleSpringTracker2d;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeTransformPool;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchManager;
import com.melneria.metamorphabet.mirror.util.touch.TouchVector;

public class KnightPlume extends ThreeDeePart {

    public CustomArray<KnightFeather> featherRenderArray;

    final int numFeathers = 7;
	CustomArray<KnightFeather> feathers;
	FloatArray _featherAngles;
	double _lengthFrac;
	private SimpleSpringTracker2d _tugTracker;
	
	Point3d _last3DCoords;

    boolean _feathersLockedToFront;

	public KnightPlume() {
        super();
	}

	public KnightPlume(ThreeDeePoint aPt, BezierPath featherThickness, double featherX) {
		super();
		// For subclasses this constructor skips setup, leaving initializeKnightPlume to the
		// subclass so it does not run twice.
		if (getClass() == KnightPlume.class) {
			initializeKnightPlume(aPt, featherThickness, featherX);
		}
	}
	protected void initializeKnightPlume(ThreeDeePoint aPt, BezierPath featherThickness, double featherX) {
		super.initializeThreeDeePart(aPt);
		
		feathers = new CustomArray<KnightFeather>();
		_featherAngles = new FloatArray();
		Sorter<KnightFeather> renderFeatherSorter = new Sorter<KnightFeather>();
		// Every feather shares the anchor point and thickness path and sits at X = -featherX and Z
		// = 10 before rotation, so they differ only by their angle.
		for (int n = 0; n < numFeathers; n++) {
			KnightFeather feather = new KnightFeather(anchorPoint, featherThickness, this);
			feather.setAX(-featherX);
			feather.setAZ(10);
			feathers.push(feather);
			_featherAngles.set(n, getAngleForIndex(n));
			// render order follows each feather's depth around the ring
			renderFeatherSorter.addObject(feather, Math.sin(_featherAngles.get(n)));
		}
		renderFeatherSorter.sort();
		
		featherRenderArray = renderFeatherSorter.getAllObjects();
		// Seeds the stored position so the first step has a previous value to subtract.
		_last3DCoords = Point3d.match(_last3DCoords, Point3d.getTempPoint());
		
		// Spring tracker whose velocity input is the summed feather drag from step; its position
		// is what getTugVec returns.
		_tugTracker = new SimpleSpringTracker2d(Point2d.getTempPoint(), Point2d.getTempPoint(), 0.1, 0.8);
	}
	public void setTouchActive(boolean boo) {
		int touchA = feathers.getLength();
		for (int featherA = 0; featherA < touchA; featherA++) {
			KnightFeather feather = feathers.get(featherA);
			feather.setTouchActive(boo);
		}
	}
	
	/**
	 * Spaces feathers 2π/7 apart, offset by a quarter step and half a turn: index 0 gives
	 * 0.25/7·2π + π ≈ 3.366 rad, index 6 gives about 8.752 rad.
	 */
	private double getAngleForIndex(int i) {
		double ang = ((double)i + 0.25) / (double)numFeathers * 2 * Math.PI + Math.PI;
		return ang;
	}
	public void setColors(Palette featherPal) {
		Palette lightPalette = featherPal.getPalette("light");
		Palette darkPalette = featherPal.getPalette("dark");
		CustomArray<String> allKeys = lightPalette.getAllKeys();
		int numColors = allKeys.getLength();
		// Keys repeat when there are fewer colours than feathers: with 3 keys, feathers 0 to 6
		// take keys 0,1,2,0,1,2,0, each pairing the light and dark colour under that key. The
		// light palette needs at least one key, since the index is taken modulo its key count.
		for (int n = 0; n < numFeathers; n++) {
			int i = n % numColors;
			String key = allKeys.get(i);
			KnightFeather feather = feathers.get(n);
			feather.setColors(lightPalette.getColor(key), darkPalette.getColor(key));
		}
	}
	
	
	public void step(ThreeDeeTransform systemTrans) {
		Globals.tempThreeDeeTransform.matchTransform(systemTrans);
		Globals.tempThreeDeeTransform.reverse(); //for world --> local transform

		Point3d currCoords = anchorPoint.pPoint();
		// Difference between the anchor's previous and current projected positions; the stored
		// copy is refreshed right after, so the next frame measures only its own motion.
		Point3d motionVec = Point3d.subtract(_last3DCoords, currCoords);
		_last3DCoords = Point3d.match(_last3DCoords, currCoords);
		
		CustomArray<TouchVector> allTouchesRaw = TouchManager.getTouches();
		// Touch handling walks a copy of the touch list.
		CustomArray<TouchVector> allTouches = allTouchesRaw.slice();
		if (allTouches.getLength() > 0) {
			for (int n = 0; n < numFeathers; n++) {
				KnightFeather feather = feathers.get(n);
				double ang = _featherAngles.get(n);
				
				// Each feather gets the system transform plus its own Z rotation, so every touch
				// is mapped onto that feather's rotated plane before being passed on with its age.
				ThreeDeeTransform localTrans = ThreeDeeTransformPool.borrowAndMatch(systemTrans);
				localTrans.insertRotation(Globals.roteZ(ang));
				
				int touchA = allTouches.getLength();
				for (int touchID = 0; touchID < touchA; touchID++) {
					TouchVector touchObj = allTouches.get(touchID);
					CGPoint touchCoords = touchObj.getLocalCoords(this);
					CGPoint spatialCoords = ThreeDeeUtil.getModelSpaceCoordsForZRotatedPlane(anchorPoint, localTrans, touchCoords);
					feather.stepTouches(spatialCoords, touchObj.age, 1);
				}
			}
		}
		
		
		double breezeVal = 3;
		CGPoint rotateMotionVec = Point2d.getTempPoint();
		for (int n = 0; n < numFeathers; n++) {
			KnightFeather feather = feathers.get(n);
			double zAng = _featherAngles.get(n);
			ThreeDeeTransform localTrans = ThreeDeeTransformPool.borrowAndMatch(systemTrans);
			localTrans.insertRotation(Globals.roteZ(zAng));
			// The push's X is the anchor's X motion plus the breeze of 3, scaled by the cosine of
			// the feather angle, and its Y is the Z motion; at rest, index 0 (cos ≈ -0.975) gets
			// about -2.92.
			feather.step(Point2d.getTempPoint((motionVec.x + breezeVal) * Math.cos(zAng), motionVec.z));
			// Only dragging feathers add their drag vectors, and the sum becomes the tug tracker's
			// velocity for this frame.
			if (feather.isDragging()) {
				CGPoint dragMag = feather.getDragMag(zAng);
				rotateMotionVec = Point2d.add(rotateMotionVec, dragMag);
			}
		}
		_tugTracker.addVel(rotateMotionVec);
		_tugTracker.step();

		// Rustle sound is considered only once the plume is extended past a quarter.
		if (_lengthFrac > 0.25) {
			// Both extremes start at 0, so the max is never negative and the min never positive.
			double maxFeatherVel = 0;
			double minFeatherVel = 0;
			int featherA = feathers.getLength();
			for (int featherID = 0; featherID < featherA; featherID++) {
				KnightFeather feather = feathers.get(featherID);
				double roteVel = feather.getRoteVel();
				maxFeatherVel = Globals.max(roteVel, maxFeatherVel);
				minFeatherVel = Globals.min(roteVel, minFeatherVel);
			}
			double thresh = 0.05;
			// Channel 0 plays when the fastest positive spin outweighs the fastest negative and
			// exceeds 0.05; channel 1 handles the mirror case; equal magnitudes play neither.
			// Volume grows 7.5 per unit above the threshold, so a speed of 0.15 gives 0.75.
			if (maxFeatherVel > -minFeatherVel && maxFeatherVel > thresh) {
				Globals.rollingSoundWithChannel("knight.crest.rustle", Globals.zeroToOne((maxFeatherVel - thresh) * 7.5), 0);
			}
			if (maxFeatherVel < -minFeatherVel && minFeatherVel < -thresh) {
				Globals.rollingSoundWithChannel("knight.crest.rustle", Globals.zeroToOne((-minFeatherVel - thresh) * 7.5), 1);
			}
		}
	}
	public void updateRender(ThreeDeeTransform trans, Graphics aftGraphics, Graphics foreGraphics) {
		for (int n = 0; n < numFeathers; n++) {
			KnightFeather feather = feathers.get(n);
			double ang = _featherAngles.get(n);
			
			ThreeDeeTransform localTrans = ThreeDeeTransformPool.borrowAndMatch(trans);
			localTrans.insertRotation(Globals.roteZ(ang));
			feather.customLocate(localTrans);

			// Feathers with sin(angle) above 0.25 get the flag set; the second layer is the aft
			// graphics when locked to front, otherwise the fore graphics.
			feather.prepareRender(localTrans, Math.sin(ang) > 0.25, aftGraphics, _feathersLockedToFront ? aftGraphics : foreGraphics);
		}

		// Drawing runs only after every feather has been located and prepared above, and follows
		// the sorted order, not ring order.
		int featherA = featherRenderArray.getLength();
		for (int featherID = 0; featherID < featherA; featherID++) {
			KnightFeather feather = featherRenderArray.get(featherID);
			feather.render();
		}
	}
	public void setLength(double frac) {
		// Stored so step can gate the rustle sound on it.
		_lengthFrac = frac;
		int featherA = feathers.getLength();
		for (int featherID = 0; featherID < featherA; featherID++) {
			KnightFeather feather = feathers.get(featherID);
			feather.setLength(frac);
		}
	}
	public void lockFeathersToFront(boolean boo) {
		_feathersLockedToFront = boo;
	}
	public CGPoint getTugVec() {
		return _tugTracker.getPos();
	}
	/**
	 * Returns false at the first feather not yet retracted, true only if all are.
	 */
	public boolean allPetalsRetracted() {
		int featherA = featherRenderArray.getLength();
		for (int featherID = 0; featherID < featherA; featherID++) {
			KnightFeather feather = featherRenderArray.get(featherID);
			if (!feather.isRetracted()) {
				return false;
			}
		}
		return true;
	}
}
