/*
 * Keeps one tooth's two-point bezier spine fitted between a point on the mouth outline and its
 * draggable tip node, and passes it to a ToothRender. update should run before render each frame.
 * It rebuilds the spine and steps a counter toward 1 while the tip is dragged and toward 0
 * otherwise, also growing the tip node's radius. render reads the spine and that counter to scale
 * the tip width and to decide whether the root is drawn.
 */
package com.melneria.metamorphabet.mirror.Letters.M.mouth;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.Node;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.counters.BounceCounter;

public class ToothData {
	
	public Node anchorNode, baseNode, tipNode;
	public BezierPath spine;
	public ToothRender toothRender;
	public double frac;
	public int index;
	
	BounceCounter _touchCounter;
	double _tipNodeRad;
	
	private static final double _touchSclMax = 1.15;
	
	public ToothData() { }
	public ToothData(int indx, Node anchorNodeRef, Node basePointRef, Node tipPointRef, double fracVal, BezierPath toothSpineVal, ToothRender toothRenderVal, double tipNodeRad) {
		if (getClass() == ToothData.class) {
			initializeToothData(indx, anchorNodeRef, basePointRef, tipPointRef, fracVal, toothSpineVal, toothRenderVal, tipNodeRad);
		}
	}
	
	protected void initializeToothData(int indx, Node anchorNodeRef, Node basePointRef, Node tipPointRef, double fracVal, BezierPath toothSpineVal, ToothRender toothRenderVal, double tipNodeRad) {
		index = indx;
		anchorNode = anchorNodeRef;
		baseNode = basePointRef;
		tipNode = tipPointRef;
		frac = fracVal;
		spine = toothSpineVal;
		toothRender = toothRenderVal;
		
		_touchCounter = new BounceCounter(0.25, 0.7);
		_tipNodeRad = tipNodeRad;
	}
	
	public void update(BezierPath mouthOutline, double tipInset) {
		
		BezierPathPoint baseBezPoint = spine.getPoint(0);
		BezierPathPoint tipBezPoint = spine.getPoint(1);
		
		// The result lands in the shared Globals.tempPointAnglePair, and mouthCoord only aliases
		// it, so its values must be read before anything else writes that pair.
		mouthOutline.configPointAndAngleAtFrac(frac, Globals.tempPointAnglePair);
		PointAnglePair mouthCoord = Globals.tempPointAnglePair;
		
		double baseAng = mouthCoord.ang - Math.PI/2;
		// The base sits 75 units from the outline point in the direction opposite to baseAng,
		// while the tip node is shifted along baseAng by tipInset.
		double toothInset = -75;
		double baseX = mouthCoord.pt.x + Math.cos(baseAng) * toothInset;
		double baseY = mouthCoord.pt.y + Math.sin(baseAng) * toothInset;
		
		
		double tipX = tipNode.x + Math.cos(baseAng) * tipInset;
		double tipY = tipNode.y + Math.sin(baseAng) * tipInset;
		
		
		double dx = tipX - baseX;
		double dy = tipY - baseY;
		double ang = Math.atan2(dy, dx);
		double dist = Globals.pyt(dx, dy);
		
		tipBezPoint.x = tipX;
		tipBezPoint.y = tipY;
		// The handles split the bend between them. With dist 120 the base handle is 80 long and
		// the tip handle 10. An angle difference of 0.2 turns the base handle 0.1 and the tip
		// handle 0.3 away from baseAng.
		tipBezPoint.setBezierLength(1.0 * dist / 12);
		tipBezPoint.setBezierAngle(baseAng + 1.5 * Globals.getAngleDiff(ang, baseAng));
		
		baseBezPoint.x = baseX;
		baseBezPoint.y = baseY;
		baseBezPoint.setBezierLength((2.0 * dist) / 3);
		baseBezPoint.setBezierAngle(baseAng + 0.5 * Globals.getAngleDiff(ang, baseAng));
		
		spine.rebuild();
		
		// grow the tip node while it is being dragged
		_touchCounter.stepToTarget(tipNode.isDragging ? 1 : 0);
		tipNode.r = _tipNodeRad * (1 + (_touchSclMax-1) * _touchCounter.getProg());
	}
	
	public void render(double toothBaseWidth) {
		double touchFrac = _touchCounter.getProg();
		// Uses the same scale as the tip node in update: 1 at rest and 1.15 when the counter
		// reaches 1. The root is drawn only once progress passes 0.9.
		double touchScl = 1 - touchFrac + _touchSclMax * touchFrac;
		
		
		toothRender.render(spine, toothBaseWidth, touchScl, touchFrac > 0.9);
	}
	
	public void setPaletteAndSpeckSide(int toothColor, int speckColr, int speckSide) {
		toothRender.setPaletteAndSpeckSide(toothColor, speckColr, speckSide);
	}
	
}
