/*
 * Ordered string-keyed map kept as two parallel CustomArrays, where the key at index n belongs to
 * the object at index n. Every insert and remove touches both arrays at the same index to keep
 * them aligned, and lookups scan linearly. addObject does not check for duplicate keys, so
 * getObject and setObject act on the first match.
 */
package com.melneria.metamorphabet.custom;

public class Hash {
	
	protected CustomArray<String> keys;
	protected CustomArray<Object> objects;
	
	public Hash(){
		initializeHash();
	}
	
	protected void initializeHash(){
		keys = new CustomArray<String>();
		objects = new CustomArray<Object>();
	}
	
	public int getLength(){
		return keys.size();
	}
	
	public void addObject(String nm, Object obj){
		keys.add(nm);
		objects.add(obj);
	}
	
	public void addObjectAtIndex(String nm, Object obj, int indx){
		keys.add(indx, nm);
		objects.add(indx, obj);
	}
	
	public void replaceObject(String nm, Object obj){
		int i = keys.indexOf(nm);
		objects.set(i, obj);
	}
	
	public void replaceKey(String oldKey, String newKey){
		int i = keys.indexOf(oldKey);
		keys.set(i, newKey);
	}
	
	public void setObject(String nm, Object obj){
		if (keys.indexOf(nm) == Globals.NOT_FOUND){
			addObject(nm, obj);
		} else {
			replaceObject(nm, obj);
		}
	}
	
	public void removeObjectByKey(String nm){
		int indx = keys.indexOf(nm);
		keys.remove(indx);
		objects.remove(indx);
	}
	
	public void removeObjectAtIndex(int i){
		keys.remove(i);
		objects.remove(i);
	}
	
	public void removeObject(Object obj){
		int indx = objects.indexOf(obj);
		keys.remove(indx);
		objects.remove(indx);
	}
	
	/**
	 * Compares keys with equals and returns null when nothing matches, which looks the same as a
	 * key stored with a null object.
	 */
	public Object getObject(String nm){
		Object rtnVal = null;
		int ll = keys.size();
		for (int n = 0; n < ll; n += 1){
			if (keys.get(n).equals(nm)){
				rtnVal = objects.get(n);
				break;
			}
		}
		return rtnVal;
	}
	public Object getObjectAtIndex(int i){
		return objects.get(i);
	}
	/**
	 * Matches by reference, not equals, and returns the first key whose object is that same
	 * instance.
	 */
	public String getKeyForObject(Object obj){
		String rtnKey = null;
		int ll = objects.size();
		for (int n = 0; n < ll; n += 1){
			if (objects.get(n) == obj){
				rtnKey = keys.get(n);
				break;
			}
		}
		return rtnKey;
	}
	public void setObjectAtIndex(int i, Object o){
		objects.set(i, o);
	}
	public String getKeyAtIndex(int i){
		return keys.get(i);
	}
	public void setKeyAtIndex(int i, String str){
		keys.set(i, str);
	}
	
	public boolean containsKey(String key){
		return (keys.indexOf(key) != Globals.NOT_FOUND);
	}
	public boolean containsObject(Object obj){
		return (objects.indexOf(obj) != Globals.NOT_FOUND);
	}
	
	/**
	 * Returns the internal arrays, so changes made through them alter this hash.
	 */
	public CustomArray<String> getAllKeys(){
		return keys;
	}
	public CustomArray<Object> getAllObjects(){
		return objects;
	}
	
	public void clear(){
		keys.clear();
		objects.clear();
	}
	
	/**
	 * Builds a new hash with the same key and object references in the same order; the objects
	 * themselves are shared.
	 */
	public Hash copy(){
		Hash rtnHash = new Hash();
		int ll = keys.size();
		for (int n = 0; n < ll; n++){
			rtnHash.addObject(keys.get(n), objects.get(n));
		}
		return rtnHash;
	}
}
