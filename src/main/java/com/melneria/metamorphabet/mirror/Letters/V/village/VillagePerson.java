/*
 * Animates a villager: a cone body with a KidHead walks a bezier loop, bobs above the floor, tips
 * over when dragged and springs back when released. step() moves the villager along the path only
 * while it is grounded, and it keeps _initFloorPos in step so that a reset starts where the walk
 * left off. stepTip turns the drag into a tip angle and direction, which addTipToTempTransform
 * converts into rotations. customRender places the float point and spin point and draws the body
 * and head through the shared temporary transform. Each reset picks new random body, skin and hair
 * colours.
 */
package com.melneria.metamorphabet.mirror.Letters.V.village;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCone;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.kids.KidHead;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeShadowUtil;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class VillagePerson extends VillageInteractiveObject {
    
    private ThreeDeePoint spinPoint;
    private ThreeDeePoint floatPoint;
    private ThreeDeeCone body;
    private KidHead head;
    private double headRad;
    
    /**
     * floatZ and floatOsc set the bob: the base height, plus an oscillation of size floatRange
     * driven by scurve of floatOsc.
     */
    double floatZ;
    double floatOsc;
	final double floatRange = 5;
    
    private double centerZ;
    
    private BezierPath _path;
    private double _pathProg;
    
    private Palette _palette;

    protected double _tipAng;
    protected double _tipAngVel;
    protected double _tipRote;

    private boolean _isColliding;
    
    private ThreeDeePoint _shadowAnchor;
    
    final double VILLAGE_PERSON_SCALE = .75;

    public VillagePerson() {
        super();
    }

    /**
     * The exact-class check stops a subclass constructor from running this initializer before its
     * own.
     */
    public VillagePerson(ThreeDeePoint aPt, String hairType, BezierPath path, double initPathProg, Palette pal, int shadowColr, int fadeColr, ThreeDeePoint shadowAnchor) {
        super();
        if (getClass() == VillagePerson.class) { 
            initializeVillagePerson(aPt, hairType, path, initPathProg, pal, shadowColr, fadeColr, shadowAnchor); 
        }
    }
    
	protected void initializeVillagePerson(ThreeDeePoint aPt, String hairType, BezierPath path, double initPathProg, Palette pal, int shadowColr, int fadeColr, ThreeDeePoint shadowAnchor)		{
		super.initializeVillageInteractiveObject(aPt, shadowColr, fadeColr, "person");
		_palette = pal;
		_shadowAnchor = shadowAnchor;
		
        this.floatZ = 4.5;
        this.centerZ = 3.75;
        this.floatOsc = initPathProg;
        this.floatPoint = new ThreeDeePoint(anchorPoint);
        // floatPoint hangs from anchorPoint and spinPoint from floatPoint, so a bob or tilt moves
        // the body and head together.
        this.spinPoint = new ThreeDeePoint(this.floatPoint);
        this.body = new ThreeDeeCone(this.spinPoint, 9.75, 37.5, Globals.axisZ(1));
        this.headRad = 8.25;
        this.head = new KidHead(this.spinPoint, this.headRad, this.headRad + 0.375, 0);
        // The head sits 2.25 beyond the cone's length l along the spin point's axis.
        this.head.setAZ(this.body.l + 2.25);
        this.addFgClip(this.body);
        this.addFgClip(this.head);

        _path = path;
        _pathProg = initPathProg;

        _tipRote = 0;
        _tipAng = 0;
        _tipAngVel = 0;

	}
	@Override
    public void resetAppear(double addedDelay) {
        super.resetAppear(addedDelay);
        resetColors();
    }

    private void resetColors() {
        // The body, skin and hair keys are each drawn independently from "a" to "i", so the three
        // colours are not tied to one another.
        CustomArray<String> peopleColorTypes = new CustomArray<String>(new String[] {"a","b","c","d","e","f","g","h","i"});
        int bodyColr = _palette.getPalette("body").getColor(ShortCuts.getRandomFromArray(peopleColorTypes));
        int headColr = _palette.getPalette("skin").getColor(ShortCuts.getRandomFromArray(peopleColorTypes));
        int hairColr = _palette.getPalette("hair").getColor(ShortCuts.getRandomFromArray(peopleColorTypes));

        // The first body colour is the chosen colour blended halfway toward 0; the second is the
        // chosen colour unchanged.
        this.body.setColors(ColorTools.blend(bodyColr, 0, 0.5), bodyColr);
        this.head.setColors(headColr, hairColr);
    }

    @Override
    public void step() {
        super.step();
        // At 0.0003 per step, one loop of the path takes about 3,334 steps; the modulo wraps the
        // ever-growing progress back into 0..1.
        _pathProg += 0.0003;
        
        if (!isAirborne()) {
            PointAnglePair posAng = _path.getNormalizedPointAndAngleAtFrac(_pathProg % 1);
            CGPoint pos = posAng.pt;
            _floorRote = posAng.ang;
            _pos.x = pos.x;
            _pos.y = pos.y; 

            // _initFloorPos is updated so that resetAppear returns the person to where it last
            // walked, not to where it started.
            _initFloorPos.x = _pos.x;
            _initFloorPos.y = _pos.y;

            anchorPoint.x = pos.x;
            anchorPoint.y = pos.y;
        }
        this.floatOsc += 0.03;
    }
    
    @Override
    public void renderShadow(Graphics g, ThreeDeeTransform trans) {
        int shadColr = getShadowColor();
        // A tipped or tumbling person casts separate head and cone shadows. An upright person
        // casts only a disc, and only until it is swallowed.
        if (_isTipping || _isTumbling) {
            ThreeDeeShadowUtil.drawCircleShadow(g, shadColr, _shadowAnchor, trans, this.head.anchorPoint, headRad);
            ThreeDeeShadowUtil.drawConeShadow(g, shadColr, _shadowAnchor, trans, this.body.disc, this.body.tipPt, 4 * 4);
        } else {
            if (!swallowedFlag) {
                ThreeDeeShadowUtil.drawDiscShadow(g, shadColr, _shadowAnchor, trans, this.body.disc, 4 * 4);
            }
        }
    }
    
    @Override
    public void customRender(ThreeDeeTransform trans) {
        super.customRender(trans);
        
        // With floatZ 4.5 and centerZ 3.75, floatPoint sits between 8.25 and 8.25 plus 5 times the
        // scurve value, and spinPoint sits 3.75 below it.
        this.floatPoint.z = this.floatZ + this.centerZ + Curves.scurve(this.floatOsc) * this.floatRange;
        this.spinPoint.z = -this.centerZ;
        this.floatPoint.customLocate(trans);

        // The tumble transform, built with a -PI/64 argument, is kept in
        // Globals.tempThreeDeeTransform, and the spin point, body and head are all located and
        // rendered with it.
        configTempTransformToTumble(trans, -Math.PI / 64.0);
        this.spinPoint.customLocate(Globals.tempThreeDeeTransform);

        this.body.customLocate(Globals.tempThreeDeeTransform);
        this.body.customRender(Globals.tempThreeDeeTransform);

        this.head.customLocate(Globals.tempThreeDeeTransform);
        this.head.customRender(Globals.tempThreeDeeTransform);

    }

    @Override
    protected double getSwallowVal() {
        // With 5, the swallow sound in VillageObject.stepVacuum plays at about 0.42 volume.
        return 5;
    }
    
    
    @Override
    protected void stepTip() {
        if (_touchHandler.isEngaged()) {
            // The drag offset is rotated by -_floorRote into the person's own frame, so tipping
            // follows the drag whichever way the person faces.
            CGPoint coords = Point2d.rotate(_touchHandler.getRelativeCoords(), -_floorRote);
            // The drag distance is divided by 100: a 50-unit drag gives tipFactor 0.5, which
            // Globals.zeroToOne maps before it is scaled by -PI/2.
            double tipFactor = Point2d.getMag(coords) / 100.0;
            double newTipAng = -Globals.zeroToOne(tipFactor) * Math.PI / 2.0;
            // While dragged, the velocity is half the remaining angle difference, so the tip
            // closes half the gap each step.
            _tipAngVel = Globals.getAngleDiff(newTipAng, _tipAng) * 0.5;
            _tipRote = -Point2d.getAngle(coords);
            // The collide sound fires only when the drag first goes beyond 100 units, and
            // _isColliding blocks repeats until the drag comes back inside.
            if (Math.abs(tipFactor) > 1.0) {
                if (!_isColliding) { Globals.fireSound("village.person.collide"); }
                    _isColliding = true;
            } else {
                _isColliding = false;
            }
        } else {
            // After release, a spring pulls the angle toward 0 at 0.05 of its value per step, and
            // velocity damping of 0.99 lets it settle.
            _tipAngVel += -_tipAng * 0.05;
            _tipAngVel *= 0.99;
        }
        _tipAng += _tipAngVel;

        // Below 0.001 radians the person counts as upright, which returns renderShadow to the disc
        // shadow.
        _isTipping = Math.abs(_tipAng) > .001 ? true : false;
    }

    @Override
    protected void addTipToTempTransform() {
        // Rotating Z by -_tipRote, Y by the tip angle and Z back by _tipRote makes the tilt act in
        // the drag direction and not about a fixed axis.
        Globals.tempThreeDeeTransform.insertRotation(Globals.roteZ(-_tipRote));
        Globals.tempThreeDeeTransform.insertRotation(Globals.roteY(_tipAng));
        Globals.tempThreeDeeTransform.insertRotation(Globals.roteZ(_tipRote));
    }
    
    
}
