/*
 * One puff of the dream loop, drawn as a filled circle at its screen position plus a 2D drift
 * offset. Its radius scales with appear progress, depth, the radius given at creation and a
 * breakup scale. stepBreakup shrinks the puff and pushes it away from a touch point.
 */
package com.melneria.metamorphabet.mirror.Letters.L.lazy;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePartAlias;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.Curves;

public class LazyDreamLoopNode extends ThreeDeePartAlias {
    private int _renderColor;
    double _r;
    private double _scl, _initRange, _initOffset, _endOffset, _appearProg;
    private CGPoint _pushVel, _offset;
    public LazyDreamLoopNode() {}
    public LazyDreamLoopNode(ThreeDeePoint aPt, double r) {
        if (getClass() == LazyDreamLoopNode.class) {
            this.initializeLazyDreamLoopNode(aPt, r);
        }
    }
    protected void initializeLazyDreamLoopNode(ThreeDeePoint aPt, double r) {
        super.initializeThreeDeePartAlias(aPt);
        _r = r;
        _initOffset = Math.random() * 0.5;
        // _initOffset is under 0.5 and the range is scaled by 1 - _initOffset, so the window
        // always ends by 1. For example, offset 0.4 and a blend of 0.75 give range 0.45, so the
        // puff appears while overall progress runs from 0.4 to 0.85.
        _initRange = Globals.blendFloats(0.5, 1, Math.random()) * (1 - _initOffset);
        _endOffset = 0.5 * Math.random(); // range of 0 - 0.5
        _pushVel = Point2d.match(_pushVel, Point2d.getTempPoint());
        _offset = Point2d.match(_offset, Point2d.getTempPoint());
        _scl = 1;
        _appearProg = 0;
    }
    public void drawToGraphics(Graphics g) {
        g.beginFill(_renderColor);
        // offset.y is subtracted because stepBreakup flips the push in y.
        g.drawCircle(anchorPoint.vx + _offset.x, anchorPoint.vy - _offset.y, _appearProg * (_r * anchorPoint.depth * _scl));
    }
    public void setRenderColor(int colr) {
        _renderColor = colr;
    }
    public void stepBreakup(double rawPow, CGPoint breakupCenter) {
        // rawPow falls from 1 to 0, and each puff reacts only within its own window from 1 -
        // _endOffset to 1. A puff with _endOffset 0.5 shrinks while rawPow goes from 1 to 0.5.
        double burstPow = Globals.sliceFloat(1 - _endOffset, 1, rawPow);
        _scl = Curves.easeOut(burstPow);
        CGPoint diffFromCenter = Point2d.getTempPoint(anchorPoint.vx - breakupCenter.x, anchorPoint.vy - breakupCenter.y);
        double breakupRadius = 1000;
        // Push strength fades linearly with screen distance out to 1000 and points away from the
        // touch: 200 away with burstPow 1 gives 0.8 * 5 = 4.
        double pushMag = Globals.zeroToOne(1 - Globals.pyt(diffFromCenter.x, diffFromCenter.y) / breakupRadius) * burstPow * 5;
        CGPoint pushForce = Point2d.scaleY(Point2d.setMag(diffFromCenter, pushMag), -1);
        _pushVel = Point2d.match(_pushVel, Point2d.add(pushForce, _pushVel));
        // Velocity keeps 80% per step, so the drift eases off once the push weakens.
        _pushVel = Point2d.match(_pushVel, Point2d.scale(_pushVel, 0.8));
        _offset.x += _pushVel.x;
        _offset.y += _pushVel.y;
    }
    public void setAppearProg(double val) {
        _appearProg = Globals.sliceFloat(_initOffset, _initRange + _initOffset, val);
    }
}
