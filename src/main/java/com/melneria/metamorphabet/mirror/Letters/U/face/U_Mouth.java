/*
 * Draws the U's mouth as a 3D loose mask shape whose outline blends across four paths. Two
 * sub-blends go from unhappy to happy, and the outer blend goes from the A pair to the B pair as
 * the mouth opens. setHappy, setOpenProg and step only set updateFlag. customRender rebuilds the
 * outline when the flag is set, adding a wobble while unhappy, then projects the mask, draws a
 * depth-shifted copy, fills the rim and places the teeth along the path. innerShell is
 * texture-masked by maskShape. Touch progress from U_Part drives the open amount, and forceTouch
 * holds it open for a 60-count span.
 */
package com.melneria.metamorphabet.mirror.Letters.U.face;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.MaskBridge;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.Rectangle;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeUtil;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierPathBlended;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;
import com.melneria.metamorphabet.mirror.util.touch.TouchTracker;

public class U_Mouth extends U_Part
{
	private BezierPathBlended mouthPath;
	private BezierPathBlended mouthSubA;
	private BezierPathBlended mouthSubB;
	private PointSet mouthShapePoints;
	
	private ThreeDeePoint innerAnchor;
	
	private ThreeDeeLooseShape maskShape;
	private Sprite innerShell;
	private Shape fillShape;
	private Shape innerShape;
	private int _rimColor;
	private int _innerColor;
	/**
	 * teeth and toothProgs run in parallel, and each prog is a fraction along mouthPath where that
	 * tooth sits.
	 */
	CustomArray<Shape> teeth;
	private FloatArray toothProgs;
	
	private boolean updateFlag;
	private double _happyProg;
	private double _unhappyOsc;
	double _openProg;
	
	private ProgCounter _forceTouchCounter;
	protected boolean _forceTouch;
	
	private static final double thickness = 50;


	public U_Mouth() {}
	public U_Mouth(ThreeDeePoint aPt, Palette palette)  {
		if (getClass() == U_Mouth.class)	{
			initializeU_Mouth(aPt, palette);
		}
	}
	protected void initializeU_Mouth(ThreeDeePoint aPt, Palette palette)	{
		super.initializeU_Part(aPt);
		_rimColor = palette.getColor("rim");
		_innerColor = palette.getColor("inner");
		// In each sub-blend, prog 0 is the unhappy path and prog 1 the happy one. The paths are
		// scaled 1.15 in place before blending.
		mouthSubA = new BezierPathBlended(prepBezierPath(DataManager.getWeightedBezierPath("U_face", "unhappyMouthA", "unhappyMouth")), prepBezierPath(DataManager.getWeightedBezierPath("U_face", "happyMouthA", "happyMouth")));
		mouthSubB = new BezierPathBlended(prepBezierPath(DataManager.getWeightedBezierPath("U_face", "unhappyMouthB", "unhappyMouth")), prepBezierPath(DataManager.getWeightedBezierPath("U_face", "happyMouthB", "happyMouth")));
		mouthSubA.setProg(1);
		mouthSubB.setProg(1);
		mouthPath = new BezierPathBlended(mouthSubA, mouthSubB);
		mouthPath.setProg(0);
		// This is sized to the blended path's distribution count so that setFromBezierWithDistro
		// can refill it on each update.
		mouthShapePoints = PointSet.make(mouthPath.totalDistroPoints());
		
		maskShape = ThreeDeeLooseShape.makeFromPoints(anchorPoint, PointSet.makeFromWeightedBezierPath(mouthPath).getPoints(), Globals.axisX(1), Globals.axisZ(-1));
		maskShape.setColor(_innerColor);
		
		// A second anchor offset by thickness from anchorPoint. Its projected offset slides the
		// inner outline copy as the view turns, which gives the mouth apparent depth.
		innerAnchor = new ThreeDeePoint(anchorPoint, 0, thickness);
		innerShape = new Shape();
		fillShape = new Shape();
		innerShell = new Sprite();
		addChild(innerShell);
		innerShell.addChild(fillShape); 
		innerShell.addChild(innerShape);
		addChild(maskShape);
		
		MaskBridge.setTextureMask(innerShell, maskShape);
		
		BezierPath toothBez = DataManager.getBezierPath("U_tooth");
		toothBez.rotatePoints(Math.PI / 2);
		toothBez.scalePoints(1);
		int colr = palette.getColor("teeth");
		teeth = new CustomArray<Shape>();
		toothProgs = new FloatArray();
		addTooth(0.18, colr, toothBez, 12);
		addTooth(0.35, colr, toothBez, 16);
		addTooth(0.75, colr, toothBez, 13);
		
		_happyProg = 1;
		_openProg = 0;
		_unhappyOsc = 0;
		updateFlag = true;
		_forceTouchCounter = new ProgCounter(60);
	}
	/**
	 * Scales the given path in place and returns the same object.
	 */
	private BezierPath prepBezierPath(BezierPath path)	{
		path.scalePoints(1.15);
		return path;
	}
	
	private void addTooth(double prog, int colr, BezierPath toothBez, double insetVal)	{
		Shape shape = new Shape();
		shape.graphics.beginFill(colr);
		// toothBez is shared by all teeth, so it is shifted by -insetVal for drawing and shifted
		// back afterward to leave it unchanged for the next tooth.
		toothBez.shiftPoints(-insetVal, 0);
		toothBez.drawWithCubicCurves(shape.graphics, true);
		toothBez.shiftPoints(insetVal, 0);
		innerShell.addChild(shape);
		teeth.push(shape);
		toothProgs.push(prog);
	}
	
