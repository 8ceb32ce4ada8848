/*
 * Draws a striped ball as sixteen parallel cross-section discs of a sphere of radius r, plus a
 * shape layer that fills the bands between neighbouring discs in alternating colours. buildForm
 * replaces the parent's single circle. setPalette must come after buildForm because it walks the
 * disc list. customRender places every disc before drawing the bands from their positions, then
 * re-sorts depths.
 */
package com.melneria.metamorphabet.mirror.Letters.J.juggle.ballForms;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeBridgeUtil;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class JuggleBallFormStripes extends JuggleBallForm
{
	private int numDiscs;
	private CustomArray<ThreeDeeDisc> segDiscs;
	private int stripeColor, baseColor;
	private Shape traceLayer;
	
public JuggleBallFormStripes()
{
    return;
}

public JuggleBallFormStripes(ThreeDeePoint aPoint, double r)
{
    if (getClass() == JuggleBallFormStripes.class)
    {
        initializeJuggleBallFormStripes(aPoint, r);
    }
}

protected void initializeJuggleBallFormStripes(ThreeDeePoint aPoint, double r)
{
    super.initializeJuggleBallForm(aPoint, r);
}

public void buildForm(double r)
{
    // Discs sit at angles π(n+1)/17, so the poles are skipped and no disc has zero radius; x is
    // r·cos of that angle and the radius is r·sin of it. For r = 10, disc 0 sits at x ≈ 9.83 with
    // radius ≈ 1.84, and the set is mirrored about x = 0.
    numDiscs = 16;
    segDiscs = new CustomArray<ThreeDeeDisc>();
    for (int n = 0; n < numDiscs; n ++)
    {
        double nFrac = (double)(n + 1) / (numDiscs + 1);
        double nAng = Math.PI * nFrac;
        double discX = Math.cos(nAng) * r;
        double distR = Math.abs(discX);
        double discR = Math.sqrt(r * r - distR * distR);
        ThreeDeeDisc disc = new ThreeDeeDisc(anchorPoint, discR);
        disc.setAX(discX);
        segDiscs.push(disc);
        addPart(disc);
    }
    traceLayer = new Shape();
    addBgClip(traceLayer);
}

public void setPalette(Palette pal)
{
    stripeColor = pal.getColor("stripe");
    baseColor = pal.getColor("base");
    for (int n = 0; n < numDiscs; n ++)
    {
        ThreeDeeDisc disc = segDiscs.get(n);
        // Even discs take (stripe, base) and odd discs the reverse order.
        disc.setColors((n % 2 == 0 ? stripeColor : baseColor), (n % 2 == 0 ? baseColor : stripeColor));
    }
}

public void customRender(ThreeDeeTransform trans)
{
    for (int n = 0, len = segDiscs.getLength(); n < len; n ++)
    {
        ThreeDeeDisc disc = segDiscs.get(n);
        disc.customLocate(trans);
        disc.customRender(trans);
    }
    Graphics g = traceLayer.graphics;
    // The layer is redrawn from scratch each frame: 15 bands between discs n and n+1, starting
    // with the stripe colour.
    g.clear();
    for (int n = 0; n < numDiscs - 1; n ++)
    {
        ThreeDeeDisc discA = segDiscs.get(n);
        ThreeDeeDisc discB = segDiscs.get(n + 1);
        g.beginFill((n % 2 == 0 ? stripeColor : baseColor));
        ThreeDeeBridgeUtil.bridgeDiscs(g, discA, discB);
    }
    updateDepths();
}

}
