/*
 * Holds the entries packed into one atlas image and finds them by name. It also hands that image's
 * cached bitmap to each entry when alpha maps are built, and tells each entry when they are
 * cleared.
 */
package com.melneria.metamorphabet.atlas;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class Atlas {
    String name;
    int sizeUnit;
    ArrayList<AtlasEntry> entries;
    public Atlas(String imgName, int sizeUnt) {
        name = imgName;
        sizeUnit = sizeUnt;
        entries = new ArrayList<AtlasEntry>();
    }
    public void addEntry(AtlasEntry entry) {
        // Each entry takes this atlas's size unit, overwriting whatever value it had before.
        entry.sizeUnit = sizeUnit;
        entries.add(entry);
    }
    public AtlasEntry getEntry(String entryName) {
        // Linear scan in insertion order; the first entry whose name matches wins, and null means
        // there is none.
        AtlasEntry entry;
        int ll = entries.size();
        for (int n = 0; n < ll; n++) {
            entry = entries.get(n);
            if (entry.name.equals(entryName)) { return entry; }
        }
        return null;
    }
    public void clearAlphaMap() {
        int ll = entries.size();
        AtlasEntry entry;
        for (int n = 0; n < ll; n++) {
            entry = entries.get(n);
            entry.clearAlphaMap();
        }
    }
    public void initializeAlphaMap() {
        // The bitmap is looked up by this atlas's name, which AtlasSet builds as the set name plus
        // the atlas index.
        Bitmap bitmap = AtlasLibrary.getCachedBitmapForName(name);
        int ll = entries.size();
        AtlasEntry entry;
        for (int n = 0; n < ll; n++) {
            entry = entries.get(n);
            entry.initializeAlphaMap(bitmap);
        }
    }
    public ArrayList<AtlasEntry> getEntries() { return entries; }
}
