/*
 * Builds one swinging cymbal as a 3D part: a disc built on a point that moves along a circle of
 * radius ARC_RAD. For dir 1 only, it adds a smaller cap disc and four gleam bands. step turns a
 * swing angle into the swing point's position. customRender rotates by that same angle about Z,
 * applies the caller's transform, then locates and renders each piece. dir mirrors both the disc
 * axis and the swing direction, so cymbals with dir −1 and dir 1 swing in opposite directions.
 */
package com.melneria.metamorphabet.mirror.Letters.P.parade.decorations;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class ParadeCymbal extends ThreeDeePart
{
    private static final double ARC_RAD = 120.0;
    private double swingAngle;
    private ThreeDeePoint _swingPoint;
    ThreeDeeDisc littleCone;
    ThreeDeeDisc bigDisc;
    private double bigDiscR;
    private ConeSurfaceGleam bigGleam;
    private ConeSurfaceGleam littleGleam;
    private ConeSurfaceGleam bigGleamHi;
    private ConeSurfaceGleam littleGleamHi;
    private int _dir;
    
    /**
     * Leaves every part unset; step and customRender dereference _swingPoint and the discs, so
     * initializeParadeCymbal must run before either.
     */
    public ParadeCymbal() {
    }
    
    public ParadeCymbal(final ThreeDeePoint aPoint, final double scl, final int dir, final Palette pal) {
        if (this.getClass() == ParadeCymbal.class) {
            this.initializeParadeCymbal(aPoint, scl, dir, pal);
        }
    }
    
    protected void initializeParadeCymbal(final ThreeDeePoint aPoint, final double scl, final int dir, final Palette pal) {
        super.initializeThreeDeePart(aPoint);
        // The discs are built on this point, which is created relative to anchorPoint, so step
        // moves them by moving it.
        this._swingPoint = new ThreeDeePoint(this.anchorPoint);
        this._dir = dir;
        // With the scl of 1.75 passed by ParadeCymbals, this radius is 70.
        this.bigDiscR = 40.0 * scl;
        this.bigDisc = new ThreeDeeDisc(this._swingPoint, this.bigDiscR, Globals.axisY(dir));
        this.bigDisc.setColors(pal.getColor("outer.base"), pal.getColor("inner"));
        this.addChild(this.bigDisc);
        // only the front-facing cymbal gets the cap and gleams
        if (dir == 1) {
            final double gleamAngle = 0.9424777960769379;
            final double gleamRange = Math.PI / 12;
            final int numPts = 5;
            final double gleamRangeHi = 0.5 * gleamRange;
            // gleamRangeHi is π/24 and the start shifts by (π/12 − π/24)/2 = π/48. The narrow
            // span's midpoint is therefore gleamAngle + π/24, the same as the wide span's
            // midpoint.
            final double gleamAngleHi = gleamAngle + (gleamRange - gleamRangeHi) / 2.0;
            final int numPtsHi = 3;
            final double bigDiscL = 12.0 * scl;
            final double smallDiscR = 10.0 * scl;
            final double smallDiscL = 2.5 * scl;
            this.littleCone = new ThreeDeeDisc(this._swingPoint, smallDiscR, Globals.axisY(dir));
            // Offsets the cap by (1 − r/R)·L, the depth at which a cone of base radius bigDiscR
            // and depth bigDiscL narrows to smallDiscR. With scl 1.75 that is 0.75 × 21 = 15.75,
            // negated for dir 1.
            this.littleCone.setAY(-(1.0 - smallDiscR / this.bigDiscR) * bigDiscL * dir);
            this.littleCone.setColor(pal.getColor("outer.cap"));
            // The gleams are anchored to the disc and cap anchors and use the axis opposite the
            // discs, −dir.
            this.bigGleam = new ConeSurfaceGleam(this.bigDisc.anchorPoint, this.bigDiscR, bigDiscL, Globals.axisY(-dir), gleamAngle, gleamRange, numPts, pal.getColor("gleam.outer"));
            this.bigGleamHi = new ConeSurfaceGleam(this.bigDisc.anchorPoint, this.bigDiscR, bigDiscL, Globals.axisY(-dir), gleamAngleHi, gleamRangeHi, numPtsHi, pal.getColor("gleam.outerHi"));
            this.addChild(this.bigGleam);
            this.addChild(this.bigGleamHi);
            this.addChild(this.littleCone);
            this.littleGleam = new ConeSurfaceGleam(this.littleCone.anchorPoint, smallDiscR, smallDiscL, Globals.axisY(-dir), gleamAngle, gleamRange, numPts, pal.getColor("gleam.cap"));
            this.littleGleamHi = new ConeSurfaceGleam(this.littleCone.anchorPoint, smallDiscR, smallDiscL, Globals.axisY(-dir), gleamAngleHi, gleamRangeHi, numPtsHi, pal.getColor("gleam.capHi"));
            this.addChild(this.littleGleam);
            this.addChild(this.littleGleamHi);
        }
    }
    
    public void step(final double swingAng, final double zVal) {
        this.swingAngle = this._dir * swingAng;
        // The circle is centred at x = −ARC_RAD, so angle 0 puts the swing point at x 0, y 0. For
        // dir 1 and an input of −π/6, the point is at about (−16.1, −60); for dir −1 the same
        // input gives (−16.1, 60).
        this._swingPoint.x = -ARC_RAD + Math.cos(this.swingAngle) * ARC_RAD;
        this._swingPoint.y = Math.sin(this.swingAngle) * ARC_RAD;
        this._swingPoint.z = zVal;
    }
    
    public void customRender(final ThreeDeeTransform trans) {
        // The shared Globals transform is reset here, so a caller must finish with it before
        // calling; ParadeCymbals locates its attach point before this runs.
        Globals.tempThreeDeeTransform.reset();
        Globals.tempThreeDeeTransform.pushRotation(Globals.roteZ(this.swingAngle));
        Globals.tempThreeDeeTransform.pushTransform(trans);
        this._swingPoint.customLocate(Globals.tempThreeDeeTransform);
        this.bigDisc.customLocate(Globals.tempThreeDeeTransform);
        this.bigDisc.customRender(Globals.tempThreeDeeTransform);
        // Matches the constructor: for any other dir, the cap and gleams were never created.
        if (this._dir == 1) {
            this.littleCone.customLocate(Globals.tempThreeDeeTransform);
            this.littleCone.customRender(Globals.tempThreeDeeTransform);
            this.bigGleam.customLocate(Globals.tempThreeDeeTransform);
            this.bigGleam.customRender(Globals.tempThreeDeeTransform);
            this.littleGleam.customLocate(Globals.tempThreeDeeTransform);
            this.littleGleam.customRender(Globals.tempThreeDeeTransform);
            this.bigGleamHi.customLocate(Globals.tempThreeDeeTransform);
            this.bigGleamHi.customRender(Globals.tempThreeDeeTransform);
            this.littleGleamHi.customLocate(Globals.tempThreeDeeTransform);
            this.littleGleamHi.customRender(Globals.tempThreeDeeTransform);
        }
    }
}
