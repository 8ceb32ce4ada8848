/*
 * Stores colors in a tree: each Palette holds an ordered list of entries, and each entry is either
 * a named color or a named child palette. The path methods split a dotted path, handle one segment
 * at this level and recurse into the child palette for the rest. Lookups stop at the first entry
 * with a matching name. getAllPathsWithin lists leaf paths depth-first in list order, and copy and
 * blendPalettes build on it, while blendParallelPalettes pairs entries by position.
 */
package com.melneria.metamorphabet.mirror.util.palette;

import com.melneria.metamorphabet.custom.ColorTools;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.IntArray;

// stores a series of named colors, and can retrieve them
// names can be any string, but cannot contain "."

// by using Palette, can drill down by chaining strings
// so if you've stored "body.face.eyes.hue" and "body.face.eyes.brightness", you can call
/*
	palette.getPalette("body.face"),
	then retrieve the "eyes" palette from this result,
	then retrieve color entries from this result

*/


public class Palette {
	
	/**
	 * The ordered entries of this level; every lookup scans this list and stops at the first
	 * matching name.
	 */
	private CustomArray<PaletteEntry> contents;



	public Palette() {
		if (getClass() == Palette.class) {
			initializePalette();
		}
	}
	protected void initializePalette() {
		contents = new CustomArray<PaletteEntry>();
	}
	
	
	/**
	 * Rebuilds the tree by re-adding every leaf path, so colors are copied, but a child palette
	 * holding no colors has no path and is left out.
	 */
	public Palette copy () {
		Palette copyPal = new Palette();
		CustomArray <String> allPaths = getAllPathsWithin();
		int length = allPaths.getLength();
		for (int i = 0; i < length; i++) {
			String path = allPaths.get(i);
			copyPal.addColor(path, getColor(path));
		}
		return copyPal;
	}
	
	public CustomArray<String> getAllKeys() {
		CustomArray<String> rtnArr = new CustomArray<String>();
		int length = contents.getLength();
		for (int i = 0; i < length; i++) {
			PaletteEntry entry = contents.get(i);
			rtnArr.push(entry.name);
		}
		return rtnArr;
	}
	
	/**
	 * True only if the first entry with this name is a color; false for a child palette or for a
	 * missing name.
	 */
	public boolean isEntry(String key) {
		int length = contents.getLength();
		for (int i = 0; i < length; i++) {
			PaletteEntry entry = contents.get(i);
			if (Globals.stringsAreEqual(key, entry.name)) {
				return (entry instanceof PaletteColorEntry );
			}
		}
		return false ;
	}
	
	/**
	 * Walks one segment per level and creates a child palette when one is missing.
	 * "body.face.eyes.hue" makes or reuses body, face and eyes, then pushes hue into eyes. There
	 * is no duplicate check: adding an existing leaf again adds a second entry that lookups never
	 * reach.
	 */
	public void addColor(String path, int colr) {
		CustomArray<String> stepArr = Globals.splitString(path, ".");
		String nextStep = stepArr.get(0);
		stepArr.splice(0, 1);
		String restPath = Globals.joinArrayIntoString(stepArr, ".") ;
		if (restPath.length() == 0) {
			contents.push(new PaletteColorEntry(path, colr));
		} else {
			Palette subPalette = getPalette(nextStep);
			if (subPalette == null) {
				subPalette = new Palette();
				contents.push(new PaletteChildEntry(nextStep, subPalette));
			}
			subPalette.addColor(restPath, colr);
		}
	}
	
	/**
	 * Removes the first entry with that name at the leaf's level, color or child alike; every
	 * intermediate palette on the path must exist.
	 */
	public void removeColor(String path) {
		CustomArray<String> stepArr = Globals.splitString(path, ".");
		String nextStep = stepArr.get(0);
		stepArr.splice(0, 1);
		String restPath = Globals.joinArrayIntoString(stepArr, ".") ;
		if (restPath.length() == 0) {
			int ll = contents.getLength();
			for (int n=0;n<ll;n++) {
				if (Globals.stringsAreEqual(contents.get(n).name, path)) {
					contents.splice(n, 1);
					break;
				}
			}
		} else {
			Palette nextNode = getPalette(nextStep);
			nextNode.removeColor(restPath);
		}
	}
	/**
	 * Works as remove then add, so the replaced color moves to the end of its level's list. That
	 * changes the unsorted order and the positions blendParallelPalettes pairs on. A colr of -1
	 * only removes.
	 */
	public void replaceColor(String path, int colr) {
		CustomArray<String> stepArr = Globals.splitString(path, ".");
		String nextStep = stepArr.get(0);
		stepArr.splice(0, 1);
		String restPath = Globals.joinArrayIntoString(stepArr, ".") ;
		if (restPath.length() == 0) {
			if (colr == -1) {
				removeColor(nextStep);
			} else {
				removeColor(nextStep);
				addColor(path, colr);
			}
		} else {
			Palette nextNode = getPalette(nextStep);
			nextNode.replaceColor(restPath, colr);
		}
	}
	
