/*
 * Builds an igloo entrance from two sleeves: an outer entry with an end cap, and an interior with
 * base and end caps. Named palette entries color them, and rendering adds a quarter turn about Y.
 * The outer sleeve either stays one part or, when rotation is allowed, has its sides moved into
 * this section, and their depths are refreshed after each render. The initializer must run before
 * setIglooPalette or customRender, since both read the sleeves and their caps.
 */
package com.melneria.metamorphabet.mirror.Letters.I.igloo.simple;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.MaskBridge;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.I.igloo.IglooSection;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.threeDee.sleeve.ThreeDeeSleeve;
import com.melneria.metamorphabet.mirror.shared.threeDee.sleeve.ThreeDeeSleeveLattice;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class IglooEntranceSimple extends IglooSection
{
	
	protected ThreeDeeSleeve entrySleeve;
	protected ThreeDeeSleeve entranceInterior;
	/**
	 * Kept from the initializer so customRender knows whether to refresh depths.
	 */
	private boolean _allowForRotation;
	
	public IglooEntranceSimple()
	{
	}
	
	public IglooEntranceSimple(ThreeDeePoint aPt, ThreeDeeSleeveLattice outerEntryLattice, ThreeDeeSleeveLattice innerEntryLattice, boolean allowForRotation)
	{
		if (getClass() == IglooEntranceSimple.class)
		{
			initializeIglooEntranceSimple(aPt, outerEntryLattice, innerEntryLattice, allowForRotation);
		}
	}
	
	protected void initializeIglooEntranceSimple(ThreeDeePoint aPt, ThreeDeeSleeveLattice outerEntryLattice, ThreeDeeSleeveLattice innerEntryLattice, boolean allowForRotation)
	{
		super.initializeIglooSection(aPt);
		
		entrySleeve = makeSleeve(outerEntryLattice);
		// The end cap must exist before setDepthHandler and setIglooPalette read
		// entrySleeve.endCap.
		entrySleeve.makeEndCap();
		
		_allowForRotation = allowForRotation;
		if (allowForRotation)
		{
			//detach sides from the sleeve if allowing for rotations
			CustomArray<ThreeDeeLooseShape> sides = entrySleeve.getAllSides();
			int sidesLen = sides.getLength();
			// Each side is removed from the sleeve and held by this section directly: the base cap
			// as a foreground clip, the rest as ordinary parts.
			for (int i = 0; i < sidesLen; i += 1)
			{
				ThreeDeeLooseShape side = sides.get(i);
				entrySleeve.removePart(side);
				if (side == entrySleeve.baseCap)
				{
					addFgClip(side);
				} else {
					addPart(side);
				}
			}
		} else {
			//add entry sleeve
			addPart(entrySleeve);
		}
		
		
		//add entrance interior
		entranceInterior = makeSleeve(innerEntryLattice);
		entranceInterior.makeBaseCap();
		entranceInterior.setSideFacing(-1);
		
		entranceInterior.makeEndCap();
		addFgClip(entranceInterior);
		entranceInterior.baseCap.sideFlip = 1;
		
		// The interior's texture is masked by its own end cap, so the end cap is made first.
		MaskBridge.setTextureMask(entranceInterior, entranceInterior.endCap);
		
		setDepthHandler(entrySleeve.endCap);
		
	}
	
	public void setIglooPalette(Palette pal)
	{
		entranceInterior.setColor(pal.getColor("inner"));
		entranceInterior.baseCap.setColor(pal.getColor("inside"));
		entrySleeve.setColor(pal.getColor("outer"));
		entrySleeve.endCap.setColor(pal.getColor("edge"));
		int floorColr = pal.getColor("floor");
		// The floor is the last side index in each segment; with 6 sides it is side 5 of every
		// segment.
		for (int p = 0; p < entranceInterior.numSegs; p += 1)
		{
			ThreeDeeLooseShape side = entranceInterior.getSide(p, entranceInterior.numSides - 1);
			side.setColor(floorColr);
		}
	}
	
	
	public void customRender(ThreeDeeTransform trans)
	{
		// Positions use the given transform, while rendering uses a clone with a quarter turn
		// (π/2) about Y inserted.
		ThreeDeeTransform entryTrans = trans.cloneThis();
		entryTrans.insertRotation(Globals.roteY(Math.PI / 2));
		
		entrySleeve.customLocate(trans);
		entrySleeve.customRender(entryTrans);
		
		entranceInterior.customLocate(trans);
		entranceInterior.customRender(entryTrans);
		
		// Only when the sides were detached at init.
		if (_allowForRotation)
		{
			updateDepths();
		}
		

	}

}
