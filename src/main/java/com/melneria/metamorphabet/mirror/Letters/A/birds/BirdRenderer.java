/*
 * Holds one BirdRender per bird model from a BirdManager and keeps them in model order, so a
 * render's index is its model's index. updateRender scales the layer each frame and shows and
 * poses released birds, hiding the rest. While touch is active, stepTouches hit-tests each current
 * touch against the birds' projected anchors and passes the index of the bird hit to the touch
 * callback. The layer's graphics can also draw and clear a debug trace of a flight path.
 */
package com.melneria.metamorphabet.mirror.Letters.A.birds;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchManager;
import com.melneria.metamorphabet.mirror.util.touch.TouchVector;

//    renders the flock of birds and reports touches on them
public class BirdRenderer extends Sprite {

	private BirdManager _birdManager;
	private int _numBirds;
	private boolean _touchActive;
	private static boolean TRACE_BIRD_PATHS;
	private CustomArray<BirdRender> _birdRenders;
	private Invoker _onTouch;
	/**
	 * The hit radius (75) is measured in this sprite's local units, before the layer's scale is
	 * applied.
	 */
	private double _hitRad;

	public BirdRenderer() {
	}

	public BirdRenderer(BirdManager birdManagr, Invoker touchCallback, Palette palette) {
		// Only an exact BirdRenderer initializes here; a subclass must call initializeBirdRenderer
		// itself.
		if (getClass() == BirdRenderer.class) {
			initializeBirdRenderer(birdManagr, touchCallback, palette);
		}
	}

	protected void initializeBirdRenderer(BirdManager birdManagr, Invoker touchCallback, Palette palette) {
		TRACE_BIRD_PATHS = false;
		_hitRad = 75;
		super.initializeSprite();
		_birdManager = birdManagr;
		_numBirds = _birdManager.numBirds;
		_birdRenders = new CustomArray < BirdRender > ();
		CustomArray < BirdModel > models = _birdManager.getBirdModels();
		int modelCount = models.getLength();
		// One render is made per model, in model order, and each starts hidden until updateRender
		// sees its model released.
		for (int i = 0; i < modelCount; i++) {
			final BirdModel model = models.get(i);
			BirdRender newRender = new BirdRender(model.birdIndex);
			newRender.setPalette(palette);
			addChild(newRender);
			_birdRenders.push(newRender);
			newRender.setVisible(false);
		}
		_onTouch = touchCallback;
	}

	public void setTouchActive(boolean boo) {
		_touchActive = boo;
	}


	/**
	 * For each touch that hits a bird, the callback is invoked once with that bird's index as an
	 * integer argument; nothing happens while touch is inactive.
	 */
	public void stepTouches() {
		if (_touchActive) {
			CustomArray < TouchVector > allTouches = TouchManager.getTouches();
			int touchCount = allTouches.getLength();
			for (int i = 0; i < touchCount; i++) {
				final TouchVector touch = allTouches.get(i);
				CGPoint localCoords = globalToLocal(touch.toPoint());
				int touchIndx = localHitTestPoint(localCoords);
				if (touchIndx != -1) {
					_onTouch.addInt(touchIndx);
					_onTouch.invokeAndClear();
				}
			}
		}
	}

	/**
	 * Returns the index of the first bird within _hitRad of the given local point, so earlier
	 * birds win where birds overlap; returns -1 when none is hit.
	 */
	public int localHitTestPoint(CGPoint touchCoords) {
		int indexOf;
		double tx = touchCoords.x;
		double ty = touchCoords.y;
		int renderCount = _birdRenders.getLength();
		for (int i = 0; i < renderCount; i++) {
			final BirdRender render = _birdRenders.get(i);
			CGPoint absCoords = render.getScreenCoords();
			if (Globals.pyt(tx - absCoords.x, ty - absCoords.y) < _hitRad) {
				indexOf = _birdRenders.indexOf(render);
				return indexOf;
			}
		}
		indexOf = -1;
		return indexOf;
	}

	@Override
	public boolean hitTestPoint(double ix, double iy) {
		return hitTestPoint(ix, iy, false);
	}
	@Override
	public boolean hitTestPoint(double ix, double iy, boolean shapeFlag) {
		boolean hit;
		// Works like localHitTestPoint but starts from global coordinates and only reports whether
		// any bird is hit.
		CGPoint localCoords = globalToLocal(Point2d.getTempPoint(ix, iy));
		double tx = localCoords.x;
		double ty = localCoords.y;
		int renderCount = _birdRenders.getLength();
		for (int i = 0; i < renderCount; i++) {
			final BirdRender render = _birdRenders.get(i);
			CGPoint absCoords = render.getScreenCoords();
			if (Globals.pyt(tx - absCoords.x, ty - absCoords.y) < _hitRad) {
				hit = true;
				return hit;
			}
		}
		hit = false;
		return hit;
	}



	public void clearPathTrace() {
		graphics.clear();
	}


	/**
	 * Draws a 1-pixel white polyline through 101 samples of the path at fractions 0, .01, …, 1
	 * into this layer's graphics; clearPathTrace removes it.
	 */
	public void traceFlightPath(
			BezierPath path
	) {
		Graphics g = graphics;
		g.lineStyle(1, 0xFFFFFF);
		CGPoint initPos = path.getPointAtFrac(0);
		g.moveTo(initPos.x, initPos.y);
		for (int n = 0; n < 100; n++) {
			double frac = (n + 1) / 100.0;
			CGPoint pos = path.getPointAtFrac(frac);
			g.lineTo(pos.x, pos.y);
		}
	}



	/**
	 * Models and renders are indexed by the same n, so _numBirds must not exceed the number of
	 * models.
	 */
	public void updateRender(
			double scl
	) {
		setScaleX(scl);
		setScaleY(scl);
		CustomArray < BirdModel > models = _birdManager.getBirdModels();
		for (int n = 0; n < _numBirds; n++) {
			BirdModel model = models.get(n);
			BirdRender render = _birdRenders.get(n);
			if (model.isReleased()) {
				render.setVisible(true);
				render.setPos(model.getPos(), model.getProg(), model.isLanded, model.takeOffRote, model.landingRote);
			} else {
				render.setVisible(false);
			}
		}
	}
}
