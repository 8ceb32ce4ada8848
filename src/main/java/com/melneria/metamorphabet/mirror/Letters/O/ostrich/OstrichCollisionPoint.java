/*
 * Plain holder for one collision circle's position, velocity and radius.
 */
package com.melneria.metamorphabet.mirror.Letters.O.ostrich;

import com.melneria.metamorphabet.custom.CGPoint;

public class OstrichCollisionPoint {
    public CGPoint pos;
    public CGPoint vel;
    public double rad;
}
