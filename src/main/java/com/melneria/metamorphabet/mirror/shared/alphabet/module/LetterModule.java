/*
 * Base behaviour for one animated letter screen: it builds a posed 3D letter from letter data,
 * plays an intro pop, and then runs a per-frame step for touch, form and labels. initLetter must
 * run first, because it creates the transform chain, the display letter and the label manager that
 * every later call uses. Each frame, metaStep either advances the pop, blending from the "flat"
 * pose to the "default" pose, or calls step and stepLabels. Pose changes flow through
 * updateLetterPose into a point chain running anchor, pedestal base, pedestal offset, content
 * anchor, and the letter is located with the final view transform. Phases, labels and bookmarks
 * are thin layers over PhaseSequence and LabelManager.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.module;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.SystemConfig;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.TypedHash;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundCoordinator;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.AlphabetModule;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.AlphabetSettings;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.LabelCondition;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.LabelManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.LetterLabelData;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.BezierDisplayData;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.DisplayLetter;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.LetterData;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.LetterPose;
import com.melneria.metamorphabet.mirror.shared.alphabet.module.phase.Phase;
import com.melneria.metamorphabet.mirror.shared.alphabet.module.phase.PhaseSequence;
import com.melneria.metamorphabet.mirror.shared.alphabet.module.phase.StaticPhase;
import com.melneria.metamorphabet.mirror.shared.bezier.BezierGroupMomentumBlender;
import com.melneria.metamorphabet.mirror.shared.threeDee.TouchRotationObjects.TouchViewSphere;
import com.melneria.metamorphabet.mirror.shared.threeDee.TouchRotationObjects.TouchViewSphereZX;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.objPos.ObjPosSet;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchManager;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

/**
 * Subclasses override hooks such as step, getLabelCondition, checkPhaseAdvance, initPhases and
 * getLetterLocalTransform. The base versions do nothing or return neutral values.
 */
public class LetterModule extends AlphabetModule {

	/**
	 * These three are static and are reassigned by every initLetter call, so all instances share
	 * the palette colour ids from the most recent initLetter.
	 */
	public static int BG_TEXALIGN_ID;
	public static int LETTER_SIDE_TEXALIGN_ID;
	public static int LETTER_FACE_TEXALIGN_ID;
	/**
	 * Default oscillation rate and maximum angle that initTouchViewSphere passes to
	 * setTouchOscillation.
	 */
	public static final double DEFAULT_TOUCH_VIEW_OSC_RATE = 0.01;
	public static final double DEFAULT_TOUCH_VIEW_ANG = 0.0025;
	
	/**
	 * When true, addPhase gives every timed phase a length of 3 instead of its requested length.
	 */
	public boolean TEST_MODE = false;
	
	/**
	 * Normalised in initLetter so that its last point sits at (1,1), then sampled by pop progress
	 * in metaStep.
	 */
	private BezierPath _letterBounceCurve;
	
	protected LetterData _letterData;
	protected BezierDisplayData _simpleLetterDisplayData;
	
	/**
	 * True from initLetterPop until endLetterPop. While true, metaStep drives the pop and skips
	 * the normal step.
	 */
	protected boolean _doingLetterPop;
	/**
	 * Created in initLetterPop with getPopLength steps; its progress runs from 0 to 1.
	 */
	protected ProgCounter _popCounter;
	/**
	 * Set by the first onPopTouch and never cleared in this class, so the pop sound fires at most
	 * once.
	 */
	boolean _isPopping;
	
	private ThreeDeePoint _systemAnchorPoint;		//represents the origin from which all content transformations derive, or should be relative to (presense on screen)
	protected DepthContainer _defaultContent;		//where the letter can actually be found on the stage
	protected ThreeDeeTransform _poseTransform;
	protected TouchViewSphere _touchViewSphere;
	
	private ThreeDeePoint _pedestalBasePoint;
	protected ThreeDeePoint _pedestalOffsetPoint;	//to position the hinge relative to the letter's content point
	protected ThreeDeePoint _contentAnchorPoint;	//the point the content should be keyed to
	
	protected ThreeDeeTransform _finalViewTransform;
	protected ThreeDeeTransform _letterLocalTransform;
	
	protected DisplayLetter _letter;
	
	protected LetterPose _poseData;
	
	/**
	 * Set whenever _letterBezierGroup is changed by setLetterForm or setLetterFormBlend. It is
	 * cleared by updateLetterSkeleton, which pushes the new form into the display letter.
	 */
	protected boolean letterFormUpdateFlag;
	protected boolean letterWasUpdated;	//useful for modules with other displays that can be hidden if the letter doesn't move
	
	TouchHandler _popTouchHandler;
	protected BezierGroup _letterBezierGroup;
	protected BezierGroup _defaultLetterGroup;
	/**
	 * Form and pose tables come straight from the letter data. getPose and getLetterShape return
	 * these stored objects, not copies.
	 */
	protected TypedHash<BezierGroup> _letterGroupHash;
	protected TypedHash<LetterPose> _poseDataHash;
	
	//touch responses
	protected TouchHandler _letterTouchHandler;
	protected TouchHandler _letterFaceTouchHandler;
	
	protected Sprite _labelLayer;
	protected LabelManager _labelManager;
	protected int _bgColor;

	
	protected PhaseSequence phaseHandler;
	/**
	 * Set true only by endLetterPop, either when the pop counter completes or when a bookmark cuts
	 * the pop short.
	 */
	public boolean popCompleteFlag;
	
	/**
	 * numBookmarks is kept equal to the array length by addBookmark and removeBookmark.
	 */
	CustomArray<Bookmark> _bookmarks;
	public int numBookmarks;
	protected String _bookmarkName;
	/**
	 * True while gotoBookmark runs its callbacks. activateLabel and activateLabelOnce do nothing
	 * while it is set, so jumping to a bookmark does not pop up labels.
	 */
	protected boolean _bookmarking;
	
	//experimental draw manipulation
	private Shape _traceClip;
	public final boolean TRACE_PEDESTAL = false;
	
