/*
 * Paints a hollow tube's disc segments in consecutive colour bands: addStripes splits the tube
 * length into equal fractions, and addStripe turns each pair of fractions into a range of segment
 * indices that it colours.
 */
package com.melneria.metamorphabet.mirror.Letters.S;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.threeDee.sleeve.ThreeDeeCurvableSleeveHollowTube;

public class ThreeDeeStripedTube extends ThreeDeeCurvableSleeveHollowTube {

	public ThreeDeeStripedTube() {}
	public ThreeDeeStripedTube(ThreeDeePoint aPt, int numDiscs, int numDiscPts) {
		// The class check runs initialisation only for this exact class, so subclasses must call
		// their own initialize method.
		if (getClass() == ThreeDeeStripedTube.class) {
			initializeThreeDeeStripedTube(aPt, numDiscs, numDiscPts);
		}
	}
	protected void initializeThreeDeeStripedTube(ThreeDeePoint aPt, int numDiscs, int numDiscPts) {
		super.initializeThreeDeeCurvableSleeveHollowTube(aPt, numDiscs, numDiscPts);
	}
	
	
	public void addStripes(int numStripes, int initStripeIndx, IntArray stripeColors) {
		for (int n = 0; n < numStripes; n++) {
			// Colours cycle through stripeColors starting at initStripeIndx, and the modulo wraps
			// back to the first colour.
			addStripe(n / (double)numStripes, (n + 1) / (double)numStripes, stripeColors.get((initStripeIndx + n) % stripeColors.length));
		}
	}
	
	
	private void addStripe(double initFrac, double endFrac, int colr) {
		// Rounding to hundredths before flooring keeps a product like 2.9999 from dropping a
		// segment. With 11 discs and 3 stripes, the first stripe covers segments 0 to 3 and the
		// second covers 3 to 6, so a shared boundary segment takes the later stripe's colour.
		int initSeg = Globals.floor( Globals.round( (_numDiscs - 1) * initFrac * 100) / 100);
		int endSeg = Globals.floor( Globals.round( (_numDiscs- 1) * endFrac * 100) / 100);
		for (int n = initSeg; n <= endSeg; n++) {
			setSegColor(n, colr);
		}
	}
	
	
	
}
