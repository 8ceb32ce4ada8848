/*
 * Builds a 3D letter shape from named outline point sets and animates it by blending between
 * outlines. The front and back faces sit on points half a thickness either side of a sliding
 * anchor, and side quads join them along chosen segment ranges. Dotted stitches follow the
 * outlines or cross the thickness. Each blend or contract change goes through onPointGroupUpdate,
 * which rewrites face vertices and stitch paths. customRender then locates and renders everything,
 * moving any piece that does not face forward into bgContainer and back again once it does.
 */
package com.melneria.metamorphabet.mirror.Letters.U;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.TypedHash;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeDots;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeDottedPathFromPointSet;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeDottedStrip;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointGroup;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;
import com.melneria.metamorphabet.mirror.util.point2d.blending.PointGroupBlended;

public class UnderwearHandler extends ThreeDeePart {

	/**
	 * Applied to every piece and stitch when it is created; setHideBackShapes can override it
	 * later.
	 */
	private static final boolean DO_ONE_SIDED = false;
	/**
	 * Dot radius handed to every stitch piece built here.
	 */
	final double dotR = 2;
	final double dotSpacing = 10;
	final double dotMargin = 10;
	/**
	 * Holds the pieces that currently fail the facing test; customRender moves pieces between this
	 * container and the handler itself.
	 */
	public DepthContainer bgContainer;
	/**
	 * Only primary pieces get customLocatePoints in customRender; the side segments are built from
	 * their point objects.
	 */
	CustomArray<ThreeDeeLooseShape> mainPiecesPrimary;
	CustomArray<ThreeDeeLooseShape> bandPiecesPrimary;
	CustomArray<ThreeDeeDots> stitchPieces;
	
	private CustomArray<SideStitchHandler> sideStitchHandlers;
	
	private double _thickness;
	private Palette _palette;
	private double _currProg;
	private double _currContract;
	private ThreeDeePoint slidePoint;
	private ThreeDeePoint frontPoint;
	private ThreeDeePoint backPoint;
	private CustomArray<DisplayObject> mainPiecesAll;
	private CustomArray<DisplayObject> bandPiecesAll;
	/**
	 * Keyed by point set name plus "1" for a front piece or "0" for a back piece;
	 * onPointGroupUpdate tries both suffixes for every label.
	 */
	private TypedHash<ThreeDeeLooseShape> pieceToPointSet;
	/**
	 * Uses the same name-plus-side keys, but only front stitches ("1") are registered.
	 */
	private TypedHash<ThreeDeeDottedPathFromPointSet> stitchToBezierUpdateHash;
	
	/**
	 * The blends chain: pointGroup mixes default into wide, rumpleWrapper mixes rumpled into
	 * pointGroup, and contractWrapper mixes rumpleWrapper into contract.
	 */
	private PointGroupBlended pointGroup;
	private PointGroupBlended rumpleWrapper;
	private PointGroupBlended contractWrapper;
	
	public UnderwearHandler() {
		
	}
	
	/**
	 * Initialises only when the runtime class is exactly UnderwearHandler, so a subclass must call
	 * initializeUnderwearHandler itself.
	 */
	public UnderwearHandler(ThreeDeePoint aPt, double thickness, Palette pal) {
		if (this.getClass() == UnderwearHandler.class) {
			initializeUnderwearHandler(aPt, thickness, pal);
		}
	}
	
