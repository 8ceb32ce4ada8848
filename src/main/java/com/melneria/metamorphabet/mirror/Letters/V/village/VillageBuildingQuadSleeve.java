/*
 * Builds a building from a named outline path by sweeping it into a four-sided sleeve. Each
 * outline point gives a segment's thickness and position along the sleeve, and each color reset
 * repaints the segments and jitters their corners. While the building is touched, horizontal drags
 * tip it about the x or y axis. When released, a damped spring rocks it back upright. Rendering
 * shifts the tumble center so the building pivots on its bottom edge, and a sound fires when the
 * tip angle crosses zero.
 */
package com.melneria.metamorphabet.mirror.Letters.V.village;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeShadowUtil;
import com.melneria.metamorphabet.mirror.shared.threeDee.sleeve.ThreeDeeQuadSleeve;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class VillageBuildingQuadSleeve extends VillageBuilding {

	private static final double VILLAGE_BUILDING_SCL = 0.75;

	private ThreeDeeQuadSleeve form;
	private BezierPath _bezOutline;
	private double _baseWidth;

	protected double _tipAng;
	protected double _tipAngVel;
	protected String _tipAxis;
	private double _tipProg;

	private double _tumbleCenterZ;

	public VillageBuildingQuadSleeve() { }
 public VillageBuildingQuadSleeve(ThreeDeePoint aPt,String buildingType,Palette pal, int shadowColr, int fadeColr) {
		if (getClass() == VillageBuildingQuadSleeve.class) {
			initializeVillageBuildingQuadSleeve(aPt,buildingType,pal,shadowColr, fadeColr);
		}
	}
	protected void initializeVillageBuildingQuadSleeve(ThreeDeePoint aPt,String buildingType,Palette pal, int shadowColr, int fadeColr) {
		// The outline must be prepared before the super initializer, because that initializer
		// calls buildForm, which reads _bezOutline. Rebuilding is suspended while the path is
		// zeroed in y, shifted so its last point has x 0, flipped in y and scaled by 0.75, then
		// rebuilt once.
		_bezOutline = DataManager.getWeightedBezierPath(Globals.joinStrings("V_village_",buildingType));
		_bezOutline.suspendRebuild();
		_bezOutline.zeroY();
		_bezOutline.shiftPoints(-_bezOutline.getPoint(_bezOutline.numPoints - 1).x, 0);
		_bezOutline.scalePointsY(-1);
		_bezOutline.scalePoints(VILLAGE_BUILDING_SCL);
		_bezOutline.rebuild();
		super.initializeVillageBuilding(aPt,pal,shadowColr,fadeColr);

		// Tip state is reset after the super initializer, so the building starts upright with the
		// tip axis set to x.
		_tipProg = 0;
		_tipAng = 0;
		_tipAngVel = 0;
		_tipAxis = "x";
	}
	@Override
	protected void buildForm() {
		// Outline x becomes the segment thickness on both sides and outline y becomes the segment
		// position along the sleeve, so the sleeve lies along its own x axis. maxH is the y of the
		// last outline point.
		double maxH = _bezOutline.getPoint(_bezOutline.numPoints -1).y;
		int numPts = _bezOutline.totalDistroPoints();
		form = new ThreeDeeQuadSleeve(tumbleCenter,numPts, maxH, false, false);


		int n;
		CGPoint bezPt;
		CustomArray<ThreeDeePoint> setPts;
		for (n = 0; n < numPts; n ++) {
			bezPt = _bezOutline.getPointAtDistroIndex(n, true);
			form.setSegmentThickness(n,bezPt.x, bezPt.x);
			form.setSegmentX(n, bezPt.y);
			setPts = form.getSegmentPoints(n);
			int i;
			for (i = 0; i < 4; i++) {
				// fuseInitCoords records each corner's resting coordinates, which resetColors
				// later jitters from, so repeated resets do not accumulate drift.
				setPts.get(i).fuseInitCoords();
			}
		}

		form.makeBaseCap();

		// The first outline point's x is the base half-span used as the tipping pivot. The pivot
		// height is a third of maxH, so a maxH of 90 puts the tumble center at 30 and shifts the
		// sleeve by -30.
		_baseWidth = _bezOutline.getPoint(0).x;
		_tumbleCenterZ = maxH / 3;
		form.setAX(-_tumbleCenterZ);
		tumbleCenter.z = _tumbleCenterZ;
	}
	@Override
 public void resetAppear(double addedDelay) {
		super.resetAppear(addedDelay);
		resetColors();
	}
	/**
	 * Picks a random starting label from a to e. The base cap gets that label's dark color blended
	 * with 0 at 0.25.
	 */
	protected void resetColors() {
		Palette darkPal = _palette.getPalette("dark");
		Palette lightPal = _palette.getPalette("light");
		CustomArray<String> colrLabels = new CustomArray<String>(new String[]{"a","b","c","d","e",});
		int i = ShortCuts.getRandom(colrLabels.getLength());

		form.baseCap.setColor(ColorTools.blend(darkPal.getColor(colrLabels.get(i)),0,0.25));

		int numPts = _bezOutline.totalDistroPoints();
		int n;

		String lbl;
		int darkColr,lightColr;

		CGPoint sidePtA;
		CGPoint sidePtB;
		double ang;

		for (n = 0; n < numPts; n ++) {
			sidePtA = _bezOutline.getPointAtDistroIndex(n, false);
			sidePtB = _bezOutline.getPointAtDistroIndex(n+1, false);
			// The angle runs from outline point n+1 to point n. When |cos| is above 0.9, the
			// segment runs mostly in outline x, meaning its thickness changes like a ledge, and it
			// is painted wholly in the light color. Otherwise it is painted dark with side 3
			// light.
			ang = Globals.getAngleBetweenPoints(sidePtB, sidePtA);
			if (n > 0) {
				if (Math.abs(Math.cos(ang)) < 0.9) {
					// On steeper segments after the first, the label index moves forward by 1 plus
					// a random amount and wraps at 5. For example, from 4 with a random 1 it
					// becomes (4+1+1)%5 = 1.
					i = (i + 1 + ShortCuts.getRandom(colrLabels.getLength() - 2)) % colrLabels.getLength();
				}
			}
			lbl = colrLabels.get(i);
			darkColr = darkPal.getColor(lbl);
			lightColr = lightPal.getColor(lbl);
			if (Math.abs(Math.cos(ang)) > 0.9) {
				form.setSegColor(n, lightColr, lightColr);
			} else {
				form.setSegColor(n, darkColr, darkColr);
				form.setSegAndSideColor(n, 3, lightColr, lightColr);
			}

			// Corner jitter of up to 0.9375 is applied to every segment except the last. The first
			// segment keeps its x, which is the position along the sleeve, so the base stays
			// level.
			if (n < numPts - 1) {
				CustomArray<ThreeDeePoint> segPts = form.getSegmentPoints(n);
				ThreeDeePoint pt3d;
				for (int j = 0; j < 4; j++) {
				  pt3d = segPts.get(j);
				  if (n > 0) {
				    pt3d.x = pt3d.ix + Globals.randomRange(0.9375);
				  }
				  pt3d.y = pt3d.iy + Globals.randomRange(0.9375);
				  pt3d.z = pt3d.iz + Globals.randomRange(0.9375);
				}
			}
		}

	}


	@Override
 public void customRender(ThreeDeeTransform trans) {
		super.customRender(trans);
		int dir;
		Point3d tumbleOffset;
		if (_isTipping) {
			// While tipping, the vector (dir*half base, pivot height) is rotated by the tip angle,
			// and half the base is subtracted so the building turns about its bottom edge on the
			// side it leans toward. At angle 0 the offset is 0, matching the upright center.
			if (_tipAng > 0) { dir = 1; } else { dir = -1; }
			CGPoint offset2d = Point2d.rotate(Point2d.getTempPoint(dir * _baseWidth / 2, _tumbleCenterZ), _tipAng);
			double offsetDist  = -_baseWidth / 2 * dir + offset2d.x;
			// Tipping about x moves the center along y, and tipping about y moves it along x.
			tumbleOffset = Point3d.getTempPoint(Globals.stringsAreEqual(_tipAxis,"y") ? offsetDist : 0,Globals.stringsAreEqual(_tipAxis,"x") ? offsetDist : 0,offset2d.y);
			tumbleCenter.setCoords(tumbleOffset.x,tumbleOffset.y,tumbleOffset.z);
		} else {
			tumbleCenter.setCoords(0,0,_tumbleCenterZ);
		}
		super.customRender(trans);
		Globals.tempThreeDeeTransform.matchTransform(trans);
		Globals.tempThreeDeeTransform.insertRotation(Globals.roteZ(_floorRote));
		tumbleCenter.customLocate(Globals.tempThreeDeeTransform);
		// configTempTransformToTumble rebuilds the shared temp transform from trans. The final
		// quarter turn about y stands the sleeve's x-axis length upright.
		configTempTransformToTumble(trans, 0);
		Globals.tempThreeDeeTransform.insertRotation(Globals.roteY(Math.PI / 2));
		form.customLocate(Globals.tempThreeDeeTransform);
		form.customRender(Globals.tempThreeDeeTransform);

	}
	@Override
   public DisplayObject getForm() {
		return form;
	}
	@Override
	public void renderShadow(Graphics g,ThreeDeeTransform trans) {
		// Unlike the box, the shadow is drawn while airborne or tipping. Every side casts it
		// without a visibility check, and the base cap casts one too.
		if (isAirborne() || _isTipping) {
			int shadowColr = getShadowColor();
			CustomArray<ThreeDeeLooseShape> sides = form.getAllSides();
			int i;
			int sideCount = sides.getLength();
			ThreeDeeLooseShape side;
			for (i = 0; i < sideCount; i++) {
				side = sides.get(i);
				g.beginFill(shadowColr);
				ThreeDeeShadowUtil.drawPointsShadow(g, side.points, _floorPoint, trans);
			}
			g.beginFill(shadowColr);
			ThreeDeeShadowUtil.drawPointsShadow(g, form.baseCap.points, _floorPoint, trans);
		}
	}

	@Override
	protected void stepTip() {
		CGPoint coords;
		double newTipProg;
		double newAng;
		if (_touchHandler.isEngaged()) {
			// Drag coordinates are rotated into the floor's frame, and the tip axis is chosen only
			// while nearly upright (|angle| < 0.01). A mostly vertical drag tips about x.
			coords = Point2d.rotate(_touchHandler.getRelativeCoords(), -_floorRote);
			if ((Math.abs(_tipAng) < 0.01)) {
				_tipAxis = (Math.abs(coords.y) > Math.abs(coords.x)) ? "x" : "y";
			}
			// 200 units of drag give full progress, which is clamped to ±1, and the tip sound
			// fires once on reaching the limit. For example, a drag of y -100 on the x axis gives
			// progress 0.5, a target angle of PI/4, and a velocity of half the remaining gap.
			newTipProg = -(Globals.stringsAreEqual(_tipAxis,"x") ? coords.y : coords.x) / 200;
			if ((newTipProg < -1) || (newTipProg > 1)) {
				if ((_tipProg != -1) && (_tipProg != 1)) { fireTipSound(1); }
				_tipProg = Globals.min(1,Globals.max(-1, newTipProg));
			} else {
				_tipProg = newTipProg;
			}

			newAng = (_tipProg * Math.PI) / 2;
			_tipAngVel = (Globals.getAngleDiff(newAng, _tipAng) * 0.5);
			// When the next step would cross zero, the angle snaps to 0 and the step recomputes
			// once. With the angle at 0 the crossing test is false, so the recursion stops.
			if ((_tipAng * (_tipAng + _tipAngVel)) < 0) {
				fireTipSound(0.5);
				_tipAng = 0;
				stepTip();
				return;
			}
		} else {
			// After release, a spring pulls the angle toward 0 with stiffness 0.05 and damping
			// 0.95. Tipping ends once |angle| is at or below 0.001.
			_tipAngVel += (-_tipAng * 0.05);
			_tipAngVel *= 0.95;
		}
		if ((_tipAng + _tipAngVel) * _tipAng < 0) {
			fireTipSound(0.5);
		}
		_tipAng += _tipAngVel;
		_isTipping = Math.abs(_tipAng) > 0.001;
	}
	private void fireTipSound(double dampen) {
		// Volume is |velocity| × dampen × 2 clamped to 0..1, and 0.01 is passed as the threshold.
		Globals.fireSoundWithVolAndThreshold("village.building.tip", Globals.zeroToOne(Math.abs(_tipAngVel) * dampen * 2), 0.01);
	}

	@Override
	protected void addTipToTempTransform() {
		// The tip rotation follows the stored axis, using roteX for "x" and roteY otherwise.
		Globals.tempThreeDeeTransform.insertRotation(Globals.stringsAreEqual(_tipAxis,"x") ? (Globals.roteX(_tipAng)) : (Globals.roteY(_tipAng)));
	}

}
