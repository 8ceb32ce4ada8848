/*
 * Records vector drawing commands as a list of Shapelet objects that are later handed out for
 * rendering. Each beginFill, bitmap fill or lineStyle call takes the next shapelet from a pool
 * that grows on demand and is reused after clear(), and that shapelet becomes the current
 * fillShape or lineShape. moveTo, lineTo, curves, rectangles and circles then push vertices into
 * whichever of the two is active, as flagged by isDrawingFill and isDrawingLine. Drawing calls
 * mark the cached bounds stale and set the dirty flag that isUpdated reports until clearUpdated.
 */
package com.melneria.metamorphabet.custom;

import com.melneria.metamorphabet.DisplayObjects.DisplayParameters;
import com.melneria.metamorphabet.DisplayObjects.GradientBox;
import com.melneria.metamorphabet.DisplayObjects.Shapelet;

import java.util.ArrayList;

public class Graphics {
	/**
	 * Copied into numCircleSteps when a Graphics is built, so changing it with
	 * setDefaultCircleResolution only affects instances created afterwards.
	 */
	static int defaultNumCircleSteps = 1;
	
	DisplayParameters _displayParams;
	private boolean _isDirty;
	Rectangle _internalBounds;
	/**
	 * When false, the next bounds query rebuilds _internalBounds from every vertex; drawing calls
	 * set it false rather than growing the bounds point by point.
	 */
	boolean _internalBoundsUpToDate;
	/**
	 * Stamped onto every live shapelet in addRenderableObjects; stays -1 until a caller sets it.
	 */
	public int textureAlignID;
	
	
	public Graphics(DisplayParameters productParams){
		_displayParams = productParams;
		_internalBounds = Rectangle.makeFresh();
		_internalBoundsUpToDate = true;
		textureAlignID = -1;
	}
	
	double getInternalWidth(){
		if (!_internalBoundsUpToDate) {
			updateInternalBounds();
		}
		return _internalBounds.width;
	}
	double getInternalHeight() {
		if (!_internalBoundsUpToDate) {
			updateInternalBounds();
		}
		return _internalBounds.height;
	}
	/**
	 * Clears the rectangle, then grows it by each vertex of each active shapelet, so pooled
	 * shapelets past _activeShapeletCount never count toward the bounds.
	 */
	private void updateInternalBounds() {
		Rectangle.clearRectangle(_internalBounds);
		for (int n = 0; n < _activeShapeletCount; n ++) {
			Shapelet shapelet = _activeShapelets.get(n);
			int ll = shapelet.numVertexPoints();
			CGPoint[] pts = shapelet.vertexPoints();
			for (int p = 0; p < ll; p++) {
				_internalBounds = Rectangle.integrateRectangleAndPoint(_internalBounds, pts[p]);
			}
		}
		_internalBoundsUpToDate = true;
	}
	
	/**
	 * The shapelets currently receiving fill and stroke vertices; they keep pointing at the last
	 * ones used after endFill or endLine, which only clear the flags below.
	 */
	Shapelet fillShape, lineShape;
	boolean isDrawingFill, isDrawingLine;
	/**
	 * Defaults copied onto each new shapelet by incrementGraphicsPath; Integer.MAX_VALUE, 0 and
	 * false mean no default and leave the reset shapelet alone. clear() does not reset them, so
	 * they carry over into later drawings.
	 */
	int _defaultFocalIndex = Integer.MAX_VALUE;
	int _defaultFirstRenderIndex = 0;
	boolean _defaultDrawToCenter = false;
	
	GradientBox _gradientField;
	boolean _hasGradientField;
	
	int numCircleSteps = defaultNumCircleSteps;
	public int numCurvePoints = 5;
	
	Shapelet getVertexMaskFill() {
		return fillShape;
	}
	
	/**
	 * Drops all shapelets by zeroing the count while keeping the pooled objects for reuse, and
	 * leaves the emptied bounds marked current since there are no vertices. Dirty is set so the
	 * emptied drawing is picked up.
	 */
	public void clear() {
		_activeShapeletCount = 0;
		isDrawingFill = false;
		isDrawingLine = false;
		_hasGradientField = false;
		_gradientField = null;
		Rectangle.clearRectangle(_internalBounds);
		_internalBoundsUpToDate = true;
		_isDirty = true;
	}
	
