/*
 * Draws a clump of waving hair strands from a bezier group attached near the end of the parent's
 * attach path, plus a filled cap in the member's foreground. configForms loads the strands, gives
 * each a random phase and speed, clones a working copy and takes the member's motion oscillator;
 * updateRender needs all of these. Each frame it rebuilds every working strand from the unchanged
 * source, bends it with a travelling sine wave and the oscillator's offset, and strokes it into a
 * background sprite placed and rotated at the attach point.
 */
package com.melneria.metamorphabet.mirror.Letters.P.parade.decorations;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.mirror.Letters.P.parade.ParadeDecoration;
import com.melneria.metamorphabet.mirror.Letters.P.parade.ParadeMember;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleOscillator2d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class CrazyHair extends ParadeDecoration {

	private ParadeMember _p;
	private BezierGroup strandMapSource;
	/**
	 * Reset from strandMapSource every frame, so changes to it last only one frame.
	 */
	private BezierGroup strandMapWork;

	Sprite drawClip;

	private SimpleOscillator2d _motionOscillator;
	private IntArray _hairColors;
	FloatArray baseProgs;
	FloatArray progVels;
	/**
	 * Kept as a double and used only as the loop bound over strands.
	 */
	private double numStrands;

	double oscillation;
	Shape cap;

	public CrazyHair() {
		if (getClass() == CrazyHair.class) {
			initializeCrazyHair();
		}
	}
	protected void initializeCrazyHair() {
		super.initializeParadeDecoration();
	}
	
	@Override
	public void configForms(ParadeMember p, double scl, Palette pal) {

		drawClip = new Sprite();
		p.addBgClip(drawClip);
		if (Globals.isPhoneOrPod && Globals.iPadEquivalent <= 2) {
		}
		strandMapSource = DataManager.getBezierGroup("P_paradeCrazyHair");
		strandMapSource.autoLabelPaths();
		int i = 0;
		baseProgs = new FloatArray();
		progVels = new FloatArray();
		CustomArray<BezierPath> paths = strandMapSource.getPaths();
		int pathCount = paths.getLength();
		// random phase and speed per strand
		for (int j = 0; j < pathCount; j++) {
			BezierPath path = paths.get(j);
			// A phase in [0, 1) covers one full wave cycle, since it is later used inside sin and
			// cos of 2π times the phase.
			baseProgs.push(Math.random());
			// Speeds of 0.005 to 0.015 per frame, so one cycle takes about 67 to 200 frames.
			progVels.push(0.005 + Math.random() * 0.01);
			i ++;
		}
		strandMapWork = strandMapSource.cloneThis();
		numStrands = strandMapSource.numPaths();
		oscillation = 0;
		_hairColors = new IntArray(pal.getColor("a"), pal.getColor("b"), pal.getColor("c"));

		cap = new Shape();
		BezierPath capPath = DataManager.getBezierPath("P_paradeCrazyHairCap");
		// The cap is drawn once here with the first hair color and is only moved afterwards.
		cap.graphics.beginFill(_hairColors.get(0));
		capPath.drawWithCubicCurves(cap.graphics);
		p.addFgClip(cap, 1);
		
		_p = p;
		// The oscillator comes from the member, so hair sway follows the member's own motion.
		_motionOscillator = p.configMotionOscillator();

	}
	@Override
    public void updateRender() {
        PointAnglePair attachPt = _parent.getAttachPointAtFrac(0, 0.999);
        // The attach angle is in radians and the sprites take degrees.
        double rote = Globals.radToDegree(attachPt.ang);
        drawClip.setX(attachPt.pt.x);
        drawClip.setY(attachPt.pt.y);
        drawClip.setRotation(rote);
        // Cleared once per frame because every strand below adds its stroke to the same graphics.
        drawClip.graphics.clear();
        cap.setX(attachPt.pt.x);
        cap.setY(attachPt.pt.y);
        cap.setRotation(rote);

        // Sideways sway is cut to a quarter, and vertical sway is inverted.
        double offX = _motionOscillator.getPos().x * 0.25;
        double offY = -_motionOscillator.getPos().y;

        // Rebuilding is held back while matchState copies the source points; each path is rebuilt
        // by hand after it is bent.
        strandMapWork.suspendRebuild();
        strandMapWork.matchState(strandMapSource);

        for (int i = 0; i < numStrands; i++) {
            // Phases advance here, so strand speed follows the number of render calls.
            baseProgs.set(i, baseProgs.get(i) + progVels.get(i));
            double prog = baseProgs.get(i);
            BezierPath workPath = strandMapWork.getPaths().get(i);

            int numPts = workPath.numPoints;

            // Direction of the strand from its last point toward its first point, used to push
            // points across it.
            double strandAngle = Globals.getAngleBetweenPoints(workPath.getPoint(numPts - 1).toPoint(), workPath.getPoint(0).toPoint());
            // wave each strand sideways, more strongly toward its tip
            for (int n = 0; n < numPts; n++) {
                // Runs from 0 at the root to 1 at the tip, e.g. with 5 points 0, 0.25, 0.5, 0.75,
                // 1, so the root never moves.
                double posProg = (double) n / (numPts - 1);
                // Never reaches 0, e.g. 0.2 to 1 for 5 points, so even the root handle tilts a
                // little.
                double angProg = (double) (n + 1) / (numPts);
                double localOffX = offX * posProg;
                double localOffY = offY * posProg;
                // Adding n/numPts shifts the phase along the strand so the wave travels toward the
                // tip.
                double subOsc = oscillation + prog + ((double) n / (numPts)) * 1.0;
                BezierPathPoint pt = workPath.getPoint(n);
                // Handle tilt of at most π/32, scaled up toward the tip.
                double angShift = Math.cos(Math.PI * subOsc * 2.0) * Math.PI/32 * angProg;
                // Side shift of at most 10 units, reached only at the tip.
                double posShift = Math.sin(Math.PI * subOsc * 2.0) * 10.0 * posProg;
                pt.setBezierAngle(pt.getHandleAngle(0) + Math.PI - angShift);
                // (sin a, -cos a) is at right angles to the strand's direction, so the shift is
                // sideways to the strand.
                pt.x += Math.sin(strandAngle) * posShift - localOffX;
                pt.y += -Math.cos(strandAngle) * posShift + localOffY;


            }
            workPath.rebuild();
            drawClip.graphics.lineStyle(19, _hairColors.get(0));
            workPath.drawWithCubicCurves(drawClip.graphics);
        }

	}

}
