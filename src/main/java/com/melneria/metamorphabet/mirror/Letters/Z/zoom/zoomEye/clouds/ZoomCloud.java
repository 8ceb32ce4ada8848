/*
 * Builds a cloud from many filled circles. A jittered 3D grid is sampled, rotated and scaled, and
 * each kept sample becomes a ZoomCloudNode with its own radius and slightly tinted colour. All
 * node positions go into one point batch anchored at the cloud. Each frame customRender transforms
 * that batch, and on its first call freezes every node's depth and sorts the nodes by it once. It
 * then draws, in that fixed order, only the circles that fall inside the pruning bounds. step
 * drifts the whole cloud by moving the anchor's x.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zoom.zoomEye.clouds;

import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeElement;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeePointBatch;
import com.melneria.metamorphabet.mirror.util.Bounds;

public class ZoomCloud extends ThreeDeeElement {

  private CustomArray<ZoomCloudNode> nodeObjects;
  public ThreeDeePointBatch nodePoints;

  private boolean _depthsSet;

  public ZoomCloud() {
    super();
  }

  public ZoomCloud(ThreeDeePoint aPt,
                   final int numX,
                   final int numY,
                   final int numZ,
                   int lightColr,
                   int darkColr) {
    super();
    if (getClass() == ZoomCloud.class) {
      initializeZoomCloud(aPt,
                          numX,
                          numY,
                          numZ,
                          lightColr,
                          darkColr);
    }
  }

  protected void initializeZoomCloud(ThreeDeePoint aPt,
                                     final int numX,
                                     final int numY,
                                     final int numZ,
                                     int lightColr,
                                     int darkColr) {
    super.initializeThreeDeeElement(aPt);
    nodeObjects = new CustomArray<>();

    double scl = 40;
    // sizeUnit is 10 × 40 = 400, the scale applied to grid offsets.
    final double sizeUnit = 10 * scl;

    ThreeDeeTransform posTrans = new ThreeDeeTransform();
    // Every grid offset is rotated by π/8 about z before scaling, which tilts the whole cloud.
    posTrans.pushRotation(Globals.roteZ(Math.PI / 8));

    // fill a jittered grid, keeping only nodes inside the unit sphere
    for (int x = 0; x < numX; x++) {
      for (int y = 0; y < numY; y++) {
        for (int z = 0; z < numZ; z++) {
          // Offsets are centred on zero and jittered by up to ±0.25 cells. With numX 4 and x 0,
          // for example, xFrac lies between -1.75 and -1.25.
          double xFrac = x + 0.5 - numX / 2.0 + (Math.random() - 0.5) / 2;
          double yFrac = y + 0.5 - numY / 2.0 + (Math.random() - 0.5) / 2;
          double zFrac = z + 0.5 - numZ / 2.0 + (Math.random() - 0.5) / 2;
          // Each axis is divided by its own count, so only samples whose distVal is under 0.5 are
          // kept. This gives the same rounded outline whatever the grid proportions.
          double distVal = Globals.pyt3(xFrac / numX, yFrac / numY, zFrac / numZ);
          if (distVal < 0.5) {
            Point3d coords = posTrans.getValuesAsPoint(xFrac, yFrac, zFrac);
            // distVal is remapped so the centre becomes 1 and the cut-off edge becomes 0. A
            // remapped 0.5 gives localScl = 400 × 0.5^0.25 ≈ 336, and radius (3 + 2.83 + 0–1) × 40
            // ≈ 233–273.
            distVal = 1 - distVal / 0.5;
            double localScl = sizeUnit * Math.pow(distVal, 0.25);
            double depthFactor = 1;
            double nodeR = (3 + Math.sqrt(distVal) * 4 + 1 * Math.random()) * scl;
            double tintVal = 1 - Globals.zeroToOne(1 + zFrac);
            int nodeColr = ColorTools.blend(lightColr, darkColr, 0.05 * tintVal);
            final Point3d pt3d = Point3d.getTempPoint(coords.x * localScl, coords.y * localScl, coords.z * depthFactor * localScl);
            final ZoomCloudNode nodeObj = new ZoomCloudNode(pt3d,
                                                            nodeColr,
                                                            nodeR);
            nodeObjects.push(nodeObj);
          }
        }
      }
    }
    // The batch holds exactly one point per kept node and is anchored at the cloud, so moving the
    // anchor moves every node.
    nodePoints = new ThreeDeePointBatch(anchorPoint, nodeObjects.getLength());

    {
      // Each node is bound to the batch point at its own index and writes its stored position into
      // that point.
      int i = 0;
      int nodeCount = nodeObjects.getLength();
      for (int n = 0; n < nodeCount; n++) {
        ZoomCloudNode nodeObj = nodeObjects.get(n);
        nodeObj.setPoint(nodePoints.getPoint(i));
        i++;
      }
    }
  }
  public void step(double driftX) {
    anchorPoint.x += driftX;
  }

  public void customRender(ThreeDeeTransform trans, Bounds pruneBnds) {
    // The batch must be transformed before depths are read, since fixDepth uses the projected
    // depth.
    nodePoints.batchTransform(trans);
    // Depths are frozen and sorted only on the first render. The draw order stays fixed afterwards
    // even as the cloud moves.
    if (!_depthsSet) {
      _depthsSet = true;
      int nodeCount = nodeObjects.getLength();
      for (int n = 0; n < nodeCount; n++) {
        ZoomCloudNode nodeObj = nodeObjects.get(n);
        nodeObj.fixDepth();
      }
      nodeObjects.sortOn("sortDepth", "NUMERIC");
    }

    int i = 0;
    graphics.clear();

    // Lower iPadEquivalent values get a coarser circle resolution: 0.5 at 3 or below, 0.75 at 4.
    // Higher values leave the resolution unchanged.
    if (Globals.iPadEquivalent <= 3) {
      graphics.setCircleResolution(0.5);
    } else if (Globals.iPadEquivalent <= 4) {
      graphics.setCircleResolution(0.75);
    }

    int nodeCount = nodeObjects.getLength();
    for (int n = 0; n < nodeCount; n++) {
      ZoomCloudNode node = nodeObjects.get(n);
      // The margin is the node's projected radius, so circles whose centre is just outside the
      // bounds but which still overlap them are drawn.
      if (pruneBnds.coordsAreWithinWithMargin(node.point.vx,
                                              node.point.vy,
                                              node.rad * node.point.depth)) {
        node.draw(graphics);
      }
      i++;

    }
  }

}
