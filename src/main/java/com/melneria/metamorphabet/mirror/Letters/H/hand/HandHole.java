/*
 * Circular hole built from a backing disk, a content sprite, a rim drawn from two half-circle arcs
 * and a circle mask, stacked in that order. setScale rebuilds the rim at the new radius and scales
 * the backing and mask; setPos moves all four parts together.
 */
package com.melneria.metamorphabet.mirror.Letters.H.hand;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.MaskBridge;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class HandHole extends Sprite {
	
	private double _r;
	private double _xOff;
	private int _colorRim;
	private double _scl;
	
	private Shape rimShape;
	private PointSet innerRimPointsLeft;
	private PointSet innerRimPointsRight;
	
	private Shape backingShape;
	public Sprite contentShell;
	private Shape outerMask;
	
	/**
	 * Only the backing and mask are scaled directly; the rim is redrawn at radius _r × scl and
	 * contentShell is left at its own scale.
	 */
	private CustomArray<Shape> shapes;
	
	private static final int INNER_RIM_POINTS = 24;
	
	public HandHole() {}
	public HandHole(double r, double xOff, int colrRim, int colrInner) {	
		if (getClass() == HandHole.class) {
			initializeHandHole(r, xOff, colrRim, colrInner);
		}
	}
	protected void initializeHandHole(double r, double xOff, int colrRim, int colrInner) {
		super.initializeSprite();
		
		_r = r;
		_colorRim = colrRim;
		_xOff = xOff;
		
		backingShape = Globals.makeCircle(r, colrInner);
		rimShape = new Shape();
		outerMask = Globals.makeCircle(r, colrInner);
				
		innerRimPointsLeft = PointSet.make(INNER_RIM_POINTS);
		innerRimPointsRight = PointSet.make(INNER_RIM_POINTS);
		
		backingShape.setX(xOff);
		MaskBridge.setTextureMask(this, outerMask);
		
		contentShell = new Sprite();
		
		addChild(backingShape);
		addChild(contentShell);
		addChild(rimShape);
		addChild(outerMask);
		
		MaskBridge.setTextureMask(this, outerMask);
				
		shapes = new CustomArray<Shape>(new Shape[] { backingShape, outerMask });
	}
	
	public void setScale(double scl) {
		// Visibility updates on every call, while the redraw below runs only when the scale
		// changed; since _scl starts at 0, a first call with 0 skips the redraw.
		setVisible(scl > 0);
		if (_scl != scl) {
			// The left arc runs from PI/2 to 3PI/2 and the right from 3PI/2 back to PI/2, shifted
			// by _xOff, and both are drawn into one rim fill.
			PointSet.setArc(innerRimPointsLeft, Math.PI / 2, 3 * Math.PI / 2, _r * scl, true, true);
			PointSet.setArc(innerRimPointsRight, 3 * Math.PI / 2, Math.PI / 2, _r * scl, true, true);
			innerRimPointsRight.shift(_xOff, 0);
			rimShape.graphics.clear();
			rimShape.graphics.beginFill(_colorRim);
			innerRimPointsLeft.drawToGraphics(rimShape.graphics, true);
			innerRimPointsRight.drawToGraphics(rimShape.graphics, false);			
			
			int ll = shapes.getLength();
			for (int n = 0; n < ll; n ++) {
				Shape shape = shapes.get(n);
				shape.setScaleX(scl);
				shape.setScaleY(scl);
			}			
			_scl = scl;
		}
	}
	
	/**
	 * All four parts get the same position so the rim, mask and content stay centered on the
	 * backing disk.
	 */
	public void setPos(double ix, double iy) {
		backingShape.setX(ix);
		backingShape.setY(iy);
		
		rimShape.setX(ix);
		rimShape.setY(iy);
		
		outerMask.setX(ix);
		outerMask.setY(iy);
		
		contentShell.setX(ix);
		contentShell.setY(iy);
	}
	
}
