/*
 * Wraps one unmasked hole shape of radius rad, facing along negative Y, coloured from the
 * palette's "rim" and "inner" entries. customRender passes the incoming transform straight to the
 * hole with no extra rotation, so the nostril follows the head exactly.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zebra.decorations;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeHoleNoMask;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class ZebraNostril extends ZebraPart {
	ThreeDeeHoleNoMask hole;
	public ZebraNostril() {}
	public ZebraNostril(ThreeDeePoint aPt, double rad, Palette pal) {
		if (getClass() == ZebraNostril.class) {
			initializeZebraNostril(aPt, rad, pal);
		}
	}
	protected void initializeZebraNostril(ThreeDeePoint aPt, double rad, Palette pal) {
		super.initializeZebraPart(aPt);
		hole = new ThreeDeeHoleNoMask(anchorPoint, rad, 40, Globals.axisY(-1));
		hole.setColors(pal.getColor("rim"), pal.getColor("inner"));
		
		addFgClip(hole);
	}
	public void customRender(ThreeDeeTransform trans) {
		hole.customLocate(trans); hole.customRender(trans);
	}
}
