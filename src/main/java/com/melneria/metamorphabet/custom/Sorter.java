/*
 * Collects arbitrary objects, each paired with a numeric sort value and wrapped in a SortObject
 * inside one CustomArray, and hands them back cast unchecked to E. Nothing is ordered on
 * insertion: callers add, call sort, then read through get, getAllObjects or the first and last
 * accessors.
 */
package com.melneria.metamorphabet.custom;

public class Sorter<E> {

	private CustomArray<SortObject> contents;

	public Sorter() {
		contents = new CustomArray<SortObject>();
	}

	public void addObject(Object obj, double sortVal) {
		SortObject sortObj;
		sortObj = new SortObject(obj, sortVal);
		contents.push(sortObj);
	}
	public void removeObject(Object obj) {
		int n;
		int count = contents.getLength();
		SortObject sortObj;
		for (n = 0; n < count; n++) {
			sortObj = contents.get(n);
			// Matches by reference identity, not equals, and removes only the first match, so an
			// object added twice keeps its second entry.
			if (sortObj.object == obj) {
				contents.splice(n, 1);
				break;
			}
		}
	}

	public void sort() {
		contents.sortOn("sortVal", "NUMERIC");
	}

	@SuppressWarnings("unchecked")
	public CustomArray<E> getAllObjects() {
		CustomArray<E> rtnArr = new CustomArray<E>();
		int n;
		int count = contents.getLength();
		SortObject sortObj;
		for (n = 0; n < count; n++) {
			sortObj = contents.get(n);
			rtnArr.push((E) sortObj.object);
		}
		return rtnArr;
	}
	@SuppressWarnings("unchecked")
	public E get(int i) {
		return (E) contents.get(i).object;
	}
	@SuppressWarnings("unchecked")
	public E getFirstObject() {
		// Both end accessors return null on an empty sorter instead of throwing.
		SortObject firstObject = (contents.getLength() == 0) ? null : contents.get(0);
		return firstObject == null ? null : (E) firstObject.object;
	}
	@SuppressWarnings("unchecked")
	public E getLastObject() {
		SortObject lastObject = (contents.getLength() == 0) ? null : contents.get(contents.getLength()-1);
		return lastObject == null ? null : (E) lastObject.object;
	}
	public int getNumObjects() {
		return contents.getLength();
	}
	public void clear() {
		contents.setLength(0);
	}

	public int getLength() {
		return contents.getLength();
	}

}
