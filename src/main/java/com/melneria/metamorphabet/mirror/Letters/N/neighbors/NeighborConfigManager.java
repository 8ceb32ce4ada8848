/*
 * Hands out and takes back colour and hair-type combinations for figures.
 * initializeNeighborConfigManager fills three colour pools from the "skin", "hair" and "body"
 * sub-palettes and a hair-type pool in which some values repeat. checkOut removes a random hair
 * type and a random colour triple and applies them to a NeighborSlot. checkIn pushes that slot's
 * values back so they can be handed out again.
 */
package com.melneria.metamorphabet.mirror.Letters.N.neighbors;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class NeighborConfigManager {
	IntArray skinColors;
	IntArray hairColors;
	IntArray bodyColors;
	IntArray hairTypes;
	
	public NeighborConfigManager(){}
	
	protected void initializeNeighborConfigManager (Palette pal) {
		skinColors = pal.getPalette("skin").getAllColorsWithin();
		hairColors = pal.getPalette("hair").getAllColorsWithin();
		bodyColors = pal.getPalette("body").getAllColorsWithin();
		hairTypes = new IntArray(0,0,2,2,3,3,4,4,4);
	}
	
	public NeighborConfigManager (Palette pal) {
		// Initialization runs only for this exact class, so a subclass must call
		// initializeNeighborConfigManager itself.
		if (getClass() == NeighborConfigManager.class) {
			initializeNeighborConfigManager(pal);
		}
	}
	
	public void checkIn (NeighborSlot member) {
		skinColors.push(member.getSkinColor());
		hairColors.push(member.getHairColor());
		bodyColors.push(member.getBodyColor());
		hairTypes.push(member.getHairType());
	}
	public void checkOut (NeighborSlot member) {
		// Hair type is drawn on its own index, so any hair type can pair with any colour triple.
		int hairIndx = Globals.floor(Math.random() * hairTypes.length);
		int hairType = hairTypes.get(hairIndx);
		hairTypes.splice(hairIndx, 1);
		member.setHairType(hairType);
		// One index is used for all three colour pools, so skin, hair and body colours that
		// entered together leave together. This holds only while the pools stay the same length,
		// which checkIn keeps by pushing one value onto each.
		int indx = Globals.floor(Math.random() * skinColors.length);
		int skinColor = removeEntry(skinColors,indx);
		int hairColor = removeEntry(hairColors,indx);
		int bodyColor = removeEntry(bodyColors,indx);
		member.setColors(skinColor, hairColor, bodyColor);
	}
	private int removeEntry (IntArray colorArr, int indx) {
		int val = colorArr.get(indx);
		colorArr.splice(indx,1);
		return val;
	}
}
