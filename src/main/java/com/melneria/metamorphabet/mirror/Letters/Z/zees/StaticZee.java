/*
 * Builds a thick extruded shape from a 2D point set and splits its faces across two depth
 * containers, so that a parent can place them at different depths. initializeStaticZee creates the
 * shape. It then moves the front face into foreLayer and every side face into backLayer. After
 * that, setVisible switches both containers together, and updateRender positions and draws the
 * shape through the given transform. ZeeUnitLetter adds these public layers into its own display
 * trees.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zees;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeThickShape;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class StaticZee  {

// ===========================================================================================
//	vars
// ===========================================================================================

	private ThreeDeeThickShape form;
	public DepthContainer foreLayer;
	public DepthContainer backLayer;





// ===========================================================================================
//	control
// ===========================================================================================

	public StaticZee () {
    }

    protected void initializeStaticZee (ThreeDeePoint aPt, PointSet ptSet, double thickness, int sideColr, int frontColr) {

		form = new ThreeDeeThickShape(aPt, ptSet, thickness, Globals.axisX(1), Globals.axisZ(-1), Globals.axisY(1));
		form.setColors(frontColr, sideColr);	//	side color on the fore, because we're about to flip that
		form.setSideFlip( -1);

		foreLayer = new DepthContainer();
		// Each face is detached from form before it is added to a layer, so it has one parent.
		// form still holds the faces through front and sides.
		form.removeChild(form.front);
		foreLayer.addChild(form.front);

		backLayer = new DepthContainer();
		CustomArray<ThreeDeeLooseShape> sideList = form.sides;
		int numSides = sideList.getLength();
		for (int i = 0; i < numSides; i++) {
			ThreeDeeLooseShape nextSide = sideList.get(i);
			form.removeChild(nextSide);
			backLayer.addChild(nextSide);
		}
	}

	/**
	 * Initializes only when the runtime class is exactly StaticZee. A subclass must call
	 * initializeStaticZee itself, or form and both layers stay null.
	 */
	public StaticZee (ThreeDeePoint aPt, PointSet ptSet, double thickness, int sideColr, int frontColr) {
        if (getClass() == StaticZee.class) {
            initializeStaticZee( aPt, ptSet, thickness, sideColr, frontColr);
        }
    }

	public void setVisible(boolean boo) {
		foreLayer.setVisible(boo);
		backLayer.setVisible(boo);
	}

	/**
	 * Locate runs before render with the same transform. The layers need no separate update
	 * because they hold the shape's own faces.
	 */
	public void updateRender(ThreeDeeTransform trans) {
		form.customLocate(trans);
		form.customRender(trans);
	}

}
