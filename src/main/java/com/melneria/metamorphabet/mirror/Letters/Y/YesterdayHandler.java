/*
 * Builds and animates a mirror scene: a frame whose inner container holds clouds, a shadow,
 * pebbles and a letter clone that morphs through a sequence of three bezier shapes. The first
 * touch starts a 60-step shape change in step(), during which the letter shrinks, lifts along z
 * and its shadow fades in. Later touches queue a 16-step knock that briefly pushes and enlarges
 * the letter. updateRender places the mirror anchor with the given transform and every other part
 * with a copy rotated by the intro progress. The palette, intro and outro setters tint the parts
 * from color entries that are read once from a blended palette.
 */
package com.melneria.metamorphabet.mirror.Letters.Y;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.Y.yesterday.LetterClone;
import com.melneria.metamorphabet.mirror.Letters.Y.yesterday.MirrorFrame;
import com.melneria.metamorphabet.mirror.Letters.Y.yesterday.MirrorShadow;
import com.melneria.metamorphabet.mirror.Letters.Y.yesterday.YesterdayPebbles;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.FloatPair;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.PointDistroHandler;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierGroupSequence;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.palette.PaletteBlended;
import com.melneria.metamorphabet.mirror.util.palette.PaletteColorEntry;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class YesterdayHandler extends ThreeDeePart {
	
	/**
	 * Height along z that the letter reaches at full change progress: 140 on phone or pod, 100
	 * otherwise.
	 */
	private double LETTER_LIFT_Y;
	
	/**
	 * Set by every touch and never cleared in this class.
	 */
	public boolean hasBeenClicked;
	
	private int _bgColor;
	private PaletteColorEntry _bgColorEntry;
	private PaletteColorEntry _cloudColorEntry;
	private PaletteColorEntry _pebbleColorEntry;
	private PaletteColorEntry _shadowColorEntry;
	private PaletteColorEntry _letterSideColorEntry;
	private PaletteColorEntry _letterFaceColorEntry;
	
	private ThreeDeePoint _mirrorAnchor;
	private ThreeDeePoint _letterAnchor;

	private YesterdayClouds _clouds;
	
	LetterClone _mirrorLetter;
	
	private MirrorFrame _mirrorFrame;
	private MirrorShadow _mirrorShadow;
	private YesterdayPebbles _pebbles;
	
	private FloatPair _thickness;
	private double _initAngleZ;
	
	/**
	 * Once true, every later touch knocks instead of starting the transformation.
	 */
	private boolean _firstClick;
	
	/**
	 * Never assigned before setIntroProg, so it starts at 0, which gives the full quarter-turn
	 * offset in updateRender.
	 */
	private double _introProg;
	
	// shape transformation and knock animation
	private ProgCounter _changeCounter;
	private double _changeProg;
	private boolean _isChanging;
	private ProgCounter _knockCounter;
	private boolean _knockFlag;
	private BezierGroupSequence _currGroup;
	private TouchHandler _touchHandler;
	private int _outerBgColr;
	private PaletteBlended _blendedPalette;
	
	
	public YesterdayHandler () {}

	public YesterdayHandler(ThreeDeePoint aPt, BezierGroup initGroup, BezierGroup midGroup, BezierGroup endGroup, double initThick, double endThick, double initAngleZ, Palette initPal, Palette endPal, int outerBgColr) {
		// The initializer runs only for exactly this class, so a subclass constructor must call
		// initializeYesterdayHandler itself.
		if (getClass() == YesterdayHandler.class) {
			initializeYesterdayHandler(aPt, initGroup, midGroup, endGroup, initThick, endThick, initAngleZ, initPal, endPal, outerBgColr);
		}
	}

	protected void initializeYesterdayHandler(ThreeDeePoint aPt, BezierGroup initGroup, BezierGroup midGroup, BezierGroup endGroup, double initThick, double endThick, double initAngleZ, Palette initPal, Palette endPal, int outerBgColr) {
		super.initializeThreeDeePart(aPt);

        LETTER_LIFT_Y = Globals.isPhoneOrPod ? 140 : 100;
        _outerBgColr = outerBgColr;
		_blendedPalette = new PaletteBlended (initPal, endPal);
		_cloudColorEntry = _blendedPalette.getColorEntry("cloud");
		_pebbleColorEntry = _blendedPalette.getColorEntry("pebble");
		_shadowColorEntry = _blendedPalette.getColorEntry("shadow");
		_letterSideColorEntry = _blendedPalette.getColorEntry("letter.side");
		_letterFaceColorEntry = _blendedPalette.getColorEntry("letter.face");
		_bgColorEntry = _blendedPalette.getColorEntry("bg");
		
		// Each group gets its point distribution adjusted before it is sequenced in init, mid, end
		// order.
		_currGroup = new BezierGroupSequence(new CustomArray<BezierGroup>(new BezierGroup[] {customDistroGroup(initGroup), customDistroGroup(midGroup), customDistroGroup(endGroup)} ));
		_initAngleZ = initAngleZ;
		_thickness = new FloatPair(initThick, endThick);

		_mirrorAnchor = new ThreeDeePoint(anchorPoint);
		_letterAnchor = new ThreeDeePoint(_mirrorAnchor);
		
		_currGroup.setProg(0);
		// The letter clone is built from points that are already scaled, so this scaling must come
		// before the LetterClone is created.
		_currGroup.scalePoints($_Y.MIRROR_LETTER_SCALE);
		_mirrorLetter = new LetterClone(_letterAnchor, _currGroup, 0, initThick);
		_mirrorFrame = new MirrorFrame(_mirrorAnchor);
		_mirrorShadow = new MirrorShadow(_letterAnchor);
		_mirrorLetter.updateForm(_currGroup);
		_pebbles = new YesterdayPebbles(_letterAnchor);
		_clouds = new YesterdayClouds(_letterAnchor);
		
		// place the clouds off to the side, counter-rotated by the initial angle
		double cloudDistScl = .3;
		// The cloud offset is scaled to (60, 300) and then rotated by the negative initial angle.
		CGPoint cloudAbsPos = Point2d.getTempPoint(200 * cloudDistScl, 1000 * cloudDistScl);
		CGPoint cloudPos = Point2d.rotate(cloudAbsPos, -initAngleZ);
		_clouds.setAX(cloudPos.x);
		_clouds.setAY(cloudPos.y);
		
		// Only the frame is attached to this part; the other pieces live in its inner container in
		// this order.
		addFgClip(_mirrorFrame);
		_mirrorFrame.innerContainer.addFgClip(_clouds);
		_mirrorFrame.innerContainer.addFgClip(_mirrorShadow);
		_mirrorFrame.innerContainer.addFgClip(_pebbles);
		_mirrorFrame.innerContainer.addFgClip(_mirrorLetter);

		// The anchors are positioned after the parts are built from them; getLetterCoords adds the
		// two offsets, giving (185, 650).
		_mirrorAnchor.x = 250;
		_mirrorAnchor.y = 450;
		_letterAnchor.x = -65;
		_letterAnchor.y = 200;
		
		// Only the letter clone receives touches.
		_touchHandler = new TouchHandler(_mirrorLetter, TouchInterface.fromDispObj(_mirrorLetter), new Invoker(this, "onTouch", false, 1), new Invoker(this, "onRelease", false, 1));
		
		_isChanging = false;
		_changeCounter = new ProgCounter(60);
		_changeProg = 0;
		_firstClick = false;
		
		_knockCounter = new ProgCounter(16);
		_knockFlag = false;
		
		// This runs last because it writes colors into every part, so all parts must exist first.
		setPaletteProg(0); 
	}
	
	/**
	 * Mutates the passed group and returns that same group, setting point counts for segments 0 to
	 * 3 of the left path and 3 to 6 of the right path.
	 */
	private BezierGroup customDistroGroup(BezierGroup group) {
		PointDistroHandler topLeftData = group.getPath("left").getPointDistroHandler();
		topLeftData.setDistro(0, 12);
		topLeftData.setDistro(1, 1);
		topLeftData.setDistro(2, 1);
		topLeftData.setDistro(3, 8);
		
		PointDistroHandler topRightData = group.getPath("right").getPointDistroHandler();
		topRightData.setDistro(3, 8);
		topRightData.setDistro(4, 1);
		topRightData.setDistro(5, 1);
		topRightData.setDistro(6, 12);
		
		return group;
	}
		
	/**
	 * val 0 uses the initial palette and 1 the end palette; the frame color moves from the outer
	 * background color to the palette background over the same range.
	 */
	public void setPaletteProg(double val) {
		_blendedPalette.setBlend(val);
		_bgColor = _bgColorEntry.color;
		_mirrorFrame.updateColors(ColorTools.blend(_outerBgColr, _bgColor, val), _blendedPalette);
		_mirrorLetter.updateColors(_letterFaceColorEntry.color, _letterSideColorEntry.color);
		_mirrorShadow.setColor(_shadowColorEntry.color);
		_pebbles.setColors(_pebbleColorEntry.color, _shadowColorEntry.color);
		_clouds.setColor(_cloudColorEntry.color);
	}
	
	// the first touch starts the transformation, later touches knock on the letter
	private void onTouch(TouchTracker touch) {
		// Only the first touch starts the change; touches during or after it fall to the knock
		// branch.
		if (!_isChanging && !_firstClick) {
			_firstClick = true;
			_isChanging = true;
			Globals.fireSound("yesterday.transform");
		} else {
			Globals.fireSound("yesterday.knock");
			// A knock requested during the change waits, because step handles the knock only when
			// no change is running.
			_knockFlag = true;
		}
		hasBeenClicked = true;
	}
	private void onRelease(TouchTracker touch) {
	}
	
	public void step() {
		if (_isChanging) {
			_changeCounter.step();
			// The flag clears on the completing step, but the block still runs once more, so the
			// form reaches the end shape.
			if (_changeCounter.getIsComplete()) {
				_isChanging = false;
			}
			
			double changeProg = Curves.scurve(_changeCounter.getProg());
			_changeProg = Curves.scurve(_changeCounter.getProg());
			_currGroup.setProg(changeProg);
			// Scale blends from the mirror scale to the small scale with the same eased progress
			// as the shape.
			_currGroup.scalePoints(Globals.blendFloats($_Y.MIRROR_LETTER_SCALE, $_Y.SMALL_LETTER_SCALE, _changeProg));
			_mirrorLetter.updateForm(_currGroup);
			_mirrorLetter.setAZ(LETTER_LIFT_Y * changeProg);
			Bounds bnds = _currGroup.getBounds();
			_mirrorShadow.updateSize(bnds.xMin, bnds.xMax, _thickness.getBlend(_changeProg));
			// Shadow width follows the current shape bounds and the thickness blend, and its alpha
			// eases in with the change.
			_mirrorShadow.alpha = Curves.easeIn(_changeProg);
		} else if (_knockFlag) {
			_knockCounter.step();
			if (_knockCounter.getIsComplete()) {
				// The counter is reset here, so the setKnockPush call below uses the reset
				// counter's progress on the final knock step.
				_knockCounter.reset();
				_knockFlag = false;
			}
			// The counter progress is doubled before easing, so the input runs from 0 to 2 over
			// the 16 steps.
			setKnockPush(Curves.scurve(_knockCounter.getProg() * 2));
		}
		_clouds.step();
	}
	/**
	 * Re-derives the end shape every call: with prog 1, extraScl is 0.05, the scale becomes
	 * SMALL_LETTER_SCALE + 0.05, and a shape 200 tall shifts by 5 in y.
	 */
	private void setKnockPush(double prog) {
		_mirrorLetter.setAY(10 * prog);
		_currGroup.setProg(1);
		double extraScl = prog * .05;
		double finalScl = $_Y.SMALL_LETTER_SCALE + extraScl;
		_currGroup.scalePoints(finalScl);
		Bounds bnds = _currGroup.getBounds();
		_currGroup.shiftPoints(0, bnds.getHeight() * extraScl / 2);
		_mirrorLetter.updateForm(_currGroup);
	}
	
	public void updateRender(ThreeDeeTransform trans) {
		
		// The mirror anchor uses the incoming transform unchanged; every other part uses the
		// rotated copy.
		_mirrorAnchor.customLocate(trans);
		// The shared temporary transform is overwritten here, so it holds this rotation only until
		// something else reuses it.
		Globals.tempThreeDeeTransform.matchTransform(trans);
		// rotate in from a quarter turn during the intro
		Globals.tempThreeDeeTransform.insertRotation(Globals.roteZ(- Math.PI / 2 * (1 - Curves.easeOut(_introProg))));
		_letterAnchor.customLocate(Globals.tempThreeDeeTransform);
		_mirrorLetter.customLocate(Globals.tempThreeDeeTransform);
		_mirrorLetter.customRender(Globals.tempThreeDeeTransform);
		_mirrorShadow.customLocate(Globals.tempThreeDeeTransform);
		_mirrorShadow.customRender(Globals.tempThreeDeeTransform);
		_mirrorFrame.customLocate(Globals.tempThreeDeeTransform);
		_mirrorFrame.customRender(Globals.tempThreeDeeTransform);
		_pebbles.customLocate(Globals.tempThreeDeeTransform);
		_pebbles.customRender(Globals.tempThreeDeeTransform);
		_clouds.customLocate(Globals.tempThreeDeeTransform);
		_clouds.customRender(Globals.tempThreeDeeTransform);
	}
	
	public void setTouchActive(boolean active) {
		_touchHandler.setActive(active);
	}
	/**
	 * Stays true after the first change, because the change counter is never reset.
	 */
	public boolean transformComplete() {
		return _changeCounter.getIsComplete();
	}
	public void setRimColor(int color) {
		_mirrorFrame.setRimColor(color);
	}
	////////////////
	////  LETTER SHAPE
	public Point3d getLetterCoords() {
		// x and y are the sum of the letter and mirror anchor offsets, and z is the letter's
		// current lift.
		return Point3d.getTempPoint(_letterAnchor.x + _mirrorAnchor.x, _letterAnchor.y + _mirrorAnchor.y, _mirrorLetter.getAZ());
	}
	
	////////////////
	/// intro
	public void setIntroProg(double val) {
		_introProg = val;
		// Clouds start fully tinted to the background at val 0 and lose the tint as val reaches 1.
		Globals.setObjectTint(_clouds, _bgColor, 1 - val);
		_mirrorFrame.setThicknessProg(val);
	}
	public void setOutroProg(double val) {
		// Outro tints the pebbles, shadow and clouds toward the background as val rises.
		Globals.setObjectTint(_pebbles, _bgColor, val);
		Globals.setObjectTint(_mirrorShadow, _bgColor, val);
		
		Globals.setObjectTint(_clouds, _bgColor, val);
	}
	
	public void setOutroPushY(double val) {
	}
	
	/**
	 * Only setPaletteProg updates this value.
	 */
	public int getBgColor() {
		return _bgColor;
	}
	public int getRimColor() {
		return _blendedPalette.getColor("rim");
	}
	
}
