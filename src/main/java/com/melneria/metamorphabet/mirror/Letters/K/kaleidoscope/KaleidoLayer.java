/*
 * Keeps a list of kaleidoscope elements and a parallel list of their renders, and steps the
 * elements together. Each step advances a shared oscillation phase and resolves overlapping pairs
 * by pushing them apart and trading spin. It then steps each element with the layer's gravity and
 * viscosity and a phase offset by its index, so the radii pulse out of step. The order of the
 * render list is the draw depth, and single renders can be moved within it at random.
 */
package com.melneria.metamorphabet.mirror.Letters.K.kaleidoscope;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;

public class KaleidoLayer {
	CustomArray<KaleidoElement> _elements;
	CustomArray<KaleidoElementRender> _renders;
	double _viscosity;
	double _osc;
	double _oscRateFactor;
	double gravRote;
	double gravMag;
	public KaleidoLayer() { } //throwaway
	public KaleidoLayer(double viscosity, double oscRateFactor) { //constructor
		//calling override
		if (getClass() == KaleidoLayer.class) {
			initializeKaleidoLayer(viscosity, oscRateFactor);
		}
	}
	//initialization override
	protected void initializeKaleidoLayer(double viscosity, double oscRateFactor) {
		_osc = 0;
		_viscosity = viscosity;
		_oscRateFactor = oscRateFactor;
		_elements = new CustomArray<KaleidoElement>();
		_renders = new CustomArray<KaleidoElementRender>();
		gravRote = 0;
		gravMag = 1;
	}
	public void step(double spinVel, double velFactor) {
		// The phase advances 0.015 per step, scaled by both the caller's speed factor and the
		// layer's own rate.
		_osc += 0.015 * velFactor * _oscRateFactor;
		CGPoint grav = Point2d.getTempPoint(Math.cos(gravRote) * gravMag, Math.sin(gravRote) * gravMag);
		int ll = _elements.getLength();
		// Each unordered pair is checked once, so the cost grows with the square of the element
		// count.
		for (int n = 0; n < ll; n++) for (int p = n + 1; p < ll; p++) {
			stepInteraction(_elements.get(n), _elements.get(p));
		}
		double oscVal;
		int i = 0;
		ll = _elements.getLength();
		for (int n = 0; n < ll; n++) {
			KaleidoElement element = _elements.get(n);
			// The i/ll offset spreads the phases evenly; with 4 elements they are 0, 0.25, 0.5 and
			// 0.75 ahead of _osc.
			oscVal = _osc + i / (double)ll;
			element.step(spinVel, grav, _viscosity, oscVal);
			i++;
		}
	}
	private void stepInteraction(KaleidoElement elementA, KaleidoElement elementB) {
		CGPoint btw = Point2d.subtract(elementB.pos, elementA.pos);
		double d = Globals.pyt(btw.x, btw.y);
		double resistVal = 0.1;
		// Only discs whose centres are closer than the sum of their radii interact.
		if (d < elementA.r + elementB.r) {
			double ang = Math.atan2(btw.y, btw.x);
			// The factor is at least 1 and grows with overlap depth: an overlap of 6 gives 2, a
			// raw push of 0.2, which the cap below brings back to 0.1.
			double resistFactor = Math.max(1, (elementA.r + elementB.r - d)/3);
			// A is pushed directly away from B, and B directly away from A, along the line between
			// their centres.
			CGPoint pushA = Point2d.setAngle(Point2d.getTempPoint(resistVal * resistFactor), Math.PI + ang);
			CGPoint pushB = Point2d.setAngle(Point2d.getTempPoint(resistVal * resistFactor), ang);
			// The component of the summed velocities across the contact line, capped at
			// ±MAX_ROTE_VEL, gives the two elements opposite spins.
			double roteVel = Point2d.rotate(Point2d.add(elementA.vel, elementB.vel), -ang).y;
			
			if (Point2d.getMag(pushA) > MAX_PUSH_FORCE) pushA = Point2d.setMag(pushA, MAX_PUSH_FORCE);
			if (Point2d.getMag(pushB) > MAX_PUSH_FORCE) pushB = Point2d.setMag(pushB, MAX_PUSH_FORCE);
			if (roteVel > MAX_ROTE_VEL) roteVel = MAX_ROTE_VEL;
			if (roteVel < -MAX_ROTE_VEL) roteVel = -MAX_ROTE_VEL;
			
			elementA.vel = Point2d.match(elementA.vel, Point2d.add(elementA.vel, pushA));
			elementB.vel = Point2d.match(elementB.vel, Point2d.add(elementB.vel, pushB));
			// Spin is divided by each radius and halved, then blended half-and-half with the
			// element's existing spin.
			elementA.mergeRoteVel(-roteVel/elementA.r * 0.5);
			elementB.mergeRoteVel(roteVel/elementB.r * 0.5);
		}
	}
	private final double MAX_PUSH_FORCE = 0.1;
	private final double MAX_ROTE_VEL = 0.1;
	public void addElement(KaleidoElement element, KaleidoElementRender render) {
		_elements.push(element);
		_renders.push(render);
	}
	public void setGrav(double mag, double rote) {
		// Gravity is stored at a quarter of the given magnitude.
		gravMag = 0.25 * mag;
		gravRote = rote;
	}
	public void reassignToRandomDepth(KaleidoElementRender render) {
		// Expects the render to be in the list. It is removed and then reinserted at a random
		// index from 0 to the remaining length, with both ends possible.
		int indx = _renders.indexOf(render);
		_renders.splice(indx, 1);
		int i = Globals.floor(Math.random() * (_renders.getLength() + 1));
		_renders.splice(i, 0, new KaleidoElementRender[]{render});
	}
	/**
	 * Returns the layer's own list, so callers iterate the current draw order.
	 */
	public CustomArray<KaleidoElementRender> getRenders() {
		return _renders;
	}
	public CustomArray<KaleidoElement> getElements() {
		return _elements;
	}
}
