/*
 * Groups a cloud grid and its renderer into one sprite. Setup builds a DayDreamMatrix from the
 * size and cloud size, then a DayDreamRender2d that reads that matrix, and adds the renderer as
 * this sprite's child. Each frame, step advances the matrix from a source form, and updateRender
 * then locates and redraws. doesHitForm tests a touch against the circles as last drawn.
 */
package com.melneria.metamorphabet.mirror.Letters.D.dayDream;

import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class DayDreamLayer extends Sprite {

  private DayDreamMatrix matrix;
  private DayDreamRender2d render;


  public DayDreamLayer() {	}
  public DayDreamLayer(ThreeDeePoint aPt, DepthContainer outerLayer, DepthContainer shadowShell, double xThresh, int cloudColr, int shadowColor, int floorShadowColor, double matrixW, double matrixH, double cloudSize, boolean doShadows) {
    // Initialization runs here only for this exact class, so a subclass must call
    // initializeDayDreamLayer itself.
    if (getClass() == DayDreamLayer.class) {
      initializeDayDreamLayer(aPt,outerLayer,shadowShell,xThresh,cloudColr,shadowColor,floorShadowColor,matrixW,matrixH,cloudSize, doShadows);
    }
  }
  protected void initializeDayDreamLayer(ThreeDeePoint aPt, DepthContainer outerLayer, DepthContainer shadowShell, double xThresh, int cloudColr, int shadowColor, int floorShadowColor, double matrixW, double matrixH, double cloudSize, boolean doShadows) {
    super.initializeSprite();
    // The matrix is built before the renderer, which keeps a reference to it and reads its column
    // count during setup.
    matrix = new DayDreamMatrix(matrixW, matrixH, cloudSize);
    render = new DayDreamRender2d(aPt, matrix, outerLayer, shadowShell, xThresh, cloudColr, shadowColor, floorShadowColor, doShadows);
    addChild(render);
  }
  public void step(DayDreamSourceForm sourceForm, double gridDriftX, boolean isForeGround) {
    // Only the matrix changes here; nothing is drawn until updateRender is called.
    matrix.step(sourceForm, gridDriftX, isForeGround);
  }

  public void reset() {

  }


  public void updateRender(boolean pushFormsToOutside) {
    render.locate(); //always start with a locate...
    render.updateRender(pushFormsToOutside);
  }

  public boolean doesHitForm(double touchX, double touchY) {
    return render.hitsRenderNode(touchX, touchY);
  }
}
