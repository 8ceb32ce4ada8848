/*
 * Base for a lizard limb: it keeps its side direction and two depth samplers that a depth handler
 * combines. initDepthSamplers creates all three objects, so it must run before updateDepth,
 * addDepthHandlerPts or getDepthAlias.
 */
package com.melneria.metamorphabet.mirror.Letters.L.lizard;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthAlias;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.mirror.Letters.L.loop.LoopHandler;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class LizardLimb {

  protected LizardDepthHandler _depthHandlerPair;

  protected LizardDepthSampler _depthSamplerA, _depthSamplerB;

  protected int _yDir;

	public LizardLimb() {}
  public LizardLimb(int yDir) {
    // Only an exact LizardLimb runs setup here; subclasses call initializeLizardLimb themselves.
    if (getClass() == LizardLimb.class) {
      initializeLizardLimb(yDir);
    }
  }
  protected void initializeLizardLimb(int yDir) {
    _yDir = yDir;
  }

  protected void addDepthHandlerPts(CustomArray rtnArr ) {
    // Points are added in order, sampler A first and then B.
    ShortCuts.addItemsToArray(rtnArr, _depthSamplerA.getPoints());
    ShortCuts.addItemsToArray(rtnArr, _depthSamplerB.getPoints());
  }
  protected void initDepthSamplers(ThreeDeePoint aPt, LoopHandler lh) {
    _depthSamplerA = new LizardDepthSampler(aPt, lh, true, true);
    _depthSamplerB = new LizardDepthSampler(aPt, lh, false, false);
    _depthHandlerPair = new LizardDepthHandler(_depthSamplerA, _depthSamplerB);
  }
  public void updateDepth(int side, double subDepth) {
    // Both samplers refresh before the handler combines them. The offset is side times subDepth,
    // so side -1 with subDepth 3 gives -3.
    _depthSamplerA.updateDepth();
    _depthSamplerB.updateDepth();
    _depthHandlerPair.updateDepths(_yDir, side * subDepth);
  }
  public DepthAlias getDepthAlias() {
    return _depthHandlerPair.getDepthAlias();
  }



}
