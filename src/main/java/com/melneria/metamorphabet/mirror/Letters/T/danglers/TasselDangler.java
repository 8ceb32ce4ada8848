/*
 * Hangs three tassels from the branch this dangler is attached to, and lets touches brush them.
 * addTassel creates each TasselModel and TasselRender together and pushes them in the same order,
 * so index n in both arrays is the same tassel. Each step moves every model to its attach point on
 * the branch's bottom edge and feeds its anchor force back into the branch tip. Each render clears
 * one shared shape and lets every TasselRender draw into it. A second touch handler hit-tests the
 * tassels, applies a brush touch to all models at once, then lets the touch go straight away.
 */
package com.melneria.metamorphabet.mirror.Letters.T.danglers;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.mirror.Letters.T.TreeDangler;
import com.melneria.metamorphabet.mirror.Letters.T.danglers.tassel.TasselModel;
import com.melneria.metamorphabet.mirror.Letters.T.danglers.tassel.TasselRender;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;
import com.melneria.metamorphabet.mirror.util.touch.touchDepthHandlers.TouchDepthHandler;

public class TasselDangler extends TreeDangler {

	private Shape drawShape;
	
	private CustomArray<TasselModel> _tasselModels;
	private CustomArray<TasselRender> _tasselForms;
	
	private int _baseColor, _bellColor, _bellColorBtm;
	private TouchHandler _brushTouchHandler;

	private static final double TOUCH_THRESH = 50;
	
	public TasselDangler() {
		// The class check stops the initializer from running when a subclass is being built, so a
		// subclass has to call initializeTasselDangler itself.
		if (getClass() == TasselDangler.class) initializeTasselDangler();
	}
	
	protected void initializeTasselDangler() {
		super.initializeTreeDangler();
	}
	protected void buildForm() {
		drawShape = new Shape();
		container.addBgClip(drawShape, 0);
		
		_tasselModels = new CustomArray<TasselModel>();
		_tasselForms = new CustomArray<TasselRender>();
		// The colors must be read before the addTassel calls below, because addTassel passes them
		// to each new TasselRender.
		_baseColor = _palette.getColor("base");
		_bellColor = _palette.getColor("bell.top");
		_bellColorBtm = _palette.getColor("bell.btm");
		
		// The fractions 0.9, 0.95 and 1 place the tassels toward the end of the branch, and the
		// scales 0.5, 0.75 and 1 make the outermost tassel the largest.
		addTassel(0.9, 0.5, "bellA");
		addTassel(0.95, 0.75, "bellB");
		addTassel(1, 1, "bellC");
		
		// The Invoker objects find methods by name string, with 3 and 1 matching the parameter
		// counts of brushHitTest, brushTouch and brushRelease, so renaming those methods breaks
		// touch handling.
		TouchInterface touchInt = new TouchInterface(new Invoker(this, "brushHitTest", false, 3), TouchDepthHandler.maxDepth);
		_brushTouchHandler = new TouchHandler(container, touchInt, new Invoker(this, "brushTouch", false, 1), new Invoker(this, "brushRelease", false, 1));
		_brushTouchHandler.setReserve(false);
		_brushTouchHandler.setSticky(false);
		_brushTouchHandler.setPickup(true);
	}
	protected void setFormVisible(boolean boo) {
		drawShape.setVisible(boo);
		int l = _tasselModels.getLength(), n;
		TasselModel model;
		for (n = 0; n < l; n++) {
			model = _tasselModels.get(n);
			double attachFrac = model.getAttachFrac();
			// Each model is reset to its current branch attach point, so a form that reappears
			// starts from where the branch is now.
			CGPoint pos = _attachBranch.getBottomEdgePos(attachFrac);
			model.reset(pos.x, pos.y);
		}
	}
	protected void setFormTint(int branchColor, double prog) {}
	
