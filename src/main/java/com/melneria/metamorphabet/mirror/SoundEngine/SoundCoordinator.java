/*
 * Static hub that turns named events into playing sound instances and keeps them alive; init must
 * run before anything else, since it creates the three maps and the completion Invoker. fireEvent
 * asks every group bound to the event in the active sets for new instances, launching ready ones
 * into _activeInstances and parking the rest in _pendingInstances under the same key. step, run
 * each frame, launches pending instances once ready and prunes rolling sets. sustainRollingEvent
 * must be called every frame to keep a rolling sound sustained, because step clears the sustain
 * flag after each pass.
 */
package com.melneria.metamorphabet.mirror.SoundEngine;

import com.melneria.metamorphabet.custom.AudioUtils;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.TypedHash;
import com.melneria.metamorphabet.mirror.SoundEngine.groups.ClusterGroup;
import com.melneria.metamorphabet.mirror.SoundEngine.groups.CycleGroup;
import com.melneria.metamorphabet.mirror.SoundEngine.groups.RollingCycleGroup;
import com.melneria.metamorphabet.mirror.SoundEngine.groups.RollingPatternGroup;
import com.melneria.metamorphabet.mirror.SoundEngine.groups.RollingSimultaneousGroup;
import com.melneria.metamorphabet.mirror.SoundEngine.groups.SoundGroup;
import com.melneria.metamorphabet.mirror.SoundEngine.instances.ContinuousInstance;
import com.melneria.metamorphabet.mirror.SoundEngine.instances.SoundInstance;

public class SoundCoordinator {
	
	
    private static Invoker completeCallback;
    /**
     * Launched instances, filed under the event name or, for rolling events, under the channel
     * key.
     */
    static TypedHash<SoundInstance> _activeInstances;
    /**
     * Created instances whose readyToLaunch was false; step launches them under the key stored
     * here.
     */
    public static TypedHash<SoundInstance> _pendingInstances;
    /**
     * One entry per rolling event and channel key, holding the instances first fired for it, so
     * later sustain calls reuse them instead of firing again.
     */
    public static TypedHash<CustomArray<ContinuousInstance>> _rollingInstanceSets;
	private static CustomArray<Object> _suspendedSets;
	static final String ROLL_CHANNEL_JOIN = "$ROLLCHANNEL$";
    /**
     * While true, fireEvent and sustainRollingEvent return null without creating instances.
     */
    public static boolean MUTE = false;

    public static void init (){
        SoundLibrary.init();
        _activeInstances = new TypedHash<SoundInstance>();
        _rollingInstanceSets = new TypedHash<CustomArray<ContinuousInstance>>();
        _pendingInstances = new TypedHash<SoundInstance>();
        // onCompleteCallback is looked up by name
        completeCallback = new Invoker (SoundCoordinator.class, "onCompleteCallback", true, 1);
    }
	
	/**
	 * Names are copied into _suspendedSets before the second loop deactivates each set, so the
	 * list stays fixed, and it is the same list that resumeSuspendedSoundSets reactivates. Pending
	 * sounds are stopped and dropped at the end because they never got a completion callback.
	 */
	public static void suspendAllSoundSets () {
		_suspendedSets =  new CustomArray<Object>();
		CustomArray<String> keys =  SoundLibrary.getActiveSets().getAllKeys();
		int keyCount = keys.getLength();
		for (int i = 0; i < keyCount; ++i) {
			String setKey = keys.get(i);
			
			_suspendedSets.push(setKey);
		}
		int suspendedCount = _suspendedSets.getLength();
		for (int i = 0; i < suspendedCount; ++i) {
			 String key = (String)_suspendedSets.get(i);
			
			deactivateSet(key);
			stopAllSoundsInSet(key);
			SoundLibrary.releaseSoundsForSet(key);
		}
		clearAllPendingSounds();
	}
	/**
	 * Must follow suspendAllSoundSets, the only place _suspendedSets is assigned. The list is not
	 * cleared, so a second call reactivates the same sets again.
	 */
	public static void resumeSuspendedSoundSets () {
		int suspendedCount = _suspendedSets.getLength();
		for (int i = 0; i < suspendedCount; ++i) {
			String key = (String)_suspendedSets.get(i);
			
			activateSet(key);
		}
	}
	
    
    /**
     * The set is marked active last. Since events are only looked up in active sets, nothing in it
     * can fire until its pool and sounds are set up.
     */
    public static void activateSet (String setName) {
        AudioUtils.makeSoundPoolAndSetActive(setName);
        SoundLibrary.initSoundsForSet(setName);
		
        SoundLibrary.activateSet(setName);
    }
	private static void onNewSetLoaded () {
	}
    /**
     * Undoes activateSet in reverse: the set leaves the active list before its pool is released.
     */
    public static void deactivateSet (String setName) {
        SoundLibrary.deactivateSet(setName);
        AudioUtils.releaseSoundPool(setName);
    }
	
