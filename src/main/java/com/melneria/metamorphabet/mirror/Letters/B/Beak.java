/*
 * Draws a two-jaw beak as one 3D part: both jaws share the anchor point and bezier path and differ
 * in direction and colors. Each jaw's front part goes in the container's foreground and its back
 * part in the background, so other clips draw between them. Opening, rendering, the left limit and
 * visibility are passed to both jaws, with the open amount negated for the bottom jaw.
 */
package com.melneria.metamorphabet.mirror.Letters.B;

import com.melneria.metamorphabet.custom.DepthContainer;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class Beak extends ThreeDeePart {

    private BeakJaw topJaw;
    private BeakJaw bottomJaw;

    private boolean isVisible;

    public Beak () {
    }
    public Beak (ThreeDeePoint aPoint, DepthContainer containerClip, BezierPath beakBez, Palette pal) {
        if (getClass() == Beak.class) { initializeBeak(aPoint, containerClip, beakBez, pal); }
    }
    protected void initializeBeak (ThreeDeePoint aPoint, DepthContainer containerClip, BezierPath beakBez, Palette pal) {
        super.initializeThreeDeePart(aPoint);

        // Direction 1 builds the top jaw and -1 the bottom; both use the palette's inner color.
        topJaw = new BeakJaw(anchorPoint, beakBez, 1, pal.getColor("top"), pal.getColor("inner"));
        bottomJaw = new BeakJaw(anchorPoint, beakBez, -1, pal.getColor("bottom"), pal.getColor("inner"));
        containerClip.addFgClip(bottomJaw.forePart);
        containerClip.addFgClip(topJaw.forePart);
        containerClip.addBgClip(topJaw.aftPart);
        containerClip.addBgClip(bottomJaw.aftPart);
        
        
        isVisible = true;
    }
    @Override
    public boolean hitTestPoint (double tx, double ty) { return hitTestPoint(tx, ty, false); }

    @Override
    public boolean hitTestPoint (double tx, double ty, boolean shapeFlag) {
        // Only the jaws' front parts are hit-tested, and nothing hits while the beak is hidden.
        return isVisible && (topJaw.forePart.hitTestPoint(tx, ty, shapeFlag) || bottomJaw.forePart.hitTestPoint(tx, ty, shapeFlag));
    }
    
    public void setOpen (double frac) {
        topJaw.setOpen(frac);
        // Opposite signs make the jaws part by the same amount in opposite directions.
        bottomJaw.setOpen(-frac);
    }

    public void customRender (ThreeDeeTransform trans) {
        topJaw.customRender(trans);
        bottomJaw.customRender(trans);
    }

    public void setLeftLimit (double val) {
        topJaw.setLeftLimit(val);
        bottomJaw.setLeftLimit(val);
    }
    
    public void setPartsVisible (boolean boo) {
        // The flag also switches off hit testing while the parts are hidden.
        isVisible = boo;
        bottomJaw.forePart.setVisible(boo);
        topJaw.forePart.setVisible(boo);
        bottomJaw.aftPart.setVisible(boo);
        topJaw.aftPart.setVisible(boo);
    }
}
