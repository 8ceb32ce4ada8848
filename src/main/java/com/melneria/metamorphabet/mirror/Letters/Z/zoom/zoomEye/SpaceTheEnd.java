/*
 * Builds the letters T, H, E, E, N, D as 3D letters and animates them. Each letter slides in along
 * its own bezier intro path, on a staggered schedule, and is then stepped, located and rendered
 * every frame. Letters are kept in a keyed hash for lookup and in a sequence array that sets both
 * intro timing and iteration order. While any letter is active, their faces are drawn into a shape
 * that is set as a texture mask on the shadow sprite. Each letter's Invoker calls onLetterOutro,
 * which moves that letter from the front layer to the outro layer.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zoom.zoomEye;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.MaskBridge;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.TypedHash;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class SpaceTheEnd extends ThreeDeePart {

	private ProgCounter _introCounter;
	private TypedHash<ZoomLetter> _letters;
	private CustomArray<ZoomLetter> _lettersInSequence;

	private BezierGroup _endLetterPaths;
	
	private Palette _letterPalette;
	
	private double _letterScale;
	private double _xTracker;
	private double _xSpread;
	
	private ThreeDeePoint _shadowPlanePoint;
	
	private boolean boundsUpdated;
	
	private int fadeColor;
	
	private Sprite foreLayer;
	private Sprite outroLayer;
	
	private Shape _maskedShadowShape;
	private Sprite _shadowMask;
	
	private boolean _isMasking;
	
	public SpaceTheEnd() { super(); }
	public SpaceTheEnd(ThreeDeePoint aPt, Palette pal, int fadeColr) {
	if (getClass() == SpaceTheEnd.class) {
	initializeSpaceTheEnd(aPt, pal, fadeColr);
	}
}

  protected void initializeSpaceTheEnd(ThreeDeePoint aPt, Palette pal, int fadeColr){ super.initializeThreeDeePart(aPt);
		_letterPalette = pal;
		fadeColor = fadeColr;
		
		_letters = new TypedHash<ZoomLetter>();
		_lettersInSequence = new CustomArray<ZoomLetter>();
		
		_endLetterPaths = DataManager.getBezierGroup("Zoom_endLetterPaths");
		
		// Scale by device: 1.45 on classic-size phones, 1.5 on other phones and pods, and 1.25
		// elsewhere.
		_letterScale = (Globals.isPhoneOrPod) ? ((Globals.isClassicPhoneSize) ? 1.45 : 1.5) : 1.25;
		// Start x for the running layout cursor. At scale 1.25 it begins at -253.125; each letter
		// adds 0.8 × 1.25 × its gap, and the gaps total 515, so D lands at 261.875.
		_xTracker = -202.5 * _letterScale;
		_xSpread = .8 * _letterScale;
		
		// The intro runs over 240 counter steps.
		_introCounter = new ProgCounter(240);
		
		foreLayer = new Sprite();
		outroLayer = new Sprite();
		// outroLayer is added first, so letters moved there by onLetterOutro sit under the ones
		// still in foreLayer.
		addChild(outroLayer);
		addChild(foreLayer);
		
		int outroDefault = 1200;
		// Arguments are the letter glyph, the intro path name, the palette key, the side (±1), the
		// x gap from the previous letter, the oscillation value and the outro pause. The pauses
		// are staggered 15 apart.
		addLetter("T", "T", "a", 1, 0, 0, outroDefault);
		addLetter("H", "H", "b", 1, 105, .3, outroDefault + 15);
		addLetter("E", "E_0", "c", 1, 95, .7, outroDefault + 30);
		addLetter("E", "E_1", "d", -1, 120, 1.1, outroDefault + 45);
		addLetter("N", "N", "e", -1, 90, 1.5, outroDefault + 60);
		addLetter("D", "D", "f", -1, 105, 1.9, outroDefault + 75);
		
		addToStage("T");
		addToStage("H");
		addToStage("E_0");
		addToStage("E_1");
		addToStage("N");
		addToStage("D");
		
		// This order, not left-to-right, decides which letter starts its intro first: E_0 leads
		// and D comes last.
		addIntroSequence("E_0");
		addIntroSequence("E_1");
		addIntroSequence("H");
		addIntroSequence("N");
		addIntroSequence("T");
		addIntroSequence("D");
		
		_maskedShadowShape = new Shape();
		_shadowMask = new Sprite();
		_isMasking = false;
		
		// Shadow plane point offset from the anchor; its depth, refreshed each frame by locate, is
		// what getShadowPlaneDepth returns.
		_shadowPlanePoint = new ThreeDeePoint(anchorPoint, 0, -17.5);
	}
	
	public void onLetterOutro(ZoomLetter letter) {
		foreLayer.removeChild(letter);
		outroLayer.addChild(letter);
	}
	
	private void addToStage(String s) {
		DisplayObject obj = _letters.getObject(s);
		foreLayer.addChild(obj);
	}
	private void addIntroSequence(String s) {
		// Requires the key to have been registered by addLetter first.
		_lettersInSequence.push(_letters.getObject(s));
	}
	
	private ZoomLetter addLetter(String key, String introPathName, String palKey, int side, double xVal, double oscVal, int outroPause) {
		BezierPath introPath = _endLetterPaths.getPath(introPathName);
		Palette pal = _letterPalette.getPalette(palKey);
		ZoomLetter letter = new ZoomLetter(key, introPath, side, _letterScale, anchorPoint, 0, pal.getColor("face"),
		pal.getColor("side"), fadeColor, oscVal, new Invoker(this, "onLetterOutro", false, 1), outroPause);
		// The cursor moves before setCoords, so xVal is the spacing from the previous letter
		// rather than an absolute position.
		_xTracker += (_xSpread * xVal);
		letter.setCoords(_xTracker, 0, 0);
		// Keyed by intro path name, not glyph, so the two E letters stay distinct.
		_letters.addObject(introPathName, letter);
		return letter;
	}
	
	public void stepAndRender() {
		_introCounter.step();
		int sequenceLength = _lettersInSequence.getLength();
		
		if (!_introCounter.getIsComplete()) {
			double totalProg  = _introCounter.getProg();
			double progLength = .75;
			// stagger each letter's intro across the overall intro progress
			for (int n = 0; n < sequenceLength; n++) {
				ZoomLetter letter = _lettersInSequence.get(n);
				// With 6 letters, the start of letter n's window is n/5 × 0.25, giving 0, 0.05 …
				// 0.25. Each window spans 0.75, so the last one ends exactly at overall progress
				// 1.
				double initProg = (double)n / (sequenceLength - 1) * (1 - progLength);
				double progSlice = Globals.sliceFloat(initProg, initProg + progLength, totalProg);
				letter.stepIntro(progSlice);
			}
		}
		
		Graphics maskedGraphics = _maskedShadowShape.graphics;
		// Masking follows whether any letter is active, and is re-evaluated every frame.
		boolean isMasking = anyLettersPresent();
		setMaskState(isMasking);
		
		// The shadow graphics are cleared once, then each letter appends its face below.
		if (isMasking) { maskedGraphics.clear(); }
		for (int n = 0; n < sequenceLength; n++) {
			ZoomLetter letter = _lettersInSequence.get(n);
			letter.step();
			letter.locate();
			letter.customRender(ThreeDeeTransform.nullTransform);
			if (isMasking) { letter.renderFaceToShadowGraphics(maskedGraphics); }
		}
		_shadowPlanePoint.locate();
		
		// Marks the visual bounds as stale, so the next checkBoundsHit recomputes them once for
		// this frame.
		boundsUpdated = false;
	}
	
	private void setMaskState(boolean isMasking) {
		if (_isMasking != isMasking) {
			_isMasking = isMasking;
			if (_isMasking) {
				addChild(_maskedShadowShape);
				addChild(_shadowMask);
				MaskBridge.setTextureMask(_maskedShadowShape, _shadowMask);
			} else {
				// Each child is removed only if it is attached, so the removal does not depend on
				// how the shapes were attached.
				if (_maskedShadowShape.getParent() != null) {
					removeChild(_maskedShadowShape);
				}
				if (_shadowMask.getParent() != null) {
					removeChild(_shadowMask);
				}
				MaskBridge.clearMask(_maskedShadowShape);
			}
		}
	}
	
	public boolean anyLettersPresent() {
		int length = _lettersInSequence.getLength();
		for (int i = 0; i < length; i++) {
			ZoomLetter letter = _lettersInSequence.get(i);
			if (letter.isActive()) return true;
		}
		return false;
	}
	
	public boolean checkBoundsHit(Bounds bnds) {
		// Bounds are updated lazily, at most once between stepAndRender calls.
		if (!boundsUpdated) {
			int length = _lettersInSequence.getLength();
			for (int i = 0; i < length; i++) {
				ZoomLetter letter = _lettersInSequence.get(i);
				letter.updateVizBounds();
			}
			boundsUpdated = true;
		}
		
		int length = _lettersInSequence.getLength();
		for (int i = 0; i < length; i++) {
			ZoomLetter letter = _lettersInSequence.get(i);
			if (letter.getVizBounds().doesOverlap(bnds)) {
				return true;
			}
		}
		return false;
	}
	
	public Sprite getShadowMask() {
		return _shadowMask;
	}
	
	public double getShadowPlaneDepth() {
		return _shadowPlanePoint.depth;
	}
	
	public void setTouchActive(boolean boo) {
		int length = _lettersInSequence.getLength();
		for (int i = 0; i < length; i++) {
			ZoomLetter letter = _lettersInSequence.get(i);
			letter.setTouchActive(boo);
		}
	}
	
	
	public void setFinalStacking() {
		addToStage("T");
		addToStage("D");
		addToStage("H");
		addToStage("N");
		addToStage("E_0");
		addToStage("E_1");
	}
	
	/**
	 * Sums each letter's releaseCount across all letters in the sequence.
	 */
	public int numLettersReleased() {
		int rlsCount = 0;
		int length = _lettersInSequence.getLength();
		for (int i = 0; i < length; i++) {
			ZoomLetter letter = _lettersInSequence.get(i);
			rlsCount += letter.releaseCount;
		}
		return rlsCount;
	}
	
	public boolean getIsMasking() { return _isMasking; }
}
