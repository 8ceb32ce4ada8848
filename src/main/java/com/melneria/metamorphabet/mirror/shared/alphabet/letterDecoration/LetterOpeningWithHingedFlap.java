/*
 * Adds to the letter opening a hinged cube flap that swings between a rest angle and an open
 * angle, on either a horizontal or a vertical hinge. setFlapProg turns a 0–1 progress into the
 * current angle and also hides everything at zero progress. On each visible updateRender, the
 * flap's size, hinge offset and position are rebuilt from the current corner points, and the flap
 * is drawn with a cloned transform that carries its rotation. For the vertical hinge, a
 * side-facing check moves the flap between the foreground and background clip lists.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.letterDecoration;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeCubeHinged;

public class LetterOpeningWithHingedFlap extends LetterOpening {

    /**
     * Public; its cubeDepth and cubeHeight are read back to size it each frame.
     */
    public ThreeDeeCubeHinged flap;

    private boolean _horzHinge;
    private double _flapThickness;
    private double flapRestAng;
    private double _flapOpenAng;
    /**
     * Updated only by setFlapProg; updateRender reads it but never advances it.
     */
    private double _currFlapAngle;

    public LetterOpeningWithHingedFlap() { super(); }	//	for subclassing
    public LetterOpeningWithHingedFlap(
            ThreeDeePoint aPt,
            CustomArray<ThreeDeePoint> cornerPoints, double rimThicknessY, double rimThicknessZ,
            int holeEdgeColr, int holeColr,
            boolean horzFlap, double flapThickness, int flapColrOuter, int flapColrSide, int flapColrInner) {
        super();
        if (this.getClass() == LetterOpeningWithHingedFlap.class) {
            initializeLetterOpeningWithHingedFlap(aPt, cornerPoints, rimThicknessY, rimThicknessZ, holeEdgeColr, holeColr, horzFlap, flapThickness, flapColrOuter, flapColrSide, flapColrInner);
        }
    }
    protected void initializeLetterOpeningWithHingedFlap(
            ThreeDeePoint aPt,
            CustomArray<ThreeDeePoint> cornerPoints, double rimThicknessY, double rimThicknessZ,
            int holeEdgeColr, int holeColr,
            boolean horzFlap, double flapThickness, int flapColrOuter, int flapColrSide, int flapColrInner
    ) {
        super.initializeLetterOpening(aPt, cornerPoints, rimThicknessY, rimThicknessZ, holeEdgeColr, holeColr);
        _flapThickness = flapThickness;
        _centerPoint.x -= flapThickness;

        _horzHinge = horzFlap;
        ThreeDeePoint ptA = cornerPoints.get(0);
        ThreeDeePoint ptB = cornerPoints.get(2);

        // Horizontal hinge: the flap rests along the corner 0 to 2 edge in x-z (angle atan2 of
        // that edge) and opens to 0. Vertical hinge: it rests at 0 and opens to a quarter turn.
        if (_horzHinge) {
            flap = new ThreeDeeCubeHinged(aPt, 0, Math.abs(ptB.y - ptA.y) / 2, flapThickness / 2);
            flapRestAng = Math.atan2(ptB.z - ptA.z, ptB.x - ptA.x);
            _flapOpenAng = 0;
        } else {
            flap = new ThreeDeeCubeHinged(aPt, flapThickness / 2, Math.abs(ptB.y - ptA.y) / 2, Math.abs(ptB.z - ptA.z) / 2);
            flapRestAng = 0;
            _flapOpenAng = Math.PI / 2;
        }

        _currFlapAngle = flapRestAng;

        // Six side colours, in the order the cube's sides take them: outer colour on three sides,
        // side colour on two, and inner colour on one.
        flap.setSideColors(new IntArray(flapColrOuter, flapColrOuter, flapColrSide, flapColrInner, flapColrOuter, flapColrSide));

        addFgClip(flap);

    }

    /**
     * Linear blend from rest to open; with rest 0, open π/2 and prog 0.5 the angle is π/4. At prog
     * 0 or below, the whole opening is hidden, not just the flap.
     */
    public void setFlapProg(double prog) {
        _currFlapAngle = flapRestAng * (1 - prog) + _flapOpenAng * (prog);
        setVisible(prog > 0);
    }

    @Override
    public void updateRender(ThreeDeeTransform trans) {
        // A hidden opening skips all work, including the hole quads, until setFlapProg makes it
        // visible.
        if (getVisible()) {
            super.updateRender(trans);

            ThreeDeePoint ptA = _cornerPoints.get(0);
            ThreeDeePoint ptB = _cornerPoints.get(2);

            // The flap's rotation goes into a clone, so the shared transform passed in stays
            // unchanged for the caller.
            ThreeDeeTransform flapTrans = trans.cloneThis();
            double flapLength;
            if (_horzHinge) {

                flapLength = Globals.pyt(ptB.z - ptA.z, ptB.x - ptA.x);

                // The rest angle is recomputed from the current corners each frame, but
                // _currFlapAngle changes only at the next setFlapProg call.
                flapRestAng = Math.atan2(ptB.z - ptA.z, ptB.x - ptA.x);
                flapTrans.insertRotation(Globals.roteY(_currFlapAngle));

                flap.setHingeOffset(flapLength / 2, 0, _flapThickness / 2);

                flap.setCoords(ptA.x, 0, ptA.z);
                flap.setCubeSize(flapLength / 2, flap.cubeDepth, flap.cubeHeight);
            } else {
                flapLength = Globals.pyt(ptB.z - ptA.z, ptB.x - ptA.x);
                flapTrans.insertRotation(Globals.roteZ(_currFlapAngle));
                flap.setHingeOffset(_flapThickness / 2, -flap.cubeDepth, -flapLength / 2);
                flap.setCoords(ptA.x, ptB.y, ptA.z);
                flap.setCubeSize(_flapThickness / 2, flap.cubeDepth, flapLength / 2);
            }


            // Located with the unrotated transform, so the hinge sits at the corner, while its
            // geometry is rendered with the rotated one.
            flap.customLocate(trans);
            flap.customRender(flapTrans);


            //	keep the vertical flap in front of or behind the opening depending on which side faces the viewer
            if (!_horzHinge) {
                // Moves the flap only when its side check disagrees with its current list, so a
                // frame that needs no change skips the remove and re-add; a value of 0 leaves it
                // where it is.
                int sc2 = flap.getSide(0).getSideCheck();
                if (sc2 == -1 && isFgClip(flap)) {
                    removePart(flap);
                    // Index 0 puts the flap at the start of the background list.
                    addBgClip(flap, 0);
                } else if (sc2 == 1 && isBgClip(flap)) {
                    removePart(flap);
                    addFgClip(flap);
                }
            }


        }
    }

}
