/*
 * Holds a labelled collection of point sets and applies transforms, bounds, blending, copying and
 * drawing across them by delegating to each PointSet. Groups are built from bezier groups, or as
 * empty copies shaped like another group, and are then filled or blended set by set. blendGroups
 * pairs sets by label, while blendSortedGroups pairs them by position, so the latter needs groups
 * whose sets share one order, such as after sortSetsByLabel. The extreme-point helpers scan every
 * set and keep the best point found.
 */
package com.melneria.metamorphabet.mirror.util.point2d;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.TypedHash;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;

public class PointGroup {

    /**
     * Sets are keyed by label and also read by index, so the position-based methods depend on this
     * hash's order.
     */
    TypedHash<PointSet> _pointSets;

    /**
     * Cached Bounds reused by every determineBounds call, so the object it returns changes on the
     * next call.
     */
    Bounds _bnds;

    public PointGroup() {
        if (getClass() == PointGroup.class) {
            initializePointGroup();
        }
    }
    protected void initializePointGroup() {
        _pointSets = new TypedHash<PointSet>();
    }

    /**
     * Rotates each set in turn; the shift and scale methods below apply their transform to every
     * set the same way.
     */
    public void rotate(double rote) {
        int count = _pointSets.getLength();
        for (int i = 0; i < count; i++) {
            PointSet ptSet = _pointSets.get(i);
            ptSet.rotate(rote);
        }
    }

    public void shift(double tx, double ty) {
        int count = _pointSets.getLength();
        for (int i = 0; i < count; i++) {
            PointSet ptSet = _pointSets.get(i);
            ptSet.shift(tx, ty);
        }
    }

    public void scale(double val) {
        int count = _pointSets.getLength();
        for (int i = 0; i < count; i++) {
            PointSet ptSet = _pointSets.get(i);
            ptSet.scale(val);
        }
    }
    public void scaleX(double val) {
        int count = _pointSets.getLength();
        for (int i = 0; i < count; i++) {
            PointSet ptSet = _pointSets.get(i);
            ptSet.scaleX(val);
        }
    }
    public void scaleY(double val) {
        int count = _pointSets.getLength();
        for (int i = 0; i < count; i++) {
            PointSet ptSet = _pointSets.get(i);
            ptSet.scaleY(val);
        }
    }

    /**
     * copy, match and makeEmptyGroupBasedOn read getSets and getLabels side by side, taking the
     * n-th label as the name of the n-th set.
     */
    public CustomArray<PointSet> getSets() {
        return(_pointSets.getAllObjects());
    }

    public CustomArray<String> getLabels() {
        return(_pointSets.getAllKeys());
    }

    public int numSets() {
        return(_pointSets.getLength());
    }
    public void addSet(String setName, PointSet ptSet) {
        _pointSets.addObject( setName, ptSet);
    }
    public PointSet getSet(String lbl) {
        return(_pointSets.getObject( lbl));
    }

    /**
     * Builds a new group with the same labels, each holding the result of PointSet.copy on the
     * matching set.
     */
    public PointGroup copy() {
        PointGroup rtnGroup = new PointGroup();
        int ll = _pointSets.getLength();
        CustomArray<String> keys = _pointSets.getAllKeys();
        CustomArray<PointSet> objs = _pointSets.getAllObjects();
        for (int n = 0; n < ll; n++) {
            rtnGroup.addSet( keys.get(n), objs.get(n).copy());
        }

        return(rtnGroup);
    }
    /**
     * Walks this group's labels, not the source's, so source sets under other labels are ignored
     * and each label here is looked up in the source.
     */
    public void match(PointGroup srcPointGroup) {
        int ll = _pointSets.getLength();
        CustomArray<String> keys = _pointSets.getAllKeys();
        CustomArray<PointSet> objs = _pointSets.getAllObjects();
        for (int n = 0; n < ll; n++) {
            objs.get(n).match( srcPointGroup.getSet( keys.get(n)));
        }

    }
    public Bounds determineBounds() {
        if (_bnds == null) { _bnds = new Bounds(); }
        // Cleared before integrating so the result covers only the current sets and not bounds
        // from an earlier call.
        _bnds.clear();
        int count = _pointSets.getLength();
        for (int i = 0; i < count; i++) {
            PointSet ptSet = _pointSets.get(i);
            _bnds.integrateBounds(ptSet.determineBounds());
        }
        return _bnds;
    }
    public void sortSetsByLabel() {
        // The copy keeps every label's set reachable while the key array is sorted; each set is
        // then written back under its key in sorted order.
        TypedHash<PointSet> srcHash = _pointSets.copy();
        _pointSets.getAllKeys().sort();
        CustomArray<String> currKeys = _pointSets.getAllKeys();
        int count = currKeys.getLength();
        for (int i = 0; i < count; i++) {
            String key = currKeys.get(i);
            _pointSets.replaceObject(key, srcHash.getObject(key));
        }
    }
    /**
     * Labels come from groupA only; each is looked up in groupB and destGroup, and the blend is
     * written into destGroup's existing set.
     */
    public static void blendGroups(PointGroup groupA, PointGroup groupB, PointGroup destGroup, double prog ) {
        CustomArray<String> lbls = groupA.getLabels();
        int ll = groupA.numSets();
        for (int n = 0; n < ll; n++) {
            String lbl = lbls.get(n);
            PointSet pathA = groupA.getSet( lbl);
            PointSet pathB = groupB.getSet( lbl);
            PointSet destPath = destGroup.getSet( lbl);
            PointSet.blendSets( pathA, pathB, destPath, prog);
        }
    }
    /**
     * Pairs sets by index instead of by label, which skips the lookups but matches the right sets
     * only when all three groups list them in the same order.
     */
    public static void blendSortedGroups(PointGroup groupA, PointGroup groupB, PointGroup destGroup, double prog ) {
        int ll = groupA.numSets();
        for (int n = 0; n < ll; n++) {
            PointSet pathA = groupA.getSets().get(n);
            PointSet pathB = groupB.getSets().get(n);
            PointSet destPath = destGroup.getSets().get(n);
            PointSet.blendSets( pathA, pathB, destPath, prog);
        }
    }

