/*
 * Draws the dot for one shared QuiltPoint in black at 35% of the given alpha, at the point's
 * projected position.
 */
package com.melneria.metamorphabet.mirror.Letters.Q.quilt;

import com.melneria.metamorphabet.custom.Graphics;

public class QuiltSpeck {

    private QuiltPoint _vec;

    public QuiltSpeck() {}
    protected void initializeQuiltSpeck(QuiltPoint vec) {	_vec = vec; }
    public QuiltSpeck(QuiltPoint vec) {	if (getClass() == QuiltSpeck.class) {	initializeQuiltSpeck(vec);	}	}

    public void render(Graphics g, double alphaVal) {
        g.beginFill(0, 0.35 * alphaVal);
        _vec.drawSpeckToGraphics(g);
    }
    public QuiltPoint getPoint() {	return _vec;	}

}
