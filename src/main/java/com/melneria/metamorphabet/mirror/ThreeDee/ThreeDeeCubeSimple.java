/*
 * Builds a box from eight shared corner points and six one-sided four-corner faces, each given an
 * axis direction. Sizing writes each face's axis coordinate into its four corners. Every corner
 * belongs to three faces on three different axes, so it ends at a ±width, ±depth, ±height offset
 * from the anchor. Rendering projects the eight corners once, then arranges and draws the faces
 * that reference them. The colour setters address faces by index 0 to 5, in the order they are
 * built here.
 */
package com.melneria.metamorphabet.mirror.ThreeDee;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;

public class ThreeDeeCubeSimple extends ThreeDeePart {
	public double cubeWidth; // width
	public double cubeDepth;
	public double cubeHeight;
	public CustomArray<ThreeDeeLooseShape> sides;
	protected ThreeDeePoint pts[];
	public ThreeDeeCubeSimple() {}
	public ThreeDeeCubeSimple(ThreeDeePoint mp,double w,double d,double h) {
		// Only the exact class initializes here, so a subclass must call
		// initializeThreeDeeCubeSimple from its own initializer.
		if (this.getClass() == ThreeDeeCubeSimple.class) {
			initializeThreeDeeCubeSimple(mp,w,d,h);
		}
	}
	protected void initializeThreeDeeCubeSimple(ThreeDeePoint mp,double w,double d,double h) {
		super.initializeThreeDeePart(mp);
		// All corners start at the anchor; setCubeSize later gives them their offsets.
		pts = new ThreeDeePoint[8];
		int n = 0;
		while (n<8) {
			pts[n] = new ThreeDeePoint(anchorPoint);
			n++;
		}
		// Face n uses axis n%3 (X, Z, Y), with direction +1 for n below 3 and -1 otherwise, so
		// face 4 is Z at -1. Each corner appears in exactly three faces, one per axis.
		CustomArray<CustomArray<ThreeDeePoint>> sidePts = new CustomArray<CustomArray<ThreeDeePoint>>( new CustomArray[] {
			new CustomArray<ThreeDeePoint>(new ThreeDeePoint[] {pts[4],pts[5],pts[1],pts[0]}),
			new CustomArray<ThreeDeePoint>(new ThreeDeePoint[] {pts[0],pts[1],pts[2],pts[3]}),
			new CustomArray<ThreeDeePoint>(new ThreeDeePoint[] {pts[0],pts[3],pts[7],pts[4]}),
			new CustomArray<ThreeDeePoint>(new ThreeDeePoint[] {pts[3],pts[2],pts[6],pts[7]}),
			new CustomArray<ThreeDeePoint>(new ThreeDeePoint[] {pts[7],pts[6],pts[5],pts[4]}),
			new CustomArray<ThreeDeePoint>(new ThreeDeePoint[] {pts[5],pts[6],pts[2],pts[1]})
		});
		sides = new CustomArray<ThreeDeeLooseShape>();
		n = 0;
		while (n<6) {
			int nMod = n%3;
			int dir = n<3 ? 1 : -1;
			Vector3D d1 = nMod == 0 ? Globals.axisX(dir) : (nMod == 1 ? Globals.axisZ(dir) : Globals.axisY(dir));
			ThreeDeeLooseShape side = new ThreeDeeLooseShape(sidePts.get(n),d1);
			sides.set(n,side);
			side.oneSided = true;
			this.addPart(side);
			n++;
		}
		setCubeSize(w,d,h);
	}
	
	public void initSize() {
		this.initSize(10,10,10);
	}
	public void initSize(double w) {
		this.initSize(w,10,10);
	}
	public void initSize(double w,double d) {
		this.initSize(w,d,10);
	}
	public void initSize(double w,double d,double h) {
		setCubeSize(w,d,h);
	}

	public void setCubeSize(double w,double d,double h) {
		cubeWidth = w;
		cubeDepth = d;
		cubeHeight = h;
		int n = 0;
		while (n < 6) {
			int nMod = n%3;
			Vector3D axis = nMod == 0 ? Vector3D.X_AXIS : (nMod == 1 ? Vector3D.Z_AXIS : Vector3D.Y_AXIS);
			// Worked example: pts[0] lies in faces 0, 1 and 2, so it gets x=w, z=h, y=d. pts[6]
			// lies in faces 3, 4 and 5, so it gets x=-w, z=-h, y=-d.
			double unit = nMod == 0 ? w : (nMod == 1 ? h : d);
			int dir = n < 3 ? 1 : -1;
			CustomArray<ThreeDeePoint> thisSidePts = sides.get(n).points;
			int p = 0;
			while (p<4) {
				(thisSidePts.get(p)).setCoord(axis,dir*unit);
				p++;
			}
			n++;
		}
	}
	
	public void customRender(ThreeDeeTransform transformArg) {
		int n = 0;
		// Corners are shared between faces, so each is located once here before any face is
		// arranged and drawn.
		while (n<8) {
			pts[n].customLocate(transformArg);
			n++;
		}
		n = 0;
		while (n<6) {
			ThreeDeeLooseShape side = sides.get(n);
			side.arrange(transformArg);
			side.drawShape(true);
			n++;
		}
	}
	
	public ThreeDeeLooseShape getSide(int indx) {
		return sides.get(indx);
	}
	public void setColor(int colorNum) {
		int n = 0;
		while (n<6) {
			getSide(n).setColor(colorNum);
			n++;
		}
	}
	public void setSideColor(int indx,int colr) {
		getSide(indx).setColor(colr);
	}
	public void setSideColors(IntArray colorArr) {
		int n = 0;
		// Reads entries 0 to 5, so colorArr needs at least six values.
		while (n<6) {
			ThreeDeeLooseShape side = sides.get(n);
			side.setColor(colorArr.get(n));
			n++;
		}
	}
	

}
