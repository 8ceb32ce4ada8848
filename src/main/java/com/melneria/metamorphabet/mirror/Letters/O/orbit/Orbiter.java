/*
 * Drives one planet in an orbit display. It copies the PlanetModel's position onto the PlanetForm
 * each step, lets the user drag the planet through a TouchHandler, grows it in with a
 * BounceCounter, and draws a flat shadow disc, an optional ring of path dots and a shadow cast
 * onto the form by another circle. Per frame, step(trans) syncs the model and form, and the render
 * methods then place and draw them. updateRenderPathDots reads the dot list that only
 * generatePathDots builds.
 */
package com.melneria.metamorphabet.mirror.Letters.O.orbit;

import com.melneria.metamorphabet.custom.BoolArray;
import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.Letters.O.orbit.render.PlanetForm;
import com.melneria.metamorphabet.mirror.Letters.O.orbit.system.PlanetModel;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeUtil;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.Maths;
import com.melneria.metamorphabet.mirror.util.counters.BounceCounter;
import com.melneria.metamorphabet.mirror.util.point2d.PointPair;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class Orbiter {
  
  private TouchHandler _touchHandler;
  
  static final int NUM_SHADOW_PTS = 36;
  
  boolean _hasDots;
  private double _dotStretchFrac;
  DepthContainer _container;
  CustomArray<ThreeDeeCircle> pathDots;
  private FloatArray _dotRads;
  private double pathFade;
  
  ThreeDeeDisc _shadow;
  PointSet _projectedShadowPoints;
  
  PlanetForm _form;
  private double _formRadius;
  PlanetModel _model;
  ThreeDeeTransform _currTrans;
  Point3d dragOffset;
  BounceCounter _growCounter;
  double _currGrowProg;
  
  private ThreeDeeTransform _shadeTransform;
  private ThreeDeePoint _systemAnchor;
  private double _dotAlpha;
  private double _shadowZ;
  private Invoker _onTouchCallback;
  
  public Orbiter() {}
  
  public Orbiter(DisplayObject touchSpace, ThreeDeePoint systemAnchor, PlanetModel model, PlanetForm form, double shadowZ, Invoker onTouchCallback) {
    // Only an exact Orbiter runs the setup here. A subclass gets no initialization from this
    // constructor and has to call initializeOrbiter itself.
    if (getClass() == Orbiter.class) {
      initializeOrbiter(touchSpace, systemAnchor, model, form, shadowZ, onTouchCallback);
    }
  }
  
  protected void initializeOrbiter(DisplayObject touchSpace, ThreeDeePoint systemAnchor, PlanetModel model, PlanetForm form, double shadowZ, Invoker onTouchCallback) {
    _model = model;
    _form = form;
    _shadowZ = shadowZ;
    _onTouchCallback = onTouchCallback;
    // The two private drag handlers are referenced only through these name strings, with one
    // argument each. Renaming either method means changing the string here too.
    _touchHandler = new TouchHandler(touchSpace, TouchInterface.fromDispObj(_form), new Invoker(this, "onDragBegin", false, 1), new Invoker(this, "onDragEnd", false, 1));

    _systemAnchor = systemAnchor;
    
    _currTrans = new ThreeDeeTransform();
    // The flat shadow disc starts at two thirds of the model radius, so a radius of 30 gives 20.
    // setShadowRad can change it later.
    _shadow = new ThreeDeeDisc(systemAnchor, (model.radius * 2.0 / 3.0), Globals.axisZ(-1));

    _shadow.oneSided = true;
    
    _projectedShadowPoints = PointSet.make(NUM_SHADOW_PTS);

    _growCounter = new BounceCounter(1.0 / 100, 0.9);
    // Growth starts at 0. setGrowth only acts on a change above 0.001, so the form radius stays
    // unset until the counter moves or forceGrowth is called.
    _currGrowProg = 0.0;
  }
  
  public PlanetForm getForm() { return _form; }
  public ThreeDeeDisc getShadow() { return _shadow; }
  
  private void onDragBegin(TouchTracker touch) {
    // A touch that starts while the model is in free fall is ignored. dragOffset then stays null,
    // and step() does no dragging.
    if (!_model.inFreeFall()) {
    // The offset is the touch point minus the form's own screen anchor, both mapped into
    // transformed space. Keeping it lets the planet sit under the finger where it was grabbed
    // instead of jumping its centre to the touch.
    dragOffset = Point3d.match(dragOffset, Point3d.subtract(ThreeDeeUtil.translateScreenCoordsToTransformedSpace(touch.getCoords(), _systemAnchor, _form.anchorPoint, _currTrans), ThreeDeeUtil.translateScreenCoordsToTransformedSpace (_form.anchorPoint.vPoint(), _systemAnchor, _form.anchorPoint, _currTrans)));
    _model.setDrag(true);

    _onTouchCallback.addBool(true);
    _onTouchCallback.invokeAndClear();
    }
  }
  private void onDragEnd(TouchTracker touch) {
    // This runs even when onDragBegin ignored the touch, so the model's drag flag and the callback
    // are always reset to false on release.
    dragOffset = null;
    _model.setDrag(false);
    _onTouchCallback.addBool(false);
    _onTouchCallback.invokeAndClear();
  }
  
  public void forceGrowth(double prog) {
    // Setting the counter as well as the growth keeps the next step() from pulling the radius back
    // to the counter's old progress.
    _growCounter.setProg(prog);
    setGrowth(prog);
  }
  
  public void step(ThreeDeeTransform trans) {
    
    Vector3D modelPos = _model.getPosVector();
    // The anchor is synced before the drag test so the drag math below uses this frame's model
    // position.
    _form.anchorPoint.setCoords(modelPos.x, modelPos.y, modelPos.z);
    
    _currTrans.matchTransform(trans);
    if (_touchHandler.isEngaged() && dragOffset != null) {
      // The grab offset shrinks by 10% per step, so the planet eases toward the finger. After 10
      // steps about 35% of the offset is left (0.9^10 ≈ 0.35).
      dragOffset = Point3d.match(dragOffset, Point3d.scale(dragOffset, 0.9));
      _model.dragToPoint(Point3d.subtract(ThreeDeeUtil.translateScreenCoordsToTransformedSpace(_touchHandler.getCoords(), _systemAnchor, _form.anchorPoint, trans), dragOffset));
      
      // The position is read again after dragToPoint so the form shows the dragged position in the
      // same frame.
      Vector3D pos = _model.getPosVector();
      _form.anchorPoint.setCoords(pos.x, pos.y, pos.z);
    }
    
    _form.setSpin(_model.getSpin());
    
    // The counter is always stepped toward 1, so growth heads to full size and the form radius
    // heads to the model radius.
    _growCounter.stepToTarget(1.0);
    setGrowth(_growCounter.getProg());
    
  }
  
  public double getFormRadius() {
    return _formRadius;
  }
  
  private void setGrowth(double prog) {
    // Changes of 0.001 or less are skipped, which saves resizing the form and every dot on each
    // frame once growth has settled.
    if (Math.abs(_currGrowProg - prog) > 0.001) {
      _currGrowProg = prog;
      _formRadius = _model.radius * _currGrowProg;
      _form.setRadius(_formRadius);

      if (_hasDots) {
        int i = 0;
        ThreeDeeCircle dot;
        int dotCount = pathDots.getLength();
        for (int dotIdx = 0; dotIdx < dotCount; dotIdx++) {
          dot = pathDots.get(dotIdx);
          // Each dot keeps the random base radius from generatePathDots, scaled by the same growth
          // progress as the planet.
          dot.setRadius(_dotRads.get(i) * _currGrowProg);
          i++;
        }
      }
    }
  }
  
  public void updateRender(ThreeDeeTransform trans, int shadowColr, double angleToSun) {
    _form.customLocate(trans);
    _form.customRender(trans, angleToSun);
    
    _shadow.setAX(_form.getAX());
    _shadow.setAY(_form.getAY());
    // The shadow follows the form's x and y but keeps the fixed z given at construction, so it
    // stays on one plane below the planet.
    _shadow.setAZ(_shadowZ);

    _shadow.setColor(shadowColr);
    _shadow.customLocate(trans);
    _shadow.customRender(trans);
  }
  
  public void generatePathDots(ThreeDeePoint systemPt, DepthContainer container, double baseDotSize, double dotDensity, double stretchAngle) {
    _hasDots = true;
    _container = container;
    _dotStretchFrac = stretchAngle;
    
    _dotRads = new FloatArray();
    pathDots = new CustomArray<ThreeDeeCircle>();
    double orbitR = _model.getOrbitRad();
    // The dot count covers the orbit's circumference minus one planet radius. With orbit radius
    // 100, radius 20 and density 0.1, that is ceil((628.3 − 20) × 0.1) = ceil(60.83) = 61 dots.
    int numDots = Globals.ceil((Math.PI * orbitR * 2.0 - _model.radius) * dotDensity);
    // Quarter circle resolution applies only while these dots are built. It is put back to 1.0
    // afterwards so other circles are unaffected.
    Graphics.setDefaultCircleResolution(1.0 / 4);
    for (int n = 0; n < numDots; n++) {
      // Each radius is random, between the base size and 1.25 times the base size.
      double rad = (baseDotSize + Math.random() * (baseDotSize / 4.0));
      _dotRads.push(rad);
      int colr = 0xffffff;
      ThreeDeeCircle dot = new ThreeDeeCircle(systemPt, rad);
      dot.setColor(colr);
      pathDots.push(dot);
    }
    Graphics.setDefaultCircleResolution(1.0);
    
    // With pathFade at 0 the dots stay hidden until stepPathFade raises it.
    pathFade = 0.0;
  }
  
  public void updateRenderPathDots(ThreeDeeTransform trans, double fadeFrac) {
    // When the combined fade is below 0.01, every dot is hidden and the layout work is skipped.
    if (pathFade * fadeFrac < 1.0 / 100) {
      int dotCount = pathDots.getLength();
      ThreeDeeCircle dot;
      for (int dotIdx = 0; dotIdx < dotCount; dotIdx++) {
        dot = pathDots.get(dotIdx);
        dot.setVisible(false);
      }
      return;
    }
    int numDots = pathDots.getLength();

    double orbitR = _model.getOrbitRad();
    // initAngle is the planet's angular half-width, its radius over the orbit radius, which leaves
    // a gap in the ring around the planet. With form radius 10, orbit radius 100 and 61 dots, the
    // range is 2π − 0.2 ≈ 6.083. Adding half a step (≈ 0.0499) moves the start to ≈ 0.1499, so the
    // dots sit centred in the range.
    double initAngle = getFormRadius() / orbitR; //first dot is placed here
    double angleRange = Math.PI * 2  - (initAngle * 2);
    initAngle += ((angleRange / numDots) / 2);
    
    Point3d orbitGuidePos = _model.getOrbitGuidePos();
    Point3d actualPos = _model.getPos();
      
    Point3d offset = Point3d.subtract(actualPos, orbitGuidePos);
    Point3d axisOffset = _model.getOrbitCenter();

    // Dot angles are measured from the guide position's angle about the orbit centre, so the gap
    // follows the planet's nominal place in the orbit.
    double orbitAng = Math.atan2(orbitGuidePos.y - axisOffset.y, orbitGuidePos.x - axisOffset.x);
    ThreeDeeCircle dot;
    double ang;
    int i;

    // This is the number of dots at each end of the ring that bend toward the planet's actual
    // position.
    double offsetRange = _dotStretchFrac * numDots; //how many dots are involved in the offset
    double rawOffsetFrac, offsetFrac;
    
    boolean hasTilt = _model.hasTilt();
    if (hasTilt) {
      Globals.tempThreeDeeTransform.reset();
      _model.configTiltTransform(Globals.tempThreeDeeTransform);
    }
    // The tilt branch replaces this temp point with the transform's result. The flat branch writes
    // into it in place.
    Point3d baseOrbitCoords = Point3d.getTempPoint();

    for (int n = 0; n < numDots; n++) {
      ang = orbitAng + initAngle + (((double)n) / numDots) * angleRange;
      dot = pathDots.get(n);

      // The value is 1 at either end of the ring and drops to 0 at offsetRange dots in. With 60
      // dots and a stretch of 0.1, offsetRange is 6: dot 0 gives (30 − 24) / 6 = 1, and dot 27
      // gives a negative raw value before Globals.zeroToOne.
      rawOffsetFrac = Globals.zeroToOne((Math.abs(n - numDots / 2.0) - (numDots / 2.0 - offsetRange)) / offsetRange);
      offsetFrac = Curves.easeIn(rawOffsetFrac);
      
      if (hasTilt) {
        baseOrbitCoords = Globals.tempThreeDeeTransform.getValuesAsPoint(Math.cos(ang) * orbitR, Math.sin(ang) * orbitR, 0.0);
      } else {
        baseOrbitCoords.x = Math.cos(ang) * orbitR;
        baseOrbitCoords.y = Math.sin(ang) * orbitR;
        baseOrbitCoords.z = 0.0;
      }

      // Each dot sits at its circle point, plus the planet's drift from the guide scaled by the
      // eased fraction, plus the orbit centre.
      dot.setAX(baseOrbitCoords.x + offset.x * offsetFrac + axisOffset.x);
      dot.setAY(baseOrbitCoords.y + offset.y * offsetFrac + axisOffset.y);
      dot.setAZ(baseOrbitCoords.z + offset.z * offsetFrac + axisOffset.z);
    }

    i = 0;
    int dotCount = pathDots.getLength();
    for (int dotIdx = 0; dotIdx < dotCount; dotIdx++) {
      dot = pathDots.get(dotIdx);
      dot.customLocate(trans);
      dot.setVisible(true);
      dot.customRender(trans);
      // The alpha is the same product that was tested at the top, so a dot fades out smoothly
      // before it is hidden.
      dot.alpha = (pathFade * fadeFrac);
      i++;
    }
  }
  
  /**
   * Dots are added to or removed from the depth container, while the form and the shadow only
   * toggle visibility.
   */
  public void setViz(boolean boo) {
    _form.setVisible(boo);
    _shadow.setVisible(boo);
    
    if (_hasDots) {
      ThreeDeeCircle dot;
      int dotCount = pathDots.getLength();
      for (int dotIdx = 0; dotIdx < dotCount; dotIdx++) {
        dot = pathDots.get(dotIdx);
        if (boo) {
          _container.addPart(dot);
        } else {
          _container.removePart(dot);
        }
      }
    }
  }
  
  public double getOrbitAngleDragOffset() {
    // The angle between the actual and the nominal orbit position is reported only while a touch
    // is engaged. Otherwise it is 0.
    return _touchHandler.isEngaged() ? Globals.getAngleDiff(_model.getActualAngle(), _model.getOrbitAngle()) : 0.0;
  }
  
  public boolean isDragging() {
    return _touchHandler.isEngaged();
  }
  
  public void stepPathFade(double val) {
    // The fade rises fast and falls slowly. Going from 0 toward 1 gives 0.25 in one step, and
    // going from 1 toward 0 gives 0.9.
    pathFade = (val > pathFade) ? (pathFade * 3.0 + val) / 4 : (pathFade * 9.0 + val) / 10;
  }
  
  public double getPathFade() { return pathFade; }
  
  public PlanetModel getModel() { return _model; }
  
  public CGPoint getTouchCoords() { return _touchHandler.getCoords(); }
  
  public double getTimeOffsetVelFrac() { return _model.getTimeOffsetVelFrac(); }
  
  public void setTouchActive(boolean boo) { _touchHandler.setActive(boo); }
  
  public void setRad(double r) {
    _model.setRadius(r);
    // Unlike setGrowth, this applies the new radius at once with the current progress, with no
    // change threshold.
    _formRadius = _currGrowProg * r;
    _form.setRadius(_formRadius);
  }

  public void setShadowRad(double r) { _shadow.r = r; }
  
  /**
   * The occluding circle has radius `radius` and is centred at (relHDist, relVDist) in the form's
   * y–z plane. Its outline is lifted onto the near hemisphere (negative x) and clipped at the
   * anchor's screen y.
   */
  public void renderProjectedShadow(double relHDist, double relVDist, double radius, ThreeDeeTransform trans) {
    double d = Globals.pyt(relHDist, relVDist);
    double formRad = getFormRadius();
    // Case A is the occluder lying wholly inside the form's disc. Case B is the form lying wholly
    // inside the occluder, which shades the whole form and returns early.
    boolean totalOverlapA = formRad > radius + d;
    boolean totalOverlapB = radius > formRad + d;
    
    CustomArray<ThreeDeePoint> allThreeDeePoints = new CustomArray<ThreeDeePoint>();
    int n;

    if (totalOverlapA) {
      // In case A all 36 points lie on the occluder's circle, lifted onto the sphere.
      for (int k = 0; k < NUM_SHADOW_PTS; k++) {
        double frac = k / (double)NUM_SHADOW_PTS;
        double ang = frac * Math.PI * 2;
        ThreeDeePoint workPt = new ThreeDeePoint(_form.anchorPoint);
        
        workPt.y = Math.cos(ang) * radius + relHDist;
        workPt.z = Math.sin(ang) * radius + relVDist;
        double dFromCenter = Globals.pyt(workPt.y, workPt.z);
        
        workPt.x = -Math.sqrt(Math.pow(formRad, 2.0) - dFromCenter * dFromCenter);
        workPt.customLocate(trans);
        allThreeDeePoints.push(workPt);
      }
    } else {
      if (totalOverlapB) {
        _form.setTotalShadowOverlap();
        return;
      }
      
      PointPair intPts = Maths.getIntersectionBetweenCircles(0, 0, formRad, relHDist, relVDist, radius);
      CGPoint intPtA = intPts.pointA;
      CGPoint intPtB = intPts.pointB;

      // These are the angles of the two intersection points around the occluder's centre. The
      // difference is wrapped into [0, 2π), the arc of the occluder that lies over the form.
      double intAngleA = Math.atan2(intPtA.y - relVDist, intPtA.x - relHDist);
      double intAngleB = Math.atan2(intPtB.y - relVDist, intPtB.x - relHDist);
      double diff = intAngleB - intAngleA;

      while (diff < 0) { diff += Math.PI * 2; }

      // Arc points are the arc's share of the 36. An arc of π/2 gives 9. Fewer than 2 become 0,
      // because frac below divides by numArcPts − 1.
      int numArcPts = Globals.ceil(NUM_SHADOW_PTS * (diff) / (Math.PI * 2));
      if (numArcPts < 2) {
        numArcPts = 0;
      }
      
      double frac, ang;
      ThreeDeePoint workPt;
      for (n = 0; n < numArcPts; n++) {
        frac = n / (double)(numArcPts - 1);
        ang = intAngleA + diff * frac;
        workPt = new ThreeDeePoint(_form.anchorPoint);
        setSurfaceCoords(workPt, ang, relHDist, relVDist, radius, formRad);
        workPt.customLocate(trans);
        allThreeDeePoints.push(workPt);
      }

      // The rest of the 36 points run along the form's rim between the intersections. The (n + 1)
      // / (numSidePts + 1) spacing leaves out both ends, so the intersection points are not
      // repeated. The arc and side counts always add up to NUM_SHADOW_PTS, which the clipping loop
      // relies on.
      int numSidePts = NUM_SHADOW_PTS - numArcPts;
      double intSideAngleA = Math.atan2(intPtA.y, intPtA.x);
      double intSideAngleB = Math.atan2(intPtB.y, intPtB.x);
      double sideDiff = intSideAngleA - intSideAngleB;

      while (sideDiff < 0) { sideDiff += Math.PI * 2; }

      for (n = 0; n < numSidePts; n++) {
        frac = (n + 1) / (double)(numSidePts + 1);
        ang = intSideAngleB + sideDiff * frac;
        workPt = new ThreeDeePoint(_form.anchorPoint);
        workPt.x = 2.0;
        workPt.y = Math.cos(ang) * formRad;
        workPt.z = Math.sin(ang) * formRad;
        workPt.customLocate(trans);
        allThreeDeePoints.push(workPt);
      }
    }

    CustomArray<ThreeDeePoint> finalPts = new CustomArray<ThreeDeePoint>();
    
    double aPy = _form.anchorPoint.py;

    BoolArray breakFlags = new BoolArray();
    
    ThreeDeePoint intPt;
    double radPow, dPow;
    ThreeDeePoint pt3d, nextPt;
    // Points above the anchor's screen y (py < aPy) are kept. Wherever an edge crosses that line,
    // an interpolated point is inserted and flagged as a break.
    for (n = 0; n < NUM_SHADOW_PTS; n++) {
      pt3d = allThreeDeePoints.get(n);
      nextPt = allThreeDeePoints.get((n + 1) % NUM_SHADOW_PTS);
      if (pt3d.py < aPy) {
        finalPts.push(pt3d);
        breakFlags.push(false);
      }
      if ((pt3d.py - aPy) * (nextPt.py - aPy) < 0) {
        intPt = new ThreeDeePoint(_form.anchorPoint);
        double frac = (aPy - pt3d.py) / (nextPt.py - pt3d.py);
       
        intPt.y = pt3d.y * (1.0 - frac) + nextPt.y * frac;
        intPt.z = pt3d.z * (1.0 - frac) + nextPt.z * frac;
        
        double dFromCenter = Globals.pyt(intPt.y, intPt.z);
        radPow = formRad * formRad;
        dPow = dFromCenter * dFromCenter;
        // The crossing point is lifted onto the sphere, or put at x = 0 when it falls outside the
        // form's radius.
        intPt.x = radPow > dPow ? -Math.sqrt(radPow - dPow) : 0;
        intPt.customLocate(trans);
        finalPts.push(intPt);
        breakFlags.push(true);
      }
    }
    
    PointArray drawPts = new PointArray();
    int ll = finalPts.getLength();
    CGPoint vizCenter = _form.anchorPoint.vPoint();
    // The screen radius of the form is its depth scale times its radius, matching the circle the
    // form is drawn with.
    double vizR = _form.anchorPoint.depth * formRad;
    
    boolean isBreakA, isBreakB;

    int i;
    for (n = 0; n < ll; n++) {
      int p = (n + 1) % ll;
      pt3d = finalPts.get(n);
      isBreakA = breakFlags.get(n);
      isBreakB = breakFlags.get(p);
      
      // Between two break points the outline follows the form's screen circle instead of a
      // straight chord. A half turn gives ceil(0.5 × 35) + 1 = 19 points.
      if (isBreakA && isBreakB) {
        nextPt = finalPts.get(p);
        double angA = Math.atan2(pt3d.vy - vizCenter.y, pt3d.vx - vizCenter.x);
        double angDiff = Math.atan2(nextPt.vy - vizCenter.y, nextPt.vx - vizCenter.x) - angA;
        while (angDiff < 0) angDiff += Math.PI * 2;
        int numRoundingPts = Globals.ceil(Math.abs(angDiff / (Math.PI * 2)) * (NUM_SHADOW_PTS - 1)) + 1;
        for (i = 0; i < numRoundingPts; i++) {
          double ang = angA + (i * angDiff) / (numRoundingPts - 1);
          drawPts.push(Point2d.getTempPoint(vizCenter.x + Math.cos(ang) * vizR, vizCenter.y + Math.sin(ang) * vizR));
        }
      } else {
        drawPts.push(pt3d.vPoint());
      }
    }

    // At least three points are needed to fill a shape.
    if (drawPts.length > 2) {
    
      _form.drawShadow(drawPts);
    
    }
    
  }
  
  /**
   * Puts a point of the occluder's circle onto the form's near hemisphere. A point outside the
   * form's radius makes Math.sqrt return NaN, and x is then set to 0.
   */
  private void setSurfaceCoords(ThreeDeePoint workPt, double ang, double relHDist, double relVDist, double radius, double formRad) {
    
    workPt.y = Math.cos(ang) * radius + relHDist;
    workPt.z = Math.sin(ang) * radius + relVDist;
    double dFromCenter = Globals.pyt(workPt.y, workPt.z);
    
    double wx = -Math.sqrt(Math.pow(formRad, 2.0) - dFromCenter * dFromCenter);
    if (Double.isNaN(wx)) {
      wx = 0;
    }
    workPt.x = wx;
    
  }
  
  /**
   * The shade transform is only stored and returned here.
   */
  public ThreeDeeTransform getShadeTransform() {
    return _shadeTransform;
  }
  public void setShadeTransform(ThreeDeeTransform value) {
    this._shadeTransform = value;
  }


}