	protected void initializeUnderwearHandler(ThreeDeePoint aPt, double thickness, Palette pal) {
		super.initializeThreeDeePart(aPt);
		// -1 makes the first blendToFace call with a different value pass its change check and run
		// an update.
		_currProg = -1;
		_currContract = -1;
		int sideColr = pal.getColor("side.main");
		int bandColr = pal.getColor("side.band");
		int sideStitchColr = pal.getColor("side.stitch");
		double blendFrac = .75;
		// Each inner colour mixes sideColr with an inner palette entry at fraction .75.
		int innerSideColr = ColorTools.blend(sideColr, pal.getColor("inner.main"), blendFrac);
		int innerBandColr = ColorTools.blend(sideColr, pal.getColor("inner.band"), blendFrac);
		int innerSideStitchColr = ColorTools.blend(sideColr, pal.getColor("inner.stitch"), blendFrac);
		_thickness = thickness;
		_palette = pal;
		
		bgContainer = new DepthContainer();
		
		// Front and back faces hang off slidePoint, so moving its z in setIntroProg moves the
		// whole shape. For a thickness of 10, the front sits at y -5 and the back at y 5.
		slidePoint = new ThreeDeePoint(anchorPoint);
		frontPoint = new ThreeDeePoint(slidePoint, 0, -thickness / 2);
		backPoint = new ThreeDeePoint(slidePoint, 0, thickness / 2);
		
		BezierGroup rumpledGroup = DataManager.getWeightedBezierGroup("U_underwear_rumpled");
		BezierGroup wideGroup = DataManager.getWeightedBezierGroup("U_underwear_wide");
		BezierGroup defaultGroup = DataManager.getWeightedBezierGroup("U_underwear_default");
		BezierGroup contractGroup = DataManager.getWeightedBezierGroup("U_underwear_contract");
		// All four groups are flipped in Y. The other three then match defaultGroup's distribution
		// data before any point group is made from them.
		defaultGroup.scalePointsY(-1);
		wideGroup.scalePointsY(-1);
		contractGroup.scalePointsY(-1);
		rumpledGroup.scalePointsY(-1);
		wideGroup.matchDistroData(defaultGroup);
		contractGroup.matchDistroData(defaultGroup);
		rumpledGroup.matchDistroData(defaultGroup);
		
		PointGroup letterPtGroup = PointGroup.makeFromWeightedBezierGroup(defaultGroup, true);
		PointGroup facePtGroup = PointGroup.makeFromWeightedBezierGroup(wideGroup, true);
		PointGroup contractPtGroup = PointGroup.makeFromWeightedBezierGroup(contractGroup, true);
		PointGroup rumpledPtGroup = PointGroup.makeFromWeightedBezierGroup(rumpledGroup, true);
		pointGroup = new PointGroupBlended(letterPtGroup, facePtGroup);
		rumpleWrapper = new PointGroupBlended(rumpledPtGroup, pointGroup);
		contractWrapper = new PointGroupBlended(rumpleWrapper, contractPtGroup);
		// At 0 every blend shows its first input, so the visible output starts as the rumpled
		// shape.
		pointGroup.setProg(0);
		rumpleWrapper.setProg(0);
		contractWrapper.setProg(0);
		
		mainPiecesPrimary = new CustomArray<>();
		bandPiecesPrimary = new CustomArray<>();
		stitchPieces = new CustomArray<>();
		mainPiecesAll = new CustomArray<>();
		bandPiecesAll = new CustomArray<>();
		pieceToPointSet = new TypedHash<>();
		stitchToBezierUpdateHash = new TypedHash<>();
		sideStitchHandlers = new CustomArray<>();
		

		// makePiece reads from pointGroup, so it must run after the blends exist. The back face
		// uses sideFlip -1 and the front face uses 1.
		ThreeDeeLooseShape backPiece = makePiece("main", false, -1, pal.getColor("inner.main"));
		ThreeDeeLooseShape frontPiece = makePiece("main", true, 1, pal.getColor("front.main"));
		backPiece.initBatchTransform();
		frontPiece.initBatchTransform();
		mainPiecesPrimary.push(frontPiece);
		mainPiecesPrimary.push(backPiece);
		mainPiecesAll.push(frontPiece);
		mainPiecesAll.push(backPiece);
		// These calls pass backPiece in the frontShape slot with sideFlip 1, the opposite pairing
		// to the band loop below. The 5→0 range wraps past the start of the outline.
		ShortCuts.addItemsToArray(mainPiecesAll, makeSideSegments("main", backPiece, frontPiece, 3, 4, sideColr, innerSideColr, 1));
		ShortCuts.addItemsToArray(mainPiecesAll, makeSideSegments("main", backPiece, frontPiece, 1, 2, sideColr, innerSideColr, 1));
		ShortCuts.addItemsToArray(mainPiecesAll, makeSideSegments("main", backPiece, frontPiece, 5, 0, sideColr, innerSideColr, 1));
		
		CustomArray<String> bandNames = new CustomArray<>(new String[] { "leftBand", "rightBand", "topBand" });
		// Each band gets a front face, a back face and side strips over segments 0→1 and 2→3.
		for (int n = 0; n < 3; n++) {
			ThreeDeeLooseShape frontBand = makePiece(bandNames.get(n), true, 1, pal.getColor("front.band"));
			ThreeDeeLooseShape backBand = makePiece(bandNames.get(n), false, -1, pal.getColor("inner.band"));
			bandPiecesPrimary.push(frontBand);
			bandPiecesPrimary.push(backBand);
			bandPiecesAll.push(frontBand);
			bandPiecesAll.push(backBand);
			frontBand.initBatchTransform();
			backBand.initBatchTransform();
			ShortCuts.addItemsToArray(bandPiecesAll, makeSideSegments(bandNames.get(n), frontBand, backBand, 0, 1, bandColr, innerBandColr, -1));
			ShortCuts.addItemsToArray(bandPiecesAll, makeSideSegments(bandNames.get(n), frontBand, backBand, 2, 3, bandColr, innerBandColr, -1));
		}
		
		CustomArray<String> stitchNames = new CustomArray<>(new String[] { "leftStitch", "rightStitch", "topStitch" });
		// Stitch paths are made for the front side only.
		for (int n = 0; n < 3; n++) {
			makeStitches(stitchNames.get(n), pal.getColor("front.stitch"), true, 1);
		}
		
		// Each side stitch sits at the start point of one "main" segment. Its dot direction is
		// tilted by the angle in radians (0.25·2π is π/2), mirrored by sideFlip.
		addSideStitches("main", 2, sideStitchColr, innerSideStitchColr, -Math.PI / 12, 1);
		addSideStitches("main", 3, sideStitchColr, innerSideStitchColr, Math.PI / 12, -1);
		
		addSideStitches("main", 4, sideStitchColr, innerSideStitchColr, -Math.PI / 3, -1);
		
		addSideStitches("main", 5, sideStitchColr, innerSideStitchColr, 0.25 * Math.PI * 2, 1);
		addSideStitches("main", 0, sideStitchColr, innerSideStitchColr, -0.25 * Math.PI * 2, -1);
		
		addSideStitches("main", 1, sideStitchColr, innerSideStitchColr, -2.6179938779914944, -1);
		
		
		// Main pieces go in the background clip layer, bands in the part layer and stitches in the
		// foreground clip layer. customRender keeps each kind in its matching layer when it moves
		// them.
		int mainCount = mainPiecesAll.getLength();
		for (int i = 0; i < mainCount; i++) {
			DisplayObject piece = mainPiecesAll.get(i);
			addBgClip(piece);
		}
		int bandCount = bandPiecesAll.getLength();
		for (int i = 0; i < bandCount; i++) {
			DisplayObject bandPiece = bandPiecesAll.get(i);
			addPart(bandPiece);
		}
		int stitchCount = stitchPieces.getLength();
		for (int i = 0; i < stitchCount; i++) {
			DisplayObject stitchPiece = (DisplayObject)stitchPieces.get(i);
			addFgClip(stitchPiece);
		}
	}
	
