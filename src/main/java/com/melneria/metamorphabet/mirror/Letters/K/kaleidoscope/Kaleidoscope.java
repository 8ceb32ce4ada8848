/*
 * Draws a spinning kaleidoscope. Loose elements drift in three layers inside one rotating
 * triangle, and that triangle's contents are repainted into a set of mirrored triangle tiles,
 * clipped by a circular mask and ringed by a coloured rim. The constructor builds the layers,
 * tiles and elements. After that, config must draw the rim, background and mask, and
 * addTouchResponses turns on dragging. Each frame, step advances the rotation and the layer
 * motion, then updateRender clips the elements to the rotated triangle and paints them into every
 * tile. Both passes read the shared rotation _gravRote.
 */
package com.melneria.metamorphabet.mirror.Letters.K.kaleidoscope;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.MaskBridge;
import com.melneria.metamorphabet.custom.Matrix2d;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class Kaleidoscope extends Sprite {

	public final static boolean MODEL_MODE = false;
  public final static boolean VECTOR_PRUNE_METHOD = true;

  private TouchHandler _touchHandler;
	/**
	 * Number of tick sounds per full turn, so a tick fires at every 2π/10 ≈ 0.63 rad boundary of
	 * _gravRote.
	 */
	private final int NUM_TICKS = 10;

	Shape _bgShape;
	private Shape _rimShape;
	CustomArray<KaleidoTile> _tiles;
	CustomArray<KaleidoTile> _prunePanes;
	CustomArray<KaleidoLayer> _layers;
  Sprite _spinFrame;
  Shape _mask;
	double _viewRad, _rimRad, _tileRad, _modelRad, _modelOffset;

	private int _currTickVal;
	boolean _isDragging;
	TouchTracker _dragTouch;
	double _initTouchAngOffset;
	/**
	 * _gravRote is the cell rotation in radians. step folds device spin into it first, wrapping it
	 * back into [-π, π].
	 */
	double _gravRote, _spinVel, _maxSpinVel;
	private boolean _allVisible;

	KaleidoTile lastTile;

	public Kaleidoscope() {
	}
	
	public Kaleidoscope(Palette elementPalette) {
		super();
		// Subclasses skip this and call initializeKaleidoscope themselves once their own
		// construction is done.
		if (getClass() == Kaleidoscope.class) {
			initializeKaleidoscope(elementPalette);
		}
	}

	protected void initializeKaleidoscope(Palette elementPalette) {
		boolean LAYER_4 = false;
		boolean LAYER_3 = true;
		
		super.initializeSprite();

		_gravRote = 0;

		// With a tile radius of 120, the model radius is 180 and the offset is -90, so the source
		// triangle is centred at (0, -90).
		_tileRad = 120;
		_modelRad = _tileRad * 1.5;
		_modelOffset = -_tileRad * 0.75;

		_spinVel = 0;
		_maxSpinVel = 0.2;

		_rimShape = new Shape();
		addChild(_rimShape);

		_bgShape = new Shape();
		addChild(_bgShape);

		_spinFrame = new Sprite();
		addChild(_spinFrame);

		_mask = new Shape();
		addChild(_mask);

		// Tiles are added to _spinFrame, so they are clipped by the view circle that config draws
		// into _mask.
		MaskBridge.setTextureMask(_spinFrame, _mask);

		// Layer indices 0 to 2 here match the layerIndx values passed to makeElementBatch below.
		_layers = new CustomArray<KaleidoLayer>(new KaleidoLayer[] {new KaleidoLayer(0.8, 0.5), new KaleidoLayer(0.93, 0.75), new KaleidoLayer(0.97, 1)});

		_tiles = new CustomArray<KaleidoTile>();
		_prunePanes = new CustomArray<KaleidoTile>();

    IntArray srcArr;

    // Each address is a sequence of edge reflections starting from the base triangle. The empty
    // address is the base tile itself.
    srcArr = new IntArray(); addTile(srcArr);
    srcArr = new IntArray(0); addTile(srcArr);
    srcArr = new IntArray(0, 1); addTile(srcArr);
    srcArr = new IntArray(0, 2); addTile(srcArr);
    srcArr = new IntArray(0, 2, 2); addTile(srcArr);
    srcArr = new IntArray(1); addTile(srcArr);
    srcArr = new IntArray(1, 1); addTile(srcArr);
    srcArr = new IntArray(1, 2); addTile(srcArr);
    srcArr = new IntArray(1, 2, 2); addTile(srcArr);
    srcArr = new IntArray(2); addTile(srcArr);
    srcArr = new IntArray(2, 1); addTile(srcArr);
    srcArr = new IntArray(2, 2); addTile(srcArr);
    srcArr = new IntArray(2, 2, 2); addTile(srcArr);

    // 3 tile level
    if (LAYER_3) {
      // These tiles also go into _prunePanes, so updateRender paints into them only the elements
      // that pass inGreatCircleBounds.
      srcArr = new IntArray(0, 1, 2); addTile(srcArr, true);
      srcArr = new IntArray(0, 2, 1); addTile(srcArr, true);
      srcArr = new IntArray(0, 2, 1, 1); addTile(srcArr, true);
      srcArr = new IntArray(1, 1, 2); addTile(srcArr, true);
      srcArr = new IntArray(1, 2, 1); addTile(srcArr, true);
      srcArr = new IntArray(1, 2, 1, 1); addTile(srcArr, true);
      srcArr = new IntArray(2, 1, 2); addTile(srcArr, true);
      srcArr = new IntArray(2, 2, 1); addTile(srcArr, true);
      srcArr = new IntArray(2, 2, 1, 1); addTile(srcArr, true);
    }

    // 4 tile level
    if (LAYER_4) {
      srcArr = new IntArray(0, 2, 2, 1); addTile(srcArr);
      srcArr = new IntArray(2, 1, 2, 1); addTile(srcArr);
      srcArr = new IntArray(1, 2, 1, 2); addTile(srcArr);

      srcArr = new IntArray(0, 1, 2, 1); addTile(srcArr);
      srcArr = new IntArray(0, 2, 1, 2); addTile(srcArr);
      srcArr = new IntArray(0, 1, 1, 2); addTile(srcArr);
      srcArr = new IntArray(0, 1, 1, 2, 1); addTile(srcArr);
      srcArr = new IntArray(0, 1, 1, 2, 2); addTile(srcArr);
      srcArr = new IntArray(2, 2, 1, 2); addTile(srcArr);
      srcArr = new IntArray(2, 1, 1, 2); addTile(srcArr);
      srcArr = new IntArray(2, 1, 1, 2, 1); addTile(srcArr);
      srcArr = new IntArray(2, 1, 1, 2, 2); addTile(srcArr);
      srcArr = new IntArray(1, 1, 2, 1); addTile(srcArr);
      srcArr = new IntArray(1, 1, 1, 2); addTile(srcArr);
      srcArr = new IntArray(1, 1, 1, 2, 1); addTile(srcArr);
      srcArr = new IntArray(1, 1, 1, 2, 2); addTile(srcArr);
    }

		// Each name pairs with the colour at the same index in the scrambled palette, so every
		// palette must yield at least four colours.
		CustomArray<String> clutterA = new CustomArray<String>(new String[] {"bullseye", "curvestar", "spindle", "flower"});
		CustomArray<String> clutterB = new CustomArray<String>(new String[] {"octocross", "fatflower", "pentagon", "reel"});
		CustomArray<String> clutterC = new CustomArray<String>(new String[] {"bullseye", "curvestar", "spindle", "flower"});

		IntArray colrsA = scrambleColorArray(elementPalette.getPalette("clutter1").getAllColorsWithin(true));
		IntArray colrsB = scrambleColorArray(elementPalette.getPalette("clutter2").getAllColorsWithin(true));
		IntArray colrsC = scrambleColorArray(elementPalette.getPalette("clutter3").getAllColorsWithin(true));

    makeElementBatch(0, clutterA, colrsA, 20, 100);
    makeElementBatch(1, clutterB, colrsB, 30, 70);
    makeElementBatch(2, clutterC, colrsC, 15, 40);

    _currTickVal = 0;

    ThreeDeePoint aPt = new ThreeDeePoint(null, 0, 15000);
    aPt.perspex = 5000;
    aPt.locate();
	}
	
	/**
	 * Insertion shuffle: the nth colour goes in at a random index from 0 to n. For example, with
	 * three colours the third may land before, between or after the first two.
	 */
	private IntArray scrambleColorArray(IntArray srcArr) {
		IntArray rtnArr = new IntArray();
		int ll = srcArr.length;
		for (int n = 0; n < ll; n++) {
			int i = Globals.floor(Math.random() * (n + 1));
			int colr = srcArr.get(n);
			rtnArr.splice(i, 0, colr);
		}
		return rtnArr;
		}

	public void config(double viewRad, double rimRad, int rimColr, int bgColr) {
		// rim, background and mask
		_viewRad = viewRad;
		_rimRad = rimRad;

		Graphics g = _rimShape.graphics;

		g.clear();
		g.beginFill(rimColr);

		int numPts = 100;

    int n;
    double frac, ang;
		// The rim is one filled path: counter-clockwise around the outer rim radius, then back
		// clockwise around the view radius, which leaves a ring.
		g.moveTo(_rimRad, 0);
		for (n = 0; n < numPts; n++) {
			frac = (n + 1.0) / numPts;
			ang = Math.PI * frac * 2;
			g.lineTo(Math.cos(ang) * _rimRad, Math.sin(ang) * _rimRad);
			}
		for (n = 0; n < numPts; n++) {
			frac = 1.0 - (double) n / numPts;
			ang = Math.PI * frac * 2;
			g.lineTo(Math.cos(ang) * _viewRad, Math.sin(ang) * _viewRad);
			}
		g.lineTo(_viewRad, 0);


		g = _bgShape.graphics;

		g.clear();
		g.beginFill(bgColr);

		g.drawCircle(0, 0, _viewRad);

		g = _mask.graphics;

		g.clear();
		g.beginFill(0x000000);
		g.drawCircle(0, 0, _viewRad);

		}

	/**
	 * Elements start at random points in the square ±_tileRad around the origin, with zero
	 * velocity and zero rotation.
	 */
	private void makeElementBatch(int layerIndx, CustomArray<String> elementIDs, IntArray colrArr, double minRad, double maxRad) {
		int numElements;

		numElements = elementIDs.getLength();

		int n;
		for (n = 0; n < numElements; n++) {
			makeElement(layerIndx, minRad, maxRad, elementIDs.get(n), colrArr.get(n), 
				Point2d.getTempPoint(-_tileRad + Math.random() * _tileRad * 2, -_tileRad + Math.random() * _tileRad * 2),
				Point2d.getTempPoint(0, 0),
				0, 0, new SimpleElementRender());
				}

		}

	private void addTile(IntArray addressArray) {
    addTile(addressArray, false);
  }
	/**
	 * Walks the address to build the tile's mirror transform and offset. Each step turns the
	 * facing by step × 120°, reflects the orientation across that edge, and moves the centre one
	 * _tileRad. For (0), the advance angle is π + π/6, so the centre moves to (-103.9, -60).
	 */
	private void addTile(IntArray addressArray, boolean addToPrunePanes) {
		KaleidoTile tile = new KaleidoTile(_tileRad);
		double stepAng, stepDir;
		double advanceAng;
		double currFacing = Math.PI;

		CGPoint currPos = Point2d.getTempPoint();
		int flipDir = 1;
		Matrix2d orientationMatrix = new Matrix2d();
		// The starting flip makes the base tile mirror the source triangle once before any edge
		// reflections.
		orientationMatrix.scale(1, -1);

		int ll = addressArray.length;
		for (int n = 0; n < ll; n++) {
			stepDir = addressArray.get(n);
			stepAng = (Math.PI * 2) * stepDir / 3;
			currFacing += stepAng;
			advanceAng = currFacing + Math.PI / 6;
			// Rotate, mirror x, rotate back: this reflects the orientation along direction
			// advanceAng.
			orientationMatrix.rotate(-advanceAng);
			orientationMatrix.scale(-1, 1);
			orientationMatrix.rotate(advanceAng);
			// Adjacent mirrored triangles sit _tileRad apart because the inradius is half the
			// circumradius. flipDir alternates the direction of each step.
			currPos.x += Math.cos(advanceAng) * _tileRad * flipDir;
			currPos.y += Math.sin(advanceAng) * _tileRad * flipDir;
			flipDir *= -1;
			}

		orientationMatrix.translate(currPos.x, currPos.y);
		tile.setOrientation(orientationMatrix);

		// The tint amount grows with reflection depth. An address of 3 steps gives sqrt(0.3) ≈
		// 0.55, and the empty address gives 0.
		Globals.setObjectTint(tile, 0, Math.sqrt(ll / 10.0));

    _spinFrame.addChild(tile);
		_tiles.push(tile);
    lastTile = tile;
		if (addToPrunePanes) {
			_prunePanes.push(tile);
		}
		// Every call replaces _touchHandler, so the handler made by the last addTile is the one
		// addTouchResponses activates.
		_touchHandler = new TouchHandler(this, TouchInterface.fromDispObj(_bgShape), new Invoker(this, "onTouchBegin", false, 1), new Invoker(this, "onTouchEnd", false, 1));
		_touchHandler.setReserve(false);
		}

	/**
	 * Depends on addTile having run at least once, which the constructor ensures.
	 */
	public void addTouchResponses() {
		_touchHandler.activate();
	}

	private void onTouchBegin(TouchTracker touch) {
		_isDragging = true;
		_dragTouch = touch;
		// Stores an offset so the drag-derived rotation at the moment of touch equals the current
		// _gravRote, avoiding a jump.
		_initTouchAngOffset = -Point2d.getAngle(_dragTouch.getLocalCoords(this)) + _gravRote;
		}

	private void onTouchEnd(TouchTracker touch) {
		_isDragging = false;
		}

	/**
	 * hasLeftBounds starts false. updateRender sets visibleFlag only after the element has once
	 * been outside the triangle.
	 */
	private void makeElement(int layerIndx, double radA, double radB, String elementName, int colr, CGPoint pos, CGPoint vel, double rote, double roteVel, KaleidoElementRender elementRender) {
		KaleidoElement element = new KaleidoElement(radA, radB, _modelRad);
		element.setPos(pos.x, pos.y);
		element.setVel(vel.x, vel.y);
		element.setRote(rote);
		element.setRoteVel(roteVel);

		elementRender.setModel(element);

		elementRender.initForClipping();
		elementRender.setBitmapSource(elementName, colr);
		_layers.get(layerIndx).addElement(element, elementRender);

		elementRender.setParentLayer(_layers.get(layerIndx));

		elementRender.hasLeftBounds = false;

		}

	/**
	 * Advances the rotation and then the physics of each layer. Gravity direction follows the
	 * rotation, offset by gravOffset.
	 */
	public void step(double gravMagFactor, double gravOffset, double deviceSpinVel) {
		_gravRote += deviceSpinVel;
		if (_gravRote > Math.PI) {_gravRote -= Math.PI * 2;}
		if (_gravRote < -Math.PI) {_gravRote += Math.PI * 2;}

		double newAng, freshGravRote;
		if (_isDragging) {
			newAng = -Point2d.getAngle(_dragTouch.getLocalCoords(this));
			freshGravRote = -newAng + _initTouchAngOffset;
			// Eases spin velocity toward half the angle gap. From rest with a gap of 0.3, spinVel
			// becomes 0.15/5 = 0.03, and the result is then clamped to ±0.2.
			_spinVel = (_spinVel * 4 + Globals.getAngleDiff(freshGravRote, _gravRote) / 2) / 5;
			if (_spinVel > _maxSpinVel) {
				_spinVel = _maxSpinVel;
				}
			if (_spinVel < -_maxSpinVel) {
				_spinVel = -_maxSpinVel;
				}
			_gravRote += _spinVel;
			}
		else {
			// With no drag, spin decays by 1% per step.
			_spinVel *= 0.99;
			_gravRote += _spinVel;
			}

		// Splits a turn into NUM_TICKS bins. For example, 0.7 rad falls in bin 1. A sound fires
		// whenever the bin changes, including at the wrap across ±π.
		int newTickVal = Globals.floor(_gravRote / (Math.PI * 2) * NUM_TICKS);
		if (newTickVal != _currTickVal) {
			Globals.fireSound("kaleidoscope.tick");
			}
		_currTickVal = newTickVal;

		// Spin expressed in units of 2π/256 rad, so the maximum 0.2 gives about 8.15.
		double velFactor = _spinVel / (Math.PI * 2 / 256);

		KaleidoLayer layer;

    int n;
		int ll = _layers.getLength();
		for (n = 0; n < ll; n++) {
			layer = _layers.get(n);
			layer.setGrav(gravMagFactor, _gravRote - Math.PI / 2 + gravOffset);
			layer.step(_spinVel, velFactor);
			}

		}

	/**
	 * First collects the renders inside the rotated source triangle and clips them to it. Then it
	 * clears each tile and redraws those renders through that tile's transform. It reads
	 * _gravRote, so it should follow step.
	 */
	public void updateRender() {
		CustomArray<KaleidoElementRender> rendersInBounds = new CustomArray<KaleidoElementRender>();
    CustomArray<KaleidoElementRender> renders;
		// The triangle has circumradius _tileRad and is centred at (0, _modelOffset). Its centre
		// and vertices are rotated about the origin by _gravRote.
		CGPoint triangleCenter = Point2d.rotate(Point2d.getTempPoint(0, _modelOffset), _gravRote);
		PointArray triangleCoords = new PointArray(Point2d.getTempPoint(0, _tileRad + _modelOffset), Point2d.getTempPoint(Math.sin(Math.PI * 2 / 3) * _tileRad, Math.cos(Math.PI * 2 / 3) * _tileRad + _modelOffset), Point2d.getTempPoint(Math.sin(Math.PI * 4 / 3) * _tileRad, Math.cos(Math.PI * 4 / 3) * _tileRad + _modelOffset));
    int n;
    KaleidoLayer layer;
		for (n = 0; n < 3; n++) {
			triangleCoords.set(n, Point2d.rotate(triangleCoords.get(n), _gravRote));
			}

    KaleidoElementRender render;
    boolean inBounds;
    int ll2;
    KaleidoTile pane;
    Matrix2d offsetMatrix, paneMatrix;
    CGPoint paneCenter;
		int ll = _layers.getLength();
    int n2 = 0;
    int ll3;
		for (n = 0; n < ll; n++) {
			layer = _layers.get(n);
			renders = layer.getRenders();
      ll2 = renders.getLength();
			for (n2 = 0; n2 < ll2; n2++) {
				render = renders.get(n2);
				inBounds = render.inTriangleBounds(triangleCoords, _tileRad, triangleCenter);
        if (inBounds) {
          // An element becomes visible only once it has left the triangle and come back. Elements
          // outside are merely marked and are not clipped.
          if (render.hasLeftBounds) { render.visibleFlag = true; }
					render.clipToBounds(triangleCoords);
          render.refreshFillMatrix();
					rendersInBounds.push(render);
				} else { render.hasLeftBounds = true; }
			}
		}

    ll2 = _tiles.getLength();
    for (n = 0; n < ll2; n++) {
      pane = _tiles.get(n);
			pane.clear();
      offsetMatrix = new Matrix2d();

			// The transform takes layer space into tile space: undo the spin, undo the model
			// offset, then apply the tile's mirror matrix.
			offsetMatrix.rotate(-_gravRote);
			offsetMatrix.translate(0, -_modelOffset);

      paneMatrix = pane.getMatrix().cloneThis();
      offsetMatrix.concat(paneMatrix);

			// The negated image of the origin gives the tile centre that the prune test uses.
			paneCenter = Point2d.scale(offsetMatrix.transformPoint(Point2d.getTempPoint(0, 0)), -1);

      boolean isPrunePane;
			if (_prunePanes.indexOf(pane) != Globals.NOT_FOUND) {
        isPrunePane = true;
			} else isPrunePane = false;

      // This is reset for each tile, but every tile scans the same list, so the value is the same
      // throughout. It is true when no render is in bounds.
      _allVisible = true;
			ll3 = rendersInBounds.getLength();
			for (n2 = 0; n2 < ll3; n2++) {
				render = rendersInBounds.get(n2);
        _allVisible = _allVisible && render.visibleFlag;
        if (render.visibleFlag) {
				// Prune tiles are drawn only where the render falls within the view circle of
				// radius _viewRad around that tile's centre.
				if (!isPrunePane || render.inGreatCircleBounds(offsetMatrix, _viewRad, paneCenter)) {
          render.drawClippedToPane(pane.getGraphics(), offsetMatrix);
          }
				}
			}
		}
	}

	public void setFade(int colr, double val) {
		// A value of zero removes the tint rather than applying a zero-strength one.
		if (val == 0) {
			Globals.clearObjectTint(_spinFrame);
			}
		else {
			Globals.setObjectTint(_spinFrame, colr, val);
			}
		}

	/**
	 * Scales only the tiles; the rim, background and mask keep their size.
	 */
	public void setScale(double scl) {
		_spinFrame.setScaleX(scl);
		_spinFrame.setScaleY(scl);
		}

	public double getSpinFactor() {
		// Stays within [-1, 1], because spinVel changes only through the clamp or the decay.
		return _spinVel / _maxSpinVel;
	}

  public boolean allElementsVisible() {
    return _allVisible;
  }

	/**
	 * Sum of the velocity magnitudes of all elements in every layer.
	 */
	public double getTotalMotionFactor() {
		double tm = 0;
    KaleidoElement element;
    int n;
    KaleidoLayer layer;
    CustomArray<KaleidoElement> elements;
		int ll = _layers.getLength();
		for (n = 0; n < ll; n++) {
			layer = _layers.get(n);
			elements = layer.getElements();
      int n2;
      int ll2 = elements.getLength();
			for (n2 = 0; n2 < ll2; n2++) {
				element = elements.get(n2);
				tm += Point2d.getMag(element.vel);
				}
			}
		return tm;
	}

	public boolean isDragging() {
		return _isDragging;
	}
	}
