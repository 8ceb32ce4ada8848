/*
 * Draws a word label as a white text field with a faint dark copy behind it for a shadow. The
 * shadow's offset depends on where the label sits in frame space. Scale, base position and swell
 * progress are kept here so a handler can drive them. Both fields are built in every case but are
 * attached only when labels are enabled in the settings.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.labels;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.ObjPosData;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.AlphabetSettings;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.StageObjectUtil;

public class Label extends Sprite  {

  public CGPoint basePos;

  public String key;
  private String text;
  private int _size;
  private double _scl;
  private LabelTextField _shadow;
  private LabelTextField _tf;

  public Label() {}

  public Label(String txt, int pointSize, FloatArray letterSpacing) {
    // subclasses run their own initializer chain
    if (getClass() == Label.class) {
      initializeLabel(txt, pointSize, letterSpacing);
    }
  }

  protected void initializeLabel(String txt, int pointSize, FloatArray letterSpacing) {
    super.initializeSprite();

    text = txt;
    _scl = 1.0;
    // The lowercase key is what the handler uses to name the voice sound and size the swell
    // animation.
    key = txt.toLowerCase();
    _size = pointSize;

    _shadow = new LabelTextField(txt, 0, pointSize, letterSpacing);
    // The shadow is a black copy at 15% opacity, moved in updateShadow.
    _shadow.alpha = 0.15;

    _tf = new LabelTextField(txt, 0xffffff, pointSize, letterSpacing);
    if (AlphabetSettings.SHOW_LABELS) {
      addChild(_shadow);
      addChild(_tf);
    }
  }

  public boolean customHitTest(double tx, double ty) {
    return customHitTest(tx, ty, true);
  }

  public boolean customHitTest(double tx, double ty, boolean shapeFlag) {
    // shapeFlag is ignored, and the point test always runs with false.
    return hitTestPoint(tx, ty, false);
  }

  public void updateShadow(double offsetScl) {
    // The offset is looked up at the label's own origin in frame space and scaled by offsetScl, so
    // a label shifted across the screen gets a different shadow direction.
    CGPoint globalPos = ObjPosData.localToFrameSpace(this, Point2d.getTempPoint());
    CGPoint shadowOffset = StageObjectUtil.getShadowOffset(globalPos.x, globalPos.y);
    _shadow.setX(_tf.getX() + shadowOffset.x * offsetScl);
    _shadow.setY(_tf.getY() + shadowOffset.y * offsetScl);
  }

  public void setScale(double scl) {
    // The value is kept separately so getScale returns the last uniform scale set through this
    // method.
    _scl = scl;
    setScaleX(scl);
    setScaleY(scl);
  }
  public double getScale() {
    return _scl;
  }
  public void setBasePos(double posX, double posY) {
    // basePos is filled from a temporary point, and Point2d.match is given the current basePos,
    // which starts out null.
    basePos = Point2d.match(basePos, Point2d.getTempPoint(posX, posY));
  }
  public CGPoint getBasePos() {
    return basePos;
  }

  public void setSwellProg(double val) {
    _tf.setSwellProg(val);
    // Swelling can change the text field's position, so the shadow is placed again each time.
    updateShadow(1.0);
  }
  public void setPos(double ix, double iy) {
    setX(ix);
    // The text field's y offset is added so the given y refers to the text rather than the
    // sprite's origin.
    setY(_tf.getYOffset() + iy);
  }
  public double getYOffset() {
    return _tf.getYOffset();
  }
}