	/**
	 * Created by initMomentumBlend. It must exist before setLetterFormBlend is called with
	 * trackMomentum or applyMomentum set.
	 */
	BezierGroupMomentumBlender momentumBlender;
	
	/**
	 * Perspective value given to the system anchor point before the first pose update replaces it.
	 */
	protected final double DEFAULT_PERSPEX = 1000;
	
	ThreeDeeDisc _pedestal;
	/**
	 * Becomes true at the first touch seen after the pop ends. From then on isIdle reports false.
	 */
	boolean _firstPostPopTouchHasHappened;
	protected Shape stageMask;
	
	/**
	 * Static, so setting it true stops the touch sphere transform from being applied for every
	 * LetterModule instance.
	 */
	static boolean _poseAdjustOverride = false;
	
	/**
	 * A phase name requested by gotoPhasePending. It is applied and cleared at the start of the
	 * next stepPhase.
	 */
	private String _pendingPhaseAdvance;
	
	/**
	 * Initialisation runs here only when the runtime class is exactly LetterModule. For a
	 * subclass, initializeLetterModule has to be called by other code, or
	 * _checkPhaseAdvanceInvoker stays null.
	 */
	public LetterModule () {
		if (getClass() == LetterModule.class)
			initializeLetterModule();
	}
	protected void initializeLetterModule() {
		super.initializeAlphabetModule();
		// The invoker names checkPhaseAdvance by string with two arguments. Renaming that method
		// or changing its arity breaks the link silently.
		_checkPhaseAdvanceInvoker = new Invoker(this, "checkPhaseAdvance", false, 2);
	}
	
	public void ifTesting () {
	}
	
	/**
	 * Steps must run in this order: the palette before getColor, _bgColor before setLabels, and
	 * the anchor chain before the DisplayLetter that hangs from it. The bounce curve passed in is
	 * normalised in place.
	 */
	public void initLetter (Palette pal, LetterData letterData, BezierDisplayData simpleLetterDisplayData, BezierPath letterBounceCurve) {
		setPalette(pal);
		
		BG_TEXALIGN_ID = getColor("bg");
		LETTER_SIDE_TEXALIGN_ID = getColor("letter.side");
		LETTER_FACE_TEXALIGN_ID = getColor("letter.face");
		
		_letterData = letterData;
		_simpleLetterDisplayData = simpleLetterDisplayData;
		
		_letterGroupHash = letterData.getFormHash();
		_defaultLetterGroup = _letterGroupHash.getObject("default");
		_poseDataHash = letterData.getPoseHash();
		
		_poseData = new LetterPose();
		_poseTransform = new ThreeDeeTransform();
		_finalViewTransform = new ThreeDeeTransform();
		_letterLocalTransform = new ThreeDeeTransform();
		
		_labelLayer = new Sprite();
		_labelManager = new LabelManager(_labelLayer);
		
		_defaultContent = addContentLayer();
		
		// The label layer is inserted at child index 1 of this module.
		addChildAt(_labelLayer, 1);
		
		_bgColor = this.getColor("bg");
		Globals.setTextureAlignment(_bg.graphics, BG_TEXALIGN_ID);
		drawBg(_bgColor);
		CGPoint rootPt = _letterData.getRootPoint();
		// The anchor starts 1000 units along y with perspex 1000 and is located before any child
		// point is built from it.
		_systemAnchorPoint = new ThreeDeePoint(null, 0, 1000, 0);
		_systemAnchorPoint.perspex = DEFAULT_PERSPEX;
		_systemAnchorPoint.locate();
		// For a root point (rx, ry), the base is offset by (rx, 0, -ry) and the offset point by
		// (-rx, 0, ry). Before any hinge offset, these two offsets are exact negatives.
		_pedestalBasePoint = new ThreeDeePoint(_systemAnchorPoint, rootPt.x, 0, -rootPt.y);
		_pedestalOffsetPoint = new ThreeDeePoint(_pedestalBasePoint, -rootPt.x, 0, rootPt.y);
		_contentAnchorPoint = new ThreeDeePoint(_pedestalOffsetPoint, 0, 0, 0);
		
		_letter = new DisplayLetter(_contentAnchorPoint);
		_defaultContent.addPart(_letter);
		
		// Working on a clone means that blends and setLetterForm change this copy, never the
		// stored "default" form in the hash.
		_letterBezierGroup = _defaultLetterGroup.cloneThis();
		CustomArray<String> pathLabels = _letterBezierGroup.getPathLabels();
		int n = 0;
		int pathCount = pathLabels.getLength();
		String lbl;
		BezierPath path;
		// Adds one letter section per path label, keyed by that label.
		for (n = 0; n < pathCount; n++) {
			lbl = pathLabels.get(n);
			path = _letterBezierGroup.getPath(lbl);
			_letter.addSection(lbl, path);
		}
		_letter.setFaceColor(getColor("letter.face"));
		_letter.setSideColor(getColor("letter.side"));
		
		setLabels(letterData.getLabelHash());
		
		phaseHandler = new PhaseSequence(false);
		
		_letterBounceCurve = letterBounceCurve;
		// After zeroPoints, the curve is scaled by the reciprocal of its last point. For example,
		// a last point of (50, 20) scales x by 0.02 and y by 0.05, so the curve ends at (1,1). A
		// last point with x or y equal to zero divides by zero.
		_letterBounceCurve.zeroPoints();
		BezierPathPoint lastPt = _letterBounceCurve.getLastPoint();
		_letterBounceCurve.scalePointsX(1 / lastPt.x);
		_letterBounceCurve.scalePointsY(1 / lastPt.y);
	}
	
	/**
	 * New layers are appended to _contentShell, so each one stacks above layers added earlier.
	 */
	protected DepthContainer addContentLayer () {
		DepthContainer newLayer = new DepthContainer();
		_contentShell.addChild(newLayer);
		return newLayer;
	}
	protected void removeContentLayer (DepthContainer layer) {
		_contentShell.removeChild(layer);
	}
	
