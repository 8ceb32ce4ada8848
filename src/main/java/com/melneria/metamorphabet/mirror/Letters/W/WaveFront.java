/*
 * Draws a column of striped strips, each with one edge on the anchor's vertical axis and the other
 * following an animated wave outline. initializeWaveFront loads the "W_waveFront" Bezier paths,
 * normalises them and chains them into a looping BezierPathSequence. It then builds one loose
 * shape per segment, all drawing into this element's shared graphics. step advances a progress
 * counter, updatePoints samples the sequence at that progress to move each strip's wave-side
 * points, and customRender clears the graphics and redraws every strip.
 */
package com.melneria.metamorphabet.mirror.Letters.W;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeElement;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierPathSequence;
import com.melneria.metamorphabet.mirror.util.curveHandlers.CurveHandler;

public class WaveFront extends ThreeDeeElement {
  /**
   * Wave samples per strip; each strip also has a fixed start and end point on the axis, so it
   * holds 12 points in total.
   */
  private static final int POINTS_PER_SEG = 10;
  private CustomArray<ThreeDeeLooseShape> pieces;
  private BezierPathSequence waveFrontPath;
  /**
   * Grows by 0.01 per step without bound; only its fractional part is passed on as path progress.
   */
  private double _formProg;
  private double _segH;
  public WaveFront() {
  }
  public WaveFront (ThreeDeePoint aPt, int numSegs, double segH, int stripeColrA, int stripeColrB) {
    // The initializer runs here only when the exact class is WaveFront, so a subclass constructor
    // has to call initializeWaveFront itself.
    if (this.getClass() == WaveFront.class) {
      this.initializeWaveFront(aPt, numSegs, segH, stripeColrA, stripeColrB);
    }
  }
  protected void initializeWaveFront (ThreeDeePoint aPt, int numSegs, double segH, int stripeColrA, int stripeColrB) {
    super.initializeThreeDeeElement(aPt);
    _segH = segH;
    CustomArray<BezierPath> wavePaths = DataManager.getBezierGroup("W_waveFront").getPaths();
    // Sorting by label fixes the order in which the paths follow one another in the sequence.
    wavePaths.sortOn("label");
    
    int pathCount = wavePaths.getLength();
    for (int i = 0; i < pathCount; i++) {
      BezierPath path = wavePaths.get(i);
      path.rotatePoints(-Math.PI / 2.0);
      path.zeroPoints();
      // The x scale factor maps the path's largest x onto the full column height, e.g. 4 segments
      // of height 10 give a max x of 40, so every sample position in updatePoints falls within the
      // path.
      path.scalePointsX(numSegs * segH / path.getMaxX());
      path.scalePointsY(3.0);
    }
    // Repeating the first path makes the sequence end on the shape it started with, so wrapping
    // progress from near 1 back to 0 in step shows no jump.
    wavePaths.push(wavePaths.get(0));
    waveFrontPath = new BezierPathSequence(wavePaths);
    int n;
    for (n = 0; n < wavePaths.getLength(); n++) {
      waveFrontPath.setEasing(n, CurveHandler.sCurveHandler);
    }
    
    
    pieces = new CustomArray<ThreeDeeLooseShape> ();
    for (n = 0; n < numSegs; n++) {
      CustomArray<ThreeDeePoint> segPoints = new CustomArray<ThreeDeePoint> ();
      // Strip n covers the span from n*segH to (n+1)*segH; its two fixed end points sit on the
      // axis at the negated span limits.
      double initY = n * segH, endY = (n + 1) * segH;
      segPoints.push(new ThreeDeePoint(anchorPoint, 0, -initY, 0));
      for (int p = 0; p < POINTS_PER_SEG; p++) {
        segPoints.push(new ThreeDeePoint(anchorPoint));
      }
      segPoints.push(new ThreeDeePoint(anchorPoint, 0, -endY, 0));
      ThreeDeeLooseShape piece = new ThreeDeeLooseShape(segPoints);
      // Odd strips take stripeColrA and even strips stripeColrB.
      piece.setColor(n % 2 == 1 ? stripeColrA : stripeColrB);
      piece.setDrawTarget(graphics);
      pieces.push(piece);
    }
    _formProg = 0;
    // Placing the points once here means the strips already have a shape before the first step or
    // render.
    this.updatePoints(0);
  }
  public void updatePoints (double prog) {
    waveFrontPath.setProg(prog);
    int numSegs = pieces.getLength();
    for (int n = 0; n < numSegs; n++) {
      ThreeDeeLooseShape piece = pieces.get(n);
      CustomArray<ThreeDeePoint> segPoints = piece.points;
      double initY = n * _segH, endY = (n + 1) * _segH;
      for (int p = 0; p < POINTS_PER_SEG; p++) {
        // pProg runs from 0 to 1 inclusive, e.g. p=0 samples initY and p=9 samples endY, so
        // neighbouring strips meet at the same wave point.
        double pProg = p / (POINTS_PER_SEG - 1.0);
        double xVal = Globals.blendFloats(initY, endY, pProg);
        double yVal = waveFrontPath.getYForX(xVal);
        ThreeDeePoint pt = segPoints.get(p + 1);
        // The wave value becomes x and the negated sample position becomes y, matching the
        // quarter-turn rotation applied to the paths; index p+1 skips the strip's fixed first
        // point.
        pt.setCoords(yVal, -xVal, 0);
      }
    }
  }
  public void step () {
    // At 0.01 per call, one full wave cycle takes 100 steps.
    _formProg += 0.01;
    this.updatePoints(_formProg % 1.0);
  }
  
  public void customRender (ThreeDeeTransform trans) {
    // Every strip draws into the same graphics, so it is cleared once before all of them are
    // redrawn.
    graphics.clear();
    int pieceCount = pieces.getLength();
    for (int i = 0; i < pieceCount; i++) {
      ThreeDeeLooseShape piece = pieces.get(i);
      piece.customLocatePoints(trans);
      piece.drawShape(false);
    }
  }
  
}
