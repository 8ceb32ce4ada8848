/*
 * Blends one position between two ObjPosData values: it starts as a copy of objA's fields, and
 * each setProg call writes the blend of objA and objB at that progress into this object.
 */
package com.melneria.metamorphabet.mirror.util.objPos;

import com.melneria.metamorphabet.custom.ObjPosData;

public class ObjPosDataBlended extends ObjPosData{

	private ObjPosData _objA;
	private ObjPosData _objB;


	public ObjPosDataBlended() {}

	public ObjPosDataBlended(ObjPosData objA, ObjPosData objB) {
		if (getClass() == ObjPosDataBlended.class) {
			initializeObjPosDataBlended(objA,objB);
		}
	}

	protected void initializeObjPosDataBlended (ObjPosData objA, ObjPosData objB) {
		super.initializeObjPosData(objA.x, objA.y, objA.width, objA.height, objA.scaleX, objA.scaleY, objA.rote);
		_objA = objA;
		_objB = objB;
	}

	public void setProg (double prog) {
		blendObjects(_objA, _objB, this, prog);
	}

}
