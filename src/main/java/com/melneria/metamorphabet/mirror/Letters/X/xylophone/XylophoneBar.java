/*
 * Builds and draws one playable bar of a 3D xylophone: a light top layer over a dark bottom layer,
 * with dark bridges joining their end caps, two bolt discs, and shadows of the mallet tips over
 * the bar. BarModel supplies the colours and the cap and control sizes, which onModelUpdate pushes
 * into the layers. setIntroProg drives the intro by lowering the bottom layer to the bar's
 * thickness and fading in the bolts. customRender is called with both mallets' positions and
 * radii; once intro progress is exactly 1 it lays out a hidden touch shape, and a touch on that
 * shape passes this bar to the callback.
 */
package com.melneria.metamorphabet.mirror.Letters.X.xylophone;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.X.model.BarModel;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeBridgeUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class XylophoneBar extends ThreeDeePart {


	XylophoneBarLayer topLayer;
	private XylophoneBarLayer btmLayer;
	XylophoneBarLayer shadowFill;
	/**
	 * Hidden white layer used only as the touch area; it is sized and drawn once, and
	 * _touchFormRendered records that this has happened.
	 */
	private XylophoneBarLayer _touchForm;
	private boolean _touchFormRendered;

	/**
	 * Depth the bottom layer drops to at full intro progress; it is fixed at 7.5 during
	 * initialisation.
	 */
	private double _thickness;
	private BarModel _model;
	private int _darkColor;

	private TouchHandler _touchHandler;
	private Invoker _touchCallback;

	CustomArray<ThreeDeeDisc> bolts;
	CustomArray<ThreeDeeDisc> malletShadows;

	/**
	 * Intro progress as set by setIntroProg; only the exact value 1 lets customRender draw the
	 * touch shape.
	 */
	private double _introProg;


	public XylophoneBar() {}

	/**
	 * Initialises only when the runtime class is exactly XylophoneBar, so a subclass constructor
	 * has to call initializeXylophoneBar itself.
	 */
	public XylophoneBar(ThreeDeePoint aPt, BarModel barModel, Invoker touchCallback, Sprite shadowRenderLayer, Sprite shadowMaskLayer) {
		if (getClass() == XylophoneBar.class) initializeXylophoneBar(aPt, barModel, touchCallback, shadowRenderLayer, shadowMaskLayer);
	}
	protected void initializeXylophoneBar(ThreeDeePoint aPt, BarModel barModel, Invoker touchCallback, Sprite shadowRenderLayer, Sprite shadowMaskLayer) {
		super.initializeThreeDeePart(aPt);

		_model = barModel;
		_touchCallback = touchCallback;
		_darkColor = barModel.getDarkColor();

		topLayer = new XylophoneBarLayer(anchorPoint, barModel.getLightColor());
		_touchForm = new XylophoneBarLayer(anchorPoint, 0xFFFFFF);
		btmLayer = new XylophoneBarLayer(anchorPoint, barModel.getDarkColor());
		// The shadow fill and the bolts use the colour halfway between the light and dark colours.
		shadowFill = new XylophoneBarLayer(anchorPoint, ColorTools.blend(barModel.getLightColor(), _darkColor, 0.5));
		_thickness = 7.5;
		addFgClip(btmLayer);
		addFgClip(topLayer);
		addFgClip(_touchForm);
		_touchForm.setVisible(false);

		double boltR = 2;
		bolts = new CustomArray<ThreeDeeDisc>();
		for (int n = 0; n < 2; n++) {
			ThreeDeeDisc bolt = new ThreeDeeDisc(anchorPoint, boltR, Globals.axisZ(1));
			// capX scaled by Globals.binDir(n) is the same x that setSizes gives cap n, so each
			// bolt sits on a cap centre.
			bolt.setAX(barModel.capX * Globals.binDir(n));
			bolts.set(n, bolt);
			bolt.setColor(ColorTools.blend(barModel.getLightColor(), _darkColor, 0.5));
			addFgClip(bolt);
		}


		TouchInterface touchInt = TouchInterface.fromDispObj(_touchForm);
		// The touch handler listens on the hidden touch layer and sends touch and release to the
		// private methods named here.
		_touchHandler = new TouchHandler(this, touchInt, new Invoker(this, "onTouch", false, 1), new Invoker(this, "onRelease", false, 1));

		_touchHandler.setReserve(true);
		_touchHandler.setSticky(false);
		_touchHandler.setPickup(true);

		malletShadows = new CustomArray<ThreeDeeDisc>();
		// The two shadow discs go into shadowMaskLayer, and shadowFill goes into
		// shadowRenderLayer, not into this part's own clips.
		for (int n = 0; n < 2; n++) {
			ThreeDeeDisc shad = new ThreeDeeDisc(anchorPoint, 10, Globals.axisZ(1));
			shad.setColor(0xFF0000);
			malletShadows.set(n, shad);
			shadowMaskLayer.addChild(shad);
		}
		shadowRenderLayer.addChild(shadowFill);

		// onModelUpdate sizes the visible layers here; the touch shape is sized later, in
		// customRender.
		onModelUpdate();
		_touchFormRendered = false;
	}
	public void onModelUpdate() {
		// The touch shape and the bolts are not resized here; the touch shape takes the model
		// sizes only on its one-time render in customRender.
		topLayer.setSizes(_model.capRad, _model.capX, _model.controlRad, _model.controlX);
		btmLayer.setSizes(_model.capRad, _model.capX, _model.controlRad, _model.controlX);
		shadowFill.setSizes(_model.capRad, _model.capX, _model.controlRad, _model.controlX);
	}
	public void setTouchActive(boolean b) {
		_touchHandler.setActive(b);
	}
	private void onTouch(TouchTracker touch) {
		// Passes this bar as the argument, then clears it so the callback holds no bar before the
		// next touch.
		_touchCallback.addObj(this);
		_touchCallback.invokeAndClear();
	}
	private void onRelease(TouchTracker touch) {}



	public void customRender(ThreeDeeTransform trans, PointArray malletPosArr, FloatArray malletRadArr) {
		// The layers are placed from a copy held in the shared temp transform, while the bolts and
		// shadow discs use trans directly.
		Globals.tempThreeDeeTransform.matchTransform(trans);
		topLayer.customLocate(Globals.tempThreeDeeTransform);
		topLayer.customRender(Globals.tempThreeDeeTransform, _introProg);
		btmLayer.customLocate(Globals.tempThreeDeeTransform);
		btmLayer.customRender(Globals.tempThreeDeeTransform, _introProg);
		// The touch shape is drawn only the first time progress is exactly 1, so later transform
		// changes do not move it.
		if (_introProg == 1) {
			if (!_touchFormRendered) {
				_touchForm.setSizes(_model.capRad, _model.capX, _model.controlRad, _model.controlX);
				_touchForm.customLocate(Globals.tempThreeDeeTransform);
				_touchForm.customRender(Globals.tempThreeDeeTransform, 1);
				_touchFormRendered = true;
			}
		}
		Graphics g = graphics;
		// Redraws the dark bridge between the top and bottom cap at each end, which shows the
		// bar's thickness.
		g.clear();
		for (int n = 0; n < 2; n++) {
			g.beginFill(_darkColor);
			ThreeDeeBridgeUtil.bridgeDiscs(g, topLayer.getCap(n), btmLayer.getCap(n));
		}

		ThreeDeeDisc bolt;
		int boltCount = bolts.getLength();
		for (int boltIndex = 0; boltIndex < boltCount; boltIndex++) {
			bolt = bolts.get(boltIndex);
			bolt.customLocate(trans);
			bolt.customRender(trans);
		}
		ThreeDeeDisc shad;
		CGPoint malletPos;
		double malletRad;
		boolean shadowRendered = false;
		for (int n = 0; n < 2; n++) {
			shad = malletShadows.get(n);
			malletPos = malletPosArr.get(n);
			malletRad = malletRadArr.get(n);
			// An overlapping mallet gets a shadow disc at its position relative to the anchor,
			// e.g. mallet (130, 50) with anchor (100, 40) gives offset (30, 10). A mallet that
			// does not overlap has its disc hidden by scaling it to 0.
			if (malletOverlaps(malletPos, malletRad)) {
				shadowRendered = true;
				shad.setAX(malletPos.x - anchorPoint.x);
				shad.setAY(malletPos.y - anchorPoint.y);
				shad.r = malletRad;
				shad.customLocate(trans);
				shad.customRender(trans);
			} else {
				shad.setScaleX(0);
				shad.setScaleY(0);
			}
		}
		// The bar-shaped shadow fill is shown only while at least one mallet overlaps.
		if (shadowRendered) {
			shadowFill.setVisible(true);
			shadowFill.customLocate(Globals.tempThreeDeeTransform);
			shadowFill.customRender(Globals.tempThreeDeeTransform, 1);
		} else {
			shadowFill.setVisible(false);
		}
	}
	public BarModel getModel() {
		return _model;
	}
	/**
	 * Box test: x must lie within totalR outside the two cap centres, and y within totalR of cap
	 * 0's y. Example: cap radius 10 and tip radius 5 give totalR 15; with caps at x 60 and 140 and
	 * y 40, a hit needs 45 < x < 155 and 25 < y < 55.
	 */
	private boolean malletOverlaps(CGPoint malletPos, double malletTipR) {

		ThreeDeeDisc discA = topLayer.getCap(0);
		ThreeDeeDisc discB = topLayer.getCap(1);

		double totalR = malletTipR + discA.r;
		CGPoint posA = Point2d.getTempPoint(discA.getAX() + anchorPoint.x, discA.getAY() + anchorPoint.y);
		CGPoint posB = Point2d.getTempPoint(discB.getAX() + anchorPoint.x, discB.getAY() + anchorPoint.y);

		if (malletPos.x < posB.x + totalR && malletPos.x > posA.x - totalR && malletPos.y < posA.y + totalR && malletPos.y > posA.y - totalR) return true;
		return false;
	}
	public void setIntroProg(double prog) {
		_introProg = prog;
		ThreeDeeDisc bolt;
		int boltCount = bolts.getLength();
		for (int boltIndex = 0; boltIndex < boltCount; boltIndex++) {
			bolt = bolts.get(boltIndex);
			bolt.alpha = prog;
		}
		// The bottom layer sinks as progress grows, e.g. progress 0.5 puts it at z = -3.75.
		btmLayer.setAZ(-_thickness * prog);
	}
}