	public static void deactivateAllSets () {
		SoundLibrary.deactivateAllSets();
	}
	
    /**
     * Uses the event name itself as the map key, and returns null when muted, when no active set
     * has the event, or when no group produced an instance.
     */
    public static CustomArray fireEvent ( String evtName, double volMod ) {
        if (MUTE || !SoundLibrary.eventExistsInActiveSets(evtName)) return null;
        return fireEventWithKey ( evtName, evtName, volMod);
    }

    
    /**
     * Every created instance is returned, launched or still pending; the caller gets null rather
     * than an empty array when none were made.
     */
    private static CustomArray fireEventWithKey (String evtName, String key, double signal) {
        if (!MUTE) {
            CustomArray<SoundGroup> groups = SoundLibrary.getGroupsForEventFromActiveSets(evtName);
            CustomArray instanceArr = new CustomArray();
			int groupCount = groups.getLength();
            for (int i = 0; i < groupCount; ++ i) {
                SoundGroup group = groups.get(i);
                
                CustomArray<SoundInstance> instances = group.createNewInstances(signal);
				if ( instances == null || instances.getLength() == 0)  continue;
                
				int instanceCount = instances.getLength();
                for (int n = 0; n < instanceCount; ++ n) {
                    SoundInstance instance = instances.get(n);
                    
                    if (instance.readyToLaunch()) launchInstance(instance, key );
                    else _pendingInstances.addObject ( key, instance );
					
                    
                    instanceArr.push(instance);
                }
            }		 
            return instanceArr.getLength() == 0 ? null : instanceArr;
        }
		return null;
    }

    /**
     * The instance is registered before play and given the shared callback, so onCompleteCallback
     * can find it and remove it from the map when it finishes.
     */
    public static void launchInstance (SoundInstance instance, String key) {
        _activeInstances.addObject(key, instance);
        instance.addCompletionCallback(completeCallback);
        instance.play();
    }
	/**
	 * Checks both maps because an instance may finish while still filed as pending, then cleans it
	 * up once it is out of both.
	 */
	private static void onCompleteCallback (SoundInstance instance) {
        if (_activeInstances.containsObject(instance)) _activeInstances.removeObject(instance);
        if (_pendingInstances.containsObject(instance)) _pendingInstances.removeObject(instance);
        
        instance.cleanup();
    }
	public static boolean isSoundActive (ContinuousInstance rollingInstance) {
            return _activeInstances.containsObject(rollingInstance);
	}
	public static int getNumInstances () {
		return _activeInstances.getLength();
	}

	/**
	 * Combines the event name, the channel marker and the channel number, so each channel of one
	 * event has its own rolling set.
	 */
	public static String getRollingSoundKey ( String evtName, int rollChannel ) {
		return Globals.joinStrings(evtName, Globals.joinStrings(ROLL_CHANNEL_JOIN, Globals.intToString(rollChannel) ) );
	}
    public static CustomArray sustainRollingEvent (String evtName, double signal ) {
		return sustainRollingEvent(evtName, signal, 0);
	}
	/**
	 * The first call for a key fires the event and stores the returned array; later calls reuse
	 * it. Each call pushes the signal into every instance and marks it sustained for this frame.
	 * Every instance is cast to ContinuousInstance, so rolling events must only produce that type.
	 */
	public static CustomArray sustainRollingEvent (String evtName, double signal, int rollChannel) {
        CustomArray rollingInstances;
        if (MUTE) {
			rollingInstances = null;
		} else if (!SoundLibrary.eventExistsInActiveSets(evtName)) {
			rollingInstances = null;
		} else {
			String rollingEventKey = getRollingSoundKey(evtName, rollChannel);
			if ( _rollingInstanceSets.containsKey(rollingEventKey)) {
				rollingInstances = _rollingInstanceSets.getObject(rollingEventKey);
			} else {
				rollingInstances = fireEventWithKey(evtName, rollingEventKey, signal);
				// Nothing was created, so nothing is stored and the next call tries to fire again.
				if (rollingInstances == null) return null;
				_rollingInstanceSets.addObject ( rollingEventKey, rollingInstances );
			}
			int instanceCount = rollingInstances.getLength();
			for (int i = 0; i < instanceCount; ++ i) {
				ContinuousInstance instance = (ContinuousInstance)rollingInstances.get(i);
				instance.setSteeringSignal(signal);
				instance.stepSteeringAndUpdateHandler();
				instance.isSustainedFlag = true;
			} 
		}
        
		return rollingInstances;
	}
	public static boolean rollingSoundIsActive (String evtName) {
		return rollingSoundIsActive(evtName, 0);
	}
	public static boolean rollingSoundIsActive (String evtName, int rollChannel) {
		String evtKey = getRollingSoundKey ( evtName, rollChannel );
		return _rollingInstanceSets.containsKey ( evtKey );
	}

