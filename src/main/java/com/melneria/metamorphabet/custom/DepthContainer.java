/*
 * Keeps this container's children in three bands by child index: background clips at the bottom,
 * depth-sorted parts in the middle, and foreground clips on top. Each part is tracked by an entry
 * that pairs the clip with a DepthObject and an offset. updateDepths polls every entry and checks
 * whether the parts are already in order. It sorts them with the shared comparator only when
 * needed or when forceSort is set, then rewrites child indices band by band. The inherited
 * addChild and removeChild are redirected, so plain calls land in the foreground band or go
 * through removePart.
 */
package com.melneria.metamorphabet.custom;

import com.melneria.metamorphabet.custom.comparators.DepthEntryComparator;

/**
 * 	DepthContainer extends Sprite. Use it instead of Sprite whenever you need to sort objects dynamically by depth.
 *  
 *	Parts added with addPart are re-sorted to their current DepthObject depth values
 *	(plus depth offset) when updateDepths() is called.
 *	Background clips are kept below all parts, foreground clips above them.
 */
public class DepthContainer extends Sprite implements DepthObject {

	protected CustomArray<DepthContainerEntry> parts;		//	entries pairing each clip with its depth reference and offset
	protected CustomArray<DisplayObject> fgClips;
	protected CustomArray<DisplayObject> bgClips;
	/**
	 * Number of background clips, which is also the child index where the parts band starts.
	 */
	protected int bgCounter;
	/**
	 * Reported by getDepth only while no depth handler is set.
	 */
	protected double _depth;
		
	protected DepthHandler _depthHandler;		//	can handle simple double fields or getters

	/**
	 * Set by additions that leave children out of band order, so the next updateDepths sorts and
	 * reindexes even if the entries already look ordered.
	 */
	private boolean forceSort;

	/**
	 * Static, so one comparator instance serves every container.
	 */
	private static DepthEntryComparator _depthComparator = new DepthEntryComparator();

	//CONSTRUCTOR*******************************************************************

	public DepthContainer () {
		// Subclasses skip this call, so they must call initializeDepthContainer themselves;
		// otherwise the three lists stay null and the first add fails.
		if (getClass() == DepthContainer.class) {
			initializeDepthContainer();
		}
	}

	protected void initializeDepthContainer() {
		super.initializeSprite();

		this.parts = new CustomArray();
		this.fgClips = new CustomArray();
		this.bgClips = new CustomArray();
		this.bgCounter = 0;
	}

	public CustomArray getPartObjArray(){
		// Hands out a slice of the entry list rather than the list itself.
		return this.parts.slice();
	}

	//ADD/REMOVE PARTS***************************************************************

	public DepthContainerEntry addPart(DisplayObject mc){
		return addPart(mc, null, 0, null);
	}
	public DepthContainerEntry addPart(DisplayObject mc, DepthObject depthRefVal){
		return addPart(mc, depthRefVal, 0, null);
	}
	public DepthContainerEntry addPart(DisplayObject mc, DepthObject depthRefVal, double depthOffset){
		return addPart(mc,depthRefVal, depthOffset, null);
	}

	public DepthContainerEntry addPart (DisplayObject mc, DepthObject depthRefVal, double depthOffset, String tag) {
		// The new clip lands on top of all children, above the foreground band, so the next update
		// must move it down.
		this.forceSort = true;

		//without an explicit depth reference, the clip itself supplies the depth
		DepthObject depthRef;
		// When no reference is given, mc must implement DepthObject or this cast throws
		// ClassCastException.
		depthRef = depthRefVal == null ? (DepthObject)mc : depthRefVal;

		DepthContainerEntry depthEntry = new DepthContainerEntry(mc, depthRef, depthOffset, tag);
		this.parts.push(depthEntry);

		// Calls super directly, because the overridden addChild would also file the clip as a
		// foreground clip.
		super.addChild(mc);

		return depthEntry;
    }

