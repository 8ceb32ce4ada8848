/*
 * Models one tree branch as a Bezier spine whose ends are pinned to physics nodes, with child
 * branches chained from its tip. Each stepChildren call resets the working spine from the source
 * path, moves it to the parent tip and rotates it by the bend accumulated up the chain. It then
 * recurses, so each child is placed from this branch's fresh tip and total bend. setGrowth spreads
 * one grown distance down the tree, so a child grows only after the distance passes the end of
 * every ancestor.
 */
package com.melneria.metamorphabet.mirror.Letters.T.tree;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.Node;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;

public class BranchModel	{

	private CustomArray<BranchModel> _children;
	private double _totalLength;
	private Node _baseNode;
	private Node _tipNode;
	private String _label;
	private double _initGrowthProg;
	private double _endGrowthProg;
	public double growth;
	private double _defaultTipAngle;
	private CGPoint _tipPos;
	private PointAnglePair _tipPosAng;
	public double initWidth;
	public double endWidth;
	private BezierPath _spineSourcePath;		//this is being normalized
	private BezierPath _spineWorkPath;
	double _baseAngle;
	double _baseSegLength;
	private CGPoint _midPoint;
	double _tipAngle;
	double _tipSegLength;
	private double _localTipVel;
	double _localTip;
	ProgCounter _bulbCounter;
	private String _endPointName;
	
	public BranchModel	()	{
		
	}
	
	public BranchModel	(double initProg, double endProg, BezierPath spinePath, String lbl, double initThickness, double endThickness, Node baseNode, Node tipNode)	{
		if (getClass () == BranchModel	.class)	{
			initializeBranchModel			(initProg, endProg, spinePath, lbl, initThickness, endThickness, baseNode, tipNode);
		}
	}
	protected void initializeBranchModel			(double initProg, double endProg, BezierPath spinePath, String lbl, double initThickness, double endThickness, Node baseNode, Node tipNode)	{
		_initGrowthProg = 							initProg;
		_endGrowthProg = 							endProg;
		_baseNode = 								baseNode;
		_tipNode = 									tipNode;
		
		growth = 									0;
											
		_spineSourcePath = 							spinePath;
		// The clone is taken before normalizing, but every frame matchState resets the work path
		// from the source, so per-frame moves never touch the source.
		_spineWorkPath = 							_spineSourcePath.cloneThis ();
		_spineSourcePath.initNormalize				();
		_totalLength =					 			_spineSourcePath.getTotalDistance ();
		_endPointName = 							_spineSourcePath.getLastPoint ().label;
		initWidth = 								initThickness;
		endWidth = 									endThickness;

		_label = 									lbl;
		_children = 								new CustomArray<BranchModel	> ();
		
		// Point 1 is treated as the tip, and the midpoint lies halfway between the base's outgoing
		// handle and the tip's incoming handle. Base length and angle are measured from the origin
		// to that midpoint.
		BezierPathPoint basePoint = _spineSourcePath.getPoint															(0);
		BezierPathPoint tipPoint = _spineSourcePath.getPoint															(1);
		_defaultTipAngle = 				Math.atan2	(tipPoint.y - basePoint.y, tipPoint.x - basePoint.x);
		CGPoint tipPos = 			_spineSourcePath.getPoint							(1).toPoint ();
		_midPoint = 				Point2d.match		(_midPoint, 
			Point2d.blend																(basePoint.getHandle (1).toPoint (), tipPoint.getHandle (0).toPoint (), 0.5));
		_tipPosAng = 			PointAnglePair.make										();
		_tipAngle = 				Math.atan2			(tipPos.y - _midPoint.y, tipPos.x - _midPoint.x);
		_baseSegLength = 			Globals.pyt			(_midPoint.x, _midPoint.y);
		_baseAngle = 				Math.atan2			(_midPoint.y, _midPoint.x);
		_tipSegLength = 			Globals.pyt			(tipPos.x - _midPoint.x, tipPos.y - _midPoint.y);
		_localTip = 				0;
		_localTipVel =				0;
		_bulbCounter = 				new ProgCounter		(30);
	}

	//TOP LEVEL OPS
	public void addChildBranch			(BranchModel branch)	{
		_children							.push			(branch);
	}
	
	public void taperEnd							(double endWVal)								{			endWidth = endWVal;					}
	
