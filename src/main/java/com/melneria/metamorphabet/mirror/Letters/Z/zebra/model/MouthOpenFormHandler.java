/*
 * Opens or closes a mouth by adding a stored shape difference to a bezier group. The open and
 * closed forms are each subtracted from a control form and rotated back by the control's topInner
 * start angle. applyToGroup then scales one of those differences, rotates it to the target group's
 * own topInner angle and adds it to the group in place.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zebra.model;

import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierGroupSequence;

public class MouthOpenFormHandler {
	private BezierGroup diffGroupOpen;
	private BezierGroup diffGroupClosed;
	private BezierGroup _addWorkGroup;
	
	public MouthOpenFormHandler() {
	}
	
	protected void initializeMouthOpenFormHandler(BezierGroup controlForm, BezierGroup closedForm, BezierGroup openForm) {
		// Taking the start angle away makes the differences independent of direction, so they can
		// later be turned to match a group that points another way.
		double baseDirection = controlForm.getPath("topInner").getAngleAtFrac(0);
		diffGroupOpen = BezierGroup.getEmptyGroupBasedOn(controlForm);
		BezierGroup.subtractGroups(openForm, controlForm, diffGroupOpen);
		diffGroupOpen.rotatePoints( -baseDirection);
		diffGroupClosed = BezierGroup.getEmptyGroupBasedOn(controlForm);
		BezierGroup.subtractGroups(closedForm, controlForm, diffGroupClosed);
		diffGroupClosed.rotatePoints( -baseDirection);
		_addWorkGroup = BezierGroup.getEmptyGroupBasedOn(controlForm);
	}
	
	public MouthOpenFormHandler(BezierGroup controlForm, BezierGroup closedForm, BezierGroup openForm) {
		if (this.getClass() == MouthOpenFormHandler.class) {
			initializeMouthOpenFormHandler(controlForm, closedForm, openForm);
		}
	}
	
	/**
	 * A prog of 1 adds the full open difference and 0.75 adds half of it. At 0.5 the closed
	 * difference is scaled by 0, so nothing changes. A prog of 0.25 adds half the closed
	 * difference and 0 adds all of it.
	 */
	public void applyToGroup(BezierGroupSequence group, double prog) {
		double baseDirection = group.getPath("topInner").getAngleAtFrac(0);
		if (prog > 0.5) {
			_addWorkGroup.matchState(diffGroupOpen);
			_addWorkGroup.scalePoints( (prog - 0.5) * 2 );
		} else {
			_addWorkGroup.matchState(diffGroupClosed);
			_addWorkGroup.scalePoints(1 - prog * 2);
		}
		// The scaled difference is turned to the group's current topInner start direction before
		// it is added into the group itself.
		_addWorkGroup.rotatePoints(baseDirection);
		BezierGroup.addGroups(group, _addWorkGroup, group);
	}
}
