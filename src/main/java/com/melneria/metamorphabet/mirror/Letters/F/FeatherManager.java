/*
 * Builds the letter F's feathers and drives them each frame. The constructor converts the feather
 * position data into letter space and hands it to nine attachment handlers, one per face or side
 * of the stem and prongs plus two on the leg skin. It then merges their units into one
 * depth-sorted list, adds each unit's symbol to the front or aft shell by height, and gives the
 * list to a grow manager. Each call to step arranges the handlers, advances growth, applies
 * touches, adds the skirt sweep to the front skin feathers and moves every unit by blow strength.
 * The top feathers can be moved to the way-back shell and returned.
 */
package com.melneria.metamorphabet.mirror.Letters.F;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ObjPosData;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.mirror.Letters.F.feathers.AttachmentHandler;
import com.melneria.metamorphabet.mirror.Letters.F.feathers.AttachmentStateManager;
import com.melneria.metamorphabet.mirror.Letters.F.feathers.AttachmentUnitFeather;
import com.melneria.metamorphabet.mirror.Letters.F.foot.LegSkin;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.DisplayLetter;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.DisplayLetterSection;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.touch.TouchManager;
import com.melneria.metamorphabet.mirror.util.touch.TouchVector;

public class FeatherManager {

private CustomArray<AttachmentUnitFeather> _allUnits;
private double blowThresh;
private CustomArray<AttachmentHandler> attachmentHandlers;
private AttachmentStateManager growManager;
private Sprite _featherShell;
private Sprite _featherShellWayBack;
private ProgCounter blowAwayCountdown;
private DisplayObject _touchSpace;
private boolean topFeathersAreBehind;
private double _skirtSweepFactor;
private AttachmentHandler frontTopHandler, sideTopHandlerA, skinFrontHandler, skinSideHandler;
private Bounds sweepRangeBounds;
private ThreeDeePoint _motionAnchor;
private CGPoint lastPos;


public FeatherManager () {

}


/**
 * Initialization runs here only when the exact class is FeatherManager, so a subclass must call
 * initializeFeatherManager itself, after its own setup.
 */
public FeatherManager (DisplayLetter letter, LegSkin legSkin, double scl, Sprite featherShell, Sprite featherShellAft, Sprite featherShellWayBack, CustomArray<ObjPosData> dataArr) {
	if (getClass() == FeatherManager.class) {
		initializeFeatherManager(letter, legSkin, scl, featherShell, featherShellAft, featherShellWayBack, dataArr);
		}
	}

/**
 * Changes every ObjPosData in dataArr in place, so the caller's array holds letter-space values
 * afterwards.
 */
protected void initializeFeatherManager(DisplayLetter letter, LegSkin legSkin, double scl, Sprite featherShell, Sprite featherShellAft, Sprite featherShellWayBack, CustomArray<ObjPosData> dataArr) {
	_skirtSweepFactor = 0;
	blowThresh = 0.99;
	_motionAnchor = letter.anchorPoint;
	_featherShellWayBack = featherShellWayBack;
	_featherShell = featherShell;

	int dataCount = dataArr.getLength();
	for (int i = 0; i < dataCount; i++) {
			ObjPosData obj = dataArr.get(i);
			// Dividing before adding the anchor keeps the anchor offset unscaled: x 200, scl 2 and
			// anchor vx 10 give 110.
			obj.x /= scl;
			obj.y /= scl;
			obj.scaleX /= scl;
			obj.scaleY /= scl;
			obj.x += letter.anchorPoint.vx;
			obj.y += letter.anchorPoint.vy;

	}


	DisplayLetterSection stemSection = letter.getSection("stem");
	DisplayLetterSection topProngSection = letter.getSection("topProng");
	DisplayLetterSection bottomProngSection = letter.getSection("bottomProng");

	// Each handler is built from one section's cross points and gets the same converted data array
	// to harvest from.
	AttachmentHandler prongBottomHandler = getFaceAttachmentHandler(bottomProngSection, dataArr);
	AttachmentHandler frontStemHandler = getFaceAttachmentHandler(stemSection, dataArr);
	frontTopHandler = getFaceAttachmentHandler(topProngSection, dataArr);
	sideTopHandlerA = getSideAttachmentHandler(topProngSection, 0, dataArr);
	AttachmentHandler sideTopHandlerB = getSideAttachmentHandler(topProngSection, 1, dataArr);

	AttachmentHandler sideStemHandlerA = getSideAttachmentHandler(stemSection, 3, dataArr);
	AttachmentHandler sideStemHandlerB = getSideAttachmentHandler(stemSection, 0, dataArr);


	// The front skin handler spans skin sides 2 and 3 with shape 2 and is flagged as front; the
	// side handler spans sides 1 and 2 with shape 1.
	skinFrontHandler = getSkinAttachmentHandler(legSkin, 2, 3, 2, true, dataArr);
	skinSideHandler = getSkinAttachmentHandler(legSkin, 1, 2, 1, false, dataArr);
	// This order is the order arrangeAttachments visits the handlers and the order their units are
	// joined before the depth sort.
	attachmentHandlers = new CustomArray<AttachmentHandler>(new AttachmentHandler[] {
		sideStemHandlerA,
		sideStemHandlerB,
		sideTopHandlerB,
		sideTopHandlerA,
		frontTopHandler,
		prongBottomHandler,
		frontStemHandler,
		skinFrontHandler,
		skinSideHandler
		});
	_allUnits = new CustomArray<AttachmentUnitFeather>();


	int handlerCount = attachmentHandlers.getLength();
	for (int i = 0; i < handlerCount; i++) {
		AttachmentHandler handler = attachmentHandlers.get(i);
		// Each pass builds a new array from the units so far plus this handler's units.
		_allUnits = new CustomArray<AttachmentUnitFeather>().concat(_allUnits, handler.getAttachmentUnits() );
		}
	// Sorting by depth means symbols are added to their shells in ascending depth order.
	_allUnits.sortOn("depth", "NUMERIC");

    int _allUnitCount = _allUnits.getLength();

	for (int i = 0; i < _allUnitCount; i++) {
		AttachmentUnitFeather unit = _allUnits.get(i);
		// units above y 477 go in the front shell, the rest in the aft shell
 			if(unit.objPos.y < 477) {
				featherShell.addChild(unit.symbol);
 			 	} else {
	 				featherShellAft.addChild(unit.symbol);
 			 		}

		}

	 growManager = new AttachmentStateManager(_allUnits);

	// stepTouch converts touches into this shell's local coordinates, so touch tests use
	// front-shell space.
	_touchSpace = featherShell;

	lastPos = Point2d.match(lastPos, _motionAnchor.vPoint());
	blowAwayCountdown = new ProgCounter(180);

	// The bounds cover the positions of all front and side skin units and give the x range that
	// the skirt sweep measures against.
	sweepRangeBounds = new Bounds();
	sweepRangeBounds.clear();
	CustomArray<AttachmentUnitFeather> skinFrontUnits = skinFrontHandler.getAttachmentUnits();
	int skinFrontCount = skinFrontUnits.getLength();
	for (int i = 0; i < skinFrontCount; i++) {
		AttachmentUnitFeather unit = skinFrontUnits.get(i);
		sweepRangeBounds.integratePoint(Point2d.getTempPoint(unit.objPos.x, unit.objPos.y));
		}

	CustomArray<AttachmentUnitFeather> skinSideUnits = skinSideHandler.getAttachmentUnits();
	int skinSideCount = skinSideUnits.getLength();
	for (int i = 0; i < skinSideCount; i++) {
		AttachmentUnitFeather unit = skinSideUnits.get(i);
		sweepRangeBounds.integratePoint(Point2d.getTempPoint(unit.objPos.x, unit.objPos.y));
		}
	topFeathersAreBehind = false;
	}

/**
 * Moves only the symbols of sideTopHandlerA from the front shell to the way-back shell; the flag
 * makes repeated calls do nothing until restoreTopFeathersToFront runs.
 */
public void pushTopFeathersToBehind() {
	if(!topFeathersAreBehind) {
		topFeathersAreBehind = true;
		CustomArray<AttachmentUnitFeather> topUnits = sideTopHandlerA.getAttachmentUnits();
		int topCount = topUnits.getLength();
		for (int i = 0; i < topCount; i++) {
			AttachmentUnitFeather unit = topUnits.get(i);
			_featherShell.removeChild(unit.symbol);
			_featherShellWayBack.addChild(unit.symbol);
			}
		}
	}

/**
 * Puts the symbols back at child indices 0, 1, 2 and so on, so they sit at the start of the front
 * shell's child list in handler order.
 */
public void restoreTopFeathersToFront() {
	if(topFeathersAreBehind) {
		topFeathersAreBehind = false;
		CustomArray<AttachmentUnitFeather> topUnits = sideTopHandlerA.getAttachmentUnits();
		int i = 0;
		int topCount = topUnits.getLength();
		for (int u = 0; u < topCount; u++) {
			AttachmentUnitFeather unit = topUnits.get(u);
			_featherShellWayBack.removeChild(unit.symbol);
			_featherShell.addChildAt(unit.symbol, i);
			i++;
			}
		}
	}

/**
 * Uses the front and back points between source indices sideIndx and sideIndx + 1, both reversed,
 * and the side shapes between them; the handler is never flagged as front.
 */
private AttachmentHandler getSideAttachmentHandler(DisplayLetterSection section, int sideIndx, CustomArray objPosArr) {
	CustomArray<ThreeDeePoint> crossPtsUp = section.getFrontPointsBetweenSourceIndices (sideIndx, sideIndx + 1, true);
	CustomArray<ThreeDeePoint> crossPtsDown = section.getBackPointsBetweenSourceIndices (sideIndx, sideIndx + 1, true);
	crossPtsUp.reverse();
	crossPtsDown.reverse();
	CustomArray<ThreeDeeLooseShape> hitSides = section.getSideShapesBetweenPointsByIndex(sideIndx, sideIndx + 1);

	AttachmentHandler attachmentHandler = new AttachmentHandler(crossPtsUp, crossPtsDown, hitSides, false);
	attachmentHandler.harvestAttachments(objPosArr);
	return attachmentHandler;
	}

/**
 * The upper edge is front points 0 to 1 and the lower edge is front points 2 to 3 reversed, with
 * the section's single front shape as the hit shape.
 */
private AttachmentHandler getFaceAttachmentHandler(DisplayLetterSection section, CustomArray objPosArr) {
	CustomArray<ThreeDeePoint> crossPtsUp = section.getFrontPointsBetweenSourceIndices(0, 1, true);
	CustomArray<ThreeDeePoint> crossPtsDown = section.getFrontPointsBetweenSourceIndices(2, 3, true);
	crossPtsDown.reverse();

	AttachmentHandler attachmentHandler = new AttachmentHandler(crossPtsUp, crossPtsDown, new CustomArray<ThreeDeeLooseShape>(new ThreeDeeLooseShape[] { section.getFrontShape()}), true);
	attachmentHandler.harvestAttachments(objPosArr);
	return attachmentHandler;
	}

/**
 * Both corner point lists are reversed before the handler is built, and isFront is passed through.
 */
private AttachmentHandler getSkinAttachmentHandler(LegSkin skin, int sideIndexA, int sideIndexB, int shapeIndx, boolean isFront, CustomArray objPosArr) {
	CustomArray<ThreeDeePoint> crossPtsUp = skin.getCornerPointsForSide(sideIndexA);
	CustomArray<ThreeDeePoint> crossPtsDown = skin.getCornerPointsForSide(sideIndexB);
	crossPtsDown.reverse();
	crossPtsUp.reverse();

	AttachmentHandler attachmentHandler = new AttachmentHandler(crossPtsUp, crossPtsDown, skin.getSideShapes(shapeIndx), isFront);
	attachmentHandler.harvestAttachments(objPosArr);
	return attachmentHandler;
	}

public void arrangeAttachments() {
	int handlerCount = attachmentHandlers.getLength();
	for (int i = 0; i < handlerCount; i++) {
		AttachmentHandler attachmentHandler = attachmentHandlers.get(i);
		attachmentHandler.arrangeAttachments();
		}
	}

/**
 * Order per frame: arrange handlers, advance growth, apply touches, count blow time, add the skirt
 * sweep, then move units.
 */
public void step(double blowStrength, double blowProg, boolean isFlying) {
	arrangeAttachments();

	growManager.step();
	int indx = 0;
	CustomArray<TouchVector> touches = TouchManager.getTouches();
	int touchCount = touches.getLength();
	for (int i = 0; i < touchCount; i++) {
		TouchVector touch = touches.get(i);
		// indx matches i, so each touch gets its own sound channel by its position in the touch
		// list.
		stepTouch(touch, indx);
		indx++;
		}

	// The countdown counts up while blowStrength is above 0.99 and down otherwise.
	blowAwayCountdown.step((blowStrength > blowThresh ? 1 : -1));

	CustomArray<AttachmentUnitFeather> frontSkinFeathers = skinFrontHandler.getAttachmentUnits();
	int frontSkinCount = frontSkinFeathers.getLength();
	for (int i = 0; i < frontSkinCount; i++) {
		AttachmentUnitFeather unit = frontSkinFeathers.get(i);
		double yFrac = 1;
		// xFrac is the unit's place across the sweep bounds: with xMin 100 and width 200, x 150
		// gives 0.25 and sweepScl -((0.25 - 0.5) * 2) = 0.5; units past the midpoint get 0, and
		// the left edge gets 1.
		double xFrac = (unit.objPos.x - sweepRangeBounds.xMin)/sweepRangeBounds.getWidth();
		double sweepScl = (xFrac > 0.5 ? 0 : -((xFrac - 0.5) * 2));
		DisplayObject symbol = unit.getSymbol();
		double rotation = symbol.getRotation();
		// The sweep is added to the symbol's current rotation and scales with _skirtSweepFactor,
		// so a factor of 0 adds nothing.
		rotation += sweepScl * (Curves.easeOut(yFrac) * 30) * _skirtSweepFactor ;
		symbol.setRotation( rotation );
		}

	// Blow only moves the feathers once the grow spread is complete, and is then multiplied by 50.
	stepMotion((growManager.spreadComplete ? blowStrength * 50 : 0) , blowProg, isFlying);
	}

public void onActivationTouch(CGPoint screenCoords) {
	growManager.initActivationSpread(screenCoords, 10);
	}

/**
 * Shadow alpha is 1 - 2 * blowProg, floored at 0: blowProg 0.25 gives 0.5, and 0.5 or more hides
 * the shadow. While flying, each unit gets an x push of 0.75 to 1.0 and a y push of -0.75 to -1.0
 * times strength; otherwise x is 1.0 to 1.25 and y 0.25 to 0.5, with new random factors for every
 * unit.
 */
private void stepMotion(double blowStrength, double blowProg, boolean isFlying) {

	int unitCount = _allUnits.getLength();
	for (int i = 0; i < unitCount; i++) {
		AttachmentUnitFeather unit = _allUnits.get(i);
		if(Globals.stringsAreEqual(unit.type, "featherShadow")) {
			unit.symbol.alpha = Globals.max(0, 1 - (2 * blowProg));
			}

		if(isFlying) {
			unit.stepMotion( (0.75 + Math.random() * 0.25) * blowStrength, -(0.75 + Math.random() * 0.25) * blowStrength);
			} else {
				unit.stepMotion( (1.00 + Math.random() * 0.25) * blowStrength, (0.25 + Math.random() * 0.25) * blowStrength);
				}
		}

	}

/**
 * touchRad grows with touch age up to 40: age 5 gives 20, age 10 or more gives 40.
 */
private void stepTouch(TouchVector touch, int channel) {
	double xRange = 60;
	double maxPush = Math.PI / 128;
	double touchRad = Globals.min(1, touch.age/10) * 40;

	CGPoint touchCoords = touch.getLocalCoords(_touchSpace);

	// The ruffle sound level is the touch's global speed times 0.1, passed through
	// Globals.zeroToOne.
	double signal = Point2d.getMag(touch.getGlobalVel());
	signal *= 0.1;
	signal = Globals.zeroToOne(signal);

	Globals.rollingSoundWithChannel("feathers.ruffle", signal, channel);

	int _allUnitCount = _allUnits.getLength();
	for (int i = 0; i < _allUnitCount; i++) {
		AttachmentUnitFeather unit = _allUnits.get(i);
		CGPoint unitCoords = unit.getCoords();
		// A square box test skips units too far away before the cost of rotating into the unit's
		// frame.
		if(Math.abs(unitCoords.x - touchCoords.x) < xRange + touchRad && Math.abs(unitCoords.y - touchCoords.y) < xRange + touchRad) {
			double unitAngle = unit.getRote();
			CGPoint diff = Point2d.subtract(touchCoords, unitCoords);
			// Rotating by the unit's negative angle puts diff in the unit's own frame, so diff.x
			// runs along the feather and diff.y across it.
			diff = Point2d.rotate(diff, -unitAngle);
			boolean inXRange = (diff.x < xRange + touchRad && diff.x + touchRad > 0);
			if(inXRange && Math.abs(diff.y) < touchRad) {
				// The push is full maxPush at diff.y 0 and falls to 0 at touchRad, with sign
				// opposite to diff.y. With touchRad 40, diff.x 20 and diff.y -10: totalPush 0.75 *
				// PI/128, times sqrt(60/140) of about 0.65, about 0.012.
				double totalPush = ((touchRad - Math.abs(diff.y))/touchRad) * (diff.y < 0 ? 1 : -1) * maxPush;
				unit.addRotationPush(Math.sqrt((diff.x + touchRad)/((2 * touchRad + xRange))) * totalPush);
				}
			}
		}
	}



/**
 * Forwards the grow manager's activation progress.
 */
public double getGrowProgress() {
	return growManager.getActivationProgress();
	}

/**
 * Read by step as the multiplier on the front skin sweep.
 */
public void setSkirtSweep(double val) {
	_skirtSweepFactor = val;
	}

public boolean getGrowComplete() {
	return growManager.spreadComplete;
	}

}