	/**
	 * Only the first _activeShapeletCount entries of _activeShapelets are live; the rest are
	 * pooled. resize puts the same shapelet at the same index in both lists.
	 */
	int _activeShapeletCount = 0;
	ArrayList<Shapelet> _activeShapelets = new ArrayList<Shapelet>();
	ArrayList<Shapelet> _generatedShapelets = new ArrayList<Shapelet>();
	int _generatedShapeletCount;
	Shapelet _currShapelet;
	
	// Grows the shapelet pool by doubling until it covers the active count.
	void resize () {
		if (_activeShapeletCount > _generatedShapeletCount) {
			int lastGenCount = _generatedShapeletCount;
			while (_activeShapeletCount > _generatedShapeletCount) {
				if (_generatedShapeletCount == 0) {
					_generatedShapeletCount = 1;
				} else {
					_generatedShapeletCount *= 2;
				}
			}
			// New shapelets are appended from the old pool size; for example, pool 4 and active 5
			// doubles to 8 and creates shapelets 4 to 7, each given the display parameters.
			for (int n = lastGenCount; n < _generatedShapeletCount; n++) {
				Shapelet newShapelet = new Shapelet();
				_activeShapelets.add(n, newShapelet);
				_generatedShapelets.add(n, newShapelet);
				newShapelet.setDisplayParams(_displayParams);
			}
		}
	}
	/**
	 * Claims the next pool slot, growing the pool if needed, resets it, and applies the stored
	 * focal index, first render vertex and draw-to-center defaults. Fill and line calls both go
	 * through here, so a fill and a stroke each get their own shapelet.
	 */
	void incrementGraphicsPath () {
		_activeShapeletCount ++;
		if (_activeShapeletCount > _generatedShapeletCount) {
			resize();
		}
		_currShapelet = _activeShapelets.get(_activeShapeletCount - 1);
		_currShapelet.reset();
		if (_defaultFocalIndex != Integer.MAX_VALUE){
			_currShapelet.focalIndex = _defaultFocalIndex;
		}
		if (_defaultFirstRenderIndex != 0){
			_currShapelet.firstRenderVertex = _defaultFirstRenderIndex;
		}
		if (_defaultDrawToCenter == true){
			_currShapelet.drawToCenter = true;
		}
	}
	int numChildren() {
		return _activeShapeletCount;
	}
	Shapelet getFirstGraphicsPath(){
		return _activeShapeletCount == 0 ? null : _activeShapelets.get(0);
	}
	public void moveTo(double drawX, double drawY){
		if (isDrawingFill){
			fillShape.moveTo(drawX, drawY);
			if (_hasGradientField) {
				fillShape.setCurrVertexColor(_gradientField.getColor(drawX, drawY));
			}
		}
		// A line shapelet holds one connected stroke, so moving the pen after points were drawn
		// starts a fresh line shapelet with the same thickness, color, alpha and caps. Because
		// endLine clears isDrawingLine first, lineStyle carries no old pen position over, and the
		// moveTo below starts the new stroke.
		if (isDrawingLine){
			if (lineShape.numVertexPoints() > 0) {
				endLine();
				this.lineStyle(lineShape.nibThickness(), lineShape.nibColor(), lineShape.alpha, false, true, lineShape.doCaps);
			}
			lineShape.moveTo(drawX, drawY);
		}
		_internalBoundsUpToDate = false;
		_isDirty = true;
	}
	public void lineTo(double drawX, double drawY){
		if (isDrawingFill){
			fillShape.lineTo(drawX, drawY);
			if (_hasGradientField) {
				fillShape.setCurrVertexColor(_gradientField.getColor(drawX, drawY));
			}
		}
		if (isDrawingLine){
			lineShape.lineTo(drawX, drawY);
		}
		_internalBoundsUpToDate = false;
		_isDirty = true;
	}
	public void curveTo(double curveX, double curveY, double drawX, double drawY) {
		curveTo(curveX, curveY, drawX, drawY, numCurvePoints);
	}
	// Quadratic curve, converted to a cubic bezier and sampled into line segments.
	public void curveTo(double curveX, double curveY, double drawX, double drawY, int numPts){
		// The curve starts at the fill's pen position when a fill is active, otherwise at the
		// line's, so one of them must have been begun.
		CGPoint basePt;
		if (isDrawingFill) {
			basePt = fillShape.getCurrPos();
		} else {
			basePt = lineShape.getCurrPos();
		}
		CGPoint endPt = Point2d.getTempPoint(drawX, drawY);
		// Each cubic control point lies two thirds of the way from an endpoint toward the
		// quadratic control point; base (0,0), control (3,0) and end (3,3) give (2,0) and (3,2).
		CGPoint cvPtA = Point2d.getTempPoint((basePt.x + 2 * curveX) / 3, (basePt.y + 2 * curveY) / 3);
		CGPoint cvPtB = Point2d.getTempPoint((endPt.x + 2 * curveX) / 3, (endPt.y + 2 * curveY) / 3);
		BezierSegment curveBezier = BezierSegment.borrow().initPoints(basePt, cvPtA, cvPtB, endPt);
		// Samples t = 1/numPts up to 1 and skips t = 0 because the pen is already there; with 5
		// points that is 0.2, 0.4, 0.6, 0.8, then the exact end point so the curve finishes on
		// (drawX, drawY). A numPts of 0 adds nothing.
		for (int n = 0; n < numPts; n++) {
			CGPoint point;
			if (n == numPts - 1) {
				point = endPt;
			} else {
				point = curveBezier.getTempValue((double)(n + 1) / numPts);
			}
			if (isDrawingFill) {
				fillShape.lineTo(point.x, point.y);
			}
			if (isDrawingLine) {
				lineShape.lineTo(point.x, point.y);
			}
			_internalBoundsUpToDate = false;
		}
		_isDirty = true;
	}
	public void cubicCurveTo(double curveXa, double curveYa, double curveXb, double curveYb, double drawX, double drawY){
		cubicCurveTo(curveXa, curveYa, curveXb, curveYb, drawX, drawY, numCurvePoints);
	}
	/**
	 * Same sampling as curveTo but with caller-given control points, and the last sample is the
	 * bezier value at t = 1 rather than the end point itself.
	 */
	public void cubicCurveTo(double curveXa, double curveYa, double curveXb, double curveYb, double drawX, double drawY, int numPts){
		CGPoint basePt;
		if (isDrawingFill) {
			basePt = fillShape.getCurrPos();
		} else {
			basePt = lineShape.getCurrPos();
		}
		BezierSegment curveBezier = BezierSegment.borrow().initPoints(
			basePt,
			Point2d.getTempPoint(curveXa, curveYa),
			Point2d.getTempPoint(curveXb, curveYb),
			Point2d.getTempPoint(drawX, drawY));
		for (int n = 0; n < numPts; n ++) {
			CGPoint pt = curveBezier.getTempValue((double)(n + 1) / numPts);
			if (isDrawingFill) {
				fillShape.lineTo(pt.x, pt.y);
			}
			if (isDrawingLine) {
				lineShape.lineTo(pt.x, pt.y);
			}
			_internalBoundsUpToDate = false;
		}
		_isDirty = true;
	}
	/**
	 * Only stops stroking; the existing line shapelet keeps its vertices.
	 */
	public void lineStyle(){
		isDrawingLine = false;
	}
	public void lineStyle(double thickness, int colorVal){
		lineStyle(thickness, colorVal, 1.0, false, true, true, false);
	}
	public void lineStyle(double thickness, int colorVal, double alph){
		lineStyle(thickness, colorVal, alph, false, true, true, false);
	}
	public void lineStyle(double thickness, int colorVal, double alph, boolean pixelHinting, boolean scaleMode){
		lineStyle(thickness, colorVal, alph, pixelHinting, scaleMode, true, false);
	}
	public void lineStyle(double thickness, int colr, double alph, boolean pixelHinting, boolean scaleMode, boolean caps){
		lineStyle(thickness, colr, alph, pixelHinting, scaleMode, caps, false);
	}
	/**
	 * Starts a new line shapelet on every call. If a stroke was in progress, its pen position is
	 * read before lineShape is replaced, and the new shapelet begins there so the line continues
	 * unbroken in the new style.
	 */
	public void lineStyle(double thickness, int colr, double alph, boolean pixelHinting, boolean scaleMode, boolean caps, boolean joints){
		boolean wasDrawingLine = isDrawingLine;
		CGPoint lastPos = null;
		if (wasDrawingLine){
			lastPos = lineShape.getCurrPos();
		}
		isDrawingLine = true;
		incrementGraphicsPath();
		lineShape = _currShapelet.initForLine(colr, alph, caps, joints);
		if (wasDrawingLine){
			lineShape.moveTo(lastPos.x, lastPos.y);
		}
		lineShape.setNibColor(colr);
		lineShape.setNibThickness(thickness);
	}
	void endLine(){
		isDrawingLine = false;
	}
	/**
	 * With a gradient field the corners go through lineTo, so each fill vertex is colored from the
	 * gradient. Otherwise the branches are exclusive: a fill takes the four corners unclosed,
	 * while a stroke on its own gets a fifth point back at the start to close the outline.
	 */
	public void drawRect(double drawX, double drawY, double w, double h){
		if (_hasGradientField) {
			lineTo(drawX, drawY);
			lineTo(drawX + w, drawY);
			lineTo(drawX + w, drawY + h);
			lineTo(drawX, drawY + h);
		} else if (isDrawingFill){
			fillShape.lineTo(drawX, drawY);
			fillShape.lineTo(drawX + w, drawY);
			fillShape.lineTo(drawX + w, drawY + h);
			fillShape.lineTo(drawX, drawY + h);
		} else if (isDrawingLine){
			lineShape.lineTo(drawX, drawY);
			lineShape.lineTo(drawX + w, drawY);
			lineShape.lineTo(drawX + w, drawY + h);
			lineShape.lineTo(drawX, drawY + h);
			lineShape.lineTo(drawX, drawY);
		}
		_internalBoundsUpToDate = false;
		_isDirty = true;
	}
	/**
	 * Each corner is a quadratic curve whose control point is the rectangle's corner, joined by
	 * straight edges inset by radX and radY.
	 */
	public void drawRoundRect(double drawX, double drawY, double w, double h, double radX, double radY) {
		moveTo(drawX + radX, drawY);
		lineTo(drawX + w - radX, drawY);
		curveTo(drawX + w, drawY, drawX + w, drawY + radY);
		lineTo(drawX + w, drawY + h - radY);
		curveTo(drawX + w, drawY + h, drawX + w - radX, drawY + h);
		lineTo(drawX + radX, drawY + h);
		curveTo(drawX, drawY + h, drawX, drawY + h - radY);
		lineTo(drawX, drawY + radY);
		curveTo(drawX, drawY, drawX + radX, drawY);
		_internalBoundsUpToDate = false;
		_isDirty = true;
	}
	static int NUM_CIRCLE_PTS = 48;

