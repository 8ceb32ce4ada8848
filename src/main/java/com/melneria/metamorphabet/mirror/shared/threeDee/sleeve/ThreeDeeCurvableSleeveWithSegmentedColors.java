/*
 * Draws a tube as a chain of discs joined by filled quads, with a separate fill color for each
 * segment between neighbouring discs. Callers place, size and orient discs by index through the
 * setSeg methods. customRender then locates and renders every disc, takes left and right tangent
 * points between each neighbouring pair, and fills the sleeve body from them. Color setters store
 * the segment colors, push them onto the adjoining disc sides and raise a flag. The next render
 * uses that flag to decide which discs stay attached when hiding is on, then restacks the attached
 * discs.
 */
package com.melneria.metamorphabet.mirror.shared.threeDee.sleeve;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.IntArray;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.custom.Vector3D;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeDisc;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeMaths;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.util.point2d.PointPair;

public class ThreeDeeCurvableSleeveWithSegmentedColors extends ThreeDeePart {
    IntArray _colorDivisionIndices;
    int _depthDir;
    private boolean _hideDiscs;
    boolean _needDepthSort;
    private boolean _needSideUpdate;
    IntArray _segColors;
    CustomArray<ThreeDeeDisc> discs;
    public int numDiscs;

    public ThreeDeeCurvableSleeveWithSegmentedColors() {
    }

    public ThreeDeeCurvableSleeveWithSegmentedColors(ThreeDeePoint aPt, int nDiscs) {
        this(aPt, nDiscs, false);
    }

    public ThreeDeeCurvableSleeveWithSegmentedColors(ThreeDeePoint aPt, int nDiscs, boolean hideDiscs) {
        // Initialization runs only when this exact class is constructed, so a subclass constructor
        // must call the initialize method itself.
        if (getClass() == ThreeDeeCurvableSleeveWithSegmentedColors.class) {
            initializeThreeDeeCurvableSleeveWithSegmentedColors(aPt, nDiscs, hideDiscs);
        }
    }

    protected void initializeThreeDeeCurvableSleeveWithSegmentedColors(ThreeDeePoint aPt, int nDiscs) {
        initializeThreeDeeCurvableSleeveWithSegmentedColors(aPt, nDiscs, false);
    }

    protected void initializeThreeDeeCurvableSleeveWithSegmentedColors(ThreeDeePoint aPt, int nDiscs, boolean hideDiscs) {
        int n;
        super.initializeThreeDeePart(aPt);
        this.discs = new CustomArray();
        this._hideDiscs = hideDiscs;
        this._segColors = new IntArray();
        this._colorDivisionIndices = new IntArray();
        this.numDiscs = nDiscs;
        for (n = 0; n < this.numDiscs; n++) {
            // Every disc starts at the anchor point with radius 10, and setSegPos and setSegRad
            // move and size it later.
            ThreeDeeDisc disc = new ThreeDeeDisc(this.anchorPoint, 10.0d);
            this.discs.push(disc);
            // With hideDiscs set, only the first and last discs are attached at first. Interior
            // discs stay in discs but are not drawn until updateVisibleSides attaches them.
            if (!(this._hideDiscs && n != 0 && n != this.numDiscs + -1)) {
                addPart(disc);
            }
            // There is one color per gap between discs, so segColors holds numDiscs - 1 entries,
            // all starting at the same default value.
            if (n < this.numDiscs - 1) {
                this._segColors.push(16777215);
            }
        }
    }

    public void setSegPos(int i, double ix, double iy, double iz) {
        ThreeDeeDisc disc = this.discs.get(i);
        disc.setAX(ix);
        disc.setAY(iy);
        disc.setAZ(iz);
    }

    public void setSegRad(int n, double val) {
        ThreeDeeDisc disc = this.discs.get(n);
        disc.r = val;
    }

    public void setSegOrient(int i, Vector3D orientVec) {
        ThreeDeeDisc disc = this.discs.get(i);
        disc.setOrientData(orientVec);
    }

    public void customRender(ThreeDeeTransform trans) {
        customRender(trans, false);
    }

    public void customRender(ThreeDeeTransform trans, boolean doTrace) {
        int count = this.discs.getLength();
        // Discs are located and rendered first, so the tangent step below reads their state for
        // this transform.
        for (int idx = 0; idx < count; idx++) {
            this.discs.get(idx).customLocate(trans);
            this.discs.get(idx).customRender(trans);
        }
        PointArray leftPts = new PointArray();
        PointArray rightPts = new PointArray();
        int n;
        // Each segment n adds two points per side, at indices 2n and 2n+1. These are the tangent
        // points on disc n and disc n+1, taken with side -1 for left and side 1 for right.
        for (n = 0; n < this.numDiscs - 1; n++) {
            ThreeDeeDisc discA = this.discs.get(n);
            ThreeDeeDisc discB = this.discs.get(n + 1);
            PointPair leftTanPts = ThreeDeeMaths.getApproxTangentDiscToDiscThreeDee(discA, discB, -1);
            PointPair rightTanPts = ThreeDeeMaths.getApproxTangentDiscToDiscThreeDee(discA, discB, 1);
            leftPts.set(n * 2, leftTanPts.pointA);
            leftPts.set((n * 2) + 1, leftTanPts.pointB);
            rightPts.set(n * 2, rightTanPts.pointA);
            rightPts.set((n * 2) + 1, rightTanPts.pointB);
        }
        Graphics g = this.graphics;
        g.clear();
        int numPts = rightPts.length + -1;
        // Consecutive points form quads, and each quad is filled with segment color floor(n/2).
        // With 3 discs there are 4 points per side and 3 quads: n=0 spans segment 0, n=1 bridges
        // across disc 1 still in color 0, and n=2 spans segment 1 in color 1.
        for (n = 0; n < numPts; n++) {
            int p = n + 1;
            g.beginFill(this._segColors.get(Globals.floor(((double) n) / 2.0d)));
            g.moveTo(leftPts.get(n).x, leftPts.get(n).y);
            g.lineTo(leftPts.get(p).x, leftPts.get(p).y);
            g.lineTo(rightPts.get(p).x, rightPts.get(p).y);
            g.lineTo(rightPts.get(n).x, rightPts.get(n).y);
        }
        // Visibility is rebuilt only after a color setter has marked it stale, while depth order
        // is refreshed on every render.
        if (this._needSideUpdate) {
            this._needSideUpdate = false;
            updateVisibleSides();
        }
        updateDiscDepths();
    }