	/**
	 * Copies the default pose so that later pose blends never write into the pose table.
	 */
	public void initMain () {
		_poseData.copyFrom(getPose("default"));
		updateLetterPose();
		updateLetterSimple();
	}
	/**
	 * Requires initLetter first, since both handlers read _letter's touch interfaces.
	 */
	public void initBehaviors () {
		addLetterTouch();
		addLetterFaceTouch();
	}
	public void activateTouchResponses () {
	}
	
	protected void addLetterTouch () {
		// The invokers name onLetterPress and onLetterRelease by string with one argument, so
		// those signatures must stay unchanged.
		_letterTouchHandler = new TouchHandler(_defaultContent, _letter.getTouchInterface(), new Invoker(this, "onLetterPress", false, 1), new Invoker(this, "onLetterRelease", false, 1), "letterTouch");
		_letterTouchHandler.setReserve(false);
		_letterTouchHandler.setPickup(true);
		_letterTouchHandler.setSticky(isLetterTouchSticky());
	}
	public void activateLetterTouch () {
		_letterTouchHandler.activate();
	}
	public void deactivateLetterTouch () {
		_letterTouchHandler.deactivate();
	}
	/**
	 * Override to make both the letter and the letter-face handlers sticky.
	 */
	protected boolean isLetterTouchSticky () {
		return false;
	}
	
	protected void addLetterFaceTouch () {
		_letterFaceTouchHandler = new TouchHandler(_defaultContent, _letter.getFaceTouchInterface(), new Invoker(this, "onLetterFacePress", false, 1), new Invoker(this, "onLetterFaceRelease", false, 1), "letterFaceTouch");
		_letterFaceTouchHandler.setReserve(false);
		_letterFaceTouchHandler.setPickup(true);
		_letterFaceTouchHandler.setSticky(isLetterTouchSticky());
	}
	public void activateLetterFaceTouch () {
		_letterFaceTouchHandler.activate();
	}
	public void deactivateLetterFaceTouch () {
		_letterFaceTouchHandler.deactivate();
	}
	
	/**
	 * Adds one label per key in the hash, each drawn against _bgColor. initLetter therefore sets
	 * _bgColor before calling this.
	 */
	public void setLabels (TypedHash<LetterLabelData> lblHash) {
		LetterLabelData obj;
		CustomArray<String> keys = lblHash.getAllKeys();
		int n = 0;
		String key;
		int keyCount = keys.getLength();
		for (n = 0; n < keyCount; n++) {
			key = keys.get(n);
			obj = lblHash.getObject(key);
			_labelManager.addLabel(obj.text, obj.x, obj.y, obj.size, obj.spacing, _bgColor);
		}
	}
	
	protected LetterPose getInitPoseData () {
		return getPose("default");
	}
	
	/**
	 * The two-argument form hit-tests with shapeFlag false.
	 */
	protected boolean hitTestLetterFace (double tx, double ty) {
		return hitTestLetterFace(tx, ty, false);
	}
	protected boolean hitTestLetterFace (double tx, double ty, boolean shapeFlag) {
		return _letter.hitTestFace(tx, ty, shapeFlag);
	}
	
	/**
	 * Rebuilds the view transform first, so that updatePedestal, run last, locates the content
	 * anchor with the new rotation. The anchor's perspex takes the same value as yShift.
	 */
	public void updateLetterPose () {
		updateLetterViewTransform();
		
		_systemAnchorPoint.x = _poseData.xShift;
		_systemAnchorPoint.y = _poseData.yShift;
		_systemAnchorPoint.z = _poseData.zShift;
		_systemAnchorPoint.perspex = _poseData.yShift;
		_systemAnchorPoint.locate();
		_letter.setPoseData(_poseData);
		
		applyPoseToContentLayer(_poseData, _defaultContent);
		updatePedestal();
	}
	
	/**
	 * Values are measured from the points' initial positions, so repeated calls replace the offset
	 * rather than add to it. With xVal 10, the offset point moves to ix+10 and the base point to
	 * ix-10, which keeps the two opposite shifts balanced along the chain.
	 */
	protected void setHingeOffset (double xVal, double yVal, double zVal) {
		_pedestalOffsetPoint.x = _pedestalOffsetPoint.ix + xVal;
		_pedestalBasePoint.x = _pedestalBasePoint.ix - xVal;
		_pedestalOffsetPoint.y = _pedestalOffsetPoint.iy + yVal;
		_pedestalBasePoint.y = _pedestalBasePoint.iy - yVal;
		_pedestalOffsetPoint.z = _pedestalOffsetPoint.iz + zVal;
		_pedestalBasePoint.z = _pedestalBasePoint.iz - zVal;
	}
	/**
	 * Takes the vector from the content anchor to pt, negates it and scales it. For example, pt 20
	 * units right of the anchor with scl 0.5 gives an xVal of -10.
	 */
	protected void setHingeOffsetToPointWithOffset (ThreeDeePoint pt, double scl) {
		Point3d offset = Point3d.subtract(pt.pPoint(), _contentAnchorPoint.pPoint());
		setHingeOffset(-offset.x * scl, -offset.y * scl, -offset.z * scl);
	}
	
	/**
	 * Built from scratch on every call: reset, then the Z rotation, then the X rotation. The
	 * result is copied into _finalViewTransform before the touch sphere transform is pushed, so
	 * _poseTransform never holds the touch rotation.
	 */
	protected void updateLetterViewTransform () {
		_poseTransform.reset();
		_poseTransform.pushRotation(Globals.roteZ(_poseData.zRote));
		_poseTransform.pushRotation(Globals.roteX(_poseData.xRote));
		
		_finalViewTransform.matchTransform(_poseTransform);
		applyTransformationsToLetterView(_finalViewTransform);	//if the touchViewSphere or whatever is added before, can manipulate its vales here
		_letter.forceUpdate();
	}
	protected void applyTransformationsToLetterView (ThreeDeeTransform trans) {
		if (!_poseAdjustOverride)
			applyTouchSphereTransformation(trans);
	}
	protected void applyTouchSphereTransformation (ThreeDeeTransform trans) {
		if (_touchViewSphere != null) trans.pushTransform(_touchViewSphere.getTransform());
	}
	
