/*
 * Loads the alphabet's shared data once through initData and then serves it from static fields.
 * That data is two letter sets (main and menu), the master palette, object-position sets, Bezier
 * groups with their registration points, and sound sets through the sound library. Every getter
 * reads those fields directly, so initData must run before any of them. Until then the fields are
 * null and lookups on them throw. Progress is kept in local saved data under two string keys plus
 * a bookmark integer. updateSaveData and the reset methods write it, and the read methods fall
 * back to module-manager defaults.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.core;

import com.melneria.metamorphabet.custom.BezierXmlUtil;
import com.melneria.metamorphabet.custom.CloneHash;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.LocalSavedData;
import com.melneria.metamorphabet.custom.ObjectPositionXmlUtil;
import com.melneria.metamorphabet.custom.PaletteXmlUtil;
import com.melneria.metamorphabet.custom.ShortCuts;
import com.melneria.metamorphabet.custom.TypedHash;
import com.melneria.metamorphabet.custom.VectorHash;
import com.melneria.metamorphabet.custom.XmlPointer;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundLibrary;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundSet;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.BezierDisplayData;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.LetterData;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.LetterDataSet;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.LetterPose;
import com.melneria.metamorphabet.mirror.util.Vector2d;
import com.melneria.metamorphabet.mirror.util.bezier.BezierGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.objPos.ObjPosSet;
import com.melneria.metamorphabet.mirror.util.palette.Palette;

public class DataManager
{
	private static LetterDataSet letterData;
	private static LetterDataSet menuLetterData;

	private static Palette masterPalette;

	private static CloneHash<ObjPosSet> objectPosDataHash;
	private static TypedHash<BezierGroup> bezierDataHash;
	private static TypedHash<VectorHash> bezierRegHash;

	/**
	 * Keys under which local saved data stores the furthest letter reached and the current module.
	 */
	private static String MAX_LETTER_KEY = "maxLetterKey";
	private static String CURR_MODULE_KEY = "currModuleKey";

	public DataManager()
	{
		// Runs the init hook only when the instance is exactly a DataManager, so a subclass's
		// constructor chain skips it.
		if (getClass() == DataManager.class)
		{
			this.initializeDataManager();
		}
	}

	protected void initializeDataManager()
	{
	
	}

	public static void initData(XmlPointer letterXml, XmlPointer menuLetterXml, XmlPointer paletteXml, XmlPointer objPosXml, XmlPointer bezierXml, XmlPointer eventXml, XmlPointer soundXml)
	{
		// The main set is built for the current device index, while the menu set always uses index
		// 0.
		letterData = new LetterDataSet(letterXml, AlphabetSettings.DEVICE_INDEX);
		letterData.addFlatPoseFrom("default");
		menuLetterData = new LetterDataSet(menuLetterXml, 0);
		masterPalette = PaletteXmlUtil.parsePalettes(paletteXml);
		objectPosDataHash = CloneHash.fromHash(ObjectPositionXmlUtil.getHashOfAllGroups(objPosXml));
		// parseXml leaves its results in the util's lastParsed fields, so they are read straight
		// after the call, before any later parse could replace them.
		BezierXmlUtil.parseXml(bezierXml);
		bezierDataHash = BezierXmlUtil.lastParsedGroups;
		bezierRegHash = BezierXmlUtil.lastParsedRegPointSets;
		SoundLibrary.parseLibraryFromXml(eventXml, soundXml, false, true);
	}

	public static Palette getPaletteForKey(String key)
	{
		return masterPalette.getPalette(key);
	}

	public static TypedHash<BezierGroup> getBezierDataHash()
	{
		return bezierDataHash;
	}
	public static TypedHash<VectorHash> getBezierRegistrationHash()
	{
		return bezierRegHash;
	}
	public static CloneHash<ObjPosSet> getObjPosHash()
	{
		return objectPosDataHash;
	}

	public static LetterData getMenuLetterDataForKey(String key)
	{
		return menuLetterData.getLetterData(key);
	}

	public static LetterDataSet getMenuLetterData()
	{
		return menuLetterData;
	}

	public static BezierDisplayData getMenuLetterDisplayDataForKey(String key)
	{
		return getMenuLetterDisplayDataForKey(key, null);
	}
	/**
	 * Display data always comes from the default pose; a null scalePoseName is what the
	 * one-argument overload passes.
	 */
	public static BezierDisplayData getMenuLetterDisplayDataForKey(String key, String scalePoseName)
	{
		return menuLetterData.getLetterData(key).getDisplayData("default", scalePoseName);
	}

	/**
	 * Looks up the palette named by the letter key and reads its letter.face colour from it.
	 */
	public static int getMenuLetterColorForKey(String key)
	{
		return masterPalette.getPalette(key).getColor("letter.face");
	}

	public static LetterData getLetterDataForKey(String key)
	{
		return letterData.getLetterData(key);

	}

	/**
	 * Link poses come from the menu letter set, not the main one.
	 */
	public static LetterPose getLinkPoseForKey(String key)
	{
		return menuLetterData.getPose(key, "link");
	}

	/**
	 * The arguments reach getPose in the reverse order, as (key, poseName).
	 */
	public static LetterPose getPoseForKey(String poseName, String key)
	{
		return letterData.getPose(key, poseName);
	}

	/**
	 * Falls back to the default module key when nothing has been saved under CURR_MODULE_KEY.
	 */
	public static String getSavedModuleKey()
	{
		return LocalSavedData.getSavedString(CURR_MODULE_KEY, AlphabetModuleManager.getDefaultModuleKey());
	}

	public static String getMaxLetterKey()
	{
		return LocalSavedData.getSavedString(MAX_LETTER_KEY, AlphabetModuleManager.getFirstLetterModuleKey());
	}

	/**
	 * Persists the furthest letter, current module and bookmark index together; resetProgressData
	 * writes the starting values for the same three entries.
	 */
	public static void updateSaveData()
	{
		LocalSavedData.setSavedString(MAX_LETTER_KEY, AlphabetModuleManager.getMaxLetterKey());
		LocalSavedData.setSavedString(CURR_MODULE_KEY, AlphabetModuleManager.getCurrModuleKey());
		LocalSavedData.setSavedInteger("bookmark", AlphabetSettings.BOOKMARK_INDEX);
	}

	public static void resetUserData()
	{
		resetProgressData();
	}
	
	public static void resetProgressData()
	{
		LocalSavedData.setSavedString(MAX_LETTER_KEY, AlphabetModuleManager.getFirstLetterModuleKey());
		LocalSavedData.setSavedString(CURR_MODULE_KEY, AlphabetModuleManager.getDefaultModuleKey());
		LocalSavedData.setSavedInteger("bookmark", 0);
	}

	/**
	 * Changes only the furthest letter, leaving the saved current module and bookmark as they are.
	 */
	public static void setProgressToMax()
	{
		LocalSavedData.setSavedString(MAX_LETTER_KEY, AlphabetModuleManager.getLastLetterModuleKey());
	}

	/**
	 * The trace reads a colour from the new palette before it is stored, so a null argument throws
	 * here.
	 */
	public static void overridePalette(Palette newMasterPalette)
	{
		Globals.trace("OVERRIDE PALETTE", newMasterPalette.getColor("N.bg"));
		masterPalette = newMasterPalette;
	}

	public static BezierDisplayData getLetterDisplayDataForKey(String key)
	{
			return letterData.getLetterData(key).getDisplayData("default");
	}
	
	/**
	 * Picks numLetters random menu letters and returns their menu-scaled display data keyed by
	 * letter key.
	 */
	public static TypedHash<BezierDisplayData> getRandomMenuLetterHashForKey(String currKey, int numLetters, CustomArray<String> filterOutKeysArray)
	{
		TypedHash<LetterData> sourceHash = menuLetterData.getLetterDataHash();
		int ll = sourceHash.getLength();
		// When more letters are requested than exist, the filter keys are not removed and picked
		// keys stay in the pool, so the same key can be drawn again; with 26 letters and 30
		// requested, every draw ranges over all 26.
		boolean removePicks = numLetters <= ll;

		if (numLetters <= ll)
		{
			int filterCount = filterOutKeysArray.getLength();
			
			for (int filterIndex = 0; filterIndex < filterCount; filterIndex++)
			{
				String filterKey = filterOutKeysArray.get(filterIndex);
				sourceHash.removeObjectByKey(filterKey);
			}
			
		}
		
		TypedHash<BezierDisplayData> rtnHash = new TypedHash<BezierDisplayData>();
		for (int n = 0; n < numLetters; n++)
		{

			CustomArray<String> allKeys = sourceHash.getAllKeys();
			// The draw range is the current key count. With 26 letters, none filtered
			// and 3 requested, the draws range over 26, 25, then 24 keys.
			int randomIndx = ShortCuts.getRandom(allKeys.getLength());
			String key = allKeys.get(randomIndx);
			// Each pick uses the default pose at the menu scale pose.
			rtnHash.addObject(key, sourceHash.getObject(key).getDisplayData("default", "menu"));
			if (removePicks)
			{
				sourceHash.removeObjectByKey(key);
			}
			ll--;

		}

		return rtnHash;
	}
	/**
	 * Wraps one letter's menu display data in a hash of the same shape that
	 * getRandomMenuLetterHashForKey returns.
	 */
	public static TypedHash<BezierDisplayData> getLetterMenuAsHashForKey(String key)
	{
		TypedHash<BezierDisplayData> rtnHash = new TypedHash<BezierDisplayData>();
		rtnHash.addObject(key, getMenuLetterDataForKey(key).getDisplayData("default", "menu"));
		return rtnHash;
	}

	public static ObjPosSet getObjPosSet(String setName)
	{
		return objectPosDataHash.getObject(setName);
	}

	/**
	 * Weighting is switched on for the result of cloneThis, not for the group held in
	 * bezierDataHash.
	 */
	public static BezierGroup getWeightedBezierGroup(String groupName)
	{
		BezierGroup group = bezierDataHash.getObject(groupName).cloneThis();
		group.setDoWeighting(true);
		return group;
	}

	public static BezierGroup getBezierGroup(String groupName)
	{
		// Unweighted counterpart of getWeightedBezierGroup.
		return bezierDataHash.getObject(groupName).cloneAsUnweighted();
	}

	public static BezierPath getWeightedBezierPath(String groupName)
	{
		return getWeightedBezierPath(groupName, null, null);
	}

	public static BezierPath getWeightedBezierPath(String groupName, String pathName)
	{
		return getWeightedBezierPath(groupName, pathName, null);
	}

	/**
	 * A null pathName selects the group's first path. A registration point name shifts the cloned
	 * path by that point's negated coordinates: with a registration point of (10, 20) the shift
	 * passed is (-10, -20), so a point at (15, 25) ends at (5, 5).
	 */
	public static BezierPath getWeightedBezierPath(String groupName, String pathName, String regPointName)
	{
		BezierGroup srcGroup = bezierDataHash.getObject(groupName);
		BezierPath srcPath = (pathName == null ? srcGroup.getFirstPath() : srcGroup.getPath(pathName)).cloneThis();
		srcPath.setDoWeighting(true);
		if (regPointName != null)
		{
			Vector2d regPt = getBezierRegPointHash(groupName).getObject(regPointName);
			srcPath.shiftPoints(-regPt.x, -regPt.y);
		}
		return srcPath;
	}

	public static BezierPath getBezierPath(String groupName)
	{
		return getBezierPath(groupName, null, null);
	}

	public static BezierPath getBezierPath(String groupName, String pathName)
	{
		return getBezierPath(groupName, pathName, null);
	}

	/**
	 * Same path lookup and registration shift as getWeightedBezierPath, without enabling
	 * weighting.
	 */
	public static BezierPath getBezierPath(String groupName, String pathName, String regPointName)
	{
		BezierGroup srcGroup = bezierDataHash.getObject(groupName);
		BezierPath srcPath = (pathName == null ? srcGroup.getFirstPath() : srcGroup.getPath(pathName)).cloneThis();
		if (regPointName != null)
		{
			Vector2d regPt = getBezierRegPointHash(groupName).getObject(regPointName);
			srcPath.shiftPoints(-regPt.x, -regPt.y);
		}
		return srcPath;
	}

	public static VectorHash getBezierRegPointHash(String setName)
	{
		return bezierRegHash.getObject(setName);
	}

	/**
	 * Chains two lookups, first by group name and then by point name, giving the same result as
	 * getBezierRegPointHash(groupName).getObject(pointName).
	 */
	public static Vector2d getBezierRegPoint(String groupName, String pointName)
	{
		return getBezierRegistrationHash().getObject(groupName).getObject(pointName);
	}

	public static Palette getMasterPalette()
	{
		return masterPalette;
	}

	public static SoundSet getSoundSetForKey(String key)
	{
		
		return SoundLibrary.getSoundSet(key);
	}

}
