/*
 * Blends through a list of sets used as keyframes and writes the result into its own records,
 * which start as clones of the first set so that they never alias it.
 */
package com.melneria.metamorphabet.mirror.util.objPos;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ObjPosData;

public class ObjPosSetSequence extends ObjPosSet {

	private CustomArray<ObjPosSet> _sets;

	public ObjPosSetSequence() {
	}
	public ObjPosSetSequence(CustomArray <ObjPosSet> groupArr) {
		if (getClass() == ObjPosSetSequence.class) {
			initializeObjPosSetSequence(groupArr);
		}
	}
	protected void initializeObjPosSetSequence(CustomArray <ObjPosSet> groupArr) {
		_sets = groupArr;
		ObjPosSet modelSet = _sets.get(0);
		CustomArray<ObjPosData> initObjs = new CustomArray();
		CustomArray<ObjPosData> modelObjs = modelSet.getObjects();
		int length = modelObjs.getLength();
		for (int i = 0; i < length; i++) {
			ObjPosData srcData = modelObjs.get(i);
			ObjPosData newData = srcData.cloneThis();
			initObjs.push(newData);
		} // i
		super.initializeObjPosSet(initObjs);
	}

	public void setProg (double prog) {
		int numSets = _sets.getLength();
		// prog spans numSets-1 segments. With 3 sets and prog 0.75, 1.5 gives indx 1 and frac 0.5.
		// The +999 keeps the % operand positive for slightly negative prog. At prog 1, indx 2 is
		// pulled back to 1 with frac 1. At least two sets are needed.
		int indx = Globals.floor((numSets - 1)*prog);
		double frac = (((numSets - 1)*prog)+999)%1;
		while (indx >= numSets-1) {
			indx--;
			frac++;
		}
		while (indx < 0) {
			indx++;
			frac--;
		}
		ObjPosSet.blendSets(_sets.get(indx), _sets.get(indx+1), this, frac);
	}

}
