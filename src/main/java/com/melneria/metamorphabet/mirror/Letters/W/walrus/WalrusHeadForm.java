/*
 * Builds a walrus head from 3D circles, discs and guide points read from the "W_walrus" position
 * set, and animates it through three inputs. setIntroProg grows the neck, jowls and tusks and
 * recolors the jaw, setRoar opens the jaw, and setNeckRote turns the head. Construction flips and
 * scales the set, moves headAft to the origin, and hangs the parts from roteCenter, directly or
 * through headFore, so one Y rotation swings them together. customRender applies neck plus roar
 * rotation to those parts but the plain transform to neckBase and headAft. It then refreshes
 * jowls, tusks and the eye and redraws the filled bridges between spheres, with parts split across
 * an inner and an outer DepthContainer.
 */
package com.melneria.metamorphabet.mirror.Letters.W.walrus;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.ObjPosData;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeBridgeUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePartAlias;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.creature.StackedDiscEye;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.objPos.ObjPosDataBlended;
import com.melneria.metamorphabet.mirror.util.objPos.ObjPosSet;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class WalrusHeadForm extends ThreeDeePartAlias {

    /* Deformable walrus head form */

    double EYE_ROTE_Y;
    /**
     * Set once in the initializer from the eye's guide offset relative to headFore (this one and
     * EYE_ROTE_Y on the line above), then inserted as Z and Y rotations into the eye's transform
     * on every render.
     */
    double EYE_ROTE_Z;

    /**
     * Lateral (Y) distance of each tusk from the midline, multiplied by scl and by the negated
     * Globals.binDir of the tusk index.
     */
    private static final double TUSK_Y = 60.0;

    /**
     * neckBaseBlendPos is where neckBase starts at introProg 0 and neckBasePos is where it ends at
     * introProg 1.
     */
    private ObjPosData neckBasePos;
    private ObjPosData neckBaseBlendPos;
    /**
     * Loaded, Y-flipped, scaled and shifted so that headAft sits at the origin; every part
     * position below reads from it.
     */
    private ObjPosSet formGuide;

    /**
     * Mixes the "jaw" and "jawRoar" guide entries by the progress set in setRoar.
     */
    private ObjPosDataBlended jawCoords;

    private ThreeDeeCircle headFore;
    private ThreeDeeCircle headAft;
    private ThreeDeeCircle jaw;
    private ThreeDeeCircle jawBase;
    private ThreeDeeCircle nose;
    private ThreeDeeCircle noseBridge;
    private ThreeDeeCircle mouthHole;
    private ThreeDeeCircle neckBase;

    /**
     * Located with the plain transform; roteCenter is its child, so the head pivots around this
     * point.
     */
    private ThreeDeePoint fulcrumPoint;
    private ThreeDeePoint roteCenter;

    /**
     * Guide points that are never drawn but must be relocated each render because the jowls read
     * them.
     */
    CustomArray<ThreeDeePoint> _allPoints;

    /**
     * Circles located with the rotated transform; headAft and neckBase are taken back out after
     * creation.
     */
    private CustomArray<ThreeDeeCircle> _spheres;

    private CustomArray<WalrusJowl> _jowlSets;
    private CustomArray<WalrusTusk> _tusks;

    private DepthContainer _innerShell;
    private DepthContainer _outerShell;

    private StackedDiscEye _eye;
    private CustomArray<ThreeDeeDisc> _nostrils;
    private CustomArray<ThreeDeeDisc> _specks;

    private int baseColor;
    private int jawColor;
    private int jawFinalColor;

    /**
     * Where headAft moves when the total rotation reaches -PI/2; at zero rotation it stays at the
     * origin.
     */
    private CGPoint headAftBlendPoint;

    private double _neckRote;
    /**
     * Extra Y rotation from the roar, added to _neckRote in customRender.
     */
    private double _roarRote;

    /**
     * Filled between jaw and jawBase on every render; added to the inner shell between those two
     * spheres.
     */
    Shape _jawBridgeShape;

    /**
     * Guards the shell transfer in setIntroProg so it happens once; it is one-way and never
     * reversed when progress falls again.
     */
    boolean movedToOuterShell;

    public WalrusHeadForm() {

    }

    public WalrusHeadForm(double scl, ThreeDeePoint aPt, DepthContainer innerShell, DepthContainer outerShell, Palette pal)
    {
        // A subclass instance skips initialization here and has to call initializeWalrusHeadForm
        // itself, or every part stays null.
        if (getClass() == WalrusHeadForm.class) {
            initializeWalrusHeadForm(scl, aPt, innerShell, outerShell, pal);
        }
    }

    protected void initializeWalrusHeadForm(double scl, ThreeDeePoint aPt, DepthContainer innerShell, DepthContainer outerShell, Palette pal) {
        super.initializeThreeDeePartAlias(aPt);
        _innerShell = innerShell;
        _outerShell = outerShell;

        formGuide = DataManager.getObjPosSet("W_walrus");
        // Flips the guide's vertical axis before scaling; the guide's Y later becomes the 3D Z
        // coordinate.
        formGuide.scaleY(-1.0);
        formGuide.scale(scl);

        ObjPosData centerForm = formGuide.getObject("headAft");
        // fulcrumPoint is offset from the anchor by the negated headAft position, and the shift
        // below then makes headAft the origin of every other guide entry.
        fulcrumPoint = new ThreeDeePoint(anchorPoint, -centerForm.x, 0, -centerForm.y);
        formGuide.shiftPositions(-centerForm.x, -centerForm.y);

        jawCoords = new ObjPosDataBlended(this.formGuide.getObject("jaw"), this.formGuide.getObject("jawRoar"));

        roteCenter = new ThreeDeePoint(fulcrumPoint);
        headAftBlendPoint = Point2d.match(headAftBlendPoint, formGuide.getObject("headAftBlend").toPoint());

        neckBaseBlendPos = this.formGuide.getObject("neckBaseBlend");
        neckBasePos = this.formGuide.getObject("neckBase");

        _spheres = new CustomArray<>();
        _allPoints = new CustomArray<>();

        baseColor = pal.getColor("base");
        jawFinalColor = pal.getColor("jaw");
        jawColor = jawFinalColor;
        // headAft and noseBridge are not added to the shell; they only shape the bridge fills
        // drawn in customRender.
        neckBase = makeSphere("neckBase", baseColor, 0.0,true);
        headAft = makeSphere("headAft", baseColor, 0.0,false);
        headFore = makeSphere("headFore", baseColor, 0.0,true);
        nose = makeSphere("nose", baseColor, 0.0,true);
        noseBridge = makeSphere("noseBridge", baseColor, 0.0,false);

        // aft head and neck base are located without the head rotation
        _spheres.splice(_spheres.indexOf(headAft),1);
        _spheres.splice(_spheres.indexOf(neckBase),1);

        // Aft jowl guides sit at Y = +headFore.r; the fore ones below use -headFore.r and are
        // later pulled onto the cheek slope.
        ThreeDeePoint jowlAftA = makePoint("jowlGuideA", headFore.r);
        ThreeDeePoint jowlAftB = makePoint("jowlGuideB", headFore.r);

        mouthHole = this.makeSphere("mouth", pal.getColor("mouth"), 0.0, false);
        jaw = this.makeSphere("jaw", jawColor, 0.0,true);
        _jawBridgeShape = new Shape();
        _innerShell.addFgClip(_jawBridgeShape);
        jawBase = this.makeSphere("jawBase", jawColor, 0.0,true);

        ThreeDeePoint jowlForeA = makePoint("jowlGuideA", -headFore.r);
        ThreeDeePoint jowlForeB = makePoint("jowlGuideB", -headFore.r);
        // Jowl end points hang from headFore rather than roteCenter, so they are pushed into
        // _allPoints by hand further down.
        ThreeDeePoint jowlEndAft = new ThreeDeePoint(headFore.anchorPoint, 0.0, headFore.r);
        ThreeDeePoint jowlEndFore = new ThreeDeePoint(headFore.anchorPoint, 0.0, -headFore.r);
        _tusks = new CustomArray<>();
        // Two passes build one dark and one light tusk, each from four unstaged spheres at the
        // tusk's Y offset.
        for (int n = 0; n < 2; n += 1) {
            double tuskY = (-Globals.binDir(n) * TUSK_Y) * scl;
            int colr;
            if (n == 0) {
                colr = pal.getColor("tuskDark");
            } else {
                colr = pal.getColor("tuskLight");
            }
            ThreeDeeCircle tuskBase = makeSphere("tuskBase", colr, tuskY,false);
            ThreeDeeCircle tuskCurveA = makeSphere("tuskCurveA", colr, tuskY,false);
            ThreeDeeCircle tuskCurveB = makeSphere("tuskCurveB", colr, tuskY,false);
            ThreeDeeCircle tuskTip = makeSphere("tuskTip", colr, tuskY,false);
            WalrusTusk tusk = new WalrusTusk(tuskBase, tuskCurveA, tuskCurveB, tuskTip, colr);
            // The dark tusk, its base and the mouth hole go to the background at index 0; the
            // light tusk goes to the foreground.
            if (n == 0) {
                innerShell.addBgClip(tusk, 0);
                innerShell.addBgClip(tuskBase, 0);
                innerShell.addBgClip(mouthHole, 0);
            } else {
                innerShell.addFgClip(tusk);
                innerShell.addFgClip(tuskBase);
            }
            _tusks.set(n, tusk);
        }

        // The aft jowl uses the "jowlAft" color and sits in the background; the fore jowl uses the
        // base color in the foreground.
        _jowlSets = new CustomArray<WalrusJowl>(
                new WalrusJowl[]{
                        new WalrusJowl(nose, jowlAftA, jowlAftB, jowlEndAft, pal.getColor("jowlAft")),
                        new WalrusJowl(nose, jowlForeA, jowlForeB, jowlEndFore, baseColor)
                });
        innerShell.addBgClip(this._jowlSets.get(0), 0);
        innerShell.addFgClip(this._jowlSets.get(1));
        _allPoints.push(jowlEndAft);
        _allPoints.push(jowlEndFore);
        // Only the fore guides are moved onto the cheek line, which runs from the nose's lower
        // edge to jowlEndFore.
        this.setCheekY(nose, jowlForeA, jowlEndFore);
        this.setCheekY(nose, jowlForeB, jowlEndFore);

        _nostrils = new CustomArray<>();
        for (int n = 0; n < 2; n += 1)
        {
            // The nostril faces mostly along -X, tilted toward +Z by PI/16; its radius scales with
            // scl while the 4 and 7 offsets are fixed.
            double vAngle = Math.PI / 16.0;
            Vector3D nostrilOrient = new Vector3D(-Math.cos(vAngle), 0.0, Math.sin(vAngle));

            ThreeDeeDisc nostril = new ThreeDeeDisc(nose.anchorPoint, 11.0 * scl, nostrilOrient);
            nostril.setAX((nostrilOrient.x * nose.r) + 4.0);
            nostril.setAY(-Globals.binDir(n) * 7);
            nostril.setAZ(nostrilOrient.z * nose.r);
            nostril.sideFlip = -1;
            nostril.oneSided = true;
            this._innerShell.addFgClip(nostril);
            nostril.setColor(pal.getColor("nostril"));
            _nostrils.push(nostril);
        }

        int speckColr = pal.getColor("speck");
        _specks = new CustomArray<>();
        // Direction of the cheek line from jowlEndFore to the point (nose x, nose y - nose.r),
        // turned by PI/2, so specks face across that slope.
        double speckOrientAng = Math.atan2(nose.anchorPoint.y - jowlEndFore.y - nose.r, nose.anchorPoint.x - jowlEndFore.x) + Math.PI / 2;
        CustomArray<String> labels = formGuide.getObjectLabels();
        // Specks are built at lower circle resolution when iPadEquivalent is 2 or less (0.25) or 4
        // or less (0.5), and the default is restored to 1.0 after the loop.
        if (Globals.iPadEquivalent <= 2) {
            Graphics.setDefaultCircleResolution(0.25);
        } else if (Globals.iPadEquivalent <= 4) {
            Graphics.setDefaultCircleResolution(0.5);
        }
        int labelCount = labels.getLength();
        for (int labelIndex = 0; labelIndex < labelCount; labelIndex++) {
            String lbl = labels.get(labelIndex);
            // Picks every label whose text before the first "_" is "speck", such as "speck_3".
            if (Globals.stringsAreEqual(Globals.splitString(lbl, "_").get(0), "speck")) {
                ThreeDeeDisc speck = this.addSpeck(formGuide.getObject(lbl), speckColr);
                speck.setOrientData(new Vector3D(Math.cos(speckOrientAng), Math.sin(speckOrientAng), 0.0));
                // Drops the speck's Y onto the same cheek line used for the fore jowl guides.
                this.setCheekY(nose, speck.anchorPoint, jowlEndFore);
            }
        }
        Graphics.setDefaultCircleResolution(1.0);

        ObjPosData eyePos = formGuide.getObject("eye");
        ObjPosData headForePos = formGuide.getObject("headFore");
        CGPoint eyeDiff = Point2d.getTempPoint(eyePos.x - headForePos.x, eyePos.y - headForePos.y);

        double headRad = headForePos.getActualWidth() / 2;
        // atan2 gives the eye's bearing around headFore in the guide plane.
        EYE_ROTE_Y = Math.atan2(eyeDiff.y, eyeDiff.x);
        // acos of distance over radius gives the tilt: an eye 20 units from a 40-radius center
        // gives acos(0.5) = PI/3, at the center PI/2, at the rim 0; an eye outside the radius
        // makes acos return NaN.
        EYE_ROTE_Z = Math.acos(Point2d.getMag(eyeDiff) / headRad);
        double eyeRad = eyePos.getActualWidth() / 2;
        _eye = new StackedDiscEye(headFore.anchorPoint, eyeRad, eyeRad / 2, eyeRad / 16 * 5, 5);
        // Starts the eye on headFore's surface along +X; the EYE_ROTE rotations in customRender
        // swing it to its spot.
        _eye.setAX(headFore.r);
        innerShell.addFgClip(_eye);
        _eye.setColors(pal.getColor("eyeBase"), pal.getColor("eyeGleam"));

        movedToOuterShell = false;

        // Begins with the jaw closed and the mouth hole hidden until setRoar runs.
        _roarRote = 0.0;
        mouthHole.setVisible(false);
    }

    private ThreeDeeDisc addSpeck(ObjPosData objPos, int speckColr)
    {
        // Anchored to roteCenter so specks turn with the head; the guide's Y becomes Z, and Y is
        // set later by setCheekY.
        ThreeDeeDisc speck = new ThreeDeeDisc(roteCenter, objPos.getActualWidth() / 2);
        speck.setAX(objPos.x);
        speck.setAZ(objPos.y);
        speck.setColor(speckColr);
        _innerShell.addFgClip(speck);
        _specks.push(speck);
        return speck;
    }

    private void setCheekY(ThreeDeeCircle jowlBase, ThreeDeePoint pt, ThreeDeePoint jowlEnd)
    {
        // The fraction is 0 at the base's x and 1 at the end's x; with the base at 100, the end at
        // 0 and pt at 50 it is 0.5, and Globals.blendFloats uses it to place Y between -jowlBase.r
        // and jowlEnd.y.
        pt.y = Globals.blendFloats(-jowlBase.r, jowlEnd.y, (pt.x - jowlBase.anchorPoint.x) / (jowlEnd.x - jowlBase.anchorPoint.x));
    }

    private ThreeDeeCircle makeSphere(String lbl, int colr, double yVal, boolean addToStage) {
        /*
         * 
         * custom function to create a sphere from an object position
         * 
         */
        ObjPosData objPos = formGuide.getObject(lbl);
        ThreeDeeCircle newSphere = new ThreeDeeCircle(roteCenter, objPos.getActualWidth() / 2);
        // Guide X maps to X, the yVal argument to Y and guide Y to Z; the radius is half the guide
        // width.
        newSphere.setCoords(objPos.x, yVal, objPos.y);
        this._spheres.push(newSphere);
        newSphere.setColor(colr);
        if (addToStage) {
            _innerShell.addFgClip(newSphere);
        }
        return newSphere;
    }

    private ThreeDeePoint makePoint(String lbl, double yVal) {
        /*
         * 
         * custom function to create a point from an object position
         * 
         */
        ObjPosData objPos = formGuide.getObject(lbl);
        ThreeDeePoint newPoint = new ThreeDeePoint(roteCenter);
        newPoint.setCoords(objPos.x, yVal, objPos.y);
        // Registering here is what keeps the point relocated in every customRender.
        _allPoints.push(newPoint);
        return newPoint;
    }

    public void setRoar(double prog) {
        // Raw progress is doubled and passed through Curves.scurve and Curves.easeOut; the result
        // drives jaw position, radius and roar rotation together.
        double modProg = Curves.easeOut(Curves.scurve(prog * 2));
        this.jawCoords.setProg(modProg);
        this.jaw.setAX(jawCoords.x);
        this.jaw.setAZ(jawCoords.y);
        this.jaw.r = this.jawCoords.getActualWidth() / 2;
        // Full roar progress tips the head by -PI/4.
        _roarRote = (-Math.PI / 4) * modProg;
        // The mouth hole shows only while the roar is strictly between its start and end.
        this.mouthHole.setVisible((prog != 0 && prog != 1));
    }

    public void setIntroProg(double introProg) {
        int jowlCount = _jowlSets.getLength();
        for (int jowlIndex = 0; jowlIndex < jowlCount; jowlIndex++) {
            WalrusJowl jowl = _jowlSets.get(jowlIndex);
            // Jowls get an eased progress while neckBase and the tusks get the raw value.
            jowl.setIntroProg(Curves.easeIn(introProg));
        }
        neckBase.setAX(Globals.blendFloats(neckBaseBlendPos.x, neckBasePos.x, introProg));
        neckBase.setAZ(Globals.blendFloats(neckBaseBlendPos.y, neckBasePos.y, introProg));
        neckBase.r = Globals.blendFloats(neckBaseBlendPos.getActualWidth() / 2, neckBasePos.getActualWidth() / 2, introProg);

        int tuskCount = _tusks.getLength();
        for (int tuskIndex = 0; tuskIndex < tuskCount; tuskIndex++) {
            WalrusTusk tusk = _tusks.get(tuskIndex);
            tusk.setIntroProg(introProg);
        }

        // Once past 0.6, the nose, light tusk, fore jowl, nostrils, specks and eye move to the
        // outer shell's foreground.
        if (introProg > 0.6 && !movedToOuterShell) {
            movedToOuterShell = true;
            _innerShell.removeChild(nose);
            _outerShell.addFgClip(nose);
            _innerShell.removeChild(_tusks.get(1));
            _outerShell.addFgClip(_tusks.get(1));
            _innerShell.removeChild(_jowlSets.get(1));
            _outerShell.addFgClip(_jowlSets.get(1));
            int nostrilCount = _nostrils.getLength();
            for (int nostrilIndex = 0; nostrilIndex < nostrilCount; nostrilIndex++) {
                ThreeDeeDisc nostril = _nostrils.get(nostrilIndex);
                _innerShell.removeChild(nostril);
                _outerShell.addFgClip(nostril);
            }
            int speckCount = _specks.getLength();
            for (int speckIndex = 0; speckIndex < speckCount; speckIndex++) {
                ThreeDeeDisc speck = _specks.get(speckIndex);
                _innerShell.removeChild(speck);
                _outerShell.addFgClip(speck);
            }
            _innerShell.removeChild(_eye);
            _outerShell.addFgClip(_eye);
        }
        // The jaw weight starts from introProg - 0.5 before doubling, so at introProg 0.75
        // zeroToOne receives 0.25; jaw and jawBase share the resulting color.
        jawColor = ColorTools.blend(this.baseColor, this.jawFinalColor, Globals.zeroToOne(introProg - 0.5) * 2);
        jaw.setColor(jawColor);
        jawBase.setColor(jawColor);
    }

    public void setNeckRote(double roteVal)
    {
        _neckRote = roteVal;
    }

    public void customRender(ThreeDeeTransform trans) {

        // Neck and roar angles add, so a roar deepens any existing neck turn.
        double totalRote = _neckRote + _roarRote;

        ThreeDeeTransform roteTrans = trans.cloneThis();
        roteTrans.insertRotation(Globals.roteY(totalRote));

        // Turning 0 gives insetProg 1 and keeps headAft at the origin; -PI/4 gives 0.5, halfway;
        // -PI/2 gives 0 and places it at headAftBlendPoint.
        double insetProg = 1.0 - Globals.zeroToOne(totalRote / (-0.5 * Math.PI));
        headAft.setAX(Globals.blendFloats(headAftBlendPoint.x, 0.0, insetProg));
        headAft.setAZ(Globals.blendFloats(headAftBlendPoint.y, 0.0, insetProg));

        // Parents are located before children: fulcrum, then roteCenter, then everything anchored
        // to them.
        fulcrumPoint.customLocate(trans);
        roteCenter.customLocate(roteTrans);

        // Each rotated sphere is located and rendered in one pass under roteTrans.
        int sphereCount = _spheres.getLength();
        for (int sphereIndex = 0; sphereIndex < sphereCount; sphereIndex++) {
            ThreeDeeCircle sphere = _spheres.get(sphereIndex);
            sphere.customLocate(roteTrans);
            sphere.customRender(roteTrans);
        }

        // These two follow the fulcrum but not the head rotation, so the neck stays put as the
        // head turns.
        neckBase.customLocate(trans);
        neckBase.customRender(trans);
        headAft.customLocate(trans);
        headAft.customRender(trans);

        int speckCount = _specks.getLength();
        for (int speckIndex = 0; speckIndex < speckCount; speckIndex++) {
            ThreeDeeDisc speck = _specks.get(speckIndex);
            speck.customLocate(roteTrans);
            speck.customRender(roteTrans);
        }

        // Guide points must be located before the jowls and tusks update, since those updates read
        // them.
        int pointCount = _allPoints.getLength();
        for (int pointIndex = 0; pointIndex < pointCount; pointIndex++) {
            ThreeDeePoint pt = _allPoints.get(pointIndex);
            pt.customLocate(roteTrans);
        }

        int jowlCount = _jowlSets.getLength();
        for (int jowlIndex = 0; jowlIndex < jowlCount; jowlIndex++) {
            WalrusJowl jowl = _jowlSets.get(jowlIndex);
            jowl.updateRender();
        }

        int tuskCount = _tusks.getLength();
        for (int tuskIndex = 0; tuskIndex < tuskCount; tuskIndex++) {
            WalrusTusk tusk = _tusks.get(tuskIndex);
            tusk.updateRender();
        }

        int nostrilCount = _nostrils.getLength();
        for (int nostrilIndex = 0; nostrilIndex < nostrilCount; nostrilIndex++) {
            ThreeDeeDisc nostril = _nostrils.get(nostrilIndex);
            nostril.customLocate(roteTrans);
            nostril.customRender(roteTrans);
        }

        // The shared temporary transform is overwritten by matchTransform, so whatever it held
        // before does not matter.
        Globals.tempThreeDeeTransform.matchTransform(roteTrans);
        Globals.tempThreeDeeTransform.insertRotation(Globals.roteZ(EYE_ROTE_Z));
        Globals.tempThreeDeeTransform.insertRotation(Globals.roteY(EYE_ROTE_Y));
        _eye.customLocate(Globals.tempThreeDeeTransform);
        // The extra PI turn applies only to rendering; the eye's location was already fixed by the
        // transform above.
        Globals.tempThreeDeeTransform.insertRotation(Globals.roteY(Math.PI));
        _eye.customRender(Globals.tempThreeDeeTransform);

        _innerShell.graphics.clear();
        _innerShell.graphics.beginFill(baseColor);
        // Bridges are drawn last, after every circle is located: nose to headFore with noseBridge
        // as control, then headFore to neckBase with headAft as control.
        ThreeDeeBridgeUtil.bridgeCircleToCircleWithControls(_innerShell.graphics, nose, noseBridge, noseBridge, headFore);
        ThreeDeeBridgeUtil.bridgeCircleToCircleWithControls(_innerShell.graphics, headFore, headAft, headAft, neckBase);

        // The jaw bridge uses the current jawColor, so it follows the intro color blend.
        _jawBridgeShape.graphics.clear();
        _jawBridgeShape.graphics.beginFill(jawColor);
        ThreeDeeBridgeUtil.bridgeCircleToCircleSimple(_jawBridgeShape.graphics, jaw, jawBase);
    }

    public CustomArray<ThreeDeeCircle> getHitForms() {
        // Builds a new array on each call, holding headFore, headAft and nose.
        return new CustomArray<>(new ThreeDeeCircle[]{headFore, headAft, nose});
    }
}
