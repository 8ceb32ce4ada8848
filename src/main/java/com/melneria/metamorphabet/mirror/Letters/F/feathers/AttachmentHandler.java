/*
 * Takes feather placement records whose points land on any hit-check shape, pulls them out of the
 * caller's list and turns each into a feather unit anchored to the strip between two chains of
 * side points. harvestAttachments stores each unit's anchor as a fraction across the strip, a
 * fraction along it and an angle, in three arrays kept index-aligned with the units.
 * arrangeAttachments later rebuilds both side chains and places every unit from its stored
 * fractions, so the feathers follow the strip as it deforms. Both public placement methods refresh
 * the side handlers before looking up any fraction.
 */
package com.melneria.metamorphabet.mirror.Letters.F.feathers;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ObjPosData;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.SymbolSprite;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;

public class AttachmentHandler {

	private CustomArray _sidePointsA;
	private CustomArray _sidePointsB;
	private AttachmentPointStripHandler _sidePointHandlerA;
	private AttachmentPointStripHandler _sidePointHandlerB;
	private int _numSidePoints;
	
	private CustomArray<ThreeDeeLooseShape> _hitCheckShapes;
	
	private boolean _isFrontFacing;
	
	private CustomArray<FloatArray> _attachmentDataArr;
	private CustomArray<AttachmentUnitFeather> _attachmentUnits;
	private CustomArray<ObjPosData> _sourceObjPosData;
	
	
	public AttachmentHandler() {}
	
	public AttachmentHandler(CustomArray sidePointsA, CustomArray sidePointsB, CustomArray<ThreeDeeLooseShape> hitCheckShapes, boolean isFrontFacing) {
		// Initialises only when this exact class is built; a subclass must call
		// initializeAttachmentHandler itself or every field stays null.
		if (getClass() == AttachmentHandler.class) initializeAttachmentHandler (sidePointsA, sidePointsB, hitCheckShapes, isFrontFacing);
		}

	protected void initializeAttachmentHandler(CustomArray sidePointsA, CustomArray sidePointsB, CustomArray<ThreeDeeLooseShape> hitCheckShapes, boolean isFrontFacing) {
		_sidePointsA = sidePointsA;
		_sidePointsB = sidePointsB;
		_numSidePoints = sidePointsA.getLength();
		_hitCheckShapes = hitCheckShapes;
		_isFrontFacing = isFrontFacing;
		_attachmentDataArr = new CustomArray<>();
		_attachmentUnits = new CustomArray<>();
		_sourceObjPosData = new CustomArray<>();
		_sidePointHandlerA = new AttachmentPointStripHandler(_sidePointsA);
		_sidePointHandlerB = new AttachmentPointStripHandler(_sidePointsB);
		}
	
	
	/**
	 * Returns true at the first shape whose shape-accurate hitTestPoint contains the global point,
	 * and false when none does, including when the shape list is empty.
	 */
	private boolean checkHit(double ptx, double pty) {
		boolean result = true;
		int count = _hitCheckShapes.getLength();
		for (int i = 0; i < count; i++) {
			Object item = _hitCheckShapes.get(i);
			item = (DisplayObject)item;
			DisplayObject shape = (DisplayObject)item;
			if (shape.hitTestPoint(ptx, pty, true)) {
				return result;
			}
		}
		result = false;
		return result;
	}
	
	
	public CustomArray<AttachmentUnitFeather> harvestAttachments(CustomArray<ObjPosData> objPosDataArr) {
		int ll = objPosDataArr.getLength();
		_sidePointHandlerA.updateSidePointData();
		_sidePointHandlerB.updateSidePointData();
		// immediately populate _attachmentUnits - move them into position in regular update
		for (int p = ll - 1; p >= 0; p--) {
			ObjPosData obj = objPosDataArr.get(p);
			// Converts the record's local position to global space using the first hit shape, so
			// at least one shape is required.
			CGPoint featherHitCoords = _hitCheckShapes.get(0).localToGlobal(Point2d.getTempPoint(obj.x, obj.y));
			boolean isHit = checkHit(featherHitCoords.x, featherHitCoords.y);
			if (isHit) {
				CGPoint objCoords = Point2d.getTempPoint(obj.x, obj.y);
				int numCheckSteps = 10;
				double yFrac = 0.5;
				int stepDir = -1;
				CGPoint ptA = null;
				CGPoint ptB = null;
				CGPoint localCoords = null;
				double ang = 0;
				// Bisection for the along-strip fraction: yFrac starts at 0.5 and moves by 1/4,
				// 1/8 and so on, upward when the point lies below the local A-to-B line (y < 0)
				// and downward otherwise. For example, y < 0 then y >= 0 gives 0.75 and then
				// 0.625. Nine moves keep yFrac inside about 0.001 to 0.999.
				for (int n = 0; n < numCheckSteps; n++) {
					ptA = _sidePointHandlerA.getPointCoordsAtDistFrac(yFrac);
					ptB = _sidePointHandlerB.getPointCoordsAtDistFrac(yFrac);
					ang = Point2d.getAngle(Point2d.subtract(ptB, ptA));
					localCoords = Point2d.rotate(Point2d.subtract(objCoords, ptA), -ang);
					// The last pass skips the move, so ptA, ptB, ang and localCoords all belong to
					// the final yFrac.
					if (n < numCheckSteps - 1) yFrac += (localCoords.y < 0 ? -stepDir : stepDir) / Math.pow(2, n + 2);
					}
				AttachmentUnitFeather unit = new AttachmentUnitFeather();
				unit.depth = obj.depth;
				// Only "feather" and "featherDark" are swapped for a light-root or dark-root
				// variant chosen by facing; any other type is used unchanged.
				String type = "";
				if (Globals.stringsAreEqual(obj.type, "feather")) {
					if (_isFrontFacing) type = "featherLightLightRoot";
					else type = "featherLightDarkRoot";
					}
				else if (Globals.stringsAreEqual(obj.type, "featherDark")) {
					if (_isFrontFacing) type = "featherDarkLightRoot";
					else type = "featherDarkDarkRoot";
					}
				else type = obj.type;
				SymbolSprite symbol = Globals.makeSymbolSprite(type);
				unit.setSymbol(symbol);
				unit.setObjPos(obj);
				unit.type = type;
				_attachmentUnits.push(unit);
				// Across-strip fraction: the rotated x offset from ptA divided by the A-B
				// distance, so 0 lies at side A and 1 at side B.
				double xFrac = localCoords.x / Globals.pyt(ptB.x - ptA.x, ptB.y - ptA.y);
				// The stored angle is the A-to-B chord angle when front-facing and the averaged
				// side tangent otherwise; arrangeAttachments compares against the same kind of
				// angle.
				FloatArray attachData = new FloatArray(new double[] { xFrac, yFrac, 
																	(_isFrontFacing ? ang : getAngAtDistFrac(yFrac)) });
				_attachmentDataArr.push(attachData);
				_sourceObjPosData.push(obj);
				// The harvested record is removed from the caller's array, so what remains there
				// is only the records that missed.
				objPosDataArr.splice(p, 1);
				}
			}
		// Reversing all three arrays together restores input order and keeps them index-aligned.
		_sourceObjPosData.reverse();
		_attachmentDataArr.reverse();
		_attachmentUnits.reverse();
		// Returns the internal array itself, which later calls keep using and appending to.
		return _attachmentUnits;
		}


