/*
 * Builds and draws a row of teeth that sits between a mouth edge and an outer edge of a head,
 * shown in 3D. setIntroProg drives a blended bezier path, and updatePointsFromPath samples that
 * path 30 times. For each sample it stores a fraction along the mouth nodes, a fraction along the
 * outer nodes and a blend fraction between the two. customRender rebuilds an upper and a lower 3D
 * point row from those stored fractions and the current node positions, applies the head twist,
 * fills the outline and strokes edge lines on a second shape. Until setIntroProg gets a positive
 * value the fraction arrays stay empty and nothing is drawn.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zebra.decorations;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDrawUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeUtil;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierPathBlended;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class ZebraTeeth extends ZebraPart {
	
	/**
	 * This is multiplied by anchorPoint.depth to give every stroke width, so lines scale with the
	 * anchor's depth.
	 */
	private static final double LINE_WEIGHT = 1;
	
	private BezierPathBlended _path;
	private double _thickness;
	private PointSet _mouthNodes;
	private PointSet _outerNodes;
	private ThreeDeeLooseShape _guideCap;
	
	
	private int _numPoints;
	/**
	 * floor(30 / 3.0) = 10, so each render joins upper point 10 to lower point 19 (numPoints - 1 -
	 * 10) with a line.
	 */
	private int _midToothIndex;
	
	/**
	 * Index n of each array holds sample n of numPoints. updatePointsFromPath writes these arrays
	 * and customRender reads them.
	 */
	private FloatArray _mouthFracs;
	private FloatArray _outerFracs;
	private FloatArray _blendFracs;
	
	/**
	 * The upper row is stored in sample order and the lower row in reverse order: sample n sits at
	 * index numPoints - 1 - n. The two rows can then be rendered one after the other as a single
	 * outline.
	 */
	CustomArray<ThreeDeePoint> _pointsUpper3d;
	CustomArray<ThreeDeePoint> _pointsLower3d;
	
	private int _faceColor;
	private int _faceLineColor;
	private int _sideLineColor;
	
	/**
	 * Fore is built from the last lower point, which holds sample 0, and aft from the first lower
	 * point, which holds the final sample, each with thickness as its second offset.
	 */
	private ThreeDeePoint _backPointFore;
	private ThreeDeePoint _backPointAft;
	
	/**
	 * Fill and strokes go on separate child shapes, and customRender clears both at its start.
	 */
	private Shape _fillShape;
	private Shape _lineShape;
	
	/**
	 * Set only through setHeadTwist and read in customRender, which rotates around _headTwistX.
	 */
	private double _headTwist;
	private double _headTwistX;
	
	private boolean _drawMidLines;
	
	public ZebraTeeth() {
	}
	
	public ZebraTeeth(ThreeDeePoint aPt, double thickness, BezierPathBlended path, PointSet mouthNodes, PointSet outerNodes, Palette pal, ThreeDeeLooseShape guideCap) {
		// The exact-class check stops a subclass constructor from running this initializer, so a
		// subclass can call its own initializer instead.
		if (this.getClass() == ZebraTeeth.class) {
			initializeZebraTeeth(aPt, thickness, path, mouthNodes, outerNodes, pal, guideCap);
		}
	}
	
	protected void initializeZebraTeeth(ThreeDeePoint aPt, double thickness, BezierPathBlended path, PointSet mouthNodes, PointSet outerNodes, Palette pal, ThreeDeeLooseShape guideCap) {
		super.initializeZebraPart(aPt);
		_path = path;
		_thickness = thickness;
		_mouthNodes = mouthNodes;
		_outerNodes = outerNodes;
		_guideCap = guideCap;
		_faceColor = pal.getColor("face");
		_faceLineColor = pal.getColor("faceLine");
		_sideLineColor = pal.getColor("sideLine");
		_numPoints = 30;
		_midToothIndex = Globals.floor(_numPoints / 3.0);
		_mouthFracs = new FloatArray();
		_outerFracs = new FloatArray();
		_blendFracs = new FloatArray();
		// With 0 this only hides the teeth. The path is not touched and the fraction arrays stay
		// empty until setIntroProg is called with a positive value.
		updatePointsFromPath(0);
		_pointsUpper3d = ThreeDeeUtil.makePointArray(anchorPoint, _numPoints);
		_pointsLower3d = ThreeDeeUtil.makePointArray(anchorPoint, _numPoints);
		_backPointFore = new ThreeDeePoint(_pointsLower3d.get(_numPoints - 1), 0, thickness);
		_backPointAft = new ThreeDeePoint(_pointsLower3d.get(0), 0, thickness);
		
		_fillShape = new Shape();
		_lineShape = new Shape();
		addChild(_fillShape);
		addChild(_lineShape);
	}
	
	public void setDrawMidLines(boolean boo) {
		_drawMidLines = boo;
	}
	
	/**
	 * Set by setIntroProg and checked by customRender. It is separate from the display visibility
	 * set through setVisible.
	 */
	private boolean isVisible;
	/**
	 * At prog 0 it only hides the teeth. Otherwise it sets the path progress, scales the path
	 * points and samples them. Each sample's x, shifted by the first mouth node's x, becomes a
	 * fraction along the mouth nodes and along the outer nodes. The sample's y, divided by the
	 * vertical gap between the outer and mouth points found at those fractions, becomes the blend
	 * fraction.
	 */
	private void updatePointsFromPath(double prog) {
		if (prog == 0) {
			this.setVisible(false);
		} else {
			this.setVisible(true);
			_path.setProg(prog);
			
			double offsetX = _mouthNodes.getPoint(0).x;
			double y = _mouthNodes.getPoint(0).y;
			
			// The path points are scaled after setProg and before sampling, so x is read at 0.75
			// and y at 0.5 of the path's size.
			_path.scalePointsX(0.75);
			_path.scalePointsY(0.5);
			
			for (int n = 0; n < _numPoints; n++) {
				// frac runs from 0 at n = 0 to 1 at n = 29.
				double frac = (double) n / (_numPoints - 1);
				CGPoint pt = _path.getPointAtFrac(frac);
				double mouthFrac = getFracForX(_mouthNodes, pt.x + offsetX);
				double outerFrac = getFracForX(_outerNodes, pt.x + offsetX);
				CGPoint mouthPt = PointSet.getPointAtFrac(_mouthNodes, mouthFrac, false);
				CGPoint outerPt = PointSet.getPointAtFrac(_outerNodes, outerFrac, false);
				
				_mouthFracs.set(n, mouthFrac);
				_outerFracs.set(n, outerFrac);
				// A path y equal to half of the outer-to-mouth gap gives a ratio of 0.5, which
				// puts that tooth point midway between the mouth point and the outer point.
				_blendFracs.set(n, Globals.zeroToOne(pt.y / (outerPt.y - mouthPt.y))) ;
			}
		}
	}
	
	// Finds the fractional position along the node set at which the given x value is reached.
	private double getFracForX(PointSet nodes, double xVal) {
		// Walks forward while the node x is below xVal, stopping no later than index numPoints -
		// 2. With node x values 0, 10, 20, 30 and xVal 15 the walk ends at i = 2 with x = 20.
		CGPoint currPt = nodes.getPoint(0);
		double currX = currPt.x;
		int i = 0;
		int ll = nodes.numPoints() - 2;
		while (currX < xVal && i < ll) {
			i++;
			CGPoint pt = nodes.getPoint(i);
			currX = pt.x;
		}
		double remainder;
		// If the first node already reaches xVal, the loop never advances and the result is 0.
		if (i == 0) {
			i = 0;
			remainder = 0;
		} else {
			// This interpolates between node i-1 and node i. In the example, remainder = (15 - 10)
			// / (20 - 10) = 0.5 and i becomes 1, so the method returns 1.5 / 4 = 0.375.
			remainder = (xVal - nodes.getPoint(i - 1).x) / (nodes.getPoint(i).x - nodes.getPoint(i - 1).x);
			i--;
		}
		return (i + remainder) / nodes.numPoints();
	}
	
	@Override
	public void setHeadTwist(double headTwist, double twistCenterX) {
		// These values are only stored here. customRender applies them on the next render.
		_headTwist = headTwist;
		_headTwistX = twistCenterX;
	}
	
	@Override
	public void customRender(ThreeDeeTransform trans) {
		Graphics g = _fillShape.graphics;
		Graphics lg = _lineShape.graphics;
		g.clear();
		lg.clear();
		if (isVisible) {
			// The shared temporary transform is filled and used within this call. It adds a
			// -_headTwist Z rotation on top of trans for the tooth rows only.
			Globals.tempThreeDeeTransform.matchTransform(trans);
			Globals.tempThreeDeeTransform.insertRotation(Globals.roteZ( -_headTwist));
			// Mouth and outer points are read again from the live node sets with the stored
			// fractions, so the teeth follow the nodes as they move between setIntroProg calls.
			for (int n = 0; n < _numPoints; n++) {
				CGPoint mouthPt = PointSet.getPointAtFrac(_mouthNodes, _mouthFracs.get(n), false);
				CGPoint outerPt = PointSet.getPointAtFrac(_outerNodes, _outerFracs.get(n), false);
				CGPoint blendPt = Point2d.blend(mouthPt, outerPt, _blendFracs.get(n));
				ThreeDeePoint upperPt3d = _pointsUpper3d.get(n);
				ThreeDeePoint lowerPt3d = _pointsLower3d.get(_numPoints - 1 - n);
				// Upper points take their x from the blended point and lower points take theirs
				// from the mouth point. Both sit at y = -thickness/2 and are rotated by _headTwist
				// around _headTwistX. The 2D y becomes negative z.
				CGPoint upPt = Point2d.rotate(Point2d.getTempPoint(blendPt.x - _headTwistX, -_thickness / 2), _headTwist);
				CGPoint loPt = Point2d.rotate(Point2d.getTempPoint(mouthPt.x - _headTwistX, -_thickness / 2), _headTwist);
				upperPt3d.setCoords(upPt.x + _headTwistX, upPt.y, -blendPt.y);
				lowerPt3d.setCoords(loPt.x + _headTwistX, loPt.y, -mouthPt.y);
				upperPt3d.customLocate(Globals.tempThreeDeeTransform);
				lowerPt3d.customLocate(Globals.tempThreeDeeTransform);
			}
			// The upper row and then the reversed lower row are traced inside one fill, which
			// closes the face outline.
			g.beginFill(_faceColor);
			ThreeDeeDrawUtil.renderPath(g, _pointsUpper3d);
			ThreeDeeDrawUtil.renderPath(g, _pointsLower3d, false);
			g.endFill();
			// The back points are located with the plain trans, without the twist rotation added
			// to the rows.
			_backPointFore.customLocate(trans);
			_backPointAft.customLocate(trans);
			
			if (_drawMidLines) {
				ThreeDeePoint frontPt = _pointsLower3d.get(_numPoints - 1);
				// The side line from the fore back point to the front lower point is drawn only
				// when the guide cap's side check returns 1.
				if (_guideCap.getSideCheck() == 1) {
					lg.lineStyle( LINE_WEIGHT * anchorPoint.depth, _sideLineColor);
					lg.moveTo(_backPointFore.vx, _backPointFore.vy);
					lg.lineTo(frontPt.vx, frontPt.vy);
				}
				lg.lineStyle(LINE_WEIGHT * anchorPoint.depth, _faceLineColor);
				lg.moveTo(frontPt.vx, frontPt.vy);
				// Continues from the front point, index numPoints - 1, down to index 0 along the
				// lower edge.
				for (int n = _numPoints - 2; n >= 0; n--) {
					lg.lineTo(_pointsLower3d.get(n).vx, _pointsLower3d.get(n).vy);
				}
				lg.lineStyle();
			}
			// Whenever the teeth are visible, this line is drawn whether or not mid lines are
			// enabled.
			lg.lineStyle(LINE_WEIGHT * anchorPoint.depth, _faceLineColor);
			lg.moveTo(_pointsUpper3d.get(_midToothIndex).vx, _pointsUpper3d.get(_midToothIndex).vy);
			lg.lineTo(_pointsLower3d.get(_numPoints - 1 - _midToothIndex).vx, _pointsLower3d.get(_numPoints - 1 - _midToothIndex).vy);
		}
	}
	public void setIntroProg(double prog) {
		// isVisible is set before the points are updated, so customRender only draws after a
		// positive progress has filled the fraction arrays.
		isVisible = prog > 0;
		updatePointsFromPath(prog);
	}
	
	/**
	 * Lower index 0 holds the last sample because the lower row is stored in reverse.
	 */
	public ThreeDeePoint getNearCorner() {
		return _pointsLower3d.get(0);
	}
	
	public ThreeDeePoint getFarCorner() {
		return _backPointAft;
	}
	
	/**
	 * The whole teeth object, fill and lines together, serves as the hit form.
	 */
	public DisplayObject getHitForm() {
		return this;
	}
	
	
	
}