	/**
	 * Sets the one-sided flag on every face, side segment and stitch, overriding DO_ONE_SIDED.
	 */
	public void setHideBackShapes(boolean boo) {
		int mainCount = mainPiecesAll.getLength();
		for (int i = 0; i < mainCount; i++) {
			ThreeDeeLooseShape piece = (ThreeDeeLooseShape)mainPiecesAll.get(i);
			piece.oneSided = boo;
		}
		int bandCount = bandPiecesAll.getLength();
		for (int i = 0; i < bandCount; i++) {
			ThreeDeeLooseShape piece = (ThreeDeeLooseShape)bandPiecesAll.get(i);
			piece.oneSided = boo;
		}
		int stitchCount = stitchPieces.getLength();
		for (int i = 0; i < stitchCount; i++) {
			ThreeDeeDots stitchPiece = stitchPieces.get(i);
			stitchPiece.setOneSided(boo);
		}
	}
	
	/**
	 * The intro splits at .85. The first 85% of introProg eases slidePoint.z in from -400, and the
	 * last 15% eases an extra thickness of up to 50 away. Meanwhile the rumple blend follows
	 * easeIn over the whole range. The contract blend is reset to 0 and geometry is pushed from
	 * contractWrapper.
	 */
	public void setIntroProg(double introProg, double thickness) {
		final double thresh = .85d;
		double introA = Globals.zeroToOne(introProg / thresh);
		double introB = Globals.zeroToOne((introProg - thresh) / (1 - thresh));
		slidePoint.z = (1 - Curves.easeOut(introA)) * -400;
		rumpleWrapper.setProg(Curves.easeIn(introProg));
		setContract(0, thickness + 50 * (1 - Curves.easeIn(introB)));
	}
	
