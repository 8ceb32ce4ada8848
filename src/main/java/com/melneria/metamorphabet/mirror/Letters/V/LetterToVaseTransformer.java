/*
 * Morphs the flat letter outline into the vase outline for the V intro animation. A blended bezier
 * path between the two outlines is shared by two halves with side factors 1 and -1, both added as
 * child parts. setProg pushes the blended path, progress and colours into each half, and
 * customRender locates and renders each half against the given transform, so setProg should run
 * before each render.
 */
package com.melneria.metamorphabet.mirror.Letters.V;

import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierPathBlended;

public class LetterToVaseTransformer extends ThreeDeePart {
	
	private int _outerColor;
	private int _innerColor;
	private int _rimColor;
	private int _edgeColor;
	
	private BezierPathBlended blendedPath;
	
	CustomArray<LetterToVaseTransformerHalf> halves;
	

	public LetterToVaseTransformer () {
	}
	public LetterToVaseTransformer (ThreeDeePoint aPt, BezierPath initLetterPath, BezierPath endLetterPath, double letterThickness, int letterSideColr, int letterFaceColr, int rimColr, int innerColr) {
		// The initializer runs only for this exact class, leaving subclasses to call it
		// themselves.
		if (getClass() == LetterToVaseTransformer.class) {
			initializeLetterToVaseTransformer(aPt, initLetterPath, endLetterPath, letterThickness, letterSideColr, letterFaceColr, rimColr, innerColr);
		}
	}
	protected void initializeLetterToVaseTransformer (ThreeDeePoint aPt, BezierPath initLetterPath, BezierPath endLetterPath, double letterThickness, int letterSideColr, int letterFaceColr, int rimColr, int innerColr) {
		super.initializeThreeDeePart(aPt);
		
		// The letter's side colour becomes the outer colour and its face colour becomes the edge
		// colour.
		_outerColor = letterSideColr;
		_innerColor = innerColr;
		_rimColor = rimColr;
		_edgeColor = letterFaceColr;
		blendedPath = new BezierPathBlended(initLetterPath, endLetterPath);
		halves = new CustomArray<LetterToVaseTransformerHalf>(new LetterToVaseTransformerHalf[] {
			new LetterToVaseTransformerHalf(anchorPoint, letterThickness, 1),
			new LetterToVaseTransformerHalf(anchorPoint, letterThickness, -1)
		});
		int halfCount = halves.getLength();
		for (int i = 0; i < halfCount; i++) {
			LetterToVaseTransformerHalf half = halves.get(i);
			addPart(half);
		}
		
		
	}
	public void setProg (double prog) {
		blendedPath.setProg(prog);
		int halfCount = halves.getLength();
		for (int i = 0; i < halfCount; i++) {
			LetterToVaseTransformerHalf half = halves.get(i);
			half.updatePath(blendedPath);
			half.setProg(prog);
			// The inner colour starts equal to the outer (letter side) colour at prog 0 and
			// reaches the vase inner colour at prog 1.
			half.setColors(_rimColor, _outerColor, ColorTools.blend(_outerColor, _innerColor, prog), _edgeColor);
		}
	}
	/**
	 * Each half is located here as well as rendered, so the halves follow the transform even
	 * without a separate locate pass.
	 */
	public void customRender (ThreeDeeTransform trans) {
		int halfCount = halves.getLength();
		for (int i = 0; i < halfCount; i++) {
			LetterToVaseTransformerHalf half = halves.get(i);
			half.customLocate(trans);
			half.updateRender(trans);
		}
	}
	@Override
	public void setVisible (boolean visibility) {
		super.setVisible(visibility);
	}
	

}
