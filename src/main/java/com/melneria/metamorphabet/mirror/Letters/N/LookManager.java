/*
 * Manages where a shared set of neighbor slots look. Every slot starts on a distant default point.
 * stepTargetSwitch, called repeatedly, gives each active slot that has emerged to at least 0.7 the
 * look source of a randomly ordered other active slot, and sends slots below 0.7 back to the
 * default. The remaining methods set targets directly: the fixed user point, a given vector, or
 * another slot's look source.
 */
package com.melneria.metamorphabet.mirror.Letters.N;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.Letters.N.neighbors.NeighborSlot;

public class LookManager {

	CustomArray<NeighborSlot> _members;
	private Vector3D userLookTargetCoords;
	private Vector3D defaultLookTargetCoords;

	public LookManager() { }
	/**
	 * Runs the initializer only for an exact LookManager, leaving subclasses to call it
	 * themselves.
	 */
	public LookManager(CustomArray<NeighborSlot> members ) { if (getClass() == LookManager.class) { initializeLookManager(members); } }
	protected void initializeLookManager(CustomArray<NeighborSlot> members ) {
		_members = members;

		defaultLookTargetCoords = new Vector3D(-100000, -100000, 0);
		userLookTargetCoords = new Vector3D(0, -100000, 30000);

		int memberCount = _members.getLength();
		for (int i = 0; i < memberCount; i++) {
			NeighborSlot mem = _members.get(i);
			mem.setLookTarget(defaultLookTargetCoords);
		}
	}

	public void stepTargetSwitch() {
		NeighborSlot mem;
		int ll = _members.getLength();
		for (int n = 0; n < ll; n++) {
			mem = _members.get(n);
			// Because && binds tighter than ||, a slot with no look match is reassigned even while
			// in transition, but a slot still on the default is reassigned only when it is not in
			// transition.
			if (mem.isActive() && mem.isEmerging() && mem.isEmergedToProg(.7) && (!mem.hasLookMatch() || mem.targetIs(defaultLookTargetCoords) && !mem.inTransition())) {
				assignLookMatch(mem);
			} else if (!mem.isEmergedToProg(.7) && !mem.targetIs(defaultLookTargetCoords)) {
				mem.setLookTarget(defaultLookTargetCoords);
			}
		}
	}

	private void assignLookMatch(NeighborSlot mem) {
		int ll = _members.getLength();
		NeighborSlot otherMem;
		// Scrambled order makes the pick random; the first active slot other than mem wins, and if
		// there is none the default target is used.
		CustomArray<NeighborSlot> scrambledArray = ShortCuts.getScrambledArray(_members);
		for (int n = 0; n < ll; n++) {
			otherMem = scrambledArray.get(n);
			if (mem != otherMem && otherMem.isActive()) {
				mem.setLookTarget(otherMem.getLookSourceCoords());
				return;
			}
		}
		mem.setLookTarget(defaultLookTargetCoords);
	}

	public void setDefaultTargetForMember(NeighborSlot member) {
		member.setLookTarget(defaultLookTargetCoords);
	}

	public void setUserLookTargetForAllMembers() {
		int memberCount = _members.getLength();
		for (int i = 0; i < memberCount; i++) {
			NeighborSlot mem = _members.get(i);
			mem.setLookTarget(userLookTargetCoords);
		}
	}
	public void setUserLookTargetForMember(NeighborSlot mem ) { mem.setLookTarget(userLookTargetCoords); }

	public void setLookTargetForMember(NeighborSlot srcMem, NeighborSlot destMem) {
		srcMem.setLookTarget(destMem.getLookSourceCoords());
	}

	public void setLookTargetForAllMembers(Vector3D targ) {
		int memberCount = _members.getLength();
		for (int i = 0; i < memberCount; i++) { NeighborSlot mem = _members.get(i); mem.setLookTarget(targ); }
	}

}
