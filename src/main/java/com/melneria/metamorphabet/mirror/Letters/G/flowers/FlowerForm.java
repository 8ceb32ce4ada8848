/*
 * Builds and animates a 3D flower whose petals sit evenly spaced around a polygonal center and
 * unfold as an unfold progress rises from 0 to 1. setUnfold blends the colors and petal outline
 * and sets the target of a spring, step advances the spring and the wobble oscillators, and
 * customRender rebuilds the shared petal geometry when flagged and then positions each petal with
 * its own rotation. All petals draw from one shared 3D perimeter point set, so updatePetalPoints
 * runs once per change, not once per petal. When DO_PETAL_FLAPS is off, customRender skips frames
 * where the petals, the anchor position and the transform are all unchanged.
 */
package com.melneria.metamorphabet.mirror.Letters.G.flowers;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Point3dArray;
import com.melneria.metamorphabet.custom.ThreeDeePointSet;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDome;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleAngleOscillator;
import com.melneria.metamorphabet.mirror.shared.util.blenders.ColorBlender;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPointBatch;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierPathBlended;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;
import com.melneria.metamorphabet.mirror.util.point2d.blending.PointSetBlended;

public class FlowerForm extends ThreeDeePart {
	private int _centerColor;
	private ColorBlender _innerColor;
	private int _innerColorFinal;
	private ColorBlender _outerColor;
	private int _outerColorFinal;
	private CustomArray<FlowerPetal> _petals;
	private int _numPetals;
	private ThreeDeeDome _base;
	ThreeDeeLooseShape _middleShape;
	
	private boolean petalsUpdateFlag;
	private ThreeDeePoint _depthTestPoint;
	private ThreeDeePoint _petalOffsetPoint;
	private BezierPathBlended _petalSpinePath;
	private PointSetBlended _petalOutlinePoints;
	private CustomArray<ThreeDeePoint> _middlePoints;
	int NUM_PETAL_POINTS;
	private BezierPointBatch _ptBatch;
	FloatArray _petalFracs;
	private SimpleAngleOscillator _petalSpringModel;
	private double lastRenderedSpringPos;
	private double _spacingFromCenter;
	private double _petalBaseWidth;
	private SimpleAngleOscillator _flapModel;
	CustomArray<ThreeDeeTransform> _petalTransforms;
	private FloatArray _petalOsc;
	CustomArray<SimpleAngleOscillator> _localPetalFlaps;
	private ThreeDeePointSet _petalFinalPerimPoints3d;
	private double _unfoldProg;
	private double _endSpineLength;
	private double _petalOscRate;
	
	private Point3dArray _petalAbsCoords;
	
	PointSet _pointBlockerSetRaw;
	private PointSet _pointBlockerSet;
	
	private ThreeDeeTransform _lastRenderedTrans;
	private Point3d lastRenderedPos;
	
	private boolean DO_PETAL_FLAPS;
	
	public FlowerForm() {}
	
	public FlowerForm(ThreeDeePoint aPt, int numPetals, int lightColr, int darkColr, int centerColr, int fadeColr, BezierPath initSpine, BezierPath endSpine, BezierPath petalShapeBezier, PointSet ptBlockerDestSet) {
		// Only the exact class initializes here, so a subclass can call initializeFlowerForm
		// itself without the setup running twice.
		if (getClass() == FlowerForm.class) { initializeFlowerForm(aPt, numPetals, lightColr, darkColr, centerColr, fadeColr, initSpine, endSpine, petalShapeBezier, ptBlockerDestSet); }
	}

