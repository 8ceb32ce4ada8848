/*
 * Holds one attached display symbol with its placement record, last position and rotation.
 * resolvePosition writes position, scale and rotation to the symbol. step, stepMotion,
 * initActivate and initDeactivate do nothing here, so subclasses supply behaviour.
 */
package com.melneria.metamorphabet.mirror.Letters.F.feathers;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.ObjPosData;
import com.melneria.metamorphabet.custom.Point2d;

public class AttachmentUnit {

	public ObjPosData objPos;
	public DisplayObject symbol;
	public String type;
	public double depth;
	protected CGPoint _coords;
	protected double _totalRote;
	
	public double activationDist;
	
	private double oWidth;
	private double oHeight;
	
	
	public AttachmentUnit() {
		// Initialises only for this exact class; subclasses call initializeAttachmentUnit
		// themselves.
		if (getClass() == AttachmentUnit.class) initializeAttachmentUnit();
		}

	protected void initializeAttachmentUnit() {
		_totalRote = 0;
		_coords = Point2d.match (_coords, Point2d.getTempPoint());
		}
	
	
	public void step(boolean isActive) {}
	
	
	/**
	 * ang is in radians and is converted to degrees for the symbol. Scale turns the symbol's size
	 * at setSymbol time into the record's size: for native width 50, objPos.width 100, scaleX 1
	 * and scl 1, scaleX becomes 2. setSymbol and setObjPos must have run first.
	 */
	public void resolvePosition(double ix, double iy, double ang, double scl) {
		_totalRote = ang;
		_coords = Point2d.match(_coords, Point2d.getTempPoint(ix, iy));
		symbol.setX(ix);
		symbol.setY(iy);
		symbol.setScaleX(objPos.scaleX * scl * objPos.width / oWidth);
		symbol.setScaleY(objPos.scaleY * scl * objPos.height / oHeight);
		symbol.setRotation(ang / Math.PI * 180);
		}
	
	
	public DisplayObject getSymbol() {
		return symbol;
		}
	
	
	public CGPoint getCoords() {
		return _coords;
		}
	
	
	public double getRote() {
		return _totalRote;
		}
	
	
	public void stepMotion(double ix, double iy) {}
	
	
	public void setObjPos(ObjPosData objPosData) {
		objPos = objPosData;
		}
	
	
	/**
	 * The native width and height are captured here and divide every later scale, so this must
	 * happen before the symbol is rescaled.
	 */
	public void setSymbol(DisplayObject symbl) {
		symbol = symbl;
		oWidth = symbol.getWidth();
		oHeight = symbol.getHeight();
		}
	
	
	public void initActivate() {}
	public void initDeactivate() {}
	
	
	public void makeVisible(boolean boo) {
		symbol.setVisible(boo);
		}
	
	
	}