    /**
     * Both loops run backward so that splice and removeObjectAtIndex do not shift entries still to
     * be visited.
     */
    public static void step () {
		int numRolling = _rollingInstanceSets.getLength();
        for (int n = numRolling - 1; n >= 0; -- n) {
            CustomArray<ContinuousInstance> rollingInstanceSet = _rollingInstanceSets.getObjectAtIndex(n);
            int count = rollingInstanceSet.getLength();
            for (int p = count - 1; p >= 0; -- p) {
                ContinuousInstance instance = rollingInstanceSet.get(p);
                // instances still waiting to launch stay in their set untouched
                if (_pendingInstances.containsObject(instance)) continue;
                // keep instances that are still sustained or audible, registered as active and not killed at zero
                if ((instance.isSustainedFlag || !instance.isDecayedOut() && instance.isPlaying()) && isSoundActive(instance) && !(instance.killAtZero() && instance.isDecayedOut())) {
                    // An instance that was not sustained this frame loses its steering signal, so
                    // it winds down after the caller stops sustaining it; the reset flag forces
                    // the next sustain call to mark it again.
                    if (!instance.isSustainedFlag) instance.clearSteeringSignal();
                    instance.isSustainedFlag = false;
                    instance.stepSteeringAndUpdateHandler();
                } else {
                    // A dropped instance is stopped, and an emptied set is removed, which frees
                    // its key so a later sustainRollingEvent fires the event afresh.
                    rollingInstanceSet.splice(p, 1);
                    instance.stop();
                    if (rollingInstanceSet.getLength() == 0) _rollingInstanceSets.removeObjectAtIndex(n);
                }
            }

        }
		
		int numPending = _pendingInstances.getLength();
        for (int n = numPending - 1; n >= 0; -- n) {
            SoundInstance pendingInstance = _pendingInstances.getObjectAtIndex(n);
            if (pendingInstance.readyToLaunch()) {
                String key = _pendingInstances.getKeyAtIndex(n);
                // Removed before launching so the instance is never listed as both pending and
                // active.
                _pendingInstances.removeObjectAtIndex(n);
                launchInstance(pendingInstance, key);
            }

        }
	}

    /**
     * Maps the type constant to its group class, each built from the same props and filtered
     * models. An unknown type yields null.
     */
    public static SoundGroup createSoundGroupFromProps (SoundGroupProps props, CustomArray bundlePropArr, CustomArray<SoundModelProps> modelPropArr) {
        return props.type == SoundGroupProps.CYCLE ? new CycleGroup(props, bundlePropArr, getModelsFromProps(modelPropArr)) : props.type == SoundGroupProps.CLUSTER ? new ClusterGroup(props, bundlePropArr, getModelsFromProps(modelPropArr)) : props.type == SoundGroupProps.ROLLING_CYCLE ? new RollingCycleGroup(props, bundlePropArr, getModelsFromProps(modelPropArr)) : props.type == SoundGroupProps.ROLLING_SIMULTANEOUS ? new RollingSimultaneousGroup(props, bundlePropArr, getModelsFromProps(modelPropArr)) : props.type == SoundGroupProps.ROLLING_PATTERN ? new RollingPatternGroup(props, bundlePropArr, getModelsFromProps(modelPropArr)) : null;
    }

