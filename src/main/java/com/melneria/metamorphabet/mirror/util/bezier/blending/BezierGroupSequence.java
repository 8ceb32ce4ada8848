/*
 * Holds an ordered list of Bezier groups and exposes a single group whose paths morph through
 * them. Initialization takes each path label from the first group, collects the path with that
 * label from every group into a BezierPathSequence, and uses those sequences as this group's
 * paths. Progress, weighting and easing calls fan out to every path sequence, so all pieces move
 * in step. State names resolve to group indices through the groups' labels.
 */
package com.melneria.metamorphabet.mirror.util.bezier.blending;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.curveHandlers.CurveHandler;

public class BezierGroupSequence extends BezierGroup {
  
  private CustomArray<BezierGroup> _groups;
  
  public BezierGroupSequence() {}
  public BezierGroupSequence(CustomArray<BezierGroup> groupArr) {
    
    if (getClass() == BezierGroupSequence.class) {
      initializeBezierGroupSequence(groupArr);
    }
  }
  /**
   * The first group's labels decide which pieces exist, so every group is expected to hold a path
   * with each of those labels.
   */
  protected void initializeBezierGroupSequence(CustomArray<BezierGroup> groupArr) {
    
    _groups = groupArr;
    
    BezierGroup modelGroup = _groups.get(0);
    CustomArray<BezierPath> initPaths = new CustomArray<BezierPath>();
    CustomArray<BezierPath> modelPaths = modelGroup.getPaths();
    int modelCount = modelPaths.getLength();
    for (int i = 0; i < modelCount; i++) {
      BezierPath srcPath = modelPaths.get(i);
      String lbl = srcPath.label;
      
      CustomArray<BezierPath> initSeqPaths = new CustomArray<BezierPath>();
      int groupCount = groupArr.getLength();
      for (int j = 0; j < groupCount; j++) {
        BezierGroup group = groupArr.get(j);
        initSeqPaths.push( group.getPath(lbl) );
      }
      
      BezierPathSequence seqPath = new BezierPathSequence(initSeqPaths);
      initPaths.push(seqPath);
      // The model path's point-distribution data is copied value by value, so the sequence path
      // owns its own list and uses the same weighted point distribution.
      if (srcPath.isWeighted()) {
        IntArray distroDataCopy = new IntArray();
        IntArray ptDistroData = srcPath.pointDistroData;
        int ll = ptDistroData.length;
        for (int n = 0; n < ll; n++) {
          distroDataCopy.push( ptDistroData.get(n) );
        }
        seqPath.setPointDistro(distroDataCopy);
        seqPath.setDoWeighting(true);
      }
    }

    super.initializeBezierGroup(initPaths);
    
label = modelGroup.label;
  }
  
  public CustomArray<BezierGroup> getGroups() {
    return _groups;
  }
  public BezierGroup getGroup(int i) {
    return _groups.get(i);
  }
  public BezierGroup getGroupByName(String nm) {
    int groupCount = _groups.getLength();
    for (int i = 0; i < groupCount; i++) {
      BezierGroup group = _groups.get(i);
      if (Globals.stringsAreEqual(group.label, nm)) {
        return group;
      }
    }
    return null;
  }
  /**
   * i always equals j here; the result is the index of the first group whose label matches, or -1
   * when none does.
   */
  public int getGroupIndexByName(String nm) {
    int i = 0;
    int groupCount = _groups.getLength();
    for (int j = 0; j < groupCount; j++) {
      BezierGroup group = _groups.get(j);
      if (Globals.stringsAreEqual(group.label, nm)) {
        return i;
      }
      i++;
    }
    return -1;
  }
  
  public void setProg(double prog) {
    setProg(prog, false, false);
  }
  public void setProg(double prog, boolean simpleBlend) {
    setProg(prog, simpleBlend, false);
  }
  /**
   * The casts hold because initialization fills _paths only with BezierPathSequence objects.
   */
  public void setProg(double prog, boolean simpleBlend, boolean maintainLengths) {
    int pathCount = _paths.getLength();
    for (int i = 0; i < pathCount; i++) {
      BezierPathSequence path = (BezierPathSequence)_paths.get(i);
      path.setProg(prog, simpleBlend, maintainLengths);
    }
  }
  public void setProgBetweenStates(String stateNameA, String stateNameB, double prog) {
    setProgBetweenStates(stateNameA, stateNameB, prog, false, false);
  }
  public void setProgBetweenStates(String stateNameA, String stateNameB, double prog, boolean simpleBlend) {
    setProgBetweenStates(stateNameA, stateNameB, prog, simpleBlend, false);
  }
  /**
   * Each state name is turned into its place along the whole sequence, index/(count-1), and the
   * result is blended between them with prog. With five groups, states at index 1 and 3 lie at
   * 0.25 and 0.75. An unknown name gives index -1, which maps to -1/nn.
   */
  public void setProgBetweenStates(String stateNameA, String stateNameB, double prog, boolean simpleBlend, boolean maintainLengths) {
    int groupAIndx = getGroupIndexByName(stateNameA);
    int groupBIndx = getGroupIndexByName(stateNameB);
    int nn = _groups.getLength() - 1;
    double adjProg = Globals.blendFloats( (double)groupAIndx / nn, (double)groupBIndx / nn, prog );
    
    int pathCount = _paths.getLength();
    for (int i = 0; i < pathCount; i++) {
      BezierPathSequence path = (BezierPathSequence)_paths.get(i);
      path.setProg(adjProg, simpleBlend, maintainLengths);
    }
  }
  /**
   * A new sequence is built from clones of every group, so its paths start fresh; weights and
   * easing set later through setWeighting or setEasing are not carried over.
   */
  public BezierGroupSequence cloneSequence() {
    CustomArray<BezierGroup> newSeqArr = new CustomArray<BezierGroup>();
    int groupCount = _groups.getLength();
    for (int i = 0; i < groupCount; i++) {
      BezierGroup group = _groups.get(i);
      newSeqArr.push( group.cloneThis() );
    }
    return new BezierGroupSequence(newSeqArr);
  }
  
  /**
   * indx names the segment between group indx and indx+1, and the weight is set on that segment in
   * every path.
   */
  public void setWeighting(int indx, double weight) {
    int pathCount = _paths.getLength();
    for (int i = 0; i < pathCount; i++) {
      BezierPathSequence path = (BezierPathSequence)_paths.get(i);
      path.setWeighting(indx, weight);
    }
  }
  public void setEasing(int indx, CurveHandler easeHandler) {
    int pathCount = _paths.getLength();
    for (int i = 0; i < pathCount; i++) {
      BezierPathSequence path = (BezierPathSequence)_paths.get(i);
      path.setEasing(indx, easeHandler);
    }
  }
  
  
}
