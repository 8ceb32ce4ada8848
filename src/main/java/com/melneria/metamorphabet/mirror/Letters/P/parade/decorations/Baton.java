/*
 * Draws a twirling baton as a 3D rod with a bulb at each end, all held in a depth container that
 * is added to the member's foreground. configForms must run first: it builds the parts, loads the
 * motion path and creates the angle oscillator and the acceleration counter. step moves the baton
 * along the path, faster while touched, and drives the oscillator either toward the path's tangent
 * angle or, while twirling, toward a target that keeps moving a quarter pi ahead. updateRender
 * positions the anchor from the parent's attach point and the swivel point on the path, rotates
 * rod and bulbs about Y and re-sorts their depths.
 */
package com.melneria.metamorphabet.mirror.Letters.P.parade.decorations;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.mirror.Letters.P.parade.ParadeDecoration;
import com.melneria.metamorphabet.mirror.Letters.P.parade.ParadeMember;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCylinder;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleAngleOscillator;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class Baton extends ParadeDecoration {

	private DepthContainer depthContainer;
	private ThreeDeeCylinder rod;
	private CustomArray<ThreeDeeCircle> bulbs;
	
	private BezierPath motionPath;
	private double motionProg;
	private ProgCounter _motionAccelCounter;
	
	/**
	 * Set by onTouch and cleared by onRelease; step reads it to choose the speed trend and the
	 * oscillator target.
	 */
	private boolean _isTwirling;
	
	private ThreeDeePoint swivelPoint;
	
	private SimpleAngleOscillator angOscillator;
	
	private ThreeDeePoint anchorPoint;
	private ParadeMember _p;
	
	private boolean _inFront;

	
	public Baton() {
		if (getClass() == Baton.class) {
			initializeBaton();
		}
	}
	protected void initializeBaton() {
		super.initializeParadeDecoration();
	}
	
	@Override
	public void configForms(ParadeMember p, double scl, Palette pal) {
		depthContainer = new DepthContainer();
		_p = p;
		_inFront = true;
		p.addFgClip(depthContainer);
		
		// All sizes grow linearly with scl.
		double bulbR = 20.0 * scl;
		double rodR = 10.0 * scl;
		double rodLength = 250.0 * scl;
		
		anchorPoint = new ThreeDeePoint(null, 0.0, 2000.0, 0.0);
		anchorPoint.perspex = anchorPoint.y;
		swivelPoint = new ThreeDeePoint(anchorPoint);

		bulbs = new CustomArray<>();
		for (int n = 0; n < 2; n++) {
			// Each bulb is offset by ±(rodLength/2 + sqrt(bulbR² − rodR²)), the point where a
			// circle of the bulb's radius meets the rod's edge; with scl 1 this is 125 + sqrt(400
			// − 100) ≈ 142.3.
			ThreeDeeCircle bulb = new ThreeDeeCircle(swivelPoint, bulbR);
			// one bulb at each end of the rod
			bulb.setAX((n == 0 ? 1 : -1) * (rodLength / 2 + Math.sqrt(bulbR * bulbR - rodR * rodR)));
			bulbs.set(n, bulb);
			depthContainer.addPart(bulb);
			
			bulb.setColor(pal.getColor("tip"));
		}

		rod = new ThreeDeeCylinder(swivelPoint, rodR, rodLength);
		rod.setColors(pal.getColor("tip"), pal.getColor("tip"), pal.getColor("rod"));
		depthContainer.addPart(rod);
		
		motionPath = DataManager.getBezierPath("P_paradeBatonPath", "pathA");
		motionPath.scalePoints(2.0 * scl);
		
		motionProg = 0.0;
		_isTwirling = false;
		angOscillator = new SimpleAngleOscillator(0.0, 0.0, 0.2, 0.8);
		_motionAccelCounter = new ProgCounter(30.0);
	}
	@Override
    public void onTouch() {
        // The touch coordinates are ignored, so both overloads only start twirling.
        this.onTouch(null);
    }
	@Override
	public void onTouch(CGPoint coords) {
		_isTwirling = true;
	}
	@Override
	public void onRelease() {
		_isTwirling = false;
	}
	@Override
    public void step(double paradeVol) {
        // The counter rises by 3 per step while held and falls by 1 otherwise, so speed builds
        // three times faster than it fades.
        _motionAccelCounter.step((_isTwirling ? 3.0 : -1.0));
		// Progress grows by 0.01 to 0.03 per step depending on the counter, e.g. a counter
		// progress of 0.5 gives 0.02.
		this.motionProg += Globals.blendFloats(0.01, 0.03, _motionAccelCounter.getProg());
		// Progress is doubled and passed through Curves.scurve before the path is sampled;
		// motionProg itself is never reset or wrapped in this class.
		PointAnglePair motionPtAng = motionPath.getPointAndAngleAtFrac(Curves.scurve(this.motionProg * 2.0));
		double ang = motionPtAng.ang;
		// while twirling, keep pushing the target ahead of the current angle
		angOscillator.setTarget((_isTwirling ? (angOscillator.getPos() + Math.PI * 0.25) : ang));
		angOscillator.step();
	}
	@Override
    public void updateRender() {

		// Attach point 0 at fraction 0.225 of the parent; the anchor sits 200 scaled units to its
		// right, and the 2D y becomes negated 3D z.
		PointAnglePair attachPt = _parent.getAttachPointAtFrac(0, 0.225);
		anchorPoint.x = attachPt.pt.x + 200.0 * _scl;
		anchorPoint.z = -attachPt.pt.y;
		anchorPoint.locate();
		// Samples the path at the same fraction step used, so the swivel follows the latest
		// progress.
		PointAnglePair motionPtAng = motionPath.getPointAndAngleAtFrac(Curves.scurve(motionProg * 2.0));

		double ang = angOscillator.getPos();
		
		swivelPoint.x = motionPtAng.pt.x;
		swivelPoint.z = -motionPtAng.pt.y;
		swivelPoint.locate();
		
		// The oscillator angle is negated, offset by a quarter turn and halved, e.g. an angle of 0
		// gives -π/4.
		double swivelAngle = (-ang + -Math.PI / 2) / 2.0;
		// The shared temp transform is reset each frame so rotations do not pile up; the rod and
		// bulbs must be drawn with it before anything else resets it.
		Globals.tempThreeDeeTransform.reset();
		Globals.tempThreeDeeTransform.pushRotation(Globals.roteY(swivelAngle));
		
		
		rod.locate();
		rod.customRender(Globals.tempThreeDeeTransform);
		int bulbCount = bulbs.getLength();
		for (int n = 0; n < bulbCount; n ++) {
			ThreeDeeCircle bulb = bulbs.get(n);
			
			bulb.customLocate(Globals.tempThreeDeeTransform);
			bulb.render();
			
		}
		// Depths are re-sorted only after every part has been placed for this frame.
		depthContainer.updateDepths();

	}
}
