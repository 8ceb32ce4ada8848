/*
 * Builds a two-piece bending shape with a flat shadow, animated by blending Bezier path groups
 * loaded from data. Setup loads and flips the named groups, then for each of the left and right
 * pieces pulls its own spine and skin paths out of every group under the shared labels spine, fore
 * and aft. stepLazy runs a collapse phase driven by a soft counter, then either an outro or a
 * looping snore with a press-down response, while stepEmit sets emit progress on its own.
 * updateRender draws the pieces first and then rebuilds the shadow rectangle from their tip
 * points, and the getters expose the left piece's tip for hatch, tip and drag geometry.
 */
package com.melneria.metamorphabet.mirror.Letters.L.lazy;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.SoundEngine.instances.ContinuousInstance;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDrawUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierGroupSequence;
import com.melneria.metamorphabet.mirror.util.counters.LoopCounter;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.counters.SoftCounter;

public class FlexibleForm extends DepthContainer {

    private CustomArray<LazyPiece> _lazyPieces;

    private CustomArray<BezierGroup> _bezGroupsCollapse;
    private CustomArray<BezierGroup> _bezGroupsEmit;
    private CustomArray<BezierGroup> _bezGroupsSnore;
    private CustomArray<BezierGroup> _bezGroupsOutro;

    private BezierGroup _depressGroup;

    private SoftCounter _collapseCounter;
    private SoftCounter _depressCounter;

    private ProgCounter _snoreCycler;

	private LazyPiece _leftPiece, _rightPiece;
	private double _thickness;

    private Shape _shadow;

    private CustomArray<ThreeDeePoint> _shadowPoints;
    private int _shadowColor;

    public FlexibleForm() {
        super();
    }
	public FlexibleForm(ThreeDeePoint aPt, double thickness, int faceColr, int sideColr, int darkColr, int shadowColr) {
		super();
		// Subclasses skip setup here and run initializeFlexibleForm themselves.
		if (getClass() == FlexibleForm.class) {
			initializeFlexibleForm(aPt, thickness, faceColr, sideColr, darkColr, shadowColr);
		}
	}
	protected void initializeFlexibleForm(ThreeDeePoint aPt, double thickness, int faceColr, int sideColr, int darkColr, int shadowColr) {
		super.initializeDepthContainer();

		_thickness = thickness;

        // Each list becomes one blend sequence per piece: emit A to B, collapse A to C, snore C to
        // D, outro D to E, with the depress group used alone.
        _bezGroupsEmit = new CustomArray<BezierGroup>(new BezierGroup[]{getGroup("L_emitA"), getGroup("L_emitB")});
        _bezGroupsCollapse = new CustomArray<BezierGroup>(new BezierGroup[]{getGroup("L_lazyA"), getGroup("L_lazyB"), getGroup("L_lazyC")});
        _bezGroupsSnore = new CustomArray<BezierGroup>(new BezierGroup[]{getGroup("L_lazyC"), getGroup("L_lazyD")});
        _depressGroup = getGroup("L_lazyDepress");
        _bezGroupsOutro = new CustomArray<BezierGroup>(new BezierGroup[]{getGroup("L_lazyD"), getGroup("L_lazyE")});

		_lazyPieces = new CustomArray<LazyPiece>();
        int numPts = 40;
        // Devices with iPadEquivalent of 3 or less get 15 points per piece instead of 40.
        if (Globals.iPadEquivalent <= 3) {
            numPts = 15;
        }
		// The two calls pass colours in different orders: the left piece gets darkColr in the side
		// slot and sideColr in the dark slot, the right piece gets them in parameter order, and
		// both use sideColr for the cap.
		_leftPiece = makeLazyPiece(aPt, numPts, _thickness, faceColr, darkColr, sideColr, sideColr, "leftSpine", "leftSkinFore", "leftSkinAft");
		_rightPiece = makeLazyPiece(aPt, numPts, _thickness, faceColr, sideColr, darkColr, sideColr, "rightSpine", "rightSkinFore", "rightSkinAft");

        _collapseCounter = new SoftCounter(100, 0.075, 0.9);
        _depressCounter = new SoftCounter(60, 1, 0.9);
        _snoreCycler = new LoopCounter(180);

        _shadowColor = shadowColr;
        // Four shadow corners at plus or minus half the thickness in the pattern +, -, -, +;
        // updateRender gives the first two minX and the last two maxX so they trace a rectangle.
        _shadowPoints = new CustomArray<ThreeDeePoint>(new ThreeDeePoint[] {new ThreeDeePoint(aPt, 0, _thickness / 2), new ThreeDeePoint(aPt, 0, -_thickness / 2),
                                                                new ThreeDeePoint(aPt, 0, -_thickness / 2), new ThreeDeePoint(aPt, 0, _thickness / 2)});
        _shadow = new Shape();
	}
	private BezierGroup getGroup(String lbl) {
        BezierGroup bezGroup = DataManager.getBezierGroup(lbl);
        // Negates the Y of every point in the loaded group before it is used.
        bezGroup.scalePointsY(-1);
        return bezGroup;
	}

