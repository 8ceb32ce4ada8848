/*
 * Splits a lizard body form into depth-sorted sections at a list of break indices. There is one
 * depth sampler per break, and one handler per pair of neighbouring samplers; each handler owns
 * the form sides between its two breaks and a container shell for them. Each frame, updateCoords
 * puts every sampler at the model's spine position for its break, and updateDepths then refreshes
 * the samplers before the handlers. The other methods pass a call on to every handler or its
 * shell, and renderAllSides draws the sides gathered from all sections.
 */
package com.melneria.metamorphabet.mirror.Letters.L.lizard;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.mirror.Letters.L.loop.LoopHandler;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.threeDee.sleeve.ThreeDeeQuadSleeve;

public class LizardDepthSamplerChain {

  private CustomArray<LizardDepthSampler> _samplers;
  private CustomArray<LizardDepthHandler> _handlers;
  private CustomArray<DepthContainer> _sections;
  private CustomArray<ThreeDeeLooseShape> _allSidesForRender;
  private LizardModel _model;
  private int _numBreaks;
  private IntArray _breakArray;

  public LizardDepthSamplerChain () {}

  public LizardDepthSamplerChain (ThreeDeePoint aPt, LoopHandler lh, LizardModel model, ThreeDeeQuadSleeve form, IntArray breakArray, IntArray yCheckIndices) {
    // Setup runs here only for this exact class; a subclass constructor skips it and is left to
    // call initializeLizardDepthSamplerChain itself.
    if (getClass() == LizardDepthSamplerChain.class) {
      initializeLizardDepthSamplerChain(aPt, lh, model, form, breakArray, yCheckIndices);
    }
  }

  protected void initializeLizardDepthSamplerChain (ThreeDeePoint aPt, LoopHandler lh, LizardModel model, ThreeDeeQuadSleeve form, IntArray breakArray, IntArray yCheckIndices) {

    _breakArray = breakArray;
    _model = model;

    _samplers = new CustomArray<LizardDepthSampler>();
    _handlers = new CustomArray<LizardDepthHandler>();

    _numBreaks = breakArray.length;

    _allSidesForRender = new CustomArray<ThreeDeeLooseShape>();

    // One sampler per break. A sampler gets the y-check flag when its position n in breakArray,
    // not the break's value, is listed in yCheckIndices: with breakArray [0, 4, 9] and
    // yCheckIndices [2], only the third sampler is flagged.
    for (var n = 0; n < _numBreaks; n++) {
      var sampler = new LizardDepthSampler(aPt, lh, true, yCheckIndices.indexOf(n) != Globals.NOT_FOUND);
      _samplers.push(sampler);
    }

    _sections = new CustomArray<DepthContainer>();

    LizardDepthHandler handler;
    // N breaks give N - 1 handlers, each joining samplers n and n + 1 over the form segments from
    // breakArray[n] up to breakArray[n + 1]. Fewer than two breaks leave no handlers or sections.
    for (var n = 0; n < _numBreaks - 1; n++) {
      handler = new LizardDepthHandler(
        _samplers.get(n),
        _samplers.get(n + 1),
        getFormSegments(form, breakArray.get(n), breakArray.get(n + 1))
      );
      _handlers.push(handler);
      _sections.push(handler.getFormShell());
    }
  }

  /**
   * Collects the form sides for segments indxA up to but not including indxB, grouped by side
   * index in the order 0, 2, 3, 1.
   */
  private CustomArray<ThreeDeeLooseShape> getFormSegments (ThreeDeeQuadSleeve form, int indxA, int indxB) {
    var rtnArr = new CustomArray<ThreeDeeLooseShape>();
    addStrip(form, rtnArr, indxA, indxB, 0);
    addStrip(form, rtnArr, indxA, indxB, 2);
    addStrip(form, rtnArr, indxA, indxB, 3);
    addStrip(form, rtnArr, indxA, indxB, 1);
    return rtnArr;
  }

  private void addStrip (ThreeDeeQuadSleeve form, CustomArray<ThreeDeeLooseShape> rtnArr, int indxA, int indxB, int sideIndx) {
    ThreeDeeLooseShape side;
    // Each segment adds two shapes (p = 0 and 1) per side, so segments 2 to 5 yield 3 × 2 = 6
    // shapes here and 24 across the four calls. Every shape is also kept in _allSidesForRender for
    // renderAllSides.
    for (var n = indxA; n < indxB; n++) {
      for (var p = 0; p < 2; p++) {
        side = form.getSide(n, sideIndx, p);
        rtnArr.push(side);
        _allSidesForRender.push(side);
      }
    }
  }

