/*
 * Keeps a static registry of every parsed sound set and a second registry of the sets currently
 * active, and answers event and group lookups by scanning the active ones. parseLibraryFromXml
 * replaces the full registry from sound-set XML, attaches each set's events from the event XML
 * under the same key, and has each set gather its sounds. activateSet processes a set's sounds
 * before adding it to the active registry, and deactivation calls the set's deactivate and removes
 * it. Lookups over active sets walk them in index order and return the first match, so when two
 * active sets share an event or group name the earlier one wins.
 */
package com.melneria.metamorphabet.mirror.SoundEngine;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.EventXmlParser;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.SoundXmlParser;
import com.melneria.metamorphabet.custom.TypedHash;
import com.melneria.metamorphabet.custom.XmlPointer;
import com.melneria.metamorphabet.mirror.SoundEngine.groups.SoundGroup;

public class SoundLibrary {
    public static final int FPS = 60;
    /**
     * _soundSets holds every set by key and _activeSets holds the activated ones under the same
     * keys, so one SoundSet object can sit in both; both stay null until init runs, and
     * parseLibraryFromXml reassigns only _soundSets.
     */
    static TypedHash<SoundSet> _soundSets, _activeSets;

    public static void init() {
        _soundSets = new TypedHash<SoundSet>();
        _activeSets = new TypedHash<SoundSet>();
    }
    public static void activateSet (String setKey) {
        // When SoundCoordinator.MUTE is set, activation is skipped entirely, so the set's sounds
        // are not processed and it never enters the active registry; every active-set lookup then
        // finds nothing for it.
        if (SoundCoordinator.MUTE) return;
        if (!_soundSets.containsKey(setKey)) {
            Globals.trace("NO SET FOUND");
        } else if (!_activeSets.containsKey(setKey)) {
            SoundSet newlyActiveSet = _soundSets.getObject(setKey);
            // Sounds are processed before the set is added to _activeSets, so event and group
            // lookups only see sets whose sounds have been processed.
            newlyActiveSet.processSounds();
            _activeSets.addObject(setKey, newlyActiveSet);
        }
    }
    public static boolean setIsActive (String setName) {
        return _activeSets.containsKey(setName);
    }
    public static void deactivateSet (String setKey) {
        SoundSet newlyInactiveSet = _soundSets.getObject(setKey);
        // An unknown key and a known but inactive key both just trace a message; deactivate is
        // only called on a set that was active.
        if (newlyInactiveSet == null || !_activeSets.containsKey(setKey)) {
            Globals.trace("NO SET FOUND");
        } else {
            _activeSets.removeObjectByKey(setKey);
            newlyInactiveSet.deactivate();
        }
    }
    public static void deactivateAllSets () {
        // The length is read once and every active set is deactivated in index order; the registry
        // is cleared after the loop instead of removing entries inside it, which would shift the
        // indices being walked.
        int ll = _activeSets.getLength();
        for (int i = 0; i < ll; i++) {
            SoundSet soundSet = _activeSets.get(i);
            soundSet.deactivate();
        }
        _activeSets.clear();
    }
    public static SoundSet getSoundSet(String setKey) {         return _soundSets.getObject(setKey);    }
    /**
     * Looks in all parsed sets, active or not.
     */
    public static SoundGroup getGroupFromSet(String key, String setKey) {
        SoundSet sndSet = getSoundSet(setKey);
        return sndSet.getGroup(key);
    }
    public static CustomArray<String> getAllSetKeys () {
        return _soundSets.getAllKeys();
    }
    public static CustomArray<String> getAllGroupKeysForSet (String setName) {
        return getSoundSet(setName).getAllGroupKeys();
    }
    public static void parseSoundEvents(XmlPointer eventXml) {
    }
    /**
     * The sound-set hash is rebuilt from the XML, replacing whatever init or an earlier parse
     * stored; _activeSets is left as it was. For each set, events are attached first, then the
     * per-set hook runs, and gatherSoundsIntoArray comes last.
     */
    public static void parseLibraryFromXml(XmlPointer eventXml, XmlPointer soundSetsXml, boolean includeDisabledGroups, boolean applyVolumeMod) {
        TypedHash<TypedHash> eventSets = EventXmlParser.getEventSets(eventXml);
        _soundSets = SoundXmlParser.parseXmlIntoSets(soundSetsXml, includeDisabledGroups, applyVolumeMod);
        int ll = _soundSets.getLength();
        for (int n = 0; n < ll; n++) {
            String key = _soundSets.getKeyAtIndex(n);
            SoundSet soundSet = _soundSets.getObjectAtIndex(n);

            // Event sets are matched to sound sets purely by the same key string.
            soundSet.addEvents(eventSets.getObject(key));

            customProcessSoundSet (key, soundSet);
            soundSet.gatherSoundsIntoArray();
        }
    }
    private static void customProcessSoundSet (String key, SoundSet sndSet) {

    }
    private static void truncateAndFadeSoundsInGroup (SoundGroup group, double fadeProg) {
        CustomArray<SoundModel> sounds = group.getAllSounds();
        int ll = sounds.getLength();
        for (int i = 0; i < ll; i++) {
            SoundModel snd = sounds.get(i);
            SoundModelProps props = snd.getProps();
            props.timeRange.set(1, props.timeRange.get(0) + (props.timeRange.get(1) - props.timeRange.get(0)) * fadeProg);
            props.fadeOut = 0;
        }
    }
    /**
     * Returns the groups of the first active set that has at least one group linked to the event;
     * groups from later active sets are not merged in. With no match a new empty array is
     * returned, never null.
     */
    public static CustomArray<SoundGroup> getGroupsForEventFromActiveSets(String evtName) {
        CustomArray<SoundGroup> groupsLinkedToEvent;
        int ll = _activeSets.getLength();
        for (int i = 0; i < ll; i++) {
            SoundSet soundSet = _activeSets.get(i);
            groupsLinkedToEvent = soundSet.getGroupsLinkedToEvent(evtName);
            if (groupsLinkedToEvent.getLength()> 0) return groupsLinkedToEvent;
        }
        return new CustomArray<SoundGroup>();
    }
    /**
     * Only enabled linked events count here, whereas eventIsRolling finds any event through
     * containsEvent.
     */
    public static boolean eventExistsInActiveSets(String linkName) {
        int ll = _activeSets.getLength();
        for (int i = 0; i < ll; i++) {
            SoundSet soundSet = _activeSets.get(i);
            if (soundSet.containsEnabledLinkedEvent(linkName)) return true;
        }
        return false;
    }
    public static boolean eventIsRolling(String linkName) {
        SoundEventData evt = getEventFromActiveSets(linkName);
        // An event missing from every active set reads as not rolling.
        return evt == null ? false : evt.isRolling;
    }
    /**
     * Returns the event from the first active set containing it, or null when none does.
     */
    private static SoundEventData getEventFromActiveSets(String linkName) {
        int ll = _activeSets.getLength();
        for (int i = 0; i < ll; i++) {
            SoundSet soundSet = _activeSets.get(i);
            if (soundSet.containsEvent(linkName)) {
                return soundSet.getEvent(linkName);
            }
        }
        return null;
    }
    private static SoundEventData getEnabledLinkedEventFromActiveSets(String linkName) {
        int ll = _activeSets.getLength();
        for (int i = 0; i < ll; i++) {
            SoundSet soundSet = _activeSets.get(i);
            if (soundSet.containsEnabledLinkedEvent(linkName)) {
                return soundSet.getEvent(linkName);
            }
        }
        return null;
    }
    /**
     * Reads from all parsed sets, so inactive sets answer too.
     */
    public static CustomArray<String> getAllEventNamesForSet (String setName) {
        SoundSet soundSet = _soundSets.getObject(setName);
        return soundSet.getAllEventNames();
    }
    public static CustomArray getAllEventsForSet (String setName) {
        SoundSet soundSet = _soundSets.getObject(setName);
        return soundSet.getAllEvents();
    }
    /**
     * The argument is matched against group names in each active set.
     */
    public static boolean activeSetsContainGroup (String evtName) {
        int ll = _activeSets.getLength();
        for (int i = 0; i < ll; i++) {
            SoundSet soundSet = _activeSets.get(i);
            if (soundSet.containsGroup(evtName)) return true;
        }
        return false;
    }
    /**
     * First active set holding the group wins; null when no active set has it.
     */
    public static SoundGroup getGroupFromActiveSets(String groupName) {
        int ll = _activeSets.getLength();
        for (int i = 0; i < ll; i++) {
            SoundSet soundSet = _activeSets.get(i);
            if (soundSet.containsGroup(groupName)) {
                return soundSet.getGroup(groupName);
            }
        }
        return null;
    }
    /**
     * These per-set calls use the full registry, so they work whether or not the set is active.
     */
    public static void initSoundsForSet (String setName) {
        SoundSet sndSet = _soundSets.getObject(setName);
        sndSet.initAllSoundsForIOS();
    }
    public static boolean stepProcessModuleSounds_java (String setName) {
        SoundSet sndSet = _soundSets.getObject(setName);
        return sndSet.stepProcessModuleSounds_java();
    }
    public static void releaseSoundsForSet (String setName) {
        SoundSet sndSet = _soundSets.getObject(setName);
        sndSet.releaseAllSounds();
    }
    public static void unloadAllEffectsFromSet (String key) {
    }
    public static void unloadAllSounds () {

    }
    /**
     * Returns the live registry itself, so changes made by callers alter what every active-set
     * lookup scans.
     */
    public static TypedHash<SoundSet> getActiveSets () {
        return _activeSets;
    }
}