	public CustomArray<AttachmentUnitFeather> getAttachmentUnits() {
		return _attachmentUnits;
		}
	
	
	/**
	 * Estimates each side's tangent from two points 0.001 apart and returns angA plus half the
	 * getAngleDiff difference, a direction between the two sides. Clamping yFrac above 0.999 keeps
	 * yFrac + 0.001 within the strip, beyond which the lookup finds no point.
	 */
	private double getAngAtDistFrac(double yFrac) {
		if (yFrac > 0.999) yFrac -= 0.001;
		double angA = Point2d.getAngle(Point2d.subtract(_sidePointHandlerA.getPointCoordsAtDistFrac(yFrac + 0.001), 
																															_sidePointHandlerA.getPointCoordsAtDistFrac(yFrac)));
		double angB = Point2d.getAngle(Point2d.subtract(_sidePointHandlerB.getPointCoordsAtDistFrac(yFrac + 0.001), 
																															_sidePointHandlerB.getPointCoordsAtDistFrac(yFrac)));
		double angDiff = Globals.getAngleDiff(angB, angA);
		return angA + angDiff / 2;																												
		}
	
	
	/**
	 * Orients each symbol directly from its own source record, ignoring the strip; the units and
	 * source records must stay index-aligned.
	 */
	public void defaultAttachmentPositions() {
		int ll = _attachmentUnits.getLength();
		for (int n = 0; n < ll; n++) {
			ObjPosData srcObj = _sourceObjPosData.get(n);
			DisplayObject attachClip = _attachmentUnits.get(n).symbol;
			srcObj.orientClip(attachClip);
			}
		}
	
	
	public void arrangeAttachments() {
		_sidePointHandlerA.updateSidePointData();
		_sidePointHandlerB.updateSidePointData();
		int ll = _attachmentUnits.getLength();
		for (int n = 0; n < ll; n++) {
			AttachmentUnitFeather attachUnit = _attachmentUnits.get(n);
			FloatArray attachData = _attachmentDataArr.get(n);
			double xFrac = attachData.get(0);
			double yFrac = attachData.get(1);
			CGPoint ptA = _sidePointHandlerA.getPointCoordsAtDistFrac(yFrac);
			CGPoint ptB = _sidePointHandlerB.getPointCoordsAtDistFrac(yFrac);
			// Linear blend between the sides: with ptA (0,0), ptB (100,0) and xFrac 0.25, the
			// anchor is (25,0).
			CGPoint intPt = Point2d.getTempPoint(ptA.x * (1 - xFrac) + ptB.x * xFrac, ptA.y * (1 - xFrac) + ptB.y * xFrac);
			double angDiff;
			// Measures how far the current strip angle has turned from the stored one, and rotates
			// the unit by three quarters of that difference, negated, at scale 1.
			if (_isFrontFacing) angDiff = Globals.getAngleDiff(attachData.get(2), Math.atan2(ptB.y - ptA.y, ptB.x - ptA.x));
			else angDiff = Globals.getAngleDiff(attachData.get(2), getAngAtDistFrac(yFrac));
			attachUnit.resolvePosition(intPt.x, intPt.y, -angDiff * 3 / 4, 1);
			}
		}
	
	
	}
