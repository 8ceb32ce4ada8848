/*
 * Builds and draws one car wheel: a tire cylinder along Y and, when decorations are on, a hub
 * disc, a scatter of speck discs and a half-disc cap on the wheel's -Y face. Every part hangs from
 * bounceAnchor, so setZOffset lifts or drops the whole wheel. customRender draws the tire and hub
 * with the caller's transform, while specks and cap are drawn with a copy rotated about Y by the
 * roll angle set through setRote, so only they visibly turn.
 */
package com.melneria.metamorphabet.mirror.Letters.C.car;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCylinder;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeShape;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeUtil;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class CarWheel extends ThreeDeePart {

    /**
     * Child anchor for all parts; its z is the bounce offset set by setZOffset.
     */
    private ThreeDeePoint bounceAnchor;

    private ThreeDeeCylinder tire;
    private ThreeDeeDisc hub;
    private ThreeDeeShape capDisc;
    private CustomArray<ThreeDeeDisc> specks;
    private int numSpeckRows = 4;

    private double hubR;

    private ThreeDeeTransform _localTrans;

    private double _rote = 0;

    private boolean _doDecorations;

    public CarWheel () {}
    public CarWheel (ThreeDeePoint aPt, Palette pal, int darkColr, double rad, double thickness, boolean doDecorations, double initRote) {
        if (getClass() == CarWheel.class) {
            initializeCarWheel(aPt, pal, darkColr, rad, thickness, doDecorations, initRote);
        }
    }
    protected void initializeCarWheel(ThreeDeePoint aPt, Palette pal, int darkColr, double rad, double thickness, boolean doDecorations, double initRote) {
        super.initializeThreeDeePart(aPt);

        bounceAnchor = new ThreeDeePoint(this.anchorPoint);

        _doDecorations = doDecorations;
        _rote = initRote;

        _localTrans = new ThreeDeeTransform();

        int edgeColr;
        // Without decorations the tire's edge and caps both use darkColr, and no hub, specks or
        // cap are created.
        if (_doDecorations) {
            edgeColr = pal.getColor("edge");
        } else {
            edgeColr = darkColr;
        }
        int capColr;
        if (_doDecorations) {
            capColr = pal.getColor("side");
        } else {
            capColr = darkColr;
        }
        int speckColr = pal.getColor("speck");
        int hubColrA = pal.getColor("hub.a");
        int hubColrB = pal.getColor("hub.b");

        tire = new ThreeDeeCylinder(this.bounceAnchor, rad, thickness, Vector3D.Y_AXIS);
        tire.setColors(capColr, capColr, edgeColr);
        addChild(tire);

        hubR = 25.0;
        if (_doDecorations) {
            hub = new ThreeDeeDisc(this.bounceAnchor, hubR, Globals.axisY(1));
            hub.oneSided = true;
            addChild(hub);
            hub.setColor(hubColrA);
            // Decorations sit on the -Y face, half the tire thickness from centre.
            hub.setAY(-thickness/2.0);

            double speckR = 2.0;
            specks = new CustomArray<ThreeDeeDisc>();
            // Specks are built at a reduced default circle resolution, which is restored to 1.0
            // after the loop; anything created between these two calls inherits the low
            // resolution.
            Graphics.setDefaultCircleResolution(0.15);
            // Specks are laid on a jittered 4×4 grid over the wheel face. With rad 60, cells are
            // 30 wide, centred at -45, -15, 15 and 45, and each point moves up to ±15.
            double speckSpacing = rad*2.0/numSpeckRows;
            for (int n = 0; n < numSpeckRows; n ++) {
                for (int p = 0; p < numSpeckRows; p ++) {
                    double posX = (n + 0.5)*speckSpacing - rad + (Math.random() - 0.5)*speckSpacing;
                    double posY = (p + 0.5)*speckSpacing - rad + (Math.random() - 0.5)*speckSpacing;
                    double d = Globals.pyt(posX, posY);
                    // A speck is kept only if it falls inside the rim by its own radius and
                    // outside the hub by 5. This means the count varies from run to run and can be
                    // zero.
                    if (d < rad - speckR && d > hubR + 5.0) {
                        ThreeDeeDisc speck = new ThreeDeeDisc(this.bounceAnchor, speckR, Globals.axisY(1));
                        speck.oneSided = true;
                        speck.setAY(-thickness/2.0);
                        speck.setAX(posX);
                        speck.setAZ(posY);
                        addFgClip(speck);
                        specks.push(speck);
                        speck.setColor(speckColr);
                    }
                }
            }
            Graphics.setDefaultCircleResolution(1.0);


            // Half disc of the hub radius: 12 points on a semicircle in the X-Z plane, spanning
            // angles 0 to π.
            CustomArray<ThreeDeePoint> semiDiscPts = ThreeDeeUtil.getPointsInArc(this.bounceAnchor, hubR, 0.0, Math.PI, 12, Vector3D.X_AXIS, Vector3D.Z_AXIS);
            capDisc = new ThreeDeeShape(this.bounceAnchor, semiDiscPts);
            capDisc.setAY(-thickness/2.0);
            capDisc.setColor(hubColrB);
            addFgClip(capDisc);



        }


    }
    public void setRote (double val) {
        this._rote = val;
    }
    public void setZOffset (double zOff) {
        this.bounceAnchor.z = zOff;
    }
    public void customRender (ThreeDeeTransform trans) {
        this.bounceAnchor.customLocate(trans);
        this.tire.customLocate(trans);
        this.tire.customRender(trans);
        if (_doDecorations) {
            this.hub.customLocate(trans);
            this.hub.customRender(trans);

            // The inverse roll about Y is inserted into a copy of the caller's transform. Rotating
            // specks and cap shows the spin, while the round hub looks the same at any angle and
            // skips it.
            _localTrans.matchTransform(trans);
            _localTrans.insertRotation(Globals.roteY(-this._rote));

            int speckCount = this.specks.getLength();
            for (int speckIndex = 0; speckIndex < speckCount; speckIndex ++) {
                ThreeDeeDisc speck = this.specks.get(speckIndex);
                speck.customLocate(_localTrans);
                speck.customRender(_localTrans);
            }

            this.capDisc.customLocate(_localTrans);
            this.capDisc.customRender(_localTrans);
        }
    }
}