    private LazyPiece makeLazyPiece(ThreeDeePoint aPt, int numPts, double thkness, int faceColr, int sideColr, int darkColr, int capColr, String spineName, String skinForeName, String skinAftName) {
        LazyPiece lazyPiece = new LazyPiece(aPt, thkness, numPts, faceColr, sideColr, darkColr, capColr,
                                            getSequence(spineName, skinForeName, skinAftName, _bezGroupsEmit),
                                            getSequence(spineName, skinForeName, skinAftName, _bezGroupsCollapse),
                                            getSequence(spineName, skinForeName, skinAftName, _bezGroupsSnore),
                                            getSequence(spineName, skinForeName, skinAftName, _bezGroupsOutro),
                                            getSingleGroup(spineName, skinForeName, skinAftName, _depressGroup)
                                           );
        // The piece adds its parts to this container and is kept for the per-frame loops.
        lazyPiece.addToContainer(this);
		_lazyPieces.push(lazyPiece);
        return lazyPiece;
    }
    private BezierGroup getSingleGroup(String lblSpine, String lblSkinFore, String lblSkinAft, BezierGroup srcGroup) {
        BezierGroup newGroup = new BezierGroup();
        
        // Each named path must exist in the source group; the copies are relabelled so LazyPiece
        // finds spine, fore and aft the same way for either side.
        BezierPath spinePath = srcGroup.getPath(lblSpine).cloneThis();
        BezierPath skinFore = srcGroup.getPath(lblSkinFore).cloneThis();
        BezierPath skinAft = srcGroup.getPath(lblSkinAft).cloneThis();
        spinePath.label = "spine"; skinFore.label = "fore"; skinAft.label = "aft";
        newGroup.addPath(spinePath); newGroup.addPath(skinFore); newGroup.addPath(skinAft);
        return newGroup;
    }
    /**
     * Keeps source order, so group n of the sequence matches stage n of srcArr.
     */
    private BezierGroupSequence getSequence(String lblSpine, String lblSkinFore, String lblSkinAft, CustomArray<BezierGroup> srcArr) {
        CustomArray<BezierGroup> rtnArr = new CustomArray<BezierGroup>();
        int groupA = srcArr.getLength();
        for (int groupID = 0; groupID < groupA; groupID++) {
            BezierGroup bezGroup = srcArr.get(groupID);
            BezierGroup newGroup = new BezierGroup();
            
            BezierPath spinePath = bezGroup.getPath(lblSpine).cloneThis();
            BezierPath skinFore = bezGroup.getPath(lblSkinFore).cloneThis();
            BezierPath skinAft = bezGroup.getPath(lblSkinAft).cloneThis();
            spinePath.label = "spine"; skinFore.label = "fore"; skinAft.label = "aft";
            newGroup.addPath(spinePath); newGroup.addPath(skinFore); newGroup.addPath(skinAft);
            rtnArr.push(newGroup);
        }
        return new BezierGroupSequence(rtnArr);
    }

    public void stepLazy(boolean inRange, double outroProg, boolean isBeingDepressed) {
        double collapseProg;
        // Collapse phase: until the counter completes it moves forward while inRange and back
        // otherwise, and its progress, eased by easeOut then scurve, goes to both pieces. Once
        // complete, this branch no longer steps the counter, so the collapse is not undone here.
        if (!_collapseCounter.getIsComplete()) {
            _collapseCounter.step(inRange ? 1 : -1);
            collapseProg = Curves.scurve(Curves.easeOut(_collapseCounter.getProg()));
            int pieceA = _lazyPieces.getLength();
            for (int pieceID = 0; pieceID < pieceA; pieceID++) {
				LazyPiece lazyPiece = _lazyPieces.get(pieceID);
				lazyPiece.setTransformProg(collapseProg);
			}
        } else if (outroProg > 0) {
			int pieceA = _lazyPieces.getLength();
            for (int groupID = 0; groupID < pieceA; groupID++) {
				LazyPiece lazyPiece = _lazyPieces.get(groupID);
				lazyPiece.setOutroProg(outroProg);
			}
            _rightPiece.setOutroColorBlend(outroProg);
            _shadow.alpha = 1 - outroProg;
        } else {
            // Snore phase: outroProg is at most 0 here, so the volume 1 - outroProg is at least 1,
            // and the sound's own playback progress drives the snore pose.
            ContinuousInstance snoreSound = Globals.rollingSound("lazy.snore", (1 - outroProg)).get(0);
            double snoreProg = snoreSound.getProgress();
            // Pressing steps the depress counter with 0.5 and releasing with -0.25, so the relax
            // input is half the press input.
            _depressCounter.step(isBeingDepressed ? 0.5 : -0.25);
            // Snore progress is doubled before the S-curve, so 0.25 becomes scurve(0.5).
            double curvedSnoreProg = Curves.scurve(snoreProg * 2);
            int pieceA = _lazyPieces.getLength();
            for (int pieceID = 0; pieceID < pieceA; pieceID++) {
				LazyPiece lazyPiece = _lazyPieces.get(pieceID);
				lazyPiece.setSnoreProg(curvedSnoreProg, Curves.easeOut(Curves.scurve(_depressCounter.getProg())));
			}
        }
    }
    public void stepEmit(double emitProg) {
        int pieceA = _lazyPieces.getLength();
        for (int pieceID = 0; pieceID < pieceA; pieceID++) {
			LazyPiece lazyPiece = _lazyPieces.get(pieceID);
			lazyPiece.setEmitProg(emitProg);
		}
    }

