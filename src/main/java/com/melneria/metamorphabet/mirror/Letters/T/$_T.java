/*
 * Drives the letter T, which morphs from its default shape into a tree that grows and can be
 * touched. Phases run in order: the static "letter" phase waits for a press, then "treeIntro" (50)
 * blends shapes and poses, then "treeGrow" (160) attaches the TreeHandler and starts its growth.
 * The static "tree" phase hides the letter while the handler keeps growing, stepping and
 * rendering. The module completes once every dangler has been interacted with and a 180-step
 * counter finishes.
 */
package com.melneria.metamorphabet.mirror.Letters.T;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundCoordinator;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.Label;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.LabelCondition;
import com.melneria.metamorphabet.mirror.shared.alphabet.module.LetterModule;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class $_T extends LetterModule {
	
	private BezierGroup blendedForm;
	TreeHandler treeHandler;
	private Sprite labelOverlay;
	
	boolean vibe;
	
	/**
	 * When true, initBehaviors poses the letter straight into the intro match form, and step skips
	 * all phases, only toggling vibe and forcing the letter and tree visible.
	 */
	static boolean DO_FORM_MATCH = false;
	/**
	 * The step count for the tree growth counter in stepTree, so growth reaches 1 after 300 calls.
	 */
	private static final double TREE_GROW_COUNT = 300;
	
	private static final double SPEED_FACTOR = 1;
	
	@Override
	public void ifTesting() {
		TEST_MODE = true;
	}
	
	
	public $_T() {
		if (getClass() == $_T.class) {
			initialize$_T();
		}
	}
	
	protected void initialize$_T() {
		super.initializeLetterModule();
	}
	
	@Override
	public void initBehaviors() {
		super.initBehaviors();
		
		activateLetterTouch();
		
		initPhases();
		
		// Branch activations from the handler arrive with one argument, the branch label, at
		// onBranchActivate.
		treeHandler = new TreeHandler(_palette, _bgColor, new Invoker(this, "onBranchActivate", false, 1));

		// blendedForm is the target that stepTreeIntro writes blends into before handing it to
		// setLetterForm.
		blendedForm = getLetterShape("default").cloneThis();
		if (DO_FORM_MATCH) {
			setLetterForm(DataManager.getWeightedBezierGroup("T_treeIntroForMatch"));
			initTreeGrow();
			stepTreeGrow(0.1);
			setCurrPose(getPose("treeIntro"));
			stepLetter();
		}
		labelOverlay = addContentLayer();
		CustomArray<String> labelNames = _labelManager.getLabelNames();
		int labelCount = labelNames.getLength();
		// Each label is moved from the label manager to the overlay layer, except "tree" on a
		// phone or pod, which stays with the manager.
		for (int i = 0; i < labelCount; i++) {
			String lbl = labelNames.get(i);
			if ( ! Globals.stringsAreEqual(lbl, "tree") || ! Globals.isPhoneOrPod) {
				Label label = _labelManager.removeLabelObject(lbl);
				labelOverlay.addChild(label);
			}
		}
		
	}
	
	private void onBranchActivate(String lbl) {
		activateLabelOnce(lbl, 90);
	}
	
	@Override
	protected void initPhases() {
		super.initPhases();
		addStaticPhase("letter", null, null, null);
		// Phase lengths are 50 steps for the intro and 160 for growth; both static phases run
		// until advanced.
		addPhase("treeIntro", 50, new Invoker(this, "initTreeIntro", false, 0), new Invoker(this, "stepTreeIntro", false, 1), null, true);
		addPhase("treeGrow", 160, new Invoker(this, "initTreeGrow", false, 0), new Invoker(this, "stepTreeGrow", false, 1), null);
		addStaticPhase("tree", new Invoker(this, "initTree", false, 0), new Invoker(this, "stepTree", false, 0), null);
	}
	
	
	private void initTreeIntro() {
		if ( ! _bookmarking) {
			Globals.fireSound("tree.grow");
		}
	}
	private void stepTreeIntro(double rawProg) {
		// The blend has two stages split at eased progress 0.45: default to treeIntroA, then
		// treeIntroA to treeIntro, each renormalised to 0..1. For example, progA 0.2 blends stage
		// one at 0.2 / 0.45 ≈ 0.44, and progA 0.725 blends stage two at 0.275 / 0.55 = 0.5.
		double progA = Curves.easeIn(rawProg);
		double threshA = .45;
		// Rebuilding is suspended until rebuild below, so the group blend and the point overrides
		// all land before one rebuild.
		blendedForm.suspendRebuild();
		if (progA < threshA) {
			BezierGroup.blendGroups(getLetterShape("default"), getLetterShape("treeIntroA"), blendedForm, progA / threshA);
		} else {
			BezierGroup.blendGroups(getLetterShape("treeIntroA"), getLetterShape("treeIntro"), blendedForm, (progA - threshA) / (1 - threshA));
		}
		// The listed points of "top" and "stem" are then overwritten with a direct
		// default-to-treeIntro blend on the s-curve of raw progress, bypassing the treeIntroA
		// stage.
		IntArray blendIndicesTop = new IntArray(0, 3, 6);
		blendPathIndices(rawProg, blendIndicesTop, "top");
		IntArray blendIndicesStem = new IntArray(0, 1, 2, 3);
		blendPathIndices(rawProg, blendIndicesStem, "stem");

		blendedForm.rebuild();
		setLetterForm(blendedForm);
		setPoseBlend(Curves.scurve(rawProg), getPose("default"), getPose("treeIntro"));
		stepLetter();
	}
	private void blendPathIndices(double prog, IntArray blendIndices, String pathName) {
		for (int n = 0; n < blendIndices.length; n++) {
			int i = blendIndices.get(n);
			BezierPathPoint.blendPoints(getLetterShape("default").getPath(pathName).getPoint(i), getLetterShape("treeIntro").getPath(pathName).getPoint(i), blendedForm.getPath(pathName).getPoint(i), Curves.scurve(prog));
		}
	}
	
	
	private void initTreeGrow() {
		// Adds the tree to the content as a foreground clip and enables its touch; this runs on
		// entering treeGrow, and in form-match mode also directly.
		_defaultContent.addFgClip(treeHandler);
		treeHandler.setTouchActive(true);
	}
	private void stepTreeGrow(double prog) {
		setPoseBlend(Curves.scurve(prog), getPose("treeIntro"), getPose("tree"));
		updateLetterPose();
		stepLetter();

		// The tree follows the content anchor's projected position and is scaled by its depth.
		treeHandler.setX(_contentAnchorPoint.vx);
		treeHandler.setY(_contentAnchorPoint.vy);
		double depth = _contentAnchorPoint.depth;
		treeHandler.setScaleX(depth);
		treeHandler.setScaleY(depth);
		// Calling stepTree here starts the growth counter in this phase, and the "tree" phase then
		// carries it on.
		stepTree();
	}
	
	public void initTree() {
		_letter.setVisible(false);
	}
	public void stepTree() {
		if ( ! counterComplete("treeGrow")) {
			double treeProg = stepCounter("treeGrow", TREE_GROW_COUNT);
			treeHandler.setGrowth(Curves.easeOut(treeProg));
			if (counterComplete("treeGrow")) {
			}
		}
		treeHandler.step();
		treeHandler.render();
	}

	@Override 
	public void initBookmarks() {
		super.initBookmarks();
		addBookmark("treeSkip", new Invoker(this, "skipToTree", false, 0), null);
	}
	
	private void skipToTree() {
		// Jumps to the finished tree: it cycles phases up to "tree", marks the growth counter
		// done, sets full growth, removes the "tree" label and silences all current and pending
		// sounds.
		cycleThroughPhases("tree");
		setCounterComplete("treeGrow");
		treeHandler.setGrowth(1);
		killLabel("tree");
		SoundCoordinator.stopAllSounds();
		SoundCoordinator.clearAllPendingSounds();
	}
	

	@Override
	public void onLetterPress(TouchTracker touch) {
		super.onLetterPress(touch);
		// Only a press during "letter" advances; presses in later phases just reach the base
		// handler.
		if (isPhase("letter")) {
			advancePhase();
		}
	}

	@Override
	public void onLetterRelease(TouchTracker touch) {
		super.onLetterRelease(touch);
	}
	
	@Override
	protected LabelCondition getLabelCondition(String lblName, boolean lblShown) {
		LabelCondition cond = null;
		// A label is offered only when not bookmarking, when its name equals the current phase
		// name, and when it has not already been shown; otherwise the result is null.
		if ( ! _bookmarking && Globals.stringsAreEqual(phaseHandler.currPhaseName(), lblName) && ! lblShown) {
			cond = new LabelCondition(1, 0);
		}
		return cond;
	}

	
	@Override
	public boolean stepModuleComplete() {
		// The completion counter advances only after every dangler has been interacted with; until
		// then this returns false.
		return treeHandler.allDanglersInteractedWith() ? stepCounterToComplete("moduleComplete", 180) : false;
	}

	
	@Override
	public void step() {
		if (DO_FORM_MATCH) {
			vibe = ! vibe;
			_letter.setVisible(true);
			treeHandler.setVisible(true);
			return;
		}
		stepPhase();
		// The letter is stepped only before "tree"; from then on initTree has hidden it, and the
		// handler is driven through stepTree.
		if ( ! atOrBeyondPhase("tree")) {
			stepLetter();
		}
	}

	
}
