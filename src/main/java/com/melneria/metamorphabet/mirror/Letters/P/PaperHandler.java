/*
 * A 3D part that turns a letter outline into a wheel of paper pages, one PaperSequence per palette
 * color, each tied to a spoke of a shared PaperWheelModel. The wheel model holds the spin, unfold
 * and compress state, and this class forwards touches and settings to it. Each frame $_P calls
 * step, then customLocate, then customRender. step advances the wheel and every page and drives a
 * rolling motion sound from spin speed, and customRender draws each page and then updates depths.
 */
package com.melneria.metamorphabet.mirror.Letters.P;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.P.paper.PaperSequence;
import com.melneria.metamorphabet.mirror.Letters.P.paper.PaperWheelModel;
import com.melneria.metamorphabet.mirror.Letters.P.paper.PaperWheelSpoke;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.bezier.BezierGroupSlicer;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointGroup;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class PaperHandler extends ThreeDeePart {

    /**
     * Each outline segment is cut into this many slices, and the same count is passed to every
     * page.
     */
    private static final int NUM_SLICES_PER_SEG = 20;
    private final double PAPER_MOTION_SFACTOR = 8;

    private Palette _paperPalette;
    private CustomArray<PaperSequence> paperSequences;
    private double totalW, totalH, _totalRotation;
    private CustomArray<String> _colorNames;
    private int _numPages;
    /**
     * Starts at -1 because makePaperSequence increments it before use, so the first page gets
     * index 0.
     */
    int _pageIndex;
    PaperWheelModel _wheelModel;
    PointGroup _letterPointGroupLeft, _letterPointGroupRight;
    public PaperHandler () {
    }
    public PaperHandler (ThreeDeePoint aPt, BezierGroup pageShape, Palette paperPalette) {
        if (getClass() == PaperHandler.class) {
            initializePaperHandler(aPt, pageShape, paperPalette);
        }
    }
    protected void initializePaperHandler(ThreeDeePoint aPt, BezierGroup pageShape, Palette paperPalette) {
        super.initializeThreeDeePart(aPt);

        _paperPalette = paperPalette;
        // Sorting the palette first fixes the page order to the sorted color keys.
        _paperPalette.sortContents();
        CustomArray<String> colrNames = _paperPalette.getAllKeys();
        _colorNames = colrNames.slice();

        // One page per color. An empty palette yields no pages, and isComplete then returns true.
        _numPages = _colorNames.getLength();
        _pageIndex = -1;

        // The slicer splits the outline into left and right point groups, which all pages share.
        BezierGroupSlicer letterShapeSlicerGroupA = new BezierGroupSlicer(pageShape, NUM_SLICES_PER_SEG);
        _letterPointGroupLeft = letterShapeSlicerGroupA.getPointsLeft();
        _letterPointGroupRight = letterShapeSlicerGroupA.getPointsRight();

        totalW = pageShape.getBounds().getWidth();
        totalH = pageShape.getBounds().getHeight();

        _wheelModel = new PaperWheelModel(_numPages, totalW, aPt);
        _totalRotation = 0;

        paperSequences = new CustomArray<PaperSequence>();
        for (int n = 0; n < _numPages; n++) {
            makePaperSequence(_wheelModel.getSpoke(n));
        }
    }

    public void onPaperTouch(PaperSequence touchedObj, TouchTracker touch, boolean touchIsActive) {
        // The page's position in paperSequences is the spoke index the wheel model receives.
        int indx = paperSequences.indexOf(touchedObj);
        _wheelModel.setTouch(touch, indx, touchIsActive);
    }

    private void makePaperSequence(PaperWheelSpoke spokeModel) {
        _pageIndex++;
        // The modulo never wraps here because there are exactly as many pages as colors.
        String colrName = _colorNames.get(_pageIndex % _colorNames.getLength());
        // The Invoker passes three arguments to onPaperTouch: the page, the touch and whether it
        // is active.
        PaperSequence sequence = new PaperSequence(anchorPoint, spokeModel, totalW, _letterPointGroupLeft.numSets(), _letterPointGroupLeft, _letterPointGroupRight, NUM_SLICES_PER_SEG, _paperPalette.getPalette(colrName), new Invoker(this, "onPaperTouch", false, 3));
        sequence.addRenderParts(this);
        paperSequences.push(sequence);
    }

    public void step (ThreeDeeTransform trans, double volMod) {
        // The touch transform is updated before the wheel steps, so the velocity read afterwards
        // reflects this frame's touches.
        _wheelModel.updateTouchTransform(trans);
        _wheelModel.step();
        final double roteVel = _wheelModel.getRoteVel();
        final double absRoteVel = Math.abs(roteVel);
        _totalRotation += absRoteVel;

        PaperSequence sequence;
        int sequenceCount = paperSequences.getLength();
        for (int i = 0; i < sequenceCount; i++) {
            sequence = paperSequences.get(i);
            sequence.step(trans);
        }
        // The cutoff is 5% above cruising speed, and both level and cutoff are scaled by volMod
        // and the factor 8. For example, a speed of 0.1 at volMod 1 gives a level of 0.8. The
        // channel sign follows the spin direction.
        final double cutoff = _wheelModel.getCruisingVel() * 1.05;
        Globals.rollingSoundWithThresholdAndChannel("paper.motion", volMod * absRoteVel * PAPER_MOTION_SFACTOR, volMod * cutoff * PAPER_MOTION_SFACTOR, roteVel > 0 ? 1 : -1);
    }
    public void customRender (ThreeDeeTransform trans) {
        PaperSequence paper;
        int sequenceCount = paperSequences.getLength();
        for (int i = 0; i < sequenceCount; i++) {
            paper = paperSequences.get(i);
            paper.customRender(trans);
        }
        // Depths are updated after every page has rendered.
        updateDepths();
    }
    public boolean isComplete() {
        // Nothing in this class removes pages, so this is true only when the palette had no
        // colors.
        return (paperSequences.getLength() == 0);
    }
    public void setViz(boolean boo) {
        setVisible(boo);
    }

    public void setTouchActive (boolean boo) {
        PaperSequence paper;
        int sequenceCount = paperSequences.getLength();
        for (int i = 0; i < sequenceCount; i++) {
            paper = paperSequences.get(i);
            paper.setTouchActive(boo);
        }
    }

    public void setUnfoldProg (double val) {
        _wheelModel.setUnfoldProg(val);
    }
    public void initCompress() {
        _wheelModel.initCompress();
    }
    public void setCompress(double val) {
        _wheelModel.setCompress(val);
    }

    /**
     * Returns at the first page being dragged.
     */
    public boolean isDragging() {
        PaperSequence paper;
        int sequenceCount = paperSequences.getLength();
        for (int i = 0; i < sequenceCount; i++) {
            paper = paperSequences.get(i);
            if (paper.isBeingDragged()) {
                return true;
            }
        }
        return false;
    }
    public double getSpinVel() {
        return _wheelModel.getRoteVel();
    }
}
