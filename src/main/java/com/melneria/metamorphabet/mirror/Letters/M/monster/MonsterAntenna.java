/*
 * Draws a growing antenna: a stem stroked along a caller-supplied bezier path, plus a dome tip
 * with an eye hole and a semicircle placed at the dome's projected position. The initializer puts
 * the semicircle, dome and hole into one sprite and hands it to the given clip container.
 * setGrowth turns one progress value into stem length, stem thickness and tip radius. updateRender
 * is then called with the current transform and path: it puts the tip at the path end, turns the
 * hole to the end angle, and redraws the stem as a polyline in the color from setColors.
 */
package com.melneria.metamorphabet.mirror.Letters.M.monster;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDome;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeHoleNoMask;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPointBatch;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;

public class MonsterAntenna extends ThreeDeePart {
	
	ThreeDeeDome tipBallDome;
	Shape tipBallSemiDisc;
	ThreeDeeHoleNoMask eyeHole;
	
	Vector3D _facingVec;
	
	Sprite eyeShell;
	
	double _totalProg, _antennaProg, _antennaThicknessProg, _r, _currR;
	
	double stemThickness;
	
	ThreeDeeTransform localTrans;
	
	private BezierPointBatch pointBatch;
	/**
	 * Sample count shared by the batch built in the initializer and the drawing loop in
	 * updateRender, so the two always agree.
	 */
	final int NUM_MONSTER_ANTENNA_POINTS = 40;
	int _stemColor;

	public MonsterAntenna () { }
	public MonsterAntenna (ThreeDeePoint aPt, double r, DepthContainer eyeClip) {
		// The initializer runs only for this exact class, so a subclass constructor can call
		// initializeMonsterAntenna itself without it running twice.
		if (getClass() == MonsterAntenna.class) {
			initializeMonsterAntenna(aPt, r, eyeClip);
		}
	}
	protected void initializeMonsterAntenna (ThreeDeePoint aPt, double r, DepthContainer eyeClip) {
		super.initializeThreeDeePart(aPt);
		_r = r;
		stemThickness = 20;
		// -3π/8 is -67.5°, giving a facing vector of about (0.383, -0.924, 0) that both the dome
		// and the eye hole use.
		double facingAng = -Math.PI * 3 / 8;
		_facingVec = new Vector3D(Math.cos(facingAng), Math.sin(facingAng), 0);
		
		tipBallDome = new ThreeDeeDome(anchorPoint, r, _facingVec);
		tipBallSemiDisc = Globals.makeSemiCircle(50, -1);
		
		// The hole is anchored to the dome's anchor point, so it moves with the dome; setGrowth
		// sets its offset along the facing vector.
		eyeHole = new ThreeDeeHoleNoMask(tipBallDome.anchorPoint, 10, 10, _facingVec);

		eyeShell = new Sprite();		
		eyeShell.addChild(tipBallSemiDisc);
		eyeShell.addChild(tipBallDome);		
		eyeShell.addChild(eyeHole);
		eyeClip.addFgClip(eyeShell);
		
		localTrans = new ThreeDeeTransform();
		
		_antennaProg = 0;
		// Growth starts at zero, so the tip begins with radius 0 until setGrowth is called with
		// more.
		setGrowth(0);
		
		pointBatch = new BezierPointBatch(NUM_MONSTER_ANTENNA_POINTS, true);
	}
	
