/*
 * Builds and runs a floor scene around one anchor point: dust specks, buildings, a lake and people
 * walking a path. The initializer fills a dust list and a village list, and the activate methods
 * then copy these into `_objects`, the list that step, customRender and the container methods
 * walk. Once setVacuumHandler has run, step moves appeared objects into or out of the vacuum's
 * intake shell. When the vacuum is retracted and nearly every village object has been swallowed,
 * both sets are regenerated with staggered delays. Shadows are redrawn each frame into a layer
 * clipped behind the scene.
 */
package com.melneria.metamorphabet.mirror.Letters.V;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ObjPosData;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.V.village.VillageBuilding;
import com.melneria.metamorphabet.mirror.Letters.V.village.VillageBuildingBox;
import com.melneria.metamorphabet.mirror.Letters.V.village.VillageBuildingQuadSleeve;
import com.melneria.metamorphabet.mirror.Letters.V.village.VillageDustSpeck;
import com.melneria.metamorphabet.mirror.Letters.V.village.VillageInteractiveObject;
import com.melneria.metamorphabet.mirror.Letters.V.village.VillageLake;
import com.melneria.metamorphabet.mirror.Letters.V.village.VillageObject;
import com.melneria.metamorphabet.mirror.Letters.V.village.VillagePerson;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.objPos.ObjPosSet;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class VillageHandler extends ThreeDeePart {

  /**
   * Active objects, empty until activateDust or activateVillage pushes into it. Each activate call
   * pushes its whole list again, with no duplicate check.
   */
  CustomArray<VillageObject> _objects;
  /**
   * Buildings, lake and people; regenObjects re-sorts this list by sortX.
   */
  private CustomArray<VillageObject> _villageObjects;
  private CustomArray<VillageDustSpeck> _dustSpecks;
  BezierPath peoplePath;

  private Shape _shadowLayer;
  private Shape pathTraceLayer;
  private DepthContainer _container;
  private DepthContainer _intakeShell;
  private VacuumHandler _vacHandler;

  private Palette _palette;

  private boolean _dustActive;
  private boolean _villageActive;
  /**
   * Set only by setVacuumHandler; until then step skips the vacuum phase, so `_vacHandler` and
   * `_intakeShell` are never read while null.
   */
  private boolean _isVacuumHandler;

  /**
   * Recomputed on every step; stays false until a step has run.
   */
  private boolean _allAppeared;
  boolean depthsSet;

  private static final int NUM_PEOPLE = 12;

  public VillageHandler () {}

  public VillageHandler (ThreeDeePoint aPt, DepthContainer container, DepthContainer shadowContainer, Palette pal, int shadColr, int bgColr) {

    // The initializer runs here only for an exact VillageHandler, so a subclass constructor must
    // call initializeVillageHandler itself.
    if (getClass() == VillageHandler.class) {
      initializeVillageHandler(aPt, container, shadowContainer, pal, shadColr, bgColr);
    }
  }
  protected void initializeVillageHandler (ThreeDeePoint aPt, DepthContainer container, DepthContainer shadowContainer, Palette pal, int shadColr, int bgColr) {
    super.initializeThreeDeePart(aPt);

    depthsSet = false;

    _palette = pal;

    _container = container;

    _objects = new CustomArray<VillageObject>();
    _dustSpecks = new CustomArray<VillageDustSpeck>();
    _villageObjects = new CustomArray<VillageObject>();

    // Dust specks are created before any village object, so `_dustSpecks` is filled when
    // setVillageIntroProg runs at the end.
    addDustInFront(shadColr, bgColr);

    ObjPosSet map = DataManager.getObjPosSet("V_village");
    map.scale(1.5);
    CustomArray<ObjPosData> mapObjects = map.getObjects();
    // Sorting by x makes buildings enter `_villageObjects` from left to right.
    mapObjects.sortOn("x", "NUMERIC");
    int count = mapObjects.getLength();
    for (int i = 0; i < count; i++) {
      ObjPosData obj = mapObjects.get(i);
      // Only map entries with negative y become objects; all others are skipped.
      if (obj.y < 0) {
        VillageInteractiveObject bldg;
        String lbl = obj.label;
        // An empty label gives a box building, the label lake gives the lake, and any other label
        // is passed to a quad-sleeve building.
        if (!Globals.stringsAreEqual(lbl, "")) {
          if (Globals.stringsAreEqual(lbl, "lake")) {
            bldg = new VillageLake(anchorPoint, pal.getPalette("lake"), shadColr, bgColr);
          } else {
            bldg = new VillageBuildingQuadSleeve(anchorPoint, lbl, pal.getPalette("building"), shadColr, bgColr);
          }
        } else {
          bldg = new VillageBuildingBox(anchorPoint, pal.getPalette("building"), shadColr, bgColr);
        }
        addVillageObject(bldg, obj.x, obj.y, obj.rote);
      }
    }

    peoplePath = DataManager.getBezierPath("V_village_peoplePath");
    // The path is flipped in y, doubled in size and prepared before any person is added, because
    // addPerson reads points from it by fraction.
    peoplePath.scalePointsY(-1);
    peoplePath.scalePoints(2);
    peoplePath.initNormalize();

    CustomArray<String> hairTypes = new CustomArray<String>(new String[]{"braids", "curls", "long", "short"});
    Palette peoplePalette = pal.getPalette("people");
    // People are spread evenly along the path: n/12 gives fractions 0, 0.083 up to 0.917. Hair
    // types cycle, so each of the four is used three times.
    for (int n = 0; n < NUM_PEOPLE; n++) {
      addPerson(((double)n) / NUM_PEOPLE, hairTypes.get(n % hairTypes.getLength()), peoplePalette, shadColr, bgColr);
    }

    pathTraceLayer = new Shape();

    _shadowLayer = new Shape();
    shadowContainer.addBgClip(_shadowLayer);

    // Starts every speck at progress 0 with the dust.init colour.
    setVillageIntroProg(0);
  }

  private void addPerson (double initProgFrac, String hairType, Palette peoplePal, int shadColr, int bgColr) {
    VillagePerson person = new VillagePerson(anchorPoint, hairType, peoplePath, initProgFrac, peoplePal, shadColr, bgColr, anchorPoint);
    CGPoint initPos = peoplePath.getPointAtFrac(initProgFrac);
    person.setFloorPos(initPos.x, initPos.y);
    _villageObjects.push(person);
    person.initTouch();
  }

  /**
   * Lays out a 30 by 30 grid over 1600 by 1600 units. Each point is jittered by up to half a cell
   * (1600/29 ≈ 55.2, so about ±27.6) and kept only if its Globals.pyt value of the offsets scaled
   * by the ranges is at most 0.5.
   */
  private void addDustInCircle (int shadowColr, int fadeColr) {
    int numRows = 30;
    int numCols = 30;
    double rangeX = 1600;
    double rangeY = 1600;
    for (int n = 0; n < numRows; n++) {
      for (int p = 0; p < numCols; p++) {
        double variationX = (Math.random() - 0.5) * (1.0 / (numRows - 1)) * rangeX;
        double variationY = (Math.random() - 0.5) * (1.0 / (numCols - 1)) * rangeY;
        double xPos = (-0.5 + ((double)n / (numRows - 1)))*rangeX + variationX;
        double yPos = (-0.5 + ((double)p / (numCols - 1)))*rangeY + variationY;
        boolean isOnscreen = Globals.pyt(xPos / rangeX, yPos / rangeY) <= 0.5;
        if (isOnscreen) {
          VillageDustSpeck speck = new VillageDustSpeck(anchorPoint, shadowColr, fadeColr);
          _dustSpecks.push(speck);
          speck.setFloorPos(xPos, yPos);
          speck.setFloorRotation(0);
        }
      }
    }
  }
  /**
   * Blends once between the dust.init and dust.end colours, then gives every speck the same
   * progress and colour.
   */
  public void setVillageIntroProg (double prog) {
    int colr = ColorTools.blend(_palette.getColor("dust.init"), _palette.getColor("dust.end"), prog);
    int count = _dustSpecks.getLength();
    for (int i = 0; i < count; i++) {
      VillageDustSpeck obj = _dustSpecks.get(i);
      obj.setProg(prog);
      obj.setProgColor(colr);
    }
  }
  /**
   * Kept as a field because regenDust turns a speck's x into its delay using this width.
   */
  private double dustRangeX;
  /**
   * Same jittered-disc layout as addDustInCircle, but on a 20 by 20 grid over 1100 units. A cell
   * is 1100/19 ≈ 57.9, so the jitter is about ±28.9.
   */
  private void addDustInFront (int shadowColr, int fadeColr) {
    int numRows = 20;
    int numCols = 20;
    dustRangeX = 1100;
    double rangeY = 1100;
    for (int n = 0; n < numRows; n++) {
      for (int p = 0; p < numCols; p++) {
        double variationX = (Math.random() - 0.5) * (1.0 / (numRows - 1)) * dustRangeX;
        double variationY = (Math.random() - 0.5) * (1.0 / (numCols - 1)) * rangeY;
        double xPos = (-0.5 + ((double)n / (numRows - 1)))*dustRangeX + variationX;
        double yPos = (-0.5 + ((double)p / (numCols - 1)))*rangeY + variationY;
        boolean isOnscreen = Globals.pyt(xPos / dustRangeX, yPos / rangeY) <= 0.5;
        // shift the disc forward and leave a small clearing around the origin
        yPos = yPos - 500;
        // The disc test uses the position before the shift and the clearing test uses it after.
        // For example, (0, 500) scales to (0, 0.4545) and passes the disc test; shifted to (0, 0)
        // it scores 0, which is not above 0.11, so it is dropped.
        if (isOnscreen && Globals.pyt(xPos / dustRangeX, yPos / rangeY) > 0.11) {
          VillageDustSpeck speck = new VillageDustSpeck(anchorPoint, shadowColr, fadeColr);
          _dustSpecks.push(speck);
          speck.setFloorPos(xPos, yPos);
          speck.setFloorRotation(0);
        }
      }
    }
  }
  private void addVillageObject (VillageInteractiveObject obj, double xPos, double yPos, double rote) {
    _villageObjects.push(obj);
    obj.setFloorPos(xPos, yPos);
    obj.setFloorRotation(rote);
    // Touch is set up only after the floor position and rotation have been set.
    obj.initTouch();
  }

  public void step () {
    if (_isVacuumHandler) {
      boolean mostSwallowed;
      // Regeneration happens only while the vacuum is retracted and at most two village objects
      // are still unswallowed.
      if (_vacHandler.isRetracted()) {
        mostSwallowed = mostObjectsSwallowed(2);
        if (mostSwallowed) {
          regenDust(15);
          regenObjects(15);
        }
      }
      int count = _objects.getLength();
      for (int i = 0; i < count; i++) {
        VillageObject obj = _objects.get(i);
        if (obj.hasAppeared) {
          // Swallowed objects leave the intake shell. The others advance their vacuum motion
          // first, so the mask-range check uses the updated state.
          if (obj.swallowedFlag) {
            obj.removeFromContainer(_intakeShell);
          } else {
            obj.stepVacuum();
            if (obj.isWithinMaskRange) {
              obj.addToContainer(_intakeShell);
            }
          }
        }
      }
    }
    _allAppeared = true;
    int count = _objects.getLength();
    for (int i = 0; i < count; i++) {
      VillageObject obj = _objects.get(i);
      // An empty `_objects` leaves this true. Any object that has not appeared, or is swallowed,
      // makes it false.
      if (!obj.hasAppeared || obj.swallowedFlag) _allAppeared = false;
      if (!obj.hasAppeared) obj.stepAppear();
      obj.step();
    }
  }

  /**
   * Only swallowed specks are scheduled. The delay maps x across dustRangeX onto 0 to 60 and adds
   * 0 to 20 at random. With base 15, x = −550 gives 15 to 35, and x = 0 gives 45 to 65, so dust
   * sweeps in from left to right.
   */
  public void regenDust (int baseTime) {
    int objCount = 0;
    int count = _dustSpecks.getLength();
    for (int i = 0; i < count; i++) {
      VillageDustSpeck obj = _dustSpecks.get(i);
      if (obj.swallowedFlag) {
        objCount++;
        obj.addToContainer(_container);
        double varTime = (obj.getFloorPos().x + dustRangeX / 2) / dustRangeX * 60 + Math.random() * 20;
        obj.resetAppear(baseTime + varTime);
        obj.readyForReset = false;
      }
    }
  }
  /**
   * People get delays of 45 + 3 per earlier swallowed person. Other objects get 5 times the number
   * of swallowed buildings before them. Only buildings and people advance their counters.
   */
  public void regenObjects (int baseTime) {
    int i = 0;
    int o = 0;
    _villageObjects.sortOn("sortX", "NUMERIC");
    int count = _villageObjects.getLength();
    for (int a = 0; a < count; a++) {
      VillageObject obj = _villageObjects.get(a);
      if (obj.swallowedFlag) {
        boolean isPerson = obj instanceof VillagePerson;
        boolean isBuilding = obj instanceof VillageBuilding;
        boolean isLake = obj instanceof VillageLake;
        if (!isLake) {
          obj.addToContainer(_container);
          double varTime;
          if (isPerson) {
            varTime = i*3 + 45;
          } else {
            varTime = o*5;
          }
          obj.resetAppear(baseTime + varTime);
          obj.readyForReset = false;

          if (isPerson) {
            i++;
          } else if (isBuilding) {
            o++;
          }
        }
      }
    }
    // The lake is scheduled after every building. With three swallowed buildings at 0, 5 and 10,
    // the lake gets (3+1)*5 = 20, and every swallowed lake gets that same delay.
    int countLake = _villageObjects.getLength();
    for (int a = 0; a < countLake; a++) {
      VillageObject obj = _villageObjects.get(a);
      if (obj.swallowedFlag && obj instanceof VillageLake) {
        obj.addToContainer(_container);
        double varTime = (o + 1)*5;
        obj.resetAppear(baseTime + varTime);
        obj.readyForReset = false;
      }
    }
  }

  /**
   * Returns true when at most i village objects are unswallowed. With 20 objects and i = 2, 18
   * swallowed is enough. If i is at least the total, it returns true even when nothing is
   * swallowed.
   */
  public boolean mostObjectsSwallowed (int i) {
    int swallowCount = 0;
    int count = _villageObjects.getLength();
    for (int a = 0; a < count; a++) {
      VillageObject obj = _villageObjects.get(a);
      if (obj.swallowedFlag) swallowCount++;
    }
    return swallowCount >= _villageObjects.getLength() - i;
  }
  public boolean anyObjectsSwallowed () {
    int count = _villageObjects.getLength();
    for (int a = 0; a < count; a++) {
      VillageObject obj = _villageObjects.get(a);
      if (obj.swallowedFlag) return true;
    }
    return false;
  }
  /**
   * With 150 of 300 specks swallowed the ratio is 0.5. With no specks, 0.0/0 is NaN and the
   * comparison is false.
   */
  public boolean fractionOfDustConsumed (double val) {
    int numDustSwallowed = 0;
    int count = _dustSpecks.getLength();
    for (int a = 0; a < count; a++) {
      VillageDustSpeck obj = _dustSpecks.get(a);
      if (obj.swallowedFlag) numDustSwallowed++;
    }
    return ((double)numDustSwallowed) / (_dustSpecks.getLength()) >= val;
  }


  public void customRender (ThreeDeeTransform trans) {
    // The shadow layer is cleared every frame, so shadows come only from this pass.
    _shadowLayer.graphics.clear();
    int count = _objects.getLength();
    for (int i = 0; i < count; i++) {
      VillageObject obj = _objects.get(i);
      // Every object is located, swallowed or not. Only unswallowed ones are drawn, and only those
      // outside the cone cast a shadow.
      obj.customLocate(trans);
      if (!obj.swallowedFlag) {
        obj.customRender(trans);
        if (!obj.isInsideCone() && !obj.swallowedFlag) {
          obj.renderShadow(_shadowLayer.graphics, trans);
        }
      }
    }
  }

  /**
   * Dust specks are not touched; only village objects change touch state.
   */
  public void setTouchActive (boolean boo) {
    int count = _villageObjects.getLength();
    for (int i = 0; i < count; i++) {
      VillageObject object = _villageObjects.get(i);
      object.setTouchActive(boo);
    }
  }

  /**
   * Returns the field itself, so callers see objects pushed by later activate calls.
   */
  public CustomArray<VillageObject> getVacuumTargets () {
    return _objects;
  }

  /**
   * Every speck and village object gets the handler, whether or not it has been activated yet.
   */
  public void setVacuumHandler (VacuumHandler vacHandler) {
    _isVacuumHandler = true;
    _vacHandler = vacHandler;
    _intakeShell = vacHandler.getIntakeShell();
    int count = _dustSpecks.getLength();
    for (int i = 0; i < count; i++) {
      VillageDustSpeck speck = _dustSpecks.get(i);
      speck.setVacuumHandler(vacHandler);
    }
    int countObjects = _villageObjects.getLength();
    for (int i = 0; i < countObjects; i++) {
      VillageObject obj = _villageObjects.get(i);
      obj.setVacuumHandler(vacHandler);
    }
  }

  /**
   * Adds only objects already in `_objects`, so before activation only the path-trace layer is
   * added.
   */
  public void addContentsToContainer () {
    int count = _objects.getLength();
    for (int i = 0; i < count; i++) {
      VillageObject obj = _objects.get(i);
      obj.addToContainer(_container);
    }
    _container.addFgClip(pathTraceLayer);
  }

  public void addDustToContainer () {
    int count = _dustSpecks.getLength();
    for (int i = 0; i < count; i++) {
      VillageDustSpeck obj = _dustSpecks.get(i);
      obj.addToContainer(_container);
    }
  }
  public void addVillageToContainer () {
    int count = _villageObjects.getLength();
    for (int i = 0; i < count; i++) {
      VillageObject obj = _villageObjects.get(i);
      obj.addToContainer(_container);
    }
  }

  public void activateDust (int delay) {
    _dustActive = true;
    int count = _dustSpecks.getLength();
    for (int i = 0; i < count; i++) {
      VillageDustSpeck obj = _dustSpecks.get(i);
      _objects.push(obj);
    }
    // regenDust schedules only specks whose swallowedFlag is set.
    regenDust(delay);
  }
  public void activateVillage () {
    _villageActive = true;
    int count = _villageObjects.getLength();
    for (int i = 0; i < count; i++) {
      VillageObject obj = _villageObjects.get(i);
      _objects.push(obj);
    }
    // Base time 0 lets the first building appear right away, and people follow from a delay of 45.
    regenObjects(0);
  }
  public boolean allAppeared () {
    return _allAppeared;
  }
}
