/*
 * Builds the point geometry of an igloo as four sleeve lattices: an outer dome, an inner dome
 * smaller by domeThickness, and an outer and an inner entrance tunnel whose first ring is bent
 * onto the sphere of radius domeR. initializeIglooModel sets the size fields before any lattice is
 * built, because configDome and configEntrancePoints read domeR and entranceH. setScale then
 * rescales the lattices and the size fields together by the ratio of the new scale to the old.
 */
package com.melneria.metamorphabet.mirror.Letters.I.igloo;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.threeDee.sleeve.ThreeDeeSleeveLattice;

public class IglooModel {

	//references
	public double _scl;
	public ThreeDeeSleeveLattice domeLattice;
	public ThreeDeeSleeveLattice innerDomeLattice;
	public ThreeDeeSleeveLattice outerEntryLattice;
	public ThreeDeeSleeveLattice innerEntryLattice;
	public int numEntrancePts;
	public int numDomeSides;
	public int numDomeSegs;
	public double domeR;
	public double entranceR;
	public double entranceH;
	public double openingR;
	public double entranceL;
	public double domeThickness;
	
	//construction
	public IglooModel() {
		// A subclass instance skips the initializer here, so the subclass has to call
		// initializeIglooModel itself.
		if (getClass() == IglooModel.class) {
			initializeIglooModel();
		}
	}
	protected void initializeIglooModel() {
		_scl = 1.0;
		numEntrancePts = 16;
		numDomeSides = 30;
		numDomeSegs = 6;
		
		domeR = 32.0 * _scl;
		entranceR = 10.0 * _scl;
		entranceH = 2.0 * _scl;
		openingR = 7.5 * _scl;
		entranceL = 12.0 * _scl;
		domeThickness = 4.0 * _scl;
		
		domeLattice = new ThreeDeeSleeveLattice(numDomeSides, numDomeSegs, domeR);
		configDome(domeLattice, domeR);
		
		innerDomeLattice = new ThreeDeeSleeveLattice(numDomeSides, numDomeSegs, domeR - domeThickness);
		configDome(innerDomeLattice, domeR - domeThickness);
		
		outerEntryLattice = new ThreeDeeSleeveLattice(numEntrancePts, 1, entranceL);
		innerEntryLattice = new ThreeDeeSleeveLattice(numEntrancePts, 1, entranceL);
		// Both tunnels are bent onto the sphere of radius domeR, not onto the inner dome, and they
		// differ only in cross-section radius: 10 outside, 7.5 inside.
		configEntrance(outerEntryLattice, entranceR);
		configEntrance(innerEntryLattice, openingR);

	}
	
	//simple interface
	public void setScale(double scl) {
		if (scl != _scl) {
			// Scaling by the ratio stops repeated calls from compounding: going from 1 to 2
			// multiplies everything by 2, and going back to 1 multiplies by 0.5. Point counts stay
			// as they are.
			double modScl = scl / _scl;
			_scl = scl;
			domeLattice.scaleAllPoints(modScl);
			innerDomeLattice.scaleAllPoints(modScl);
			outerEntryLattice.scaleAllPoints(modScl);
			innerEntryLattice.scaleAllPoints(modScl);
			domeR *= modScl;
			entranceR *= modScl;
			entranceH *= modScl;
			openingR *= modScl;
			entranceL *= modScl;
			domeThickness *= modScl;
		}
	}
	
	//support
	private void configEntrancePoints(CustomArray pts, double r) {
		//entry points
		int ptCount = pts.getLength();
		int p;
		ThreeDeePoint pt;
		double ang;
		for (p = 0; p < ptCount; p ++) {
			pt = (ThreeDeePoint)(pts.get(p));
			pt.x = domeR;
		}
		
		ThreeDeePoint basePtA, basePtB;
		int ll = pts.getLength();
		basePtA = (ThreeDeePoint)(pts.get(0));
		basePtA.y = r;
		// The two base points keep their z and get only y = r and y = -r.
		basePtB = (ThreeDeePoint)(pts.get(ll - 1));
		basePtB.y = -r;
		ll = pts.getLength() - 2;
		// inner points follow a half circle between the two base points
		for (p = 0; p < ll; p ++) {
			pt = (ThreeDeePoint)(pts.get(p + 1));
			// ang runs from 0 to pi over the ll inner points, so the first and last inner points
			// repeat the base y values at z = -entranceH; with 16 points ll is 14 and each step is
			// pi/13.
			ang = Math.PI * p / (ll - 1);
			pt.y = Math.cos(ang) * r;
			pt.z = -Math.sin(ang) * r - entranceH;
		}
		
	}
	private void configEntrance(ThreeDeeSleeveLattice lattice, double r) {
		CustomArray pts;
		for (int n = 0; n < 2; n ++) {
			pts = lattice.getSegment(n);
			configEntrancePoints(pts, r);
			if (n == 0) {
				// pull the inner segment back onto the dome surface
				int p;
				ThreeDeePoint pt;
				double ll = pts.getLength();
				for (p = 0; p < ll; p ++) {
					pt = (ThreeDeePoint)(pts.get(p));
					// This leaves x = sqrt(domeR² - y² - z²), which lies on the sphere of radius
					// domeR; for example y = 10, z = -2 gives x ≈ 30.33. Segment 1 stays at x =
					// domeR.
					pt.x -= domeR - Math.sqrt(domeR * domeR - (pt.z * pt.z + pt.y * pt.y));
				}
			}
			
		}

	}
	private void configDome(ThreeDeeSleeveLattice lattice, double r) {
		
		//dome
		
		CustomArray pts;
		double hr, vr, hAng, vAng;
		ThreeDeePoint pt;
		// Rings run from n = 0 to numSegs inclusive, so there are numSegs + 1 rings.
		for (int n = 0; n <= lattice.numSegs; n ++) {
			pts = lattice.getSegment(n);
			double frac = n / (double)(lattice.numSegs);
			// The 0.999 factor keeps the top ring's radius r·cos(vAng) just above zero, so that
			// ring does not collapse to a point.
			vAng = frac * Math.PI * 0.5 * 0.999;
			for (int p = 0; p < lattice.numSides; p ++) {
				pt = (ThreeDeePoint)(pts.get(p));
				
				hAng = -(p / (double)(lattice.numSides)) * Math.PI * 2.0;
				hr = r * Math.cos(vAng);
				vr = r * Math.sin(vAng);
				pt.y = hr * Math.cos(hAng);
				pt.z = hr * Math.sin(hAng);
				// Subtracting r·frac brings x to about zero at both the base ring and the top
				// ring; at frac 0.5, x ≈ 0.707r - 0.5r ≈ 0.21r.
				pt.x = vr - r * frac;
			}
		}

	}
		
}