	protected void initializeFlowerForm(ThreeDeePoint aPt, int numPetals, int lightColr, int darkColr, int centerColr, int fadeColr, BezierPath initSpine, BezierPath endSpine, BezierPath petalShapeBezier, PointSet ptBlockerDestSet) {
		super.initializeThreeDeePart(aPt);
		
		// The per-petal flap rotation runs only on device tiers of 4 or higher, and turning it off
		// also enables the unchanged-frame skip in customRender.
		DO_PETAL_FLAPS = Globals.iPadEquivalent >= 4;
		
		_outerColor = new ColorBlender(fadeColr, darkColr);
		_innerColor = new ColorBlender(darkColr, lightColr);
		_centerColor = centerColr;
		_petals = new CustomArray<FlowerPetal>();
		_numPetals = numPetals;
		// Width is taken from the first petal-shape point's y and shrinks as petals are added, so
		// more petals stay narrower.
		_petalBaseWidth = Math.abs(petalShapeBezier.getPoint(0).y) * 5 / _numPetals;
		// Equals _petalBaseWidth / tan(PI/numPetals), the distance at which neighboring petal
		// bases meet; with 4 petals and width 10, tan(PI/4)=1 gives a spacing of 10.
		_spacingFromCenter = 1 / (Math.tan(1 / (double)numPetals * Math.PI) / _petalBaseWidth);
		_base = new ThreeDeeDome(anchorPoint, 10, Globals.axisZ(-1));
		_base.setColor(0);
		_base.setRadius(getBaseRad());
		addBgClip(_base);
		
		// Scales the starting spine in x so that its end lies exactly _spacingFromCenter from the
		// anchor.
		initSpine.scalePointsX(_spacingFromCenter / Math.abs(initSpine.getLastPoint().x));
		_endSpineLength = endSpine.getLastPoint().x;
		
		NUM_PETAL_POINTS = petalShapeBezier.totalDistroPoints();
		_petalOffsetPoint = new ThreeDeePoint(anchorPoint, _spacingFromCenter);
		// Holds NUM_PETAL_POINTS * 2 points, one side of the outline followed by its mirror, and
		// is shared by every FlowerPetal created below.
		_petalFinalPerimPoints3d = ThreeDeePointSet.make(_petalOffsetPoint, NUM_PETAL_POINTS * 2, true);
		
		PointSet initPetalPoints = PointSet.make(NUM_PETAL_POINTS);
		double maxPetalX = petalShapeBezier.getLastPoint().x;
		initSpine.initNormalize();
		for (int n = 0; n < NUM_PETAL_POINTS; n ++) {
			double prog = n / (double)(NUM_PETAL_POINTS - 1);
			double xVal = prog * maxPetalX;
			// thickProg is 1 + spineX / spacing, so a normalized spine x of -spacing/2 gives half
			// of _petalBaseWidth at that point along the closed petal.
			double thickProg = 1 - -initSpine.getNormalizedPointAtFrac(prog).x / _spacingFromCenter;
			double thickVal = thickProg * _petalBaseWidth;
			initPetalPoints.setPoint(n, Point2d.getTempPoint(xVal, -thickVal));
		}
		
		PointSet endPetalPoints = PointSet.makeFromWeightedBezierPath(petalShapeBezier);
		
		_petalOutlinePoints = new PointSetBlended(initPetalPoints, endPetalPoints);
		_petalSpinePath = new BezierPathBlended(initSpine, endSpine);
		_ptBatch = new BezierPointBatch(NUM_PETAL_POINTS, true);
		_petalFracs = new FloatArray();
		// The spring's target is the unfold progress, which lets the spine shape trail behind
		// setUnfold instead of jumping.
		_petalSpringModel = new SimpleAngleOscillator(0, 0, 0.05, 0.97, 0);
		
		_petalTransforms = new CustomArray<ThreeDeeTransform>();
		_middlePoints = new CustomArray<ThreeDeePoint>();
		
		double cornerDist = Globals.pyt(_spacingFromCenter, _petalBaseWidth);
		_petalOsc = new FloatArray();
		_localPetalFlaps = new CustomArray<SimpleAngleOscillator>();
		_petalAbsCoords = new Point3dArray();
		for (int n = 0; n < _numPetals; n ++) {
			_petalAbsCoords.set(n, Point3d.getTempPoint());
			_petalOsc.set(n, Math.random() * 2);
			_localPetalFlaps.set(n, new SimpleAngleOscillator(0, 0, 0.1, 0.9));
			_petalTransforms.set(n, new ThreeDeeTransform());
			FlowerPetal petal = new FlowerPetal(_petalFinalPerimPoints3d);
			addPart(petal);
			_petals.push(petal);
			// Each corner sits halfway between two petal angles; with 4 petals, petal 0's corner
			// is at PI/4 and cornerDist is sqrt(10²+10²) ≈ 14.14 for the example above.
			double cornerAngle = getRoteForPetal(n) + (1.0 / _numPetals) * Math.PI;
			_middlePoints.push(new ThreeDeePoint(anchorPoint, Math.cos(cornerAngle) * cornerDist, Math.sin(cornerAngle) * cornerDist));
		}
		_middleShape = new ThreeDeeLooseShape(_middlePoints);
		_middleShape.oneSided = true;
		_middleShape.sideFlip = -1;
		_middleShape.setColor(_centerColor);
		addBgClip(_middleShape);
		
		_depthTestPoint = new ThreeDeePoint(anchorPoint, 10);
		
		_flapModel = new SimpleAngleOscillator(0, 0, 0.1, 0.9);
		lastRenderedSpringPos = -1;
		
		// A circle of radius 100 with as many points as the blocker set; customRender rescales and
		// moves a copy of it into ptBlockerDestSet on every rendered frame.
		_pointBlockerSetRaw = new PointSet(Globals.makeCirclePoints(ptBlockerDestSet.numPoints(), 100));
		
		_pointBlockerSet = ptBlockerDestSet;
		_petalOscRate = Globals.blendFloats(0.003, 0.005, Math.random());
		setUnfold(0);
		
		// Starts the last-rendered position at a fresh temp point so the first distance check in
		// customRender has something to compare against.
		lastRenderedPos = Point3d.match(lastRenderedPos, Point3d.getTempPoint());
		
		_lastRenderedTrans = new ThreeDeeTransform();
	}
	
