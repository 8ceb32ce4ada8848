/*
 * Draws a slowly rotating five-pointed star: a centre polygon with pointsPerSide points on each of
 * its five sides, plus five triangular petals reaching out to tip points. pointGroup holds the
 * untransformed shape; each stepColorsAndMotion matches workGroup to it, then rotates, shifts and
 * scales it, so configShiftAndScale must be called before the first step. Rendering fills the
 * centre and petals from workGroup with a colour blended against a glow colour on a delayed fade,
 * and a separate shadow pass draws only offset petals.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.nav.tabs;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.shared.alphabet.module.GlowColorHandler;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.point2d.PointGroup;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class GlowingStar {

  private final int NUM_POINTS = 5;

  private static final double CENTER_RAD = 65,
                              PETAL_RAD = 125;
  private double centerRad,
                  petalRad;
  private double _initScale;
  private int _pointsPerSide;

  private double _totalRote;
  private double sideRad;
  private PointSet centerPoints;
  private PointSet petalPoints;
  private PointSet innerPoints;//'center' set of the work group
  private PointGroup pointGroup;
  private PointGroup workGroup;
  private int totalNumPoints;

  private double _unfurlScl;
  private double _unfurlThresh;

  CGPoint _shiftCoords;
  double _shiftScl;

  private ProgCounter _fadeCounter;
  private ProgCounter _fadeDelayCounter;//delay before fading
  private double _finalFade;

  private GlowColorHandler _glowHandler;

  /**
   * Leaves every field unset; a subclass must call initializeGlowingStar before use.
   */
  public GlowingStar() {
  }

  public GlowingStar(double scl, int pointsPerSide) {
    if (getClass() == GlowingStar.class) {
      initializeGlowingStar(scl, pointsPerSide);
    }
  }

  protected void initializeGlowingStar(double scl, int pointsPerSide) {
    _pointsPerSide = pointsPerSide;
    centerRad = CENTER_RAD * scl;
    petalRad = PETAL_RAD * scl;

    double angIncrement = Math.PI * 2 / NUM_POINTS;
    // Apothem of the pentagon: at scl 1, cos(36°) × 65 ≈ 52.6, so the flat sides sit about 12.4
    // units inside the vertices.
    sideRad = Math.cos(angIncrement / 2) * centerRad;
    _unfurlThresh = sideRad / petalRad;

    _glowHandler = GlowColorHandler.makeDefault();

    _initScale = scl;
    _totalRote = 0;

    pointGroup = new PointGroup();

    totalNumPoints = _pointsPerSide * NUM_POINTS;
    centerPoints = PointSet.makeCircle(centerRad, totalNumPoints);
    pointGroup.addSet("center", centerPoints);
    setBaseSwell(0);
    PointSet petalPts = PointSet.makeCircle(petalRad, NUM_POINTS);
    petalPts.rotate(angIncrement * .5);
    pointGroup.addSet("petalTips", petalPts);

    // The copy is taken from the unswelled shape; the swell of 1 set next goes into pointGroup and
    // reaches workGroup at the next match.
    workGroup = pointGroup.copy();
    petalPoints = workGroup.getSet("petalTips");
    innerPoints = workGroup.getSet("center");

    setBaseSwell(1);

    _fadeCounter = new ProgCounter(120);
    _fadeDelayCounter = new ProgCounter(30);
  }

  private void setBaseSwell(double swellProg) {
    int c1 = 0;
    while (c1 < NUM_POINTS) {
      int c2 = 0;
      while (c2 < _pointsPerSide) {
        int i = _pointsPerSide * c1 + c2;
        double ppProg = (double)c2 / (double)_pointsPerSide;
        double angVar = Math.PI * 2 * .1;
        // localAng runs from -36° to just under +36° across a side, so with ang centred on the
        // side the first point of side c1 lands on the vertex at c1 × 72°.
        double localAng = -angVar + angVar * 2 * ppProg;
        double ang = (Math.PI * 2) * ((double)c1 + .5) / (double)NUM_POINTS + localAng;
        // Dividing by cos(localAng) puts the point on the straight edge: at ±36° it gives 52.6 /
        // 0.809 ≈ 65, the vertex.
        double straightRad = sideRad / Math.cos(localAng);
        // The bulge is zero at a vertex and largest at mid-side: at scl 1 and swell 1 the middle
        // point moves out by about 12.4 / 3 ≈ 4.1 units.
        double ptRad = straightRad + (centerRad - sideRad) * Math.pow(1 - Math.abs(2 * ppProg - 1), 1.0 / 3) * swellProg / 3;
        centerPoints.setPointVals(i, Math.cos(ang) * ptRad, Math.sin(ang) * ptRad);
        c2++;
      }
      c1++;
    }
  }

  public void configShiftAndScale(double xPos, double yPos, double scl) {
    _shiftCoords = Point2d.match(_shiftCoords, Point2d.getTempPoint(xPos, yPos));
    _shiftScl = scl;
  }

  public void stepColorsAndMotion() {
    _glowHandler.step(1);
    // The angle accumulates, and it is applied to a freshly matched group, so the star turns by
    // 0.001 radians more each step.
    _totalRote += .001;
    workGroup.match(pointGroup);
    workGroup.rotate(_totalRote);
    CustomArray<PointSet> sets = workGroup.getSets();
    int c1 = 0;
    int setCount = sets.getLength();
    while (c1 < setCount) {
      PointSet ptSet = sets.get(c1);
      int c2 = 0;
      while (c2 < ptSet.numPoints()) {
        CGPoint pt = ptSet.getPoint(c2);
        ptSet.setPointVals(c2, pt.x, pt.y);
        c2++;
      }
      c1++;
    }
    workGroup.shift(_shiftCoords.x, _shiftCoords.y);
    workGroup.scale(_shiftScl);

    _fadeDelayCounter.step();
    // The fade only advances once the delay counter has completed.
    if (_fadeDelayCounter.getIsComplete()) {
      _fadeCounter.step();
    }
  }

  private boolean _alignmentSet;

  public void renderToGraphics(Graphics g, int colr) {
    if (!_alignmentSet) {
      Globals.setUniqueTextureAlignment(g);
      _alignmentSet = true;
    }
    g.clear();
    // The blend weight starts at 1 and moves toward _finalFade as the fade counter progresses.
    int fillColr = ColorTools.blend(colr,_glowHandler.getColor(), Globals.blendFloats(1, _finalFade, _fadeCounter.getProg()));
    g.beginFill(fillColr);
    innerPoints.drawToGraphics(g,true);
    drawPetals(g,fillColr, 1);
  }

  private boolean _shadowAlignmentSet;
  public void renderShadowToGraphics(Graphics g, int colr, double alph,double xShift,double yShift){
    if (!_shadowAlignmentSet) {
      Globals.setUniqueTextureAlignment(g);
      _shadowAlignmentSet = true;
    }
    g.clear();

    // varScl is 1 when _unfurlScl is 0 and peaks at 3 when _unfurlScl is 0.5.
    double varScl = 1 + 2 * Math.sin(_unfurlScl * Math.PI);

    int c = 0;
    while (c < NUM_POINTS) {
      CGPoint pt = petalPoints.getPoint(c);
      // The tips are shifted in place in workGroup and stay shifted until the next
      // stepColorsAndMotion, so a renderToGraphics call made after this in the same frame draws
      // offset petals.
      petalPoints.setPointVals(c,pt.x + xShift * varScl,pt.y + yShift * varScl);
      c++;
    }

    drawPetals(g,colr,alph);
  }

  private void drawPetals(Graphics g,int colr,double alph){
    int c = 0;
    while (c < NUM_POINTS) {
      int i = _pointsPerSide * c;

      g.beginFill(colr, alph);

      CGPoint ptA = innerPoints.getPoint(i);
      // The modulo wraps the last petal to point 0: with 4 points per side, petal 4 joins point 16
      // to point 0.
      CGPoint ptB = innerPoints.getPoint((_pointsPerSide + i) % totalNumPoints);
      CGPoint tipPt = petalPoints.getPoint(c);
      g.moveTo(ptA.x, ptA.y);
      g.lineTo(tipPt.x, tipPt.y);
      g.lineTo(ptB.x, ptB.y);

      c++;
    }
  }

  public void reset() {
    // Restarting both counters replays the delay and then the full fade.
    _fadeDelayCounter.reset();
    _fadeCounter.reset();
  }

  public void setFinalFade(double val) { _finalFade = val; }

}
