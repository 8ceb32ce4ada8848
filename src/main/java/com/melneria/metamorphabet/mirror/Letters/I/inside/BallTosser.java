/*
 * Builds and animates a cartoon kid that tosses a ball, assembled as a 3D part from circles, a
 * dome, a disc and arm and leg helpers that all hang off one body anchor. Pose data comes from
 * three named position sets. The first two are blended by cushion progress, and that blend is
 * blended again with the third for the hug pose. stepToss reads a BallTossModel on each step to
 * set the hand position, grip width, head tilt and pivot. The inflate sequence snapshots those
 * values in initInflate, then blendToInflatePose and stepInflate move them toward the hug pose.
 * customRender projects every form and redraws the belly and shading shapes, and addToContainers
 * and removePartsFromParent manage layering.
 */
package com.melneria.metamorphabet.mirror.Letters.I.inside;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.MaskBridge;
import com.melneria.metamorphabet.custom.ObjPosData;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.TypedHash;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeBridgeUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDome;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.kids.KidHead;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.objPos.ObjPosSet;
import com.melneria.metamorphabet.mirror.util.objPos.ObjPosSetBlended;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class BallTosser extends ThreeDeePart {

	private CustomArray<ThreeDeeCircle> _hands;
	private CustomArray<ThreeDeeCircle> _feet;
	
	private CustomArray<BallTosserArm> _arms;
	private CustomArray<BallTosserLeg> _legs;
	
	private KidHead _head;
	private double _headRad;
	
	private ThreeDeeCircle _pelvis;
	private ThreeDeeCircle _torso;
	private ThreeDeeCircle _bellyCurve;
	
	/**
	 * Hand spacing from the ball centre when the hands let go; it is 1.5 wider than _graspY, so
	 * with ballR 5 and hand radius 1 the grip is 6 and the release is 7.5.
	 */
	private double _releaseY;
	private double _graspY;
	/**
	 * Current half-spacing of the hands; updateForms places the two hands at plus and minus this
	 * value on the Y axis.
	 */
	private double _currBallGraspY;
	
	private ThreeDeeDisc _shadow;
	private CustomArray<DisplayObject> _parts;
	
	/**
	 * Either 1 or another value; pose x values are multiplied by -_dir to mirror the figure, and
	 * addToContainers tests only for 1.
	 */
	private int _dir;
	private double _bodyOffsetX;
	private double _initInflateBallGrasp;
	private double _initInflatePivotProg;
	
	private double _headTwist;
	private double _headTiltFactor;
	private double _initInflateHeadTilt;
	
	/**
	 * Reset to 0 at the start of every stepToss and set only in the pivot modes; stepInflate
	 * drives it toward 1.
	 */
	private double _pivotProg;
	
	private double _footWiggleDist;
	private double _footWiggleOsc;
	
	private double _hugPoseProg;
	
	/**
	 * Blends the first two pose sets by cushion progress; updateForms reads it only through
	 * _ballHugWrapper.
	 */
	private ObjPosSetBlended _objPosSet;
	/**
	 * Blends _objPosSet with the hug pose set by _hugPoseProg, so setting either progress value
	 * changes what updateForms reads.
	 */
	private ObjPosSetBlended _ballHugWrapper;
	/**
	 * Holds the forms made by makeCircleForm (torso, pelvis and belly), keyed by their pose
	 * labels, so updateForms can reposition them by name.
	 */
	private TypedHash<ThreeDeeCircle> _formHash;
	
	
	private int _suitTopColorLight;
	private int _suitTopColorDark;
	private int _suitTopColorShade;
	
	private int _suitBtmColorLight;
	private int _suitBtmColorDark;
	private int _suitBtmColorShade;
	
	private ThreeDeeDome _waist;
	
	private Shape bellyForm;
	
	private Shape armShadowFill;
	private Shape armShadowMask;
	private Shape headShadow;
	private Shape headShadowMask;
	
	private CGPoint _currHandPos;
	private CGPoint _initInflateHandPos;
	private CGPoint _inflateHandPos;
	
	private ThreeDeeTransform _torsoTwistTransform;
	private ThreeDeeTransform _headTwistTransform;
	
	private Sprite _shadowFillClip;
	private Sprite _shadowMaskClip;
	
	private ThreeDeePoint _bodyAnchor;
	
	/**
	 * Leaves every field unset; initializeBallTosser must run before any other method.
	 */
	public BallTosser () {
		//defined in initialize
	}
	public BallTosser (ThreeDeePoint aPt, double ballR, int dir, double ix, int shadowColr) {
		// The class check lets a subclass run this initializer itself, so it does not run twice.
		if (getClass() == BallTosser.class) {
			initializeBallTosser(aPt, ballR, dir, ix, shadowColr);
		}
	}
	/**
	 * The order matters: pose sets are prepared before blending, _bodyAnchor exists before any
	 * form, and torso and pelvis exist before the waist, shadow, arms and legs that refer to them.
	 */
	protected void initializeBallTosser (ThreeDeePoint aPt, double ballR, int dir, double ix, int shadowColr) {
		super.initializeThreeDeePart(aPt);

		ObjPosSet objPosA = DataManager.getObjPosSet("I_kidA");
		ObjPosSet objPosB = DataManager.getObjPosSet("I_kidB");
		ObjPosSet objPosC = DataManager.getObjPosSet("I_kidC");
		
		// prepObjPosSet changes each set in place and returns the same object.
		objPosA = prepObjPosSet(objPosA);
		objPosB = prepObjPosSet(objPosB);
		objPosC = prepObjPosSet(objPosC);
		
		_objPosSet = new ObjPosSetBlended(objPosA, objPosB);
		_objPosSet.setProg(0);
		
		_ballHugWrapper = new ObjPosSetBlended(_objPosSet, objPosC);
		_ballHugWrapper.setProg(0);
		_hugPoseProg = 0;
		
		_formHash = new TypedHash<ThreeDeeCircle>();
		
		_dir = dir;
		// For example, dir -1 and ix 4 give an offset of -4 along x.
		_bodyOffsetX = dir * ix;
		_bodyAnchor = new ThreeDeePoint(anchorPoint, _bodyOffsetX);
		
		ObjPosData objPos;
		
		objPos = _objPosSet.getObject("head");
		double headR = objPos.getActualWidth() / 2;
		_head = new KidHead(_bodyAnchor, headR, headR * 1.05, 0);
		// Pose y maps to the Z axis, and x is mirrored by _dir so both facings use the same pose
		// data.
		_head.setAX(-_dir * objPos.x);
		_head.setAZ(objPos.y);
		_headRad = headR;
		
		_torso = makeCircleForm("torso");
		_pelvis = makeCircleForm("pelvis");
		
		// The waist dome shares the pelvis anchor and radius and faces down the Z axis.
		_waist = new ThreeDeeDome(_pelvis.anchorPoint, _pelvis.r, Globals.axisZ(-1));
		
		_bellyCurve = makeCircleForm("belly");
		
		// The shadow hangs off aPt rather than _bodyAnchor, so it is shifted by the body offset
		// separately; setDisplaceDist keeps the two in step.
		_shadow = new ThreeDeeDisc(aPt, _pelvis.r * 1.1, Globals.axisZ(1));
		_shadow.setAX(_bodyOffsetX);
		_shadow.setColor(shadowColr);
		
		ObjPosData objPosHand = _objPosSet.getObject("wrist");
		ObjPosData objPosArm = _objPosSet.getObject("elbow");
		ObjPosData objPosShoulder = _objPosSet.getObject("torso");
		
		ObjPosData objPosFoot = _objPosSet.getObject("ankle");
		ObjPosData objPosLeg = _objPosSet.getObject("knee");
		ObjPosData objPosHip = _objPosSet.getObject("pelvis");
		
		double handR = objPosHand.getActualWidth() / 2;
		double footR = objPosFoot.getActualWidth() / 2;
		double armR = objPosArm.getActualWidth() / 2;
		double legR = objPosLeg.getActualWidth() / 2;
		
		_graspY = ballR + handR;
		// This gap of 1.5 is how far the hands open when the ball is released.
		_releaseY = ballR + handR + 1.5;
		double footYMag = 3;
		
		_hands = new CustomArray<ThreeDeeCircle>();
		_feet = new CustomArray<ThreeDeeCircle>();
		_arms = new CustomArray<BallTosserArm>();
		_legs = new CustomArray<BallTosserLeg>();
		
		// Averages the wrist-to-elbow and elbow-to-torso distances into one segment length shared
		// by both arms; legs do the same with ankle, knee and pelvis.
		double armSegLengthAv = (Point2d.distanceBetween(objPosHand.toPoint(), objPosArm.toPoint()) + Point2d.distanceBetween(objPosArm.toPoint(), objPosShoulder.toPoint())) / 2;
		double legSegLengthAv = (Point2d.distanceBetween(objPosFoot.toPoint(), objPosLeg.toPoint()) + Point2d.distanceBetween(objPosLeg.toPoint(), objPosHip.toPoint())) / 2;
				
		int n = 0;
		int footYDir = 1;
		ThreeDeeCircle form;
		BallTosserArm arm;
		BallTosserLeg leg;
		// Index 0 is the far side and index 1 the near side, going by the layering in
		// addToContainers and _parts.
		for (n = 0; n < 2; n += 1) {
			form = new ThreeDeeCircle(_bodyAnchor, handR);
			_hands.push(form);
			arm = new BallTosserArm(_bodyAnchor, _torso, form, armR, armSegLengthAv, Globals.binDir(n), _dir);
			_arms.push(arm);
			
			form = new ThreeDeeCircle(_bodyAnchor, footR);
			_feet.push(form);
			form.setAX(0);
			form.setAY(footYDir * footYMag);
			form.setAZ(objPosFoot.y);
			// The first foot is placed at Y +3 and the second at Y -3.
			footYDir = -1;
			leg = new BallTosserLeg(_bodyAnchor, _pelvis, form, legR, legSegLengthAv, Globals.binDir(n), _dir);
			_legs.push(leg);
		}
		
		bellyForm = new Shape();
		
		_shadowMaskClip = new Sprite();
		_shadowFillClip = new Sprite();
		// The fill clip is masked by the mask clip, so the arm and head shading drawn into the
		// fill shows only where the mask shapes are drawn.
		MaskBridge.setTextureMask(_shadowFillClip, _shadowMaskClip);
		
		armShadowMask = new Shape();
		armShadowFill = new Shape();
		headShadow = new Shape();
		headShadowMask = new Shape();
		
		_shadowMaskClip.addChild(armShadowMask);
		_shadowMaskClip.addChild(headShadowMask);
		
		_shadowFillClip.addChild(armShadowFill);
		_shadowFillClip.addChild(headShadow);
		
		_currHandPos = Point2d.match(_currHandPos, Point2d.getTempPoint());
		
		_torsoTwistTransform = new ThreeDeeTransform();
		_headTwistTransform = new ThreeDeeTransform();
		_headTwist = 0;
		
		// Lists every display object placed by addToContainers, roughly back to front, so
		// removePartsFromParent can detach all of them.
		_parts = new CustomArray<DisplayObject>(
			new DisplayObject[] {
				_shadow,
				
				_arms.get(0).upperArmShape,
				_arms.get(0).lowerArmShape,
				_hands.get(0),
				
				_legs.get(0),
				_feet.get(0),
				
				bellyForm,
				
				_pelvis,
				
				_legs.get(1),
				_feet.get(1),
				_waist,
				_torso,
				_shadowFillClip,
				_shadowMaskClip,
				_head,
				_arms.get(1).upperArmShape,
				_arms.get(1).lowerArmShape,
				_hands.get(1)
			}
		);
	}
	/**
	 * Sets colours for every part; customRender fills with the suit colours, which stay 0 until
	 * this runs. The near side (index 1) gets light suit colours and the far side gets dark ones.
	 */
	public void resetPaletteAndHair (Palette pal, int hairType) {
		int skinColor = pal.getColor("skin");
		int hairColr = pal.getColor("hair");
		
		_suitTopColorLight = pal.getColor("suit.top.light");
		_suitTopColorDark = pal.getColor("suit.top.dark");
		_suitTopColorShade = pal.getColor("suit.top.shade");
		
		_suitBtmColorLight = pal.getColor("suit.btm.light");
		_suitBtmColorDark = pal.getColor("suit.btm.dark");
		_suitBtmColorShade = pal.getColor("suit.btm.shade");
		
		int handColr = skinColor;
		int legColr = _suitBtmColorDark;
		
		_head.setHairType(hairType);
		_head.setColors(skinColor, hairColr);
		
		_waist.setColors(_suitTopColorLight, _suitBtmColorLight);
		int n;
		ThreeDeeCircle hand;
		ThreeDeeCircle foot;
		BallTosserArm arm;
		BallTosserLeg leg;
		for (n = 0; n < 2; n += 1) {
			hand = _hands.get(n);
			hand.setColor(handColr);
			
			foot = _feet.get(n);
			foot.setColor(n == 1 ? _suitBtmColorLight : legColr);
			
			arm = _arms.get(n);
			arm.setFormColor(n == 1 ? _suitTopColorLight : _suitTopColorDark);
			
			leg = _legs.get(n);
			leg.setFormColor(n == 1 ? _suitBtmColorLight : legColr);
		}
		
		setFormColor("torso", _suitTopColorLight);
		setFormColor("pelvis", _suitTopColorLight);
		setFormColor("belly", _suitTopColorLight);
		
	}
	
	/**
	 * Flips Y, scales by 0.018, then shifts so the bottom of the ankle sits at y 0. For example,
	 * an ankle at y 0.9 with height 0.4 gives a shift of -(0.9 + 0.2) = -1.1.
	 */
	private ObjPosSet prepObjPosSet (ObjPosSet objPosSet) {
		objPosSet.scaleY(-1);
		objPosSet.scale(0.018);
		ObjPosData footObj = objPosSet.getObject("ankle");
		objPosSet.shiftPositions(0, -(footObj.y + footObj.getActualHeight() / 2));
		return objPosSet;
	}
	/**
	 * Works only for labels registered by makeCircleForm.
	 */
	private void setFormColor (String lbl, int colr) {
		ThreeDeeCircle form = _formHash.getObject(lbl);
		form.setColor(colr);
	}
	private ThreeDeeCircle makeCircleForm (String lbl) {
		ObjPosData objPos = _objPosSet.getObject(lbl);
		ThreeDeeCircle form = new ThreeDeeCircle(_bodyAnchor, objPos.getActualWidth() / 2);
		_formHash.addObject(lbl, form);
		return form;
	}
	/**
	 * Only the hash forms, the head and the hands move here; feet keep their set positions. Hand x
	 * is converted into body-local x by subtracting _bodyOffsetX.
	 */
	private void updateForms (double handY) {
		CustomArray<String> labels = _formHash.getAllKeys();
		String lbl;
		ThreeDeeCircle form;
		ObjPosData objPos;
		int n;
		int labelCount = labels.getLength();
		for (n = 0; n < labelCount; n += 1) {
			lbl = labels.get(n);
			objPos = _ballHugWrapper.getObject(lbl);
			form = _formHash.getObject(lbl);
			form.setAX(-_dir * objPos.x);
			form.setAZ(objPos.y);
		}
		
		objPos = _ballHugWrapper.getObject("head");
		_head.setAX(-_dir * objPos.x);
		_head.setAZ(objPos.y);
		
		
		int dir = 1;
		ThreeDeeCircle hand;
		int handCount = _hands.getLength();
		for (n = 0; n < handCount; n += 1) {
			hand = _hands.get(n);
			hand.setAX(_currHandPos.x - _bodyOffsetX);
			hand.setAY(dir * handY);
			hand.setAZ(_currHandPos.y);
			// The first hand gets +handY and the second gets -handY.
			dir = -1;
		}
		
	}
	/**
	 * Undoes addToContainers by asking each part's current parent to remove it.
	 */
	public void removePartsFromParent () {
		int n;
		int partCount = _parts.getLength();
		DisplayObject partObj;
		for (n = 0; n < partCount; n += 1) {
			partObj = _parts.get(n);
			
			partObj.getParent().removeChild(partObj);
		}
	}
	public void addToContainers (DepthContainer farContainer, DepthContainer midContainer, DepthContainer nearContainer) {
		
		farContainer.addBgClip(_shadow);
		
		farContainer.addBgClip(_arms.get(0).upperArmShape);
		farContainer.addBgClip(_arms.get(0).lowerArmShape);
		farContainer.addBgClip(_hands.get(0));
		
		midContainer.addBgClip(_legs.get(0));
		midContainer.addBgClip(_feet.get(0));
		
		midContainer.addBgClip(bellyForm);
		midContainer.addBgClip(_pelvis);
		
		midContainer.addBgClip(_legs.get(1));
		midContainer.addBgClip(_feet.get(1));
		
		// When _dir is 1, the near torso group goes behind the mid container's foreground;
		// otherwise it goes in front. The near forearm and hand always go in the near foreground.
		if (_dir == 1) {
			midContainer.addBgClip(_waist);
			midContainer.addBgClip(_torso);
			
			midContainer.addBgClip(_shadowFillClip);
			midContainer.addBgClip(_shadowMaskClip);
			midContainer.addBgClip(_head);
			midContainer.addBgClip(_arms.get(1).upperArmShape);
		}
		else {
			midContainer.addFgClip(_waist);
			midContainer.addFgClip(_torso);
			
			midContainer.addFgClip(_shadowFillClip);
			midContainer.addFgClip(_shadowMaskClip);
			midContainer.addFgClip(_head);
			midContainer.addFgClip(_arms.get(1).upperArmShape);
		}
		nearContainer.addFgClip(_arms.get(1).lowerArmShape);
		nearContainer.addFgClip(_hands.get(1));
		
	}
	/**
	 * Sets the hand position, grip and tilt from the model's mode and direction. The tosser whose
	 * _dir matches the model's direction is the active one.
	 */
	public void stepToss (BallTossModel model) {
		int modelDir = model.getDir();
		int modelMode = model.getMode();
		double graspProg;
		_pivotProg = 0;
		
		// modes: 0 = holding, 1 = tossing, 2 and 3 = pivoting
		if (modelMode == BallTossModel.TOSS) {
			double tossProg = model.getTossProg();
			double timeTossed;
			if (modelDir == _dir) {
				// Both branches measure time since release in steps, from opposite ends of
				// tossProg, so STEP_RATE must be nonzero.
				timeTossed = (1 - tossProg) / BallTossModel.STEP_RATE;
				graspProg = tossProg;
			}
			else {
				timeTossed = tossProg / BallTossModel.STEP_RATE;
				graspProg = 1 - tossProg;
			}
			CGPoint tossPos = model.getTossReleasePos(_dir);
			CGPoint tossVel = model.getTossReleaseVel(_dir);
			CGPoint restPos = model.getTossRestPos(_dir);
			
			// Target for the inflate hug: the rest position raised by 1 and moved 1 back against
			// _dir. stepInflate blends toward it.
			_inflateHandPos = Point2d.match(_inflateHandPos, Point2d.copy(restPos));
			_inflateHandPos.y += 1;
			_inflateHandPos.x += _dir * -1;
			
			double tossFactor = 0;
			double currFactor = 1;
			// Adds a decaying weight of 0.875^k for each elapsed step, with a part weight for the
			// last partial step. For example, 2.5 steps give 0.875 + 0.765625 + 0.3349609 ≈ 1.976.
			while (timeTossed > 0) {
				currFactor *= 0.875;
				if (timeTossed > 1) {
					tossFactor += currFactor;
				}
				else {
					tossFactor += currFactor * timeTossed;
				}
				timeTossed -= 1;
			}
			CGPoint offset = Point2d.scale(tossVel, tossFactor);
			// The hand drifts past the release point along the release velocity, slowing as the
			// weights shrink.
			CGPoint releasePos = Point2d.add(tossPos, offset);
			
			
			// After this flip, both sides blend by the same elapsed fraction, which is timeTossed
			// times STEP_RATE.
			if (_dir == modelDir) {
				tossProg = 1 - tossProg;
			}
			_currHandPos = Point2d.match(_currHandPos, Point2d.blend(releasePos, restPos, Curves.scurve(tossProg)));
			
		}
		else if (modelMode == BallTossModel.CATCH) {
			// Only the catching side follows the ball with a full grip; the other side opens its
			// hands.
			if (modelDir == _dir) {
				graspProg = 1;
				_currHandPos = Point2d.match(_currHandPos, model.getPos());
			}
			else {
				graspProg = 0;
			}
		}
		else if (modelMode == BallTossModel.PIVOT || modelMode == BallTossModel.PIVOT_REVERSE) {
			_pivotProg = model.getPivotProg();
			if (modelDir == _dir) {
				_currHandPos = Point2d.match(_currHandPos, model.getPos());
				graspProg = 1;
			}
			else {
				graspProg = 0;
			}
		}
		else {
			graspProg = 0;
		}
		
		// The grip moves from release width to grasp width, driven by graspProg sliced between
		// 0.75 and 1 and eased in.
		_currBallGraspY = Globals.blendFloats(_releaseY, _graspY, Curves.easeIn(Globals.sliceFloat(0.75, 1, graspProg)));
		
		double cushionProg = model.getCushionProg(_dir);
		
		// The head tilts with toss progress seen from this side, and the tilt fades out as the
		// pivot completes.
		_headTiltFactor = Curves.scurve(_dir == modelDir ? model.getTossProg() : 1 - model.getTossProg()) * (1 - Curves.scurve(_pivotProg));
		
		// Doubling speeds up the cushion response; the result is then averaged with its ease-out
		// to soften it.
		cushionProg = Curves.scurve(2 * cushionProg);
		cushionProg = (cushionProg + Curves.easeOut(cushionProg)) / 2;
		_objPosSet.setProg(cushionProg);
		
		// Runs after _objPosSet's progress is set, because _ballHugWrapper reads through it.
		updateForms(_currBallGraspY);
		
	}
	/**
	 * Snapshots the toss-state values so stepInflate blends from wherever the toss left off; call
	 * it before stepInflate.
	 */
	public void initInflate () {
		_initInflateHeadTilt = _headTiltFactor;
		_initInflateBallGrasp = _currBallGraspY;
		_initInflatePivotProg = _pivotProg;
		_initInflateHandPos = Point2d.match(_initInflateHandPos, Point2d.copy(_currHandPos));
		_footWiggleOsc = 0;
	}
	public void endInflate () {
		
	}
	public void stepInflate () {
		_ballHugWrapper.setProg(_hugPoseProg);
		// Tilt, grip, pivot and hand position all blend toward their hug targets (0, 7, 1 and
		// _inflateHandPos) by _hugPoseProg, which is set in blendToInflatePose.
		_headTiltFactor = Globals.blendFloats(_initInflateHeadTilt, 0, _hugPoseProg);
		
		_currBallGraspY = Globals.blendFloats(_initInflateBallGrasp, 7, _hugPoseProg);
		_pivotProg = Globals.blendFloats(_initInflatePivotProg, 1, _hugPoseProg);
		_currHandPos = Point2d.match(_currHandPos, Point2d.blend(_initInflateHandPos, _inflateHandPos, _hugPoseProg));
		
		updateForms(_currBallGraspY);
		
		// The wiggle phase advances 0.1 on each call, and the far foot lags by 2π/3. The x offset
		// (1 + cos) * dist * dir ranges from 0 to 2 * dist, so a distance of 1 gives 0 to 2 units
		// toward _dir.
		double sideOffset = Math.PI / 8 * _dir;
		_footWiggleOsc += 0.1;
		int n;
		double cycleOffset;
		ThreeDeeCircle foot;
		for (n = 0; n < 2; n += 1) {
			foot = _feet.get(n);
			cycleOffset = n == 0 ? -Math.PI * 2 / 3 : 0;
			foot.setAX((1 + Math.cos(sideOffset + _footWiggleOsc + cycleOffset)) * _footWiggleDist * _dir);
		}

	}
	/**
	 * Locates and renders every form through the given transform, then redraws the belly and the
	 * shading shapes from the projected positions.
	 */
	public void customRender (ThreeDeeTransform trans) {
		
		_shadow.customLocate(trans);
		_shadow.customRender(trans);
		
		ThreeDeeTransform facingTransform = new ThreeDeeTransform();
		// These angles rotate a transform to face the origin from the anchor, using heading in XY
		// and elevation from Z.
		double zAng = Math.atan2(-anchorPoint.py, -anchorPoint.px);
		double xAng = Math.atan2(-anchorPoint.pz, Globals.pyt(anchorPoint.px, anchorPoint.py));
		facingTransform.pushRotation(Globals.roteZ(zAng));
		facingTransform.pushRotation(Globals.roteX(-xAng));
		
		if (_dir == 1) {
			facingTransform.insertRotation(Globals.roteZ(Math.PI));
		}
		
		_headTwistTransform.matchTransform(trans);
		// As _pivotProg rises, the head transform is blended from the body's transform toward
		// facing the origin.
		_headTwistTransform.blend(facingTransform, Curves.scurve(_pivotProg));
		
		_torsoTwistTransform.matchTransform(trans);
		_bodyAnchor.customLocate(trans);
		
		// The head is located with the plain transform but rendered with the twisted one, so it
		// keeps its place while its orientation turns.
		_head.customLocate(trans);
		if (_dir == 1) {
			_headTwistTransform.insertRotation(Globals.roteZ(Math.PI));
		}
		
		// The tilt about Y is π/12 at factor 0 and 0 at factor 1; a factor of 0.5 gives π/24.
		_headTwistTransform.insertRotation(Globals.roteY(Math.PI / 12 - _headTiltFactor * Math.PI / 12));
		_headTwistTransform.insertRotation(Globals.roteX(_headTwist));
		
		_head.customRender(_headTwistTransform);
		
		_torso.customLocate(_torsoTwistTransform);
		_torso.customRender(_torsoTwistTransform);
		
		_pelvis.customLocate(trans);
		_pelvis.customRender(trans);
		
		
		_waist.customLocate(trans);
		_waist.customRender(trans);
		
		_bellyCurve.customLocate(trans);
		_bellyCurve.customRender(trans);
		
		bellyForm.graphics.clear();
		bellyForm.graphics.beginFill(_suitTopColorLight);
		// The belly is a filled bridge from torso to pelvis that uses the belly circle as both
		// control circles.
		ThreeDeeBridgeUtil.bridgeCircleToCircleWithControls(bellyForm.graphics, _torso, _bellyCurve, _bellyCurve, _pelvis);
		
		ThreeDeeCircle hand;
		int handCount = _hands.getLength();
		int h;
		for (h = 0; h < handCount; h += 1) {
			hand = _hands.get(h);
			hand.customLocate(_torsoTwistTransform);
			hand.customRender(_torsoTwistTransform);
		}
		
		int a;
		int armCount = _arms.getLength();
		BallTosserArm arm;
		for (a = 0; a < armCount; a += 1) {
			arm = _arms.get(a);
			arm.customRender(_torsoTwistTransform);
		}
		
		int f;
		ThreeDeeCircle foot;
		int footCount = _feet.getLength();
		for (f = 0; f < footCount; f += 1) {
			foot = _feet.get(f);
			foot.customLocate(trans);
			foot.customRender(trans);
		}
		
		int l;
		BallTosserLeg leg;
		int legCount = _legs.getLength();
		for (l = 0; l < legCount; l += 1) {
			leg = _legs.get(l);
			leg.customRender(trans);
		}
		
		// Shading is drawn as a pelvis disc, the belly bridge and the near-leg mask in the shade
		// colour, with a torso disc in the light colour on top. It shows only through the mask
		// shapes.
		armShadowFill.graphics.clear();
		
		armShadowFill.graphics.beginFill(_suitTopColorShade);
		armShadowFill.graphics.drawCircle(_pelvis.anchorPoint.vx, _pelvis.anchorPoint.vy, _pelvis.r * _pelvis.anchorPoint.depth);
		armShadowFill.graphics.beginFill(_suitTopColorShade);
		ThreeDeeBridgeUtil.bridgeCircleToCircleWithControls(armShadowFill.graphics, _pelvis, _bellyCurve, _bellyCurve, _torso);
		
		_legs.get(1).renderMask(armShadowFill, _suitTopColorShade);
		
		armShadowFill.graphics.beginFill(_suitTopColorLight);
		armShadowFill.graphics.drawCircle(_torso.anchorPoint.vx, _torso.anchorPoint.vy, _torso.r * _torso.anchorPoint.depth);
		
		armShadowMask.graphics.clear();
		armShadowMask.graphics.beginFill(0);
		_arms.get(1).renderShadow(armShadowMask, 0);
		if (_dir == 1) {
			armShadowMask.setX(0.2);
		}
		
		// The head shadow is the head's projected circle squashed to half height about the head
		// centre, then moved down by 0.75 of its radius onto the torso.
		headShadow.graphics.clear();
		headShadow.graphics.beginFill(_suitTopColorShade);
		headShadow.graphics.drawCircle(_head.anchorPoint.vx, _head.anchorPoint.vy, _headRad * _head.anchorPoint.depth);
		ShortCuts.scaleDisplayObjectXYFromPoint(headShadow, _head.anchorPoint.vPoint(), 1, 0.5);
		headShadow.setY(headShadow.getY() + _headRad * _head.anchorPoint.depth * 0.75);
		
		// Limits the head shadow to the torso's projected disc.
		headShadowMask.graphics.clear();
		headShadowMask.graphics.beginFill(0);
		headShadowMask.graphics.drawCircle(_torso.anchorPoint.vx, _torso.anchorPoint.vy, _torso.r * _torso.anchorPoint.depth);
		
	}
	/**
	 * _hugPoseProg follows an s-curve, while foot wiggle distance and head twist grow linearly,
	 * with the twist reaching -π/8 * _dir at 1.
	 */
	public void blendToInflatePose (double tossPoseProg) {
		_hugPoseProg = Curves.scurve(tossPoseProg);
		
		_footWiggleDist = 1 * tossPoseProg;
		_headTwist = -Math.PI / 8 * tossPoseProg * _dir;
		
	}
	/**
	 * Moves the body anchor and shadow together along x, mirrored by _dir, and lifts the body
	 * anchor by displaceDistV.
	 */
	public void setDisplaceDist (double displaceDistH, double displaceDistV) {
		_bodyAnchor.setCoords(_dir * displaceDistH, 0, displaceDistV);
		_shadow.setAX(_dir * displaceDistH);
	}
	
}