	public void addPalette(String name, Palette pal) {
		contents.push(new PaletteChildEntry(name, pal));
	}
	
	public CustomArray<Palette> getChildPalettes() {
		CustomArray<Palette> rtnArr = new CustomArray <Palette> ();
		int length = contents.getLength();
		for (int i = 0; i < length; i++) {
			Object entry = contents.get(i);
			if (entry instanceof PaletteChildEntry) {
				rtnArr.push(((PaletteChildEntry)entry).palette);
			}
		}
		return rtnArr;
	}
	
	public void addPaletteAtIndex(String name, Palette pal, int indx) {
		contents.set(indx, new PaletteChildEntry(name, pal));
	}
	
	/**
	 * Matches by identity, not by name, and removes only the first entry holding pal.
	 */
	public void removePalette(Palette pal) {
		int ll = contents.getLength();
		for (int n=0;n<ll;n++) {
			PaletteEntry entry = contents.get(n);
			if (entry instanceof PaletteChildEntry) {
				if (((PaletteChildEntry)entry).palette == pal) {
					contents.splice(n, 1);
					break;
				}
			}
		}
	}
	
	/**
	 * Returns null if the last segment is missing at its level; a matching name that holds a child
	 * palette fails the cast.
	 */
	public PaletteColorEntry getColorEntry(String path) {
		CustomArray<String> stepArr = Globals.splitString(path, ".") ;
		String nextStep = stepArr.get(0);
		stepArr.splice(0, 1);
		if (stepArr.getLength() == 0) {
			int length = contents.getLength();
			for (int i = 0; i < length; i++) {
				PaletteEntry entry = contents.get(i);
				if (Globals.stringsAreEqual(entry.name, nextStep)) {
					return (PaletteColorEntry)entry;
				}
			}
			return null;
		} else {
			Palette nextNode = getPalette(nextStep) ;
			return nextNode.getColorEntry(Globals.joinArrayIntoString(stepArr, ".")) ;
		}
	}
	
	/**
	 * Same walk as getColorEntry, but a missing leaf yields 0x00ff00, which cannot be told apart
	 * from a stored color of that value.
	 */
	public int getColor(String path) {
		CustomArray<String> stepArr = Globals.splitString(path, ".");
		String nextStep = stepArr.get(0);
		stepArr.splice(0, 1);
		if (stepArr.getLength() == 0) {
			int length = contents.getLength();
			for (int i = 0; i < length; i++) {
				PaletteEntry entry = contents.get(i);
				if (Globals.stringsAreEqual(entry.name, nextStep)) {
					return ((PaletteColorEntry)entry).color;
				}
			}
			return 0x00ff00;// perhaps there should be a diagnostics thing
		} else {
			Palette nextNode = getPalette(nextStep);
			return nextNode.getColor(Globals.joinArrayIntoString(stepArr, "."));
		}
	}

	/**
	 * Returns null if any segment is missing; a name match on a color entry fails the cast.
	 */
	public Palette getPalette(String path) {
		CustomArray<String> stepArr = Globals.splitString(path, ".");
		String nextStep = stepArr.get(0);
		stepArr.splice(0,1);
		int length = contents.getLength();
		for (int i = 0; i < length; i++) {
			PaletteEntry entry = contents.get(i);
			if (Globals.stringsAreEqual(entry.name, nextStep)) {
				if (stepArr.getLength() == 0) {
					return ((PaletteChildEntry)entry).palette;
				} else {
					return ((PaletteChildEntry)entry).palette.getPalette(Globals.joinArrayIntoString(stepArr, "."));
				}
			}
		}
		return null;
	}
	
	public Palette getPaletteByIndex(int indx) {
		return ((PaletteChildEntry)contents.get(indx)).palette ;
	}
	
	public String getLabelByIndex(int indx) {
		return contents.get(indx).name ;
	}
		
	public int getNumChildren() {
		return contents.getLength();
	}
	
	public CustomArray <String> getAllPathsWithin () {
		CustomArray<String> rtnArr = new CustomArray<String>();
		drillDownForKeys("", this, rtnArr);
		return rtnArr;
	}
	
