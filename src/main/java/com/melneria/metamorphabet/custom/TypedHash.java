/*
 * Maps string keys to values by keeping a second list of keys in step with the element list this
 * class inherits, so the key at index i names the element at index i. Every add, remove and clear
 * changes both lists together, while lookups scan the keys linearly. Duplicate keys are allowed,
 * and the first match wins.
 */
package com.melneria.metamorphabet.custom;

import java.io.Serializable;
import java.util.RandomAccess;

public class TypedHash<E> extends CustomArray<E> implements Cloneable, Serializable, RandomAccess {
	/**
	 * Parallel key list that must keep the same length and order as the elements; getAllKeys hands
	 * out this live list, and VectorHash reads it directly.
	 */
	CustomArray<String> keys;

	public TypedHash() {
		keys = new CustomArray<String>();
	}

	public int numObjects() {
		return size();
	}

	public void addObject(String nm, E obj) {
		keys.add(nm);
		add(obj);
	}

	public void addObjectAtIndex(String nm, E obj, int indx) {
		keys.add(indx, nm);
		add(indx, obj);
	}

	public void replaceObject(String nm, E obj) {
		int i = keys.indexOf(nm);
		set(i, obj);
	}

	public void replaceKey(String oldKey, String newKey) {
		int i = keys.indexOf(oldKey);
		keys.set(i, newKey);
	}

	/**
	 * A new key is appended at the end, while an existing key is overwritten in place so the entry
	 * keeps its position.
	 */
	public void setObject(String nm, E obj) {
		if (keys.indexOf(nm) == Globals.NOT_FOUND) {
			addObject(nm, obj);
		} else {
			replaceObject(nm, obj);
		}
	}

	public void removeObjectByKey(String nm) {
		int indx = keys.indexOf(nm);
		keys.remove(indx);
		remove(indx);
	}

	public void removeObjectAtIndex(int i) {
		keys.remove(i);
		remove(i);
	}

	public void removeObject(E obj) {
		int indx = indexOf(obj);
		keys.remove(indx);
		remove(indx);
	}

	public E getObject(String nm) {
		int n, ll;

		E obj = null;
		ll = keys.size();
		for (n = 0; n < ll; n++) {
			if (keys.get(n).equals(nm)) {
				obj = get(n);
				break;
			}
		}
		return obj;
	}

	public E getObjectAtIndex(int i) {
		return get(i);
	}

	/**
	 * Matches by reference with ==, unlike containsObject and removeObject, which go through
	 * indexOf.
	 */
	public String getKeyForObject(E obj) {
		int n, ll;
		String rtnStr = null;
		ll = size();
		for (n = 0; n < ll; n++) {
			if (get(n) == obj) {
				rtnStr = keys.get(n);
				break;
			}
		}
		return rtnStr;
	}

	public void setObjectAtIndex(int i, E o) {
		set(i, o);
	}

	public String getKeyAtIndex(int i) {
		return keys.get(i);
	}

	public void setKeyAtIndex(int i, String key) {
		keys.set(i, key);
	}

	public boolean containsKey(String key) {
		return keys.indexOf(key)!=Globals.NOT_FOUND;
	}

	public boolean containsObject(E obj) {
		return indexOf(obj)!=Globals.NOT_FOUND;
	}

	public CustomArray<String> getAllKeys() {
		return keys;
	}

	public CustomArray<E> getAllObjects() {
		return this;
	}

	public void clear() {
		keys.clear();
		super.clear();
	}

	/**
	 * Shallow copy: the new hash gets the same key strings and element references, not copies of
	 * them.
	 */
	public TypedHash<E> copy() {
		int n, ll;
		TypedHash<E> rtnHash = new TypedHash<E>();
		ll = keys.size();
		for (n = 0; n < ll; n++) {
			rtnHash.addObject(keys.get(n), get(n));
		}
		return rtnHash;
	}
}
