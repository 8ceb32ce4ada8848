/*
 * Builds the letter-derived outlines the egg scene uses and tests points against them. Each skin
 * is a new closed BezierPath made from chosen source points of the letter group's "main" path, or
 * from "main" and "top" together. The capture and eat skins are copies with some points reshaped.
 * The collision skin pushes the original points in order and rebuilds only once at the end.
 * isPointWithin checks a position against any of these skins through a sampled polygon, and
 * traceSkin draws a skin and an egg marker for visual checks.
 */
package com.melneria.metamorphabet.mirror.Letters.E;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.DisplayLetter;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.DisplayLetterSection;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;

public class util_E
{
	public static CustomArray<ThreeDeePoint> getEmitterCornerPoints(DisplayLetter letter, IntArray flapCornerIndices)
	{
		DisplayLetterSection letterSection = letter.getSection("main");

		// Needs at least two indices. It orders the corners as front and back of the first index,
		// then back and front of the second, so the four points form a loop around the opening.
		return new CustomArray<ThreeDeePoint>(new ThreeDeePoint[]{letterSection.getFrontPointBySourceIndex(flapCornerIndices.get(0)), letterSection.getBackPointBySourceIndex(flapCornerIndices.get(0)), letterSection.getBackPointBySourceIndex(flapCornerIndices.get(1)), letterSection.getFrontPointBySourceIndex(flapCornerIndices.get(1))});
	}

	public static BezierPath getCaptureZoneSkin(BezierGroup currLetterGroup, double prog)
	{
		BezierPath currLetterShape = currLetterGroup.getPath("main");
		CustomArray<BezierPathPoint> srcPts = currLetterShape.getSourcePoints();
		// Keeps source points 0, 1 and 4–8; in the copy, slots 1 and 2 hold source points 1 and 4.
		IntArray newPtIndices = new IntArray(0, 1, 4, 5, 6, 7, 8);
		CustomArray<BezierPathPoint> newPts = new CustomArray<BezierPathPoint>();

		BezierPathPoint newPt;
		int indx;
		int newPtCount = newPtIndices.getLength();
		for (int i = 0; i < newPtCount; i ++) {
			indx = newPtIndices.get(i);
			newPt = srcPts.get(indx).cloneThis();
			newPts.push(newPt);
		}
		double progFrac = 1 - prog;
		BezierPathPoint topMouthPt = newPts.get(1);
		topMouthPt.setHandleAngles(topMouthPt.getHandleAngle(0), 0);
		// The mouth's handles shrink as progress rises: length 100·(1 − prog), so 75 at prog 0.25
		// and 0 at prog 1.
		topMouthPt.setHandleLength(1, 100 * progFrac);

		BezierPathPoint btmMouthPt = newPts.get(2);
		btmMouthPt.setHandleAngles(0, btmMouthPt.getHandleAngle(1));
		btmMouthPt.setHandleLength(0, 100 * progFrac);

		return new BezierPath(newPts, true);
	}
	
	public static BezierPath getEatZoneSkin(BezierGroup currLetterGroup)
	{
		BezierPath currLetterShape = currLetterGroup.getPath("main");
		CustomArray<BezierPathPoint> srcPts = currLetterShape.getSourcePoints();
		IntArray newPtIndices = new IntArray(1, 2, 3, 4);
		CustomArray<BezierPathPoint> newPts = new CustomArray<BezierPathPoint>();

		BezierPathPoint newPt;
		int indx;
		int newPtCount = newPtIndices.getLength();
		for (int i = 0; i < newPtCount; i ++) {
			indx = newPtIndices.get(i);
			newPt = srcPts.get(indx).cloneThis();
			newPts.push(newPt);
		}

		// Edits are made on the clones, so the letter's own path is left unchanged; the first
		// point moves 75 left and the last is re-angled and raised by 20.
		newPts.get(0).x -= 75;
		newPts.get(3).setBezierAngle(Math.PI);
		newPts.get(3).setHandleLength(1, 90);
		newPts.get(3).y -= 20;

		return new BezierPath(newPts, true);
	}

	public static BezierPath getOuterCollisionSkin(BezierGroup currLetterGroup)
	{
		BezierPath mainPath = currLetterGroup.getPath("main");
		BezierPath topPath = currLetterGroup.getPath("top");
		BezierPath newPath = new BezierPath(null, true);

		// Rebuilding is held off while the ten points are added, then done once.
		newPath.suspendRebuild();
		pushNewPoint(mainPath, newPath, 0);
		
		pushNewPoint(mainPath, newPath, 1);
		pushNewPoint(mainPath, newPath, 2);
		pushNewPoint(mainPath, newPath, 3);
		pushNewPoint(mainPath, newPath, 4);
		pushNewPoint(mainPath, newPath, 5);
		pushNewPoint(mainPath, newPath, 6);
		
		pushNewPoint(topPath, newPath, 1);
		pushNewPoint(topPath, newPath, 2);
		pushNewPoint(topPath, newPath, 3);
		
		newPath.rebuild();
		return newPath;
	}
	private static void pushNewPoint(BezierPath srcPath, BezierPath destPath, int srcIndex)
	{
		destPath.pushPoint(srcPath.getPoint(srcIndex));
	}

	public static boolean isPointWithin(CGPoint pos, BezierPath zone)
	{
		// approximate the zone by a polygon sampled along the path
		int numPts = 20;
		CGPoint[] ptArr = new CGPoint[numPts];
		for (int n = 0; n < numPts; n ++) {
			ptArr[n] = zone.getPointAtFrac((double)n / (double)numPts);
		}
		return Globals.pnpoly(numPts, ptArr, pos.x, pos.y);
	}
	public static void traceSkin(Graphics g, BezierPath zoneSkin, CGPoint eggPos)
	{
		g.clear();
		g.lineStyle(1, 0xffff);
		zoneSkin.simpleDraw(g);
		g.drawCircle(eggPos.x, eggPos.y, 5);
		// Rebuilds the skin after it has been drawn.
		zoneSkin.rebuild();
	}
}
