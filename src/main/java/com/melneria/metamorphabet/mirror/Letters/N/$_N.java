/*
 * Runs the interactive N letter scene in stages: neighbors appear in the letter's windows, a nose
 * emerges from its side, then the letter rises on a neck with a bowtie. initBehaviors builds a
 * NeighborsHandler, a NoseHandler and a NeckHandler, in that order, and registers the phases. Each
 * phase's step callback chains the others (stepNeighbors, then stepNeighborsAndNose, then
 * stepNeighborsAndNoseAndNeck), so earlier elements keep animating in later phases. Handler
 * callbacks and touch handlers count releases, raise flags and call advancePhase. Shared state
 * such as blendedWindowPositions, _neighborFinalPose and letterInsideClip links these steps.
 */
package com.melneria.metamorphabet.mirror.Letters.N;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DelayedEvent;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.LabelCondition;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.DisplayLetterSection;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.LetterPose;
import com.melneria.metamorphabet.mirror.shared.alphabet.module.LetterModule;
import com.melneria.metamorphabet.mirror.shared.threeDee.TouchRotationObjects.TouchViewSphereZX;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.objPos.ObjPosSet;
import com.melneria.metamorphabet.mirror.util.objPos.ObjPosSetSequence;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class $_N extends LetterModule {




	/**
	 * Initial view throttle. While every neighbor is active in the neighbors phase, the throttle
	 * is s-curve blended from this value toward NOSE_VIEW_THROTTLE.
	 */
	private final double NEIGHBOR_VIEW_THROTTLE = .5;


	/**
	 * Scaled by (1 - prog) during neckGrow, so the throttle falls to 0 when the neck is fully
	 * grown.
	 */
	private final double NOSE_VIEW_THROTTLE = .4;




	private NeighborsHandler _neighbors;


	private NeckHandler _neckHandler;
	private NoseHandler _noseHandler;


	/**
	 * Three window layouts (down, normal, up). Progress 0.5 starts midway between them, and in the
	 * neck phase the progress follows the neck's letter bend.
	 */
	private ObjPosSetSequence blendedWindowPositions;
	/**
	 * Set to (120, 0) in setupNeck. initNeckGrow applies its x as the x offset and its y as the z
	 * offset of the letter center.
	 */
	private CGPoint neckAlignmentOffset;

	private Invoker attentionJolt;

	/**
	 * Counts neighbor releases that happen only after the neighborsTimeout counter completes. Two
	 * of them raise readyForNoseAdvance.
	 */
	int _neighborsTouchCount;
	/**
	 * Counts nose deflations while all neighbors are active in the nose phase. The phase advances
	 * on exactly the third one.
	 */
	private int _noseReleaseCount;



	/**
	 * Pose built by stepNeighbors each step. It is also the start pose that neckGrow blends away
	 * from.
	 */
	private LetterPose _neighborFinalPose;
	/**
	 * Created only on phones or pods, and read only under that same check.
	 */
	private LetterPose _tempNosePose;
	/**
	 * Front points with source indices 0, 1, 7 and 8 of the main section, passed with the window
	 * layouts whenever neighbor windows are repositioned.
	 */
	private CustomArray<ThreeDeePoint> topNeighborUpdatePoints;

	Shape touchTrace;

	/**
	 * Initialization runs here only when the instance is exactly this class. Subclass instances do
	 * not initialize in this constructor.
	 */
	public $_N () {
		
		if (this.getClass () == $_N.class) {
			initialize$_N ();			
		}		
		
	}	
	
		
	
	@Override
	public void ifTesting () {
		TEST_MODE = true;

	}	
	
		
	
	protected void initialize$_N () {
		super.initializeLetterModule ();

	}

	
	@Override
	public void initBehaviors () {
		super.initBehaviors ();


		_palette.addColor ("window.face", _palette.getColor ("letter.face"));

		_palette.addColor ("topWindow.face", _palette.getColor ("letter.side"));

		// setupNose must run before setupNeck, because the NeckHandler receives the nose handler
		// and its form.
		setupNeighbors ();


		setupNose ();

		setupNeck ();


		initTouchViewSphere ();
		_letterFaceTouchHandler.setReserve (false);
		_letterFaceTouchHandler.setPickup (false);
		activateLetterFaceTouch ();
		activateLetterTouch ();

		initPhases ();


		// Built after setupNeighbors so that _neighbors exists. getLabelCondition schedules it
		// when the neighbors label is due.
		attentionJolt = new Invoker (_neighbors, "onAttentionJolt", false, 0);

		throttleTouchViewSphere (NEIGHBOR_VIEW_THROTTLE);
		((TouchViewSphereZX)_touchViewSphere).setXRoteFloor (-.19634954084936207);
		_neighborFinalPose = new LetterPose ();
		// Phones blend the nose pose into the neighbors view (see stepNeighbors), so only they
		// need the scratch pose.
		if (Globals.isPhoneOrPod) {
			_tempNosePose = new LetterPose ();
		}
		
	}

	DepthContainer letterInsideClip;

	private void setupNeighbors () {


		Palette windowPalette = getPalette ("window");

		windowPalette.addColor ("face", getColor ("letter.face"));

		Palette sideWindowPal = getPalette ("topWindow");



		sideWindowPal.addColor ("face", getColor ("letter.side"));



		// Starts in the foreground layer at depth 0. stepNeighborsDepth later moves it behind or
		// in front of the letter.
		letterInsideClip = new DepthContainer ();
		_letter.fgLayer.addFgClip (letterInsideClip, 0);


		DepthContainer fgClip = new DepthContainer ();



		// Neighbors sit at minus half the default thickness. Each neighbor release calls
		// onNeighborRelease.
		_neighbors = new NeighborsHandler (_letter.getCenterAdjustPoint (), -getPose ("default").thickness / 2, windowPalette, sideWindowPal, getPalette ("neighbors"), (_letter.getSections ().get (0)).getFrontPoints (), letterInsideClip, fgClip, new Invoker (this, "onNeighborRelease", false, 0));


		blendedWindowPositions = new ObjPosSetSequence (new CustomArray<ObjPosSet>(new ObjPosSet[] {DataManager.getObjPosSet ("N_neighborsDown"), DataManager.getObjPosSet ("N_neighbors"), DataManager.getObjPosSet ("N_neighborsUp")}));

		blendedWindowPositions.setProg (.5);



		DisplayLetterSection letterSection = _letter.getSection ("main");





		topNeighborUpdatePoints = new CustomArray<ThreeDeePoint>( new ThreeDeePoint[] {letterSection.getFrontPointBySourceIndex (0), letterSection.getFrontPointBySourceIndex (1), letterSection.getFrontPointBySourceIndex (7), letterSection.getFrontPointBySourceIndex (8)});

		// Places the windows once at the middle layout. Later updates happen only outside
		// neckGrow, in stepNeighborsAndNoseAndNeck.
		_neighbors.updateWindowPositions (blendedWindowPositions, topNeighborUpdatePoints);




		_defaultContent.addFgClip (_neighbors);

		_neighborsTouchCount = 0;
		
	}

	private void setupNose () {

		DisplayLetterSection firstSection = _letter.getSections().get(0);


		// Quad spanning the side between front points 1 and 2 and the matching back points, handed
		// to the nose handler as its mask.
		CustomArray<ThreeDeePoint> maskPts = new CustomArray<ThreeDeePoint>( new ThreeDeePoint[] {firstSection.getFrontPointBySourceIndex (1), firstSection.getFrontPointBySourceIndex (2), firstSection.getBackPointBySourceIndex (2), firstSection.getBackPointBySourceIndex (1)});



		// The one-argument invoker delivers a direction to onNoseInflate: 1 when inflating, -1
		// when releasing.
		_noseHandler = new NoseHandler (_defaultContent, firstSection.getFrontPointBySourceIndex (2), firstSection.getFrontPointBySourceIndex (1), _poseData.thickness / 2.0, getPalette ("nose"), maskPts, new Invoker (this, "onNoseInflate", false, 1), firstSection.getFrontLayer ());



		_letter.fgLayer.addBgClip (_noseHandler.getForm ());
		_letter.fgLayer.addBgClip (_noseHandler.getMask ());
		_defaultContent.addFgClip (_noseHandler.getOuterShape ());

		// Top sides (points 0 to 1) and, below, bottom sides (2 to 3) are removed from the letter
		// and re-added to the foreground background clips, so they draw in the same layer as the
		// nose form and mask.
		CustomArray<ThreeDeeLooseShape> topSides = firstSection.getSideShapesBetweenPointsByIndex (0, 1);
		int topSideCount = topSides.getLength ();
		for (int i = 0; i < topSideCount; i++) {
			ThreeDeeLooseShape side = topSides.get (i);

			_letter.removePart (side);
			_letter.fgLayer.addBgClip (side);
		}

		CustomArray<ThreeDeeLooseShape> btmSides = firstSection.getSideShapesBetweenPointsByIndex (2, 3);
		int btmSideCount = btmSides.getLength ();
		for (int i = 0; i < btmSideCount; i++) {
			ThreeDeeLooseShape side = btmSides.get (i);

			_letter.removePart (side);
			_letter.fgLayer.addBgClip (side);
		}
		_noseReleaseCount = 0;

	}



	/**
	 * In the neck phase, the direction jolts the neck by 0.002 per unit. Any inflation (dir 1)
	 * turns every neighbor toward the nose's look point.
	 */
	private void onNoseInflate (int dir) {



		if (isPhase ("neck")) {

			_neckHandler.onJolt (.002 * dir);
		} else if (isPhase ("nose") && dir == -1) {
			if (_neighbors.allActive ()) {
				
				_noseReleaseCount++;
				// The check is equality, so a fourth or later deflation does not advance the phase
				// again.
				if (_noseReleaseCount == 3) {
					advancePhase ();
				}
			}
		}
		if (dir == 1) {
			_neighbors.everyoneLooksAtNose(_noseHandler.getLookCoords ());
		}

	}

	private void setupNeck () {
		// Point2d.match fills the field from a temporary point, creating it on the first call
		// since the field starts null.
		neckAlignmentOffset = Point2d.match (neckAlignmentOffset, Point2d.getTempPoint (120.0, 0.0));

		DisplayLetterSection section = _letter.getSection ("main");




		CustomArray<ThreeDeePoint> frontPts = new CustomArray<ThreeDeePoint>( new ThreeDeePoint[] {section.getFrontPointBySourceIndex (0), section.getFrontPointBySourceIndex (1), section.getFrontPointBySourceIndex (2), section.getFrontPointBySourceIndex (3), section.getFrontPointBySourceIndex (4)});
		// Front points 0 to 4 of the main section are handed over. Nodding calls onNod, which
		// shows the nod label once.
		_neckHandler = new NeckHandler (_contentAnchorPoint, getPose ("default").thickness, getColor ("letter.face"), getColor ("letter.side"), getPalette ("bowtie"), neckAlignmentOffset, _letter, _noseHandler, _noseHandler.getForm (), frontPts, new Invoker (this, "onNod", false, 0));

		_defaultContent.addBgClip (_neckHandler.getForm ());
		

	}

	private void onNod () {
		activateLabelOnce ("nod",90.);
	}

	@Override
	protected void initPhases () {
		super.initPhases ();







		// Phase order after the inherited phases: neighbors, noseEmerge (60 steps), nose, neckGrow
		// (60 steps), neck. Timed phases use one-argument step invokers that receive progress.
		addStaticPhase ("neighbors", new Invoker (this, "initNeighbors", false, 0), new Invoker (this, "stepNeighbors", false, 0), null);


		addPhase ("noseEmerge", 60., new Invoker(this, "initNoseEmerge", false, 0), new Invoker (this, "stepNoseEmerge", false, 1), new Invoker (this, "endNoseEmerge", false, 0));


		addStaticPhase ("nose", null, new Invoker(this, "stepNeighborsAndNose", false, 0), null);


		addPhase ("neckGrow", 60., new Invoker(this, "initNeckGrow", false, 0), new Invoker (this, "stepNeckGrow", false, 1), new Invoker (this, "endNeckGrow", false, 0));
		addStaticPhase ("neck", null, new Invoker(this, "stepNeighborsAndNoseAndNeck", false, 0), null);
		
	}

	private void initNeighbors () {
		_letter.disableTouches ();


		_neighbors.setTouchActive (true);


	}

	private void stepNeighbors () {

		// The view shift starts only after some neighbor is active and a 60-step pause has passed.
		// It then runs over 360 steps.
		if (_neighbors.anyActive () && stepCounterToComplete ("pauseBeforeZoom", 60)) {



			double shiftFrac = stepCounter ("viewShift", 360.0);



			if (Globals.isPhoneOrPod) {
				// On phones, the target pose also follows noseEmerge progress, so the nose comes
				// into view while neighbors is blended out.
				_tempNosePose.blendBetween (getPose ("neighbors"), getPose ("nose"), Curves.scurve (getPhaseProgress ("noseEmerge")));
				_neighborFinalPose.blendBetween (getPose ("default"), _tempNosePose, Curves.scurve (shiftFrac));
		
			} else {
				_neighborFinalPose.blendBetween (getPose ("default"), getPose ("neighbors"), Curves.scurve (shiftFrac));
			}

			setCurrPose (_neighborFinalPose);

		}

		if (_neighbors.allVerticalWindowsOpen ()) {
			_neighbors.forceTopWindowsOpen ();

		}


		// Neighbors are stepped with a neck angle of 0, since no neck exists yet in these phases.
		_neighbors.step (0);
		

		stepLetter ();

		_neighbors.customLocate (_finalViewTransform);
		_neighbors.customRender (_finalViewTransform, 0);


		stepNeighborsDepth ();



		// stepNeighbors also runs in later phases, so the phase check keeps the timeout and
		// throttle blend to the neighbors phase only.
		if (_neighbors.allActive () && isPhase ("neighbors")) {




			stepCounter ("neighborsTimeout", 180.0);

			throttleTouchViewSphere (Globals.blendFloats (NEIGHBOR_VIEW_THROTTLE, NOSE_VIEW_THROTTLE, Curves.scurve (getCounterProg ("neighborsTimeout"))));

		}

		// Advancing waits for both the release flag and a Z rotation within 0.1 of zero.
		if (checkFlag ("readyForNoseAdvance") && Math.abs (((TouchViewSphereZX)_touchViewSphere).getCurrRoteZ ()) < .1) {
			dropFlag ("readyForNoseAdvance");
			advancePhase ();
		}


	}

		private void initNoseEmerge () {

			// Created here and passed to the nose handler's render on every later step.
			touchTrace = new Shape ();
			_defaultContent.addFgClip (touchTrace);
			Globals.fireSound ("nose.intro");
			if (Globals.isPhoneOrPod) {
				deactivateLabel ("neighbors");
			}
		}

		private void stepNoseEmerge (double prog) {


			_noseHandler.setEmerge (prog);


			stepNeighborsAndNose ();
			// Side shapes between points 1 and 2 shift from the side color to the nose side color
			// as the nose emerges. For example, at prog 0.5 they sit halfway.
			int tintedSideColr = ColorTools.blend (getColor ("letter.side"), getColor ("noseSide"), prog);
			CustomArray<ThreeDeeLooseShape> tintSides = _letter.getSection ("main").getSideShapesBetweenPointsByIndex (1, 2);
			int tintSideCount = tintSides.getLength ();
			for (int i = 0; i < tintSideCount; i++) {
				ThreeDeeLooseShape side = tintSides.get (i);
				side.setColor (tintedSideColr);
			}

			// Requests a rebuild of the letter form for this step.
			letterFormUpdateFlag = true;




		}

		private void endNoseEmerge () {



			_neighbors.everyoneLooksAtNose(_noseHandler.getLookCoords ());

			_noseHandler.setTouchActive (true);

		}


		private void stepNeighborsAndNose () {


			stepNeighbors ();


			_noseHandler.step (_finalViewTransform);


			_noseHandler.updateRender (_finalViewTransform, touchTrace);


		}

	private void initNeckGrow () {
		_letter.getSection ("main").knockoutSide (5);


		// The offset's y is used as the z coordinate, so an offset of (120, 0) moves the center
		// only along x.
		_letter.adjustCenterCoords (neckAlignmentOffset.x, 0, neckAlignmentOffset.y);

			Globals.fireSound ("neck.intro");
			deactivateLabel ("neighbors");

		}

		private void stepNeckGrow (double prog) {


			double threshA = .3;
			double threshB = .85;
			// With thresholds 0.3 and 0.85: at prog 0.15 the shape blend is scurve(0.5). At 0.575
			// the shape is complete and the neck is easeIn(0.5). At 0.925 the bowtie is
			// easeOut(0.5).
			double shapeProg = Curves.scurve (Globals.zeroToOne ((1) * prog / threshA));
			setLetterFormBlend (shapeProg, getLetterShape ("default"), getLetterShape ("neck"));
			double neckProg = Curves.easeIn (Globals.zeroToOne ((prog - threshA) / (threshB - threshA)));
			double bowtieProg = Curves.easeOut (Globals.zeroToOne ((prog - threshB) / (1 - threshB)));
			// passFlag lets the bowtie sound fire once when prog first passes 0.85.
			if (prog > threshB && passFlag ("bowTieSound")) {
				Globals.fireSound ("neck.tie.expand");
			}
			throttleTouchViewSphere (NOSE_VIEW_THROTTLE * (1 - prog));
			


			setPoseBlend (Curves.scurve (prog), _neighborFinalPose, getPose ("neck"));
			_neckHandler.setNeckGrow (neckProg);
			_neckHandler.setBowtieGrow (bowtieProg);


			stepNeighborsAndNoseAndNeck ();
			
		}

		private void endNeckGrow () {


			_neckHandler.setTouchActive (true);
		}

		private void stepNeighborsAndNoseAndNeck () {

			_neckHandler.step (_finalViewTransform, isPhase ("neck"));

			// During neckGrow, stepNeckGrow already sets the letter form. The bend-driven form and
			// window layout apply only outside that phase.
			if (!isPhase ("neckGrow")) {
				double letterBend = _neckHandler.getLetterBend ();
				if (letterBend < .5) {
					// A bend of 0.25 gives a 0.5 blend from neckDown to neck. A bend of 0.75 gives
					// a 0.5 blend from neck to neckUp.
					setLetterFormBlend (letterBend * 2, getLetterShape ("neckDown"), getLetterShape ("neck"));
					} else {
						setLetterFormBlend ((letterBend - .5) * 2, getLetterShape ("neck"), getLetterShape ("neckUp"));
					}
					blendedWindowPositions.setProg (letterBend);

				_neighbors.updateWindowPositions (blendedWindowPositions, topNeighborUpdatePoints);

			}


			_neighbors.step (_neckHandler.getNeckTipAngle ());



			ThreeDeePoint neckTip = _neckHandler.getNeckTipPoint ();


			// The letter rides on the neck tip, so it must be placed before stepLetter.
			_letter.setCoords (neckTip.x, neckTip.y, neckTip.z);



			stepLetter ();


			_neckHandler.updateRender (_finalViewTransform);

			// Neighbors and nose now use the letter's total transform instead of
			// _finalViewTransform, so they follow the letter on the neck.
			ThreeDeeTransform letterTrans = getLetterTotalTransform ();


			_neighbors.customLocate (letterTrans);
			_neighbors.customRender (letterTrans, _neckHandler.getNeckTipAngle ());



			_noseHandler.step (letterTrans);


			_noseHandler.updateRender (letterTrans, touchTrace);

			stepNeighborsDepth ();


		}

		// moves the inside clip behind the letter when its top side faces away, in front otherwise
		private void stepNeighborsDepth () {

			if ((_letter.getSection ("main").getSideShapesBetweenPointsByIndex (0, 1).get (0)).getSideCheck () == -1) {
				// The parent checks mean the clip is reparented and depths updated only when the
				// facing actually changes, not on every step.
				if (letterInsideClip.getParent () != _letter) {
					letterInsideClip.getParent ().removeChild (letterInsideClip);
					_letter.addBgClip (letterInsideClip, 0);
					_letter.updateDepths ();
				}

			} else {
				if (letterInsideClip.getParent () != _letter.fgLayer) {
					letterInsideClip.getParent ().removeChild (letterInsideClip);
					_letter.fgLayer.addFgClip (letterInsideClip);
					_letter.fgLayer.updateDepths ();
				}					
			}





		}




	@Override
	public ThreeDeeTransform getLetterLocalTransform () {

		// Requires _neckHandler, which setupNeck creates during initBehaviors.
		return _neckHandler.getTipTransform ();


	}

	@Override
	public void initBookmarks () {
		super.initBookmarks ();


	}	
	
		

	
	
	@Override
	public void onLetterFacePress (TouchTracker touch) {
		super.onLetterFacePress (touch);

		if (isPhase ("letter")) {
			advancePhase ();
		}

	}

	@Override
	public void onLetterPress (TouchTracker touch) {
		super.onLetterPress (touch);

		if (isPhase ("neighbors") && _neighbors.allActive () && labelShown ("neighbors")) {

			CustomArray<ThreeDeeLooseShape> leftSides = _letter.getSection ("main").getSideShapesBetweenPointsByIndex (1,2);
			CGPoint touchCoords = touch.getGlobalCoords ();
			int leftSideCount = leftSides.getLength ();
			for (int i = 0; i < leftSideCount; i++) {
				ThreeDeeLooseShape side = leftSides.get (i);
				// A press on any side between points 1 and 2 advances the phase. The return skips
				// the nose check below.
				if (side.hitTestPoint (touchCoords.x, touchCoords.y, true)) {
					advancePhase ();

					return;
				}
			}


		}
		// The counter is evaluated before allActive, so each nose-phase press advances it toward
		// 300 even while some neighbor is inactive.
		if (isPhase ("nose") && stepCounterToComplete ("noseTimeOut", 300) && _neighbors.allActive ()) {
			advancePhase ();
		}

	}

	public void onNeighborRelease () {
		if (isPhase ("neighbors") && _neighbors.allActive ()) {
			if (counterComplete ("neighborsTimeout")) {
				_neighborsTouchCount++;
			}
			if (_neighborsTouchCount >= 2) {
				raiseFlag ("readyForNoseAdvance");
			}
		}
	}


	@Override
	protected LabelCondition getLabelCondition (String lblName, boolean lblShown) {
		LabelCondition condition = null;
		if (!lblShown) {


			if (Globals.stringsAreEqual (lblName, "neighbors") && _neighbors.allActive ()) {
				new DelayedEvent (attentionJolt, 120);
				condition = new LabelCondition (1, 120.);

			} else {
				if (Globals.stringsAreEqual (phaseHandler.currPhaseName (), lblName)) {
					if (Globals.stringsAreEqual (lblName, "nose")) {
						return new LabelCondition (1, 45.);
					} else if (Globals.stringsAreEqual (lblName, "neck")) {
						return new LabelCondition (1, 30.);
					}
				}
			}

		}
		return condition;
	}

	@Override
	public boolean stepModuleComplete () {
		// The module completes 240 counter steps after the nod label is shown.
		return (labelShown ("nod") ? stepCounterToComplete ("moduleComplete", 240) : false);
	}







	@Override
	public void step () {




		stepTouchViewSphere ();

		stepPhase ();
	}

	
}
