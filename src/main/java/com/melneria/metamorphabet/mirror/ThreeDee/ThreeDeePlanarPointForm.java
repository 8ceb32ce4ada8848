/*
 * A flat filled polygon drawn from the screen positions of a list of 3D points. render or
 * customRender locates the normal; drawShape then re-evaluates the face check from three of the
 * points and picks that face's color. It then outlines the points in order into drawGraphics, or
 * clears and hides the shape when a one-sided shape faces away. Points must be set with setPoints
 * and already projected before drawing, since nothing here locates them.
 */
package com.melneria.metamorphabet.mirror.ThreeDee;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;

public class ThreeDeePlanarPointForm extends ThreeDeePlanarForm {
	private double _firstVertexRenderFrac;

	public void setFirstVertexRenderFrac(double frac) {
		_firstVertexRenderFrac = frac;
		// Points must be set first; for example, 12 points with frac 0.25 pass 3.0.
		graphics.setFirstRenderVertex(points.getLength() * frac);
	}

	public double getFirstVertexRenderFrac() {
		return _firstVertexRenderFrac;
	}

	private boolean _sideCheckCached;

	public CustomArray<ThreeDeePoint> points;
	public boolean customStyle;
	public Graphics drawGraphics;
	public double lw;
	public int lineColor;
	public double _alpha;
	public ThreeDeePlanarPointForm() {
		
	}

	public ThreeDeePlanarPointForm(ThreeDeePoint aPoint) {
		this(aPoint, null);
	}

	public ThreeDeePlanarPointForm(ThreeDeePoint aPoint, Vector3D orientVec) {
		if (getClass() == ThreeDeePlanarPointForm.class) {
			initializeThreeDeePlanarPointForm(aPoint, orientVec);
		}
	}

	protected void initializeThreeDeePlanarPointForm(ThreeDeePoint aPoint) {
		initializeThreeDeePlanarPointForm(aPoint, null);
	}

	protected void initializeThreeDeePlanarPointForm(ThreeDeePoint aPoint, Vector3D orientVec) {
		super.initializeThreeDeePlanarForm(aPoint, orientVec);
		drawGraphics = graphics;
		lw = 0;
		customStyle = false;
		lineColor = -1;
		_alpha = 1;
	}

	public void spaceOutSideCheckIndices() {
		int ll = points.getLength();
		// Integer division spreads the checks out: 9 points give 0, 3, 6 and 4 points give 0, 1,
		// 2. Points must be set first.
		setSideCheckIndices(0, ll / 3, ll * 2 / 3);
	}

	@Override
	protected void updateSideCheck() {
		//evaluate point order (clockwise or counter-clockwise)
		_cachedSideCheck = evalSideCheck();
	}

	@Override
	public double getDepth() {
		double depthVal;
		if (depthPoint != null) {
			depthVal = depthPoint.depth;
		} else {// get average depth value
			depthVal = 0;
			int ll = points.getLength();
			for (int n = 0; n < ll; n++) {
				ThreeDeePoint pt = points.get(n);
				// Each depth is divided by the count inside the loop; with no points the loop is
				// skipped and the depth is 0.
				depthVal += pt.depth / ll;
			}
		}
		return depthVal;
	}

	public void render() {
		customRender(ThreeDeeTransform.nullTransform);
	}

	@Override
	public void customRender(ThreeDeeTransform transformObj) {
		arrange(transformObj);
		drawShape(true);
		_sideCheckCached = false;
	}

	public void arrange(ThreeDeeTransform transformObj) {
		if (normal != null) {
			customLocateNormal(transformObj);
		}
	}

	public void simpleArrange() {
		if (normal != null) {
			normal.locate();
		}
	}

	public void setDrawTarget(Graphics g) {
		drawGraphics = g;
	}

	public void drawShape() {
		drawShape(true);
	}

	public void drawShape(boolean clearFirst) {
		updateSideCheck();
		int sideCheck = getSideCheck();
		if (sideCheck == 1 || !oneSided) {
			setVisible(true);
			// Side check -1 gives color index 0 and side check 1 gives index 1.
			int colr = colrArr[((sideCheck + 1) / 2)];
			if (clearFirst) {
				drawGraphics.clear();
			}
			drawGraphics.beginFill(colr, 1);
			boolean first = true;
			ThreeDeePoint pt;
			int length = points.getLength();
			for (int i = 0; i < length; i++) {
				pt = points.get(i);
				if (first) {
					drawGraphics.moveTo(pt.vx, pt.vy);
					first = false;
				} else {
					drawGraphics.lineTo(pt.vx, pt.vy);
				}
			}
			drawGraphics.endFill();
		}  else if (getVisible() && clearFirst) {
			drawGraphics.clear();
			setVisible(false);
		}
	}

	public void setPoints(CustomArray<ThreeDeePoint> ptSet) {
		points = ptSet;
		// With fewer than three points the check points keep their earlier values; the list is
		// held by reference, so later changes to it show up here.
		if (points.getLength() >= 3) {
			sideCheckPtA = points.get(sideCheckIndexA);
			sideCheckPtB = points.get(sideCheckIndexB);
			sideCheckPtC = points.get(sideCheckIndexC);
		}
	}

	public int numPoints() {
		return points.getLength();
	}

	@Override
	public void setSideCheckIndices(int indxA, int indxB, int indxC) {
		super.setSideCheckIndices(indxA, indxB, indxC);
		// Points must already be set; initializeThreeDeePlanarForm assigns the index fields
		// directly, so this override doesn't run before the points exist.
		sideCheckPtA = points.get(sideCheckIndexA);
		sideCheckPtB = points.get(sideCheckIndexB);
		sideCheckPtC = points.get(sideCheckIndexC);
	}
}
