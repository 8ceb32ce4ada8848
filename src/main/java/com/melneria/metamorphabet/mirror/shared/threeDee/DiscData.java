/*
 * Models a flat circle in 3D that is drawn on screen as a rotated, squashed ellipse. The anchor
 * point holds the center, and a second point built from it gives the disc's orientation. After
 * customLocate and then determineDisplayData for a transform, rote holds the screen angle from the
 * anchor to that point, and squish holds the difference in their distances from the origin. Point
 * generation, rendering, hit testing and containment all read these, so they are only valid after
 * both calls.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class DiscData {
	//•••••••Vrbls•••••••
	public ThreeDeePoint anchorPoint;
    private ThreeDeePoint normal;
	public double r;
	/**
	 * Screen angle in radians, taken from atan2 of the normal's screen offset from the anchor.
	 */
	public double rote;
	/**
	 * Used as the ellipse's x scale before rotation; its size sets how thin the disc looks, and
	 * its sign gives the side reported by sideCheck.
	 */
	public double squish;
	//•••••••Constructors & Initializers•••••••
	public DiscData() {
		}
	public DiscData(ThreeDeePoint aPt, double rad) {
		super();
		if (getClass() == DiscData.class) {
			initializeDiscData(aPt, rad);
			}
		}
	protected void initializeDiscData(ThreeDeePoint aPt, double rad) {
		anchorPoint = new ThreeDeePoint(aPt);
		//	give a normal so we get some sense of the ellipse's rotation
        normal = new ThreeDeePoint(anchorPoint, 1.0);
		//	set parameters
		r = rad;
		}
	//•••••••Accessors•••••••
    public void setCoords(double ix, double iy, double iz) {
        anchorPoint.setCoords(ix, iy, iz);
    }
	public void customLocate(ThreeDeeTransform trans) {
		anchorPoint.customLocate(trans);
		}
    //	must call after anchorPoint has been located
	public void determineDisplayData(ThreeDeeTransform trans) {
        normal.customLocate(trans);

        double dx = normal.vx - anchorPoint.vx;
        double dy = normal.vy - anchorPoint.vy;

        double d1 = Math.sqrt(normal.px * normal.px + normal.py * normal.py + normal.pz * normal.pz);
        // Distances from the origin of the located px, py, pz coordinates of each point.
        double d2 = Math.sqrt(anchorPoint.px * anchorPoint.px + anchorPoint.py * anchorPoint.py + anchorPoint.pz * anchorPoint.pz);
        squish = d1 - d2; //  >0 if the d1 (normal) is further away from the origin.  Which means that the disc is facing the sameway as the camera.
        rote = Math.atan2(dy, dx);
		}
	public double getVizRad() {
		// The anchor's depth serves as the perspective scale for the radius.
		return r * anchorPoint.depth;
		}

    public int sideCheck() {
        //  1 indicates it's facing upwards
        //      -1 indicates it's facing the camera.
        return squish < 0 ? -1 : 1;
    }

	public CGPoint getPointForAngle(double ang) {
		double vizR = getVizRad();
		CGPoint pt = Point2d.getTempPoint(Math.cos(ang) * vizR, Math.sin(ang) * vizR);
		// For example, squish 0.5 and rote 0 turn a radius of 10 into an ellipse 5 wide and 10
		// tall around the anchor's screen point.
		return Point2d.add(anchorPoint.vPoint(), Point2d.rotate(Point2d.scaleX(pt, squish), rote));
		}
	public PointArray getPointsBetweenAngles(double angA, double angB, int ptsInCircle) {
		PointArray rtnArr = new PointArray();
		double arcLength = Globals.getAngleDiff(angB, angA);
		// Uses the arc's share of ptsInCircle, rounded up; a quarter turn with 16 gives 4 points,
		// and because n stops below numPts the end angle itself is left out.
		int numPts = Globals.ceil(Math.abs(ptsInCircle * arcLength / (Math.PI * 2)));
		for (int n = 0; n < numPts; n++) {	rtnArr.push(getPointForAngle(n * arcLength / numPts + angA));	}
		return rtnArr;
		}

	public boolean containsDisc(DiscData otherDisc) {
        // Dividing the screen distance by squish undoes the ellipse's x compression; the other
        // disc counts as contained when its radius plus that distance is less than this disc's
        // radius.
        double distBtw = Math.abs(Globals.pyt(anchorPoint.vx - otherDisc.anchorPoint.vx, anchorPoint.vy - otherDisc.anchorPoint.vy) / squish);
		return (otherDisc.getVizRad() + distBtw < getVizRad());
		}
	public void render(Graphics g, int ptsPerCircle) {
		// Only traces the outline with moveTo and lineTo; fill setup is left to the caller.
		for (int p = 0; p < ptsPerCircle; p++) {
			CGPoint pt = getPointForAngle(Math.PI * 2 * p / ptsPerCircle);
			if (p == 0) {
				g.moveTo(pt.x, pt.y);
				}
			else g.lineTo(pt.x, pt.y);
			}
		}
	public boolean pointIsWithin(CGPoint pt) {
		// Reverses getPointForAngle: shifts the point to the anchor, rotates it by -rote and
		// divides x by squish, then compares the length with the visible radius.
		return (Point2d.getMag(Point2d.scaleX(Point2d.rotate(Point2d.subtract(pt, anchorPoint.vPoint()), -rote), 1.0 / squish)) < getVizRad());
		}
	}
