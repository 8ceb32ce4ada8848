/*
 * Drives a single elephant ear tied to the letter outline. Construction enlarges the ear path 1.4
 * times, builds the ear with facing 1 and adds it to the host's foreground. Until grow sets
 * isRunning, step does nothing. After that, each step places the ear near the top of the letter
 * shape's left edge, fires flap sounds, and then steps, locates and renders the ear.
 */
package com.melneria.metamorphabet.mirror.Letters.E.elephant;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.E.elephant.parts.ElephantEar;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class EarsManager {
	
	private ElephantEar ear;
	private boolean _soundIsPlaying;
	boolean _initialSoundPlaying;
	public boolean isRunning;
	private boolean _doSound;
	
	public EarsManager() {}
	public EarsManager(ThreeDeePoint aPt, BezierPath earPath, DepthContainer hostClip, int sideColr, int faceColr) 		{
		if (getClass() == EarsManager.class) {
			this.initializeEarsManager(aPt, earPath, hostClip, sideColr, faceColr);
		}
	}
	protected void initializeEarsManager(ThreeDeePoint aPt, BezierPath earPath, DepthContainer hostClip, int sideColr, int faceColr) 		{
		// This scales the caller's path before the ear is built from it.
		earPath.scalePoints(1.4);
		this.ear = this.getEar(aPt, 1, earPath, sideColr, faceColr);
		hostClip.addFgClip(this.ear);
		this._initialSoundPlaying = true;
	}
	private ElephantEar getEar(ThreeDeePoint aPt, int facing, BezierPath earPath, int sideColr, int faceColr) 		{
		int darkColor;
		// Facing -1 blends the side colour toward 0 by 0.3 for both tones. Facing 1, used here,
		// keeps the side colour as the dark tone and blends it toward the face colour by 0.9 for
		// the main tone.
		if (facing == -1) {
			darkColor = ColorTools.blend(sideColr, 0, 0.3);
		} else {
			darkColor = sideColr;
		}
		int mainColor = (facing == -1) ? ColorTools.blend(sideColr, 0, 0.3) : ColorTools.blend(sideColr, faceColr, 0.9);
		return new ElephantEar(aPt, earPath, facing, mainColor, darkColor);
	}
	public void step(BezierPath currLetterShape, double thickness, ThreeDeeTransform trans) 		{
		if (this.isRunning) {
			double earFrac = 0.95;
			// Uses the point 95% of the way from bottomLeft to upperLeft.
			CGPoint earCoords = currLetterShape.getNormalizedPointBetween("bottomLeft", "upperLeft", earFrac);
			double earAngle = currLetterShape.getNormalizedAngleBetween("bottomLeft", "upperLeft", earFrac);
			// Turns the negated edge angle by a quarter turn. The ear anchor is pushed 10 units
			// along that direction, and the same angle goes to customRender.
			double earTip = -earAngle - Math.PI / 2;
			this.ear.setAX(earCoords.x + 10 * Math.cos(earTip));
			this.ear.setAY(-thickness / 2 * this.ear.facing);
			// The shape's y becomes the anchor's third axis, negated, while its second axis is set
			// to half the thickness on the ear's side.
			this.ear.setAZ(-earCoords.y + 10 * Math.sin(earTip));
			boolean earTouch = this.ear.isTouching();
			// _soundIsPlaying is only ever set true here, so this touch sound fires at most once
			// per manager.
			if (earTouch && !this._soundIsPlaying) {
				Globals.fireSoundWithVol("elephant.ear.flap", 0.5);
				this._soundIsPlaying = earTouch;
			}
			if (this.ear.cycleRollOverFlag) {
				// The flag is cleared before firing, so each cycle roll-over plays one flap, at a
				// volume set by the flap magnitude above a 0.01 threshold.
				this.ear.cycleRollOverFlag = false;
				Globals.fireSoundWithVolAndThreshold("elephant.ear.flap", this.ear.getFlapMag(), 0.01);
			}
			this.ear.step();
			this.ear.customLocate(trans);
			this.ear.customRender(earTip, trans);
		}
	}
	public boolean isTouching() 		{
		return this.ear.isTouching();
	}
	public void grow(double introLength) 		{
		this.isRunning = true;
		this.ear.setAutoGrowthLength(introLength);
	}
	public void forceActivate(boolean boo) 		{
		this.ear.forceActivate(boo);
		this._doSound = false;
	}
	
}
