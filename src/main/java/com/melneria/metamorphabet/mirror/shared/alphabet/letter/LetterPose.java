/*
 * Value record for how a letter is placed and shown: zoom, offsets, shifts, two rotations and
 * thickness, plus a label and palette name. Poses can be copied, interpolated with blendBetween,
 * and combined field by field with scale, add and subtract. Those three let a caller form the
 * difference between two poses and apply it to a third.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.letter;

import com.melneria.metamorphabet.custom.Globals;

public class LetterPose {
	public String label;
  public double zoom;
  public double offX;
  public double offY;

  public double xShift;
  public double yShift;
  public double zShift;

//rotations

  public double xRote;
  public double zRote;
  public double thickness;

//palette name

  public String paletteName;
  
	/**
	 * Initialization runs only for this exact class; paletteName starts non-null.
	 */
	public LetterPose () { if (getClass() == LetterPose.class) { initializeLetterPose(); } }    protected void initializeLetterPose() {
    paletteName = "";
	}
	
	/**
	 * Copies every field, label and paletteName included, and returns this for chaining.
	 */
	public LetterPose copyFrom (LetterPose otherPoseData) {
		label = otherPoseData.label;
		zoom = otherPoseData.zoom;
		offX = otherPoseData.offX;
		offY = otherPoseData.offY;
		xShift = otherPoseData.xShift;
		yShift = otherPoseData.yShift;
		zShift = otherPoseData.zShift;
		xRote = otherPoseData.xRote;
		zRote = otherPoseData.zRote;
		thickness = otherPoseData.thickness;
		paletteName = otherPoseData.paletteName;
		
		return this;
	}
  
  public LetterPose copy() {
    LetterPose newPose = new LetterPose();
		newPose.copyFrom(this);
		return newPose;
  }
	
  public void blendBetween (LetterPose poseA, LetterPose poseB, double prog) {
		// Each numeric field is blended separately with the same prog; label and paletteName are
		// left as they were.
		zoom = Globals.blendFloats(poseA.zoom, poseB.zoom, prog);
		offX = Globals.blendFloats(poseA.offX, poseB.offX, prog);
		offY = Globals.blendFloats(poseA.offY, poseB.offY, prog);
		xShift = Globals.blendFloats(poseA.xShift, poseB.xShift, prog);
		yShift = Globals.blendFloats(poseA.yShift, poseB.yShift, prog);
		zShift = Globals.blendFloats(poseA.zShift, poseB.zShift, prog);
		xRote = Globals.blendFloats(poseA.xRote, poseB.xRote, prog);
		zRote = Globals.blendFloats(poseA.zRote, poseB.zRote, prog);
		thickness = Globals.blendFloats(poseA.thickness, poseB.thickness, prog);
	}
	
	public void scale (double val) {
		// Every numeric field is multiplied, rotations and thickness included, unlike
		// LetterDataSet's zoom-only scaling.
		zoom *= val;
		offX *= val;
		offY *= val;
		xShift *= val;
		yShift *= val;
		zShift *= val;
		xRote *= val;
		zRote *= val;
		thickness *= val;
	}
	
	public void add (LetterPose otherPose) {
		// Field-wise sum. Used with subtract, a zoom of 1.5 minus 1.0 gives a delta of 0.5, and
		// adding that back to 1.0 restores 1.5.
		zoom += otherPose.zoom;
		offX += otherPose.offX;
		offY += otherPose.offY;
		xShift += otherPose.xShift;
		yShift += otherPose.yShift;
		zShift += otherPose.zShift;
		xRote += otherPose.xRote;
		zRote += otherPose.zRote;
		thickness += otherPose.thickness;
	}
	
	public void subtract (LetterPose otherPose) {
		zoom -= otherPose.zoom;
		offX -= otherPose.offX;
		offY -= otherPose.offY;
		xShift -= otherPose.xShift;
		yShift -= otherPose.yShift;
		zShift -= otherPose.zShift;
		xRote -= otherPose.xRote;
		zRote -= otherPose.zRote;
		thickness -= otherPose.thickness;
	}
	
	
}