	/**
	 * The step through the 48 baked angles is ceil(1/resFrac); 0.25 gives 4, so circles use
	 * indices 0, 4, ..., 44, twelve points, and 0.3 also rounds up to 4.
	 */
	public static void setDefaultCircleResolution(double resFrac) {
		defaultNumCircleSteps = (int)Math.ceil(1.0 / resFrac);
	}
	public void setCircleResolution(double resFrac) {
		numCircleSteps = (int)Math.ceil(1.0 / resFrac);
	}
	public void drawCircle(double r){
		drawCircle(0, 0, r);
	}
	static double[] __circleSin;
	static double[] __circleCos;
	/**
	 * Fills the sine and cosine tables for 48 evenly spaced angles starting at 0. drawCircle,
	 * drawEllipse and drawSemiCircle index these static arrays, so this must run before any of
	 * them.
	 */
	public static void preBakeCircleSinAndCos() {
		__circleSin = new double[NUM_CIRCLE_PTS];
		__circleCos = new double[NUM_CIRCLE_PTS];
		for (int n = 0; n < NUM_CIRCLE_PTS; n ++) {
			double ang = 2 * Math.PI * ((double)n / NUM_CIRCLE_PTS);
			__circleSin[n] = Math.sin(ang);
			__circleCos[n] = Math.cos(ang);
		}
	}
	/**
	 * Adds points around the center to the active fill and line, then repeats the angle-0 point
	 * (drawX + r, drawY) to close the loop. No moveTo is issued, so the first point joins the
	 * previous pen position.
	 */
	public void drawCircle(double drawX, double drawY, double r){
		double px, py;
		for (int n = 0; n < NUM_CIRCLE_PTS; n += numCircleSteps){
			px = drawX + __circleCos[n] * r;
			py = drawY + __circleSin[n] * r;
			if (isDrawingFill){
				fillShape.lineTo(px, py);
			}
			if (isDrawingLine){
				lineShape.lineTo(px, py);
			}
		}
		if (isDrawingFill) {
			fillShape.lineTo(drawX + r, drawY);
		}
		if (isDrawingLine) {
			lineShape.lineTo(drawX + r, drawY);
		}
		_internalBoundsUpToDate = false;
		_isDirty = true;
	}
	/**
	 * dH and dV are full widths and are halved into radii; unlike drawCircle, no closing point is
	 * added, so the outline stops one step short of its start.
	 */
	public void drawEllipse(double drawX, double drawY, double dH, double dV){
		double px, py;
		double rH = dH / 2, rV = dV / 2;
		for (int n = 0; n < NUM_CIRCLE_PTS; n += numCircleSteps){
			px = drawX + __circleCos[n] * rH;
			py = drawY + __circleSin[n] * rV;
			if (isDrawingFill){
				fillShape.lineTo(px, py);
			}
			if (isDrawingLine){
				lineShape.lineTo(px, py);
			}
		}
		_internalBoundsUpToDate = false;
		_isDirty = true;		
	}
	/**
	 * Swaps sine and cosine so that index 0 lands at (drawX, drawY + r) and index 24 at (drawX,
	 * drawY - r), tracing the half with x at or above drawX. The <= bound includes index 24 when
	 * the step divides 24.
	 */
	void drawSemiCircle(double drawX, double drawY, double r){
		double px, py;
		for (int n = 0; n <= NUM_CIRCLE_PTS / 2; n += numCircleSteps){
			px = drawX + __circleSin[n] * r;
			py = drawY + __circleCos[n] * r;
			if (isDrawingFill){
				fillShape.lineTo(px, py);
			}
			if (isDrawingLine){
				lineShape.lineTo(px, py);
			}		
		}
		_internalBoundsUpToDate = false;
		_isDirty = true;
	}
	
