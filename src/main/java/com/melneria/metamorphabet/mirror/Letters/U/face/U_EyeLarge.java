/*
 * Renders a large 3D eye and a lower lid shape drawn on top of it. The eyeball is a sleeve of ten
 * segments colored base, iris and pupil. Each frame, applyRads bends the segments toward the point
 * a U_LookTracker is following and swells them with touch progress. A white gleam disc faces its
 * own fixed direction. step feeds the tracker the eye's global position. customRender sizes the
 * eye, renders the form and the gleam in a counter-rotated transform, then traces the lid outline.
 * setSize must run first to give the radii _rA and _rB.
 */
package com.melneria.metamorphabet.mirror.Letters.U.face;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.Letters.U.U_LookTracker;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.threeDee.sleeve.ThreeDeeCurvableSleeveWithSegmentedColors;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class U_EyeLarge extends U_Part {
    /**
     * Ratio of the vertical radius to the horizontal one; 0.5 makes _rA half of _rB.
     */
    private double radRatio;
    ThreeDeeCurvableSleeveWithSegmentedColors form;
    private U_LookTracker lookTracker;
    private ThreeDeeDisc gleam;
    private Vector3D gleamOrient;
    /**
     * Distance used to turn a look offset into a tilt angle in applyRads; both constructors set it
     * to 200.
     */
    private final double LOOK_FOCAL_DIST;
    private double _rA;
    private double _rB;
    private double _currScale;
    private int _lidColor;
    private double _currRad;
    Shape _bottomLid;
    private double eyeLidEmerge;
    private double _touchProg;
    private int _unhappyFillColor;
    /**
     * Number of sleeve segments; the color loop and applyRads both index 0 to this count minus
     * one.
     */
    private int U_NUM_EYE_POINTS;

    protected void initializeU_EyeLarge(ThreeDeePoint aPt, Palette palette, int lidColr) {
        super.initializeU_Part(aPt);
        this._lidColor = lidColr;
        this._unhappyFillColor = palette.getColor("unhappy");
        this.U_NUM_EYE_POINTS = 10;
        this.form = new ThreeDeeCurvableSleeveWithSegmentedColors(this.anchorPoint, this.U_NUM_EYE_POINTS);
        this.addFgClip(this.form);
        this.radRatio = 0.5;
        this.gleamOrient = new Vector3D(0.2, -0.5, 0.2);
        this.gleamOrient.normalize();
        // Dividing y by radRatio (0.5) doubles it before normalizing, tilting the disc's facing to
        // suit the squashed eye shape.
        Vector3D gleamFacing = new Vector3D(this.gleamOrient.x, this.gleamOrient.y * 1.0 / this.radRatio, this.gleamOrient.z);
        gleamFacing.normalize();
        this.gleam = new ThreeDeeDisc(this.anchorPoint, 16.0, gleamFacing);
        this.gleam.setColor(0xFFFFFF);
        this.addFgClip(this.gleam);
        this.gleam.alpha = 0.15;
        int baseColr = palette.getColor("base");
        int irisColr = palette.getColor("iris");
        int pupilColr = palette.getColor("pupil");
        // With 10 points, prog runs 0.0 to 0.9 in steps of 0.1: segments 0–3 get base, 4–6 get
        // iris (0.6 is not above 0.65), and 7–9 get pupil.
        for (int n = 0; n < this.U_NUM_EYE_POINTS; ++n) {
            double prog = (double) n / this.U_NUM_EYE_POINTS;
            int colr = baseColr;
            if (prog > 0.35) {
                colr = irisColr;
                if (prog > 0.65) {
                    colr = pupilColr;
                }
            }
            this.form.setSegColor(n, colr);
        }
        this._bottomLid = new Shape();
        this.addFgClip(this._bottomLid);
        this.lookTracker = new U_LookTracker();
        this._touchProg = 0;
        this._currScale = 1;
        this._currRad = 0;
    }

    @Override
    public void step() {
        super.step();
        // The tracker is given the anchor in global coordinates; customRender later converts its
        // trackPos back to local coordinates.
        this.lookTracker.step(this.localToGlobal(this.anchorPoint.vPoint()));
    }

    public void setEyelidEmerge(double val) {
        this.eyeLidEmerge = val;
    }

    @Override
    public void customRender(ThreeDeeTransform trans) {
        // Touch swells the horizontal radius by up to 15%: with _rB 20 and touch 1, _currRad is
        // 23. getCurrRad returns this value.
        this._currRad = this._rB * (1.0 + 0.15 * this._touchProg);
        // lookPt is the local offset from the eye's anchor to the tracked point; its length and
        // angle drive applyRads.
        CGPoint lookPt = Point2d.subtract(this.globalToLocal(this.lookTracker.trackPos), this.anchorPoint.vPoint());
        this.applyRads(lookPt, this._rA, this._currRad, this._touchProg);
        // The counter-rotation by _globalRote goes into the shared temp transform after it is
        // matched to trans, rather than into trans. The form and the gleam are located and
        // rendered with it.
        Globals.tempThreeDeeTransform.matchTransform(trans);
        Globals.tempThreeDeeTransform.insertRotation(Globals.roteY(-this._globalRote));
        this.form.customLocate(Globals.tempThreeDeeTransform);
        this.form.customRender(Globals.tempThreeDeeTransform);
        this.gleam.customLocate(Globals.tempThreeDeeTransform);
        this.gleam.customRender(Globals.tempThreeDeeTransform);
        // Vertical look angle against a fixed depth of 300, between -π/2 and π/2; a lookPt.y of 0
        // gives 0.
        double lookAngleZ = Math.atan2(lookPt.y, 300.0);
        // With lookPt.y 0, (π/2 + 0)/π is 0.5, so the argument is 1 - 0.5·eyeLidEmerge, which is
        // 0.5 at full emergence.
        double lookEyelidScaleFactor = Globals.zeroToOne(1.0 - (Math.PI / 2.0 + lookAngleZ) / Math.PI * this.eyeLidEmerge);
        // eyeLidScaleYb goes above 1, choosing the unhappy fill, exactly when the blended value
        // times lookEyelidScaleFactor is negative.
        double eyeLidScaleYb = 1.0 - Globals.blendFloats(-0.2, 1, this.eyeLidEmerge) * 2.0 * lookEyelidScaleFactor * 0.7;
        boolean unhappyFill = eyeLidScaleYb > 1.0;
        this._bottomLid.graphics.clear();
        this._bottomLid.graphics.beginFill(unhappyFill ? this._unhappyFillColor : this._lidColor);
        CGPoint formCenter = this.form.anchorPoint.vPoint();
        // The lid radius is in screen units, scaled by the anchor's depth.
        double r = this._currRad * this.anchorPoint.depth;
        double numLidPts = 16.0;
        // Outer arc of the lower lid
        for (int n = 0; n < numLidPts; ++n) {
            // The outer edge sweeps half a turn from -_globalRote in 16 steps, reaching 15π/16. It
            // sits 3 units beyond the eye radius unless the unhappy fill is used.
            double ang = -this._globalRote + n / numLidPts * Math.PI;
            CGPoint pt = Point2d.add(formCenter, Point2d.makeWithLengthAndAng(r + (unhappyFill ? 0 : 3), ang));
            if (n == 0) {
                this._bottomLid.graphics.moveTo(pt.x, pt.y);
                continue;
            }
            this._bottomLid.graphics.lineTo(pt.x, pt.y);
        }
        // Inner edge, squashed vertically by the lid emergence
        for (int n = 0; n < numLidPts; ++n) {
            // The inner edge returns from π to π/16, joining the outer arc into one filled
            // outline. Each point is squashed in y by eyeLidScaleYb before the rotation, so a
            // scale below 1 leaves a crescent.
            double ang = Math.PI - n / numLidPts * Math.PI;
            CGPoint pt = Point2d.add(formCenter, Point2d.rotate(Point2d.scaleY(Point2d.makeWithLengthAndAng(r, ang), eyeLidScaleYb), -this._globalRote));
            this._bottomLid.graphics.lineTo(pt.x, pt.y);
        }
    }

    @Override
    public void setGrow(double val) {
        this._currScale = val;
        ShortCuts.scaleDisplayObjectFromPoint(this, this.anchorPoint.vPoint(), val);
    }

    @Override
    protected void setTouchProg(double prog) {
        this._touchProg = prog;
    }

    @Override
    public void setSize(double w, double h) {
        // A width of 40 gives _rB 20 and, with radRatio 0.5, _rA 10.
        this._rB = w / 2.0;
        this._rA = this._rB * this.radRatio;
    }

    private void applyRads(CGPoint lookPt, double rA, double rB, double swellFactor) {
        // Tilt grows with the look distance: a lookPt of length 200 gives atan2(200, 200) = π/4.
        double _lookRoteZ = Math.atan2(Point2d.getMag(lookPt), this.LOOK_FOCAL_DIST);
        double roteY = -Point2d.getAngle(lookPt) + Math.PI;
        for (int n = 0; n < this.U_NUM_EYE_POINTS; ++n) {
            // The tilt ramps from 0 at segment 0 to the full angle at the last segment (divisor
            // 9).
            double lookRoteZ = n * _lookRoteZ / (this.U_NUM_EYE_POINTS - 1);
            double lookRoteY = roteY;
            // A higher swellFactor raises the exponent, pulling ang toward 0 and so widening the
            // segments: at n=5, swell 0 gives 0.5·π/2, and swell 1 gives 0.25·π/2.
            double ang = Math.pow((double) n / this.U_NUM_EYE_POINTS, 1 + swellFactor) * Math.PI / 2.0;
            // The magnitude is zero or negative, so segment positions step away from the anchor as
            // n grows.
            double mag = -Math.sin(ang);
            double sideExt = Math.sin(lookRoteZ) * mag * rB;
            this.form.setSegPos(n, Math.cos(lookRoteY) * sideExt, Math.cos(lookRoteZ) * mag * rA, Math.sin(lookRoteY) * sideExt);
            this.form.setSegOrient(n, new Vector3D(-1.0 * Math.sin(lookRoteZ) * Math.cos(lookRoteY), -1.0 * Math.cos(lookRoteZ), -1.0 * Math.sin(lookRoteZ) * Math.sin(lookRoteY)));
            // Segment 0 has the full radius rB; with swell 0, segment 9 has cos(0.45π)·rB, about
            // 0.16·rB.
            this.form.setSegRad(n, Math.cos(ang) * rB);
        }
        // The gleam sits on the eye surface along gleamOrient, with its y scaled by radRatio to
        // match the squashed vertical radius.
        this.gleam.setAX(this.gleamOrient.x * rB);
        this.gleam.setAY(this.gleamOrient.y * rB * this.radRatio);
        this.gleam.setAZ(this.gleamOrient.z * rB);
    }

    public void setLookCoords(String lbl, CGPoint pt, double length) {
        // Passes the label, point and length straight to the tracker's override.
        this.lookTracker.setLookCoordsOverride(lbl, pt, length);
    }

    public double getCurrRad() {
        return this._currRad;
    }

    public U_EyeLarge() {
        this.LOOK_FOCAL_DIST = 200;
    }
    public U_EyeLarge(ThreeDeePoint aPt, Palette palette, int lidColr) {
        this.LOOK_FOCAL_DIST = 200;
        if (U_EyeLarge.class == this.getClass()) {
            this.initializeU_EyeLarge(aPt, palette, lidColr);
        }
    }
}
