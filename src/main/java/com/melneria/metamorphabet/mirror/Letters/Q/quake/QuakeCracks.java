/*
 * Builds one QuakeCrack for each path in the "Q_quakeCracks" bezier group, all sharing this part's
 * anchor point and one colour. It then drives them as a set: setProg passes the same progress to
 * every crack, and customRender has each crack locate its points and draw. Each crack's activation
 * window depends on how far down its path starts. Later cracks therefore open over a window that
 * begins after and ends after an earlier one, all within overall progress 0 to 1.
 */
package com.melneria.metamorphabet.mirror.Letters.Q.quake;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.FloatPair;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class QuakeCracks extends ThreeDeePart {
	
	

	private CustomArray<QuakeCrack> _cracks;
	private BezierGroup _guideGroup;

	public QuakeCracks () {
		super ();
	}
	public QuakeCracks (ThreeDeePoint aPt, int colr) {
		super ();
		if (getClass () == QuakeCracks.class) {
			initializeQuakeCracks (aPt, colr);
		}
	}
	
	protected void initializeQuakeCracks (ThreeDeePoint aPt, int colr) {
		super.initializeThreeDeePart (aPt);
		_guideGroup = DataManager.getBezierGroup ("Q_quakeCracks");
		_cracks = new CustomArray<QuakeCrack> ();
		CustomArray<BezierPath> paths = _guideGroup.getPaths ();
		int count = paths.getLength ();
		BezierPath path;
		QuakeCrack newCrack;
		double yFrac, initThresh, endThresh;
		for (int n = 0; n < count; n++) {
			path = paths.get (n);
			// yFrac is the negated y of the path's first point divided by 400. A start at y = -200
			// gives 0.5, and so a window of 0.075 to 0.925. yFrac 0 gives 0 to 0.85, and yFrac 1
			// gives 0.15 to 1.
			yFrac = Globals.zeroToOne (-path.getPoint (0).y / 400);
			initThresh = Globals.blendFloats (0, .15, yFrac);
			endThresh = Globals.blendFloats (.85, 1, yFrac);
			newCrack = new QuakeCrack (anchorPoint, path, new FloatPair (initThresh, endThresh));
			_cracks.push (newCrack);
			newCrack.setColor (colr);
			// Each crack is registered as a foreground clip of this part.
			addFgClip (newCrack);
		}
	}
	public void setProg (double val) {
		int count = _cracks.getLength ();
		for (int n = 0; n < count; n++) {
			QuakeCrack crack = _cracks.get (n);
			crack.setProg (val);
		}
	}
	public void customRender (ThreeDeeTransform trans) {
		int count = _cracks.getLength ();
		for (int n = 0; n < count; n++) {
			QuakeCrack crack = _cracks.get (n);
			crack.updateRender (trans);
		}
	}

}
