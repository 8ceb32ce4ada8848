/*
 * Holds one node of a grid of circles: a Vector2d position plus its grid column and row, a radius
 * and two tint values that start at 0.
 */
package com.melneria.metamorphabet.mirror.shared.misc;

import com.melneria.metamorphabet.mirror.util.Vector2d;

public class CircleNode extends Vector2d
{
	public int col, row;
	public double r;

	public double localTintVal, fieldTintVal;

	public CircleNode() {}

	public CircleNode(int colVal, int rowVal)
	{
		this(colVal, rowVal, 0, 0, 0);
	}
	public CircleNode (int colVal, int rowVal, double ix)
	{
		this(colVal, rowVal, ix, 0, 0);
	}
	public CircleNode (int colVal, int rowVal, double ix, double iy)
	{
		this(colVal, rowVal, ix, iy, 0);
	}
	public CircleNode (int colVal, int rowVal, double ix, double iy, double ir)
	{
		// The guard leaves initialization to subclasses, which call initializeCircleNode; the
		// shorter constructors and initializers fill any missing coordinate or radius with 0.
		if(this.getClass() == CircleNode.class){
			initializeCircleNode( colVal, rowVal, ix, iy, ir );
		}
	}

	protected void initializeCircleNode(int colVal, int rowVal) {
		initializeCircleNode( colVal, rowVal, 0,0,0 );
	}

	protected void initializeCircleNode(int colVal, int rowVal, double ix) {
		initializeCircleNode( colVal, rowVal, ix, 0,0 );
	}

	protected void initializeCircleNode (int colVal, int rowVal, double ix, double iy) {
		initializeCircleNode( colVal, rowVal, ix, iy, 0 );
	}

	protected void initializeCircleNode(int colVal, int rowVal, double ix, double iy, double ir) {
		localTintVal = 0;
		fieldTintVal = 0;

		super.initializeVector2d( ix, iy );
		col = colVal;
		row = rowVal;
		r = ir;
	}
}
