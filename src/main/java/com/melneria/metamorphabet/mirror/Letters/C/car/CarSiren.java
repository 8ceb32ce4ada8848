/*
 * Builds and animates a siren on a stem, made of a dome base, a stem cylinder, an axis disc and
 * three cones whose clipped inner discs show as holes, all hung from one anchor point. setGrowth
 * scales every part in from a 0..1 value and is the only place palette colours get applied. step
 * turns touch drags, presses and a spin counter into spin and tilt angles. customRender draws the
 * base parts with the caller's transform and the horns and holes with a copy rotated by those
 * angles.
 */
package com.melneria.metamorphabet.mirror.Letters.C.car;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCone;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCylinder;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDome;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class CarSiren extends ThreeDeePart {
    private double coneRad;
    private double coneInnerRad;
    private double coneLength;

    private double axisR;
    private double stemR;

    private ThreeDeePoint axisPoint;

    private ThreeDeeDome base;
    private ThreeDeeCircle axis;
    private ThreeDeeCylinder stem;

    private CustomArray<ThreeDeeCone> horns;
    private CustomArray<ThreeDeeDisc> hornHoles;

    private ThreeDeeTransform spinTrans;

    private double _growth;

    /**
     * Tilt angle about X given to the horns in customRender; tipRate is its per-step velocity,
     * springing back to zero once the touch is released.
     */
    private double tip;
    private double tipRate;

    /**
     * Accumulated spin angle about Z. It gets spinRate plus touchSpinRate added every step, and
     * setAngle can overwrite it.
     */
    private double _rote;
    private double spinRate;

    private int dimColor;

    /**
     * Advanced by 2 per step while touched or after a press, and rewound by 2 otherwise. Its
     * progress blends the spin speed from drift to siren and sets the sound's strength.
     */
    private ProgCounter _spinCounter;
    private boolean _sirenPressed;
    /**
     * Incremented on every press and passed with each sound call as its channel argument.
     */
    private int _rollChannel;

    private double touchSpinRate;
    private final double MAX_TOUCH_SPIN_VEL = 0.3;
    private TouchHandler touchHandler;

    private final double DRIFT_SPIN_VEL = 0.07;
    private final double SIREN_SPIN_VEL = 0.2;

    private Palette _palette;

    public CarSiren () {}
    public CarSiren (ThreeDeePoint aPt, Palette pal, double coneR, double coneInnerR, double coneL) {
        // Only an exact CarSiren initializes here, so a subclass can run its own initialize chain
        // without the parts being built twice.
        if (getClass() == CarSiren.class) {
            initializeCarSiren(aPt, pal, coneR, coneInnerR, coneL);
        }
    }
    protected void initializeCarSiren(ThreeDeePoint aPt, Palette pal, double coneR, double coneInnerR, double coneL) {
        tip = 0;
        tipRate = 0;
        _rote = 0;
        spinRate = 0;
        _growth = 0;

        super.initializeThreeDeePart(aPt);
        _palette = pal;
        dimColor = _palette.getColor("inner");

        // Stem, axis and base sizes scale with cone radius. For example, coneR 16 gives scl 2,
        // axisR 4, stemR 2, a base dome radius of 6, and a stem height of 50 on phones or 60
        // elsewhere.
        double scl = coneR / 8.0;
        axisR = 2.0 * scl;
        stemR = 1.0 * scl;
        coneRad = coneR;
        coneInnerRad = coneInnerR;
        coneLength = coneL;
        double stemL;
        if (Globals.isPhoneOrPod) {
            stemL = 25;
        } else {
            stemL = 30;
        }

        // The axis point sits at the top of the stem. The stem and all three horns are positioned
        // relative to its z.
        axisPoint = new ThreeDeePoint(anchorPoint, 0, 0, stemL * scl);
        axis = new ThreeDeeCircle(axisPoint, axisR);
        addPart(axis);

        base = new ThreeDeeDome(anchorPoint, 3.0 * scl, Vector3D.Z_AXIS);
        addPart(base);

        stem = new ThreeDeeCylinder(anchorPoint, stemR, axisPoint.z, Vector3D.Z_AXIS);
        stem.setAZ(axisPoint.z / 2.0);
        addPart(stem);

        horns = new CustomArray<ThreeDeeCone> ();
        hornHoles = new CustomArray<ThreeDeeDisc> ();

        // Horns point outward at 90°, 210° and 330° in the horizontal plane. Each cone's anchor is
        // moved back by coneL against its orientation, so all three converge on the axis point.
        for (int n = 0; n < 3; n ++) {
            double ang = ((double)n/3.0)*Math.PI*2.0 + Math.PI/2.0;
            Vector3D coneOrient = new Vector3D(Math.cos(ang), Math.sin(ang), 0);
            ThreeDeeCone cone = new ThreeDeeCone(axisPoint, coneR, coneL, coneOrient);
            cone.setAX(-Math.cos(ang)*coneL);
            cone.setAY(-Math.sin(ang)*coneL);
            addPart(cone);
            horns.push(cone);

            ThreeDeeDisc hole = new ThreeDeeDisc(cone.anchorPoint, coneInnerR, coneOrient);
            hole.oneSided = true;
            addFgClip(hole);
            hornHoles.push(hole);
        }

        spinTrans = new ThreeDeeTransform();

        _spinCounter = new ProgCounter(120.0);

        touchSpinRate = 0;
        // The Invoker names onPress by string, so renaming that method requires changing this
        // string as well.
        touchHandler = new TouchHandler (this, TouchInterface.makeFromDispObjWithTopDepth(this), new Invoker(this, "onPress", false, 1));
        touchHandler.setReserve(false);
        touchHandler.setPickup(true);
        touchHandler.setSticky(false);
        _rollChannel = 0;
    }
    /**
     * Latches the press so step keeps spinning up until the counter completes, even after the
     * finger lifts.
     */
    private void onPress (TouchTracker touch) {
        _rollChannel ++;
        _sirenPressed = true;
    }
    public boolean hitTestPoint (double tx, double ty) {
        return hitTestPoint(tx, ty, false);
    }
    /**
     * Accepts an ellipse around the projected axis point: 120 across and, because vertical
     * distance is divided by 1.5, 180 up and down. shapeFlag has no effect.
     */
    public boolean hitTestPoint (double tx, double ty, boolean shapeFlag) {
        CGPoint localCoords = globalToLocal(Point2d.getTempPoint(tx, ty));
        double distY = (localCoords.y - axisPoint.vy) / 1.5;
        double distX = localCoords.x - axisPoint.vx;
        return Globals.pyt(distX, distY) < 40.0 * 3.0;
    }
    private void updateColors () {
        int baseColor = _palette.getColor("base");
        base.setColor(baseColor);
        axis.setColor(baseColor);
        stem.setColor(baseColor);

        int coneBaseColor = baseColor;
        int coneOuterColor = _palette.getColor("outer");
        int coneInnerColor = _palette.getColor("inner");
        for (int n = 0; n < 3; n ++) {
            ThreeDeeCone cone = horns.get(n);
            ThreeDeeDisc coneHole = hornHoles.get(n);
            cone.setColors(coneOuterColor, coneBaseColor);
            coneHole.setColor(coneInnerColor);
        }
    }
    /**
     * Parts grow in two phases. fracA's input reaches 1 at val 0.5 and drives the radii and cone
     * lengths. fracB's input runs from 0 at val 0.5 to 1 at val 1 and drives the stem length.
     */
    public void setGrowth (double val) {
        _growth = val;
        double fracA = Curves.scurve(Globals.min(1,val*2));
        double fracB = Curves.scurve(Globals.max(0,Globals.min(1,(val-0.5)*2)));
        axis.r = axisR * fracA;
        stem.setRadius(stemR * fracA);
        stem.setLength(axisPoint.z * fracB);
        // The stem's centre starts at the top with zero length and descends to z/2 at full length,
        // matching the placement set in initialize.
        stem.setAZ(axisPoint.z * (1.0 - fracB/2.0));
        for (int n = 0; n < 3; n ++) {
            double ang = ((double)n/3.0)*Math.PI*2.0;
            ThreeDeeCone cone = horns.get(n);
            ThreeDeeDisc coneHole = hornHoles.get(n);
            cone.setRadius(coneRad * fracA);
            double coneL = coneLength * fracA;
            cone.setLength(coneL);
            // These offsets equal the initialize ones, since -cos(a+π/2) = sin a and -sin(a+π/2) =
            // -cos a, so cones stay converged on the axis while growing.
            cone.setAX(Math.sin(ang)*coneL);
            cone.setAY(-Math.cos(ang)*coneL);

            coneHole.r = coneInnerRad * fracA;
        }
        updateColors();
    }
    public void step () {
        if (touchHandler.isEngaged()) {
            CGPoint touchVel = touchHandler.getCurrTracker().getVel();
            double velX = touchVel.x;
            double velY = touchVel.y;
            // Horizontal drag speed becomes spin, normalized by cone length and perspective depth,
            // clamped to ±0.3 and averaged with the previous value. Vertical drag speed drives the
            // tilt in the same way, but without a clamp.
            double spinVel = velX / (coneLength * axisPoint.depth) * 0.5;
            if (spinVel > MAX_TOUCH_SPIN_VEL) { spinVel = MAX_TOUCH_SPIN_VEL; }
            if (spinVel < -MAX_TOUCH_SPIN_VEL) { spinVel = -MAX_TOUCH_SPIN_VEL; }
            touchSpinRate = (touchSpinRate + spinVel) / 2.0;

            double tipVel = velY / (coneLength * axisPoint.depth) * 0.5;
            tipRate = (tipRate + tipVel) / 2.0;
        } else {
            // After release, touch spin decays 1% per step while tilt acts as a damped spring:
            // tipRate is pulled by -tip/30, then scaled by 0.95.
            touchSpinRate *= 0.99;
            tipRate += -tip/30.0;
            tipRate *= 0.95;
        }

        if (touchHandler.isEngaged() || _sirenPressed) {
            _spinCounter.step(2);
            if (_spinCounter.getIsComplete()) {
                _sirenPressed = false;
            }
        } else {
            _spinCounter.step(-2);
        }
        // The magnitude blends from 0.07 to 0.2 with counter progress. The sign follows spinRate/2
        // + touchSpinRate, so a strong flick reverses the drift, and an exact zero picks the
        // negative direction. spinRate then moves 5% of the way toward this target per step.
        double targetSpinRate = Globals.blendFloats(DRIFT_SPIN_VEL, SIREN_SPIN_VEL, _spinCounter.getProg()) * ((spinRate/2.0 + touchSpinRate) > 0 ? 1 : -1);
        spinRate = Globals.blendFloats(spinRate, targetSpinRate, 0.05);

        _rote += spinRate + touchSpinRate;
        tip += tipRate;

        // Sound plays only while the counter has progress, and its strength follows that progress.
        if (_spinCounter.getProg() > 0) {
            Globals.rollingSoundWithChannel("car.siren.press", _spinCounter.getProg(), _rollChannel);
        }
    }
    public void customRender (ThreeDeeTransform trans, double spinCorrection) {
        axisPoint.customLocate(trans);
        axis.customLocate(trans);
        axis.customRender(trans);
        base.customLocate(trans);
        base.customRender(trans);
        stem.customLocate(trans);
        stem.customRender(trans);

        // The horn transform copies the caller's transform, then adds the Z spin (with the
        // caller's correction) and the X tilt. Base, stem and axis use the unrotated transform, so
        // they do not spin.
        spinTrans.matchTransform(trans);
        double totalRote = _rote + spinCorrection;
        spinTrans.insertRotation(Globals.roteZ(totalRote));
        spinTrans.pushRotation(Globals.roteX(tip));

        int nRings = horns.getLength();
        for (int n = 0; n < nRings; n ++) {
            ThreeDeeCone cone = horns.get(n);
            cone.customLocate(spinTrans);
            cone.customRender(spinTrans);
            // Cones whose projected anchor lies below the axis point are tinted toward the dim
            // colour in proportion to the drop. For example, a drop of half a coneLength at full
            // growth gives a tint of 0.125, and cones level with or above the axis point are
            // cleared.
            double yDiff = cone.anchorPoint.py - axisPoint.py;
            double dimFrac = (yDiff) / (coneLength);
            if (dimFrac > 0) {
                Globals.setObjectTint(cone, dimColor, _growth * dimFrac * 0.25);
            } else {
                Globals.clearObjectTint(cone);
            }
        }
        int nHoles = hornHoles.getLength();
        for (int n = 0; n < nHoles; n ++) {
            ThreeDeeDisc hole = hornHoles.get(n);
            hole.customLocate(spinTrans);
            hole.customRender(spinTrans);
        }

        // Runs after every part has been located and rendered for this frame.
        updateDepths();
    }
    public CGPoint getAxisPoint () {
        return axisPoint.vPoint();
    }
    public void setSpinRate (double val) {
        spinRate = val;
    }
    public void setAngle (double ang) {
        _rote = ang;
    }
    public int baseFacing () {
        return base.base.getSideCheck();
    }
    public void setTouchActive (boolean boo) {
        touchHandler.setActive(boo);
    }
    public double baseSquish () {
        return base.base.squish;
    }
}
