/*
 * Runs an interactive model of a sun, four planets and a moon: a SystemModel built from the
 * "O_planets" position set holds the physics, and each named body is wrapped in an Orbiter with
 * its own render form. Bodies are created up front but only activated, and so stepped, rendered
 * and touchable, one at a time. Each frame the owner calls step and then updateRender. step
 * advances simulated time, flips its direction when dragging pushes it backward, and springs a
 * view tilt driven by planet drags. updateRender relocates the anchor with the tilted transform,
 * fades orbit paths, renders each body and projects shadows between bodies. initIntro must run
 * before setIntroProg, which blends mars and the sun from an initial look to their final sizes,
 * palettes and speck alpha.
 */
package com.melneria.metamorphabet.mirror.Letters.O;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Point3dArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.TypedHash;
import com.melneria.metamorphabet.mirror.Letters.O.orbit.Orbiter;
import com.melneria.metamorphabet.mirror.Letters.O.orbit.render.PlanetForm;
import com.melneria.metamorphabet.mirror.Letters.O.orbit.render.PlanetOrb;
import com.melneria.metamorphabet.mirror.Letters.O.orbit.render.PlanetOrbMars;
import com.melneria.metamorphabet.mirror.Letters.O.orbit.render.SunForm;
import com.melneria.metamorphabet.mirror.Letters.O.orbit.system.PlanetModel;
import com.melneria.metamorphabet.mirror.Letters.O.orbit.system.SystemModel;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.BezierDisplayData;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeSurfaceSpotUtil;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.FloatPair;
import com.melneria.metamorphabet.mirror.util.objPos.ObjPosSet;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.palette.PaletteBlended;

public class OrbitHandler extends DepthContainer {
  
  // design properties
  
  static private final double _defaultTimeStep = 0.75;
  /**
   * Hysteresis for the time direction: the combined time velocity must pass beyond +1 or -1 to
   * flip _timeDir, and between the two the current direction is kept.
   */
  static private final double TIME_REVERSE_THRESH = 1;
  /**
   * Speck alpha given to every form at creation, and the end value for mars in the intro blend.
   */
  static private final double SPECK_ALPHA = 0.2;
  /**
   * Used only as the sun's end value in the intro blend, since at creation the sun also gets
   * SPECK_ALPHA.
   */
  static private final double SUN_SPECK_ALPHA = 0.1;
  
  
  // instance vars
  
  private Orbiter _sun;
  private Orbiter _earth;
  private Orbiter _mars;
  private Orbiter _moon;

  /**
   * Holds venus, earth, mars and jupiter in that index order, with sun and moon excluded.
   * stepPathFade treats adjacent indices as neighbouring orbits, and membership here decides the
   * flag passed to activateModel.
   */
  private CustomArray<Orbiter> _planetOrbiters;
  /**
   * Every body created in the constructor, keyed by name; _activeBodies is the subset revealed so
   * far, and only that subset is stepped, rendered and shadowed.
   */
  TypedHash<Orbiter> _allBodies;
  TypedHash<Orbiter> _activeBodies;

  /**
   * Both flags are cached so that a body activated later picks up the current touch and visibility
   * state in activateOrbiter.
   */
  private boolean _touchActive;
  private boolean _isVisible;
  SystemModel _orbitModel;
  private Palette _planetsPalette;
  private int shadowColor;
  private int bgColor;
  private double _soundVol;
  
  /**
   * Mirror of the anchor's height, handed to each Orbiter as the shadow plane depth.
   */
  private double _shadowZ;
  
  private ThreeDeePoint _anchorPoint;
  ThreeDeePoint systemNormal;
  private DisplayObject _touchSpace;

  private double _timeThrottle;

  /**
   * Either 1 or -1, multiplied into the time step; step flips it using TIME_REVERSE_THRESH.
   */
  int _timeDir;
  /**
   * Scales the tilt clamp in stepViewTilt: 1 allows the full limit of 0.49 pi, and smaller values
   * pull the allowed tilt toward zero.
   */
  private double _viewSnapVal;
  /**
   * Blended into every planet path fade in stepPathFade; at 1 every path is fully shown, and at 0
   * drags alone decide the fade.
   */
  private double _pathForce;

