/*
 * Builds an animated 3D knight head from named Bezier data: two visors, a collar, a head oval, a
 * crest, a dot strip, a face, a hinge, and a feather plume with a hollow-cylinder base. All parts
 * hang from centerPoint, which is offset from gallopPoint, which in turn follows the part's
 * anchor. step must run each frame before customRender. It advances the visor swivel physics
 * (touch drag or free motion), the gallop oscillator and the sounds. customRender then builds one
 * shared transform from the view, the gallop rotations and the plume tug, and locates and renders
 * every part with it. The plume base's layer is also switched based on which end faces the viewer.
 */
package com.melneria.metamorphabet.mirror.Letters.K.knight;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.VectorHash;
import com.melneria.metamorphabet.mirror.Letters.K.knight.plume.KnightPlume;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeUtil;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class Knight extends ThreeDeePart {

  public static final boolean ROUND_FEATHERS = false;
  public static final double FEATHER_INDENT_FACTOR = 0.35;
  public static final String FEATHER_BEZ_NAME = "featherThicknessE";

  /**
   * crestExtMax sets both the crest's peak height after scaling and the face's x shift. rad is the
   * head radius that the point offsets, visor radii and dot strip are built from.
   */
  final static double crestExtMax = 50;
  final static double rad = 220;
  final static double rad2 = 246.40000000000003;
  final static double dotRad = 4;

  public boolean visorOpened;
  public int knockCount;

  /**
   * Used both as the swivel handler's floor and as the starting swivel and floor values.
   */
  private final double SWIVEL_FLOOR = 0;

  TouchHandler _visorTouchHandler;
  TouchHandler _baseTouchHandler;
  private boolean _touchingBase;
  SwivelHandler _swivelHandler;
  /**
   * The angle difference between the finger and the visor when a drag starts. Subtracting it
   * during the drag keeps the visor from jumping to the finger.
   */
  double initTouchAngleOffset;
  private double _visorSwivel;
  private double _visorFloor;
  boolean _visorLocked;
  double _gallopStrength;

  ThreeDeePoint gallopPoint;
  ThreeDeePoint centerPoint;
  ThreeDeePoint _hingePoint;
  ThreeDeePoint collarPoint;

  KnightVisor topVisor;
  KnightVisor bottomVisor;
  KnightCollar collar;
  KnightHeadOval base;
  KnightCrest crest;
  KnightDotStrip dotStrip;
  KnightFace face;
  KnightHinge hinge;
  KnightPlume plume;
  HollowCylinder plumeBase;
  private DepthContainer _topVisorFore;
  private DepthContainer plumeBaseAftClip;
  private DepthContainer plumeBaseForeClip;
  private Shape collarForeShape;
  private Shape collarAftShape;

  public Shape featherRenderFore;
  public Shape featherRenderAft;

  double gallopOsc;
  double gallopRote;
  double gallopSwivel;
  double gallopTip;
  private boolean firstSoundSkipped;

  /**
   * Rebuilt in customRender and also read by getTouchAngleFromHinge, so touch angles in step use
   * the transform from the previous render.
   */
  ThreeDeeTransform _currTransform;

  Shape traceLayer;

  public Knight() {}

	public Knight(ThreeDeePoint aPt, Invoker onFaceTouch) {
		super();
		// The exact-class check keeps subclasses from initializing twice; they must call
		// initializeKnight themselves.
		if (this.getClass() == Knight.class) {
			initializeKnight(aPt, onFaceTouch);
		}
	}

	protected void initializeKnight(ThreeDeePoint aPt, Invoker onFaceTouch) {
		super.initializeThreeDeePart(aPt);

    _gallopStrength = 0;
    gallopOsc = 0;
    knockCount = 0;

    BezierGroup bezGroup = DataManager.getBezierGroup("K_knight");
    BezierGroup faceGroup = DataManager.getBezierGroup("K_knightFace");

    VectorHash faceRegPts = DataManager.getBezierRegPointHash("K_knightFace");

    BezierPath crestHeight = bezGroup.getPath("crestHeight");

    BezierPath featherThickness = bezGroup.getPath(FEATHER_BEZ_NAME);
    // The last point's y is shifted to 0, so the feather thickness profile ends at zero.
    featherThickness.zeroPoints();
    featherThickness.shiftPoints(0, -featherThickness.getPoint(featherThickness.numPoints - 1).y);

    // Paths and registration points get the same scale and shift, so the eye coordinates stay
    // aligned with the face shapes.
    faceGroup.scalePoints(1.7);
    faceRegPts.scalePoints(1.7);
    faceGroup.shiftPoints(crestExtMax, 216.40000000000003);
    faceRegPts.shiftPoints(crestExtMax, 216.40000000000003);
    BezierPath faceShape = faceGroup.getPath("face");
    BezierPath eyeShape = faceGroup.getPath("eyeFill");
    Vector2d eyeForeCoords = faceRegPts.getObject("eyeFore");
    Vector2d eyeAftCoords = faceRegPts.getObject("eyeLookback");

    gallopPoint = new ThreeDeePoint(this.anchorPoint);
    // centerPoint sits rad above gallopPoint along z, and collarPoint sits rad below centerPoint,
    // so the collar sits at the gallop point's height.
    centerPoint = new ThreeDeePoint(gallopPoint, 0, 0, rad);
    collarPoint = new ThreeDeePoint(centerPoint, 0, 0, -rad);

    _topVisorFore = new DepthContainer();
    DepthContainer topVisorAft = new DepthContainer();
    topVisor = new KnightVisor(centerPoint, _topVisorFore, topVisorAft);

    DepthContainer bottomVisorFore = new DepthContainer();
    DepthContainer bottomVisorAft = new DepthContainer();
    bottomVisor = new KnightVisor(centerPoint, bottomVisorFore, bottomVisorAft);

    collarForeShape = new Shape();
    collarAftShape = new Shape();
    collar = new KnightCollar(collarPoint, collarForeShape, collarAftShape, 23, -40, Point2d.getTempPoint(125.39999999999999, 125.39999999999999), Point2d.getTempPoint(rad * 0.75, rad * 0.75));

    base = new KnightHeadOval(centerPoint, rad, rad2, Globals.axisZ(1));
    Shape crestForeClip = new Shape();
    Shape crestAftClip = new Shape();
    // The crest profile is flipped and then scaled so its greatest y equals crestExtMax. For
    // example, a maximum y of 10 after the flip gives a factor of 5.
    crestHeight.scalePointsY(-1);
    crestHeight.scalePointsY(crestExtMax / crestHeight.getMaxY());

    crest = new KnightCrest(centerPoint, crestHeight, crestForeClip, crestAftClip, 217.8, 243.93600000000004, 1.6707963267948966, Math.PI * 1.25);
		dotStrip = new KnightDotStrip(centerPoint, dotRad, rad);

    face = new KnightFace(centerPoint, faceShape, eyeShape, eyeForeCoords, eyeAftCoords, onFaceTouch);
    plume = new KnightPlume(centerPoint, featherThickness, 15);
    plume.setAZ(244.40000000000003);

    featherRenderFore = new Shape();
    featherRenderAft = new Shape();

    plumeBase = new HollowCylinder(plume.anchorPoint, 25, 50, Globals.axisZ(1));
    // Raising the cylinder by half its length puts one end at the plume anchor. setCrestHeight
    // keeps this same length-to-offset ratio.
    plumeBase.setAZ(plumeBase.length / 2);
    plumeBaseForeClip = new DepthContainer();
    plumeBaseAftClip = new DepthContainer();
    plumeBaseForeClip.addFgClip(plumeBase);

    _hingePoint = new ThreeDeePoint(centerPoint, 0, -rad, 0);
    hinge = new KnightHinge(_hingePoint, 20);

    // disc2 is moved out of the cylinder and layered directly under the knight, below the face and
    // head. movePlumeBaseToFront puts it back.
    plumeBase.removeChild(plumeBase.disc2);

    // The order of these addBgClip calls sets how the parts stack. The fore and aft containers let
    // each part be drawn partly behind and partly in front of the head.
    addBgClip(collarAftShape);
    addBgClip(plume);
    addBgClip(plumeBase.disc2);
    addBgClip(featherRenderAft);
    addBgClip(plumeBaseAftClip);
    addBgClip(crestAftClip);
    addBgClip(bottomVisorAft);
    addBgClip(topVisorAft);
    addBgClip(face);
    addBgClip(base);
		addBgClip(dotStrip);

		addBgClip(crestForeClip);
    addBgClip(plumeBaseForeClip);
		addBgClip(collarForeShape);

    addBgClip(_topVisorFore);
    addBgClip(bottomVisorFore);
    addBgClip(hinge);
    addBgClip(featherRenderFore);

    // Only the top visor's fore container responds to visor drags. Touching the head oval knocks
    // without moving the visor.
    _visorTouchHandler = new TouchHandler(this, TouchInterface.fromDispObj(_topVisorFore), new Invoker(this, "onTopVisorTouch", false, 1), new Invoker(this, "onTopVisorRelease", false, 1));
    _visorTouchHandler.setReserve(true);

    _baseTouchHandler = new TouchHandler(this, TouchInterface.fromDispObj(base), new Invoker(this, "onBaseTouch", false, 1), new Invoker(this, "onBaseRelease", false, 1));
    _baseTouchHandler.setReserve(false);

    // The swivel starts at the floor of 0, and the second argument is PI/6.
    _swivelHandler = new SwivelHandler(SWIVEL_FLOOR, Math.PI / 6, 0, 0, -0.0025, 0.97, 0.8);
    _visorSwivel = SWIVEL_FLOOR;
    _visorFloor = SWIVEL_FLOOR;

    _currTransform = new ThreeDeeTransform();

    traceLayer = new Shape();
    this.addFgClip(traceLayer);

	}


  public void setPalette(Palette pal) {
    topVisor.setColors(pal.getColor("visorTop.outer.a"), pal.getColor("visorTop.outer.b"), pal.getColor("visorTop.inner"));
    bottomVisor.setColors(pal.getColor("visorBottom.outer.a"), pal.getColor("visorBottom.outer.b"), pal.getColor("visorBottom.inner"));
    collar.setColors(pal.getColor("collar.outer.a"), pal.getColor("collar.outer.b"), pal.getColor("collar.inner"));
    base.setColor(pal.getColor("base"));
    crest.setColors(pal.getColor("crest.a"), pal.getColor("crest.b"));
    dotStrip.setColor(pal.getColor("dots"));
    face.setColors(pal.getColor("face"), pal.getColor("eye"), pal.getColor("pupil"));
    hinge.setColors(pal.getColor("hinge.outer"), pal.getColor("hinge.inner"));
    setPlumeBasePalette(pal.getPalette("plume.base"));
    plume.setColors(pal.getPalette("feathers"));
  }

  public void setPlumeBasePalette(Palette pal) {
    // The inner colour is passed for both of the first two arguments.
    plumeBase.setColors(pal.getColor("inner"), pal.getColor("inner"), pal.getColor("outer"));
  }

  public void setTouchActive(boolean boo) {
    _visorTouchHandler.setActive(boo);
    _baseTouchHandler.setActive(boo);
    plume.setTouchActive(boo);
  }

  public void onTopVisorTouch(TouchTracker touch) {
    // give sound feedback
    initTouchAngleOffset = Globals.getAngleDiff(getTouchAngleFromHinge(), _swivelHandler.getAngle());
    onBaseOrVisorTouch();
  }

  public void onTopVisorRelease(TouchTracker touch) {
    _swivelHandler.onDragRelease();
  }

  public void onBaseTouch(TouchTracker touch) {
    // give sound feedback
    _touchingBase = true;
    onBaseOrVisorTouch();
  }

  private void onBaseOrVisorTouch() {
    // The volume is random in the range from 0.05 up to 0.1, and each visor or base touch counts
    // as one knock.
    Globals.fireSoundWithVol("knight.visor.hit", Math.random() * 0.05 + 0.05);
    knockCount++;
  }

  public void onBaseRelease(TouchTracker touch) {
    _touchingBase = false;
  }

  public void setGallopStrength(double frac) {
    _gallopStrength = frac;
  }

  public void setPlumeLength(double frac) {
    plume.setLength(frac);
  }

  public void setCrestHeight(double val) {
    crest.updateHeight(val);
    // The plume base length is val times 50, and the cylinder is raised by half of that. For
    // example, val 0.5 gives a length of 25 and an offset of 12.5.
    plumeBase.setLength(val * 50);
    plumeBase.setAZ((val * 50) / 2);
  }

  public void setHeadSolid(boolean boo) {
    base.setSolid(boo);
  }

  public void setVisorsProg(double frac) {
    // At frac 0 every visor radius pair is circular (rad, rad). At frac 1 the top visor stretches
    // to 363 and 250.8 along x, and the bottom visor to 242 and 378.4.
    topVisor.setRadiiAndOpenAngles(Point2d.getTempPoint(rad * (1 + 0.65 * frac), rad), Point2d.getTempPoint(rad * (1 + 0.14 * frac), rad), 0, Math.PI / 3);
    bottomVisor.setRadiiAndOpenAngles(Point2d.getTempPoint(rad * (1 + 0.1 * frac), rad), Point2d.getTempPoint(rad * (1 + 0.72 * frac), rad), -0.8975979010256552, Math.PI / 128);
  }

  public void step(ThreeDeeTransform viewTrans) {
    // While the visor is held, the drag sets the angle from the finger minus the grab offset.
    // Otherwise the swivel handler advances on its own.
    if (_visorTouchHandler.isEngaged()) {
      double currAng = getTouchAngleFromHinge();
      _swivelHandler.stepDrag(currAng - initTouchAngleOffset);
    } else {
      _swivelHandler.step();
    }
    // A locked visor is pinned to the handler's minimum angle. swivelVel is the change since the
    // last frame and drives the sounds below.
    double newSwivel = _visorLocked ? _swivelHandler.getMinAngle() : _swivelHandler.getAngle();
    double swivelVel = newSwivel - _visorSwivel;
    _visorSwivel = newSwivel;
    topVisor.setSwivel(_visorSwivel);

    // The flag latches: once the open angle passes PI/16, it stays true.
    visorOpened = visorOpened || (_swivelHandler.getOpenAngle() > Math.PI * 0.0625); // consider visor "open" once it passes this angle

    plume.step(viewTrans);

    // gallop adjusts gallopPoint z and the head's rotations
    double lastGallopVal = (gallopOsc * 2 + 0.5) % 1;
    gallopOsc += 0.01;
    double gallopVal = gallopOsc % 1;
    // gallopOsc rises by 0.01 per step, so one gallop cycle takes 100 steps. The shifted phase
    // 2*gallopOsc+0.5 wraps twice per cycle, at 0.25 and 0.75, which gives a hoof sound every 50
    // steps. The first wrap is silent.
    if ((gallopOsc * 2 + 0.5) % 1 < lastGallopVal) {
      if (firstSoundSkipped) {
        Globals.fireSound("knight.step");
      }
      firstSoundSkipped = true;
    }

    double offsetSwivel = 0.85;
    double offsetRote = 0.36;
    double offsetTip = 0.656;

    double baseGallopVal = Math.abs(Math.cos(gallopVal * Math.PI * 2));
    // The base value is |cos| of the phase, which peaks twice per cycle. A final value of 1 gives
    // z = -45*strength, and 0 gives -85*strength. A strength of 0 stills all four motions.
    double finalGallopVal = (baseGallopVal * 2 + Curves.easeIn(baseGallopVal)) / 3;

    gallopPoint.z = (finalGallopVal * 40 - 85) * _gallopStrength;
    // The roll uses PI*4, so it wobbles twice per cycle. The swivel and tip use PI*2 with
    // different phase offsets, so the motions fall out of step.
    gallopRote = (Math.cos((gallopVal + offsetRote) * Math.PI * 4) * Math.PI / 64 - Math.PI / 128) * _gallopStrength;
    gallopSwivel = (-Math.PI / 32 + Math.PI / 32 * Math.cos((gallopVal + offsetSwivel) * Math.PI * 2)) * _gallopStrength;
    gallopTip = (-Math.PI / 64 + Math.PI / 32 * Math.cos((gallopVal + offsetTip) * Math.PI * 2)) * _gallopStrength;

    // For example, swivelVel 0.03 gives a factor of 0.06. That clears the 0.01 threshold and plays
    // the rolling sound on channel 0 while opening (positive velocity) or channel 1 while closing.
    double swivelSoundFactor = Math.abs(swivelVel) * 2;
    double thresh = 0.01;
    if (swivelSoundFactor > thresh) {
      Globals.rollingSoundWithChannel("knight.visor.move", Globals.zeroToOne(swivelSoundFactor - thresh) * 2, (swivelVel > 0 ? 0 : 1));
    }

    // A knock sound plays only when the swivel reaches a limit while still moving faster than the
    // threshold, so resting at a limit stays silent.
    if (_swivelHandler.hitMax || _swivelHandler.hitMin) {
      double threshB = 0.01;
      if (swivelSoundFactor > threshB) {
        Globals.fireSoundWithVol("knight.visor.hit", Math.sqrt(Globals.zeroToOne(swivelSoundFactor)));
      }
    }


  }

  private double getTouchAngleFromHinge() {
    // The touch is projected onto the hinge's z-rotated plane using the last render transform.
    CGPoint coords = ThreeDeeUtil.getModelSpaceCoordsForZRotatedPlane(_hingePoint, _currTransform, _visorTouchHandler.getCoords());
    double minDistX = 300;
    // Clamping x to at least 300 keeps touches near or behind the hinge from swinging the angle
    // wildly. For example, coordinates (0, 300) give atan2(300, 300) = PI/4.
    double currAng = Math.atan2(coords.y, Globals.max(coords.x, minDistX));
    return currAng;
  }

  public void customRender(ThreeDeeTransform trans) {

    // These shapes are drawn into by the plume and collar each frame, so they are cleared before
    // anything renders.
    featherRenderAft.graphics.clear();
    featherRenderFore.graphics.clear();
    collarAftShape.graphics.clear();
    collarForeShape.graphics.clear();

    CGPoint plumeTug = plume.getTugVec();

    _currTransform.matchTransform(trans);
    _currTransform.insertRotation(Globals.roteY(gallopRote));
    _currTransform.insertRotation(Globals.roteZ(gallopSwivel));
    _currTransform.insertRotation(Globals.roteX(gallopTip));
    // The plume tug tilts the head slightly. Using atan2 with 20000 keeps the tilt small; a tug of
    // 200 gives about 0.01 rad.
    _currTransform.pushRotation(Globals.roteY(Math.atan2(-plumeTug.x, 20000.0)));
    _currTransform.pushRotation(Globals.roteX(Math.atan2(-plumeTug.y, 20000.0)));

    // gallopPoint is located with the plain view transform. Every part hanging from centerPoint
    // uses the gallop- and tug-rotated transform.
    gallopPoint.customLocate(trans);
    centerPoint.customLocate(_currTransform);
    collarPoint.customLocate(_currTransform);
    _hingePoint.customLocate(_currTransform);

    topVisor.customLocate(_currTransform);
    topVisor.customRender(_currTransform);
    bottomVisor.customLocate(_currTransform);
    bottomVisor.customRender(_currTransform);
    collar.customLocate(_currTransform);
    collar.customRender(_currTransform);

    base.customLocate(_currTransform);
    // This must follow the visor renders, because the gap in the head oval is taken from the
    // visors' current midpoint and hinge coordinates.
    base.updateRenderWithGap(_currTransform, topVisor.getVisorMidCoords(), topVisor.getHingeCoords(), bottomVisor.getVisorMidCoords());

    crest.customLocate(_currTransform);
    crest.customRender(_currTransform);

		dotStrip.customLocate(_currTransform);
		dotStrip.customRender(_currTransform);

    // The face is hidden while the visor is within 0.01 rad of its closed angle.
    face.setVisible(Globals.getAngleDiff(_swivelHandler.getAngle(), 0) > 0.01);
    face.customLocate(_currTransform);
    face.customRender(_currTransform);

    hinge.customLocate(_currTransform);
    hinge.customRender(_currTransform);

    plume.customLocate(_currTransform);
    plume.updateRender(_currTransform, featherRenderAft.graphics, featherRenderFore.graphics);

    plumeBase.customLocate(_currTransform);
    plumeBase.customRender(_currTransform);
    int sf = plumeBase.disc2.getSideCheck();
    // The parent checks make each swap happen only once per side change. A side check of 1 sends
    // the plume base to the aft container, and -1 returns it to the fore container.
    if (sf == 1 && plumeBase.getParent() == plumeBaseForeClip) {
      plumeBaseForeClip.removeChild(plumeBase);
      plumeBaseAftClip.addFgClip(plumeBase);
    } else if (sf == -1 && plumeBase.getParent() == plumeBaseAftClip) {
      plumeBaseAftClip.removeChild(plumeBase);
      plumeBaseForeClip.addFgClip(plumeBase);
    }
	}

  public void movePlumeBaseToFront() {
    // This does nothing if disc2 already belongs to the cylinder, so repeated calls are harmless.
    if (plumeBase.disc2.getParent() != plumeBase) {
      this.removeChild(plumeBase.disc2);
      plumeBase.addBgClip(plumeBase.disc2);
    }
  }

  public void lockPlumageToFront(boolean boo) {
    plume.lockFeathersToFront(boo);
  }

  public void moveCollarToBack() {
    this.removeChild(collarForeShape);
    // The fore collar shape is re-added at background index 1, which puts it behind most of the
    // head's layers.
    this.addBgClip(collarForeShape, 1);
  }

  public double getPlumeBaseViewRad() {
    // On-screen radius is the disc radius times its projected depth, the same measure
    // HollowCylinder uses for its outline.
    return plumeBase.disc2.r * plumeBase.disc2.anchorPoint.depth;
  }

  public double getBodyVizRad() {
    return base.oval.r * base.oval.anchorPoint.depth;
  }

  public boolean visorIsSettled() {
    // This means the visor is within 0.05 rad of closed, which is looser than the 0.01 used to
    // hide the face.
    return Globals.getAngleDiff(_swivelHandler.getAngle(), 0) < 0.05;
  }

  public void lockVisorShut() {
    _visorLocked = true;
  }

  public void forceVisorOpen(double val) {
    // Raising the minimum to a fraction of the maximum holds the visor at least that far open. For
    // example, 0.5 holds it at half the maximum.
    _swivelHandler.setMinAngle(_swivelHandler.getMaxAngle() * val);
  }

  public void setLookback(double val) {
    face.setLookback(val);
  }

  public boolean allPetalsRetracted() {
    return plume.allPetalsRetracted();
  }

  public boolean faceHasBeenTouched() { return face.hasBeenTouched; }

}