	/**
	 * Skips the update when the value is unchanged. The update reads pointGroup directly, so
	 * rumpled and contract blending are not applied on this path.
	 */
	public void blendToFace(double val, double thickness) {
		if (val != _currProg) {
			_currProg = val;
			pointGroup.setProg(val);
			onPointGroupUpdate(pointGroup, thickness);
		}
	}
	
	/**
	 * Unlike blendToFace, this has no change check and always rewrites the geometry.
	 */
	public void setContract(double val, double thickness) {
		_currContract = val;
		contractWrapper.setProg(val);
		onPointGroupUpdate(contractWrapper, thickness);
	}
	
	/**
	 * For each label, any piece stored under label+"0" or label+"1" gets point p's x and y written
	 * into its x and z, with y 0 relative to its front or back point. The point set must hold at
	 * least as many points as the piece. frontPoint and backPoint move first, so a new thickness
	 * takes effect before the vertices are rewritten.
	 */
	public void onPointGroupUpdate(PointGroup pointGroup, double thickness) {
		_thickness = thickness;
		frontPoint.y = -thickness / 2;
		backPoint.y = thickness / 2;
		CustomArray<String> labels = pointGroup.getLabels();
		int labelCount = labels.getLength();
		for (int i = 0; i < labelCount; i++) {
			String setLbl = labels.get(i);
			PointSet ptSet = pointGroup.getSet(setLbl);
			for (int n = 0; n < 2; n++) {
				String lbl = Globals.joinStrings(setLbl, Globals.intToString(n));
				if (pieceToPointSet.containsKey(lbl)) {
					ThreeDeeLooseShape piece = pieceToPointSet.getObject(lbl);
					int numPts = piece.numPoints();
					for (int p = 0; p < numPts; p++) {
						CGPoint pathPt = ptSet.getPoint(p);
						piece.points.get(p).setCoords(pathPt.x, 0.0, pathPt.y);
					}
				}
				if (stitchToBezierUpdateHash.containsKey(lbl)) {
					ThreeDeeDottedPathFromPointSet stitch = stitchToBezierUpdateHash.getObject(lbl);
					stitch.updateFromPointSet(ptSet);
				}
			}
		}
		
		// Each side stitch spans ±_thickness/2 at its guide point's y and is then shifted along X
		// by the guide's x. It reads from the same pointGroup passed in.
		int handlerCount = sideStitchHandlers.getLength();
		for (int i = 0; i < handlerCount; i++) {
			SideStitchHandler stitchHandler = sideStitchHandlers.get(i);
			ThreeDeeDottedStrip sideStitch = stitchHandler.stitchPiece;
			PointSet attachSet = pointGroup.getSet(stitchHandler.ptSetName);
			CGPoint guidePt = attachSet.getPoint(stitchHandler.index);
			double xVal = guidePt.x;
			double yVal = guidePt.y;
			sideStitch.updateFromEndPoints(Point2d.getTempPoint(-_thickness/2, yVal), Point2d.getTempPoint(_thickness/2, yVal));
			sideStitch.setDotOffset(Vector3D.X_AXIS, xVal);
		}
	}
	