  /**
   * Tilt about the x axis in radians, moved by a damped spring in stepViewTilt and applied to
   * tiltedTrans in step.
   */
  double viewTiltX;
  final double restViewTiltX = 0;
  double viewTiltXVel;
  ThreeDeeTransform tiltedTrans;


  // intro params
  
  FloatPair _marsRad;
  FloatPair _sunRad;
  private FloatPair _marsShadowRad;
  private FloatPair _sunShadowRad;
  private FloatPair _marsSpeckAlpha;
  private FloatPair _sunSpeckAlpha;
  PaletteBlended _marsPalette;
  PaletteBlended _sunPalette;
  private FloatPair _stemRad;

  
  /**
   * Largest planet path fade times the tilt fade, recomputed each frame by stepPathFade and used
   * in updateRender to blend the shadow color toward the background.
   */
  double maxOrbitFade;
  
  
  // callbacks
  
  private Invoker _onOrbiterTouchCallback;
  
  public OrbitHandler() {
  }
  public OrbitHandler(ThreeDeePoint aPt, double zAlt, DisplayObject touchSpace, Palette planetsPalette, int bgColr, Point3dArray speckleData, double orangeSpeckSize, double stemBaseRad, double stemBaseAlpha, BezierDisplayData letterFormData, double letterThickness, Invoker onOrbiterTouchCallback) {
    // Only the exact class initializes here; a subclass is expected to call initializeOrbitHandler
    // itself, so the setup never runs twice.
    if (getClass() == OrbitHandler.class) { initializeOrbitHandler(aPt, zAlt, touchSpace, planetsPalette, bgColr, speckleData, orangeSpeckSize, stemBaseRad, stemBaseAlpha, letterFormData, letterThickness, onOrbiterTouchCallback); }
  }
  protected void initializeOrbitHandler(ThreeDeePoint aPt, double zAlt, DisplayObject touchSpace, Palette planetsPalette, int bgColr, Point3dArray speckleData, double orangeSpeckSize, double stemBaseRad, double stemBaseAlpha, BezierDisplayData letterFormData, double letterThickness, Invoker onOrbiterTouchCallback) {
    super.initializeDepthContainer();
    
    _anchorPoint = new ThreeDeePoint(aPt, 0, 0, zAlt);
    _shadowZ = -zAlt;
    // A point one unit along z from the anchor; comparing its projected position with the anchor's
    // in stepPathFade measures how far the view has tilted.
    systemNormal = new ThreeDeePoint(_anchorPoint, 0, 0, 1);
    
    _touchSpace = touchSpace;
    _timeThrottle = 1;
    _timeDir = 1;
    _planetsPalette = planetsPalette;
    shadowColor = planetsPalette.getColor("shadow");
    bgColor = bgColr;

    _onOrbiterTouchCallback = onOrbiterTouchCallback;

    ObjPosSet planetPosData = DataManager.getObjPosSet("O_planets");
    planetPosData.scale(2.5);
    
    _orbitModel = new SystemModel(planetPosData);
    
    _allBodies = new TypedHash<Orbiter>();
    _activeBodies = new TypedHash<Orbiter>();
    _planetOrbiters = new CustomArray<Orbiter>();

    // Speck counts round up to 50, 33, 25 and 20, used for jupiter, earth, venus and the moon in
    // turn; mars uses the speck data passed in.
    Point3dArray speckleData2 = ThreeDeeSurfaceSpotUtil.generateSpeckData(Globals.ceil(49.5));
    Point3dArray speckleData3 = ThreeDeeSurfaceSpotUtil.generateSpeckData(Globals.ceil(33.0));
    Point3dArray speckleData4 = ThreeDeeSurfaceSpotUtil.generateSpeckData(Globals.ceil(24.75));
    Point3dArray speckleData5 = ThreeDeeSurfaceSpotUtil.generateSpeckData(Globals.ceil(19.8));
    
    // Each addOrbiter call registers the body in _allBodies; only the planets are then pushed into
    // _planetOrbiters.
    _sun = addOrbiter("sun", planetsPalette.getPalette("sun"), new SunForm(_anchorPoint, letterFormData, letterThickness));
    _earth = addOrbiter("earth", planetsPalette.getPalette("earth"), new PlanetOrb(_anchorPoint, speckleData3));
    _mars = addOrbiter("mars", planetsPalette.getPalette("mars"), new PlanetOrbMars(_anchorPoint, speckleData, orangeSpeckSize, stemBaseRad, stemBaseAlpha));
    _moon = addOrbiter("moon", planetsPalette.getPalette("moon"), new PlanetOrb(_anchorPoint, speckleData5));
    // Venus goes in first and jupiter last, so the index order matches venus, earth, mars,
    // jupiter.
    _planetOrbiters.push(addOrbiter("venus", planetsPalette.getPalette("venus"), new PlanetOrb(_anchorPoint, speckleData4) ) );
    _planetOrbiters.push(_earth);
    _planetOrbiters.push(_mars);
    _planetOrbiters.push(addOrbiter("jupiter", planetsPalette.getPalette("jupiter"), new PlanetOrb(_anchorPoint, speckleData2) ) );
    
    viewTiltX = 0;
    viewTiltXVel = 0;
    tiltedTrans = new ThreeDeeTransform();
    
    _viewSnapVal = 1;
    _pathForce = 0;
    _touchActive = false;
    _isVisible = false;
    _soundVol = 1;
  }

