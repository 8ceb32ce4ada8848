/*
 * Blends two source palettes into itself. Construction sorts both sources and copies every color
 * path of the first into this palette. setBlend then rewrites those entries by fraction through
 * Palette.blendParallelPalettes.
 */
package com.melneria.metamorphabet.mirror.util.palette;

import com.melneria.metamorphabet.custom.CustomArray;

public class PaletteBlended extends Palette {

    private Palette _palA;
    private Palette _palB;

    public PaletteBlended() { }
    public PaletteBlended(Palette initPalette, Palette endPalette) {
        // Initializes only for this exact class, so a subclass runs the protected initializer
        // itself.
        if (getClass() == PaletteBlended.class) {
            initializePaletteBlended( initPalette, endPalette);
        }
    }
    protected void initializePaletteBlended(Palette initPalette, Palette endPalette) {
        super.initializePalette();

        _palA = initPalette;
        _palB = endPalette;
        _palA.sortContents();
        _palB.sortContents();

        CustomArray<String> allPaths = _palA.getAllPathsWithin();
        int count = allPaths.getLength();
        for (int i = 0; i < count; i++) {
            String path = allPaths.get(i);
            addColor(path, _palA.getColor(path));
        }
    }

    public void setBlend(double frac) {
        Palette.blendParallelPalettes(_palA, _palB, this, frac);
    }

    public Palette getSourcePalette(int i) {
        // Any index other than 0 returns the second palette.
        return(i == 0) ? _palA : _palB;
    }
}
