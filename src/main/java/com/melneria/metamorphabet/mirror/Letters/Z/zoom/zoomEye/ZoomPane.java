/*
 * Base pane placed at a position along a zoom axis. configZoomAndBuild reads the pane's start
 * position and length from a shared distance array, then calls the buildObjects hook. setZoom
 * moves the anchor's y back from that start by a fraction of the total zoom distance and relocates
 * it. Subclasses override buildObjects and updateRender, and read screen bounds that are stored
 * and flagged here.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zoom.zoomEye;

import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class ZoomPane extends DepthContainer {
  protected ThreeDeePoint _anchorPoint;
  protected double _xMin;
  protected double _xMax;
  protected double _yMin;
  protected double _yMax;
  protected boolean _boundsUpdateFlag;
  protected double _initY;
  protected double _paneLength;
  protected double _totalZoomDist;
  protected double _zoomProg;
  
  
  public ZoomPane() {
    if (getClass() == ZoomPane.class)  initializeZoomPane();
  }
  protected void initializeZoomPane() {
    super.initializeDepthContainer();
    
    // The anchor has no parent point.
    _anchorPoint = new ThreeDeePoint(null);
    _zoomProg = 0.0;
  }
  
  /**
   * Hides the pane when the anchor's depth is negative and returns true; nothing here makes it
   * visible again.
   */
  protected boolean tooClose() {
    boolean out = false;
    _anchorPoint.locate();
    if (_anchorPoint.depth < 0.0) {
      setVisible(false);
      out = true;
    }
    return out;
  }
  
  public void insertBgLayer(ZoomPane layer) {
    addBgClip(layer);
  }
  /**
   * paneIndex+1 must be a valid index; for example, with the array [0, 500, 900] and index 1, the
   * start is 500 and the length is 400.
   */
  public void configZoomAndBuild(FloatArray paneDistArr, int paneIndex, double totalZoomDist, double perspex) {
    _initY = paneDistArr.get(paneIndex);
    _paneLength = paneDistArr.get(paneIndex + 1) - _initY;
    _totalZoomDist = totalZoomDist;
    _anchorPoint.perspex = perspex;
    
    buildObjects();
  }
  
  protected void buildObjects() {
  }
  public void setZoom(double val) {
    _zoomProg = val;
    // For example, a start of 500, a total of 2000 and val 0.25 put the anchor at y 0.
    _anchorPoint.y = _initY - (_totalZoomDist * val);

    _anchorPoint.locate(); 
  }
  public void updateRender(ThreeDeeTransform trans) {};
  
  public void updateScreenBounds(double xMin, double yMin, double xMax, double yMax) {
    _xMin = xMin;
    _xMax = xMax;
    _yMin = yMin;
    _yMax = yMax;
    
    // The flag is only set here; clearing it is left to whoever reads the bounds.
    _boundsUpdateFlag = true;
  }
}