  /**
   * Reveals the sun and mars together and forces their growth to 1 at once, skipping the clearance
   * check used by activateNextPlanet.
   */
  public void activateSunAndOrange() {
    activateOrbiter("sun");
    activateOrbiter("mars");
    _allBodies.getObject("sun").forceGrowth(1);
    _allBodies.getObject("mars").forceGrowth(1);
  }
  /**
   * Activates at most one body per call, trying inactive keys in the order getAllKeys returns. It
   * returns false when all bodies are active, or when no inactive body has clearance; the moon
   * skips the clearance test.
   */
  public boolean activateNextPlanet() {
    if (_allBodies.getLength() > _activeBodies.getLength()) {
      CustomArray<String> arrayRef = _allBodies.getAllKeys();
      int tempLength = arrayRef.getLength();
      for (int i = 0; i < tempLength; i++) {
        String key = arrayRef.get(i);
        if ( !_activeBodies.containsKey(key) ) {
          Orbiter orb = _allBodies.getObject(key);
          if (Globals.stringsAreEqual(key, "moon") || orbiterHasEmptySpaceAround(orb, 100)) {
            activateOrbiter(key);
            return true;
          }
        }
      }
    }
    return false;
  }
  public boolean allPlanetsAppeared() {
    return _allBodies.getLength() == _activeBodies.getLength();
  }
  /**
   * Clearance check against active bodies, ignoring the sun, the body itself, and the moon when
   * testing earth. With thresh 100, bodies of radius 10 and 20 need centres at least 130 apart.
   */
  private boolean orbiterHasEmptySpaceAround(Orbiter orb, double thresh) {
    int tempLength = _activeBodies.getLength();
    for (int i = 0; i < tempLength; i++) {
      Orbiter otherOrbiter = _activeBodies.get(i);
      if ( (otherOrbiter != _sun) && !(orb == _earth && otherOrbiter == _moon) && (otherOrbiter != orb) ) {
        double dist = Point3d.distBetween(otherOrbiter.getModel().getPos(), orb.getModel().getPos() );
        double totalThresh = orb.getModel().radius + otherOrbiter.getModel().radius + thresh;
        if (dist < totalThresh) { return false; }
      }
    }
    return true;
  }
  private void activateOrbiter(String name) {
    Orbiter orb = _allBodies.getObject(name);
    // The second argument is true for the four planets and false for the sun and moon.
    _orbitModel.activateModel(name, _planetOrbiters.indexOf(orb) != Globals.NOT_FOUND);
    _activeBodies.addObject(name, orb);
    
    // A form becomes a display part only on activation, so inactive bodies are never drawn.
    if (orb.getForm() != null) { addPart(orb.getForm()); }
    orb.setTouchActive(_touchActive);
    orb.setViz(_isVisible);
  }
  private Orbiter addOrbiter(String name, Palette pal, PlanetForm renderObj) {
    // The name must be registered in the model first, because getModel looks it up right after.
    _orbitModel.addPlanet(name);
    PlanetModel model = _orbitModel.getModel(name);

    Orbiter newOrbiter = new Orbiter(_touchSpace, _anchorPoint, model, renderObj, _shadowZ, _onOrbiterTouchCallback);

    if (renderObj != null) {
      renderObj.setRadius(model.radius);
      renderObj.setPalette(pal, SPECK_ALPHA);
    }
    boolean isMoon = Globals.stringsAreEqual(name, "moon");
    // The moon gets its own path dot settings (1.5, 0.05, 0.25) in place of the planets' (2.0,
    // 0.035, 0.125).
    newOrbiter.generatePathDots(_anchorPoint, this, isMoon ? 1.5 : 2.0, isMoon ? 0.05 : 0.035, isMoon ? 0.25 : 0.125);
    _allBodies.addObject(name, newOrbiter);
    
    return newOrbiter;
  }
  public void setViz(boolean boo) {
    _isVisible = boo;
    int tempLength = _activeBodies.getLength();
    for (int i = 0; i < tempLength; i++) {
      Orbiter orbiter = _activeBodies.get(i);
      orbiter.setViz(boo);
    }
  }
  public void setTouchActive(boolean boo) {
    _touchActive = boo;
    int tempLength = _activeBodies.getLength();
    for (int i = 0; i < tempLength; i++) {
      Orbiter orbiter = _activeBodies.get(i);
      orbiter.setTouchActive(boo);
    }
  }
  