	/**
	 * beginFill clears this flag, so the gradient must be set after beginFill for moveTo, lineTo
	 * and drawRect to color that fill's vertices.
	 */
	public void setGradientField(GradientBox gradBox) {
		_hasGradientField = true;
		_gradientField = gradBox;
	}
	
	public void beginFill(int colr){
		beginFill(colr, 1.0);
	}
	public void beginFill(int colr, double alph){
		_hasGradientField = false;
		isDrawingFill = true;
		incrementGraphicsPath();
		fillShape = _currShapelet.initWithFillColor(colr, alph);
	}
	/**
	 * Unlike beginFill, the bitmap fills leave any gradient field in place.
	 */
	public void beginBitmapFill (String imageName, int colr, double alpha, int drawIndex0, int drawIndex1, int drawIndex2, int drawIndex3) {
		isDrawingFill = true;
		incrementGraphicsPath();
		fillShape = _currShapelet.initWithBitmap(imageName, colr, alpha, drawIndex0, drawIndex1, drawIndex2, drawIndex3);

	}
	public void beginBitmapSampleFill (String imageName, int color, Matrix2d matrix2d) {
		isDrawingFill = true;
		incrementGraphicsPath();
		fillShape = _currShapelet.initWithBitmapSample(imageName, color, matrix2d);
	}
	public void endFill(){
		isDrawingFill = false;
	}
	public void setVertexColor(int indx, int colr){
		if (isDrawingFill){
			fillShape.setVertexColor(indx, colr);
		}
	}
	/**
	 * Writes to the last fill shapelet even after endFill, and needs some fill to have been begun
	 * because fillShape starts null.
	 */
	public void overrideVertexColor(int indx, int colr){
		fillShape.setVertexColor(indx, colr);
	}
	
