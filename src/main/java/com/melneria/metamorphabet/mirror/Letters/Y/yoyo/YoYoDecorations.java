/*
 * Places a ring of five small discs around the yo-yo axis, each pushed out along x to the height
 * the form path has at radius 8 and turned to match the path's slope there. Disc creation happens
 * in initializeYoYoDecorations. customRender then locates and renders every disc with the
 * transform it is given.
 */
package com.melneria.metamorphabet.mirror.Letters.Y.yoyo;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class YoYoDecorations extends ThreeDeePart
{
	private static final int NUM_DOTS = 5;
	CustomArray<ThreeDeeDisc> _dots;
	
	public YoYoDecorations ()
	{
		return;
	}
	
	public YoYoDecorations (ThreeDeePoint aPt, BezierPath formPath, int colr)
	{
		if (getClass() == YoYoDecorations.class)
		{
			initializeYoYoDecorations(aPt, formPath, colr);
		}
	}
	protected void initializeYoYoDecorations (ThreeDeePoint aPt, BezierPath formPath, int colr)
	{
		super.initializeThreeDeePart(aPt);
				
		double spacerRad = 8;
		_dots = new CustomArray<ThreeDeeDisc>();
		
		for (int n = 0; n < NUM_DOTS; n++)
		{
			// The dots are spaced evenly around the ring; for example, n = 2 gives 0.4 of a turn,
			// which is 144 degrees.
			double ang = ((double)n / NUM_DOTS) * Math.PI * 2;
			double ext = formPath.getYForX(spacerRad);
			double extB = formPath.getYForX(spacerRad + .001);
			// The slope comes from a forward difference with a step of .001. Adding a quarter turn
			// makes a flat path (no rise) give a tilt of π/2, so orientVec is (1, 0, 0) and the
			// disc faces straight along x.
			double tilt = Math.atan2((extB - ext), .001) + (Math.PI / 2);
			Vector3D orientVec = new Vector3D(Math.sin(tilt), Math.cos(tilt) * Math.cos(ang), Math.cos(tilt) * Math.sin(ang));
			ThreeDeeDisc dot = new ThreeDeeDisc(anchorPoint, 5, orientVec);
			// Each dot sits at (ext, 8·cos ang, 8·sin ang) relative to the shared anchor point.
			dot.setAY(Math.cos(ang) * spacerRad);
			dot.setAZ(Math.sin(ang) * spacerRad);
			dot.setAX(ext);
			dot.setColor(colr);
			
			addFgClip(dot);
			_dots.push(dot);
		}
		
		return;
	}
	
	public void customRender (ThreeDeeTransform trans)
	{
		int length = _dots.getLength();
		for (int n = 0; n < length; n++)
		{
			ThreeDeeDisc dot = _dots.get(n);
			// The dot is located before it is rendered, so it draws from its freshly projected
			// position.
			dot.customLocate(trans);
			dot.customRender(trans);
		}
	}
	
}
