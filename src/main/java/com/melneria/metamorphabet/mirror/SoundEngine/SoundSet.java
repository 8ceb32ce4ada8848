/*
 * Keeps a sound collection's groups in a keyed hash, the event data handed in through addEvents,
 * and the names of events that enabled groups link to. Lifecycle calls such as iOS init, release,
 * processing and deactivation go to every group. gatherAndSortSoundsByLength or
 * gatherSoundsIntoArray fills a flat cache of every group's sounds. stepProcessModuleSounds_java
 * walks that cache, so one of the two must run first, and deactivate clears the flag that ends the
 * walking. The event getters read the hash set by addEvents and need it to have been called.
 */
package com.melneria.metamorphabet.mirror.SoundEngine;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.custom.Sorter;
import com.melneria.metamorphabet.custom.TypedHash;
import com.melneria.metamorphabet.mirror.SoundEngine.groups.SoundGroup;
import com.melneria.metamorphabet.soundEngine.SoundLengths;

public class SoundSet {
    /**
     * Maps group name to group; replaceGroupName and the index getters rely on keys and objects
     * sharing one index order.
     */
    TypedHash<SoundGroup> _groups;
    private TypedHash<SoundEventData> _eventHash;
    /**
     * Distinct eventLink values of groups that were enabled when passed to addGroup.
     */
    private CustomArray<String> _activeEventNames;
    /**
     * Filled either by gatherAndSortSoundsByLength, ordered by played length, or by
     * gatherSoundsIntoArray, in group order; read by stepProcessModuleSounds_java.
     */
    CustomArray<SoundModel> _soundsCachedByLength;
    /**
     * Set once a full pass finds no sound whose initForPlayback_java returns true; cleared by
     * deactivate.
     */
    boolean _allSoundsProcessed;

    /**
     * The class check makes a subclass construction skip initializeSoundSet here, so the fields
     * stay null until that method is called.
     */
    public SoundSet() { if (getClass() == SoundSet.class) { initializeSoundSet(); }}
    /**
     * _eventHash is not created here and stays null until addEvents is called.
     */
    protected void initializeSoundSet() {
        _groups = new TypedHash<>();
        _activeEventNames = new CustomArray<>();
    }

    public void addGroup(String groupKey, SoundGroup groupToAdd) {
        _groups.addObject(groupKey, groupToAdd);
        // The link is recorded only if the group is enabled at this moment, and only once; a later
        // change to the group's enabled flag does not update the list.
        if (groupToAdd.getProps().enabled) {
            String evtLink = groupToAdd.getProps().eventLink;
            if (_activeEventNames.indexOf(evtLink) == Globals.NOT_FOUND) { _activeEventNames.push(evtLink); }
        }
    }
    public SoundGroup getGroup(String key) {
        return _groups.getObject(key);
    }

    public void addEvents(TypedHash<SoundEventData> evtHash) {
        _eventHash = evtHash;
    }

    public void initAllSoundsForIOS() {
        int groupCount = _groups.getLength();
        for (int i = 0; i < groupCount; i++) {
            SoundGroup group = _groups.get(i);
            group.initAllSoundsForIOS();
        }
    }
    public void releaseAllSounds() {
        int groupCount = _groups.getLength();
        for (int i = 0; i < groupCount; i++) {
            SoundGroup group = _groups.get(i);
            group.releaseAllSounds();
        }
    }
    public void processSounds() {
        int groupCount = _groups.getLength();
        for (int i = 0; i < groupCount; i++) {
            SoundGroup group = _groups.getObjectAtIndex(i);
            group.processSounds();
        }
    }

    /**
     * Collects the sounds of all groups and caches them in the order Sorter gives for their played
     * duration, replacing any earlier cache.
     */
    public void gatherAndSortSoundsByLength() {
        CustomArray<SoundModel> allSounds = new CustomArray<>();
        CustomArray<SoundGroup> groups = _groups.getAllObjects();
        int groupCount = groups.getLength();
        for (int i = 0; i < groupCount; i++) {
            SoundGroup group = groups.get(i);
            ShortCuts.addItemsToArray(allSounds, group.getAllSounds());
        }
        Sorter<SoundModel> sorter = new Sorter<>();
        int soundCount = allSounds.getLength();
        for (int i = 0; i < soundCount; i++) {
            SoundModel sound = allSounds.get(i);
            SoundModelProps props = sound.getProps();
            // sort key is the played duration: file length scaled by the used time range
            sorter.addObject(sound, SoundLengths.getLengthForPath(props.path) * (props.timeRange.get(1) - props.timeRange.get(0)));
        }
        sorter.sort();
        _soundsCachedByLength = sorter.getAllObjects();
    }
    /**
     * Fills the same cache without sorting, group by group in each group's own sound order,
     * replacing any earlier contents.
     */
    public void gatherSoundsIntoArray() {
        _soundsCachedByLength = new CustomArray<>();
        int groupCount = _groups.getLength();
        for (int i = 0; i < groupCount; i++) {
            SoundGroup group = _groups.get(i);
            ShortCuts.addItemsToArray(_soundsCachedByLength, group.getAllSounds());
        }
    }
    /**
     * Meant to be called repeatedly. Each call rescans the cache from the first sound, stops at
     * the first one whose initForPlayback_java returns true, and returns true. Only a call where
     * no sound returns true sets _allSoundsProcessed and returns false, and later calls return
     * false at once until deactivate. An empty cache finishes on the first call.
     */
    public boolean stepProcessModuleSounds_java() {
        boolean rtn = false;
        if (!_allSoundsProcessed) {
            int soundCount = _soundsCachedByLength.getLength();
            for (int i = 0; i < soundCount; i++) {
                SoundModel sound = _soundsCachedByLength.get(i);
                if (sound.initForPlayback_java()) {
                    rtn = true;
                    return rtn;
                }
            }
            _allSoundsProcessed = true;
        }
        return rtn;
    }

