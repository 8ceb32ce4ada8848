/*
 * Runs a cycle of cloud creatures that drift across the scene. Each source is paired with a fore
 * layer and an aft layer, and the three are kept at the same index in three parallel arrays.
 * Initialization builds four sources from animation data tables, and all of them start inactive.
 * begin, and later step, activate one source at a time. step advances active sources and their
 * layers, and updateRender refreshes outside flags and projected screen coordinates. Touch hit
 * tests from each source come back through checkFormHit.
 */
package com.melneria.metamorphabet.mirror.Letters.D.dayDream;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.HitTestDataStack;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.ObjPosData;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.baboonAnimData;
import com.melneria.metamorphabet.custom.camelAnimData;
import com.melneria.metamorphabet.custom.horseAnimData;
import com.melneria.metamorphabet.custom.ostrichAnimData;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class DayDreamShell extends Sprite {

	private double _matrixH;
	private double _matrixW;
	private double _xThreshFore;
	private double _xThreshAft;
	private DepthContainer _outerLayerFore;
	private DepthContainer _outerLayerAft;

	private int _cloudForeColor;
	private int _cloudAftColor;
	private int _shadowColor;
	private int _floorShadowColor;


	/**
	 * Static, so it is shared by every instance; each initialization sets it to true.
	 */
	public static boolean CLOUDS_ARE_2D;


	private ThreeDeePoint forePoint;
	private ThreeDeePoint lastPoint;

	private CGPoint _initCloudCoords;

	/**
	 * X position past which a source counts as outside. It is read here in updateRender and by
	 * DayDreamSource.endDrag.
	 */
	public static double OUTSIDE_MASK_THRESH;

	private CustomArray<DayDreamSource> _sources;
	private int hitCount;



	/**
	 * Index n holds the layers of source n, because addForm pushes to _sources, aftLayers and
	 * foreLayers in the same call.
	 */
	private CustomArray<DayDreamLayer> foreLayers;
	private CustomArray<DayDreamLayer> aftLayers;

	private ThreeDeePoint trackingPoint;

	private double scl;

	public DayDreamShell () {
	}

	public DayDreamShell (ThreeDeePoint aPt, DepthContainer outerLayerAft, DepthContainer outerLayerFore, double xThreshAft, double xThreshFore, int cloudForeColr, int cloudAftColr, int shadowColor, int floorShadowColor, double sclVal, double matrixW, double matrixH) {
		// Initialization runs only for the exact class, so a subclass has to call
		// initializeDayDreamShell itself.
		if (getClass() == DayDreamShell.class) {
			initializeDayDreamShell( aPt,  outerLayerAft,  outerLayerFore,  xThreshAft,  xThreshFore,  cloudForeColr,  cloudAftColr,  shadowColor,  floorShadowColor,  sclVal,  matrixW,  matrixH);
		}
	}
	protected void initializeDayDreamShell (ThreeDeePoint aPt, DepthContainer outerLayerAft, DepthContainer outerLayerFore, double xThreshAft, double xThreshFore, int cloudForeColr, int cloudAftColr, int shadowColor, int floorShadowColor, double sclVal, double matrixW, double matrixH) {
		super.initializeSprite();

		CLOUDS_ARE_2D = true;

		hitCount = 0;

		scl = sclVal;

		_matrixW = matrixW;
		_matrixH = matrixH;

		_outerLayerFore = outerLayerFore;
		_outerLayerAft = outerLayerAft;
		_cloudForeColor = cloudForeColr;
		_cloudAftColor = cloudAftColr;
		_shadowColor = shadowColor;
		_floorShadowColor = floorShadowColor;
		_xThreshFore = xThreshFore;
		_xThreshAft = xThreshAft;

		// Two anchor points are derived from aPt with opposite offsets (35 and -35). Fore layers
		// are placed from forePoint and aft layers from lastPoint.
		forePoint = new ThreeDeePoint(aPt, 0 , 35);
		lastPoint = new ThreeDeePoint(aPt, 0 , -35);
		// Base start height for every source. activateSource adds up to ±100 at random, so with
		// scl 1 on a phone a source starts between y 100 and 300.
		double cloudY = Globals.isPhoneOrPod ? 200 * scl : 225 * scl;
		_initCloudCoords = Point2d.match(_initCloudCoords, Point2d.getTempPoint(-50, cloudY));

		_sources = new CustomArray<DayDreamSource>();

		foreLayers = new CustomArray<DayDreamLayer>();
		aftLayers = new CustomArray<DayDreamLayer>();

		double cloudSize = 15 * scl;

		// spd is 1, so the cruise speeds are 17, 7, 14 and 11 and the frame speed is 2 for all
		// four. The call order fixes the source indices, and index 0 (the horse data) is the one
		// activated first.
		double spd = 1;
		initFormJava( horseAnimData.totalFrames,  horseAnimData.loopFrame, horseAnimData.frameDataFore, horseAnimData.frameBoundsFore,  horseAnimData.frameDataAft,  horseAnimData.frameBoundsAft,  horseAnimData.aftOffsetX,  horseAnimData.aftOffsetY, 4.0, cloudSize, 17.0 * spd, 2.0 / spd, -2);
		initFormJava( camelAnimData.totalFrames,  camelAnimData.loopFrame, camelAnimData.frameDataFore, camelAnimData.frameBoundsFore,  camelAnimData.frameDataAft,  camelAnimData.frameBoundsAft,  camelAnimData.aftOffsetX,  camelAnimData.aftOffsetY, 4.0, cloudSize, 7.0 * spd, 2.0 / spd, -2);
		initFormJava( baboonAnimData.totalFrames,  baboonAnimData.loopFrame, baboonAnimData.frameDataFore, baboonAnimData.frameBoundsFore,  baboonAnimData.frameDataAft,  baboonAnimData.frameBoundsAft,  baboonAnimData.aftOffsetX,  baboonAnimData.aftOffsetY, 3.5, cloudSize, 14.0 * spd, 2.0 / spd, -2);
		initFormJava( ostrichAnimData.totalFrames,  ostrichAnimData.loopFrame, ostrichAnimData.frameDataFore, ostrichAnimData.frameBoundsFore,  ostrichAnimData.frameDataAft,  ostrichAnimData.frameBoundsAft,  ostrichAnimData.aftOffsetX,  ostrichAnimData.aftOffsetY, 5.5, cloudSize, 11.0 * spd, 2.0 / spd, -2);

		// This one point is reused in updateRender to project the center of each source in turn.
		trackingPoint = new ThreeDeePoint(aPt);

	}





	public void begin () {

		// first cloud
		activateSource(0);
	}

	/**
	 * Wraps the fore and aft frame data in hit-test stacks scaled by scl times iscl, so with scl 1
	 * and iscl 4 the scale is 4. The aft stack is shifted by the negated aft offsets.
	 */
	private void initFormJava (int totalFrames, int loopFrame, CustomArray<CustomArray<IntArray>> frameDataFore, int[][] frameBoundsFore, CustomArray<CustomArray<IntArray>> frameDataAft, int[][] frameBoundsAft, double aftOffsetX, double aftOffsetY, double iscl, double cloudSize, double cruiseVel, double frameSpeed, double gridDriftX) {

		HitTestDataStack foreDataStack = new HitTestDataStack(totalFrames, frameDataFore, frameBoundsFore, 0, 0, scl * iscl);
		HitTestDataStack aftDataStack = new HitTestDataStack(totalFrames, frameDataAft, frameBoundsAft, -aftOffsetX, -aftOffsetY, iscl * scl);

		addForm( foreDataStack,  aftDataStack,  totalFrames,  loopFrame,  _matrixW,  _matrixH,_outerLayerFore,  _outerLayerAft,_cloudForeColor,  _cloudAftColor,  _shadowColor,  _floorShadowColor,  cloudSize, _xThreshFore, _xThreshAft,  cruiseVel,  frameSpeed,  gridDriftX);
	}

	private DayDreamSource addForm (HitTestDataStack foreData, HitTestDataStack aftData, int numFrames, int loopFrame, double matrixW, double matrixH, DepthContainer outerLayerFore,  DepthContainer outerLayerAft,  int cloudForeColr, int cloudAftColr, int shadowColor, int floorShadowColor, double cloudSize, double xThreshFore, double xThreshAft, double cruiseVel, double frameSpeed, double gridDriftX) {

		DayDreamLayer foreLayer = new DayDreamLayer(forePoint, outerLayerFore, outerLayerAft, xThreshFore, cloudForeColr, shadowColor, floorShadowColor, matrixW, matrixH, cloudSize, true);
		DayDreamLayer aftLayer = new DayDreamLayer(lastPoint, outerLayerAft, outerLayerAft, xThreshAft, cloudAftColr, shadowColor, floorShadowColor, matrixW, matrixH, cloudSize, false);



		// The channel index equals the source's array index, and its max x is matrixW + 100. The
		// fore layer serves as the touch area, and hit tests call back into checkFormHit with the
		// source and the touch x and y.
		DayDreamSource newForm = new DayDreamSource(_sources.getLength(), foreData, aftData, numFrames, loopFrame,matrixW + 100, matrixH, cruiseVel, frameSpeed, gridDriftX, foreLayer, new Invoker(this, "checkFormHit", false, 3));

		_sources.push(newForm);
		// The aft layer is added first, so the fore layer comes after it in child order.
		addChild(aftLayer);
		addChild(foreLayer);

		aftLayers.push(aftLayer);
		foreLayers.push(foreLayer);

		// Sources start inactive; only activateSource turns them on.
		newForm.setActive(false);
		return newForm;
	}




	private void activateSource (int indx) {
		activateSource(indx, 0);
	}
	/**
	 * resetPos stops playback and ends touches. Clearing hasBeenTouched and outsideFlag keeps step
	 * from starting a transform on the new run straight away.
	 */
	private void activateSource (int indx, double xOff) {
		DayDreamSource source = _sources.get(indx);
		double totalVariation = 100;
		source.resetPos(_initCloudCoords.x + xOff, _initCloudCoords.y - totalVariation + totalVariation * 2 * Math.random());
		source.setActive(true);
		source.hasBeenTouched = false;
		source.outsideFlag = false;
	}

	private int numActiveForms () {
		int numActive = 0;
		int length = _sources.getLength();
		for (int i = 0; i < length; i++) {
			DayDreamSource source = _sources.get(i);
			if (source.getActive()) {
				numActive ++;
			}
		}
		return numActive;
	}
	private int getActiveFormIndex () {
		int count = _sources.getLength();
		int n;
		for (n = 0; n < count; n++) {
			DayDreamSource source = _sources.get(n);
			if (source.getActive()) {
				return n;
			}
		}
		return -1;
	}

	/**
	 * Activation is chained so that one source normally runs at a time. A new one starts only when
	 * none is active, or when the single active one has travelled far enough.
	 */
	public void step () {
		int numActive = numActiveForms();
		if (numActive == 0) {
			activateSource(0);
		} else if (numActive == 1) {
			int activeIndex = getActiveFormIndex();
			DayDreamSource activeForm = _sources.get(activeIndex);
			// A transforming source hands over at x 2500, an untouched one at 3500. From index 3
			// the next index is (3 + 1) % 4 = 0.
			if (activeForm.getPos().x > (activeForm.isAnimated() ? 2500 : 3500)) {
				activateSource( (activeIndex + 1) % _sources.getLength() );
			}
		}



		int count = _sources.getLength();
		for (int n = 0; n < count; n++) {	
			DayDreamSource form = _sources.get(n);		
			if (form.getActive()) {

				DayDreamLayer foreLayer = foreLayers.get(n);
				DayDreamLayer aftLayer = aftLayers.get(n);


				// A touched, not yet animated source that updateRender flagged as outside starts
				// its transform. Once it is animated the test fails, so hitCount rises once per
				// run.
				if (form.hasBeenTouched && !form.isAnimated() && form.outsideFlag) {
					hitCount ++;
					form.beginTransform();
				}

				// Doorway limits: while not outside, the fore form's bounds are kept between y 400
				// and y 1600.
				form.step(400, 1600);
				// The layers drift by gridDriftX plus the intro velocity, for example -2 + 12 = 10
				// right after activation.
				aftLayer.step(form.aftForm, form.gridDriftX + form.introVelX, false);					
				foreLayer.step(form.foreForm, form.gridDriftX + form.introVelX, true);	


			}//end active form check
		}
	}
	private void checkTime() {
	}

	public void reset () {
	}

	public void updateRender (ThreeDeeTransform trans) {

		// Anchors are relocated before the layers render, so each layer uses the current
		// transform.
		lastPoint.customLocate(trans);		
		forePoint.customLocate(trans);

		checkTime();

		int count = _sources.getLength();
		for (int n = 0; n < count; n++) {	

			DayDreamSource source = _sources.get(n);	
			DayDreamLayer foreLayer = foreLayers.get(n);
			DayDreamLayer aftLayer = aftLayers.get(n);

			boolean outside = false;
			// Once set, outsideFlag stays true until activateSource clears it; otherwise it turns
			// on when x passes OUTSIDE_MASK_THRESH. This loop runs for inactive sources too.
			if (source.outsideFlag || (source.introComplete() && source.getPos().x > OUTSIDE_MASK_THRESH) || source.getPos().x > OUTSIDE_MASK_THRESH) {
				outside = true;
			}

			source.outsideFlag = outside;

			aftLayer.updateRender(outside);
			foreLayer.updateRender(outside);


		}//end for loop

		checkTime();



		// Each source's 2D center is mapped into 3D with y negated onto z. It is then projected
		// and converted to frame space, where getScreenCoords can read it.
		int formCount = _sources.getLength();
		for (int f = 0; f < formCount; f++) {

			DayDreamSource form = _sources.get(f);
			CGPoint formPos = form.getCenterPos();
			trackingPoint.x = formPos.x;
			trackingPoint.z = -formPos.y;
			trackingPoint.customLocate(trans);
			CGPoint coords = trackingPoint.vPoint();

			form.updateScreenTrackingCoords(ObjPosData.localToFrameSpace(this, coords));

		}

		checkTime();

	}

	public boolean anyCloudsLeft () {

		return false;
	}

	/**
	 * Reached through the Invoker set up in addForm. The global touch point is converted into this
	 * sprite's local space and tested against the matching fore layer.
	 */
	private boolean checkFormHit ( DayDreamSource form,  double tx,  double ty) {
		int i = _sources.indexOf(form);
		// assumes the form is on the same screen (camera not moving)
		DayDreamLayer foreLayer = foreLayers.get(i);
		CGPoint localCoords = globalToLocal(Point2d.getTempPoint(tx, ty));
		return foreLayer.doesHitForm( localCoords.x,  localCoords.y);

	}

	/**
	 * Counts the transforms started in step.
	 */
	public int getHitCount () {
		return hitCount;
	}
	public CustomArray<DayDreamSource> getSourceForms () {
		return _sources;
	}

}
