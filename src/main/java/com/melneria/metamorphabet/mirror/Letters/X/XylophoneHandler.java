/*
 * Builds a xylophone from an XModel: one XylophoneBar per bar model and two mallets. The bars
 * share a shadow layer that is masked by a shared mask layer. Bar and mallet touches are reported
 * to the model by index, and step advances the model. updateRender and setIntroProg copy model
 * positions onto the parts. updateRender also passes each frame's mallet tip positions and radii
 * to every bar.
 */
package com.melneria.metamorphabet.mirror.Letters.X;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.MaskBridge;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.X.model.BarModel;
import com.melneria.metamorphabet.mirror.Letters.X.model.MalletModel;
import com.melneria.metamorphabet.mirror.Letters.X.model.PartState;
import com.melneria.metamorphabet.mirror.Letters.X.model.XModel;
import com.melneria.metamorphabet.mirror.Letters.X.xylophone.XylophoneBar;
import com.melneria.metamorphabet.mirror.Letters.X.xylophone.XylophoneMallet;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class XylophoneHandler extends ThreeDeePart{

	private XModel _model;
	/**
	 * An index in bars or mallets is the index the model uses for that part, found with indexOf.
	 */
	CustomArray<XylophoneBar> bars;
	CustomArray<XylophoneMallet> mallets;

	//rendering
	private Sprite _shadowMaskLayer;
	/**
	 * Shared by all bars: the render layer shows only through the mask layer.
	 */
	private Sprite _shadowRenderLayer;

	private double _introProg;

	public XylophoneHandler() {}
	public XylophoneHandler(ThreeDeePoint aPt, XModel xyloBarModel) {
		if (getClass() == XylophoneHandler.class) { initializeXylophoneHandler(aPt, xyloBarModel); }
	}
	protected void initializeXylophoneHandler(ThreeDeePoint aPt, XModel xyloBarModel) {
		super.initializeThreeDeePart(aPt);


		_model = xyloBarModel;
		bars = new CustomArray<XylophoneBar>();
		CustomArray<BarModel> barModels = xyloBarModel.getBars();


		_shadowMaskLayer = new Sprite();
		_shadowRenderLayer = new Sprite();

		int ll = barModels.getLength();
		for (int n = 0; n < ll; n++) {
			BarModel barModel = barModels.get(n);
			// Each bar is posed with progress 0 before its part is built, so it starts where
			// setIntroProg(0) would put it.
			barModel.setBoneFormProg(1.0, 0);
			XylophoneBar bar = new XylophoneBar(anchorPoint, barModel, new Invoker(this, "onBarTouch", false, 1), _shadowRenderLayer, _shadowMaskLayer);
			addPart(bar);
			bars.push(bar);
		}
		addFgClip(_shadowRenderLayer);
		addFgClip(_shadowMaskLayer);
		MaskBridge.setTextureMask(_shadowRenderLayer, _shadowMaskLayer);

		mallets = new CustomArray<XylophoneMallet>();
		// Exactly two mallets, so the model must supply mallets 0 and 1.
		for (int n = 0; n < 2; n++) {
			MalletModel malletModel = xyloBarModel.getMallet(n);
			XylophoneMallet mallet = new XylophoneMallet(anchorPoint, malletModel, new Invoker(this, "onMalletTouch", false, 1));
			mallets.push(mallet);
			addPart(mallet);
		}

		_introProg = 0;
	}

	/**
	 * Invoked by name through Invoker. A strike happens only when the touched mallet's model is at
	 * rest, and the mallet's index chooses the strike.
	 */
	private void onMalletTouch(XylophoneMallet mallet) {
		if (mallet.getModel().atRest() == true) {
			int indx = mallets.indexOf(mallet);
			_model.strikeRandomBar(indx);
		}
	}
	private void onTouch(TouchTracker touch) { }
	private void onRelease(TouchTracker touch) { }

	/**
	 * Bars get their reset model positions copied onto their anchors here. Mallets only reset
	 * their models, since updateRender copies mallet positions every frame.
	 */
	public void initXyloState() {
		int barCount = bars.getLength();
		XylophoneBar bar;
		for (int n = 0; n < barCount; n++) {
			bar = bars.get(n);
			bar.getModel().initXyloState();
			Point3d pos = bar.getModel().getState().pos;
			bar.setAX(pos.x);
			bar.setAY(pos.y);
			bar.setAZ(pos.z);
		}
		int malletCount = mallets.getLength();
		XylophoneMallet mallet;
		for (int n = 0; n < malletCount; n++) {
			mallet = mallets.get(n);
			mallet.getModel().initXyloState();
		}
	}
	private void onBarTouch(XylophoneBar bar) {
		_model.addXylophoneTouch(bars.indexOf(bar));
	}
	public void setTouchActive(boolean b) {
		int barCount = bars.getLength();
		XylophoneBar bar;
		for (int n = 0; n < barCount; n++) {
			bar = bars.get(n);
			bar.setTouchActive(b);

		}
		int malletCount = mallets.getLength();
		XylophoneMallet mallet;
		for (int n = 0; n < malletCount; n++) {
			mallet = mallets.get(n);
			mallet.setTouchActive(b);

		}
	}


	public boolean step() {
		// Returns whatever the model's xylophone step reports.
		return _model.stepXylophone();
	}

	public void updateRender(ThreeDeeTransform trans) {

		// Rebuilt every frame, with one entry per mallet in mallet order, and passed to every bar.
		PointArray malletPosArr = new PointArray();
		FloatArray malletRadArr = new FloatArray();

		int malletCount = mallets.getLength();
		XylophoneMallet mallet;
		for (int n = 0; n < malletCount; n++) {
			mallet = mallets.get(n);
			MalletModel model = mallet.getModel();
			PartState currState = model.getState();
			Point3d tipPos = model.getTipPos();
			malletPosArr.push(Point2d.getTempPoint(tipPos.x, tipPos.y));
			// The radius shrinks from tipRad toward 0 as (z - tipRad)/300 goes from 0 to 1,
			// clamped. A tip at z at or below tipRad keeps the full radius, and a tip at tipRad +
			// 300 or beyond gets 0.
			malletRadArr.push(Globals.blendFloats(model.tipRad, 0, Globals.zeroToOne((tipPos.z - model.tipRad)/300))); //simple formula based on the ratio of visual size to Z
			// A shared scratch transform, overwritten by matchTransform on each pass, so it must
			// not be kept past this loop.
			ThreeDeeTransform transCopy = Globals.tempThreeDeeTransform;
			transCopy.matchTransform(trans);
			transCopy.insertRotation(Globals.roteY(currState.yRote));
			// During the intro the render transform is blended toward a z-rotated copy, weighted 1
			// - _introProg. At intro 1 only the y rotation remains.
			if (_introProg < 1) {
				ThreeDeeTransform blendedTrans = trans.cloneThis();
				blendedTrans.insertRotation(Globals.roteZ(currState.zRote));
				transCopy.blend(blendedTrans, 1 - _introProg);
			}
			Point3d pos = currState.pos;
			mallet.setAX(pos.x);
			mallet.setAY(pos.y);
			mallet.setAZ(pos.z);
			// Located with the plain transform but rendered with the rotated one.
			mallet.customLocate(trans);
			mallet.customRender(transCopy);
		}

		int barCount = bars.getLength();
		XylophoneBar bar;
		for (int n = 0; n < barCount; n++) {
			bar = bars.get(n);
			BarModel barModel = bar.getModel();
			// Only z follows the model each frame. x and y are set by setIntroProg and
			// initXyloState.
			bar.setAZ(barModel.getState().pos.z);
			bar.customLocate(trans);
			bar.customRender(trans, malletPosArr, malletRadArr);
		}
	}


	public void setIntroProg(double prog) {
		_introProg = prog;
		int barCount = bars.getLength();
		XylophoneBar bar;
		for (int n = 0; n < barCount; n++) {
			bar = bars.get(n);
			BarModel barModel = bar.getModel();
			// Each part is repositioned from its posed model before being told of the new progress
			// and the model update.
			barModel.setBoneFormProg(1.0, prog);
			Point3d pos = barModel.getState().pos;
			bar.setAX(pos.x);
			bar.setAY(pos.y);
			bar.setAZ(pos.z);
			bar.setIntroProg(prog);
			bar.onModelUpdate();
		}
		int malletCount = mallets.getLength();
		XylophoneMallet mallet;
		for (int n = 0; n < malletCount; n++) {
			mallet = mallets.get(n);
			mallet.getModel().setBoneFormProg(1.0, prog);
			mallet.setIntroProg(prog);
			mallet.onModelUpdate();
		}

	}

	public int getHitCount() {
		return _model.hitCount;
	}
}
