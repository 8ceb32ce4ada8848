/*
 * Wraps one paper page as a depth-sorted display item tied to one spoke of the wheel. Setup builds
 * the page and its chunks, colours the back light and the front half way between light and dark,
 * and routes touches through a handler whose hit test is gated by the spoke's tip angle. Presses
 * and releases go to one shared callback with this sequence, the touch and a flag. Each frame step
 * sets the sort depth from the spoke's base rotation, and customRender sets the page's facing and
 * redraws it through the given transform.
 */
package com.melneria.metamorphabet.mirror.Letters.P.paper;

import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointGroup;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class PaperSequence extends DepthContainer {

  private PaperPage paperPage;
  private PaperWheelSpoke _spokeModel;

  private TouchHandler _touchHandler;
  private TouchInterface _touchInterfaceProxy;

  private Invoker _onTouchCallback;

  IntArray _colors;

  public PaperSequence() {}

  public PaperSequence(ThreeDeePoint aPt, PaperWheelSpoke spokeModel, double totalW, int numSections, PointGroup leftSlicePts, PointGroup rightSlicePts, int numSlicesPerSection, Palette pal, Invoker onTouchCallback) {
    if (getClass() == PaperSequence.class) {
      initializePaperSequence(aPt, spokeModel, totalW, numSections, leftSlicePts, rightSlicePts, numSlicesPerSection, pal, onTouchCallback);
    }
  }

  protected void initializePaperSequence(ThreeDeePoint aPt, PaperWheelSpoke spokeModel, double totalW, int numSections, PointGroup leftSlicePts, PointGroup rightSlicePts, int numSlicesPerSection, Palette pal, Invoker onTouchCallback) {
    super.initializeDepthContainer();

    int backColr = pal.getColor("light");
    int frontColr = ColorTools.blend(backColr, pal.getColor("dark"), 0.5);

    _spokeModel = spokeModel;

    paperPage = new PaperPage(aPt, totalW, spokeModel, numSections, numSlicesPerSection);
    paperPage.configPageChunks(leftSlicePts, rightSlicePts);

    _colors = new IntArray(backColr, frontColr);
    paperPage.setColors(_colors.get(0), _colors.get(1));

    // Depth stays 0 until the first step sets it from the spoke's rotation.
    _depth = 0;

    _onTouchCallback = onTouchCallback;

    CustomArray<Shape> renderChunks = paperPage.getRenderChunks();
    // The proxy wraps the page's render chunks for hit testing and depth handling; the handler
    // below reuses its depth handler but puts hitTestForTouch in front of its hit test.
    _touchInterfaceProxy = TouchInterface.fromDisplayObjectSet(paperPage.getRenderChunks(), renderChunks.get(renderChunks.getLength() - 1));
    _touchHandler = new TouchHandler(this,
      new TouchInterface(new Invoker(this, "hitTestForTouch", false, 3), _touchInterfaceProxy.getDepthHandler(), _touchInterfaceProxy.getDepthHandlerArg()),
      new Invoker(this, "onTouch", false, 1),
      new Invoker(this, "onRelease", false, 1)
    );
    _touchHandler.setPickup(true);
  }


  public boolean hitTestForTouch(double px, double py, boolean boo) {
    // A page takes touches only while the sine of its spoke's tip angle is below 0.5: at angle 0
    // the sine is 0 and the chunks are tested, at pi/2 it is 1 and every touch misses.
    boolean isTouchable = (Math.sin(_spokeModel.getTipAngle()) < 0.5);
    if (isTouchable) {
      return _touchInterfaceProxy.hitTest(px, py, boo);
    }
    return false;
  }

  private void onTouch(TouchTracker touch) {
    // The callback gets this sequence, the touch, then true for a press.
    _onTouchCallback.addObj(this);
    _onTouchCallback.addObj(touch);
    _onTouchCallback.addBool(true);
    _onTouchCallback.invokeAndClear();
  }

  private void onRelease(TouchTracker touch) {
    // Same arguments as onTouch but with false, so the receiver tells a press from a release by
    // the flag alone.
    _onTouchCallback.addObj(this);
    _onTouchCallback.addObj(touch);
    _onTouchCallback.addBool(false);
    _onTouchCallback.invokeAndClear();
  }

  public void setTouchActive(boolean boo) {
    _touchHandler.setActive(boo, true);
  }

  public void step(ThreeDeeTransform trans) {
    double rote = _spokeModel.getBaseRote();
    // Depth is minus the sine of the base rotation, between -1 and 1; a rotation of pi/2 gives -1.
    _depth = (-Math.sin(rote));
  }

  public void customRender(ThreeDeeTransform trans) {
    // Facing is -1 while the sine of the base rotation is positive and 1 otherwise, so it takes
    // the same sign as the depth set in step, with a rotation of 0 giving 1.
    paperPage.setFacingDir((Math.sin(_spokeModel.getBaseRote()) > 0) ? -1 : 1);
    paperPage.updatePointsAndRender(trans);
  }

  public void addRenderParts(DepthContainer parentObj) {
    paperPage.addRenderParts(parentObj);
    CustomArray<ThreeDeePoint> chunkPoints = paperPage.getRenderChunkDepthPoints();
    CustomArray<ThreeDeePoint> chunkPointsCopy = chunkPoints.slice();
    chunkPointsCopy.sortOn("x", "NUMERIC");
    ThreeDeePoint point = chunkPointsCopy.get(0);
  }

  public void removeRenderParts(DepthContainer parentObj) {
    paperPage.removeRenderParts();
  }


  public boolean isBeingDragged() {
    // Reports whether the touch handler is currently engaged.
    return _touchHandler.isEngaged();
  }
}
