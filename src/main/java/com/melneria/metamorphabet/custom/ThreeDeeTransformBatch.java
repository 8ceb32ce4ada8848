/*
 * Applies a transform to every point of a list by calling customLocate on each point, or locate in
 * batchTransformNull; the numPts constructor argument is accepted but not stored.
 */
package com.melneria.metamorphabet.custom;

import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class ThreeDeeTransformBatch {

  public ThreeDeeTransformBatch() {
  }
  public ThreeDeeTransformBatch(int numPts) {
  }


  public void batchTransform(CustomArray<ThreeDeePoint> pts, ThreeDeeTransform trans) {
    int ll = pts.getLength();
    for (int n = 0; n < ll; n++) {
      ThreeDeePoint pt = pts.get(n);
      pt.customLocate(trans);
    }
  }
  public void batchTransformNull(CustomArray<ThreeDeePoint> pts) {
    int ll = pts.getLength();
    for (int n = 0; n < ll; n++) {
      ThreeDeePoint pt = pts.get(n);
      pt.locate();
    }
  }

}
