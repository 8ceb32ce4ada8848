/*
 * Draws a beak from stored bezier data once, then each frame pins it to a point on the parent
 * member's outline. configForms must run before updateRender, because updateRender moves the form
 * that configForms creates.
 */
package com.melneria.metamorphabet.mirror.Letters.P.parade.decorations;

import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.mirror.Letters.P.parade.ParadeDecoration;
import com.melneria.metamorphabet.mirror.Letters.P.parade.ParadeMember;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.PointAnglePair;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class ParadeBeak extends ParadeDecoration
{
    /**
     * Single shape that carries both the filled beak and its outline stroke.
     */
    Shape form;
    
    public ParadeBeak() {
        // The initializer runs only for an exact ParadeBeak, so a subclass must call
        // initializeParadeBeak from its own setup to get the decoration initialization.
        if (this.getClass() == ParadeBeak.class) {
            this.initializeParadeBeak();
        }
    }
    
    protected void initializeParadeBeak() {
        super.initializeParadeDecoration();
    }
    
    @Override
    public void configForms(final ParadeMember member, final double scl, final Palette pal) {
        final BezierGroup bezParts = DataManager.getWeightedBezierGroup("P_paradeBeak");
        // The points are scaled by 1.7 and then rotated by −π/8 before drawing. The per-member scl
        // is applied later to the shape, so the drawing ends up 1.7·scl times the data size.
        bezParts.scalePoints(1.7);
        bezParts.rotatePoints(-Math.PI / 8);
        final BezierPath bezShape = bezParts.getPath("beak");
        final BezierPath lineShape = bezParts.getPath("line");
        this.form = new Shape();
        member.addFgClip(this.form);
        this.form.graphics.beginFill(pal.getColor("base"));
        this.form.setScaleX(scl);
        this.form.setScaleY(scl);
        bezShape.drawWithCubicCurves(this.form.graphics);
        // Ending the fill before setting the line style makes the "line" path a width-3 stroke
        // over the filled beak.
        this.form.graphics.endFill();
        this.form.graphics.lineStyle(3.0, pal.getColor("line"));
        lineShape.drawWithCubicCurves(this.form.graphics);
    }
    
    @Override
    public void updateRender() {
        final PointAnglePair attachPt = this._parent.getAttachPointAtFrac(1, 0.29);
        this.form.setX(attachPt.pt.x);
        this.form.setY(attachPt.pt.y);
        // The attach angle is in radians and is offset by −π/2 before conversion, so an attach
        // angle of π/2 gives a rotation of 0 degrees.
        this.form.setRotation(Globals.radToDegree(attachPt.ang - Math.PI / 2));
    }
}
