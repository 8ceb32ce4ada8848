/*
 * Hangs a round table from a branch tip, tilts it as the tip moves away from where it was at build
 * time, and carries fruit and ware objects on its surface. buildForm sets up the rim cylinder, the
 * shadow mask and the objects laid out from the "T_table" position set. stepForm turns the tip
 * offset into a tilt transform, then grows and steps the objects and tracks which are complete.
 * renderForm applies that transform and re-layers the table when the rim's side check flips. After
 * every object is complete and no touch is engaged for 240 counted steps, the objects are reset
 * with staggered offsets.
 */
package com.melneria.metamorphabet.mirror.Letters.T.danglers;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DelayedEvent;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.MaskBridge;
import com.melneria.metamorphabet.custom.ObjPosData;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.T.TreeDangler;
import com.melneria.metamorphabet.mirror.Letters.T.danglers.table.TableObject;
import com.melneria.metamorphabet.mirror.Letters.T.danglers.table.TableObjectFruit;
import com.melneria.metamorphabet.mirror.Letters.T.danglers.table.TableObjectWare;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCylinder;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.objPos.ObjPosSet;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class TableDangler extends TreeDangler {

  private static final double RIM_THICKNESS = 8, TABLE_RADIUS = 150;
  private ThreeDeeCylinder rimCylinder;
  ThreeDeeDisc shadowMask;
  Sprite shadowClip;
  private DepthContainer tableSpace, contentShell;
  private ThreeDeePoint tipPoint, surfaceAnchor;
  private CGPoint _rootTipCoords, offsetPos;
  private ThreeDeeTransform _localTrans;
  /**
   * List order sets the order of stepping and rendering, and the delay of each object's break
   * sound.
   */
  CustomArray<TableObject> _tableObjects;

  private ProgCounter resetCounter;
  private int _depthSide;
  private DepthContainer _aftClip;
  /**
   * Invokes doBreakSound by name, so renaming that method silences the delayed break sounds.
   */
  private Invoker breakSoundInvoker;

  public TableDangler () {}
  public TableDangler (DepthContainer aftClip) {
    // Initialization runs only when this exact class is built, so a subclass has to call
    // initializeTableDangler itself.
    if (this.getClass() == TableDangler.class) { initializeTableDangler(aftClip); }
  }
  protected void initializeTableDangler (DepthContainer aftClip) {
    super.initializeTreeDangler();
    breakSoundInvoker = new Invoker(this, "doBreakSound", false, 0);
    _aftClip = aftClip;
  }

  @Override
  protected void buildForm() {
    contentShell = new DepthContainer();

    // A fixed root far along y, with perspex set to its y, parents the tip point and is passed to
    // each fruit and ware object.
    ThreeDeePoint rootAnchor = new ThreeDeePoint(null, 0, 2000, 0);
    rootAnchor.perspex = rootAnchor.y;
    rootAnchor.locate();
    tipPoint = new ThreeDeePoint(rootAnchor);

    // The tip position captured here is the rest position: contentShell is placed on it, and
    // stepForm measures offsetPos from it.
    _rootTipCoords = Point2d.match(_rootTipCoords, _attachBranch.getTipNode().toPoint());
    contentShell.setX(_rootTipCoords.x);
    contentShell.setY(_rootTipCoords.y);

    Palette formPal = _palette.getPalette("form");

    rimCylinder = new ThreeDeeCylinder(tipPoint, TABLE_RADIUS, RIM_THICKNESS * 2, Globals.axisZ(1));
    rimCylinder.setColors(formPal.getColor("bottom"), formPal.getColor("top"), formPal.getColor("edge"));
    rimCylinder.setAZ(RIM_THICKNESS * 2);

    // The mask disc shares the anchor of the rim's second disc and becomes the texture mask of
    // shadowClip, which each object receives in addTableObject.
    shadowMask = new ThreeDeeDisc(rimCylinder.disc2.anchorPoint, TABLE_RADIUS, Globals.axisZ(1));
    shadowClip = new Sprite();

    _localTrans = new ThreeDeeTransform();

    _depthSide = 1;

    surfaceAnchor = new ThreeDeePoint(tipPoint);
    // Objects stand on this anchor, 24 units (three rim thicknesses) along z from the tip.
    surfaceAnchor.z = RIM_THICKNESS * 3;

    tableSpace = new DepthContainer();

    // Layers go in as shadows, mask, objects, then rim; renderForm later re-adds the rim either at
    // index 0 or at the end.
    _aftClip.addBgClip(contentShell);
    contentShell.addBgClip(shadowClip);
    contentShell.addBgClip(shadowMask);
    contentShell.addBgClip(tableSpace);
    contentShell.addBgClip(rimCylinder);

    MaskBridge.setTextureMask(shadowClip, shadowMask);
    int shadowColr = _palette.getColor("shadow");
    Globals.setObjectColor(shadowClip, shadowColr);

    _tableObjects = new CustomArray<TableObject>();
    Palette fruitPalette = _palette.getPalette("fruit");
    Palette waresPalette = _palette.getPalette("wares");
    int fadeColr = _palette.getColor("fade");

    ObjPosSet objPosMap = DataManager.getObjPosSet("T_table");
    objPosMap.scale(0.5);
    CustomArray<ObjPosData> objects = objPosMap.getObjects();
    for (int n = 0, objectCount = objects.getLength(); n < objectCount; n++) {
      ObjPosData item = objects.get(n);
      // A label splits on underscores: a first part of "fruit" or "ware" picks the object type,
      // and the second part names its sub-palette.
      CustomArray<String> lblParts = Globals.splitString(item.label, "_");
      String type = lblParts.get(0);
      TableObject obj = null;
      if (Globals.stringsAreEqual(type, "fruit")) {
        obj = new TableObjectFruit(surfaceAnchor, rootAnchor, item, fruitPalette.getPalette(lblParts.get(1)), fadeColr);
      } else if (Globals.stringsAreEqual(type, "ware")) {
        obj = new TableObjectWare(surfaceAnchor, rootAnchor, item, lblParts.get(1), waresPalette.getPalette(lblParts.get(1)), fadeColr);
      }
      addTableObject(obj);
    }

    resetCounter = new ProgCounter(240);
  }

  @Override
  protected void setFormTint(int branchColor, double prog) {
    Globals.setObjectTint(rimCylinder, branchColor, prog);
  }
  @Override
  protected void setFormVisible (boolean boo) {
    contentShell.setVisible(boo);
  }

  private void addTableObject (TableObject obj) {
    tableSpace.addPart(obj);
    obj.setTableRad(TABLE_RADIUS);
    obj.setShadowClip(shadowClip);
    obj.buildForm();
    obj.setVisible(false);
    _tableObjects.push(obj);
  }

  @Override
  protected void setFormScale (double growScl) {
    double scl = Curves.easeOut(growScl);
    // Rim and shadow mask share one radius, blended between the 16-unit rim thickness and
    // TABLE_RADIUS by the eased grow scale.
    double rimR = Globals.blendFloats(RIM_THICKNESS * 2, TABLE_RADIUS, scl);
    rimCylinder.setRadius(rimR);
    shadowMask.r = rimR;
  }

  @Override
  protected void stepForm() {
    CGPoint currTipCoords = _attachBranch.getTipNode().toPoint();
    offsetPos = Point2d.match(offsetPos, Point2d.subtract(currTipCoords, _rootTipCoords));

    double growProg = Curves.scurve(_growCounter.getProg());

    // The tilt compares the tip's distance from rest with the table radius: an offset of (30, 40)
    // has length 50, giving atan2(50, 150) ≈ 0.32 rad. tableTipRote is the direction of that
    // offset.
    double tableTipAng = Math.atan2(Globals.pyt(offsetPos.x, offsetPos.y), TABLE_RADIUS);
    double tableTipRote = Math.atan2(offsetPos.y, -offsetPos.x);

    // Rotating about z by the negative direction, tilting about y, then rotating back tips the
    // table toward the offset direction.
    _localTrans.reset();
    _localTrans.pushRotation(Globals.roteZ(-tableTipRote));
    _localTrans.pushRotation(Globals.roteY(tableTipAng));
    _localTrans.pushRotation(Globals.roteZ(tableTipRote));

    if (_isGrowing) {
      for (int n = 0, l = _tableObjects.getLength(); n < l; n++) {
        TableObject obj = _tableObjects.get(n);
        obj.setGrow(growProg);
        // Objects stay hidden until growProg passes 0.5.
        obj.setVisible(growProg > 0.5);
      }
      if (!_growCounter.getIsComplete()) {
        // While growth is unfinished, an extra x rotation of −π/2 × (1 − growProg) turns the table
        // a quarter turn at growProg 0 and not at all at 1.
        double shapeProg = 1 - growProg;
        _localTrans.insertRotation(Globals.roteX(-Math.PI / 2 * shapeProg));
      }
    }

    // Seeding from the touch state means an engaged touch by itself keeps the reset counter from
    // advancing.
    boolean allObjectsComplete = !_touchHandler.isEngaged();

    int i = 0;

    double totalSlideVel = 0;

    for (int n = 0, stepCount = _tableObjects.getLength(); n < stepCount; n++) {
      TableObject obj = _tableObjects.get(n);
      boolean wasComplete = obj.isComplete();
      // wasComplete is read before stepping, so a break sound is queued only on the step an object
      // turns complete. The delay is i × 3 + 30: 30 for the first object and 42 for the fifth.
      obj.step(tableTipAng, tableTipRote, _localTrans);

      if (!obj.isComplete()) {
        allObjectsComplete = false;
        if (!obj.isFalling()) {
          double slideVel = obj.getSlideVel();
          totalSlideVel += slideVel;
        }
      } else if (!wasComplete) {
        new DelayedEvent(breakSoundInvoker, i * 3 + 30);
      }
      i++;
    }

    // Volume is the mean slide velocity times 0.05, so a mean of 10 gives 0.5.
    Globals.rollingSoundWithThresholdAndChannel("table.dishes.slide", Globals.zeroToOne(totalSlideVel / _tableObjects.getLength() * 0.05), 0.01, i);

    if (allObjectsComplete) {
      resetCounter.step();
      if (resetCounter.getIsComplete()) {
        for (int k = 0, resetCount = _tableObjects.getLength(); k < resetCount; k++) {
          TableObject obj = _tableObjects.get(k);
          double xVal = obj.getInitPos().x;
          // Reset offsets grow with an object's initial x: x = −50 gives 5 and x = 50 gives 15.
          double resetOffset = (100 + xVal) / 10.0;
          obj.reset(resetOffset);
        }
      }
    } else {
      // Any unfinished object restarts the 240-step wait.
      resetCounter.reset();
    }
  }

  private void doBreakSound () {
    Globals.fireSound("table.dish.break");
  }

  @Override
  protected void renderForm() {
    // offsetPos is only set in stepForm, which has to have run first. Screen x moves the tip along
    // x, and screen y becomes negative z.
    tipPoint.x = offsetPos.x;
    tipPoint.z = -offsetPos.y;
    tipPoint.locate();

    rimCylinder.customLocate(_localTrans);
    rimCylinder.customRender(_localTrans);
    shadowMask.customLocate(_localTrans);
    shadowMask.customRender(_localTrans);
    surfaceAnchor.customLocate(_localTrans);
    for (int n = 0, renderCount = _tableObjects.getLength(); n < renderCount; n++) {
      TableObject obj = _tableObjects.get(n);
      // Falling objects are located without the tilt so they stop following the table, but they
      // are still rendered with it.
      if (obj.isFalling()) {
        obj.customLocate(ThreeDeeTransform.nullTransform);
      } else {
        obj.customLocate(_localTrans);
      }
      obj.customRender(_localTrans);
    }
    tableSpace.updateDepths();
    // Re-layering happens only when the side check changes. At −1 the shell moves to the container
    // foreground, the rim goes to index 0 and shadows show. Otherwise the shell moves to the
    // background, the rim is appended and shadows hide.
    if (_depthSide != rimCylinder.disc2.getSideCheck()) {
      _depthSide = rimCylinder.disc2.getSideCheck();
      container.removePart(contentShell);
      contentShell.removeChild(rimCylinder);
      if (_depthSide == -1) {
        shadowClip.setVisible(true);
        container.addFgClip(contentShell);
        contentShell.addBgClip(rimCylinder, 0);
      } else {
        shadowClip.setVisible(false);
        container.addBgClip(contentShell);
        contentShell.addBgClip(rimCylinder);
      }
      container.updateDepths();
    }
  }
}
