/*
 * Base for decorations placed on a zipper model. It keeps an anchor point, a thickness, a palette
 * and a ZeeModel, and converts named layout entries into normalized progress coordinates and then
 * into points on that model. A subclass calls setObjPosSet first to load a named position set and
 * its registration extents, because getRad, getPositionProgs and getPositionProgsForPoint read
 * them. The results feed getPointFromProgs or getPointAngleFromProgs. step, customRender and
 * setIntro are empty here, so subclasses supply any per-frame or intro behaviour.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zees;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ObjPosData;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.objPos.ObjPosSet;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class ZeeDecoration  {

// ===========================================================================================
//	vars
// ===========================================================================================

	protected double _thickness;
	protected ObjPosSet _objPosSet;
	protected ThreeDeePoint _aPoint;
	protected ZeeModel _zeeHandler;
	protected Palette _palette;

	/**
	 * Divisors for the progress mapping. They stay zero until setObjPosSet sets them, and a zero
	 * divisor turns the results into infinity or NaN.
	 */
	private double REG_X_MAX;
	private double REG_Y_MAX;





// ===========================================================================================
//	control
// ===========================================================================================

	public ZeeDecoration() {
    }

    protected void initializeZeeDecoration(ThreeDeePoint aPoint, ZeeModel zipperModel, double thickness, Palette pal) {        _aPoint = aPoint;
        _zeeHandler = zipperModel;
        _thickness = thickness;
        _palette = pal;
    }

    public ZeeDecoration(ThreeDeePoint aPoint, ZeeModel zipperModel, double thickness, Palette pal) {
        // Initializes only for exactly ZeeDecoration. Subclasses call initializeZeeDecoration
        // themselves.
        if (getClass() == ZeeDecoration.class) {
            initializeZeeDecoration( aPoint, zipperModel, thickness, pal);
        }
    }

	public void step() {

	}

	public void customRender(ThreeDeeTransform trans) {

	}

	public void setIntro(double prog) {

	}






// ===========================================================================================
//	data
// ===========================================================================================

	protected void setObjPosSet(String nm, double regValX, double regValY) {
		_objPosSet = DataManager.getObjPosSet(nm);
		REG_X_MAX = regValX;
		REG_Y_MAX = regValY;
	}

	protected double getRad(String nm) {
		ObjPosData objPos = _objPosSet.getObject(nm);
		// The radius is half the entry's actual width, so a width of 30 gives 15.
		return objPos.getActualWidth() / 2.0;
	}



	/**
	 * Example: with REG_X_MAX 200 and REG_Y_MAX 100, an entry at x 50, y -40 gives (0.25, 0.4).
	 */
	protected CGPoint getPositionProgs(String nm) {
		ObjPosData objPos = _objPosSet.getObject(nm);
		//	1 = top of zipper
		return Point2d.getTempPoint( objPos.x / REG_X_MAX, -objPos.y / REG_Y_MAX);	//	note neg
	}

	protected PointAnglePair getPointAngleFromProgs(CGPoint progPt) {
		// The sign of progPt.y picks the strip: positive means top, zero or negative means bottom.
		// Its absolute value is the progress across the strip, so (0.25, -0.4) asks the bottom
		// strip for hProg 0.25, vProg 0.4.
		return _zeeHandler.getForePointAngleCoords( progPt.x, Math.abs(progPt.y), progPt.y > 0);
	}
	protected CGPoint getPointFromProgs(CGPoint progPt) {
		return _zeeHandler.getForeCoords( progPt.x, Math.abs(progPt.y), progPt.y > 0);
	}

	/**
	 * Same mapping as getPositionProgs, but for a raw point instead of a named entry.
	 */
	protected CGPoint getPositionProgsForPoint(CGPoint pt) {
		//	1 = top of zipper
		return Point2d.getTempPoint( pt.x / REG_X_MAX, -pt.y / REG_Y_MAX);	//	note neg
	}

}