	/**
	 * Returns the same identity-reset instance on every call, so a caller that keeps it will see
	 * it reset by the next call.
	 */
	public ThreeDeeTransform getLetterLocalTransform () {
		_letterLocalTransform.reset();
		return _letterLocalTransform;
	}
	
	/**
	 * Returns a new transform each time: the final view transform with the letter's local
	 * transform inserted.
	 */
	public ThreeDeeTransform getLetterTotalTransform () {
		ThreeDeeTransform totalTrans = new ThreeDeeTransform();
		totalTrans.matchTransform(_finalViewTransform);
		totalTrans.insertTransform(getLetterLocalTransform());
		return totalTrans;
	}
	
	protected void initTouchViewSphere () {
		// Anchored at the pedestal base, so it must run after initLetter. setTouchOscillation
		// casts to TouchViewSphereZX and throws ClassCastException if a subclass stores another
		// sphere type.
		_touchViewSphere = new TouchViewSphereZX(_pedestalBasePoint, 1024 * FrameBounds.horizontalOverflowFactor, ThreeDeeTransform.nullTransform, _defaultContent, true);
		setTouchOscillation(DEFAULT_TOUCH_VIEW_OSC_RATE, DEFAULT_TOUCH_VIEW_ANG);
	}
	protected void setTouchOscillation (double rate, double maxAng) {
		((TouchViewSphereZX)(_touchViewSphere)).setOscillation(rate, maxAng);
	}
	protected void throttleTouchViewSphere (double frac) {
		_touchViewSphere.setThrottle(frac);
	}
	/**
	 * Throws if initTouchViewSphere has not run. The view transform is rebuilt only on frames
	 * where the sphere reports a change.
	 */
	protected void stepTouchViewSphere () {
		_touchViewSphere.step();
		
		if (_touchViewSphere.hasChanged()) {
			updateLetterViewTransform();
		}
	}
	
	
	/**
	 * Face touches are handed to the letter, which steps their impressions in updateLetter.
	 */
	public void onLetterFacePress (TouchTracker touch) {
		_letter.addTouch(touch);
	}
	public void onLetterFaceRelease (TouchTracker touch) {
		_letter.removeTouch(touch);
	}
	
	/**
	 * Empty hooks for subclasses; the base class ignores whole-letter presses and releases.
	 */
	public void onLetterPress (TouchTracker touch) {
		
	}
	public void onLetterRelease (TouchTracker touch) {
		
	}
	
	/**
	 * Each label is checked against getLabelCondition with its current activation state. A turnOn
	 * of 1 activates it, -1 fades it out, and any other value or a null condition leaves it
	 * unchanged. The manager steps and repositions once per call, after all checks.
	 */
	public void stepLabels () {
		CustomArray<String> names = _labelManager.getLabelNames();
		int n = 0;
		String labelName;
		LabelCondition lblCondition;
		int labelCount = names.getLength();
		for (n = 0; n < labelCount; n++) {
			labelName = names.get(n);
			lblCondition = getLabelCondition(labelName, _labelManager.labelActivated(labelName));
			if (lblCondition != null) {
				if (lblCondition.turnOn == 1) {
					_labelManager.activateLabel(labelName, lblCondition.activationDelay, lblCondition.fadeDelay);
				} else if (lblCondition.turnOn == -1) {
					_labelManager.fadeOutLabel(labelName);
				}
			}
		}
		_labelManager.step();
		_labelManager.updateStagePos();
	}
	
	/**
	 * The letter starts in the "flat" pose, with a touch handler waiting for the pop. With
	 * doAutoLetterPop set, the pop starts immediately with a null touch.
	 */
	public void initLetterPop (boolean doAutoLetterPop) {
		_popCounter = new ProgCounter(getPopLength());
		_doingLetterPop = true;
		_popTouchHandler = new TouchHandler(_defaultContent, TouchInterface.fromDispObj(_letter), new Invoker(this, "onPopTouch", false, 1), null, "letterPop");
		_popTouchHandler.setPickup(true);
		_popTouchHandler.activate();
		setCurrPose(getPose("flat"));
		updateLetterSimple();
		if (doAutoLetterPop) onPopTouch(null);
	}
	/**
	 * Pop length in counter steps; subclasses may change it.
	 */
	protected double getPopLength () {
		return 36;
	}
	/**
	 * The deep sound plays only when iPadEquivalent is 6, the device is not a phone or pod, and no
	 * headphones are in use. Every other case plays the normal pop sound.
	 */
	protected void onPopTouch (TouchTracker touch) {
		//just the sound here
		if (!_isPopping) {
			_isPopping = true;
			if (Globals.iPadEquivalent == 6 && !Globals.isPhoneOrPod) {
				if (!SystemConfig.usingHeadPhones()) {
					Globals.fireSound("letter.pop.deep");
				} else {
					Globals.fireSound("letter.pop");
				}
			} else {
				Globals.fireSound("letter.pop");
			}
		}
	}
	
	/**
	 * The counter advances only after a pop touch has set _isPopping. Until then the pop holds at
	 * progress 0.
	 */
	protected void stepLetterPop () {
		if (_isPopping) {
			_popCounter.step();
			if (_popCounter.getIsComplete()) {
				endLetterPop();
				activateTouchResponses();
				if (AlphabetSettings.SPEAK_WORDS) Globals.fireSoundWithVol("voice.letter", 0.4);
			}
		}
	}
	/**
	 * Leaves _isPopping true. The pop handler is deactivated with argument true.
	 */
	private void endLetterPop () {
		popCompleteFlag = true;
		_doingLetterPop = false;
		_popTouchHandler.deactivate(true);
	}
	/**
	 * During the pop, the pose eases from "flat" to "default", and thickness gets an extra bounce
	 * of (curve y minus linear progress) times 20. At progress 0.5 with a curve y of 0.7, that
	 * adds 4. At progress 1 the normalised curve gives 1, so the extra is 0.
	 */
	public void metaStep () {
		if (_doingLetterPop) {
			stepLetterPop();
			double popProg = _letterBounceCurve.getYForX(_popCounter.getProg());
			// stepLetterPop runs first, so on the completing frame this blend still runs at
			// progress 1 even though _doingLetterPop is now false.
			_poseData.blendBetween(getPose("flat"), getPose("default"), Curves.scurve(Curves.easeOut(Curves.easeOut(_popCounter.getProg()))));
			_poseData.thickness += (popProg - _popCounter.getProg()) * 20;
			updateLetterPose();
			updateLetterSimple();
		} else {
			// The flag is set on any active touch anywhere, not only touches on the letter.
			if (!_firstPostPopTouchHasHappened && TouchManager.getTouches().getLength() > 0) _firstPostPopTouchHasHappened = true;
			step();
			stepLabels();
		}
	}
	
