/*
 * Builds and draws one quilt patch as a 3D part: a square of edge points filled in a background
 * colour, a shape taken from a bezier piece and filled in a foreground colour, a grid of specks,
 * and an optional shadow drawn onto a separate graphics. The constructor turns the piece into
 * surface points, splits them into two halves along a diagonal, and collects every edge, shape and
 * speck base point into one list. That list lets render give them all a flow height and transform
 * them in one batch. setCorners must be called before render, which reads the corner array
 * directly.
 */
package com.melneria.metamorphabet.mirror.Letters.Q.quilt;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.ThreeDeeTransformBatch;
import com.melneria.metamorphabet.mirror.Letters.Q.QuiltHandler;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDrawUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class RenderPatch extends ThreeDeePart {

	CustomArray<QuiltPoint> _shapePoints;
	private CustomArray<ThreeDeePoint> shapeSurfacePoints;
	private CustomArray<ThreeDeePoint> _edgeVectors;
	CustomArray<ThreeDeePoint> _shadowSurfacePoints;
	CustomArray<QuiltPoint> _shadowPoints;
	private CustomArray<QuiltPoint> leftVectors, rightVectors;
	private int _fadeColor;
	private int _bgColor, _fgColor;
	private int _initBgColor, _initFgColor;
	private int _endBgColor, _endFgColor;
	private CustomArray<Vector2d> _corners;
	private double _fadeInProg;
	private CustomArray<LocationTriangle> locationTriangles;
	private double _unitSize;
	private CustomArray<ThreeDeePoint> _allBasePoints;
	private double _yOffset;
	CustomArray<QuiltSpeck> specks;
	ThreeDeeTransformBatch basePointBatchTransformer;
	public final static int NUM_VECS_PER_EDGE = 8;

	public RenderPatch(){}
	public RenderPatch(ThreeDeePoint aPt, BezierPath piece, boolean allowRounding, double unitSize, double yOffset, int initBgColr, int initFgColr, int endBgColr, int endFgColr, int fadeColr){
		// Setup runs here only when the object is exactly a RenderPatch; for a subclass nothing is
		// initialised by this constructor.
		if (getClass() == RenderPatch.class) initializeRenderPatch(aPt, piece, allowRounding, unitSize, yOffset, initBgColr, initFgColr, endBgColr, endFgColr, fadeColr);
	}
	protected void initializeRenderPatch(ThreeDeePoint aPt, BezierPath piece, boolean allowRounding, double unitSize, double yOffset, int initBgColr, int initFgColr, int endBgColr, int endFgColr, int fadeColr){

		super.initializeThreeDeePart(aPt);

		_yOffset = yOffset;
		_initBgColor = initBgColr;
		_initFgColor = initFgColr;
		_endBgColor = endBgColr;
		_endFgColor = endFgColr;
		_fadeColor = fadeColr;

		// Must come after the four colour fields are set, since it blends them; the patch starts
		// at fade 0 with the initial colours.
		setFadeIn(0);

		_unitSize = unitSize;

		if (allowRounding) piece.roundDistroToScale(0.667);
		PointSet points = PointSet.makeFromWeightedBezierPath(piece, true);

		// These lists and _allBasePoints must exist before any makeQuiltSurfacePoint call, which
		// pushes into them.
		leftVectors = new CustomArray<QuiltPoint>();
		rightVectors = new CustomArray<QuiltPoint>();
		_shapePoints = new CustomArray<QuiltPoint>();
		shapeSurfacePoints = new CustomArray<ThreeDeePoint>();

		_allBasePoints = new CustomArray<ThreeDeePoint>();

		for (int n = 0; n < points.numPoints(); n++){
			CGPoint pt = points.getPoint(n);
			QuiltPoint shapeVec = makeQuiltSurfacePoint(pt.x, pt.y);
			_shapePoints.set(n, shapeVec);
			shapeSurfacePoints.set(n, shapeVec.surfacePoint);
		}

		_edgeVectors = new CustomArray<ThreeDeePoint>();
		_shadowPoints = new CustomArray<QuiltPoint>();
		_shadowSurfacePoints = new CustomArray<ThreeDeePoint>();
		// Four edges of NUM_VECS_PER_EDGE points each make 32 edge points, and each has a shadow
		// point at the same index. Only the edge points join _allBasePoints; shadow points get
		// their height and transform separately in render.
		for (int n = 0; n < NUM_VECS_PER_EDGE * 4; n++){
			ThreeDeePoint edgePoint = new ThreeDeePoint(anchorPoint);
			_edgeVectors.push(edgePoint);
			_allBasePoints.push(edgePoint);

			QuiltPoint shadowPoint = new QuiltPoint(anchorPoint);
			_shadowPoints.push(shadowPoint);
			_shadowSurfacePoints.push(shadowPoint.surfacePoint);
		}

		specks = new CustomArray<QuiltSpeck>();
		// The first loop places 9 specks down the vertical centre line, at y fractions 0.05 to
		// 0.93. The second places a horizontal row at y 0.5 but skips n = 4, whose spot (0.49,
		// 0.5) nearly coincides with the first row's (0.5, 0.49). That gives 17 specks in all.
		int numSpecksPerRow = 9;
		for (int n = 0; n < numSpecksPerRow; n++){
			addSpeck(0.5, 0.05 + n * 0.11);
		}
		for (int n = 0; n < numSpecksPerRow; n++){
			if (n != numSpecksPerRow / 2){
				addSpeck(0.05 + n * 0.11, 0.5);
			}
		}

		// The left triangle is anchored at the (-u/2, -u/2) corner with positive extents and the
		// right at (u/2, u/2) with negative extents, so each spans the square from opposite
		// corners.
		locationTriangles = new CustomArray<LocationTriangle>(new LocationTriangle[]{
			new LocationTriangle(leftVectors, Point2d.getTempPoint(-unitSize / 2, -unitSize / 2), unitSize, unitSize),
			new LocationTriangle(rightVectors, Point2d.getTempPoint(unitSize / 2, unitSize / 2), -unitSize, -unitSize)// right vectors
		});
		// Sized to the base point count at this moment: shape points, 32 edge points and 17
		// specks.
		basePointBatchTransformer = new ThreeDeeTransformBatch(_allBasePoints.getLength());

	}
	public void setFadeIn(double prog){
		_fadeInProg = prog;
		// prog runs from 0 to 1, moving both fill colours from the initial toward the end values.
		_bgColor = ColorTools.blend(_initBgColor, _endBgColor, prog);
		_fgColor = ColorTools.blend(_initFgColor, _endFgColor, prog);
	}
	private void addSpeck(double xFrac, double yFrac){
		// Speck fractions are measured from the patch's (-u/2, -u/2) corner; with unit size 100,
		// fractions (0.5, 0.05) give (0, -45).
		CGPoint regPt = Point2d.getTempPoint(-_unitSize / 2, -_unitSize / 2);
		QuiltPoint shapeVec = makeQuiltSurfacePoint(regPt.x + _unitSize * xFrac, regPt.y + _unitSize * yFrac);
		QuiltSpeck speck = new QuiltSpeck(shapeVec);
		specks.push(speck);
	}
	private QuiltPoint makeQuiltSurfacePoint(double posX, double posY){
		QuiltPoint shapeVec = new QuiltPoint(anchorPoint);
		shapeVec.basePoint.setCoords(posX, posY, 0);
		boolean inUpperLeft;

		CGPoint cPTemp = Point2d.getTempPoint(shapeVec.basePoint.x, shapeVec.basePoint.y);
		// A point goes to leftVectors when its y after a quarter-pi rotation is negative, meaning
		// it lies on one side of a diagonal through the origin. Points exactly on that diagonal go
		// to rightVectors.
		inUpperLeft = Point2d.rotate(cPTemp, Math.PI / 4).y < 0;
		if (inUpperLeft){
			leftVectors.push(shapeVec);
		} else {
			rightVectors.push(shapeVec);
		}
		_allBasePoints.push(shapeVec.basePoint);
		return (shapeVec);
	}

	public void render(ThreeDeeTransform trans, ThreeDeeTransform shadowTrans, double bgAlpha, double flowStrength, double shadowAlpha, Graphics shadowG){

		boolean shadowVisible = shadowAlpha > 0;

		int triangleCount = locationTriangles.getLength();
		for (int t = 0; t < triangleCount; t++){
			LocationTriangle triangle = locationTriangles.get(t);
			// Each triangle updates the points it owns before edges and heights are computed from
			// them.
			triangle.updateVectors(_fadeInProg);
		}

		for (int n = 0; n < 4; n++){
			int baseIndex = n * NUM_VECS_PER_EDGE;
			// Edge n runs from corner (n+1)%4 to corner (n+2)%4; for example, n = 3 runs from
			// corner 0 to corner 1. frac stops at 7/8, so an edge's last point falls short of the
			// corner that starts the next edge.
			Vector2d cornerVecA = _corners.get((n + 1) % 4);
			Vector2d cornerVecB = _corners.get((n + 2) % 4);
			for (int p = 0; p < NUM_VECS_PER_EDGE; p++){
				int index = baseIndex + p;
				double frac = p / (double)NUM_VECS_PER_EDGE;
				ThreeDeePoint edgeVec = _edgeVectors.get(index);
				edgeVec.x = cornerVecA.x * (1 - frac) + cornerVecB.x * frac;
				edgeVec.y = cornerVecA.y * (1 - frac) + cornerVecB.y * frac;
				if (shadowVisible){
					QuiltPoint shadowPoint = _shadowPoints.get(index);
					// The shadow offset shrinks as flow grows. flowStrength 1 gives no offset, and
					// 0 gives (-10, +20).
					shadowPoint.basePoint.x = edgeVec.x - 10 * (1 - flowStrength);
					shadowPoint.basePoint.y = edgeVec.y + 20 * (1 - flowStrength);
				}
			}
		}
		int basePointCount = _allBasePoints.getLength();
		for (int b = 0; b < basePointCount; b++){
			ThreeDeePoint basePoint = _allBasePoints.get(b);
			// Heights must be set here, after edges are placed and before the batch transform
			// below uses them.
			basePoint.z = QuiltHandler.getFlowAtCoords(basePoint.x, basePoint.y, flowStrength);
		}
		if (shadowVisible){
			// One quilt unit, 135. For example, ix = -10 wraps to 125, giving a fraction of about
			// 0.926.
			double wrapSize = QuiltHandler.QUILT_UNIT_SIZE;
			int shadowCount = _shadowPoints.getLength();
			for (int s = 0; s < shadowCount; s++){
				QuiltPoint shadowPoint = _shadowPoints.get(s);
				// Shadow heights always sample the flow at full strength 1, whatever flowStrength
				// is.
				shadowPoint.basePoint.z = QuiltHandler.getFlowAtCoords(shadowPoint.basePoint.x, shadowPoint.basePoint.y, 1);

				shadowPoint.basePoint.customLocate(shadowTrans);

				// wrap the located shadow position into one tile to sample the surface height
				double ix = shadowPoint.basePoint.x;
				// y is shifted by _yOffset before wrapping. The while loops make both values
				// non-negative, so the modulo then leaves them in [0, wrapSize).
				double iy = shadowPoint.basePoint.y - _yOffset;
				while (ix < 0) ix += wrapSize;
				while (iy < 0) iy += wrapSize;
				ix %= wrapSize;
				iy %= wrapSize;
				shadowPoint.surfacePoint.z = LocationTriangle.getZValForXYFrac(ix / wrapSize, iy / wrapSize);
				shadowPoint.surfacePoint.customLocate(shadowTrans);
			}
		}

		// Edge points are drawn straight from these transformed base points, so this must precede
		// the background fill.
		basePointBatchTransformer.batchTransform(_allBasePoints, trans);

		// The shared temp transform copies trans and adds a pi/8 z rotation. Speck and shape
		// surface points are located with it, not with trans.
		Globals.tempThreeDeeTransform.matchTransform(trans);
		Globals.tempThreeDeeTransform.insertRotation(Globals.roteZ(Math.PI / 8));
		int speckCount = specks.getLength();
		for (int k = 0; k < speckCount; k++){
			QuiltSpeck speck = specks.get(k);
			speck.getPoint().surfacePoint.customLocate(Globals.tempThreeDeeTransform);
		}
		int shapeCount = _shapePoints.getLength();
		for (int q = 0; q < shapeCount; q++){
			QuiltPoint qP =_shapePoints.get(q);
			qP.surfacePoint.customLocate(Globals.tempThreeDeeTransform);
		}

		// Only this part's graphics is cleared; shadowG is drawn into but never cleared here.
		graphics.clear();
		if (shadowVisible){
			// For example, shadowAlpha 1 and fade 0.5 give a black fill at alpha 0.125.
			shadowG.beginFill(0x000000, 0.25 * shadowAlpha * _fadeInProg);
			ThreeDeeDrawUtil.renderCircuit(shadowG, _shadowSurfacePoints);
		}


		//render shaded shape
		graphics.beginFill(_bgColor);
		// The background is filled first so the foreground shape drawn next sits on top of it.
		ThreeDeeDrawUtil.renderCircuit(graphics, _edgeVectors);

		graphics.beginFill(_fgColor);
		ThreeDeeDrawUtil.renderCircuit(graphics, shapeSurfacePoints);

		// Specks are drawn at a quarter circle resolution, which is restored to 1.0 afterwards.
		graphics.setCircleResolution(0.25);
		int renderSpeckCount = specks.getLength();
		for (int r = 0; r < renderSpeckCount; r++){
			QuiltSpeck speck = specks.get(r);
			speck.render(graphics, _fadeInProg * bgAlpha);
		}
		graphics.setCircleResolution(1.0);

	}
	public void setCorners(CustomArray<Vector2d> cornerVecArr){
		_corners = cornerVecArr;
		// The two triangles share corners 1 and 3 as their common diagonal. The array itself is
		// kept, and render reads its corners on every frame.
		locationTriangles.get(0).setCorners(cornerVecArr.get(0), cornerVecArr.get(1), cornerVecArr.get(3));// left vectors
		locationTriangles.get(1).setCorners(cornerVecArr.get(2), cornerVecArr.get(3), cornerVecArr.get(1));// right vectors
	}
	public void setTint(double val){
		// Tint strength is val/3 scaled by fade; val 3 at full fade gives 1.
		Globals.setObjectTint(this, _fadeColor, 1 * (val / 3) * _fadeInProg);
	}
	public CustomArray<Vector2d> getCornerPoints(){
		return _corners;
	}
}
