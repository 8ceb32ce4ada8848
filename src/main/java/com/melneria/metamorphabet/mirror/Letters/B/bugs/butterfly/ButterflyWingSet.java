/*
 * Holds the shared geometry for a mirrored pair of ButterflyWing objects. Initialization samples
 * each Bezier path at its distro points into a Point3dArray tier and a sorted per-path ProgMap of
 * normalised heights. The progs of every path except the last also go into a master map that sets
 * draw order. On each frame, stepAndRender remaps every tier along a flap spine, then places and
 * renders both wings from the same tiers and master map.
 */
package com.melneria.metamorphabet.mirror.Letters.B.bugs.butterfly;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Point3dArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPointBatch;
import com.melneria.metamorphabet.mirror.util.bezier.ProgMap;

public class ButterflyWingSet {
  private CustomArray<Point3dArray> _point3dSets;
  private int _numPaths;
  private int _pointsPerPath;
  private CustomArray<ProgMap> _pointDistroProgMaps;
  private ProgMap _masterProgMap;
  private double _maxWidth;
  private BezierPointBatch _bezierBatch;

  CustomArray<ButterflyWing> wings;
  
  public ButterflyWingSet() {   }
  public ButterflyWingSet(ThreeDeePoint aPt, CustomArray<BezierPath> pathArray, double xOff) {
    if (getClass() == ButterflyWingSet.class) {
      initializeButterflyWingSet(aPt, pathArray, xOff);
    }
  }
  protected void initializeButterflyWingSet(ThreeDeePoint aPt, CustomArray<BezierPath> pathArray, double xOff) {
    wings = new CustomArray<>();
		_numPaths = pathArray.getLength();
    BezierPath mainPath = pathArray.get(0);
    // The first path's bounds height turns y values into progs and scales spine output back to
    // model units.
    _maxWidth = mainPath.getBounds().getHeight();
    // Every path is read for as many points as the first path has, so each path needs at least
    // that many distro points.
    _bezierBatch = new BezierPointBatch(pathArray.get(0).totalDistroPoints(), false);
    // This must be set before the loop below, because addPointTierFromPath reads it.
    _pointsPerPath = mainPath.totalDistroPoints();
    _point3dSets = new CustomArray<>();
    _masterProgMap = new ProgMap();
    _pointDistroProgMaps = new CustomArray<>();
    int pathCount = pathArray.getLength();
    for (int pathIndex = 0; pathIndex < pathCount; pathIndex++) {
      BezierPath path = pathArray.get(pathIndex);
      // the last path does not contribute to the master sort order
      addPointTierFromPath(path, _maxWidth, path != pathArray.get(pathArray.getLength() - 1));
    }
    // Sorted only after every prog has been added.
    _masterProgMap.sort();
		for (int n = 0; n < 2; n++) {
		  int side = Globals.binDir(n);
      ButterflyWing wing = new ButterflyWing(aPt, _numPaths, _pointsPerPath, side);
      // Each wing is offset by -side * xOff along Y, which spreads the two wings to opposite
      // sides.
      wing.setAY(-side * xOff);
      wings.set(n, wing);
		}
	}
  private void addPointTierFromPath(BezierPath path, double maxWidth, boolean addToMasterProgs) {
    ProgMap progMap = new ProgMap();
    Point3dArray ptBatch = new Point3dArray();
    for (int n = 0; n < _pointsPerPath; n++) {
      // For example, y = -50 with maxWidth 100 gives a prog of 0.5.
      double wProg = -path.getPointAtDistroIndex(n, true).y / maxWidth;
      progMap.addNextProg(wProg);
      if (addToMasterProgs) {
        _masterProgMap.addNextProg(wProg);
      }      
      CGPoint rawPt = path.getPointAtDistroIndex(n, true);
      // z starts at 0; distributeAlongSpine later rewrites both y and z.
      ptBatch.push(Point3d.getTempPoint(rawPt.x, rawPt.y, 0));
    }
    progMap.sort();
    _pointDistroProgMaps.push(progMap);
    _point3dSets.push(ptBatch);
  }
	public void distributeAlongSpine(BezierPath flapSpine, BezierPointBatch bezBatch) {
		for (int i = 0; i < _numPaths; i++) {
		  ProgMap progMap = _pointDistroProgMaps.get(i);
      Point3dArray  pt3dArray = _point3dSets.get(i);
			// For each point, x is kept and the spine output is scaled: a spine value of (0.4,
			// 0.1) with _maxWidth 100 gives y 40 and z 10.
			bezBatch.processNormalizedPointsWithProgMap(flapSpine, progMap);
			for (int n = 0; n < _pointsPerPath; n++) {
				int indx = progMap.getSortedIndex(n);
				Point3d modPt = pt3dArray.get(indx);
				CGPoint bezFlapVal = bezBatch.getPoint(indx);
				pt3dArray.set(indx, Point3d.getTempPoint(modPt.x, bezFlapVal.x * _maxWidth, bezFlapVal.y * _maxWidth));
			}
		}
	}
	public void stepAndRender(BezierPath flapSpine, ThreeDeeTransform trans, double blendProg) {
    // y and z come from progs fixed at initialization, not from the previous frame, so repeated
    // frames do not drift.
    distributeAlongSpine(flapSpine, _bezierBatch);
	  int wingCount = wings.getLength();
	  for (int wingIndex = 0; wingIndex < wingCount; wingIndex++) {
	    ButterflyWing wing = wings.get(wingIndex);
	    // Each wing is located before it is rendered with the same transform.
	    wing.customLocate(trans);
	    wing.customRender(trans, _masterProgMap, _point3dSets, blendProg);
	  }
	}
  public void setOffsetZ(double val) {
	  int wingCount = wings.getLength();
	  for (int wingIndex = 0; wingIndex < wingCount; wingIndex++) {
  		ButterflyWing wing = wings.get(wingIndex);
  		wing.setAZ(val);
	  }
	}
	/**
	 * Gives both wings the same Y, replacing the mirrored offsets set in initialization.
	 */
	public void setOffsetY(double val) {
	  int wingCount = wings.getLength();
	  for (int wingIndex = 0; wingIndex < wingCount; wingIndex++) {
  		ButterflyWing wing = wings.get(wingIndex);
  		wing.setAY(val);
	  }
	}
	public ButterflyWing getWing (int i) {		return wings.get(i);	}
	/**
	 * Both wings receive the same IntArray object.
	 */
	public void setColors(IntArray colrArr) {
	  int wingCount = wings.getLength();
		for (int wingIndex = 0; wingIndex < wingCount; wingIndex++) {
	    ButterflyWing wing = wings.get(wingIndex);
			wing.setColors(colrArr);
		}
	}
}
