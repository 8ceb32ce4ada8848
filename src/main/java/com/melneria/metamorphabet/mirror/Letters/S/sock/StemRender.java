/*
 * Builds a 3D stem as a Bezier sleeve of 100 points, with a fixed width and depth, and lays it
 * along a Bezier path each frame. initializeStemRender creates the sleeve, so it must run before
 * updateRender. updateRender hides segments beyond the sock distances it is given. It then places
 * each point at a path distance shifted by midDist, turned about Y by the path angle, and finally
 * locates and renders the sleeve with the supplied transform.
 */
package com.melneria.metamorphabet.mirror.Letters.S.sock;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.threeDee.sleeve.ThreeDeeBezierSleeve;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;

public class StemRender extends ThreeDeePart {
	
	private double _length;
	ThreeDeeBezierSleeve form;

	public static final int NUM_STEM_POINTS = 100;

	public StemRender() {
	}
	
	public StemRender(ThreeDeePoint aPt, double lngth, double d, double w, int frontColr, int sideColr) {
		// The guard runs initialization only for this exact class; the no-argument constructor and
		// subclass instances leave form null until initializeStemRender is called.
		if (getClass() == StemRender.class) {
			initializeStemRender(aPt, lngth, d, w, frontColr, sideColr);
		}
	}
	
	protected void initializeStemRender(ThreeDeePoint aPt, double lngth, double d, double w, int frontColr, int sideColr) {
		super.initializeThreeDeePart(aPt);
		_length = lngth;
		
		// The sleeve is given NUM_STEM_POINTS - 1 segments, so the loop below sizes all 100 points
		// but edits sides only on the 99 segments.
		form = new ThreeDeeBezierSleeve(anchorPoint, NUM_STEM_POINTS - 1, lngth);
		form.makeEndCap();
		form.endCap.setColor(sideColr);
		form.setSideColor(2, frontColr, frontColr);
		form.setSideColor(1, sideColr, sideColr);
		form.setSideColor(3, sideColr, sideColr);
		
		for (int n = 0; n < NUM_STEM_POINTS; n++) {
			form.setSegmentWidth(n, w);
			form.setSegmentDepth(n, d);
			if (n < NUM_STEM_POINTS - 1) {
				// On each segment side 0 is removed and side 2, the front colour, is made
				// two-sided. Sides 1 and 3 are taken out of the form's parts and re-added as
				// background clips.
				form.removeSide(n, 0);
				form.getSide(n, 2).oneSided = false;
				form.removePart(form.getSide(n, 1));
				form.addBgClip(form.getSide(n, 1));
				form.removePart(form.getSide(n, 3));
				form.addBgClip(form.getSide(n, 3));
			}
		}
		addForm(form);
	}
	
	
	public void updateRender(BezierPath bezierPath, double midDist, double minDistUpperSock, double maxDistLowerSock, ThreeDeeTransform trans) {
		double margin = 50;
		double frac, xPos;
		int n;
		// hide segments that fall outside the visible stretch between the socks
		for (n = 0; n < NUM_STEM_POINTS - 1; n++) {
			// frac spreads the segments over 0..1 in 99 steps, so with _length 200 segment 0 sits
			// at -100 and segment 98 at about 98.
			frac = n / (NUM_STEM_POINTS - 1.0);
			xPos = Globals.blendFloats(-_length / 2, _length / 2, frac);
			// A segment is hidden when it lies more than the 50 margin past either sock bound. For
			// example, with minDistUpperSock 30, xPos 81 gives 81 - 50 = 31 > 30, so it is hidden.
			if (xPos - margin > minDistUpperSock || xPos + margin < -maxDistLowerSock) {
				form.setSegmentVisible(n, false);
			}
		}
		for (n = 0; n < NUM_STEM_POINTS; n++) {
			frac = n / (NUM_STEM_POINTS - 1.0);
			// The same spread, shifted by midDist, samples the path from midDist - length/2 to
			// midDist + length/2; the path's 2D x,y become the 3D x and z, with y = 0.
			xPos = Globals.blendFloats(midDist - _length / 2, _length / 2 + midDist, frac);
			PointAnglePair ptAng = bezierPath.getNormalizedPointAndAngleAtDistance(xPos);
			// The shared temp transform is reset for each point so rotations from earlier points
			// don't accumulate.
			Globals.tempThreeDeeTransform.reset();
			Globals.tempThreeDeeTransform.pushRotation(Globals.roteY(ptAng.ang));
			form.setPosAndApplyLocalTransformToSeg(n, Point3d.getTempPoint(ptAng.pt.x, 0, ptAng.pt.y), Globals.tempThreeDeeTransform);
		}
		// Locate runs before render so the render uses the positions just set.
		form.customLocate(trans);
		form.customRender(trans);
	}
	
	
}
