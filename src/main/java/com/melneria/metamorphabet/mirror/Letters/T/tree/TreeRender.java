/*
 * Holds one BranchRender per branch of a TreeModel, skipping branches whose labels appear in
 * skipRenderArr, and lets callers restyle or shade branches by label. render draws each
 * BranchRender in model order and then updates the fade of every shaded section from the model's
 * current growth. Shaded sections must be created through addShadedSection so they are registered
 * for that fade update.
 */
package com.melneria.metamorphabet.mirror.Letters.T.tree;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.mirror.util.FloatPair;

public class TreeRender {
	private TreeModel _model;
	private CustomArray<BranchRender> _branchRenders;
	private CustomArray<BranchShadedSection> _branchShadings;
	
	public TreeRender() {}
	public TreeRender(TreeModel model, CustomArray skipRenderArr) {
		if (getClass() == TreeRender.class) {
			initializeTreeRender(model, skipRenderArr);
		}
	};
	protected void initializeTreeRender(TreeModel model, CustomArray skipRenderArr) {
		_model = model;
		_branchRenders = new CustomArray<>();
		CustomArray<BranchModel> branches = _model.getBranchModels();
		int branchCount = branches.getLength();
		for (int i = 0; i < branchCount; i ++) {
			BranchModel branchModel = branches.get(i);
			// Skipped labels get no BranchRender, so getSegByLabel returns null for them.
			if (skipRenderArr.indexOf(branchModel.getLabel()) == Globals.NOT_FOUND) {
				BranchRender branchRender = new BranchRender(branchModel);
				_branchRenders.push(branchRender);
			}
		}
		_branchShadings = new CustomArray<>();
	}
	public void render() {
		int renderCount = _branchRenders.getLength();
		for (int i = 0; i < renderCount; i ++) {
			BranchRender branchRender = _branchRenders.get(i);
			branchRender.render();
		}
		// Shaded-section alpha is updated only after every branch has rendered in this call.
		int shadingCount = _branchShadings.getLength();
		for (int i = 0; i < shadingCount; i ++) {
			BranchShadedSection shader = _branchShadings.get(i);
			shader.setFadeIn(_model.getGrowth());
		}
	}
	public void setColor(int colr) {
		int renderCount = _branchRenders.getLength();
		for (int i = 0; i < renderCount; i ++) {
			BranchRender branchRender = _branchRenders.get(i);
			branchRender.setColor(colr);
		}
	}
	public void setSegColors(String segName, IntArray colrArr) {
		getSegByLabel(segName).setColors(colrArr);
	}
	public void overrideSegColorsInRange(String segName, FloatPair fracRange, IntArray colrArr) {
		BranchRender seg = getSegByLabel(segName);
		seg.overrideColorsInRange(fracRange, colrArr);
	}
	public void setSegColor(String segName, int colr) {
		getSegByLabel(segName).setColor(colr);
	}
	/**
	 * Linear search by label, returning the first match or null; the label-based setters use the
	 * result without a null check.
	 */
	public BranchRender getSegByLabel(String segName) {
		int renderCount = _branchRenders.getLength();
		for (int i = 0; i < renderCount; i ++) {
			BranchRender render = _branchRenders.get(i);
			if (Globals.stringsAreEqual(render.getLabel(), segName)) {
				return render;
			}
		}
		return null;
	}
	public BranchShadedSection addShadedSection(String lbl, FloatPair progRange, double sq, int colr, FloatPair fadeRange, boolean snapToPoints) {
		// The branch's BranchRender creates the shader, and keeping it here lets render feed it
		// the growth for its fade-in.
		BranchShadedSection shader = getSegByLabel(lbl).addShadedSection(progRange, sq, colr, fadeRange, snapToPoints);
		_branchShadings.push(shader);
		return shader;
	}
	public CustomArray<BranchRender> getAllBranches() {
		return _branchRenders;
	}
}
