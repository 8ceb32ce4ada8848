/*
 * Runs a ball-toss scene in which a bouncing ball and its shadow are tossed between two kids, with
 * an inflate mode where the ball swells, the kids are displaced and drags tilt the scene. step
 * advances either the toss model or the inflate motion. customRender then reads the model's
 * position to place the ball, shadow and kids under one shared local transform. initInflate and
 * endInflate move the kids' parts between this container and a fore/aft pair of containers.
 * setInflate drives the ball radii, the kids' displacement and their pose from one progress value.
 */
package com.melneria.metamorphabet.mirror.Letters.I.inside;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.kids.KidHead;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleOscillator2d;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.palette.PaletteColorEntry;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class BallTossManager extends DepthContainer {

	private ThreeDeePoint _anchorPoint;
	protected ThreeDeePoint _aPt;

	private BallTossModel _tossModel;

	private BallTossBallForm _ball;
	private ThreeDeeDisc _ballShadow;

	private CustomArray<BallTosser> _ballTossers;

	private DepthContainer _inflateKidContainerFore;
	private DepthContainer _inflateKidContainerAft;

	private ThreeDeeTransform _localTrans;

	private ProgCounter _pauseCounter;
	private ProgCounter _holdCounter;
	private boolean _hasPivoted;
	private boolean _inflating;

	private CGPoint _currBallPos;
	private CGPoint _ballCenterPos;
	/**
	 * Weight from the toss position toward _ballCenterPos in customRender; setInflate sets it to
	 * the first-phase radius progress.
	 */
	private double _ballCenterProg;

	private CGPoint _ballInitInflatePos;

	private double _kidOffsetDist;

	/**
	 * Added to the ball's height; setInflate sets it to minus the eased progress, so the ball
	 * drops by up to 1 unit.
	 */
	private double _ballZFudge;

	private Palette _kidsPal;

	private final double BALL_R = 2.0;
	private final double BALL_INFLATE_R_A = 14.5;
	private final double BALL_INFLATE_R_B = 16.5;

	private ThreeDeeTransform _ballSpinTransform;

	/**
	 * Smoothed 2D drag position; its offset sets the scene tilt while inflating.
	 */
	private SimpleOscillator2d _motionTracker;

	/**
	 * Unshaped inflate progress; above 0 it fades out the ball spin and fades in the drag tilt in
	 * customRender.
	 */
	private double _rawInflateProg;

	/**
	 * Current hair-type and palette index per kid; -1 until resetOnClose first picks.
	 */
	private IntArray _hairIndices;
	private IntArray _palIndices;
	private CGPoint _lastMotionTrackerPos;

	public BallTossManager() { super(); }
	public BallTossManager(ThreeDeePoint aPt, Palette pal, Palette kidsPal, int shadowColr) {
		super();
		if (getClass() == BallTossManager.class) {
			initializeBallTossManager(aPt, pal, kidsPal, shadowColr);
		}
	}
	protected void initializeBallTossManager(ThreeDeePoint aPt, Palette pal, Palette kidsPal, int shadowColr) {
		super.initializeDepthContainer();

		_aPt = aPt;

		_kidsPal = kidsPal;
		_kidsPal.getPalette("hair").sortContents();
		_kidsPal.getPalette("top").sortContents();
		_kidsPal.getPalette("btm").sortContents();
		_kidsPal.getPalette("skin").sortContents();

		_anchorPoint = new ThreeDeePoint(aPt);

		_tossModel = new BallTossModel(BALL_R);

		_ball = new BallTossBallForm(_anchorPoint, Vector3D.Z_AXIS);
		_ball.setRads(BALL_R, BALL_R, 0.0);
		_ball.setColors(pal.getColor("ball.form"), pal.getColor("ball.spot"));
		_ballShadow = new ThreeDeeDisc(_anchorPoint, BALL_R, Globals.axisZ(1));
		_ballShadow.setColor(shadowColr);

		addPart(_ball);
		addBgClip(_ballShadow);

		_ballTossers = new CustomArray<BallTosser>();
		_inflateKidContainerFore = new DepthContainer();
		_inflateKidContainerAft = new DepthContainer();
		_kidOffsetDist = 13.0;
		// Two kids, side -1 then side 1, each offset 13 units from the anchor.
		for (int n = 0; n < 2; n++) {
			BallTosser tosser = new BallTosser(_anchorPoint, BALL_R, (n == 0) ? -1 : 1, _kidOffsetDist, shadowColr);
			tosser.addToContainers(this, this, this);
			_ballTossers.push(tosser);
		}

		_localTrans = new ThreeDeeTransform();

		_pauseCounter = new ProgCounter(getPauseCount());
		_holdCounter = new ProgCounter(getHoldCount());

		_ballCenterPos = Point2d.match(_ballCenterPos, Point2d.getTempPoint());
		_ballInitInflatePos = Point2d.match(_ballInitInflatePos, Point2d.getTempPoint());

		_ballZFudge = 0.0;

		_ballSpinTransform = new ThreeDeeTransform();

		_motionTracker = new SimpleOscillator2d(Point2d.getTempPoint(), Point2d.getTempPoint(), 0.1, 0.9);
		_lastMotionTrackerPos = Point2d.match(_lastMotionTrackerPos, Point2d.getTempPoint());

		_hairIndices = new IntArray(-1, -1);
		_palIndices = new IntArray(-1, -1);

		// Zero inflation sets the ball radii, kid displacement and pose before the first render.
		setInflate(0.0);
	}

	private void onTouch(TouchTracker touch) {
		if (_tossModel.isPivoting()) {
			_holdCounter.setProg(1.0);
		} else {
			_pauseCounter.resetWithMaxVal(1.0);
		}
	}

	public void resetOnClose() {
		IntArray hairTypes = KidHead.getHairTypes();
		int numKidsPals = _kidsPal.getPalette("hair").getAllColorsWithin().length;

		for (int n = 0; n < 2; n++) {
			// The first kid only avoids its previous pick; the second also avoids the first kid's
			// new pick, so the two kids never match.
			_hairIndices.set(n, getNewIndex(_hairIndices.get(n), hairTypes.length, (n == 0) ? -1 : _hairIndices.get(0)));
			_palIndices.set(n, getNewIndex(_palIndices.get(n), numKidsPals, (n == 0) ? -1 : _palIndices.get(0)));
		}
		for (int n = 0; n < 2; n++) {
			int hairIndx = _hairIndices.get(n);
			int hairType = hairTypes.get(hairIndx);
			int palIndex = _palIndices.get(n);
			// numKidsPals is counted from the hair sub-palette, and the same index selects hair,
			// top, bottom and skin colours.
			Palette kidPal = makeKidPalette(_kidsPal, palIndex, palIndex, palIndex, palIndex);
			BallTosser tosser = _ballTossers.get(n);
			tosser.resetPaletteAndHair(kidPal, hairType);
		}
		_hasPivoted = false;
		_tossModel.resumeIfPaused();
	}

	/**
	 * With no exclusion, it draws random indices until one differs from currIndx. Otherwise it
	 * steps 1 to indxCount-2 places from currIndx, wrapping, and redraws while the result equals
	 * excludeIndx. For example, with count 5, current 3 and exclude 1, the offsets 1..3 give 4, 0
	 * or 1, and 1 is redrawn.
	 */
	private int getNewIndex(int currIndx, int indxCount, int excludeIndx) {
		int retVal = excludeIndx;
		if (excludeIndx == -1) {
			while (retVal == excludeIndx || retVal == currIndx) {
				retVal = Globals.floor(Math.random() * indxCount );
			}
			return retVal;
		}
		while (retVal == excludeIndx || retVal == currIndx) {
			retVal = ((Globals.floor(Math.random() * (indxCount - 2)) + 1 + currIndx) % indxCount);
		}
		return retVal;
	}

	private Palette makeKidPalette(Palette masterPal, int hairColrIndex, int topColrIndex, int btmColrIndex, int skinColrIndx) {
		int hairColr = ((PaletteColorEntry)masterPal.getPalette("hair").getEntryAtIndex(hairColrIndex)).color;
		int topColr = ((PaletteColorEntry)masterPal.getPalette("top").getEntryAtIndex(topColrIndex)).color;
		int btmColr = ((PaletteColorEntry)masterPal.getPalette("btm").getEntryAtIndex(btmColrIndex)).color;
		int skinColr = ((PaletteColorEntry)masterPal.getPalette("skin").getEntryAtIndex(skinColrIndx)).color;
		// Light, dark and shade versions use blend weights 0, 0.1 and 0.25 toward black.
		int shadeColr = 0x000000;
		Palette pal = new Palette();
		pal.addColor("hair", hairColr);
		pal.addColor("skin", skinColr);
		pal.addColor("suit.top.light", ColorTools.blend(topColr, shadeColr, 0.0));
		pal.addColor("suit.top.dark", ColorTools.blend(topColr, shadeColr, 0.1));
		pal.addColor("suit.top.shade", ColorTools.blend(topColr, shadeColr, 0.25));
		pal.addColor("suit.btm.light", ColorTools.blend(btmColr, shadeColr, 0.0));
		pal.addColor("suit.btm.dark", ColorTools.blend(btmColr, shadeColr, 0.1));
		pal.addColor("suit.btm.shade", ColorTools.blend(btmColr, shadeColr, 0.25));
		return pal;
	}

	/**
	 * Only one of the two modes advances per call: toss physics, or the drag tracker and the kids'
	 * inflate motion.
	 */
	public void step(double openFrac) {
		if (!_inflating) {
			stepToss(openFrac);
		} else {
			_motionTracker.step();
			CGPoint pos = _motionTracker.getPos();
			CGPoint diff = Point2d.subtract(pos, _lastMotionTrackerPos);
			_lastMotionTrackerPos = Point2d.match(_lastMotionTrackerPos, pos);
			// Squeak level follows how far the tracker moved this frame, with 0.1 passed as the
			// sound threshold.
			Globals.rollingSoundWithThreshold("ball.squeak", Globals.zeroToOne(Point2d.getMag(diff)), 0.1);
			int count = _ballTossers.getLength();
			for (int i = 0; i < count; i++) {
				BallTosser ballTosser = _ballTossers.get(i);
				ballTosser.stepInflate();
			}
		}
	}
	public void stepToss(double openFrac) {

		// Bounces play at full volume when the scene is open even slightly, and at 0.25 when it is
		// closed.
		double closedVol = 0.25;
		boolean isOpenAtAll = (openFrac > 0.001) ? true : false;
		
		boolean doPause = false;

		boolean didBounce = _tossModel.step(doPause);

		if (didBounce) {
			Globals.fireSoundWithVol("ball.bounce", (isOpenAtAll) ? 1.0 : closedVol);
		}

		int count = _ballTossers.getLength();
		for (int i = 0; i < count; i++) {
			BallTosser ballTosser = _ballTossers.get(i);
			ballTosser.stepToss(_tossModel);
		}
	}

	private void resumeTossing() {
		_holdCounter.resetWithMaxVal(getHoldCount());
		_pauseCounter.resetWithMaxVal(_hasPivoted ? Double.POSITIVE_INFINITY : getPauseCount());
		_tossModel.resumeIfPaused();
		Globals.fireSound("kids.turn");
	}

	/**
	 * Hold lengths fall between 300 and 600, and pause lengths between 100 and 200.
	 */
	private double getHoldCount() {
		return (Math.random() * 300.0 + 300.0);
	}
	private double getPauseCount() {
		return (Math.random() * 100.0 + 100.0);
	}

	public void customRender(ThreeDeeTransform trans) {

		_anchorPoint.customLocate(trans);
		// Rebuilt from the incoming transform every frame, so the fixed turns and the later
		// inflate tilt never accumulate.
		_localTrans.matchTransform(trans);
		_localTrans.insertRotation(Globals.roteY(-Math.PI/2.0));
		_localTrans.insertRotation(Globals.roteZ(Math.PI/10.0));

		CGPoint tossPos = _tossModel.getPos();
		// At a weight of 0 the ball follows the toss model exactly; higher weights pull it toward
		// the inflate centre.
		_currBallPos = Point2d.match(_currBallPos, Point2d.blend(tossPos, _ballCenterPos, _ballCenterProg));

		// Keeps the ball centre at least its vertical radius high, then adds _ballZFudge; for
		// example, toss height 1 with radius 2 gives 2.
		_ball.setCoords(_currBallPos.x, 0.0, Globals.max(_currBallPos.y, _ball.getVertRad()) + _ballZFudge);
		_ballShadow.setAX(_currBallPos.x);

		_ball.customLocate(_localTrans);
		// Spin builds up each frame, scaled by 1 minus the shaped inflate progress, so it slows as
		// the ball inflates.
		_ballSpinTransform.pushRotation(Globals.roteY(_tossModel.getBallSpinRate() * (1.0 - Curves.scurve(_rawInflateProg))));
		// The shadow is located and drawn before the inflate tilt is inserted, so the tilt never
		// reaches it.
		_ballShadow.customLocate(_localTrans);
		_ballShadow.customRender(_localTrans);


		Globals.tempThreeDeeTransform.matchTransform(_localTrans);
		if (_rawInflateProg > 0) {
			double defTwist = -(Math.PI/2.0) * 0.0625;
			// Drag offset over a fixed 400 gives the tilt angle; for example, x of 400 gives
			// atan(1) = π/4, plus a default twist of -π/32, all scaled by the shaped progress.
			double zRote = (Math.atan2(_motionTracker.getPos().x, 400.0) + defTwist) * Curves.scurve(_rawInflateProg);
			double xRote = (Math.atan2(_motionTracker.getPos().y, 400.0)) * Curves.scurve(_rawInflateProg);
			_localTrans.insertRotation(Globals.roteX(xRote));
			_localTrans.insertRotation(Globals.roteZ(zRote));
		}
		_ball.customRender(_localTrans, _ballSpinTransform);

		int count = _ballTossers.getLength();
		for (int i = 0; i < count; i++) {
			BallTosser ballTosser = _ballTossers.get(i);
			ballTosser.customLocate(_localTrans);
			ballTosser.customRender(_localTrans);
		}

		_depth = _anchorPoint.depth - 0.003;

	}

	public DisplayObject getBallForm() { return _ball; }

	/**
	 * Does nothing if already inflating. It records the ball's position for updateBall and moves
	 * each kid's parts into the aft and fore containers, with the first kid's middle layer in
	 * front and the second's behind. It then clears the tracker so the tilt starts level.
	 */
	public void initInflate() {
		if (!_inflating) {
			_inflating = true;

			_ballInitInflatePos = Point2d.match(_ballInitInflatePos, Point2d.copy(_currBallPos));

			int i = 0;
			int count = _ballTossers.getLength();
			for (int j = 0; j < count; j++) {
				BallTosser ballTosser = _ballTossers.get(j);
				ballTosser.removePartsFromParent();
				ballTosser.addToContainers(_inflateKidContainerAft,
					(i == 0) ? _inflateKidContainerFore : _inflateKidContainerAft, _inflateKidContainerFore);
				ballTosser.initInflate(); 
				i++;
			}
			addBgClip(_inflateKidContainerAft);
			addFgClip(_inflateKidContainerFore);

			_motionTracker.clearPos();
			_motionTracker.clearVel();

		}
	}
	public void endInflate() {
		if (_inflating) {
			// Shrinks the ball and resets the kid pose while the flag is still set, before the
			// parts return to this container.
			setInflate(0.0);

			_inflating = false;
			int count = _ballTossers.getLength();
			for (int i = 0; i < count; i++) {
				BallTosser ballTosser = _ballTossers.get(i);
				ballTosser.removePartsFromParent();
				ballTosser.addToContainers(this, this, this);
				ballTosser.endInflate();
			}
			removePart(_inflateKidContainerAft);
			removePart(_inflateKidContainerFore);
		}
	}

	public void setInflate(double rawInflateProg) {
		if (_rawInflateProg > 0) {
		}

		// The tracker advances here as well as in each inflating step.
		_motionTracker.step();

		_rawInflateProg = rawInflateProg;

		// radProgA covers eased progress 0 to 0.8, growing the ball from 2 toward 14.5. radProgB
		// covers 0.8 to 1, widening the other radius on toward 16.5.
		double prog = Curves.easeOut(rawInflateProg);

		double radProgA = Globals.sliceFloat(0.0, 0.8, prog);
		double radProgB = Globals.sliceFloat(0.8, 1.0, prog);
		double currBallR = Globals.blendFloats(BALL_R, BALL_INFLATE_R_A, radProgA);
		double currBallR2 = Globals.blendFloats(currBallR, BALL_INFLATE_R_B, radProgB);

		double tossPoseProg = Globals.sliceFloat(0.0, 1.0, prog);

		// Lowers the ball and the kids by up to 1 unit as the eased progress rises.
		_ballZFudge = (-1.0) * prog;

		updateKidAndBall(currBallR, currBallR2, tossPoseProg, radProgA, _ballZFudge);
	}

	private void updateKidAndBall(double currBallR, double currBallR2, double tossPoseProg, double verDisplaceProg, double zFudge) {
		_ballCenterProg = verDisplaceProg;
		CGPoint kidDisplace = getKidDisplace(currBallR, currBallR2, verDisplaceProg);

		updateTossers(kidDisplace.x, kidDisplace.y, tossPoseProg, zFudge);

		updateBall(currBallR, currBallR2);
	}
	private CGPoint getKidDisplace(double currBallR, double currBallR2, double verDisplaceProg) {
		// Kids keep the 13-unit offset until the ball's wider radius exceeds it, then follow that
		// radius.
		double displaceDistH = Globals.max(_kidOffsetDist, currBallR2);
		// (13 - currBallR2) / 3.5 gives about 3.14 at radius 2, 0 at 13 and -1 at 16.5, so the
		// window of verDisplaceProg that drives the vertical shift moves lower as the ball widens.
		double displaceProg = (_kidOffsetDist - currBallR2) / (BALL_INFLATE_R_B - _kidOffsetDist);
		double displaceDistVProg = Curves.scurve(Globals.sliceFloat(displaceProg, 0.5+displaceProg, verDisplaceProg));
		double bodyCenterZ = 10.0;
		// Negative while the ball radius is below the body-centre value of 10 and positive above
		// it; for example, 14.5 gives 4.5 at full progress.
		double displaceDistV = (currBallR - bodyCenterZ) * displaceDistVProg;
		return Point2d.getTempPoint(displaceDistH, displaceDistV);
	}
	private void updateTossers(double displaceDistH, double displaceDistV, double tossPoseProg, double zFudge) {
		int count = _ballTossers.getLength();
		for (int i = 0; i < count; i++) {
			BallTosser ballTosser = _ballTossers.get(i);
			ballTosser.setDisplaceDist(displaceDistH, displaceDistV + zFudge);
			ballTosser.blendToInflatePose(tossPoseProg);
		}
	}
	private void updateBall(double currBallR, double currBallR2) {
		// The centre target keeps the height the ball had when inflation began, floored at 0.
		_ballCenterPos.y = Globals.max(_ballInitInflatePos.y, 0.0);
		// The wider radius becomes the oval's first radius and currBallR its vertical one. Speck
		// growth runs from 0 to 1 as currBallR goes from 2 to 14.5; for example, 8.25 gives 0.5.
		_ball.setRads(currBallR2, currBallR, (currBallR - 2.0) / (BALL_INFLATE_R_A - 2.0));
		_ballShadow.r = currBallR;
	}

	public void setDragOffset(CGPoint touchDragOffset) {
		// Adds the difference between a tenth of the gap to the drag offset and the current
		// velocity. For example, offset x 100, position 0 and velocity 3 adds 7.
		_motionTracker.addVel(Point2d.subtract(Point2d.scale(Point2d.subtract(touchDragOffset, _motionTracker.getPos()), 0.1), _motionTracker.getVel()));
	}

}
