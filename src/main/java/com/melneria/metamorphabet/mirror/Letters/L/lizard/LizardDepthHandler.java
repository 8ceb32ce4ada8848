/*
 * Places a drawing shell in a DepthContainer at a depth worked out from two LizardDepthSampler
 * instances. Optional loose shapes are set to draw into the shell's graphics, and addToContainer
 * registers the shell together with a DepthAlias. updateDepths writes the alias depth from the
 * samplers' current depths, so the samplers must update their own depth first. Sampler A has to
 * sample z, and must also sample y when a nonzero yDir is passed.
 */
package com.melneria.metamorphabet.mirror.Letters.L.lizard;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthAlias;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;

public class LizardDepthHandler {
	private DepthContainer _formShell;
	private LizardDepthSampler _samplerB;
	private LizardDepthSampler _samplerA;
	private DepthAlias _alias;
	public LizardDepthHandler() {}
	protected void initializeLizardDepthHandler(LizardDepthSampler samplerA, LizardDepthSampler samplerB) {
		initializeLizardDepthHandler(samplerA, samplerB, null);
	}
	protected void initializeLizardDepthHandler(LizardDepthSampler samplerA, LizardDepthSampler samplerB, CustomArray<ThreeDeeLooseShape> partArray) {
		_samplerA = samplerA;
		_samplerB = samplerB;
		// The alias starts at depth 0 until updateDepths runs.
		_alias = new DepthAlias(0);
		_formShell = new DepthContainer();
		if (partArray != null){
			int partLength = partArray.getLength();
			for (int i = 0; i < partLength; i ++) {
				ThreeDeeLooseShape obj = partArray.get(i);
				obj.setDrawTarget(_formShell.graphics);
			}
		}
	}
	public double getMinDepth() {
		return Globals.min(_samplerA.getDepth(), _samplerB.getDepth());
	}
	public double getMaxDepth() {
		return Globals.max(_samplerA.getDepth(), _samplerB.getDepth());
	}
	public void addToContainer(DepthContainer container) {
		container.addPart(_formShell, _alias);
	}
	public void removeFromContainer(DepthContainer container) {
		container.removePart(_formShell);
	}
	public void setVisible(boolean b) {
		_formShell.setVisible(b);
	}
	public void updateDepths() {
		this.updateDepths( 0, 0);
	}
	public void updateDepths(int yDir) {
		this.updateDepths( yDir, 0.0);
	}
	public void updateDepths(int yDir, double addDepth) {
		double depthA = _samplerA.getDepth();
		double depthB = _samplerB.getDepth();
		int zDir = _samplerA.getZDir();
		double workingDepth;
		// When sampler A faces away (zDir -1) the smaller depth is taken, otherwise the larger.
		if (zDir == -1) {
			workingDepth = Globals.min(depthA, depthB);
		} else {
			workingDepth = Globals.max(depthA, depthB);
		}
		// The offset scales with depthA: for depthA 100, depthB 90, zDir 1, yDir 0 and addDepth 0
		// the depth is 100 + 0.03 × 100 = 103, while zDir -1 gives 90 − 3 = 87.
		_alias.depth = workingDepth + ((yDir != 0 ? 0.01 * _samplerA.getYDir() * yDir : 0) + zDir * 0.03 + addDepth) * depthA;
	}
	public DepthAlias getDepthAlias() {
		return _alias;
	}
	public DepthContainer getFormShell() {
		return _formShell;
	}
	public LizardDepthHandler(LizardDepthSampler samplerA, LizardDepthSampler samplerB) {
		this(samplerA, samplerB, null);
	}
	public LizardDepthHandler(LizardDepthSampler samplerA, LizardDepthSampler samplerB, CustomArray<ThreeDeeLooseShape> partArray) {if (getClass() == LizardDepthHandler.class) {initializeLizardDepthHandler( samplerA, samplerB, partArray);}}
	
}