	/**
	 * Per-frame hook that metaStep calls once the pop is over; the base does nothing.
	 */
	public void step () {
		
	}
	
	public void stepLetter () {
		updateLetter();
	}
	
	/**
	 * Debug drawing of the anchor chain, using one reused Shape that is re-added on top each call.
	 * The system anchor is drawn in red, the pedestal base in green and the pedestal offset in
	 * blue, joined by half-alpha white lines.
	 */
	public void traceStructure () {
		if (_traceClip == null) _traceClip = new Shape();
		if (_traceClip.getParent() != null) removeChild(_traceClip);
		addChild(_traceClip);
		
		Graphics g = _traceClip.graphics;
		g.clear();
		CGPoint rootCoords = _defaultContent.localToGlobal(_systemAnchorPoint.vPoint());
		g.beginFill(0xFF0000);
		g.drawCircle(rootCoords.x, rootCoords.y, 5);
		g.endFill();
		g.moveTo(rootCoords.x, rootCoords.y);
		g.lineStyle(1, 0xFFFFFF, 0.5);
		CGPoint hingeCoords = _defaultContent.localToGlobal(_pedestalBasePoint.vPoint());
		g.lineTo(hingeCoords.x, hingeCoords.y);
		g.lineStyle();
		g.beginFill(0x00FF00);
		g.drawCircle(hingeCoords.x, hingeCoords.y, 5);
		g.endFill();
		g.moveTo(hingeCoords.x, hingeCoords.y);
		g.lineStyle(1, 0xFFFFFF, 0.5);
		CGPoint contentCoords = _defaultContent.localToGlobal(_pedestalOffsetPoint.vPoint());
		g.lineTo(contentCoords.x, contentCoords.y);
		g.lineStyle();
		g.beginFill(0x0000FF);
		g.drawCircle(contentCoords.x, contentCoords.y, 5);
	}
	
	protected void modifyLetterSkeleton () {
		
	}
	/**
	 * Pushes the current form into the display letter and clears the pending-form flag.
	 */
	protected void updateLetterSkeleton () {
		_letter.updateSkeletonWithGroup(_letterBezierGroup);
		letterFormUpdateFlag = false;
	}
	
	/**
	 * Points are located parent first: the base, then the offset (through the touch sphere
	 * transform when one exists), then the content anchor with the final view transform.
	 */
	public void updatePedestal () {
		_pedestalBasePoint.locate();
		if (_touchViewSphere != null) {
			_pedestalOffsetPoint.customLocate(_touchViewSphere.getTransform());
		} else {
			_pedestalOffsetPoint.locate();
		}
		_contentAnchorPoint.customLocate(_finalViewTransform);
	}
	
	/**
	 * A lighter update used during init and the pop. It uses the null local transform and skips
	 * touch impressions and skeleton changes.
	 */
	public void updateLetterSimple () {
		updatePedestal();
		_letter.setLocalTransform(ThreeDeeTransform.nullTransform);
		
		_letter.customLocate(_finalViewTransform);
		
		if (_letter.needsRender()) renderLetterSimple(_finalViewTransform);
	}
	/**
	 * Full per-frame letter update: touch impressions, then any pending form change, the subclass
	 * skeleton hook, the pedestal, and the local transform, before locating. letterWasUpdated
	 * records whether this call rendered.
	 */
	public void updateLetter () {
		_letter.stepTouchImpressions();
		
		if (letterFormUpdateFlag) updateLetterSkeleton();
		modifyLetterSkeleton();
		updatePedestal();
		_letter.setLocalTransform(getLetterLocalTransform());
		
		_letter.customLocate(_finalViewTransform);
		
		if (_letter.needsRender()) {
			renderLetter(_finalViewTransform);
			letterWasUpdated = true;
		} else {
			letterWasUpdated = false;
		}
	}
	
	protected void renderLetterSimple (ThreeDeeTransform viewTrans) {
		_letter.customRender(viewTrans);
	}
	protected void renderLetter (ThreeDeeTransform viewTrans) {
		_letter.customRender(viewTrans);
	}
	
	
	protected void setPoseBlend (double frac, LetterPose srcPoseData, LetterPose destPoseData) {
		_poseData.blendBetween(srcPoseData, destPoseData, frac);
		updateLetterPose();
	}
	
	/**
	 * Copies rather than keeps the reference, so later blends do not change the source pose.
	 */
	protected void setCurrPose (LetterPose newPoseData) {
		_poseData.copyFrom(newPoseData);
		updateLetterPose();
	}
	
