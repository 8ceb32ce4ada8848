/*
 * Draws a planet as a flat base circle with one-sided speck discs on its surface. When shading is
 * on, it adds a sun-facing shade disc, a two-colour motion-blur disc and a layer for shadows cast
 * onto the planet. Callers set the palette and radius, then call customRender each frame. Calling
 * drawShadow or setTotalShadowOverlap after that adds a cast shadow, which lasts until the next
 * customRender clears it. Specks turn with the spin transform, while the base circle uses the
 * plain transform.
 */
package com.melneria.metamorphabet.mirror.Letters.O.orbit.render;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Point3dArray;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.DrawUtil;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class PlanetOrb extends PlanetForm {

  Point3dArray _speckCoords;
  SemiDiscPair _blurForm;
  ThreeDeeSemiShadeDisc shade;
  double _baseR;

  CustomArray<ThreeDeeDisc> _speckles;
  ThreeDeeCircle baseForm;
  boolean _doShadingAndBlur;
  int _baseColor;
  int _shadeColor;
  Shape projectedShadowLayer;

  private boolean _totalOverlap;

  /**
   * Projected position, depth and shade angle from the previous frame, used to place the blur disc
   * halfway between frames.
   */
  CGPoint lastPos;
  double lastScl;
  double lastRote;

  /**
   * The incoming transform plus the spin rotation and, if set, _localTrans. Subclasses can render
   * extra parts with it so those parts spin with the specks.
   */
  protected ThreeDeeTransform _spinTransform;
  ThreeDeeTransform _localTrans;

  private Palette _palette;

  final boolean IS_TRANSLUCENT = false;

  public PlanetOrb() {}
  public PlanetOrb(ThreeDeePoint aPt, Point3dArray speckData, double speckSize, boolean doShading) {
    if (getClass() == PlanetOrb.class) {
      initializePlanetOrb(aPt, speckData, speckSize, doShading);
    }
  }
  public PlanetOrb(ThreeDeePoint aPt, Point3dArray speckData) {
    this(aPt, speckData, 2, true);
  }
  public PlanetOrb(ThreeDeePoint aPt, Point3dArray speckData, double speckSize) {
    this(aPt, speckData, speckSize, true);
  }
  protected void initializePlanetOrb(ThreeDeePoint aPt, Point3dArray speckData) {
    initializePlanetOrb(aPt, speckData, 2, true);
  }
  protected void initializePlanetOrb(ThreeDeePoint aPt, Point3dArray speckData, double speckSize) {
    initializePlanetOrb(aPt, speckData, speckSize, true);
  }
  protected void initializePlanetOrb(ThreeDeePoint aPt, Point3dArray speckData, double speckSize, boolean doShading) {
    super.initializePlanetForm(aPt);
    _doShadingAndBlur = doShading;

    baseForm = new ThreeDeeCircle(anchorPoint, 1);
    addBgClip(baseForm);

    if (_doShadingAndBlur) {
      shade = new ThreeDeeSemiShadeDisc(anchorPoint, 1);
      _blurForm = new SemiDiscPair();
      _blurForm.alpha = .5;
      addBgClip(_blurForm, 0);

      projectedShadowLayer = new Shape();

      addBgClip(shade);
      addBgClip(projectedShadowLayer);
    }

    _speckles = new CustomArray<ThreeDeeDisc>();
    _speckCoords = new Point3dArray();

    // Discs created in the loop use the lower circle resolution; resetting to 1 afterwards returns
    // later shapes to the default.
    Graphics.setDefaultCircleResolution(.25);

    int n, speckCount = speckData.getLength();
    ThreeDeeDisc speck;
    Vector3D vec;
    Point3d speckPos;
    for (n = 0; n < speckCount; n++) {
      speckPos = speckData.get(n);
      // specks face outward along the inverted, normalized position vector
      vec = new Vector3D(speckPos.x, speckPos.y, speckPos.z);
      vec.scaleBy(-1 / vec.getLength());
      // A copy of the raw coordinate is kept so setRadius can rescale speck positions at any time.
      // Index n here and in _speckles refers to the same speck.
      _speckCoords.push(Point3d.copy(speckPos));
      speck = new ThreeDeeDisc(anchorPoint, speckSize, vec);
      addFgClip(speck);
      speck.oneSided = true;
      _speckles.push(speck);
      speck.setColor(0);
    }
    Graphics.setDefaultCircleResolution(1);

    _spinTransform = new ThreeDeeTransform();
  }

  public void setPalette(Palette pal, double speckAlpha) {
    _palette = pal;
    _baseColor = _palette.getColor("base");
    baseForm.setColor(_baseColor);

    ThreeDeeDisc speck;
    int n, speckCount = _speckles.getLength();
    for (n = 0; n < speckCount; n++) {
      speck = _speckles.get(n);
      speck.alpha = speckAlpha;
    }
    if (_doShadingAndBlur) {
      _shadeColor = pal.getColor("shade");
      shade.setColor(_shadeColor);
      _blurForm.setColors(_baseColor, _shadeColor);
    }
  }

  public void setRadius(double r) {
    _baseR = r;
    baseForm.r = r;
    if (_doShadingAndBlur) {
      shade.setRadius(1.001 * r);
    }
    ThreeDeeDisc speck;
    int n, speckCount = _speckCoords.getLength();
    Point3d speckPos;
    for (n = 0; n < speckCount; n++) {
      speckPos = _speckCoords.get(n);
      speck = _speckles.get(n);
      // Specks sit at 0.99 of the radius, just inside the sphere: a stored coordinate (1, 0, 0)
      // with r = 100 gives an anchor x of 99.
      speck.setAX(speckPos.x * r * .99);
      speck.setAY(speckPos.y * r * .99);
      speck.setAZ(speckPos.z * r * .99);
    }
  }


  public void customRender(ThreeDeeTransform trans, double angleToSun) {
    if (_doShadingAndBlur) {
      // These values are read before baseForm is relocated below, so they still hold last frame's
      // projection.
      lastPos = Point2d.match(lastPos, baseForm.anchorPoint.vPoint());
      lastScl = baseForm.anchorPoint.depth;
      lastRote = shade.getRote();
    }
    // Rebuilt from trans each frame: first a z rotation by _spin, then the optional local
    // transform.
    _spinTransform.matchTransform(trans);
    _spinTransform.insertRotation(Globals.roteZ(_spin));
    if (_localTrans != null) {
      _spinTransform.insertTransform(_localTrans);
    }
    ThreeDeeDisc speck;
    int n, speckCount = _speckles.getLength();
    for (n = 0; n < speckCount; n++) {
      speck = _speckles.get(n);
      speck.customLocate(_spinTransform);
      speck.customRender(_spinTransform);
    }
    baseForm.customLocate(trans);
    baseForm.customRender(trans);

    if (_doShadingAndBlur) {
      _shadeTransform.matchTransform(trans);
      _shadeTransform.insertRotation(Globals.roteZ(angleToSun));
      // The shade is located with the plain transform but rendered with one rotated by angleToSun,
      // so its normal, and with it the terminator direction, follows the sun angle.
      shade.customLocate(trans);
      shade.customRender(_shadeTransform);

      // blur form sits halfway between the previous and current frame
      CGPoint currPos = baseForm.anchorPoint.vPoint();
      CGPoint point;
      // When the recorded x is zero, the current position is used as is. Otherwise the midpoint is
      // used, e.g. (10, 0) and (20, 4) give (15, 2).
      if (lastPos.x == 0) {
        point = currPos;
      } else {
        point = Point2d.blend(lastPos, currPos, .5);
      }
      // Radius and angle are averaged too: depths 1.0 and 1.2 with _baseR 50 give a blur radius of
      // 55.
      double blendR = Globals.blendFloats(lastScl * _baseR, baseForm.anchorPoint.depth * _baseR, .5);
      double blendRote = Globals.blendAngles(lastRote, shade.getRote(), .5);
      _blurForm.render(point, blendR, blendRote);

      // Clearing here means a cast shadow must be drawn again through drawShadow after every
      // customRender. A total overlap likewise lasts one frame, and the base colour is restored
      // here.
      projectedShadowLayer.graphics.clear();
      if (_totalOverlap) {
        _totalOverlap = false;
        baseForm.setColor(_baseColor);
      }
    }
  }

  public void drawShadow(PointArray ptA) {
    // While the planet is fully shadowed, the base is already shade-coloured, so the outline is
    // skipped.
    if (!_totalOverlap) {
      projectedShadowLayer.graphics.beginFill(_shadeColor);
      DrawUtil.drawPointCircuit(projectedShadowLayer.graphics, ptA);
    }
  }
  /**
   * Paints the whole base in the shade colour. When shading is on, the next customRender resets
   * this.
   */
  public void setTotalShadowOverlap() {
    _totalOverlap = true;
    baseForm.setColor(_shadeColor);
  }

}