	public double getBaseRad() {
		// The distance from the center to a polygon corner, which is the same as cornerDist, so
		// the dome reaches the corners of the center shape.
		return Globals.pyt(_petalBaseWidth, _spacingFromCenter);
	}
	
	public void setUnfold(double prog) {
		_unfoldProg = prog;
		// Outer goes from fade to dark and inner from dark to light as prog runs from 0 to 1.
		_outerColorFinal = _outerColor.getBlend(prog);
		_innerColorFinal = _innerColor.getBlend(prog);
		_base.setColor(_outerColorFinal);
		
		int petalCount = _petals.getLength();
		for (int i = 0; i < petalCount; i ++) {
			FlowerPetal petal = _petals.get(i);
			petal.setColors(_innerColorFinal, _outerColorFinal);
		}
		_petalOutlinePoints.setProg(prog);
		_petalSpringModel.setTarget(prog);
		// The outline changed, so the shared petal points must be rebuilt on the next
		// customRender.
		petalsUpdateFlag = true;
	}
	
	public void step(CGPoint relVel) {
		// Sideways velocity sets the whole flower swaying, scaled by the unfold progress so a
		// closed flower does not sway.
		_flapModel.addLinearVel(relVel.x / 100 * _unfoldProg);
		_flapModel.step();
		
		_petalSpringModel.step();
		// The 0.003 threshold stops tiny spring changes from rebuilding the petal geometry on
		// every frame.
		if (Math.abs(_petalSpringModel.getPos() - lastRenderedSpringPos) > 0.003) {
			lastRenderedSpringPos = _petalSpringModel.getPos();
			petalsUpdateFlag = true;
		}
		for (int n = 0; n < _numPetals; n ++) {
			_petalOsc.set(n, _petalOsc.get(n) + _petalOscRate);
			SimpleAngleOscillator petalFlap = _localPetalFlaps.get(n);
			// Rotating by minus the petal angle expresses the velocity in that petal's own frame,
			// so its y component is the push across that petal.
			CGPoint roteVel = Point2d.rotate(relVel, -getRoteForPetal(n));
			
			petalFlap.addLinearVel(roteVel.y / 100);
			petalFlap.step();
		}
	}

