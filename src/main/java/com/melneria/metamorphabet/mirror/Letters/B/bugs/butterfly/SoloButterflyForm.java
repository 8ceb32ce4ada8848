/*
 * Builds and draws one butterfly as a depth-sorted container. Its head, segmented body and wings
 * all hang from a single 3D anchor point. Wings are drawn into two shared Shape layers, one behind
 * the body and one in front of it. On low-tier devices a second, coarser wing set is built and
 * used while zoom is below 0.5. render draws every part with the given transform, then tints,
 * scales and positions the container at the drag point.
 */
package com.melneria.metamorphabet.mirror.Letters.B.bugs.butterfly;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.B.bugs.BugsUtil;
import com.melneria.metamorphabet.mirror.Letters.B.bugs.ButterflyUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.shared.threeDee.sleeve.ThreeDeeCurvableSleeveDisc;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class SoloButterflyForm extends DepthContainer {
	
	private ThreeDeePoint _anchorPoint;
	private ButterflyWingSet _wingSetSmall, _wingSetLarge;
	private ThreeDeeCurvableSleeveDisc _body;
	private ButterflyHead _head;

	private int _bgColor;
	private int _dimColor;

	private Shape _wingsRenderLayerAft, _wingsRenderLayerFore;

	/**
	 * True when Globals.iPadEquivalent is 3 or less; only then does _wingSetSmall exist, so every
	 * use of it checks this flag.
	 */
	private boolean DO_MINIMAL_WINGS;

	private final int NUM_BODY_SEGS = 7;

	public SoloButterflyForm() {}
	public SoloButterflyForm(int bgColr, int dimColr) {
		if (getClass() == SoloButterflyForm.class) { initializeSoloButterflyForm(bgColr, dimColr); }
	}
	protected void initializeSoloButterflyForm(int bgColr, int dimColr) {
		super.initializeDepthContainer();

		_anchorPoint = new ThreeDeePoint(null, 0, 2000, 0);
		// The anchor sits 2000 units along y, and its perspex is set to that same depth.
		_anchorPoint.perspex = _anchorPoint.y;
		_anchorPoint.locate();
		
		_bgColor = bgColr;

		_dimColor = dimColr;

		DO_MINIMAL_WINGS = (Globals.iPadEquivalent <= 3);

		buildForm();
	}

	public void setPalette(Palette pal) {	
		_head.setColors(pal.getColor("head"), pal.getColor("goggles.base"), pal.getColor("goggles.rim"), pal.getColor("goggles.lens"));

		int bodyColr = pal.getColor("body");
		_body.setColor(bodyColr);

		IntArray colrArr = new IntArray(pal.getColor("wings"), pal.getColor("wingsA"), pal.getColor("wingsB"), pal.getColor("wingsC"));
		if (DO_MINIMAL_WINGS) { _wingSetSmall.setColors(colrArr); }
		_wingSetLarge.setColors(colrArr);
	}

	public void stepMotion(CGPoint motionOsc) {
		_head.stepMotion(motionOsc);

		int discCount = _body.numDiscs;
		for (int n = 0; n < discCount; n++) {
			ThreeDeeDisc disc = _body.getDisc(n);
			// The twist grows along the body: with 7 discs and motionOsc.x = 20, disc 0 gets
			// easeIn(0) = 0 and later discs get easeIn(n/7), so the first disc stays still.
			disc.setAZ(Curves.easeIn((double)n / discCount) * motionOsc.x / 20);
		}
	}

	public void render(CGPoint dragCenter, double flatScale, double dragZoomFactor, double dimFactor, BezierPath flapSpine, ThreeDeeTransform facingTrans, double tiltY) {
		renderForm(facingTrans, flapSpine, tiltY, dragZoomFactor);

		// Tint strength is (1 - zoom) * dimFactor, so a fully zoomed butterfly is never dimmed.
		// For example, zoom 0.2 with dimFactor 0.5 gives 0.4.
		Globals.setObjectTint(this, _dimColor, (1 - dragZoomFactor) * dimFactor);

		setScaleX(flatScale);
		setScaleY(flatScale);
		setX(dragCenter.x);
		setY(dragCenter.y);
	}	

	public void buildForm() {
		_head = new ButterflyHead(_anchorPoint, 0.12);
		_head.setAX(9);

		BezierPath wPath = DataManager.getWeightedBezierPath("B_butterflyBody", "width");
		// The width path is scaled to a tenth; each distro point then sets one disc, with x
		// negated into the disc's AX and y negated into its radius.
		wPath.scalePoints(0.1);
		_body = new ThreeDeeCurvableSleeveDisc(_anchorPoint, wPath.totalDistroPoints(), false);

		int discCount = _body.numDiscs;
		for (int n = 0; n < discCount; n++) {
			ThreeDeeDisc disc = _body.getDisc(n);
			CGPoint pt = wPath.getPointAtDistroIndex(n, true);
			disc.setAX(-pt.x);
			disc.r = -pt.y;
		}
		_body.setAX(6);

		Vector2d pathOffset = DataManager.getBezierRegPointHash("B_bugWings").getObject("butterflyReg");

		_wingsRenderLayerAft = new Shape();
		_wingsRenderLayerFore = new Shape();
		// Both wing sets draw into the same two layers; only one of them is rendered per frame.
		if (DO_MINIMAL_WINGS) {
			_wingSetSmall = getButterflyWingSet(_anchorPoint, ButterflyUtil.PATH_LAYER_NAMES_LARGE, ButterflyUtil.WINGS_SCALE, ButterflyUtil.WINGS_OFFSET_X, pathOffset, _wingsRenderLayerAft, _wingsRenderLayerFore, 0.5);
			_wingSetSmall.setOffsetZ(ButterflyUtil.WINGS_OFFSET_Z);
		}
		_wingSetLarge = getButterflyWingSet(_anchorPoint, ButterflyUtil.PATH_LAYER_NAMES_LARGE, ButterflyUtil.WINGS_SCALE, ButterflyUtil.WINGS_OFFSET_X, pathOffset, _wingsRenderLayerAft, _wingsRenderLayerFore, 1);
		_wingSetLarge.setOffsetZ(ButterflyUtil.WINGS_OFFSET_Z);

		this.addBgClip(_wingsRenderLayerAft);
		this.addFgClip(_body);
		this.addFgClip(_head);
		this.addFgClip(_wingsRenderLayerFore);
	}	

	public ButterflyWingSet getButterflyWingSet(ThreeDeePoint aPt, CustomArray<String> pathNames, double scl, double xOff, Vector2d pathOffset, Shape aftRenderLayer, Shape foreRenderLayer, double distroMod) {
		CustomArray<BezierPath> paths = new CustomArray<BezierPath>();
		int pathCount =  pathNames.getLength();
		for (int n = 0; n < pathCount; n ++) {
			String pathName = pathNames.get(n);
			BezierPath path = BugsUtil.prepWingPath(pathName, pathOffset);
			
			// Point density is scaled by 0.667 on low-tier devices and 0.75 otherwise, times
			// distroMod. The small set (0.5) thus gets about 0.33 on a low-tier device.
			path.roundDistroToScale(((Globals.iPadEquivalent <= 3) ? 0.667 : 0.75) * distroMod);
			
			path.scalePoints(scl);
			paths.push(path);
		}

		ButterflyWingSet wingSet = new ButterflyWingSet(aPt, paths, xOff);
		// Wing 0 draws both of its parts behind the body, while wing 1 splits its parts between
		// the aft and fore layers.
		wingSet.getWing(0).setDrawTargets(aftRenderLayer.graphics, aftRenderLayer.graphics);
		wingSet.getWing(1).setDrawTargets(aftRenderLayer.graphics, foreRenderLayer.graphics);
		return wingSet;
	}
	private void renderForm(ThreeDeeTransform trans, BezierPath flapSpine, double tiltY, double zoomProg) {		
		_body.customLocate(trans);
		_body.customRender(trans);

		// The shared layers are cleared first, because the wing sets draw into them again each
		// frame.
		_wingsRenderLayerAft.graphics.clear();
		_wingsRenderLayerFore.graphics.clear();

		// Below zoom 0.5 on low-tier devices the coarser set is drawn; at 0.5 and above, and
		// always on other devices, the large set is drawn.
		if (DO_MINIMAL_WINGS && zoomProg < 0.5) {
			_wingSetSmall.stepAndRender(flapSpine, trans, zoomProg);
		} else {
			_wingSetLarge.stepAndRender(flapSpine, trans, zoomProg);
		}

		_head.customLocate(trans);
		_head.customRender(trans, tiltY);

		// Depths are re-sorted only after every part has been located with this frame's transform.
		updateDepths();
	}

	public CGPoint getScreenCoords() {
		return FrameBounds.localToFrameSpace(this, _anchorPoint.vPoint());
	}

	public void forceInitWingsRender(BezierPath bezPath) {
		// Renders the wings once with the null transform and a near-zero zoom, so the wing layers
		// have content before the first real render.
		if (DO_MINIMAL_WINGS) { _wingSetSmall.stepAndRender(bezPath, ThreeDeeTransform.nullTransform, 0.001); }
		_wingSetLarge.stepAndRender(bezPath, ThreeDeeTransform.nullTransform, 0.001);
	}
	
}
