/*
 * Holds app-wide configuration as static fields: build flags, label timing, menu, title and portal
 * layout values, and sound paths. Most fields are mutable so startup code can set them. A few are
 * constants, and one preference, links enabled, is written to local saved data.
 */
package com.melneria.metamorphabet.mirror.shared.alphabet.core;

import com.melneria.metamorphabet.custom.LocalSavedData;
import com.melneria.metamorphabet.custom.Shape;

public class AlphabetSettings {

	public static boolean IS_ONLINE = false;

	public static boolean LOAD_CURR_MODULE_SOUNDS_ONLY = false;
	public static boolean IS_SILENT = false;
	public static boolean IS_BETA = false;
	public static boolean IS_DEV_VERSION = false;
	public static boolean TRACE_FRAME_RATE = false;
	public static double DISPLAY_SCALE = 1;
	public static boolean ALPHA_TOGGLE = true;
	public static boolean FRAME_PRINTING = false;
	public static boolean TOUCH_MAP_TRACE = false;
	public static boolean SHOW_LABELS = true;
	public static int BOOKMARK_INDEX = 0;
	public static boolean DO_FLAT_LETTER_INTRO = true;

	public static boolean SPEAK_WORDS = true;
	public static final boolean SHOW_SPEAK_WORDS_TOGGLE = false;
	public static final int LABEL_POINT_SIZE = 80;
	public static final double LABEL_SHOW_LENGTH = 240;
	public static final double LABEL_APPEAR_LENGTH = 5;
	public static final double DEFAULT_LABEL_VOLUME = .4;
	public static final boolean DO_SMUSH = false;
	public static final boolean DO_TOUCH_SPOTS = false;
	public static final boolean ACTIVATE_NAV_IMMEDIATELY = false;
	public static final int TITLE_VIEW_ICON_FADE_DELAY = 120;
	
	public static double TOTAL_LOAD_TIME;
	public static final boolean OPEN_IOS_APP_STORE_PAGE_EXTERNALLY = true;
	
	
	
	
	
	public AlphabetSettings() {
		// The same exact-class check as the other core classes: a subclass must call
		// initializeAlphabetSettings itself.
		if (getClass() == AlphabetSettings.class) {
			initializeAlphabetSettings();
		}
	}

	protected void initializeAlphabetSettings() {
	}

	//sound settings:
	public static String SOUND_ROOT_PATH;
	public static String SOUND_XML_PATH;

	public static boolean getLinksEnabled() {
		return true;
	}
	public static void setLinksEnabled(final boolean boo) {
		// The flag is stored as 1 for true and 0 for false under the "linksEnabled" key.
		LocalSavedData.setSavedInteger("linksEnabled", boo ? 1 : 0);
	}
	
	
	
	public static Shape traceLayer;

	
	
	//graphical layout settings:
	public static double MENU_ROW_SPACING = 140;
	public static double MENU_COL_SPACING = 110;
	public static double MENU_ICON_SCALE = .17;
	public static double TITLE_ICON_SCALE = .17;
	public static double INFO_ICON_SCALE = .085;
	public static double PAPER_TAB_MAX_EXPLODE = 14.5;
	public static double PORTAL_ICON_SCALE = .8;
	public static double PORTAL_EXPAND_SCALE = 1;
	/**
	 * Used by AlphabetModule.getLinkPortalPosition as the inset from the frame's right edge (X)
	 * and its top edge (Y).
	 */
	public static double PORTAL_OFFSET_X = 38;
	public static double PORTAL_OFFSET_Y = 40;
	public static String PORTAL_EXPLODE_SOUND = "portal.explode";
	public static boolean FORCE_ALL_PORTALS_TO_EXPAND = false;
	public static boolean FORCE_FIRST_PORTAL_TO_EXPAND = true;
	public static double TITLE_SCALE = 1;
	public static double MENU_SCALE = 1;
	
	/**
	 * Reads DO_PAPER_TEXTURE, which is declared further down. It is a static field with an
	 * initializer, so it already holds true before any call.
	 */
	public static boolean getPaperTextureToggle() {
			return DO_PAPER_TEXTURE;
		}
	
	public static void setPaperTextureToggle( final boolean boo ) {
		DO_PAPER_TEXTURE = boo;
	}
	

	public static int DEVICE_INDEX = 0;
	public static boolean MENU_AVAILABLE = true;
	public static boolean ALLOW_AUTO_EXPAND_PORTAL = false;
	public static boolean DO_PAPER_TEXTURE = true;
	
	
}