	@Override public void setGrow(double val)	{
		// Scales about the anchor's projected point rather than the sprite origin.
		ShortCuts.scaleDisplayObjectFromPoint(this, anchorPoint.vPoint(), val);
	}
	
	@Override protected void setTouchProg(double prog)	{
		setOpenProg(prog);
	}
	
	
	@Override public void step()	{
		super.step();
		// While the mouth is not fully happy, the wobble phase advances 0.02 per step and forces a
		// redraw every step.
		if (_happyProg < 1)	{
			_unhappyOsc += 0.02;
			updateFlag = true;
		}
	}
	
	public void setHappy(double prog)	{
		// updateFlag is set only on a real change, so repeated equal values cost no rebuild.
		if (prog != _happyProg)	{
			_happyProg = prog;
			updateFlag = true;
		}
	}
	public void setOpenProg(double prog) {
		if (prog != _openProg)	{
			_openProg = prog;
			updateFlag = true;
		}
	}
	
	@Override public void customRender(ThreeDeeTransform trans)	{
		if (updateFlag)	{
			updateFlag = false;
			mouthSubA.setProg(_happyProg);
			mouthSubB.setProg(_happyProg);
			mouthPath.setProg(_openProg);
			mouthShapePoints.setFromBezierWithDistro(mouthPath);
			PointArray ptSet = mouthShapePoints.getPoints();
			// The wobble amplitude is 2 × (1 − happy), so happy 0.5 gives 1. The phase runs 16
			// cycles across the point list plus the moving offset. The scurve result is centred
			// and doubled before it is added to each y.
			if (_happyProg < 1)	{
				double factor = 1 - _happyProg;
				int ll = ptSet.length;
				int totalLoops = 16;
				double ext = 2 * factor;
				for (int n = 0 ; n < ll ; n += 1)	{
					double localOsc = (Curves.scurve((double)n / ll * totalLoops + _unhappyOsc) - 0.5) * 2;
					ptSet.get(n).y += ext * localOsc;
				}
			}
			
			ThreeDeeLooseShape.updateFromPoints(maskShape, ptSet, Globals.axisX(1), Globals.axisZ(-1));
		}

		// The mask is rendered twice: into its own graphics, then into innerShape at an offset.
		// Restoring the draw target afterward keeps the next frame's first render going to
		// maskShape.
		maskShape.customLocatePoints(trans);
		maskShape.render();
		
		innerAnchor.customLocate(trans);
		innerShape.setX(innerAnchor.vx - anchorPoint.vx);
		innerShape.setY(innerAnchor.vy - anchorPoint.vy);
		maskShape.setDrawTarget(innerShape.graphics);
		maskShape.render();
		maskShape.setDrawTarget(maskShape.graphics);
		
		// The rim fill covers the mask's bounding box. fillShape was added to innerShell before
		// innerShape, so it lies underneath.
		Rectangle maskBnds = ThreeDeeUtil.getPointBounds(maskShape.points);
		fillShape.graphics.clear();
		fillShape.graphics.beginFill(_rimColor);
		fillShape.graphics.drawRect(maskBnds.x, maskBnds.y, maskBnds.width, maskBnds.height);
		
		Globals.tempThreeDeePoint.setAnchor(anchorPoint);
		int toothDepth = 25;
		int numTeeth = teeth.getLength();
		for (int m = 0 ; m < numTeeth ; m += 1)	{
			Shape tooth = teeth.get(m);
			double prog = toothProgs.get(m);
			PointAnglePair posAng = mouthPath.getPointAndAngleAtFrac(prog);
			// The path's 2D point maps to x and -z at a fixed y depth of 25. Re-locating one unit
			// along the path angle gives a screen direction. The tooth is rotated along that
			// direction plus 90 degrees and scaled by the depth of the second point.
			Globals.tempThreeDeePoint.setCoords(posAng.pt.x, toothDepth, -posAng.pt.y);
			Globals.tempThreeDeePoint.customLocate(trans);
			CGPoint basePt = Globals.tempThreeDeePoint.vPoint();
			Globals.tempThreeDeePoint.x += Math.cos(posAng.ang);
			Globals.tempThreeDeePoint.z += -Math.sin(posAng.ang);
			Globals.tempThreeDeePoint.customLocate(trans);
			CGPoint normalPt = Globals.tempThreeDeePoint.vPoint();
			double roteAng = Globals.getAngleBetweenPoints(normalPt, basePt);
			double dpth = Globals.tempThreeDeePoint.depth;
			tooth.setX(normalPt.x);
			tooth.setY(normalPt.y);
			tooth.setScaleX(dpth);
			tooth.setScaleY(dpth);
			tooth.setRotation(roteAng / Math.PI * 180 + 90);
		}
	}
	
	
	@Override protected void onTouch(TouchTracker touchTracker)	{
		// While the mouth is more than 0.1 open, a new touch is ignored.
		if (_openProg > 0.1)	{
			
		} else	{
			super.onTouch(touchTracker);
		}
	}
	
	@Override protected boolean stepForceTouch()	{
		// While forced, the counter runs until complete and then releases. The true return value
		// keeps U_Part.step pushing progress toward 1 until then.
		if (_forceTouch)	{
			_forceTouchCounter.step();
			if (_forceTouchCounter.getIsComplete())	{
				_forceTouch = false;
				onRelease(null);
			}
		}
		return _forceTouch;
	}
	
	public void forceTouch()	{
		_forceTouchCounter.reset();
		_forceTouch = true;
		// This goes through the override above, so if the mouth is already past 0.1 open, no touch
		// sound fires.
		onTouch(null);
	}
	
}