    public CustomArray<String> getAllGroupKeys() {
        return _groups.getAllKeys();
    }
    /**
     * The new group takes the old group's key and slot; _activeEventNames is left as it was.
     */
    public void replaceGroup(SoundGroup oldGroup, SoundGroup newGroup) {
        String key = _groups.getKeyForObject(oldGroup);
        _groups.replaceObject(key, newGroup);

    }
    public void removeGroup(SoundGroup group) {
        _groups.removeObject(group);
    }
    /**
     * Uses the group's position in the object list to rename the key at that same position.
     */
    public void replaceGroupName(SoundGroup group, String newName) {
        int i = _groups.getAllObjects().indexOf(group);
        _groups.setKeyAtIndex(i, newName);
    }
    public int numGroups() {
        return _groups.getLength();
    }
    public SoundGroup getGroupAtIndex(int n) {
        return _groups.getObjectAtIndex(n);
    }
    public String getGroupKeyAtIndex(int n) {
        return _groups.getKeyAtIndex(n);
    }

    /**
     * After deactivating every group, clears _allSoundsProcessed so stepProcessModuleSounds_java
     * will walk the cache again.
     */
    public void deactivate() {
        int groupCount = _groups.getLength();
        for (int i = 0; i < groupCount; i++) {
            SoundGroup group = _groups.get(i);
            group.deactivate();
        }
        _allSoundsProcessed = false;
    }

    /**
     * Checks group keys; names in the event hash are checked by containsEvent.
     */
    public boolean containsGroup(String evtName) {
        return _groups.containsKey(evtName);
    }
    /**
     * Reads the list built in addGroup, so the result reflects enabled flags as they were when
     * each group was added.
     */
    public boolean containsEnabledLinkedEvent(String linkName) {
        return _activeEventNames.indexOf(linkName) != Globals.NOT_FOUND;
    }
    public CustomArray<String> getAllEventNames() {
        return _eventHash.getAllKeys();
    }
    public CustomArray getAllEvents() {
        return _eventHash.getAllObjects();
    }
    public SoundEventData getEvent(String linkName) {
        return _eventHash.getObject(linkName);
    }
    /**
     * Reads each group's enabled flag at call time and compares eventLink with
     * Globals.stringsAreEqual; returns an empty array when nothing matches.
     */
    public CustomArray<SoundGroup> getGroupsLinkedToEvent(String evtName) {
        CustomArray<SoundGroup> rtnArr = new CustomArray<>();
        int groupCount = _groups.getLength();
        for (int i = 0; i < groupCount; i++) {
            SoundGroup group = _groups.get(i);
            if (group.getProps().enabled && Globals.stringsAreEqual(group.getProps().eventLink, evtName)) { rtnArr.push(group); }
        }
        return rtnArr;
    }
    public String getGroupName(SoundGroup grp) {
        return _groups.getKeyForObject(grp);
    }
    public CustomArray getAllGroups() {
        return _groups.getAllObjects();
    }
    public boolean containsEvent(String linkName) {
        return _eventHash.containsKey(linkName);
    }
    public CustomArray getAllSounds() {
        CustomArray allSounds = new CustomArray<>();
        int groupCount = _groups.getLength();
        for (int i = 0; i < groupCount; i++) {
            SoundGroup soundGroup = _groups.get(i);
            ShortCuts.addItemsToArray(allSounds, soundGroup.getAllSounds());
        }
        return allSounds;
    }
    /**
     * Same as getAllSounds, but skips groups whose enabled flag is false at call time.
     */
    public CustomArray getAllEnabledSounds() {
        CustomArray allSounds = new CustomArray<>();
        int groupCount = _groups.getLength();
        for (int i = 0; i < groupCount; i++) {
            SoundGroup soundGroup = _groups.get(i);
            if (soundGroup.getProps().enabled) {
                ShortCuts.addItemsToArray(allSounds, soundGroup.getAllSounds());
            }
        }
        return allSounds;
    }
}
