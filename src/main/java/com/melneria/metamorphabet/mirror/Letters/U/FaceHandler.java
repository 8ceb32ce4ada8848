/*
 * Builds and animates the face of the U letter as a 3D part: two eyes, mouth, freckles, hair tufts
 * and strands, two ears and a nose, plus a tear manager. Construction reads the "U_face" layout
 * set, places the front parts at its positions and sorts every part into three depth containers
 * (aftClip, faceClip, midClip). Each frame, step must run before customRender: step slides the
 * ears and nose along the current outline, pushes rotation and transform to each part, updates the
 * hair, then steps the parts and tears. _parts is the shared list that every per-part loop walks.
 */
package com.melneria.metamorphabet.mirror.Letters.U;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.ObjPosData;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.U.face.U_BezierPart;
import com.melneria.metamorphabet.mirror.Letters.U.face.U_Ear;
import com.melneria.metamorphabet.mirror.Letters.U.face.U_EyeHole;
import com.melneria.metamorphabet.mirror.Letters.U.face.U_EyeLarge;
import com.melneria.metamorphabet.mirror.Letters.U.face.U_Freckles;
import com.melneria.metamorphabet.mirror.Letters.U.face.U_HairStrands;
import com.melneria.metamorphabet.mirror.Letters.U.face.U_HairTufts;
import com.melneria.metamorphabet.mirror.Letters.U.face.U_Mouth;
import com.melneria.metamorphabet.mirror.Letters.U.face.U_Nose;
import com.melneria.metamorphabet.mirror.Letters.U.face.U_Part;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.objPos.ObjPosSet;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class FaceHandler extends ThreeDeePart {

	U_HairTufts hair;
	private U_HairStrands strands;
	private ObjPosSet layoutMap;

	public DepthContainer aftClip;
	public DepthContainer faceClip;
	public DepthContainer midClip;

	private ThreeDeePoint _frontPoint;
	private ThreeDeePoint _middlePoint;

	U_EyeLarge eyeLarge;
	U_EyeHole eyeSmall;
	U_Mouth mouth;

	U_Ear leftEar;
	U_Ear rightEar;
	U_Nose nose;

	U_Freckles freckles;

	private CustomArray<U_Part> _parts;
	private CustomArray<U_BezierPart> _externalDragObjects;

	private CustomArray<U_Part> sideParts;
	private FloatArray sideFracs;

	CustomArray<U_Part> touchActivationParts;

	private TearManager _tearManager;

	double mouthOsc;

	public FaceHandler() { DO_COMPLEX_EYE = true; }

	/**
	 * Initialization runs here only when the instance is exactly a FaceHandler; a subclass
	 * instance skips it and has to call initializeFaceHandler itself.
	 */
	public FaceHandler(ThreeDeePoint aPt, BezierPath outlineBezBase, Palette pal, int letterFaceColr, Invoker onTouchCallback) {
		DO_COMPLEX_EYE = true;
		if (getClass() == FaceHandler.class) {
			initializeFaceHandler(aPt, outlineBezBase, pal, letterFaceColr, onTouchCallback);
		}
	}
	protected void initializeFaceHandler(ThreeDeePoint aPt, BezierPath outlineBezBase, Palette pal, int letterFaceColr, Invoker onTouchCallback) {
		super.initializeThreeDeePart(aPt);

		aftClip = new DepthContainer();
		faceClip = new DepthContainer();
		midClip = new DepthContainer();
		layoutMap = DataManager.getObjPosSet("U_face");
		// Flipping the layout's y axis affects every later read of it: the face part positions,
		// the freckle positions and the eye point handed to the tear manager.
		layoutMap.scaleY(-1);
		_parts = new CustomArray<U_Part>();
		sideParts = new CustomArray<U_Part>();
		sideFracs = new FloatArray();
		// front parts
		_frontPoint = new ThreeDeePoint(anchorPoint);
		_middlePoint = new ThreeDeePoint(anchorPoint);
		eyeSmall = new U_EyeHole(_frontPoint, pal.getPalette("hole"));
		eyeLarge = new U_EyeLarge(_frontPoint, pal.getPalette("eye"), letterFaceColr);
		mouth = new U_Mouth(_frontPoint, pal.getPalette("mouth"));
		hair = new U_HairTufts(_middlePoint, outlineBezBase, pal.getPalette("tufts"));
		strands = new U_HairStrands(_middlePoint, outlineBezBase, pal.getColor("strands"));
		leftEar = new U_Ear(_middlePoint, -1, pal.getColor("light"), pal.getColor("dark"));
		rightEar = new U_Ear(_middlePoint, 1, pal.getColor("light"), pal.getColor("dark"));
		nose = new U_Nose(_middlePoint, pal.getColor("dark"), pal.getColor("light"));
		U_Freckles freckles = new U_Freckles(_frontPoint, pal.getColor("freckle"));
		CustomArray<ObjPosData> objects = layoutMap.getObjects();
		int objectCount = objects.getLength();
		// Each layout entry labelled "freckle" adds one freckle at its x and y, with half its
		// actual width as the size argument (a width of 12 gives 6).
		for (int i = 0; i < objectCount; i++) {
			ObjPosData obj = objects.get(i);
			if (Globals.stringsAreEqual( obj.label, "freckle")) {
				freckles.addFreckle(obj.x, obj.y, obj.getActualWidth() / 2);
			}
		}
		addToFace(eyeSmall, "eyeSmall");
		// The large eye is scaled to 0.9 of its layout box; the small eye and mouth use the full
		// box.
		addToFace(eyeLarge, "eyeLarge", 0.9);
		addToFace(mouth, "mouth");

		_parts.push(hair);
		// The tufts expose two clips, split across aftClip's foreground and background so the hair
		// can sit both in front of and behind what aftClip holds.
		aftClip.addFgClip(hair.foreClip);
		aftClip.addBgClip(hair.aftClip);
		_parts.push(strands);
		aftClip.addFgClip(strands);

		// The fractions fix where along the outline each part is re-placed every step; left ear at
		// 0.35, right ear at 0.05, nose at 0.575.
		attachToSkin(leftEar, 0.35);
		attachToSkin(rightEar, 0.05);
		attachToSkin(nose, 0.575);

		faceClip.addBgClip(freckles);
		_parts.push(freckles);

		mouthOsc = 0;

		// Freckles and strands are left out, so they never take touch and never count toward
		// isDragging.
		touchActivationParts = new CustomArray<U_Part>( new U_Part[] {leftEar, rightEar, nose, hair, eyeLarge, eyeSmall, mouth});
		int touchCount = touchActivationParts.getLength();
		for (int i = 0; i < touchCount; i++) {
			U_Part part = touchActivationParts.get(i);
			part.configTouch(onTouchCallback);
		}
		_externalDragObjects = new CustomArray<U_BezierPart>( new U_BezierPart[] {leftEar, rightEar, nose});

		// The mouth starts on the sad event; setHappy switches it to happy once happiness passes
		// 0.5, and nothing in this class switches it back.
		mouth.setTouchEventName("face.mouth.sad");
		nose.setTouchEventName("face.ear.nose");
		leftEar.setTouchEventName("face.ear.nose");
		rightEar.setTouchEventName("face.ear.nose");
		eyeLarge.setTouchEventName("face.eye.left");
		eyeSmall.setTouchEventName("face.eye.right");
		
		// Tears are anchored at aPt with the large eye's flipped layout point as offset, and drawn
		// in faceClip's foreground.
		_tearManager = new TearManager(aPt, layoutMap.getObject("eyeLarge").toPoint(), pal.getColor("teardrop"));
		faceClip.addFgClip(_tearManager);

	}

	/**
	 * The same growth value goes to every part in _parts, including hair, strands, ears, nose and
	 * freckles.
	 */
	public void setIntroProg(double val) {
		int partCount = _parts.getLength();
		for (int i = 0; i < partCount; i++) {
			U_Part part = _parts.get(i);
			part.setGrow(val);
		}
	}

	/**
	 * Blocker sides go into midClip's background, behind the ears and nose that attachToSkin puts
	 * in its foreground.
	 */
	public void addBlockerSides(CustomArray<DisplayObject> sideArr) {
		int sideCount = sideArr.getLength();
		for (int i = 0; i < sideCount; i++) {
			DisplayObject side = sideArr.get(i);
			midClip.addBgClip(side, 0);
		}
	}

	/**
	 * Pushes to sideParts and sideFracs happen together so the same index links a part to its
	 * outline fraction in step.
	 */
	private void attachToSkin(U_Part obj, double outlineFrac) {
		sideParts.push(obj);
		_parts.push(obj);
		sideFracs.push(outlineFrac);
		midClip.addFgClip(obj);
	}

	private void addToFace(U_Part obj, String lbl) { addToFace(obj, lbl, 1); }
	/**
	 * Layout x maps to AX and layout y to AZ, so the face lies in the x–z plane; size is the
	 * layout box times sclMod, e.g. width 100 at 0.9 becomes 90.
	 */
	private void addToFace(U_Part obj, String lbl, double sclMod) {
		ObjPosData coords = layoutMap.getObject(lbl);
		obj.setAX(coords.x);
		obj.setAZ(coords.y);
		obj.setSize(coords.getActualWidth() * sclMod, coords.getActualHeight() * sclMod);
		_parts.push(obj);
		faceClip.addFgClip(obj);
	}

	/**
	 * val runs from sad (0) to happy (1): the mouth gets an S-curved value, the tear frequency
	 * factor is 1 - val (0.25 at val 0.75, none at 1), and the eyelid gets the S-curve eased out.
	 */
	public void setHappy(double val) {
		mouth.setHappy(Curves.scurve(val));
		_tearManager.setFrequencyFactor(1 - val);
		eyeLarge.setEyelidEmerge(Curves.easeOut(Curves.scurve(val)));
		if (val > 0.5) {
			mouth.setTouchEventName("face.mouth.happy");
		}
	}

	public void step(BezierPath outlineBez, double rote, ThreeDeeTransform trans) {
		int n;
		// Both anchor points are located first, because every part was built on one of them and is
		// located against it below.
		_frontPoint.customLocate(trans);
		_middlePoint.customLocate(trans);
		U_Part part;
		double frac;
		PointAnglePair posAngOnSkin;
		int numSideParts = sideParts.getLength();
		for (n = 0; n < numSideParts; n ++) {
			part = sideParts.get(n);
			frac = sideFracs.get(n);
			// The outline's y is negated into AZ, matching the flip made to the layout; edge
			// facing is the tangent angle minus a quarter turn, so each part faces outward or
			// inward along the edge normal.
			posAngOnSkin = outlineBez.getRawPointAndAngleAtFrac(frac);
			part.setAX(posAngOnSkin.pt.x);
			part.setAZ(-posAngOnSkin.pt.y);
			part.setEdgeFacing(posAngOnSkin.ang - Math.PI / 2);
		}
		
		int partCount = _parts.getLength();
		for (int i = 0; i < partCount; i++) {
			part = _parts.get(i);
			part.setGlobalRote(rote);
			part.customLocate(trans);
		}

		// Hair is updated after all parts are located with the same transform and gets the
		// rotation negated, unlike the parts, which get it as is.
		strands.onFormUpdate(outlineBez, trans, -rote);
		hair.onFormUpdate(outlineBez, trans, -rote);

		int partCount2 = _parts.getLength();
		for (int i = 0; i < partCount2; i++) {
			part = _parts.get(i);
			part.step();
		}

		// Tears follow the anchor's x and z and read the large eye's current radius and touch
		// progress each frame.
		_tearManager.step(trans, anchorPoint.x, anchorPoint.z, eyeLarge.getCurrRad(), getEyeTouchProg());

	}
	/**
	 * Parts are drawn with the letter transform; only the tears use roomTrans.
	 */
	public void customRender(ThreeDeeTransform roomTrans, ThreeDeeTransform trans) {
		int partCount = _parts.getLength();
		for (int i = 0; i < partCount; i++) {
			U_Part part = _parts.get(i);
			part.customRender(trans);
		}
		_tearManager.customRender(roomTrans);
	}
	/**
	 * Half the thickness is taken toward negative y, for the front point and the tears alike, so
	 * the front parts sit on one face of the letter.
	 */
	public void setThickness(double val) {
		_frontPoint.y = -val / 2;
		hair.setThickness(val);
		_tearManager.setYOffset(-(val / 2));
	}

	public void insertUmbrella(UmbrellaHandler umbrellaHandler) {
		// updateDepths has to follow addPart, or the umbrella keeps a stale depth order within
		// aftClip.
		aftClip.addPart(umbrellaHandler); // push into ordered arrangement
		// and reset the depths
		aftClip.updateDepths();
	}

	public void setTouchActive(boolean boo) {
		int touchCount = touchActivationParts.getLength();
		for (int i = 0; i < touchCount; i++) {
			U_Part part = touchActivationParts.get(i);
			part.setTouchActive(boo);
		}
	}

	public CustomArray<U_BezierPart> getShapeObjects() {
		return _externalDragObjects;
	}

	public void setLookCoords(String lbl, CGPoint pt, double length) {
		eyeLarge.setLookCoords(lbl, pt, length);
	}
	public double getEyeTouchProg() {
		return eyeLarge.getTouchProg();
	}
	public double getMouthTouchProg() {
		return mouth.getTouchProg();
	}
	public void forceMouthSound() {
		mouth.forceTouch();
	}
	/**
	 * True as soon as any touch-activation part reports being touched; the loop stops at the first
	 * one.
	 */
	public boolean isDragging() {
		int touchCount = touchActivationParts.getLength();
		for (int i = 0; i < touchCount; i++) {
			U_Part part = touchActivationParts.get(i);
			if (part.isBeingTouched()) { return true; }
		}
		return false;
	}

	/**
	 * Being final, this field has to be assigned in each constructor, which both do, setting it to
	 * true.
	 */
	final boolean DO_COMPLEX_EYE;

}