	protected void initMomentumBlend (double momentumDragVal) {
		momentumBlender = new BezierGroupMomentumBlender(_letterBezierGroup, momentumDragVal);
	}
	protected void setLetterFormBlend (double frac, BezierGroup srcPts, BezierGroup destPts) {
		setLetterFormBlend(frac, srcPts, destPts, false, false, false);
	}
	protected void setLetterFormBlend (double frac, BezierGroup srcPts, BezierGroup destPts, boolean simpleBlend) {
		setLetterFormBlend(frac, srcPts, destPts, simpleBlend, false, false);
	}
	protected void setLetterFormBlend (double frac, BezierGroup srcPts, BezierGroup destPts, boolean simpleBlend, boolean trackMomentum) {
		setLetterFormBlend(frac, srcPts, destPts, simpleBlend, trackMomentum, false);
	}
	/**
	 * With applyMomentum set, the source is first replaced by the momentum blender's adjusted
	 * copy. The blend result is always written into _letterBezierGroup, and the flag makes the
	 * next updateLetter rebuild the skeleton.
	 */
	protected void setLetterFormBlend (double frac, BezierGroup srcPts, BezierGroup destPts, boolean simpleBlend, boolean trackMomentum, boolean applyMomentum) {
		BezierGroup finalSrcPts;
		if (applyMomentum) {
			finalSrcPts = momentumBlender.stepApplyMomentum(srcPts);
		} else {
			finalSrcPts = srcPts;
		}
		if (trackMomentum) {
			momentumBlender.applyBlendAndTrackMomentum(finalSrcPts, destPts, _letterBezierGroup, frac, simpleBlend);
		} else {
			BezierGroup.blendGroups(finalSrcPts, destPts, _letterBezierGroup, frac, simpleBlend);
		}
		letterFormUpdateFlag = true;
	}
	/**
	 * Copies the state of srcPts into the working group; srcPts itself is not kept.
	 */
	protected void setLetterForm (BezierGroup srcPts) {
		_letterBezierGroup.matchState(srcPts);
		letterFormUpdateFlag = true;
	}
	
	/**
	 * dpth is 1, so the result is x = -xShift*zoom + offX and y = zShift*zoom + offY. For example,
	 * xShift 10, zShift 5, zoom 2, offX 0 and offY 3 give (-20, 13).
	 */
	protected CGPoint getContentClipAdjustmentForPose (LetterPose pose) {
		double dpth = 1.0;
		return Point2d.getTempPoint((-pose.xShift / dpth) * pose.zoom + pose.offX, (pose.zShift / dpth) * pose.zoom + pose.offY);
	}
	/**
	 * The layer is scaled uniformly by the pose zoom and moved to the offset computed from the
	 * pose.
	 */
	public void applyPoseToContentLayer (LetterPose pose, DepthContainer layer) {
		CGPoint cPt = getContentClipAdjustmentForPose(pose);
		double zoomValue = pose.zoom;
		layer.setScaleX(zoomValue);
		layer.setScaleY(zoomValue);
		layer.setX(cPt.x);
		layer.setY(cPt.y);
	}
	
	/**
	 * The frame's visible area in the clip's own coordinates, centred on (-x, -y), with
	 * half-extents of half the frame divided by zoom. For a 1024 by 768 frame at zoom 2 with the
	 * clip at the origin, this gives (-256, -192, 256, 192).
	 */
	protected Bounds getScreenBoundsForContentClip (DepthContainer contentClip) {
		double scl = _poseData.zoom;
		double cx = contentClip.getX();
		double cy = contentClip.getY();
		return new Bounds(-cx - 0.5 * _frameW / scl, -cy - 0.5 * _frameH / scl, -cx + 0.5 * _frameW / scl, -cy + 0.5 * _frameH / scl);
	}

	/**
	 * Hook for subclasses to register their phases with addPhase and addStaticPhase.
	 */
	protected void initPhases () {}
	
	/**
	 * The shorter overloads fill the missing invokers with null, and autoAdvance defaults to true.
	 */
	protected void addPhase (String nm, double lngth) {
		addPhase(nm, lngth, null, null, null);
	}
	protected void addPhase (String nm, double lngth, Invoker introFunc) {
		addPhase(nm, lngth, introFunc, null, null);
	}
	protected void addPhase (String nm, double lngth, Invoker introFunc, Invoker progFunc) {
		addPhase(nm, lngth, introFunc, progFunc, null);
	}
	protected void addPhase (String nm, double lngth, Invoker introFunc, Invoker progFunc, Invoker endFunc) {
		addPhase(nm, lngth, introFunc, progFunc, endFunc, true);
	}
	protected void addPhase (String nm, double lngth, Invoker introFunc, Invoker progFunc, Invoker endFunc, boolean autoAdvance) {
		phaseHandler.addPhase(new Phase(nm, TEST_MODE ? 3 : lngth, introFunc, progFunc, endFunc, autoAdvance));
	}
	/**
	 * Static phases take no length.
	 */
	protected void addStaticPhase (String nm) {
		addStaticPhase(nm, null, null, null);
	}
	protected void addStaticPhase (String nm, Invoker introFunc) {
		addStaticPhase(nm, introFunc, null, null);
	}
	protected void addStaticPhase (String nm, Invoker introFunc, Invoker progFunc) {
		addStaticPhase(nm, introFunc, progFunc, null);
	}
	protected void addStaticPhase (String nm, Invoker introFunc, Invoker progFunc, Invoker endFunc) {
		phaseHandler.addPhase(new StaticPhase(nm, introFunc, progFunc, endFunc));
	}
	
	/**
	 * A pending jump is applied first, without zeroing progress. Only then is the advance check
	 * run with checkPhaseAdvance and the sequence stepped. This lets code request a jump mid-frame
	 * and have it take effect at the next step.
	 */
	protected void stepPhase () {
		if (_pendingPhaseAdvance != null) {
			phaseHandler.gotoPhase(_pendingPhaseAdvance, false);
			_pendingPhaseAdvance = null;
		}
		phaseHandler.checkAdvance(_checkPhaseAdvanceInvoker);
		phaseHandler.step();
	}
	private Invoker _checkPhaseAdvanceInvoker;
	/**
	 * Default never requests an advance. The invoker made in initializeLetterModule reaches this
	 * method by its name, so the name and the two parameters must stay as they are.
	 */
	protected boolean checkPhaseAdvance (String phaseName, int phaseAge) {
		return false;
	}
	protected double getPhaseProgress (String phaseName) {
		return phaseHandler.getPhaseProgress(phaseName);
	}
	protected boolean isPhase (String phaseName) {
		return phaseHandler.isPhase(phaseName);
	}
	protected String getPhaseName () {
		return phaseHandler.currPhaseName();
	}
	protected double getPhaseAge () {
		return phaseHandler.getCurrPhaseAge();
	}
	protected boolean getPhaseComplete () {
		return phaseHandler.getPhaseComplete();
	}
	protected boolean nextPhaseIs (String phaseName) {
		return Globals.stringsAreEqual(phaseHandler.nextPhaseName(), phaseName);
	}
	/**
	 * Tests for progress exactly equal to 1.
	 */
	protected boolean isPhaseComplete (String phaseName) {
		return (phaseHandler.getPhaseProgress(phaseName) == 1);
	}
	protected boolean lastCompletedPhase (String phaseName) {
		return phaseHandler.lastCompletedPhase(phaseName);
	}
	protected boolean atOrBeyondPhase (String phaseName) {
		return phaseHandler.atOrBeyondPhase(phaseName);
	}
	
