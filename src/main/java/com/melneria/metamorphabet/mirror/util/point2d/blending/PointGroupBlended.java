/*
 * Blends between exactly two point groups by passing them to the sequence base class as a
 * two-entry array, so setProg runs from the first group at 0 to the second at 1.
 */
package com.melneria.metamorphabet.mirror.util.point2d.blending;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.mirror.util.point2d.PointGroup;

public class PointGroupBlended extends PointGroupSequence
{
  public PointGroupBlended() {}
  public PointGroupBlended(PointGroup grpA, PointGroup grpB) {
    // Only an exact PointGroupBlended initializes here; a subclass calls
    // initializePointGroupBlended from its own setup.
    if (getClass() == PointGroupBlended.class) {
      initializePointGroupBlended(grpA, grpB);
    }
  }
  
  protected void initializePointGroupBlended(PointGroup grpA, PointGroup grpB)
  {
    super.initializePointGroupSequence(new CustomArray<PointGroup>(new PointGroup[] { grpA, grpB }));
  }
}
