/*
 * Drives one Z letter that opens with a zipper, combining a zipper model, a renderer for the Z
 * shell and its teeth, and a separately drawn tab-and-slider. The initializer builds the model
 * from three bezier groups, then the renderer and two nested shells, and finally the slider, which
 * stays hidden and untouchable until growZipper runs. growZipper starts a 20-step grow counter;
 * when step sees it complete, it switches to active mode, which installs every layer as a
 * background clip. From then on step advances the model, and updateRender places both the renderer
 * and the slider from the model's positions and angles. setBlowAway moves the model's strips apart
 * and tints the parts toward the fade color.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zipper;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.Z.zees.ZeeUnit;
import com.melneria.metamorphabet.mirror.Letters.Z.zees.ZeeUnitLetter;
import com.melneria.metamorphabet.mirror.Letters.Z.zipper.model.ZeeModelWithZipper;
import com.melneria.metamorphabet.mirror.Letters.Z.zipper.render.ZeeRenderWithZipper;
import com.melneria.metamorphabet.mirror.Letters.Z.zipper.render.ZipperTabAndSlider;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class ZeeUnitWithZipper extends ZeeUnitLetter {
	
  public static final double ZIPPER_SCALE = 1.35; 
  
  private ZipperTabAndSlider _tabAndSlider;
  private ProgCounter _zipperGrowCounter;

  private DepthContainer _decorationLayerBack, _decorationLayerMid, _decorationLayerFore;
  private boolean _hasDecoration;

  protected ZeeRenderWithZipper _render;

  private DepthContainer _nestedShellMid, _nestedShellFore;

  private int _fadeColor;

  protected ZeeModelWithZipper _model;

  private boolean _zipperGrowing;
  private boolean _zipperVisible;

  public ZeeUnitWithZipper() {}
  public ZeeUnitWithZipper(ThreeDeePoint aPt, BezierGroup bezGroupBaseSrc, BezierGroup bezGroupEndSrc, BezierGroup bezGroupFinalSrc, double thickness, PointSet staticPtSet, Palette pal, Palette zipperPal, int fadeColr) {
    super();
		// The initializer runs here only when the instance is exactly this class, so a subclass's
		// call to this constructor through super does not trigger it.
		if (getClass() == ZeeUnitWithZipper.class) {
			initializeZeeUnitWithZipper(aPt, bezGroupBaseSrc, bezGroupEndSrc, bezGroupFinalSrc, thickness, staticPtSet, pal, zipperPal, fadeColr);
		}
  }
	
	protected void initializeZeeUnitWithZipper(ThreeDeePoint aPt, BezierGroup bezGroupBaseSrc, BezierGroup bezGroupEndSrc, BezierGroup bezGroupFinalSrc, double thickness, PointSet staticPtSet, Palette pal, Palette zipperPal, int fadeColr) {
		super.initializeZeeUnitLetter(aPt, thickness, staticPtSet, pal.getColor("face"), pal.getColor("side"), pal.getColor("shadow"));
    _fadeColor = fadeColr;

    _model = new ZeeModelWithZipper(bezGroupBaseSrc, bezGroupEndSrc, bezGroupFinalSrc);

    // A zipper palette without a "teeth" entry falls back to its "dark" color for the teeth.
    int toothColor = (zipperPal.isEntry("teeth")) ? zipperPal.getColor("teeth") : zipperPal.getColor("dark");

    _render = new ZeeRenderWithZipper(aPt, _model, thickness, pal, toothColor, fadeColr);

    _nestedShellMid = new DepthContainer();
    _nestedShellFore = new DepthContainer();
    
    double zipperScl = 0.405;
    // The slider is sized from the model's head length at a fixed 0.405 scale and lifted by half
    // the letter thickness.
    _tabAndSlider = new ZipperTabAndSlider(aPt, _model.getZipperHeadLength(), zipperScl, zipperPal.getColor("light"), zipperPal.getColor("dark"));
    _tabAndSlider.setAY( -thickness / 2);
    // The slider's hit form is the touch target; touch input passes through the unit's translator
    // into the model's touch handler.
    _model.configTouch(this, _tabAndSlider.getHitForm(), _touchTranslator);
    
    _tabAndSlider.setVisible(false);

    // Each step adds one of 20 increments; updateRender feeds the counter's progress to
    // setZipperGrow.
    _zipperGrowCounter = new ProgCounter(20);
  }

  @Override
  public void setActiveMode() {
    // The guard keeps the clips from being added twice if this is called again.
    if (!isActiveMode()) {
      super.setActiveMode();
      // The order of these calls sets the clip sequence: the nested shells interleave with this
      // Z's outer side layers, and the tab and slider go last.
      addBgClip(_render.bgLayer);
      addBgClip(_render.outerSideLayerAft);
      addBgClip(_nestedShellMid);
      addBgClip(_render.outerSideLayerFore);
      addBgClip(_nestedShellFore);
      addBgClip(_render.toothClip);
      addBgClip(_render.frontLayer);
      addBgClip(_tabAndSlider);
    }
  }

  @Override
  public void step() {
    if (_zipperGrowing) {
      _zipperGrowCounter.step();
      // Completion switches to active mode once and stops the counter stepping.
      if (_zipperGrowCounter.getIsComplete()) {
        _zipperGrowing = false;
        setActiveMode();
      }
    }
    super.step();
  }
  @Override
  protected void stepStatic() {}
  @Override
  protected void stepActive() {
    _model.step();
  }

  @Override
  public void updateRender(ThreeDeeTransform trans) {
    super.updateRender(trans);
    if (_zipperVisible) {
      renderSlider(trans);
      // After the counter completes its progress stays at its end value, so the full scale keeps
      // being reapplied every frame.
      setZipperGrow(_zipperGrowCounter.getProg());
    }
  }

  @Override
  protected void renderActive(ThreeDeeTransform trans) {
    super.renderActive(trans);
    _render.customLocate(trans);
    _render.updateRender(trans);
  }
  @Override
  protected void renderStatic(ThreeDeeTransform trans) {
    super.renderStatic(trans);
  }
	
  public void renderSlider(ThreeDeeTransform trans) {
    _tabAndSlider.customLocate(trans);
    _tabAndSlider.customRender(_model.getHeadPos(), _model.getZipBasePos(), _model.getZipperHeadOffsetY(), _model.getZipperBaseRote(), _model.getZipperHeadRote(), _model.getZipperHeadFlapAng(), _model.getZipperHeadRoteY(), _model.getZipDir(), trans);
  }

  @Override
  public void setZipperTouchActive(boolean boo) {
    _model.setTouchActive(boo);
  }
  @Override
  public void insertNestedZee(ZeeUnit nextZee) {
    // The nested Z adds its layers into this unit's shells, which were placed between this unit's
    // own side layers.
    nextZee.addNestedMidLayers(_nestedShellMid);
    nextZee.addNestedForeLayers(_nestedShellFore);
  }
  @Override
  public void setShadowTint(double unzipProg) {
  }
  @Override
  public void setBlowAway(double prog) {
    double slideX = 85;
    double slideY = -15;
    // tint only kicks in over the last 30% of the blow-away
    double tintProg = Curves.easeOut(Globals.zeroToOne((prog - 0.7) / 0.3));
    // The strips slide on an s-curve then ease-out of prog, while the tint uses raw prog; at prog
    // 0.85 the tint input is (0.85-0.7)/0.3 = 0.5.
    prog = Curves.easeOut(Curves.scurve(prog));
    _model.setBlowAway(prog, slideX, slideY);
    _render.setFadeTint(tintProg);
    Globals.setObjectTint(_tabAndSlider, _fadeColor, tintProg);
    if (_hasDecoration) {
      Globals.setObjectTint(_decorationLayerBack, _fadeColor, tintProg);
      Globals.setObjectTint(_decorationLayerMid, _fadeColor, tintProg);
      Globals.setObjectTint(_decorationLayerFore, _fadeColor, tintProg);
    }
  }

  public PointAnglePair getForeCoords(double hProg, double vProg, boolean isTop) {
    return _model.getForePointAngleCoords(hProg, vProg, isTop);
  }

  public ZeeModelWithZipper getModel() {
    return _model;
  }

  public boolean isOpen() {
    return _model.isOpen();
  }
  @Override
  public boolean isFullyUnzipped() {
    return _model.isFullyUnzipped();
  }
  public void setZipperGrow(double prog) {
    // The slider scales about its own base point, and the model's intro progress receives the same
    // eased value.
    ShortCuts.scaleDisplayObjectFromPoint(_tabAndSlider, _tabAndSlider.getBasePoint().vPoint(), Curves.easeOut(prog));
    _model.setZipperIntroProg(Curves.easeOut(prog));
  }
  public void autoGrowZipper() {
    // The first-touch handler is switched off so the zipper appears without waiting for a touch.
    _firstTouchHandler.deactivate();
    growZipper();
  }

  public void growZipper() {
    Globals.fireSound("zipper.appear");
    _zipperGrowing = true;
    _render.setTeethVisible(true);
    _tabAndSlider.setVisible(true);
    _zipperVisible = true;
    setZipperTouchActive(true);
  }
  @Override
  public double getUnzipProg() {
    return _model.getZipProg();
  }
  @Override
  public double getUncoverProg() {
    // Averages drift and zip progress; for example drift 0.5 and zip 0.7 give 0.6.
    return (_model.getDriftOpenProg() + _model.getZipProg()) / 2;
  }
  public ZeeRenderWithZipper getRender() {
    return _render;
  }
  @Override
  public CGPoint getZipperDragTug() {
    return _model.getZipperDragTug();
  }
  @Override
  public boolean getBeingTugged() {
    return _model.isBeingTugged();
  }

}
