/*
 * Builds a tuft of hair strands from the "U_tufts" bezier group and runs them as physics-driven
 * fuzz pinned to the perimeter of a guide shape. The initializer sorts the strands by the y of
 * their first point. It moves each strand next to a point halfway between two named guide points,
 * colours it by height and puts it in foreClip or aftClip. _yVals keeps one height fraction per
 * strand, in the order the strands were handed to the FuzzGroup, so setThickness can pair them by
 * index. step, onFormUpdate and customRender just forward to the FuzzGroup.
 */
package com.melneria.metamorphabet.mirror.Letters.U.face;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Sorter;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.creature.fuzz.FuzzAttachmentPoint;
import com.melneria.metamorphabet.mirror.shared.creature.fuzz.FuzzEntry;
import com.melneria.metamorphabet.mirror.shared.creature.fuzz.FuzzGroup;
import com.melneria.metamorphabet.mirror.shared.creature.fuzz.FuzzModel;
import com.melneria.metamorphabet.mirror.shared.creature.fuzz.FuzzRenderSimple;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class U_HairTufts extends U_Part
{
	private BezierPath _guideShape;
	private FuzzGroup _fuzzGroup;
	private FloatArray _yVals;
	
	public Sprite foreClip;
	public Sprite aftClip;
	
	public U_HairTufts() {}
	public U_HairTufts(ThreeDeePoint aPt, BezierPath guideShape, Palette pal)  {
		// The initializer runs only when this exact class is constructed, so a subclass can call
		// its own initializer chain without this one running twice.
		if (getClass() == U_HairTufts.class)	{
			initializeU_HairTufts(aPt, guideShape, pal);
		}
	}
	protected void initializeU_HairTufts(ThreeDeePoint aPt, BezierPath guideShape, Palette pal)	{
		super.initializeU_Part(aPt);
		_guideShape = guideShape;
		_fuzzGroup = new FuzzGroup();
		
		foreClip = new Sprite();
		aftClip = new Sprite();
		
		int lightColr = pal.getColor("light");
		int darkColr = pal.getColor("dark");
		
		BezierGroup strandGroup = DataManager.getBezierGroup("U_tufts");
		CustomArray<BezierPath> strandPaths = strandGroup.getPaths();
		
		CGPoint strandCenter = guideShape.getPointBetween("upperRightInner", "upperRight", 0.5);
		
		// Sorting by first-point y fixes the order in which strands are added, which is also the
		// order of _yVals.
		Sorter<BezierPath> sorter = new Sorter<BezierPath>();
		int strandCount = strandPaths.getLength();
		for (int i = 0 ; i < strandCount ; i += 1)	{
			BezierPath strandBez = strandPaths.get(i);
			sorter.addObject(strandBez, strandBez.getFirstPoint().y);
		}
		sorter.sort();
		
		_yVals = new FloatArray();
			
		int sorterCount = sorter.getLength();
		for (int j = 0 ; j < sorterCount ; j += 1)	{
			BezierPath strandBez = sorter.get(j);
			double yVal = strandBez.getFirstPoint().y;
			// The fraction sets colour, container and thickness offset. For example, y = -40 gives
			// yFrac 0.4 and a blend weight of 0.9 passed to zeroToOne, and the strand goes to
			// aftClip. A positive y gives a negative yFrac, which sends the strand to foreClip.
			double yFrac = -yVal / 100;
			_yVals.push(yFrac);
			double hairInset = 3;
			// The y offset cancels the strand's own first y, so every first point lands at
			// strandCenter.y + 3. Its x gains strandCenter.x.
			strandBez.shiftPoints(strandCenter.x, strandCenter.y - yVal + hairInset);
			addStrand(strandBez, ColorTools.blend(lightColr, darkColr, Globals.zeroToOne(0.5 + yFrac)), yFrac < 0 ? foreClip : aftClip);
		}
	}
	
	@Override public void setGrow(double val)	{
		_fuzzGroup.setGrowProg(val);
	}
	
	private void addStrand(BezierPath strandBez, int colr, Sprite container)	{
		// The base coordinates must be read before zeroPoints re-origins the path, because they
		// become the perimeter attachment position.
		CGPoint baseCoords = strandBez.getPoint(0).toPoint();
		strandBez.zeroPoints();
		FuzzModel model = new FuzzModel(strandBez);
		FuzzAttachmentPoint attachmentPoint = new FuzzAttachmentPoint();
		FuzzRenderSimple renderFuzz = new FuzzRenderSimple(25, colr, true, true);
		container.addChild(renderFuzz);
		attachmentPoint.init3dPerimeterAttach(baseCoords, anchorPoint, _guideShape, null, 0, false);
		// The physics values are randomized per strand, with the first between 1/50 and 1/30 and
		// the second between 0.93 and 0.97, so the strands do not sway in unison.
		model.setCustomPhysics(1 / (30 + Math.random() * 20), Math.random() * 0.04 + 0.93, false);
		model.initTrackMotion(0.1);
		model.setGrowProg(1);
		_fuzzGroup.addFuzz(model, renderFuzz, attachmentPoint);
	}
	
	public void setThickness(double val)	{
		int i = 0;
		CustomArray<FuzzEntry> fuzzPieces = _fuzzGroup.getFuzzPieces();
		int pieceCount = fuzzPieces.getLength();
		for (int k = 0 ; k < pieceCount ; k += 1)	{
			FuzzEntry entry = fuzzPieces.get(k);
			// Each entry's index matches the order addStrand was called, so _yVals.get(i) belongs
			// to this piece. For example, yFrac 0.4 with val 50 sets y to 20.
			entry.getAttachmentPoint().setY(_yVals.get(i) * val);
			i += 1;
		}
	}
	
	@Override public void step()	{
		_fuzzGroup.step(null, null);
	}
	/**
	 * This must run whenever the host path or transform changes, so the attachment points follow
	 * the current outline.
	 */
	public void onFormUpdate(BezierPath currPath, ThreeDeeTransform trans, double rote) {
		_fuzzGroup.setGlobalRoteOffset(rote);
		_fuzzGroup.arrange3dPerimeterAttach(currPath, trans);
	}
	
	
	
	@Override public void customRender(ThreeDeeTransform trans)	{
		_fuzzGroup.render();
	}
	

}
