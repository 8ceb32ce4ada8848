/*
 * Draws an animated head on one finger of a Hand and keeps it following that finger. Setup works
 * on three Bezier groups: retracted, full and animated. A first blend mixes full into animated,
 * and a second mixes retracted into that result, so growth and animation are controlled by two
 * progress values. Subclasses then register static parts, wobble parts and bridges that draw from
 * the blended shapes. Each update() grows the head, plays the sound-driven animation, applies drag
 * through pivotHandler, and reads the finger's spine point and angle into positionAngle. It then
 * steps the wobble parts and renders the parts and the neck strip joining the head to the finger
 * skin.
 */
package com.melneria.metamorphabet.mirror.Letters.H.heads;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.TypedHash;
import com.melneria.metamorphabet.mirror.Letters.H.hand.Hand;
import com.melneria.metamorphabet.mirror.SoundEngine.instances.DiscreteInstance;
import com.melneria.metamorphabet.mirror.shared.util.blenders.BlendedVector;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierGroupBlended;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class AnimalHead extends Sprite
{
  /**
   * _animTilt is _maxAnimTilt scaled by animation progress and is added to the drawn angle only;
   * _growth is the last value given to setGrowth.
   */
  private double
    _animTilt,
    _growth,
    _maxAnimTilt;
  /**
   * hasAnimated is set when an animation starts, while _hasAnimated is set only when its sound
   * completes; redrawFlag makes render rebuild the part shapes.
   */
  private boolean
    _active,
    _isAnimating,
    _hasAnimated,
    redrawFlag,
    _isDraggingFromTouch,
    _isDraggingFromChild;
  private CGPoint
    _dragCoordsFromChild;
  /**
   * Finger spine point plus the finger angle with the pivot angle added; it is replaced on every
   * update, even while the head is inactive.
   */
  private PointAnglePair
    positionAngle;

  // various properties are accessed by subclasses
  private ProgCounter
    _growCounter;
  /**
   * Wobble parts are grown in setGrowth, stepped and updated every active frame, and returned as
   * the touch targets.
   */
  private CustomArray <WobblePartHandler>
    wobbleParts;
  /**
   * Static parts are the only shapes hitTestPoint checks, and they are positioned and redrawn in
   * render.
   */
  private CustomArray <StaticPartHandler>
    staticParts;
  /**
   * Bridges are keyed by name; drawBridge and drawPartBridge look them up by the same name.
   */
  private TypedHash <BridgeShape>
    _bridges;
  private Shape
    neckShape;
  private TouchHandler
    touchHandler;
  protected DiscreteInstance
    _animationSound;
  protected
    Hand _hand;
  protected int
    baseColor,
    _lightColor,
    _darkColor,
    _eyeColor,
    _teethInnerColor,
    _teethOuterColor,
    _fingerIndex;
  protected double
    _fingerSpineFrac,
    _leftSkinFrac,
    _rightSkinFrac;
  /**
   * All three groups are rotated and scaled in place during initialization, so the caller's group
   * objects change.
   */
  protected BezierGroup
    _bezierGroupFull, _bezierGroupRetracted, _bezierGroupAnimated;
  /**
   * The animation blend goes from full at 0 to animated at 1, and the outer blend goes from
   * retracted at 0 to that animation blend at 1.
   */
  protected BezierGroupBlended
    _bezierGroupAnimationBlend,
    _bezierGroupBlended;
  protected PivotPieceHandler
    pivotHandler;

  public boolean
    hasAnimated;

  /**
   * Leaves every field unset; the head needs initializeAnimalHead before setActive, update or
   * touch can be used.
   */
  public AnimalHead () {}

  public AnimalHead (double scl, Palette pal, Hand handRef, BezierGroup bezGroup, BezierGroup bezGroupRetracted, BezierGroup bezGroupAnimated, double baseTilt, double maxAnimTilt, int fingerIndx, double fingerSpineFrac, double leftSkinFrac, double rightSkinFrac)
  {
    // For a subclass instance this call is skipped, so the head is initialized only when the
    // subclass calls initializeAnimalHead itself.
    if (getClass () == AnimalHead.class)
       initializeAnimalHead (scl, pal, handRef, bezGroup, bezGroupRetracted, bezGroupAnimated, baseTilt, maxAnimTilt, fingerIndx, fingerSpineFrac, leftSkinFrac, rightSkinFrac);
  }

  protected void initializeAnimalHead (double scl, Palette pal, Hand handRef, BezierGroup bezGroup, BezierGroup bezGroupRetracted, BezierGroup bezGroupAnimated, double baseTilt, double maxAnimTilt, int fingerIndx, double fingerSpineFrac, double leftSkinFrac, double rightSkinFrac)
  {
    _animTilt = 0;
    _growth = 0;
    // Sprite initialization runs before addChild and the touch handler are used below.
    super.initializeSprite ();
    _hand = handRef;
    _bezierGroupFull = bezGroup;
    // Each group is rotated by baseTilt and then scaled by scl, so all three share one orientation
    // and size before they are blended.
    _bezierGroupFull.rotatePoints (baseTilt);
    _bezierGroupFull.scalePoints (scl);
    _bezierGroupRetracted = bezGroupRetracted;
    _bezierGroupRetracted.rotatePoints (baseTilt);
    _bezierGroupRetracted.scalePoints (scl);
    _bezierGroupAnimated = bezGroupAnimated;
    _bezierGroupAnimated.rotatePoints (baseTilt);
    _bezierGroupAnimated.scalePoints (scl);
    // Both blends start at 0, so the first drawn shape is the retracted one.
    _bezierGroupAnimationBlend = new BezierGroupBlended (_bezierGroupFull, _bezierGroupAnimated);
    _bezierGroupAnimationBlend.setProg (0);
    _bezierGroupBlended = new BezierGroupBlended (_bezierGroupRetracted, _bezierGroupAnimationBlend);
    _bezierGroupBlended.setProg (0);
    _maxAnimTilt = maxAnimTilt;
    _fingerIndex = fingerIndx;
    _fingerSpineFrac = fingerSpineFrac;
    _leftSkinFrac = leftSkinFrac;
    _rightSkinFrac = rightSkinFrac;
    baseColor = pal.getColor ("base");
    _lightColor = pal.getColor ("light");
    _darkColor = pal.getColor ("dark");
    _eyeColor = pal.getColor ("eye");
    _teethInnerColor = pal.getColor ("teeth.inner");
    _teethOuterColor = pal.getColor ("teeth.outer");

    neckShape = new Shape();
    addChild (neckShape);

    // The callbacks are given as method names, so renaming beginTouch or endTouch must be matched
    // in these strings.
    touchHandler = new TouchHandler (this, TouchInterface.fromDispObj (this), new Invoker (this, "beginTouch", false, 1), new Invoker (this, "endTouch", false, 1));

    wobbleParts = new CustomArray <> ();
    staticParts = new CustomArray <> ();
    _bridges = new TypedHash <> ();

    // Spring constant and drag come from overridable getters; the pivot is then bounded between
    // -60 and +90 degrees.
    pivotHandler = new PivotPieceHandler (getPivotSpringK (), getPivotSpringDrag (), Math.PI / 16);
    pivotHandler.setPivotBounds (-Math.PI / 3, Math.PI / 2.0);

    // Stepped once per active update until complete, and each step's eased progress becomes the
    // growth.
    _growCounter = new ProgCounter (30);

    // Runs after touchHandler and wobbleParts exist because setActive uses both; at this point no
    // wobble parts have been added yet.
    setActive (false);

    // Placeholder until the first update reads the real finger position.
    positionAngle = new PointAnglePair (Point2d.getTempPoint (), 0);
  }

  public void setAnimationSounds (CustomArray <DiscreteInstance> sndInstanceArr)
  {
    // Only the first instance is used; update clears this field when the sound ends, so it must be
    // set again before a later animation.
    _animationSound = sndInstanceArr.get (0);
  }

  /**
   * Passes the flag to the touch handler and to each wobble part registered so far.
   */
  public void setActive (boolean boo)
  {
    _active = boo;
    touchHandler.setActive (boo);
    int wobbleCount =  wobbleParts.getLength ();
    for (int i = 0; i < wobbleCount; i++)
    {
      WobblePartHandler wobblePart =  wobbleParts.get (i);
      wobblePart.setTouchActive (boo);
    }
  }

  /**
   * Exact comparison, so it is true only when setGrowth was last given exactly 1.
   */
  public boolean isGrown () { return (_growth == 1); }

  /**
   * Subclasses override these two to change the head's own pivot spring; the defaults are 0.01 and
   * 0.975.
   */
  protected double getPivotSpringK () { return 0.01; }
  protected double getPivotSpringDrag () { return 0.975; }

  /**
   * Growth is pushed to every wobble part and to the hand here, while the blended group takes it
   * in the next render through redrawFlag.
   */
  public void setGrowth (double val)
  {
    _growth = val;
    int wobbleCount =  wobbleParts.getLength ();
    for (int i = 0; i < wobbleCount; i++)
    {
      WobblePartHandler wobblePart =  wobbleParts.get (i);
      wobblePart.updateProg (val);
    }
    _hand.setHeadGrowth (_fingerIndex, val);
    redrawFlag = true;
  }

  // ---------- setup methods

  protected void addStaticPart (String partName, int partColor)
  {
    // Defaults: 8 points, foreground, and shown outside the animation phase as well.
    addStaticPart (partName, partColor, 8, true, false);
  }
  protected void addStaticPart (String partName, int partColor, int numPts)
  {
    addStaticPart (partName, partColor, numPts, true, false);
  }
  protected void addStaticPart (String partName, int partColor, int numPts, boolean isForeGround)
  {
    addStaticPart (partName, partColor, numPts, isForeGround, false);
  }
  protected void addStaticPart (String partName, int partColor, int numPts, boolean isForeGround, boolean animationPhaseOnly)
  {
    // The path comes from the blended group, so the part follows both growth and animation.
    BezierPath path = _bezierGroupBlended.getPath (partName);
    StaticPartHandler newPart = new StaticPartHandler (partColor, numPts, path);
    newPart.animationPhaseOnly = animationPhaseOnly;
    if (isForeGround)
    {
      addChild (newPart);
    } else {
      // Index 0 puts the part behind every existing child, the neck shape included.
      addChildAt (newPart, 0);
    }
    staticParts.push (newPart);
  }

  protected WobblePartHandler addWobblePart (String partName, String centerPtName, int partColor)
  {
    return addWobblePart (partName, centerPtName, partColor, 8, 0.03, 0.95, true);
  }
  protected WobblePartHandler addWobblePart (String partName, String centerPtName, int partColor, int numPts)
  {
    return addWobblePart (partName, centerPtName, partColor, numPts, 0.03, 0.95, true);
  }
  protected WobblePartHandler addWobblePart (String partName, String centerPtName, int partColor, int numPts, double pivotSpringK)
  {
    return addWobblePart (partName, centerPtName, partColor, numPts, pivotSpringK, 0.95, true);
  }
  protected WobblePartHandler addWobblePart (String partName, String centerPtName, int partColor, int numPts, double pivotSpringK, double pivotSpringDrag)
  {
    return addWobblePart (partName, centerPtName, partColor, numPts, pivotSpringK, pivotSpringDrag, true);
  }
  protected WobblePartHandler addWobblePart (String partName, String centerPtName, int partColor, int numPts, double pivotSpringK, double pivotSpringDrag, boolean isForeGround)
  {
    // Point 0 of the centre path is the pivot point in each of the three groups; point 1 gives the
    // part's rest direction below.
    CGPoint
      centerPtA = _bezierGroupRetracted.getPath (centerPtName).getPoint (0).toPoint (),
      centerPtB = _bezierGroupFull.getPath (centerPtName).getPoint (0).toPoint (),
      centerPtC = _bezierGroupAnimated.getPath (centerPtName).getPoint (0).toPoint ();

    BezierPath
      pathA = _bezierGroupRetracted.getPath (partName),
      pathB = _bezierGroupFull.getPath (partName),
      pathC = _bezierGroupAnimated.getPath (partName);

    // Shifting each source path in place makes the part's points relative to its own pivot, so the
    // handler can rotate them around the centre.
    pathA.shiftPoints (-centerPtA.x, -centerPtA.y);
    pathB.shiftPoints (-centerPtB.x, -centerPtB.y);
    pathC.shiftPoints (-centerPtC.x, -centerPtC.y);

    // With these progress values the blended group shows the full, unanimated shape; render resets
    // the outer progress to _growth on its next redraw.
    _bezierGroupAnimationBlend.setProg (0);
    _bezierGroupBlended.setProg (1);
    // The centre blends only between retracted and full; the animated centre is used just for the
    // shift above.
    BlendedVector centerCoords = new BlendedVector (
      new Vector2d (centerPtA.x, centerPtA.y),
      new Vector2d (centerPtB.x, centerPtB.y));
    BezierPath path = _bezierGroupBlended.getPath (partName);

    CGPoint endPtB = _bezierGroupFull.getPath (centerPtName).getPoint (1).toPoint ();
    // Rest angle is measured from straight down, e.g. point 1 at (0, 10) from the centre gives
    // atan2(10, 0) = PI/2, minus PI/2, so 0.
    double baseAng = Math.atan2 (endPtB.y - centerPtB.y, endPtB.x - centerPtB.x) - Math.PI / 2;

    WobblePartHandler handler = new WobblePartHandler (partColor, numPts, path, this, centerCoords, baseAng, pivotSpringK, pivotSpringDrag);
    if (isForeGround)
    {
      addChild (handler);
    } else {
      addChildAt (handler, 0);
    }
    wobbleParts.push (handler);
    return handler;
  }

  protected void addBridge (String bridgeName, WobblePartHandler wobblePart, BezierPath anchorPath)
  {
    // Defaults: 8 points per side, foreground.
    addBridge(bridgeName, wobblePart, anchorPath, 8, true);
  }
  protected void addBridge (String bridgeName, WobblePartHandler wobblePart, BezierPath anchorPath, int numPtsPerSide)
  {
    addBridge (bridgeName, wobblePart, anchorPath, numPtsPerSide, true);
  }
  protected void addBridge (String bridgeName, WobblePartHandler wobblePart, BezierPath anchorPath, int numPtsPerSide, boolean isForeGround)
  {
    BridgeShape bridgeShape = new BridgeShape (wobblePart, anchorPath, numPtsPerSide);
    // The name must match the one later passed to drawBridge; drawPartBridge uses the part name.
    _bridges.addObject (bridgeName, bridgeShape);
    if (isForeGround)
    {
      addChild (bridgeShape);
    } else {
      addChildAt (bridgeShape, 0);
    }
  }

  @Override
  public boolean hitTestPoint (double tx, double ty, boolean shapeFlag)
  {
    int partCount = staticParts.getLength ();
    for (int i = 0; i < partCount; i++)
    {
      StaticPartHandler staticPart = staticParts.get(i);
      if (staticPart.hitTestPoint (tx, ty, shapeFlag))
      {
        return true;
      }
    }
    return false;
  }
  @Override
  public boolean hitTestPoint(double tx, double ty) {
    return hitTestPoint(tx, ty, false);
  }

  public CustomArray <WobblePartHandler> getTouchTargets ()
  {
    return wobbleParts;
  }

  /**
   * A touch both starts a drag and tries to start the animation, and the animation starts only if
   * the head is fully grown and idle.
   */
  public void beginTouch (TouchTracker touchObj)
  {
    _isDraggingFromTouch = true;
    CGPoint dragCoords = touchHandler.getCoords ();
    beginDrag (dragCoords);
    beginAnimation (true);
  }
  private void beginAnimation (boolean fromTouch)
  {
    // An animation never restarts while one runs, and never starts before growth is exactly 1.
    if (!_isAnimating && _growth == 1)
    {
      _isAnimating = true;
      hasAnimated = true;
      _hand.onAnimalAnim (this, fromTouch);
    }
  }
  /**
   * Starts a drag driven by coordinates that later arrive through dragTo, not by the touch
   * handler.
   */
  public void beginDragFromChild (CGPoint dragCoords)
  {
    _isDraggingFromChild = true;
    beginDrag (dragCoords);
  }
  public void endDragFromChild ()
  {
    _isDraggingFromChild = false;
    // Ends the finger drag on the hand even if a touch drag is still active.
    _hand.endFingerDrag (_fingerIndex);
  }
  public void beginDrag (CGPoint dragCoords)
  {
    // Records the drag start against the current head position and angle, then tells the hand
    // where the finger drag begins.
    pivotHandler.initDrag (dragCoords, positionAngle.pt, positionAngle.ang);
    pivotHandler.updateDragPos (dragCoords, positionAngle.ang);
    _hand.initFingerDrag (_fingerIndex, pivotHandler.getDragPos ());
  }
  public void endTouch (TouchTracker touchObj)
  {
    _isDraggingFromTouch = false;
    _hand.endFingerDrag (_fingerIndex);
  }
  public boolean isDragging ()
  {
    return _isDraggingFromChild || _isDraggingFromTouch;
  }
  public void dragTo (CGPoint pos)
  {
    _dragCoordsFromChild = Point2d.match (_dragCoordsFromChild, pos);
  }
  public CGPoint getDragCoords ()
  {
    // Touch coordinates take priority over child coordinates when both drag sources are active.
    return (_isDraggingFromTouch ? touchHandler.getCoords () : _dragCoordsFromChild);
  }
  public CGPoint getDragPos () { return pivotHandler.getDragPos (); }

  protected double animationCurve (double frac)
  {
    return Curves.easeOut (Curves.scurve (frac));
  }

  //  ---------- render routines

  public void update()
  {
    // While inactive the head is hidden but still tracks the finger, so it appears in the right
    // place once activated.
    if (!_active)
    {
      setVisible(false);
      positionAngle = _hand.getFingerSpinePositionAndAngle (_fingerIndex, _fingerSpineFrac);
    } else {
      setVisible(true);
      if (!_growCounter.getIsComplete ())
      {
        _growCounter.step ();
        double growFrac = Curves.easeOut (_growCounter.getProg ());
        setGrowth (growFrac);
      }
      if (_isAnimating)
      {
        // Animation progress drives both the shape blend and the tilt, and redraw is requested on
        // every animating frame.
        double animProg = animationCurve (getSoundProgress () * 2);
        _bezierGroupAnimationBlend.setProg (animProg);
        _animTilt = _maxAnimTilt * animProg;
        redrawFlag = true;
        // Ending the animation clears the sound reference, so soundsComplete and getSoundProgress
        // need a new sound before the next animation.
        if (soundsComplete ())
        {
          _isAnimating = false;
          _animationSound = null;
          _hasAnimated = true;
        }
      }

      if (isDragging ())
      {
        CGPoint dragCoords = getDragCoords ();
        // Pivot strength rises with distance up to 30 and is weaker for child drags, e.g. distance
        // 15 by touch gives 0.5 * 0.3 = 0.15, and distance 60 from a child gives 1 * 0.05 = 0.05.
        double pivotStrengthFactor = Globals.min (1, pivotHandler.getPivotDistance (dragCoords, positionAngle.pt) / 30) * (_isDraggingFromTouch ? 0.3 : 0.05);
        pivotHandler.updatePivot (dragCoords, positionAngle.pt, positionAngle.ang, pivotStrengthFactor);
      }
      PointAnglePair newPositionAngle = _hand.getFingerSpinePositionAndAngle (_fingerIndex, _fingerSpineFrac);
      // Only the size of this frame-to-frame movement is used, so its direction (old minus new)
      // does not matter.
      CGPoint vel = Point2d.subtract (positionAngle.pt, newPositionAngle.pt);
      positionAngle = newPositionAngle;
      // Fast finger movement, more than 10 per frame, has a 5% chance per frame of starting the
      // animation, still subject to the grown-and-idle check.
      if (Point2d.getMag (vel) > 10 && Math.random () < 0.05)
      {
        beginAnimation (false);
      }
      // The pivot steps after the new finger pose is read, and its angle is added to the finger
      // angle.
      pivotHandler.step ();
      positionAngle.ang += pivotHandler.getPivotAngle ();
      // The animation tilt is kept out of the angle used for dragging and the hand. Every drawing
      // call adds _animTilt, so the drawn angle is finger angle plus pivot angle plus tilt.

      if (isDragging ())
      {
        CGPoint dragCoords = getDragCoords ();
        // The drag position is recomputed with the angle that includes this frame's pivot before
        // the finger is moved.
        pivotHandler.updateDragPos (dragCoords, positionAngle.ang);
        _hand.dragFingerTo (_fingerIndex, pivotHandler.getDragPos ());
      }

      int wobbleCount = wobbleParts.getLength ();
      for (int i = 0; i < wobbleCount; i++)
      {
        WobblePartHandler handler = wobbleParts.get (i);
        handler.step (positionAngle.pt, positionAngle.ang + _animTilt);
      }
      render ();
    }
  }

  /**
   * Both sound accessors read _animationSound, so they need the sound set by setAnimationSounds.
   */
  private boolean soundsComplete () {
    return _animationSound.isComplete();
  }

  protected double getSoundProgress ()
  {
    return _animationSound.getProgress ();
  }

  protected void render ()
  {
    // Static parts are moved to the head pose every frame; animation-only parts are left in place
    // while they are hidden.
    int partCount = staticParts.getLength ();
    for (int i = 0; i < partCount; i++)
    {
      StaticPartHandler staticPart =  staticParts.get (i);
      if (_isAnimating || !staticPart.animationPhaseOnly)
      {
        staticPart.setX (positionAngle.pt.x);
        staticPart.setY (positionAngle.pt.y);
        staticPart.setRotation ((positionAngle.ang + _animTilt) / Math.PI * 180);
      }
    }

    if (redrawFlag)
    {
      // Growth is applied to the shared blended group before any part redraws, so every part uses
      // the same blend.
      _bezierGroupBlended.setProg (_growth);
      int staticCount = staticParts.getLength ();
      for (int i = 0; i < staticCount; i++)
      {
        StaticPartHandler staticPart =  staticParts.get (i);
        // The frame that ends an animation still has redrawFlag set, so animation-only parts are
        // hidden on that frame.
        if ( (!_isAnimating) && (staticPart.animationPhaseOnly) )
        {
          staticPart.setVisible (false);
        } else {
          staticPart.setVisible (true);
          staticPart.redraw ();
        }
      }
      int wobbleCount = wobbleParts.getLength ();
      for (int i = 0; i < wobbleCount; i++)
      {
        WobblePartHandler wobblePart = wobbleParts.get (i);
        wobblePart.redraw ();
      }
      redrawFlag = false;
    }
    // Wobble parts update every frame even when no redraw was requested.
    int wobbleCount = wobbleParts.getLength ();
    for (int i = 0; i < wobbleCount; i++)
    {
      WobblePartHandler handler = wobbleParts.get (i);
      handler.update ();
    }
    drawNeck ();
  }

  private void drawNeck ()
  {
    // Neck ends are labelled points on "base" in head-local space; they are rotated by the drawn
    // angle and then offset by the head pose.
    BezierPath basePath = _bezierGroupBlended.getPath ("base");
    PointAnglePair neckPointA = basePath.getPointAndAngleAtFrac (basePath.getFracForLabel ("connectPointLeft"));
    neckPointA.pt = Point2d.match (neckPointA.pt, Point2d.rotate (neckPointA.pt, positionAngle.ang + _animTilt));
    neckPointA = PointAnglePair.plusCopy (neckPointA, positionAngle);
    PointAnglePair neckPointB = basePath.getPointAndAngleAtFrac (basePath.getFracForLabel ("connectPointRight"));
    neckPointB.pt = Point2d.match (neckPointB.pt, Point2d.rotate (neckPointB.pt, positionAngle.ang + _animTilt));
    neckPointB = PointAnglePair.plusCopy (neckPointB, positionAngle);

    // Skin fractions are centred on 0.5, e.g. a left fraction of 0.4 gives 0.3 and a right
    // fraction of 0.4 gives 0.7.
    PointAnglePair
      connectPointA = _hand.getFingerSkinPositionAndAngle (_fingerIndex, 0.5 - _leftSkinFrac / 2),
      connectPointB = _hand.getFingerSkinPositionAndAngle (_fingerIndex, 0.5 + _rightSkinFrac / 2);

    // Control handles are one third of each strand's length.
    double
      distA = Globals.pyt (neckPointA.pt.x - connectPointA.pt.x, neckPointA.pt.y - connectPointA.pt.y) / 3,
      distB = Globals.pyt (neckPointB.pt.x - connectPointB.pt.x, neckPointB.pt.y - connectPointB.pt.y) / 3;

    // Strand A runs from neck to finger and strand B from finger to neck, with PI added to reverse
    // the finger tangent, so both strands outline one filled strip.
    BezierPath
      bezStrandA = new BezierPath ( new CustomArray<>( new BezierPathPoint[] {
        new BezierPathPoint (neckPointA.pt.x, neckPointA.pt.y, distA, neckPointA.ang + _animTilt),
        new BezierPathPoint (connectPointA.pt.x, connectPointA.pt.y, distA, connectPointA.ang)
      }), false),
      bezStrandB = new BezierPath ( new CustomArray<>( new BezierPathPoint[] {
        new BezierPathPoint (connectPointB.pt.x, connectPointB.pt.y, distB, Math.PI + connectPointB.ang),
        new BezierPathPoint (neckPointB.pt.x, neckPointB.pt.y, distB, neckPointB.ang + _animTilt)
      }), false);

    Graphics g = neckShape.graphics;
    // The neck is cleared and redrawn every frame because both the head and the finger move.
    g.clear ();
    g.beginFill (baseColor);
    bezStrandA.simpleDraw (g, 8);
    bezStrandB.simpleDraw (g, 8, false);
  }

  protected void drawBridge (String bridgeName, double fracA1, double fracA2, double fracB1, double fracB2, int colr)
  {
    drawBridge (bridgeName, fracA1, fracA2, fracB1, fracB2, colr, 0, 0, 0, 0);
  }
  protected void drawBridge (String bridgeName, double fracA1, double fracA2, double fracB1, double fracB2, int colr, double angleOffsetA1)
  {
    drawBridge (bridgeName, fracA1, fracA2, fracB1, fracB2, colr, angleOffsetA1, 0, 0, 0);
  }
  protected void drawBridge (String bridgeName, double fracA1, double fracA2, double fracB1, double fracB2, int colr, double angleOffsetA1, double angleOffsetA2)
  {
    drawBridge (bridgeName, fracA1, fracA2, fracB1, fracB2, colr, angleOffsetA1, angleOffsetA2, 0, 0);
  }
  protected void drawBridge (String bridgeName, double fracA1, double fracA2, double fracB1, double fracB2, int colr, double angleOffsetA1, double angleOffsetA2, double angleOffsetB1)
  {
      drawBridge(bridgeName, fracA1, fracA2, fracB1, fracB2, colr, angleOffsetA1, angleOffsetA2, angleOffsetB1, 0);
  }
  protected void drawBridge (String bridgeName, double fracA1, double fracA2, double fracB1, double fracB2, int colr, double angleOffsetA1, double angleOffsetA2, double angleOffsetB1, double angleOffsetB2)
  {
    // The bridge must have been registered under this name by addBridge.
    BridgeShape bridge = _bridges.getObject (bridgeName);
    bridge.render (positionAngle.pt, positionAngle.ang + _animTilt, fracA1, fracA2, fracB1, fracB2, colr, angleOffsetA1, angleOffsetA2, angleOffsetB1, angleOffsetB2);
  }

  /**
   * The bridge spans "base" from its point labelled partName + "Start" to partName + "End", and
   * the part from its point labelled "rootStart" to "rootEnd".
   */
  protected void drawPartBridge (String partName, int colr)
  {
    // The same part name selects the bridge, the part path and the base labels for both spans.
    BezierPath basePath = _bezierGroupBlended.getPath ("base");
    BezierPath partPath = _bezierGroupBlended.getPath (partName);
    drawBridge (partName, basePath.getFracForLabel (partName + "Start"), basePath.getFracForLabel (partName + "End"), partPath.getFracForLabel ("rootStart"), partPath.getFracForLabel ("rootEnd"), colr);
  }

  public boolean isActive ()
  {
    return _active;
  }
}
