/*
 * Joins one LizardFoot and one LizardLeg into a limb drawn into three shapes: foot, calf and
 * thigh. update moves the foot first and then the leg, so the knee follows the new ankle. render
 * clears the shapes, picks a shaded fill colour, draws either flat or gradient faces and sets the
 * depth values. addToContainer pairs each shape with a depth alias so these depths decide the
 * stacking order.
 */
package com.melneria.metamorphabet.mirror.Letters.L.lizard;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DepthAlias;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.GradientUtil;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Matrix2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.mirror.Letters.L.loop.LoopHandler;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class LizardLegAndFoot {

	private LizardLeg _leg;
	private LizardFoot _foot;
	private int _yDir;
	private int _xDir, _lightColor, _darkColor, _behindColr;
	Shape _footShape;
	private Shape _calfShape, _thighShape;
	private DepthAlias _calfDepthAlias;

  public LizardLegAndFoot() {}
		
  public LizardLegAndFoot(ThreeDeePoint aPt, LoopHandler lh, int lightColr, int darkColr, int behindColr, PointSet footPts, int xDir, int yDir, Vector2d hipJoinA, Vector2d hipJoinB, Vector2d hipJoinC, double footOffsetDist, double footOffsetRad) {
    // subclasses run their own initializer
    if (getClass() == LizardLegAndFoot.class) {
      initializeLizardLegAndFoot(aPt, lh, lightColr, darkColr, behindColr, footPts, xDir, yDir, hipJoinA, hipJoinB, hipJoinC, footOffsetDist, footOffsetRad);
    }
  }

  protected void initializeLizardLegAndFoot(ThreeDeePoint aPt, LoopHandler lh, int lightColr, int darkColr, int behindColr, PointSet footPts, int xDir, int yDir, Vector2d hipJoinA, Vector2d hipJoinB, Vector2d hipJoinC, double footOffsetDist, double footOffsetRad) {
    _yDir = yDir;
    _xDir = xDir;
    _lightColor = lightColr;
    _darkColor = darkColr;
    _behindColr = behindColr;
    // The foot is built before the leg because the leg constructor reads the foot's join points.
    _foot = new LizardFoot(aPt,lh,footPts,yDir,footOffsetDist,footOffsetRad);
    _leg = new LizardLeg(aPt,lh,_foot,xDir,yDir,hipJoinA,hipJoinB,hipJoinC);
    _footShape = new Shape();
    _calfShape = new Shape();
    _thighShape = new Shape();
    _calfDepthAlias = new DepthAlias(0.0);
  }

  /**
   * Gathers the leg's four knee points and then the foot's points into one new array.
   */
  public CustomArray getAllPoints() {
    CustomArray rtnArr = new CustomArray();
    ShortCuts.addItemsToArray(rtnArr, _leg.getAllPoints());
    ShortCuts.addItemsToArray(rtnArr, _foot.getAllPoints());
    return rtnArr;
  }

  /**
   * The foot goes first so the leg is handed the foot's updated tip point.
   */
  public void update(ThreeDeePoint hipAnchor, Point3d footCoords, double tipProg) {
    _foot.update(footCoords, tipProg);
    _leg.update(hipAnchor,footCoords,_foot.getTipPoint());
  }

  /**
   * Clears all three shapes before drawing, so each call replaces the last frame.
   */
  public void render(ThreeDeePoint hipAnchor, double baseDepthMin, double baseDepthMax, double yFacing, double shadeProg, boolean doAddDepth) {
	_thighShape.graphics.clear();
	_calfShape.graphics.clear();
	_footShape.graphics.clear();
	// When shadeVal is exactly 0 the light colour is used as is; otherwise light is blended toward
	// dark by shadeVal.
	double shadeVal = 1.0-Globals.zeroToOne(_yDir*yFacing + 1.0);
	int fillColr;
	if (shadeVal == 0) {
		fillColr = _lightColor;
	} else {
		fillColr = ColorTools.blend(_lightColor,_darkColor,shadeVal);
	}
	
	// Always ±1: the sign of yFacing (0 counts as negative) times _yDir.
	int yDirAbs = ((yFacing > 0) ? 1 : -1) * _yDir;
	Vector2d hipCoords;
	// The extra hip quad is drawn only for the -1 x side when yDirAbs is 1.
	if (_xDir == -1 && yDirAbs == 1) {
		hipCoords = new Vector2d(hipAnchor.vx,hipAnchor.vy);
	} else {
		hipCoords = null;
	}
	if (shadeProg > 0) {
		CGPoint gradientBasePt = hipAnchor.vPoint();
		CGPoint gradientEndPoint = _foot.getTipPoint().vPoint();
		double gradientAng = Math.PI / 2;
		double w, h, baseX, baseY;
		// The gradient box is 1000 wide and runs at π/2 from 50 below the hip down to the foot
		// tip. With hip vy 100 and tip vy 300, baseY is 150 and h is 150.
		baseX = gradientBasePt.x+gradientEndPoint.x - 500;
		w = 1000;
		baseY = gradientBasePt.y + 50;
		h = gradientEndPoint.y - baseY;
		// Ratios 0 to 255 run the full range, from the fill colour to a blend toward _behindColr
		// set by shadeProg, which also fills the foot.
		int endColr = ColorTools.blend(fillColr,_behindColr,shadeProg);
		IntArray colors = new IntArray(fillColr,endColr);
		FloatArray alphas = new FloatArray(1.0,1.0);
		FloatArray ratios = new FloatArray(0.0,255.0);
		Matrix2d matr = GradientUtil.createGradientMatrix(w, h, gradientAng, baseX, baseY);
		
		// In the gradient path the calf is drawn into the thigh shape, so _calfShape stays empty
		// after the clear.
		_leg.renderCalfWithGradient(_thighShape.graphics,colors,alphas,ratios,matr);
		_leg.renderThighWithGradient(_thighShape.graphics,hipCoords,colors,alphas,ratios,matr);
		
		_foot.render(_footShape.graphics,endColr);
	} else {
		_foot.render(_footShape.graphics,fillColr);
		_leg.renderCalf(_calfShape.graphics,fillColr);
		_leg.renderThigh(_thighShape.graphics,hipCoords,fillColr);
	}
		// The foot gets a depth direction of 0 when doAddDepth is set, otherwise _yDir.
		_foot.updateDepth((doAddDepth) ? 0 : _yDir,0.0001);
		// With yDirAbs 1 the base becomes baseDepthMax. With max 5 the thigh is at 5.0001 and the
		// calf at 5.0025; with yDirAbs -1 and min 2 they are at 1.9999 and 1.9975.
		if (yDirAbs != -1) {
			baseDepthMin = baseDepthMax;
		}
		_leg.getDepthAlias().depth = yDirAbs * 0.0001 + baseDepthMin;
		_calfDepthAlias.depth = yDirAbs*0.0025 + baseDepthMin;
  }

	/**
	 * Each shape is registered with its alias, so the depths that render writes into those aliases
	 * control the layering.
	 */
	public void addToContainer(DepthContainer container) {
		container.addPart(_footShape,_foot.getDepthAlias());
		container.addPart(_calfShape,_calfDepthAlias);
		container.addPart(_thighShape,_leg.getDepthAlias());
	}
	public void removeFromContainer(DepthContainer container) {
		container.removePart(_footShape);
		container.removePart(_calfShape);
		container.removePart(_thighShape);
	}
  public void setVisible(boolean boo) {
    _footShape.setVisible(boo);
    _calfShape.setVisible(boo);
    _thighShape.setVisible(boo);
  }

	/**
	 * Tints all three shapes toward fadeColr by prog.
	 */
	public void setTintProg(double prog, int fadeColr) {
		Globals.setObjectTint(_footShape, fadeColr, prog);
		Globals.setObjectTint(_calfShape, fadeColr, prog);
		Globals.setObjectTint(_thighShape, fadeColr, prog);
		
	}
	public void setSegLength(double segLength) { 
		_leg.setSegLength(segLength);
	}
	public void setFootScale(double footScl) { _foot.setScale(footScl); }
}
