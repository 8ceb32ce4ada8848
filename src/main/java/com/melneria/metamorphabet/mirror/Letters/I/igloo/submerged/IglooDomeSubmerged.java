/*
 * Variant of the simple dome whose sleeve is bisected, so it takes a surface height and a second,
 * anti color per brick. initializeIglooDomeSimple calls makeSleeve, so the override here makes
 * domeSleeve a ThreeDeeSleeveBisected. The casts in setAntiPalette and setSurfaceZ depend on that.
 * Per-side color setting through setColorToSideAndSegment does nothing.
 */
package com.melneria.metamorphabet.mirror.Letters.I.igloo.submerged;

import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.mirror.Letters.I.igloo.simple.IglooDomeSimple;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.threeDee.sleeve.ThreeDeeLooseShapeBisected;
import com.melneria.metamorphabet.mirror.shared.threeDee.sleeve.ThreeDeeSleeve;
import com.melneria.metamorphabet.mirror.shared.threeDee.sleeve.ThreeDeeSleeveBisected;
import com.melneria.metamorphabet.mirror.shared.threeDee.sleeve.ThreeDeeSleeveLattice;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class IglooDomeSubmerged extends IglooDomeSimple
{
	
	public IglooDomeSubmerged()
	{
	}
	
	public IglooDomeSubmerged(ThreeDeePoint aPoint, ThreeDeeSleeveLattice domeLattice)
	{
		if (getClass() == IglooDomeSubmerged.class)
		{
			initializeIglooDomeSubmerged(aPoint, domeLattice);
		}
	}
	protected void initializeIglooDomeSubmerged(ThreeDeePoint aPoint, ThreeDeeSleeveLattice domeLattice)
	{
		super.initializeIglooDomeSimple(aPoint, domeLattice);
	}
	
	public void setAntiPalette(Palette pal)
	{
		// Indices come from the same getColorIndexForBrick call as setIglooPalette, so for
		// palettes of equal length each brick's anti color sits at the same position as its normal
		// color.
		IntArray colors = getColorArrayFromPalette(pal);
		int numColors = colors.length;
		
		for (int n = 0; n < numSides; n += 1)
		{
			for (int p = 0; p < numSegs; p += 1)
			{
				ThreeDeeLooseShapeBisected side = (ThreeDeeLooseShapeBisected)domeSleeve.getSide(p, n);
				
				int i = getColorIndexForBrick(n, p, numColors);
				side.setAntiColor(colors.get(i));
			}
		}

	}
	
	public void setColorToSideAndSegment(int sideIndx, int segIndx, int colr)
	{//disable color setting
	}
	
	//overrides
	@Override
	protected ThreeDeeSleeve makeSleeve(ThreeDeeSleeveLattice lattice)
	{
		// Called from the dome initializer after initializeIglooSection, so anchorPoint is read
		// only after that call.
		return (ThreeDeeSleeve)new ThreeDeeSleeveBisected(anchorPoint, lattice, false);
	}
	
	/**
	 * Forwards the surface height to the bisected sleeve.
	 */
	public void setSurfaceZ(double surfaceZ)
	{
		((ThreeDeeSleeveBisected)domeSleeve).setSurfaceZ(surfaceZ);
	}

}
