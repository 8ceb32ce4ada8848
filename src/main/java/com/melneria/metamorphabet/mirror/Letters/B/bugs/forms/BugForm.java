/*
 * Base for a bug's 3D body, holding an optional wing set, a palette and a streaming model.
 * Subclasses fill in hooks: buildForm, called from init, creates parts, and renderForm draws them.
 * render places the anchor, composes the facing and view transforms and calls renderForm, then
 * applies tint and alpha. initializeBugForm must run before render, because it creates
 * renderTrans.
 */
package com.melneria.metamorphabet.mirror.Letters.B.bugs.forms;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.B.bugs.BugsUtil;
import com.melneria.metamorphabet.mirror.Letters.B.bugs.StreamingBugModel;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class BugForm extends ThreeDeePart {

	/**
	 * Set only by addWings; otherwise null, which setPalette and render check for.
	 */
	protected BugWingSet wingSet;

	private ThreeDeeTransform renderTrans;
	private int _bgColr;

	protected Palette _palette;
	protected StreamingBugModel _model;

	private int _dimColor;

	

	public void setModel (StreamingBugModel model) { _model = model; }
	public void reset () { }

	/**
	 * Passes this form's anchor and wing alpha, so subclasses change the alpha through
	 * getWingAlpha.
	 */
	protected BugWingSet getWingSet(String wingType, double scl, double xOff, int bgOffset, Vector2d pathOffset) {
		return BugsUtil.getWingSet(this.anchorPoint, wingType, scl, xOff, bgOffset, pathOffset, this.getWingAlpha(), this, 0.3);
	}
	protected void addWings(String typeName, double scl, double xOff) {
		wingSet = getWingSet(typeName, scl, xOff, 0, null);
	}
	protected double getWingAlpha() { return 0.8; }
	protected void buildForm() { }
	protected void renderForm(double flapOsc, ThreeDeeTransform viewTrans, ThreeDeeTransform trans) { }


	/**
	 * The dim colour is used by render's tint; parts exist only after buildForm, so call this
	 * before setPalette.
	 */
	public void init(int dimColr) {
		_dimColor = dimColr;
		this.buildForm();
	}
	public boolean isButterfly() { return false; }
	public void setPalette(Palette pal) {
		_palette = pal;

		if (wingSet != null) {
			int colr = _palette.getColor("wings");
			wingSet.setColor(colr);
		}
	}
	public Palette getPalette() { return _palette; }
	public void render(Point3d pos3d, double dimFactor, double wingScaleFactor, double formAlpha, double flapOsc, ThreeDeeTransform viewTrans, ThreeDeeTransform facingTrans) {

		// Wings are scaled before the form is located for this frame.
		if (wingSet != null) { wingSet.scaleWings(wingScaleFactor); }

		// Copies coordinates into the existing anchor rather than replacing it, since parts are
		// built on this anchor.
		this.anchorPoint.x = pos3d.x;
		this.anchorPoint.y = pos3d.y;
		this.anchorPoint.z = pos3d.z;

		this.customLocate(viewTrans);

		// The render transform is facing with view pushed after it, reused each frame without
		// allocating.
		renderTrans.matchTransform(facingTrans);
		renderTrans.pushTransform(viewTrans);
		this.renderForm(flapOsc, viewTrans, renderTrans);

		// Tints the whole form toward the dim colour by dimFactor.
		Globals.setObjectTint(this, _dimColor, dimFactor);
		this.alpha = formAlpha;


	}












	/**
	 * Leaves renderTrans null; callers must follow it with initializeBugForm.
	 */
	public BugForm() {}
	protected void initializeBugForm(ThreeDeePoint aPt, int bgColr) {
		super.initializeThreeDeePart(aPt);
		_bgColr = bgColr;
		renderTrans = new ThreeDeeTransform();
	}
	/**
	 * Initializes only for this exact class; subclasses call initializeBugForm from their own
	 * initializer.
	 */
	public BugForm(ThreeDeePoint aPt, int bgColr) {
		if (getClass() == BugForm.class) {
			initializeBugForm(aPt, bgColr);
		}
	}
}
