/*
 * Morphs through an ordered list of point sets. Initialization fills this set with copies of the
 * first set's points. Both progress methods pick the pair of neighbouring sets and blend them into
 * this set, one with blendSets and the other with blendSetsWithBlendedSegmentLengths. The list
 * needs at least two sets.
 */
package com.melneria.metamorphabet.mirror.util.point2d.blending;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class PointSetSequence extends PointSet
{
  CustomArray<PointSet> _sets;
  
  public PointSetSequence() {}
  
  public PointSetSequence(CustomArray<PointSet> setArr) {
    if (getClass() == PointSetSequence.class) {
      initializePointSetSequence(setArr);
    }
  }
  
  protected void initializePointSetSequence(CustomArray<PointSet> setArr)
  {
    super.initializePointSet();
    _sets = setArr;
    PointSet modelSet = _sets.get(0);
    int numPts = modelSet.numPoints();
    for (int n = 0; n < numPts; n++) {
      addPoint(Point2d.copy(modelSet.getPoint(n)));
    }
  }
  

  /**
   * Only an index that lands exactly on the last set is moved back one, with frac forced to 1.0,
   * so prog from 0 to 1 stays in range. With 3 sets and prog 0.75, 2 * 0.75 = 1.5 gives indx 1 and
   * frac 0.5.
   */
  public void setProg(double prog)
  {
    int numSets = _sets.getLength();
    int indx = Globals.floor((numSets - 1) * prog);
    double frac = (numSets - 1) * prog % 1.0D;
    if (indx == numSets - 1) {
      indx--;
      frac = 1.0D;
    }
    PointSet.blendSets(_sets.get(indx), _sets.get(indx + 1), this, frac);
  }
  

  /**
   * Chooses the same pair and fraction as setProg; only the blending call differs.
   */
  public void setProgWithBlendedSegmentLengths(double prog)
  {
    int numSets = _sets.getLength();
    int indx = Globals.floor((numSets - 1) * prog);
    double frac = (numSets - 1) * prog % 1.0D;
    if (indx == numSets - 1) {
      indx--;
      frac = 1.0D;
    }
    PointSet.blendSetsWithBlendedSegmentLengths(_sets.get(indx), _sets.get(indx + 1), this, frac);
  }
}
