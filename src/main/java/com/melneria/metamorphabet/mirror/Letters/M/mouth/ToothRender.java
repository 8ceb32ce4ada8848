/*
 * Draws one tooth from a bezier spine. The parts are a filled body whose width can change toward
 * the tip, a cap shape moved onto the tip, an optional round root at the base, and four specks
 * placed along or beyond the spine. The body outline is kept in renderPts, with two slots per
 * sample so that one side runs forward and the other runs back. The cap and specks are drawn white
 * and colored through setPaletteAndSpeckSide, while the body and root are refilled with the stored
 * fill color on each render. The hit area holds only the body and cap.
 */
package com.melneria.metamorphabet.mirror.Letters.M.mouth;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.HitTestGroup;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.DrawUtil;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPointAngleBatch;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;

public class ToothRender extends Sprite {
	
	private HitTestGroup _hitTestGroup;
	
	private BezierPointAngleBatch bezierSpineRender;
	Shape fillShape, capShape, rootShape;
	
	PointArray renderPts;
	
	PointArray speckCoords;
	CustomArray<Shape> speckShapes;
	
	public ToothRender() { }
	public ToothRender(int numPts, int indxForSpecks) {
		if (getClass() == ToothRender.class) {
			initializeToothRender(numPts, indxForSpecks);
		}
	}
	
	protected void initializeToothRender(int numPts, int indxForSpecks) {
		super.initializeSprite();
		
		bezierSpineRender = new BezierPointAngleBatch(numPts, true);
		_processedNumPoints = numPts;
		
		renderPts = new PointArray();
		for (int n = 0; n < numPts; n++) {
			renderPts.push(Point2d.getTempPoint());
			renderPts.push(Point2d.getTempPoint());
		}
		
		fillShape = new Shape();
		addChild(fillShape);
		
		capShape = new Shape();
		addChild(capShape);
		
		rootShape = new Shape();
		addChild(rootShape);
		
		_hitTestGroup = new HitTestGroup(new CustomArray<Shape>(new Shape[]{ fillShape, capShape }));
		
		
		speckCoords = new PointArray();
		speckShapes = new CustomArray<Shape>();
		// The index modulo 3 picks one of three fixed four-speck layouts. Each call gives a width
		// fraction and a distance from the tip, positive beyond it and negative back along the
		// spine.
		int speckIndex = indxForSpecks % 3;
		
		
		if (speckIndex == 0) {
			addSpeck(0.6, -10);
			addSpeck(0.9, -2);
			addSpeck(0.5, 0);
			addSpeck(0.75, 10);
		} else if (speckIndex == 1) {
			addSpeck(0.8, -10);
			addSpeck(0.4, -2);
			addSpeck(0.9, 0);
			addSpeck(0.65, 10);
		} else {
			addSpeck(0.9, -10);
			addSpeck(0.75, -3);
			addSpeck(0.6, 3);
			addSpeck(0.9, 10);
		}
		
		
	}
	
	public void updateShape(PointArray ptArr, boolean drawBase) {
		// Fills the cap outline in its own local coordinates and in white. render then moves,
		// scales and rotates capShape onto the tip, and setPaletteAndSpeckSide applies the tooth
		// color to the whole shape.
		capShape.graphics.clear();
		capShape.graphics.beginFill(0xFFFFFF);
		DrawUtil.drawPointCircuit(capShape.graphics, ptArr);
		
		
	}
	
	private void addSpeck(double wFrac, double yDist) {
		Shape speckShape = new Shape();
		double widthEase = Curves.easeIn(Curves.easeIn(Math.abs(wFrac)));
		double speckWidth = 15 * 0.5;
		// The half height falls from 5 toward 2.5 as the eased width fraction rises, so specks set
		// farther from the spine are flatter; the half width stays 7.5.
		double speckHeight = (5 * widthEase + 10 * (1-widthEase)) * 0.5;
		speckShape.graphics.beginFill(0xFFFFFF);
		speckShape.graphics.drawEllipse(-speckWidth, -speckHeight, speckWidth*2, speckHeight*2);
		addChild(speckShape);
		
		speckCoords.push(Point2d.getTempPoint(wFrac, yDist));
		
		speckShapes.push(speckShape);
	}
	
