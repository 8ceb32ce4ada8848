/*
 * Holds one circle of a cloud: its stored position, colour and radius, the projected point it is
 * bound to, and a depth frozen for draw sorting. Call setPoint first, then fixDepth after a
 * transform, then draw.
 */
package com.melneria.metamorphabet.mirror.Letters.Z.zoom.zoomEye.clouds;

import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class ZoomCloudNode {

  private int fillColor;
  private Point3d pos;
  public ThreeDeePoint point;
  public double rad;
  public double sortDepth;

  public ZoomCloudNode() {
    super();
  }

  public ZoomCloudNode(Point3d pt3d,
                       int nodeColr,
                       double nodeR) {
    super();
    if (getClass() == ZoomCloudNode.class) {
      initializeZoomCloudNode(pt3d, nodeColr, nodeR);
    }
  }

  protected void initializeZoomCloudNode(Point3d pt3d, int nodeColr, double nodeR) {
    pos = Point3d.match(pos, pt3d);
    fillColor = nodeColr;
    rad = nodeR;
  }

  public void setPoint(ThreeDeePoint ptThreeDee) {
    point = ptThreeDee;
    // Copies the stored position into the bound point, which the owner's batch transform then
    // projects.
    point.setCoords(pos.x, pos.y, pos.z);
  }

  public void fixDepth() {
    // Reads the projected depth, so it is meaningful only after the point has been transformed.
    sortDepth = point.depth;
  }

  public void draw(Graphics g) {
    g.beginFill(fillColor);
    // The radius is multiplied by projected depth, so nearer circles draw larger.
    g.drawCircle(point.vx, point.vy, rad * point.depth);
  }

  public double getSortDepth() {
    return sortDepth;
  }

}
