/*
 * Variant of the simple entrance that builds both its sleeves as bisected sleeves, so they take a
 * surface height and a second set of anti colors. initializeIglooEntranceSimple picks up the
 * makeSleeve override for the outer and inner sleeves alike, which is what makes the casts in
 * setSurfaceZ and setAntiPalette hold. setAntiPalette reads the same five palette keys as
 * setIglooPalette.
 */
package com.melneria.metamorphabet.mirror.Letters.I.igloo.submerged;

import com.melneria.metamorphabet.mirror.Letters.I.igloo.simple.IglooEntranceSimple;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.threeDee.sleeve.ThreeDeeLooseShapeBisected;
import com.melneria.metamorphabet.mirror.shared.threeDee.sleeve.ThreeDeeSleeve;
import com.melneria.metamorphabet.mirror.shared.threeDee.sleeve.ThreeDeeSleeveBisected;
import com.melneria.metamorphabet.mirror.shared.threeDee.sleeve.ThreeDeeSleeveLattice;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class IglooEntranceSubmerged extends IglooEntranceSimple
{
	
	public IglooEntranceSubmerged()
	{
	}

	public IglooEntranceSubmerged(ThreeDeePoint anchorPoint, ThreeDeeSleeveLattice outerEntryLattice, ThreeDeeSleeveLattice innerEntryLattice, boolean allowForRotation)
	{
		if (getClass() == IglooEntranceSubmerged.class)
		{
			initializeIglooEntranceSubmerged(anchorPoint, outerEntryLattice, innerEntryLattice, allowForRotation);
		}
	}
	protected void initializeIglooEntranceSubmerged(ThreeDeePoint anchorPoint, ThreeDeeSleeveLattice outerEntryLattice, ThreeDeeSleeveLattice innerEntryLattice, boolean allowForRotation)
	{
		super.initializeIglooEntranceSimple(anchorPoint, outerEntryLattice, innerEntryLattice, allowForRotation);
	}
	
	//overrides
	@Override
	protected ThreeDeeSleeve makeSleeve(ThreeDeeSleeveLattice lattice)
	{
		return (ThreeDeeSleeve)new ThreeDeeSleeveBisected(anchorPoint, lattice, false);
	}
	
	/**
	 * Both sleeves are given the same height.
	 */
	public void setSurfaceZ(double surfaceZ)
	{
		((ThreeDeeSleeveBisected)entrySleeve).setSurfaceZ(surfaceZ);
		((ThreeDeeSleeveBisected)entranceInterior).setSurfaceZ(surfaceZ);
	}
	
	/**
	 * Whole-sleeve anti colors are set first, then the caps and floor sides, in the same order as
	 * setIglooPalette.
	 */
	public void setAntiPalette(Palette antiPal)
	{
		((ThreeDeeSleeveBisected)entranceInterior).setAntiColor(antiPal.getColor("inner"));
		((ThreeDeeLooseShapeBisected)entranceInterior.baseCap).setAntiColor(antiPal.getColor("inside"));
		((ThreeDeeSleeveBisected)entrySleeve).setAntiColor(antiPal.getColor("outer"));
		
		((ThreeDeeLooseShapeBisected)entrySleeve.endCap).setAntiColor(antiPal.getColor("edge"));
		int floorColr = antiPal.getColor("floor");
		// As in the normal palette, the floor is the last side of each interior segment.
		for (int p = 0; p < entranceInterior.numSegs; p += 1)
		{
			ThreeDeeLooseShapeBisected side = (ThreeDeeLooseShapeBisected)entranceInterior.getSide(p, entranceInterior.numSides - 1);
			side.setAntiColor(floorColr);
		}
		
	}

}
