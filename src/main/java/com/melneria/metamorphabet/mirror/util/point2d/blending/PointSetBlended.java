/*
 * Blends between exactly two point sets by passing them to the sequence base class as a two-entry
 * array, so setProg runs from the first set at 0 to the second at 1.
 */
package com.melneria.metamorphabet.mirror.util.point2d.blending;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class PointSetBlended extends PointSetSequence
{
  public PointSetBlended() {}
  
  public PointSetBlended(PointSet setA, PointSet setB) {
    // Only an exact PointSetBlended initializes here; a subclass calls initializePointSetBlended
    // itself.
    if (getClass() == PointSetBlended.class) {
      initializePointSetBlended(setA, setB);
    }
  }
  
  protected void initializePointSetBlended(PointSet setA, PointSet setB)
  {
    super.initializePointSetSequence(new CustomArray<PointSet>(new PointSet[] { setA, setB }));
  }
}
