/*
 * Per-letter data holder keyed by a string; the constructor creates empty pose, label and form
 * hashes and a root point, so none of them start null.
 */
package com.melneria.metamorphabet.custom;

import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;

public class LetterDataBundle {
    public String key;
    public TypedHash poseHash;
    public TypedHash labelHash;
    public TypedHash<BezierGroup> formHash;
    public CGPoint rootPoint;

    public LetterDataBundle(String keyVal) {
        key = keyVal;
        poseHash = new TypedHash();
        labelHash = new TypedHash();
        formHash = new TypedHash<BezierGroup>();
        rootPoint = new CGPoint();
    }
}
