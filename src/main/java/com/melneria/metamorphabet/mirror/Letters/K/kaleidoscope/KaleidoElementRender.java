/*
 * Draws one KaleidoElement as a bitmap-filled square in pane space, optionally trimmed to a
 * triangle. initForClipping builds a 36-point unit circle. clipToBounds scales and moves that
 * circle onto the element and then cuts the polygon against each triangle edge in turn.
 * drawClippedToPane draws the whole square when every sample was inside; otherwise it fills the
 * clipped polygon with a bitmap placed by the matrix from refreshFillMatrix. The triangle and
 * circle tests decide whether the element can reach a region at all.
 */
package com.melneria.metamorphabet.mirror.Letters.K.kaleidoscope;

import com.melneria.metamorphabet.custom.BoolArray;
import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Matrix2d;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.mirror.util.Maths;

public class KaleidoElementRender extends Sprite {
	public boolean visibleFlag;
	public boolean hasLeftBounds;
	protected KaleidoElement _model;
	private String _imageName;
	private int _imageColor;
	private KaleidoLayer parentLayer;
	private Matrix2d fillMatrix;
	boolean _allInside;
	static final int NUM_PRUNE_POINTS = 36;
	PointArray _rawPoints;
	PointArray _clippedPoints;
	BoolArray _insideFlags;
	public KaleidoElementRender() { //constructor
		//calling override
		if (getClass() == KaleidoElementRender.class) {
			initializeKaleidoElementRender();
		}
	}
	//initialization override
	protected void initializeKaleidoElementRender() {
		super.initializeSprite();
		transPts = new PointArray();
		// Three reusable vertices for inTriangleBounds, overwritten on every test.
		for (int n = 0; n < 3; n++) transPts.set(n, Point2d.getTempPoint());
		workMatrix = new Matrix2d();
		// Radius of the symbol in bitmap units; the fill is scaled by the element radius over this
		// value.
		SYMBOL_R = 75.0;
	}
	
	public void setBitmapSource(String elementName, int colr) {
		_imageName = elementName;
		_imageColor = colr;
	}
	public void setModel(KaleidoElement model) {
		_model = model;
	}
	
	public void drawToPane(Graphics g, Matrix2d paneMatrix) {
		double r = _model.r;
		double rote = _model.rote;
		g.beginBitmapFill(_imageName, _imageColor, 1, 0, 1, 2, 3);
		double cr = Math.cos(rote);
		double sr = Math.sin(rote);
		// The corners of a square with half-side r, centred on the element and rotated by its
		// rote, then mapped into the pane and traced in order as an outline.
		CGPoint pt0 = paneMatrix.transformPoint(geRotatedCoordsAsPoint(-r, -r, cr, sr, _model.pos.x, _model.pos.y));
		CGPoint pt1 = paneMatrix.transformPoint(geRotatedCoordsAsPoint(r, -r, cr, sr, _model.pos.x, _model.pos.y));
		CGPoint pt2 = paneMatrix.transformPoint(geRotatedCoordsAsPoint(r, r, cr, sr, _model.pos.x, _model.pos.y));
		CGPoint pt3 = paneMatrix.transformPoint(geRotatedCoordsAsPoint(-r, r, cr, sr, _model.pos.x, _model.pos.y));
		g.moveTo(pt0.x, pt0.y);
		g.lineTo(pt1.x, pt1.y);
		g.lineTo(pt2.x, pt2.y);
		g.lineTo(pt3.x, pt3.y);
	}
	/**
	 * Rotates (rx, ry) by the angle whose cosine and sine are passed in, then offsets the result
	 * by (cx, cy).
	 */
	private CGPoint geRotatedCoordsAsPoint(
		double rx, double ry,
		double cosRote, double sinRote,
		double cx, double cy
		) {
		return Point2d.getTempPoint(cosRote * rx - sinRote * ry + cx, cosRote * ry + sinRote * rx + cy);
	}

