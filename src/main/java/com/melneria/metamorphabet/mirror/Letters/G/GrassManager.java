/*
 * Builds a strip of grass blades along a seed path and redraws them every frame with a slow wind
 * sway. initializeGrassManager creates one blended blade per seed point, fills a solid ground
 * shape under the blade roots and adds a blocker rectangle. step advances the shared wind
 * progress, and render positions the sprite at the anchor plus the current offset and redraws
 * every blade. setIntroMotion blends the offset between a lowered and a resting position and
 * redraws the blocker down to the bottom of the screen. Initialization must run first, because it
 * calls setIntroMotion, which sets the _offset that render reads.
 */
package com.melneria.metamorphabet.mirror.Letters.G;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.DrawUtil;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;
import com.melneria.metamorphabet.mirror.util.point2d.blending.PointSetBlended;

public class GrassManager extends Sprite {

	final boolean DO_TRACE = false;


	private ThreeDeePoint _anchorPoint;
	private CustomArray<PointSetBlended> _bladePoints;
	private FloatArray _bladeProgs;
	private FloatArray _bladeProgVariations;

	private CGPoint initOffset;
	private CGPoint endOffset;
	private CGPoint _offset;

	double _windProg;

	double baseY;
	private double minX;
	private double maxX;

	Shape blocker;

	public GrassManager() {
	}

	public GrassManager(ThreeDeePoint aPt, BezierGroup bezGroup) {

		// Initialization runs only when the runtime class is exactly GrassManager; for a subclass
		// this constructor leaves every field unset until initializeGrassManager is called.
		if (getClass() == GrassManager.class) {
			initializeGrassManager(aPt, bezGroup);
		}
	}
	protected void initializeGrassManager(ThreeDeePoint aPt, BezierGroup bezGroup) {
		super.initializeSprite();

		_anchorPoint = aPt;


		// setIntroMotion blends from initOffset to endOffset, so val 0 draws the grass 60 units
		// below its anchor and val 1 draws it on the anchor.
		initOffset = Point2d.match(initOffset, Point2d.getTempPoint(0.0, 60));
		endOffset = Point2d.match(endOffset, Point2d.getTempPoint(0, 0));



		_windProg = 0.0;

		BezierPath seedPath = bezGroup.getPath("seedPath");
		int numBlades = seedPath.totalDistroPoints();
		_bladePoints = new CustomArray<PointSetBlended>();
		_bladeProgs = new FloatArray();
		_bladeProgVariations = new FloatArray();

		BezierPath bladeBezA = bezGroup.getPath("bladeA");
		BezierPath bladeBezB = bezGroup.getPath("bladeB");

		// On devices whose iPadEquivalent is 3 or lower, both blade paths have their distribution
		// rescaled by 0.75 before they are sampled into point sets.
		if (Globals.iPadEquivalent <= 3) {
			bladeBezA.roundDistroToScale(0.75);
			bladeBezB.roundDistroToScale(0.75);
		}

		PointSet baseBladePointsA = PointSet.makeFromWeightedBezierPath(bladeBezA);
		PointSet baseBladePointsB = PointSet.makeFromWeightedBezierPath(bladeBezB);

		Shape baseShape = new Shape();
		CGPoint firstPt = null;
		CGPoint lastPt = null;

		// Starting at negative infinity makes the first max take the first seed's y; after the
		// loop baseY is the largest seed y, the top edge of the ground fill and of the blocker.
		baseY = Double.NEGATIVE_INFINITY;

		for (int n = 0; n < numBlades; n++) {
			CGPoint seedPos = seedPath.getPointAtDistroIndex(n, true);
			// Each blade gets a random scale of 0.8 to 1.2 and a horizontal jitter of -3 to 3.
			// Both shapes get the same values, so blending between A and B keeps the blade in one
			// place.
			double scl = 0.8 + Math.random() * 0.4;
			double offsetX = -3 + Math.random() * 6;
			PointSet bladeCopyA = baseBladePointsA.copy();
			PointSet bladeCopyB = baseBladePointsB.copy();
			bladeCopyA.scale(scl);
			bladeCopyB.scale(scl);
			bladeCopyA.shift(seedPos.x + offsetX, seedPos.y);
			bladeCopyB.shift(seedPos.x + offsetX, seedPos.y);
			// numBlades must be at least one; otherwise firstPt and lastPt stay null when minX and
			// maxX are read after the loop.
			if (n == 0) {
				firstPt = bladeCopyA.getPoint(0);
			}
			if (n == numBlades - 1) {
				lastPt = bladeCopyA.getPoint(bladeCopyA.numPoints() - 1);
			}
			baseY = Globals.max(baseY, seedPos.y);

			PointSetBlended bladePoints = new PointSetBlended(bladeCopyA, bladeCopyB);
			_bladePoints.push(bladePoints);
			// Phase offsets spread evenly over one unit; with 10 blades they are 0, 0.1 … 0.9, so
			// the sway ripples along the strip instead of moving in unison.
			_bladeProgs.set(n, (double) n / numBlades);
			_bladeProgVariations.set(n, Math.random() * 0.3);
		}


		minX = firstPt.x;
		maxX = lastPt.x;

		// The ground outline drops from the first blade root to baseY, follows the seed path and
		// closes at the last blade root.
		baseShape.graphics.beginFill(0, 1);

		baseShape.graphics.moveTo(firstPt.x, baseY);
		baseShape.graphics.lineTo(firstPt.x, firstPt.y);
		seedPath.drawWithPointDistro(baseShape.graphics, false, false);
		baseShape.graphics.lineTo(lastPt.x, lastPt.y);
		baseShape.graphics.lineTo(lastPt.x, baseY);
		addChild(baseShape);

		blocker = new Shape();
		addChild(blocker);
		// Calling this here gives _offset a value and draws the blocker before the first render.
		setIntroMotion(0.0);

	}

	public void step() {
		// Wind progress grows without bound; render adds it to each blade's phase.
		_windProg += 0.002;
	}

	public void render() {
		setX(_anchorPoint.vx + _offset.x);
		setY(_anchorPoint.vy + _offset.y);

		graphics.clear();
		int i = 0;
		PointSetBlended ptSet;
		double localProg;

		int ll = _bladePoints.getLength();
		for (int n = 0; n < ll; n++) {
			ptSet = _bladePoints.get(n);
			// Example: phase 0.5, variation 0.1 and wind 0.2 give localProg 0.8, so the blade
			// blend is set to scurve(1.6).
			localProg = _bladeProgs.get(i) + _bladeProgVariations.get(i) + _windProg;
			ptSet.setProg(Curves.scurve(2 * localProg));
			graphics.beginFill(0);
			DrawUtil.drawPointCircuit(graphics, ptSet.getPoints());
			i++;
		}
	}

	public void setIntroMotion(double val) {

		// The blocker spans minX to maxX and runs from baseY down to the screen's bottom edge in
		// this sprite's local space, so it follows the sprite as the offset moves it.
		double btmY = FrameBounds.translateScreenBoundsToLocalSpace(this).yMax;

		_offset = Point2d.match(_offset, Point2d.blend(initOffset, endOffset, val));
		blocker.graphics.clear();
		blocker.graphics.beginFill(0, 1);
		blocker.graphics.drawRect(minX, baseY, maxX - minX, btmY - baseY);

	}
}
