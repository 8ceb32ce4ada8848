/*
 * Draws nine white curl circles along a half arc of radius headR into a flat clip once at setup.
 * Each frame it only moves, scales and rotates that clip to follow the head. The rotation comes
 * from where the projected (0, 0, 1) normal point lands relative to the projected anchor.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.kids.hair;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class HairCurlsSimple extends Hair {
	
	Shape curlCap;
	private ThreeDeePoint _curlNormal;
	
	//constants
	final double initHeadAng = Math.PI / 14;
	final double curlRad = 5;
	
	//constructor
	public HairCurlsSimple() {
	}
	public HairCurlsSimple(ThreeDeePoint aPt, double headR, double hairR, double scl) {
		if (getClass() == HairCurlsSimple.class) {
			initializeHairCurlsSimple(aPt, headR, hairR, scl);
		}
	}
	protected void initializeHairCurlsSimple(ThreeDeePoint aPt, double headR, double hairR, double scl) {
		super.initializeHair(aPt, headR, hairR, scl);
		curlCap = new Shape();
		curlCap.graphics.setCircleResolution(0.25);
		_bgClips.push(curlCap);
		
		int numCurls = 9;
		for (int n = 0; n < numCurls; n ++) {
			// Angles run evenly from −π/2 + π/14 (about −77°) to π/2 − π/14 in steps of 3π/28, so
			// every curl has positive x before rotation.
			double curlAng = initHeadAng + (double)n / (numCurls -1) * (Math.PI - 2 * initHeadAng) - Math.PI / 2;
			curlCap.graphics.beginFill(0xFFFFFF);
			curlCap.graphics.drawCircle(Math.cos(curlAng) * headR, Math.sin(curlAng) * headR, curlRad * scl);
		}
		_curlNormal = new ThreeDeePoint(anchorPoint, 0, 0, 1);
		
	}
	
	
	@Override
	public void customRender(ThreeDeeTransform trans) {
		_curlNormal.customLocate(trans);
		curlCap.setX(anchorPoint.vx);
		curlCap.setY(anchorPoint.vy);
		// The anchor's depth scales the whole pre-drawn clip, so curl size follows perspective
		// without redrawing.
		double pScl = anchorPoint.depth;
		curlCap.setScaleX(pScl);
		curlCap.setScaleY(pScl);
		// The angle in radians is converted to degrees for setRotation.
		curlCap.setRotation(Globals.getAngleBetweenPoints(_curlNormal.vPoint(), anchorPoint.vPoint()) / Math.PI * 180);
	}
	
}
