/*
 * A parade decoration that draws a 3D drum with twelve rim pipes and a stick, and plays a drum
 * sound when tapped. configForms builds every part, hanging each one from an attach point offset
 * from an anchor. step advances a touch-started beat counter, fires the sound once when its eased
 * progress crosses 0.1, and drives the stick. updateRender moves the anchor to the parent's attach
 * point, builds one rotation transform and redraws every part with it. configForms must run before
 * step, onTouch or updateRender, since they use the objects it creates.
 */
package com.melneria.metamorphabet.mirror.Letters.P.parade.decorations;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeePointSet;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.P.parade.ParadeDecoration;
import com.melneria.metamorphabet.mirror.Letters.P.parade.ParadeMember;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCylinder;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeHoleNoMask;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

// the drum plays a beat when tapped
public class ParadeDrum extends ParadeDecoration {

	/**
	 * Both point arcs are built with this many points, and the draw loop reads this many from
	 * each.
	 */
	private static final int NUM_CROSS_BRACES = 12;

	private boolean _drumPending;
	private boolean _isDrumming;
	private double _oscProg;
	private ThreeDeePoint _anchorPoint;
	ThreeDeePointSet flutePointsFore;
	ThreeDeePointSet flutePointsAft;
	private ThreeDeePoint _attachPoint;
	private DepthContainer formShell;
	Shape fluteLayer;
	CustomArray crossBraces;

	private int _pipeSideColor;
	private int _pipeEndColor;
	private double _braceR;
	private ThreeDeeCylinder baseForm;
	private ThreeDeeHoleNoMask innerForm;
	DrumStick stick;
	private ThreeDeeTransform _localTransform;

	private double lastOscVal;

	private ProgCounter _touchDrumBeatCounter;

	public ParadeDrum() { if (getClass() == ParadeDrum.class) { initializeParadeDrum(); } }
	
	protected void initializeParadeDrum() {
		super.initializeParadeDecoration(); 
	}	
	
	@Override
	public void configForms(ParadeMember member, double scl, Palette pal) {
		// The anchor's x and z are overwritten each frame in updateRender, while y stays at 2000.
		_anchorPoint = new ThreeDeePoint(null, 0, 2000, 0);
		_anchorPoint.perspex = _anchorPoint.y;
		_anchorPoint.locate();
		
		formShell = new DepthContainer();
		member.addBgClip(formShell);
		
		// Offset 140*scl in x and -90*scl in z from the anchor, so every drum part follows the
		// anchor.
		_attachPoint = new ThreeDeePoint(_anchorPoint, 140 * scl, 0, -90 * scl);
		fluteLayer = new Shape();
		// Lower-tier devices draw the pipe end caps at reduced circle resolution.
		if (Globals.iPadEquivalent <= 3) { fluteLayer.graphics.setCircleResolution(0.33); }
		double drumR = 120 * scl;
		double drumInnerR = 114 * scl;
		double w = 120 * scl;
		double drumInnerW = 110 * scl;
		double braceR = 4 * scl;
		baseForm = new ThreeDeeCylinder(_attachPoint, drumR, w, Globals.axisY(1));
		baseForm.setColors(pal.getColor("rim.outer"), pal.getColor("rim.outer"), pal.getColor("side"));
		// Depth is the negative width difference, e.g. -(120-110) = -10 at scl 1, and setAY(-w/2)
		// moves the hole to the drum's front face.
		innerForm = new ThreeDeeHoleNoMask(_attachPoint, drumInnerR, -(w - drumInnerW), Globals.axisY(1));
		innerForm.setColors(pal.getColor("rim.inner"), pal.getColor("head"));
		innerForm.setAY(-w/2);
		
		_localTransform = new ThreeDeeTransform();
		// Pipe circle radius is drumR + braceR - 2*scl, e.g. 122 at scl 1, so pipes overlap the
		// shell slightly. The two identical arcs are then shifted to y = -w/2 and +w/2, so each
		// index pair spans the drum's width.
		flutePointsFore = ThreeDeePointSet.makeWithPointArc(_attachPoint, drumR + braceR - 2 * scl, 0, Math.PI * 2, NUM_CROSS_BRACES, Globals.axisX(1), Globals.axisZ(1), true);
		flutePointsAft = ThreeDeePointSet.makeWithPointArc(_attachPoint, drumR + braceR - 2 * scl, 0, Math.PI * 2, NUM_CROSS_BRACES, Globals.axisX(1), Globals.axisZ(1), true);
		flutePointsFore.setY(-w/2);
		flutePointsAft.setY(w/2);
		_pipeSideColor = pal.getColor("pipe.side");
		_pipeEndColor = pal.getColor("pipe.end");

		_braceR = braceR;
		
		stick = new DrumStick(_attachPoint, scl, pal.getPalette("stick"));
		// The stick goes into the parent's foreground rather than formShell, positioned at the
		// inner head's depth.
		_parent.addFgClip(stick);
		stick.setAY(-drumInnerW/2);
		
		
		lastOscVal = 0;
		_oscProg = 0;

		formShell.addBgClip(baseForm);
		baseForm.addChild(fluteLayer);
		formShell.addFgClip(innerForm);
		
		_touchDrumBeatCounter = new ProgCounter(30);
		_isDrumming = false;
		
	}
	
