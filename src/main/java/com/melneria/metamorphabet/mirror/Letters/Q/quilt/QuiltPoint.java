/*
 * Updates a base point from 2D layout data each frame: scale and skew, rotation by the given sine
 * and cosine, then the registration offset; surface depth is its initial z scaled by
 * distortFactor.
 */
package com.melneria.metamorphabet.mirror.Letters.Q.quilt;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

public class QuiltPoint {

    public ThreeDeePoint basePoint;
    public ThreeDeePoint surfacePoint;

    public QuiltPoint() {}
    protected void initializeQuiltPoint(ThreeDeePoint aPt) {	basePoint = new ThreeDeePoint(aPt);
        surfacePoint = new ThreeDeePoint(basePoint); }
    public QuiltPoint(ThreeDeePoint aPt) {	if (getClass() == QuiltPoint.class) {	initializeQuiltPoint(aPt);	}	}

    public void update(CGPoint posData, double regX, double regY, double relX, double relY, double ySkew, double sinRote, double cosRote, double distortFactor) {
        // posData (1,2), relX = relY = 1, no skew, zero angle and reg (10,0) give base (11,2).
        double tx = posData.x * relX + posData.y * ySkew;
        double ty = posData.y * relY;
        basePoint.x = (tx * cosRote) + regX - (ty * sinRote);
        basePoint.y = (ty * cosRote) + regY + (tx * sinRote);
        surfacePoint.z = surfacePoint.iz * distortFactor;
    }

    public void drawSpeckToGraphics(Graphics g) {
        g.drawCircle(surfacePoint.vx, surfacePoint.vy, surfacePoint.depth);
    }

}
