/*
 * Draws one duck leg as a filled foot shape plus a line from the foot through a computed knee to
 * the hip. side mirrors the foot shape and sets the sign of the hip's y. Each frame, setFootAndHip
 * places the foot and the hip height first. render then rotates by facing, solves the knee with
 * LimbUtil, tilts the foot by airborne progress and redraws both the foot and the leg line.
 */
package com.melneria.metamorphabet.mirror.Letters.Q.ducks;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDrawUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeUtil;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.creature.LimbUtil;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class DuckLeg
	extends DepthContainer
{
	ThreeDeeShape foot;
	public ThreeDeePoint hip;
	ThreeDeePoint kneePoint;
	private double footLineWeight, legLineWeight;
	private double segLength;
	private ThreeDeeTransform footTrans;

	public DuckLeg()
	{}
	public DuckLeg(ThreeDeePoint aPoint, int side, double scl)
	{
		if (getClass() == DuckLeg.class)
		{
			initializeDuckLeg(aPoint, side, scl);
		}
	}
	protected void initializeDuckLeg(ThreeDeePoint aPoint, int side, double scl)
	{

		super.initializeDepthContainer();


		hip = new ThreeDeePoint(aPoint);
		footLineWeight = 3 * scl;
		legLineWeight = 3 * scl;
		segLength = 11 * scl;
		// With side 1 and scl 1 the hip sits at x -5, y 10; side -1 puts it at y -10.
		hip.y = side * 10 * scl;
		hip.x = -5 * scl;
		BezierPath footForm = DataManager.getWeightedBezierPath("Q_duckFoot");


		footForm.scalePointsY(side);
		// The foot path data is scaled to one eighth of scl.
		footForm.scalePoints(0.125 * scl);

		CustomArray<ThreeDeePoint> footPoints = ThreeDeeUtil.getShapePointsFromWeightedBezierPath(
				aPoint,
				footForm,
				Globals.axisX(1),
				Globals.axisY(1)
			);
		kneePoint = new ThreeDeePoint(aPoint);

		foot = new ThreeDeeShape(aPoint, footPoints);
		foot.setFirstVertexRenderFrac(footForm.initialVertexFrac);
		addFgClip(foot);
		footTrans = new ThreeDeeTransform();


	}

	public void setFootAndHip(Point3d footCoords, double hipZ)
	{
		hip.z = hipZ;
		// The foot is lifted by half its stroke width, which is 1.5 at scl 1.
		foot.setCoords(footCoords.x, footCoords.y, footCoords.z + footLineWeight / 2);
	}

	public void render(ThreeDeeTransform viewTrans, double facing, double airProg)
	{
		// footTrans is copied from the view on every call. The hip, foot and knee are all located
		// with the facing rotation, before the tilt is inserted, so the tilt affects only the
		// foot's arrange.
		footTrans.matchTransform(viewTrans);
		footTrans.insertRotation(Globals.roteZ(facing));

		hip.customLocate(footTrans);
		foot.customLocate(footTrans);

		// Both leg segments are segLength long, 11 * scl.
		Point3d kneeCoords = LimbUtil.getKneeCoords3D(hip.toPoint3d(), foot.anchorPoint.toPoint3d(), segLength, -1);

		kneePoint.setCoords(kneeCoords.x, kneeCoords.y, kneeCoords.z);
		kneePoint.customLocate(footTrans);

		// tilt the foot while airborne
		footTrans.insertRotation(Globals.roteY(Curves.scurve(airProg * 2) * Math.PI / 4));
		foot.arrange(footTrans);

		foot.graphics.clear();
		// The foot's stroke width scales with its anchor depth, while the leg line below keeps a
		// fixed width.
		foot.graphics.lineStyle(footLineWeight * foot.anchorPoint.depth, 0xFFFFFF);
		foot.graphics.beginFill(0xFFFFFF);
		ThreeDeeDrawUtil.renderCircuit(foot.graphics, foot.points);

		graphics.clear();
		graphics.lineStyle(legLineWeight, 0xFFFFFF);
		// The leg is a polyline from the foot through the knee to the hip, in view coordinates.
		graphics.moveTo(foot.anchorPoint.vx, foot.anchorPoint.vy);
		graphics.lineTo(kneePoint.vx, kneePoint.vy);
		graphics.lineTo(hip.vx, hip.vy);
	}
}