  public void step(ThreeDeeTransform viewTrans) {
    tiltedTrans.matchTransform(viewTrans);
    // tiltedTrans is rebuilt from the incoming view each frame with the current tilt inserted, and
    // both stepViewTilt and updateRender depend on it.
    tiltedTrans.insertRotation(Globals.roteX(viewTiltX));

    // For example, 0.75 times a throttle of 1 times a direction of -1 gives a step of -0.75.
    double timeStep = _defaultTimeStep * _timeThrottle * _timeDir;
    _orbitModel.step(timeStep);
    
    // With an average offset velocity of -2 and a step of 0.75, the total is -1.25, so _timeDir
    // becomes -1 and the next step is -0.75. Going forward again needs a total above +1.
    double totalTimeVel = (_orbitModel.getAvgTimeOffsetVel() + timeStep);
    if (totalTimeVel < -TIME_REVERSE_THRESH) { _timeDir = -1; }
    if (totalTimeVel > TIME_REVERSE_THRESH) { _timeDir = 1; }
    
    Globals.rollingSound("orbit.motion", _soundVol);
    Globals.rollingSoundWithThreshold("orbit.motion.overlay", Globals.zeroToOne(Math.abs(_orbitModel.getAvgTimeOffsetVel()) * 0.5 * _soundVol), 0.1);
    // stepViewTilt also steps every active orbiter with tiltedTrans, so it has to run after the
    // transform is rebuilt.
    stepViewTilt();
  }
  
  private final double ORBIT_VEL_SFACTOR = 0.5;
  /**
   * Adds up a tilt acceleration from each dragged planet, never the sun or moon. A dragged moon
   * counts through earth, using the depth gap between the two forms as the drag offset.
   */
  private void stepViewTilt() {
    double viewTiltXAccel = 0;
    double pyMin = 100;
    double viewTiltXLimit = Math.PI * 0.49;
    int tempLength = _activeBodies.getLength();
    for (int i = 0; i < tempLength; i++) {
      Orbiter orbiter = _activeBodies.get(i);
      orbiter.step(tiltedTrans);
      boolean isMoonTouch = (orbiter == _earth) && _moon.isDragging();
      if ( (orbiter.isDragging() && (orbiter != _sun) && (orbiter != _moon)) || isMoonTouch) {
        
        double dvy;
        if (isMoonTouch) {
          dvy = -(_moon.getForm().anchorPoint.pz - _earth.getForm().anchorPoint.pz) * Math.abs(Math.cos(viewTiltX));
        } else {
          dvy = (orbiter.getTouchCoords().y - orbiter.getForm().anchorPoint.vy) * Math.abs(Math.cos(viewTiltX));
        }
        double dpy = orbiter.getForm().anchorPoint.py - _anchorPoint.py;
        // Raises the screen-y offset to at least 100 in magnitude and keeps its sign, so -30
        // becomes -100 and 0 becomes +100.
        if (Math.abs(dpy) < pyMin) { dpy = pyMin * (dpy < 0 ? -1 : 1); }
        
        // The push scales with the vertical drag offset, the side of the anchor the body is on,
        // and the squared ratio of offset to orbit radius. It shrinks as the body's time offset
        // velocity grows: a fraction of 0.25 halves it.
        viewTiltXAccel += (-dvy * (dpy < 0 ? -1 : 1) * Globals.zeroToOne(Math.pow(Math.abs(dpy / orbiter.getModel().getOrbitRad()), 2)) * 0.0001 * (1.0 - Math.pow(Math.abs(orbiter.getTimeOffsetVelFrac()), 0.5)));
      }
    }
    
    viewTiltXVel += viewTiltXAccel;
    // A weak spring toward restViewTiltX, then 0.8 damping each frame, so the tilt settles back
    // once dragging stops.
    viewTiltXVel += Globals.getAngleDiff(restViewTiltX, viewTiltX) * 0.0003;
    viewTiltXVel *= 0.8;
    viewTiltX += viewTiltXVel;
    // The limit is about 1.539 rad; with _viewSnapVal at 0.5 the tilt is clamped to about 0.77
    // rad, keeping its sign.
    if ( Math.abs(viewTiltX) > _viewSnapVal * viewTiltXLimit ) { viewTiltX = _viewSnapVal * viewTiltXLimit * (viewTiltX < 0 ? -1 : 1); }
  }
  
