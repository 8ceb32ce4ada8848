/*
 * Morphs through an ordered list of point groups. Initialization sorts every source group's sets
 * by label and fills this group with copies of the first group's sets. setProg blends the two
 * neighbouring groups around a progress value into this group. makeFromBezierGroupArray first
 * builds that list from Bezier groups. The list needs at least two groups, and initialization must
 * run before setProg.
 */
package com.melneria.metamorphabet.mirror.util.point2d.blending;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.point2d.PointGroup;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class PointGroupSequence extends PointGroup
{
  private CustomArray<PointGroup> _groups;
  
  public PointGroupSequence() {}
  /**
   * Only an exact PointGroupSequence initializes here; subclasses such as PointGroupBlended call
   * initializePointGroupSequence themselves.
   */
  public PointGroupSequence(CustomArray<PointGroup> groupArr) {
    if (getClass() == PointGroupSequence.class) {
      initializePointGroupSequence(groupArr);
    }
  }
  
  protected void initializePointGroupSequence(CustomArray<PointGroup> groupArr)
  {
    super.initializePointGroup();
    _groups = groupArr;
    int ll = _groups.getLength();
    for (int n = 0; n < ll; n++) {
      PointGroup group = _groups.get(n);
      // Sorting is called on the caller's own group objects, so those groups are changed as well,
      // before setProg hands them to blendSortedGroups.
      group.sortSetsByLabel();
    }
    PointGroup modelGroup = _groups.get(0);
    int numSets = modelGroup.numSets();
    for (int n = 0; n < numSets; n++) {
      String lbl = modelGroup.getLabels().get(n);
      PointSet srcSet = modelGroup.getSet(lbl);
      addSet(lbl, srcSet.copy());
    }
  }
  



  public static PointGroupSequence makeFromBezierGroupArray(CustomArray<BezierGroup> grpArr)
  {
    CustomArray<PointGroup> seedArr = new CustomArray<PointGroup>();
    int ll = grpArr.getLength();
    for (int n = 0; n < ll; n++) {
      BezierGroup bezGrp = grpArr.get(n);
      seedArr.push(PointGroup.makeFromWeightedBezierGroup(bezGrp));
    }
    return new PointGroupSequence(seedArr);
  }
  
  public PointGroup getGroup(int i) {
    return _groups.get(i);
  }
  public CustomArray<PointGroup> getGroups() { return _groups; }
  
  /**
   * Progress 0 gives the first group and 1 the last. With 4 groups and prog 0.5, 3 * 0.5 = 1.5
   * gives indx 1 and frac 0.5. prog 1 gives indx 3, which is moved to 2 with frac 1.0. prog -0.1
   * gives -0.3, so indx is -1 and frac is 0.7 after the first loop; the last loop turns this into
   * indx 0 and frac -0.3, extrapolating before the first group.
   */
  public void setProg(double prog) {
    int numGroups = _groups.getLength();
    int indx = Globals.floor((numGroups - 1) * prog);
    double frac = (numGroups - 1) * prog % 1.0D;
    while (frac < 0.0D) { frac += 1.0D; }
    while (indx >= numGroups - 1) {
      indx--;
      frac += 1.0D;
    }
    while (indx < 0) {
      indx++;
      frac -= 1.0D;
    }
    PointGroup.blendSortedGroups(_groups.get(indx), _groups.get(indx + 1), this, frac);
  }
}
