/*
 * Holds static registries for navigation: an ordered sequence of letter modules, a set of loose
 * modules outside that sequence, and optional override classes for the title and menu screens. It
 * also tracks the current module key and the furthest letter reached. Next and previous keys are
 * found by index in one combined key list that wraps at both ends. init must be called before any
 * registration or lookup, since both hashes start null.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.core;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.TypedHash;

public class AlphabetModuleManager {

	private static TypedHash<Class> moduleToClassHash;
	private static TypedHash<Class> looseModuleHash;
	private static String _maxLetterKey;
	private static String _currModuleKey;

	public static String TITLE_KEY = "Title";
	public static String MENU_KEY = "Menu";
	public static String END_KEY = "End";

	private static Class _titleModule, _menuModule, _infoModule;

	public AlphabetModuleManager() {
		if (getClass() == AlphabetModuleManager.class) {
			initializeAlphabetModuleManager();
		}
	}
	
	protected void initializeAlphabetModuleManager() {		
	}

    public static void init() {
        moduleToClassHash = new TypedHash<Class>();
        looseModuleHash = new TypedHash<Class>();
    }

	public static void addSequenceModule(final String key, final Class classRef) {
		moduleToClassHash.addObject(key, classRef);
	}
	public static void setMenuModule(final Class menuModule) {
		_menuModule = menuModule;
	}
	public static void setTitleModule(final Class titleModule) {
		_titleModule = titleModule;
	}
	public static void setInfoModule(final Class infoModule) {
		_infoModule = infoModule;
	}

	public static void setCurrModule(final String key) {
		_currModuleKey = key;
		pushMaxModuleToKey(key);
	}

	/**
	 * Takes the higher sequence index of the given key and the current max. If that index lands on
	 * END_KEY, the max is moved back one, so the recorded max stops at the last real letter.
	 */
	public static void pushMaxModuleToKey(final String key) {
		//the max module never becomes the END screen
		final int maxIndx = Globals.max(getIndexValueForModuleKey(key), getIndexValueForModuleKey(_maxLetterKey));
		_maxLetterKey = getModuleKeyForLetterIndex(maxIndx);
		if (Globals.stringsAreEqual(_maxLetterKey, END_KEY) ) {
			_maxLetterKey = getModuleKeyForLetterIndex(maxIndx - 1);
		}
	}

	/**
	 * This wraps through getModuleKeyForLetterIndex, so from the last entry it points back to the
	 * first.
	 */
	public static void pushMaxModuleToNext() {
		pushMaxModuleToKey(getModuleKeyForLetterIndex(getIndexValueForModuleKey(_currModuleKey) + 1));
	}

	/**
	 * Only sequence keys are searched here, so loose keys have no index in this list.
	 */
	private static int getIndexValueForModuleKey(final String key) {
		return moduleToClassHash.getAllKeys().indexOf(key);
	}

	public static void setMaxLetterKey(final String key) {
		_maxLetterKey = key;
	}

	public static String getMaxLetterKey() {
		return _maxLetterKey;
	}

	public static int getMaxLetterIndex() {
		return getSequenceModuleKeys().indexOf(_maxLetterKey);
	}

	@SuppressWarnings("unchecked")
	public static CustomArray<String> getSequenceModuleKeys() {
		return moduleToClassHash.getAllKeys();
	}

	/**
	 * Menu and Title keys return their override classes only when one has been set. Every other
	 * key is looked up first in the sequence hash and then in the loose hash, and null is returned
	 * when neither holds it.
	 */
	public static Class getModuleClassForKey(final String key) {
		Class rtnClass;
		if (Globals.stringsAreEqual(key, MENU_KEY) && _menuModule != null) {
			rtnClass = _menuModule;
		} else if (Globals.stringsAreEqual(key, TITLE_KEY) && _titleModule != null) {
			rtnClass = _titleModule;
		} else {
			rtnClass = moduleToClassHash.getObject(key);
			if (rtnClass == null) {
				rtnClass = looseModuleHash.getObject(key);
				if (rtnClass == null) {
					rtnClass = null;
				}
			}
		}
		return rtnClass;		
	}
	public static Class getCurrModuleClass() {
		return getModuleClassForKey(_currModuleKey);
	}

	public static String getNextSequenceModuleKey() {
		final int currIndx = getIndexValueForModuleKey(_currModuleKey);
		return getModuleKeyForLetterIndex(currIndx + 1);
	}
	public static String getPreviousSequenceModuleKey() {
		final int currIndx = getIndexValueForModuleKey(_currModuleKey);
		return getModuleKeyForLetterIndex(currIndx - 1);
	}

	/**
	 * Builds a copy of the sequence keys with the loose keys appended, and then wraps the index.
	 * Example: with 3 sequence keys and 1 loose key, ll = 4. Then i = -1 gives (-1+4)%4 = 3, the
	 * loose key, and i = 4 gives 0, the first letter. The copy keeps pushes from changing the
	 * registered sequence.
	 */
	private static String getModuleKeyForLetterIndex(final int i) {
		@SuppressWarnings("unchecked")
		final CustomArray<String> allModuleKeys = Globals.copyArray(moduleToClassHash.getAllKeys());
		final CustomArray<String> allLooseKeys = looseModuleHash.getAllKeys();
		final int looseKeyCount = allLooseKeys.getLength();
		for (int n = 0; n < looseKeyCount; n ++) {
			final String key = (allLooseKeys.get(n));
			allModuleKeys.push(key);
		}
		final int ll = allModuleKeys.getLength();
		return allModuleKeys.get( (i + ll) % ll );
	}

	public static String getCurrModuleKey() {
		return _currModuleKey;
	}

	public static String getDefaultModuleKey() {
		return TITLE_KEY;
	}

	public static String getFirstLetterModuleKey() {
		return (moduleToClassHash.getAllKeys().get(0));
	}

	public static String getLastLetterModuleKey() {
		final CustomArray<String> keys = moduleToClassHash.getAllKeys();
		return keys.get(keys.getLength() - 1);
	}
	
	
	/**
	 * A saved key counts only if it is registered in either hash; otherwise the title screen is
	 * the start.
	 */
	public static String getBeginningModuleKey() {
		String savedKey = DataManager.getSavedModuleKey();
		if (moduleToClassHash.containsKey(savedKey) || looseModuleHash.containsKey(savedKey)) {
			return savedKey;
		} else {
			return TITLE_KEY;
		}
	}
	
	
	public static CustomArray getLetterKeys() {
		// The list is copied before END_KEY is removed, so the registered sequence is left as it
		// was.
		final CustomArray rtnArr = Globals.copyArray(getSequenceModuleKeys());
		Globals.removeObjectFromArray(END_KEY, rtnArr);
		return rtnArr;
	}

	
	//Data manager:

	public static void updateFromDataManager() {
		Globals.trace("ModuleManager.updateFromDataManager ", DataManager.getSavedModuleKey());
		
		// The max is set before the current module. setCurrModule then raises the max if the saved
		// module lies further along.
		setMaxLetterKey(DataManager.getMaxLetterKey());
		setCurrModule(DataManager.getSavedModuleKey());
	}

	
	
	//Adding a loose module (not part of the letter sequence)
	public static void addLooseModule(final String key, final Class classRef) {
		looseModuleHash.addObject(key, classRef);
	}

	public static CustomArray<String> getLooseKeys() {
		return looseModuleHash.getAllKeys();
	}


	public static boolean isLetterModule(final String key) {
		return moduleToClassHash.containsKey(key);
	}
	public static int getLetterIndexForKey(final String key) {
		return moduleToClassHash.getAllKeys().indexOf(key);
	}
	public static String getLetterKeyForIndex(final int i) {
		return moduleToClassHash.getAllKeys().get(i);
	}
	
}
