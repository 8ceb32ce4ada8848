/*
 * Draws a filled crown behind the parent member with a wobbling outline. Each step resets a
 * working copy of the crown's points from the rest shape, then pushes the points at indices 1, 3,
 * 5, 7 and 9 by a scaled oscillator position. step also moves and rotates the crown to the end of
 * the parent's attach path. updateRender redraws the polygon from the working points. configForms
 * must run first, since it creates the shape, the point sets and the oscillator.
 */
package com.melneria.metamorphabet.mirror.Letters.P.parade.decorations;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.mirror.Letters.P.parade.ParadeDecoration;
import com.melneria.metamorphabet.mirror.Letters.P.parade.ParadeMember;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.physics.simple.SimpleOscillator2d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

public class ParadeCrown extends ParadeDecoration
{
    private Shape crown;
    private IntArray _motionIndices;
    private SimpleOscillator2d _motionManager;
    private BezierPath crownPathFore;
    private PointSet _crownPointsSrc;
    /**
     * Working copy rewritten every step; it has the same point count as _crownPointsSrc, so match
     * and setPoint use matching indices.
     */
    private PointSet _crownPointsWork;
    private int _fillColor;
    
    public ParadeCrown() {
        if (this.getClass() == ParadeCrown.class) {
            this.initializeParadeCrown();
        }
    }
    
    protected void initializeParadeCrown() {
        super.initializeParadeDecoration();
    }
    
    @Override
    public void configForms(final ParadeMember member, final double scl, final Palette pal) {
        this.crown = new Shape();
        this._parent.addBgClip(this.crown);
        this._fillColor = pal.getColor("fore");
        this.crownPathFore = DataManager.getWeightedBezierPath("P_paradeCrown", "fore");
        this._crownPointsSrc = PointSet.makeFromWeightedBezierPath(this.crownPathFore);
        this._crownPointsWork = PointSet.make(this._crownPointsSrc.numPoints());
        this._motionManager = member.configMotionOscillator(0.1, 0.9);
        // Index 9 is the largest, so the crown path must yield at least ten points.
        this._motionIndices = new IntArray(1, 3, 5, 7, 9);
    }
    
    @Override
    public void step(final double paradeVol) {
        // Fraction 0.999 sits at the very end of attach path 0, and the angle is used without the
        // −π/2 offset the beak applies.
        final PointAnglePair attachPt = this._parent.getAttachPointAtFrac(0, 0.999);
        final double roteVal = Globals.radToDegree(attachPt.ang);
        this.crown.setX(attachPt.pt.x);
        this.crown.setY(attachPt.pt.y);
        this.crown.setRotation(roteVal);
        // Restoring the rest shape first keeps the offsets from piling up across steps.
        this._crownPointsWork.match(this._crownPointsSrc);
        // Example: an oscillator position of (10, −4) gives an offset of (−1, 0.4), so a source
        // point at (20, 5) is drawn at (19, 5.4).
        final CGPoint motionVal = Point2d.scale(this._motionManager.getPos(), -0.1);
        for (int length = this._motionIndices.getLength(), n = 0; n < length; ++n) {
            final int indx = this._motionIndices.get(n);
            // The offset is added to the source point, not the working point, so each moved point
            // is at most one offset away from rest.
            this._crownPointsWork.setPoint(indx, Point2d.add(this._crownPointsSrc.getPoint(indx), motionVal));
        }
    }
    
    @Override
    public void updateRender() {
        // Clearing first keeps each frame from drawing over the previous crown polygon.
        this.crown.graphics.clear();
        this.crown.graphics.beginFill(this._fillColor);
        this._crownPointsWork.drawToGraphics(this.crown.graphics, true);
    }
}
