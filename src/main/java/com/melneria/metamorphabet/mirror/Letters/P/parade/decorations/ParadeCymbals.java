/*
 * Animates a pair of cymbals held by a parade member. The dir −1 cymbal goes in the background
 * clip; the dir 1 cymbal, the only one with a cap and gleams, goes in the foreground. A touch
 * starts a clash counter. step turns its eased progress into a swing that closes from openAngle to
 * contactAngle and reopens, fires the cymbal sound at contact, and adds a depth push plus a sway
 * driven by setOscProg. updateRender anchors the 3D rig to the parent's attach point, tilts it
 * with the member's cycle, and renders both cymbals through one fixed transform.
 */
package com.melneria.metamorphabet.mirror.Letters.P.parade.decorations;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.P.parade.ParadeDecoration;
import com.melneria.metamorphabet.mirror.Letters.P.parade.ParadeMember;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class ParadeCymbals extends ParadeDecoration
{
    CustomArray<ParadeCymbal> cymbals;
    private ThreeDeePoint _anchorPoint;
    private ThreeDeePoint _attachPoint;
    private ProgCounter _touchClashCounter;
    private boolean _isClashing;
    private boolean _clashPending;
    private double _oscProg;
    private ThreeDeeTransform _renderTrans;
    private double contactAngle;
    private double openAngle;
    private double swayAngle;
    
    public ParadeCymbals() {
        if (this.getClass() == ParadeCymbals.class) {
            this.initializeParadeCymbals();
        }
    }
    
    protected void initializeParadeCymbals() {
        super.initializeParadeDecoration();
        this.contactAngle = 0.0;
        this.openAngle = -Math.PI / 6;
        this.swayAngle = Math.PI / 32;
    }
    
    @Override
    public void configForms(final ParadeMember member, final double scl, final Palette pal) {
        // The anchor starts at y 1000 with perspex equal to that y; updateRender later changes
        // only its x and z.
        this._anchorPoint = new ThreeDeePoint(null, 0.0, 1000.0, 0.0);
        this._anchorPoint.perspex = this._anchorPoint.y;
        this._anchorPoint.locate();
        // Both cymbals are built on this point, offset (70, 0, −90) from the anchor and re-located
        // every render.
        this._attachPoint = new ThreeDeePoint(this._anchorPoint, 70.0, 0.0, -90.0);
        this.cymbals = new CustomArray<ParadeCymbal>();
        for (int n = 0; n < 2; ++n) {
            final ParadeCymbal cymbal = new ParadeCymbal(this._attachPoint, 1.75, (n == 0) ? -1 : 1, pal);
            if (n == 0) {
                member.addBgClip(cymbal);
            }
            else {
                member.addFgClip(cymbal);
            }
            this.cymbals.push(cymbal);
        }
        (this._renderTrans = new ThreeDeeTransform()).pushRotation(Globals.roteZ(-Math.PI / 8));
        // A clash lasts until this counter of length 30 completes.
        this._touchClashCounter = new ProgCounter(30.0);
    }
    
    public void setOscProg(final double val) {
        this._oscProg = val;
    }
    
    @Override
    public void onTouch() {
        this.onTouch(null);
    }
    
    @Override
    public void onTouch(final CGPoint coords) {
        // A touch restarts the counter even mid-clash, so repeated touches begin the swing again.
        this._clashPending = false;
        this._touchClashCounter.reset();
        this._isClashing = true;
    }
    
    @Override
    public void step(final double paradeVol) {
        double bigBeatProg = 0.0;
        int cymbalBeat = 0;
        if (this._isClashing) {
            // Progress is sampled before and after the counter steps, so the sound check detects a
            // crossing rather than a level.
            final double lastBigProg = Curves.easeOut(this._touchClashCounter.getProg());
            this._touchClashCounter.step();
            bigBeatProg = Curves.easeOut(this._touchClashCounter.getProg());
            // sound fires when the clash progress crosses the contact point
            final boolean triggerBeat = Curves.scurve(lastBigProg) < 0.1 && Curves.scurve(bigBeatProg) >= 0.1;
            if (triggerBeat) {
                Globals.fireSoundWithVol("parade.cymbals", 1.0);
            }
            // Clearing the flag here means this same step already takes the openAngle branch
            // below.
            if (this._touchClashCounter.getIsComplete()) {
                this._isClashing = false;
                if (this._clashPending) {
                    this.onTouch();
                }
            }
        }
        double swingAngle;
        if (this._isClashing) {
            final double hitCurve = Curves.scurve(bigBeatProg);
            // Below 0.1, hitCurve closes the swing from openAngle (−π/6) to contactAngle (0) with
            // easeIn; above it, the cymbals reopen with easeOut. The same 0.1 threshold triggers
            // the sound above.
            if (hitCurve < 0.1) {
                swingAngle = Globals.blendFloats(this.openAngle, this.contactAngle, Curves.easeIn(Globals.sliceFloat(0.0, 0.1, hitCurve)));
            }
            else {
                swingAngle = Globals.blendFloats(this.contactAngle, this.openAngle, Curves.easeOut(Globals.sliceFloat(0.1, 1.0, hitCurve)));
            }
        }
        else {
            swingAngle = this.openAngle;
        }
        // The oscillation term is multiplied by 5 and by 1 − scurve(2·bigBeatProg), so as that
        // curve rises the sway gives way to the clash depth zVal, which is scurve(2·bigBeatProg) ×
        // 35.
        final double swayZ = Curves.scurve(this._oscProg * 2.0) * (1.0 - Curves.scurve(2.0 * bigBeatProg)) * 5.0;
        final double zVal = Curves.scurve(2.0 * bigBeatProg) * 35.0;
        for (int i = 0, length = this.cymbals.getLength(); i < length; ++i) {
            final ParadeCymbal cymbal = this.cymbals.get(i);
            // cymbalBeat is 0 for the first cymbal and 1 for the second, so each gets its own
            // binDir factor on the sway. Both get the same zVal and swing angle.
            cymbal.step(swingAngle, swayZ * Globals.binDir(cymbalBeat) + zVal);
            ++cymbalBeat;
        }
    }
    
    @Override
    public void updateRender() {
        final double cycleVal = this._parent.getCycleOscVal();
        final PointAnglePair attachPt = this._parent.getAttachPointAtFrac(0, 0.2);
        this._anchorPoint.x = attachPt.pt.x;
        // The member's 2D y becomes the 3D z with its sign flipped, while the anchor keeps its y
        // of 1000.
        this._anchorPoint.z = -attachPt.pt.y;
        this._anchorPoint.locate();
        // ParadeCymbal.customRender also resets this shared transform, so the attach point must be
        // located with it here, before the render loop.
        Globals.tempThreeDeeTransform.reset();
        Globals.tempThreeDeeTransform.pushRotation(Globals.roteY(-attachPt.ang + Math.PI / 2));
        // The Z tilt follows the member's cycle: π/8 − π/16·scurve(2·cycleVal + 0.2).
        Globals.tempThreeDeeTransform.pushRotation(Globals.roteZ(Math.PI / 8 - Math.PI / 16 * Curves.scurve(2.0 * cycleVal + 1.0 - 0.8)));
        Globals.tempThreeDeeTransform.pushRotation(Globals.roteX(Math.PI / 16));
        this._attachPoint.customLocate(Globals.tempThreeDeeTransform);
        for (int i = 0, length = this.cymbals.getLength(); i < length; ++i) {
            final ParadeCymbal cymbal = this.cymbals.get(i);
            cymbal.customLocate(this._renderTrans);
            cymbal.customRender(this._renderTrans);
        }
    }
}
