/*
 * Builds the umbrella canopy by sweeping a 2D slope profile around the z axis into twelve spines
 * and joining each neighbouring pair with an UmbrellaSection. The profile is a blend of closed and
 * open outlines; setOpenProg re-blends it, rewrites every spine point and then updates each
 * section's hanging edge, which reads those spine points. customRender locates the spines before
 * the sections render, then moves each segment between the fore and aft layers depending on which
 * side it faces.
 */
package com.melneria.metamorphabet.mirror.Letters.U.umbrella;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeePointSet;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePartAlias;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;
import com.melneria.metamorphabet.mirror.util.point2d.blending.PointSetBlended;

public class UmbrellaTop extends ThreeDeePartAlias {
	
	
	
	private DepthContainer _foreLayer;
	private DepthContainer _aftLayer;
	
	/**
	 * Blends point by point between the closed and open slope profiles.
	 */
	private PointSetBlended workSet;
	private PointSet slopePathPointsOpen;
	private PointSet slopePathPointsClosed;
	
	public FloatArray edgeFracs;
	int numSegs;
	
	CustomArray<ThreeDeePointSet> spineStrips;
	/**
	 * Sets how many edge fractions, and so edge points per section, are sampled.
	 */
	final int NUM_CURVE_POINTS = 8;
	public final int NUM_SECTIONS = 12;
	private CustomArray<UmbrellaSection> _sections;
	
	private double _lastRenderedOpenProg;
	
	public UmbrellaTop () { }
	
	public UmbrellaTop(ThreeDeePoint aPt, DepthContainer foreLayer, DepthContainer aftLayer, BezierPath slopeBezClosed, BezierPath slopeBezOpen, BezierPath edgeCurvePath, Palette pal) {
		
		super();
		if (this.getClass() == UmbrellaTop.class) {
			initializeUmbrellaTop(aPt, foreLayer, aftLayer, slopeBezClosed, slopeBezOpen, edgeCurvePath, pal);
			}
		}
	 
	protected void initializeUmbrellaTop(ThreeDeePoint aPt, DepthContainer foreLayer, DepthContainer aftLayer, BezierPath slopeBezClosed, BezierPath slopeBezOpen, BezierPath edgeCurvePath, Palette pal) {
		super.initializeThreeDeePartAlias(aPt);
		
		int outerColrA = pal.getColor("outer.a");
		int outerColrB = pal.getColor("outer.b");
		int innerColrA = pal.getColor("inner.a");
		int innerColrB = pal.getColor("inner.b");
		
		_foreLayer = foreLayer;
		_aftLayer = aftLayer;
		
		slopePathPointsOpen = PointSet.makeFromWeightedBezierPath(slopeBezOpen);
		slopePathPointsClosed = PointSet.makeFromWeightedBezierPath(slopeBezClosed);
		
		workSet = new PointSetBlended(slopePathPointsClosed, slopePathPointsOpen);
		
		// numSegs counts profile segments, so every spine gets numSegs + 1 points.
		numSegs = slopePathPointsOpen.numPoints() - 1;
		
		determineEdgeFracs(edgeCurvePath);
			
		spineStrips = new CustomArray<ThreeDeePointSet>();
		
		for (int n = 0; n < NUM_SECTIONS; n += 1) {
			spineStrips.set(n, ThreeDeePointSet.make(anchorPoint, numSegs + 1, true) );
			}
		
		int outerColr;
		int innerColr;
		_sections = new CustomArray<UmbrellaSection>();
		for (int n = 0; n < NUM_SECTIONS; n += 1) {
			outerColr = (n % 2 == 0) ? outerColrA : outerColrB;
			innerColr = (n % 2 == 0) ? innerColrA : innerColrB;
			
			// The right spine of section n is spine n + 1, wrapping so section 11 reuses spine 0
			// and closes the ring; colours alternate between even and odd sections.
			UmbrellaSection section = new UmbrellaSection(anchorPoint, spineStrips.get(n), spineStrips.get((n + 1) % NUM_SECTIONS), edgeFracs, outerColr, innerColr);
			CustomArray<ThreeDeeLooseShape> sectionSegs = section.segments;
			int segCount = sectionSegs.getLength();
			for (int i = 0; i < segCount; i++) {
				ThreeDeeLooseShape piece = sectionSegs.get(i);
				// Every segment starts in the fore layer; customRender moves them as they turn.
				foreLayer.addPart(piece);
				}
			_sections.push(section);
			
			}
		// -1 makes the first setOpenProg call with any value from 0 up recompute the shape.
		_lastRenderedOpenProg = -1;
		}
	
