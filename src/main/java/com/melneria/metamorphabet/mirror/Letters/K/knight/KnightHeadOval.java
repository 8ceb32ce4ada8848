/*
 * Draws a knight's head oval in one of two modes: as a solid ThreeDeeOval child, or as a filled
 * circle outline with a wedge cut out between a top and a bottom point, meeting at a hinge point.
 * setSolid switches modes, and updateRenderWithGap redraws the outline each call, while the solid
 * oval is only added or removed.
 */
package com.melneria.metamorphabet.mirror.Letters.K.knight;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeOval;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class KnightHeadOval extends ThreeDeePart {

	public ThreeDeeOval oval;

	int _color;

	boolean _isSolid;

	public KnightHeadOval() {
	}

	public KnightHeadOval(ThreeDeePoint aPoint, double r, double r2) {
		this(aPoint, r, r2, null);
	}
	public KnightHeadOval(ThreeDeePoint aPoint, double r, double r2, Vector3D orientVec) {
		super();
		if (getClass() == KnightHeadOval.class) {
			initializeKnightHeadOval(aPoint, r, r2, orientVec);
		}
	}
	protected void initializeKnightHeadOval(ThreeDeePoint aPoint, double r, double r2) {
		initializeKnightHeadOval(aPoint, r, r2, null);
	}
	protected void initializeKnightHeadOval(ThreeDeePoint aPoint, double r, double r2, Vector3D orientVec) {
		super.initializeThreeDeePart(aPoint);

		oval = new ThreeDeeOval(anchorPoint, r, r2, orientVec);

	}

	public void setSolid(boolean boo) {
		_isSolid = boo;
		// The child is added only when it has no parent, so repeated calls don't add it twice.
		// Transforms are reset because gap mode moves and squashes this part onto the oval.
		if (boo && oval.getParent() == null) {
			this.addChild(oval);
			setX(0);
			setY(0);
			setRotation(0);
			setScaleX(1);
		} else if (!boo && oval.getParent() != null) {
			this.removeChild(oval);
		}
	}

	public void updateRenderWithGap(ThreeDeeTransform trans, CGPoint topPt, CGPoint hingePt, CGPoint btmPt) {
		oval.locate();
		oval.customRender(trans);

		Graphics g = graphics;
		g.clear();
		if (!_isSolid) {

			double rote = oval.rote;
			double squish = oval.squish;

			CGPoint cPt = anchorPoint.vPoint();
			// Maps each point into the oval's unrotated, unsquashed frame by subtracting the
			// centre, rotating by -rote and dividing x by squish, so the arc can be drawn on a
			// plain circle of radius r and mapped back by the transforms set below.
			CGPoint topPtRote = Point2d.scaleX(Point2d.rotate(Point2d.subtract(topPt, cPt), -rote), 1 / squish);
			CGPoint btmPtRote = Point2d.scaleX(Point2d.rotate(Point2d.subtract(btmPt, cPt), -rote), 1 / squish);
			CGPoint hingePtRote = Point2d.scaleX(Point2d.rotate(Point2d.subtract(hingePt, cPt), -rote), 1 / squish);
			double angA = Math.atan2(btmPtRote.y, btmPtRote.x);
			double angB = Math.atan2(topPtRote.y, topPtRote.x) - 2 * Math.PI;

			g.beginFill(_color);

			g.setFocalIndex(0);

			g.moveTo(hingePtRote.x, hingePtRote.y);

			int numPts = 64;
			double rad = oval.r;

			// Arc runs from the bottom point around to the top point; angB is shifted down by 2π
			// to fix which way round the arc is measured.
			double angDiff = 2 * Math.PI + ShortCuts.getAngleDiff(angB, angA);

			for (int n = 0; n < numPts; n++) {
				// frac runs from 1/65 to 64/65, so the 64 arc points lie strictly between the end
				// angles. The path starts at the hinge, so the fill forms the cut-out wedge.
				double frac = (n + 1) / (double)(numPts + 1);
				double ang = angA + angDiff * frac;
				g.lineTo(Math.cos(ang) * rad, Math.sin(ang) * rad);
			}

			setX(anchorPoint.vx);
			setY(anchorPoint.vy);
			setRotation(0);
			setScaleX(squish);
			// rote is in radians, while setRotation takes degrees.
			setRotation(rote / Math.PI * 180);

		}
	}

	@Override
	public void setColor(int colr) {
		_color = colr;
		oval.setColor(colr);
	}
}
