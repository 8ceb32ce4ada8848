/*
 * Draws a flat filled rectangle in the z=0 plane of its anchor, such as a shadow under a mirror.
 * updateSize places four corners between xMin and xMax, centered on y=0 with height h.
 * customRender locates each corner through the transform and fills the outline with the color from
 * setColor.
 */
package com.melneria.metamorphabet.mirror.Letters.Y.yesterday;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDrawUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeElement;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeUtil;

public class MirrorShadow extends ThreeDeeElement {

	private int _shadowColor;
	CustomArray<ThreeDeePoint> _cornerPoints;


    public MirrorShadow() {}

    public MirrorShadow(ThreeDeePoint aPt) {
        if (getClass() == MirrorShadow.class) {
            initializeMirrorShadow(aPt);
        }
    }

    protected void initializeMirrorShadow(ThreeDeePoint aPt) {
        super.initializeThreeDeeElement(aPt);

		// The four points are created here but get their coordinates only from updateSize, which
		// should run before the first render.
		_cornerPoints = ThreeDeeUtil.makePointArray(anchorPoint, 4);
    }

	public void setColor(int colr) {
		_shadowColor = colr;
	}

	public void updateSize(double xMin, double xMax, double h) {
		// Corners go around the rectangle in order so the circuit does not cross itself; xMin=-50,
		// xMax=50, h=20 gives (-50,-10), (-50,10), (50,10), (50,-10).
		_cornerPoints.get(0).setCoords(xMin, -h/2, 0);
		_cornerPoints.get(1).setCoords(xMin,  h/2, 0);
		_cornerPoints.get(2).setCoords(xMax,  h/2, 0);
		_cornerPoints.get(3).setCoords(xMax, -h/2, 0);
	}

	public void customRender(ThreeDeeTransform trans) {
		int count = _cornerPoints.getLength();
		for(int i=0; i<count; i++) {
			ThreeDeePoint pt = _cornerPoints.get(i);
			pt.customLocate(trans);
		}

		graphics.clear();
		graphics.beginFill(_shadowColor);
		ThreeDeeDrawUtil.renderCircuit(graphics, _cornerPoints);
	}


}
