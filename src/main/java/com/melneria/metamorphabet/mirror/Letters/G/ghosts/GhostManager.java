/*
 * Pools and drives GardenGhost objects that drift toward a point offset from an anchor. addGhost
 * takes a ghost from a bin, or makes a new one, initializes it and puts its form in the top depth
 * container. step updates every active ghost with the current touches, one cycling color and an
 * over-limit flag, then returns gone ghosts to the bin. updateRender redraws each ghost and moves
 * its form between depth containers by its depth and the penetration blockers. The target vector
 * is one shared object: each ghost gets it at init, and step rewrites it in place every frame.
 */
package com.melneria.metamorphabet.mirror.Letters.G.ghosts;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.display.DepthContainerStack;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;
import com.melneria.metamorphabet.mirror.util.touch.TouchHandler;
import com.melneria.metamorphabet.mirror.util.touch.TouchInterface;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class GhostManager {
	
	public boolean ghostReleased; //set once a ghost has been added
						
	private CustomArray<GardenGhost> _activeGhosts;
	private IntArray _colorCycle;	
	private CustomArray<GardenGhost> _ghostBin;
	
	private DepthContainerStack _depthContainerStack;
	private CustomArray<PointSet> _depthPenetrationBlockers;
	
	private ThreeDeePoint _anchorPoint;
	
	private Point3d _targetPointOffset;
	
	private double _colorOsc;
	
	private int _fadeColor;
	
	private double _touchYOffset;
	
	private Vector3D _navTargetPoint;
	
	/**
	 * Ghosts older than the newest MAX_GHOST_COUNT get overLimit true in step.
	 */
	int MAX_GHOST_COUNT; //9, or 5 on smaller devices
	
	final private boolean DO_TRACE_SHAPE = false;
	private Shape _traceShape;
	
	private TouchHandler _touchHandler;
	
	public GhostManager() {}
	public GhostManager(ThreeDeePoint aPt, Palette pal, int bgColr, DepthContainerStack depthContainerStack, CustomArray<PointSet> depthPenetrationBlockers, double touchYOffset) {
		// Runs init only for this exact class, so a subclass must call initializeGhostManager
		// itself.
		if (getClass() == GhostManager.class) {
			initializeGhostManager(aPt, pal, bgColr, depthContainerStack, depthPenetrationBlockers, touchYOffset);
		}
	}
	protected void initializeGhostManager(ThreeDeePoint aPt, Palette pal, int bgColr, DepthContainerStack depthContainerStack, CustomArray<PointSet> depthPenetrationBlockers, double touchYOffset) {
		MAX_GHOST_COUNT = 9;
		if (Globals.iPadEquivalent <= 3) { MAX_GHOST_COUNT = 5; }
		_anchorPoint = aPt;
		
		_depthContainerStack = depthContainerStack;
		_depthPenetrationBlockers = depthPenetrationBlockers;
		
		
		_activeGhosts = new CustomArray<GardenGhost>();
		
		_fadeColor = bgColr;
		
		_touchYOffset = touchYOffset;
		
		// The ghosts' target sits at this offset from the anchor point, recomputed each step.
		_targetPointOffset = Point3d.match(_targetPointOffset, Point3d.getTempPoint(-100, 0, 500));
		
		_navTargetPoint = new Vector3D();
		
		// Cycle ends on cycle.a again so the blend wraps from cycle.c back to cycle.a without a
		// jump when the progress rolls over.
		_colorCycle = new IntArray(pal.getColor("cycle.a"), pal.getColor("cycle.b"), pal.getColor("cycle.c"), pal.getColor("cycle.a"));
		_colorOsc = 0;
		
		_touchHandler = new TouchHandler(_depthContainerStack.getBottomContainer(), TouchInterface.makeGlobalYes(false));
		_touchHandler.setReserve(false);
		
		_touchHandler.setActive(true);
		
		_ghostBin = new CustomArray<GardenGhost>();
		// Fills the pool with 12 ghosts up front; addGhost only allocates once these are used up.
		for (int n = 0; n < 12; n++) {
			_ghostBin.push(new GardenGhost(_fadeColor, _touchYOffset));
		}
	}
	
	public void addGhost(Point3d pos3d, ThreeDeeTransform totalTrans, BezierPath initPath, BezierPath initPetalShape, CGPoint screenVel, int petalColrLight, int petalColrDark) {
		GardenGhost ghost;
		if (_ghostBin.getLength() > 0) {
			ghost = _ghostBin.pop();
		} else {
			ghost = new GardenGhost(_fadeColor, _touchYOffset);
		}
		_activeGhosts.push(ghost);
		// The shared _navTargetPoint is passed by reference, so later updates in step reach every
		// ghost without re-init.
		ghost.initState(_anchorPoint, pos3d, totalTrans, initPath, initPetalShape, petalColrLight, petalColrDark, screenVel, _navTargetPoint);
		_depthContainerStack.getTopContainer().addPart(ghost.getForm());
		ghostReleased = true;
	}
	
	public void step() {
		// Target follows the anchor's current projected position plus the fixed offset.
		_navTargetPoint.x = _anchorPoint.px + _targetPointOffset.x;
		_navTargetPoint.y = _anchorPoint.py + _targetPointOffset.y;
		_navTargetPoint.z = _anchorPoint.pz + _targetPointOffset.z;
		
		int numGhosts = _activeGhosts.getLength();
		
		CustomArray<TouchTracker> currTouches = _touchHandler.getAllTrackers();
		
		// Walks backward so splicing a finished ghost does not shift ghosts not yet visited.
		// Newest ghosts are last, so (numGhosts-1)-n counts age from newest: with 11 ghosts and a
		// max of 9, only n=1 and n=0 (the two oldest) are over the limit.
		for (int n = numGhosts - 1; n >= 0; n--) {
			GardenGhost ghost = _activeGhosts.get(n);
			boolean overLimit = ((numGhosts - 1) - n) >= MAX_GHOST_COUNT;
			ghost.updateTouches(currTouches);
			// Every ghost gets the same color this frame; _colorOsc rises 0.01 per step, so one
			// full cycle takes 100 steps.
			double colrProg = _colorOsc % 1;
			int ghostColr = ColorTools.blendSpectrum(_colorCycle, colrProg);
			ghost.step(overLimit, ghostColr);
			
			GhostForm form = ghost.getForm();
			
			if (ghost.isLeaving() && ghost.isGone()) {
				// A finished ghost is recycled only once its form sits in container 0; otherwise
				// it stays active and is checked again next step.
				if (_depthContainerStack.getContainer(0).contains(form)) {
					
					form.getParent().removeChild(form);
					_activeGhosts.splice(n, 1);
					_ghostBin.push(ghost);
				}
			}
		}
		// Level grows with the ghost count, numGhosts/10 passed through Globals.zeroToOne.
		if (numGhosts > 0) { Globals.rollingSound("ghosts.motion", Globals.zeroToOne(numGhosts / 10.0)); }
		_colorOsc += 0.01;
	}
	
	/**
	 * True when the ghost's center lies outside the blocker shape, meaning it may pass to that
	 * level.
	 */
	private boolean allowPenetration(CGPoint centerCoords, PointSet blocker) {
		return !blocker.pointIsWithin(centerCoords);
	}
	
	
	public void updateRender() {
		int ghostCount = _activeGhosts.getLength();
		for (int i = 0; i < ghostCount; i++) {
			GardenGhost ghost = _activeGhosts.get(i);
			ghost.updateRender();
			setDepthForGhost(ghost);
		}
		// Applies the container order after the ghosts may have changed containers.
		_depthContainerStack.updateDepths();
	}
	
	/**
	 * Depth below 1 moves the form toward container 0, above 1 toward the top. Scanning from the
	 * current level, it stops at the first level whose blocker contains the ghost's center, or at
	 * the end of the stack. Going down, level n's own blocker is tested; going up, the blocker of
	 * level n+1 is tested. Example: a form at level 2 of 4 with depth 0.5, whose center is inside
	 * blocker 1 only, moves to level 1.
	 */
	private void setDepthForGhost(GardenGhost ghost) {
		GhostForm form = ghost.getForm();
		double depth = form.getDepth();
		int currIndex = _depthContainerStack.getIndexOfParent(form);
		int numLevels = _depthContainerStack.numContainers();
		if (depth < 1 && currIndex > 0) {
			CGPoint cCoords = ghost.getAbsCenterCoords();
			for (int n = currIndex; n >= 0; n--) {
				if (n == 0 || !allowPenetration(cCoords, _depthPenetrationBlockers.get(n))) {
					if (n != currIndex) {
						_depthContainerStack.getContainer(currIndex).removePart(form);
						_depthContainerStack.getContainer(n).addPart(form);
					}
					return;
				}
			}
		} else if (depth > 1 && currIndex < numLevels - 1) {
			CGPoint cCoords = ghost.getAbsCenterCoords();
			for (int n = currIndex; n < numLevels; n++) {
				if (n == numLevels - 1 || !allowPenetration(cCoords, _depthPenetrationBlockers.get(n + 1))) {
					if (n != currIndex) {
						_depthContainerStack.getContainer(currIndex).removePart(form);
						_depthContainerStack.getContainer(n).addPart(form);
					}
					return;
				}
			}
		}
	}
	
}
