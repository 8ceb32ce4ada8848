/*
 * Fills the band between two matching rows of 3D points, A and B, as a 2D outline in this shape's
 * graphics, drawing only runs of segments whose winding direction is 1. updateRender groups
 * neighbouring segments by the winding of each quad and passes each run's index range to
 * drawStrip. drawStrip traces row A forward and then row B backward.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeMaths;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class ThreeDeeSegmentedShape extends Shape {


  CustomArray<ThreeDeePoint> _ptsA;
  CustomArray<ThreeDeePoint> _ptsB;
  int _color;
  
  int _numSegs;
  
  public ThreeDeeSegmentedShape() {}
  
  public ThreeDeeSegmentedShape(CustomArray<ThreeDeePoint> ptsA, CustomArray<ThreeDeePoint> ptsB, int colr) {
    if (getClass() == ThreeDeeSegmentedShape.class) {
      initializeThreeDeeSegmentedShape(ptsA, ptsB, colr);
    }
  }
  
  protected void initializeThreeDeeSegmentedShape(CustomArray<ThreeDeePoint> ptsA, CustomArray<ThreeDeePoint> ptsB, int colr) {
    super.initializeShape();
    _ptsA = ptsA;
    _ptsB = ptsB;
    _color = colr;
    // There is one segment per pair of neighbouring A points. Row B is read at the same indices,
    // so it needs at least as many points as row A.
    _numSegs = _ptsA.getLength() - 1;
  }
  
  public void updateRender() {
    Graphics g = graphics;
    g.clear();
    
    int ia = 0;
    int ib = 0;
    double currWindDir = 0.0;
    // ia and ib mark the start and end of the current run. Example with windings -1, 1, 1: segment
    // 0 sets ia to 1, then segments 1 and 2 move ib to 3, so the final check draws strip 1..3.
    for (int n = 0; n < _numSegs; n++) {
      int p = n + 1;
      CustomArray<ThreeDeePoint> pts = new CustomArray<ThreeDeePoint>(new ThreeDeePoint[] {_ptsA.get(n), _ptsA.get(p), _ptsB.get(p), _ptsB.get(n)});
      int newWindDir = ThreeDeeMaths.getWindingDir(pts);
      // A run is drawn when the winding leaves 1. The switch from the starting 0 to the first
      // winding draws nothing.
      if (newWindDir != currWindDir) {
        if (currWindDir == 1.0) {
          drawStrip(ia, ib);
        }
        currWindDir = newWindDir;
      }
      if (currWindDir == 1.0) {
        ib = p;
      } else {
        ia = p;
      }
    }
    if (ia != ib) {
      drawStrip(ia, ib);
    }
  }
  private void drawStrip(int indxA, int indxB) {
    Graphics g = graphics;
    g.beginFill(_color);
    g.moveTo(_ptsA.get(indxA).vx, _ptsA.get(indxA).vy);
    int n;
    for (n = indxA + 1; n <= indxB; n++) {
      g.lineTo(_ptsA.get(n).vx, _ptsA.get(n).vy);
    }
    // Walks row B back down to indxA so the outline returns to its start.
    for (n = indxB; n >= indxA; n--) {
      g.lineTo(_ptsB.get(n).vx, _ptsB.get(n).vy);
    }
  }
  
}
