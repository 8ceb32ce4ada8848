/*
 * Keeps a set of text labels, each registered with its own LabelHandler under the label's key, and
 * drives them through showing, fading and positioning. addLabel builds a hidden label in the
 * default container, and callers then reach it by name to activate, move, scale or query it. step
 * advances every handler once per call, and updateStagePos maps each visible label from its
 * frame-centred base position into its parent's local space. Nothing works until
 * initializeLabelManager has created the handler table.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.labels;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ObjPosData;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.TypedHash;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.util.Bounds;

/**
 * Label positions passed in here are offsets from the frame centre; screen coordinates are
 * converted by adding or removing half the frame size.
 */
public class LabelManager {
	
	protected Sprite _defaultContainer;

	protected TypedHash<LabelHandler> _labelHandlers;
	
	private double _cropOffsetY;
	
	/**
	 * Reused for each label in updateLabelPosition so the per-update positioning builds no new
	 * position object.
	 */
	private ObjPosData workObjPosData;
	
	/**
	 * Must run before any other method, since every lookup dereferences _labelHandlers and
	 * addLabel uses _defaultContainer.
	 */
	protected void initializeLabelManager(Sprite defaultContainer) {
		_defaultContainer = defaultContainer;
		_labelHandlers = new TypedHash<LabelHandler>();		
		_cropOffsetY = 0;
		workObjPosData = new ObjPosData();
	}
	
	public LabelManager(Sprite defaultContainer) {
		// Only an exact LabelManager initializes here; for a subclass the fields stay null until
		// initializeLabelManager is called.
		if (this.getClass() == LabelManager.class) {
			initializeLabelManager(defaultContainer);
		}
	}
	
	public LabelManager() {}
	
	/**
	 * The label starts invisible and only appears once its handler is activated; the handler is
	 * stored under the label's own key, which is the name later lookups must use.
	 */
	public Label addLabel(String word, double posX, double posY, int size, FloatArray letterSpacing, int bgColr) {
		Label newLabel = new Label(word, size, letterSpacing);
		newLabel.setBasePos(posX, posY);
		newLabel.setPos(newLabel.basePos.x, newLabel.basePos.y);
		newLabel.setVisible(false);
		_defaultContainer.addChild(newLabel);
		LabelHandler labelHandler = new LabelHandler(newLabel, bgColr);
		_labelHandlers.addObject(newLabel.key, labelHandler);
		return newLabel;
	}
	
	public CustomArray<String> getLabelNames() {
		return _labelHandlers.getAllKeys();
	}
	
	/**
	 * The other name-based methods dereference this result directly, so the name must already be
	 * registered.
	 */
	public LabelHandler getLabelHandler(String word) {
		return _labelHandlers.getObject(word);
	}
	
	/**
	 * Only detaches the label from the default container; its handler stays registered, so name
	 * lookups and the all-labels checks still see it.
	 */
	public Label removeLabelObject(String nm) {
		Label lbl = getLabelHandler(nm).label;
		_defaultContainer.removeChild(lbl);
		return lbl;
	}
	
	/**
	 * Skips activation for a label already shown, so a repeated call has no effect.
	 */
	public void activateLabelOnce(String word, double delay, double showLength) {
		if (!getLabelHandler(word).hasBeenShown) {
			activateLabel(word, delay, showLength);
		}
	}
	
	public void activateLabel(String word, double delay, double showLength) {
		getLabelHandler(word).activate(delay, showLength);
	}
	
	public void setLabelPosition(String word, double posX, double posY) {
		getLabelHandler(word).setPosition(posX, posY);
	}
	
	/**
	 * Converts screen coordinates to centre offsets, e.g. with a 1024 by 768 frame, (612, 384)
	 * becomes (100, 0).
	 */
	public void setLabelScreenPosition(String lblName, double posX, double posY) {
		getLabelHandler(lblName).setPosition(posX - FrameBounds.width / 2, posY - FrameBounds.height / 2);
	}
	
	public void setLabelScale(String word, double scl) {
		getLabelHandler(word).setScale(scl);
	}
	
	public boolean labelShown(String word) {
		return getLabelHandler(word).hasBeenShown;
	}
	
	public boolean labelActivated(String word) {
		return getLabelHandler(word).hasBeenActivated;
	}
	
	public boolean labelClicked(String word) {
		return getLabelHandler(word).hasBeenClicked();
	}
	
