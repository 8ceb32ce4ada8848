/*
 * Builds a leg as a four-sided 3D sleeve that follows a bezier spine, with its thickness shaped by
 * two ankle-width profiles and its side colors driven by growth. During setup, side 0 of each
 * segment is dropped, sides 1 and 3 move into the shared back container, and every kept side gets
 * a depth alias of depthIndx*100 + segment. setGrowth reshapes each segment ring's corners and
 * recolors the sides. updateRender stores the spine and twist, then the sleeve calls
 * getPosAndConfigTransformAtDist through the invoker to place each point along it.
 */
package com.melneria.metamorphabet.mirror.Letters.F.foot;

import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthAlias;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeLooseShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePlanarForm;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.threeDee.sleeve.ThreeDeeBezierSleeve;
import com.melneria.metamorphabet.mirror.util.Curves;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;

public class LegSkin extends ThreeDeePart {
	

	private BezierPath _ankleWidthFront;
	private BezierPath _ankleWidthBack;
	private double _baseAng;
	private double _averageAng;
	private double _endAng;
	
	private int _numSegs;
	
	/**
	 * One alias per kept side, in the order the sides were created.
	 */
	private CustomArray<DepthAlias> _depthAliaa;
	private DepthContainer _backLayer;
	private boolean depthsSet;
	
	private double _twist;
	
	private double _baseThickY;
	/**
	 * Fixed offset added to both ankle profiles before they are sampled for z thickness.
	 */
	private double _baseThickZ;
	
	private int _frontColor;
	private int _sideColor;
	
	/**
	 * Spine read by the placement callback; updateRender must set it before updating the sleeve.
	 */
	private BezierPath _currBezier;
	
	private ThreeDeeBezierSleeve sleeve;

	/**
	 * Calls the placement method by name with four arguments, so renaming that method breaks spine
	 * updates.
	 */
	Invoker posAndConfigTransformInvoker;

	public LegSkin() {
	}


	public LegSkin(ThreeDeePoint aPt, DepthContainer backLayer, int numSegs, double thickness, BezierPath ankleWidthFront, BezierPath ankleWidthBack, int frontColr, int sideColr) {
		// Only an exact LegSkin initializes here, so a subclass must call initializeLegSkin
		// itself.
		if (getClass() == LegSkin.class) {
			initializeLegSkin(aPt, backLayer, numSegs, thickness, ankleWidthFront, ankleWidthBack, frontColr, sideColr);
		}
	}

	protected void initializeLegSkin(ThreeDeePoint aPt, DepthContainer backLayer, int numSegs, double thickness, BezierPath ankleWidthFront, BezierPath ankleWidthBack, int frontColr, int sideColr) {
		super.initializeThreeDeePart(aPt);
		
		this.posAndConfigTransformInvoker = new Invoker(this, "getPosAndConfigTransformAtDist", false, 4);
		
		this._numSegs = numSegs;
		this._frontColor = frontColr;
		this._sideColor = sideColr;

		_backLayer = backLayer;
		
		_baseThickY = thickness;
		_baseThickZ = 88;
		
		sleeve =  new ThreeDeeBezierSleeve(anchorPoint, numSegs, 0, false, true);
		this.addFgClip(sleeve);
		
		this._ankleWidthFront = ankleWidthFront;
		this._ankleWidthBack = ankleWidthBack;

		// The profiles are modified in place: each is zeroed and rotated -90°, and the front one
		// is also mirrored in y.
		ankleWidthFront.zeroPoints();
		ankleWidthFront.rotatePoints(-Math.PI/2);
		ankleWidthFront.scalePointsY(-1);
		
		ankleWidthBack.zeroPoints();
		ankleWidthBack.rotatePoints(-Math.PI/2);

		this._depthAliaa = new CustomArray<DepthAlias>();
		for (int n = 0; n < numSegs; n++) {
			for (int p = 0; p < 4; p++) {
				if (p == 0) {
					sleeve.removeSide(n, p);
				} else {
					ThreeDeePlanarForm side = sleeve.getSide(n, p);
					side.oneSided = p == 3;
					int depthIndx;
					// Side 3 gets depth index -1, so its aliases are -100 + n, while side 1 gives
					// 100 + n and side 2 gives 200 + n (segment 4: -96, 104, 204).
					if (p == 3) {
						depthIndx = -1;
					} else {
						depthIndx = p;
					}
					// Sides 1 and 3 are moved out of the sleeve into the back container, so they
					// sort against that container's parts; side 2 stays in the sleeve.
					if (p != 1 && p != 3) {
						DepthAlias depthAlias = new DepthAlias(depthIndx*100 + n);
						sleeve.setDepthRefForPart(side, depthAlias);
						this._depthAliaa.push(depthAlias);
					} else {
						side.getParent().removeChild(side);
						_backLayer.addPart(side);
						DepthAlias depthAlias = new DepthAlias(depthIndx*100 + n);
						_backLayer.setDepthRefForPart(side, depthAlias);
						this._depthAliaa.push(depthAlias);
					}
				}
			}
		}
	}
	
