/*
 * Builds a set of pebbles from the positions stored in the "Y_pebbles" data set, one
 * ThreeDeePebble per stored object. Each pebble's size comes from its object's width, and its
 * position from the object's x and y, with y stretched by yScl. Rendering and coloring just pass
 * through to every pebble in turn.
 */
package com.melneria.metamorphabet.mirror.Letters.Y.yesterday;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.ObjPosData;
import com.melneria.metamorphabet.custom.ThreeDeeTransform;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePart;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeePebble;
import com.melneria.metamorphabet.mirror.util.objPos.ObjPosSet;

public class YesterdayPebbles extends ThreeDeePart {

    private CustomArray<ThreeDeePebble> _pebbles;

    public YesterdayPebbles() {}

    public YesterdayPebbles(ThreeDeePoint aPt) {
        // Without a y scale, stored positions are used unchanged.
        this(aPt, 1);
    }
    public YesterdayPebbles(ThreeDeePoint aPt, double yScl) {
        if (getClass() == YesterdayPebbles.class) {
            initializeYesterdayPebbles(aPt, yScl);
        }
    }

    protected void initializeYesterdayPebbles(ThreeDeePoint aPt) {
        initializeYesterdayPebbles(aPt, 1);
    }
    protected void initializeYesterdayPebbles(ThreeDeePoint aPt, double yScl) {
        super.initializeThreeDeePart(aPt);

        ObjPosSet objPosSet = DataManager.getObjPosSet("Y_pebbles");

        _pebbles = new CustomArray<>();
        // Shrinks the stored sizes; an object of actual width 100 gives a size argument of
        // 100/2*0.12 = 6.
        double pebScl = 0.12;

        CustomArray<ObjPosData> objects = objPosSet.getObjects();
        int count = objects.getLength();
        for(int i=0; i<count; i++) {
            ObjPosData obj = objects.get(i);

            ThreeDeePebble pebble = new ThreeDeePebble(anchorPoint, obj.getActualWidth()/2*pebScl);
                pebble.setAX(obj.x);
                // Only y is scaled; with yScl 0.5, an object at y=40 sits at 20, while x stays as
                // stored.
                pebble.setAY(obj.y*yScl);
            addFgClip(pebble);
            _pebbles.push(pebble);
        }
    }

    public void customRender(ThreeDeeTransform trans) {
        int count = _pebbles.getLength();
        for(int i=0; i<count; i++) {
            ThreeDeePebble pebble = (_pebbles.get(i));
            // Each pebble is located through the transform before it is rendered, since its
            // drawing uses the located position.
            pebble.customLocate(trans);
            pebble.customRender(trans);
        }
    }

    /**
     * The same two colors go to every pebble, so the whole set always shares one form color and
     * one shadow color.
     */
    public void setColors(int formColr, int shadowColr) {
        int count = _pebbles.getLength();
        for(int i=0; i<count; i++) {
            ThreeDeePebble pebble = (_pebbles.get(i));
            pebble.setColors(formColr, shadowColr);
        }
    }

}
