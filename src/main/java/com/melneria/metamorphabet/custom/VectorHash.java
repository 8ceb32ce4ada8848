/*
 * Keys 2D vectors by label and rotates, scales or shifts every stored vector in place. cloneThis
 * builds a new hash whose entries come from each vector's copy().
 */
package com.melneria.metamorphabet.custom;

import com.melneria.metamorphabet.mirror.util.Vector2d;

public class VectorHash extends TypedHash<Vector2d> {

	public VectorHash() {
		// Only an exact VectorHash runs initializeVectorHash here; subclasses do not get it called
		// from this constructor.
		if (getClass() == VectorHash.class) {
			initializeVectorHash();
		}
	}

	protected void initializeVectorHash() {

	}

	public VectorHash cloneThis() {
		int n, ll;
		String lbl;
		VectorHash rtnHash = new VectorHash();
		ll = keys.size();
		for (n = 0; n < ll; n++) {
			lbl = keys.get(n);
			// Each vector is looked up by its label, so when labels repeat, every entry with that
			// label receives a copy of the first one's vector.
			rtnHash.addObject(lbl, getObject(lbl).copy());
		}
		return rtnHash;
	}

	public void rotatePoints(double ang) {
		int n, ll;
		Vector2d vec;
		ll = size();
		for (n = 0; n < ll; n++) {
			vec = get(n);
			vec.rotate(ang);
		}
	}

	public void scalePoints(double scl) {
		int n, ll;
		Vector2d vec;
		ll = size();
		for (n = 0; n < ll; n++) {
			vec = get(n);
			vec.scale(scl);
		}
	}

	public void shiftPoints(double tx, double ty) {
		int n, ll;
		Vector2d vec;
		ll = size();
		for (n = 0; n < ll; n++) {
			vec = get(n);
			vec.x += tx;
			vec.y += ty;
		}
	}

	/**
	 * Changes only x, so using it together with scalePointsY gives non-uniform scaling.
	 */
	public void scalePointsX(double sclX) {
		int n, ll;
		Vector2d vec;
		ll = size();
		for (n = 0; n < ll; n++) {
			vec = get(n);
			vec.x *= sclX;
		}
	}

	public void scalePointsY(double sclY) {
		int n, ll;
		Vector2d vec;
		ll = size();
		for (n = 0; n < ll; n++) {
			vec = get(n);
			vec.y *= sclY;
		}

	}

}
