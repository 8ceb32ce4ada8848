/*
 * Drives the walrus head that grows out of the letter: setIntroProg eases it from a retracted,
 * shrunk and bent-neck pose toward its full pose as progress goes from 0 to 1. step places the
 * head each frame from the letter's position and angle and feeds a motion-tracking oscillator.
 * customRender applies the neck angle and any pending scale. A new touch starts a roar sound whose
 * progress drives the head form until the sound completes. letterEdgeCoords must be set before
 * step runs, and step must run before customRender because _posAng is only assigned in step.
 */
package com.melneria.metamorphabet.mirror.Letters.W.walrus;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.SoundEngine.instances.DiscreteInstance;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.DisplayLetterSection;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleAngleOscillator;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class WalrusHeadHandler extends WalrusPartHandler {
    double _emergeZ;
    private ThreeDeeTransform totalTransform;
    private DisplayLetterSection _guideSection;
    public DepthContainer outerShell;
    private WalrusHeadForm headForm;
    private boolean _hasBeenTouched;
    private CGPoint headCoords;
    private CGPoint letterEdgeCoords;
    private PointAnglePair _posAng;
    SimpleAngleOscillator headMotionTracker;
    private double _retractX;
    private double _retractZ;
    private double _scl;
    private boolean _updateScl;
    private CGPoint scaleCenter;
    private double _neckRote;
    private double _introProg;
    private boolean _roaring;
    private DiscreteInstance _roarSound;
    public WalrusHeadHandler () {}
    public WalrusHeadHandler (ThreeDeePoint aPt, DisplayLetterSection guideSection, Palette pal) {
        if (getClass() == WalrusHeadHandler.class) { initializeWalrusHeadHandler(aPt, guideSection, pal); }
    }
    protected void initializeWalrusHeadHandler (ThreeDeePoint aPt, DisplayLetterSection guideSection, Palette pal) {
        super.initializeWalrusPartHandler(aPt);

        _guideSection = guideSection;

        outerShell = new DepthContainer();
        headForm =  new WalrusHeadForm(1, anchorPoint, this, outerShell, pal);
        // Depth offset added in step after the edge y has been negated; unlike the retract offsets
        // it does not change with intro progress.
        _emergeZ = -30 * 1;
        _retractX = 0;
        _retractZ = 0;

        totalTransform = new ThreeDeeTransform();

        // The oscillator starts at angle 0; step feeds it with a strength scaled by the cube of
        // intro progress, so it barely moves until the head is mostly out.
        headMotionTracker = new SimpleAngleOscillator(0, 0, .05, .9);
        // Sets the retract offsets, scale and neck angle for the hidden pose and marks the scale
        // for the next render; the appear sound is not fired because _introProg is still 0.
        setIntroProg(0);
        _roaring = false;

    }
    @Override
    public CustomArray getHitForms () {
        return headForm.getHitForms();
    }

    @Override
    protected void onNewTouch () {
        // Only one roar plays at a time: a touch during a roar still marks the head as touched but
        // does not restart the sound; the first instance returned by fireSound is kept.
        if (!_roaring) { _roaring = true;  _roarSound = (Globals.fireSound("walrus.roar").get(0)); }
        _hasBeenTouched = true;
    }

    public void setIntroProg (double introProg) {
        // The appear sound fires only when progress leaves exactly 0, so dropping back to 0 and
        // rising again fires it again.
        if (introProg != 0 && _introProg == 0) {
            Globals.fireSound("walrus.head.appear");
        }
        _introProg = introProg;
        double retractProg = Curves.easeOut(introProg);
        // With introProg 0 the retract is (105, -330), and at 1 it is (0, 0); easing out makes
        // most of the movement happen early.
        setRetract( (1 - retractProg) * 105 , (1 - retractProg) * -330);
        // Scale runs from .6 to 1 with an ease-in, so the head stays small early on; it is only
        // applied in the next customRender because _updateScl is set.
        _scl = Globals.blendFloats(.6, 1, Curves.easeIn(introProg));
        _updateScl = true;
        // The neck starts bent a quarter turn back (-π/2) and straightens to 0 as progress rises.
        _neckRote = Globals.blendFloats(-Math.PI / 2, 0, Curves.easeIn(introProg));
        headForm.setIntroProg(introProg);
    }
    private void setRetract (double xVal, double zVal) {
        _retractX = xVal; _retractZ = zVal;
        onFormUpdate();
    }
    public void onFormUpdate () {
        // Stores the point halfway between the two labelled points of the guide section's path;
        // step offsets the head from it.
        letterEdgeCoords = Point2d.match(letterEdgeCoords, _guideSection.getPath().getPointBetween("upperLeftOuter", "upperLeftInner", .5));
    }
    public void step (PointAnglePair posAng) {
        if (_roaring) {
            // On the frame the sound reports complete, the roar ends, but that frame still passes
            // the sound's progress to the head form.
            if (_roarSound.isComplete()) { _roaring = false; }
            headForm.setRoar(_roarSound.getProgress());
        }
        _posAng = posAng;
        // The local offset is the edge x plus the x retract, and the negated edge y plus the
        // emerge and z retract offsets, rotated by the letter angle; for example, at introProg 0
        // with the edge at (0, 0) it is (105, -360) before rotation.
        headCoords = Point2d.match(headCoords, Point2d.rotate(Point2d.getTempPoint(letterEdgeCoords.x + _retractX, -letterEdgeCoords.y + _emergeZ + _retractZ), _posAng.ang));
        // This world position is only used for motion tracking; the head form gets the unshifted
        // local offset.
        CGPoint totalPos = Point2d.add(headCoords, _posAng.pt);
        double fudgeTilt = Math.PI / 16;
        // The target angle adds π, a π/16 tilt, the letter angle and the oscillator's current
        // angle; the strength is introProg cubed times .001, for example 0.000125 at 0.5, and 0
        // while the head is hidden.
        headMotionTracker.stepMotionTrackingY(totalPos, Math.PI + fudgeTilt + _posAng.ang + headMotionTracker.getPos(), Math.pow(_introProg, 3) * .001);
        headMotionTracker.step();
        // The 2D y of the rotated offset becomes the head form's z.
        headForm.setAX(headCoords.x);
        headForm.setAZ(headCoords.y);
    }
    public void customRender (ThreeDeeTransform trans) {
        // Combines the intro neck bend with the oscillator's current swing.
        headForm.setNeckRote(_neckRote + headMotionTracker.getPos());
        totalTransform.matchTransform(trans);
        // The incoming transform is copied, then a Y rotation by the letter angle is added; the
        // head form is located with the plain transform but rendered with the rotated one.
        totalTransform.insertRotation(Globals.roteY(_posAng.ang));
        headForm.customLocate(trans);
        headForm.customRender(totalTransform);
        // Scaling happens once per setIntroProg call, about the skeleton's back point labelled
        // "upperLeftOuter", and is applied to both this part and outerShell.
        if (_updateScl) {
            _updateScl = false;
            scaleCenter = Point2d.match(scaleCenter, _guideSection.skeleton.getBackPointByLabel("upperLeftOuter").vPoint());
            ShortCuts.scaleDisplayObjectFromPoint (this, scaleCenter, _scl);
            ShortCuts.scaleDisplayObjectFromPoint(outerShell, scaleCenter, _scl);
        }
    }


    /**
     * True after the first new touch; nothing here resets it.
     */
    public boolean hasBeenTouched() {
        return _hasBeenTouched;
    }

}