	public IntArray getAllColorsWithin() {
		return getAllColorsWithin(false);
	}
	/**
	 * Sorted mode orders colors by full dotted path; otherwise colors come depth-first in list
	 * order.
	 */
	public IntArray getAllColorsWithin(boolean sortByName) {
		IntArray rtnArr = new IntArray();
		if (sortByName) {
			CustomArray <String> paths = getAllPathsWithin();
			paths.sort();
			int length = paths.getLength();
			for (int i = 0; i < length; i++) {
				String name = paths.get(i);
				rtnArr.push(getColor(name));
			}
		} else {
			drillDownForColors("", this, rtnArr);
		}
		return rtnArr;
	}
	/**
	 * The prefix passed down is base, then key, then ".", so a leaf hue under body and face comes
	 * out as "body.face.hue".
	 */
	private void drillDownForKeys(String baseString, Palette currPal, CustomArray<String> rtnArr) {
		CustomArray <String> currKeys = currPal.getAllKeys();
		int length = currKeys.getLength();
		for (int i = 0; i < length; i++) {
			String key = currKeys.get(i);
			if (currPal.isEntry(key)) {
				rtnArr.push(Globals.joinStrings(baseString, key)) ;
			} else {
				drillDownForKeys(Globals.joinStrings(Globals.joinStrings(baseString, key), "."), currPal.getPalette(key), rtnArr);
			}
		}
	}
	/**
	 * Same depth-first walk as drillDownForKeys, pushing each leaf's color in place of its path.
	 */
	private void drillDownForColors(String baseString, Palette currPal, IntArray rtnArr) {
		CustomArray <String> currKeys = currPal.getAllKeys();
		int length = currKeys.getLength();
		for (int i = 0; i < length; i++) {
			String key = currKeys.get(i);
			if (currPal.isEntry(key)) {
				rtnArr.push(currPal.getColor(key)) ;
			} else {
				drillDownForColors(Globals.joinStrings(Globals.joinStrings(baseString, key), "."), currPal.getPalette(key), rtnArr);
			}
		}
	}
	
	
	/**
	 * Returns the colors of the top-level keys in their current list order; no sorting happens
	 * here. Each top-level key must be a color, because getColor casts a one-segment match.
	 */
	public static IntArray sortSpectrum(Palette spectrum) {
		
		IntArray colrArr = new IntArray();
		
		CustomArray<String> keys = spectrum.getAllKeys();
		int length = keys.getLength();
		for (int i = 0; i < length; i++) {
			String key = keys.get(i);
			colrArr.push(spectrum.getColor(key));
		}
		
		return colrArr;
		
	}
	
	
	/**
	 * Sorts this level by name, then each child palette recursively, so later path and color walks
	 * follow name order at every level.
	 */
	public void sortContents() {
		contents.sortOn("name");
		int length = contents.getLength();
		for (int i = 0; i < length; i++) {
			PaletteEntry entry = contents.get(i);
			if (entry instanceof PaletteChildEntry) {
				((PaletteChildEntry)entry).palette.sortContents();
			}
		}
	}

	public static void blendPalettes (Palette palA, Palette palB, Palette destPal, double prog) {
		blendPalettes(palA, palB, destPal, prog, false);
	}
	/**
	 * Paths come from palA only. A leaf missing in palB reads as the getColor fallback. destPal
	 * must already hold every intermediate palette, since replaceColor does not create one.
	 */
	public static void blendPalettes (Palette palA, Palette palB, Palette destPal, double prog, boolean HSBBlend) {
		CustomArray<String> allPaths = palA.getAllPathsWithin();
		int length = allPaths.getLength();
		for (int i = 0; i < length; i++) {
			String path = allPaths.get(i);
			int colrA = palA.getColor(path);
			int colrB = palB.getColor(path);
			destPal.replaceColor(path, HSBBlend ? ColorTools.blendHSB(colrA, colrB, prog) : ColorTools.blend(colrA, colrB, prog));
		}
	}
	
	public PaletteEntry getEntryAtIndex(int indx) {
		return contents.get(indx) ;
	}
	public static void blendParallelPalettes (Palette palA, Palette palB, Palette destPal, double prog) {
		blendParallelPalettes (palA, palB, destPal, prog, false);
	}
	/**
	 * Pairs entries by position, not by name, and destPal's count drives the loop, so all three
	 * palettes must share the same shape and order at every level. Colors are overwritten in
	 * place, which keeps the order.
	 */
	public static void blendParallelPalettes (Palette palA, Palette palB, Palette destPal, double prog, boolean HSBBlend) {
		int ll = destPal.getNumChildren();
		for (int n=0;n<ll;n++) {
			PaletteEntry entry = destPal.getEntryAtIndex(n);
			PaletteEntry entryA = palA.getEntryAtIndex(n);
			PaletteEntry entryB = palB.getEntryAtIndex(n);
			if ((entry instanceof PaletteColorEntry)) {
				((PaletteColorEntry)entry).color = HSBBlend ? ColorTools.blendHSB(((PaletteColorEntry)entryA).color, ((PaletteColorEntry)entryB).color, prog) : ColorTools.blend(((PaletteColorEntry)entryA).color, ((PaletteColorEntry)entryB).color, prog);
			} else {
				blendParallelPalettes(((PaletteChildEntry)entryA).palette, ((PaletteChildEntry)entryB).palette, ((PaletteChildEntry)entry).palette, prog, HSBBlend);
			}
		}
	}
	

}
