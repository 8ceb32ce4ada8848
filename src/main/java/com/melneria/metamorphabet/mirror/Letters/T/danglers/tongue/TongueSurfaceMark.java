/*
 * Maps a 2D Bezier outline onto a spine curve in 3D and fills it as a strip of quads.
 * Initialisation samples the outline into 3D points and keeps their starting coordinates. Each
 * updateAndRender call reads each point's starting x as progress along the spine and its starting
 * y as height. It then rebuilds the point's position from the spine and projects it through the
 * transform. Quads pair point j with point numPts - 1 - j, so the outline is read as two sides
 * walked in opposite directions.
 */
package com.melneria.metamorphabet.mirror.Letters.T.danglers.tongue;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDrawUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeUtil;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.Node;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierUtil;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;

public class TongueSurfaceMark	{

	private double _alph;
	int _color;

	private CustomArray<ThreeDeePoint> points;
	
	CustomArray<ThreeDeePoint> subPoints;
	
	public TongueSurfaceMark	()	{
		
	}
	
	public TongueSurfaceMark	(ThreeDeePoint aPt, BezierPath path, int colr, double alph)	{
		if (getClass () == TongueSurfaceMark	.class)	{
			initializeTongueSurfaceMark			(aPt, path, colr, alph);
		}
	}
	protected void initializeTongueSurfaceMark			(ThreeDeePoint aPt, BezierPath path, int colr, double alph)					{
		// Outline points are placed relative to aPt along the X and Y axes, and fuseInitCoords
		// keeps the ix and iy values that updateAndRender reads every frame.
		points = 					ThreeDeeUtil.convertOutlintPointsTo3d		(BezierUtil.getPointsFromWeightedBezierPath (path), aPt, Globals.axisX (1), Globals.axisY (1));
		int initLength = points							.getLength			();
		for (int j = 0; j < initLength; j++)	{	points.get (j).fuseInitCoords				();	}
		subPoints = new CustomArray<ThreeDeePoint> ();
		_color = colr;
		_alph = alph;
	}
	public void updateAndRender		(Graphics graphics, BezierPath bezSpine, ThreeDeeTransform trans, double thickness, double growScl, Node offset)	{
		int pointLength = points							.getLength			();
		for (int j = 0; j < pointLength; j++)	{
			ThreeDeePoint gleamPt = points.get							(j);
			double normProg = 				gleamPt.ix;
			// ix is scaled by growScl: with growScl 0.5, a point at ix 0.8 sits at spine fraction
			// 0.4. Spine x maps to 3D x and spine y, flipped, to 3D z, both relative to offset and
			// scaled.
			PointAnglePair spinePosAng = 	bezSpine.getNormalizedPointAndAngleAtFrac		(normProg * growScl);
			Point3d spineCoords = 			Point3d.getTempPoint							((spinePosAng.pt.x - offset.x) * growScl, 0, -(spinePosAng.pt.y - offset.y) * growScl);
			double spineAng = 				spinePosAng.ang;
			// This offset has length thickness and is perpendicular to the spine direction in the
			// x–z plane, which lifts the point off the spine line; iy, negated and scaled, becomes
			// the 3D y.
			Point3d spineOffset = 			Point3d.getTempPoint				(-thickness * Math.sin (spineAng), 0, -thickness * Math.cos (spineAng));
			gleamPt.setCoords								(spineCoords.x + spineOffset.x, -gleamPt.iy * growScl, spineCoords.z + spineOffset.z);		
			gleamPt.customLocate							(trans);
		}
		int numPts = points.getLength ();
		// With 10 points, j runs 0 to 3, giving quads 0,1,8,9 up to 3,4,5,6. Quads whose visible
		// winding is not 1 are not filled.
		for (int j = 0; j < numPts / 2 - 1; j++)	{
			subPoints.set			(0, points.get (j));
			subPoints.set			(1, points.get (j + 1));
			subPoints.set			(2, points.get (numPts - 2 - j));
			subPoints.set			(3, points.get (numPts - 1 - j));
			if (ThreeDeeUtil.getVizWindingDir (subPoints) == 1)	{
				graphics.beginFill				(_color, _alph);
				ThreeDeeDrawUtil.renderPath		(graphics, subPoints);
			}
		}
	}
}
