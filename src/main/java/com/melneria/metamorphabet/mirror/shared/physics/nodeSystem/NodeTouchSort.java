/*
 * Pairs a node with a value d and an index indx in public fields, filled by the three-argument
 * constructor unless a subclass is being built, in which case the subclass calls
 * initializeNodeTouchSort itself.
 */
package com.melneria.metamorphabet.mirror.shared.physics.nodeSystem;

public class NodeTouchSort {

	public double d;
	public com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.Node node;
	public int indx;
	
	protected void initializeNodeTouchSort(double dVal, com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.Node nodeVal, int indxVal) {
		d = dVal;
		node = nodeVal;
		indx = indxVal;
	}
	public NodeTouchSort() {
		super(); 
	}
	public NodeTouchSort(double dVal, com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.Node nodeVal, int indxVal) {
		super(); 
		if (this.getClass() == com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.NodeTouchSort.class) {
			 this.initializeNodeTouchSort(dVal,  nodeVal,  indxVal);
		}	 
	}
}