    /**
     * Restacks attached discs: one whose side check returns 1 goes to index 0, the others to their
     * running position among attached discs. Unattached discs are skipped and don't advance childIndex.
     */
    private void updateDiscDepths() {
        int childIndex = 0;
        for (int n = 0; n < this.numDiscs; n++) {
            ThreeDeeDisc disc = this.discs.get(n);
            if (disc.getParent() == this) {
                int targetIndex;
                if (disc.getSideCheck() == 1) {
                    targetIndex = 0;
                } else {
                    targetIndex = childIndex;
                }
                // setChildIndex is called only when the disc is not already in its target slot.
                if (disc != disc.getParent().getChildAt(targetIndex)) {
                    setChildIndex(disc, targetIndex);
                }
                childIndex++;
            }
        }
    }

    public void shiftX(double ox) {
        int count = this.discs.getLength();
        for (int idx = 0; idx < count; idx++) {
            this.discs.get(idx).setAX(this.discs.get(idx).getAX() + ox);
        }
    }

    public void shiftZ(double oz) {
        int count = this.discs.getLength();
        for (int idx = 0; idx < count; idx++) {
            this.discs.get(idx).setAZ(this.discs.get(idx).getAZ() + oz);
        }
    }

    /**
     * i indexes a segment. Its color goes on side 1 of disc i and side 0 of disc i+1, the two
     * faces that bound it, and sides are re-evaluated on the next render.
     */
    public void setSegColor(int i, int color) {
        this._segColors.set(i, color);
        this.discs.get(i).setSideColor(1, color);
        if (i < this.numDiscs - 1) {
            this.discs.get(i + 1).setSideColor(0, color);
        }
        this._needSideUpdate = true;
        this._needDepthSort = true;
    }

    @Override
    public void setColor(int colr) {
        for (int n = 0; n < this.numDiscs - 1; n++) {
            this._segColors.set(n, colr);
        }
        int count = this.discs.getLength();
        for (int idx = 0; idx < count; idx++) {
            this.discs.get(idx).setColor(colr);
        }
        this._needSideUpdate = true;
        this._needDepthSort = true;
    }

    public void setColors(int capA, int body, int capB) {
        for (int n = 0; n < this.numDiscs - 1; n++) {
            this._segColors.set(n, body);
        }
        int count = this.discs.getLength();
        for (int idx = 0; idx < count; idx++) {
            this.discs.get(idx).setColor(body);
        }
        // After every disc takes the body color, the outer faces of the two end discs get the cap
        // colors.
        this.discs.get(0).setColors(capA, body);
        this.discs.get(this.discs.getLength() - 1).setColors(body, capB);
        this._needSideUpdate = true;
        this._needDepthSort = true;
    }

    /**
     * Rebuilds which discs are attached and records their indices in _colorDivisionIndices.
     * Without hideDiscs every disc is kept. With it, a disc is kept only if it is the last one or
     * its segment color differs from that of the last kept disc. Example with 4 discs and colors
     * [A, A, B]: disc 0 kept, disc 1 dropped, disc 2 kept, disc 3 kept as last, giving [0, 2, 3].
     */
    private void updateVisibleSides() {
        this._colorDivisionIndices.length = 0;
        int colr = -1;
        for (int n = 0; n < this.numDiscs; n++) {
            // The last-disc test comes before segColors.get(n), so no lookup past the numDiscs - 1
            // segment entries runs for the last disc. Because colr starts at -1, disc 0 counts as
            // a change unless its color is -1.
            if (!this._hideDiscs || n == this.numDiscs - 1 || this._segColors.get(n) != colr) {
                if (this.discs.get(n).getParent() == null) {
                    addPart(this.discs.get(n));
                }
                this._colorDivisionIndices.push(n);
                if (n < this.numDiscs - 1) {
                    colr = this._segColors.get(n);
                }
            } else if (this.discs.get(n).getParent() == this) {
                removeChild(this.discs.get(n));
            }
        }
    }

    public ThreeDeeDisc getDisc(int i) {
        return this.discs.get(i);
    }

    /**
     * Only the outer face of the last disc is recolored; segment colors are unchanged.
     */
    public void setCapColor(int colr) {
        this.discs.get(this.numDiscs - 1).setSideColor(1, colr);
    }

    public void setBaseColor(int colr) {
        this.discs.get(0).setSideColor(0, colr);
    }
}
