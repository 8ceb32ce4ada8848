/*
 * Base class for the robot's 3D parts. It holds a palette, the current dot colour and two depth
 * containers (fore and aft) that subclasses fill with geometry. Shared helpers create dots as
 * ThreeDeeDisc objects, either spaced around a ring or along a Bezier path, then recolour them
 * from the palette and draw them under a transform. For rain collision,
 * addRainCollisionSetsToGroup builds a point set through the overridable makeCollisionPointSet and
 * registers it in a PointGroup; subclasses then refresh that set's points in
 * updateRainCollisionPointSet.
 */
package com.melneria.metamorphabet.mirror.Letters.R.robot;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.R.RobotHandler;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointGroup;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class RobotPart extends DepthContainer {

	/**
	 * Created in addRainCollisionSetsToGroup, so it stays null until that method has run.
	 */
	protected PointSet _collisionPointSet;

	/**
	 * Cached palette "dot" colour, applied to every dot these helpers create.
	 */
	protected int _dotColor;
	protected Palette _palette;
	/**
	 * Subclasses add geometry here: the fore container for parts drawn in front, the aft container
	 * for parts drawn behind.
	 */
	public DepthContainer foreContainer,aftContainer;

	public RobotPart() {
	}

	public RobotPart(Palette pal) {
		// Setup runs only when the exact class is RobotPart; a subclass calls initializeRobotPart
		// from its own initializer, so setup happens once.
		if (getClass() == RobotPart.class) {
			initializeRobotPart(pal);
		}
	}

	protected void initializeRobotPart(Palette pal) {
		super.initializeDepthContainer();
		_palette = pal;
		_dotColor = pal.getColor("dot");
		foreContainer = new DepthContainer();
		aftContainer = new DepthContainer();
	}

	//RobotPart.setFadeIn
	public void setFadeIn(double prog) {
		//must be overridden
	}

	//RobotPart.onPaletteUpdate
	public void onPaletteUpdate() {
		//must be overridden
	}

	//RobotPart.updateDotColors
	protected void updateDotColors(CustomArray<ThreeDeeDisc> dots) {
		// Reads the palette again so that palette changes reach dots that already exist.
		_dotColor = _palette.getColor("dot");
			int dotCount = dots.getLength(); for (int n = 0; n < dotCount; n++) { ThreeDeeDisc dot = dots.get(n);
			dot.setColor(_dotColor);
		}
	}

	//RobotPart.addDotRing
	protected CustomArray<ThreeDeeDisc> addDotRing(ThreeDeePoint aPt, DepthContainer container, double initAng, double endAng, double rad, double dotY, boolean inclusive) {
				// Dot density per unit of radius depends on the device class given by the Globals
				// flags, so smaller devices get fewer dots.
				double dotDensity;if (Globals.isPhoneOrPod && Globals.iPadEquivalent <= 2) {
			dotDensity = 0.25379999999999997;
		} else if (Globals.iPadEquivalent <= 3) {
			dotDensity = 0.35;
		} else {
			dotDensity = 0.40;
		}

		CustomArray<ThreeDeeDisc> dots = new CustomArray<ThreeDeeDisc>();
		// Dot count = radius × density × fraction of a full turn, truncated toward zero. For
		// example, radius 100, density 0.40 and a full turn give 40 dots. A zero or negative arc
		// gives zero dots and an empty array.
		var numDots = (int)(rad * dotDensity * (endAng - initAng) / (2 * Math.PI));

		for (int n = 0; n < numDots; n++) {
			// When inclusive, dots divide the arc so the last one sits on endAng (4 dots over 0..π
			// give 0, π/3, 2π/3, π). Otherwise the arc ends one step short of endAng (0, π/4, π/2,
			// 3π/4), which avoids a doubled dot on a closed ring. The numDots > 1 check prevents
			// dividing by zero when there is a single dot.
			double ang = Globals.blendFloats(initAng, endAng, inclusive && numDots > 1 ? (double)n / (numDots - 1) : (double)n / numDots);
			// Lowers the default circle resolution only while this disc is built; the next line
			// sets it back to 1.0.
			Graphics.setDefaultCircleResolution(0.25);
			var dot = new ThreeDeeDisc(aPt, RobotHandler.DOT_R, Globals.axisY(1));
			Graphics.setDefaultCircleResolution(1.0);
			dot.setColor(_dotColor);
			container.addFgClip(dot);
			// Places the dot on a circle in the X–Z plane around aPt, at height dotY.
			dot.setAX(Math.cos(ang) * rad);
			dot.setAZ(Math.sin(ang) * rad);
			dot.setAY(dotY);
			dots.push(dot);
		}

		return dots;
	}

	//RobotPart.addDotsToPath
	protected CustomArray<ThreeDeeDisc> addDotsToPath(ThreeDeePoint aPt, DepthContainer container, BezierPath dotPath, int numDots, double dotY, double dotR) {
		CustomArray<ThreeDeeDisc> dots = new CustomArray<ThreeDeeDisc>();
		for (int n = 0; n < numDots; n++) {
			// Spreads the dots so the first sits at path fraction 0 and the last at 1; for
			// example, 5 dots fall at 0, 0.25, 0.5, 0.75 and 1.
			double prog = (double)n / (numDots - 1);
			CGPoint pos = dotPath.getPointAtFrac(prog);
			var dot = new ThreeDeeDisc(aPt, dotR, Globals.axisY(1));
			dot.setColor(_dotColor);
			container.addFgClip(dot);
			// The path's 2D x maps to X and its y maps to Z, so the path lies flat at height dotY.
			dot.setAX(pos.x);
			dot.setAZ(pos.y);
			dot.setAY(dotY);
			dots.push(dot);
		}
		return dots;
	}

	//RobotPart.renderDots
	protected void renderDots(CustomArray<ThreeDeeDisc> dots, ThreeDeeTransform trans) {
			// Each dot is located and then rendered with the same transform.
			int dotCount = dots.getLength(); for (int n = 0; n < dotCount; n++) { ThreeDeeDisc dot = dots.get(n);
			dot.customLocate(trans);
			dot.customRender(trans);
		}
	}

	//RobotPart.customRender
	public void customRender(ThreeDeeTransform trans, double rote) {
		//override me
	}

	//RobotPart.updateRainCollisionPointSet
	public void updateRainCollisionPointSet(CGPoint pos, double rote) {
		//must be overridden
	}

	//RobotPart.addRainCollisionSetsToGroup
	public void addRainCollisionSetsToGroup(PointGroup ptGroup) {
		// Replaces any earlier set. The name is built from the set count before adding, so a group
		// already holding 3 sets gets "set3".
		_collisionPointSet = makeCollisionPointSet();
		ptGroup.addSet(Globals.joinStrings("set", Globals.intToString(ptGroup.numSets())), _collisionPointSet);
	}

	//RobotPart.makeCollisionPointSet
	protected PointSet makeCollisionPointSet() {
		// The base version returns an empty set; subclasses return sets sized to their outline.
		return new PointSet();
	}
}
