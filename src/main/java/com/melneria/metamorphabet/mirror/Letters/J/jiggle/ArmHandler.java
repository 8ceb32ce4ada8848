/*
 * Draws a bendable 3D arm as a sleeve whose spine follows a blend between two bezier paths and
 * whose cross-section blends between two thickness vectors. Callers set the blend progress with
 * setFormShift and setThickness and the anchor with setPos, then call updatePositionAndSpine with
 * a transform, and finally updateRender. updatePositionAndSpine precomputes one point/angle pair
 * per spine point into _pointAnglePairBatch. The sleeve then places each spine point through an
 * Invoker bound to getPosAndConfigTransform, which reads those pairs back by index. setArmPalette
 * shades the caps and sides from each spine point's x position.
 */
package com.melneria.metamorphabet.mirror.Letters.J.jiggle;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.FloatArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.Letters.J.$_J;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.threeDee.sleeve.ThreeDeeBezierSleeve;
import com.melneria.metamorphabet.mirror.shared.util.blenders.BlendedVector;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPointAngleBatch;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierPathBlended;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class ArmHandler extends DepthContainer {
  protected ThreeDeeBezierSleeve armSleeve;
  private Point3d pos;
  protected BezierPathBlended bezierBlender;
  protected BlendedVector thicknessBlended;
  protected double _armRevealFrac;
  private double _armOffset;
  private double _scl;
  private BezierPointAngleBatch _pointAnglePairBatch;
  private FloatArray _progFracs;
  private Invoker getPosAndConfigTransformInvoker;

	public ArmHandler() {}
  /**
   * The no-arg constructor leaves every field unset; this one builds the sleeve only when the
   * runtime class is exactly ArmHandler.
   */
  public ArmHandler (ThreeDeePoint aPt, double scl, BezierPath initBez, BezierPath endBez, Vector2d initThick, Vector2d endThick, double armOffset) {
    // subclasses run their own initializer
    if (getClass() == ArmHandler.class) {
      initializeArmHandler(aPt, scl, initBez, endBez, initThick, endThick, armOffset);
    }
  }
  protected void initializeArmHandler(ThreeDeePoint aPt, double scl, BezierPath initBez, BezierPath endBez, Vector2d initThick, Vector2d endThick, double armOffset) {
    super.initializeDepthContainer();
    _scl = scl;
    // getNumSegs is overridable, so a subclass's segment count sizes the sleeve here, and the
    // override runs before any subclass field is initialised.
    armSleeve = new ThreeDeeBezierSleeve(aPt, getNumSegs(), 100, true, true);
    addChild(armSleeve);
    armSleeve.makeEndCap();
    armSleeve.makeBaseCap();
    _armOffset = armOffset;
    bezierBlender = new BezierPathBlended(initBez, endBez);
    pos = Point3d.match(pos, Point3d.getTempPoint());
    thicknessBlended = new BlendedVector(initThick, endThick);
    _armRevealFrac = 1;
    // The invoker names getPosAndConfigTransform by string with four arguments, so renaming that
    // method or changing its parameter list in any override would break the binding.
    getPosAndConfigTransformInvoker = new Invoker(this, "getPosAndConfigTransform", false, 4);
    // The sleeve has one more spine point than segments, indices 0 to getNumSegs(), hence the
    // extra slot.
    _pointAnglePairBatch = new BezierPointAngleBatch(getNumSegs() + 1, true);
    _progFracs = new FloatArray();
  }
  protected int getNumSegs() {
    return 75;
  }
  /**
   * initNormalize runs after every progress change so normalized lookups and totalDist match the
   * newly blended shape.
   */
  public void setFormShift(double prog) {
    bezierBlender.setProg(prog);
    bezierBlender.initNormalize();
  }
  public void setThickness(double prog) {
    thicknessBlended.setProg(prog);
  }
  public void setPos(Point3d posPt) {
    pos = Point3d.match(pos, Point3d.copy(posPt));
  }
  /**
   * Ignores rawFrac and totalDist and reads the pair precomputed for indx, so
   * updatePositionAndSpine must fill the batch first; the two negations cancel, mapping a curve
   * point (3, 5) to (3, 0, 5) after rotating the transform about Y by the curve angle.
   */
  protected Point3d getPosAndConfigTransform(int indx, double rawFrac, double totalDist, ThreeDeeTransform trans) {
    PointAnglePair pointAngle = _pointAnglePairBatch.getPointAngle(indx);
    double ang = pointAngle.ang;
    trans.insertRotation( Globals.roteY(ang) );
    CGPoint pt = pointAngle.pt;
    double px = -pt.x;
    double py = pt.y;
    Point3d coords = Point3d.getTempPoint(-px, 0, py);
    return coords;
  }
  protected void updateArmThickness() {
    armSleeve.setThickness(thicknessBlended.x, thicknessBlended.y);
  }
  /**
   * Order matters: the anchor, thickness and placement are set before the spine fractions are
   * read, and the batch is filled before updateSpine calls back into getPosAndConfigTransform.
   */
  public void updatePositionAndSpine(ThreeDeeTransform trans) {
    // _armOffset shifts only the anchor's y coordinate.
    armSleeve.anchorPoint.setCoords(pos.x, pos.y + _armOffset, pos.z);
    updateArmThickness();
    armSleeve.customLocate(trans);
    armSleeve.updateLength( bezierBlender.totalDist );
    armSleeve.fillFracArrayForSpineUpdate(_progFracs);
    // scale the spine progress by how far the arm is revealed
    for (int n = 0; n <= getNumSegs(); n++) {
      // With a reveal fraction of 0.5, fractions spanning 0 to 1 become 0 to 0.5, so the spine
      // follows only the first half of the curve.
      _progFracs.set( n, _progFracs.get(n) * _armRevealFrac );
    }
    _pointAnglePairBatch.processNormalizedPointsAndAnglesWithAscendingProgs(bezierBlender, _progFracs);
    armSleeve.updateSpine(getPosAndConfigTransformInvoker, trans);
  }
  public void updateRender() {
    armSleeve.updateRender();
  }
  /**
   * Sides 0 and 2 take the palette's "front" entry and sides 1 and 3 its "side" entry, while both
   * caps use "inner". Each colour is blended toward fadeColr by armShadeFunc of a spine point's x
   * scaled by prog, so a prog of 0 leaves the palette colours unchanged. The end cap uses the last
   * spine point and the base cap the first one.
   */
  public void setArmPalette(Palette blendedPalette, int fadeColr, $_J shadeHandler, double prog) {
    int frontColr = blendedPalette.getColor("side");
    int sideColr = blendedPalette.getColor("front");
    int ll = armSleeve.numSegs;
    double capShadeFrac = shadeHandler.armShadeFunc( armSleeve.getSpinePoint(ll).x ) * prog;
    armSleeve.endCap.setColor( ColorTools.blend( blendedPalette.getColor("inner"), fadeColr, capShadeFrac));
    double capShadeFracB = shadeHandler.armShadeFunc( armSleeve.getSpinePoint(0).x ) * prog;
    armSleeve.baseCap.setColor( ColorTools.blend( blendedPalette.getColor("inner"), fadeColr, capShadeFracB));
    for (int n = 0; n < ll; n++) {
      ThreeDeePoint segAnchor = armSleeve.getSpinePoint(n);
      double shadeFrac = shadeHandler.armShadeFunc(segAnchor.x) * prog;
      int lightColr = ColorTools.blend(sideColr, fadeColr, shadeFrac );
      int darkColr = ColorTools.blend(frontColr, fadeColr, shadeFrac );
      armSleeve.setSideColors(n, 0, lightColr, lightColr);
      armSleeve.setSideColors(n, 2, lightColr, lightColr);
      armSleeve.setSideColors(n, 1, darkColr, darkColr);
      armSleeve.setSideColors(n, 3, darkColr, darkColr);
    }
  }
}
