/*
 * Drives an inflatable nose: it poses a Nose_PointVersion form in 3D beside two alignment points,
 * turns held touches into an inflate state, and reports when inflation crosses its midpoint.
 * initializeNoseHandler builds a set of guide points on a shared anchor and a touch handler whose
 * hit test ignores the letter face. Each frame, step moves a bounce counter toward 1 or 0 and
 * fires the callback on midpoint crossings. updateRender then locates every guide point under a
 * rotated transform, draws or clears the emergence mask, and passes pose, emerge and inflate
 * values to the form. setEmerge supplies the emerge progress that updateRender reads.
 */
package com.melneria.metamorphabet.mirror.Letters.N;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.MaskBridge;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.counters.BounceCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;
import com.melneria.metamorphabet.mirror.util.touch.touchDepthHandlers.TouchDepthHandler;

public class NoseHandler {

  /**
   * tipTouchTarget is placed with this value plus 10 as its first offset from the anchor.
   */
  private static final double tipTouchTargetRad = 100.0;
  /**
   * Progress runs toward 1 while touched and toward 0 otherwise; its 0.5 crossings drive the
   * callback and its value shapes the bulb.
   */
  private BounceCounter _inflateCounter;
  Nose_PointVersion _form;
  private DisplayObject _letterFace;
  /**
   * Parent of every guide point; setEmerge rewrites its x, and updateRender locates it each frame.
   */
  ThreeDeePoint _anchorPoint;
  ThreeDeePoint tipTouchTarget;
  ThreeDeePoint matrixGuidePoint_y;
  ThreeDeePoint matrixGuidePoint_z;
  ThreeDeePoint lookTargetPoint;
  private ThreeDeePoint maskGuidePoint;
  private ThreeDeePoint _baseAlignmentPoint, _topAlignmentPoint;
  /**
   * Read by index 0 to 3 in updateRender, so the list needs at least four points; 0 and 1 also set
   * the vertical squish.
   */
  CustomArray<ThreeDeePoint> _maskBasePoints;
  /**
   * True while emerge progress is below 1, selecting mask drawing over mask clearing.
   */
  private boolean _drawMask;
  Shape _noseMask;
  private boolean _isInflating;
    /**
     * Receives +1 or -1 through addInt, then is invoked and cleared once per crossing.
     */
    Invoker _onNoseInflate;
  private TouchHandler _touchHandler;
    /**
     * Last emerge progress; updateRender eases it again before passing it to the form.
     */
    private double _prog;

  public NoseHandler() {
  }

  public NoseHandler(DisplayObject touchSpace, ThreeDeePoint btmAlignmentPoint, ThreeDeePoint topAlignmentPoint, double yOffset, Palette nosePal, CustomArray<ThreeDeePoint> maskBasePoints, Invoker onNoseInflate, DisplayObject letterFace) {
    // A subclass constructor skips initialization here, leaving initializeNoseHandler to be called
    // directly.
    if (getClass() == NoseHandler.class) {
      initializeNoseHandler(touchSpace, btmAlignmentPoint, topAlignmentPoint, yOffset, nosePal, maskBasePoints, onNoseInflate, letterFace);
    }
  }

  /**
   * Must run before step, updateRender or any other accessor, since they all read fields set here.
   */
  protected void initializeNoseHandler(DisplayObject touchSpace, ThreeDeePoint btmAlignmentPoint, ThreeDeePoint topAlignmentPoint, double yOffset, Palette nosePal, CustomArray<ThreeDeePoint> maskBasePoints, Invoker onNoseInflate, DisplayObject letterFace) {

    _maskBasePoints = maskBasePoints;
      _baseAlignmentPoint = btmAlignmentPoint;
    _topAlignmentPoint = topAlignmentPoint;
    _onNoseInflate = onNoseInflate;
    _form = new Nose_PointVersion(nosePal, 150.0);

    // The anchor is built on the bottom alignment point with x 0, y the given offset and z 150; x
    // stays 0 until setEmerge moves it.
    _anchorPoint = new ThreeDeePoint(btmAlignmentPoint);
    _anchorPoint.x = 0;
    _anchorPoint.y = yOffset;
    _anchorPoint.z = 150.0;
    tipTouchTarget = new ThreeDeePoint(_anchorPoint, tipTouchTargetRad + 10.0, 0.0, -90.0);
    // updateRender measures these guide points' projected offsets from the anchor to recover the
    // form's screen rotation and blend inputs.
    matrixGuidePoint_y = new ThreeDeePoint(_anchorPoint, 0.0, 1.0);
    matrixGuidePoint_z = new ThreeDeePoint(_anchorPoint, 0.0, 0.0, 1.0);
    _noseMask = new Shape();
    maskGuidePoint = new ThreeDeePoint(_anchorPoint, 1.0);
    lookTargetPoint = new ThreeDeePoint(_anchorPoint, 200.0, 0.0, -50.0);

    _inflateCounter = new BounceCounter(0.08, 0.75);

      TouchInterface noseTouchInterface = new TouchInterface(new Invoker(this, "hitTestNose", false, 3), TouchDepthHandler.displayDepth, _form);
    _letterFace = letterFace;
      // Hit testing goes through hitTestNose against the form; begin and end events go to
      // onTouchBegin and onTouchEnd.
      _touchHandler = new TouchHandler(touchSpace, noseTouchInterface, new Invoker(this, "onTouchBegin", false, 1), new Invoker(this, "onTouchEnd", false, 1));
    _touchHandler.setReserve(false);
    _touchHandler.setPickup(false);
      _touchHandler.setSticky(true);

  }

