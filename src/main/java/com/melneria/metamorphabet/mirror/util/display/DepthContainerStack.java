/*
 * Keeps an ordered list of depth containers inside a sprite, with the bottom container at index 0
 * and the top one at the last index. The constructor adds each container it builds as a display
 * child and also lists it, while addContainer only lists one. updateDepths and the index lookups
 * work over the list alone.
 */
package com.melneria.metamorphabet.mirror.util.display;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Sprite;

public class DepthContainerStack extends Sprite {

	private CustomArray<DepthContainer> _containers;



	public DepthContainerStack() {
		this(0);
	}
	public DepthContainerStack(int numContainers) {
		// Initialization runs only when this exact class is built, so a subclass has to call
		// initializeDepthContainerStack itself.
		if (getClass() == DepthContainerStack.class) {
			initializeDepthContainerStack(numContainers);
		}
	}
	protected void initializeDepthContainerStack() {
		initializeDepthContainerStack(0);
	}
	protected void initializeDepthContainerStack(int numContainers) {
		super.initializeSprite();
		_containers = new CustomArray<DepthContainer>();
		// Children are added in list order, so container 0 is added first; a count of 0 leaves the
		// list empty.
		for (int n = 0; n < numContainers; n++) {
			DepthContainer container = new DepthContainer();
			addChild(container);
			_containers.push(container);
		}
	}

	/**
	 * Appends to the list used by updateDepths and the lookups; no addChild is done here.
	 */
	public void addContainer (DepthContainer container) {
		_containers.push(container);
	}

	public DepthContainer getContainer (int indx) {
		return _containers.get(indx);
	}

	/**
	 * Forwards to each container's own updateDepths from index 0 upward; nothing here reorders the
	 * list.
	 */
	public void updateDepths() {
		int length = _containers.getLength();
		for (int i = 0; i < length; i++) {
			DepthContainer container = _containers.get(i);
			container.updateDepths();
		} // i
	}

	public DepthContainer getTopContainer () {
		return _containers.get(_containers.getLength() - 1);
	}

	public int numContainers () {
		return _containers.getLength();
	}

	/**
	 * Returns the list position of the first container whose contains check holds for form, or -1
	 * if none; index always equals i.
	 */
	public int getIndexOfParent (DisplayObject form) {
		int index = 0;
		int length = _containers.getLength();
		for (int i = 0; i < length; i++) {
			DepthContainer container = _containers.get(i);
			if (container.contains(form)) {
				return index;
			}
			index++;
		}
		return -1;
	}

	public DepthContainer getBottomContainer() {
		return getContainer(0);
	}

}