	public void setOscProg(double val) {
		_oscProg = val;		
	}
	
	@Override
	public void onTouch() {
		onTouch(null);
	}
	
	@Override
	public void onTouch(CGPoint coords) {
		// A new tap restarts the beat even if one is running.
		_drumPending = false;
		_touchDrumBeatCounter.reset();
		_isDrumming = true;
	}
	
	@Override
	public void step(double paradeVol) {
		
		boolean isHit = false;
		double bigBeatProg = 0;
		double bigBeatThresh = 0.1;
		if (_isDrumming) {
			// Progress is sampled before and after stepping, so the sound fires only in the step
			// where eased progress crosses the 0.1 threshold.
			double lastBigProg = Curves.easeOut(_touchDrumBeatCounter.getProg());
			_touchDrumBeatCounter.step();
			double currProg = Curves.easeOut(_touchDrumBeatCounter.getProg());
			if (lastBigProg < bigBeatThresh && currProg >= bigBeatThresh) {
				isHit = true;
			} else { 
				isHit = false;
			}
			bigBeatProg = 1 - Curves.easeOut((currProg < bigBeatThresh) ? Globals.sliceFloat(0, bigBeatThresh, currProg) : Globals.sliceFloat(bigBeatThresh, 1, currProg));
			if (_touchDrumBeatCounter.getIsComplete()) {
				_isDrumming = false;
				if (_drumPending) { onTouch(); }
			}
		}
		// Ranges from 0 at whole values of _oscProg to 1 at half values, e.g. 0.25 gives about
		// 0.29.
		double baseStickProg = 1 - Math.abs(Math.cos(_oscProg * Math.PI));
		if (isHit) { Globals.fireSoundWithVol("parade.drum", 1); }
		stick.step(baseStickProg, bigBeatProg);
		
	}
	
	@Override
	public void updateRender() {
		
		double cycleVal = _parent.getCycleOscVal();
		// The 2D y of the parent's point is negated into z, the depth axis.
		PointAnglePair attachPt = _parent.getAttachPointAtFrac(0, 0.2);
		
		_anchorPoint.x = attachPt.pt.x;
		_anchorPoint.z = -attachPt.pt.y;
		_anchorPoint.locate();

		_localTransform.reset();
		// Rotations are pushed in order: face the attach angle, a roll that rocks with the parent
		// cycle, then a fixed pi/16 tilt.
		_localTransform.pushRotation(Globals.roteY(-attachPt.ang + Math.PI/2));
		_localTransform.pushRotation(Globals.roteZ(Math.PI/8 - (Math.PI/16) * Curves.scurve(2 * cycleVal + 1 - 0.8)));
		_localTransform.pushRotation(Globals.roteX(Math.PI/16));
		_attachPoint.customLocate(_localTransform);
		
		baseForm.customLocate(_localTransform);
		baseForm.customRender(_localTransform);
		innerForm.customLocate(_localTransform);
		innerForm.customRender(_localTransform);
		flutePointsFore.customLocate(_localTransform);
		flutePointsAft.customLocate(_localTransform);
		
		fluteLayer.graphics.clear();
		for (int n = 0; n < NUM_CROSS_BRACES; n++) {
			ThreeDeePoint forePt = flutePointsFore.get(n);
			ThreeDeePoint aftPt = flutePointsAft.get(n);
			// Thickness scales with the fore point's depth, and the stroke width 2r matches the
			// end-cap diameter.
			double r = _braceR * forePt.depth;
			fluteLayer.graphics.lineStyle(2 * r, _pipeSideColor);
			fluteLayer.graphics.moveTo(forePt.vx, forePt.vy);
			fluteLayer.graphics.lineTo(aftPt.vx, aftPt.vy);
			// Clearing the stroke lets the end cap fill without an outline.
			fluteLayer.graphics.lineStyle();
			fluteLayer.graphics.beginFill(_pipeEndColor);
			fluteLayer.graphics.drawCircle(forePt.vx, forePt.vy, r);
			fluteLayer.graphics.endFill();
		}
		
		stick.customLocate(_localTransform);
		stick.updateRender(_localTransform);
		// Restores the pipe layer to child index 2 of baseForm after each render.
		baseForm.setChildIndex(fluteLayer, 2);
	}


}
