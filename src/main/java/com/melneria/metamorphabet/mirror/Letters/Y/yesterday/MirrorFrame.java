/*
 * Draws a mirror frame as layered 2D shapes, all derived from one weighted Bezier outline. Three
 * point arrays come from that outline: the edge, the front rim and a wider outer rim.
 * setThicknessProg pushes both rim arrays along y. Each render projects all three arrays, then
 * redraws the inner fill, the mask for innerContainer, the rim, and a blocker ring between the two
 * rim outlines. Colors come from updateColors or setRimColor and stay 0 until one is called.
 */
package com.melneria.metamorphabet.mirror.Letters.Y.yesterday;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.MaskBridge;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.ThreeDeeTransformBatch;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDrawUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeMaths;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeUtil;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class MirrorFrame extends ThreeDeePart {

	private static final double MIRROR_FRAME_THICKNESS = 35.0;

	private ThreeDeeTransformBatch _batchTransformer;
	private CustomArray<ThreeDeePoint> _edgePoints; // batchTransformer operates on CustomArrays
	private CustomArray<ThreeDeePoint> _frontRimPoints;
	private CustomArray<ThreeDeePoint> _frontOuterRimPoints;
	private int _bgColor;
	private int _outerBgColor;
	private int _rimColor;

	Shape innerShape;
	Shape rimShape;
	Shape blockerShape;
	public DepthContainer innerContainer;
	private Shape innerContainerMask;
	private DepthContainer innerShell;

    public MirrorFrame() {}

    public MirrorFrame(ThreeDeePoint aPt) {
        if (getClass() == MirrorFrame.class) {
            initializeMirrorFrame(aPt);
        }
    }

    protected void initializeMirrorFrame(ThreeDeePoint aPt) {
        super.initializeThreeDeePart(aPt);

		// Shared multiplier on the guide's X and Y scaling, which stays 2.55 and 2.0 at its value
		// of 1.
		double scl = 1;

		BezierPath guide = DataManager.getWeightedBezierPath("Y_yesterdayFrame");
    	guide.scalePointsX(2.55*scl);
    	guide.scalePointsY(2.0*scl);

	    _edgePoints = ThreeDeeUtil.getShapePointsFromWeightedBezierPath(anchorPoint, guide, Globals.axisX(1), Globals.axisZ(-1) );
		_frontRimPoints = ThreeDeeUtil.getShapePointsFromWeightedBezierPath(anchorPoint, guide, Globals.axisX(1), Globals.axisZ(-1) );
		_frontOuterRimPoints = ThreeDeeUtil.getShapePointsFromWeightedBezierPath(anchorPoint, guide, Globals.axisX(1), Globals.axisZ(-1));
		int count = _frontOuterRimPoints.getLength();
		for(int i=0; i<count; i++) {
			ThreeDeePoint pt = _frontOuterRimPoints.get(i);
			// Widens the outer rim by 10% in x and z, then lowers it by 10 in z; a point at x=100,
			// z=-50 becomes x=110, z=-65.
			pt.x *= 1.1;
			pt.z *= 1.1;
			pt.z -= 10;
		}

	    // One batch sized from _edgePoints serves all three arrays; this holds because all three
	    // are built from the same guide and so have the same length.
	    _batchTransformer = new ThreeDeeTransformBatch(_edgePoints.getLength());

	    innerShape = new Shape();
	    rimShape = new Shape();
	    blockerShape = new Shape();
	    innerContainerMask = new Shape();
	    innerContainer = new DepthContainer();
	    innerShell = new DepthContainer();
	    addFgClip(rimShape);
	    addFgClip(innerShell);
	    addFgClip(blockerShape);
	    innerShell.addBgClip(innerShape);
	    innerShell.addFgClip(innerContainer);
	    innerShell.addFgClip(innerContainerMask);
	    // Contents of innerContainer are masked by innerContainerMask, which customRender refills
	    // in white with the edge outline every frame.
	    MaskBridge.setTextureMask(innerContainer, innerContainerMask);
	}

    public void customRender(ThreeDeeTransform trans) {
		// All three arrays must be projected before any drawing, since the vx and vy values read
		// below come from this step.
		_batchTransformer.batchTransform(_edgePoints, trans);
		_batchTransformer.batchTransform(_frontRimPoints, trans);
		_batchTransformer.batchTransform(_frontOuterRimPoints, trans);
		innerShape.graphics.clear();
		innerShape.graphics.beginFill(_bgColor);
		ThreeDeeDrawUtil.renderCircuit(innerShape.graphics, _edgePoints);
		blockerShape.graphics.clear();
		blockerShape.graphics.beginFill(_outerBgColor);
		int numPts = _frontRimPoints.getLength();
		// Starts at the last outer rim point, runs forward along the front rim, jumps to the first
		// front rim point's position, then runs back along the outer rim, filling the band between
		// the two outlines.
		blockerShape.graphics.moveTo(_frontOuterRimPoints.get( numPts-1).vx, _frontOuterRimPoints.get( numPts-1).vy);
		ThreeDeeDrawUtil.renderPath(blockerShape.graphics, _frontRimPoints, false);
		blockerShape.graphics.lineTo(_frontRimPoints.get(0).vx, _frontRimPoints.get(0).vy);
		ThreeDeeDrawUtil.renderPathReversed(blockerShape.graphics, _frontOuterRimPoints, false);
		innerContainerMask.graphics.clear();
		innerContainerMask.graphics.beginFill(0xffffff);
		ThreeDeeDrawUtil.renderCircuit(innerContainerMask.graphics, _edgePoints);
		rimShape.graphics.clear();
		rimShape.graphics.beginFill(_rimColor);
		ThreeDeeDrawUtil.renderCircuit(rimShape.graphics, _frontRimPoints);
		// The frame is shown only when the projected front rim winds in the -1 direction; the
		// winding reverses when the outline is seen from its other side.
		setVisible(ThreeDeeMaths.getWindingDir(_frontRimPoints) == -1);
	}

	public void updateColors(int outerColr, Palette pal) {
		_outerBgColor = outerColr;
		_bgColor = pal.getColor("bg");
		_rimColor = pal.getColor("rim");
	}
	public void setRimColor(int colr) {
		_rimColor = colr;
	}
	public void setThicknessProg(double val) {
		int count = _frontRimPoints.getLength();
		for(int i=0; i<count; i++) {
			ThreeDeePoint pt = _frontRimPoints.get(i);
			// Every rim point gets the same y, so the rim moves as a flat layer; where easeIn(val)
			// is 0.5, y becomes -17.5.
			pt.y = Curves.easeIn(val)*-MIRROR_FRAME_THICKNESS;
		}
		int outerCount = _frontOuterRimPoints.getLength();
		for(int i=0; i<outerCount; i++) {
			ThreeDeePoint pt = _frontOuterRimPoints.get(i);
			pt.y = Curves.easeIn(val)*-MIRROR_FRAME_THICKNESS;
		}
	}
}