	/**
	 * Pieces update first so the tip skin points read below belong to this frame.
	 */
	public void updateRender(ThreeDeeTransform trans) {
		int pieceA = _lazyPieces.getLength();
		for (int pieceID = 0; pieceID < pieceA; pieceID++) {
			LazyPiece lazyPiece = _lazyPieces.get(pieceID);
			lazyPiece.updateRender(trans);
		}

        // The right piece is indexed with the left piece's point count, which holds because both
        // were built with the same numPts.
        double maxX = _leftPiece.getAftSkinPoint(_leftPiece.numPoints - 1).x;
        double minX = _rightPiece.getFrontSkinPoint(_leftPiece.numPoints - 1).x;
        int i = 0;
        int shadowA = _shadowPoints.getLength();
        for (int kID = 0; kID < shadowA; kID++) {
            ThreeDeePoint pt = _shadowPoints.get(kID);
            pt.x = (i < 2) ? minX : maxX;
            pt.customLocate(trans);
            i++;
        }

        // The shadow is redrawn each frame as one filled circuit through the four corners.
        _shadow.graphics.clear();
        _shadow.graphics.beginFill(_shadowColor);
        ThreeDeeDrawUtil.renderCircuit(_shadow.graphics, _shadowPoints);

	}
	public CustomArray<ThreeDeePoint> getHatchCornerPoints() {
		return _leftPiece.getEndCapPoints();
	}
	public ThreeDeePoint getHatchAnchorPoint() {
		return _leftPiece.getEndCapAnchorPoint();
	}
	/**
	 * Both hatch corners come from the left piece's last point: the left corner is its aft skin
	 * point, the right corner its front skin point.
	 */
	public CGPoint getLeftHatchCornerCoords() {
		return _leftPiece.getAftSkinPoint(_leftPiece.numPoints - 1);
	}
	public CGPoint getRightHatchCornerCoords() {
		return _leftPiece.getFrontSkinPoint(_leftPiece.numPoints - 1);
	}
    /**
     * Tip pose is the left piece's spine position and angle at its last point.
     */
    public PointAnglePair getTipPosAng() {
		return _leftPiece.getSpinePosAng(_leftPiece.numPoints - 1);
	}
	/**
	 * Returns 5 + numPoints points: five evenly spaced points across the tip from front to aft
	 * skin at fractions 1/6 to 5/6, leaving out both corners, then the aft skin from the tip back
	 * to the base. With 40 points that gives 45.
	 */
	public PointArray getDragBarrier() {
		PointArray joinedSet = new PointArray();
		int ll = _leftPiece.numPoints;
		int numTopPts = 5;
		CGPoint topPtA = _leftPiece.getFrontSkinPoint(ll - 1);
		CGPoint topPtB = _leftPiece.getAftSkinPoint(ll - 1);
		for (int n = 0; n < numTopPts; n++) {
			joinedSet.push(Point2d.blend(topPtA, topPtB, (double)(n + 1) / 6));
		}
		for (int n = 0; n < ll; n++) {
			joinedSet.push(_leftPiece.getAftSkinPoint((ll - 1) - n));
		}
		return joinedSet;
	}
    public boolean lazyComplete() {
        return _collapseCounter.getIsComplete();
    }
    public double getLazyProg() {
        return _collapseCounter.getProg();
    }

    public DisplayObject getShadow() {
        return _shadow;
    }
    /**
     * Forces collapse progress to 1; lazyComplete and getLazyProg read this same counter.
     */
    public void setLazyToComplete() {
        _collapseCounter.setProg(1);
    }
    public double getBreathOsc() {
        return _snoreCycler.getProg();
    }
    public double getDepressProg() {
        return _depressCounter.getProg();
    }
}
