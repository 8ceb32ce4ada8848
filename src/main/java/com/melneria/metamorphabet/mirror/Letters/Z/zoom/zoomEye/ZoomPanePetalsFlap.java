/*
 * Draws a ring of twelve triangular flaps around a disc, each over a translucent shadow triangle,
 * turned about the Y axis by a spin set from outside. The three point rings are fixed at
 * construction. customRender rotates and projects them on each call and draws nothing while the
 * anchor's depth is not positive.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zoom.zoomEye;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.ThreeDeePointSet;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeElement;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class ZoomPanePetalsFlap extends ThreeDeeElement
{
	ThreeDeePointSet _tipPoints;
	ThreeDeePointSet _edgePoints;
	private ThreeDeePointSet _shadowTipPoints;

	private int _fillColor;

	private double _spin;

	private final int NUM_PETALS = 12;

	
	public ZoomPanePetalsFlap() {
	}

	public ZoomPanePetalsFlap(ThreeDeePoint aPt,double discRad,int fillColr) {
		if (getClass() == ZoomPanePetalsFlap.class) {
			initializeZoomPanePetalsFlap(aPt,discRad,fillColr);
		}
	}

	protected void initializeZoomPanePetalsFlap(ThreeDeePoint aPt,double discRad,int fillColr) {
		super.initializeThreeDeeElement(aPt);

		_fillColor = fillColr;

		// offset is π/12, turning the tip rings so tips do not line up with edge points.
		double offset = 0.25*Math.PI / 3;
		
		// Edge points sit 5 units inside discRad and tips 250 beyond it.
		double tipRad = discRad + 250;
		
		_edgePoints = ThreeDeePointSet.makeWithPointArc(anchorPoint,discRad-5,0,2*Math.PI,NUM_PETALS,Globals.axisX(1),Globals.axisZ(1),true,true,false);
		_tipPoints = ThreeDeePointSet.makeWithPointArc(anchorPoint,tipRad,offset,offset+2*Math.PI,NUM_PETALS,Globals.axisX(1),Globals.axisZ(1),true,true,false);
		// Shadow tips reach 2.5% farther out and are moved to y 250, offsetting each shadow from
		// its flap tip.
		_shadowTipPoints = ThreeDeePointSet.makeWithPointArc(anchorPoint,1.025*tipRad,offset,offset+2*Math.PI,NUM_PETALS,Globals.axisX(1),Globals.axisZ(1),true,true,false);
		_shadowTipPoints.setY(250);

		_spin = 0;
	}

	public void customRender(ThreeDeeTransform trans) {
		Globals.tempThreeDeeTransform.matchTransform(trans);
		// Spin is inserted into the shared temp transform, so trans itself is not rotated.
		Globals.tempThreeDeeTransform.insertRotation(Globals.roteY(_spin));

		Graphics g = graphics;
		g.clear();

		
		if (anchorPoint.depth > 0) {
			_edgePoints.customLocate(Globals.tempThreeDeeTransform);
			_tipPoints.customLocate(Globals.tempThreeDeeTransform);
			_shadowTipPoints.customLocate(Globals.tempThreeDeeTransform);

			double depth = anchorPoint.depth;

			for (int n = 0; n < NUM_PETALS; n++) {
				ThreeDeePoint ptA = _edgePoints.get(n);
				ThreeDeePoint ptB = _tipPoints.get(n);
				// The modulo joins the last flap back to the first edge point.
				ThreeDeePoint ptC = _edgePoints.get((n+1)%NUM_PETALS);
				ThreeDeePoint ptD = _shadowTipPoints.get(n);
	
				// The shadow, black at 25% alpha, is drawn first so the flap covers the part they
				// share.
				g.beginFill(0,0.25);
				g.moveTo(ptA.vx, ptA.vy);
				g.lineTo(ptD.vx, ptD.vy);
				g.lineTo(ptC.vx, ptC.vy);
	
				g.beginFill(_fillColor);
				g.moveTo(ptA.vx, ptA.vy);
				g.lineTo(ptB.vx, ptB.vy);
				g.lineTo(ptC.vx, ptC.vy);
			}
		}
	}

	public void setSpin(double spin) {
		_spin = spin;
	}

}
