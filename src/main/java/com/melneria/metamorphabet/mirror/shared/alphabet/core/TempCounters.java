/*
 * Holds no state; its constructor calls an empty hook only for exact instances.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.core;

public class TempCounters
{

	public TempCounters()
	{
		if (getClass() == TempCounters.class)
		{
			this.initializeTempCounters();
		}
	}

	protected void initializeTempCounters()
	{

	}

}
