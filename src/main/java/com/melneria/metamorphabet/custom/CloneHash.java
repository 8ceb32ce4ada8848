/*
 * Makes a TypedHash return a fresh copy on every lookup. getObject fetches the stored value
 * through the parent and calls its public no-argument cloneThis method by reflection. fromHash
 * fills a new CloneHash with the keys and values of an existing TypedHash, paired by position.
 */
package com.melneria.metamorphabet.custom;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class CloneHash<E> extends TypedHash {
	@Override
	@SuppressWarnings("unchecked")
	public E getObject(String nm) {
		Object srcObj = super.getObject(nm);
		E rObj = null;
		Method cloneMethod = null;
		try {
			// A stored value that lacks a public cloneThis method becomes an IllegalStateException
			// naming the key. A null stored value makes getClass throw a NullPointerException.
			cloneMethod = srcObj.getClass().getMethod("cloneThis");
		} catch (SecurityException | NoSuchMethodException e) {
			throw new IllegalStateException("Stored object cannot be cloned: " + nm, e);
		}
		if (cloneMethod != null) {
			try {
				rObj = (E)cloneMethod.invoke(srcObj);
			} catch (IllegalArgumentException | IllegalAccessException | InvocationTargetException e) {}
		}
		return rObj;
	}
	public static CloneHash fromHash(TypedHash srcHash) {
		CloneHash destHash = new CloneHash();
		CustomArray<String> allKeys = srcHash.getAllKeys();
		CustomArray allObjects = srcHash.getAllObjects();
		// Keys and objects are matched by index, so both arrays must list their entries in the
		// same order.
		int ll = allObjects.getLength();
		for (int n = 0; n < ll; n++) {
			destHash.addObject(allKeys.get(n), allObjects.get(n));
		}
		return destHash;
	}
}
