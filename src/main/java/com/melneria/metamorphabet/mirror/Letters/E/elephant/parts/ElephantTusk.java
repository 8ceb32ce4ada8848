/*
 * Draws an elephant tusk as a flat sprite of three weighted bezier shapes (root, tusk body and
 * gleam) taken from the E_elephantTusk group, scaled by 0.55 and coloured from the palette entries
 * root, main and shine. Each updateRender projects the anchor point through the given transform,
 * then moves and rotates the sprite to match. It scales the sprite by the projected depth times
 * the eased grow progress, so the tusk appears to grow out of the head as growCounter advances.
 */
package com.melneria.metamorphabet.mirror.Letters.E.elephant.parts;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.bezier.BezierShapeUtil;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class ElephantTusk extends ElephantPart {

	private Sprite form;
	
	public ElephantTusk () {}
	/**
	 * As with the trunk, a subclass must call initializeElephantTusk itself, because this
	 * constructor initializes only the exact class.
	 */
	public ElephantTusk (ThreeDeePoint aPt, Palette pal) {
		if (getClass () == ElephantTusk.class) {
			initializeElephantTusk (aPt, pal);
		}
	}
	protected void initializeElephantTusk (ThreeDeePoint aPt, Palette pal) {
		super.initializeElephantPart (aPt);
		
		form = new Sprite ();
		
		BezierGroup elephantGroup = DataManager.getWeightedBezierGroup ("E_elephantTusk");
		elephantGroup.scalePoints (0.55);
		BezierPath rootBez = elephantGroup.getPath ("root");
		BezierPath tuskPath = elephantGroup.getPath ("tusk");
		BezierPath gleamPath = elephantGroup.getPath ("gleam");
		
		Shape tuskRoot = BezierShapeUtil.makeShapeWithWeighting (rootBez);
		Shape tuskMain = BezierShapeUtil.makeShapeWithWeighting (tuskPath);
		Shape tuskGleam = BezierShapeUtil.makeShapeWithWeighting (gleamPath);
		Globals.setObjectColor (tuskRoot, pal.getColor ("root"));
		Globals.setObjectColor (tuskMain, pal.getColor ("main"));
		Globals.setObjectColor (tuskGleam, pal.getColor ("shine"));
		form.addChild (tuskRoot);
		form.addChild (tuskMain);
		form.addChild (tuskGleam);
		addChild (form);
		// growCounter is replaced here with a 60-step counter, which sets the tusk's own grow
		// timing.
		growCounter = new ProgCounter (60);
	}

	public void updateRender (double tx, double ty, double tz, ThreeDeeTransform trans, double ang) {
		anchorPoint.x = tx;
		anchorPoint.y = ty;
		anchorPoint.z = tz;
		anchorPoint.customLocate (trans);

		form.setX (anchorPoint.vx);
		form.setY (anchorPoint.vy);
		// The angle arrives in radians, and the sprite rotation is set in degrees.
		form.setRotation (ang / Math.PI * 180);

		// Scaling by depth makes the tusk shrink with distance, and the grow term keeps it at zero
		// size until growth starts.
		double growScl = Curves.scurve (growCounter.getProg ());
		form.setScaleX (anchorPoint.depth * growScl);
		form.setScaleY (anchorPoint.depth * growScl);

	}
}
