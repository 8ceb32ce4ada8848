/*
 * Draws one mallet: a cylinder stem ending in a round tip, sized from MalletModel and shifted
 * along x by the grip offset. onModelUpdate works out the stem's length and position so that its
 * end meets the tip's outline rather than its centre. Each frame, customRender locates both pieces
 * and reorders the tip and stem when the stem end's side check changes; during the intro it also
 * adjusts the near end disc's x scale. A touch on the mallet passes it to the callback.
 */
package com.melneria.metamorphabet.mirror.Letters.X.xylophone;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.X.model.MalletModel;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCylinder;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.changeTrackers.IntTracker;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class XylophoneMallet extends ThreeDeePart {



	private ThreeDeeCylinder stem;
	private ThreeDeeCircle tip;
	private MalletModel _model;

	private TouchHandler _touchHandler;
	private Invoker _onTouchCallback;

	/**
	 * Holds the last side check of the stem's far disc; it starts at 0.
	 */
	IntTracker sideCheckTracker;

	private double _introProg;


	public XylophoneMallet() {}

	public XylophoneMallet(ThreeDeePoint aPt, MalletModel malletModel, Invoker touchCallback) {
		if (getClass() == XylophoneMallet.class) initializeXylophoneMallet(aPt, malletModel, touchCallback);
	}
	protected void initializeXylophoneMallet(ThreeDeePoint aPt, MalletModel malletModel, Invoker touchCallback) {
		super.initializeThreeDeePart(aPt);

		_model = malletModel;

		_onTouchCallback = touchCallback;

		stem = new ThreeDeeCylinder(anchorPoint, 1, 1);
		tip = new ThreeDeeCircle(anchorPoint, 1);

		stem.setColor(malletModel.stemColor);
		tip.setColor(malletModel.tipColor);
		addFgClip(tip);
		addFgClip(stem);

		sideCheckTracker = new IntTracker(0);

		onModelUpdate();

		// The touch area is the whole mallet rather than a separate hidden shape.
		TouchInterface touchInt = TouchInterface.fromDispObj(this);
		_touchHandler = new TouchHandler(this, touchInt, new Invoker(this, "onTouch", false, 1), new Invoker(this, "onRelease", false, 1));
		_touchHandler.setReserve(true);
		_touchHandler.setSticky(false);
		_touchHandler.setPickup(true);

		_introProg = 0;
	}
	private void onTouch(TouchTracker touch) {
		_onTouchCallback.addObj(this);
		_onTouchCallback.invokeAndClear();
	}

	private void onRelease(TouchTracker touch) {}
	public void onModelUpdate() {
		double tipR = _model.tipRad;
		double stemR = _model.stemRad;
		double stemL = _model.totalLength;
		// Gap between the tip's edge and the point where a stem of radius stemR meets the tip
		// circle; stemR must not exceed tipR or sqrt yields NaN. Example: tipR 10 and stemR 6 give
		// 10 - 8 = 2.
		double stemOffsetDist = tipR - Math.sqrt(tipR * tipR - stemR * stemR);
		tip.r = tipR;
		stem.setRadius(stemR);
		// With totalLength 100, tipR 10 and offset 2, the stem is 92 long.
		stem.setLength(stemL  - tipR + stemOffsetDist);
		// Continuing that example with grip 0, the tip centre is at 50 and the stem centre at -4,
		// so the stem spans -50 to 42, which is where the tip circle is 6 wide.
		tip.setAX(stemL / 2 + _model.gripOffset);
		stem.setAX(-tipR / 2 + stemOffsetDist / 2 + _model.gripOffset);
	}
	public void customRender(ThreeDeeTransform trans) {
		stem.customLocate(trans);
		stem.customRender(trans);
		tip.customLocate(trans);
		tip.customRender(trans);
		// When the side check changes, the tip moves to index 0, behind the stem, if the check is
		// 1, and to index 1 otherwise.
		if (sideCheckTracker.update(stem.disc2.getSideCheck())) {
			double sc = sideCheckTracker.getVal();
			setChildIndex(tip, sc == 1 ? 0 : 1);
		}
		if (_introProg < 1) {
			// Until progress reaches 1, disc1's x scale is blended between its y scale and the
			// absolute value of its x scale by _introProg.
			stem.disc1.setScaleX(Globals.blendFloats(stem.disc1.getScaleY(), Math.abs(stem.disc1.getScaleX()), _introProg));
		}
	}
	public MalletModel getModel() {
		return _model;
	}
	public void setIntroProg(double prog) {
		_introProg = prog;
	}
	public void setTouchActive(boolean boo) {
		_touchHandler.setActive(boo);
	}
}
