/*
 * Builds a striped hill surface whose shape comes from a WaveModel and keeps it animated.
 * Initialization creates one row of 3D points per visible row boundary, stitches each pair of
 * neighbouring rows into a coloured side shape added as a foreground clip, and puts a WaveFront
 * behind them as a background clip. Each step advances the model, copies its point positions into
 * the 3D points and steps the wave front. customRender projects all points in one batch, renders
 * the sides and moves the wave front to the model's x. setIntroProg drives the model's intro sweep
 * and, at exactly 1, removes the wave front.
 */
package com.melneria.metamorphabet.mirror.Letters.W;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.custom.ThreeDeePointSet;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.W.waves.WaveModel;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class WaveHillsHandler extends ThreeDeePart {
  private CustomArray<ThreeDeePointSet> rowPointArrays;
  private ThreeDeePointSet allPoints;
  private WaveModel waveModel;
  private CustomArray<ThreeDeeLooseShape> allSides;
  /**
   * Hidden rows are counted by the model and in the row height but get no geometry here.
   */
  int numHiddenRows, numVisibleRows;
  private int numSteps;
  private WaveFront waveFront;
  boolean _doWaveFront;
  public WaveHillsHandler() {
  }
  public WaveHillsHandler (ThreeDeePoint aPt, double waveLength, double totalHillWidth, int nRowsTotal, int nHiddentRows, int stripeColrA, int stripeColrB) {
    if (this.getClass() == WaveHillsHandler.class) {
      this.initializeWaveHillsHandler(aPt, waveLength, totalHillWidth, nRowsTotal, nHiddentRows, stripeColrA, stripeColrB);
    }
  }
  protected void initializeWaveHillsHandler (ThreeDeePoint aPt, double waveLength, double totalHillWidth, int nRowsTotal, int nHiddentRows, int stripeColrA, int stripeColrB) {
    super.initializeThreeDeePart(aPt);
    numHiddenRows = nHiddentRows;
    // E.g. 10 rows with 2 hidden leaves 8 visible rows.
    numVisibleRows = nRowsTotal - numHiddenRows;

    waveModel = new WaveModel(waveLength, totalHillWidth, numVisibleRows + numHiddenRows, numHiddenRows);
    
    rowPointArrays = new CustomArray<ThreeDeePointSet> ();
    numSteps = waveModel.numSteps;
    
    int n;
    // Each strip lies between two rows, so 8 visible strips need 9 point rows, indices 0 to 8.
    for (n = 0; n <= numVisibleRows; n++) {
      rowPointArrays.set(n, ThreeDeePointSet.make(anchorPoint, numSteps, true));
    }
    allPoints = new ThreeDeePointSet(anchorPoint);
    // The same point object is stored in its row set and in allPoints, so one batch locate of
    // allPoints positions every row used by the sides.
    for (int p = 0; p < numSteps; p++) {
      for (n = 0; n <= numVisibleRows; n++) {
        ThreeDeePoint pt3d = new ThreeDeePoint(anchorPoint);  
        ThreeDeePointSet rowPtArr = rowPointArrays.get(n); 
        rowPtArr.set(p, pt3d);
        allPoints.push(pt3d);
      }
    }
    allSides = new CustomArray<ThreeDeeLooseShape> ();
    for (n = 0; n < numVisibleRows; n++) {
      CustomArray sidePts = new CustomArray();
      // Row n is walked forward and row n+1 backward, so the side's outline runs out along one row
      // and back along the next.
      CustomArray revPts = Globals.copyArray(rowPointArrays.get(n + 1).getContents());
      revPts.reverse();
      ShortCuts.addItemsToArray(sidePts, rowPointArrays.get(n).getContents());
      ShortCuts.addItemsToArray(sidePts, revPts);
      ThreeDeeLooseShape side = new ThreeDeeLooseShape(sidePts);
      // Even strips take stripeColrB and odd strips stripeColrA, the same alternation WaveFront
      // uses for the strip at each index.
      side.setColor(n % 2 == 0 ? stripeColrB : stripeColrA);
      allSides.push(side);
    }
    int sideCount = allSides.getLength();
    for (int i = 0; i < sideCount; i++) {
      ThreeDeeLooseShape side = allSides.get(i);
      this.addFgClip(side);
    }
    
    // Batch transform setup happens after all points have been pushed, before the first
    // customLocate in customRender.
    allPoints.configBatchTransform();
    // Row height divides the full width over all rows, hidden ones included, e.g. width 100 over
    // 10 rows gives 10.
    double segH = waveModel.totalHillWidth / (numVisibleRows + numHiddenRows);
    waveFront = new WaveFront(anchorPoint, numVisibleRows, segH, stripeColrA, stripeColrB);
    // Centres the wave front on the visible rows: start at the left edge, skip the hidden rows,
    // add half the visible span, e.g. -50 + 2*10 + 8*10/2 = 10.
    waveFront.setAY(-waveModel.totalHillWidth / 2.0 + numHiddenRows * segH + numVisibleRows * segH / 2.0);
    _doWaveFront = true;
    this.addBgClip(waveFront);
  }
  public void insertAtYLayer (DisplayObject obj, int i) {
    // Layer indices count all rows, so the hidden rows are subtracted, e.g. layer 5 with 2 hidden
    // rows becomes clip index 3.
    this.addFgClip(obj, i - numHiddenRows);
    updateDepths();
  }
  public void step (double viewX, double waveStrength) {
    waveModel.step(viewX, waveStrength);
    this.updatePoints();
    if (_doWaveFront) {
      waveFront.step();
    }
  }
  private void updatePoints () {
    // Copies model point (p, n) into step p of row n for every visible row boundary.
    for (int p = 0; p < numSteps; p++) {
      for (int n = 0; n <= numVisibleRows; n++) {
        Point3d ptCoords3d = waveModel.getPoint(p, n);
        ThreeDeePoint pt3d = rowPointArrays.get(n).get(p);
        pt3d.setCoords(ptCoords3d.x, ptCoords3d.y, ptCoords3d.z);
        
      }
    }
    
    
  }
  
  
  public void customRender (ThreeDeeTransform trans) {
    allPoints.customLocate(trans);
    int sideCount = allSides.getLength();
    for (int i = 0; i < sideCount; i++) {
      ThreeDeeLooseShape side = allSides.get(i);
      side.render();
    }
    if (_doWaveFront) {
      // The wave front's x is taken from the model at each render, so it follows the model rather
      // than its own state.
      waveFront.setAX(waveModel.getWaveFrontX());
      waveFront.customLocate(trans);
      waveFront.customRender(trans);
    }
  }
  
  public double getZAtCoords (double xVal, double yVal) {
    return waveModel.getZAtCoords(xVal, yVal);
  }
  public WaveModel getModel () {
    return waveModel;
  }
  public void setIntroProg (double val, double offsetX) {
    // Only a value of exactly 1 ends the intro; once the wave front is removed, later calls, even
    // with 1, go to setIntroSweep.
    if (val == 1 && _doWaveFront) {
      waveModel.releaseIntroSweep();
       _doWaveFront = false;
      this.removePart(waveFront);
    } else {
      waveModel.setIntroSweep(val, offsetX);
    }
  }
  public void initWighViewOffset (double offsetX) {
    waveModel.initViewX(offsetX);
  }
}
