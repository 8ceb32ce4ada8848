/*
 * Drives a set of fuzz strands as one unit: it grows or shrinks them outward from a point, passes
 * touches to them and steps and renders them. step advances the grow or shrink state and applies
 * touches only while touch is active and the group is growing, grown or shrinking. It then steps
 * every strand's model. Growth is a circle whose radius widens each step; each strand's progress
 * depends on how far the circle's edge has passed its screen position. The isGrowing, isGrown and
 * isShrinking flags form a small state machine that beginAutoGrow, stepAutoGrow, initShrink and
 * cancelAutoGrow move between.
 */
package com.melneria.metamorphabet.mirror.shared.creature.fuzz;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;
import com.melneria.metamorphabet.mirror.util.touch.TouchVector;

public class FuzzGroup {

	private CustomArray<FuzzEntry> fuzzPieces;
	private CGPoint growLocus;
	/**
	 * At most one flag is set at a time by the methods here; all false means idle.
	 */
	public boolean isGrowing, isGrown, isShrinking;
	private double growRad, growRange, growRate;
	private Bounds touchBounds;
	boolean _touchActive;
	double _globalRoteOffset;

	
  public FuzzGroup() {
    if (getClass() == FuzzGroup.class) {
      initializeFuzzGroup();
    }
  }
  protected void initializeFuzzGroup() {
    fuzzPieces = new CustomArray<FuzzEntry>();
    touchBounds = new Bounds();
    _globalRoteOffset = 0;
  }
  public void addFuzz(FuzzModel model, FuzzRender renderObj, FuzzAttachmentPoint attachmentPoint) {
    fuzzPieces.push(new FuzzEntry(model, renderObj, attachmentPoint));
  }
  public void setGlobalRoteOffset(double val) {
    _globalRoteOffset = val;
  }
  public CustomArray<FuzzEntry> getFuzzPieces() {
    return fuzzPieces;
  }
  public double step(CustomArray<TouchVector> touches, DisplayObject touchSpace) {
    return step(touches, touchSpace, false);
  }
  /**
   * With returnTotalMotion the result sums each strand's absolute swing-angle change this step,
   * for example changes of 0.1 and -0.2 give 0.3; otherwise it is 0.
   */
  public double step(CustomArray<TouchVector> touches, DisplayObject touchSpace, boolean returnTotalMotion) {
      //  touchSpace is just used for getting local coords of the touches

    stepGrowAndShrink();
    double totalMotion = 0;
    double preStep = 0;
    
    if (_touchActive && (isGrowing || isGrown || isShrinking)) {
      // Passes false, so stepTouches adds nothing to totalMotion.
      totalMotion += stepTouches(touches, touchSpace, false);
    }

    
    int length = fuzzPieces.getLength();
    for (int i=0; i<length; i++) {
      FuzzEntry strand = fuzzPieces.get(i);
      if (returnTotalMotion) {
        preStep = strand.getModel().getSwingAngle();
      }
      strand.updateAndStepModel(_globalRoteOffset);
      if (returnTotalMotion) {
        totalMotion += Math.abs(strand.getModel().getSwingAngle() - preStep);
      }
    }
    return totalMotion;
  }
  /**
   * Every strand's touch state is set up again on any call, whether touch is turned on or off.
   */
  public void setTouchActive(boolean boo) {
    _touchActive = boo;
    int length = fuzzPieces.getLength();
    for (int i=0; i<length; i++) {
      FuzzEntry strand = fuzzPieces.get(i);
			strand.initTouch();
		}
  }
  public void stepGrowAndShrink() {
    if (isGrowing) {
      stepAutoGrow();
    } else if (isShrinking) {
      // Shrinking takes 10 off the radius each step and uses the same locus as growing, so
      // beginAutoGrow must have set growLocus first.
      growRad -= 10;
      setAutoGrowForTouchAndRad(growLocus, growRad);
      // The radius is clamped only after the update, which already gives every strand progress 0
      // once the radius is at or below zero.
      if (growRad <= 0) {
        growRad = 0;
        isShrinking = false;
      }
    }
  }
  private double stepTouches(CustomArray<TouchVector> touches, DisplayObject touchSpace, boolean returnTotalAccel) {
    double totalAccel = 0;
    int strandCount = fuzzPieces.getLength();
    int touchCount = touches.getLength();
    for (int touchIndex=0; touchIndex<touchCount; touchIndex++) {
      TouchVector touch = touches.get(touchIndex);
      // Touch radius eases from 0 to 35 as the touch ages 0 to 15 steps, then stays at 35.
      double touchProg = Math.min(1.0, touch.age / 15.0);
      double touchRad = Curves.easeOut(touchProg)*35;
      CGPoint localCoords = touch.getLocalCoords(touchSpace);
      // Square bounds around the touch circle are passed along with the radius.
      touchBounds.xMin = localCoords.x - touchRad;
      touchBounds.xMax = localCoords.x + touchRad;
      touchBounds.yMin = localCoords.y - touchRad;
      touchBounds.yMax = localCoords.y + touchRad;
      for (int strandIndex=0; strandIndex<strandCount; strandIndex++) {
        FuzzEntry strand = fuzzPieces.get(strandIndex);
        boolean isInteraction = strand.getModel().checkInteraction(localCoords, touchRad, touchBounds);
        if (returnTotalAccel && isInteraction) {
          totalAccel += Math.abs(strand.getModel().getSwingAccel());
        }
      }
    }
    return totalAccel;
  }
  public void render() {
    int length = fuzzPieces.getLength();
    for (int i=0; i<length; i++) {
      FuzzEntry strand = fuzzPieces.get(i);
      strand.updateRender();
    }
  }
  /**
   * Resets the radius and hides all strands but leaves the state flags unchanged; a strand shows
   * again when a grow or shrink update reaches it.
   */
  public void configAutoGrow(double totalRange, double rate) {
    growRad = 0;
    growRange = totalRange;
    growRate = rate;
    int length = fuzzPieces.getLength();
    for (int i=0; i<length; i++) { 
      FuzzEntry fuzz = fuzzPieces.get(i); 
      fuzz.getRender().setViz(false);
    }
  }
  public void cancelAutoGrow() {
    isGrowing = false;
    isGrown = false;
    isShrinking = false;
  }
  public void beginAutoGrow(CGPoint locusCoords) {
    // Ignored unless idle, so a grow in progress keeps its original locus.
    if (!isGrowing && !isGrown && !isShrinking) {
      isGrowing = true;
      growLocus = Point2d.match(growLocus, locusCoords);
    }
  }
  public void stepAutoGrow() {
    // The group counts as grown once every strand reaches full progress in the same step.
    growRad += growRate;
    boolean isComplete = setAutoGrowForTouchAndRad(growLocus, growRad);
    isGrowing = (!isComplete);
    if (!isGrowing) {  isGrown = true;  }
  }
  private boolean setAutoGrowForTouchAndRad(CGPoint growPos, double rad) {
    boolean completeFlag = true;
    int length = fuzzPieces.getLength();
    for (int i=0; i<length; i++) {
      FuzzEntry strand = fuzzPieces.get(i);
      FuzzRender render = strand.getRender();
      FuzzModel model = strand.getModel();
      FuzzAttachmentPoint attachPt = strand.getAttachmentPoint();
      CGPoint screenPos = attachPt.getScreenPos();
      render.setViz(true);
      double distance = Globals.pyt(screenPos.x - growPos.x, screenPos.y - growPos.y);
      // Progress is how far the circle's edge has passed the strand, over growRange, clamped to
      // 0..1; for example radius 100, distance 40, range 120 gives 0.5.
      double prog = Globals.max(0, Globals.min(1, (rad - distance) / growRange));
      model.setGrowProg(Curves.easeOut(prog));
      // completeFlag stays true only while every strand so far is at 1; an empty group returns
      // true.
      if (completeFlag && prog == 1) {
        completeFlag = true;
      } else {
        completeFlag = false;
      }
    }
    return completeFlag;
  }
  public void setGrowProg(double val) {
    int length = fuzzPieces.getLength();
    for (int i=0; i<length; i++) {
      FuzzEntry strand = fuzzPieces.get(i);
      strand.getModel().setGrowProg(val);
      // Strands at progress 0 are hidden; any positive value shows them.
      strand.getRender().setViz((val > 0));
    }
  }
  public void initShrink() {
    isGrown = false;
    isGrowing = false;
    isShrinking = true;
  }
  public void arrange3dPerimeterAttach(BezierPath currLetterForm, ThreeDeeTransform trans) {
    int length = fuzzPieces.getLength();
    for (int i=0; i<length; i++) {
      FuzzEntry strand = fuzzPieces.get(i);
      strand.getAttachmentPoint().arrange3dPerimeterAttach(currLetterForm, trans);
    }
  }
  public void arrange3dPerimeterAttachFromPointSet(PointSet formOutlinePoints, ThreeDeeTransform trans) {
    int length = fuzzPieces.getLength();
    for (int i=0; i<length; i++) {
      FuzzEntry strand = fuzzPieces.get(i);
      strand.getAttachmentPoint().arrange3dPerimeterAttachFromPointSet(formOutlinePoints, trans);
    }
  }
}
