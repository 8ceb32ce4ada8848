/*
 * Builds spot decorations for the zee surface. Each object position in the "Z_spots" set becomes
 * an ellipse sampled at NUM_ZEE_SPOT_POINTS points and converted to position-progress coordinates.
 * Each ellipse is then tested against two bands of progress y, (edgeMin, 1) and (-1, -edgeMin), so
 * one spot can yield up to two polygons. A spot lying wholly outside a band is dropped for that
 * band. A spot lying partly outside has its outside run flattened onto the band edge. updateRender
 * maps each stored polygon back to model coordinates, places it on one face of the thickness,
 * locates it with the transform and fills it.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zipper.spots;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.ObjPosData;
import com.melneria.metamorphabet.custom.ThreeDeePointSet;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.Z.zees.ZeeDecoration;
import com.melneria.metamorphabet.mirror.Letters.Z.zees.ZeeModel;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDrawUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class SpotDecorations extends ZeeDecoration {

/**
 * Static and reassigned by every initializer, so all instances share the latest value, which sizes
 * both the stored spots and the render point set.
 */
public static int NUM_ZEE_SPOT_POINTS;
private int _frontSpotColor;
private ThreeDeePointSet _renderPoints;
private CustomArray<PointSet> _spots;

//constructor
	public SpotDecorations(){}
	public SpotDecorations(ThreeDeePoint aPoint, ZeeModel zipperModel, double thickness, Palette pal) {
		if (getClass() == SpotDecorations.class) {
			initializeSpotDecorations(aPoint, zipperModel, thickness, pal);
		}
	}
	protected void initializeSpotDecorations(ThreeDeePoint aPoint, ZeeModel zipperModel, double thickness, Palette pal) {
		super.initializeZeeDecoration(aPoint, zipperModel, thickness, pal);

		// 36 points if the device is not a phone and iPadEquivalent is at least 4, or if
		// iPadEquivalent is at least 5 on any device; a phone at level 4 gets 18.
		NUM_ZEE_SPOT_POINTS = (!Globals.isPhoneOrPod && Globals.iPadEquivalent >= 4 || Globals.iPadEquivalent >= 5) ? 36 : 18;
		_frontSpotColor = pal.getColor("spots");
		// One point set is reused for every spot and refilled at render time.
		_renderPoints = ThreeDeePointSet.make(aPoint, NUM_ZEE_SPOT_POINTS, true);
		setObjPosSet("Z_spots", 1000, 75);
		_spots = new CustomArray<PointSet>();
		// Both band tests are strict, so edgeMin keeps points at progress y exactly 0 outside both
		// bands.
		double edgeMin = 0.0001;
		CustomArray<ObjPosData> spotDataList = _objPosSet.getObjects();
		int spotDataCount = spotDataList.getLength();
		for (int i = 0; i < spotDataCount; i++) {
			ObjPosData spotData = spotDataList.get(i);
			PointSet spot = getSpotPointPosFracs(spotData, edgeMin, 1);
			if (spot != null) { _spots.push(spot); }
			spot = getSpotPointPosFracs(spotData, -1, -edgeMin);
			if (spot != null) { _spots.push(spot); }
		}
	}

	private PointSet getSpotPointPosFracs(ObjPosData spotData, double lowerBound, double upperBound) {
		// A circle with a radius of half the width, squashed in y by height/width: width 40 and
		// height 20 give radius 20 with y scaled by 0.5, an ellipse 40 wide and 20 tall.
		PointSet basePoints = PointSet.makeCircle(spotData.getActualWidth() / 2, NUM_ZEE_SPOT_POINTS);
		basePoints.scaleY(spotData.getActualHeight() / spotData.getActualWidth());
		basePoints.rotate(spotData.rote);
		basePoints.shift(spotData.x, spotData.y);
		PointSet rtnPts = PointSet.make(NUM_ZEE_SPOT_POINTS);
		// These flags record whether every point lies strictly inside the band or every point lies
		// outside it.
		boolean totallyInside = true, totallyOutside = true;
		for (int n = 0; n < NUM_ZEE_SPOT_POINTS; n++) {
			CGPoint progs = getPositionProgsForPoint(basePoints.getPoint(n));
			rtnPts.setPoint(n, progs);
			if (progs.y < upperBound && progs.y > lowerBound) { totallyOutside = false; }
			else { totallyInside = false; }
		}
		// A spot lying fully inside the band is returned untouched.
		if (totallyOutside) { rtnPts = null; }
		else if (!totallyInside) {
			// The upper edge uses ySide -1 and the lower edge uses ySide 1, so in both calls a
			// positive product means a point on the band's inner side.
			trimAlongEdge(rtnPts, upperBound, -1);
			trimAlongEdge(rtnPts, lowerBound, 1);
		}
		return rtnPts;
	}
	private void trimAlongEdge(PointSet spotPts, double ceiling, int ySide) {
		//expecting points to be in 'position progs' format
		int initIndx = -1;
		double initIntX = 0;
		for (int n = 0; n < NUM_ZEE_SPOT_POINTS; n++) {
			int i = initIndx + n;
			CGPoint pt = spotPts.getWrappedPoint(i), nextPt = spotPts.getWrappedPoint(i + 1);
			// Finds the first pair stepping from inside to outside; initIndx then names the first
			// outside point, and initIntX is where the segment crosses the edge.
			if ((pt.y - ceiling) * ySide > 0 && (nextPt.y - ceiling) * ySide < 0) {
				initIndx = n;
				// The fraction along the segment at which y reaches the edge: pt.y 0.8, next 1.2
				// and ceiling 1 give 0.5.
				double yProg = (ceiling - pt.y) / (nextPt.y - pt.y);
				initIntX = Globals.blendFloats(pt.x, nextPt.x, yProg); //should not have to worry about initIndex's position outside the range of the pt set, since it will break out of this before incrementing too much
				break;
			}
		}
		if (initIndx != -1) {
			int endIndx = -1;
			double endIntX = 0;
			// Walks on from the first outside point until the next point is back inside; endIndx
			// is the last outside point and endIntX is the crossing on the way back in.
			for (int n = 0; n < NUM_ZEE_SPOT_POINTS; n++) {
				int i = initIndx + n;
				CGPoint pt = spotPts.getWrappedPoint(i), nextPt = spotPts.getWrappedPoint(i + 1);
				if ((nextPt.y - ceiling) * ySide > 0) {
					endIndx = i;
					double yProg = (ceiling - pt.y) / (nextPt.y - pt.y);
					endIntX = Globals.blendFloats(pt.x, nextPt.x, yProg); //should not have to worry about initIndex's position outside the range of the pt set, since it will break out of this before incrementing too much
					break;
				}
			}
			if (endIndx != -1) {
				// Step count from the first outside point to the last, wrapped into the range 0 to
				// N-1: with N 18, init 16 and end 2 it becomes -14 + 18 = 4.
				int numPtsBetweenInts = endIndx - initIndx;
				while (numPtsBetweenInts < 0) { numPtsBetweenInts += NUM_ZEE_SPOT_POINTS; }
				numPtsBetweenInts = numPtsBetweenInts % NUM_ZEE_SPOT_POINTS;
				// Each point from initIndx through endIndx is moved onto the edge, with x spread
				// evenly between the two crossings; only the first outside run found is flattened
				// for each edge.
				for (int n = 0; n <= numPtsBetweenInts; n++) {
					int i = initIndx + n;
					double d = (numPtsBetweenInts == 0) ? 0.5 : (double)(n)/numPtsBetweenInts; //in case the spot is tiny and only touches one point
					spotPts.setPointVals(i % NUM_ZEE_SPOT_POINTS, Globals.blendFloats(initIntX, endIntX, d), ceiling);
				}
			}
		}
	}

	public void updateRender(Graphics g, ThreeDeeTransform trans) {
		int numPts = NUM_ZEE_SPOT_POINTS;
		int spotCount = _spots.getLength();
		for (int i = 0; i < spotCount; i++) {
			PointSet spot = _spots.get(i);
			for (int n = 0; n < numPts; n++) {
				CGPoint coords = getPointFromProgs(spot.getPoint(n));
				// Progress coordinates go back to model coordinates, the model y becomes negative
				// z, and every point sits at -_thickness/2.
				_renderPoints.setPoint(n, coords.x, -_thickness / 2, -coords.y);
			}
			_renderPoints.customLocate(trans);
			// Each spot is filled separately with the palette's "spots" colour as a closed circuit
			// of its points.
			g.beginFill(_frontSpotColor);
			ThreeDeeDrawUtil.renderCircuit(g, _renderPoints);
		}
	}
}
