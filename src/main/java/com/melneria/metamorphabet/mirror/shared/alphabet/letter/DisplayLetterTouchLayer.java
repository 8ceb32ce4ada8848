/*
 * Draws radial-gradient touch spots over a letter face and masks them with the outline of a guide
 * shape. stepTouch places a spot at the touch point, taking one from a reuse pool or making a new
 * one. customRender turns every active spot toward the projected face normal and redraws the mask
 * from the guide shape. clearAllTouchSpots returns all spots to the pool. Colours and the guide
 * shape must be set before spots are drawn and rendered.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.letter;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.GradientUtil;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.MaskBridge;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class DisplayLetterTouchLayer extends Sprite {
		
	private CustomArray<Shape> unusedTouchSpots;
	private CustomArray<Shape> activeTouchSpots;
	
	private int faceColor;
	private int sideColor;
	private ThreeDeeLooseShape _guideShape;
	private Shape touchSpotMask;
	private ThreeDeePoint rootPt;
	private ThreeDeePoint normalPt;
		
	public DisplayLetterTouchLayer () {}
  /**
   * Initialization runs only for this exact class. normalPt is built from aPt, and its projected
   * offset from rootPt gives the spot orientation in customRender.
   */
  public DisplayLetterTouchLayer (ThreeDeePoint aPt) { if (getClass() == DisplayLetterTouchLayer.class) { initializeDisplayLetterTouchLayer(aPt); } }    protected void initializeDisplayLetterTouchLayer(ThreeDeePoint aPt) {
		super.initializeSprite();
		unusedTouchSpots = new CustomArray<Shape>();
		activeTouchSpots = new CustomArray<Shape>();
		
		touchSpotMask = new Shape();
		addChild(touchSpotMask);
		MaskBridge.setTextureMask(this, touchSpotMask);
		
		rootPt = aPt;
		normalPt = new ThreeDeePoint(aPt, 0, 1.0);
	}
	
	public void setGuideShape (ThreeDeeLooseShape shape) { _guideShape = shape; }
	
	public void setFaceColor (int colr) { faceColor = colr; }
	public void setSideColor (int colr) { sideColor = colr; }
	
	private Shape getNewTouchSpot (double prog, double scl) { //reuse a spot from the unused pool when available
		Shape touchSpot;
		if (unusedTouchSpots.getLength() > 0) {
			touchSpot = unusedTouchSpots.pop();
		} else {
			touchSpot = new Shape();
		}
		// A pooled spot keeps its old drawing, scale and rotation, so all three are reset before
		// redrawing.
		touchSpot.graphics.clear();
		touchSpot.setScaleX(1.0);
		touchSpot.setScaleY(1.0);
    touchSpot.setRotation(0);
		double r = 90 * scl;
		int blendA = ColorTools.blend(faceColor, sideColor, 0.05 * prog);
		int blendB = ColorTools.blend(faceColor, sideColor, 0.075 * prog);
		
		IntArray colrArr = new IntArray(blendA, blendA, blendB, blendB, faceColor);
		FloatArray alphaArr = new FloatArray(1.0, 1.0, 1.0, 1.0, 1.0);
		FloatArray distroArr = new FloatArray(0.0, 50.0, 100.0, 110.0, 255.0);
		GradientUtil.createRadialGradientDisc(touchSpot.graphics, 2.0 * r, 2.0 * r, 0, -r, -r, colrArr, alphaArr, distroArr); 
		
		activeTouchSpots.push(touchSpot);
		addChild(touchSpot);
		return touchSpot;
	}
	
	public void clearAllTouchSpots() {
		Shape spot;
		
		// count is read once; each spot is moved to the pool, and the active list is emptied after
		// the loop.
		for (int n = 0, count = activeTouchSpots.getLength(); n < count; n++) {
			spot = activeTouchSpots.get(n);
			removeChild(spot);
			unusedTouchSpots.push(spot);
		}
		activeTouchSpots.setLength(0);
	}
	
	public void customRender (ThreeDeeTransform viewTrans) {
		Shape spot;
		
		if (activeTouchSpots.getLength() > 0) {
			// Only normalPt is located here; rootPt's projected values come from whatever located
			// it earlier.
			normalPt.customLocate(viewTrans);
			double dx = normalPt.vx - rootPt.vx;
			double dy = normalPt.vy - rootPt.vy;
     
      double d1 = Math.sqrt(normalPt.px * normalPt.px + normalPt.py * normalPt.py + normalPt.pz * normalPt.pz);
      double d2 = Math.sqrt(rootPt.px * rootPt.px + rootPt.py * rootPt.py + rootPt.pz * rootPt.pz);
      
			// The difference between the two points' distances from the origin of the p
			// coordinates becomes each spot's x scale.
			double squish = (d1 - d2);
      
			// Screen direction of the normal, converted to degrees for setRotation below.
			double rote = Math.atan2(dy, dx);
			for (int n = 0, count = activeTouchSpots.getLength(); n < count; n++) {
				spot = activeTouchSpots.get(n);
				spot.setRotation(0);
				spot.setScaleX(squish);
				spot.setRotation(rote / Math.PI * 180.0);
			}
			touchSpotMask.graphics.clear();
			touchSpotMask.graphics.beginFill(0);
			// The guide shape draws into the mask starting from its own first render vertex. Its
			// draw target is then set back to its own graphics.
			touchSpotMask.graphics.setFirstRenderVertex(_guideShape.getFirstVertexRenderFrac() * _guideShape.numPoints());
			_guideShape.setDrawTarget(touchSpotMask.graphics);
			_guideShape.render();
			_guideShape.setDrawTarget(_guideShape.graphics);
		} else {
			// With no spots the mask is emptied rather than redrawn.
			touchSpotMask.graphics.clear();
		}
	}
	
	public void stepTouch (double touchProg, CGPoint touchCoords, double touchScl) {
		Shape spot;
		
		// Spot size and colour blend are fixed when the spot is created; customRender changes only
		// its rotation and x scale.
		spot = getNewTouchSpot(touchProg, touchScl);
		spot.setX(touchCoords.x);
		spot.setY(touchCoords.y);
	}
}
