/*
 * Stores one named region of an atlas image with its scale, center and hit-test settings. AtlasSet
 * fills in fileName and Atlas fills in sizeUnit when the entry is added.
 */
package com.melneria.metamorphabet.atlas;

import android.graphics.Bitmap;

public class AtlasEntry {
    public String name;
    public String atlasName;
    public String fileName;
    public double imageScale;
    public int x, y, w, h;
    public double cx, cy;
    protected int setIndex;
    public int sizeUnit;
    /**
     * Only the thirteen-argument constructor sets these; otherwise they stay 0.
     */
    private int cols, totalFrames;
    Boolean[] alphaData;
    private boolean doHitTestMap;

    public AtlasEntry(String nameString, String atlasNameString, int atlasSubIndex, double imgScl, int xVal, int yVal, int wVal, int hVal, int cxVal, int cyVal, boolean doHitTest) {
        initialize(nameString, atlasNameString, atlasSubIndex, imgScl, xVal, yVal, wVal, hVal, cxVal, cyVal, doHitTest);
    }
    public AtlasEntry(String nameString, String atlasNameString, int atlasSubIndex, double imgScl, int xVal, int yVal, int wVal, int hVal, int cxVal, int cyVal, int numCols, int tf, boolean doHitTest) {
        initialize(nameString, atlasNameString, atlasSubIndex, imgScl, xVal, yVal, wVal, hVal, cxVal, cyVal, doHitTest);
        cols = numCols;
        totalFrames = tf;
    }
    /**
     * Shared by both constructors; fileName and sizeUnit are left unset here because the owning
     * AtlasSet and Atlas assign them.
     */
    void initialize(String nameString, String atlasNameString, int atlasSubIndex, double imgScl, int xVal, int yVal, int wVal, int hVal, int cxVal, int cyVal, boolean doHitTest) {
        name = nameString;
        imageScale = imgScl;
        atlasName = atlasNameString;
        setIndex = atlasSubIndex;
        x = xVal; y = yVal;
        w = wVal; h = hVal;
        // The integer center values widen to double, so cx and cy hold whole numbers unless
        // changed later.
        cx = cxVal; cy = cyVal;
        doHitTestMap = doHitTest;
    }
    // alpha hit-test maps are not built
    void initializeAlphaMap(Bitmap bitmap) {
    }
    void clearAlphaMap() {
    }
    /**
     * Reports no hit for any point.
     */
    boolean getHitTest(int xVal, int yVal) {
        return false;
    }
}
