/*
 * Shows and hides a set of feather units in two phases driven by step. A spread activates nodes as
 * a radius grows from a start point, and clearing deactivates active nodes one at a time at
 * random. The gaps between releases shrink as fewer nodes remain. Every step also advances each
 * node with its active flag. No method here sets isClearing, so clearing begins only once that
 * public flag is set from outside.
 */
package com.melneria.metamorphabet.mirror.Letters.F.feathers;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;

public class AttachmentStateManager {

	private CustomArray _allNodes;
	private CustomArray _deactivatedNodes;
	private CustomArray _activatedNodes;
	
	private CGPoint _initSpreadPos;
	private double _spreadRate;
	private double _activationRad;
	public boolean spreadComplete;
	
	private ProgCounter _releaseCounter;
	
	public boolean isClear;
	public boolean isSpreading;
	public boolean isClearing;
	
	private int totalNum;
	
	
	public AttachmentStateManager() {}
	
	public AttachmentStateManager(CustomArray<AttachmentUnitFeather> nodeArr) {
		// Initialises only when this exact class is built; subclasses must call
		// initializeAttachmentStateManager themselves.
		if (getClass() == AttachmentStateManager.class) initializeAttachmentStateManager(nodeArr );
		}

	/**
	 * _allNodes is the caller's array itself; every node starts in the deactivated set and hidden.
	 */
	protected void initializeAttachmentStateManager(CustomArray<AttachmentUnitFeather> nodeArr) {
		_allNodes = nodeArr;
		_deactivatedNodes = new CustomArray();
		totalNum = nodeArr.getLength();
		int count = nodeArr.getLength();
		for (int i = 0; i < count; i++) {
			AttachmentUnitFeather nodeItem = nodeArr.get(i);
			_deactivatedNodes.push(nodeItem);
			nodeItem.makeVisible(false);
			}
		_activatedNodes = new CustomArray();
		isClear = true;
		_releaseCounter = new ProgCounter(1);
		}
	
	
	
	/**
	 * Cubic falloff of the release interval: with 100 nodes in total, 100 remaining gives 10 and
	 * 50 remaining gives 0.125 × 10 = 1.25, so releases speed up as the set empties.
	 */
	private double getMaxReleaseVal(int numLeft) {
		return Math.pow((double)numLeft / (double)totalNum, 3) * 10;
		}
	
	
	/**
	 * Starts at most once, because spreadComplete is never cleared here; calls made while
	 * spreading or after completion are ignored.
	 */
	public void initActivationSpread(CGPoint initSpreadPos, double spreadRate) {
		if (!isSpreading && !spreadComplete) {
			initSpread(initSpreadPos, spreadRate);
			isSpreading = true;
			isClear = false;
			}
		}
	
	
	/**
	 * Fixes each node's distance from the start point, using coordinates from its last
	 * resolvePosition, so nodes should be placed before the spread starts.
	 */
	private void initSpread(CGPoint initSpreadPos, double spreadRate) {
		_initSpreadPos = Point2d.match(_initSpreadPos, initSpreadPos);
		_spreadRate = spreadRate;
		_activationRad = 0;
		int count = _allNodes.getLength();
		for (int i = 0; i < count; i++) {
			AttachmentUnitFeather nodeItem = (AttachmentUnitFeather)_allNodes.get(i);
			CGPoint coords = nodeItem.getCoords();
			nodeItem.activationDist = Globals.pyt(coords.x - initSpreadPos.x, coords.y - initSpreadPos.y);
			}
		}

	
	public void step() {
		if (isSpreading) {
			if (stepSpread(_deactivatedNodes, _activatedNodes, true)) {
				isSpreading = false;
				spreadComplete = true;
				}
			}
		else if (isClearing) {
			_releaseCounter.step();
			if (_releaseCounter.getIsComplete()) {
				// Picks a random active node, moves it to the deactivated set, hides it and
				// restarts the counter with the shorter interval for the new remaining count.
				int indx = Globals.floor(Math.random() * _activatedNodes.getLength());
				AttachmentUnitFeather node = (AttachmentUnitFeather)_activatedNodes.get(indx);
				((node)).initDeactivate();
				_activatedNodes.splice(indx, 1);
				_deactivatedNodes.push(node);
				((node)).makeVisible(false);
				_releaseCounter.resetWithMaxVal(getMaxReleaseVal(_activatedNodes.getLength()));
				}
			boolean isComplete;
			if (_activatedNodes.getLength() == 0) isComplete = true;
			else isComplete = false;
			if (isComplete) {
				isClearing = false;
				isClear = true;
				}
			}
		// Active nodes step with true and inactive ones with false, which feathers use to grow in
		// or shrink away.
		int activeCount = _activatedNodes.getLength();
		for (int i = 0; i < activeCount; i++) {
			Object item = _activatedNodes.get(i);
			((AttachmentUnit)item).step(true);
			}
		int inactiveCount = _deactivatedNodes.getLength();
		for (int i = 0; i < inactiveCount; i++) {
			Object item = _deactivatedNodes.get(i);
			((AttachmentUnit)item).step(false);
			}
		}
	
	
	/**
	 * Grows the radius by _spreadRate on each call and moves every source node now inside it into
	 * destSet. With rate 5, a node at distance 12 moves on the third call, at radius 15. Returns
	 * true once srcSet is empty.
	 */
	private boolean stepSpread(CustomArray srcSet, CustomArray destSet, boolean isActivating) {
		boolean result = true;
		_activationRad += _spreadRate;
		CustomArray hitNodes = getNodesInRange(_initSpreadPos, _activationRad, srcSet);
		int count = hitNodes.getLength();
		for (int i = 0; i < count; i++) {
			AttachmentUnitFeather nodeItem = ((AttachmentUnitFeather)(Object)(AttachmentUnitFeather)hitNodes.get(i));
			srcSet.splice(srcSet.indexOf(nodeItem), 1);
			if (isActivating) nodeItem.initActivate();
			else nodeItem.initDeactivate();
			destSet.push(nodeItem);
			nodeItem.makeVisible(isActivating);
			}
		if (srcSet.getLength() != 0) result = false;
		return result;
		}
	
	
	/**
	 * Scans backwards and returns a new array of nodes strictly closer than spreadRad, leaving
	 * checkSet unchanged.
	 */
	private CustomArray getNodesInRange(CGPoint initPos, double spreadRad, CustomArray checkSet) {
		CustomArray rtnArr = new CustomArray();
		int ll = checkSet.getLength();
		for (int n = ll - 1; n >= 0; n--) {
			AttachmentUnitFeather nodeItem = (AttachmentUnitFeather)checkSet.get(n);
			if (nodeItem.activationDist < spreadRad) {
				rtnArr.push(nodeItem);
				}
			}
		return rtnArr;
		}
	
	
	/**
	 * Fraction of all nodes currently active; an empty node set gives 0.0/0.0, which is NaN.
	 */
	public double getActivationProgress() {
		return (double)_activatedNodes.getLength() / (double)_allNodes.getLength();
		}
	
	
	}
