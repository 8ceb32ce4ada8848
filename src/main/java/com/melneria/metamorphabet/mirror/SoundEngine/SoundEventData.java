/*
 * Pairs an event name with a flag marking it rolling; only the two-argument constructor sets them,
 * and only for this exact class.
 */
package com.melneria.metamorphabet.mirror.SoundEngine;

public class SoundEventData 
{

	public String name;
	public boolean isRolling;

    public SoundEventData ()
	{}
		
	public SoundEventData (String nameVal, boolean isRollingVal) 
	{
		if (getClass() == SoundEventData.class)
		{
			initializeSoundEventData( nameVal, isRollingVal );
		}
	}
		
	protected void initializeSoundEventData (String nameVal, boolean isRollingVal) 
	{
        name = nameVal;
        isRolling = isRollingVal;

    }
	
}