  public void updateRender(ThreeDeeTransform viewTrans) {
    _anchorPoint.customLocate(tiltedTrans);
    systemNormal.customLocate(tiltedTrans);
    
    double pathTiltFadeInFactor = stepPathFade();
    // Depends on maxOrbitFade from the stepPathFade call just above, so the two calls cannot be
    // swapped.
    int shadowColr = ColorTools.blend(shadowColor, bgColor, maxOrbitFade);
    
    int tempLength = _activeBodies.getLength();
    for (int i = 0; i < tempLength; i++) {
      Orbiter orbiter = _activeBodies.get(i);
      Point3d orbiterPos = orbiter.getModel().getPos();
      Point3d sunPos = _sun.getModel().getPos();
      // The sun angle is taken in the model's x-y plane and used by each orbiter for its lighting.
      double angleToSun = Math.atan2(orbiterPos.y - sunPos.y, orbiterPos.x - sunPos.x);
      orbiter.updateRender(tiltedTrans, shadowColr, angleToSun);
      orbiter.updateRenderPathDots(tiltedTrans, pathTiltFadeInFactor);
    }
    // Shadows are drawn after every orbiter has rendered, and updateDepths comes last so that
    // parts are reordered on their final positions.
    projectShadows();
    
    updateDepths();
  }
  public void setForcePath(double val) {
    _pathForce = val;
  }
  private double stepPathFade() {
    // The projected gap between systemNormal and the anchor, divided by anchor depth, gives a
    // ratio r. The term (1 - r - 0.001) * 100 is 0.9 at r = 0.99 and reaches 0 at r = 0.999.
    double tiltPathFade = Globals.zeroToOne( (1.0 - (Point2d.getMag(Point2d.subtract(systemNormal.vPoint(), _anchorPoint.vPoint() ) ) / _anchorPoint.depth) - 0.001) * 100);
    
    FloatArray totalPathFades = new FloatArray();
    int numDotTiers = 4;
    
    int n;
    int p;
    int ll = _planetOrbiters.getLength();
    for (n = 0; n < ll; n++) {
      totalPathFades.set(n, 0.0);
    }
    
    boolean moonDrag = (_moon != null) && _moon.isDragging();
    for (n = 0; n < ll; n++) {
      Orbiter orbiter = _planetOrbiters.get(n);
      if ( orbiter.isDragging() || ( (orbiter == _earth) && moonDrag) ) {
        // For a dragged planet at index n, indices n-4 to n+3 inside the array get 1 -
        // easeOut(|p|/4). While the moon is dragged the fraction becomes (|p|+1)/5, so even earth
        // itself uses 0.2.
        for (p = -numDotTiers; p < numDotTiers; p++) {
          int planetIndex = n;
          int i = planetIndex + p;
          if (i >= 0 && i < ll) {
            double currFade = totalPathFades.get(i);
            double fadeFrac = (double)(Math.abs(p) + (moonDrag ? 1 : 0)) / (double)(numDotTiers + (moonDrag ? 1 : 0));
            // Contributions combine as 1-(1-a)(1-b), so overlapping drags raise a fade without
            // pushing it past 1 for inputs in 0..1.
            totalPathFades.set(i, totalPathFades.get(i) + (1.0 - currFade) * (1.0 - Curves.easeOut(fadeFrac)) );
          }
        }
      }
    }
    maxOrbitFade = 0;
    for (n = 0; n < ll; n++) {
      Orbiter planetOrb = _planetOrbiters.get(n);
      double localPathFade = totalPathFades.get(n);
      // For example, a drag fade of 0.2 with _pathForce 0.5 becomes 0.2 + 0.8 * 0.5 = 0.6.
      localPathFade += (1.0 - localPathFade) * _pathForce;
      planetOrb.stepPathFade(localPathFade);
      maxOrbitFade = Globals.max(maxOrbitFade, planetOrb.getPathFade() * tiltPathFade);
    }
    // The moon's path follows earth's fade: 1.2 times it while the moon is dragged, otherwise 0.75
    // times.
    if (_moon != null) { _moon.stepPathFade( Globals.zeroToOne( (moonDrag ? 1.2 : 0.75) * _earth.getPathFade() ) ); }
    
    return maxOrbitFade; // this is shared across all paths, to make fade for shadow relative
  }
  
