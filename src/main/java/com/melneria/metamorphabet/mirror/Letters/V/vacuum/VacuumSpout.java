/*
 * Draws a vacuum nozzle: a cone running from a rimmed disc at the anchor to a tip point, with a
 * dome bulb near the tip and a flat circle behind it. The body outline is filled from tangent
 * lines between those two circles and from the tip to the cone disc. setOrient sets the direction,
 * which places the tip, bulb and circle along the orientation vector. customRender then locates
 * and renders each part and redraws the mask and body shapes. maskedContent shows only through a
 * white band drawn from the inner disc's edge.
 */
package com.melneria.metamorphabet.mirror.Letters.V.vacuum;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.MaskBridge;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDome;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeMaths;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeShadowUtil;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointPair;

public class VacuumSpout extends ThreeDeePart {
	
	/**
	 * Number of curve points passed to the cone shadow routine for the rim outline.
	 */
	private static final int NUM_SHADOW_CURVE_PTS = 16;
	
	private static final double BULB_RAD = 20;
	
	ThreeDeeDisc coneDisc;
	ThreeDeePoint tipPoint;
	ThreeDeeDisc innerDisc;
	private ThreeDeeDome tipBulb;
	private ThreeDeeCircle placementBulb;
	
	/**
	 * Offsets along the orientation of the bulb (length minus BULB_RAD) and of the placement
	 * circle (length minus twice BULB_RAD); with lngth 100 these are 80 and 60.
	 */
	private double _bulbDist,
						_curveBulbDist;
	
	Sprite maskShell;
	public DepthContainer maskedContent;
	private ThreeDeePoint _depthPoint;
	Shape maskDisc;
	
	private double facing,
						tip;
	
	private double _r,
						_length;
	private int _tubeColr,
					_baseColor;
	
	/**
	 * Filled by configTangentPairsCircleToCircle on every render; reused to avoid allocating each
	 * frame.
	 */
	private PointPair tanPairsA,
						tanPairsB;
	
	/**
	 * Last side check of the cone disc; starts at 0, so the first render that gets a different
	 * value re-layers maskedContent.
	 */
	private int sc;
	
	public VacuumSpout () {
	}
	  
	/**
	 * Initialization runs here only for an exact VacuumSpout; subclasses call
	 * initializeVacuumSpout themselves.
	 */
	public VacuumSpout (ThreeDeePoint aPt, double rad, double lngth, double rimThickness, Palette pal) {
		if (getClass() == VacuumSpout.class) {
			initializeVacuumSpout(aPt, rad, lngth, rimThickness, pal);
		}
	}
	protected void initializeVacuumSpout (ThreeDeePoint aPt, double rad, double lngth, double rimThickness, Palette pal) {
		super.initializeThreeDeePart(aPt);
		_r = rad;
		_length = lngth;
		coneDisc = new ThreeDeeDisc(anchorPoint, rad, Globals.axisX(-1));
		// Placed at -lngth until setOrient moves it along the orientation vector.
		tipPoint = new ThreeDeePoint(anchorPoint, -lngth);
		innerDisc = new ThreeDeeDisc(anchorPoint, rad - rimThickness, Globals.axisX(-1));
		_baseColor = pal.getColor("base");
		_tubeColr = pal.getColor("tube");
		coneDisc.setColors(pal.getColor("rim"), _baseColor);
		innerDisc.setColor(pal.getColor("inner"));
		
		tipBulb = new ThreeDeeDome(anchorPoint, BULB_RAD);
		tipBulb.setColors(_baseColor, _tubeColr);
		placementBulb = new ThreeDeeCircle(anchorPoint, BULB_RAD);
		_bulbDist = lngth - BULB_RAD;
		_curveBulbDist = lngth - BULB_RAD * 2;
		
		// Depth point is the bulb's anchor shifted by the bulb radius in y, assigned to the
		// inherited depthPoint.
		_depthPoint = new ThreeDeePoint(tipBulb.anchorPoint);
		_depthPoint.y = -tipBulb.getRadius();
		depthPoint = _depthPoint;
		
		innerDisc.oneSided = true;
		addFgClip(tipBulb);
		addFgClip(coneDisc);
		addFgClip(innerDisc);
		
		
		facing = 0;
		tip = 0;
		
		maskShell = new Sprite();
		maskedContent = new DepthContainer();
		maskDisc = Globals.makeCircle(50, 0x00FF00);
		maskShell.addChild(maskDisc);
		addFgClip(maskShell);
		addFgClip(maskedContent);
		// maskShell's graphics, redrawn each render, become the texture mask for maskedContent.
		MaskBridge.setTextureMask(maskedContent, maskShell);
		
		tanPairsA = PointPair.make();
		tanPairsB = PointPair.make();
		
		sc = 0;
		
	}
	
	/**
	 * prog 0 gives the bulb the base color on both sides; prog 1 gives it the full tube color on
	 * its second side.
	 */
	public void setFadeIn (double prog) {
		tipBulb.setColors(_baseColor, ColorTools.blend(_baseColor, _tubeColr, prog));
	}
	
