/*
 * Counts pending skips: addSkip adds one, and checkSkip consumes one, returning false without
 * going below zero when none are pending.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.core;

public class SkipManager
{

	private static int skipsLogged = 0;

	public SkipManager()
	{
		if (getClass() == SkipManager.class)
		{
			this.initializeSkipManager();
		}
	}

	protected void initializeSkipManager()
	{

	}

	public static void addSkip()
	{
		skipsLogged++;
	}

	public static boolean checkSkip()
	{
		boolean rtn = (skipsLogged > 0);
		if (rtn)
		{
			skipsLogged--;
		}
		return rtn;
	}

}
