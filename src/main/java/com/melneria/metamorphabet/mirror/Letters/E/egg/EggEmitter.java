/*
 * Runs the hinged flap through which eggs come out. The egg is masked by the opening while it
 * emerges. A caller drives an emission by calling beginEggEmit, then stepEggEmit with rising
 * progress to slide the egg outward, then removeEgg to unmask it. stepEggEmit sets the egg's
 * velocity from how far it moved, so the egg carries that launch motion into its own physics.
 * setFlapOpen eases the opening so it slows toward fully open.
 */
package com.melneria.metamorphabet.mirror.Letters.E.egg;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.letterDecoration.LetterOpeningWithHingedFlap;
import com.melneria.metamorphabet.mirror.util.Curves;

public class EggEmitter extends LetterOpeningWithHingedFlap
{
	
	public boolean isEmitting;
	public boolean emitCompleteFlag;
	public EggEmitter() { }
	public EggEmitter(ThreeDeePoint aPt, CustomArray cornerPoints, double rimThicknessY, double rimThicknessZ, int holeEdgeColr, int holeColr, double flapThickness, int flapColrOuter, int flapColrSide)
	{
		if (getClass () == EggEmitter.class)
		{
			initializeEggEmitter(aPt, cornerPoints, rimThicknessY, rimThicknessZ, holeEdgeColr, holeColr, flapThickness, flapColrOuter, flapColrSide);
		}
	}
	protected void initializeEggEmitter(ThreeDeePoint aPt, CustomArray cornerPoints, double rimThicknessY, double rimThicknessZ, int holeEdgeColr, int holeColr, double flapThickness, int flapColrOuter, int flapColrSide)
	{
		super.initializeLetterOpeningWithHingedFlap(aPt, cornerPoints, rimThicknessY, rimThicknessZ, holeEdgeColr, holeColr, true, flapThickness, flapColrOuter, flapColrSide, flapColrOuter);
		// The flap starts fully closed.
		setFlapProg(0);
	}

	public void beginEggEmit(Egg egg)
	{
		addMaskedObject(egg);
		
		isEmitting = true;
	}

	public void removeEgg(Egg egg)
	{
		removeMaskedObject(egg);
	}
	public void setFlapOpen(double openProg)
	{
		setFlapProg(Curves.easeOut(Curves.scurve(openProg)));
	}
	public void stepEggEmit(Egg egg, double emergeProg)
	{
		
		CGPoint lastPos = Point2d.copy(egg.pos);
		
		setEggLaunchPos(egg, emergeProg);
		// The velocity equals this frame's displacement, so when the egg is released it keeps
		// moving at the emergence speed.
		egg.setVel(egg.pos.x - lastPos.x, egg.pos.y - lastPos.y);
		
		egg.roteVel = -0.05;
		egg.rote += egg.roteVel;
		
	}

	private void setEggLaunchPos(Egg egg, double prog)
	{
		// The offset runs from −70 at progress 0 (−40 on classic-size phones) to +25 at progress
		// 1; at 0.5 on other devices it is −35 + 12.5 = −22.5.
		double emergeDist = (1.0 - prog) * (Globals.isClassicPhoneSize ? -40 : -70) + 25 * prog;
		ThreeDeePoint cPt = getCenterPoint();
		// The center's z is negated to match the egg's 2-D y, and 6 is added to y.
		CGPoint eggPos = Point2d.getTempPoint(cPt.x + emergeDist, - cPt.z + 6);
		egg.setPos(eggPos.x, eggPos.y);
	}

	public boolean isClosed()
	{
		return true;
	}
}
