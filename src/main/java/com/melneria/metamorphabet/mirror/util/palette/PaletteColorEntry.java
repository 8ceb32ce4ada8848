/*
 * A palette entry that pairs a name, stored through PaletteEntry's initializer, with an int color
 * value.
 */
package com.melneria.metamorphabet.mirror.util.palette;

public class PaletteColorEntry extends PaletteEntry {

    public int color;

    public PaletteColorEntry() { }
    public PaletteColorEntry(String nm, int colr) {
        if (getClass() == PaletteColorEntry.class) {
            initializePaletteColorEntry( nm, colr);
        }
    }
    protected void initializePaletteColorEntry(String nm, int colr) {
        super.initializePaletteEntry(nm);

        color = colr;
    }
}
