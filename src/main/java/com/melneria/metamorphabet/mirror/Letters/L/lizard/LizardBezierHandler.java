/*
 * Builds the lizard's bezier shape as a blend between an initial group and a final group, both
 * loaded from DataManager and re-based on their "regPt" registration point with y flipped.
 * Registration points from the two sets are paired by index into BlendedVectors, and the initial
 * width paths are flattened to a constant half-thickness. setBlend pushes one progress value into
 * the group, the eye point, every paired registration point and the hip offset, so the getters all
 * return state for the same progress. Because the public constructor only initializes an exact
 * LizardBezierHandler, a subclass must call initializeLizardBezierHandler itself.
 */
package com.melneria.metamorphabet.mirror.Letters.L.lizard;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.TypedHash;
import com.melneria.metamorphabet.custom.VectorHash;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.util.blenders.BlendedVector;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierGroupBlended;

public class LizardBezierHandler {
	private double _hipOffset;
	private BezierGroupBlended _bezGroup;
	private double _prog;
	private TypedHash<BlendedVector> _blendedRegPointHash;
	private VectorHash _regPointHashFinal;
	private BlendedVector _eyeRegPoint;
	public int numSpinePoints;
	public LizardBezierHandler() {}
	protected void initializeLizardBezierHandler(double initThickness) {
		String groupNameA = "L_lizardInit";
		String groupNameB = "L_lizard";
		// Both hashes are re-based before any blending; regPt itself keeps its original
		// coordinates, which prepBezGroup then uses to shift the matching group by the same
		// origin.
		VectorHash regPointHashInit = prepRegPoints(DataManager.getBezierRegPointHash(groupNameA));
		_regPointHashFinal = prepRegPoints(DataManager.getBezierRegPointHash(groupNameB));
		_blendedRegPointHash = new TypedHash();
		CustomArray<String> labels = regPointHashInit.getAllKeys();
		CustomArray<Vector2d> objsA = regPointHashInit.getAllObjects();
		CustomArray<Vector2d> objsB = _regPointHashFinal.getAllObjects();
		// Pairs initial and final points by position, not by label, so both hashes must list the
		// same keys in the same order and the final hash must have at least as many entries.
		for (int n = 0; n < labels.getLength(); n ++) {
			BlendedVector blendedVec = new BlendedVector(objsA.get(n), objsB.get(n));
			blendedVec.setProg(0);
			_blendedRegPointHash.addObject(labels.get(n), blendedVec);
		}
		BezierGroup initGroup = prepBezGroup(DataManager.getBezierGroup(groupNameA), regPointHashInit.getObject("regPt"));
		CustomArray<BezierPathPoint> btmPoints = initGroup.getPath("widthBtm").getSourcePoints();
		int btmLength = btmPoints.getLength();
		for (int i = 0; i < btmLength; i ++) {
			BezierPathPoint pt = btmPoints.get(i);
			// This overwrites the y that prepBezGroup just halved, so the initial width is flat:
			// an initThickness of 20 puts every point at y = 10.
			pt.y = initThickness / 2;
		}
		CustomArray<BezierPathPoint> topPoints = initGroup.getPath("widthTop").getSourcePoints();
		int topLength = topPoints.getLength();
		for (int i = 0; i < topLength; i ++) {
			BezierPathPoint pt = topPoints.get(i);
			pt.y = initThickness / 2;
		}
		_bezGroup = new BezierGroupBlended(initGroup, prepBezGroup(DataManager.getBezierGroup(groupNameB), _regPointHashFinal.getObject("regPt")));
		// Read from the blended group after construction, so it reflects the spine as that group
		// exposes it.
		numSpinePoints = _bezGroup.getPath("spine").numPoints;
		_bezGroup.setProg(0);
		_eyeRegPoint = new BlendedVector(regPointHashInit.getObject("eye"), _regPointHashFinal.getObject("eye"));
		_eyeRegPoint.setProg(0);
	}
	private BezierGroup prepBezGroup(BezierGroup bezGroup, Vector2d regPt) {
		// Puts regPt at the origin and then flips y, the same transform prepRegPoints applies to
		// the registration points, so points and paths share one frame.
		bezGroup.shiftPoints( -regPt.x, -regPt.y);
		bezGroup.scalePointsY( -1);
		BezierPath widthPathBtm = bezGroup.getPath("widthBtm");
		widthPathBtm.zeroPointsToIndex(widthPathBtm.numPoints - 1);
		widthPathBtm.scalePointsY(0.5);
		BezierPath widthPathTop = bezGroup.getPath("widthTop");
		widthPathTop.zeroPointsToIndex(widthPathTop.numPoints - 1);
		widthPathTop.scalePointsY(0.5);
		return bezGroup;
	}
	private VectorHash prepRegPoints(VectorHash bezierRegPointHash) {
		Vector2d regPt = bezierRegPointHash.getObject("regPt");
		int hashLength = bezierRegPointHash.getLength();
		for (int i = 0; i < hashLength; i ++) {
			Object hashEntry = bezierRegPointHash.get(i);
			Vector2d vecPt = (Vector2d)hashEntry;
			// Compared by reference so that regPt is left unchanged and every other point
			// subtracts the same origin; for regPt (100,50) an entry at (130,20) becomes (30,-20)
			// and then (30,20) after the flip.
			if (vecPt != regPt) {
				vecPt.x -= regPt.x;
				vecPt.y -= regPt.y;
				vecPt.y *= -1;
			}
		}
		return bezierRegPointHash;
	}
	public void setBlend(double prog) {
		_prog = prog;
		_bezGroup.setProg(prog);
		_eyeRegPoint.setProg(prog);
		int hashLength = _blendedRegPointHash.getLength();
		for (int i = 0; i < hashLength; i ++) {
			Object hashEntry = _blendedRegPointHash.get(i);
			BlendedVector obj = (BlendedVector)hashEntry;
			obj.setProg(prog);
		}
		// The hip offset is blended between -100 and 0 by the same progress.
		_hipOffset = Globals.blendFloats( -100, 0, prog);
	}
	public Vector2d getEyeRegVector() {
		return _eyeRegPoint;
	}
	public BezierGroup getBezierGroup() {
		return _bezGroup;
	}
	public double getHipOffset() {
		return _hipOffset;
	}
	public TypedHash<BlendedVector> getRegPointHash() {
		return _blendedRegPointHash;
	}
	public double getBlendProg() {
		return _prog;
	}
	public LizardBezierHandler(double initThickness) {if (getClass() == LizardBezierHandler.class) {initializeLizardBezierHandler( initThickness);}}
	
}