	/**
	 * The cast truncates toward zero, so 2.9 becomes 2.
	 */
	public void setFirstRenderVertex(double indx){
		setFirstRenderVertex((int)indx);
	}
	/**
	 * Stored as the default for later shapelets as well as applied to the open ones; a default of
	 * 0 is not copied by incrementGraphicsPath.
	 */
	public void setFirstRenderVertex(int indx) {
		_defaultFirstRenderIndex = indx;
		if (isDrawingFill) {
			fillShape.firstRenderVertex = indx;
		}
		if (isDrawingLine) {
			lineShape.firstRenderVertex = indx;
		}
	}
	/**
	 * Sets the default for later shapelets and applies it to the open ones; setFocalIndexToLast
	 * takes the same path with -1.
	 */
	public void setFocalIndex (int indx) {
		_defaultFocalIndex = indx;
		updateFocalIndex();
	}
	/**
	 * Affects only the open shapelets, stores the caller's point object itself, and sets no
	 * default for later ones.
	 */
	public void setFocalCoords(CGPoint point) {
		if (isDrawingFill) {
			fillShape.drawToCustomFocalPoint = true;
			fillShape.customFocalCoords = point;
		}
		if (isDrawingLine) {
			lineShape.drawToCustomFocalPoint = true;
			lineShape.customFocalCoords = point;
		}
	}
	public void setFocalIndexToLast ()	{
		_defaultFocalIndex = -1;
		updateFocalIndex();
	}
	void updateFocalIndex() {
		if (isDrawingFill) {
			fillShape.focalIndex = _defaultFocalIndex;
		}
		if (isDrawingLine) {
			lineShape.focalIndex = _defaultFocalIndex;
		}
	}
	/**
	 * Rejects points outside the combined bounds first. With shapeFlag, each shapelet tests the
	 * point with coordinates truncated to int, so (10.7, 3.2) is tested as (10, 3); without it,
	 * the bounds test alone decides.
	 */
	public boolean hitTestPoint(double tx, double ty, boolean shapeFlag){
		if (!_internalBoundsUpToDate) {
			updateInternalBounds();
		}
		boolean boundsCheck = Rectangle.isPointWithinRectangle(_internalBounds, tx, ty);
		if (!boundsCheck) {
			return false;
		} else if (shapeFlag){
			for (int n = 0; n < _activeShapeletCount; n++) {
				if (_activeShapelets.get(n).hitTestPoint((int)tx, (int)ty)) {
					return true;
				}
			}
			return false;
		} else {
			return true;
		}
	}
	/**
	 * Returns the cached rectangle itself, after refreshing it if stale.
	 */
	public Rectangle getInternalBounds() {
		if (!_internalBoundsUpToDate) {
			updateInternalBounds();
		}
		return _internalBounds;
	}
	/**
	 * True means something changed since the last clearUpdated.
	 */
	public boolean isUpdated(){
		return _isDirty;
	}
	public void clearUpdated(){
		_isDirty = false;
	}
	/**
	 * The current fill gets it now, and the default makes every later shapelet, fill or line, draw
	 * to center; nothing here turns it off again.
	 */
	public void setDrawToCenter(){
		_defaultDrawToCenter = true;
		if (isDrawingFill){
			fillShape.drawToCenter = true;
		}
	}
	
	
	/**
	 * Writes the live shapelets into objArr starting at currObjCount, stamping textureAlignID on
	 * each, and returns the next free slot; 3 shapelets from slot 10 fill 10 to 12 and return 13.
	 * objArr must have room.
	 */
	public int addRenderableObjects (DisplayObject[] objArr, int currObjCount) {
		for (int n = 0; n < _activeShapeletCount; n++) {
			_activeShapelets.get(n).textureAlignID = textureAlignID;
			objArr[currObjCount + n] = _activeShapelets.get(n);
		}
		return currObjCount + _activeShapeletCount;
	}
	/**
	 * Raising the count grows the pool; lowering it leaves the pooled shapelets in place for
	 * reuse.
	 */
	void setShapeletCount(int count) {
		_activeShapeletCount = count;
		resize();
	}
	/**
	 * Returns the whole pool, including inactive entries past numShapelets().
	 */
	public ArrayList<Shapelet> getShapelets() {
		return _activeShapelets;
	}
	public int numShapelets() {
		return _activeShapeletCount;
	}
	
	void traceVertexPoints(){
		fillShape.traceOutVertexPoints();
	}

}
