/*
 * Builds the five animal heads that sit on the hand, each with its own scale, the shared animal
 * palette, the hand, and three bezier groups loaded by name for the rest, retracted and animated
 * shapes, followed by angle and size values. The integer after the two angles runs 0 to 4 in the
 * same order as the returned array. That order, hare, horse, hen, hog, hound, must match the label
 * list in $_H, which looks up a head's label by its array index.
 */
package com.melneria.metamorphabet.mirror.Letters.H;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.mirror.Letters.H.hand.Hand;
import com.melneria.metamorphabet.mirror.Letters.H.heads.AnimalHead;
import com.melneria.metamorphabet.mirror.Letters.H.heads.HareHead;
import com.melneria.metamorphabet.mirror.Letters.H.heads.HenHead;
import com.melneria.metamorphabet.mirror.Letters.H.heads.HogHead;
import com.melneria.metamorphabet.mirror.Letters.H.heads.HorseHead;
import com.melneria.metamorphabet.mirror.Letters.H.heads.HoundHead;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class util_H {
	
	public static CustomArray<AnimalHead> makeAnimalHeads(Palette animalPalette, Hand hand) {
		HareHead hareHead = new HareHead(1.0, animalPalette, hand, DataManager.getBezierGroup("H_hare"), DataManager.getBezierGroup("H_hare_retracted"), DataManager.getBezierGroup("H_hare_animated"), 1.0134169850289656, -Math.PI / 4, 0, 0.95, 0.2, 0.25);
		HorseHead horseHead = new HorseHead(0.85, animalPalette, hand, DataManager.getBezierGroup("H_horse"), DataManager.getBezierGroup("H_horse_retracted"), DataManager.getBezierGroup("H_horse_animated"), Math.PI / 2, -Math.PI / 4, 1, 0.95, 0.2, 0.25);
		HenHead henHead = new HenHead(0.85, animalPalette, hand, DataManager.getBezierGroup("H_hen"), DataManager.getBezierGroup("H_hen_retracted"), DataManager.getBezierGroup("H_hen_animated"), 1.0367255756846319, -Math.PI / 20, 2, 0.95, 0.2, 0.25);
		HogHead hogHead = new HogHead(0.55, animalPalette, hand, DataManager.getBezierGroup("H_hog"), DataManager.getBezierGroup("H_hog_retracted"), DataManager.getBezierGroup("H_hog_animated"), 1.413716694115407, Math.PI / 8, 3, 0.98, 0.25, 0.2);
		HoundHead houndHead = new HoundHead(0.45, animalPalette, hand, DataManager.getBezierGroup("H_hound"), DataManager.getBezierGroup("H_hound_retracted"), DataManager.getBezierGroup("H_hound_animated"), 2.356194490192345, Math.PI / 8, 4, 1.1, 0.19, 0.28);
		return new CustomArray<AnimalHead>(new AnimalHead[]{hareHead, horseHead, henHead, hogHead, houndHead});
	}
	
}
