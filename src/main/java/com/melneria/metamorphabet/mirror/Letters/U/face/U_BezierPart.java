/*
 * Keeps a list of blended Bezier shapes, each with its own fill color, and drives how far each
 * blends from touch progress. setShape loads a base path and an animation path from the "U_face"
 * data and moves both so the named registration point sits at the origin. It then scales them, may
 * mirror them, and stores the blend at progress 0 with its color. setTouchProg multiplies progress
 * by getMaxProg, so a subclass can cap the blend. customRender clears the graphics and fills each
 * form in push order before calling the superclass. The initializer must run before setShape,
 * because it creates both lists.
 */
package com.melneria.metamorphabet.mirror.Letters.U.face;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.blending.BezierPathBlended;

public class U_BezierPart extends U_Part {
    /**
     * Parallel to _bezColors: each setShape call pushes one form and one color, so index n of both
     * lists belongs to the same shape.
     */
    private CustomArray<BezierPathBlended> _bezierForms;
    private IntArray _bezColors;

    protected void initializeU_BezierPart(ThreeDeePoint aPt) {
        super.initializeU_Part(aPt);
        this._bezierForms = new CustomArray<>();
        this._bezColors = new IntArray();
    }

    protected double getMaxProg() {
        return 1.0;
    }

    protected void setShape(String formName, String animFormName, String regPtName, int colr, double scl, int xDir) {
        BezierPath path = DataManager.getWeightedBezierPath("U_face", formName);
        BezierPath animPath = DataManager.getWeightedBezierPath("U_face", animFormName);
        Vector2d regPt = DataManager.getBezierRegPointHash("U_face").getObject(regPtName);
        // Shifting before scaling makes the scale happen about the registration point: with reg
        // point (10,20) and scl 1.2, a point (12,20) becomes (2,0) and then (2.4,0).
        path.shiftPoints(-regPt.x, -regPt.y);
        animPath.shiftPoints(-regPt.x, -regPt.y);
        path.scalePoints(scl);
        animPath.scalePoints(scl);
        // Only an xDir of exactly -1 mirrors; both paths get their y coordinates negated through
        // scalePointsY, and any other value leaves them as loaded.
        if (xDir == -1) {
            path.scalePointsY(-1);
            animPath.scalePointsY(-1);
        }
        BezierPathBlended animForm = new BezierPathBlended(path, animPath);
        // Starts fully at the base path, so the animation shape shows only once setTouchProg is
        // called.
        animForm.setProg(0);
        this._bezierForms.push(animForm);
        this._bezColors.push(colr);
    }

    @Override
    protected void setTouchProg(double prog) {
        // With getMaxProg 0.5, as in U_Ear, a full touch prog of 1 blends each form only halfway,
        // to 0.5.
        double mProg = prog * this.getMaxProg();
        int numForms = this._bezierForms.getLength();
        for (int n = 0; n < numForms; n++) {
            BezierPathBlended form = this._bezierForms.get(n);
            form.setProg(mProg);
        }
    }

    @Override
    public void customRender(ThreeDeeTransform trans) {
        this.graphics.clear();
        // i advances with n, so the color at index n fills form n.
        int i = 0;
        int numForms = this._bezierForms.getLength();
        for (int n = 0; n < numForms; n++) {
            BezierPathBlended form = this._bezierForms.get(n);
            this.graphics.beginFill(this._bezColors.get(i));
            form.drawWithPointDistro(this.graphics, true, true);
            ++i;
        }
        super.customRender(trans);
    }

    public U_BezierPart() {}
    public U_BezierPart(ThreeDeePoint aPt) {
        if (U_BezierPart.class == this.getClass()) {
            this.initializeU_BezierPart(aPt);
        }
    }
}
