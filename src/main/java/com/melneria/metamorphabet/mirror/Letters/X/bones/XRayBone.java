/*
 * Base class for the letter X's bone parts: a ThreeDeePart tied to a PartModel, with empty hooks
 * that subclasses override to rebuild from the model and to react to outro progress.
 */
package com.melneria.metamorphabet.mirror.Letters.X.bones;

import com.melneria.metamorphabet.mirror.Letters.X.model.PartModel;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class XRayBone extends ThreeDeePart {

	protected PartModel _model;

	public XRayBone() {};

	public XRayBone(ThreeDeePoint aPt, PartModel barModel) {
		// Runs only when the object is exactly this class; subclasses call initializeXRayBone from
		// their own initializer, so setup happens once.
		if (getClass() == XRayBone.class) { initializeXRayBone(aPt, barModel); };
	}

	protected void initializeXRayBone(ThreeDeePoint aPt, PartModel barModel) {
		_model = barModel;
		super.initializeThreeDeePart(aPt);
	}

	public PartModel getModel() { return _model; }

	public void updateFromModel() {};

	public void setOutroProg(double val) {}

}
