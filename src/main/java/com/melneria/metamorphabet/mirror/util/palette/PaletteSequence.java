/*
 * Blends across an ordered list of source palettes. Construction sorts each source and seeds this
 * palette with the first one's color paths. setBlend then maps progress onto a pair of
 * neighbouring sources and blends them into this palette.
 */
package com.melneria.metamorphabet.mirror.util.palette;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;

public class PaletteSequence extends Palette {

    private CustomArray<Palette> _paletteArr;

    public PaletteSequence() { }
    public PaletteSequence( CustomArray<Palette> paletteArr) {
        if (getClass() == PaletteSequence.class) {
            initializePaletteSequence( paletteArr);
        }
    }
    protected void initializePaletteSequence(final CustomArray<Palette> paletteArr) {
        super.initializePalette();

        _paletteArr = paletteArr;

        int count = _paletteArr.getLength();
        for (int i = 0; i < count; i++) {
            Palette pal = _paletteArr.get(i);
            pal.sortContents();
        }

        Palette firstPal = _paletteArr.get(0);
        CustomArray<String> allPaths = firstPal.getAllPathsWithin();
        int pathCount = allPaths.getLength();
        for (int i = 0; i < pathCount; i++) {
            String path = allPaths.get(i);
            addColor(path, firstPal.getColor(path));
        }
    }

    public void setBlend(double prog) {
        int numPalettes = _paletteArr.getLength();
        // With three palettes and prog 0.75 the scaled position is 1.5, which gives lower index 1
        // and frac 0.5 between palettes 1 and 2.
        int indx = Globals.floor((numPalettes - 1) * prog);
        double frac = (numPalettes - 1) * prog % 1;
        // At prog 1 the index would land on the last palette, which has no next neighbour, so it
        // steps back one and uses frac 1.
        if (indx == numPalettes - 1) { indx --; frac = 1; }
        Palette.blendParallelPalettes(_paletteArr.get(indx), _paletteArr.get(indx + 1), this, frac );
    }

    public Palette getSourcePalette(int i) {
        return(_paletteArr.get(i));
    }
    public void setSourcePalette(int i, Palette pal) {
        _paletteArr.set(i, pal);
    }
}
