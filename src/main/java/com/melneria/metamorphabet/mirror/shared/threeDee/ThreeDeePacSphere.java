/*
 * Builds a sphere from two halves, each a dome paired with a flat half-disc wedge, that can swing
 * open about the y axis. Domes are added as background clips and wedges as foreground clips.
 * setRadius sizes both, and setOpenAngles stores one angle per half. customRender turns each half
 * by its angle before locating and rendering its dome and wedge.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDome;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeShape;
import com.melneria.metamorphabet.mirror.util.FloatPair;

public class ThreeDeePacSphere extends ThreeDeePart {
	public double r;
	CustomArray<ThreeDeeShape> wedges;
	CustomArray<ThreeDeeDome> domes;
	FloatPair openAngles;
	public ThreeDeePacSphere() {}

	public ThreeDeePacSphere(ThreeDeePoint aPt, double ir, double wedgeR, int numWedgePts) {
		if (this.getClass() == ThreeDeePacSphere.class) {
			initializeThreeDeePacSphere(aPt, ir, wedgeR, numWedgePts);
		}
	}
	
	protected void initializeThreeDeePacSphere(ThreeDeePoint aPt, double ir, double wedgeR, int numWedgePts) {
		super.initializeThreeDeePart(aPt);
		r = ir;
		wedges = new CustomArray<ThreeDeeShape>();
		domes = new CustomArray<ThreeDeeDome>();
		for (int n = 0; n < 2; n += 1) {
			// Each half's dome is oriented along z by a direction taken from n. It is built at
			// radius 1.0 until the setRadius call below resizes it.
			ThreeDeeDome dome = new ThreeDeeDome(anchorPoint, 1.0, Globals.axisZ(Globals.binDir(n)));
			domes.push(dome);
			addBgClip(dome);
			CustomArray<ThreeDeePoint> wedgePts = new CustomArray<ThreeDeePoint>();
			for (int p = 0; p < numWedgePts; p += 1) {
				// Wedge points start without coordinates; setRadius gives them their positions.
				wedgePts.push(new ThreeDeePoint(null));
			}
			ThreeDeeShape wedge = new ThreeDeeShape(anchorPoint, wedgePts);
			addFgClip(wedge);
			wedges.push(wedge);
		}
		setRadius(ir, wedgeR);
		openAngles = new FloatPair(0.0, 0.0);
	}

	public void setRadius(double ir, double wedgeR) {
		r = ir;
		for (int n = 0; n < 2; n += 1) {
			ThreeDeeDome dome = domes.get(n);
			dome.setRadius(ir);
			ThreeDeeShape wedge = wedges.get(n);
			CustomArray<ThreeDeePoint> wedgePts = wedge.points;
			int ll = wedgePts.getLength();
			for (int p = 0; p < ll; p += 1) {
				// Points run along a half circle from (0, wedgeR) to (0, -wedgeR). With 5 points
				// the angles are 0, π/4, π/2, 3π/4 and π, so the middle point is (wedgeR, 0). A
				// single point would divide 0 by 0 and get NaN coordinates.
				double ang = (double)p / (ll - 1) * Math.PI;
				ThreeDeePoint pt = wedgePts.get(p);
				pt.setCoords(Math.sin(ang) * wedgeR, Math.cos(ang) * wedgeR, 0);
			}
		}
	}

	public void setColors(int outerColr, int innerColr) {
		for (int n = 0; n < 2; n += 1) {
			ThreeDeeDome dome = domes.get(n);
			dome.setColors(outerColr, outerColr);
			ThreeDeeShape wedge = wedges.get(n);
			if (n == 0) {
				wedge.setColors(outerColr, innerColr);
			} else {
				wedge.setColors(innerColr, outerColr);
				}
		}
	}

	public void setOpenAngles(double topAng, double btmAng) {
		openAngles.a = topAng;
		openAngles.b = btmAng;
		}

	public void customRender(ThreeDeeTransform trans) {
		for (int n = 0; n < 2; n += 1) {
			// Each half works on its own cloneThis() of trans, so its rotation is inserted into
			// that clone and not into trans.
			ThreeDeeTransform thisTrans = trans.cloneThis();
			thisTrans.insertRotation(Globals.roteY(openAngles.getNum(n)));
			ThreeDeeDome dome = domes.get(n);
			dome.customLocate(thisTrans);
			dome.customRender(thisTrans);
			ThreeDeeShape wedge = wedges.get(n);
			wedge.customLocate(thisTrans);
			wedge.customRender(thisTrans);
		}
	}
}
