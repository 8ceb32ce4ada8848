/*
 * Builds and animates a rolling globe made of several layers: a sea-coloured circle, land and
 * arctic shapes projected onto it, random texture dots kept off the land, a separately rotated
 * shadow overlay, and a ground shadow disc with sliding pebbles. Everything is created in
 * initializeEarthHandler. makeVisible then adds the layers to the container. After that, step and
 * updateRender are called each frame. A touch on the globe drives a SimpleGravityBounce whose
 * position becomes the globe's height above its ground anchor. Touch start and end are reported
 * through the callback passed to activateDragTouch.
 */
package com.melneria.metamorphabet.mirror.Letters.E;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.E.earth.EarthShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleGravityBounce;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeGroundPebblesSlideX;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class EarthHandler {

  /**
   * Passed to the bounce handler as gravity; its negation (0.5) is also the "near the ground"
   * threshold in step and isRollingOnGround.
   */
  private final double BOUNCE_GRAV = -0.5;
  private static final int NUM_SURFACE_DOTS = 50;
  Sprite _container;
  ThreeDeeCircle form;
  private ThreeDeeDisc _shadowDisc;
  private ThreeDeeGroundPebblesSlideX _groundPebbles;
  private double _rad;
  private ThreeDeePoint _formAnchor;
  private ThreeDeePoint _globeAnchor;
  private TouchHandler _touchHandler;
  private SimpleGravityBounce _dragBounceHandler;

  private CustomArray<EarthShape> _shapes;
  private EarthShape _shadowShape;
  private int _landColor;
  private DisplayObject _textureDotLayer;
  private Shape _shapeLayer;
  private Shape _shadowShapeLayer;
  private int _shadeColor;
  private CGPoint _centerOffset;
  private Invoker _dragTouchCallback;

	/**
	 * Fields stay unset until the subclass calls initializeEarthHandler itself.
	 */
	public EarthHandler () {} //  for subclassing
  public EarthHandler (ThreeDeePoint aPt, CGPoint coords, double rad, Palette palette) {
		// A subclass's super call skips initialization here, so the subclass can run
		// initializeEarthHandler when it chooses.
		if (getClass() == EarthHandler.class) {
			initializeEarthHandler(aPt, coords, rad, palette);
		}
	}
  protected void initializeEarthHandler (ThreeDeePoint aPt, CGPoint coords, double rad, Palette palette) {
    _rad = rad;

    _formAnchor = new ThreeDeePoint(aPt);
    // The 2D y coordinate becomes negated z, with y fixed at 0, so coords describe a spot on the
    // ground plane.
    _formAnchor.setCoords(coords.x, 0, -coords.y);
    // Only this anchor gets the bounce height in updateRender; the shadow disc and pebbles stay on
    // _formAnchor.
    _globeAnchor = new ThreeDeePoint(_formAnchor);

    // The resolution is raised to 3 just for the globe circle, then set back to 1 for later
    // circles.
    Graphics.setDefaultCircleResolution(3);
    form = new ThreeDeeCircle(_globeAnchor, rad);
    form.setColor(palette.getColor("sea"));
    Graphics.setDefaultCircleResolution(1);

    BezierGroup surfaceMap = DataManager.getWeightedBezierGroup("E_earth");

    _shapes = new CustomArray<EarthShape>();
    _landColor = palette.getColor("land");
    _shadeColor = palette.getColor("shade");
    _shapeLayer = new Shape();
    _shadowShapeLayer = new Shape();
    // Scales map units to the globe: a radius of 192 gives 1, and a radius of 96 gives 0.5.
    double continentScale = _rad / 192;

    CustomArray<BezierPath> paths = surfaceMap.getPaths();
    int pathIndex, pathCount = paths.getLength();
    BezierPath path;
    int pathColr;
    // shade layer
    for (pathIndex = 0; pathIndex < pathCount; pathIndex++) {
      path = paths.get(pathIndex);
      // The "shadow" path is drawn separately into _shadowShapeLayer, so both land passes skip it.
      if (Globals.stringsAreEqual(path.label, "shadow")) { continue; }
      EarthShape shape = new EarthShape(path, rad);
      pathColr = Globals.stringsAreEqual(path.label, "arctic") ? palette.getColor("arctic") : _landColor;
			// First pass: each shape is filled with its colour blended 25% toward shade and drawn
			// at ×0.9975. The second pass draws into the same graphics afterwards at ×1.0025.
			_shapeLayer.graphics.beginFill(ColorTools.blend(pathColr, _shadeColor, 0.25));
      shape.projectToGlobeAndRender(_shapeLayer.graphics, continentScale * 0.9975);
    }
    // land layer
    paths = surfaceMap.getPaths();
    for (pathIndex = 0, pathCount = paths.getLength(); pathIndex < pathCount; pathIndex++) {
      path = paths.get(pathIndex);
      if (Globals.stringsAreEqual(path.label, "shadow")) { continue; }
      EarthShape shape = new EarthShape(path, rad);
      pathColr = Globals.stringsAreEqual(path.label, "arctic") ? palette.getColor("arctic") : _landColor;
      _shapeLayer.graphics.beginFill(pathColr);
      shape.projectToGlobeAndRender(_shapeLayer.graphics, continentScale * 1.0025);
      // Only second-pass shapes are kept; doesOverlapWithLand tests dot positions against these.
      _shapes.push(shape);
    }
    _shadowShape = new EarthShape(surfaceMap.getPath("shadow"), rad);
		// The shadow gets its own layer at alpha 0.25 so updateRender can rotate it independently
		// of the rolling land.
		_shadowShapeLayer.graphics.beginFill(_shadeColor, 0.25);
    _shadowShape.projectToGlobeAndRender(_shadowShapeLayer.graphics, continentScale * 1.005);

    _centerOffset = Point2d.match(_centerOffset, Point2d.getTempPoint(0, 0));
    // The disc radius is two thirds of the globe's, so rad 60 gives 40.
    _shadowDisc = new ThreeDeeDisc(_formAnchor, rad * 2 / 3, Globals.axisZ(1));
    _shadowDisc.setAZ(-rad);
    _shadowDisc.setColor(palette.getColor("shadow"));
    _container = new Sprite();
    // Must run after _shapes is filled, because dot placement rejects points inside land.
    _textureDotLayer = getTextureDotLayer(palette.getColor("dot"));
    _groundPebbles = new ThreeDeeGroundPebblesSlideX(_shadowDisc.anchorPoint, 5, 1600);
    _groundPebbles.setColors(palette.getColor("pebble"), palette.getColor("shadow"));

    // Touches on the sea circle are routed by method name to onTouch and onRelease, each with one
    // argument.
    _touchHandler = new TouchHandler(_container, TouchInterface.fromDispObj(form),
    				new Invoker(this, "onTouch", false, 1),
						new Invoker(this, "onRelease", false, 1));
    _touchHandler.setReserve(true);

		// Starts at rest at height 0 with velocity 0.
		_dragBounceHandler = new SimpleGravityBounce(0, 0, BOUNCE_GRAV, 0.98, 0.5);
  }
  /**
   * Places NUM_SURFACE_DOTS dots, each resampled until it falls outside every land shape. Each dot
   * is squashed on X by its foreshortening factor and rotated to its polar angle, so dots near the
   * rim look edge-on.
   */
  private DisplayObject getTextureDotLayer (int dotColr) {
    Sprite dotLayer = new Sprite();
    for (int n = 0; n < NUM_SURFACE_DOTS; n++) {
      PointAnglePair dotCoordsAndSquish = getRandomDotCoordsAndSquish();
      while (doesOverlapWithLand(dotCoordsAndSquish.pt)) { dotCoordsAndSquish = getRandomDotCoordsAndSquish(); }

      CGPoint dotCoords = dotCoordsAndSquish.pt;
      double surfaceSq = dotCoordsAndSquish.ang;

      Graphics.setDefaultCircleResolution(0.25);
      Shape dot = Globals.makeCircle(4, dotColr);
      Graphics.setDefaultCircleResolution(1);
      dot.setScaleX(surfaceSq);
      dot.setX(dotCoords.x);
      dot.setY(dotCoords.y);
      // Converts the point's angle from radians to degrees for setRotation.
      dot.setRotation(Point2d.getAngle(dotCoords) / Math.PI * 180);
      dotLayer.addChild(dot);
    }
    return dotLayer;
  }
  private boolean doesOverlapWithLand (CGPoint pt) {
    int shapeIndex, shapeCount;
    EarthShape shape;
    for (shapeIndex = 0, shapeCount = _shapes.getLength(); shapeIndex < shapeCount; shapeIndex++) {
      shape = _shapes.get(shapeIndex);
      if (shape.doesContainPoint(pt)) { return true; }
    }
    return false;
  }
  /**
   * Picks a point on the visible hemisphere and returns it with a squish factor in the angle slot.
   * surfAng runs from 0 at the centre to π/2 at the rim; taking the square root of a uniform
   * random biases it toward the rim. For example, a random value of 0.25 gives surfAng π/4,
   * distance ≈0.707·rad and squish ≈0.707.
   */
  private PointAnglePair getRandomDotCoordsAndSquish () {
    double ang = Math.PI * 2 * Math.random();
    double surfAng = Math.sqrt(Math.random()) * Math.PI / 2;
    double distFactor = Math.sin(surfAng);
    double surfaceSq = Math.cos(surfAng);
    double surfaceDist = distFactor * _rad;
    return new PointAnglePair(Point2d.getTempPoint(Math.cos(ang) * surfaceDist, Math.sin(ang) * surfaceDist), surfaceSq);
  }
  /**
   * Requires activateDragTouch to have run, since it invokes _dragTouchCallback. It reports true,
   * then stores the anchor-minus-touch offset on the tracker.
   */
  private void onTouch (TouchTracker touch) {
    _dragTouchCallback.addBool(true);
    _dragTouchCallback.invokeAndClear();
    touch.setOffsetPoint(Point2d.subtract(_formAnchor.vPoint(), touch.getCoords()));
  }
  /**
   * Reports false to the same callback when the touch ends.
   */
  private void onRelease (TouchTracker touch) {
    _dragTouchCallback.addBool(false);
    _dragTouchCallback.invokeAndClear();
  }
	/**
	 * Horizontal screen distance from the ground anchor to the touch, or 0 when no touch is
	 * engaged.
	 */
	public double getGlobeDragDistX () {
		return _touchHandler.isEngaged() ? _touchHandler.getCoords().x - _formAnchor.vx : 0;
	}

  public void activateDragTouch (Invoker onDragTouchCallback) {
    _touchHandler.setActive(true);
    _dragTouchCallback = onDragTouchCallback;
  }

  public DisplayObject getFormContainer () { return _container; }

  /**
   * While dragging, the velocity eases 10% of the way toward the drag height each frame. For
   * example, a touch 50 above the anchor with the current position at 10 gives velocity 4. A touch
   * with smaller y than the anchor gives a positive height.
   */
  public boolean step () {
  	if (_touchHandler.isEngaged()) {
  		double dragDistY = -(_touchHandler.getCoords().y - _formAnchor.vy);
  		_dragBounceHandler.setVel((dragDistY - _dragBounceHandler.getPos()) * 0.1);
  	}
		boolean didBounce = _dragBounceHandler.step();
  	// Near the ground (position below 0.1), velocity is zeroed if the globe is held or if the
  	// velocity is below 0.5. The returned flag is whatever the bounce step reported.
  	if (_dragBounceHandler.getPos() < 0.1 && (_touchHandler.isEngaged() || _dragBounceHandler.getVel() < -BOUNCE_GRAV)) {
  		_dragBounceHandler.setVel(0);
		}
		return didBounce;
  }
  public boolean isRollingOnGround () {
		return _dragBounceHandler.getPos() < -BOUNCE_GRAV;
  }
  /**
   * The order matters: the globe anchor's z is taken from the bounce position before it is
   * located. The dot and land layers follow the globe anchor's screen position, use its depth as
   * scale and rotate by rollAng. The shadow overlay instead rotates by atan2(elephantOffsetX,
   * rad), so an offset equal to rad gives 45°.
   */
  public void updateRender (ThreeDeeTransform trans, double rollAng, double offsetX, double elephantOffsetX) {
    _groundPebbles.update(offsetX);

    _formAnchor.customLocate(trans);
    _globeAnchor.z = _dragBounceHandler.getPos();
    _globeAnchor.customLocate(trans);
    _groundPebbles.updateRender(trans);
    _shadowDisc.customLocate(trans);
    _shadowDisc.customRender(trans);
    form.customLocate(trans);
    form.customRender(trans);
    form.setRotation(rollAng / Math.PI * 180);
    _textureDotLayer.setX(_globeAnchor.vx);
    _textureDotLayer.setY(_globeAnchor.vy);
    double globeDepth = _globeAnchor.depth;
    _textureDotLayer.setScaleX(globeDepth);
    _textureDotLayer.setScaleY(globeDepth);
    _textureDotLayer.setRotation(rollAng / Math.PI * 180);
    _shapeLayer.setX(_globeAnchor.vx);
    _shapeLayer.setY(_globeAnchor.vy);
    globeDepth = _globeAnchor.depth;
    _shapeLayer.setScaleX(globeDepth);
    _shapeLayer.setScaleY(globeDepth);
    _shapeLayer.setRotation(rollAng / Math.PI * 180);
    _shadowShapeLayer.setX(_globeAnchor.vx);
    _shadowShapeLayer.setY(_globeAnchor.vy);
    globeDepth = _globeAnchor.depth;
    _shadowShapeLayer.setScaleX(globeDepth);
    _shadowShapeLayer.setScaleY(globeDepth);
    double elephantOffsetAng = Math.atan2(elephantOffsetX, _rad);
    _shadowShapeLayer.setRotation(elephantOffsetAng / Math.PI * 180);
  }
  /**
   * Children are added in draw order: disc, pebbles, sea, dots, land and finally the shadow
   * overlay.
   */
  public void makeVisible () {
    _container.addChild(_shadowDisc);
    _container.addChild(_groundPebbles);
    _container.addChild(form);
    _container.addChild(_textureDotLayer);

    _container.addChild(_shapeLayer);
    _container.addChild(_shadowShapeLayer);
  }

	public boolean isBeingDragged () { return _touchHandler.isEngaged(); }
  public double getCurrDragZ () { return _dragBounceHandler.getPos(); }
	public double getCurrZVel () { return _dragBounceHandler.getVel(); }

  /**
   * fadeVal 1 removes the tint; fadeVal 0 applies a full tint toward bgColor.
   */
  public void setFadeIn (int bgColor, double fadeVal) {
    Globals.setObjectTint(_container, bgColor, 1 - fadeVal);
  }
}
