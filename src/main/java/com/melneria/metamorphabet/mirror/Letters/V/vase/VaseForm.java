/*
 * Builds a vase body from a segmented sleeve with one segment per disc. onBezierUpdate reads a
 * profile path and places each segment: the point's x becomes its radius and its y its height,
 * plus a random x/y jitter. The jitter scales with variationProg and with easeOut of the segment's
 * fraction of the way up. setSectionColor uses the path stored by the last onBezierUpdate, so it
 * must come after that call.
 */
package com.melneria.metamorphabet.mirror.Letters.V.vase;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.threeDee.sleeve.ThreeDeeCurvableSleeveWithSegmentedColors;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.PointDistroHandler;

public class VaseForm extends ThreeDeePart {
	
	private static final double lipThickness = 13;
	
	private int NUM_DISCS;
	private ThreeDeeCurvableSleeveWithSegmentedColors _baseForm;
	private BezierPath _currBez;
	
	public VaseForm () {
	}
	  
	public VaseForm (ThreeDeePoint aPt, int numDiscs) {
		if (getClass() == VaseForm.class) {
			initializeVaseForm(aPt, numDiscs);
		}
	}
	/**
	 * NUM_DISCS fixes the number of sleeve segments; the profile path must give at least that many
	 * distro points.
	 */
	protected void initializeVaseForm (ThreeDeePoint aPt, int numDiscs) {
		super.initializeThreeDeePart(aPt);
		NUM_DISCS = numDiscs;
		_baseForm = new ThreeDeeCurvableSleeveWithSegmentedColors(anchorPoint, NUM_DISCS, true);
		addFgClip(_baseForm);
	}
	
	public void onBezierUpdate (BezierPath bez, double variationProg) {
		_currBez = bez;
		// Each segment's jitter is (random − 0.5) × variationProg × 0.5 × easeOut(n/NUM_DISCS), at
		// most a quarter of variationProg times the eased fraction in each axis.
		for (int n = 0; n < NUM_DISCS; n ++) {
			CGPoint pt = bez.getPointAtDistroIndex(n, true);
			_baseForm.setSegPos(n, ( Math.random() - 0.5 ) * variationProg * 0.5 * Curves.easeOut( (double)n / NUM_DISCS ), ( Math.random() - 0.5 ) * variationProg * 0.5 * Curves.easeOut ( (double)n / NUM_DISCS ), pt.y );
			// Every segment faces straight up the z axis, so only position and radius carry the
			// profile's shape.
			_baseForm.setSegOrient(n, Globals.axisZ( 1 ));
			_baseForm.setSegRad( n, pt.x );
		}
	}
	
	public void customRender (ThreeDeeTransform trans) {
		_baseForm.customLocate(trans);
		_baseForm.customRender(trans);
	}
	
	/**
	 * Colors segments iA up to iB−1; if source indices 2 and 3 map to 10 and 15, segments 10 to 14
	 * get the color.
	 */
	public void setSectionColor (int indx, int colr) {
		PointDistroHandler pd = _currBez.getPointDistroHandler();
		int iA = pd.getIndexForSourceIndex(indx);
		int iB = pd.getIndexForSourceIndex(indx + 1);
		// the last section wraps around to index 0, so run it to the end instead
		if (iB == 0) { iB = pd.numPoints; }
		for (int n = iA ; n < iB ; n ++) {
			_baseForm.setSegColor(n, colr);
		}
	}
	
	public void setCapColor (int colr) {
		_baseForm.setCapColor(colr);
	}
	public void setBaseColor (int colr) {
		_baseForm.setBaseColor(colr);
	}
	
	
}