	protected void advancePhase () {
		advancePhase(false, false, false);
	}
	protected void advancePhase (boolean breakPhase) {
		advancePhase(breakPhase, false, false);
	}
	protected void advancePhase (boolean breakPhase, boolean setZeroProgForNext) {
		advancePhase(breakPhase, setZeroProgForNext, false);
	}
	protected void advancePhase (boolean breakPhase, boolean setZeroProgForNext, boolean setOneProgForCurr) {
		phaseHandler.advance(breakPhase, setZeroProgForNext, setOneProgForCurr);
	}
	protected void gotoPhase (String phaseName, boolean setZeroProg) {
		phaseHandler.gotoPhase(phaseName, setZeroProg);
	}
	protected void gotoPhasePending (String phaseName) {
		_pendingPhaseAdvance = phaseName;
	}
	
	/**
	 * Advances only when the named phase is next, and reports whether it advanced.
	 */
	protected boolean advanceIfNextPhase (String nextPhaseName) {
		if (Globals.stringsAreEqual(phaseHandler.nextPhaseName(), nextPhaseName)) {
			advancePhase();
			return true;
		}
		return false;
	}
	protected boolean phasesComplete () {
		return phaseHandler.finalPhaseComplete();
	}
	
	protected void showLetter () {
		_letter.setVisible(true);
	}
	protected void hideLetter () {
		_letter.setVisible(false);
	}
	
	
	protected int getModuleCompleteTimeOut () {
		return 1;
	}
	/**
	 * Because of the short-circuit, the named counter steps only on frames where all phases are
	 * complete. With the default timeout of 1, that is the first such frame or soon after.
	 */
	public boolean stepModuleComplete () {
		return (phasesComplete() && stepCounterToComplete("moduleCompleteTimeOut", getModuleCompleteTimeOut()));
	}
	protected boolean isModuleFlaggedAsComplete () {
		return moduleCompleteFlag;
	}
	
	protected void activateLabel (String word) {
		activateLabel(word, 0, AlphabetSettings.LABEL_SHOW_LENGTH);
	}
	protected void activateLabel (String word, double delay) {
		activateLabel(word, delay, AlphabetSettings.LABEL_SHOW_LENGTH);
	}
	/**
	 * Ignored while a bookmark jump is in progress.
	 */
	protected void activateLabel (String word, double delay, double showLength) {
		if (!_bookmarking) _labelManager.activateLabel(word, delay, showLength);
	}
	
	protected void activateLabelOnce (String word) {
		activateLabelOnce(word, 0, AlphabetSettings.LABEL_SHOW_LENGTH);
	}
	protected void activateLabelOnce (String word, double delay) {
		activateLabelOnce(word, delay, AlphabetSettings.LABEL_SHOW_LENGTH);
	}
	protected void activateLabelOnce (String word, double delay, double showLength) {
		if (!_bookmarking) _labelManager.activateLabelOnce(word, delay, showLength);
	}
	
	protected void deactivateLabel (String word) {
		_labelManager.fadeOutLabel(word);
	}
	protected void killLabel (String word) {
		_labelManager.killLabel(word);
	}
	protected boolean labelShown (String word) {
		return _labelManager.labelShown(word);
	}
	protected boolean labelComplete (String word) {
		// True once a label has been shown and is no longer active.
		return _labelManager.labelShown(word) && !_labelManager.labelActive(word);
	}
	protected boolean labelClicked (String word) {
		return _labelManager.labelClicked(word);
	}
	protected boolean allLabelsShown () {
		return _labelManager.allLabelsShown();
	}
	protected boolean allLabelsComplete () {
		return _labelManager.allLabelsComplete();
	}
	protected Bounds getLabelScreenBounds (String nm) {
		return _labelManager.getLabelScreenBounds(nm);
	}
	/**
	 * Hook for stepLabels; lblShow carries the label's activated state. Returning null leaves the
	 * label unchanged.
	 */
	protected LabelCondition getLabelCondition (String lblName, boolean lblShow) {
		return null;
	}
	
	/**
	 * Converts a global point into the label layer, then shifts by half the frame so the position
	 * is relative to the frame centre. A local point of (612, 384) in a 1024 by 768 frame becomes
	 * (100, 0).
	 */
	public void setLabelPosition (String word, CGPoint pos) {
		CGPoint localPos = _labelLayer.globalToLocal(pos);
		_labelManager.setLabelPosition(word, localPos.x - FrameBounds.width / 2, localPos.y - FrameBounds.height / 2);
	}
	public void setLabelScale (String word, double scl) {
		_labelManager.setLabelScale(word, scl);
	}
	
	protected boolean labelIsActive (String lblName) {
		return _labelManager.labelActive(lblName);
	}
	protected boolean labelShowing (String lblName) {
		return _labelManager.labelShowing(lblName);
	}
	
