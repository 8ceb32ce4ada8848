/*
 * Builds and animates an elephant trunk as a 3D sleeve of NUM_TRUNK_SEGS segments whose spine
 * follows a compound bezier made from two hinge models, one bending in Z and one in Y. Each step
 * advances the press counter, the Y hinge parameters and both flap oscillators. The Y hinge then
 * either follows the touch drag point or follows the oscillator angles pulled toward the lift
 * angles, and the Z angles shrink as press progress rises. updateRender rebuilds the path, sizes
 * the segments by grow progress, lays the spine through the name-based invoker, then places the
 * tip rim and redraws it.
 */
package com.melneria.metamorphabet.mirror.Letters.E.elephant.parts;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.bezier.CompoundPath;
import com.melneria.metamorphabet.mirror.shared.bezier.HingeModel;
import com.melneria.metamorphabet.mirror.shared.misc.AngleFlapOscillator;
import com.melneria.metamorphabet.mirror.shared.threeDee.sleeve.ThreeDeeBezierSleeve;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.counters.SoftCounter;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class ElephantTrunk extends ElephantPart {

	private static final int NUM_TRUNK_SEGS = 20;
	
	private FloatArray liftAnglesY;
	
	private double bulgeSpread, dragX, rimThickness, totalDist, finalWidth;
	double trunkSegLength;
	private boolean depthsSet;
	CGPoint initDragCoords;
	private CompoundPath path;

	private int dragIndxY;
	private HingeModel _hingeModelZ, _hingeModelY;
	AngleFlapOscillator _flapOscillatorZ, _flapOscillatorY;
	
	private CustomArray<ThreeDeePoint> innerRimPts;
	private CustomArray<ThreeDeeLooseShape> rimShapes;
	private ThreeDeeBezierSleeve sleeve;
	
	protected ProgCounter pressCounter;
	private SoftCounter liftCounter;
	
	private Invoker posConfigTransformInvoker;
	
	public ElephantTrunk () {}
	/**
	 * Initialization runs only for this exact class, so a subclass must call
	 * initializeElephantTrunk itself.
	 */
	public ElephantTrunk (ThreeDeePoint aPoint, int frontColr, int sideColr, int tipColor, int innerColr) {
		if (getClass () == ElephantTrunk.class) {
			initializeElephantTrunk (aPoint, frontColr, sideColr, tipColor, innerColr);
		}
	}
	protected void initializeElephantTrunk (ThreeDeePoint aPoint, int frontColr, int sideColr, int tipColor, int innerColr) {
		super.initializeElephantPart (aPoint);
		
		dragIndxY = 0;
		bulgeSpread = 0.2;
		dragX = 50;
		finalWidth = 45;
		rimThickness = 9;

		trunkSegLength = 80;
		sleeve = new ThreeDeeBezierSleeve (anchorPoint, 20, 100, true, true);
		addBgClip (sleeve);
		int n, p;
		for (n = 0; n < NUM_TRUNK_SEGS; n++) {
			// shadeFrac is 1.0 at n = 0 and falls as n rises, by at most 0.2 while easeOut stays
			// in 0..1; only even segments use it, which gives alternating bands.
			double shadeFrac = 1.0 - (0.2 * Curves.easeOut (n / (double)NUM_TRUNK_SEGS));
			int frontColrAdj = (n % 2 == 0) ? ColorTools.blend (sideColr, frontColr, shadeFrac) : frontColr;
			int sideColrAdj = (n % 2 == 0) ? ColorTools.blend (innerColr, sideColr, shadeFrac) : sideColr;
			int darkColrAdj = (n % 2 == 0) ? innerColr : ColorTools.blend (innerColr, sideColr, 0.5);
			// Of the four faces, only face 2 gets the front colour; the others get the side
			// colour.
			for (p = 0; p < 4; p++) {
				sleeve.setSideColors (n, p, darkColrAdj, (p == 2) ? frontColrAdj : sideColrAdj);
			}
		}
		
		ThreeDeePoint lastSpinePt = sleeve.getSpinePoint (NUM_TRUNK_SEGS);
		innerRimPts = new CustomArray<> ();
		// The four inner rim points start as copies of the last spine point and are moved to the
		// tip corners on every updateRender.
		for (n = 0; n < 4; n++) {
			innerRimPts.push (new ThreeDeePoint (lastSpinePt));
		}
		CustomArray<ThreeDeePoint> rimEdgePts = sleeve.getSegmentPoints (NUM_TRUNK_SEGS);
		rimShapes = new CustomArray<> ();
		for (n = 0; n < 4; n++) {
			// p is the next corner with wrap-around, so each quad joins corners n and p of the
			// inner rim and the outer edge; for n = 3, p is 0, which closes the ring.
			p = (n+1) % 4;
			CustomArray<ThreeDeePoint> pts = new CustomArray<> (new ThreeDeePoint[] {innerRimPts.get (p), 
																													innerRimPts.get (n), 
																													rimEdgePts.get (n), 
																													rimEdgePts.get (p)});
			ThreeDeeLooseShape outerRimShape = new ThreeDeeLooseShape (pts);
			addPart (outerRimShape);
			rimShapes.push (outerRimShape);
			outerRimShape.setColor (tipColor);
			outerRimShape.oneSided = true;
		}
		// The inner rim is pushed last, so rimShapes holds five shapes: four outer quads, then
		// this one.
		ThreeDeeLooseShape innerRimShape = new ThreeDeeLooseShape (innerRimPts);
		addBgClip (innerRimShape);
		rimShapes.push (innerRimShape);
		innerRimShape.setColor (innerColr);
		innerRimShape.oneSided = true;
		
		_flapOscillatorZ = new AngleFlapOscillator (-Math.PI / 12.0, true);
		_flapOscillatorY = new AngleFlapOscillator (Math.PI / 4.0, true);
		
		// With trunkSegLength 80, the three hinge lengths are 80, 80 and about 53.33.
		FloatArray hingeLengths = new FloatArray (trunkSegLength, trunkSegLength, trunkSegLength * 2 / 3.0);
		_hingeModelZ = new HingeModel (hingeLengths);
		_hingeModelY = new HingeModel (hingeLengths);
		
		_hingeModelZ.setInkinParams (0, 0.5, 0.5);
		
		_hingeModelY.setMomentumDragParams (0.5, 0.9);
		
		liftCounter = new SoftCounter (60, 0.15, 0.92);
		liftAnglesY = new FloatArray (Math.PI / 4, Math.PI / 2, -Math.PI / 8);
		
		pressCounter = new ProgCounter (30);
		
		// The touch callbacks are given as the strings onPress and onRelease with one argument
		// each, so renaming those methods breaks touch handling.
		touchHandler = new TouchHandler (this, TouchInterface.fromDispObj (this), new Invoker (this, "onPress", false, 1), 
																																						new Invoker (this, "onRelease", false, 1));
		touchHandler.setReserve (false);
		touchHandler.setPickup (true);
		touchHandler.setSticky (true);
				
		// looked up by name, so the method name must stay
		posConfigTransformInvoker = new Invoker (this, "getPosAndConfigTransformAtFrac", false, 4);
	}
	
	/**
	 * X is clamped to at least anchor vx + dragX before the anchor view point is added; for
	 * example, vx 100 and touch x 120 give max(120, 150) = 150, then 250 after the add. Y is
	 * scaled by the negated anchor depth.
	 */
	private CGPoint getDragPointY () {

		CGPoint dragCoordsY = touchHandler.getCoords ();
		dragCoordsY.x = Math.max (dragCoordsY.x, anchorPoint.vx + dragX);
		dragCoordsY.y *= -anchorPoint.depth;
		return Point2d.add (dragCoordsY, anchorPoint.vPoint ());
	}
	public void onPress (TouchTracker touchVec) {
		initDragCoords = Point2d.match (initDragCoords, touchVec.getCoords ());
		
		// The hinge joint nearest the touch becomes the dragged joint until onRelease ends the
		// drag.
		dragIndxY = _hingeModelY.getNearestDragIndex (initDragCoords);
		_hingeModelY.initDrag (getDragPointY (), dragIndxY);
	}
	public void onRelease (TouchTracker touchVec) {
		_hingeModelY.endDrag ();
	}
	private void stepDrag () {
	}
	
	@Override
	public void step () {
		super.step ();
		// Progress rises by 2 per step while touched and falls by only 0.1 when released, so the
		// press effect builds fast and fades about 20 times slower.
		pressCounter.step ((touchHandler.isEngaged ()) ? 2 : -0.1);
		// Hinge parameters are refreshed before any stepping, so this step already uses the
		// current press blend.
		updateHingeYParams ();
		_flapOscillatorY.stepFlap (getYOscillatorRate ());
		_flapOscillatorZ.stepFlap (getZOscillatorRate ());
		
		if (touchHandler.isEngaged ()) {
			_hingeModelY.stepDrag (getDragPointY ());
		} else {
			_hingeModelY.stepWithAngles (modifyYAngles (_flapOscillatorY.getAngles ()));
		}
		_hingeModelZ.stepWithAngles (modifyZAngles (_flapOscillatorZ.getAngles ()));
	}
	private void updateHingeYParams () {
		// At press progress 0 the parameters are 0.3 and 0.5; as the eased blend nears 1 they move
		// toward 0.015 and 0.98.
		double blendFrac = Curves.easeOut (pressCounter.getProg ());
		_hingeModelY.setInkinParams (0, Globals.blendFloats (0.3, 0.015, blendFrac), 
																		Globals.blendFloats (0.5, 0.98, blendFrac));
	}
	private FloatArray modifyYAngles (FloatArray yAngles) {
		// Y angles are pulled at most 30% toward liftAnglesY, driven by liftCounter.
		double blendFrac = Curves.scurve (liftCounter.getProg ()) * 0.3;
		for (int n = 0; n < 3; n++) {
			yAngles.set (n, Globals.blendAngles (yAngles.get(n), liftAnglesY.get(n), blendFrac));
		}
		return yAngles;
	}
	private FloatArray modifyZAngles (FloatArray zAngles) {
		// Z angles are scaled by 1 minus the eased press progress, so pressing damps the
		// side-to-side swing; where scurve returns 1, they become zero.
		double constrainFrac = 1.0 - Curves.scurve (pressCounter.getProg ());
		for (int n = 0; n < 3; n++) {
			zAngles.set (n, zAngles.get(n) * constrainFrac);
		}
		return zAngles;
	}
	
	private double getZOscillatorRate () {
		double roarFrac = forceCounter.getProg ();
		// The rate is a linear blend from 0.003 to 0.03 by forceCounter progress; for example,
		// progress 0.5 gives 0.0165.
		return (1 - roarFrac) * 0.003 + roarFrac * 0.03;
	}
	private double getYOscillatorRate () {
		double roarFrac = forceCounter.getProg ();
		// The rate blends from 0.01 to 0.1 by the same progress; for example, progress 0.5 gives
		// 0.055.
		return (1 - roarFrac) * 0.01 + roarFrac * 0.1;
	}
	
	public void stepLift (boolean doLift) {
		// Lifting adds 1 per step and releasing subtracts 0.333, so the lift eases off about three
		// times slower than it builds.
		liftCounter.step ((doLift) ? 1 : -0.333);
	}
	
	/**
	 * indx is ignored; frac in 0..1 is mapped to a distance along the current path, which
	 * updateRender must already have built.
	 */
	private Point3d getPosAndConfigTransformAtFrac (int indx, double frac, double totalDist, ThreeDeeTransform transform) {
		return path.getPosAndConfigTransformAtDist (frac * totalDist, transform);
	}
	
	public void updateRender (ThreeDeeTransform rawTrans, double zAng, double yThick, double zThick) {
		// The transform is cloned so that inserting the zAng rotation about Y leaves the caller's
		// transform unchanged.
		ThreeDeeTransform trans = rawTrans.cloneThis ();
		trans.insertRotation (Globals.roteY (zAng));
		
		path = new CompoundPath (_hingeModelZ.updateFlapBezier (), _hingeModelY.updateFlapBezier (), false);
		
		
		// The inner rim points are scaled from their initial iy and iz by grow progress, so they
		// collapse toward the spine while the trunk is small.
		double growFrac = Curves.scurve (growCounter.getProg ());
		int ptCount = innerRimPts.getLength ();
		for (int i = 0; i < ptCount; i++) {
			ThreeDeePoint pt = innerRimPts.get(i);
			pt.y = pt.iy * growFrac;
			pt.z = pt.iz * growFrac;
		}
		
		// Scaling the path length by growFrac makes the trunk extend along its curve as it grows.
		totalDist = path.getTotalDistance () * growFrac;
		
		
		sleeve.locate ();
		double yThk = 0, zThk = 0;
		for (int n = 0; n <= NUM_TRUNK_SEGS; n++) {
			// Even segments take 80% of the eased fraction, which gives a ribbed outline.
			// Thickness moves from yThick or zThick toward finalWidth as sfrac × growFrac rises;
			// for example, sfrac 0.8 with growFrac 1 gives 45 × 0.8 + 0.2 × yThick.
			double sfrac = Curves.scurve (n / (double)NUM_TRUNK_SEGS) * ((n % 2 == 0) ? 0.8 : 1);
			yThk = finalWidth * sfrac * growFrac + (1 - sfrac * growFrac) * yThick;
			zThk = finalWidth * sfrac * growFrac + (1 - sfrac * growFrac) * zThick;
			sleeve.setSegmentThickness (n, yThk, zThk);
		}
		// Length must be set before the spine is laid through the invoker, and the spine must be
		// laid before the sleeve renders.
		sleeve.updateLength (totalDist);		
		sleeve.updateSpine (posConfigTransformInvoker, trans);
		sleeve.updateRender ();
		
		// yThk and zThk still hold the values from the last segment, n = NUM_TRUNK_SEGS, so the
		// rim fits the tip.
		ThreeDeeTransform tipTrans = sleeve.getSegmentTransform (NUM_TRUNK_SEGS);
		for (int p = 0; p < 4; p++) {
			ThreeDeePoint pt = innerRimPts.get (p);
			// Each corner is inset by rimThickness from the tip half-width, with signs (+,+),
			// (+,-), (-,-), (-,+) for p = 0 to 3.
			pt.y = (yThk / 2 - rimThickness) * ((p < 2) ? 1 : -1) * growFrac;
			pt.z = (zThk / 2 - rimThickness) * ((p != 0 && p != 3) ? -1 : 1) * growFrac;
			pt.customLocate (tipTrans);
		}
		int shapeCount = rimShapes.getLength ();
		for (int i = 0; i < shapeCount; i++) {
			ThreeDeeLooseShape shape = rimShapes.get (i);
			shape.drawShape ();
		}
		// Depth ordering is computed only on the first render.
		if (!depthsSet) {
			depthsSet = true;
			sleeve.updateDepths ();
			updateDepths ();
		}
	}
	
	
	public void setTouchActive (boolean b) {
		touchHandler.setActive (b);
	}
	

}
