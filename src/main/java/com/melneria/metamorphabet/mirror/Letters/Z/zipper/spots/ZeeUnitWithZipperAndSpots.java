/*
 * Adds spot decorations to the zippered zee unit, building them from the same model, thickness and
 * palette, and keeps a separate spot layer for them. The spot layer joins the nested fore layers,
 * and it becomes a background clip when the unit switches to active mode. Each updateRender lets
 * the parent render first, clears the spot layer and then draws the spots. They go into the
 * render's front layer in active mode and into the spot layer otherwise.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zipper.spots;

import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.Z.zipper.ZeeUnitWithZipper;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class ZeeUnitWithZipperAndSpots extends ZeeUnitWithZipper{

	private SpotDecorations _spots;
	private Shape _spotLayer;

//constructor
	public ZeeUnitWithZipperAndSpots(){}
	public ZeeUnitWithZipperAndSpots(ThreeDeePoint aPt, BezierGroup bezGroupBaseSrc, BezierGroup bezGroupEndSrc, BezierGroup bezGroupFinalSrc, double thickness, PointSet staticPtSet, Palette pal, Palette zipperPal, int fadeColr) {
		if (getClass() == ZeeUnitWithZipperAndSpots.class) {
			initializeZeeUnitWithZipperAndSpots(aPt, bezGroupBaseSrc, bezGroupEndSrc, bezGroupFinalSrc, thickness, staticPtSet, pal, zipperPal, fadeColr);
		}
	}
	protected void initializeZeeUnitWithZipperAndSpots(ThreeDeePoint aPt, BezierGroup bezGroupBaseSrc, BezierGroup bezGroupEndSrc, BezierGroup bezGroupFinalSrc, double thickness, PointSet staticPtSet, Palette pal, Palette zipperPal, int fadeColr) {
		super.initializeZeeUnitWithZipper(aPt, bezGroupBaseSrc, bezGroupEndSrc, bezGroupFinalSrc, thickness, staticPtSet, pal, zipperPal, fadeColr);
		// _model is read from the parent, so this must follow the parent's initializer.
		_spots = new SpotDecorations(aPt, _model, thickness, pal);
		_spotLayer = new Shape();
	}

	public void addNestedForeLayers(DepthContainer shell) {
		super.addNestedForeLayers(shell);
		shell.addChild(_spotLayer);
	}

	public void setActiveMode()  {
		super.setActiveMode();
		addBgClip(_spotLayer);
	}

	public void updateRender(ThreeDeeTransform trans) {
		super.updateRender(trans);
		_spotLayer.graphics.clear();
		// The spot layer is cleared every frame even when active mode draws elsewhere, so spots
		// from an earlier inactive frame do not linger; drawing after super.updateRender puts the
		// spots after whatever the parent drew.
		_spots.updateRender(isActiveMode() ? _render.frontLayer.graphics : _spotLayer.graphics, trans);
	}
}
