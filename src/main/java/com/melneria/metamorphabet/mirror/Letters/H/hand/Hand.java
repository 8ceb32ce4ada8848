/*
 * Hand sprite that owns a hand model and its render, both driven by a blended Bezier group that
 * morphs from the plain hand outline to the outline with a hole. Setup scales both outlines,
 * starts the blend at 0, builds the model, then the render, and gives the model the render's wrist
 * form. setHoleScale eases the raw scale and pushes it to the hole, the render, the blend, the
 * model and the render's Bezier update. Finger positions from the model are moved by this sprite's
 * x and y, and finger drags are softened toward the current tip.
 */
package com.melneria.metamorphabet.mirror.Letters.H.hand;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.mirror.Letters.H.heads.AnimalHead;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierGroupBlended;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class Hand extends Sprite {

	private BezierGroupBlended _controlBezGroup;
	
	private HandModel _model;
	private HandRender _render;
	
	private Invoker _onAnimalAnim;
	
	private HandHole _hole;	
	private CGPoint _holeCoords;
	private double _currHoleScale;
	
	private boolean _holeIsOpening;
	private ProgCounter _holePauseCounter;
	private ProgCounter _holeOpenCounter;
	
	private TouchHandler _holeTouchHandler;
	
	public Hand() {}
	public Hand(BezierGroup handBezGroup, BezierGroup handBezGroupWithHole, double scl, Palette pal, Invoker onTipPress, Invoker onAnimalAnim) {
		if (getClass() == Hand.class) {
			initializeHand(handBezGroup, handBezGroupWithHole, scl, pal, onTipPress, onAnimalAnim);
		}
	}
	protected void initializeHand(BezierGroup handBezGroup, BezierGroup handBezGroupWithHole, double scl, Palette pal, Invoker onTipPress, Invoker onAnimalAnim) {
		super.initializeSprite();
					
		_onAnimalAnim = onAnimalAnim;
		
		// Both outlines are scaled before blending, so every blend step mixes shapes of the same
		// size.
		handBezGroup.scalePoints(scl);
		handBezGroupWithHole.scalePoints(scl);
		_controlBezGroup = new BezierGroupBlended(handBezGroup, handBezGroupWithHole);
		_controlBezGroup.setProg(0);
		
		_model = new HandModel(_controlBezGroup, this, scl, onTipPress);
				
		_render = new HandRender(_model, pal);
		// The model needs the wrist form, which exists only after the render is built.
		_model.setWristForm(_render.getWristForm());
		addChild(_render);
		
	}
	
	public Sprite getHoleContentClip() {
		return _hole.contentShell; 
	}
	public void setHoleScale(double rawScl) {
	
		// easeOut then scurve reshape the raw 0–1 value. The check below skips redundant updates;
		// as _currHoleScale starts at 0, a first call that eases to 0 changes nothing.
		double scl = Curves.scurve(Curves.easeOut(rawScl));
		
		if (_currHoleScale != scl) {
			_currHoleScale = scl;
			_hole.setScale(scl);
			_render.onHoleGrow(scl);	
			// The blend progress is set first, then the model and render are told the Bezier group
			// changed.
			_controlBezGroup.setProg(scl);
			_model.onBezierUpdate();
			_render.onBezierGroupUpdate();
		}		
	}
		
	public boolean hitTestHole(double tx, double ty, boolean shapeFlag) {
		// A touch counts when, in local coordinates, it lies within 20 units of the hole center.
		return Point2d.getMag(Point2d.subtract(globalToLocal(Point2d.getTempPoint(tx, ty)), getHolePos())) < 20;
	}
	
	public void beginHoleTouch(TouchTracker touchVec) {		
		// Only a touch that starts while the hole is not opening restarts the pause counter and
		// plays the sound; later touches are ignored.
		if (!_holeIsOpening) {			
			_holePauseCounter.reset();
			_holeIsOpening = true;
			Globals.fireSound("hole.open");			
		}
	}
	public void endHoleTouch(TouchTracker touch) {
		
	}
				
	public void step() {
		_model.step();
	}
	
	public void setIntro(double frac) {
		_render.setStitchesFade(frac);
		_model.setIntro(frac);
	}
	
	@Override
	public boolean hitTestPoint(double tx, double ty) { return hitTestPoint(tx, ty, false); }
	@Override
	public boolean hitTestPoint(double tx, double ty, boolean shapeFlag) {		
		// The hand is hit only where the model is hit and, when a hole exists, the point is
		// outside it.
		return _model.hitTestPoint(tx, ty, shapeFlag) && (_hole == null || !_hole.hitTestPoint(tx, ty, shapeFlag));		
	}
	
	private CGPoint getHolePos() {		
		// Hole coordinates are relative to the palm, so they are rotated by the palm angle and
		// added to the palm position.
		return Point2d.add(_model.getPalmPosition(), Point2d.rotate(_holeCoords, _model.getPalmRote()));
	}
	
	public boolean holeIsOpen() { return false; }
	
	public void updateRender() {
		_render.update();
	}
	
	public PointAnglePair getFingerSpinePositionAndAngle(int fingerIndex, double fingerSpineFrac) {
		PointAnglePair rtnVal = _model.getFingerSpinePositionAndAngle(fingerIndex, fingerSpineFrac);		
		// Model positions are relative to this sprite, so its x and y are added.
		rtnVal.pt = Point2d.match(rtnVal.pt, Point2d.getTempPoint(rtnVal.pt.x + getX(), rtnVal.pt.y + getY()));
		return rtnVal;
	}
	
	public PointAnglePair getFingerSkinPositionAndAngle(int fingerIndex, double skinFrac) {
		PointAnglePair rtnVal = _model.getFingerSkinPositionAndAngle(fingerIndex, skinFrac);
		rtnVal.pt = Point2d.match(rtnVal.pt, Point2d.getTempPoint(rtnVal.pt.x + getX(), rtnVal.pt.y + getY()));
		return rtnVal;
	}
	
	public void dragFingerTo(int fingerIndex, CGPoint dragPos) {
		
		PointAnglePair pos = _model.getFingerSpinePositionAndAngle(fingerIndex, 1);
		// Moves the target only a quarter of the way from the current tip toward the request.
		// Example: tip (100, 0), request (200, 0) give (125, 0).
		CGPoint finalDragPos = Point2d.add(Point2d.scale(pos.pt, 0.75), Point2d.scale(dragPos, 0.25));		
		
		_model.dragFingerTo(fingerIndex, finalDragPos);
	}
	public void initFingerDrag(int fingerIndex, CGPoint dragPos) {
		
		PointAnglePair pos = _model.getFingerSpinePositionAndAngle(fingerIndex, 1);
		CGPoint finalDragPos = Point2d.add(Point2d.scale(pos.pt, 0.75), Point2d.scale(dragPos, 0.25));		
				
		_model.initFingerDrag(fingerIndex, finalDragPos);
	}
	public void endFingerDrag(int fingerIndex) {
		_model.endFingerDrag(fingerIndex);
	}
	
	public void setHeadGrowth(int indx, double prog) {
		_model.setHeadGrowth(indx, prog);
	}
	
	public void drawWrist(boolean boo) {
		_render.drawWrist(boo);		
	}
	
	/**
	 * Forwards the head and whether a touch started it, then clears the callback's arguments.
	 */
	public void onAnimalAnim(AnimalHead obj, boolean fromTouch) {
		_onAnimalAnim.addObj(obj);
		_onAnimalAnim.addBool(fromTouch);
		_onAnimalAnim.invokeAndClear();
	}
	
	public void setTouchActive(boolean boo) {
		_model.setTouchActive(boo);
	}
	
}
