/*
 * Node strip that adds a second point set, sized to the strip's node count and created in its
 * initializer. The exact-class check lets subclasses run their own initializer instead.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zebra.model;

import com.melneria.metamorphabet.mirror.Letters.Z.zees.ZeeNodeStrip;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class ZeeNodeStripZebra extends ZeeNodeStrip {
	PointSet _outerNodesDiff;
	
	public ZeeNodeStripZebra() {
	}
	
	protected void initializeZeeNodeStripZebra(int numPts) {
		super.initializeZeeNodeStrip(numPts);
		_outerNodesDiff = PointSet.make(numPts);
	}
	public ZeeNodeStripZebra(int numPts) {
		if (this.getClass() == ZeeNodeStripZebra.class)	{
			initializeZeeNodeStripZebra(numPts);
		}
	}
	
}