	/**
	 * An empty manager returns true, as no label fails the check.
	 */
	public boolean allLabelsShown() {
		CustomArray<String> labelNames = _labelHandlers.getAllKeys();
		int nameCount = labelNames.getLength();
		for (int i = 0; i < nameCount; i++) {
			String word = labelNames.get(i);
			if (!getLabelHandler(word).hasBeenShown) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Complete means shown at least once and no longer visible; a label still on screen keeps this
	 * false.
	 */
	public boolean allLabelsComplete() {
		CustomArray<String> labelNames = _labelHandlers.getAllKeys();
		int nameCount = labelNames.getLength();
		for (int i = 0; i < nameCount; i++) {
			String word = labelNames.get(i);
			LabelHandler handler = getLabelHandler(word);
			if (!handler.hasBeenShown || handler.isVisible()) {
				return false;
			}
		}
		return true;
	}
	
	public void step() {
		CustomArray<LabelHandler> lbls = _labelHandlers.getAllObjects();
		int count = lbls.getLength();
		for (int i = 0; i < count; i++) {
			LabelHandler lbl = lbls.get(i);
			lbl.step();
		}
	}
	
	public void fadeOutLabel(String word) {
		getLabelHandler(word).fadeOut();
	}
	
	public boolean labelActive(String word) {
		return getLabelHandler(word).isActive();
	}
	
	public boolean labelShowing(String word) {
		return (getLabelHandler(word).hasBeenShown && getLabelHandler(word).isVisible());
	}
	
	/**
	 * Hidden labels are skipped, so their positions go stale until they become visible again.
	 */
	public void updateStagePos() {		
		int count = _labelHandlers.getLength();
		for (int i = 0; i < count; i++) {
			LabelHandler lbl = _labelHandlers.get(i);
			if (lbl.isVisible()) {
				updateLabel(lbl);
			}
		}
	}
	private void updateLabel(LabelHandler lbl) {
		Label labelObj = lbl.label;
		updateLabelPosition(labelObj);
	}
	
	
	/**
	 * Turns the centre offset back into frame coordinates, adds the crop offset to y, then
	 * converts to the parent's space; scaleX is applied as a uniform scale. The converted values
	 * sit in the shared Globals.tempObjPosData and are read at once.
	 */
	private void updateLabelPosition(Label labelObj) {
		workObjPosData.x = labelObj.basePos.x + FrameBounds.width / 2;
		workObjPosData.y = labelObj.basePos.y + FrameBounds.height / 2;
		workObjPosData.y += _cropOffsetY;
		ObjPosData transPos = workObjPosData.frameSpaceToLocal(labelObj.getParent(), Globals.tempObjPosData);
		labelObj.setPos(transPos.x, transPos.y);
		labelObj.setScale(transPos.scaleX);		
	}
	
	
	/**
	 * Scales the label's frame position about the frame centre, then shifts it, with no crop
	 * offset. E.g. frame width 1000, base x 100, poseScl 1.5: x is 600, becomes 500 + 100 * 1.5 =
	 * 650, then poseAdj.x is added.
	 */
	public void updateLabelPositionToPose(String lblKey, CGPoint poseAdj, double poseScl) {
		LabelHandler handler = getLabelHandler(lblKey);
		Label labelObj = handler.label;
		if (!handler.isVisible()) {
			return;
		}
		ObjPosData labelPos = new ObjPosData(labelObj.basePos.x + FrameBounds.width / 2, labelObj.basePos.y + FrameBounds.height / 2);
		labelPos.x = FrameBounds.width / 2 + (labelPos.x - FrameBounds.width / 2) * poseScl;
		labelPos.y = FrameBounds.height / 2 + (labelPos.y - FrameBounds.height / 2) * poseScl;
		labelPos.x += poseAdj.x;
		labelPos.y += poseAdj.y;
		ObjPosData transPos = labelPos.frameSpaceToLocal(labelObj.getParent(), Globals.tempObjPosData);
		labelObj.setPos(transPos.x, transPos.y);
		labelObj.setScale(transPos.scaleX);				
	}
	
	
	/**
	 * Returns null, with a trace message, when the label is hidden.
	 */
	public Bounds getLabelScreenBounds(String nm) {
		LabelHandler lbl = getLabelHandler(nm);
		if (!lbl.isVisible()) {
			Globals.trace("can't get bounds of invisible label");
			return null;
		}
		return FrameBounds.getDisplayObjectBounds(lbl.label);
		
	}
	
	public void keepUpdatedForBoundsCheck(String word) {
		getLabelHandler(word).keepUpdatedForBoundsCheck();
	}
	
	public void killLabel(String nm) {
		LabelHandler lbl = getLabelHandler(nm);
		lbl.killLabel();
	}
	
	
	
	/**
	 * Centre of the label's bounds measured in frameSpace's coordinates.
	 */
	public CGPoint getLabelCoords(String nm, DisplayObject frameSpace) {
		LabelHandler lbl = getLabelHandler(nm);
		return Bounds.fromRect(lbl.label.getBounds(frameSpace)).getCenterPoint();
	}
	
	
	public CGPoint getLabelPos(String nm, DisplayObject frameSpace) {
		LabelHandler lbl = getLabelHandler(nm);
		return Bounds.fromRect(lbl.label.getBounds(frameSpace)).getCenterPoint();
	}
	
	
	public void setCropOffsetY(double val) {
		_cropOffsetY = val;
	}
	
	
	public CGPoint getLabelBasePos(String nm) {
		LabelHandler lbl = getLabelHandler(nm);
		return lbl.getBasePos();
	}
	
	
}