	/**
	 * Registers the piece under bezName plus "1" or "0" so onPointGroupUpdate can find it. The
	 * facing test uses the last, first and second vertices.
	 */
	private ThreeDeeLooseShape makePiece(String bezName, boolean isFront, int sideFlip, int colr) {
		PointSet pointSet = pointGroup.getSet(bezName);
		ThreeDeeLooseShape piece = ThreeDeeLooseShape.makeFromPoints(isFront ? frontPoint : backPoint, pointSet.getPoints(), Vector3D.X_AXIS, Vector3D.Z_AXIS);
		piece.setFirstVertexRenderFrac(pointSet.getInitialVertexFrac());
		piece.setColor(colr);
		piece.oneSided = DO_ONE_SIDED;
		piece.sideFlip = sideFlip;
		piece.setSideCheckIndices(piece.numPoints() - 1, 0, 1);
		pieceToPointSet.addObject(Globals.joinStrings(bezName, Globals.intToString(isFront ? 1 : 0)), piece);
		return piece;
	}
	
	/**
	 * Segment indices are turned into point indices, and each step makes a quad from front n,
	 * front n+1, back n+1 and back n. With indxA 10, indxB 2 and 12 points, indxB becomes 14,
	 * giving quads 10-11, 11-0, 0-1 and 1-2.
	 */
	private CustomArray<ThreeDeeLooseShape> makeSideSegments(String bezName, ThreeDeeLooseShape frontShape, ThreeDeeLooseShape backShape, int iA, int iB, int colrA, int colrB, int sideFlip) {
		CustomArray<ThreeDeeLooseShape> sides = new CustomArray<>();
		PointSet ptSet = pointGroup.getSet(bezName);
		int indxA = ptSet.getPointIndexForSegIndex(iA);
		int indxB = ptSet.getPointIndexForSegIndex(iB);
		int totalNumPts = ptSet.numPoints();
		// wrap around the closed outline when the segment range crosses the start point
		if (indxB < indxA) {
			indxB += totalNumPts;
		}
		for (int n = indxA; n < indxB; n++) {
			ThreeDeeLooseShape piece = new ThreeDeeLooseShape(new CustomArray<>(new ThreeDeePoint[] { frontShape.points.get(n % totalNumPts), frontShape.points.get((n + 1) % totalNumPts), backShape.points.get((n + 1) % totalNumPts), backShape.points.get(n % totalNumPts) }));
			piece.sideFlip = sideFlip;
			piece.setColors(colrB, colrA);
			piece.oneSided = DO_ONE_SIDED;
			piece.setSideCheckIndices(piece.numPoints() - 1, 0, 1);
			sides.push(piece);
		}
		return sides;
	}
	
	
	/**
	 * Places a dotted path on the front or back point that traces the named set, with its facing
	 * axis along Y scaled by sideFlip.
	 */
	private void makeStitches(String setName, int colr, boolean isFront, int sideFlip) {
		ThreeDeeDottedPathFromPointSet stitchPiece = new ThreeDeeDottedPathFromPointSet(isFront ? frontPoint : backPoint, pointGroup.getSet(setName), Globals.axisY(sideFlip), Vector3D.X_AXIS, Vector3D.Z_AXIS, colr, dotR);
		stitchPieces.push(stitchPiece);
		stitchToBezierUpdateHash.addObject(Globals.joinStrings(setName, Globals.intToString(isFront ? 1 : 0)), stitchPiece);
		stitchPiece.setOneSided(DO_ONE_SIDED);
	}
	
