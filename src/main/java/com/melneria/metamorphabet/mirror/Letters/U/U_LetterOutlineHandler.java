/*
 * Keeps a point-sampled outline of the U letter for the motion code. A Y-flipped copy of the
 * letter's Bézier path, with five points removed, becomes a weighted base point set. A working
 * copy is reset from that base and rotated on each updateToRotation call. Queries for the lowest
 * point, the bounds and distances read the rotated working set, while getBaseDist and
 * getTotalLength read the unrotated base. Indices for the bottom and the two upper corners come
 * from labelled segments of the path.
 */
package com.melneria.metamorphabet.mirror.Letters.U;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class U_LetterOutlineHandler 
{
	public int upperLeftIndx,upperRightIndx;
	private PointSet _pointSetBase,_pointSetWork;
	private int basePtIndex;

	public U_LetterOutlineHandler ()
	{
	}


	public U_LetterOutlineHandler (BezierPath bezierForm)
	{
		if (getClass () == U_LetterOutlineHandler.class) {
			initializeU_LetterOutlineHandler (bezierForm);
		}
	}

	protected void initializeU_LetterOutlineHandler (BezierPath bezierForm)
	{
		BezierPath localBezForm = copyBezForm (bezierForm);
		_pointSetBase = PointSet.makeFromWeightedBezierPath (localBezForm);
		_pointSetWork = _pointSetBase.copy ();
		basePtIndex = bezierForm.getPointIndexForSegIndex (bezierForm.getSourceIndexForLabel ("bottom"));
		upperRightIndx = bezierForm.getPointIndexForSegIndex (bezierForm.getSourceIndexForLabel ("upperRight"));
		upperLeftIndx = bezierForm.getPointIndexForSegIndex (bezierForm.getSourceIndexForLabel ("upperLeft"));
	}

	public double getBaseDist ()
	{
		return PointSet.getDistBetweenIndices(_pointSetBase, upperRightIndx, basePtIndex);
	}

	public double getTotalLength ()
	{
		return PointSet.getTotalLength (_pointSetBase);
	}

	private BezierPath copyBezForm(BezierPath bezForm)
	{
		BezierPath localBezForm = bezForm.cloneThis ();
		// Rebuilding is held off while the path is edited and done once at the end.
		localBezForm.suspendRebuild ();
		localBezForm.scalePointsY (-1);
		localBezForm.initialVertexFrac = 0;
		// Points are removed from index 9 down to 5, so each removal leaves the lower indices
		// still to be removed where they were.
		localBezForm.removePoint (9);
		localBezForm.removePoint (8);
		
		localBezForm.removePoint (7);
		localBezForm.removePoint (6);
		localBezForm.removePoint (5);
		
		localBezForm.rebuild ();
		return localBezForm;
	}

	public void onLetterFormUpdate(BezierPath bezPath)
	{
		BezierPath localBezForm = copyBezForm(bezPath);
		// Only the base set is replaced, and the corner indices are kept. The working set takes on
		// the new shape at the next updateToRotation.
		_pointSetBase = PointSet.makeFromWeightedBezierPath (localBezForm);
	}

	public void updateToRotation (double ang)
	{
		// Copying the base first makes each rotation absolute rather than added to the previous
		// one.
		_pointSetWork.match (_pointSetBase);
		_pointSetWork.rotate(ang);
	}

	public CGPoint getLowestPoint()
	{
		// The lowest point is the one with the minimum y in the rotated working set.
		int lowestIndx = PointSet.getMinYIndex (_pointSetWork);
		return _pointSetWork.getPoint (lowestIndx);
	}

	public CGPoint getPointAtIndex (int indx)
	{
		return _pointSetWork.getPoint (indx);
	}

	public int getLowestPointIndex ()
	{
		return PointSet.getMinYIndex (_pointSetWork);
	}

	public double getDistBetweenIndices (int iA, int iB)
	{
		return PointSet.getDistBetweenIndices (_pointSetWork, iA, iB);
	}

	public Bounds getBounds ()
	{
		return _pointSetWork.determineBounds ();
	}
}
