/*
 * Drives the walrus's pair of flippers near the letter's upper right. onFormUpdate picks an anchor
 * on the guide path. step places the flippers from the letter's position and angle, feeds a
 * motion-tracking oscillator and advances the flap animation. customRender sets their spread and
 * draws them at the combined angle. setIntroProg moves the flippers in from a deep inset and a
 * tilted angle as progress goes from 0 to 1. A new touch starts a flap cycle, which repeats while
 * the touch is held. onFormUpdate must run before step, since anchorCoords is only set there.
 */
package com.melneria.metamorphabet.mirror.Letters.W.walrus;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.DisplayLetterSection;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleAngleOscillator;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class WalrusTailHandler extends WalrusPartHandler {




    private DisplayLetterSection _guideSection;
    private double _thickness;
    private CustomArray<WalrusFlipper> _flippers;
    private double _flipperY;
    private double _ang;
    private CGPoint anchorCoords;
    CGPoint flipperInset;
    private SimpleAngleOscillator motionTracker;
    private double _flipperOffsetAng;
    private boolean _hasBeenTouched;
    private boolean _flapping;
    private ProgCounter _flapCounter;
    private double _flapOsc;

    private static final double FLIPPER_INSET_Z = -30;
    private double _introProg;

    public WalrusTailHandler () {}
    public WalrusTailHandler(ThreeDeePoint aPt, DisplayLetterSection guideSection, double thickness, Palette pal) {
        if (getClass() == WalrusTailHandler.class) {
            initializeWalrusTailHandler(aPt, guideSection, thickness, pal);
        }
    }
    protected void initializeWalrusTailHandler (ThreeDeePoint aPt, DisplayLetterSection guideSection, double thickness, Palette pal) {
        super.initializeWalrusPartHandler(aPt);
        _guideSection = guideSection;
        _thickness = thickness;
        // The vertical spread is 15% of the thickness; for example, a thickness of 40 gives 6.
        _flipperY = _thickness / 2 * .3;
        _flippers = new CustomArray<WalrusFlipper>();
        for (int n = 0; n < 2; n++) {
            int side = -Globals.binDir(n);
            // The first flipper gets the aft colour and the second the fore colour; the side of
            // each is the negated binDir of its index.
            WalrusFlipper flipper = new WalrusFlipper( anchorPoint, side, (n == 0) ? pal.getColor("flipperAft") : pal.getColor("flipperFore"));
            addFgClip(flipper);
            _flippers.push(flipper);
        }
        // Only a starting object; setIntroProg(0) below overwrites both coordinates.
        flipperInset = Point2d.match(flipperInset, Point2d.getTempPoint());
        _flipperOffsetAng = 0;

        motionTracker = new SimpleAngleOscillator(0, 0, .05, .9);

        //flapper anim:
        _flapping = false;
        // One flap cycle is one run of this counter, from reset to complete.
        _flapCounter = new ProgCounter(20);
        _flapOsc = 0;

        setIntroProg(0);
    }
    @Override
    public CustomArray getHitForms() {
        return _flippers;
    }

    @Override
    protected void onNewTouch() {
        // Touches during a flap are ignored; the first touch always starts a flap because
        // _flapping starts false.
        if (!_flapping) {
            _flapping = true;
            _flapCounter.reset();
            _hasBeenTouched = true;
        }
    }

    public void setIntroProg (double prog) {
        // The appear sound fires only when progress leaves exactly 0.
        if (prog != 0 && _introProg == 0) {
            Globals.fireSound("walrus.flippers.appear");
        }
        _introProg = prog;
        // The flippers start angled π/6 away and swing to 0 as progress rises.
        _flipperOffsetAng = Globals.blendAngles(Math.PI / 6, 0, prog);
        for (int n = 0; n < 2; n++) {
            WalrusFlipper flipper = _flippers.get(n);
            flipper.setIntroProg(Curves.easeIn(prog));

        }
        double mod = .8;
        // The inset x goes from 0 to 10, and the inset y (used as depth) goes from -188 (that is,
        // -235 × .8) to -30, eased out.
        flipperInset.x = Globals.blendFloats(0 * mod, 10, Curves.easeOut(prog));
        flipperInset.y = Globals.blendFloats(-235 * mod, FLIPPER_INSET_Z, Curves.easeOut(prog));
    }
    public void step (PointAnglePair letterPosAng) {
        if (_flapping) {
            double lastProg = _flapCounter.getProg();
            _flapCounter.step();
            double flapProg = _flapCounter.getProg();
            // The clap sound fires once per cycle, on the step where progress crosses the halfway
            // point.
            if (lastProg <= .5 && flapProg > .5) {
                Globals.fireSound("walrus.flippers.clap");
            }
            // The s-curve input runs from 0 to 2 over a cycle, reaching 1 at the same halfway
            // point where the clap fires.
            _flapOsc = Curves.scurve(flapProg * 2);
            int flipperCount = _flippers.getLength();
            for (int i = 0; i < flipperCount; i++) {
                WalrusFlipper flipper = _flippers.get(i);
                flipper.setFlapOsc(_flapOsc);
            }
            if (_flapCounter.getIsComplete()) {
                // If the touch is still held when the cycle completes, the counter restarts so
                // flapping continues; otherwise it stops, and _flapOsc keeps its last value.
                if (_isTouched) { _flapCounter.reset(); }
                else {
                    _flapping = false;
                }
            }
        }
        _ang = letterPosAng.ang;
        // The anchor offset is rotated by the letter angle and then shifted by the letter
        // position.
        CGPoint flipperAnchorPoint = Point2d.add(letterPosAng.pt, Point2d.rotate(anchorCoords, letterPosAng.ang ));
        // The tracking strength is introProg cubed times .00025, a quarter of the head's factor,
        // so the flippers react more weakly.
        motionTracker.stepMotionTrackingX(flipperAnchorPoint, motionTracker.getPos() + letterPosAng.ang , Math.pow(_introProg, 3) * .00025);
        motionTracker.step();
        int flipperTotal = _flippers.getLength();
        for (int i = 0; i < flipperTotal; i++) {
            WalrusFlipper flipper = _flippers.get(i);
            // Each flipper's step gets the negated anchor y; its z comes from the inset y, and its
            // x from the anchor x plus the inset x.
            flipper.step(-flipperAnchorPoint.y);
            flipper.setAZ(flipperInset.y);
            flipper.setAX(flipperAnchorPoint.x + flipperInset.x);
            // The oscillator angle divided by .75 goes through zeroToOne and an s-curve before it
            // reaches the flap animation.
            flipper.setFlapAnim(Curves.scurve(Globals.zeroToOne(motionTracker.getPos() / .75)));
        }
    }
    public void customRender(ThreeDeeTransform trans) {
        // i and n both count 0 and 1 here, so binDir(i) equals binDir(n).
        int i = 0;
        for (int n = 0; n < 2; n++) {
            WalrusFlipper flipper = _flippers.get(n);
            int side = Globals.binDir(n);

            // At full intro with _flapOsc at 0 the offset is the whole _flipperY; at _flapOsc 1 it
            // shrinks to 40% of that, and at intro 0 it is 0.
            flipper.setAY(-_flipperY * side * (.4 + .6 * (1 - _flapOsc) ) * _introProg);
            flipper.customLocate(trans);
            // The two flippers tilt π/32 in opposite directions; the tilt vanishes at full flap or
            // at intro 0.
            double offsetAng = -Math.PI / 32 * Globals.binDir(i) * _introProg * (1 - _flapOsc);
            flipper.customRender(trans, _ang + _flipperOffsetAng + motionTracker.getPos() + offsetAng);
            i++;
        }
    }
    public void onFormUpdate( double zOffset) {
        anchorCoords = Point2d.match(anchorCoords, _guideSection.getPath().getPointBetween("upperRightInner", "upperRightOuter", .5));
        // The path y is negated and then shifted by zOffset, so it serves as depth in step.
        anchorCoords.y *= -1;
        anchorCoords.y += zOffset;
    }
    /**
     * True after the first flap started by a touch; nothing here resets it.
     */
    public boolean hasBeenTouched() {
        return _hasBeenTouched;
    }


}