	/**
	 * facing is the heading in the x-y plane and tip is the elevation above that plane, both in
	 * radians.
	 */
	public void setOrient (Vector3D orientVec) {
		coneDisc.setOrientData(orientVec);
		innerDisc.setOrientData(orientVec);
		tipBulb.setOrientData(orientVec);
		
		facing = Math.atan2(orientVec.y, orientVec.x);
		tip = Math.atan2(orientVec.z, Globals.pyt(orientVec.x, orientVec.y));
		tipPoint.setCoords(orientVec.x * _length, orientVec.y * _length, orientVec.z * _length );
		tipBulb.setCoords(orientVec.x * _bulbDist, orientVec.y * _bulbDist, orientVec.z * _bulbDist );
		placementBulb.setCoords(orientVec.x * _curveBulbDist, orientVec.y * _curveBulbDist, orientVec.z * _curveBulbDist );
	}
	
	
	public void customRender (ThreeDeeTransform trans) {
		coneDisc.customLocate(trans);
		coneDisc.customRender(trans);
		
		tipPoint.customLocate(trans);
		tipBulb.customLocate(trans);
		tipBulb.customRender(trans);
		placementBulb.customLocate(trans);
		placementBulb.customRender(trans);
		
		
		_depthPoint.locate();
		// move the masked content in front of or behind the rest depending on which side of the cone disc faces the viewer
		int newSc = coneDisc.getSideCheck();
		if (sc != newSc) {
			sc = newSc;
			removeChild(maskedContent);
			if (sc == 1) {
				addFgClip(maskedContent);
			} else {
				addFgClip(maskedContent, 0);
			}
			updateDepths();
		}
		
		// innerDisc is rendered before matchClips so maskDisc copies its current clip.
		innerDisc.customLocate(trans);
		innerDisc.customRender(trans);
		ShortCuts.matchClips(maskDisc, innerDisc);
		
		// mask shape: a band from the inner disc's edge extending away behind it
		double extDist = 200;
		maskShell.graphics.clear();
		maskShell.graphics.beginFill(0xFFFFFF);
		CGPoint discPt = innerDisc.anchorPoint.vPoint();
		double discRote = innerDisc.rote;
		// Screen radius: the disc radius scaled by its anchor's depth value.
		double discRad = innerDisc.r * innerDisc.anchorPoint.depth;
		
		// Far end of the band lies 200 units opposite the disc's rotation direction; the far edge
		// is twice as wide, so a radius of 30 gives a width of 60 near the disc and 120 at the far
		// end.
		CGPoint extPoint = Point2d.add(discPt, Point2d.makeWithLengthAndAng(extDist, discRote + Math.PI ));
		CGPoint edgeOffset = Point2d.makeWithLengthAndAng(discRad, discRote + Math.PI / 2 );
		CGPoint edgeExtOffset = Point2d.makeWithLengthAndAng(2*discRad, discRote + Math.PI / 2 );
		CGPoint edgePtA = Point2d.add(discPt, edgeOffset);
		CGPoint edgePtB = Point2d.subtract(discPt, edgeOffset);
		CGPoint edgeExtPtA = Point2d.add(extPoint, edgeExtOffset);
		CGPoint edgeExtPtB = Point2d.subtract(extPoint, edgeExtOffset);
		maskShell.graphics.beginFill(0xFFFFFF);
		maskShell.graphics.moveTo(edgePtB.x, edgePtB.y);
		maskShell.graphics.lineTo(edgePtA.x, edgePtA.y);
		maskShell.graphics.lineTo(edgeExtPtA.x, edgeExtPtA.y);
		maskShell.graphics.lineTo(edgeExtPtB.x, edgeExtPtB.y);
		maskedContent.updateDepths();
		
		// Tangent pairs use each circle's radius scaled by its anchor depth, so the outline
		// matches the projected sizes.
		ThreeDeeMaths.configTangentPairsCircleToCircle(tipBulb.anchorPoint.vPoint(), tipBulb.base.r * tipBulb.anchorPoint.depth, placementBulb.anchorPoint.vPoint(), placementBulb.r * placementBulb.anchorPoint.depth, tanPairsA, tanPairsB);
		PointPair discTanPts = ThreeDeeMaths.getTangentsPointToDiscThreeDee(tipPoint, coneDisc);
		graphics.clear();
		graphics.beginFill(_baseColor);
		// Outline runs from the bulb tangent, curves to one cone-disc tangent, crosses to the
		// other, then curves back to the second bulb tangent, using the B tangent points as
		// control points.
		graphics.moveTo(tanPairsA.pointA.x, tanPairsA.pointA.y);
		graphics.curveTo(tanPairsA.pointB.x, tanPairsA.pointB.y, discTanPts.pointB.x, discTanPts.pointB.y);
		graphics.lineTo(discTanPts.pointA.x, discTanPts.pointA.y);
		graphics.curveTo(tanPairsB.pointB.x, tanPairsB.pointB.y, tanPairsB.pointA.x, tanPairsB.pointA.y);
	}
	
	
	public void renderShadow (ThreeDeePoint shadowAnchor, Graphics g, ThreeDeeTransform trans, int color) {
		ThreeDeeShadowUtil.drawConeShadow(g, color, shadowAnchor, trans, coneDisc, tipPoint, NUM_SHADOW_CURVE_PTS);
	}
	
	public ThreeDeePoint getTip () {
		return tipPoint;
	}
	
	/**
	 * Both circles grow by half the pulse; extraRad 10 gives a radius of 25.
	 */
	public void applyPulse (double extraRad) {
		tipBulb.setRadius(BULB_RAD + extraRad/2);
		placementBulb.setRadius(BULB_RAD + extraRad/2);
	}
	
}