    /**
     * Defaults to no distribution data and no vertex shifting.
     */
    public static PointGroup makeFromWeightedBezierGroup(BezierGroup bezGroup) {
        return(makeFromWeightedBezierGroup( bezGroup, false, false));
    }
    public static PointGroup makeFromWeightedBezierGroup(BezierGroup bezGroup, boolean attachPointDistroData) {
        return(makeFromWeightedBezierGroup( bezGroup, attachPointDistroData, false));
    }
    /**
     * Creates one point set per bezier path under that path's label; with attachPointDistroData
     * each set also gets the path's distribution handler and initial vertex fraction.
     */
    public static PointGroup makeFromWeightedBezierGroup(BezierGroup bezGroup, boolean attachPointDistroData, boolean shiftVertices) {
        PointGroup ptGroup = new PointGroup();
        int ll = bezGroup.numPaths();
        CustomArray<String> keys = bezGroup.getPathLabels();
        CustomArray<BezierPath> objs = bezGroup.getPaths();
        for (int n = 0; n < ll; n++) {
            BezierPath bezPath = objs.get(n);
            PointSet ptSet = PointSet.makeFromWeightedBezierPath(bezPath, shiftVertices);
            ptGroup.addSet( keys.get(n), ptSet);
            if (attachPointDistroData) {
                ptSet.setPointDistroAndOffset(bezPath.getPointDistroHandler(), bezPath.initialVertexFrac);
            }
        }
        return(ptGroup);
    }
    /**
     * Updates existing sets in place, finding each by its bezier path's label, so pointGroup must
     * already hold a set for every path label, such as one made from the same bezier group.
     */
    public static void setPointGroupFromBezierGroup(PointGroup pointGroup, BezierGroup bezierGroup) {
        CustomArray<BezierPath> paths = bezierGroup.getPaths();
        int count = paths.getLength();
        for (int i = 0; i < count; i++) {
            BezierPath path = paths.get(i);
            PointSet.setPointSetFromBezierPath(pointGroup.getSet( path.label), path);
        }
    }
    /**
     * Mirrors the model's labels and per-set point counts using sets from PointSet.make, giving a
     * destination shaped for blending.
     */
    public static PointGroup makeEmptyGroupBasedOn(PointGroup modelGroup) {
        PointGroup rtnGroup = new PointGroup();
        int ll = modelGroup.numSets();
        CustomArray<String> keys = modelGroup.getLabels();
        CustomArray<PointSet> objs = modelGroup.getSets();
        for (int n = 0; n < ll; n++) {
            PointSet ptSet = PointSet.make( objs.get(n).numPoints());
            rtnGroup.addSet( keys.get(n), ptSet);
        }

        return(rtnGroup);
    }
    public void drawToGraphics(Graphics g, int colr) {
        int count = _pointSets.getLength();
        for (int i = 0; i < count; i++) {
            PointSet set = _pointSets.get(i);
            // A fill is begun separately before each set is drawn, all with the same colour.
            g.beginFill(colr);
            set.drawToGraphics(g, true, true);
        }
    }

    /**
     * Returns null when the group has no sets, and on a tie the strict comparison keeps the
     * earlier set's point. The three methods below work the same way for minimum y and for x.
     */
    public static CGPoint getMaxYPoint(PointGroup pointGroup) {
        CGPoint maxPt = null;
        CustomArray<PointSet> sets = pointGroup.getSets();
        int count = sets.getLength();
        for (int i = 0; i < count; i++) {
            PointSet set = sets.get(i);
            CGPoint setMaxPt = PointSet.getMaxYPoint(set);
            if ((maxPt == null) || (setMaxPt.y > maxPt.y)) { maxPt = setMaxPt; }
        }
        return maxPt;
    }
    public static CGPoint getMinYPoint(PointGroup pointGroup) {
        CGPoint minPt = null;
        CustomArray<PointSet> sets = pointGroup.getSets();
        int count = sets.getLength();
        for (int i = 0; i < count; i++) {
            PointSet set = sets.get(i);
            CGPoint setMinPt = PointSet.getMinYPoint(set);
            if ((minPt == null) || (setMinPt.y < minPt.y)) { minPt = setMinPt; }
        }
        return minPt;
    }
    public static CGPoint getMaxXPoint(PointGroup pointGroup) {
        CGPoint maxPt = null;
        CustomArray<PointSet> sets = pointGroup.getSets();
        int count = sets.getLength();
        for (int i = 0; i < count; i++) {
            PointSet set = sets.get(i);
            CGPoint setMaxPt = PointSet.getMaxXPoint(set);
            if ((maxPt == null) || (setMaxPt.x > maxPt.x)) { maxPt = setMaxPt; }
        }
        return maxPt;
    }
    public static CGPoint getMinXPoint(PointGroup pointGroup) {
        CGPoint minPt = null;
        CustomArray<PointSet> sets = pointGroup.getSets();
        int count = sets.getLength();
        for (int i = 0; i < count; i++) {
            PointSet set = sets.get(i);
            CGPoint setMinPt = PointSet.getMinXPoint(set);
            if ((minPt == null) || (setMinPt.x < minPt.x)) { minPt = setMinPt; }
        }
        return minPt;
    }
}
