/*
 * Holds one letter's named Bezier forms, named poses, labels and root point, and builds display
 * data from a form. Forms and poses are looked up by name. Display data gets the result of
 * cloneThis on the form, optionally scaled by a pose's zoom.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.letter;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.TypedHash;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;

public class LetterData {
	
	public String name;
  protected TypedHash<BezierGroup> _forms;
	protected TypedHash<LetterPose> _poses;
	protected TypedHash _labels;
  protected CGPoint _rootPoint;
	
	public LetterData () {}
  /**
   * Initialization runs only for this exact class; subclasses must call initializeLetterData.
   */
  public LetterData (String nm, TypedHash<BezierGroup> forms, TypedHash<LetterPose> poses, TypedHash labels, CGPoint rootPoint) { if (getClass() == LetterData.class) { initializeLetterData(nm, forms, poses, labels, rootPoint); } }    protected void initializeLetterData(String nm, TypedHash<BezierGroup> forms, TypedHash<LetterPose> poses, TypedHash labels, CGPoint rootPoint) {
		name = nm;
    _forms = forms;
    _poses = poses;
    _labels = labels;
    
    _rootPoint = Point2d.match(_rootPoint, rootPoint);
	}
	
	public BezierDisplayData getDisplayData () { return getDisplayData("default", null); }
  public BezierDisplayData getDisplayData (String formName) { return getDisplayData(formName, null); }
  public BezierDisplayData getDisplayData (String formName, String poseNameForScaling) {
    BezierGroup letterForm = _forms.getObject(formName);
    // Works on cloneThis's result rather than on the stored form.
    letterForm = letterForm.cloneThis();
    BezierDisplayData newData = new BezierDisplayData(name, letterForm, _rootPoint);
    // Only the pose's zoom is used for scaling; its other fields are ignored.
    if (poseNameForScaling != null) {
      LetterPose pose = _poses.getObject(poseNameForScaling);
      newData.scale(pose.zoom);
    }
		return newData;
  }
  
  public BezierGroup getForm (String formName) { return _forms.getObject(formName); }
	public LetterPose getPose (String nm) { return _poses.getObject(nm); }
  public void addPose(String poseName, LetterPose pose) { _poses.addObject(poseName, pose); }
  public TypedHash<LetterPose> getPoseHash () {
    TypedHash<LetterPose> poseCopy = new TypedHash<LetterPose>();
    int ll = _poses.getLength();
    for (int n = 0; n < ll; n++) {
      // Each pose is copied with copy(), so callers may edit the returned poses without touching
      // this letter's own. getFormHash and getLabelHash return their hashes directly.
      poseCopy.addObject(_poses.getKeyAtIndex(n), _poses.getObjectAtIndex(n).copy());
    }
    return poseCopy;
  }
	public TypedHash<BezierGroup> getFormHash () { return _forms; }
  public TypedHash getLabelHash () { return _labels; }
	
	public CGPoint getRootPoint () { return _rootPoint; }
	
}
