/*
 * Builds tableware as a sleeve of stacked rings traced from a weighted bezier profile chosen by
 * type, plus a flat shadow disc and, for the "cup" type, a milk fill. buildForm scales the profile
 * to the object's width and records two values: the base radius, which the base class uses for its
 * edge test, and a mid height, which becomes the tumble pivot. setFormScale lays out the rings
 * again at a given scale. The form and milk are drawn with the tumbling form transform, the shadow
 * with the plain one.
 */
package com.melneria.metamorphabet.mirror.Letters.T.danglers.table;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.ObjPosData;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.threeDee.sleeve.ThreeDeeCurvableSleeveWithSegmentedColors;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class TableObjectWare extends TableObject {

	private ThreeDeeCurvableSleeveWithSegmentedColors form;
	private ThreeDeeDisc shadow;
	private BezierPath _bezShape;

	private double maxRad, _baseRad;
	private double _midZ;
	private String _type;

	private TableMilk _milk;

	/*

	 constructor

	 */

	public TableObjectWare () {}

	public TableObjectWare (ThreeDeePoint surfaceAnchor, ThreeDeePoint fallAnchor, ObjPosData objPosData, String type, Palette pal, int tintColor) {
		if (getClass() == TableObjectWare.class) { initializeTableObjectWare(surfaceAnchor, fallAnchor, objPosData, type, pal, tintColor); }
	} // end constructor

	protected void initializeTableObjectWare (ThreeDeePoint surfaceAnchor, ThreeDeePoint fallAnchor, ObjPosData objPosData, String type, Palette pal, int tintColor) {
		_type = type;
		super.initializeTableObject(surfaceAnchor, fallAnchor, objPosData, pal, tintColor);
		maxRad = objPosData.getActualWidth() / 2;
	} // end initializeTableObjectWare

	protected double getBaseRad () { return _baseRad; }

	public void buildForm () {
		BezierPath bezShape = DataManager.getWeightedBezierPath("T_" + "tableWare", _type);
		// Flips the profile's Y before its points are used as ring heights.
		bezShape.scalePointsY(-1);
		//travel the shape and get max width ...
		double currMaxRad = 0;
		int numPts = bezShape.totalDistroPoints();
		for (int n = 0; n < numPts; n++) {
			// Widest ring radius found among all distro points of the profile.
			currMaxRad = Globals.max(currMaxRad, bezShape.getPointAtDistroIndex(n, true).x);
		}
		// Scales the profile so its widest ring equals maxRad: a widest ring of 10 with maxRad 30
		// scales by 3.
		bezShape.scalePoints(maxRad / currMaxRad);
		_bezShape = bezShape;
		// Radius of the first distro point; the base class starts the fall when position plus this
		// radius passes the table edge.
		_baseRad = bezShape.getPointAtDistroIndex(0, false).x;

		// Height halfway between the first and last profile points, used as the pivot when
		// falling.
		_midZ = (bezShape.getFirstPoint().y + bezShape.getLastPoint().y) / 2;

		form = new ThreeDeeCurvableSleeveWithSegmentedColors(anchorPoint, numPts);
		form.setColor( _palette.getColor("base") );
		form.setBaseColor( _palette.getColor("btm") );
		form.setCapColor( _palette.getColor("inner") );
		if (Globals.stringsAreEqual( _type, "plate" )) {
			// Plates colour their first two rings with the bottom colour, and cups colour ring 1
			// with the rim colour.
			form.setSegColor(0, _palette.getColor("btm")); form.setSegColor(1, _palette.getColor("btm"));
		}
		if (Globals.stringsAreEqual(_type, "cup")) {
			form.setSegColor(1, _palette.getColor("rim"));
		}
		addFgClip(form);

		shadow = new ThreeDeeDisc(anchorPoint, maxRad, Globals.axisZ(1));
		_shadowShell.addChild(shadow);
		shadow.setColor(0xffffff);

		if (Globals.stringsAreEqual(_type, "cup")) {
			// Milk size comes from the first three control points: rim thickness is point 1 x
			// minus point 2 x, the bottom is point 0 x less that thickness, and the milk fills 0.6
			// of the height, with its top width blended 60% of the way from bottom width to top
			// width.
			double rimThickness = (bezShape.getPoint(1).x - bezShape.getPoint(2).x);
			double topH = bezShape.getPoint(2).y;
			double topW = bezShape.getPoint(2).x;
			double btmW = (bezShape.getPoint(0).x - rimThickness);
			double milkFrac = 0.6;
			_milk = new TableMilk(form.anchorPoint, topH * milkFrac, btmW, Globals.blendFloats(btmW, topW, milkFrac), topH, topW, _palette.getColor("milk.bright"), _palette.getColor("milk.top"), _palette.getColor("milk.base"));
			addFgClip(_milk);
		}

		setFormScale(1);
	} // end buildForm

	protected void setFormScale (double scl) {
		int numPts = _bezShape.totalDistroPoints();
		for (int n = 0; n < numPts; n++) {
			CGPoint pt = _bezShape.getPointAtDistroIndex(n, true);
			// Each ring sits at height pt.y times scl, faces up, and has radius pt.x times scl, so
			// at scale 0 all rings collapse to a point.
			form.setSegPos( n, 0, 0, pt.y * scl );
			form.setSegOrient( n, Globals.axisZ(1) );
			form.setSegRad( n, pt.x * scl );
		}
		if (_milk != null) { _milk.setFormScale(scl); }
		shadow.r = maxRad * scl;
	} // end setFormScale

	protected double getWeightFactor () { return maxRad / 25; }

	protected double onBeginFallAndGetShiftZ () {
		// The form drops by _midZ while the returned value raises the fall position by _midZ, so
		// the ware stays in place and tumbles about its mid height.
		form.setAZ( -_midZ );
		return _midZ;
	} // end onBeginFallAndGetShiftZ

	protected void restoreShiftZ () {
		form.setAZ( 0 );
	} // end restoreShiftZ

	public void customRender (ThreeDeeTransform trans) {
		super.customRender(trans);
		ThreeDeeTransform formTransform = getFormTransform(trans);
		// The form and milk both use the tumbling transform so they fall together.
		form.customLocate(formTransform); form.customRender(formTransform);

		shadow.customLocate(trans);
		shadow.customRender(trans);
		if (_milk != null) { _milk.customLocate(formTransform); _milk.render(formTransform); }
	} // end customRender

} // end TableObjectWare class
