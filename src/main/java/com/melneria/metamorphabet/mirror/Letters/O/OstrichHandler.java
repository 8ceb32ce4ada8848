/*
 * Places an ostrich scene around the orange-rolling behaviour inherited from `OrangeRollHandler`.
 * Initialization builds an `OstrichModel` that shares the inherited `_rollModel`, then adds the
 * ostrich renderer's depth, background and foreground parts to the content clip. It also anchors
 * the orange, its shadow and the drag point to one sliding point. Each frame, `stepOstrichHandler`
 * advances the ball physics with distance-scaled volumes, then the ostrich model and renderer,
 * then a scroller that follows the ball's x. `customRender` shifts the sliding point by the
 * scroller position so the whole scene pans. `getCollisionPoints` feeds the ostrich's head and
 * body into the roll model's collision loop.
 */
package com.melneria.metamorphabet.mirror.Letters.O;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.O.ostrich.OstrichCollisionPoint;
import com.melneria.metamorphabet.mirror.Letters.O.ostrich.OstrichModel;
import com.melneria.metamorphabet.mirror.Letters.O.ostrich.OstrichRender3d;
import com.melneria.metamorphabet.mirror.Letters.O.ostrich.renderParts.OstrichHead3d;
import com.melneria.metamorphabet.mirror.Letters.O.ostrich.renderParts.OstrichLeg3dSimple;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.touch.CoordTranslator3DRoteZPlane;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.BezierDisplayData;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeFloorSpecklesSlideXY;
import com.melneria.metamorphabet.mirror.shared.util.OneDeeTracker;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class OstrichHandler extends OrangeRollHandler {

	final double OSTRICH_SCL = 3;// global scale
	final double OSTRICH_FORM_SCL = 0.75;
	private OstrichRender3d _ostrichRender;
	OstrichModel _ostrichModel;
	private CoordTranslator3DRoteZPlane _touchTranslator;
	private static final double _scrollOffsetX = 100;
	OneDeeTracker scroller;
	ThreeDeeFloorSpecklesSlideXY floorSpeckles;
	private Point3d cameraPos;
	DepthContainer _contentClip;
	int counter;
	ThreeDeePoint _aPt;
	Shape traceClip;
	ThreeDeePoint scrollTracePoint;
	ThreeDeePoint trackingSlidePoint;
	public OstrichHandler() {}
	public OstrichHandler(ThreeDeePoint aPt,DepthContainer contentClip,Orange orange,CGPoint initPt,double orangeRad,Palette ostrichPal,int shadowColr,BezierDisplayData letterFormData,double thickness) {
		if (getClass() == OstrichHandler.class) {
			initializeOstrichHandler(aPt,contentClip,orange,initPt,orangeRad,ostrichPal,shadowColr,letterFormData,thickness);
		}
	}
	protected void initializeOstrichHandler(ThreeDeePoint aPt,DepthContainer contentClip,Orange orange,CGPoint initPt,double orangeRad,Palette ostrichPal,int shadowColr,BezierDisplayData letterFormData,double thickness) {
		// The zeros go to the parent's unused slots; the roll model and orange come from this
		// setup.
		super.initializeOrangeRollHandler(aPt,orange,0,contentClip,initPt,orangeRad,0,shadowColr);
		if (Globals.isPhoneOrPod) {
			// On phones the drag target is shifted 60 units in y, applied inside `dragToPos`.
			_rollModel.setDragOffsetY(60);
		}
		_aPt = aPt;
		counter = 0;
		cameraPos = Point3d.match(cameraPos,Point3d.getTempPoint());
		_contentClip = contentClip;
		// The orange, its shadow and the drag anchor all hang from `trackingSlidePoint`, so moving
		// that one point in `customRender` scrolls them together with the ostrich.
		trackingSlidePoint = new ThreeDeePoint(_aPt);
		_orange.anchorPoint.setAnchor(trackingSlidePoint);
		_orangeShadow.anchorPoint.setAnchor(trackingSlidePoint);
		_dragAnchor.setAnchor(trackingSlidePoint);
		double bodyScl = 0.70;
		// The body radius is half the letter's width, scaled by 0.7.
		double centerRad = (letterFormData.bezierGroup.getBounds().getWidth() / 2) * bodyScl;
		double bodyZOffset = 60 * bodyScl;
		// The letter shape is shifted before the renderer is built from it.
		letterFormData.shift(0,200);
		double initOstrichX = -600;
		_touchTranslator = new CoordTranslator3DRoteZPlane(trackingSlidePoint);
		// The ostrich starts at 3 × -600 = -1800 in model x, and it reads ball state directly from
		// the shared `_rollModel`.
		_ostrichModel = new OstrichModel(OSTRICH_SCL,OSTRICH_FORM_SCL,centerRad,bodyZOffset,OSTRICH_SCL * initOstrichX,_rollModel);
		_ostrichRender = new OstrichRender3d(trackingSlidePoint,_ostrichModel,letterFormData,bodyScl,thickness,_touchTranslator);
		_ostrichRender.setPalette(ostrichPal,shadowColr);
		_ostrichModel.configTouch(_touchTranslator,_ostrichRender.getBody(),_ostrichRender.getHead());
		CustomArray<OstrichHead3d> depthParts = _ostrichRender.getDepthParts();
		int depthPartCount = depthParts.getLength();
		DisplayObject depthPart;
		for (int i = 0;i < depthPartCount;i++) {
			depthPart = (DisplayObject)depthParts.get(i);
			contentClip.addPart(depthPart);
		}
		CustomArray<DisplayObject> bgParts = _ostrichRender.getBgParts();
		int bgPartCount = bgParts.getLength();
		for (int i = 0;i < bgPartCount;i++) {
			DisplayObject bgPart = bgParts.get(i);
			contentClip.addBgClip(bgPart);
		}
		CustomArray<OstrichLeg3dSimple> fgParts = _ostrichRender.getFgParts();
		int fgPartCount = fgParts.getLength();
		for (int i = 0;i < fgPartCount;i++) {
			DisplayObject fgPart = (DisplayObject)fgParts.get(i);
			contentClip.addFgClip(fgPart);
		}
		floorSpeckles = new ThreeDeeFloorSpecklesSlideXY(trackingSlidePoint,6,800,shadowColr);
		// The speckles go into the background at index 0.
		contentClip.addBgClip(floorSpeckles,0);
		scroller = new OneDeeTracker(400);
		scrollTracePoint = new ThreeDeePoint(aPt);
		traceClip = new Shape();
		contentClip.addFgClip(traceClip);
	}
	@Override protected boolean hitTestOrange(double tx,double ty) {
		return hitTestOrange(tx,ty,false);
	}
	@Override protected boolean hitTestOrange(double tx,double ty,boolean shapeFlag) {
		CGPoint localCoords = _contentClip.globalToLocal(Point2d.getTempPoint(tx,ty));
		// A touch counts within twice the orange's radius scaled by its depth, a larger target
		// than the drawn ball.
		return Point2d.distanceBetween(localCoords,_orange.anchorPoint.vPoint()) < _orange.anchorPoint.depth * _orange.getHRad() * 2;
	}
	public void setVel(CGPoint initVel) {
		_rollModel.setVel(initVel);
	}
	@Override public void setTouchActive(boolean boo) {
		super.setTouchActive(boo);
		_ostrichModel.setTouchActive(boo);
		_ostrichRender.setTailTouchActive(boo);
	}
	@Override public void setViz(boolean boo) {
		super.setViz(boo);
		_contentClip.setVisible(boo);
	}
	@Override protected double getGrav() {
		// Negative gravity matches the roll model's y-up floor test.
		return 0.5 * -1;
	}
	public void followBall() {
		_ostrichModel.followBall();
	}
	public void stepOstrichHandler(ThreeDeeTransform trans) {
		// Volume falls with the ball's distance from the scroller. Within 600 it is 1, at 900 it
		// is 0.15 + 0.5 × 0.85 = 0.575, and from 1200 on it is 0.15; rolling sounds get half of
		// it.
		double orangeOffscreenFactor = 0.15 + (1 - Globals.zeroToOne((Math.abs(_rollModel.getPos().x - scroller.getPos()) - 600) / 600)) * 0.85;
		super.step(trans,orangeOffscreenFactor / 2,orangeOffscreenFactor);
		_touchTranslator.updateTransform(trans);
		counter++;
		// The ostrich model is switched on once, on the 150th step.
		if (counter == 150) {
			_ostrichModel.setActive(true);
		}
		boolean isStep = _ostrichModel.step();
		_ostrichRender.step();
		// While the ball is dragged, the second argument is false.
		scroller.step(_rollModel.getPos().x,!_rollModel.isDragging());
		// Touch translation is seeded with the ball's x after the scroller has moved.
		_touchTranslator.setSeedX(_rollModel.getPos().x);
		if (isStep) {
			// Footstep volume is 1 within 600 of the scroller, falls to 0 at 1200, and silent
			// steps are skipped.
			double offscreenFactor = 1 - Globals.zeroToOne((Math.abs(_ostrichModel.getBodyCenter().x - scroller.getPos()) - 600) / 600);
			if (offscreenFactor > 0) {
				Globals.fireSoundWithVol("ostrich.step",offscreenFactor);
			}
		}
	}
	@Override protected CustomArray<OstrichCollisionPoint> getCollisionPoints() {
		// A fresh array is built each call. The head point is computed against the ball's current
		// position, so it must be called after the ball has moved.
		return new CustomArray<OstrichCollisionPoint>(new OstrichCollisionPoint[] {_ostrichModel.getHeadCollisionPointAndVelWithBall(_rollModel.getPos()),_ostrichModel.getBodyCollisionPoint()});
	}
	@Override public void customRender(ThreeDeeTransform trans) {
		// The scene slides opposite the scroller, offset by 100, so the tracked ball stays near
		// the view.
		trackingSlidePoint.x = -scroller.getPos() + _scrollOffsetX;
		trackingSlidePoint.customLocate(trans);
		super.customRender(trans);
		_ostrichRender.customLocate(trans);
		_ostrichRender.customRender(trans,_ostrichRender.anchorPoint);
		_contentClip.updateDepths();
		// The camera offset is the slide point's projected shift from the base anchor, lowered by
		// 200 in y.
		cameraPos.x = trackingSlidePoint.px - _aPt.px;
		cameraPos.y = trackingSlidePoint.py - _aPt.py - 200;
		floorSpeckles.step(cameraPos);
		floorSpeckles.updateRender(trans);
		// Speckles fade in with scroll speed, from clear at 0 to full at 5, eased.
		floorSpeckles.alpha = Curves.easeOut(Globals.zeroToOne(scroller.getVel() / 5));
	}
	@Override public double getShadowRad() {
		double d = _orange.getHRad() * 2 / 3;
		// Before the first bounce, the shadow shrinks with height. E.g. altitude 300 gives half
		// size and 600 or more gives none; after any bounce it stays at two thirds of `getHRad`.
		return d * (_rollModel.didBounceOnce ? 1 : Globals.zeroToOne(1 - _rollModel.getAltitude() / 600));
	}
	private void traceNearestPoint(ThreeDeeTransform trans) {
		OstrichCollisionPoint nearestPtData = _ostrichModel.getHeadCollisionPointAndVelWithBall(_rollModel.getPos());
		// The head point's model y becomes the 3D z, placing it in the ostrich's vertical plane.
		ThreeDeePoint nearPt = new ThreeDeePoint(_ostrichRender.anchorPoint,nearestPtData.pos.x,0,nearestPtData.pos.y);
		nearPt.customLocate(trans);
		traceClip.graphics.clear();
		traceClip.graphics.beginFill(0xFFFF00);
		traceClip.graphics.drawCircle(nearPt.vx,nearPt.vy,5);
	}
	public double getDistFromBall() {
		// Positive when the ostrich body is to the right of the ball in model x.
		return _ostrichModel.getBodyCenter().x - _rollModel.getPos().x;
	}
	public void allowPoke() {
		_ostrichModel.allowPoke();
	}
	
}
