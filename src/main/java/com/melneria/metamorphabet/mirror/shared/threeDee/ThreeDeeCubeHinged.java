/*
 * Extends a simple cube by re-anchoring all eight corner points to one hinge point, which is
 * itself anchored at the cube's anchor. setHingeOffset moves every corner together relative to the
 * anchor. customRender locates the hinge before the parent render, so the corners use its current
 * position.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee;

import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCubeSimple;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class ThreeDeeCubeHinged extends ThreeDeeCubeSimple {
	ThreeDeePoint _hingePoint;

	public ThreeDeeCubeHinged () {
	}


    public ThreeDeeCubeHinged(ThreeDeePoint aPt, double w, double d, double h) {
		super();
		if (getClass() == ThreeDeeCubeHinged.class) {
			initializeThreeDeeCubeHinged(aPt, w, d, h);
			}
    }

	protected void initializeThreeDeeCubeHinged(ThreeDeePoint aPt, double w, double d, double h) {
		super.initializeThreeDeeCubeSimple(aPt, w, d, h);
		_hingePoint = new ThreeDeePoint(anchorPoint);
		for (int n = 0; n < 8; n++) {
			pts[n].setAnchor(_hingePoint);
			}
		}

	public void setHingeOffset(double ox, double oy, double oz) {
		_hingePoint.setCoords(ox, oy, oz);
		}
	@Override
	public void customRender(ThreeDeeTransform transformArg) {
		// The hinge has to be located before the corners, because each corner's position depends
		// on the hinge.
		_hingePoint.customLocate(transformArg);
		super.customRender(transformArg);
		}

	}
