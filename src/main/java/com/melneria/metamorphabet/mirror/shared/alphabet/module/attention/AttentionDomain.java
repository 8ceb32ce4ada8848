/*
 * Tracks how often registered events start within one domain. reportEvent marks an event current
 * and logs it only if it is not already ongoing and its limit is above zero, spending one of that
 * limit; step drops ongoing events not reported since the previous step. Logged weights and the
 * steps since the last report decide timeoutAchieved.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.module.attention;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;

public class AttentionDomain  {          //keeps track of how often certain events have occurred
	private CustomArray<String> _loggedEvents;      //all events that have occurred
	/**
	 * _registeredEvents, _eventLimits and _eventWeights are parallel: entry i of each belongs to
	 * the same event.
	 */
	private CustomArray<String> _registeredEvents;
	private CustomArray<String> _ongoingEvents;
	private CustomArray<String> _currentEvents;
	private IntArray _eventLimits;                       //the maximum number of this kind of event
	private IntArray _eventWeights;
	private int _timeCounter;
	private int _eventCount;

	public AttentionDomain() {
		if (getClass() == AttentionDomain.class) {
			initializeAttentionDomain();
		}
	}

	protected void initializeAttentionDomain() {
		_loggedEvents = new CustomArray<String>();
		_registeredEvents = new CustomArray<String>();
		_ongoingEvents = new CustomArray<String>();
		_currentEvents = new CustomArray<String>();

		_eventLimits = new IntArray();
		_eventWeights = new IntArray();
		_timeCounter = 0;
		_eventCount = 0;
	}

	public void registerEvent(String evtName,int evtLimit) {
		registerEvent(evtName,evtLimit,1);
	}

	public void registerEvent(String evtName,int evtLimit,int weight) {
		_registeredEvents.push(evtName);
		_eventLimits.push(evtLimit);
		_eventWeights.push(weight);
	}

	public void reportEvent(String evtName) {
		int i = _registeredEvents.indexOf(evtName);
		if (i != Globals.NOT_FOUND) {
			_timeCounter = 0;
			_currentEvents.push(evtName);
			// Example: with limit 2, reports between steps 1 to 3 in a row log once, a report
			// after step 6 logs again, and later reports only reset the timer.
			if (_ongoingEvents.indexOf(evtName) == Globals.NOT_FOUND && _eventLimits.get(i) > 0) {
				_eventCount ++;
				_eventLimits.set(i, _eventLimits.get(i)-1);
				_ongoingEvents.push(evtName);
				_loggedEvents.push(evtName);
			}
		}
	}

	public double getTotalEventWeight() {
		double total = 0;
		int loggedCount = _loggedEvents.getLength();
		for (int n = 0; n < loggedCount; n++) {
			String evt = _loggedEvents.get(n);
			// Each logged occurrence adds its event's weight, so an event of weight 3 logged twice
			// adds 6.
			total += _eventWeights.get(_registeredEvents.indexOf(evt));
		}
		return total;
	}

	public void step() {
		_timeCounter ++;
		int ll = _ongoingEvents.getLength();
		String ongEvt;
		for (int n = ll-1; n >= 0; n --){
			ongEvt = _ongoingEvents.get(n);
			// an ongoing event not reported during this step has ended
			if (_currentEvents.indexOf(ongEvt) == Globals.NOT_FOUND) {
				_ongoingEvents.splice(n,1);
			}
		}
		_currentEvents.setLength(0);
	}

	public int getTimeSinceLastEvent() {
		return _timeCounter;
	}
	public boolean timeoutAchieved(int maxTime,int minTime) {
		double totalEventWeight = getTotalEventWeight();
		double timeSinceLastEvent = getTimeSinceLastEvent();
		// With max 600, min 120 and total weight 2 the threshold is 120 + 480 / 2 = 360; with a
		// positive span and nothing logged it is infinite, so this returns false.
		double timeThreshold = minTime + ((maxTime - minTime) / totalEventWeight);

		return timeSinceLastEvent > timeThreshold;
	}

	public int getEventCount() {
		return _eventCount;
	}
}
