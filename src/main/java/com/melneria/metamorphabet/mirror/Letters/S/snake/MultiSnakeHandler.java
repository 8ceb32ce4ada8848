/*
 * Drives a group of striped snakes that morph out of an S outline. addSnake builds a SnakeModel
 * and its SnakeRender and stores the pair under a name; activateSnake then moves them into two
 * index-aligned lists that every later loop walks together. Each step moves all models and turns
 * the fastest non-shadowing speed into distance travelled, tick sounds and extra form progress.
 * Form progress blends a mirrored S outline into the snake outline and fills one shared outline
 * array that every render form reads in updateRender. Touches go to the snake whose depth band
 * lies under the finger, while releases go to all.
 */
package com.melneria.metamorphabet.mirror.Letters.S.snake;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point3dArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.TypedHash;
import com.melneria.metamorphabet.mirror.Letters.S.$S_Util;
import com.melneria.metamorphabet.mirror.Letters.S.$_S;
import com.melneria.metamorphabet.mirror.Letters.S.snake.model.SnakeModel;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.touch.CoordTranslator3DRoteZPlane;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.NodeChain;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierUtil;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchResponse;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class MultiSnakeHandler extends ThreeDeePart {

	private int _numSegs,
							_numDiscPts,
							_numStripes;
	private double _formProg,
								_maxVelFactor,
								_totalLength,
								_totalDistanceMoved;
	/**
	 * Maps each name from addSnake to a two-element array, with the SnakeModel at index 0 and its
	 * SnakeRender at index 1.
	 */
	private TypedHash<CustomArray> _generatedSnakeHash;
	/**
	 * Holds only activated snakes, and index n here pairs with index n of snakeRenderForms, so
	 * both lists must be pushed together, as activateSnake does.
	 */
	private CustomArray<SnakeModel> snakeModels;
	private CustomArray<SnakeRender> snakeRenderForms;
	private Point3dArray _outlinePointData;
	private BezierGroup _sourceGroup,
											_destGroup,
											_workGroup;
	private TouchHandler _touchHandler;
	private CoordTranslator3DRoteZPlane _touchTranslator;
	/**
	 * Distance, in units of summed per-step speeds, between successive move tick sounds.
	 */
	private final double MOVE_TICK_FREQ = 100;


	public MultiSnakeHandler() {}
	public MultiSnakeHandler(ThreeDeePoint aPt, double totalLength, int numSegs, int numDiscPts, int numStripes) {
		if (getClass() == MultiSnakeHandler.class) {
			initializeMultiSnakeHandler(aPt, totalLength, numSegs, numDiscPts, numStripes);
		}
	}
	protected void initializeMultiSnakeHandler(ThreeDeePoint aPt, double totalLength, int numSegs, int numDiscPts, int numStripes) {
		super.initializeThreeDeePart(aPt);
		// Starts at -1 so that the setFormBlendProg(0) call below sees a change and fills the
		// outline data once.
		_formProg = -1;
		_numSegs = numSegs;
		_numDiscPts = numDiscPts;
		_numStripes = numStripes;
		_totalLength = totalLength;
		_touchTranslator = new CoordTranslator3DRoteZPlane(anchorPoint);
		_touchHandler = new TouchHandler(this, TouchInterface.makeGlobalYes(false), new Invoker(this, "onTouch", false, 1), new Invoker(this, "onRelease", false, 1));
		_touchHandler.setTranslator(_touchTranslator);
		_touchHandler.setReserve(false);
		snakeModels = new CustomArray<SnakeModel>();
		snakeRenderForms = new CustomArray<SnakeRender>();
		_generatedSnakeHash = new TypedHash<CustomArray>();
		// Must run before setFormBlendProg, because it creates the source, destination and work
		// groups that the outline update blends.
		_outlinePointData = deriveOutlinePointData(numSegs);
		setFormBlendProg(0);
		_totalDistanceMoved = 0;
	}

	/**
	 * Named as a string in the Invoker built in the initializer, so renaming it breaks that link.
	 * When no snake is under the touch, it falls back to the first active snake, so it expects at
	 * least one activateSnake call first.
	 */
	private void onTouch(TouchTracker touch) {
		SnakeModel model = getModelUnderTouch(touch);
		if (model == null) {
			model = snakeModels.get(0);
		}
		model.onTouchBegin(touch);
	}

	public TouchResponse getTouchResponse() {
		return _touchHandler.getTouchResponse();
	}

	/**
	 * Scans depth fractions from 1 down to 0 in equal steps and tries every model at each depth
	 * before moving deeper, returning the first one within 65 units. With 5 stripes, for example,
	 * the fractions are 1, 0.75, 0.5, 0.25 and 0.
	 */
	private SnakeModel getModelUnderTouch(TouchTracker touch) {
		double touchThresh = 65;
		CGPoint touchPos = touch.getCoords();
		for (int p = 0; p < _numStripes; p++) {
			int modelCount = snakeModels.getLength();
			for (int i = 0; i < modelCount; i++) {
				SnakeModel model = snakeModels.get(i);
				if (model.touchOverlapsDepthFrac(touchPos, 1 - p / (double)(_numStripes - 1), touchThresh)) { return model; }
			}
		}
		return null;
	}

	/**
	 * Every active model gets the release, not only the one that took the touch, and each model
	 * decides whether the release applies to it.
	 */
	private void onRelease(TouchTracker touch) {
		int modelCount = snakeModels.getLength();
		for (int i = 0; i < modelCount; i++) {
			SnakeModel model = snakeModels.get(i);
			model.onTouchRelease(touch);
		}
	}

	/**
	 * The new snake is only stored by name; it is not stepped, rendered or touchable until
	 * activateSnake is called with the same name.
	 */
	public SnakeModel addSnake(String name, boolean complexEye) {
		SnakeModel model = new SnakeModel();
		SnakeRender renderForm = getRenderForm(_totalLength, _numSegs, _numDiscPts, _numStripes, complexEye);
		CustomArray snakeStuff = new CustomArray(model, renderForm);
		_generatedSnakeHash.addObject(name, snakeStuff);
		if (renderForm.hasComplexEye) {
			addChild(renderForm.getEye());
		}
		return model;
	}

	public void activate(ThreeDeeTransform trans) {
		_touchTranslator.updateTransform(trans);
	}
	public void setTouchActive(boolean boo) {
		_touchHandler.setActive(boo);
	}

	/**
	 * The change test runs before the clamp, and only the upper bound is clamped. The outline is
	 * rebuilt from the eased value Curves.scurve(_formProg), and only when the requested value
	 * differs from the stored one.
	 */
	public void setFormBlendProg(double formProg) {
		boolean wasSet = formProg != _formProg;
		_formProg = Globals.min(1, formProg);
		if (wasSet) {
			updateOutlinePointData(_outlinePointData, _numSegs, Curves.scurve(_formProg));
		}
	}

	public boolean isTransformed() {
		return _formProg >= 1;
	}

	/**
	 * Reaches activated snakes only.
	 */
	public void setModelBlendProg(double modelProg) {
		int modelCount = snakeModels.getLength();
		for (int i = 0; i < modelCount; i++) {
			SnakeModel model = snakeModels.get(i);
			model.setIntro(modelProg);
		}
	}

	public void step() {

		// Order matters here: models move first, then speeds are read, and then each render form
		// steps.
		SnakeModel.stepSnakes(snakeModels);
		double maxSpeed = 0;
		int numSnakes = snakeModels.getLength();

		for (int n = 0; n < numSnakes; n++) {

			SnakeModel snakeModel = snakeModels.get(n);
			SnakeRender renderForm = snakeRenderForms.get(n);

			// Shadowing snakes still step their render form, but they do not count toward the
			// speed that drives sound and morphing.
			if (!snakeModel.isShadowing) {
				maxSpeed = Globals.max(maxSpeed, snakeModel.getSpeed());
			}
			renderForm.step();
		}

		// Speeds under 0.5 count as standing still, so tiny drift neither adds distance nor
		// advances the morph.
		if (maxSpeed < 0.5) { maxSpeed = 0; }
		// A speed of 30 adds 0.1 to form progress each step, so a morph starting from 0 completes
		// after ten such steps.
		_maxVelFactor = maxSpeed / 300;
		double lastDist = _totalDistanceMoved;
		_totalDistanceMoved += maxSpeed;

		// A tick fires when the running distance crosses a multiple of MOVE_TICK_FREQ. For
		// example, going from 95 with speed 10 reaches 105, the floors differ (0 versus 1), and
		// the volume comes from 10/50 = 0.2 passed through Globals.zeroToOne. A step that crosses
		// several multiples still fires only one tick.
		if (Globals.floor(lastDist / MOVE_TICK_FREQ) != Globals.floor(_totalDistanceMoved / MOVE_TICK_FREQ)) {

			Globals.fireSoundWithVol("snake.move.tick", Globals.zeroToOne( (maxSpeed / 50) ));

		}

		setFormBlendProg(_formProg + _maxVelFactor);

	}
	public double getMaxVelFactor() {
		return _maxVelFactor;
	}
	public double getTotalDistanceMoved() {
		return _totalDistanceMoved;
	}

	/**
	 * Recomputes each active snake's path and pre-renders its stripe segments against the shared
	 * outline before drawing. The touch translator receives the same transform, so touch
	 * coordinates match what is drawn.
	 */
	public void updateRender(ThreeDeeTransform trans) {
		customLocate(trans);

		_touchTranslator.updateTransform(trans);

		graphics.clear();
		IntArray segOffsets = new IntArray();
		int minOffset = 0,
				maxOffset = 0;
		int numSnakes = snakeModels.getLength();
		for (int n = 0; n < numSnakes; n++) {
			SnakeModel snakeModel = snakeModels.get(n);
			SnakeRender renderForm = snakeRenderForms.get(n);
			BezierPath renderBezier = snakeModel.updateBezierPath();
			renderBezier.initNormalize();
			renderForm.customLocate(trans);
			renderForm.setTransform(Curves.scurve(_formProg), false);
			renderForm.preRender(_outlinePointData, renderBezier, trans);

			// Depth offset is scaled to whole stripes and truncated, so 0.5 with 8 stripes gives
			// 4. The minimum and maximum start at 0, so the draw range always covers at least 0 to
			// _numStripes.
			int offset = (int)(snakeModel.getDepthOffset() * _numStripes);
			segOffsets.set(n, offset);
			minOffset = Globals.min(offset, minOffset);
			maxOffset = Globals.max(offset, maxOffset);
		}
		// draw the stripe segments of all snakes interleaved, shifted by each snake's depth offset
		int maxSeg = _numStripes + maxOffset;
		// With 4 stripes and offsets 0 and 1, p runs from 0 to 4. At p=0 only snake 0 draws
		// segment 3; at p=1 snake 0 draws 2 and snake 1 draws 3; at p=4 only snake 1 draws segment
		// 0. At equal p, later snakes draw over earlier ones.
		for (int p = minOffset; p < maxSeg; p++) {
			for (int n = 0; n < numSnakes; n++) {
				int offset = segOffsets.get(n);
				SnakeRender renderForm = snakeRenderForms.get(n);
					int i = _numStripes - 1 - p + offset;
					if (i >= 0 && i < _numStripes) { renderForm.renderSeg(graphics, i); }
			}
		}
	}


	/**
	 * Applies Curves.scurve to each half of the range separately, halving the output and lifting
	 * the second half by 0.5. For example, 0.25 gives scurve(0.5)/2 and 0.75 gives scurve(0.5)/2 +
	 * 0.5.
	 */
	private double doubleSCurve(double frac) {
		return (frac < 0.5) ? Curves.scurve(frac * 2) / 2 : Curves.scurve( (frac - 0.5) * 2) / 2 + 0.5;
	}

	/**
	 * Each left half is the opposite right half negated on both axes, which is a half-turn about
	 * the origin, then reversed so its points run the same way before it is joined to the right
	 * half at a shared point. The labels match the names later read with getPath. The returned
	 * array starts empty and is filled by updateOutlinePointData.
	 */
	protected Point3dArray deriveOutlinePointData(int numSegs) {
		BezierPath topPathRight = DataManager.getBezierPath("S_sockB", "top");
		BezierPath btmPathRight = DataManager.getBezierPath("S_sockB", "btm");
		BezierPath topPathLeft = btmPathRight.cloneThis();
		topPathLeft.scalePointsY(-1);
		topPathLeft.scalePointsX(-1);
		topPathLeft.reverse();
		BezierPath btmPathLeft = topPathRight.cloneThis();
		btmPathLeft.scalePointsY(-1);
		btmPathLeft.scalePointsX(-1);
		btmPathLeft.reverse();
		BezierPath srcTopPath = BezierUtil.joinSegmentsWithOverlappingPoint(topPathLeft, topPathRight);
		BezierPath srcBtmPath = BezierUtil.joinSegmentsWithOverlappingPoint(btmPathLeft, btmPathRight);
		srcTopPath.zeroX();
		srcBtmPath.zeroX();
		srcTopPath.scalePointsY(-1);
		srcBtmPath.scalePointsY(-1);
		_sourceGroup = new BezierGroup();
		srcTopPath.label = "top";
		srcBtmPath.label = "btm";

		_sourceGroup.addPath(srcTopPath);
		_sourceGroup.addPath(srcBtmPath);
		_destGroup = DataManager.getBezierGroup("S_snake");
		_destGroup.scalePointsY(-1);
		_destGroup.getPath("top").zeroX();
		_destGroup.getPath("btm").zeroX();
		// Empty group shaped like the destination, which receives the output of each blend.
		_workGroup = BezierGroup.getEmptyGroupBasedOn(_destGroup);

		return new Point3dArray();
	}

	protected void updateOutlinePointData(Point3dArray destDataArr, int numSegs, double prog) {
		// Blends source into destination at prog inside _workGroup, then rebuilds the outline
		// points from its top and bottom paths, passing this handler and the same prog.
		BezierGroup.blendGroups(_sourceGroup, _destGroup, _workGroup, prog);
		$S_Util.updateShapeOutlineData(destDataArr, numSegs, _workGroup.getPath("top"), _workGroup.getPath("btm"), this, prog);
	}

	public double shapeBlendFunc(double val, double prog) {
		// Mixes doubleSCurve(val) with val itself through Globals.blendFloats, weighted by prog.
		return Globals.blendFloats(doubleSCurve(val), val, prog);
	}

	private SnakeRender getRenderForm(double totalLength, int numSegs, int numDiscPts, int numStripes, boolean complexEye) {
		return new SnakeRender(anchorPoint, totalLength, numSegs, numDiscPts, numStripes, complexEye, this);
	}

	private void traceBezSeg(BezierPath bezSeg) {
		// Debug drawing of a path as a 1-pixel white line on the S trace layer.
		Graphics g = $_S.traceLayer.graphics;
		g.lineStyle(1, 0xffffff);
		bezSeg.render(g, 1000);
		g.lineStyle();

	}

	/**
	 * Debug drawing: each 2D node is placed on the ground plane with its y used as z, projected
	 * through trans, and marked with a white circle of radius 5.
	 */
	private void traceNodes3d(CustomArray<Vector2d> flowNodes, ThreeDeeTransform trans) {
		Graphics g = $_S.traceLayer.graphics;
		boolean moving = false;
		ThreeDeePoint tracePt = new ThreeDeePoint(anchorPoint);
		int nodeCount = flowNodes.getLength();
		for (int n = 0; n < nodeCount; n++) {
			Vector2d node = flowNodes.get(n);
			tracePt.x = node.x;
			tracePt.z = node.y;
			tracePt.customLocate(trans);
			if (moving) {
				g.lineStyle(1, 0xffffff);
				g.lineTo(tracePt.vx, tracePt.vy);
			}
			g.beginFill(0xffffff);
			g.drawCircle(tracePt.vx, tracePt.vy, 5);

		}
		g.endFill();

	}

	public void activateSnake(String nm, NodeChain nodeChain, CGPoint centerPoint) {
		// Expects nm to have been registered by addSnake, and pushing model and render together
		// keeps the two active lists index-aligned.
		CustomArray snakeStuff = _generatedSnakeHash.getObject(nm);
		SnakeModel snakeModel = (SnakeModel)snakeStuff.get(0);
			snakeModel.initNodeChain(nodeChain, centerPoint);
		snakeModels.push(snakeModel);
		snakeRenderForms.push((SnakeRender)snakeStuff.get(1));
	}

	public SnakeRender getRenderFormForSnake(String nm) {
		// Works for snakes that have been added but not yet activated, since it reads the name
		// map.
		return (SnakeRender)_generatedSnakeHash.getObject(nm).get(1);
	}

}
