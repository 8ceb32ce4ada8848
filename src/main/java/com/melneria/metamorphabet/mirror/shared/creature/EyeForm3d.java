/*
 * Projects the eyelid strands from the base class through a 3D transform onto the screen, and
 * replaces the flat pupil with a 3D disc at an anchor point. render3d maps each 2D strand point
 * into 3D space around the anchor with one reused point. It stores the projected screen
 * coordinates in a preallocated array, fills the outline from that array, and then positions and
 * renders the disc.
 */
package com.melneria.metamorphabet.mirror.shared.creature;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class EyeForm3d extends EyeForm {

	private ThreeDeePoint _anchorPoint;
	/**
	 * Holds 2 times numPts projected points: bottom strand at indices 0 to numPts-1, then top
	 * strand from index numPts.
	 */
	private PointArray renderPts3d;
	private ThreeDeePoint temp3dPt;

	public EyeForm3d() {
	}

	public EyeForm3d(ThreeDeePoint aPt, int numDrawPts, BezierPath shapeBez, double pupilR, double scl, int whiteColr, int pupilColr) {
		if (getClass() == EyeForm3d.class) {
			initializeEyeForm3d(aPt, numDrawPts, shapeBez, pupilR, scl, whiteColr, pupilColr);
		}
	}

	/**
	 * _anchorPoint must be set before the base initializer runs, because the base calls makePupil,
	 * which this class overrides to build a disc at the anchor.
	 */
	protected void initializeEyeForm3d(ThreeDeePoint aPt, int numDrawPts, BezierPath shapeBez, double pupilR, double scl, int whiteColr, int pupilColr) {
		_anchorPoint = aPt;
		renderPts3d = new PointArray();
		for (int n = 0; n < numDrawPts * 2; n++) {
			renderPts3d.set(n, Point2d.getTempPoint());
		}
		temp3dPt = new ThreeDeePoint(_anchorPoint);
		super.initializeEyeForm(numDrawPts, shapeBez, pupilR, scl, whiteColr, pupilColr);
	}

	@Override
	protected Shape makePupil(double r, int pupilColr) {
		// render3d casts pupil back to ThreeDeeDisc, so this override must keep returning one.
		ThreeDeeDisc eyeObj = new ThreeDeeDisc(_anchorPoint, r, Globals.axisX(1));
		eyeObj.setColor(pupilColr);
		return eyeObj;
	}


	/**
	 * 2D x becomes 3D x and 2D y becomes negated 3D z, both scaled. Coords (2,3) with scl 10 give
	 * x 20 and z -30. The temp point's y is never changed here. Its projected vx and vy are
	 * written into the slot.
	 */
	private void set3dCoords(PointArray pointArr, int indx, CGPoint coords, ThreeDeeTransform trans) {
		temp3dPt.x = coords.x * _scl;
		temp3dPt.z = - coords.y * _scl;
		temp3dPt.customLocate(trans);
		pointArr.get(indx).x = temp3dPt.vx;
		pointArr.get(indx).y = temp3dPt.vy;
	}

	public void render3d(ThreeDeeTransform trans) {
		if (visible) {
			Graphics g = form.graphics;
			g.clear();
			g.beginFill(whiteColor);
			int p;
			for (p = 0; p < numPts; p++) {
				set3dCoords(renderPts3d, p, btmStrand.get(p), trans);
			}
			for (p = 0; p < numPts; p++) {
				set3dCoords(renderPts3d, numPts + p, topStrand.get(p), trans);
			}
			int totalNumPts = numPts * 2;
			// The path starts at the last projected top point and loops through every stored
			// point, which closes the outline.
			g.moveTo(renderPts3d.get(totalNumPts - 1).x, renderPts3d.get(totalNumPts - 1).y);
			int renderLength = renderPts3d.getLength();
			for (int n = 0; n < renderLength; n++) {
				CGPoint pt = renderPts3d.get(n);
				g.lineTo(pt.x, pt.y);
			}
			((ThreeDeeDisc)pupil).customLocate(trans);
			((ThreeDeeDisc)pupil).customRender(trans);
		}
	}


}
