/*
 * Draws a flag on a pole whose trailing edge follows a looping 3D motion path and ripples. The
 * parade member calls `configForms` first to build the shapes, pole and render points and to set
 * `poleL`, which `setInitCoords` uses for the start position. `step` advances the oscillator and
 * pushes the current path position onto the front of a trail of positions. `updateRender` samples
 * every `POINT_FREQ`-th trail point into tapered top and bottom edges and draws quads between
 * them. `setIntro` drives the entry animation: the pole sliding in, the flag growing and the shell
 * tilting.
 */
package com.melneria.metamorphabet.mirror.Letters.P.parade.decorations;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.P.parade.ParadeDecoration;
import com.melneria.metamorphabet.mirror.Letters.P.parade.ParadeMember;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCylinder;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleOscillator2d;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeLooseShapeSet;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class ParadeFlag extends ParadeDecoration {

	ThreeDeeCylinder pole;
	ThreeDeeLooseShapeSet poleWrapShapes;
	final double flagOscRate = 0.008;
	double flagOsc;
	private double _introProg, _poleIntroProg, _roteProg;
	private ThreeDeePoint _anchorPoint;
	private static final int POINT_FREQ = 3;
	/**
	 * Segment index n goes behind the pole only when n/ll is below this and the segment faces
	 * away; with ll = 84 that is n = 0 and 1.
	 */
	private static final double BASE_FORM_THRESH_FRAC = 0.022; //how much of flag is assigned to pole, bottom display form
	/**
	 * Trail capacity of 252 positions, sampled every third one into at most 84 render points.
	 */
	private static final int MAX_LENGTH = 84 * POINT_FREQ;
	BezierPath motionPath;
	private int numPts, numRenderPts;
	private double flagH, maxFlagH;
	private final double TILT = 0.087;
	private final double INIT_X = -30 * 7;
	private double INIT_Z;
	private final double SHIFT_Z = 200;
	CustomArray<ThreeDeePoint> renderPointsTop, renderPointsBottom;
	PointArray trailArray;
	private int _lightColorA, _lightColorB, _darkColor;
	private Shape renderForm, behindPoleForm;
	DepthContainer renderShell;
	
	private SimpleOscillator2d _motionOscillator;
	
	public static double POLE_R = 6;
	private static final int NUM_POLE_WRAP_POINTS = 6;
	private double poleArc;
	private double poleOffsetZ;
	private Shape poleWrap;
	private double poleZ, finalPoleZ, initPoleZ;
	private CustomArray<ThreeDeePoint> topPolePts, btmPolePts;
	private ThreeDeePoint poleBulgePointTop, poleBulgePointBtm, poleBulgePointMid;
	private double poleL;
	private double yMax, yMin;
	/**
	 * `rotationShell` sits at this y while `renderShell` is offset by its negative, so the content
	 * stays in place but rotates about a pivot 900 units above it.
	 */
	final double ROTATION_OFFSET_Y = -9 * 100;
	private double POST_ROTATION_OFFSET_X;
	private Sprite rotationShell;
	private double _initAng;
	private CGPoint _initPos;
	private ParadeMember _p;
	
	public ParadeFlag() {
		// Runs the initializer only for this exact class, so a subclass constructor can call it
		// itself.
		if (getClass() == ParadeFlag.class) {
			initializeParadeFlag();
		};
	};
	protected void initializeParadeFlag() {
		super.initializeParadeDecoration();
		INIT_Z = Globals.isPhoneOrPod ? 485 : 585;
		flagOsc = 0;
		_introProg = 0;
		_roteProg = 0;
		numRenderPts = 0;
		_initPos = Point2d.match(_initPos, Point2d.getTempPoint());
	};
	public void setInitCoords(CGPoint pt, double ang) {
		// Moves from the given point along the angle by half the pole length; `poleL` is zero
		// until `configForms` has run.
		CGPoint poleAnchor = Point2d.getTempPoint(pt.x + Math.sin(ang) * poleL / 2, pt.y + Math.cos(ang) * poleL / 2);
		_initPos = Point2d.match(_initPos, Point2d.getTempPoint(poleAnchor.x, 0));
		// The start depth is taken from the anchor's screen y, pushed back by the anchor point's
		// depth.
		initPoleZ = -poleAnchor.y - (INIT_Z + SHIFT_Z);
		_initAng = ang;
	};
	@Override
	public void configForms(ParadeMember p, double scl, Palette pal) {
		_lightColorA = pal.getColor("light.a");
		_lightColorB = pal.getColor("light.b");
		_darkColor = pal.getColor("dark");
		renderShell = new DepthContainer();
		renderForm = new Shape();
		behindPoleForm = new Shape();
		trailArray = new PointArray();
		renderPointsTop = new CustomArray<ThreeDeePoint>();
		renderPointsBottom = new CustomArray<ThreeDeePoint>();
		motionPath = DataManager.getBezierPath("P_paradeFlagPath3d");
		motionPath.initNormalize();
		Bounds pathBnds = motionPath.getBounds();
		yMin = pathBnds.yMin;
		yMax = pathBnds.yMax;
		_anchorPoint = new ThreeDeePoint(null, -30 * 7, 8 * 150, INIT_Z + SHIFT_Z);
		// Sets the point's `perspex` to its own y.
		_anchorPoint.perspex = _anchorPoint.y;
		_anchorPoint.locate();
		// 252 / 3 = 84 render points per edge.
		numPts = MAX_LENGTH / POINT_FREQ;
		int n;
		for (n = 0; n < numPts; n++) {
			trailArray.set(n, Point2d.getTempPoint());
			renderPointsTop.set(n, new ThreeDeePoint(_anchorPoint));
			renderPointsBottom.set(n, new ThreeDeePoint(_anchorPoint));
		};
		numRenderPts = 0;
		maxFlagH = 200 * scl;
		flagH = maxFlagH;
		// At scl = 1 the flag is 200 high on an 800 pole, so `finalPoleZ` is -300.
		poleL = maxFlagH + 600 * scl;
		pole = new ThreeDeeCylinder(_anchorPoint, POLE_R, poleL, Globals.axisZ(1));
		pole.setColors(pal.getColor("pole"), pal.getColor("pole"), pal.getColor("pole"));
		finalPoleZ = -(poleL - flagH) / 2;
		poleZ = finalPoleZ;
		poleWrap = new Shape();
		poleWrapShapes = new ThreeDeeLooseShapeSet();
		topPolePts = new CustomArray<ThreeDeePoint>();
		btmPolePts = new CustomArray<ThreeDeePoint>();
		for (n = 0; n < NUM_POLE_WRAP_POINTS; n++) {
			topPolePts.set(n, new ThreeDeePoint(pole.anchorPoint));
			btmPolePts.set(n, new ThreeDeePoint(pole.anchorPoint));
		};
		// Five quads join neighbouring pairs of the six wrap columns. They share the point
		// objects, so moving the points in `updateRender` reshapes the quads.
		for (n = 0; n < NUM_POLE_WRAP_POINTS - 1; n++) {
			ThreeDeeLooseShape wrapShape = poleWrapShapes.addShape(new CustomArray<ThreeDeePoint>(new ThreeDeePoint[] {topPolePts.get(n), topPolePts.get(n + 1), btmPolePts.get(n + 1), btmPolePts.get(n)} ));
			wrapShape.setDrawTarget(poleWrap.graphics);
			wrapShape.oneSided = true;
			wrapShape.setColor(_lightColorA);
		};
		poleBulgePointTop = new ThreeDeePoint(pole.anchorPoint);
		poleBulgePointTop.x = POLE_R;
		poleBulgePointBtm = new ThreeDeePoint(pole.anchorPoint);
		poleBulgePointBtm.x = POLE_R;
		poleBulgePointMid = new ThreeDeePoint(pole.anchorPoint);
		// The flag face is in the foreground, while the behind-pole strip, the pole and the wrap
		// are in the background.
		renderShell.addFgClip(renderForm);
		renderShell.addBgClip(behindPoleForm);
		renderShell.addBgClip(pole);
		renderShell.addBgClip(poleWrap);
		
		//overall offsetting
		rotationShell = new Sprite();
		rotationShell.addChild(renderShell);
		// Equals 900·sin(`TILT`), about 78. It is the sideways swing of the content under `TILT`
		// about the pivot 900 away, and is applied in `updateRender` in proportion to
		// `_introProg`.
		POST_ROTATION_OFFSET_X = -Math.sin(TILT) * ROTATION_OFFSET_Y;
		renderShell.setY(-ROTATION_OFFSET_Y);
		rotationShell.setY(ROTATION_OFFSET_Y);
		p.addFgClip(rotationShell);
		
		_p = p;
		_motionOscillator = _p.configMotionOscillator();
	};
	public void initStep() {
		int n;
		// Runs `MAX_LENGTH` steps so the trail fills to its 252-position capacity before the first
		// render.
		for (n = 0; n < MAX_LENGTH; n++) {
			step(0);
		};
	};
	@Override
	public void step(double paradeVol) {		
		double eProg = flagOscRate;
		// Advances only in proportion to `_roteProg`. At full rotation one path loop takes 1 /
		// 0.008 = 125 steps.
		flagOsc += eProg * _roteProg;
		int n, ll = trailArray.length;
		for (n = 0; n < ll; n++) {
			// Shifts every stored position 1.2 to the left (1.5 × 0.008 / 0.01), so older
			// positions trail behind the head.
			trailArray.set(n, Point2d.getTempPoint(trailArray.get(n).x - 1.5 * eProg / 0.01, trailArray.get(n).y));
		};
		double cycleVal = flagOsc;
		PointAnglePair currPosAng = motionPath.getNormalizedPointAndAngleAtFrac(cycleVal % 1);
		// Blends from the start position to the path point by `_poleIntroProg`.
		currPos = Point2d.match(currPos, Point2d.getTempPoint(Globals.blendFloats(_initPos.x, currPosAng.pt.x, _poleIntroProg), Globals.blendFloats(_initPos.y, currPosAng.pt.y, _poleIntroProg)));
		double skewAngle = Math.PI / 4;
		// Measures the path angle relative to a π/4 skew before wrapping, so the wrap seam lies
		// away from that direction. The result is then clamped to ±π/2.
		currAng = Globals.max(-(Math.PI / 2), Globals.min(Math.PI / 2, Globals.getAngleDiff(currPosAng.ang - skewAngle, 0) + skewAngle));
		// Inserts the head at index 0 and then cuts the array back to 252. `updateRender` reads
		// `currPos`, so `step` must run before it.
		trailArray.splice(0, 0, currPos);
		int newLength = Globals.min(trailArray.length, MAX_LENGTH);
		trailArray.length = newLength;
	};
	CGPoint currPos;
	private double currAng;
	@Override
	public void updateRender() {
		// At `_introProg` 0 the x is -POLE_R - INIT_X = 204. At 1 it is the view shift plus the
		// post-rotation correction.
		rotationShell.setX(_parent.getViewShiftX() * _introProg - POLE_R * (1 - _introProg) + POST_ROTATION_OFFSET_X * _introProg - (INIT_X) * (1 - _introProg));
		rotationShell.setY(SHIFT_Z * _introProg + ROTATION_OFFSET_Y);
		rotationShell.setRotation(Globals.radToDegree(TILT) * _introProg);
		// Uses the same wave phase as the flag's first column (frac 0), so the pole bobs with the
		// flag's attached edge.
		double offZPole = Curves.scurve(-flagOsc * 8) * 10 * _introProg;
		poleArc = Globals.getAngleDiff(Math.PI, currAng + Math.PI / 2) + Math.PI / 2;
		// The wrap is drawn only when the arc around the pole that faces the viewer is positive.
		boolean drawPole = poleArc > 0;
		// Puts the pole 1.05 radii to the side of the head position, perpendicular to `currAng`.
		pole.setAX(currPos.x - Math.sin(currAng) * POLE_R * 1.05);
		pole.setAY(currPos.y + Math.cos(currAng) * POLE_R * 1.05);
		pole.setAZ(poleZ + offZPole);
		pole.locate();
		if (_roteProg < 1) {
			Globals.tempThreeDeeTransform.reset();
			// Undoes the shell tilt with an opposite y rotation that fades out as `_roteProg`
			// reaches 1.
			Globals.tempThreeDeeTransform.pushRotation(Globals.roteY(TILT * (1 - _roteProg) * _introProg));
			pole.customRender(Globals.tempThreeDeeTransform);
		} else {
			pole.customRender(ThreeDeeTransform.nullTransform);
		};
		poleBulgePointTop.locate();
		poleBulgePointBtm.locate();
		poleBulgePointMid.locate();
		poleWrap.graphics.clear();
		if (drawPole) {
			for (int n = 0; n < NUM_POLE_WRAP_POINTS; n++) {
				// Spreads the six points evenly from 0 to `poleArc`, just outside the pole radius.
				// They are relative to the pole anchor, so they follow the pole.
				double ang = (n / (double)(NUM_POLE_WRAP_POINTS - 1)) * poleArc;
				ThreeDeePoint ptTop = topPolePts.get(n);
				ThreeDeePoint ptBtm = btmPolePts.get(n);
				double ix = Math.cos(currAng + ang - Math.PI / 2) * POLE_R * 1.05;
				double iy = Math.sin(currAng + ang - Math.PI / 2) * POLE_R * 1.05;
				ptTop.x = ix;
				ptTop.y = iy;
				ptBtm.x = ix;
				ptBtm.y = iy;
				ptTop.locate();
				ptBtm.locate();
			};
		};
		CGPoint dragMotionOffset = _motionOscillator.getPos();
		// During the intro `numRenderPts` limits how many columns are drawn.
		int ll = Globals.min(numPts, numRenderPts);
		int n;
		for (n = 0; n < ll; n++) {
			// Drag displacement grows linearly from 0 at the pole to almost its full value at the
			// tail.
			double offsetX = -dragMotionOffset.x * n / ll;
			double offsetY = dragMotionOffset.y * n / ll;
			// With POINT_FREQ 3 the largest index read is 83 × 3 = 249.
			CGPoint spinePt = trailArray.get(n * POINT_FREQ);
			ThreeDeePoint ptTop = renderPointsTop.get(n);
			ThreeDeePoint ptBtm = renderPointsBottom.get(n);
			//z offsets
			double frac = n / (double)(ll - 1);
			// A travelling wave plus a shift that keeps the pole edge's lower end at maxFlagH/2.
			// For example, flagH 100 of 200 gives top z 0 and bottom z 100 at frac 0.
			double offZ = Curves.scurve(4 * frac - flagOsc * 8) * 10 * _introProg + maxFlagH / 2 - flagH / 2 + poleOffsetZ;
			// Half-height tapers from flagH/2 at the pole to 0 at the tail, which makes a pennant.
			double currH = flagH / 2 * (1 - frac);
			ptTop.x = spinePt.x + offsetX;
			ptTop.y = spinePt.y;
			ptTop.z = -currH + offZ + offsetY;
			ptBtm.x = spinePt.x + offsetX;
			ptBtm.y = spinePt.y;
			ptBtm.z = currH + offZ + offsetY;
			ptTop.locate();
			ptBtm.locate();
		};
		// The blend factor is 1 at the path's `yMin` and 0 at `yMax`.
		int flagColorAtPole = ColorTools.blend(_lightColorA, _lightColorB, 1 - (renderPointsTop.get(0).y - yMin) / (yMax - yMin));
		if (drawPole) {
			poleWrapShapes.setColor(flagColorAtPole);
			poleWrapShapes.render();
		};
		behindPoleForm.graphics.clear();
		renderForm.graphics.clear();
		behindPoleForm.graphics.beginFill(flagColorAtPole);
		// Starts the behind-pole strip with a curve that bulges out from the pole, shaped by the
		// bulge points set in `setIntro`.
		behindPoleForm.graphics.moveTo(poleBulgePointTop.vx, poleBulgePointTop.vy);
		behindPoleForm.graphics.curveTo(poleBulgePointMid.vx, poleBulgePointMid.vy, poleBulgePointBtm.vx, poleBulgePointBtm.vy);
		for (n = 0; n < ll - 1; n++) {
			ThreeDeePoint ptTopA = renderPointsTop.get(n);
			ThreeDeePoint ptBtmA = renderPointsBottom.get(n);
			ThreeDeePoint ptTopB = renderPointsTop.get(n + 1);
			ThreeDeePoint ptBtmB = renderPointsBottom.get(n + 1);
			// The segment faces the viewer when its screen x decreases along the flag. Front faces
			// are shaded by height, back faces use `_darkColor`.
			boolean isFore = ptTopA.vx > ptTopB.vx;
			Graphics g = ((n / (double)ll < BASE_FORM_THRESH_FRAC) && !isFore) ? behindPoleForm.graphics : renderForm.graphics;
			g.beginFill(isFore ? ColorTools.blend(_lightColorA, _lightColorB, 1 - (ptTopA.y - yMin) / (yMax - yMin)) : _darkColor);
			g.moveTo(ptTopA.vx, ptTopA.vy);
			g.lineTo(ptBtmA.vx, ptBtmA.vy);
			g.lineTo(ptBtmB.vx, ptBtmB.vy);
			g.lineTo(ptTopB.vx, ptTopB.vy);
		};
	};
	public void setIntro(double prog) {
		// Rotation runs over prog 0–0.1, the pole slide over 0–0.25, and flag growth and tilt over
		// 0.1–0.5.
		_roteProg = Curves.scurve(Globals.sliceFloat(0, 0.1, prog));
		_poleIntroProg = Curves.scurve(Globals.sliceFloat(0, 0.25, prog));
		_introProg = Curves.scurve(Globals.sliceFloat(0.1, 0.5, prog));
		flagH = maxFlagH * _introProg;
		// Eases twice, so columns appear more slowly at the start of the intro.
		numRenderPts = Globals.floor(numPts * Curves.scurve(_introProg));
		poleZ = Globals.blendFloats(initPoleZ, finalPoleZ, Curves.easeOut(_introProg));
		// The flag adds this to its depth, so it rides down with the pole while the pole settles.
		poleOffsetZ = poleZ - finalPoleZ;
		for (int n = 0; n < NUM_POLE_WRAP_POINTS; n++) {
			// The wrap and bulge points run from the pole top (poleL/2) down by the current flag
			// height. The middle bulge point sits a third of the way down.
			topPolePts.get(n).z = poleL / 2;
			btmPolePts.get(n).z = poleL / 2 - flagH;
		};
		poleBulgePointTop.z = poleL / 2;
		poleBulgePointBtm.z = poleL / 2 - flagH;
		poleBulgePointMid.z = poleL / 2 - flagH * 0.33;
		poleBulgePointMid.x = POLE_R * 1.75 * _introProg;
	};
};