  private void projectShadows() {
    Point3d sunPos = _sun.getModel().getPos();

    // Every ordered pair of non-sun active bodies is tested, including a body with itself. That
    // self pair falls out in stepShadowProjection, because equal distances fail its strict
    // less-than test.
    int tempLength = _activeBodies.getLength(); // this nested loop is hackish, would be good to make more robust
    for (int i = 0; i < tempLength; i++) {
      Orbiter orbiter = _activeBodies.get(i);
      if (orbiter != _sun) {
        int innerLength = _activeBodies.getLength();
        for (int j = 0; j < innerLength; j++) {
          Orbiter otherOrbiter = _activeBodies.get(j);
          if (otherOrbiter != _sun) { stepShadowProjection(sunPos, otherOrbiter, orbiter); }
        }
      }
    }
  }
  /**
   * A shadow is cast only when the projector is nearer the sun than the surface. The projector is
   * pushed out to the surface's distance, and a straight-line check against the summed form radii
   * comes first. The azimuth and elevation angle gaps are then turned into arc lengths at that
   * distance for the final check and the render call.
   */
  private void stepShadowProjection(Point3d sunPos, Orbiter projectorOrb, Orbiter surfaceOrb) {
    PlanetModel projModel = projectorOrb.getModel();
    PlanetModel surfModel = surfaceOrb.getModel();
    Point3d surfRelPos = Point3d.subtract(surfModel.getPos(), sunPos);
    Point3d projRelPos = Point3d.subtract(projModel.getPos(), sunPos);

    double surfDist = Point3d.getMag(surfRelPos);
    if (Point3d.getMag(projRelPos) < surfDist) {
      Point3d adjProjPos = Point3d.setMag(projRelPos, surfDist);
      Point3d diffToSurf = Point3d.subtract(adjProjPos, surfRelPos);
      double totalRad = (projectorOrb.getFormRadius() + surfaceOrb.getFormRadius());
      if (Point3d.getMag(diffToSurf) < totalRad) {
        double relHDist = surfDist * Globals.getAngleDiff(Math.atan2(adjProjPos.y, adjProjPos.x), Math.atan2(surfRelPos.y, surfRelPos.x));
        double relVDist = surfDist * Globals.getAngleDiff(Math.atan2(adjProjPos.z, Globals.pyt(adjProjPos.y, adjProjPos.x)), Math.atan2(surfRelPos.z, Globals.pyt(surfRelPos.y, surfRelPos.x)));
        if ( Globals.pyt(relHDist, relVDist) < totalRad) {
          surfaceOrb.renderProjectedShadow(relHDist, relVDist, projectorOrb.getFormRadius(), surfaceOrb.getForm().getShadeTransform() );
        }
      }
    }
  }
  /**
   * Locates the anchor with trans so that pos can be made relative to it, then overrides mars's
   * starting position and velocity in the model.
   */
  public void setOrangePosition(Point3d pos, CGPoint vel, ThreeDeeTransform trans, ThreeDeeTransform orangeLocalTrans) {
    _anchorPoint.customLocate(trans);
    PlanetModel orbiterModel = _orbitModel.getModel("mars");
    orbiterModel.overrideInitialPosition(Point3d.subtract(pos, _anchorPoint.pPoint()), vel);
    
    PlanetOrbMars marsForm = (PlanetOrbMars)_mars.getForm();
    marsForm.setLocalTransform(orangeLocalTrans);
  }
  /**
   * Each pair runs from the given start value to the model's final radius or final alpha. The
   * palettes blend from the start palette to the planets palette entry.
   */
  public void initIntro(double initMarsRad, double initSunRad, double initMarsShadowRad, double initSunShadowRad, Palette initMarsPalette, Palette initSunPalette, double initMarsSpeckAlpha, double initSunSpeckAlpha, double initOrangeStemRad, double endOrangeStemRad) {
    _marsPalette = new PaletteBlended(initMarsPalette, _planetsPalette.getPalette("mars"));
    _sunPalette = new PaletteBlended(initSunPalette, _planetsPalette.getPalette("sun"));

    _marsRad = new FloatPair(initMarsRad, _orbitModel.getModel("mars").radius);
    _sunRad = new FloatPair(initSunRad, _orbitModel.getModel("sun").radius);

    _marsShadowRad = new FloatPair(initMarsShadowRad, _orbitModel.getModel("mars").radius);
    _sunShadowRad = new FloatPair(initSunShadowRad, _orbitModel.getModel("sun").radius);

    _marsSpeckAlpha = new FloatPair(initMarsSpeckAlpha, SPECK_ALPHA);
    _sunSpeckAlpha = new FloatPair(initSunSpeckAlpha, SUN_SPECK_ALPHA);
    _stemRad = new FloatPair(initOrangeStemRad, endOrangeStemRad);
  }
  