	private void addTassel(double branchFrac, double sclVal, String bellName) {
		TasselModel tasselModel = new TasselModel(sclVal, branchFrac);
		TasselRender tasselForm = new TasselRender(tasselModel, _baseColor, _bellColor, _bellColorBtm, bellName);
		_tasselModels.push(tasselModel);
		_tasselForms.push(tasselForm);
		// The model keeps the render's bell handler, and brushHitTest later reads it back through
		// getBellHandler.
		tasselModel.setHitForm(tasselForm.getBellHandler());
		container.addBgClip(tasselForm.getBellForm());
	}
	protected void setFormScale(double growScl) {
		int l = _tasselModels.getLength(), n;
		for (n = 0; n < l; n++) {
			TasselModel model = _tasselModels.get(n);
			// The same grow scale loosens every model and scales every bell, so the cords and the
			// bells grow together.
			model.setLoosen(growScl);
		}
		l = _tasselForms.getLength();
		for (n = 0; n < l; n++) {
			TasselRender renderForm = _tasselForms.get(n);
			renderForm.setBellScale(growScl);
		}
	}
	
	protected void stepForm() {
		int l = _tasselModels.getLength(), n;
		TasselModel model;
		for (n = 0; n < l; n++) {
			model = _tasselModels.get(n);
			double attachFrac = model.getAttachFrac();
			CGPoint pos = _attachBranch.getBottomEdgePos(attachFrac);
			model.step(pos.x, pos.y);
			// The anchor force is scaled by the eased grow progress before it is added to the
			// branch tip node, so the tassels pull harder as the branch grows.
			CGPoint anchorForce = Point2d.scale(model.getAnchorNodeForce(), Curves.easeOut(_growCounter.getProg()));
			_attachBranch.getTipNode().addForce(Point2d.getTempPoint(anchorForce.x, anchorForce.y));
		}
		
	}
	
	protected void renderForm() {
		drawShape.graphics.clear();
		int l = _tasselForms.getLength(), n;
		TasselRender form;
		for (n = 0; n < l; n++) {
			form = _tasselForms.get(n);
			form.render(drawShape.graphics);
		}
	}
	
	public void setTouchActive(boolean boo) {
		super.setTouchActive(boo);
		_brushTouchHandler.setActive(boo);
	}
	protected boolean formHitTest(double tx, double ty, boolean shapeFlag) {
		return bulbHitTest(tx, ty, shapeFlag);
	}
	protected boolean brushHitTest(double tx, double ty, boolean shapeFlag) {
		//needs to be not bulb
		CGPoint localCoords = container.globalToLocal(Point2d.getTempPoint(tx, ty));
		int l = _tasselModels.getLength(), n;
		TasselModel model;
		for (n = 0; n < l; n++) {
			model = _tasselModels.get(n);
			if (model.distToTouch(localCoords) < TOUCH_THRESH || model.getBellHandler().form.hitTestPoint(tx, ty, true)) return true;
		}
		return false;
	}
	protected void brushTouch(TouchTracker touch) {
		CGPoint touchCoords = touch.getCoords();
		CGPoint touchVel = touch.getVel();
		int l = _tasselModels.getLength(), n;
		TasselModel model;
		for (n = 0; n < l; n++) {
			model = _tasselModels.get(n);
			// Every tassel gets the touch, and each model compares it against TOUCH_THRESH itself.
			model.onBrushTouch(touchCoords, touchVel, TOUCH_THRESH);
		}
		// The tracker is released as soon as the brush has been applied, so a brush is a single
		// push with the touch's current velocity rather than a held drag.
		_brushTouchHandler.forceRelease(touch);
	}
	protected void brushRelease(TouchTracker touch) {
		int l = _tasselModels.getLength(), n;
		TasselModel model;
		for (n = 0; n < l; n++) {
			model = _tasselModels.get(n);
			// Each model is given the released tracker, whichever tassel the touch reached.
			model.releaseTouch(touch);
		}
	}
	
	
	
}