	protected BezierGroup getBezierGroup (String groupName) {
		return DataManager.getBezierGroup(groupName);
	}
	protected BezierGroup getWeightedBezierGroup (String groupName) {
		return DataManager.getWeightedBezierGroup(groupName);
	}
	protected BezierPath getBezierPath (String groupName) {
		return getBezierPath(groupName, null);
	}
	protected BezierPath getBezierPath (String groupName, String pathName) {
		return DataManager.getBezierPath(groupName, pathName);
	}
	protected BezierPath getWeightedBezierPath (String groupName) {
		return getWeightedBezierPath(groupName, null);
	}
	protected BezierPath getWeightedBezierPath (String groupName, String pathName) {
		return DataManager.getWeightedBezierPath(groupName, pathName);
	}
	
	protected ObjPosSet getObjPosSet (String setName) {
		return DataManager.getObjPosHash().getObject(setName);
	}
	/**
	 * Returns the stored pose object itself, so changing it changes the pose table. setCurrPose
	 * and initMain copy from it instead.
	 */
	protected LetterPose getPose (String poseName) {
		return _poseDataHash.getObject(poseName);
	}
	protected BezierGroup getLetterShape (String groupName) {
		return _letterGroupHash.getObject(groupName);
	}
	public LetterPose getCurrentCompositePose () {
		//the system anchor point contains pans etc, not the content, so no adjustment to clip position needed here
		return _poseData.copy();
	}
	
	/**
	 * The background gets the same tint fraction and colour as the inherited fade.
	 */
	public void setFade (double frac, int destColr) {
		super.setFade(frac, destColr);
		Globals.setObjectTint(_bg, destColr, frac);
	}

	/**
	 * Idle while the pop is waiting for its first touch, or after the pop until any touch is seen.
	 * Not idle while the pop animates.
	 */
	public boolean isIdle () {
		return ((!_isPopping && _doingLetterPop) || (!_doingLetterPop && !_firstPostPopTouchHasHappened));
	}
	
	/**
	 * "flat" and "letter" are always the first two bookmarks, at indices 0 and 1.
	 */
	public void initBookmarks () {
		_bookmarks = new CustomArray<Bookmark>();
		numBookmarks = 0;
		addBookmark("flat");
		addBookmark("letter");
	}
	protected void cycleThroughPhases (String phaseName) {
		phaseHandler.cycleThroughPhases(phaseName);
	}
	
	public void addBookmark (String phaseName) {
		addBookmark(phaseName, null, null, true);
	}
	public void addBookmark (String phaseName, Invoker initFunc) {
		addBookmark(phaseName, initFunc, null, true);
	}
	public void addBookmark (String phaseName, Invoker initFunc, Invoker postInitFunc) {
		addBookmark(phaseName, initFunc, postInitFunc, true);
	}
	public void addBookmark (String phaseName, Invoker initFunc, Invoker postInitFunc, boolean autoAdvance) {
		_bookmarks.push(new Bookmark(phaseName, initFunc, postInitFunc, autoAdvance));
		numBookmarks++;
	}
	/**
	 * Iterates backwards so that splicing does not skip entries, and removes every bookmark with
	 * that name.
	 */
	public void removeBookmark (String phaseName) {
		for (int n = _bookmarks.getLength() - 1; n >= 0; n--) {
			if (Globals.stringsAreEqual(_bookmarks.get(n).bookmarkName, phaseName)) {
				_bookmarks.splice(n, 1);
				numBookmarks--;
			}
		}
	}
	/**
	 * Jumps to the first bookmark with a matching name only; no match does nothing.
	 */
	protected void gotoBookmarkByName (String nm) {
		Bookmark bookMark;
		int bookmarkCount = _bookmarks.getLength();
		for (int bookmarkIndex = 0; bookmarkIndex < bookmarkCount; bookmarkIndex ++) {
			bookMark = _bookmarks.get(bookmarkIndex);
			if (Globals.stringsAreEqual(bookMark.bookmarkName, nm)) {
				gotoBookmark(_bookmarks.indexOf(bookMark));
				break;
			}
		}
	}
	
	/**
	 * An index past the end is clamped to the last bookmark; a negative index is not. "flat" only
	 * stops the sounds. Other bookmarks end any running pop, hide the letter unless it is
	 * "letter", run the pre-init invoker, skip to the phase if allowed, then run the post-init
	 * invoker, all with labels suppressed.
	 */
	public void gotoBookmark (int indx) {
		SoundCoordinator.stopAllSounds();
		SoundCoordinator.clearAllPendingSounds();
		int i = indx < _bookmarks.getLength() ? indx : _bookmarks.getLength() - 1;
		_bookmarking = true;
		Bookmark bookmark = _bookmarks.get(i);
		String phaseName = bookmark.bookmarkName;
		if (Globals.stringsAreEqual(phaseName, "flat")) {
			_bookmarking = false;
		} else {
			boolean autoAdvance = bookmark.autoAdvance;
			Invoker introFunc = bookmark.preInitFunction;
			Invoker postIntroFunc = bookmark.postInitFunction;
			_bookmarkName = phaseName;
			if (_doingLetterPop) {
				endLetterPop();
				activateTouchResponses();
				setCurrPose(getPose("default"));
				updateLetterSimple();
			}
			if (!Globals.stringsAreEqual(phaseName, "letter")) {
				hideLetter();
			}
			if (introFunc != null) introFunc.invokeAndClear();
			if (autoAdvance && phaseHandler.containsPhase(phaseName) && phaseName != null) {
				phaseHandler.skipToPhase(phaseName);
			}
			if (postIntroFunc != null) postIntroFunc.invokeAndClear();
			_bookmarking = false;
		}
	}
	/**
	 * Returns a new array of names in insertion order.
	 */
	public CustomArray<String> getBookmarkNames () {
		CustomArray<String> rtnArr = new CustomArray<String>();
		Bookmark bookmark;
		int bookmarkCount = _bookmarks.getLength();
		for (int bookmarkIndex = 0; bookmarkIndex < bookmarkCount; bookmarkIndex ++) {
			bookmark = _bookmarks.get(bookmarkIndex);
			rtnArr.push(bookmark.bookmarkName);
		}
		return rtnArr;
	}
	public LabelManager getLabelManager () {
		return _labelManager;
	}
	
}
