/*
 * A palette entry that pairs a name, stored through PaletteEntry's initializer, with a reference
 * to a nested palette.
 */
package com.melneria.metamorphabet.mirror.util.palette;

public class PaletteChildEntry extends PaletteEntry {

    public Palette palette;

    public PaletteChildEntry() { }
    public PaletteChildEntry(String nm, Palette pal) {
        if (getClass() == PaletteChildEntry.class) {
            initializePaletteChildEntry( nm, pal);
        }
    }
    protected void initializePaletteChildEntry(String nm, Palette pal) {
        super.initializePaletteEntry(nm);

        palette = pal;
    }
}
