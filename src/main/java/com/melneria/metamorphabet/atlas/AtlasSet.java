/*
 * Groups one set's entries into numbered atlases, keeping the atlas objects and their image names
 * in two parallel lists indexed by each entry's setIndex. Lookups and alpha-map calls fan out over
 * every atlas.
 */
package com.melneria.metamorphabet.atlas;

import com.melneria.metamorphabet.custom.Globals;

import java.util.ArrayList;

public class AtlasSet {
    String setName;
    int sizeUnit;
    ArrayList<Atlas> atlases;
    ArrayList<String> imageNames;
    public AtlasSet(String nm, int szUnit) {
        setName = nm;
        sizeUnit = szUnit;
        atlases = new ArrayList<Atlas>();
        imageNames = new ArrayList<String>();
    }
    void addEntry(AtlasEntry entry) {
        int indx = entry.setIndex;
        // Creates any missing atlases up to the index. With none yet, index 2 adds "main_0",
        // "main_1" and "main_2" for set "main", so the indexes never leave gaps.
        while (indx >= atlases.size()) {
            String atlasName = setName + "_" + atlases.size();
            imageNames.add(atlasName);
            atlases.add(new Atlas(atlasName, sizeUnit));
        }

        entry.fileName = imageNames.get(indx);

        Atlas atlas = atlases.get(indx);
        atlas.addEntry(entry);
    }
    public void initializeAlphaMaps() {
        for (Atlas atlas : atlases) {
            atlas.initializeAlphaMap();
        }
    }
    public void clearAlphaMap() {
        for (Atlas atlas : atlases) {
            atlas.clearAlphaMap();
        }
    }
    AtlasEntry getEntry(String entryName) {
        for (Atlas atlas : atlases) {
            // Atlases are searched in index order, so a name found in two atlases resolves to the
            // lower index.
            AtlasEntry entry = atlas.getEntry(entryName);
            if (entry != null) { return entry; }
        }
        return null;
    }
    Atlas getAtlas(String imageName) {
        int imageIndex = imageNames.indexOf(imageName);
        return (imageIndex == Globals.NOT_FOUND) ? null : atlases.get(imageIndex);
    }
    public ArrayList<String> getImageNames() { return imageNames; }
    public int getNumAtlases() { return atlases.size(); }
    public ArrayList<Atlas> getAtlases() { return atlases; }

}
