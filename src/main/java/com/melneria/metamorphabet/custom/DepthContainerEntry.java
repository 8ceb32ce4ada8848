package com.melneria.metamorphabet.custom;

/**
 * This class simply encapsulates the object being explicitly tracked, its DepthObject reference, and
 * the depth offset for the object.  MC and DepthObject are often the same, but not always.
 */
public class DepthContainerEntry {

	public DisplayObject mc;				//the movieclip being tracked
	public DepthObject depthRef;			//a reference to the depth object -- might be the mc itself, might be something else
	public double depthOffset;				//the depth offset, used to order entries of equal depth
	/**
	 * Last polled depth, and 0 until pollDepth() runs. The container orders entries by this value,
	 * not by the live depth.
	 */
	public double sortDepth;
	public String tag;

	public DepthContainerEntry(){
	}
	public DepthContainerEntry(DisplayObject mcVal, DepthObject depthRefVal, double depthOffsetVal, String tagVal){
		// Same guard as the container: subclasses must call initializeDepthContainerEntry
		// themselves.
		if (getClass() == DepthContainerEntry.class){
			initializeDepthContainerEntry(mcVal, depthRefVal, depthOffsetVal, tagVal);
		}
	}
	protected void initializeDepthContainerEntry(DisplayObject mcVal, DepthObject depthRefVal, double depthOffsetVal, String tagVal){
		this.mc = mcVal;
		this.depthOffset = depthOffsetVal;
		this.tag = tagVal;

		this.sortDepth = 0;

		setDepthRef(depthRefVal);
	}


	public void setDepthRef(DepthObject depthRefVal){
		this.depthRef = depthRefVal;
	}

	public double getDepth(){
		// Throws NullPointerException if the depth reference was set to null.
		return this.depthRef.getDepth();
	}

	public double getSortDepth(){
		return this.sortDepth;
	}

	public double getDepthOffset(){
		return this.depthOffset;
	}

	public void pollDepth(){
		this.sortDepth = getDepth();
	}

}
