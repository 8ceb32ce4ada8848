/*
 * Draws one wing as a mesh of _numPaths closed point paths with _pointsPerPath points each.
 * customRender copies the tier points into per-path batches, mirroring Y by side, and transforms
 * them. It splits each band between neighbouring paths into two triangles per point, choosing the
 * light or dark fill and the foreground or background target from each triangle's winding. It then
 * fills the triangles pairwise in the order given by the master ProgMap, into the Graphics set by
 * setDrawTargets.
 */
package com.melneria.metamorphabet.mirror.Letters.B.bugs.butterfly;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Point3dArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.B.bugs.ButterflyUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeElement;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeePointBatch;
import com.melneria.metamorphabet.mirror.util.Maths;
import com.melneria.metamorphabet.mirror.util.bezier.ProgMap;

public class ButterflyWing extends ThreeDeeElement {

	private int _numPaths;
	private int _pointsPerPath;
	private int _side;
	private CustomArray<ThreeDeePointBatch> _pathPointBatches;
	private Graphics _bg;
  private Graphics _fg;
	/**
	 * Light colours are indexed by band, where band i lies between path i and path i + 1. Dark
	 * colours are made in setColors by blending each light colour with 0 at .3.
	 */
	private IntArray _fillColorsLight;
	private IntArray _fillColorsDark;
	private CustomArray<ButterflyRenderTriangle> _renderChunks;
	private int _numRenderChunks;

	public ButterflyWing() { 	}
  public ButterflyWing(ThreeDeePoint aPt, int numPaths, int numPtsPerPath, int side) {
    super();
    if (getClass() == ButterflyWing.class) {
      initializeButterflyWing(aPt, numPaths, numPtsPerPath, side);
    }
  }
	protected void initializeButterflyWing(ThreeDeePoint aPt, int numPaths, int numPtsPerPath, int side) {
    super.initializeThreeDeeElement(aPt);
		_numPaths = numPaths;
		_pointsPerPath = numPtsPerPath;
		_side = side;
		_fillColorsLight = new IntArray();
		_fillColorsDark = new IntArray();
		// Zero-filled so that every band index can be read before setColors runs.
		for (int n = 0; n < _numPaths; n++) {
			_fillColorsLight.set(n, 0);
			_fillColorsDark.set(n, 0);
		}
		_renderChunks = new CustomArray<>();
		// two triangles per quad between neighbouring paths
		_numRenderChunks = _pointsPerPath * (_numPaths - 1) * 2;
		_pathPointBatches = new CustomArray<>();
		for (int n = 0; n < _numPaths; n++) {      _pathPointBatches.set(n, new ThreeDeePointBatch(anchorPoint, _pointsPerPath));    }
		for (int n = 0; n < _numRenderChunks; n++) {      _renderChunks.set(n, new ButterflyRenderTriangle());    }
	}
	public void setDrawTargets(Graphics bg, Graphics fg) {		_bg = bg;	_fg = fg;	}
	public void customRender(ThreeDeeTransform trans, ProgMap masterProgMap, CustomArray<Point3dArray> point3dTiers, double blendProg) {
		int i = 0;
		int batchCount = _pathPointBatches.getLength();
		for (int batchIndex = 0; batchIndex < batchCount; batchIndex++) {
			ThreeDeePointBatch ptBatch = _pathPointBatches.get(batchIndex);
			Point3dArray pt3dTier = point3dTiers.get(i);
			for (int n = 0; n < _pointsPerPath; n++) {
				Point3d pt = pt3dTier.get(n);
				// Negating y and multiplying by _side makes the wing for side -1 the mirror image
				// of the wing for side 1.
				ptBatch.setPoint(n, pt.x, -pt.y * _side, pt.z);
			}
			ptBatch.batchTransform(trans);
			i++;
		}

		for (i = 0; i < _numPaths - 1; i++) {
			int lightColor = _fillColorsLight.get(i);
			int darkColor = _fillColorsDark.get(i);
			// In simple-wing mode while blendProg < 1, band 1 blends from band 0's colour toward
			// its own, and later bands blend from band 2's colour.
			if (ButterflyUtil.DO_SIMPLE_WINGS && i > 0 && blendProg < 1) {
				lightColor = ColorTools.blend(_fillColorsLight.get((i == 0 || i == 1) ? 0 : 2), lightColor, blendProg);
				darkColor = ColorTools.blend(_fillColorsDark.get((i == 0 || i == 1) ? 0 : 2), darkColor, blendProg);
			}
			ThreeDeePointBatch ptBatch = _pathPointBatches.get(i);
			ThreeDeePointBatch nextBatch = _pathPointBatches.get(i + 1);
			
			for (int n = 0; n < _pointsPerPath; n++) {
				// p wraps the last point back to the first, which closes the path.
				int p = (n + 1) % _pointsPerPath;
				CGPoint ptA0 = ptBatch.getPoint(n).vPoint(),
				        ptA1 = ptBatch.getPoint(p).vPoint(),
				        ptB0 = nextBatch.getPoint(n).vPoint(),
				        ptB1 = nextBatch.getPoint(p).vPoint();
				
				// Multiplying by _side keeps the facing sense consistent on the mirrored wing; a
				// winding of 1 selects the light colour, and sideFacing stores the negated
				// winding.
				int dirA = Maths.getWindingDirForTriangle(ptB1, ptA1, ptA0) * _side;
				int dirB = Maths.getWindingDirForTriangle(ptA0, ptB0, ptB1) * _side;
				
				// The pair for band i and point n sits at indices (_pointsPerPath * i + n) * 2 and
				// the one after it; with 10 points, i = 1 and n = 3 give 26 and 27.
				_renderChunks.get((_pointsPerPath * i + n) * 2).update(ptA0, ptA1, ptB1, -dirA, (dirA == 1) ? lightColor : darkColor);
				_renderChunks.get((_pointsPerPath * i + n) * 2 + 1).update(ptA0, ptB0, ptB1, -dirB, (dirB == 1) ? lightColor : darkColor);
			}
		}

		// draw triangle pairs in sorted order, reversed for the other side
		int ll = (int)(_numRenderChunks / 2.0);
		for (int n = 0; n < ll; n++) {
			// Side -1 walks the sorted order backwards.
			int indx = masterProgMap.getSortedIndex((_side == 1) ? n : ll - 1 - n);
			for (int q = 0; q < 2; q++) {
				i = indx * 2 + q;
				ButterflyRenderTriangle chunk = _renderChunks.get(i);
				// A triangle with sideFacing 1 goes to the foreground Graphics; any other value
				// goes to the background.
				Graphics graphics = (chunk.sideFacing == 1) ? _fg : _bg;
				graphics.beginFill(chunk.colr);
				graphics.moveTo(chunk.ptA.x, chunk.ptA.y);
				graphics.lineTo(chunk.ptB.x, chunk.ptB.y);
				graphics.lineTo(chunk.ptC.x, chunk.ptC.y);
			}
		}
	}
	/**
	 * Stores the caller's IntArray object itself, so later changes made through that reference
	 * change the light colours.
	 */
	public void setColors(IntArray colrArr) {
		_fillColorsLight = colrArr;
		_fillColorsDark = new IntArray();
		int colorCount = _fillColorsLight.getLength();
		for (int colorIndex = 0; colorIndex < colorCount; colorIndex++) {
			int colr = _fillColorsLight.get(colorIndex);
			_fillColorsDark.push(ColorTools.blend(colr, 0, .3));
		}
	}
}
