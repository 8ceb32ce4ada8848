/*
 * Builds a 3D mouth from the "Y_yawn" mouth outline, sliced horizontally into 50 rows, with one
 * left and one right edge point per row. onLetterUpdate lays the rows along a letter path from
 * _initFrac across _fracDist and opens them by scaling their initial y by eased progress.
 * customRender projects the points, renders one quad per pair of adjacent rows, and redraws those
 * quads into a mask that clips two tongue circles. attachSidesToLetter registers the quads and the
 * tongue sprite with the letter, with depth handlers guided by the section's sides. The per-frame
 * order is onLetterUpdate, then customRender.
 */
package com.melneria.metamorphabet.mirror.Letters.Y.mouths;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.MaskBridge;
import com.melneria.metamorphabet.custom.MultiDepthHandler;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.DisplayLetter;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.DisplayLetterSection;
import com.melneria.metamorphabet.mirror.shared.bezier.BezierShapeSlicerHorizontal;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.bezier.PointDistroHandler;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class YawnMouth {

	private BezierShapeSlicerHorizontal shapeSlicer;
	private CustomArray<ThreeDeeLooseShape> shapes;
	private CustomArray<MultiDepthHandler> _depthHandlers;
	
	private int numSlicePts;
	private int _vDir;
	private double _tongueProg;
	private CustomArray<ThreeDeePoint> edgePointsLeft3d, edgePointsRight3d;

	private CustomArray<ThreeDeePoint> tonguePoints;
	private CustomArray<Shape> tongueShapes;

	private Shape tongueMask;


	private double _initFrac, _fracDist;
	
	private static final double YAWN_TONGUE_RAD = 35;
	
	Sprite tongueShell;

		public YawnMouth() {
			super();
		}


	public YawnMouth(ThreeDeePoint aPt, double initFrac, double fracDist, int vDir, double tongueFrac, Palette mouthPal) {
		super();
		if (getClass() == YawnMouth.class) {
			initializeYawnMouth(aPt, initFrac, fracDist, vDir, tongueFrac, mouthPal);
		}
	}


	protected void initializeYawnMouth(ThreeDeePoint aPt, double initFrac, double fracDist, int vDir, double tongueFrac, Palette mouthPal) {
		_depthHandlers = new CustomArray<MultiDepthHandler>();

		_vDir = vDir;
		_tongueProg = tongueFrac;

		BezierPath outlineForm = DataManager.getBezierPath("Y_yawn", "mouth");

		_initFrac = initFrac;
		_fracDist = fracDist;
		numSlicePts = 50;

		shapeSlicer = new BezierShapeSlicerHorizontal(outlineForm, numSlicePts);

		PointSet leftPtsSrc = shapeSlicer.getPointSetLeft();
		PointSet rightPtsSrc = shapeSlicer.getPointSetRight();

		edgePointsLeft3d = new CustomArray<ThreeDeePoint>();
		edgePointsRight3d = new CustomArray<ThreeDeePoint>();
		// Outline x values are doubled when they seed the 3D edge points.
		double wFactor = 2;
		for (int n = 0; n < numSlicePts; n++) {
			CGPoint leftPt = leftPtsSrc.getPoint(n);
			CGPoint rightPt = rightPtsSrc.getPoint(n);
			edgePointsLeft3d.push(new ThreeDeePoint(aPt, 0, leftPt.x * wFactor));
			edgePointsRight3d.push(new ThreeDeePoint(aPt, 0, rightPt.x * wFactor));
		}

		// one quad per slice, spanning consecutive left/right edge points
		shapes = new CustomArray<ThreeDeeLooseShape>();
		for (int n = 0; n < numSlicePts - 1; n++) {
			// Fifty rows give 49 quads, each joining rows n and n+1; oneSided with sideFlip set to
			// vDir flips the visible face along with the mouth's direction.
			ThreeDeeLooseShape shape = new ThreeDeeLooseShape(new CustomArray<ThreeDeePoint>(edgePointsLeft3d.get(n + 1), edgePointsRight3d.get(n + 1), edgePointsRight3d.get(n), edgePointsLeft3d.get(n)));
				shapes.push(shape);
			shape.setColor(mouthPal.getColor("inner"));
			shape.oneSided = true;
			shape.sideFlip = vDir;
		}
		
		// tongue circles are clipped to the mouth interior via the mask
		tongueShell = new Sprite();
			tonguePoints = new CustomArray<ThreeDeePoint>();
			tongueShapes = new CustomArray<Shape>();
			for (int p = 0; p < 2; p++) {
				// Point 0 is drawn in the aft tongue colour and point 1 in the fore colour.
				tonguePoints.set(p, new ThreeDeePoint(aPt, 0, Globals.binDir(p) * -25));
				Shape tongueShape = new Shape();
					tongueShape.graphics.beginFill( (p == 0) ? mouthPal.getColor("tongue.aft") : mouthPal.getColor("tongue.fore") );
					tongueShape.graphics.drawCircle(0, 0, YAWN_TONGUE_RAD);
				tongueShell.addChild(tongueShape);
				tongueShapes.set(p, tongueShape);
			}
			tongueMask = new Shape();
			tongueShell.addChild(tongueMask);
			// The mask is redrawn each frame from the mouth quads, so the tongue shows only inside
			// the mouth interior.
			MaskBridge.setTextureMask(tongueShell, tongueMask);
	}


	public void onLetterUpdate(BezierPath letterBez, double openProg) {
		double openFactor = Curves.easeOut(openProg);
		for (int n = 0; n < numSlicePts; n++) {
			// Row n sits at _initFrac plus n/49 of _fracDist; with _initFrac 0.2 and _fracDist
			// 0.5, row 0 is at 0.2 and row 49 at 0.7.
			CGPoint outlinePt = letterBez.getPointAtFrac( _initFrac + ((double)n/(numSlicePts - 1)) * _fracDist );
			ThreeDeePoint ptLeft = edgePointsLeft3d.get(n);
			ThreeDeePoint ptRight = edgePointsRight3d.get(n);
			// Only y opens with progress; x and z follow the path, and the path's y becomes
			// negative z.
			ptLeft.y = ptLeft.iy * openFactor;
			ptRight.y = ptRight.iy * openFactor;
			ptLeft.x = outlinePt.x;
			ptLeft.z = -outlinePt.y;
			ptRight.x = outlinePt.x;
			ptRight.z = -outlinePt.y;
		}
		
		// The retract distance and the tongue's place along the mouth are both blended by eased
		// progress; the place moves between the mouth's far end (1) and _tongueProg.
		double tongueRetract = Globals.blendFloats(100, 25, Curves.easeOut(openProg));
		double tongueProg = Globals.blendFloats(1, _tongueProg, Curves.easeOut(openProg));
		double prog = _initFrac + _fracDist * tongueProg;
		PointAnglePair tonguePt = letterBez.getPointAndAngleAtFrac(prog);
		for (int p = 0; p < 2; p++) {
			ThreeDeePoint tonguePoint = tonguePoints.get(p);
			// Both tongue points are pushed off the path point along the direction given by the
			// sine and cosine of the path angle, by the retract distance.
			tonguePoint.x = tonguePt.pt.x - Math.sin(tonguePt.ang) * tongueRetract;
			tonguePoint.z = -tonguePt.pt.y - Math.cos(tonguePt.ang) * tongueRetract;
		}
	}

	public void customRender(ThreeDeeTransform trans) {

		for (int n = 0; n < numSlicePts; n++) {
			edgePointsLeft3d.get(n).customLocate(trans);
			edgePointsRight3d.get(n).customLocate(trans);
		}
		
		// The mask is cleared so that it holds only this frame's quads.
		tongueMask.graphics.clear();

		int shapeCount = shapes.getLength();
		for (int i = 0; i < shapeCount; i++) {
			ThreeDeeLooseShape shape = shapes.get(i);
			shape.render();
			tongueMask.graphics.beginFill(0xFFFFFF);
			// The draw target is switched to the mask for one extra pass and then restored;
			// without the restore, the quad would keep drawing into the mask.
			shape.setDrawTarget(tongueMask.graphics);
			shape.drawShape(false);
			shape.setDrawTarget(shape.graphics);
		}
		
		for (int p = 0; p < 2; p++) {
			ThreeDeePoint tonguePoint = tonguePoints.get(p);
			Shape tongueShape = tongueShapes.get(p);
			tonguePoint.customLocate(trans);
			tongueShape.setX(tonguePoint.vx);
			tongueShape.setY(tonguePoint.vy);
			// Scaling by depth gives the tongue circles perspective.
			tongueShape.setScaleX(tonguePoint.depth);
			tongueShape.setScaleY(tonguePoint.depth);
		}
	}


	public CustomArray<ThreeDeeLooseShape> getShapes() {
		return shapes;
	}
	
	public void attachSidesToLetter(DisplayLetter letter, DisplayLetterSection mainSection) {
		BezierPath path = mainSection.getPath();
		PointDistroHandler dh = path.getPointDistroHandler();
		int numSegs = numSlicePts - 1;
		for (int n = 0; n < numSegs; n++) {
			ThreeDeeLooseShape shape = shapes.get(n);
			double fracA = _initFrac + _fracDist * n / (numSlicePts - 1);
			double fracB = _initFrac + _fracDist * (n + 1) / (numSlicePts - 1);
			// For vDir -1 fracB is below fracA, so the ends swap to keep min at or below max; with
			// 100 points and fracs 0.30 and 0.31, sides 30 through 31 guide the quad.
			int guideIndexMin = Globals.floor( ((_vDir == 1) ? fracA : fracB) * dh.numPoints );
			int guideIndexMax = Globals.ceil( ((_vDir == 1) ? fracB : fracA) * dh.numPoints );
			CustomArray<DepthObject> guideArr = new CustomArray<DepthObject>();
			for (int p = guideIndexMin; p <= guideIndexMax; p++) {
				guideArr.push( mainSection.getSides().get(p) );
			}
			MultiDepthHandler depthHandler = new MultiDepthHandler(guideArr, true);
			_depthHandlers.push( depthHandler );
			letter.addPart(shape, depthHandler, 1);
		}
		
		// The tongue's depth is guided by the side at the mouth's far end,
		double tongueFrac = _initFrac + _fracDist;
		
		CustomArray<ThreeDeeLooseShape> sides = mainSection.getSides();
		ThreeDeeLooseShape tongueGuide = sides.get(Globals.ceil(tongueFrac * dh.numPoints));
		
		// The tongue sprite is layered between the depth of tongue point 1 and that side.
		MultiDepthHandler depthHandler = new MultiDepthHandler(new CustomArray<DepthObject>(tonguePoints.get(1), tongueGuide), true);
		_depthHandlers.push( depthHandler );
		letter.addPart(tongueShell, depthHandler, 1);
	}
	/**
	 * Takes every quad and the tongue sprite off the letter; _depthHandlers keeps its entries.
	 */
	public void removeSidesFromLetter(DisplayLetter letter) {
		int shapeCount = shapes.getLength();
		for (int i = 0; i < shapeCount; i++) {
			ThreeDeeLooseShape shape = shapes.get(i);
			letter.removePart(shape);
		}
		letter.removePart(tongueShell);
	}
	
	/**
	 * The mask is toggled along with the quads and tongue circles.
	 */
	public void setVisible(boolean boo) {
		int shapeCount = shapes.getLength();
		for (int i = 0; i < shapeCount; i++) {
			ThreeDeeLooseShape shape = shapes.get(i);
			shape.setVisible(boo);
		}
		int tongueCount = tongueShapes.getLength();
		for (int i = 0; i < tongueCount; i++) {
			Shape tonguePiece = tongueShapes.get(i);
			tonguePiece.setVisible(boo);
		}
		tongueMask.setVisible(boo);
	}

}