	public void setOpenProg(double val) {
		// skip recomputing when the value has barely changed
		if (Math.abs(_lastRenderedOpenProg - val) > 0.001) {
			_lastRenderedOpenProg = val;
			workSet.setProgWithBlendedSegmentLengths(val);
			updateFromPointSet(workSet, val);
			}
		}
		
	private void updateFromPointSet(PointSet ptSet, double openProg) {
		// sweep the slope profile around the z axis, one spine per section
		for (int n = 0; n < NUM_SECTIONS; n++) {
			// Spines are 30 degrees apart; profile x becomes the radius and profile y the height.
			// At n 3 the angle is π/2, so a profile point (r, h) lands at (0, r, h).
			double ang = ((n / (double)NUM_SECTIONS) * Math.PI * 2);
			
			for (int p = 0; p <= numSegs; p++) {
				CGPoint slopePt = ptSet.getPoint(p);
				Point3d rotePt = Point3d.getTempPoint(Math.cos(ang) * slopePt.x, Math.sin(ang) * slopePt.x, slopePt.y);
	
				ThreeDeePoint pt = spineStrips.get(n).get(p);
				pt.setCoords(rotePt.x, rotePt.y, rotePt.z);
				}
			
			}
		
		int sectionCount = _sections.getLength();
		for (int i = 0; i < sectionCount; i++) {
			// Edges are updated only after every spine is rewritten, since they interpolate
			// between spine points.
			UmbrellaSection section = _sections.get(i);
			section.updateEdgePoints(edgeFracs, openProg);
			}
		}
	
	public void determineEdgeFracs(BezierPath curveBez) {
		double maxY = curveBez.getMaxY();
		
		edgeFracs = new FloatArray();
		
		for (int n = 0; n < NUM_CURVE_POINTS; n++) {
			// Samples the edge curve at 8 evenly spaced x fractions and scales each y against the
			// curve's highest y, so the highest sample gives 0.5.
			double frac = n / (double)(NUM_CURVE_POINTS - 1);
			double curveAmt = curveBez.getYForXFrac(frac);
			edgeFracs.set(n, (curveAmt / maxY) * 0.5);
			}
		}
	
	public void customRender(ThreeDeeTransform trans) {

		int stripCount = spineStrips.getLength();
		for (int i = 0; i < stripCount; i++) {
			ThreeDeePointSet strip = spineStrips.get(i);
			// Spines must be located before any section renders, since the segments use their
			// points.
			strip.customLocate(trans);
			}
		
		
		int sectionCount = _sections.getLength();
		for (int i = 0; i < sectionCount; i++) {
			UmbrellaSection section = _sections.get(i);
			section.customRender(trans);
			CustomArray<ThreeDeeLooseShape> sectionSegs = section.getSegs();
			int segCount = sectionSegs.getLength();
			for (int j = 0; j < segCount; j++) {
				ThreeDeeLooseShape seg = sectionSegs.get(j);
				int sc = seg.getSideCheck();
				
				// move each segment to the layer matching the side it faces
				if (sc == 1 && seg.getParent() == _foreLayer) {
					_foreLayer.removeChild(seg);
					_aftLayer.addPart(seg);
					}
				else if (sc == -1 && seg.getParent() == _aftLayer) {
					_aftLayer.removeChild(seg);
					_foreLayer.addPart(seg);
					}
				
				}
			
			}
		}
	}