	public void render(BezierPath spine, double w, double tipScl, boolean drawBase) {
		PointAnglePair ptAngPair;
		
		int numPoints = renderPts.length / 2;
		// a straight spine only needs its two end points
		boolean isStraight = (Math.abs(Globals.getAngleDiff(bezierSpineRender.getPointAngle(0).ang, bezierSpineRender.getPointAngle(_processedNumPoints-1).ang)) < 0.001);
		// The straightness test above reads angles left in the batch by the previous call, which
		// is why _processedNumPoints records the count used then.
		bezierSpineRender.overrideNumPoints(isStraight ? 2 : numPoints);
		_processedNumPoints = (isStraight ? 2 : numPoints);
		
		
		bezierSpineRender.processPointsAndAngles(spine);
		
		fillShape.graphics.clear();
		fillShape.graphics.beginFill(_fillColor);
		
		int numPointsAdj = (isStraight ? 2 : numPoints);
		for (int n = 0; n < numPointsAdj; n++) {
			double frac = n / (double)(numPointsAdj-1);
			double adjW;
			// A tip scale of 1 keeps the width constant. Otherwise the width blends between w and
			// w * tipScl by an eased fraction of the position along the spine, e.g. toward 11.5
			// for w 10 at the 1.15 touch scale.
			if (Math.abs(tipScl - 1) < 0.001) {
				adjW = w;
			} else {
				double easeFrac = Curves.scurve(Curves.easeOut(frac));
				adjW = w * (1-easeFrac) + (w * tipScl) * easeFrac;
			}

			ptAngPair = bezierSpineRender.getPointAngle(n);
			
			CGPoint offsetPt = Point2d.getTempPoint(Math.sin(ptAngPair.ang) * adjW, -Math.cos(ptAngPair.ang) * adjW);
			renderPts.set(n, Point2d.getTempPoint(ptAngPair.pt.x + offsetPt.x, ptAngPair.pt.y + offsetPt.y));
			// One side is stored forward and the other backward from the end, so indices 0 to 2N-1
			// trace a closed outline. With N = 2 the order is base side A, tip side A, tip side B,
			// base side B. Slots past 2N are left out of the draw below.
			renderPts.set(numPointsAdj * 2 - 1 - n, Point2d.getTempPoint(ptAngPair.pt.x - offsetPt.x, ptAngPair.pt.y - offsetPt.y));
		}
		DrawUtil.drawPointChainBetweenIndices(fillShape.graphics, renderPts, true, 0, numPointsAdj*2);
	
		// Runs ahead of the distance and normalized-point queries on this spine that place the
		// specks below.
		spine.setNormalizationDensity(3);
		spine.initNormalize();
		
		PointAnglePair tipPtAng = bezierSpineRender.getPointAngle(numPointsAdj-1);
		capShape.setX(tipPtAng.pt.x);
		capShape.setY(tipPtAng.pt.y);
		capShape.setRotation(0);
		capShape.setScaleX(tipScl);
		capShape.setScaleY(tipScl);
		capShape.setRotation(tipPtAng.ang / Math.PI * 180);
		
		if (drawBase) {
			rootShape.setVisible(true);
			PointAnglePair rootPtAng = bezierSpineRender.getPointAngle(0);
			rootShape.graphics.clear();
			rootShape.graphics.beginFill(_fillColor);
			rootShape.graphics.drawCircle(rootPtAng.pt.x, rootPtAng.pt.y, w);
		} else {
			rootShape.setVisible(false);
		}
		
		double totalLength = spine.getTotalDistance();
		
		// Each speck's sideways offset is its width fraction times the local width times
		// _speckSide, so the sign of _speckSide mirrors the layout across the spine.
		int speckCount = speckShapes.getLength();
		for (int n = 0; n < speckCount; n++) {
			Shape speckShape = speckShapes.get(n);
			CGPoint speckPos = speckCoords.get(n);
			
			double adjW;
			if (Math.abs(tipScl - 1) < 0.001) {
				adjW = w;
			} else {
				// The width fraction is the speck's distance from the base over the total length,
				// capped at 1. On a 200-long spine a speck at -10 uses 0.95, and any speck on the
				// cap uses 1.
				double easeFrac = Curves.scurve(Curves.easeOut(Math.min(1, (totalLength + speckPos.y) / totalLength)));
				adjW = w * (1-easeFrac) + (w * tipScl) * easeFrac;
			}
			
			// positive distances place the speck on the cap, others measure back from the tip along the spine
			double speckXDist = speckPos.x * adjW * _speckSide;
			double speckYDist = speckPos.y;
			if (speckYDist > 0) {
				double ang = tipPtAng.ang;
				speckShape.setX(tipPtAng.pt.x + Math.cos(ang) * speckYDist + Math.sin(ang) * speckXDist);
				speckShape.setY(tipPtAng.pt.y + Math.sin(ang) * speckYDist - Math.cos(ang) * speckXDist);
				speckShape.setRotation(ang / Math.PI * 180);
			} else {
				// Example: -10 on a 200-long spine asks for the fraction at distance 190.
				double frac = spine.getFracAtDist(totalLength + speckYDist);
				spine.configNormalizedPointAndAngleAtFrac(frac, Globals.tempPointAnglePair);
				double ang = Globals.tempPointAnglePair.ang;
				speckShape.setX(Globals.tempPointAnglePair.pt.x + Math.sin(ang) * speckXDist);
				speckShape.setY(Globals.tempPointAnglePair.pt.y - Math.cos(ang) * speckXDist);
				speckShape.setRotation(Globals.tempPointAnglePair.ang / Math.PI * 180);
			}
			
		}
		
	}
	
	public void setFadeIn(double frac) {
		int count = speckShapes.getLength();
		for (int i = 0; i < count; i++) {
			Shape shape = speckShapes.get(i);
			shape.alpha = frac;
		}
	}
	
	public HitTestGroup getHitArea() {
		return _hitTestGroup;
	}
	
	private int _fillColor;
	/**
	 * Should run before render. Body and root are refilled from _fillColor on every render, while
	 * the cap and specks, drawn white once, get their colors here through Globals.setObjectColor.
	 */
	public void setPaletteAndSpeckSide(int toothColor, int speckColr, int speckSide) {
		_fillColor = toothColor;
		Globals.setObjectColor(capShape, toothColor);
		int _speckCount = speckShapes.getLength();
		for (int i = 0; i < _speckCount; i++) {
			Shape shape = speckShapes.get(i);
			Globals.setObjectColor(shape, speckColr);
		}
		_speckSide = speckSide;
	}
	
	private int _speckSide;
	/**
	 * The sample count the batch last processed, either 2 or numPts; the straightness test reads
	 * the last angle at this index.
	 */
	private int _processedNumPoints;
	
}
