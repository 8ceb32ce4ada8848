/*
 * Immutable holder for an integer resource ID that is set at construction.
 */
package com.melneria.metamorphabet.custom;

public class XmlPointer {

	private final int _resourceID;

	public XmlPointer(final int resId) {
		_resourceID = resId;
	}

	public int getResourceId() { return _resourceID; }

}
