/*
 * Holds four 3D offsets, one for each navigation state (initial, active, expanded, exploded), and
 * returns a position between them. The blend nests from the innermost stage out: explode inside
 * expand inside active. The z value follows a separate, softened explode curve.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.nav;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.mirror.util.Curves;

public class NavElementTween {
	
	Point3d _initOffset, _activeOffset, _expandOffset, _explodeOffset;
	
	/**
	 * Setup runs only for this exact class, so a subclass must call initializeNavElementTween
	 * itself.
	 */
	public NavElementTween() {
		if (getClass() == NavElementTween.class) {
			initializeNavElementTween();
		}
	}
	
	protected void initializeNavElementTween() {
		_initOffset = Point3d.match(_initOffset, Point3d.getTempPoint());
		_activeOffset = Point3d.match(_activeOffset, Point3d.getTempPoint());
		_expandOffset = Point3d.match(_expandOffset, Point3d.getTempPoint());
		_explodeOffset = Point3d.match(_explodeOffset, Point3d.getTempPoint());
	}
	
	public void setOffsets(Point3d initOffset, Point3d activeOffset, Point3d expandOffset, Point3d explodeOffset) {
		_initOffset = Point3d.match(_initOffset, initOffset);
		_activeOffset = Point3d.match(_activeOffset, activeOffset);
		_expandOffset = Point3d.match(_expandOffset, expandOffset);
		_explodeOffset = Point3d.match(_explodeOffset, explodeOffset);
	}
	
	public Point3d getPosAtProg(double activeFrac, double expandFrac, double explodeFrac) {
		// Each fraction only has effect when the outer ones allow it. With activeFrac 0, the
		// result is _initOffset whatever the other two fractions are.
		Point3d rtnPos = Point3d.blend(_initOffset, 
							Point3d.blend(_activeOffset,
								Point3d.blend(_expandOffset, _explodeOffset, explodeFrac),
							expandFrac),
						activeFrac);
		// The curve averages easeIn with linear progress, so during an explosion z moves on a
		// different curve from x and y.
		double explodeScaleFrac = (Curves.easeIn(explodeFrac) + explodeFrac) / 2;
		rtnPos.z = Globals.blendFloats(_initOffset.z, 
							Globals.blendFloats(_activeOffset.z,
									Globals.blendFloats(_expandOffset.z, _explodeOffset.z, explodeScaleFrac),
								expandFrac),
						activeFrac);
		return rtnPos;
	}
	
}
