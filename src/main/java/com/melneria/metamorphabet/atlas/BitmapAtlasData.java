/*
 * Carries an entry's region, scale, file name and center for drawing, plus the entry itself for
 * hit tests.
 */
package com.melneria.metamorphabet.atlas;

import com.melneria.metamorphabet.custom.CGPoint;

public class BitmapAtlasData {
    public String fileName;
    public double imageScale;
    public int x, y, w, h;
    public CGPoint center;
    /**
     * The same AtlasEntry the values came from.
     */
    public AtlasEntry hitTestDelegate;
    public BitmapAtlasData(String fileNameVal, double imgScale, int ix, int iy, int iw, int ih, CGPoint centerPt, AtlasEntry atlasEntry) {
        fileName = fileNameVal;
        imageScale = imgScale;
        x = ix; y = iy;
        w = iw; h = ih;
        center = centerPt;
        hitTestDelegate = atlasEntry;
    }
}
