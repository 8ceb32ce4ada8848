/*
 * Builds one jellyfish from a JellyfishModel and its JellyfishRender, and turns touches on the
 * head into a drag target for the model. Each frame, step works out a guide point first: a fixed
 * point on a circle, carried by the caller's guide transform. While a drag counter is above zero,
 * that point is blended toward the touch position mapped into model space, and the result goes to
 * model.step. updateRender then places and tints the render and caches its depth.
 */
package com.melneria.metamorphabet.mirror.Letters.J.jellyfish;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class JellyFishHandler {

	private JellyfishModel model;
	private JellyfishRender render;

	private Point3d guidePoint;
	private ProgCounter dragCounter;
	private TouchHandler _touchHandler;
	private boolean isDragTouch;
	private CGPoint touchCoords;
	public double depth;

	public JellyFishHandler() {
	}

	public JellyFishHandler(double ix, double iy, double iz, double initVelZ, double facingZ, double facingY, double initOscVal, BezierGroup headShapeGroup, Palette headPalette, int tailColr, int bgColr, ThreeDeePoint trackOffsetPoint, double guideRad) {
		// Initialization runs only for this exact class, so a subclass must call
		// initializeJellyFishHandler itself or model, render and the touch handler stay null.
		if (this.getClass() == JellyFishHandler.class) {
			initializeJellyFishHandler(ix, iy, iz, initVelZ, facingZ, facingY, initOscVal, headShapeGroup, headPalette, tailColr, bgColr, trackOffsetPoint, guideRad);
		}
	}
	protected void initializeJellyFishHandler(double ix, double iy, double iz, double initVelZ, double facingZ, double facingY, double initOscVal, BezierGroup headShapeGroup, Palette headPalette, int tailColr, int bgColr, ThreeDeePoint trackOffsetPoint, double guideRad) {
		model = new JellyfishModel(ix, iy, iz, facingZ, facingY, headShapeGroup);
		model.setDriftVel(0, 0, initVelZ);
		// (random - 0.5) * 2π * 0.1 gives a spin magnitude in [-0.1π, 0.1π); the two spin angles
		// fall in [0, π).
		double driftMag = ((Math.random() - 0.5) * 2.0 * Math.PI) * 0.1;
		model.setDriftSpin(Math.random() * Math.PI, Math.random() * Math.PI, driftMag);
		render = new JellyfishRender(trackOffsetPoint, model, headPalette, tailColr, bgColr);

		// The guide point lies on a circle of radius guideRad in the y-z plane; for example,
		// initOscVal 0.25 gives angle π/2 and the point (0, ~0, guideRad).
		double guidePointAng = Math.PI * initOscVal * 2.0;
		guidePoint = Point3d.match(guidePoint, Point3d.getTempPoint(0, (Math.cos(guidePointAng) * guideRad), (Math.sin(guidePointAng) * guideRad)));
		// The touch and release callbacks are named by strings, so renaming onHeadTouch or
		// onHeadRelease must be matched here.
		_touchHandler = new TouchHandler(render.head, TouchInterface.fromDispObj(render.head), new Invoker(this, "onHeadTouch", false, 1), new Invoker(this, "onHeadRelease", false, 1));
		dragCounter = new ProgCounter(10);
	}

	private void onHeadTouch(TouchTracker touch) {
		CGPoint globalCoords = touch.getGlobalCoords();
		isDragTouch = false;
		// A touch that misses the head's shape leaves isDragTouch false, so it can never drive a
		// drag.
		if (render.hitTestPoint(globalCoords.x, globalCoords.y, true)) {
			if (!model.isActive()) {
				model.setActive(true);
			}
			model.setTouch(touch);
			isDragTouch = true;
		}
	}
	private void onHeadRelease(TouchTracker touch) {
		model.releaseTouch(touch);
	}
	public DisplayObject getRender() {
		return render;
	}
	public double getOscVal() {
		return model.getOscVal();
	}
	public boolean isActive() {
		return model.isActive();
	}

	public void step(ThreeDeeTransform currTransform, ThreeDeeTransform guideTransform, Point3d guideCenter, double addOsc) {
		
		Point3d transGuidePoint = Point3d.add(guideCenter, guideTransform.getValuesFromPoint(guidePoint));
		// A drag needs a touch that began on the head, a handler that is still engaged, and an
		// emerge fraction above 0.5.
		boolean isDraggingTouch = (isDragTouch && _touchHandler.isEngaged() && model.getEmergeFrac() > 0.5) ? true : false;
		// The counter grows by 0.75 only once the model has fully emerged and otherwise falls by
		// 0.1, so the pull toward the finger fades out gradually after release.
		dragCounter.step((isDraggingTouch && model.getEmergeFrac() == 1) ? 0.75 : -0.1);
		
		if (isDraggingTouch) {
			// touchCoords is written only while dragging and keeps its last value, so while the
			// counter decays the guide is still blended toward where the finger last was.
			touchCoords = Point2d.match(touchCoords, _touchHandler.getCoords());
		}
		if (dragCounter.getProg() > 0) {
			
			// The shared scratch transform is set to the inverse of currTransform, which maps
			// screen touch coordinates back into model space; screen y becomes -z and the render's
			// anchor y is used as depth.
			Globals.tempThreeDeeTransform.matchTransform(currTransform);
			Globals.tempThreeDeeTransform.reverse();
			Point3d transTouchCoords = Globals.tempThreeDeeTransform.getValuesAsPoint(touchCoords.x, render.getAY(), -touchCoords.y);
			transGuidePoint = Point3d.blend(transGuidePoint, transTouchCoords, Curves.scurve(dragCounter.getProg()));
		}
		model.step(transGuidePoint, addOsc, dragCounter.getProg());
	}
	public void updateRender(ThreeDeeTransform currTransform, double anchorPy, int fadeColr) {
		final double tintRange = 250.0;
		render.updatePos();
		render.customLocate(currTransform);
		render.updateRender(currTransform);
		// This simplifies to clamp((y - anchorPy + 250) / 250); for example, y equal to anchorPy
		// gives 1 (tint 0.5), y = anchorPy - 125 gives 0.5 (tint 0.25), and anything at or below
		// anchorPy - 250 gives no tint.
		double tintVal = Math.max(0, Math.min(1, (2.0 * (render.getTrackPos().y - anchorPy + tintRange) / (2.0 * tintRange))));
		render.setTint(fadeColr, 0.5 * tintVal);
		depth = render.head.getDepth();
	}
	public void setTouchActive(boolean boo) {
		_touchHandler.setActive(boo);
	}
	public CGPoint getHeadVizPoint() {
		return render.head.anchorPoint.vPoint();
	}
	public double getHeadVizRad() {
		// The touchable radius shrinks and grows with the head anchor's depth factor.
		return 150.0 * render.head.anchorPoint.depth;
	}

}
