/*
 * Bends a sampled outline (the skin) along a second path (the spine). Each skin sample is tied to
 * the nearest position on the spine, and its offset from that spine point is stored so the outline
 * can be rebuilt when the spine changes. Setup in initializeBezierShapeWithSpine computes the skin
 * fractions, then the spine attachment fractions, then the offsets; each step reads the fields the
 * one before it filled. After setup, updateSpineBezier swaps in a new spine, and updateSkinPoints
 * (also called by drawShape) samples it at the stored fractions and adds the offsets back. With
 * _rotateSkinWithSpine the offsets are kept in the spine's local frame, so the skin turns with the
 * spine; otherwise they are plain translations.
 */
package com.melneria.metamorphabet.mirror.shared.bezier;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPointAngleBatch;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPointBatch;
import com.melneria.metamorphabet.mirror.util.bezier.BezierUtil;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.bezier.PointDistroHandler;
import com.melneria.metamorphabet.mirror.util.bezier.ProgMap;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class BezierShapeWithSpine {

	PointDistroHandler _pointDistroHandler;
	BezierPointBatch _skinPointBatch;
	/**
	 * Only one of these two batches is created, chosen by _rotateSkinWithSpine; the other stays
	 * null.
	 */
	BezierPointBatch _spinePointBatch;
	BezierPointAngleBatch _spinePointAngleBatch;

	boolean _normalizeSkinPoints;
	boolean _normalizeSpinePoints;
	boolean _rotateSkinWithSpine;

	/**
	 * Offset of each skin sample from its attached spine point, indexed like the skin samples and
	 * expressed in the spine's local frame when rotating.
	 */
	private PointSet _skinRelativePoints;
	private PointSet _finalSkinPoints;
	/**
	 * Spine fraction each skin sample attaches to; it is sorted once all fractions are added.
	 */
	private ProgMap _skinRelativeSpineFracs;
	/**
	 * Fraction along the skin for each sample index, taken from the point distribution.
	 */
	private FloatArray _skinFracs;
	private PointArray _skinRelativeSpinePoints;

	private BezierPath _skinBezier;
	private BezierPath _idealSpineBezier;	//normalized
	/**
	 * The current, possibly deformed spine; updateSpineBezier stores the caller's path here
	 * directly.
	 */
	private BezierPath _spineBezier;

	/**
	 * Sample counts passed to BezierUtil.getClosestFracToCoords for its coarse search and its
	 * refinement steps.
	 */
	final int NUM_ROUGH_CHECKS = 7;
	final int NUM_PRECISE_STEPS = 7;
	
	/**
	 * Leaves every field null, so a subclass must call initializeBezierShapeWithSpine before any
	 * other method.
	 */
	public BezierShapeWithSpine () {
	}
	
	public BezierShapeWithSpine (BezierPath idealSkinBezier, BezierPath idealSpineBezier, PointDistroHandler pointDistro, boolean rotateSkinWithSpine, boolean normalizeSpinePoints, boolean normalizeSkinPoints) {
		// Setup runs only for this exact class, so a subclass must call
		// initializeBezierShapeWithSpine itself.
		if (this.getClass() == BezierShapeWithSpine.class){
			initializeBezierShapeWithSpine(idealSkinBezier, idealSpineBezier, pointDistro, rotateSkinWithSpine, normalizeSpinePoints, normalizeSkinPoints);
		}
	}
	protected void initializeBezierShapeWithSpine (BezierPath idealSkinBezier, BezierPath idealSpineBezier, PointDistroHandler pointDistro, boolean rotateSkinWithSpine, boolean normalizeSpinePoints, boolean normalizeSkinPoints) {
		_rotateSkinWithSpine = rotateSkinWithSpine;
		_normalizeSkinPoints = normalizeSkinPoints;
		_normalizeSpinePoints = normalizeSpinePoints;
		_skinBezier = idealSkinBezier.cloneThis();
		// The caller's path is normalized as well, because updateSkinToSpineAttachData samples it
		// with getNormalizedPointAtFrac when _normalizeSkinPoints is set.
		if (_normalizeSkinPoints) { idealSkinBezier.initNormalize(); _skinBezier.initNormalize(); }
		_spineBezier = idealSpineBezier.cloneThis();
		// The caller's spine is normalized as well, because during setup the attachment search
		// runs on it rather than on the clone.
		if (_normalizeSpinePoints) { _spineBezier.initNormalize(); idealSpineBezier.initNormalize(); }
		
		// The reference spine that offsets are measured against is normalized whatever
		// _normalizeSpinePoints says.
		_idealSpineBezier = idealSpineBezier.cloneThis();
		_idealSpineBezier.initNormalize();

		_skinRelativePoints = PointSet.make(pointDistro.numPoints);
		_finalSkinPoints = PointSet.make(pointDistro.numPoints);
		_skinPointBatch = new BezierPointBatch(pointDistro.numPoints, false);
		if (!_rotateSkinWithSpine) _spinePointBatch = new BezierPointBatch(pointDistro.numPoints, false);
		if (_rotateSkinWithSpine) _spinePointAngleBatch = new BezierPointAngleBatch(pointDistro.numPoints, false);
		_pointDistroHandler = pointDistro;
		
		_skinFracs = new FloatArray();
		// _skinFracs must be filled before the offset methods run, because they sample the skin at
		// these fractions.
		for (int n=0;n<pointDistro.numPoints;n++) _skinFracs.set(n,_pointDistroHandler.getFracAtIndex(n, true, true));
	
		
		_skinRelativeSpineFracs = new ProgMap();
		updateSkinToSpineAttachData(idealSpineBezier, idealSkinBezier);
		
		if (_rotateSkinWithSpine){
			updateSkinRelativePointsWithRotation();
		} else {
			updateSkinRelativePoints();
		}
	}
	
	
	
	
	/**
	 * For each sample index, the skin point at that index's fraction is taken (normalized or raw
	 * by _normalizeSkinPoints), and the closest spine fraction to it is found. The spine search
	 * uses its normalized parameterization when _normalizeSpinePoints is set.
	 */
	private void updateSkinToSpineAttachData (BezierPath idealSpineBezier, BezierPath idealSkinBezier) {
		int numPts = _skinRelativePoints.numPoints();
		// A fresh map is built on each call, so repeat calls replace the attachments rather than
		// append to them.
		_skinRelativeSpineFracs = new ProgMap();
		
		for (int n=0;n<numPts;n++){
			double frac = _pointDistroHandler.getFracAtIndex(n, true, true);

			double closestSpineFrac = BezierUtil.getClosestFracToCoords(idealSpineBezier, (_normalizeSkinPoints ? idealSkinBezier.getNormalizedPointAtFrac(frac) : idealSkinBezier.getRawPointAtFrac(frac)), NUM_ROUGH_CHECKS, NUM_PRECISE_STEPS, _normalizeSpinePoints);
			_skinRelativeSpineFracs.addNextProg(closestSpineFrac);
		}
		_skinRelativeSpineFracs.sort();
	}
	
	/**
	 * Searches the current spine, always by its normalized parameterization, whatever
	 * _normalizeSpinePoints says.
	 */
	public double getClosestSpineFrac (CGPoint pt) {
		return BezierUtil.getClosestFracToCoords(_spineBezier, pt, NUM_ROUGH_CHECKS, NUM_PRECISE_STEPS, true);
	}
	
	/**
	 * Stores each offset as a plain difference: a skin point at (12, 5) attached to a spine point
	 * at (10, 2) stores (2, 3).
	 */
	private void updateSkinRelativePoints(){
		int numPts = _skinRelativePoints.numPoints();
		
		if (_normalizeSpinePoints) {
			_spinePointBatch.processNormalizedPointsWithProgMap(_idealSpineBezier, _skinRelativeSpineFracs); 
			if (_normalizeSkinPoints) {
				_skinPointBatch.processNormalizedPointsWithAscendingProgArray(_skinBezier, _skinFracs);
			} else {
				_skinPointBatch.processPointsWithAscendingProgArray(_skinBezier, _skinFracs);
			}
		} else {
			// Without spine normalization, the skin is sampled raw even when _normalizeSkinPoints
			// is set.
			_spinePointBatch.processPointsWithProgMap(_idealSpineBezier, _skinRelativeSpineFracs);
			_skinPointBatch.processPointsWithAscendingProgArray(_skinBezier, _skinFracs);
		}
		for (int n=0;n<numPts;n++) {
			CGPoint skinPt = _skinPointBatch.getPoint(n);
			CGPoint spinePt = _spinePointBatch.getPoint(n);
			CGPoint relPt = Point2d.subtract(skinPt, spinePt);
			_skinRelativePoints.setPoint(n, relPt);
		}
	}
	
	/**
	 * Turns each offset into the spine's local frame by rotating it by minus (spine angle + PI/2).
	 * updateSkinPoints rotates by plus the same amount, so an unchanged spine gives back the
	 * original skin points.
	 */
	private void updateSkinRelativePointsWithRotation() {
		int numPts = _skinRelativePoints.numPoints();
		
		if (_normalizeSpinePoints) {
			_spinePointAngleBatch.processNormalizedPointsAndAnglesWithProgMap(_idealSpineBezier, _skinRelativeSpineFracs); 
			if (_normalizeSkinPoints) {
				_skinPointBatch.processNormalizedPointsWithAscendingProgArray(_skinBezier, _skinFracs);
			} else {
				_skinPointBatch.processPointsWithAscendingProgArray(_skinBezier, _skinFracs);
			}
		} else {
			_spinePointAngleBatch.processPointsAndAnglesWithProgMap(_idealSpineBezier, _skinRelativeSpineFracs);
			_skinPointBatch.processPointsWithAscendingProgArray(_skinBezier, _skinFracs);
		}
		for (int n=0;n<numPts;n++) {
			CGPoint skinPt = _skinPointBatch.getPoint(n);
			PointAnglePair spinePtAng = _spinePointAngleBatch.getPointAngle(n);
			CGPoint relPt = Point2d.rotate(Point2d.getTempPoint(skinPt.x - spinePtAng.pt.x, skinPt.y - spinePtAng.pt.y), -(spinePtAng.ang + (Math.PI)/2));
			_skinRelativePoints.setPoint(n, relPt);
		}
	}
	
	/**
	 * Copies the new skin into the existing clone, normalizes it again if needed and rebuilds the
	 * offsets. Without updateSpineAttachData the old spine fractions are kept; _skinFracs is not
	 * recomputed in either case.
	 */
	public void replaceSkinBezier(BezierPath bez, boolean updateSpineAttachData) {
		_skinBezier.matchState(bez);
		if (_normalizeSkinPoints) _skinBezier.initNormalize();
		if (updateSpineAttachData) updateSkinToSpineAttachData(_idealSpineBezier, _skinBezier);
		
		if (_rotateSkinWithSpine){
			updateSkinRelativePointsWithRotation();
		} else {
			updateSkinRelativePoints();
		}		
	}

	
	
	/**
	 * The new spine takes effect only at the next updateSkinPoints or drawShape, and the caller's
	 * path may be normalized in place.
	 */
	public void updateSpineBezier (BezierPath bez) {
		_spineBezier = bez;
		if (!_spineBezier.isNormalized && _normalizeSpinePoints) _spineBezier.initNormalize();
	}
	
	
	
	/**
	 * Rebuilds the skin from the current spine, then traces it as one open polyline starting at
	 * index 0; no closing segment is drawn.
	 */
	public void drawShape (Graphics g) {
		updateSkinPoints();
		int ll = _finalSkinPoints.numPoints();
		for (int n=0;n<ll;n++) {
			CGPoint pt = _finalSkinPoints.getPoint(n);
			if (n==0) {
				g.moveTo(pt.x, pt.y);
			} else {
				g.lineTo(pt.x, pt.y);
			}
		}
	}
	public PointSet getRelativeSkinPoints () {
		return _skinRelativePoints;
	}
	public PointSet getSkinPoints () {
		return _finalSkinPoints;
	}
	/**
	 * Maps the skin's initial-vertex fraction to the nearest sample index: 0.25 with 40 samples
	 * gives 10, and 1.0 gives 40, which equals the count.
	 */
	public int getInitVertex () {
		return Globals.round(_skinBezier.initialVertexFrac * _finalSkinPoints.numPoints());
	}
	
	

	/**
	 * Samples the current spine at each stored attachment fraction and adds the stored offset.
	 * When rotating, the offset is first rotated by spine angle + PI/2, so the skin follows the
	 * spine's direction as well as its position. Returns the internal point set, which the next
	 * call overwrites.
	 */
	public PointSet updateSkinPoints () {
		int ll = _skinRelativePoints.numPoints();
		if (_rotateSkinWithSpine) {
			if (_normalizeSpinePoints){
				_spinePointAngleBatch.processNormalizedPointsAndAnglesWithProgMap(_spineBezier, _skinRelativeSpineFracs);
			} else {
				_spinePointAngleBatch.processPointsAndAnglesWithProgMap(_spineBezier, _skinRelativeSpineFracs);

			}
		} else {
			if (_normalizeSpinePoints){
				_spinePointBatch.processNormalizedPointsWithProgMap(_spineBezier, _skinRelativeSpineFracs);
			} else {
				_spinePointBatch.processPointsWithProgMap(_spineBezier, _skinRelativeSpineFracs);

			}
		}
		for (int n=0;n<ll;n++) {
			CGPoint relPt = _skinRelativePoints.getPoint(n);
			CGPoint spinePt;
			if (_rotateSkinWithSpine) {
				PointAnglePair spinePtAng = _spinePointAngleBatch.getPointAngle(n);
				spinePt = spinePtAng.pt;
				CGPoint endPt = Point2d.add(Point2d.rotate(relPt, spinePtAng.ang + (Math.PI)/2), spinePt);
				_finalSkinPoints.setPoint(n, endPt);				
			} else {
				spinePt = _spinePointBatch.getPoint(n);
				_finalSkinPoints.setPointVals(n, spinePt.x + relPt.x, spinePt.y + relPt.y);
			}
		}
		
		return _finalSkinPoints;
	}
	
	
	/**
	 * Builds a new array with one spine point per skin sample, in ascending fraction order rather
	 * than skin-sample order.
	 */
	public PointArray generateSpinePoints () {
		PointArray rtnArr = new PointArray();
		int ll = _skinRelativePoints.numPoints();
		for (int n=0;n<ll;n++) {
			double frac = _skinRelativeSpineFracs.getSortedProg(n);
			rtnArr.push(_normalizeSpinePoints ? _spineBezier.getNormalizedPointAtFrac(frac) : _spineBezier.getPointAtFrac(frac));
		}
		return rtnArr;
	}

	
	public ProgMap getSpineProgMap () {
		return _skinRelativeSpineFracs;
	}
	
	
	
	public BezierPath getSkinBezier () {
		return _skinBezier;
	}
	public BezierPath getSpineBezier () {
		return _spineBezier;
	}
	
}
