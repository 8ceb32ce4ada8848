/*
 * Represents a point that carries three axis tips, which are child points anchored to it at unit
 * offsets along x, y and z. setOrientation turns a direction vector into a rotation transform for
 * the tips. setOrientationByTransform and customTransform position the tips through a
 * ThreeDeeTransform, and getFacing, getRote and getTilt read angles from the tips' coordinates
 * relative to this point.
 */
package com.melneria.metamorphabet.mirror.ThreeDee;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;

public class ThreeDeeAxisPoint extends ThreeDeePoint{

	/** Creates a new instance of ThreeDeeAxisPoint */
    protected void initializeThreeDeeAxisPoint(ThreeDeePoint p) {
        this.initializeThreeDeeAxisPoint(p, 0,0,0);
    }
    protected void initializeThreeDeeAxisPoint(ThreeDeePoint p, double ox) {
        this.initializeThreeDeeAxisPoint(p, ox,0,0);
    }
    protected void initializeThreeDeeAxisPoint(ThreeDeePoint p, double ox, double oy) {
        this.initializeThreeDeeAxisPoint(p, ox,oy,0);
    }
    protected void initializeThreeDeeAxisPoint(ThreeDeePoint p, double ox, double oy, double oz) {
        super.initializeThreeDeePoint(p, ox,oy, oz);
		planePoints = new CustomArray<ThreeDeePoint>(new ThreeDeePoint[] { new ThreeDeePoint(this, 1,0,0), new ThreeDeePoint(this, 0,1,0), new ThreeDeePoint(this, 0,0,1) });//makes a right-handed axis - x, y, z
    }
    public ThreeDeeAxisPoint(ThreeDeePoint p) {
        if (this.getClass() == com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeAxisPoint.class) {
            this.initializeThreeDeeAxisPoint(p);
        }
    }
    public ThreeDeeAxisPoint(ThreeDeePoint p, double ox) {
        if (this.getClass() == com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeAxisPoint.class) {
            this.initializeThreeDeeAxisPoint(p, ox);
        }
    }
    public ThreeDeeAxisPoint(ThreeDeePoint p, double ox, double oy) {
        if (this.getClass() == com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeAxisPoint.class) {
            this.initializeThreeDeeAxisPoint(p, ox, oy);
        }
    }
    public ThreeDeeAxisPoint(ThreeDeePoint p, double ox, double oy, double oz) {
        if (this.getClass() == com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeAxisPoint.class) {
            this.initializeThreeDeeAxisPoint(p, ox, oy, oz);
        }
    }
    public ThreeDeeAxisPoint() {	}

	public CustomArray<ThreeDeePoint> planePoints;
	
	
	//right-handed orientation
	public void setOrientation(double ox, double oy, double oz) {
		// The tips are reset to unit axes first, so the rotation starts from a fixed frame rather
		// than from the previous orientation.
		planePoints.get(0).setCoords(1,0,0);
		planePoints.get(1).setCoords(0,1,0);
		planePoints.get(2).setCoords(0,0,1);
		// rote is the heading in the XY plane and tilt is the elevation above it; for a direction
		// of (1,0,1), rote is 0 and tilt is π/4.
		double oxy = Globals.pyt(ox, oy);
		double rote = Math.atan2(oy, ox);
		double tilt = Math.atan2(oz, oxy);
		ThreeDeeTransform orientTransform = new ThreeDeeTransform();
		orientTransform.pushRotation(Globals.roteY(tilt));
		orientTransform.pushRotation(Globals.roteZ(rote));
		this.setOrientationByTransform(orientTransform);
	}
	public void setOrientationByTransform(ThreeDeeTransform orientTransform) {
		// This point is located first so that px, py and pz are current when each tip's offset is
		// taken from them. Each tip then has its transformed position minus this point's written
		// back as its own coordinates.
		this.locate();
        int planeCount = planePoints.getLength();
		for (int i = 0; i < planeCount; i ++) {
			ThreeDeePoint pt = planePoints.get(i);
			pt.customLocate(orientTransform);
			pt.setCoords(pt.px - px, pt.py - py, pt.pz - pz);
			pt.locate();
		}
    }
	public void customTransform(ThreeDeeTransform transformObj) {
		int planeCount = planePoints.getLength();
		for (int i = 0; i < planeCount; i ++) {
			ThreeDeePoint pt = planePoints.get(i);
			pt.customLocate(transformObj);
		}
	}
	public double getFacing() {//1 or -1
		// These are the screen angles of the y and z tips around this point. a0 is lowered by
		// whole turns until it is at most a1, and a gap above π gives 1: a0 = 0.5 and a1 = 0.2
		// leave a gap of about 5.98 and give 1, while 0.1 and 1.0 give -1.
		double a0 = Math.atan2(planePoints.get(1).vy - vy, planePoints.get(1).vx - vx);
        double a1 = Math.atan2(planePoints.get(2).vy - vy, planePoints.get(2).vx - vx);
        while (a0 > a1) { a0 -= Math.PI * 2; }
        return (a1 - a0 > Math.PI) ? 1 : -1;
	}
	public double getRote() {
		return Math.atan2(planePoints.get(0).py - py, planePoints.get(0).px - px);
	}
    public double getTilt() {
        double oxy = Globals.pyt(planePoints.get(0).px - px, planePoints.get(0).py - py);

        return Math.atan2(planePoints.get(0).pz - pz, oxy);
    }
}
