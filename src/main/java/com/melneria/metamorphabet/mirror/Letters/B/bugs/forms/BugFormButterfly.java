/*
 * Builds a butterfly from an oval body, a head circle and a stack of wing layers named in
 * ButterflyUtil. All layers share one registration offset and one Z offset. The palette colours
 * the body, head and each layer by index. Each render draws the body, then every layer flapped by
 * the shared phase, then the head, and finally updates depths.
 */
package com.melneria.metamorphabet.mirror.Letters.B.bugs.forms;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.B.bugs.ButterflyUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeOval;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class BugFormButterfly extends BugForm {

  ThreeDeeOval form;
  private ThreeDeeCircle head;

  private CustomArray<BugWingSet> _wingLayers;

  @Override
  protected double getWingAlpha() { return 1; }

  @Override
  protected void buildForm() {
    form = new ThreeDeeOval(anchorPoint, ButterflyUtil.BODY_R, ButterflyUtil.BODY_L, Globals.axisX(1));
    form.setAX(ButterflyUtil.BODY_X);
    addPart(form);

    head = new ThreeDeeCircle(anchorPoint, ButterflyUtil.HEAD_R);
      addPart(head);
      head.setAX(ButterflyUtil.HEAD_X);

    _wingLayers = new CustomArray<BugWingSet>();

    // One registration offset is shared by every wing layer.
    Vector2d pathOffset = (DataManager.getBezierRegPointHash("B_bugWings")).getObject("butterflyReg");

    int i = 0;
        CustomArray<String> pathNames = ButterflyUtil.PATH_LAYER_NAMES_SMALL;
        String pathName;
        int pathNameCount = pathNames.getLength();
        for (int n = 0; n < pathNameCount; n ++) {
          pathName = pathNames.get(n);
          // i equals the layer index and is passed as the background offset.
          BugWingSet innerSet = this.getWingSet(pathName, ButterflyUtil.WINGS_SCALE, ButterflyUtil.WINGS_OFFSET_X, i, pathOffset);
          _wingLayers.push(innerSet);
          i ++;
        }

        int layerCount = _wingLayers.getLength();
        BugWingSet wingLayer;
        for (int n = 0; n < layerCount; n ++) {
          wingLayer = _wingLayers.get(n);
          wingLayer.setOffsetZ(ButterflyUtil.WINGS_OFFSET_Z);
        }
  }

  @Override
  public void setPalette(Palette pal) {
    super.setPalette(pal);

    head.setColor(_palette.getColor("head"));
    form.setColor(_palette.getColor("body"));

    // The indexes are hard-coded, so the layer list needs at least 2 entries, or 4 when simple
    // wings are off.
    if (ButterflyUtil.DO_SIMPLE_WINGS) {
      _wingLayers.get(0).setColor(_palette.getColor("wings"));
      _wingLayers.get(1).setColor(_palette.getColor("wingsB"));
    } else {
      _wingLayers.get(0).setColor(_palette.getColor("wings"));
      _wingLayers.get(1).setColor(_palette.getColor("wingsA"));
      _wingLayers.get(2).setColor(_palette.getColor("wingsB"));
      _wingLayers.get(3).setColor(_palette.getColor("wingsC"));

    }
  }

  @Override
  protected void renderForm(double flapOsc, ThreeDeeTransform viewTrans, ThreeDeeTransform trans) {

    form.customLocate(trans);

    form.customRender(trans);
    int layerCount = _wingLayers.getLength();
    BugWingSet wingLayer;
    for (int n = 0; n < layerCount; n ++) {
      wingLayer = _wingLayers.get(n);
      // Every layer is forced visible each frame before it is flapped with the shared phase and
      // transform.
      wingLayer.setVisible(true);
      wingLayer.stepAndRender(flapOsc, trans);
    }

    // The head is located and drawn after the wings.
    head.customLocate(trans);

    head.customRender(trans);

    super.updateDepths();
  }

  @Override
  public boolean isButterfly() { return true; }
  /**
   * Leaves the form uninitialized; callers must follow it with initializeBugFormButterfly.
   */
  public BugFormButterfly() {}
  public BugFormButterfly(ThreeDeePoint aPt, int bgColr) {
    if (getClass() == BugFormButterfly.class) {
      initializeBugFormButterfly(aPt, bgColr);
    }
  }
  protected void initializeBugFormButterfly(ThreeDeePoint aPt, int bgColr) {
    super.initializeBugForm(aPt, bgColr);
  }
}