	public void updateRenderSpineAndTipPoint			(CGPoint parentTipPos, double totalTipOffset)	{
		// Rebuild is suspended so the copy, rotate, shift and endpoint edits below lead to a
		// single rebuild at the end.
		_spineWorkPath.suspendRebuild			();
		_spineWorkPath.matchState				(_spineSourcePath);
		_spineWorkPath.rotatePoints				(totalTipOffset);
		_spineWorkPath.shiftPoints				(parentTipPos.x, parentTipPos.y);

		BezierPathPoint basePoint = _spineWorkPath.getFirstPoint ();
		basePoint.x = _baseNode.x;
		basePoint.y = _baseNode.y;
		BezierPathPoint tipPoint = _spineWorkPath.getLastPoint ();
		tipPoint.x = _tipNode.x;
		tipPoint.y = _tipNode.y;
		// _localTip is how far the nodes have turned the base-to-tip line from its rest angle. The
		// tip's incoming handle turns by the same amount so the curve bends with it, and children
		// inherit the turn through stepChildren.
		double currentAngle = 						Math.atan2			(tipPoint.y - basePoint.y, tipPoint.x - basePoint.x);	
		_localTip = 								Globals.getAngleDiff(currentAngle, _defaultTipAngle);
		
		tipPoint.getHandle (0).rotate				(_localTip);
		_spineWorkPath.rebuild					();
		_tipPos = 									Point2d.match		(_tipPos, tipPoint.toPoint ());
		_tipPosAng.pt = 							Point2d.match		(_tipPosAng.pt, _tipPos);
		// The incoming handle points back along the spine, so adding PI gives the outward
		// direction at the tip.
		_tipPosAng.ang = 							tipPoint.getHandleAngle		(0) + Math.PI;
		
	}
	
	public void stepChildren					(CGPoint basePos, double totalTip)	{
		// The exact test for 1 relies on setGrowth clamping growth. Children are stepped last
		// because they read this branch's just-updated _tipPos and _localTip.
		if (growth == 1)	{		_bulbCounter.step			();		}
		stepLoose								();
		updateRenderSpineAndTipPoint			(basePos, totalTip);

		int numChildren = _children.getLength ();
		for (int j = 0; j < numChildren; j++)	{
			BranchModel childBranch = _children 		.get			(j);
			childBranch.stepChildren				(_tipPos, _localTip + totalTip);	
		}
	}

	//GETS / SETS
	public BezierPath getSpinePath		()						{			return _spineWorkPath;			}
	public void stepLoose				()						{																	}
	public boolean hasChildren			()						{			return _children.getLength () > 0;		}
	public String getEndPointName		()						{			return _endPointName;				}
	public PointAnglePair getEndCoords	()						{			return _tipPosAng;				}
	public String getLabel				()						{			return _label;					}
	
	public void setGrowth				(double branchDist, double totalDist)	{
		// Example: _totalLength 50, branchDist 30 and totalDist 55 give 0.5. The grown distance of
		// 25, rounded up to the next hundredth, is converted to a path fraction. Children get
		// branchDist plus this length, so they stay at 0 until totalDist passes this branch's end.
		double localGrowth = 										Globals.zeroToOne	((totalDist - branchDist) / _totalLength);
		growth = 													Globals.zeroToOne					(_spineSourcePath.getFracAtDist (Globals.ceil (_totalLength * localGrowth * 100) / 100.0));
		int numChildren = _children 								.getLength			();
		for (int j = 0; j < numChildren; j++)	{
			BranchModel child = _children 							.get				(j);
			child.setGrowth											(_totalLength + branchDist, totalDist);
		}
	}
	
	/**
	 * Returns this branch's length plus the longest chain of descendants; a branch with no
	 * children returns its own length.
	 */
	public double getLongestBranchLength	()	{
		double maxLength = 0;
		int numChildren = _children 						.getLength ();
		for (int j = 0; j < numChildren; j++)	{
			BranchModel childBranch = _children 			.get		(j);
			maxLength = 									Math.max	(childBranch.getLongestBranchLength (), maxLength);
		}
		return 												_totalLength + maxLength;
	}

	public double getBulbGrowth			()						{			return Curves.easeOut			(_bulbCounter.getProg ());		}
	public Node getTipNode				()						{			return _tipNode;					}
	public void addWeight				(double prog)			{			_tipNode.addForce				(Point2d.getTempPoint (0, prog * 6));		}
	
	public CGPoint getBottomEdgePos		(double attachFrac)		{
		// The same fraction drives both position and width, and the offset is a quarter turn from
		// the spine angle. This gives a point on the same edge that BranchRender uses for its left
		// points.
		PointAnglePair posAng = 			_spineWorkPath.getPointAndAngleAtFrac			(attachFrac); 
		double w = 							getWidthAtProg				(attachFrac);
		return 								Point2d.add		(posAng.pt, Point2d.makeWithLengthAndAng	(w, posAng.ang + Math.PI / 2.0));
	}
	
	/**
	 * Width is eased in from initWidth to endWidth, so it stays near initWidth early and changes
	 * faster towards the tip.
	 */
	public double getWidthAtProg		(double prog)			{			return Globals.blendFloats			(initWidth, endWidth, Curves.easeIn (prog));	}	
	public double getTipAngle			()						{			return _tipPosAng.ang;			}
	public double getTipRad				()						{			return endWidth;					}
	public void setTipRad				(double val)			{			endWidth = 			val;			}
	public void overrideLength			(double val)			{			_totalLength = 		val;			}
	public boolean isFullyGrown			()						{			return growth == 1;				}
	public Node getBaseNode				()						{			return _baseNode;				}
	
}
