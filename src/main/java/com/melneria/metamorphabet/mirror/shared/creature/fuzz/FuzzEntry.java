/*
 * Bundles one strand's model, renderer and attachment point, and moves data between them.
 * updateAndStepModel feeds the attachment point's screen position, rotation and scale into the
 * model's step. updateRender then passes the model's base and tip poses, lengths, scale and grow
 * progress to the renderer, so an update is expected before each render.
 */
package com.melneria.metamorphabet.mirror.shared.creature.fuzz;

import com.melneria.metamorphabet.custom.Globals;

public class FuzzEntry {

	FuzzModel _model;
	FuzzRender _render;
	FuzzAttachmentPoint _attachPoint;
	
  
  public FuzzEntry() {  //  note: you should probably use the other constructor ya dingus
  }
  public FuzzEntry(FuzzModel model, FuzzRender render, FuzzAttachmentPoint attachPt) {
    // Fields are set only for this exact class; a subclass must call initializeFuzzEntry itself.
    if (getClass() == FuzzEntry.class) {
      initializeFuzzEntry(model, render, attachPt);
    }
  }
  protected void initializeFuzzEntry(FuzzModel model, FuzzRender render, FuzzAttachmentPoint attachPt) {
    _model = model;
    _render = render;
    _attachPoint = attachPt;
  }
  public FuzzAttachmentPoint getAttachmentPoint() {
    return _attachPoint;
  }
  public FuzzModel getModel() {
    return _model;
  }
  public FuzzRender getRender() {
    return _render;
  }
  public void updateAndStepModel(double globalRoteOffset) {
    // Adds the group-wide rotation to this strand's own outline angle before stepping the model.
    _model.step(_attachPoint.getScreenPos(), _attachPoint.getRotationOffset() + globalRoteOffset, _attachPoint.getScale());
  }
  public void updateRender() {
    _render.render(_model.getBasePosAng(), _model.getTipPosAng(), _model.getBezierLengths(), _model.getRenderScale(), _model.getGrowProg());
  }
  public void initTouch() {
    // Hands the renderer to the model so it can set up touch handling.
    _model.initTouch(_render);
  }
  public void makeVisible(boolean boo) {
    _render.setViz(boo);
  }
  public void setAlpha(double alph) {
    _render.setAlpha(alph);
  }
  public double getTotalBaseRotation() {
    return _model.getBaseAng();
  }
  public void setTint(int tintVal, double tintAmt) {
    Globals.setObjectTint(_render, tintVal, tintAmt);
  }
  public void clearTint() {
    Globals.clearObjectTint(_render);
  }
}
