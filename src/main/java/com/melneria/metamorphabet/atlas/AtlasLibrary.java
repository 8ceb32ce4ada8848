/*
 * Builds atlas sets from the static entry table and tracks one current set. It loads and unloads
 * that set's images through a ViewRenderer and turns entry lookups into BitmapAtlasData. Calls
 * must follow the order initialize, setCurrentAtlasSet, then doPendingLoad after setView, because
 * each step reads static state the previous one wrote. The resource catalog is separate:
 * catalogResource creates it lazily and getResourceByName reads it. Entries can also be appended
 * at runtime, either to the current set's latest atlas or to a new one.
 */
package com.melneria.metamorphabet.atlas;

import android.graphics.Bitmap;

import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.Hash;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.render.ViewRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class AtlasLibrary {
    private static ViewRenderer _view;
    // creation and preparation
    private static Hash _resourceCatalog;
    public static void catalogResource(int resourceId, String key) {
        if (_resourceCatalog == null) { _resourceCatalog = new Hash(); }
        _resourceCatalog.addObject(key, resourceId);
    }
    public static int getResourceByName(String key) {
        // The catalog exists only after a first catalogResource call, so calling this earlier
        // dereferences null.
        return (Integer) _resourceCatalog.getObject(key);
    }

    public static Bitmap getCachedBitmapForName(String name) { return null; }

    static List<AtlasEntry> getAtlasEntries() {
        return AtlasEntries.getAtlasEntries();
    }
    static Hash atlasSets;
    static AtlasSet currAtlasSet;
    static Callable onThreadResumeCallback;
    static boolean atlasIsLoadingImages, _currentSetCleared;
    static int currSetCount;
    /**
     * Size unit given to every AtlasSet created in initialize, and from there to each Atlas and
     * entry.
     */
    static int ATLAS_UNIT = 2048;

    public static void setView(ViewRenderer view) {
        _view = view;
    }

    public static void initialize() {
        List<AtlasEntry> atlasEntries = getAtlasEntries();
        atlasSets = new Hash();
        String setName;
        AtlasSet currSet;
        for (AtlasEntry entry : atlasEntries) {
            setName = entry.atlasName;
            // The first entry naming a set creates it and later entries reuse it, so the table
            // needs no separate list of sets.
            if (atlasSets.getObject(setName) == null) {
                atlasSets.addObject(setName, new AtlasSet(setName, ATLAS_UNIT));
            }
            currSet = (AtlasSet) atlasSets.getObject(setName);
            currSet.addEntry(entry);
        }
        // Marked cleared so that clearCurrentSet does nothing before a set has been chosen and
        // loaded.
        _currentSetCleared = true;
    }
    public static void setCurrentAtlasSet(String setName) {
        currAtlasSet = (AtlasSet) atlasSets.getObject(setName);
        atlasIsLoadingImages = true;
        _currentSetCleared = false;
    }
    public static void doPendingLoad() {
        ArrayList<String> imgNameArr = currAtlasSet.getImageNames();

        for (String imgName : imgNameArr) {
            _view.initializeImage(imgName);
        }

        // The first image, such as "main_0", becomes the default; a set with no atlases would make
        // get(0) throw.
        _view.setDefaultImageName(imgNameArr.get(0));

        currAtlasSet.initializeAlphaMaps();
        // Example: a set with one atlas gives 0. addAtlasEntryToCurrSet then targets the existing atlas
        // "main_0", while addAtlasEntryToNewSet targets 1 and creates "main_1".
        currSetCount = currAtlasSet.getNumAtlases() - 1;
        atlasIsLoadingImages = false;
    }
    static void clearCurrentSet() {
        // The flag makes repeat calls harmless: only the first call after setCurrentAtlasSet
        // unloads images.
        if (!_currentSetCleared) {
            _currentSetCleared = true;

            ArrayList<String> imgNameArr = currAtlasSet.getImageNames();
            for (String imgName : imgNameArr) {
                _view.unloadImage(imgName);
            }

            currAtlasSet.clearAlphaMap();
        }
    }
    // appending to atlas
    public static boolean atlasWithName(String atlasName, String imageName) {
        Atlas atlas = currAtlasSet.getAtlas(atlasName);
        if (atlas != null) {
            return (atlas.getEntry(imageName) != null);
        } else {
            return false;
        }
    }
    static void addAtlasEntryToCurrSet(String entryName, String fileName, Bounds imgBounds, CGPoint imgCenter) {
        // The fileName argument is stored as the entry's atlasName; AtlasSet.addEntry assigns the
        // real file name from the index. Bounds are truncated: xMin 10.7 and xMax 50.2 give x 10
        // and width (int) 39.5 = 39.
        AtlasEntry entry = new AtlasEntry(entryName, fileName, currSetCount, 1, (int) imgBounds.xMin, (int) imgBounds.yMin, (int) (imgBounds.xMax - imgBounds.xMin), (int) (imgBounds.yMax - imgBounds.yMin), (int) imgCenter.x, (int) imgCenter.y, false);
        currAtlasSet.addEntry(entry);
    }
    static void addAtlasEntryToNewSet(String entryName, String fileName, Bounds imgBounds, CGPoint imgCenter) {
        currSetCount++;
        AtlasEntry entry = new AtlasEntry(entryName, fileName, currSetCount, 1, (int) imgBounds.xMin, (int) imgBounds.yMin, (int) (imgBounds.xMax - imgBounds.xMin), (int) (imgBounds.yMax - imgBounds.yMin), (int) imgCenter.x, (int) imgCenter.y, false);
        currAtlasSet.addEntry(entry);
    }
    // retrieval
    static AtlasEntry getAtlasEntryForName(String name) {
        AtlasEntry retVal = currAtlasSet.getEntry(name);
        // interrupt has no body, so a missing name still returns null to the caller.
        if (retVal == null) { interrupt(); }
        return retVal;
    }
    public static BitmapAtlasData getBitmapDataForName(String name) {
        // The entry's fields are read directly, so the name must exist in the current set.
        AtlasEntry atlasEntry = getAtlasEntryForName(name);
        double imgScl = atlasEntry.imageScale;
        return new BitmapAtlasData(atlasEntry.fileName, imgScl, atlasEntry.x, atlasEntry.y, atlasEntry.w, atlasEntry.h, CGPoint.make(atlasEntry.cx, atlasEntry.cy), atlasEntry);
    }

    static void interrupt() {

    }
}