	// updates the depth reference for a particular clip (not the offset, of course)
	public void setDepthRefForPart(DisplayObject part){
		this.setDepthRefForPart(part,null);
	}
	public void setDepthRefForPart(DisplayObject part, DepthObject depthRef){
		DepthContainerEntry obj = null;

		for (int n = 0, len = this.parts.getLength(); n < len; n++){
			DepthContainerEntry depthEntry = this.parts.get(n);
			if (depthEntry.mc == part){
				obj = depthEntry;
				break;
			}
		}

		obj.setDepthRef(depthRef);
	}

	public Object getDepthRefForObject(DisplayObject obj){
		for (int n = 0, len=this.parts.getLength(); n < len; n++) {
			DepthContainerEntry depthEntry = this.parts.get(n);
			if (depthEntry.mc == obj) {
				return depthEntry.depthRef;
			}
		}
		return null;
	}


	@Override
	public DisplayObject addChild(DisplayObject obj){
		// Plain addChild calls are treated as foreground clips, so they stay above every part.
		addFgClip(obj);
		return obj;
	}

	@Override
	public DisplayObject addChildAt(DisplayObject obj, int indx){
		return null;
	}

	@Override
	public DisplayObject removeChild(DisplayObject obj){
		removePart(obj);
		return obj;
	}

	//ADDITIONAL CLIP MANAGERS*******************************************************

	public DisplayObject addBgClip(DisplayObject clip){
		return addBgClip(clip, -1);
	}
	public DisplayObject addBgClip(DisplayObject clip, int indx){
		this.forceSort = true;
		this.bgClips.push(clip);
		// With indx -1 the clip goes at bgCounter, just above the existing background clips: with
		// two already present it lands at index 2 and the counter becomes 3.
		super.addChildAt(clip, indx == -1 ? this.bgCounter : indx);

		this.bgCounter++;
		return clip;
	}
	
	public CustomArray addBgClips(CustomArray arr){
		int count = arr.getLength();
		for (int i = 0; i < count; i++){
			DisplayObject clip = (DisplayObject)arr.get(i);
			this.addBgClip(clip);
		}
		return arr;
	}

	public DisplayObject addFgClip(DisplayObject clip){
		return addFgClip(clip, -1);
	}
	public DisplayObject addFgClip(DisplayObject clip, int indx){
		// Appending puts the clip both last in fgClips and on top of the children, so band order
		// already holds; splicing it into the middle does not, hence the forced sort.
		if (indx != -1){
			this.fgClips.splice(indx, 0, new DisplayObject[] {clip});
			this.forceSort = true;
		} else {
			this.fgClips.push(clip);
		}
		super.addChild(clip);
		return clip;
	}

	public CustomArray addFgClips(CustomArray arr){
		int count = arr.getLength();
		for (int i = 0; i < count; i++){
			DisplayObject clip = (DisplayObject)arr.get(i);
			this.addFgClip(clip);
		}
		return arr;
	}

	public boolean isBgClip(DisplayObject obj){
		return this.bgClips.indexOf(obj) != Globals.NOT_FOUND;
	}

	public boolean isFgClip(DisplayObject obj){
		return this.fgClips.indexOf(obj) != Globals.NOT_FOUND;
	}


	// *************************************************************
	
	public void removePart(DisplayObject mc){
		// Searches parts, then background clips, then foreground clips, and removes only the first
		// match; an unknown clip is ignored.
		int n;
		for (n = 0; n < this.parts.getLength(); n++) {
			DepthContainerEntry part = this.parts.get(n);
			if (part.mc == mc){
				super.removeChild(mc);
				this.parts.splice(n, 1);
				return;
			}
		}
		for (n = 0; n < this.bgClips.getLength(); n++){
			if (this.bgClips.get(n) == mc){
				super.removeChild(mc);
				this.bgClips.splice(n, 1);
				// Keeps bgCounter equal to the background count, so the parts band starts right
				// after it.
				this.bgCounter--;

				return;
			}
		}
		for (n = 0; n < this.fgClips.getLength(); n++){
			if (this.fgClips.get(n) == mc){
				super.removeChild(mc);
				this.fgClips.splice(n, 1);
				return;
			}
		}
	}




