/*
 * Keeps two string lists: events, which may repeat and last until clearEvents, and flags, which
 * hold each name once until dropFlag removes it.
 */
package com.melneria.metamorphabet.mirror.shared.misc;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;

public class EventTracker
{
	protected CustomArray<String> events;
	protected CustomArray<String> _flags;
	
	public EventTracker() {
		if (getClass() == EventTracker.class) {
			initializeEventTracker();
		}
	}
	
	protected void initializeEventTracker(){
		_flags = new CustomArray<String>();
		events = new CustomArray<String>();
	}
	
	public void clearEvents()
	{
		events.setLength(0);
	}
	
	public void markEvent ( String flagName )
	{
		events.push( flagName );
	}
	
	public boolean checkEvent ( String flagName )
	{
		return events.indexOf( flagName ) > -1;
	}
	public void traceFlags()
	{
	}
	
	
	public void traceEvents()
	{
	}
	
	
	/**
	 * Returns true only the first time a name is passed, raising the flag, so later calls return
	 * false until the flag is dropped.
	 */
	public boolean passFlag ( String flagName )
	{
		boolean passed = true;
		boolean wasFlag;
		if (_flags.indexOf( flagName ) != Globals.NOT_FOUND) {
			wasFlag = true;
		} else {
			wasFlag = false;
		}
		if (wasFlag == false) _flags.push( flagName );
		return (wasFlag) ? false : passed;
	}
	
	public void raiseFlag ( String flagName )
	{
		if (_flags.indexOf( flagName ) == Globals.NOT_FOUND) _flags.push( flagName );
	}
	
	public void dropFlag ( String flagName )
	{
		// Only the first match is removed; raiseFlag and passFlag keep names unique.
		if (_flags.indexOf( flagName ) != Globals.NOT_FOUND) _flags.splice( _flags.indexOf( flagName ), 1 );
	}
	
	public boolean checkFlag ( String flagName )
	{
		return (_flags.indexOf( flagName ) != Globals.NOT_FOUND);
	}
}
