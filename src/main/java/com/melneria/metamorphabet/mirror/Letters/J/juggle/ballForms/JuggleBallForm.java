/*
 * Draws a juggling ball as one flat circle of radius r, centred on the part's anchor point and
 * coloured from the palette's "base" entry. initializeThreeDeePart runs before the overridable
 * buildForm, so buildForm can use anchorPoint.
 */
package com.melneria.metamorphabet.mirror.Letters.J.juggle.ballForms;

import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCircle;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class JuggleBallForm extends ThreeDeePart
{
	public ThreeDeeCircle baseDisc;
	
public JuggleBallForm()
{
    return;
}

public JuggleBallForm(ThreeDeePoint aPoint, double r)
{
    // Only the exact class initializes here; a subclass constructor runs its own initializer,
    // which chains back to initializeJuggleBallForm, so setup happens once.
    if (getClass() == JuggleBallForm.class)
    {
        initializeJuggleBallForm(aPoint, r);
    }
}

protected void initializeJuggleBallForm(ThreeDeePoint aPoint, double r)
{
    super.initializeThreeDeePart(aPoint);
    
    buildForm(r);
}

public void buildForm(double r)
{
    baseDisc = new ThreeDeeCircle(anchorPoint, r);
    addBgClip(baseDisc);
}

public void setPalette(Palette pal)
{
    baseDisc.setColor(pal.getColor("base"));
}

public void customRender(ThreeDeeTransform trans)
{
    baseDisc.customLocate(trans);
    baseDisc.customRender(trans);
}

}
