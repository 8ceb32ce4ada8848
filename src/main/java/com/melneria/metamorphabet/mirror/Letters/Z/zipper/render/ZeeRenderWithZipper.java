/*
 * Draws a zipper Z as two mirrored halves, one for the model's top strip and one for its bottom
 * strip, spread over four shared layers. Construction routes each half's face sides to frontLayer
 * and far sides to bgLayer once. It also gathers outer sides and caps, whose layer is chosen each
 * frame by which way they face. updateRender locates and fills each half's points, clears the
 * layers, retargets the outer sides and then lets each half draw, while teeth live in toothClip
 * and are added or removed only when their visibility changes.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zipper.render;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.Z.zees.ZeeModel;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePartAlias;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class ZeeRenderWithZipper extends ThreeDeePartAlias {

	private ZeeModel _model;
	private double _thickness;
	private int _fadeColor;
	
	
	private CustomArray<ZeeRenderWithZipperHalf> _renderHalves;
	
	private CustomArray<ThreeDeeLooseShape> _outerSides;
	
	public Shape bgLayer;
	public Shape outerSideLayerAft;
	public Shape outerSideLayerFore;
	public Shape frontLayer;
	
	public DepthContainer toothClip;
	private boolean _activeVisible;
	
	public ZeeRenderWithZipper() { super(); };
	public ZeeRenderWithZipper(ThreeDeePoint aPt, ZeeModel model, double thickness, Palette pal, int toothColr, int fadeColr) {
		if (getClass() == ZeeRenderWithZipper.class) {
			initializeZeeRenderWithZipper(aPt, model, thickness, pal, toothColr, fadeColr);
		}
	}
	protected void initializeZeeRenderWithZipper(ThreeDeePoint aPt, ZeeModel model, double thickness, Palette pal, int toothColr, int fadeColr) {
		super.initializeThreeDeePartAlias(aPt);
		_model = model;
		_thickness = thickness;
		_fadeColor = fadeColr;
		
		 _outerSides = new CustomArray<ThreeDeeLooseShape>();
		 
		 bgLayer = new Shape();
		 outerSideLayerAft = new Shape();
		 outerSideLayerFore = new Shape();
		 frontLayer = new Shape();
		
		// The values 1 and -1 mirror the two halves; each half derives its tooth count, tooth
		// positions and outer-side draw order from that value.
		_renderHalves = new CustomArray<ZeeRenderWithZipperHalf>(new ZeeRenderWithZipperHalf[]{
				new ZeeRenderWithZipperHalf(anchorPoint, model.getTopStrip(), thickness, 1, pal, toothColr),
				new ZeeRenderWithZipperHalf(anchorPoint, model.getBottomStrip(), thickness, -1, pal, toothColr)
		});
		CustomArray<ThreeDeeLooseShape> faceSides;
		CustomArray<ThreeDeeLooseShape> innerSides;
		CustomArray<ThreeDeeLooseShape> outerSides;
		ZeeRenderWithZipperHalf half;
		ThreeDeeLooseShape shape;
		int halfCount = _renderHalves.getLength();
		int sideCount;
		for (int h = 0; h < halfCount; h++) {
			half = _renderHalves.get(h);
			faceSides = half.getFaceSides();
			sideCount = faceSides.getLength();
			for (int i = 0; i < sideCount; i++) {
				shape = faceSides.get(i);
				// Face and far-side targets are fixed here and never change, unlike the outer
				// sides collected below.
				shape.setDrawTarget(frontLayer.graphics); 
			}
			innerSides = half.getInnerSides();
			sideCount = innerSides.getLength();
			for (int i = 0; i < sideCount; i++) {
				shape = innerSides.get(i);
				shape.setDrawTarget(bgLayer.graphics);
			}
			outerSides = half.getOuterSides();
			sideCount = outerSides.getLength();
			for (int i = 0; i < sideCount; i++) {
				shape = outerSides.get(i);
				_outerSides.push(shape);
			}
			// Caps join the outer sides so they too switch between the fore and aft layers each
			// frame.
			_outerSides.push(half.cap);
		}
		// _activeVisible starts false to match toothClip, which holds no teeth yet.
		_activeVisible = false;
		toothClip = new DepthContainer();
	}

	public void updateRender(ThreeDeeTransform trans) {
		int halfCount = _renderHalves.getLength();
		ZeeRenderWithZipperHalf half;
		for (int h = 0; h < halfCount; h++) {
			half = _renderHalves.get(h);
			// Points must be located for the current transform before the sides are retargeted and
			// drawn below.
			half.customLocate(trans);
			half.prepareSides(trans);
		}
		
		// Clearing every layer before any half draws makes each frame redraw from scratch rather
		// than stack on the previous one.
		outerSideLayerAft.graphics.clear();
		outerSideLayerFore.graphics.clear();
		bgLayer.graphics.clear();
		frontLayer.graphics.clear();
		ThreeDeeLooseShape side;
		int sideCount = _outerSides.getLength();
		for (int i = 0; i < sideCount; i++) {
			side = _outerSides.get(i);
			// A side check of 1 sends the shape to the fore layer and any other value to the aft
			// layer, so outer sides change layer as the letter turns.
			side.setDrawTarget(side.getSideCheck() == 1 ? outerSideLayerFore.graphics : outerSideLayerAft.graphics);
		}  

		int renderCount = _renderHalves.getLength();
		for (int h = 0; h < renderCount; h++) {
			half = _renderHalves.get(h);
			half.render();
		}
	}
	public void setTeethVisible(boolean boo) {
		int halfCount = _renderHalves.getLength();
		int toothCount;
		ZeeRenderWithZipperHalf half;
		DisplayObject tooth;
		for (int h = 0; h < halfCount; h++) {
			half = _renderHalves.get(h);
			// Teeth are added to or removed from toothClip only when the state changes, so
			// repeated calls with the same value never add a tooth twice; the halves still get the
			// flag on every call.
			if (_activeVisible && !boo) {
				CustomArray<ThreeDeeCircle> teeth = half.getTeeth();
				toothCount= teeth.getLength();
				for (int i = 0; i < toothCount; i++) {
					tooth = (DisplayObject) teeth.get(i);
					toothClip.removePart(tooth);
				}
			} else if (!_activeVisible && boo) {
				CustomArray<ThreeDeeCircle> teeth = half.getTeeth();
				toothCount= teeth.getLength();
				for (int i = 0; i < toothCount; i++) {
					tooth = (DisplayObject) teeth.get(i);
					toothClip.addBgClip(tooth);
				}
			}
			half.setTeethVisible(boo);
		}
		_activeVisible = boo;
	}
	
	public void setFadeTint(double tintProg) {
		// The same tint goes on all five display objects, teeth included, so the whole letter
		// fades together.
		Globals.setObjectTint(outerSideLayerAft, _fadeColor, tintProg);
		Globals.setObjectTint(outerSideLayerFore, _fadeColor, tintProg);
		Globals.setObjectTint(bgLayer, _fadeColor, tintProg);
		Globals.setObjectTint(frontLayer, _fadeColor, tintProg);
		Globals.setObjectTint(toothClip, _fadeColor, tintProg);
	}
	
	public void setCapColor(int colr) {
		int halfCount = _renderHalves.getLength();
		ZeeRenderWithZipperHalf half;
		for (int h = 0; h < halfCount; h++) {
			half = _renderHalves.get(h);
			half.cap.setColor(colr);
		}
	}
	
}
