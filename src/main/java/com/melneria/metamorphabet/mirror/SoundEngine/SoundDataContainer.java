/*
 * Holds a source-properties object that subclasses store through setSourceProps; its initializer
 * runs only for this exact class.
 */
package com.melneria.metamorphabet.mirror.SoundEngine;

public class SoundDataContainer 
{

	private Object _srcProps;

    public SoundDataContainer ()
	{
		if (getClass() == SoundDataContainer.class)
		{
			initializeSoundDataContainer();
		}
	}
		
	protected void initializeSoundDataContainer ()
	{}
	
	
    protected void setSourceProps ( Object propObj )
    {
        _srcProps = propObj;
    }
	
	
}