	public void customRender(ThreeDeeTransform trans) {
		// The flag is captured first because updatePetalPoints clears it, and the skip test below
		// still needs to know.
		boolean petalsChanged = petalsUpdateFlag;
		if (petalsUpdateFlag) { updatePetalPoints(); }
		
		_base.customLocate(trans);
		if (!DO_PETAL_FLAPS) {
			// skip rendering when nothing has changed since the last frame
			boolean doRender = false;
			if (petalsChanged) {
				doRender = true;
			} else {
				if (Point3d.distBetween(lastRenderedPos, _base.anchorPoint.pPoint()) >= 0.1) {
					doRender = true;
				} else {
					if (trans.isEqualTo(_lastRenderedTrans) == false) {
						doRender = true;
					}
				}
			}
			if (!doRender) { return; }

			lastRenderedPos = Point3d.match(lastRenderedPos, _base.anchorPoint.pPoint());
			_lastRenderedTrans.matchTransform(trans);
		}
		_base.customRender(trans);
		int sc = _base.sideCheck();
		// sideCheck tells which side of the dome faces the viewer; the dome moves to the
		// foreground list when -1 and back to the bottom of the background list when 1, and stays
		// put if it is already there.
		if ((sc == -1) && isBgClip(_base)) {
			this.removeChild(_base);
			addFgClip(_base);
		} else if ((sc == 1) && isFgClip(_base)) {
			this.removeChild(_base);
			addBgClip(_base, 0);
		}
		
		for (int n = 0; n < _numPetals; n ++) {
			FlowerPetal petal = _petals.get(n);
			if (petal.isActive()) {
				// Each petal reuses its own cached transform, rotated about Z by its angle, with
				// the flower's transform pushed on top of it.
				ThreeDeeTransform petalTrans = configPetalTransform(n);
				petalTrans.pushTransform(trans);
				// A point 10 units out along the petal's axis gives the depth used to sort that
				// petal.
				_depthTestPoint.customLocate(petalTrans);
				_petalOffsetPoint.customLocate(petalTrans);
				
				// Records the projected base of the petal for getPetalBasePos; inactive petals
				// keep their last value.
				_petalAbsCoords.set(n, _petalOffsetPoint.pPoint());
				
				if (DO_PETAL_FLAPS) { addPetalFlapToTransform(n, petalTrans); }
				
				petal.setDepth(_depthTestPoint.depth);
				petal.customRender(petalTrans);
			}
		}

		_middleShape.customLocatePoints(trans);
		_middleShape.render();
		updateDepths();
		_pointBlockerSet.match(_pointBlockerSetRaw);
		// The circle radius becomes spacing + end spine length + 30, covering the fully opened
		// petals plus a margin, centered on the anchor's view position.
		_pointBlockerSet.scale((_spacingFromCenter + _endSpineLength + 30) / 100);
		_pointBlockerSet.shift(anchorPoint.vx, anchorPoint.vy);
	}
	
	@Override
	public boolean hitTestPoint(double tx, double ty) {
		return hitTestPoint(tx, ty, false);
	}

	@Override
	public boolean hitTestPoint(double tx, double ty, boolean shapeFlag) {
		// An invisible flower never reports a hit, whatever its children contain.
		if (getVisible() == false) { return false; }
		return super.hitTestPoint(tx, ty, shapeFlag);
	}
	
	private ThreeDeeTransform addPetalFlapToTransform(int n, ThreeDeeTransform petalTrans) {
		SimpleAngleOscillator petalFlap = _localPetalFlaps.get(n);
		// Adds a slow S-curve sway of up to PI/16 plus the petal's own flap up to PI/8 per unit of
		// flap position, and both are zero while the unfold progress is 0.
		double extraFlap = (Math.PI / 16) * Curves.scurve(_petalOsc.get(n)) * _unfoldProg + (petalFlap.getPos() * Math.PI / 8) * _unfoldProg;
		petalTrans.insertRotation(Globals.roteY(extraFlap));
		return petalTrans;
	}
	
