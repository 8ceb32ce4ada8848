/*
 * Builds a head from a face circle and a slightly larger dome that share one anchor point, and
 * adds both as children. The dome's two colours are the face colour and then the hair colour, so
 * skin colour appears on both parts. customRender locates and renders the circle first and the
 * dome second, so the dome is drawn over the face.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee;

import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDome;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class ThreeDeeBoyHead extends ThreeDeePart {
	protected ThreeDeeCircle faceBall;
	protected ThreeDeeDome hairDome;

	public ThreeDeeBoyHead () {
	}


    public ThreeDeeBoyHead(ThreeDeePoint aPt, double r, int hairColor, int faceColor) {
		super();
		if (getClass() == ThreeDeeBoyHead.class) {
			initializeThreeDeeBoyHead(aPt, r, hairColor, faceColor);
			}
    }

	protected void initializeThreeDeeBoyHead(ThreeDeePoint aPt, double r, int hairColor, int faceColor) {
		super.initializeThreeDeePart(aPt);
		faceBall = new ThreeDeeCircle(anchorPoint, r);
		faceBall.setColor(faceColor);
		// A radius of 1.02 times the face radius keeps the dome just outside the circle; for
		// example, r = 50 gives 51. The direction vector (-0.35, 0, 1) sets the dome's
		// orientation.
		hairDome = new ThreeDeeDome(anchorPoint, r * 1.02, new Vector3D(-0.35, 0.0, 1.0));
		hairDome.setColors(faceColor, hairColor);
		addChild(faceBall);
		addChild(hairDome);
		
		}

	public void customRender(ThreeDeeTransform trans) {
		faceBall.locate();
		faceBall.render();
		hairDome.locate();
		hairDome.customRender(trans);
		}

	/**
	 * Skin colour goes to both children because the dome's first colour repeats the face colour.
	 */
	public void setColors(int skinColor, int hairColor) {
		faceBall.setColor(skinColor);
		hairDome.setColors(skinColor, hairColor);
		}
	}
