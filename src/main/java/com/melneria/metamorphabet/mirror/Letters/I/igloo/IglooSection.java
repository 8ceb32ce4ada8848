/*
 * Base part for igloo sections with shared helpers: it turns a palette into a list of colors,
 * picks a brick's color index from its side and row, and builds a sleeve around this part's anchor
 * point from a lattice. numSegs must be set before getColorIndexForBrick is called.
 */
package com.melneria.metamorphabet.mirror.Letters.I.igloo;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.threeDee.sleeve.ThreeDeeSleeve;
import com.melneria.metamorphabet.mirror.shared.threeDee.sleeve.ThreeDeeSleeveLattice;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class IglooSection extends ThreeDeePart {

	//references
	public int numSides;
	public int numSegs;

	
	//construction
	public IglooSection() { }
	public IglooSection(ThreeDeePoint aPt) {
		if (getClass() == IglooSection.class) {
			initializeIglooSection(aPt);
		}
	}
	protected void initializeIglooSection(ThreeDeePoint aPt) {
		super.initializeThreeDeePart(aPt);

	}
	
	//support
	
	protected IntArray getColorArrayFromPalette(Palette pal) {
		// The colors come out in the order of the palette's paths, one for each path.
		CustomArray allPaths = pal.getAllPathsWithin();
		IntArray colors = new IntArray();
		String path;
		int pathCount = allPaths.getLength();
		for (int i = 0; i < pathCount; i ++) {
			path = (String)(allPaths.get(i));
			colors.push(pal.getColor(path));
		}
		return colors;
	}
	protected int getColorIndexForBrick(int side, int seg, int numColors) {
		// color bands widen toward the top rows
		double q = numSegs - 1 - seg;
		// q is 0 on the top row, where dividing by 100 keeps the quotient at 0 for fewer than 100
		// sides; q = 1 divides by 4 and lower rows divide by 2, and adding seg shifts each row.
		// With numSegs 6, seg 4, side 7 and numColors 3: floor(11/4) + 4 = 6, and 6 % 3 = 0.
		// numColors must be positive.
		int colrIndex = (Globals.floor((side + seg) / (q == 0 ? 100.0 : (q == 1 ? 4 : 2))) + seg) % numColors;
		return colrIndex;
	}
	protected ThreeDeeSleeve makeSleeve(ThreeDeeSleeveLattice lattice) {
		return new ThreeDeeSleeve(anchorPoint, lattice, false);
	}
		
}
