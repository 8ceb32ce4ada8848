/*
 * Plain holder for a bookmark's name, two Invoker callbacks and an auto-advance flag. The
 * four-argument constructor fills them only for an exact Bookmark, so a subclass must call
 * initializeBookmark itself; the no-argument constructor leaves null and false.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.module;

import com.melneria.metamorphabet.custom.Invoker;

public class Bookmark  {
	public String bookmarkName;
	public Invoker preInitFunction;
	public Invoker postInitFunction;
	public boolean autoAdvance;
	public Bookmark() {
	}

	public Bookmark(String phaseNameVal,Invoker initFuncVal,Invoker postInitFuncVal,boolean autoAdvanceVal) {
		if (getClass() == Bookmark.class) {
			initializeBookmark(phaseNameVal,initFuncVal,postInitFuncVal,autoAdvanceVal);
		}
	}

	protected void initializeBookmark(String phaseNameVal,Invoker initFuncVal,Invoker postInitFuncVal,boolean autoAdvanceVal) {
		bookmarkName = phaseNameVal;
		preInitFunction = initFuncVal;
		postInitFunction = postInitFuncVal;
		autoAdvance = autoAdvanceVal;
	}

}
