/*
 * Builds one Mouth display object and passes calls on to it. The skeleton and tooth-cap shapes are
 * each blended between an initial and a final bezier path, and two weighted tongue paths come from
 * DataManager. Fade, palette, stepping, scale, position, visibility, touch and labels are all
 * forwarded unchanged.
 */
package com.melneria.metamorphabet.mirror.Letters.M;

import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.mirror.Letters.M.mouth.Mouth;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.Label;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierPathBlended;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class MouthHandler {
  
  Mouth _mouth;
  
  public MouthHandler() {
    // Only the exact class initializes here, so a subclass must call initializeMouthHandler itself
    // or _mouth stays null.
    if (this.getClass() == MouthHandler.class) {
      
      this.initializeMouthHandler();
    }
  }
  
  protected void initializeMouthHandler() {
    // The Mouth constructor takes its four paths in this order: blended skeleton, blended tooth
    // cap, fore tongue, aft tongue.
    _mouth = new Mouth(new BezierPathBlended(DataManager.getBezierPath("M_mouth", "skeletonInit"), DataManager.getBezierPath("M_mouth", "skeletonFinal")),
    new BezierPathBlended(DataManager.getBezierPath("M_mouth", "toothCapInit"), DataManager.getBezierPath("M_mouth", "toothCapFinal")),
    DataManager.getWeightedBezierPath("M_tongue", "tongueFore"),
		DataManager.getWeightedBezierPath("M_tongue", "tongueAft")
    );
  }
  
  public void setFadeIn(double frac) {
    _mouth.setFadeIn(frac);
  }
  
  public DisplayObject getMouth() {
    return _mouth;
  }
  
  public void setPalette(Palette tonguePal) {
    _mouth.setPalette(tonguePal);
  }
  
  public void step() {
    _mouth.step();
  }
  
  public void setScale(double val) {
    // The same value goes to both axes, so scaling stays uniform.
    _mouth.setScaleX(val);
    _mouth.setScaleY(val);
  }
  
  public void shiftPos(double shiftX, double shiftY) {
    _mouth.setX(shiftX);
    _mouth.setY(shiftY);
  }
  
  public void setViz(boolean boo) {
    _mouth.setVisible(boo);
  }
  
  public void setTouchActive(boolean boo) {
    _mouth.setTouchActive(boo);
  }
  
  public void addLabel (Label label) {
    _mouth.addLabel(label);
  }
}
