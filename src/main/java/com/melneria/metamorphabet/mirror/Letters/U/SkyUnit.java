/*
 * A cloud that drifts with the scene, its vertical motion scaled by depth, and bursts when tapped.
 * onTouch starts the burst, plays two sounds at the dampened volume and disables touch. step moves
 * the cloud and, while bursting, advances a 30-step counter into setBurstProg, which pushes each
 * node outward from its anchor and shrinks it. resetBurst puts the nodes back and clears the flag
 * so SkyHandler can reuse the unit.
 */
package com.melneria.metamorphabet.mirror.Letters.U;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.simpleClouds.SimpleCloud;
import com.melneria.metamorphabet.mirror.shared.simpleClouds.SimpleClouds;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class SkyUnit extends SimpleCloud {
  
  private boolean _isNear;
  CGPoint _pos;
  private double _depthVal, _soundDampen;
  private TouchHandler _touchHandler;
  private ProgCounter _burstCounter;
  private boolean _isBursting;
  private FloatArray burstProgVariations;

  public SkyUnit () {
  }

  public SkyUnit (int cloudColr, int shadeColr, boolean isNear) {
    if (getClass() == SkyUnit.class) {
      initializeSkyUnit(cloudColr, shadeColr, isNear);
    }
  }

  protected void initializeSkyUnit (int cloudColr, int shadeColr, boolean isNear) {
    _isNear = isNear;
    ThreeDeePoint aPoint = new ThreeDeePoint(null, 0, 2000, 0);
    aPoint.perspex = aPoint.y;
    aPoint.locate();
    super.initializeSimpleCloud(aPoint, SimpleClouds.getCloudNodePosArr(5, 5, 3, 2), cloudColr, shadeColr);
    locate();
    updateRender(ThreeDeeTransform.nullTransform);
    _pos = Point2d.match(_pos, Point2d.getTempPoint());
    // onTouch is resolved by name through the Invoker.
    _touchHandler = new TouchHandler(this, TouchInterface.fromDispObj(this), new Invoker(this, "onTouch", false, 1));
    _burstCounter = new ProgCounter(30);
    burstProgVariations = new FloatArray();
    int len = nodes.getLength();
    // One random variation in 0 to 0.5 per node, read back by position in the same order as nodes.
    for (int n = 0; n < len; n++) {
      burstProgVariations.push(Math.random() * 0.5);
    }
  }

  private void onTouch (TouchTracker touch) {
    _isBursting = true;
    Globals.fireSoundWithVol("upwards.cloud.poof", _soundDampen);
    Globals.fireSoundWithVol(_isNear ? "upwards.cloud.poof.near" : "upwards.cloud.poof.far", _soundDampen);
    setTouchActive(false);
  }

  public void step (double velX, double velY) {
    _pos.x += velX;
    // Only vertical motion is scaled by depth, giving parallax. Horizontal drift is applied
    // unscaled.
    _pos.y += _depthVal * velY;
    setX(_pos.x);
    setY(_pos.y);
    if (_isBursting) {
      _burstCounter.step();
      setBurstProg(_burstCounter.getProg());
    }
  }

  private void setBurstProg (double prog) {
    int i = 0;
    int len = nodes.getLength();
    for (int n = 0; n < len; n++) {
      ThreeDeeCircle node = nodes.get(n);

      double variation = burstProgVariations.get(i);

      // A node with variation v finishes its burst when the counter reaches 1 - v. A variation of
      // 0.5 completes halfway, which staggers the nodes.
      double curveProg = Curves.easeOut(Globals.sliceFloat(0, 1 - variation, prog));
      // At full progress a node sits twice its rest offset from the centre and has shrunk to scale
      // 0.
      double burstDistFactor = 1 + curveProg;
      double burstScl = 1 - curveProg;

      CGPoint initOffset = Point2d.getTempPoint(node.anchorPoint.vx, node.anchorPoint.vy);
      CGPoint burstOffset = Point2d.scale(initOffset, burstDistFactor);
      node.setX(burstOffset.x);
      node.setY(burstOffset.y);

      // Rest scale is the node radius times its anchor depth over 50, and shrinks to zero as the
      // burst progresses.
      double scale = node.r * node.anchorPoint.depth * burstScl / 50;
      node.setScaleX(scale);
      node.setScaleY(scale);
      i++;
    }
  }

  public CGPoint getPos () {
    return _pos;
  }
  public void setPos (double posX, double posY) {
    _pos.x = posX;
    _pos.y = posY;
  }

  /**
   * The overall scale is twice the depth, so SkyHandler's 0.8 to 0.5 range gives scales from 1.6
   * down to 1.0.
   */
  public void setDepth (double dpthVal) {
    _depthVal = dpthVal;
    double scl = _depthVal * 2;
    setScaleX(scl);
    setScaleY(scl);
  }

  public void setTouchActive (boolean boo) {
    _touchHandler.setActive(boo);
  }

  public void resetBurst () {
    _burstCounter.reset();
    // Progress 0 restores every node's rest offset and scale before the unit is pooled.
    setBurstProg(0);
    _isBursting = false;
  }

  public boolean burstComplete () {
    return _burstCounter.getIsComplete();
  }

  public void setSoundDampen (double val) {
    _soundDampen = val;
  }
}
