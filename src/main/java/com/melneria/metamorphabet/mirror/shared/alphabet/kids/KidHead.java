/*
 * Builds a kid's head as a 3D part: a face dome opening toward -z, a hair dome toward +z, dark
 * specks on the face side and one swappable Hair style, with the domes and specks in a
 * depth-sorted shell. initializeKidHead must run first, since it creates everything the other
 * methods touch. setColors stores skin and hair colors so setHairType can color newly built hair.
 * setHairType detaches the old hair's lists before attaching the new one's. customRender runs each
 * frame: it locates and renders the domes, specks and hair, then re-sorts depths.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.kids;

import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.DepthContainerEntry;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Point3dArray;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDome;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.kids.hair.Hair;
import com.melneria.metamorphabet.mirror.shared.alphabet.kids.hair.HairBraidTop;
import com.melneria.metamorphabet.mirror.shared.alphabet.kids.hair.HairBraidsDynamic;
import com.melneria.metamorphabet.mirror.shared.alphabet.kids.hair.HairBuns;
import com.melneria.metamorphabet.mirror.shared.alphabet.kids.hair.HairCurls;
import com.melneria.metamorphabet.mirror.shared.alphabet.kids.hair.HairCurlsSimple;
import com.melneria.metamorphabet.mirror.shared.alphabet.kids.hair.HairFade;
import com.melneria.metamorphabet.mirror.shared.alphabet.kids.hair.HairLongStatic;
import com.melneria.metamorphabet.mirror.shared.alphabet.kids.hair.HairRopes;
import com.melneria.metamorphabet.mirror.shared.alphabet.kids.hair.HairShort;
import com.melneria.metamorphabet.mirror.shared.alphabet.kids.hair.HairSideSprouts;
import com.melneria.metamorphabet.mirror.shared.alphabet.kids.hair.HairTopSprout;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeSurfaceSpotUtil;

public class KidHead extends ThreeDeePart {

	private double _rad;
	private double _hairRad;
	/**
	 * Size unit for hair, one 22nd of the head radius; a head radius of 44 gives 2, and each hair
	 * type's radius adds a multiple of it.
	 */
	private double _hairScl;
	DepthContainer headShell;
	protected ThreeDeeDome faceDome;
	/**
	 * Depth entry of the face dome in headShell, kept so customRender can flip its offset each
	 * frame.
	 */
	private DepthContainerEntry faceDepthEntry;
	CustomArray<ThreeDeeDisc> specks;
	protected ThreeDeeDome hairDome;
	private int _hairColor;
	private int _skinColor;
	Hair hair;
	double hairRad;

	/**
	 * Hair style codes for setHairType; each selects one branch there.
	 */
	public static final int BRAIDS_DYNAMIC = 0;
	public static final int ROPE = 1;
	public static final int CURLS = 2;
	public static final int LONG_DYNAMIC = 3;
	public static final int SHORT = 4;
	public static final int BUN = 5;
	public static final int SIDE_SPROUTS = 6;
	public static final int TOP_SPROUT = 7;
	public static final int FADE = 8;
	public static final int LONG_STATIC = 9;
	public static final int TOP_BRAID = 10;

	public KidHead() { }

	public KidHead(ThreeDeePoint aPt, double baseR, double hairR) {
		this(aPt, baseR, hairR, 24);
	}

	public KidHead(ThreeDeePoint aPt, double baseR, double hairR, int numSpecks) {
		super();
		// Only the exact class initializes here; a subclass is left to call initializeKidHead
		// itself, so setup happens once.
		if (getClass() == KidHead.class) {
			initializeKidHead(aPt, baseR, hairR, numSpecks);
		}
	}

	protected void initializeKidHead(ThreeDeePoint aPt, double baseR, double hairR) {
		this.initializeKidHead(aPt, baseR, hairR, 24);
	}

	protected void initializeKidHead(ThreeDeePoint aPt, double baseR, double hairR, int numSpecks) {
		super.initializeThreeDeePart(aPt);
		_rad = baseR;
		_hairRad = hairR;
		_hairScl = baseR / 22;
		headShell = new DepthContainer();
		this.addPart(headShell, anchorPoint);
		faceDome = new ThreeDeeDome(anchorPoint, baseR, new Vector3D(0, 0, -1));
		faceDome.setColor(0xFFFFFF);
		hairDome = new ThreeDeeDome(anchorPoint, hairR, new Vector3D(0, 0, 1));
		hairDome.setColors(0xFFFFFF, 0);

		faceDepthEntry = headShell.addPart(faceDome);
		headShell.addPart(hairDome);
		Sprite speckShell = new Sprite();
		// The speck layer is placed in the shell relative to the face dome with a tiny offset, so
		// it sorts right next to the face rather than against the hair dome.
		headShell.addPart(speckShell, faceDome, 0.0001);

		// specks only on the face side of the head
		Point3dArray speckData = ThreeDeeSurfaceSpotUtil.generateSpeckData(numSpecks);
		specks = new CustomArray<ThreeDeeDisc>();
		// Specks sit half a unit inside the face radius; each direction from the speck data is
		// scaled by this to place the disc, and the same direction is its normal.
		double r = baseR - 0.5;
		int speckCount = speckData.getLength();
		for (int i = 0; i < speckCount; i++) {
			Point3d pt = speckData.get(i);
			// Only points with z below -0.15 are kept, the side the face dome opens toward, so the
			// default 24 can yield fewer discs.
			if (pt.z < -0.15) {
				ThreeDeeDisc speck = new ThreeDeeDisc(anchorPoint, 1.5, new Vector3D(pt.x, pt.y, pt.z));
				speck.setColor(0x000000);
				speck.setAX(pt.x * r);
				speck.setAY(pt.y * r);
				speck.setAZ(pt.z * r);
				specks.push(speck);
				speckShell.addChild(speck);
			}
		}
	}


	public void customRender(ThreeDeeTransform trans) {
		// Both domes are located and rendered before the side check is read, so the offset below
		// uses this frame's orientation.
		faceDome.locate();
		faceDome.customRender(trans);
		hairDome.locate();
		hairDome.customRender(trans);
		int sc = faceDome.base.getSideCheck();
		// A side check of 1 gives the face entry offset -1, anything else +1, swapping face and
		// hair dome order in headShell as the head turns.
		faceDepthEntry.depthOffset = (sc == 1) ? -1 : 1;
		int speckCount = specks.getLength();
		for (int i = 0; i < speckCount; i++) {
			ThreeDeeDisc speck = specks.get(i);
			speck.customLocate(trans);
			// A speck is rendered only when its projected py is less than the head anchor's; the
			// rest are hidden.
			if (speck.anchorPoint.py < anchorPoint.py) {
				speck.setVisible(true);
				speck.customRender(trans);
			} else { speck.setVisible(false); }
		}
		if (hair != null) {
			hair.customLocate(trans);
			hair.customRender(trans);
		}
		// The inner shell is re-sorted first, then this part's own children, which include the
		// hair pieces added by setHairType.
		headShell.updateDepths();

		this.updateDepths();
	}

	public DisplayObject getHeadBase() {
		return faceDome;
	}

	/**
	 * Specks get ColorTools.blend of the skin color with 0 at 0.05 rather than pure black; both
	 * colors are stored for hair built later.
	 */
	public void setColors(int skinColor, int hairColor) {
		faceDome.setColor(skinColor);
		hairDome.setColors(hairColor, hairColor);
		int speckCount = specks.getLength();
		for (int i = 0; i < speckCount; i++) {
			ThreeDeeDisc speck = specks.get(i);
			speck.setColor(ColorTools.blend(skinColor, 0, 0.05));
		}
		_hairColor = hairColor;
		_skinColor = skinColor;
		if (hair != null) { hair.setColors(_hairColor, _skinColor); }
	}

	/**
	 * Removes the previous hair's background clips, parts and foreground clips from this part. It
	 * then builds a new Hair whose radius is _rad plus a multiple of _hairScl and resizes the hair
	 * dome to match. Finally it attaches the new hair's three lists in the same roles.
	 */
	public void setHairType(int hairType) {
		// get rid of existing hair
		if (hair != null) {
			CustomArray<DisplayObject> bgClips = hair.getBgClips();
			int bgCount = bgClips.getLength();
			for (int i = 0; i < bgCount; i++) {
				DisplayObject part = bgClips.get(i);
				this.removePart(part);
			}
			CustomArray<DisplayObject> parts = hair.getParts();
			int partCount = parts.getLength();
			for (int i = 0; i < partCount; i++) {
				DisplayObject part = parts.get(i);
				this.removePart(part);
			}
			CustomArray<DisplayObject> fgClips = hair.getFgClips();
			int fgCount = fgClips.getLength();
			for (int i = 0; i < fgCount; i++) {
				DisplayObject part = fgClips.get(i);
				this.removePart(part);
			}
		}
		if (hairType == BRAIDS_DYNAMIC) {
			// With _rad 44 and _hairScl 2, braids give 44 + 4 = 48 and ropes give 44 + 16 = 60.
			hairRad = _rad + 2 * _hairScl;
			hair = new HairBraidsDynamic(anchorPoint, _rad, hairRad, _hairScl);
		} else if (hairType == TOP_BRAID) {
			hairRad = _rad + 2 * _hairScl;
			hair = new HairBraidTop(anchorPoint, _rad, hairRad, _hairScl);
		} else if (hairType == LONG_DYNAMIC) {
			hairRad = _rad + 3 * _hairScl;
			hair = new HairLongStatic(anchorPoint, _rad, hairRad, _hairScl);
		} else if (hairType == LONG_STATIC) {
			hairRad = _rad + 3 * _hairScl;
			hair = new HairLongStatic(anchorPoint, _rad, hairRad, _hairScl);
		} else if (hairType == CURLS) {
			hairRad = _rad + 1 * _hairScl;
			if (Globals.iPadEquivalent <= 4) {
				hair = new HairCurlsSimple(anchorPoint, _rad, hairRad, _hairScl);
			} else {
				hair = new HairCurls(anchorPoint, _rad, hairRad, _hairScl);
			}
		} else if (hairType == SHORT) {
			hairRad = _rad + 1 * _hairScl;
			hair = new HairShort(anchorPoint, _rad, hairRad, _hairScl);
		} else if (hairType == ROPE) {
			hairRad = _rad + 8 * _hairScl;
			hair = new HairRopes(anchorPoint, _rad, hairRad, _hairScl);
		} else if (hairType == BUN) {
			hairRad = _rad + 1 * _hairScl;
			hair = new HairBuns(anchorPoint, _rad, hairRad, _hairScl);
		} else if (hairType == SIDE_SPROUTS) {
			hairRad = _rad + 1 * _hairScl;
			hair = new HairSideSprouts(anchorPoint, _rad, hairRad, _hairScl);
		} else if (hairType == TOP_SPROUT) {
			hairRad = _rad + 2 * _hairScl;
			hair = new HairTopSprout(anchorPoint, _rad, hairRad, _hairScl);
		} else if (hairType == FADE) {
			hairRad = _rad + _hairScl;
			hair = new HairFade(anchorPoint, _rad, hairRad, _hairScl);
		}
		// The hair dome takes the same radius passed to the new Hair.
		this.setHairRad(hairRad);
		if (hair != null) {
			CustomArray<DisplayObject> bgClips = hair.getBgClips();
			int bgCount = bgClips.getLength();
			for (int i = 0; i < bgCount; i++) {
				DisplayObject part = bgClips.get(i);
				// Background clips go through addBgClip and foreground clips through addFgClip,
				// keeping the style's layering; the removal above walks the same three lists.
				this.addBgClip(part);
			}
			CustomArray<DisplayObject> parts = hair.getParts();
			int partCount = parts.getLength();
			for (int i = 0; i < partCount; i++) {
				DisplayObject part = parts.get(i);
				this.addPart(part);
			}
			CustomArray<DisplayObject> fgClips = hair.getFgClips();
			int fgCount = fgClips.getLength();
			for (int i = 0; i < fgCount; i++) {
				DisplayObject part = fgClips.get(i);
				this.addFgClip(part);
			}
		}

		// Uses the colors stored by setColors; before any setColors call both are 0.
		hair.setColors(_hairColor, _skinColor);

	}

	private void setHairRad(double hairRad) {
		hairDome.setRadius(hairRad);
	}

	/**
	 * Seven of the eleven codes are offered; the braid and long styles are left out.
	 */
	public static IntArray getHairTypes() {
		return new IntArray( CURLS, SHORT, ROPE, BUN, SIDE_SPROUTS, TOP_SPROUT, FADE );
	}

}
