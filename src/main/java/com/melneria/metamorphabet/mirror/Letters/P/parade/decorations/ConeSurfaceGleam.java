/*
 * Draws a flat highlight on a cone-shaped surface: an arc of edge points around the anchor,
 * squashed toward the viewing angle, joined to a projected tip and filled with one color. Setup
 * places a point one unit along orientAxis from the anchor and a tip point discL along it, and
 * builds the source arc once. customRender locates those two points with the given transform but
 * reads anchorPoint's view and perspective values as they are, so the anchor must already be
 * located for the frame.
 */
package com.melneria.metamorphabet.mirror.Letters.P.parade.decorations;

import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeElement;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.DrawUtil;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class ConeSurfaceGleam extends ThreeDeeElement {


	private double _discR;

	private PointSet _edgePointsSource;
	private PointSet _edgePointsWork;
	private int _fillColor;
	private ThreeDeePoint _normal;
	private ThreeDeePoint _tipPoint;

	public ConeSurfaceGleam() {
		super();
	}
	public ConeSurfaceGleam(ThreeDeePoint aPt, double discR, double discL, Vector3D orientAxis, double initAng, double angRange, int numPts, int colr) {
		super();
		if (getClass() == ConeSurfaceGleam.class) {
			initializeConeSurfaceGleam(aPt, discR, discL, orientAxis, initAng, angRange, numPts, colr);
		}
	}
	protected void initializeConeSurfaceGleam(ThreeDeePoint aPt, double discR, double discL, Vector3D orientAxis, double initAng, double angRange, int numPts, int colr) {
		super.initializeThreeDeeElement(aPt);
		_discR = discR;
		_normal = new ThreeDeePoint(anchorPoint);
		_tipPoint = new ThreeDeePoint(anchorPoint);
		_normal.setCoord(orientAxis, 1.0);
		_tipPoint.setCoord(orientAxis, discL);
		// Source arc from initAng to initAng + angRange at radius discR, kept unchanged so each
		// frame starts from it.
		_edgePointsSource = PointSet.makeArc(initAng, initAng + angRange, discR, numPts);
		// Work buffer with the same number of points, rewritten every frame.
		_edgePointsWork = PointSet.make(numPts);
		_fillColor = colr;
	}

	public void customRender(ThreeDeeTransform trans) {
		_normal.customLocate(trans);
		_tipPoint.customLocate(trans);

		// squish the arc by how far the unit normal reaches toward the viewer
		double dx = _normal.vx - anchorPoint.vx;
		double dy = _normal.vy - anchorPoint.vy;
		double normalLen = Math.sqrt(_normal.px * _normal.px + _normal.py * _normal.py + _normal.pz * _normal.pz);
		double anchorLen = Math.sqrt(anchorPoint.px * anchorPoint.px + anchorPoint.py * anchorPoint.py + anchorPoint.pz * anchorPoint.pz);
		// Difference of the normal's and the anchor's distances from the origin in transformed
		// space; with the normal one unit out it is at most 1 in size when the transform keeps
		// lengths, and it is used as the x scale of the arc.
		double squish = normalLen - anchorLen;
		// The arc is turned to match the screen direction from the anchor to the normal.
		double rote = Math.atan2(dy, dx);

		// Copying from the source first stops the scale and rotation from building up over frames.
		_edgePointsWork.match(_edgePointsSource);
		// Scaling by the anchor's depth shrinks the arc with distance.
		_edgePointsWork.scale(anchorPoint.depth);
		_edgePointsWork.scaleX(squish);

		_edgePointsWork.rotate(rote);
		_edgePointsWork.shift(anchorPoint.vx, anchorPoint.vy);
		graphics.clear();
		graphics.beginFill(_fillColor);

		DrawUtil.drawPointChain(graphics, _edgePointsWork.getPoints());
		// The last edge point joins the tip, and the fill closes back to the first edge point.
		graphics.lineTo(_tipPoint.vx, _tipPoint.vy);
	}
}