	/**
	 * The strip is anchored at slidePoint with endpoints at y 0. It stays there until
	 * onPointGroupUpdate moves it to its guide point, so _thickness must already be set. Its
	 * direction lies in the XZ plane.
	 */
	private void addSideStitches(String bezName, int i, int colrA, int colrB, double tipAng, int sideFlip) {
		PointSet ptSet = pointGroup.getSet(bezName);
		int translatedIndx = ptSet.getPointIndexForSegIndex(i);
		ThreeDeeDottedStrip stitchPiece = new ThreeDeeDottedStrip(slidePoint, Point2d.getTempPoint(-_thickness / 2, 0), Point2d.getTempPoint(_thickness / 2, 0), new Vector3D(Math.cos(tipAng) * sideFlip, 0, Math.sin(tipAng) * sideFlip), Vector3D.Y_AXIS, Vector3D.Z_AXIS, colrA, dotR, 15.0, 15.0, 15.0);
		stitchPiece.setColors(colrA, colrB);
		stitchPieces.push(stitchPiece);
		stitchPiece.setOneSided(DO_ONE_SIDED);
		sideStitchHandlers.push(new SideStitchHandler(stitchPiece, bezName, translatedIndx));
	}
	
	/**
	 * Anchor points are located first, then face points, then stitches. Rendering and re-parenting
	 * follow, and both containers are depth-sorted last.
	 */
	public void customRender(ThreeDeeTransform trans) {
		slidePoint.customLocate(trans);
		frontPoint.customLocate(trans);
		backPoint.customLocate(trans);
		int mainPrimaryCount = mainPiecesPrimary.getLength();
		for (int i = 0; i < mainPrimaryCount; i++) {
			ThreeDeeLooseShape piece = mainPiecesPrimary.get(i);
			piece.customLocatePoints(trans);
		}
		int bandPrimaryCount = bandPiecesPrimary.getLength();
		for (int i = 0; i < bandPrimaryCount; i++) {
			ThreeDeeLooseShape piece = bandPiecesPrimary.get(i);
			piece.customLocatePoints(trans);
		}
		int stitchCount = stitchPieces.getLength();
		for (int i = 0; i < stitchCount; i++) {
			ThreeDeeDots stitchPiece = stitchPieces.get(i);
			stitchPiece.customLocate(trans);
			stitchPiece.customRender(trans);
		}
		// move pieces facing away into the background container, and back again when they face forward
		int mainCount = mainPiecesAll.getLength();
		boolean isFacing;
		for (int i = 0; i < mainCount; i++) {
			ThreeDeeLooseShape piece = (ThreeDeeLooseShape)mainPiecesAll.get(i);
			piece.render();
			// A side check of 1 counts as facing forward; any other result sends the piece to
			// bgContainer.
			if (piece.getSideCheck() == 1) {
				isFacing = true;
			} else {
				isFacing = false;
			}
			// A piece moves only when its parent does not match its facing state, so it is not
			// re-added each frame.
			if (!(isFacing) && piece.getParent() == this) {
				removePart(piece);
				bgContainer.addBgClip(piece);
			} else if (isFacing && piece.getParent() == bgContainer) {
				bgContainer.removePart(piece);
				addBgClip(piece);
			}
		}
		int bandCount = bandPiecesAll.getLength();
		for (int i = 0; i < bandCount; i++) {
			ThreeDeeLooseShape piece = (ThreeDeeLooseShape)bandPiecesAll.get(i);
			piece.render();
			if (piece.getSideCheck() == 1) {
				isFacing = true;
			} else {
				isFacing = false;
			}
			if (!(isFacing) && piece.getParent() == this) {
				removePart(piece);
				bgContainer.addPart(piece);
			} else if (isFacing && piece.getParent() == bgContainer) {
				bgContainer.removePart(piece);
				addPart(piece);
			}
		}
		int stitchCountAll = stitchPieces.getLength();
		for (int i = 0; i < stitchCountAll; i++) {
			ThreeDeeDots stitchPiece = stitchPieces.get(i);
			if (stitchPiece.sideCheck() == 1) {
				isFacing = true;
			} else {
				isFacing = false;
			}
			if (!(isFacing) && stitchPiece.getParent() == this) {
				removePart(stitchPiece);
				bgContainer.addFgClip(stitchPiece);
			} else if (isFacing && stitchPiece.getParent() == bgContainer) {
				bgContainer.removePart(stitchPiece);
				addFgClip(stitchPiece);
			}
		}
		// Both containers are sorted after the moves, so pieces that just changed container are
		// ordered in this frame.
		updateDepths();
		bgContainer.updateDepths();
	}
}
