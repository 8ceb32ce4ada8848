/*
 * Holds an ordered list of labelled position records and applies bulk edits to them, such as
 * sorting, scaling and shifting. getObject finds records by label, and blendSets uses it to pair
 * records across three sets. getObjects hands out the live list, so changes made through it affect
 * this set.
 */
package com.melneria.metamorphabet.mirror.util.objPos;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ObjPosData;

public class ObjPosSet {

	private CustomArray<ObjPosData> _srcArr;

	public ObjPosSet() {
		this(null);
	}
	public ObjPosSet(CustomArray<ObjPosData> srcArr) {
		if (getClass() == ObjPosSet.class) {
			initializeObjPosSet(srcArr);
		}
	}
	protected void initializeObjPosSet() {
		initializeObjPosSet(null);
	}
	protected void initializeObjPosSet(CustomArray<ObjPosData> srcArr) {
		// The list is new, but the records are the caller's own objects, so edits here show
		// through srcArr; null leaves the set empty.
		_srcArr = new CustomArray<ObjPosData>();
		if (srcArr != null) {
			int ll = srcArr.getLength();
			for (int n = 0; n < ll; n++) {
				_srcArr.push(srcArr.get(n));
			}
		}
	}

	public void sortByDepth () {
		sortByDepth(false);
	}
	public void sortByDepth (boolean doReverse) {
		// Sorts numerically by depth; reversing afterwards gives descending order.
		_srcArr.sortOn("depth", "NUMERIC");
		if (doReverse) {
			_srcArr.reverse();
		}
	}

	public void sortByLabel () {
		sortByLabel(false);
	}
	public void sortByLabel (boolean doReverse) {
		_srcArr.sortOn("label");
		if (doReverse) {
			_srcArr.reverse();
		}
	}

	public int numObjects () {  return _srcArr.getLength();  }

	public void scale (double scl) {
		int length = _srcArr.getLength();
		for (int i = 0; i < length; i++) {
			ObjPosData obj = _srcArr.get(i);
			obj.scale(scl);
		} // i
	}

	public void scaleX (double scl) {
		int length = _srcArr.getLength();
		for (int i = 0; i < length; i++) {
			ObjPosData obj = _srcArr.get(i);
			obj.scaleXDir(scl);
		} // i
	}

	public void scaleY (double scl) {
		int length = _srcArr.getLength();
		for (int i = 0; i < length; i++) {
			ObjPosData obj = _srcArr.get(i);
			obj.scaleYDir(scl);
		} // i
	}

	/**
	 * Linear search that returns the first record with a matching label, or null; with duplicate
	 * labels, the later records are never found.
	 */
	public ObjPosData getObject (String nm) {
		int length = _srcArr.getLength();
		for (int i = 0; i < length; i++) {
			ObjPosData obj = _srcArr.get(i);
			if (Globals.stringsAreEqual(obj.label, nm)) {
				return obj;
			}
		}
		return null;
	}

	public void addObject(ObjPosData obj) {
		_srcArr.push(obj);
	}

	public CustomArray <ObjPosData> getObjects() {
		return _srcArr;
	}

	/**
	 * Unlike the constructor, this copies each record with cloneThis, so the new set can be edited
	 * without touching this one.
	 */
	public ObjPosSet cloneThis () {
		ObjPosSet newSet = new ObjPosSet();
		int length = _srcArr.getLength();
		for (int i = 0; i < length; i++) {
			ObjPosData obj = _srcArr.get(i);
			newSet.addObject(obj.cloneThis());
		}
		return newSet;
	}

	public void shiftPositions (double tx, double ty) {
		int length = _srcArr.getLength();
		for (int i = 0; i < length; i++) {
			ObjPosData obj = _srcArr.get(i);
			obj.x += tx;
			obj.y += ty;
		} // i
	}

	public CustomArray getObjectLabels () {
		CustomArray rtnArr = new CustomArray();
		int length = _srcArr.getLength();
		for (int i = 0; i < length; i++) {
			ObjPosData obj = _srcArr.get(i);
			rtnArr.push(obj.label);
		}
		return rtnArr;
	}

	/**
	 * Pairs records by label. Each record of setA is matched with the same label in setB and
	 * destSet, and destSet's record is overwritten. Records found only in setB or destSet stay
	 * untouched.
	 */
	public static void blendSets (ObjPosSet setA, ObjPosSet setB, ObjPosSet destSet, double prog) {
		CustomArray <ObjPosData> objsA = setA.getObjects();
		int ll = objsA.getLength();
		for (int n=0;n<ll;n++) {
			ObjPosData objA = objsA.get(n);
			ObjPosData objB = setB.getObject(objA.label);
			ObjPosData destObj = destSet.getObject(objA.label);
			ObjPosData.blendObjects(objA, objB, destObj, prog);
		}
	}

}
