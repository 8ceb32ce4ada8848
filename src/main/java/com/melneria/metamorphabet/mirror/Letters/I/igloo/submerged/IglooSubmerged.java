/*
 * Variant of the simple igloo built from submerged dome and entrance parts. It adds an anti
 * palette and a surface height, both passed down to the two parts. The buildForms override runs
 * from initializeIglooSimple, so dome and entrance hold submerged types, which the casts in
 * setAntiPalette and setSurfaceZ require.
 */
package com.melneria.metamorphabet.mirror.Letters.I.igloo.submerged;

import com.melneria.metamorphabet.mirror.Letters.I.igloo.simple.IglooSimple;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class IglooSubmerged extends IglooSimple
{
	
	
	public IglooSubmerged()
	{
	}

	public IglooSubmerged(ThreeDeePoint aPoint)
	{
		if (getClass() == IglooSubmerged.class)
		{
			initializeIglooSubmerged(aPoint);
		}
	}
	protected void initializeIglooSubmerged(ThreeDeePoint aPoint)
	{
		super.initializeIglooSimple(aPoint);
	}
	
	@Override
	protected void buildForms()
	{
		dome = new IglooDomeSubmerged(anchorPoint, frame.domeLattice);
		addPart(dome);
		
		
		entrance = new IglooEntranceSubmerged(anchorPoint, frame.outerEntryLattice, frame.innerEntryLattice, false);
		addPart(entrance);
	}
	
	@Override
	public void setPalette(Palette pal)
	{
		// Normal colors go through the simple igloo as is.
		super.setPalette(pal);
	}
	
	/**
	 * Uses the same brick and entrance sub-palettes as setPalette.
	 */
	public void setAntiPalette(Palette pal)
	{
		((IglooDomeSubmerged)dome).setAntiPalette(pal.getPalette("brick"));
		((IglooEntranceSubmerged)entrance).setAntiPalette(pal.getPalette("entrance"));
		
	}
	
	public void setSurfaceZ(double surfaceZ)
	{
		((IglooDomeSubmerged)dome).setSurfaceZ(surfaceZ);
		((IglooEntranceSubmerged)entrance).setSurfaceZ(surfaceZ);
	}

}