    /**
     * Props with a null or empty path are skipped, so the result can be shorter than the input.
     */
    public static CustomArray<SoundModel> getModelsFromProps (CustomArray<SoundModelProps> modelPropArr) {
        CustomArray<SoundModel> rtnArr = new CustomArray<SoundModel>();
		
		
		int propCount = modelPropArr.getLength();
        for (int i = 0; i < propCount; ++ i) {
            SoundModelProps props = modelPropArr.get(i);
            if (props.path == null || props.path.length() == 0) continue;
            rtnArr.push(new SoundModel(props));
        }
        return rtnArr;
    }

    /**
     * Only calls stop; it removes no entries from the three maps itself.
     */
    public static void stopAllSounds () {
        stopAllInstancesInArray(_activeInstances.getAllObjects());
		
        stopAllInstancesInArray(_pendingInstances.getAllObjects());
		int count = _rollingInstanceSets.getLength();
		for (int n = count - 1; n >= 0; -- n) {
            stopAllInstancesInArray(_rollingInstanceSets.getObjectAtIndex(n));
        }
    }
	
	
	/**
	 * Debug dump tracing each instance's model path, prefixed a for active, p for pending and r
	 * for rolling; instances with no model are skipped.
	 */
	public static void pollSounds (){
		int activeCount = _activeInstances.getLength();
		for (int i = 0; i < activeCount; ++ i) {
			SoundInstance snd = _activeInstances.get(i);
            if (snd.getModel() != null)
            Globals.trace("a: " + snd.getModel().getProps().path);
		} 
		
		int pendingCount = _pendingInstances.getLength();
		for (int i = 0; i < pendingCount; ++ i) {
			SoundInstance pendSnd = _pendingInstances.get(i);
            if (pendSnd.getModel() != null)
            Globals.trace("p: " + pendSnd.getModel().getProps().path);
		} 
		
		int rollingCount = _rollingInstanceSets.getLength();

		for (int i = 0; i < rollingCount; ++ i) {
			CustomArray<ContinuousInstance>  subGrp = _rollingInstanceSets.get(i);
			int subCount = subGrp.getLength();
			for (int j = 0; j < subCount; ++ j) {
				ContinuousInstance rollSnd = subGrp.get(j);
                if (rollSnd.getModel() != null)
                Globals.trace("r: " + rollSnd.getModel().getProps().path);

			} 
			
		} 
		
	}
    
    /**
     * Walks set to group keys to groups to models and stops each model's own active instances,
     * without touching the coordinator's maps directly.
     */
    public static void stopAllSoundsInSet (String key) {
        CustomArray<String> setGroupKeys = SoundLibrary.getAllGroupKeysForSet(key);
		int groupKeyCount = setGroupKeys.getLength();
        for (int i = 0; i < groupKeyCount; ++ i) {
            String groupKey = setGroupKeys.get(i);
            SoundGroup sndGroup = SoundLibrary.getGroupFromSet(groupKey, key);
            CustomArray<SoundModel> models = sndGroup.getModels();
			
			int modelCount = models.getLength();
            for (int n = 0; n < modelCount; ++ n) {
                SoundModel model = models.get(n);
				stopAllInstancesInArray(model.getActiveInstances());
            }		
        }
    }

	/**
	 * Pending instances were never launched, so they have no completion callback to remove them;
	 * the map is cleared here after stopping them.
	 */
	public static void clearAllPendingSounds () {
		stopAllInstancesInArray( _pendingInstances.getAllObjects() );

		_pendingInstances.clear();
	}

    /**
     * Walks from the end, so if stopping an instance removes it from this same array, the entries
     * not yet visited keep their indices.
     */
    private static void stopAllInstancesInArray (CustomArray<? extends SoundInstance> arr) {
		int count = arr.getLength();
		for (int n = count - 1; n >= 0; -- n) {
            SoundInstance sound = arr.get(n);
            sound.stop();
        }
    }
	
	
    /**
     * Unloads the loaded effect of every model in the named set.
     */
    public static void clearIOSSoundCacheForKey (String key) {
        CustomArray<SoundModel> allModels = SoundLibrary.getSoundSet(key).getAllSounds();
        
		int modelCount = allModels.getLength();
		for (int i = 0; i < modelCount; ++ i) {
            SoundModel model = allModels.get(i);
            model.unloadEffect();
        }
    }
	
}
