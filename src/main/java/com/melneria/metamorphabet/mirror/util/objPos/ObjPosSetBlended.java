/*
 * Keeps its own records as the label-by-label blend of setA and setB. Construction adds one record
 * per label of setA, and setProg overwrites them through blendSets. Labels come only from setA, so
 * setB needs a record for each of them.
 */
package com.melneria.metamorphabet.mirror.util.objPos;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.ObjPosData;

public class ObjPosSetBlended extends ObjPosSet {

	private ObjPosSet _setA;
	private ObjPosSet _setB;

	public ObjPosSetBlended() {}

	public ObjPosSetBlended(ObjPosSet setA, ObjPosSet setB) {
		if (getClass() == ObjPosSetBlended.class) {
			initializeObjPosSetBlended(setA,setB);
		}
	}
	protected void initializeObjPosSetBlended (ObjPosSet setA, ObjPosSet setB) {
		super.initializeObjPosSet();
		_setA = setA;
		_setB = setB;
		// one empty entry per label of the first set, filled in by setProg
		CustomArray <ObjPosData> sourceArr = _setA.getObjects();
		int length = sourceArr.getLength();
		for (int i = 0; i < length; i++) {
			ObjPosData srcShape = sourceArr.get(i);
			ObjPosData rtnData = new ObjPosData();
			rtnData.label = srcShape.label;
			addObject(rtnData);
		}
	}

	public void setProg (double prog) {
		ObjPosSet.blendSets(_setA, _setB, this, prog);
	}

}