	public void setColors (int tipLightColr, int tipDarkColr, int tipRimColr, int tipInnerColr, int stemColr) {
		tipBallDome.setColors(tipDarkColr, tipLightColr);	
		Globals.setObjectColor(tipBallSemiDisc, tipDarkColr);

		_stemColor = stemColr;
		eyeHole.setColors(tipRimColr, tipInnerColr);
	}
	public void setGrowth(double prog) {
		_totalProg = prog;
		// Stem thickness factor is .5 plus half the eased total progress.
		_antennaThicknessProg = .5 + Curves.easeOut(_totalProg) / 2;
		// Stem length finishes by prog .6: prog .3 gives easeOut(.5), and any prog of .6 or more
		// gives easeOut(1).
		_antennaProg = Curves.easeOut(Globals.min(1, prog / .6));
		// The tip only starts at prog .5 and finishes at 1: prog .75 gives tipProg .5, and prog .4
		// gives 0.
		double tipProg = Globals.max(0, (prog - .5) * 2);
		_currR = Curves.easeOut(tipProg) * _r;
		double holeR = _currR * .5;
		double holeDepth = _currR * .2;
		// The hole rim lies where a sphere of radius _currR has a cross-section of radius holeR.
		// For _currR 20: holeR 10, depth 4, holeX = √(400−100) ≈ 17.32.
		double holeX = Math.sqrt((_currR * _currR) - (holeR * holeR));
		eyeHole.setAX(_facingVec.x * holeX);
		eyeHole.setAY(_facingVec.y * holeX);
		
		tipBallDome.setRadius(_currR);
		eyeHole.setRad(holeR);
		eyeHole.setHoleDepth(holeDepth, _facingVec);
	}
	public void updateRender (ThreeDeeTransform trans, BezierPath bezPath) {

		// The path's x/y map to the dome's x/z. The ball is pushed .9 of its radius beyond the
		// path end, along the end angle, so it overlaps the stem tip.
		PointAnglePair tipPtAng = bezPath.getPointAndAngleAtFrac(1);
		tipBallDome.setAX(tipPtAng.pt.x + (_currR * Math.cos(tipPtAng.ang) * .9));
		tipBallDome.setAZ(tipPtAng.pt.y + (_currR * Math.sin(tipPtAng.ang) * .9));
		// localTrans is the caller's transform plus a Y rotation by the end angle. The dome is
		// located with the plain transform but rendered, like the hole, with the rotated one, so
		// the eye faces along the stem.
		localTrans.matchTransform(trans);
		localTrans.insertRotation(Globals.roteY(tipPtAng.ang));
		tipBallDome.customLocate(trans);		
		tipBallDome.customRender(localTrans);

		eyeHole.customLocate(localTrans);
		eyeHole.customRender(localTrans);
		
		tipBallSemiDisc.setX(tipBallDome.anchorPoint.vx);
		tipBallSemiDisc.setY(tipBallDome.anchorPoint.vy);
		
		// The semicircle was built with radius 50, so dividing by 50 makes it match the current
		// radius times the dome's projected depth.
		double scl = _currR * tipBallDome.anchorPoint.depth / 50;
		tipBallSemiDisc.setScaleX(scl);
		tipBallSemiDisc.setScaleY(scl);
		// base.rote is in radians; it is turned into degrees and flipped by 180.
		tipBallSemiDisc.setRotation(180 + (tipBallDome.base.rote / Math.PI * 180));
		
		Graphics g = graphics;
		g.clear();
		
		// Stroke width uses the tip's depth for the whole stem, not each point's own depth.
		g.lineStyle(stemThickness * tipBallDome.anchorPoint.depth * _antennaThicknessProg, _stemColor);		
		// Only the first _antennaProg fraction of the path is sampled, which is how the stem grows
		// in length.
		pointBatch.processPointsWithEndFracs(bezPath, 0, _antennaProg);
		// One point is reused for every sample. Path x/y become its x/z, and each sample is
		// projected through trans before it is drawn.
		ThreeDeePoint threeDeePt = new ThreeDeePoint(anchorPoint);
		for (int n = 0; n < NUM_MONSTER_ANTENNA_POINTS; n++) {
			CGPoint pt = pointBatch.getPoint(n);
			threeDeePt.x = pt.x;
			threeDeePt.z = pt.y;
			threeDeePt.customLocate(trans);
			if (n == 0) {
				g.moveTo(threeDeePt.vx, threeDeePt.vy);
			} else {
				g.lineTo(threeDeePt.vx, threeDeePt.vy);				
			}
		}
	}
}