    // Touches on the letter face itself do not count as touching the nose.
    private boolean hitTestNose(double tx, double ty, boolean shapeFlag) {
        return (!_letterFace.hitTestPoint(tx, ty, shapeFlag) && _form.hitTestPoint(tx, ty, shapeFlag));
    }
    public Shape getOuterShape() {
        return _form.getOuterShape();
    }

  /**
   * Only sets the flag; the counter starts moving on the next step call.
   */
  private void onTouchBegin(TouchTracker touch) {
    _isInflating = true;
    Globals.fireSound("nose.inflate");


  }
  /**
   * The deflate sound needs a prior begin, so an end with no active inflation stays silent.
   */
  private void onTouchEnd(TouchTracker touch) {
      if (_isInflating) {
          Globals.fireSound("nose.deflate");
      }
    _isInflating = false;
  }

    public DisplayObject getForm() {
        return _form;
    }
    public DisplayObject getMask() {
        return _noseMask;
    }

    /**
     * The anchor sits at (1 - easeOut(prog)) * -170, so it reaches x 0 once the eased value hits
     * 1.
     */
    public void setEmerge(double prog) {
        _anchorPoint.x = (1 - Curves.easeOut(prog)) * -170.0;
        _drawMask = prog < 1;
        _prog = prog;
    }
    public void step(ThreeDeeTransform trans) {
        if (_isInflating) {
        }

        // The spring constant is forced to 0.02 on every step, overriding the value the counter
        // was built with.
        _inflateCounter.setSpringK(0.02);
        double prevProg = _inflateCounter.getProg();
        _inflateCounter.stepToTarget((_isInflating) ? 1.0 : 0.0);

        // While inflating, the step on which the counter rises past 0.5 sends +1 to the callback.
        // After release, the step on which it falls back past 0.5 sends -1.
        if (_isInflating && prevProg < 0.5 && _inflateCounter.getProg() >= 0.5) {
            _onNoseInflate.addInt(1);
            _onNoseInflate.invokeAndClear();
        }
        else if (!_isInflating && prevProg > 0.5 && _inflateCounter.getProg() <= 0.5) {
            // A release before the counter reached 0.5 sends nothing, because prevProg is not
            // above 0.5.
            _onNoseInflate.addInt(-1);
            _onNoseInflate.invokeAndClear();
        }
    }
    public void updateRender(ThreeDeeTransform trans, Shape traceClip) {
        // Rotate so the nose faces along the line between the alignment points.
        ThreeDeeTransform roteTrans = trans.cloneThis();
        // atan2 gives the alignment line's heading in the x-z plane; if the points differ only in
        // z (dx 0, dz > 0), the heading is π/2 and the inserted rotation is 0.
        roteTrans.insertRotation(Globals.roteY(Math.atan2(_topAlignmentPoint.z - _baseAlignmentPoint.z, _topAlignmentPoint.x - _baseAlignmentPoint.x) - (Math.PI / 2.0)));
        // Every guide point is located before the mask and pose math below, which reads their
        // projected vx and vy.
        _anchorPoint.customLocate(roteTrans);
        matrixGuidePoint_y.customLocate(roteTrans);
        matrixGuidePoint_z.customLocate(roteTrans);
        lookTargetPoint.customLocate(roteTrans);
        tipTouchTarget.customLocate(roteTrans);
        maskGuidePoint.customLocate(roteTrans);

        if (_drawMask) {
            _noseMask.setVisible(true);
            MaskBridge.setTextureMask(_form, _noseMask);
            // The mask's far edge is base points 1, 2 and 3 pushed 120 units along the angle
            // between the projected mask guide and anchor.
            double maskAngle = Globals.getAngleBetweenPoints(maskGuidePoint.vPoint(), _anchorPoint.vPoint());
            double maskExt = 120.0;
            CGPoint offset = Point2d.getTempPoint(Math.cos(maskAngle) * maskExt, Math.sin(maskAngle) * maskExt);
            Graphics g = _noseMask.graphics;
            g.clear();
            g.beginFill(0xffffff);
            // A six-point polygon: 3, 0 and 1, then shifted copies of 1, 2 and 3.
            g.moveTo(_maskBasePoints.get(3).vx, _maskBasePoints.get(3).vy);
            g.lineTo(_maskBasePoints.get(0).vx, _maskBasePoints.get(0).vy);
            g.lineTo(_maskBasePoints.get(1).vx, _maskBasePoints.get(1).vy);
            g.lineTo(_maskBasePoints.get(1).vx + offset.x, _maskBasePoints.get(1).vy + offset.y);
            g.lineTo(_maskBasePoints.get(2).vx + offset.x, _maskBasePoints.get(2).vy + offset.y);
            g.lineTo(_maskBasePoints.get(3).vx + offset.x, _maskBasePoints.get(3).vy + offset.y);
        }
        else {
            // Once emergence reaches 1, the mask is hidden and detached from the form.
            _noseMask.setVisible(false);
            MaskBridge.clearMask(_form);
        }


        CGPoint zOffset = Point2d.getTempPoint(matrixGuidePoint_z.vx - _anchorPoint.vx, matrixGuidePoint_z.vy - _anchorPoint.vy);
        CGPoint yOffset = Point2d.getTempPoint(matrixGuidePoint_y.vx - _anchorPoint.vx, matrixGuidePoint_y.vy - _anchorPoint.vy);
        // roteAng turns the projected z offset's angle to π/2; the y offset is turned by the same
        // amount.
        double roteAng = -Point2d.getAngle(zOffset) + (Math.PI / 2.0);
        // acos of the turned y offset's x over anchor depth; Math.acos yields NaN for ratios
        // outside -1 to 1.
        double roteZ = Math.acos(Point2d.rotate(yOffset, roteAng).x / _anchorPoint.depth);
        // Its y component becomes the xFactor that the form uses for its second blend axis.
        CGPoint xOffset = Point2d.rotate(Point2d.getTempPoint(matrixGuidePoint_y.vx - _anchorPoint.vx, matrixGuidePoint_y.vy - _anchorPoint.vy), roteAng);
        double inflateVal = Curves.scurve(_inflateCounter.getProg());
        double emergeProg = Curves.easeOut(_prog);
        _form.render(roteZ, xOffset.y, emergeProg, inflateVal);

        // Vertical squish from the ratio of projected to actual mask base length.
        ThreeDeePoint maskPtA = _maskBasePoints.get(0);
        ThreeDeePoint maskPtB = _maskBasePoints.get(1);
        double vDist = Point2d.distanceBetween(maskPtA.vPoint(), maskPtB.vPoint());
        double pDist = Point3d.distBetween(maskPtA.pPoint(), maskPtB.pPoint());
        // Projected length over 3D length, e.g. 50 over 100 gives a vertical scale of 0.5.
        double squish = vDist / pDist;

        _form.setX(_anchorPoint.vx);
        _form.setY(_anchorPoint.vy);
        _form.setScaleY(squish);
        _form.setScaleX(_anchorPoint.depth);
        double rote = Point2d.getAngle(Point2d.subtract(matrixGuidePoint_z.vPoint(), _anchorPoint.vPoint()));
        // Radians to degrees plus 90, e.g. an angle of π/2 gives 180.
        _form.setRotation((rote / Math.PI) * 180.0 + 90.0);

        // The bulb is drawn in a separate outer shape, so it is matched to the form after the form
        // is posed.
        ShortCuts.matchClips(_form.getOuterShape(), _form);

    }
    /**
     * A new vector from the look target's 3D coordinates on every call.
     */
    public Vector3D getLookCoords() {
        return new Vector3D(lookTargetPoint.px, lookTargetPoint.py, lookTargetPoint.pz);
    }
    public void setTouchActive(boolean boo) {
        _touchHandler.setActive(boo);
    }

    public boolean isInflating() {
        return _isInflating;
    }

}
