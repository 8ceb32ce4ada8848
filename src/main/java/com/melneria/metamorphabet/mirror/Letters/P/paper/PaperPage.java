/*
 * Builds a paper page out of sections and keeps their shapes and depth points in flat page-level
 * lists so that a parent container can add, hide or remove them together. The page bends along the
 * render bezier of a spoke model. Sections take their shapes from point groups in
 * configPageChunks, and on each update the bezier is refreshed before every section re-renders
 * against it with the given 3D transform. The expected order is construction, configPageChunks,
 * addRenderParts, and then updatePointsAndRender once per frame.
 */
package com.melneria.metamorphabet.mirror.Letters.P.paper;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sorter;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.ThreeDeeTransformBatch;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.point2d.PointGroup;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class PaperPage {

	private PaperWheelSpoke _spokeModel;
	CustomArray<PaperPageSection> _pageChunks;
	
	BezierPath renderBezier;
	
	ProgCounter _touchInflateCounter;
	private double _dragOffsetDist;
	
	private CustomArray<Shape> renderChunks;
	private CustomArray<ThreeDeePoint> renderChunkDepthPoints;
	private Sorter shapeSorter;
	
	
	CustomArray segBounds;
	CustomArray allPoints;
	CustomArray spinePointSets;
	private double _width;
	/**
	 * The number of slices per chunk passed to every section, whatever the slices-per-section
	 * count is.
	 */
	private static final int slicesPerChunk = 25;
	
	ThreeDeePoint _aPt;
	private ThreeDeePoint tracePoint;
	ThreeDeeTransformBatch _batchTransformer;
	
	public PaperPage() {}
	
	public PaperPage(ThreeDeePoint aPt, double totalWidth, PaperWheelSpoke spokeModel, int numSections, int numSlicesPerSection) {
		// Initialization runs here only for the exact class; a subclass must call
		// initializePaperPage itself.
		if (getClass() == PaperPage.class) {
			initializePaperPage(aPt, totalWidth, spokeModel, numSections, numSlicesPerSection);
		}
	}
	protected void initializePaperPage(ThreeDeePoint aPt, double totalWidth, PaperWheelSpoke spokeModel, int numSections, int numSlicesPerSection) {
		_aPt = aPt;
		_width = totalWidth;
		_spokeModel = spokeModel;

		allPoints = new CustomArray();
		spinePointSets = new CustomArray();
		segBounds = new CustomArray();
		
		renderBezier = _spokeModel.getRenderBezier();

		_touchInflateCounter = new ProgCounter(30);
		_dragOffsetDist = 0.0;

		tracePoint = new ThreeDeePoint(_aPt);
		shapeSorter = new Sorter();
		
		renderChunks = new CustomArray();
		renderChunkDepthPoints = new CustomArray();
		_pageChunks = new CustomArray();
		
		// The sections must exist before the bezier update at the end of initialization, because
		// the shape and depth-point lists are filled here.
		initializePageChunks(numSections, numSlicesPerSection);
		_batchTransformer = new ThreeDeeTransformBatch(allPoints.getLength());
		updateRenderBezier();
	}
	
	public CustomArray<Shape> getRenderChunks() { return renderChunks; }
	public CustomArray<ThreeDeePoint> getRenderChunkDepthPoints() { return renderChunkDepthPoints; }
	public void initializePageChunks (int numSections, int numSlices) {
		PaperPageSection chunk;
		Shape shape;
		ThreeDeePoint pt;
		// Shapes and depth points are appended in section order. The flat lists stay
		// index-aligned, which addRenderParts relies on, only if each section has as many depth
		// points as shapes.
		for (int n = 0; n < numSections; n++) {
			chunk = new PaperPageSection(_aPt, numSlices, slicesPerChunk);
			_pageChunks.push(chunk);
			
			// collect each section's shapes and depth points into flat page-level lists
			CustomArray<Shape> chunkShapes = chunk.renderChunks;
			int shapeCount = chunkShapes.getLength();
			for (int j = 0; j < shapeCount; j++) {
				shape = chunkShapes.get(j);
				renderChunks.push(shape);
			}
			
			CustomArray<ThreeDeePoint> chunkDepthPoints = chunk.renderChunkDepthPoints;
			int depthPointCount = chunkDepthPoints.getLength();
			for (int j = 0; j < depthPointCount; j++) {
				pt = chunkDepthPoints.get(j);
				renderChunkDepthPoints.push(pt);
			}
		}
	}
	/**
	 * Section n is configured with set n from both the left and the right group, so each group
	 * must hold at least as many sets as there are sections.
	 */
	public void configPageChunks (PointGroup ptsLeft, PointGroup ptsRight) {
		PaperPageSection chunk;
		int i = 0;
		int chunkCount = _pageChunks.getLength();
		for (int n = 0; n < chunkCount; n ++) {
			chunk = _pageChunks.get(n);
      chunk.config(renderBezier, ptsLeft.getSets().get(i), ptsRight.getSets().get(i));
      i ++;
    }
  }
	
	
	
	/**
	 * Pairs the shape at each index with the depth point at the same index and adds them to the
	 * parent, which keeps the depth points for sorting.
	 */
	public void addRenderParts(DepthContainer parentObj) {
		Shape chunk;
		ThreeDeePoint dpthPoint;
		int i = 0;
		int shapeCount = renderChunks.getLength();
		for (int n = 0; n < shapeCount; n++) {
			chunk = renderChunks.get(n);
			dpthPoint = renderChunkDepthPoints.get(i);
			parentObj.addPart(chunk, dpthPoint);
			i += 1;
		}
	}
	/**
	 * Detaches each shape from its current parent; each shape is assumed to have a parent, as it
	 * does after addRenderParts.
	 */
	public void removeRenderParts () {
		int shapeCount = renderChunks.getLength();
		for (int i = 0; i < shapeCount; i++) {
			Shape chunk = renderChunks.get(i);
			chunk.getParent().removeChild(chunk);
		}
	}
	
	public void setViz(boolean boo) {
		int shapeCount = renderChunks.getLength();
		for (int i = 0; i < shapeCount; i++) {
			Shape chunk = renderChunks.get(i);
			chunk.setVisible(boo);
		}
	}	
	
	/**
	 * The bezier is refreshed first so that every section renders against the same updated curve
	 * in this frame.
	 */
	public void updatePointsAndRender(ThreeDeeTransform trans) {
		updateRenderBezier();
		int chunkCount = _pageChunks.getLength();
		PaperPageSection chunk;
		for (int i = 0; i < chunkCount; i ++) {
			chunk = _pageChunks.get(i);
			chunk.updateRender(renderBezier, trans);
		}
	}
	
	/**
	 * Updates the spoke model's render bezier and then normalizes it; this also runs at
	 * construction, so the curve is ready before the first configuration.
	 */
	private void updateRenderBezier() {
		_spokeModel.updateRenderBezier(0.5, 0.5, 0.666);
		renderBezier.initNormalize();
	}
	
	public void setColors(int colrA, int colrB) {
		PaperPageSection chunk;
		int chunkCount = _pageChunks.getLength();
		for (int i = 0; i < chunkCount; i ++) {
			chunk = _pageChunks.get(i);
			chunk.setColors(colrA, colrB);
		}
	}
	
	public void forceStraighten (double prog) {
		_spokeModel.forceStraighten(prog);
	}
	
	/**
	 * Passes the facing direction to each section as its sort direction, which sets the draw order
	 * of its shapes.
	 */
	public void setFacingDir(int dir) {
		int chunkCount = _pageChunks.getLength();
		for (int i = 0; i < chunkCount; i++) {
			PaperPageSection chunk = _pageChunks.get(i);
			chunk.setSortDir(dir);
		}
	}
	
}
