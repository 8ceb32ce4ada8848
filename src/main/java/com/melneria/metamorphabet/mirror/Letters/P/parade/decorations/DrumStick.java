/*
 * A 3D drumstick: a rod and a round tip hung from a hinge point offset from the anchor. step
 * blends a swing angle between a small tap arc and a large beat arc from two progress values and
 * swells the tip on the beat. updateRender then locates the hinge with the caller's transform,
 * adds the swing as a Z rotation, and locates and renders the tip and the rod. step must run
 * before updateRender for the angle to be current.
 */
package com.melneria.metamorphabet.mirror.Letters.P.parade.decorations;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCylinder;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class DrumStick extends ThreeDeePart {

	private double _bulbR;

	ThreeDeeCylinder rod;
	ThreeDeeCircle bulb;
	private double restAngle;
	private double restAngleBig;
	private double contactAngle;
	private double swingAngle;
	ThreeDeePoint swivelHingePoint;
	private ThreeDeeTransform _localTrans;
	public DrumStick() {	}
	public DrumStick(ThreeDeePoint aPt, double scl, Palette pal) {
		super();
		if (getClass() == DrumStick.class) {
			initializeDrumStick(aPt, scl, pal);
		}
	}
	protected void initializeDrumStick(ThreeDeePoint aPt, double scl, Palette pal) {
		super.initializeThreeDeePart(aPt);
		_bulbR = 10 * scl;
		double rodR = 6 * scl;
		double rodLength = 200.0 * scl;
		double rootOffset = 30 * scl;


		// angle at which the stick touches the drum head
		contactAngle = Math.asin(rootOffset / rodLength);
		// Small rest pose a π/8 back from contact, about -0.242 rad with scl 1.
		restAngle = contactAngle - (Math.PI / 8.0);
		// Large wind-up pose a quarter turn back from contact, about -1.42 rad with scl 1.
		restAngleBig = contactAngle - (Math.PI / 2.0);
		// With scl 1 the hinge sits at (-210, -40) from the anchor.
		double ox = -(_bulbR + rodLength);
		double oy = -(_bulbR + rootOffset);
		swivelHingePoint = new ThreeDeePoint(anchorPoint, ox, oy);
		bulb = new ThreeDeeCircle(swivelHingePoint, _bulbR);
		rod = new ThreeDeeCylinder(swivelHingePoint, rodR, rodLength);
		
		// With scl 1 the tip is at 200 + sqrt(100 − 36) = 208 from the hinge, where a circle of
		// the tip's radius meets the rod's edge.
		bulb.setAX(Math.sqrt(_bulbR * _bulbR - rodR * rodR) + rodLength);
		// The rod is centred halfway along its length so it reaches from the hinge to the tip.
		rod.setAX(rodLength / 2);
		
		rod.setColors(pal.getColor("end"), pal.getColor("tip"), pal.getColor("base"));
		bulb.setColor(pal.getColor("tip"));
		addFgClip(bulb);
		addFgClip(rod);
		_localTrans = new ThreeDeeTransform();
	}
	public void step(double swingProg, double beatProg) {
		double smallSwingAng = Globals.blendAngles(restAngle, contactAngle, swingProg);
		double bigSwingAng = Globals.blendAngles(restAngleBig, contactAngle, beatProg);
		// The eased beat progress picks between the two swings: at 0 only the small tap arc
		// counts, at 1 only the beat arc.
		swingAngle = Globals.blendAngles(smallSwingAng, bigSwingAng, Curves.easeOut(beatProg));
		// The tip grows up to 1.5 times its radius at the peak of the beat.
		bulb.r = Globals.blendFloats(_bulbR, _bulbR * 1.5, beatProg);
	}
	public void updateRender(ThreeDeeTransform trans) {

		double roteAngle = 0.0;
		// The caller's transform is copied into the shared temp so later rotations leave it as it
		// was.
		Globals.tempThreeDeeTransform.matchTransform(trans);
		Globals.tempThreeDeeTransform.insertRotation(Globals.roteY(roteAngle));
		
		// The hinge is located before the swing rotation is added, so the stick pivots about the
		// hinge.
		swivelHingePoint.customLocate(Globals.tempThreeDeeTransform);

		Globals.tempThreeDeeTransform.insertRotation(Globals.roteY(-roteAngle));
		Globals.tempThreeDeeTransform.insertRotation(Globals.roteZ(swingAngle));
		Globals.tempThreeDeeTransform.insertRotation(Globals.roteY(roteAngle));
		
		bulb.customLocate(Globals.tempThreeDeeTransform);
		bulb.customRender(Globals.tempThreeDeeTransform);

		rod.customLocate(Globals.tempThreeDeeTransform);
		rod.customRender(Globals.tempThreeDeeTransform);
	}
}
