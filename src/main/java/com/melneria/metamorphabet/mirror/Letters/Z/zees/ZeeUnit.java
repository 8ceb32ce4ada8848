/*
 * Display-container base for one zee unit. It declares hooks for touch, tint, nested layering,
 * per-frame step and render, and all of them do nothing here. getZipperDragTug returns a point
 * from Point2d.getTempPoint. Subclasses override the hooks they need, and callers treat any unit
 * the same way.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zees;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;

public class ZeeUnit extends DepthContainer {

// ===========================================================================================
//	control
// ===========================================================================================

	public ZeeUnit() {
        // Initializes only for exactly ZeeUnit. Subclasses chain through initializeZeeUnit, which
        // sets up the container.
        if (getClass() == ZeeUnit.class) {
            initializeZeeUnit();
        }
    }

    protected void initializeZeeUnit() {
        super.initializeDepthContainer();
    }

	public void setTouchCallback(Invoker cb) {

	}


	public void setShadowTint(double prog) {

	}

	public void addNestedMidLayers(DepthContainer shell) {

	}
	public void addNestedForeLayers(DepthContainer shell) {

	}
	public void initStaticState() {

	}
	public void removedFromNestedParent() {

	}


	public void step() {

	}


	public void updateRender(ThreeDeeTransform trans) {

	}

	public CGPoint getZipperDragTug() {
		return Point2d.getTempPoint();
	}
}
