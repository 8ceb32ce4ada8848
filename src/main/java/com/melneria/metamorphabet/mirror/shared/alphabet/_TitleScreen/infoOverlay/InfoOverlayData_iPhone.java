/*
 * Supplies the phone layout of the info overlay in the same format as the non-phone table. It uses
 * larger sizes and rows about 53.6 apart, has no spacers, and starts with the small header, which
 * InfoLayer pulls inward on classic-size phones.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay;

import com.melneria.metamorphabet.custom.CustomArray;

public class InfoOverlayData_iPhone {

	public InfoOverlayData_iPhone() {
		if (getClass() == InfoOverlayData_iPhone.class) {
			initializeInfoOverlayData_iPhone();
		}
	}
	protected void initializeInfoOverlayData_iPhone() {
		
	}

	public static CustomArray<InfoUnit> getElements() {
		// Unlike the non-phone table, each entry builds its own link list, and the header's list
		// is empty.
		return new CustomArray<InfoUnit>(new InfoUnit[] {
			new InfoUnit("melneriaPresents_small", -277.3, -230.25, 318.25, 30.95, new CustomArray<InfoUnitLink>(new InfoUnitLink[] {
			})),
			new InfoUnit("robin", 0.3, -29.75, 339.45, 34.45, new CustomArray<InfoUnitLink>(new InfoUnitLink[] {
				new InfoUnitLink("robin", -12.674560546875, -17.047283935546876, 182.32355346679688, 24.461901855468746)
			})),
			new InfoUnit("casey", 0.3, 23.85, 279.95, 34.7, new CustomArray<InfoUnitLink>(new InfoUnitLink[] {
				new InfoUnitLink("casey", -13.9420166015625, -17.047283935546876, 155.77034912109374, 34.7282958984375)
			})),
			new InfoUnit("morgan", 0.8, 77.6, 440.4, 34.35, new CustomArray<InfoUnitLink>(new InfoUnitLink[] {
				new InfoUnitLink("morgan", 53.613391113281246, -16.85716552734375, 166.0367431640625, 34.28468627929688)
			})),
			new InfoUnit("freeSound", 0.25, 131.25, 645.1, 34.45, new CustomArray<InfoUnitLink>(new InfoUnitLink[] {
				new InfoUnitLink("freesound", 37.706817626953125, -16.920538330078124, 141.76495971679688, 24.46190185546875),
				new InfoUnitLink("soundcredits", -240.30966796875, -16.793792724609375, 96.64352416992188, 24.71539306640625)
			})),
			new InfoUnit("moreGames", 0.25, 185, 334.95, 35.9, new CustomArray<InfoUnitLink>(new InfoUnitLink[] {
				new InfoUnitLink("moregames", -167.49431762695312, -17.554266357421874, 334.9252624511719, 35.932379150390624)
			}))
		});
	}
}
