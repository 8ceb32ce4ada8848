/*
 * Holds the simulation models for a swarm of kids, creating one per index at construction and
 * letting callers read, replace or remove them by index. step advances every kid and latches a
 * flag the first time any kid reports a release on full. Touch state can be switched or queried
 * across the whole swarm.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zoom.kidSwarm;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;

public class KidSwarmModel {
	
	private CustomArray<SwooperModel> _allKids;
	/**
	 * Count given at construction, which the renderer and the star layer read to size their own
	 * lists; replaceModel and removeModelAtIndex do not change it.
	 */
	public int numSwarmites;
	private CustomArray swarmPosArr;
	private boolean _caughtAndReleased;
	private int _releaseCount;
	ProgCounter _releaseCounter;
	
	public KidSwarmModel() { }
	public KidSwarmModel(int nSwarm) {
		if (getClass() == KidSwarmModel.class) {
			initializeKidSwarmModel(nSwarm);
		}
	}
	protected void initializeKidSwarmModel(int nSwarm) {
		_allKids = new CustomArray<SwooperModel>();
		numSwarmites = nSwarm;
		swarmPosArr = new CustomArray();
		_releaseCounter = new ProgCounter(90);
		_releaseCount = 0;
		for (int n=0;n<numSwarmites;n++) {
			addKid(n);
		}
	}	
	private void addKid(int indx) {
		SwooperModel kid = new SwooperModel(indx);
		_allKids.push(kid);
	}
	public void step() {
		int kidCount = _allKids.getLength();
		for (int k=0 ; k <  kidCount ; k++) {
			SwooperModel kid = _allKids.get(k);
			kid.step();
			// Once set, the flag stays true; nothing in this class clears it.
			if (!_caughtAndReleased && kid.releasedOnFull()) {
				_caughtAndReleased = true;
			}
        }
	}
	public SwooperModel getKidSwoopModel(int n) { return _allKids.get(n); }
	public void replaceModel(int i, SwooperModel modelToMatch) {	_allKids.set(i, modelToMatch); }
	public void setTouchActive(boolean boo) {
		int kidCount = _allKids.getLength();
		for (int k=0 ; k <  kidCount ; k++) {
			SwooperModel kid = _allKids.get(k);
			kid.setTouchActive(boo);
        }
	}
	public boolean hasCaughtAndReleased() { return _caughtAndReleased; }
	public void removeModelAtIndex(int i) { _allKids.splice(i, 1); }
	public boolean anyKidBeingDragged() {
		int kidCount = _allKids.getLength();
		for (int k = 0 ; k <  kidCount ; k++) {
			SwooperModel kid = _allKids.get(k);
			// Returns at the first dragged kid; an empty swarm gives false.
			if (kid.isBeingDragged()) {
				return true;
			}
		}
		return false;
	}
}