	public void removeSidesKlooge() {
		// Removes side 2 from the first 15% of segments: with 20 segments, (int) 3.0 = 3 gives
		// segments 0 to 2.
		int lastIndx = (int)(_numSegs*0.15);
		for (int n = 0; n < lastIndx; n++) {
			sleeve.removeSide(n, 2);
		}
	}
	
	public void setGrowth(double growth) {
		// Clones keep the stored profiles unscaled, so growth can be reapplied any number of
		// times.
		BezierPath ankleWidthFront = _ankleWidthFront.cloneThis();
		BezierPath ankleWidthBack = _ankleWidthBack.cloneThis();
		ankleWidthFront.scalePointsY(growth);
		ankleWidthBack.scalePointsY(growth);
		ankleWidthFront.shiftPoints(0, this._baseThickZ);
		ankleWidthBack.shiftPoints(0, this._baseThickZ);
		
		// numSegs + 1 corner rings are set, and ring n samples the profiles at 1 - n/numSegs, so
		// ring 0 reads the profile's far end.
		for (int n = 0; n <= this._numSegs; n++) {
			double distFrac = n/((double)this._numSegs);
			double zThickFront = -ankleWidthFront.getYForXFrac(1 - distFrac);
			double zThickBack = ankleWidthBack.getYForXFrac(1 - distFrac);
			double yThick = this._baseThickY;
			CustomArray<ThreeDeePoint> matrix = sleeve.getSegmentPoints(n);
			for (int p = 0; p < 4; p++) {
				ThreeDeePoint pt= matrix.get(p);
				// Corners 0 and 1 sit at +y/2 and corners 2 and 3 at -y/2; corners 0 and 3 take
				// the back z and 1 and 2 the front z, and the front value is negated.
				pt.y = (p < 2 ? yThick : -yThick)/2;
				pt.z = (p == 0 || p == 3 ? zThickBack : zThickFront)/2;
			}
		}
		for (int n = 0; n < this._numSegs; n++) {
			// Even sides use the front color; odd sides blend by easeIn((1 - n/numSegs) × growth),
			// so with 10 segments and growth 0.5, segment 5 uses easeIn(0.25).
			int blendedSideColr = ColorTools.blend(this._sideColor, this._frontColor, Curves.easeIn((1 - n/((double)this._numSegs))*growth));
			for (int p = 0; p < 4; p++) {
				int fillColr;
				if (p % 2 == 0) {
					fillColr = this._frontColor;
				} else {
					fillColr = blendedSideColr;
				}
				sleeve.setSideColors(n, p, fillColr, fillColr);
			}
		}
		
	}
	
	private Point3d getPosAndConfigTransformAtDist(int indx, double frac, double totalDist, ThreeDeeTransform trans) {
		PointAnglePair bezPosAng = this._currBezier.getNormalizedPointAndAngleAtFrac(frac);
		double ang = bezPosAng.ang;
		double twistFrac = Curves.scurve(frac);
		// The twist is eased by position, from none at the start of the spine to the full amount
		// at the end, and is applied before the rotation to the path's angle.
		trans.insertRotation(Globals.roteZ(this._twist*twistFrac));
		trans.insertRotation(Globals.roteY(ang));
		// Path x and y become the leg's x and z, with y fixed at 0.
		return Point3d.getTempPoint(bezPosAng.pt.x, 0, bezPosAng.pt.y);
	}
	
	public void updateRender(BezierPath bezPath, ThreeDeeTransform baseTrans, double baseTwist) {
		this._currBezier = bezPath;
		this._twist = baseTwist;

		this._baseAng = this._currBezier.getAngleAtFrac(0);
		this._endAng = this._currBezier.getAngleAtFrac(1);
		this._averageAng = this._baseAng;
		
		// The sleeve is located, resized to the spine's length, rebuilt along the spine and then
		// rendered, in that order.
		sleeve.locate();
		sleeve.updateLength(bezPath.getTotalDistance());
		sleeve.updateSpine(posAndConfigTransformInvoker, baseTrans);
		sleeve.updateRender();

		// Depths are sorted only on the first render, for the sleeve and the back container alike.
		if (!this.depthsSet) {
			this.depthsSet = true;
			sleeve.updateDepths();
			this._backLayer.updateDepths();
		}
		
	}
	
	public CustomArray<ThreeDeePoint> getCornerPointsForSide(int sideIndex) {
		return sleeve.getEdgePoints(sideIndex);
	}
	
	public CustomArray<ThreeDeeLooseShape> getSideShapes(int sideIndex) {
		return sleeve.getShapesForSide(sideIndex);
	}
	

}