	//DEPTH********************************************************************************************
	//the depth handler reads the passed obj's public depth field or its getDepth() method by reflection.
	public void setDepthHandler(Object obj){
		this._depthHandler = new DepthHandler(obj);
	}

	public void setDepth (double val) { this._depth = val;}
	@Override
	public double getDepth () {
		// A handler set through setDepthHandler takes precedence over setDepth.
		return this._depthHandler == null ? this._depth : this._depthHandler.getDepth();
	}



	//SORT********************************************************************************
	public void updateDepths(){
		// update depth values
		for (int n = 0, len = this.parts.getLength(); n<len; n++) {
			DepthContainerEntry depthEntry = this.parts.get(n);
			// Caches each reference's current depth in sortDepth; the order check below reads this
			// snapshot.
			depthEntry.pollDepth();
		}

		if (!this.forceSort){
			DepthContainerEntry prevEntry = null;

			boolean needSort = false;
			// Starting at negative infinity lets the first entry pass as in order. The list counts
			// as sorted when sortDepth never decreases and equal depths have non-decreasing
			// depthOffset. For example, depths 1, 3, 2, or equal depths with offsets 1 then 0,
			// trigger a sort.
			double lastDepth = Double.NEGATIVE_INFINITY;
			for (int n = 0, len = this.parts.getLength(); n<len; n++) {
				DepthContainerEntry depthEntry = this.parts.get(n);
				double checkDepth = depthEntry.sortDepth;

				if (checkDepth > lastDepth){
					//fine
				} else if (checkDepth < lastDepth){
					needSort = true;
					break;
				} else if (checkDepth == lastDepth){
					// prevEntry is null only for the first entry, which can tie lastDepth when its
					// depth is negative infinity.
					if (prevEntry != null){
						if (depthEntry.depthOffset < prevEntry.depthOffset) {
							needSort = true;
							break;
						}
					}
				}

				lastDepth = checkDepth;
				prevEntry = depthEntry;
			}

			if (!needSort) {
				return;
			}
		} else {
			// Cleared before sorting, so only later additions force the next pass.
			this.forceSort = false;
		}
		this.parts.sortWithCustomComparator(this._depthComparator);

		// set indexes for depth-sorted parts, above the background clips *********************************
		int n = 0;

		for (int len = this.parts.getLength(); n<len; n++) {
			DepthContainerEntry depthEntry = this.parts.get(n);
			// Parts follow the background band: with two background clips and three parts, they
			// take indices 2, 3 and 4.
			setObjectIndex(depthEntry.mc, this.bgCounter + n);
		}

		// set indexes for foreground clips *********************************

		n = 0;
		for (int len = this.fgClips.getLength(); n < len; n++) {
			DisplayObject dispObj = this.fgClips.get(n);
			// Foreground clips follow all parts in fgClips order, starting at index 5 in the same
			// example.
			setObjectIndex(dispObj, this.bgCounter + n + this.parts.getLength() );
		}
	}



	public void traceDepths(){
		for (int n = 0; n<bgClips.getLength(); n++) {
		}

		for (int n = 0; n<parts.getLength(); n++) {
		}

		for (int n = 0; n<fgClips.getLength(); n++) {
		}
	}


	private void setObjectIndex(DisplayObject obj, int indx){
		// Skips setChildIndex when the clip is already at the wanted index.
		if (getChildIndex(obj) != indx){
			setChildIndex(obj, indx);
		}
	}

	public int getDepthIndex(DisplayObject obj){
		// Returns the child index, not the depth value.
		return getChildIndex(obj);
	}
}
