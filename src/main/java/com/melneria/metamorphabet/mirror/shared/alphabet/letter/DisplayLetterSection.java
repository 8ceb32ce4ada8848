/*
 * Builds and draws one extruded section of a 3D letter: a front face, an optional back face and
 * one side strip per skeleton segment, all made from the points of a DisplayLetterSectionSkeleton.
 * buildFromPath must run first: it gives the path to the skeleton, creates the side and front
 * shapes from the skeleton's points, then arranges them. customRender updates the skeleton with
 * the view transform, renders sides that are not knocked out, and draws each face only when its
 * three check points project with the winding that means it faces the viewer. A boolean list,
 * indexed like the side shapes, marks knocked-out sides so that recoloring, rendering and
 * visibility skip them. The touch methods move front points toward the back near a screen touch
 * and report which point indices changed.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.letter;

import com.melneria.metamorphabet.custom.BoolArray;
import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeePointSet;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.module.LetterModule;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class DisplayLetterSection
{
	
	public DisplayLetterSectionSkeleton skeleton;
	public boolean visible;
	
	public boolean redrawFlag;
	
	private CustomArray<ThreeDeeLooseShape> _sideShapes;
	private ThreeDeeLooseShape _frontShape;
	private ThreeDeeLooseShape _backShape;
	/**
	 * Tracks whether _backShape exists; createBackShape and removeBackShape keep the two in step,
	 * and setBackColor and customRender test this flag.
	 */
	private boolean isBackShape;
	
	/**
	 * Indexed by side-shape index; true means the side is knocked out and is skipped when coloring
	 * and rendering.
	 */
	private BoolArray _knockOutIndices;
	
	private int faceColor;
	private int backColor;
	private int sideColor;
	
	/**
	 * Holds the front shape as child 0 and is what getFrontLayer hands out.
	 */
	private Sprite frontShell;

	
	
	/**
	 * Three points per face used only for the facing test in customRender, never drawn.
	 */
	private CustomArray<ThreeDeePoint> frontSideCheckPoints;
	private CustomArray<ThreeDeePoint> backSideCheckPoints;
	
	public DisplayLetterTouchLayer touchSpotLayer;

	
	
	
	public DisplayLetterSection() {
	}

	/**
	 * Initializes only for this exact class, so a subclass must call
	 * initializeDisplayLetterSection itself.
	 */
	public DisplayLetterSection(ThreeDeePoint aPt, int numPts) {
		if (getClass() == DisplayLetterSection.class)
		{
			initializeDisplayLetterSection(aPt, numPts);
		}
	}

	protected void initializeDisplayLetterSection(ThreeDeePoint aPt, int numPts)
	{
		// The skeleton must exist before the check points are made, because makeSideCheckPoints
		// reads its anchor point.
		this.skeleton = new DisplayLetterSectionSkeleton(aPt, numPts);
		
		// Default black, applied when createBackShape builds the back face later.
		this.backColor = 0x000000;
		
		this._sideShapes = new CustomArray<ThreeDeeLooseShape>();
		this._knockOutIndices = new BoolArray();
		// Check points start at y = 0; setThickness later moves them onto the face planes.
		this.frontSideCheckPoints = this.makeSideCheckPoints(0);
		this.backSideCheckPoints = this.makeSideCheckPoints(0);
		
		this.frontShell = new Sprite();
		
		this.visible = true;
	}
	
	
	/**
	 * Only the front shape is tinted, and it exists only after buildFromPath.
	 */
	public void setTint(int colr, double frac) {
		Globals.setObjectTint(this._frontShape, colr, frac);
	}
	
	
	public CustomArray<ThreeDeeLooseShape> getSides() {
		return this._sideShapes;
	}


	public void buildFromPath(BezierPath shape)
	{
		// Skeleton points come first because createSidesFromSkeleton reads them, and arranging
		// needs the shapes it creates.
		this.skeleton.createPointsFromPath(shape);
		this.createSidesFromSkeleton(this.skeleton);
		this.arrangePoints(shape);
	}


	public void arrangePoints(BezierPath shape)
	{
		this.skeleton.setPathAndArrangePoints(shape);
		this._frontShape.setFirstVertexRenderFrac(shape.initialVertexFrac);
	}

	
	
	/**
	 * indx is a source point index; the sides toggled are those from that point's first shape
	 * index up to the next point's, e.g. if point 2 maps to shape 5 and point 3 to shape 8, shapes
	 * 5, 6 and 7 change. The knockout flag is updated with the visibility.
	 */
	public void setSideVisible(int indx, boolean viz)
	{
		int count = this.skeleton.getShapeIndexForPointIndex(indx);
		int nextCount = this.skeleton.getShapeIndexForPointIndex(indx + 1);
		for (int p = count; p < nextCount; p++)
		{
			ThreeDeeLooseShape side = this._sideShapes.get(p);
			if (viz)
			{
				side.setVisible(true);
				this._knockOutIndices.set(p, false);
			}
			else
			{
				side.setVisible(false);
				this._knockOutIndices.set(p, true);
			}
		}
	}
	public void knockoutSide(int indx)
	{
		this.setSideVisible(indx, false);
	}
	public void restoreSide(int indx)
	{
		this.setSideVisible(indx, true);
	}
	
	public void createSidesFromSkeleton(DisplayLetterSectionSkeleton mySkeleton) {

		int numSegs = mySkeleton.numSegments;
		
		// Side shape n matches skeleton segment n, which the index-based getters below rely on.
		for (int n = 0; n < numSegs; n++) {
			ThreeDeeLooseShape sideShape = new ThreeDeeLooseShape(this.skeleton.getSidePointsForSegment(n));
			sideShape.oneSided = true;
			Globals.setTextureAlignment(sideShape.graphics, LetterModule.LETTER_SIDE_TEXALIGN_ID);
			this._sideShapes.push(sideShape);
			this._knockOutIndices.set(n, false);
			
		}
		this._frontShape = new ThreeDeeLooseShape(this.skeleton.getFrontPoints());
		// Inserted at index 0 so the face sits beneath anything added to the front layer later.
		this.frontShell.addChildAt(this._frontShape, 0);
		
		Globals.setTextureAlignment(this._frontShape.graphics, LetterModule.LETTER_FACE_TEXALIGN_ID);
		
	}


	
	/**
	 * Calling it again while a back shape exists does nothing; the stored back color is applied on
	 * creation.
	 */
	public void createBackShape() {
		// back section gets created on demand

		if (!this.isBackShape) {
			this.isBackShape = true;
			this._backShape = new ThreeDeeLooseShape(this.skeleton.getBackPoints());
			this._backShape.setColor(this.backColor);
			Globals.setTextureAlignment(this._backShape.graphics, LetterModule.LETTER_FACE_TEXALIGN_ID);
		}
	}
	public void removeBackShape() {
		if (this.isBackShape) {
			this.isBackShape = false;
			this._backShape = null;
		}
	}
	
	


	public ThreeDeeLooseShape getFrontShape() {
		return this._frontShape;
	}

	public Sprite getFrontLayer() {
		return this.frontShell;
	}

	public ThreeDeeLooseShape getBackShape() {
		return this._backShape;
	}


	// pass these changes onto the core skeleton model.
	public void setPerspex(double val) {
		this.skeleton.setPerspex(val);
	}
	/**
	 * Check points follow the faces: for val = 10 the front ones sit at y = -5 and the back ones
	 * at y = 5.
	 */
	public void setThickness(double val) {
		this.skeleton.setThickness(val);
		int frontLength = this.frontSideCheckPoints.getLength();
		for (int n = 0; n < frontLength; n++) {
			ThreeDeePoint pt = this.frontSideCheckPoints.get(n);
			pt.y = -val / 2;
		}
		int backLength = this.backSideCheckPoints.getLength();
		for (int n = 0; n < backLength; n++) {
			ThreeDeePoint pt = this.backSideCheckPoints.get(n);
			pt.y = val / 2;
		}
	}




	

	public void setFaceColor(int colrVal) {
		this.faceColor = colrVal;
		this._frontShape.setColor(this.faceColor);
	}

	public void setBackColor(int colrVal) {
		this.backColor = colrVal;
		if (this.isBackShape) {
			this._backShape.setColor(this.backColor);
		}
	}
	/**
	 * The color is stored for every side, but knocked-out sides keep their previous color.
	 */
	public void setSideColor(int sideColorVal) {
		int i = 0;
		this.sideColor = sideColorVal;
		ThreeDeeLooseShape shape;
		int sideLength = this._sideShapes.getLength();
		for (int n = 0; n < sideLength; n++) {
			shape = this._sideShapes.get(n);
			if (!this._knockOutIndices.get(i)) {
				shape.setColor(this.sideColor);
			}
			i++;
		}
	}

	public void customRender(ThreeDeeTransform viewTrans) {
		// The skeleton is updated first so the shapes render from freshly projected points.
		this.skeleton.update(viewTrans);
		int i = 0;
		ThreeDeeLooseShape shape;
		ThreeDeePoint pt;
		int sideLength = this._sideShapes.getLength();
		for (int n = 0; n < sideLength; n++) {
			shape = this._sideShapes.get(n);
			if (!this._knockOutIndices.get(i)) {
				shape.render();
			}
			i++;
		}

		// the check points decide whether the front and back faces are turned toward the viewer
		int frontLength = this.frontSideCheckPoints.getLength();
		for (int n = 0; n < frontLength; n++) {
			pt = this.frontSideCheckPoints.get(n);
			pt.customLocate(viewTrans);
		}
		// A winding of 1 means the front faces the viewer; otherwise its graphics are cleared so
		// no stale drawing remains.
		if (this.checkSidePoints(this.frontSideCheckPoints) == 1) {
			this._frontShape.render();
		}
		else {
			
			this._frontShape.graphics.clear();
		}
		
		if (this.isBackShape) {
			int backLength = this.backSideCheckPoints.getLength();

			for (int n = 0; n < backLength; n++) {
				pt = this.backSideCheckPoints.get(n);
				pt.customLocate(viewTrans);
			}
			// The back face is drawn for the opposite winding, -1.
			if (this.checkSidePoints(this.backSideCheckPoints) == -1) {
				this._backShape.render();
			}
			else {
				this._backShape.graphics.clear();
			}
			
		}
	}

	
	/**
	 * Knocked-out sides stay hidden even when viz is true; the back shape is not changed here.
	 */
	public void makeVisible(boolean viz) {
		this.visible = viz;
		this._frontShape.setVisible(viz);
		
		int i = 0;
		ThreeDeeLooseShape shape;
		int sideLength = this._sideShapes.getLength();
		for (int n = 0; n < sideLength; n++) {
			shape = this._sideShapes.get(n);
			shape.setVisible(viz && !this._knockOutIndices.get(i));
			i++;
		}
	}

	
	public String getLabel() {
		return this.getPath().label;
	}
	public BezierPath getPath() {
		return this.skeleton.getCurrPath();
	}

	public ThreeDeePointSet getBackPoints() {
		return this.skeleton.getBackPoints();
	}
	public ThreeDeePointSet getFrontPoints() {
		return this.skeleton.getFrontPoints();
	}

	
	
	public ThreeDeePoint getFrontPointBySourceIndex(int i)
	{
		return this.skeleton.getFrontPointBySourceIndex(i);
	}
	public ThreeDeePoint getBackPointBySourceIndex(int i)
	{
		return this.skeleton.getBackPointBySourceIndex(i);
	}
	
	
	// granular access
	
	// NOTE: side shapes map directly onto skeleton segments
	public CustomArray<ThreeDeeLooseShape> getSideShapesBetweenPointsByLabel(String ptALabel, String ptBLabel)
	{
		// Side shapes map directly onto skeleton segments, so the range wraps: with 10 segments, A
		// = 8 and B = 2, B becomes 12 and shapes 8, 9, 0 and 1 are returned. Equal indices give an
		// empty list.
		int shapeIndxA = this.skeleton.getShapeIndexForLabel(ptALabel);
		int shapeIndxB = this.skeleton.getShapeIndexForLabel(ptBLabel);
		if (shapeIndxB < shapeIndxA)
		{
			shapeIndxB = shapeIndxB + this.skeleton.numSegments;
		}
		
		CustomArray<ThreeDeeLooseShape> rtnArr = new CustomArray<ThreeDeeLooseShape>();
		for (int n = shapeIndxA; n < shapeIndxB; n++)
		{
			rtnArr.push(this._sideShapes.get(n % this.skeleton.numSegments));
		}
		return rtnArr;
	}
	public CustomArray<ThreeDeeLooseShape> getSideShapesBetweenPointsByIndex(int iA, int iB)
	{
		int shapeIndxA = this.skeleton.getShapeIndexForPointIndex(iA);
		// Taking iB modulo the source point count lets numSourcePoints stand for point 0, closing
		// the loop back to the start.
		int shapeIndxB = this.skeleton.getShapeIndexForPointIndex(iB % this.skeleton.numSourcePoints);
		if (shapeIndxB < shapeIndxA)
		{
			shapeIndxB = shapeIndxB + this.skeleton.numSegments;
		}
		
		CustomArray<ThreeDeeLooseShape> rtnArr = new CustomArray<ThreeDeeLooseShape>();
		for (int n = shapeIndxA; n < shapeIndxB; n++)
		{
			rtnArr.push(this._sideShapes.get(n % this.skeleton.numSegments));
		}
		return rtnArr;
	}
	
	
	
	/**
	 * Three points at unit x/z offsets from the anchor, forming a right triangle in the plane y =
	 * yVal.
	 */
	private CustomArray<ThreeDeePoint> makeSideCheckPoints(double yVal) {
		ThreeDeePoint aPt = this.skeleton.getAnchorPoint();
		return new CustomArray<ThreeDeePoint>(new ThreeDeePoint[]{
			new ThreeDeePoint(aPt, 0, yVal, 0),
			new ThreeDeePoint(aPt, 1, yVal, 0),
			new ThreeDeePoint(aPt, 1, yVal, 1)
		});
	}
	
	// sign of the projected triangle's winding: 1 or -1
	private int checkSidePoints(CustomArray<ThreeDeePoint> ptSet) {
		// Shoelace sum over the projected vx/vy; for (0,0), (1,0), (1,1) it is 0 - 2 + 1 = -1, so
		// the result is -1. A zero sum counts as 1.
		return (ptSet.get(0).vx + ptSet.get(1).vx) * (ptSet.get(0).vy - ptSet.get(1).vy) + (ptSet.get(1).vx + ptSet.get(2).vx) * (ptSet.get(1).vy - ptSet.get(2).vy) + (ptSet.get(2).vx + ptSet.get(0).vx) * (ptSet.get(2).vy - ptSet.get(0).vy) < 0 ?
		-1 :
		1;
		
	}

	
	
	
	/**
	 * True when any point was away from its rest depth and had to be reset.
	 */
	public boolean preTouch(double thickness) {
		IntArray redrawIndices = this.preTouchScan(thickness, this.skeleton.getFrontPoints(), this.skeleton.getBackPoints());
		return redrawIndices.length > 0;
	}


	public boolean stepTouch(CGPoint touchCoords, double touchProg, double touchScl, double thickness) {
		IntArray redrawIndices = this.stepTouchScan(touchCoords, touchProg, touchScl, thickness, this.skeleton.getFrontPoints(), this.skeleton.getBackPoints());
		return redrawIndices.length > 0;
	}

	public boolean hitTestPoint(double tx, double ty) {
		return this.hitTestPoint(tx, ty, true);
	}

	public boolean hitTestPoint(double tx, double ty, boolean shapeFlag) {
		if (!this._frontShape.hitTestPoint(tx, ty, shapeFlag)) {
			ThreeDeeLooseShape shape;
			int sideLength = this._sideShapes.getLength();
			for (int n = 0; n < sideLength; n++) {
				shape = this._sideShapes.get(n);
				if (shape.hitTestPoint(tx, ty, shapeFlag)) {
					return true;
				}
			}
			return false;
		}
		return true;
	}
	
	
	public CustomArray<ThreeDeePoint> getFrontPointsBetweenSourceIndices(int iA, int iB)
	{
		return this.getFrontPointsBetweenSourceIndices(iA, iB, false);
	}
	public CustomArray<ThreeDeePoint> getFrontPointsBetweenSourceIndices(int iA, int iB, boolean inclusive)
	{
		return this.skeleton.getFacePointsBetweenSourceIndices(iA, iB, this.skeleton.getFrontPoints(), inclusive);
	}
	public CustomArray<ThreeDeePoint> getBackPointsBetweenSourceIndices(int iA, int iB)
	{
		return this.getBackPointsBetweenSourceIndices(iA, iB, false);
	}
	public CustomArray<ThreeDeePoint> getBackPointsBetweenSourceIndices(int iA, int iB, boolean inclusive)
	{
		return this.skeleton.getFacePointsBetweenSourceIndices(iA, iB, this.skeleton.getBackPoints(), inclusive);
	}
	
	
	public CustomArray<ThreeDeePoint> getBackPointsBetweenLabels(String ptALabel, String ptBLabel)
	{
		return this.getBackPointsBetweenLabels(ptALabel, ptBLabel, false);
	}
	public CustomArray<ThreeDeePoint> getBackPointsBetweenLabels(String ptALabel, String ptBLabel, boolean inclusive)
	{
		return this.skeleton.getPointsBetweenLabels(ptALabel, ptBLabel, this.skeleton.getBackPoints(), inclusive);
	}
	public CustomArray<ThreeDeePoint> getFrontPointsBetweenLabels(String ptALabel, String ptBLabel)
	{
		return this.getFrontPointsBetweenLabels(ptALabel, ptBLabel, false);
	}
	public CustomArray<ThreeDeePoint> getFrontPointsBetweenLabels(String ptALabel, String ptBLabel, boolean inclusive)
	{
		return this.skeleton.getPointsBetweenLabels(ptALabel, ptBLabel, this.skeleton.getFrontPoints(), inclusive); 
	}
	
	
	/**
	 * Resets every front point not at -thickness/2 and its back partner to +thickness/2, returning
	 * the changed indices. The back list must share the front list's order and length.
	 */
	public IntArray preTouchScan(double thickness, CustomArray<ThreeDeePoint> frontPts, CustomArray<ThreeDeePoint> backPts)
	{
		IntArray redrawIndices = new IntArray();
		
		int frontLength = frontPts.getLength();
		for (int n = 0; n < frontLength; n++)
		{
			ThreeDeePoint pt = frontPts.get(n);
			if (pt.y != -thickness / 2)
			{
				pt.y = -thickness / 2;
				// indexOf returns the first match, which equals n while the list holds no
				// duplicate points.
				int i = frontPts.indexOf(pt);
				ThreeDeePoint backPt = backPts.get(i);
				backPt.y = thickness / 2;
				redrawIndices.push(i);
			}
		}
		
		return redrawIndices;
	}


	public IntArray stepTouchScan(CGPoint touchCoords, double touchProg, double touchScl, double thickness, CustomArray<ThreeDeePoint> frontPts, CustomArray<ThreeDeePoint> backPts)
	{
		// For touchScl = 1 the radius is 90 and the bounding box is 180 wide; the box rejects far
		// points before the distance is computed.
		double touchRad = 90 * touchScl;
		Bounds touchBounds = new Bounds(touchCoords.x - touchRad, touchCoords.y - touchRad, touchCoords.x + touchRad, touchCoords.y + touchRad);
		
		IntArray redrawIndices = new IntArray();	
		int frontLength = frontPts.getLength();
		for (int n = 0; n < frontLength; n++)
		{
			ThreeDeePoint pt = frontPts.get(n);
			double ptY = this.getPointYUnderTouch(pt, touchCoords, touchBounds, touchRad, touchScl, thickness);
			if (pt.y != ptY)
			{
				int i = frontPts.indexOf(pt);
				ThreeDeePoint backPt = backPts.get(i);
				
				double nearY = ptY;
				// The back point moves one sixth as far as the front point: with thickness 20 and
				// ptY = 2 (12 past -10), farY = 10 + 12 / 6 = 12.
				double farY = thickness / 2 + (thickness / 2 + ptY) * (double) 1 / 6;
				pt.y = nearY;
				backPt.y = farY;
				redrawIndices.push(i);
			}
		}
		
		return redrawIndices;
	}
	
	/**
	 * Compares the point's projected vx/vy with the screen touch and returns pt.y unchanged
	 * outside the radius, so the caller sees no change there.
	 */
	private double getPointYUnderTouch(ThreeDeePoint pt, CGPoint touchCoords, Bounds touchBounds, double touchRad, double touchScl, double thickness)
	{
		if (touchBounds.coordsAreWithin(pt.vx, pt.vy))
		{
			double d = Globals.pyt(pt.vx - touchCoords.x, pt.vy - touchCoords.y);
			if (d < touchRad)
			{
				// The curve input runs from 1 at the touch centre to 0 at the edge, scaled by 20 *
				// touchScl.
				double dip = Curves.scurve((double) 1 - d / touchRad) * (double) 20 * touchScl;
				// Taking the max means a point already pushed deeper is never pulled back toward
				// the front.
				return Globals.max(pt.y, -thickness / 2 + dip);
			}
		}
		return pt.y;
	}
	
	
	
	
	
}
