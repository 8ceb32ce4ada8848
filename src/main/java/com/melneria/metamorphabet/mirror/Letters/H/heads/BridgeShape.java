package com.melneria.metamorphabet.mirror.Letters.H.heads;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.VertexData;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;

/**
 * Skin that fills the gap between a span of the head (the anchor path) and a span of a wobble
 * part, so the part stays joined to the head while it swings.
 */
public class BridgeShape extends Shape
{

	private WobblePartHandler _wobblePart;
	private BezierPath _anchorPath;
	private int _numPtsPerSide;

	public BridgeShape () {

	}

	public BridgeShape (WobblePartHandler wobblePart, BezierPath anchorPath, int numPtsPerSide) {

		// subclasses run their own initializer
		if (getClass() == BridgeShape.class) {
			initializeBridgeShape(wobblePart, anchorPath, numPtsPerSide);
		}

	}

	protected void initializeBridgeShape (WobblePartHandler wobblePart, BezierPath anchorPath, int numPtsPerSide) {
		super.initializeShape();
		_wobblePart = wobblePart;
		_anchorPath = anchorPath;
		_numPtsPerSide = numPtsPerSide;
	}

	/**
	 * The outline runs B2 to A1 (joining curve), A1 to A2 along the anchor path, A2 to B1 (joining
	 * curve), then B1 to B2 along the part's path. Each joining curve leaves and enters along the
	 * path direction at its corners, plus that corner's angle offset, with handles a third of the
	 * gap long. pos and ang place the head-local anchor path the same way the neck places "base".
	 */
	public void render (CGPoint pos, double ang, double fracA1, double fracA2, double fracB1, double fracB2, int colr, double angleOffsetA1, double angleOffsetA2, double angleOffsetB1, double angleOffsetB2) {
		BezierPathPoint
			cornerA1 = getAnchorPoint(pos, ang, fracA1, angleOffsetA1),
			cornerA2 = getAnchorPoint(pos, ang, fracA2, angleOffsetA2),
			cornerB1 = getPartPoint(fracB1, angleOffsetB1),
			cornerB2 = getPartPoint(fracB2, angleOffsetB2);

		Graphics g = graphics;
		g.clear();
		g.beginFill(colr);
		// The fill zigzags from its first vertex, so starting halfway along the first joining curve
		// pairs the anchor span with the part span.
		VertexData.setFirstVertex(g, _numPtsPerSide / 2);
		makeJoin(cornerB2, cornerA1).simpleDraw(g, _numPtsPerSide);
		for (int n = 1; n <= _numPtsPerSide; n++) {
			BezierPathPoint pt = getAnchorPoint(pos, ang, fracA1 + (fracA2 - fracA1) * n / _numPtsPerSide, 0);
			g.lineTo(pt.x, pt.y);
		}
		makeJoin(cornerA2, cornerB1).simpleDraw(g, _numPtsPerSide, false);
		for (int n = 1; n <= _numPtsPerSide; n++) {
			BezierPathPoint pt = getPartPoint(fracB1 + (fracB2 - fracB1) * n / _numPtsPerSide, 0);
			g.lineTo(pt.x, pt.y);
		}
	}

	private BezierPathPoint getAnchorPoint (CGPoint pos, double ang, double frac, double angleOffset) {
		PointAnglePair pair = _anchorPath.getPointAndAngleAtFrac(frac);
		BezierPathPoint pt = new BezierPathPoint(pair.pt.x, pair.pt.y, 10, pair.ang + angleOffset);
		pt.rotate(ang);
		pt.x += pos.x;
		pt.y += pos.y;
		return pt;
	}

	private BezierPathPoint getPartPoint (double frac, double angleOffset) {
		PointAnglePair pair = _wobblePart.getBezierPath().getPointAndAngleAtFrac(frac);
		pair.ang += angleOffset;
		return _wobblePart.translateSkinPoint(pair);
	}

	private BezierPath makeJoin (BezierPathPoint ptA, BezierPathPoint ptB) {
		double dist = Globals.pyt(ptB.x - ptA.x, ptB.y - ptA.y) / 3;
		ptA.setBezierLength(dist);
		ptB.setBezierLength(dist);
		return new BezierPath(new CustomArray<>(new BezierPathPoint[] { ptA, ptB }), false);
	}

}
