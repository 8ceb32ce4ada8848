/*
 * Builds and redraws a two-part 3D zebra figure on three flat layers, a background, an outer-side
 * layer and a front layer, plus a depth container for teeth. The initializer makes one half from
 * the model's top strip and one from its bottom strip, then points each face side at the front
 * layer and each outer side and cap at the outer-side layer. Each frame, updateRender places both
 * halves' points, clears the three layers and has each half draw itself. Anything drawn into a
 * layer before that clear is erased, so the mouth drawing methods have to run after updateRender
 * in the same frame.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zebra.render;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeePointSet;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.Z.zebra.decorations.ZebraTeeth;
import com.melneria.metamorphabet.mirror.Letters.Z.zebra.model.ZeeModelZebra;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePartAlias;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.curveHandlers.CurveHandler;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class ZebraRender extends ThreeDeePartAlias {
	
	/**
	 * Index 0 is the top half and index 1 is the bottom half; the stripe and point lookups below
	 * read only index 0.
	 */
	private CustomArray<ZebraRenderHalf> _renderHalves;
	private int _fadeColor, _outerMouthWebColor, _mouthColor, _sideColrWhite, _sideColrBlack;
	private double _thickness;
	private ZeeModelZebra _model;
	/**
	 * Holds the top half's outer sides and cap, followed by the bottom half's outer sides and cap,
	 * so that one loop can send all of them to the outer-side layer.
	 */
	private CustomArray<ThreeDeeLooseShape> _outerSides;
	private ThreeDeeLooseShape _bottomHalfSideToFlipColors;
	
	public Shape bgLayer, outerSideLayer, frontLayer;
	public DepthContainer toothClip;
	
	
	public ZebraRender() { super(); }
	
	public ZebraRender(ThreeDeePoint aPt, ZeeModelZebra model, double thickness, Palette pal, int fadeColr, int btmKnockoutIndex) {
		// The check on the runtime class means a subclass does not get initialized here and must
		// call initializeZebraRender itself.
		if (getClass() == ZebraRender.class) {
			initializeZebraRender(aPt, model, thickness, pal, fadeColr, btmKnockoutIndex);
		}
	}
	
	protected void initializeZebraRender(ThreeDeePoint aPt, ZeeModelZebra model, double thickness, Palette pal, int fadeColr, int btmKnockoutIndex) {
		super.initializeThreeDeePartAlias(aPt);
		_model = model;
		_thickness = thickness;
		_fadeColor = fadeColr;
		_outerSides = new CustomArray<ThreeDeeLooseShape>();
		
		_mouthColor = pal.getColor("mouth");
		_outerMouthWebColor = pal.getColor("face.black");
		_sideColrWhite = pal.getColor("side.white");
		_sideColrBlack = pal.getColor("side.black");
		
		bgLayer = new Shape();
		outerSideLayer = new Shape();
		frontLayer = new Shape();
		
		_renderHalves = new CustomArray<ZebraRenderHalf> (new ZebraRenderHalf[] {
			new ZebraRenderHalf(anchorPoint, model.getTopStrip(), thickness, 1, pal),
			new ZebraRenderHalf(anchorPoint, model.getBottomStrip(), thickness, -1, pal)
		});
		ZebraRenderHalf btmHalf = _renderHalves.get(1);
		// The index given is divided by 3 and rounded down, so a btmKnockoutIndex of 10 knocks out
		// the bottom half's outer sides after index 3.
		btmHalf.knockOutOuterSidesAfterIndex(Globals.floor(btmKnockoutIndex / 3.));
		// this side of the bottom half swaps between the white and black side colour depending on which face is in view
		_bottomHalfSideToFlipColors = btmHalf.getOuterSides().get(3);
		// The side check compares the last, first and second points of this side.
		_bottomHalfSideToFlipColors.setSideCheckIndices(_bottomHalfSideToFlipColors.numPoints() - 1, 0, 1);
		// The tiers set the front layer's curve resolution: a level of 5 or more gives 11, exactly
		// 4 gives 9, and 2 or 3 gives 7 unless the device is a phone or pod. Any other device
		// keeps the graphics default.
		if (Globals.iPadEquivalent >= 5) {
			frontLayer.graphics.numCurvePoints = 11;
		} else if (Globals.iPadEquivalent == 4) {
			frontLayer.graphics.numCurvePoints = 9;
		} else if (Globals.iPadEquivalent >= 2 && !Globals.isPhoneOrPod) {
			frontLayer.graphics.numCurvePoints = 7;
		}
		int halfCount = _renderHalves.getLength();
		for (int h = 0; h < halfCount; h++) {
			ZebraRenderHalf half = _renderHalves.get(h);
			CustomArray<ThreeDeeLooseShape> faceSides = half.getFaceSides();
			int faceCount = faceSides.getLength();
			for (int f = 0; f < faceCount; f++) {
				ThreeDeeLooseShape faceSide = faceSides.get(f);
				faceSide.setDrawTarget(frontLayer.graphics);
			}
			CustomArray<ThreeDeeLooseShape> outerSides = half.getOuterSides();
			int outerCount = outerSides.getLength();
			for (int o = 0; o < outerCount; o++) {
				ThreeDeeLooseShape outerSide = outerSides.get(o);
				_outerSides.push(outerSide);
			}
			// Each half's cap goes in after its own outer sides, so it is drawn to the outer-side
			// layer with them.
			_outerSides.push(half.cap);
		}
		int sideCount = _outerSides.getLength();
		for (int s = 0; s < sideCount; s++) {
			ThreeDeeLooseShape side = _outerSides.get(s);
			side.setDrawTarget(outerSideLayer.graphics);
		}
		toothClip = new DepthContainer();
	}
	
	
	
	/**
	 * All points are placed before the side check, because evalSideCheck reads the points just
	 * located for this frame.
	 */
	public void updateRender(ThreeDeeTransform trans) {
		int halfCount = _renderHalves.getLength();
		for (int h = 0; h < halfCount; h++) {
			ZebraRenderHalf half = _renderHalves.get(h);
			
			half.customLocate(trans);
			half.locateAllPoints(trans);
		}
		
		int btmSc = _bottomHalfSideToFlipColors.evalSideCheck();
		// A result of 1 gives the bottom side the white side colour; any other result gives it
		// black.
		_bottomHalfSideToFlipColors.setSideColor(1, btmSc == 1 ? _sideColrWhite : _sideColrBlack);
		
		// Clearing happens after locating and before the halves render. Mouth edges or webbing
		// drawn before this call are wiped.
		outerSideLayer.graphics.clear();
		bgLayer.graphics.clear();
		frontLayer.graphics.clear();
		int renderCount = _renderHalves.getLength();
		for (int h = 0; h < renderCount; h++) {
			ZebraRenderHalf half = _renderHalves.get(h);
			
			half.render();
		}
		
		
	}
	
	public void setFadeTint(double tintProg) {
		// All four display objects take the same fade colour and amount so that the whole figure
		// fades together.
		Globals.setObjectTint(outerSideLayer, _fadeColor, tintProg);
		Globals.setObjectTint(bgLayer, _fadeColor, tintProg);
		Globals.setObjectTint(frontLayer, _fadeColor, tintProg);
		Globals.setObjectTint(toothClip, _fadeColor, tintProg);
	}
	
	
	public void setOuterCurveProg(double formProg) {
		int halfCount = _renderHalves.getLength();
		for (int h = 0; h < halfCount; h++) {
			ZebraRenderHalf half = _renderHalves.get(h);
			half.setOuterCurveProg(formProg);
		}
	}
	
	/**
	 * The request goes only to the top half, so stripe indices refer to the top strip.
	 */
	public void drawStripeToGraphics(int stripeIndex, Graphics g, Graphics featherG, boolean featherTop, boolean featherRight, DisplayObject dispSpace) {
		ZebraRenderHalf topHalf = _renderHalves.get(0);
		topHalf.drawStripeToGraphics(stripeIndex, g, featherG, featherTop, featherRight, dispSpace);
	}
	
	public PointSet getTopStripePoints(int stripeIndex, int numCurvePts, CurveHandler distroHandler) {
		ZebraRenderHalf topHalf = _renderHalves.get(0);
		return topHalf.getStripeVizPoints(stripeIndex, numCurvePts, distroHandler);
	}
	
	public void setTwist(int initIndx, int endIndx, double maxTwist) {
		int halfCount = _renderHalves.getLength();
		for (int h = 0; h < halfCount; h++) {
			ZebraRenderHalf half = _renderHalves.get(h);
			half.setTwist(initIndx, endIndx, maxTwist);
		}
	}
	
	public void drawInnerMouthEdge(int maxIndx) {
		// One fill is opened here, and then each half adds its own inner mouth edge up to maxIndx
		// into the background layer.
		bgLayer.graphics.beginFill(_mouthColor);
		int halfCount = _renderHalves.getLength();
		for (int h = 0; h < halfCount; h++) {
			ZebraRenderHalf half = _renderHalves.get(h);
			half.drawInnerMouthEdge(bgLayer.graphics, maxIndx);
		}
	}
	
	public void drawMouthCornerWebbing(int indx, ZebraTeeth topTeeth, ZebraTeeth btmTeeth) {
		ZebraRenderHalf topHalf = _renderHalves.get(0);
		ThreeDeePointSet nearPts = topHalf.innerPointsNear;
		ThreeDeePointSet farPts = topHalf.innerPointsFar;
		ThreeDeePoint nearCornerPt = nearPts.get(indx);
		ThreeDeePoint farCornerPt = farPts.get(indx);
		// Each corner is widened by 2 above and 2 below its projected y, so the webbing stays at
		// least 4 units tall even when the top and bottom corners line up.
		double topYNearA = nearCornerPt.vy - 2;
		double btmYNearA = nearCornerPt.vy + 2;
		double topYNearB = topTeeth.getNearCorner().vy - 2;
		double btmYNearB = btmTeeth.getNearCorner().vy + 2;
		// The near-side web goes on the outer-side layer in the face black colour. The path runs
		// from the inner corner's lower y up to its upper y, then across to the top teeth's raised
		// near corner and the bottom teeth's lowered near corner.
		outerSideLayer.graphics.beginFill(_outerMouthWebColor);
		outerSideLayer.graphics.moveTo(nearCornerPt.vx, Globals.max(btmYNearA, topYNearA));
		outerSideLayer.graphics.lineTo(nearCornerPt.vx, topYNearA);
		outerSideLayer.graphics.lineTo(topTeeth.getNearCorner().vx, topYNearB);
		outerSideLayer.graphics.lineTo(btmTeeth.getNearCorner().vx, Globals.max(btmYNearB, topYNearB));
		
		
		
		double topYFarA = farCornerPt.vy - 2;
		double btmYFarA = farCornerPt.vy + 2;
		double topYFarB = topTeeth.getFarCorner().vy - 2;
		double btmYFarB = btmTeeth.getFarCorner().vy + 2;
		// The far-side web uses the mouth colour on the background layer, so it sits behind the
		// rest, and follows the same four-point path from the far corners.
		bgLayer.graphics.beginFill(_mouthColor);
		bgLayer.graphics.moveTo(farCornerPt.vx, Globals.max(btmYFarA, topYFarA));
		bgLayer.graphics.lineTo(farCornerPt.vx, topYFarA);
		bgLayer.graphics.lineTo(topTeeth.getFarCorner().vx, topYFarB);
		bgLayer.graphics.lineTo(btmTeeth.getFarCorner().vx, Globals.max(btmYFarB, topYFarB));
		
	}
	
	public CustomArray<Shape> getTouchForms() {
		// Only the front and outer-side layers are returned, so touches on the background layer
		// are not counted.
		return new CustomArray<Shape> (new Shape[] {frontLayer, outerSideLayer});
	}
	public DisplayObject getTouchDepthForm() { return frontLayer; }
	
	
	public CustomArray<ZebraRenderHalf> getHalves() { return _renderHalves; }
	
	
	public void updateForm(double introProg) {
		FloatArray midAnglesTop = _model.getMidAngleArrayTop();
		FloatArray midAnglesBtm = _model.getMidAngleArrayBtm();
		// While introProg is below 1, the angles are blended in place. At 0 both halves get a
		// factor of .5 and so the same middle angle. At .5 the top uses .75 and the bottom .25,
		// spreading evenly apart. At 1 or more the model's angles pass through unchanged.
		if (introProg < 1) {
			int count = midAnglesTop.length;	
			for (int n = 0; n < count; n++) {
				double topAng = midAnglesTop.get(n);
				double btmAng = midAnglesBtm.get(n);
				double topAngBlended = Globals.blendAngles(btmAng, topAng, .5 + introProg / 2);
				double btmAngBlended = Globals.blendAngles(btmAng, topAng, .5 - introProg / 2);
				midAnglesTop.set(n, topAngBlended);
				midAnglesBtm.set(n, btmAngBlended);
			}
		}
		// The top half always gets the top angle array and the bottom half the bottom one,
		// matching the order in which the halves were built.
		_renderHalves.get(0).updateForm(midAnglesTop);
		_renderHalves.get(1).updateForm(midAnglesBtm);
	}
	
	
	public ZebraRenderHalf getHalf(int index) {
		return _renderHalves.get(index);
	}
	
	
	public void pruneOutOffscreenSides(DisplayObject dispObj) {
		// Both halves are pruned against the same display object.
		this.getHalf(0).pruneOutOffscreenSides(dispObj);
		this.getHalf(1).pruneOutOffscreenSides(dispObj);
	}
	
	public void setMouthColorsToActive() {
		this.getHalf(0).setMouthColorsToActive();
		this.getHalf(1).setMouthColorsToActive();
	}
	
	
	
}
