/*
 * Builds a row of domes spaced along the x axis of a shared anchor and, on each render, draws link
 * shapes between each neighbouring pair of domes. addDome moves each dome's base into this part as
 * a direct child and puts the dome body into the background clip. customRender first locates and
 * renders every dome, then clears both link shapes and calls linkDomes for pairs (0,1), (1,2) and
 * so on. Each link has a base part, drawn into baseLinkShape from tangents of the flat base
 * circles, and a dome part, drawn into domeLinkShape from the projected screen circles. The four
 * points in baseTanPts3d are shared and overwritten by every linkDomes call.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDome;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeMaths;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.point2d.PointPair;

public class ThreeDeeDomeChain extends ThreeDeePart {

	Shape baseLinkShape;
	Shape domeLinkShape;
	/**
	 * Scratch points reused by linkDomes: index 0 is the tangent point on dome A, 1 the one on
	 * dome B, and 2 and 3 are B's and A's points mirrored across y = 0.
	 */
	CustomArray<ThreeDeePoint> baseTanPts3d;
	
	CustomArray<ThreeDeeDome> _domes;
	
	public ThreeDeeDomeChain() {}
	public ThreeDeeDomeChain(ThreeDeePoint aPt) {
		// Init runs only when exactly this class is constructed, so a subclass can call
		// initializeThreeDeeDomeChain itself without it running twice.
		if (getClass() == ThreeDeeDomeChain.class) {
			initializeThreeDeeDomeChain(aPt);
		}
	}
	protected void initializeThreeDeeDomeChain(ThreeDeePoint aPt) {
		super.initializeThreeDeePart(aPt);
		_domes = new CustomArray<ThreeDeeDome>();
		// The dome links go behind the dome bodies in the background clip, and the base links go
		// in the foreground clip.
		domeLinkShape = new Shape();  addBgClip(domeLinkShape);
		baseLinkShape = new Shape();  addFgClip(baseLinkShape);
		baseTanPts3d = new CustomArray<ThreeDeePoint>(new ThreeDeePoint[]{new ThreeDeePoint(anchorPoint), new ThreeDeePoint(anchorPoint), new ThreeDeePoint(anchorPoint), new ThreeDeePoint(anchorPoint)});
	}
	
	public void addDome(double xPos, double rad) { addDome(xPos, rad, 1); }
	public void addDome(double xPos, double rad, int axisDir) {
		// The dome's base is detached from the dome and added to this chain as its own part, while
		// the dome body goes to the background clip; updateDepths is re-run after each addition.
		ThreeDeeDome newDome = new ThreeDeeDome(anchorPoint, rad, Globals.axisZ(axisDir));
		newDome.setAX(xPos);
		newDome.removePart(newDome.base);  addBgClip(newDome);
		addPart(newDome.base);
		_domes.push(newDome);
		newDome.setColors(0xAAAAAA, 0xFFFFFF);
		updateDepths();
	}
	private void linkDomes(Graphics gBase, Graphics gDome, ThreeDeeDome domeA, ThreeDeeDome domeB, ThreeDeeTransform trans) {
		// Base circles are treated as 2D circles centred at (x, 0) in the chain's local plane, so
		// their tangent pair can be mirrored across y = 0 to close the shape.
		PointPair baseTanPts = ThreeDeeMaths.getTangentCircleToCircle(Point2d.getTempPoint(domeA.getAX(), 0), domeA.getRadius(), Point2d.getTempPoint(domeB.getAX(), 0), domeB.getRadius(), 1);
		
		baseTanPts3d.get(0).setCoords(baseTanPts.pointA.x, baseTanPts.pointA.y, 0);
		baseTanPts3d.get(1).setCoords(baseTanPts.pointB.x, baseTanPts.pointB.y, 0);
		baseTanPts3d.get(2).setCoords(baseTanPts.pointB.x, -baseTanPts.pointB.y, 0);
		baseTanPts3d.get(3).setCoords(baseTanPts.pointA.x, -baseTanPts.pointA.y, 0);
		int ll = baseTanPts3d.getLength();
		for (int n = 0; n < ll; n++) {
			ThreeDeePoint coord = baseTanPts3d.get(n);
			coord.customLocate(trans);
		}
		// The fill colour follows which side of dome A faces the view.
		int colr = (domeA.sideCheck() == 1) ? 0xAAAAAA : 0xFFFFFF;
		gBase.beginFill(colr);
		gBase.moveTo(baseTanPts3d.get(2).vx, baseTanPts3d.get(2).vy);
		gBase.lineTo(baseTanPts3d.get(0).vx, baseTanPts3d.get(0).vy);
		gBase.lineTo(baseTanPts3d.get(1).vx, baseTanPts3d.get(1).vy);
		gBase.lineTo(baseTanPts3d.get(2).vx, baseTanPts3d.get(2).vy);
		gBase.beginFill(colr);
		gBase.moveTo(baseTanPts3d.get(3).vx, baseTanPts3d.get(3).vy);
		gBase.lineTo(baseTanPts3d.get(2).vx, baseTanPts3d.get(2).vy);
		gBase.lineTo(baseTanPts3d.get(0).vx, baseTanPts3d.get(0).vy);
		gBase.lineTo(baseTanPts3d.get(3).vx, baseTanPts3d.get(3).vy);
		
		CGPoint domePtA = domeA.anchorPoint.vPoint();  CGPoint domePtB = domeB.anchorPoint.vPoint();
		// The on-screen radius is the 3D radius scaled by the projected depth of the dome's
		// anchor.
		double vizRadA = domeA.getRadius() * domeA.anchorPoint.depth;  double vizRadB = domeB.getRadius() * domeB.anchorPoint.depth;
		double distBtw = Globals.pyt(domePtA.x - domePtB.x, domePtA.y - domePtB.y);
		
		// one dome lies inside the other on screen: no link needed
		if (distBtw < (vizRadA - vizRadB)) { return; } 
		if (distBtw < (vizRadB - vizRadA)) { return; } 
		
		PointPair domeTanPts = ThreeDeeMaths.getTangentCircleToCircle(domePtA, vizRadA, domePtB, vizRadB, 1);
		// If a tangent point lands inside the other screen circle, no link is drawn.
		if (Globals.pyt(domeTanPts.pointA.x - domePtB.x, domeTanPts.pointA.y - domePtB.y) < vizRadB) { return; }
		if (Globals.pyt(domeTanPts.pointB.x - domePtA.x, domeTanPts.pointB.y - domePtA.y) < vizRadA) { return; }
		
		// The tangent direction is compared with the base's rotation, and a cosine below zero
		// means they are more than a quarter turn apart.
		double domeTanAng = Math.atan2(domeTanPts.pointA.y - domePtA.y, domeTanPts.pointA.x - domePtA.x);
		double domeFacingAng = domeA.base.rote;
		double btwAng = Globals.getAngleDiff(domeTanAng, domeFacingAng);			
		
		// tangent on the far side: try the opposite tangent instead
		if (Math.cos(btwAng) < 0) { 
			domeTanPts = ThreeDeeMaths.getTangentCircleToCircle(domePtA, vizRadA, domePtB, vizRadB, -1);
			domeTanAng = Math.atan2(domeTanPts.pointA.y - domePtA.y, domeTanPts.pointA.x - domePtA.x);
			if (Math.cos(Globals.getAngleDiff(domeTanAng, domeFacingAng)) < 0) { return; }
		}
	
		// The dome link is the quad from tangent A to tangent B, then back through centre B and
		// centre A.
		gDome.beginFill(0xFFFFFF);
		gDome.moveTo(domeTanPts.pointA.x, domeTanPts.pointA.y);
		
		gDome.lineTo(domeTanPts.pointB.x, domeTanPts.pointB.y);
		gDome.lineTo(domePtB.x, domePtB.y);
		gDome.lineTo(domePtA.x, domePtA.y);
		
	}
	
	public void customRender(ThreeDeeTransform trans) {
		// Domes are located before any link is drawn, so linkDomes reads current vPoint and depth
		// values. With n domes there are n - 1 links, and with 0 or 1 dome the link loop does not
		// run.
		int ll = _domes.getLength();
		for (int n = 0; n < ll; n++) { ThreeDeeDome dome = _domes.get(n);  dome.customLocate(trans);  dome.customRender(trans); }
		Graphics gBase = baseLinkShape.graphics;	gBase.clear();
		Graphics gDome = domeLinkShape.graphics;	gDome.clear();
		ll = _domes.getLength();
		for (int n = 0; n < ll - 1; n++) { linkDomes(gBase, gDome, _domes.get(n), _domes.get(n + 1), trans); }
	}
	public ThreeDeeDome getDome(int i) { return _domes.get(i); }
	
}
