/*
 * Builds one mirrored half of a vase from a letter outline as five rings of 32 points: outer top,
 * inner top, inner middle, inner bottom and outer bottom. The rings are joined by one-sided quads
 * that share their points, so moving a point moves every quad that uses it. updatePath places all
 * points of each ring at one profile position taken from labeled path points. setProg then spreads
 * each ring along an arc that blends from a long, nearly flat strip toward a half circle, and
 * updateRender projects the rings and draws every shape.
 */
package com.melneria.metamorphabet.mirror.Letters.V;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeePointSet;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class LetterToVaseTransformerHalf extends com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart {
	// this builds out the edges that form the outside and inside of the vase from the path
	private double _initArcDist;

	final int NUM_ARC_PTS = 32;
	private CustomArray<ThreeDeeLooseShape> innerEdges;
	private CustomArray<ThreeDeeLooseShape> outerSides;
	private CustomArray<ThreeDeeLooseShape> innerSides;
	private CustomArray<ThreeDeeLooseShape> topEdges;
	int _dir;
	ThreeDeePointSet topPointsOuter, topPointsInner, btmPointsOuter, btmPointsInner;
	private ThreeDeePointSet midPointsInner;
	CustomArray<ThreeDeeLooseShape> edges;
	public LetterToVaseTransformerHalf() {
		
	}
	public LetterToVaseTransformerHalf(ThreeDeePoint aPt, double letterThickness, int side) {
		// Runs setup only for this exact class, so a subclass can call
		// initializeLetterToVaseTransformerHalf itself without it running twice.
		if (this.getClass() == LetterToVaseTransformerHalf.class) {
			this.initializeLetterToVaseTransformerHalf(aPt, letterThickness, side);
		}
	}
	protected void initializeLetterToVaseTransformerHalf(ThreeDeePoint aPt, double letterThickness, int side) {
		var first = 0;
		super.initializeThreeDeePart(aPt);
		this._initArcDist = letterThickness;
		// _dir must be set before any makeEdge call, since every shape copies it into sideFlip.
		this._dir = side;
		this.topPointsOuter = ThreeDeePointSet.make(this.anchorPoint,this.NUM_ARC_PTS,true);
		this.topPointsInner = ThreeDeePointSet.make(this.anchorPoint,this.NUM_ARC_PTS,true);
		this.midPointsInner = ThreeDeePointSet.make(this.anchorPoint,this.NUM_ARC_PTS,true);
		this.btmPointsOuter = ThreeDeePointSet.make(this.anchorPoint,this.NUM_ARC_PTS,true);
		this.btmPointsInner = ThreeDeePointSet.make(this.anchorPoint,this.NUM_ARC_PTS,true);
		// Two end caps close the arc's open ends, each a five-point outline through all rings, at
		// the last index and at index 0, listed in opposite ring order from each other.
		this.innerEdges = new CustomArray<ThreeDeeLooseShape>(new ThreeDeeLooseShape[]{this.makeEdge(new CustomArray<ThreeDeePoint>(new ThreeDeePoint[]{this.topPointsOuter.get(this.NUM_ARC_PTS - 1),this.topPointsInner.get(this.NUM_ARC_PTS - 1),this.midPointsInner.get(this.NUM_ARC_PTS - 1),this.btmPointsInner.get(this.NUM_ARC_PTS - 1),this.btmPointsOuter.get(this.NUM_ARC_PTS - 1)}),10066329),this.makeEdge(new CustomArray<ThreeDeePoint>(new ThreeDeePoint[]{this.btmPointsOuter.get(first),this.btmPointsInner.get(first),this.midPointsInner.get(first),this.topPointsInner.get(first),this.topPointsOuter.get(first)}),10066329)});
		this.edges = new CustomArray<ThreeDeeLooseShape>(new ThreeDeeLooseShape[]{this.innerEdges.get(0),this.innerEdges.get(1)});
		this.outerSides = new CustomArray<ThreeDeeLooseShape>();
		this.innerSides = new CustomArray<ThreeDeeLooseShape>();
		this.topEdges = new CustomArray<ThreeDeeLooseShape>();
		{
			// For each of the 31 gaps between neighbouring arc points, adds a top quad between the
			// top rings, an outer wall between the outer rings, and an inner wall from inner top
			// to inner middle; each lands in its color group and in edges.
			var next = 0;
			var count = this.NUM_ARC_PTS - 1;
			while(next < count) {
				var n = next++;
				var topEdge = this.makeEdge(new CustomArray<ThreeDeePoint>(new ThreeDeePoint[]{this.topPointsOuter.get(n + 1),this.topPointsOuter.get(n),this.topPointsInner.get(n),this.topPointsInner.get(n + 1)}),16777215);
				this.topEdges.push(topEdge);
				this.edges.push(topEdge);
				var outerEdge = this.makeEdge(new CustomArray<ThreeDeePoint>(new ThreeDeePoint[]{this.topPointsOuter.get(n),this.topPointsOuter.get(n + 1),this.btmPointsOuter.get(n + 1),this.btmPointsOuter.get(n)}),6710886);
				this.outerSides.push(outerEdge);
				this.edges.push(outerEdge);
				var innerSide = this.makeEdge(new CustomArray<ThreeDeePoint>(new ThreeDeePoint[]{this.topPointsInner.get(n + 1),this.topPointsInner.get(n),this.midPointsInner.get(n),this.midPointsInner.get(n + 1)}),6710886);
				this.innerSides.push(innerSide);
				this.edges.push(innerSide);
			}
		}
	}
	
	/**
	 * Profile y becomes z. btmPointsInner takes the middle point's x with the outer bottom height,
	 * and both inner lower rings keep x at least 0.0001 so the radius setProg derives from it
	 * stays positive.
	 */
	public void updatePath(com.melneria.metamorphabet.mirror.util.bezier.BezierPath letterPath) {
		var topOuterPt = letterPath.getPointByLabel("topOuter").toPoint();
		var topInnerPt = letterPath.getPointByLabel("topInner").toPoint();
		var midInnerPt = letterPath.getPointByLabel("mid").toPoint();
		var btmOuterPt = letterPath.getPointByLabel("btmOuter").toPoint();
		this.updateArcPoints(this.topPointsOuter,topOuterPt.x,-topOuterPt.y);
		this.updateArcPoints(this.topPointsInner,topInnerPt.x,-topInnerPt.y);
		this.updateArcPoints(this.midPointsInner,Globals.max(midInnerPt.x,0.0001),-midInnerPt.y);
		this.updateArcPoints(this.btmPointsOuter,btmOuterPt.x,-btmOuterPt.y);
		this.updateArcPoints(this.btmPointsInner,Globals.max(midInnerPt.x,0.0001),-btmOuterPt.y);
	}
	private ThreeDeeLooseShape makeEdge(CustomArray<ThreeDeePoint> arcPts, int colr) {
		var shape = new ThreeDeeLooseShape(arcPts);
		shape.setColor(colr);
		shape.oneSided = true;
		shape.sideFlip = this._dir;
		this.addPart(shape);
		return shape;
	}
	public void setProg(double prog) {
		this.setArcCircumAndCurveFactor(this.topPointsOuter,prog);
		this.setArcCircumAndCurveFactor(this.topPointsInner,prog);
		this.setArcCircumAndCurveFactor(this.midPointsInner,prog);
		this.setArcCircumAndCurveFactor(this.btmPointsOuter,prog);
		this.setArcCircumAndCurveFactor(this.btmPointsInner,prog);
	}
	private void setArcCircumAndCurveFactor(CustomArray<ThreeDeePoint> arcPts, double curveFactor) {
		// Zero or negative progress is raised to this floor before blending.
		if(curveFactor < 0.0001) {
			curveFactor = 0.0001;
		}
		// finalR is the ring's fused initial x from updatePath; all points share it, so index 0
		// stands for the whole ring.
		double finalR = arcPts.get(0).ix;
		var finalC = Math.PI * finalR * 2;
		// The 0.25 power moves the radius toward finalR faster than the arc length moves toward
		// half the final circumference.
		var currTotalR = Globals.blendFloats(2500 - finalR,finalR,Math.pow(curveFactor, 0.25));
		var currTotalC = Math.PI * currTotalR * 2;
		var currArcDist = Globals.blendFloats(this._initArcDist,finalC / 2,curveFactor);
		{
			var next = 0;
			var count = this.NUM_ARC_PTS;
			while(next < count) {
				var n = next++;
				var pt = arcPts.get(n);
				var prog = n / (this.NUM_ARC_PTS - 1.0);
				// Points are spread evenly over an arc of length currArcDist centred on angle 0,
				// and dividing by the radius turns that length into radians. At angle 0, x is
				// finalR·_dir, so the ring's middle point stays at the profile x for every
				// progress. If the blends reach finalR and finalC/2, angles run from -π/2 to π/2,
				// tracing a half circle from (0,-finalR) through (finalR·_dir,0) to (0,finalR).
				var ang = (-currArcDist / 2 + prog * currArcDist) / currTotalC * Math.PI * 2;
				pt.x = (-currTotalR + Math.cos(ang) * currTotalR + finalR) * this._dir;
				pt.y = Math.sin(ang) * currTotalR;
			}
		}
	}
	public void updateRender(ThreeDeeTransform trans) {
		// Points are located before any edge renders, since the shapes draw from located
		// positions; depths update last.
		this.graphics.clear();
		this.topPointsOuter.customLocate(trans);
		this.topPointsInner.customLocate(trans);
		this.btmPointsOuter.customLocate(trans);
		this.midPointsInner.customLocate(trans);
		this.btmPointsInner.customLocate(trans);
		{
			var next = 0;
			var count = this.edges.getLength();
			while(next < count) {
				var i = next++;
				var edge = this.edges.get(i);
				edge.render();
			}
		}
		this.updateDepths();
	}
	private void updateArcPoints(CustomArray<ThreeDeePoint> arr, double xVal, double zVal) {
		{
			var next = 0;
			var count = this.NUM_ARC_PTS;
			while(next < count) {
				var n = next++;
				var pt = arr.get(n);
				pt.setCoords(xVal,0.0,zVal);
				pt.fuseInitCoords();
			}
		}
	}
	/**
	 * Overrides the colors set in makeEdge, group by group.
	 */
	public void setColors(int topColr, int outerColr, int innerColr, int edgeColr) {
		{
			var next = 0;
			var count = this.innerEdges.getLength();
			while(next < count) {
				var i = next++;
				var edge = this.innerEdges.get(i);
				edge.setColor(edgeColr);
			}
		}
		{
			var next = 0;
			var count = this.topEdges.getLength();
			while(next < count) {
				var i = next++;
				var edge = this.topEdges.get(i);
				edge.setColor(topColr);
			}
		}
		{
			var next = 0;
			var count = this.innerSides.getLength();
			while(next < count) {
				var i = next++;
				var edge = this.innerSides.get(i);
				edge.setColor(innerColr);
			}
		}
		{
			var next = 0;
			var count = this.outerSides.getLength();
			while(next < count) {
				var i = next++;
				var edge = this.outerSides.get(i);
				edge.setColor(outerColr);
			}
		}
	}
}