  public void setIntroProg(double formsProg, double modelProg) {
    // Model progress drives both the time throttle and the model's own intro, while form progress
    // drives sizes, palettes and the sun's spin throttle.
    _timeThrottle = Curves.easeOut(Curves.scurve(modelProg));
    _orbitModel.setIntro(modelProg);

    PlanetModel sunModel = _orbitModel.getModel("sun");
    sunModel.setSpinThrottle(formsProg);
    
    double sizeProg = Curves.scurve(formsProg);
    _mars.setRad(_marsRad.getBlend(sizeProg) );
    _sun.setRad(_sunRad.getBlend(sizeProg) );
    ((PlanetOrbMars)_mars.getForm()).setStemRadius(_stemRad.getBlend(sizeProg) );
    _mars.setShadowRad(_marsShadowRad.getBlend(sizeProg) );
    _sun.setShadowRad(_sunShadowRad.getBlend(sizeProg) );
    
    // Palette progress runs three times faster than form progress, so palettes finish blending by
    // formsProg 1/3.
    double paletteProg = Curves.scurve(Globals.zeroToOne(formsProg * 3));
    _marsPalette.setBlend(paletteProg);
    _sunPalette.setBlend(paletteProg);
    _mars.getForm().setPalette(_marsPalette, Globals.blendFloats(_marsSpeckAlpha.a, _marsSpeckAlpha.b, paletteProg) );
    _sun.getForm().setPalette(_sunPalette, Globals.blendFloats(_sunSpeckAlpha.a, _sunSpeckAlpha.b, paletteProg) );
  }
  /**
   * Passes straight through to the system model and returns its result.
   */
  public boolean setNextFreeFall() {
    return _orbitModel.setNextFreeFall();
  }
  public Point3d getPlanetVel(String nm) {
    return _orbitModel.getModel(nm).getFreeFallVel();
  }
  public boolean anythingDragging() {
    return _orbitModel.anythingDragging();
  }
  /**
   * See _viewSnapVal: this value scales the tilt clamp.
   */
  public void setViewSnap(double val) { _viewSnapVal = val; }
  /**
   * Scales the volume of both motion sound loops passed in step.
   */
  public void fadeSound(double val) {
    _soundVol = val;
  }
  
}
