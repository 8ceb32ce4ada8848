/*
 * Draws one tassel from a TasselModel. The cord is a row of small circles spaced along a Bezier
 * path rebuilt each frame through the model's dangle nodes, and the bell is a TasselBellHandler
 * bent to follow the cord. render reads the node positions, bell position and swing angle from the
 * model. It builds and draws the cord first, then passes the cord's end point and a smoothed end
 * angle to the bell as its base. The bell tip is placed from the model's bell position and swing.
 */
package com.melneria.metamorphabet.mirror.Letters.T.danglers.tassel;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.Node;
import com.melneria.metamorphabet.mirror.shared.physics.nodeSystem.NodeSystem;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPathPoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPointBatch;

public class TasselRender {

  private int _baseColor;
  private TasselModel _model;
  private BezierPath danglePath;
  private TasselBellHandler bellHandler;
  private BezierPointBatch ptBatch;
  private int NUM_CORD_KNOBS;

  /**
   * Cord end direction, smoothed across frames in render.
   */
  private double dangleEndAng;

  public TasselRender() {}

  public TasselRender(TasselModel model, int baseColr, int bellColrTop, int bellColrBtm, String bellName) {
    if (getClass() == TasselRender.class) {
      initializeTasselRender(model, baseColr, bellColrTop, bellColrBtm, bellName);
    }
  }
  protected void initializeTasselRender(TasselModel model, int baseColr, int bellColrTop, int bellColrBtm, String bellName) {
    _model = model;
    _baseColor = baseColr;
    // The knob count scales with the model: SCL 0.5 gives 48.
    NUM_CORD_KNOBS = Globals.ceil(96 * model.getScale());
    // two extra path points: one at each end of the cord
    danglePath = NodeSystem.getEmptyBezierPathForNumNodes(_model.getDangleNodes().getLength() + 2);
    bellHandler = new TasselBellHandler(bellColrTop, bellColrBtm, bellName);

    ptBatch = new BezierPointBatch(NUM_CORD_KNOBS, true);

    dangleEndAng = Math.PI / 2;
  }

  public void render(Graphics g) {

    CustomArray<Node> dangleNodes = _model.getDangleNodes();
    configBezierPathFromNodes(danglePath, dangleNodes);

    drawCord(g, danglePath, NUM_CORD_KNOBS, 3);

    CGPoint bellPos = _model.getBellCoords();
    double endAngle = _model.getBellOrient() + Math.PI;
    // Moves 10% per frame toward the reverse of the end point's first handle, which damps jitter
    // in the bell's base direction.
    dangleEndAng = Globals.blendAngles(dangleEndAng, danglePath.getLastPoint().getHandleAngle(0) + Math.PI, .1);

    // The tip sits half a bell length along the smoothed cord angle and half along the
    // swing-derived angle from the model's bell position.
    bellHandler.updateRender(danglePath.getLastPoint().toPoint(), dangleEndAng,
            Point2d.add(bellPos, Point2d.add(Point2d.makeWithLengthAndAng(bellHandler.totalLength / 2, dangleEndAng), Point2d.makeWithLengthAndAng(bellHandler.totalLength / 2, endAngle))), endAngle, ThreeDeeTransform.nullTransform);
  }
  public void setBellScale(double frac) {
    bellHandler.setScale(frac);
  }


  private void drawCord(Graphics g, BezierPath bezPath, int numPts, double ptRad) {
    // Normalization runs only while the path is not normalized.
    if (!bezPath.isNormalized) {
      bezPath.setNormalizationDensity(5);
      bezPath.initNormalize();
    }
    ptBatch.processNormalizedPoints(bezPath);
    g.setCircleResolution(.125);
    for (int n = 0; n < numPts; n ++) {
      CGPoint pt = ptBatch.getPoint(n);
      // The fill is restarted for every circle, and the resolution is restored to 1 after the
      // loop.
      g.beginFill(_baseColor);
      g.drawCircle(pt.x, pt.y, ptRad);
    }
    g.setCircleResolution(1);
  }
  private void configBezierPathFromNodes(BezierPath path, CustomArray<Node> nodes) {

    // The first path point sits exactly on the first node, with its second handle aiming at the
    // midpoint of the first link.
    configNodeBetweenPoints(path.getPoint(0), nodes.get(0).toPoint(), Point2d.blend(nodes.get(0).toPoint(), nodes.get(1).toPoint(), .5), 0);
    int ll = nodes.getLength();
    for (int n = 0; n < ll - 1; n ++) {
      // Points from index 1 onward sit halfway between consecutive nodes, with handles aimed at
      // the two nodes.
      configNodeBetweenPoints(path.getPoint(n + 1), nodes.get(n).toPoint(), nodes.get(n + 1).toPoint(), .5);
    }
    // The last point sits on the hub, with its first handle aiming back at the midpoint of the
    // final link.
    configNodeBetweenPoints(path.getLastPoint(), Point2d.blend(nodes.get(ll - 2).toPoint(), nodes.get(ll - 1).toPoint(), .5), nodes.get(ll - 1).toPoint(), 1);
    path.rebuild();
  }

  /**
   * Places the point at prog between ptA and ptB. Handle 0 points at ptA and handle 1 at ptB, each
   * two-thirds of the distance. For (0,0), (0,30) and prog 0.5, this gives (0,15) with handles of
   * length 10 at −π/2 and π/2.
   */
  private void configNodeBetweenPoints(BezierPathPoint bezPt, CGPoint ptA, CGPoint ptB, double prog) {
    bezPt.setCoords(Globals.blendFloats(ptA.x, ptB.x, prog), Globals.blendFloats(ptA.y, ptB.y, prog));
    bezPt.setHandleLength(0, Globals.pyt(ptA.y - bezPt.y, ptA.x - bezPt.x) * 2 / 3);
    bezPt.setHandleAngle(0, Math.atan2(ptA.y - bezPt.y, ptA.x - bezPt.x));
    bezPt.setHandleLength(1, Globals.pyt(ptB.y - bezPt.y, ptB.x - bezPt.x) * 2 / 3);
    bezPt.setHandleAngle(1, Math.atan2(ptB.y - bezPt.y, ptB.x - bezPt.x));
  }

  public DisplayObject getBellForm() {
    return bellHandler.form;
  }
  public TasselBellHandler getBellHandler() {
    return bellHandler;
  }

}
