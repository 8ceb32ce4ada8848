/*
 * Builds an igloo dome from one sleeve made from a lattice, colors each brick from a palette, and
 * renders it. A subclass constructor skips the initializer here and runs its own, which must chain
 * to initializeIglooDomeSimple. That call creates the sleeve, copies its size and sets the depth
 * handler, all of which setIglooPalette and customRender need first.
 */
package com.melneria.metamorphabet.mirror.Letters.I.igloo.simple;

import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.I.igloo.IglooSection;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.threeDee.sleeve.ThreeDeeSleeve;
import com.melneria.metamorphabet.mirror.shared.threeDee.sleeve.ThreeDeeSleeveLattice;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class IglooDomeSimple extends IglooSection
{
	
	protected ThreeDeeSleeve domeSleeve;
	
	public IglooDomeSimple()
	{
	}
	public IglooDomeSimple(ThreeDeePoint aPt, ThreeDeeSleeveLattice domeLattice)
	{
		// The initializer runs only when this exact class is built, so a subclass chooses when it
		// runs.
		if (getClass() == IglooDomeSimple.class)
		{
			initializeIglooDomeSimple(aPt, domeLattice);
		}
	}
	protected void initializeIglooDomeSimple(ThreeDeePoint aPt, ThreeDeeSleeveLattice domeLattice)
	{
		super.initializeIglooSection(aPt);
		// makeSleeve is dispatched dynamically, so a subclass override decides the sleeve type.
		domeSleeve = makeSleeve(domeLattice);
		addPart(domeSleeve);
		numSides = domeSleeve.numSides;
		numSegs = domeSleeve.numSegs;

		setDepthHandler(domeSleeve);
	}
	
	public void setIglooPalette(Palette pal)
	{
		IntArray colors = getColorArrayFromPalette(pal);
		int numColors = colors.length;
		
		// Visits every side and segment pair once; with 8 sides and 5 segments that is 40 bricks.
		for (int n = 0; n < numSides; n += 1)
		{
			for (int p = 0; p < numSegs; p += 1)
			{
				ThreeDeeLooseShape side = domeSleeve.getSide(p, n);
				int i = getColorIndexForBrick(n, p, numColors);
				side.setColor(colors.get(i));
			}
		}

	}
	
	
	public void customRender(ThreeDeeTransform trans)
	{
		domeSleeve.customLocate(trans);
		domeSleeve.customRender(trans);
		
	}

}
