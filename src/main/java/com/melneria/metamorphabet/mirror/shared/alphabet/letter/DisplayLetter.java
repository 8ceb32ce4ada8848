/*
 * A three-dimensional letter built from labelled sections, each grown from a bezier path: section
 * sides join this part's depth-sorted parts, while front layers and back shapes go into fgLayer.
 * Pose, shift, thickness and transform setters store a value only when it differs and then raise
 * totalRedrawFlag. customRender combines the view and local transforms, renders each visible
 * section that is flagged (or every visible one on a total redraw), then clears both letter flags.
 * Touches sit in index-aligned pairs of arrays; removing a touch moves its coordinates and age
 * counter into the fading pair.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.letter;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.HitTestGroup;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.TypedHash;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.point2d.PointGroup;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;
import com.melneria.metamorphabet.mirror.util.touch.touchDepthHandlers.TouchDepthHandler;

public class DisplayLetter extends ThreeDeePart {

  /**
   * Holds each section's front layer and any back shapes; it is added as this part's foreground
   * clip during initialization.
   */
  public DepthContainer fgLayer;
  /**
   * Built from anchorPoint; shiftX, shiftY and shiftZ move this point, not the anchor.
   */
  public ThreeDeePoint letterShiftPoint;
  public boolean partialRedrawFlag;
  public boolean totalRedrawFlag;
  private double _thickness;
  /**
   * Sections in insertion order; the render loop, colour, thickness and hit-test loops all walk
   * this list.
   */
  private CustomArray<DisplayLetterSection> _sections;
  /**
   * Built from letterShiftPoint and handed to every new section as its centre, so adjustCenter*
   * moves every section together.
   */
  private ThreeDeePoint _internalCenterPoint;
  private ThreeDeeTransform _renderTransform;	//	view transform combined with the local transform; used to render the sections
  private ThreeDeeTransform _localTransform;
  private CustomArray surfaceNodeSets;
  /**
   * Only sections added through addSection get a label here; addShape alone leaves a section
   * reachable by index only.
   */
  private TypedHash<DisplayLetterSection> _sectionsHash;
  private double _zRote;
  private double _xRote;
  private double zoom;
  private int faceColor;
  private int sideColor;
  private boolean isBackShape;
  /**
   * touches and touchAges are parallel: index n of one always pairs with index n of the other, and
   * fadingTouches with fadingTouchAges likewise.
   */
  private CustomArray<TouchTracker> touches;
  private CustomArray<ProgCounter> touchAges;
  private PointArray fadingTouches;
  private CustomArray<ProgCounter> fadingTouchAges;
  /**
   * Gates addTouch; it starts true and disableTouches sets it false.
   */
  private boolean doTouchSmush;


  /**
   * Leaves every field null; initializeDisplayLetter must run before any other method is called.
   */
  public DisplayLetter() {
  }
  public DisplayLetter (ThreeDeePoint aPt) {
		// Initialization runs here only when the runtime class is exactly DisplayLetter; for a
		// subclass it is skipped and initializeDisplayLetter has to be called separately.
		if (getClass() == DisplayLetter.class) {	initializeDisplayLetter(aPt);	}
	}
	protected void initializeDisplayLetter (ThreeDeePoint aPt) {
		super.initializeThreeDeePart(aPt);

		letterShiftPoint = new ThreeDeePoint(anchorPoint);
		_internalCenterPoint = new ThreeDeePoint(letterShiftPoint);
		_sections = new CustomArray<DisplayLetterSection>();

    fgLayer = new DepthContainer();
    addFgClip(fgLayer);

    touches = new CustomArray<TouchTracker>();
    touchAges = new CustomArray<ProgCounter>();
    fadingTouches = new PointArray();
    fadingTouchAges = new CustomArray<ProgCounter>();

    _localTransform = new ThreeDeeTransform();
    _renderTransform = new ThreeDeeTransform();

    surfaceNodeSets = new CustomArray();
    _sectionsHash = new TypedHash<DisplayLetterSection>();

    doTouchSmush = true;
	}

  /**
   * The isBackShape guard stops a second call from adding duplicate back shapes to fgLayer; only
   * sections present now receive one.
   */
  public void createBackShape() {
    if (!isBackShape) {
      isBackShape = true;
      int ll = _sections.getLength();
      for (int n = 0; n < ll; n++) {
        DisplayLetterSection section = _sections.get(n);
        section.createBackShape();
        fgLayer.addPart(section.getBackShape());
      }
    }
  }

  public void setBackColor(int colr) {
    int ll = _sections.getLength();
    for (int n = 0; n < ll; n++) {
      DisplayLetterSection section = _sections.get(n);
      section.setBackColor(colr);
    }
  }

  public void removeBackShape() {
    if (isBackShape) {
      isBackShape = false;
      int ll = _sections.getLength();
      for (int n = 0; n < ll; n++) {
        DisplayLetterSection section = _sections.get(n);
        // The shape is taken off fgLayer while the section still returns it, and only then does
        // the section drop it.
        fgLayer.removePart(section.getBackShape());
        section.removeBackShape();
      }
    }
  }

  /**
   * Makes the next customRender redraw every visible section, not just those with their own
   * redrawFlag set.
   */
  public void forceUpdate() {
    totalRedrawFlag = true;
  }

  public void shiftX (double px) {
    // Redraw is flagged only on a real change: shiftX(5) twice flags once, the second call doing
    // nothing.
    if (px != letterShiftPoint.x) {
      forceUpdate();
      letterShiftPoint.x = px;
    }
  }

  public void shiftY (double px) {
    if (px != letterShiftPoint.y) {
      forceUpdate();
      letterShiftPoint.y = px;
    }
  }

  public void shiftZ (double px) {
    if (px != letterShiftPoint.z) {
      forceUpdate();
      letterShiftPoint.z = px;
    }
  }

  public void shiftCoords (double xx, double yy, double zz) {
    shiftX(xx);
    shiftY(yy);
    shiftZ(zz);
  }

  public ThreeDeePoint getCenterAdjustPoint() { //  allows for the center of the shape to be shifted;
                                                   //  (shiftCoords shifts the origin point, not this)
    return _internalCenterPoint;
  }
  public void adjustCenterX(double xx) {
    if (xx != _internalCenterPoint.x) {
      forceUpdate();
      _internalCenterPoint.x = xx;
    }
  }
  public void adjustCenterY(double yy) {
    if (yy != _internalCenterPoint.y) {
      forceUpdate();
      _internalCenterPoint.y = yy;
    }
  }
  public void adjustCenterZ(double zz) {
    if (zz != _internalCenterPoint.z) {
      forceUpdate();
      _internalCenterPoint.z = zz;
    }
  }
  public void adjustCenterCoords(double xx, double yy, double zz) {
    adjustCenterX(xx);
    adjustCenterY(yy);
    adjustCenterZ(zz);
  }

  public CustomArray<DisplayLetterSection> getSections()
  {
      return _sections;
  }

  /**
   * Tests front shapes only, stopping at the first hit; false when hidden or when there are no
   * sections. getFaceTouchInterface reaches it by the string name "hitTestFace", so renaming it
   * breaks that lookup.
   */
  public boolean hitTestFace (double hitX, double hitY, boolean doPrecise) {
    if (getVisible()) {
      int ll = _sections.getLength();
      for (int n = 0; n < ll; n++) {
        DisplayLetterSection section = _sections.get(n);
        if (section.getFrontShape().hitTestPoint(hitX, hitY, doPrecise)) {
          return true;
        }
      }
      return false;
    }
    return false;
  }
  public boolean isTouchActivity (){
    // Stays true while fading touches remain, even after every live touch has been removed.
    return (touches.getLength() != 0 || fadingTouches.length != 0);
  }

  public void disableTouches() {
    disableTouches(false);
  }
  public void disableTouches(boolean killAllInstantly) {
    doTouchSmush = false;
    int ll = touches.getLength();
    // Walks backwards because removeTouch splices touches; a forward walk would skip the element
    // that slides into the removed slot.
    for (int n = ll - 1; n >= 0; n--) {
      removeTouch(touches.get(n));
    }
    // Also empties the fading arrays, including the touches just moved there by the loop above.
    if (killAllInstantly) {
      fadingTouches.length = 0;
      fadingTouchAges.setLength(0);
    }
  }

  public void addTouch (TouchTracker touch) {
    if (doTouchSmush) {
      touches.push(touch);
      // The new counter is pushed at the same index as the touch, keeping the two arrays aligned.
      touchAges.push(new ProgCounter(3.0));
    }
  }
  public CustomArray<TouchTracker> getTouches() {
    return touches;
  }
  public void removeTouch (TouchTracker touch) {
    // A touch that is not in the list is ignored.
    int indx = touches.indexOf(touch);
    if (indx != Globals.NOT_FOUND) {
      // Coordinates are captured at this moment, and the same age counter object moves over with
      // them.
      fadingTouches.push(touch.getCoords());
      fadingTouchAges.push(touchAges.get(indx));
      touches.splice(indx, 1);
      touchAges.splice(indx, 1);
    }
  }

  public void stepTouchImpressions() {
  }

  public int getNumTouchImpressions() {
    // Live plus fading: two live touches and one fading give 3.
    return touches.getLength() + fadingTouches.length;
  }


  public void addFgPiece (DisplayObject clip) {
    fgLayer.addPart(clip);
    // Depths are resorted at once so the new piece takes its place in the stacking order.
    fgLayer.updateDepths();
  }

  public double getThickness(){
    return _thickness;
  }


  public void reset(){
    // Sides come off through this part's removePart, because addShape added them with
    // super.addPart rather than to fgLayer.
    int ll = _sections.getLength();
    for (int n = 0; n < ll; n++) {
		DisplayLetterSection section = _sections.get(n);
      fgLayer.removePart(section.getFrontLayer());
      if (isBackShape){
        fgLayer.removePart(section.getBackShape());
      }
      CustomArray<ThreeDeeLooseShape> sides = section.getSides();
      for (int m = 0; m < sides.getLength(); m++) {
        removePart(sides.get(m));
      }
    }
    // Front layers, back shapes and sides come off here, while _sectionsHash is left as it is.
    _sections = new CustomArray<DisplayLetterSection>();
  }


  /**
   * zoom is only stored and raises no redraw; the other values go through the change-checking
   * setters, with yShift becoming the anchor's perspex.
   */
  public void setPoseData(LetterPose poseData) {
    zoom = poseData.zoom;
    setPerspex(poseData.yShift);

    setThickness(poseData.thickness);
    setZRote(poseData.zRote);
    setXRote(poseData.xRote);
  }
  public void setZRote(double val) {
      if (_zRote != val) {
          totalRedrawFlag = true;
          _zRote = val;
      }
  }
  public void setXRote (double val) {

      if (_xRote != val) {
          totalRedrawFlag = true;
          _xRote = val;
      }
  }

  public void knockoutSide (String pieceName, int sideIndx) {
    // Looks the section up by label, so it works only for sections added through addSection.
    getSection(pieceName).knockoutSide(sideIndx);
  }
  public void restoreSide (String pieceName, int sideIndx){
    getSection(pieceName).restoreSide(sideIndx);
  }
  public void setSectionVisible (String pieceName, boolean toShow){
    getSection(pieceName).makeVisible(toShow);
  }

  //  adds a section to the letter, with a label
  public void addSection (String pieceLabel, BezierPath path){
    DisplayLetterSection newSection = addShape(path);
    _sectionsHash.addObject(pieceLabel, newSection);
    totalRedrawFlag = true;
  }
  /**
   * Works on the cloneThis result with weighting switched on; the section is sized from that
   * path's totalDistroPoints. It does not raise totalRedrawFlag; addSection does.
   */
  public DisplayLetterSection addShape (BezierPath path){
    BezierPath newPath = path.cloneThis();
    newPath.setDoWeighting(true);

    DisplayLetterSection newSection = new DisplayLetterSection(_internalCenterPoint, newPath.totalDistroPoints());
    newSection.buildFromPath(newPath);
    CustomArray<ThreeDeeLooseShape> sides = newSection.getSides();
    int ll = sides.getLength();
    for (int n = 0; n < ll; n++) {
      ThreeDeeLooseShape side = sides.get(n);
      super.addPart(side);
    }
    _sections.push(newSection);
    fgLayer.addFgClip(newSection.getFrontLayer());
    // Resorts this part's depth-sorted parts so the newly added sides are placed correctly.
    updateDepths();
    return newSection;
  }

  //  moves a side out of the depth-sorted parts and behind everything else
  public void pushSideToBack (ThreeDeeLooseShape side) {
    removePart(side);
    addBgClip(side, 0);
  }

  /**
   * Like hitTestFace, but always precise and without the visibility check.
   */
  public boolean touchesFront(double hitX, double hitY) {
    int ll = _sections.getLength();
    for (int n = 0; n < ll; n++) {
      DisplayLetterSection section = _sections.get(n);
      if (section.getFrontShape().hitTestPoint(hitX, hitY, true)) {
        return true;
      }
    }
    return false;
  }

  public boolean checkFrontSectionsHit (double hitX, double hitY, CustomArray<String> topLabels){
    // Returns on the first label whose front shape is hit; labels must name sections added through
    // addSection.
    int ll = topLabels.getLength();
    for (int n = 0; n < ll; n ++) {
      String thisLabel = topLabels.get(n);
      if (getFrontSectionByLabel(thisLabel).hitTestPoint(hitX, hitY, true)) {
        return true;
      }
    }
    return false;
  }

  public ThreeDeeLooseShape getFrontSectionByLabel (String label) {
    return getSection(label).getFrontShape();
  }
  public Sprite getFrontLayerByLabel (String label) {
    return getSection(label).getFrontLayer();
  }
  public DisplayLetterSection getSection(String label) {
    return _sectionsHash.getObject(label);
  }
  public boolean touchesFrontPiece (String pieceLabel, double hitX, double hitY, boolean precise){
    // Same test as getFrontSectionByLabel(pieceLabel).hitTestPoint, with the precision chosen by
    // the caller.
    DisplayLetterSection s = _sectionsHash.getObject(pieceLabel);
    return s.getFrontShape().hitTestPoint(hitX, hitY, precise);
  }


  public void setPerspex (double val) {
    if (val != anchorPoint.perspex) {
      totalRedrawFlag = true;
      anchorPoint.perspex = val;
    }
  }

  public void setThickness(double val) {
    // Pushes the new thickness into every current section; sections added afterwards are not given
    // it here.
    if (val != _thickness) {
      totalRedrawFlag = true;
      _thickness = val;
      int ll = _sections.getLength();
      for (int n = 0; n < ll; n ++) {
        DisplayLetterSection section = _sections.get(n);
        section.setThickness(val);
      }
    }
  }
  public void setFaceColor (int colrVal){
    // Stored and pushed into the current sections only, with no redraw flag raised.
    faceColor = colrVal;
    int ll = _sections.getLength();
    for (int n = 0; n < ll; n++) {
      DisplayLetterSection section = _sections.get(n);
      section.setFaceColor(colrVal);
    }
  }
  public void setSideColor (int sideColorVal) {
    sideColor = sideColorVal;
    int ll = _sections.getLength();
    for (int n = 0; n < ll; n++) {
      DisplayLetterSection section = _sections.get(n);
      section.setSideColor(sideColorVal);
    }
  }

  public boolean needsRender() {
    return (totalRedrawFlag || partialRedrawFlag);
  }


  public void updateSkeletonWithGroup (BezierGroup group) {
    // Loops over the section count and takes the nth path, but finds the section by that path's
    // label, not by position: with sections A, B and paths [B, A], section B gets path 0. The
    // group needs at least as many paths as there are sections.
    totalRedrawFlag = true;
    int ll = _sections.getLength();
    CustomArray<BezierPath> paths = group.getPaths();
    for (int n = 0; n < ll; n ++) {
      BezierPath path = paths.get(n);
      String lbl = path.label;
      DisplayLetterSection section = getSection(lbl);
      section.arrangePoints(paths.get(n));
    }
  }



  public void setLocalTransform (ThreeDeeTransform trans) {
    // Copies the values with matchTransform rather than keeping trans, so later changes to the
    // caller's object have no effect until this is called again.
    if (!trans.isEqualTo(_localTransform)) {
      totalRedrawFlag = true;
	  _localTransform.matchTransform(trans);
    }
  }

  @Override
  public void customLocate (ThreeDeeTransform parentTrans) {
    // Snapshots the previously projected coordinates so a move can be detected after relocating.
    Point3d pCoords = anchorPoint.pPoint();//  cache previous coords
    anchorPoint.customLocate(parentTrans);

    // Any change in projected x, y or z forces a full redraw on the next customRender.
    if (pCoords.x != anchorPoint.px || pCoords.y != anchorPoint.py || pCoords.z != anchorPoint.pz) {
      totalRedrawFlag = true;
    }
  }

  public void customRender (ThreeDeeTransform viewTrans) {
    letterShiftPoint.customLocate(viewTrans);
    // The view transform is copied first and the local transform inserted into it; the centre
    // point and all sections are then located with the combination.
    _renderTransform.matchTransform(viewTrans);
    _renderTransform.insertTransform(_localTransform);
    _internalCenterPoint.customLocate(_renderTransform);
    int ll = _sections.getLength();
    for (int n = 0; n < ll; n++) {
      DisplayLetterSection section = _sections.get(n);
      // A hidden section is skipped and keeps its redrawFlag set, so it renders once it is made
      // visible again.
      if (section.visible && (totalRedrawFlag || section.redrawFlag)) {
        section.customRender(_renderTransform);
        section.redrawFlag = false;
      }
    }
    // Both flags clear even when no section rendered, for example when every section is hidden.
    partialRedrawFlag = false;
    totalRedrawFlag = false;
  }

  public void forceDepthSorting() {
    updateDepths();
  }

  public ThreeDeeTransform getTotalTransform() {
    // Returns the field itself, which customRender overwrites on each call.
    return _renderTransform;
  }

  private boolean pointsMatch (CustomArray<BezierPathPoint> ptsA, CustomArray<BezierPathPoint> ptsB, int indxA, int indxB) {
      // Wraps a single lap of negative indices: -1 with 4 points gives (-1 + 4) % 4 = 3. Below
      // -length the result stays negative, because Java's % keeps the sign.
      indxA = (indxA + ptsA.getLength()) % ptsA.getLength();
      indxB = (indxB + ptsB.getLength()) % ptsB.getLength();
      BezierPathPoint ptA = ptsA.get(indxA);
      BezierPathPoint ptB = ptsB.get(indxB);
      // Points match when both x and y differ by less than 0.1; z is not compared.
      return (Math.abs(ptA.x - ptB.x) < .1 && Math.abs(ptA.y - ptB.y) < .1);
  }

  @Override
  public boolean hitTestPoint (double hitX, double hitY) {
    return hitTestPoint(hitX, hitY, false);
  }
  @Override
  public boolean hitTestPoint (double hitX, double hitY, boolean doPrecise) {
    // For each section, the front shape is tested before its sides, and the first hit returns
    // true.
    if (getVisible()) {
      int ll = _sections.getLength();
      for (int n = 0; n < ll; n++) {
        DisplayLetterSection section = _sections.get(n);
        if (section.getFrontShape().hitTestPoint(hitX, hitY, doPrecise)) {
          return true;
        }
        CustomArray<ThreeDeeLooseShape> sides = section.getSides();
        int ss = sides.getLength();
        for (int m = 0; m < ss; m ++) {
          ThreeDeeLooseShape side = sides.get(m);
          if(side.hitTestPoint(hitX, hitY, doPrecise)){
            return true;
          }
        }
      }
      return false;
    }
    return false;
  }
  public TouchInterface getTouchInterface() {
    // The Invoker refers to hitTestPoint by its string name, and depth comes from this letter
    // itself; the face version below takes depth from fgLayer instead.
    return new TouchInterface(new Invoker(this, "hitTestPoint", false, 3), TouchDepthHandler.displayDepth, this);
  }
  public TouchInterface getFaceTouchInterface() {
    return new TouchInterface(new Invoker(this, "hitTestFace", false, 3), TouchDepthHandler.displayDepth, fgLayer);
  }

  public TouchInterface getMultiSectionTouchInterface(CustomArray<String> testLabels, String depthLabel) {
    // Every listed section joins one hit group, while depth is taken from the front shape of the
    // single section named by depthLabel.
    HitTestGroup hitGroup = new HitTestGroup();
    int ll = testLabels.getLength();
    for (int n = 0; n < ll; n ++) {
      String label = testLabels.get(n);
      hitGroup.addObject(getSection(label));
    }
    return new TouchInterface(new Invoker(hitGroup, "hitTestPoint", false, 3), TouchDepthHandler.displayDepth, getSection(depthLabel).getFrontShape());
  }

  public PointGroup makeSourcePointReferenceGroupFromSections () {
    PointGroup rtnPointGroup = new PointGroup();
    int ll = _sections.getLength();
    for (int n = 0; n < ll; n++) {
      DisplayLetterSection section = _sections.get(n);
      // Adds one set per section, keyed by the section's own label, in _sections order.
      rtnPointGroup.addSet(section.getLabel(), section.skeleton.getSourcePoints());
    }
    return rtnPointGroup;
  }
}