  public void updateCoords () {
    var i = 0;

    LizardDepthSampler sampler;
    CGPoint spinePt;

    var samplerCount = _samplers.getLength();
    // Sampler k takes the spine position at breakArray[k], because samplers were created in break
    // order.
    for (var k = 0; k < samplerCount; k++) { sampler = _samplers.get(k);
      spinePt = _model.getSpinePos(_breakArray.get(i));
      sampler.setCoords(spinePt.x, spinePt.y);
      i++;
    }
  }

  public CustomArray getAllPoints () {
    var rtnArr = new CustomArray();
    LizardDepthSampler sampler;
    var samplerCount = _samplers.getLength();
    for (var k = 0; k < samplerCount; k++) { sampler = _samplers.get(k);
      ShortCuts.addItemsToArray(rtnArr, sampler.getPoints());
    }
    return rtnArr;
  }

  public void addToContainer (DepthContainer container) {

    LizardDepthHandler depthHandler;

    var handlerCount = _handlers.getLength();
    for (var k = 0; k < handlerCount; k++) { depthHandler = _handlers.get(k);
      depthHandler.addToContainer(container);
    }

  }

  public void removeFromContainer (DepthContainer container) {
    LizardDepthHandler depthHandler;

    var handlerCount = _handlers.getLength();
    for (var k = 0; k < handlerCount; k++) { depthHandler = _handlers.get(k);
      depthHandler.removeFromContainer(container);
    }

  }

  public void setVisible (boolean b) {
    LizardDepthHandler depthHandler;

    var handlerCount = _handlers.getLength();
    for (var k = 0; k < handlerCount; k++) { depthHandler = _handlers.get(k);
      depthHandler.setVisible(b);
    }

  }

  public void updateDepths () {
    LizardDepthSampler sampler;

    var samplerCount = _samplers.getLength();
    // Samplers are refreshed before the handlers that were built from them.
    for (var k = 0; k < samplerCount; k++) { sampler = _samplers.get(k);
      sampler.updateDepth();
    }

    var handlerCount = _handlers.getLength();
    for (var k = 0; k < handlerCount; k++) {
      _handlers.get(k).updateDepths(0, 0.0);
    }

  }

  public LizardDepthHandler getHandler (int i) { return _handlers.get(i); }
  public LizardDepthSampler getSampler (int i) { return _samplers.get(i); }

  public void setTintProg (double prog, int fadeColr) {

    LizardDepthHandler depthHandler;

    var handlerCount = _handlers.getLength();
    for (var k = 0; k < handlerCount; k++) { depthHandler = _handlers.get(k);
      Globals.setObjectTint(depthHandler.getFormShell(), fadeColr, prog);
    }

  }

  /**
   * This is handler i's shell, the same object as entry i of getAllSections.
   */
  public DepthContainer getContainer (int i) { return getHandler(i).getFormShell(); }
  public CustomArray<DepthContainer> getAllSections () { return _sections; }

  public void clearContainers () {
    LizardDepthHandler handler;

    var handlerCount = _handlers.getLength();
    for (var k = 0; k < handlerCount; k++) {
      handler = _handlers.get(k);
      handler.getFormShell().graphics.clear();
    }

  }

  /**
   * Returns a new array holding the same shells as _sections, so a caller can change the array
   * without altering the stored list.
   */
  public CustomArray<DepthContainer> getAllContainers () {
    var rtnArr = new CustomArray<DepthContainer>();
    LizardDepthHandler depthHandler;

    var handlerCount = _handlers.getLength();
    for (var k = 0; k < handlerCount; k++) { depthHandler = _handlers.get(k);
      rtnArr.push(depthHandler.getFormShell());
    }

    return rtnArr;
  }

  /**
   * Draws every side of every section with drawShape(false), in the order the sections and strips
   * were built.
   */
  public void renderAllSides () {
    var sideCount = _allSidesForRender.getLength();
    for (var k = 0; k < sideCount; k++) {
      _allSidesForRender.get(k).drawShape(false);
    }
  }
}