	PointArray transPts;
	Matrix2d workMatrix;
	double SYMBOL_R;
	public boolean inTriangleBounds(PointArray triangleVertices, double triangleRad, CGPoint centerPt) {
		// For an equilateral triangle centred on centerPt with vertex radius triangleRad, each
		// side lies cos(60°) times that radius from the centre. Scaling by (r + sideDist)/sideDist
		// pushes every side out by r, so the test passes whenever the disc could overlap the
		// triangle; for example, triangleRad 100 gives sideDist 50, and r 10 gives a factor of
		// 1.2.
		double sideDist = Math.cos(Math.PI/3) * triangleRad;
		double shrinkFactor = (_model.r + sideDist)/sideDist;
		for (int n = 0; n < 3; n++) {
			CGPoint triPt = triangleVertices.get(n);
			transPts.get(n).x = centerPt.x + (triPt.x - centerPt.x) * shrinkFactor;
			transPts.get(n).y = centerPt.y + (triPt.y - centerPt.y) * shrinkFactor;
		}
		return Globals.pnpolyArray(transPts, _model.pos.x, _model.pos.y);
	}
	public boolean inGreatCircleBounds(Matrix2d matrix, double circleRad, CGPoint relCenterPt) {
		CGPoint pos = matrix.transformPoint(_model.pos);
		// The transformed centre's distance from the origin is compared with the sum of the two
		// radii, so any overlap counts.
		return Globals.pyt(pos.x, pos.y) < _model.r + circleRad;
	}
	public void initForClipping() {
		_rawPoints = new PointArray();
		_clippedPoints = new PointArray();
		_insideFlags = new BoolArray();
		for (int n = 0; n < NUM_PRUNE_POINTS; n++) {
			// Angles are evenly spaced, 10 degrees apart for 36 points.
			double ang = n/(double)NUM_PRUNE_POINTS * Math.PI * 2;
			_rawPoints.set(n, Point2d.getTempPoint(Math.cos(ang), Math.sin(ang)));
		}
	}
	public void clipToBounds(PointArray triangleVertices) { //call after initForClipping
		double r = _model.r;
		
		// Every outline point is tested against the triangle; if all of them are inside, the
		// polygon is left unclipped and drawn as the full square.
		boolean allInside = true;
		_clippedPoints = new PointArray();
		for (int n = 0; n < NUM_PRUNE_POINTS; n++) {
			CGPoint totalPt = Point2d.add(Point2d.scale(_rawPoints.get(n), r), _model.pos);
			boolean inside = Globals.pnpolyArray(triangleVertices, totalPt.x, totalPt.y);
			allInside = (allInside && inside);
			_insideFlags.set(n, inside);
			_clippedPoints.set(n, totalPt);
		}
		
		_allInside = allInside;
		// Clips against one edge at a time. Each point is flagged by its side of the line from A
		// to B (negative y after rotating that edge onto +x). An intersection is inserted wherever
		// neighbouring flags differ, and then each point flagged outside is removed. Which side is
		// kept depends on the triangle's winding.
		if (!allInside) {
			for (int i = 0; i < 3; i++) {
				CGPoint triVertA = triangleVertices.get(i);
				CGPoint triVertB = triangleVertices.get((i + 1) % 3);
				double vertAng = Math.atan2(triVertB.y - triVertA.y, triVertB.x - triVertA.x);
				int numPtsLeft = _clippedPoints.length;
				for (int n = 0; n < numPtsLeft; n++) {
					CGPoint pt = _clippedPoints.get(n);
					CGPoint rotePt = Point2d.rotate(Point2d.subtract(pt, triVertA), -vertAng);
					boolean isLeft = rotePt.y < 0;
					_insideFlags.set(n, isLeft);
				}
				for (int n = 0; n < numPtsLeft; n++) {
					int nextN = (n+1)%numPtsLeft;
					boolean iA = _insideFlags.get(n);
					boolean iB = _insideFlags.get(nextN);
					if (iA != iB) {
						CGPoint interPt = Maths.getIntersectionBetweenSegments(
							_clippedPoints.get(n),
							_clippedPoints.get(nextN),
							triVertA,
							triVertB,
							false
							);
						if (interPt != null) {
							_clippedPoints.splice(n + 1, 0, interPt);
							_insideFlags.splice(n + 1, 0, true);
							numPtsLeft++;
							// Steps past the inserted point, and numPtsLeft grows so the wrap back
							// to index 0 still reaches the true last point.
							n++;
						}
					}
				}
				// Removal runs backwards so that each splice shifts only indices already visited.
				for (int n = numPtsLeft - 1; n >= 0; n--) {
					if (!_insideFlags.get(n)) {
						_clippedPoints.splice(n, 1);
					}
				}
			}
		}
	}
	public void refreshFillMatrix() {
		// SYMBOL_R 75 and r 30 give a scale of 0.4. The steps go in this order: scale, shift by
		// -r, rotate by rote, then move to the element, so the bitmap follows the element's
		// position and spin.
		double scl = _model.r / SYMBOL_R;
		double r = _model.r;
		fillMatrix = new Matrix2d();
		
		fillMatrix.scale(scl, scl);
		fillMatrix.translate(-r, -r);
		fillMatrix.rotate(_model.rote);
		fillMatrix.translate(_model.pos.x, _model.pos.y);
	}
	public void drawClippedToPane(Graphics g, Matrix2d paneMatrix) {
		// Fewer than three points enclose nothing, as when an element lies wholly outside the
		// triangle.
		if (_clippedPoints.length >= 3) {
			if (_allInside) {
				drawToPane(g, paneMatrix);
			} else {
				// Composes the element placement with the pane mapping, so the bitmap lines up
				// with the outline points, which are mapped by paneMatrix alone.
				workMatrix.copyFrom(fillMatrix);
				workMatrix.concat(paneMatrix);
				g.beginBitmapSampleFill(_imageName, _imageColor, new Matrix2d (workMatrix.getInternalMatrix ()));
				
				int ll = _clippedPoints.length;
				CGPoint transPt;
				transPt = paneMatrix.transformPoint(_clippedPoints.get(0));
				g.moveTo(transPt.x, transPt.y);
				for (int n = 1; n < ll; n++) {
					transPt = paneMatrix.transformPoint(_clippedPoints.get(n));
					g.lineTo(transPt.x, transPt.y);
				}
			}
		}
	}
	public void setRandomDepth() {
		// Moves this render to a random position in its layer's draw order; setParentLayer must
		// have been called first.
		parentLayer.reassignToRandomDepth(this);
	}
	public void setParentLayer(KaleidoLayer layer) {
		parentLayer = layer;
	}
}
