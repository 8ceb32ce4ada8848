/*
 * Supplies the non-phone info overlay layout as a new list of InfoUnit sprites on each call. Each
 * entry gives a symbol name and the image's x, y, width and height, plus link hit boxes positioned
 * relative to that image.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay;

import com.melneria.metamorphabet.custom.CustomArray;

public class InfoOverlayData {

	public InfoOverlayData() {
		if (getClass() == InfoOverlayData.class) {
			initializeInfoOverlayData();
		}
	}
	protected void initializeInfoOverlayData() {
		
	}

	/**
	 * One empty link list is shared by the header and the four spacers. InfoUnit only iterates it,
	 * so none of these entries gets any links.
	 */
	public static CustomArray<InfoUnit> getElements() {
		CustomArray<InfoUnitLink> nullLinks = new CustomArray<InfoUnitLink>();
		// A link's box is offset from its unit's image position. The first link at (-11.38,
		// -15.52) in a unit at (0.25, 0.8) lands at about (-11.13, -14.72). The spacers' y values
		// fall between the text rows, 69.7 apart.
		return new CustomArray<InfoUnit>(new InfoUnit[] {
			new InfoUnit("melneriaPresents", -238.1, -205.25, 318.25, 127.20, nullLinks),
			new InfoUnit("robin", 0.25, 0.8, 307.90, 31.3, new CustomArray<InfoUnitLink>(new InfoUnitLink[] {
				new InfoUnitLink("robin", -11.381011962890625, -15.519561767578125, 165.31207275390625, 22.187225341796875)
			})),
			new InfoUnit("casey", 0.25, 70.35, 253.9, 31.5, new CustomArray<InfoUnitLink>(new InfoUnitLink[] {
				new InfoUnitLink("casey", -12.64556884765625, -15.462081909179688, 141.3429718017578, 31.49896240234375)
			})),
			new InfoUnit("morgan", 0.65, 140.15, 399.45, 31.2, new CustomArray<InfoUnitLink>(new InfoUnitLink[] {
				new InfoUnitLink("morgan", 48.68544006347656, -15.347122192382812, 150.59722900390625, 31.211563110351562)
			})),
			new InfoUnit("freeSound", 0.20, 209.8, 585.1, 31.2, new CustomArray<InfoUnitLink>(new InfoUnitLink[] {
				new InfoUnitLink("freesound", 34.20051574707031, -15.347122192382812, 128.63992309570312, 22.187225341796875),
				new InfoUnitLink("soundcredits", -217.963623046875, -15.232162475585938, 87.71426391601562, 22.417144775390625)
			})),
			new InfoUnit("moreGames", 0.20, 279.45, 303.75, 32.5, new CustomArray<InfoUnitLink>(new InfoUnitLink[] {
				new InfoUnitLink("moregames", -151.86178588867188, -15.921920776367188, 303.72357177734375, 32.47611999511719)
			})),
			new InfoUnit("spacer", 0.0, 33.9, 24.95, 11.25, nullLinks),
			new InfoUnit("spacer", 0.0, 103.6, 24.95, 11.25, nullLinks),
			new InfoUnit("spacer", 0.0, 173.3, 24.95, 11.25, nullLinks),
			new InfoUnit("spacer", 0.0, 243.0, 24.95, 11.25, nullLinks)
		});
	}
}
