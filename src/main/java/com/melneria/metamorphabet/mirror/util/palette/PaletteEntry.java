/*
 * Base entry holding a name, which subclasses set by calling initializePaletteEntry from their own
 * initializers.
 */
package com.melneria.metamorphabet.mirror.util.palette;

public class PaletteEntry {

    public String name;

    public PaletteEntry() { }
    public PaletteEntry(String nm) {
        if (getClass() == PaletteEntry.class) {
            initializePaletteEntry(nm);
        }
    }
    protected void initializePaletteEntry(String nm) {
        name = nm;
    }

    public String getName() {
        return(name);
    }
}
