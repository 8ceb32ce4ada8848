/*
 * Draws a ring of thirteen round-tipped petals around a disc; the forest pane uses it as
 * foreground and sets its spin each frame. updateRender projects the spun edge, tip and outer
 * rings. For each petal it curves from one edge point to the next, with a control point drawn
 * toward an unspun focal point, then lines out to the outer ring. Nothing is drawn unless the
 * anchor depth is between 0 and 50.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zoom.zoomEye;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ThreeDeePointSet;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeElement;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class ZoomPanePetalsRound extends ThreeDeeElement
{
	ThreeDeePointSet _tipPoints;
	private ThreeDeePointSet _outerPoints;
	
	private ThreeDeePoint _focalPoint;
	
	ThreeDeePointSet _edgePoints;

	private int _fillColor;

	private double _spin;

	private final int NUM_ROUND_PETALS = 13;

	
	public ZoomPanePetalsRound() {
	}

	public ZoomPanePetalsRound(ThreeDeePoint aPt,double discRad,int fillColr) {
		if (getClass() == ZoomPanePetalsRound.class) {
			initializeZoomPanePetalsRound(aPt,discRad,fillColr);
		}
	}

	protected void initializeZoomPanePetalsRound(ThreeDeePoint aPt,double discRad,int fillColr) {
		super.initializeThreeDeeElement(aPt);

		_fillColor = fillColr;
		
		// The focal point lies discRad along the negative second axis from the anchor and is
		// located without spin, so every petal bends toward the same spot.
		_focalPoint = new ThreeDeePoint(anchorPoint,0,-discRad);
		
		// π/13 is half the spacing 2π/13, offsetting tips from edge points.
		double offset = Math.PI / NUM_ROUND_PETALS;
		
		double tipRad = discRad;
		
		_edgePoints = ThreeDeePointSet.makeWithPointArc(anchorPoint,discRad,0,2*Math.PI,NUM_ROUND_PETALS,Globals.axisX(1),Globals.axisZ(1),true,true,false);
		_tipPoints = ThreeDeePointSet.makeWithPointArc(anchorPoint,tipRad,offset,offset+2*Math.PI,NUM_ROUND_PETALS,Globals.axisX(1),Globals.axisZ(1),true,true,false);
		// Tips lie on the disc radius itself; outer points sit 5% beyond it.
		_outerPoints = ThreeDeePointSet.makeWithPointArc(anchorPoint,1.05*tipRad,offset,offset+2*Math.PI,NUM_ROUND_PETALS,Globals.axisX(1),Globals.axisZ(1),true,true,false);


		_spin = 0;
	}

	public void updateRender(ThreeDeeTransform trans) {
		Graphics g = graphics;
		g.clear();
		
		// The upper limit hides the petals once the anchor's depth reaches 50.
		if ((anchorPoint.depth > 0) && (anchorPoint.depth < 50)) {
			_focalPoint.customLocate(trans);
			CGPoint focalPt = _focalPoint.vPoint();

			// The rings are located with trans and the spin rotation.
			Globals.tempThreeDeeTransform.matchTransform(trans);
			Globals.tempThreeDeeTransform.insertRotation(Globals.roteY(_spin));

			_edgePoints.customLocate(Globals.tempThreeDeeTransform);
			_outerPoints.customLocate(Globals.tempThreeDeeTransform);
			_tipPoints.customLocate(Globals.tempThreeDeeTransform);

			for (int n = 0; n < NUM_ROUND_PETALS; n++) {
				ThreeDeePoint ptA = _edgePoints.get(n);
				ThreeDeePoint ptB = _tipPoints.get(n);
				ThreeDeePoint ptC = _edgePoints.get((n+1)%NUM_ROUND_PETALS);
				ThreeDeePoint ptD = _outerPoints.get(n);
				// The curve's control point is the tip's screen point blended with the focal point
				// by 0.15.
				CGPoint tipCoords = Point2d.blend(ptB.vPoint(),focalPt,0.15);

				g.beginFill(_fillColor);
				g.moveTo(ptA.vx, ptA.vy);
				
				g.curveTo(tipCoords.x,tipCoords.y,ptC.vx, ptC.vy,NUM_ROUND_PETALS);
				// The line out to the outer point gives each petal fill a third corner 5% past the
				// rim.
				g.lineTo(ptD.vx, ptD.vy);
			}
		}
	}

	public void setSpin(double spin) {
		_spin = spin;
	}


}