	private void updatePetalPoints() {
		petalsUpdateFlag = false;
		// Uses the spring position recorded by step, not the live value, so the geometry matches
		// the value that triggered the rebuild.
		_petalSpinePath.setProg(Curves.easeOut(Globals.zeroToOne(lastRenderedSpringPos)));
		_petalSpinePath.rotatePoints(-(_flapModel.getPos() * Math.PI / 16) * _unfoldProg);
		_petalSpinePath.initNormalize();

		double maxX = _petalOutlinePoints.getPoint(_petalOutlinePoints.numPoints() - 1).x;
		for (int n = 0; n < NUM_PETAL_POINTS; n ++) {
			// Fractions run from 0 to 1 along the outline's x, and the batch call expects them in
			// ascending order.
			_petalFracs.set(n, _petalOutlinePoints.getPoint(n).x / maxX);
		}
		_ptBatch.processNormalizedPointsWithAscendingProgArray(_petalSpinePath, _petalFracs);
		CGPoint spinePt;
		CGPoint petalPt;
		double petalY;
		ThreeDeePoint threeDeePtLeft;
		ThreeDeePoint threeDeePtRight;
		for (int n = 0; n < NUM_PETAL_POINTS; n ++) {
			petalPt = _petalOutlinePoints.getPoint(n);
			petalY = petalPt.y;
			spinePt = _ptBatch.getPoint(n);
			threeDeePtLeft = _petalFinalPerimPoints3d.get(n);
			threeDeePtRight = _petalFinalPerimPoints3d.get(NUM_PETAL_POINTS * 2 - 1 - n);
			// Spine x runs out from the center and spine y becomes height (z); the outline y gives
			// the half-width, mirrored with the opposite sign onto the matching point at the other
			// end of the set.
			threeDeePtLeft.x = spinePt.x;
			threeDeePtLeft.y = petalY;
			threeDeePtLeft.z = spinePt.y;
			threeDeePtRight.x = spinePt.x;
			threeDeePtRight.y = -petalY;
			threeDeePtRight.z = spinePt.y;
		}
	}
	
	private ThreeDeeTransform configPetalTransform(int n) {
		ThreeDeeTransform petalTrans = _petalTransforms.get(n);
		// Resetting first keeps rotations from piling up across frames on the reused transform.
		petalTrans.reset();
		petalTrans.pushRotation(Globals.roteZ(getRoteForPetal(n)));
		return petalTrans;
	}
	
	private double getRoteForPetal(int n) {
		// Petal n points at n/numPetals of a full turn; with 5 petals, petal 2 sits at 0.8π.
		return ((double)n/_numPetals) * Math.PI * 2;
	}
	
	public void removePetal(int n) {
		_petals.get(n).setActive(false);
	}
	
	public void activatePetals() {
		int petalCount = _petals.getLength();
		for (int i = 0; i < petalCount; i ++) {
			_petals.get(i).setActive(true);
		}
	}
	
	public ThreeDeeTransform getPetalTransformWithFlap(int n) {
		// Returns the cached per-petal transform without the flower's transform, and any later
		// configPetalTransform call for that petal resets it.
		return DO_PETAL_FLAPS ? addPetalFlapToTransform(n, configPetalTransform(n)) : configPetalTransform(n);
	}
	
	public Point3d getPetalOffset(int n) {
		double ang = getRoteForPetal(n);
		// The petal's base in the flower's flat local frame, unlike getPetalBasePos, which returns
		// the projected position from the last render.
		return Point3d.getTempPoint(Math.cos(ang) * _spacingFromCenter, Math.sin(ang) * _spacingFromCenter, 0);
	}
	
	public Point3d getPetalBasePos(int i) {
		return _petalAbsCoords.get(i);
	}
	
	public BezierPath getSpinePath() {
		return _petalSpinePath;
	}
	
	public void reset() {
		setUnfold(0);
		_petalSpinePath.setProg(0);
		
		// Position, target and velocity are all cleared so the springs do not drift back after a
		// reset.
		_petalSpringModel.setPos(0);
		_petalSpringModel.setTarget(0);
		_petalSpringModel.setVel(0);
		_flapModel.setPos(0);
		_flapModel.setTarget(0);
		_flapModel.setVel(0);
		petalsUpdateFlag = true;
		// Set to 0 rather than -1, matching the zeroed spring, so step does not flag a rebuild
		// until the spring moves.
		lastRenderedSpringPos = 0;
		
		SimpleAngleOscillator petalFlap;
		int flapCount = _localPetalFlaps.getLength();
		for (int i = 0; i < flapCount; i ++) {
			petalFlap = _localPetalFlaps.get(i);
			petalFlap.setPos(0);
			petalFlap.setVel(0);
		}
	}
	
	public int getLightColor() {
		return _innerColorFinal;
	}
	
	public int getDarkColor() {
		return _outerColorFinal;
	}
	
	public boolean petalAttached(int i) {
		FlowerPetal petal = _petals.get(i);
		return petal.isActive();
	}
}
