/*
 * Builds a 3D hand from four JuggleHandSide faces, set at quarter-turn angles and each pushed out
 * from the anchor by half the thickness in its own direction. Profile updates and rendering pass
 * to every side in turn. Colours are set so that opposite faces match.
 */
package com.melneria.metamorphabet.mirror.Letters.J.juggle;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class JuggleHandThreeDee extends ThreeDeePart {

	public CustomArray<JuggleHandSide> sides;

	public JuggleHandThreeDee() {
		}
	public JuggleHandThreeDee(ThreeDeePoint aPoint, int numPts, double thickness) {
		if (getClass() == JuggleHandThreeDee.class) {
			initializeJuggleHandThreeDee(aPoint, numPts, thickness);
			}
		}
	protected void initializeJuggleHandThreeDee(ThreeDeePoint aPoint, int numPts, double thickness) {
		super.initializeThreeDeePart(aPoint);
		sides = new CustomArray<JuggleHandSide>(new JuggleHandSide[]{new JuggleHandSide(anchorPoint, numPts, 0.0),
												new JuggleHandSide(anchorPoint, numPts, Math.PI / 2),
												new JuggleHandSide(anchorPoint, numPts, Math.PI),
												new JuggleHandSide(anchorPoint, numPts, Math.PI * 3 / 2)}
												);
		// Side n moves by (-sin, cos) of n quarter turns times thickness/2: side 0 to z +t/2, side
		// 1 to y -t/2, side 2 to z -t/2, side 3 to y +t/2.
		for (int n = 0; n < 4; n++) {
			JuggleHandSide side = sides.get(n);
			double ang = Math.PI / 2 * n;
			side.setAY(-Math.sin(ang) * thickness / 2);
			side.setAZ(Math.cos(ang) * thickness / 2);
			}
		}
	public void updateShapePoints(PointArray pts2d, double extVal, double thickness, double sizeExpand) {
		int sideCount = sides.getLength();
		for (int n = 0; n < sideCount; n++) {
			JuggleHandSide side = sides.get(n);
			side.updateShapePoints(pts2d, extVal, thickness, sizeExpand);
			}
		}
	public void customRender(ThreeDeeTransform trans) {
		int sideCount = sides.getLength();
		for (int n = 0; n < sideCount; n++) {
			JuggleHandSide side = sides.get(n);
			// Each side is located with the transform before it is rendered.
			side.customLocate(trans);
			side.customRender(trans);
			}
		}
	/**
	 * Sides 0 and 2, offset in z, take frontColr; sides 1 and 3, offset in y, take sideColr; all
	 * four share innerColr.
	 */
	public void setColors(int frontColr, int sideColr, int innerColr) {
		sides.get(0).setColors(frontColr, innerColr);
		sides.get(1).setColors(sideColr, innerColr);
		sides.get(2).setColors(frontColr, innerColr);
		sides.get(3).setColors(sideColr, innerColr);
		}
	}
