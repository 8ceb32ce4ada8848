/*
 * Runs the app's root display object: it hosts one screen module at a time (title, menu or one of
 * 26 letter modules) inside `frame`, with navigation tabs layered above it. Setup happens in a
 * fixed order. Construction fills static settings, handlers and link codes. `prepData` then loads
 * XML-backed data, and `begin` or `beginAtModule` builds the frame and tabs and installs the first
 * module. After that, `step` runs once per frame. Module switches go through `selectModule`, which
 * resets the shared static managers, swaps sound sets and rebuilds tabs. Tab, menu and link
 * callbacks only record a pending key, which `step` then consumes.
 */
package com.melneria.metamorphabet.mirror.Main;

import com.melneria.metamorphabet.custom.AudioUtils;
import com.melneria.metamorphabet.custom.CGPoint;
import com.melneria.metamorphabet.custom.DataHub;
import com.melneria.metamorphabet.custom.DelayedEvent;
import com.melneria.metamorphabet.custom.DeviceMotion;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.ObjPosData;
import com.melneria.metamorphabet.custom.Shape;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.custom.StepManager;
import com.melneria.metamorphabet.mirror.Letters.A.$_A;
import com.melneria.metamorphabet.mirror.Letters.B.$_B;
import com.melneria.metamorphabet.mirror.Letters.C.$_C;
import com.melneria.metamorphabet.mirror.Letters.D.$_D;
import com.melneria.metamorphabet.mirror.Letters.E.$_E;
import com.melneria.metamorphabet.mirror.Letters.F.$_F;
import com.melneria.metamorphabet.mirror.Letters.G.$_G;
import com.melneria.metamorphabet.mirror.Letters.H.$_H;
import com.melneria.metamorphabet.mirror.Letters.I.$_I;
import com.melneria.metamorphabet.mirror.Letters.J.$_J;
import com.melneria.metamorphabet.mirror.Letters.K.$_K;
import com.melneria.metamorphabet.mirror.Letters.L.$_L;
import com.melneria.metamorphabet.mirror.Letters.M.$_M;
import com.melneria.metamorphabet.mirror.Letters.N.$_N;
import com.melneria.metamorphabet.mirror.Letters.O.$_O;
import com.melneria.metamorphabet.mirror.Letters.P.$_P;
import com.melneria.metamorphabet.mirror.Letters.Q.$_Q;
import com.melneria.metamorphabet.mirror.Letters.R.$_R;
import com.melneria.metamorphabet.mirror.Letters.S.$_S;
import com.melneria.metamorphabet.mirror.Letters.T.$_T;
import com.melneria.metamorphabet.mirror.Letters.U.$_U;
import com.melneria.metamorphabet.mirror.Letters.V.$_V;
import com.melneria.metamorphabet.mirror.Letters.W.$_W;
import com.melneria.metamorphabet.mirror.Letters.X.$_X;
import com.melneria.metamorphabet.mirror.Letters.Y.$_Y;
import com.melneria.metamorphabet.mirror.Letters.Z.$_Z;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundCoordinator;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundLibrary;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundSet;
import com.melneria.metamorphabet.mirror.shared.alphabet.FrameModule;
import com.melneria.metamorphabet.mirror.shared.alphabet._MenuScreen.$_MenuScreen;
import com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.$_TitleScreen;
import com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay.LinkManager;
import com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay.ModalWindowManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.AlphabetModule;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.AlphabetModuleManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.AlphabetSettings;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.HitTestUtil;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.LetterData;
import com.melneria.metamorphabet.mirror.shared.alphabet.module.LetterModule;
import com.melneria.metamorphabet.mirror.shared.alphabet.module.attention.AttentionManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.nav.TabHandler;
import com.melneria.metamorphabet.mirror.shared.alphabet.nav.tabs.NavTabPaperBezierCornerPortalToMenu;
import com.melneria.metamorphabet.mirror.shared.alphabet.nav.tabs.NavTabPaperLetterPortal;
import com.melneria.metamorphabet.mirror.shared.threeDee.ThreeDeeTransformPool;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.curveHandlers.CurveHandler;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.mirror.util.touch.TouchManager;
import com.melneria.metamorphabet.mirror.util.touch.touchDepthHandlers.TouchDepthHandler;

/**
 * A Sprite that owns the current module and the nav tabs, and routes every module switch,
 * sound-set swap and back-button decision through itself.
 */
public class Alphabet extends Sprite {

	/**
	 * Set to true by selectModule every time it installs a module.
	 */
	public boolean IOS_BETWEEN_MODULE_FLAG;

	protected AlphabetModule currModule;
	public Sprite frame;

	/**
	 * Ensures onModuleComplete fires once per module; selectModule clears it for each new module.
	 */
	private boolean _moduleCompleted;
	/**
	 * The first module fades in after a short pause; while this runs, step does not call the
	 * module's metaStep.
	 */
	private ProgCounter _firstModuleFadeIn;
	private boolean _firstModuleFadingIn;

	/**
	 * True for letter modules, which are cast to LetterModule; false for title and menu, which are
	 * cast to FrameModule.
	 */
	boolean _isSequenceModule;
	private BezierPath _letterBounceBezierPath;
	/**
	 * Taken from setPendingModule's second argument and used once by selectModuleNoIntro, which
	 * then clears it.
	 */
	private boolean _autoPopNextLetter;



	boolean _doBookmarkWidget;


	/**
	 * A switch requested by a callback is recorded here and carried out in step, after the current
	 * module's metaStep and before stepNav.
	 */
	private boolean _pendingModule;
	private String _pendingModuleKey;

	boolean testInclude;



	/**
	 * initializeAlphabet sets this to true, so disableNav only takes effect if it is called after
	 * construction and before begin; when false, _navTabs stays null.
	 */
	boolean _navEnabled;

	private Shape _touchMapTrace;

	/**
	 * Does no setup; a subclass using this must call initializeAlphabet itself.
	 */
	public Alphabet() {
	}

	public Alphabet(double w,double h){
		this(w,h,1.0);
	}
	/**
	 * Only an exact Alphabet initializes here. Subclasses call initializeAlphabet themselves, so
	 * their overrides of setDefaultsAndInitializeStatics or configClasses run after the subclass's
	 * own field initializers.
	 */
	public Alphabet(double w,double h,double widthOverflowFactor){
		if (getClass() == Alphabet.class) {
			initializeAlphabet(w,h,widthOverflowFactor);
		}
	}

	protected void initializeAlphabet(double w, double h) {
		initializeAlphabet(w, h, 1);
	}
	/**
	 * Stores the frame size and overflow factor in the static FrameBounds before any other static
	 * setup reads it.
	 */
	protected void initializeAlphabet(double w, double h, double widthOverflowFactor) {
		_navEnabled = true;
		super.initializeSprite();
		FrameBounds.width = w;
		FrameBounds.height = h;
		FrameBounds.horizontalOverflowFactor = widthOverflowFactor;
		setDefaultsAndInitializeStatics();
	}

	public void disableNav() { _navEnabled = false; }


	/**
	 * Managers are initialized before configClasses registers modules into them, and HitTestUtil
	 * is bound to this sprite. The link codes set here are looked up by code name wherever links
	 * are activated.
	 */
	protected void setDefaultsAndInitializeStatics() {
		TouchDepthHandler.generateDefaultDepthHandlers();
		CurveHandler.generateDefaultHandlers();
		ThreeDeeTransformPool.initBorrowPool(10);
		AlphabetSettings.SPEAK_WORDS = true;

		AlphabetModuleManager.init();
		SoundCoordinator.init();

		configClasses();
		HitTestUtil.initHitClip(this);
		LinkManager.setLinkForCode("robin","example_studio","twitterUser");
		LinkManager.setLinkForCode("casey","example_artist","twitterUser");
		LinkManager.setLinkForCode("morgan","http://sound-studio.example");
        LinkManager.setLinkForCode("freesound","http://freesound.org");
        LinkManager.setLinkForCode("soundcredits", "http://app-site.example/soundCredits/index.html");
        LinkManager.setLinkForCode("website","http://app-site.example");
        LinkManager.setLinkForCode("moregames","http://studio-site.example/iOS/index.html?from=app");

        // pick the rating link of the store that installed the app
        String systemAppStorePackageName = LinkManager.appContext.getPackageManager().getInstallerPackageName("com.melneria.metamorphabet");

        if(systemAppStorePackageName != null && systemAppStorePackageName.startsWith("com.amazon")){
            LinkManager.setLinkForCode("rate", "amzn://apps/android?p=com.melneria.metamorphabet");
        } else {
            LinkManager.setLinkForCode("rate", "market://details?id=com.melneria.metamorphabet");
        }


		DeviceMotion.init();
	}


	/**
	 * Reached through the Invoker registered in buildAndInitializeStageObjects; it adds the modal
	 * layer as the top child while a window is active and removes it afterwards.
	 */
	private void onModalWindowActivate(boolean boo) {
		if (boo) { addChild(ModalWindowManager.getModalLayer()); } else {removeChild(ModalWindowManager.getModalLayer());}
	}


	/**
	 * Every class registered here also needs a matching branch in selectModule, because that
	 * method creates modules by comparing the class returned for the key.
	 */
	protected void configClasses() {
		AlphabetModuleManager.setMenuModule($_MenuScreen.class);
		AlphabetModuleManager.setTitleModule($_TitleScreen.class);

		AlphabetModuleManager.addSequenceModule("A",$_A.class);
		AlphabetModuleManager.addSequenceModule("B",$_B.class);
        AlphabetModuleManager.addSequenceModule("C",$_C.class);
        AlphabetModuleManager.addSequenceModule("D",$_D.class);
		AlphabetModuleManager.addSequenceModule("E",$_E.class);
		AlphabetModuleManager.addSequenceModule("F",$_F.class);
		AlphabetModuleManager.addSequenceModule("G", $_G.class);
		AlphabetModuleManager.addSequenceModule("H",$_H.class);
		AlphabetModuleManager.addSequenceModule("I",$_I.class);
		AlphabetModuleManager.addSequenceModule("J",$_J.class);
		AlphabetModuleManager.addSequenceModule("K", $_K.class);
		AlphabetModuleManager.addSequenceModule("L",$_L.class);
		AlphabetModuleManager.addSequenceModule("M",$_M.class);
		AlphabetModuleManager.addSequenceModule("N", $_N.class);
		AlphabetModuleManager.addSequenceModule("O", $_O.class);
		AlphabetModuleManager.addSequenceModule("P", $_P.class);
		AlphabetModuleManager.addSequenceModule("Q", $_Q.class);
		AlphabetModuleManager.addSequenceModule("R",$_R.class);
		AlphabetModuleManager.addSequenceModule("S",$_S.class);
		AlphabetModuleManager.addSequenceModule("T",$_T.class);
		AlphabetModuleManager.addSequenceModule("U", $_U.class);
		AlphabetModuleManager.addSequenceModule("V", $_V.class);
		AlphabetModuleManager.addSequenceModule("W",$_W.class);
		AlphabetModuleManager.addSequenceModule("X", $_X.class);
		AlphabetModuleManager.addSequenceModule("Y", $_Y.class);
		AlphabetModuleManager.addSequenceModule("Z", $_Z.class);
	}


	/**
	 * Must run before begin, because selectModule reads _letterBounceBezierPath and the
	 * DataManager palettes and letter data that initData fills.
	 */
	public void prepData() {
		DataManager.initData(DataHub.letterXml,DataHub.menuLetterXml,DataHub.paletteXml,DataHub.objPosXml,DataHub.bezierXml,DataHub.eventsXml,DataHub.soundXml);
		processDataPostLoad();
	}


	private void processDataPostLoad() {
		_letterBounceBezierPath = DataManager.getBezierPath("letter_bounce","active");
		AlphabetModuleManager.updateFromDataManager();
	}

	public void begin() {
		beginAtModule(AlphabetModuleManager.getBeginningModuleKey());
	}

	/**
	 * The modal layer is configured but not added; onModalWindowActivate adds it on demand. Frame
	 * is added before initNav so the tabs draw above the module.
	 */
	protected void buildAndInitializeStageObjects() {
		Sprite modalLayer = new Sprite();
		ModalWindowManager.configWithModalLayer(modalLayer);
		ModalWindowManager.setActivationToggleCallback(new Invoker(this,"onModalWindowActivate",false,1));
		frame = new Sprite();
		addChild(frame);

		if (_navEnabled) { initNav(); }
	}


	/**
	 * The first module is installed directly; frame and tabs then start fully tinted, and step
	 * removes the tint over the fade counter.
	 */
	public void beginAtModule(String initModuleKey) {
		buildAndInitializeStageObjects();
		ObjPosData.setStageSpace(frame);

		selectModuleNoIntro(initModuleKey);

		_firstModuleFadingIn = true;
		_firstModuleFadeInPause = new ProgCounter(1.0);
		_firstModuleFadeIn = new ProgCounter(20);

		Globals.setObjectTint(frame,0,1.0);
		if (_navEnabled) { Globals.setObjectTint(_navTabs,0,1.0); }
	}


	/**
	 * Called once per frame. The 3D transform pool's borrow count is reset first, so each frame
	 * borrows from the start of the pool. The current module is not stepped while the first
	 * fade-in runs.
	 */
	public void step() {
		SoundCoordinator.step();
		ThreeDeeTransformPool.resetBorrowCount();

		if (_firstModuleFadingIn) {
			_firstModuleFadeInPause.step();
			if (_firstModuleFadeInPause.getIsComplete()) {
				_firstModuleFadeIn.step();
				// Tint falls as progress rises, for example 0.25 progress gives tint 0.75, and
				// reaches 0 when the counter completes.
				Globals.setObjectTint(frame,0,1.0 -_firstModuleFadeIn.getProg());
				if (_navEnabled) { Globals.setObjectTint(_navTabs,0,1.0 -_firstModuleFadeIn.getProg()); }
				if (_firstModuleFadeIn.getIsComplete()) {
					_firstModuleFadingIn = false;
				}
			}
		} else {
			currModule.metaStep();
		}

		// Consumes a switch requested by a callback since the last step; the new module is then
		// the one checked for completion below.
		if (_pendingModule) {
			_pendingModule = false;
			selectModuleNoIntro(_pendingModuleKey);
		}

		if (_navEnabled) { stepNav(); }


		// stepModuleComplete is polled every step until it first returns true; the flag then stops
		// further onModuleComplete calls until the next switch.
		if (!_moduleCompleted && currModule.stepModuleComplete()) {
			_moduleCompleted = true;
			currModule.moduleCompleteFlag = true;
			onModuleComplete();
		}

	}



	/**
	 * Only valid for letter modules because of the LetterModule casts. The flat-intro setting
	 * chooses between the letter pop intro and enabling touch responses at once.
	 */
	protected void beginLetterRunning(boolean doAutoLetterPop) {
		currModule.initMain();
		currModule.initBehaviors();

		if (AlphabetSettings.DO_FLAT_LETTER_INTRO) {
			((LetterModule)currModule).initLetterPop(doAutoLetterPop);
		} else {
			((LetterModule)currModule).activateTouchResponses();
		}
	}


	private DelayedEvent _touchTraceEvent;

	protected void clearFrame() {
		// Removes index 0 until the frame is empty, which discards the previous module's display
		// tree.
		while (frame.getNumChildren() > 0) { frame.removeChildAt(0); }
	}

	/**
	 * The auto-pop flag applies to this switch only and is reset afterwards. With touch-map
	 * tracing on, each switch hides the new module behind the trace.
	 */
	public void selectModuleNoIntro(String key) {
		clearFrame();
		selectModule(key);
		if (_isSequenceModule) {
			beginLetterRunning(_autoPopNextLetter);
			_autoPopNextLetter = false;
		}
		if (AlphabetSettings.TOUCH_MAP_TRACE) { setTouchTraceMapActive(true); }
	}


	/**
	 * Stops and clears sounds first, then builds a new instance of the same module from scratch.
	 */
	public void resetModule() {
		SoundCoordinator.stopAllSounds();
		SoundCoordinator.clearAllPendingSounds();
		selectModuleNoIntro(AlphabetModuleManager.getCurrModuleKey());
	}


	/**
	 * lastKey is set to the outgoing module's key just before the new key is made current.
	 * keyBeforeLast therefore trails one more switch: after W, then X, then Y, it holds W while
	 * lastKey holds X.
	 */
	String lastKey;
	private String keyBeforeLast;


	protected void selectModule(String key) {
		clearFrame();

		// The shift is skipped when the new key equals the stored lastKey, so keyBeforeLast keeps
		// its earlier value.
		if (!Globals.stringsAreEqual(key,lastKey)) { keyBeforeLast = lastKey; }
		lastKey = AlphabetModuleManager.getCurrModuleKey();


		
		// Per-module static state (steps, touch, hit tests, attention, invokers, device rotations)
		// is reset before the new module is created, so nothing from the old module carries over.
		StepManager.reset();
		TouchManager.reset(key);
		HitTestUtil.reset();

		AlphabetModuleManager.setCurrModule(key);
		AttentionManager.reset();
		Invoker.clearInvokers();
		DeviceMotion.resetRotations();

		// The outgoing module's sound set is deactivated unless it is permanently active. The
		// incoming set is activated only when sound is not silenced and it is not already
		// permanent.
		if (lastKey != null && !AudioUtils.isPermaActive(lastKey)) {
			SoundCoordinator.deactivateSet(lastKey);
		}
		if (!AlphabetSettings.IS_SILENT && !AudioUtils.isPermaActive(key)) {
			SoundCoordinator.activateSet(key);
		}



		_moduleCompleted = false;
		// Computed before the module is created, because the branch below and the nav setup both
		// depend on it.
		_isSequenceModule = AlphabetModuleManager.isLetterModule(key);

		Class letterClass = AlphabetModuleManager.getCurrModuleClass();

		// Creates a module by comparing the class exactly; a registered class with no branch here
		// leaves currModule pointing at the previous instance.
		if (letterClass == $_MenuScreen.class) {
			currModule = new $_MenuScreen();
		} else if (letterClass == $_TitleScreen.class) {
			currModule = new $_TitleScreen();

		} else if (letterClass == $_A.class) {
			currModule = new $_A();
		}else if(letterClass == $_B.class){
			currModule = new $_B();
        }else if(letterClass == $_C.class){
            currModule = new $_C();
        }else if(letterClass == $_D.class){
            currModule = new $_D();
		}else if (letterClass == $_E.class){
			currModule = new $_E();
		}else if (letterClass == $_F.class){
			currModule = new $_F();
		}else if (letterClass == $_G.class){
			currModule = new $_G();
		} else if (letterClass == $_H.class) {
			currModule = new $_H();
		} else if (letterClass == $_I.class) {
			currModule = new $_I();
		} else if (letterClass == $_J.class) {
			currModule = new $_J();
        } else if (letterClass == $_K.class) {
            currModule = new $_K();
		} else if (letterClass == $_L.class) {
			currModule = new $_L();
		} else if (letterClass == $_M.class) {
			currModule = new $_M();
		} else if (letterClass == $_N.class) {
			currModule = new $_N();
		} else if (letterClass == $_O.class) {
			currModule = new $_O();
		} else if (letterClass == $_P.class) {
			currModule = new $_P();
		} else if (letterClass == $_Q.class) {
			currModule = new $_Q();
		} else if (letterClass == $_R.class) {
			currModule = new $_R();
		} else if (letterClass == $_S.class) {
			currModule = new $_S();
		} else if (letterClass == $_T.class) {
			currModule = new $_T();
		} else if (letterClass == $_U.class) {
			currModule = new $_U();
		} else if (letterClass == $_V.class) {
			currModule = new $_V();
		} else if (letterClass == $_W.class) {
			currModule = new $_W();
		} else if (letterClass == $_X.class) {
			currModule = new $_X();
		} else if (letterClass == $_Y.class) {
			currModule = new $_Y();
		} else if (letterClass == $_Z.class) {
			currModule = new $_Z();
		}

		IOS_BETWEEN_MODULE_FLAG = true;
		currModule.setOrientation();
		// The module reports menu-icon colour changes through onMenuIconChange, which the Invoker
		// calls by name with one argument.
		currModule.setMenuIconUpdateCallbackListener(new Invoker(this,"onMenuIconChange",false,1));
		frame.addChild(currModule);


		// Letter modules receive their palette, full letter data, the menu letter's display data
		// and the shared bounce path. Title and menu receive their palette and the highest
		// unlocked letter key.
		if (_isSequenceModule) {
			LetterData letterData = DataManager.getLetterDataForKey(key);
			LetterData simpleLetter = DataManager.getMenuLetterDataForKey(key);
			((LetterModule)currModule).initLetter(DataManager.getPaletteForKey(key),letterData,simpleLetter.getDisplayData(),_letterBounceBezierPath);
		} else {
			((FrameModule)currModule).initCustomScreen(DataManager.getPaletteForKey(key),AlphabetModuleManager.getMaxLetterKey());
			
			// The menu gets tab, pending-module and link callbacks; the title screen gets only the
			// link callback. Both routes end in setPendingModule, so the switch waits for the next
			// step.
			String currKey = AlphabetModuleManager.getCurrModuleKey();
			if (Globals.stringsAreEqual(currKey,AlphabetModuleManager.MENU_KEY)) {
				(($_MenuScreen)currModule).setNavCallbacks(new Invoker(this,"onTabTouch",false,2),new Invoker(this,"setPendingModule",false,2),new Invoker(this,"onLinkActivate",false,2));

			}else if (Globals.stringsAreEqual(currKey,AlphabetModuleManager.TITLE_KEY)) {
				(($_TitleScreen)currModule).setNavCallback(new Invoker(this,"onLinkActivate",false,2));


			}
		}
		

		
		

		// The tabs are rebuilt for the new module. The save data is then refreshed after every
		// switch.
		if (_navEnabled) { configNav(); }

		updateSaveData();
	}

	/**
	 * -1 is the sentinel for no icon: it hides the menu icon and collapses the menu tab unless
	 * that tab is exploding. Any other value is a colour applied to both tabs.
	 */
	public void onMenuIconChange(int colr) {
		if (colr != -1) {
			_menuTab.setIconVisible(true);
			_menuTab.setIconColor(colr);
			_portalTab.setIconColor(colr);
		} else {
			_menuTab.setIconVisible(false);
			if (!_menuTab.isExploding()) { _menuTab.setExpand(false); }
		}
	}

    public SoundSet getDefaultEvents() {
        return DataManager.getSoundSetForKey("nav");
    }


	/**
	 * Reads the sound set by the current module key from SoundLibrary, while the nav set comes
	 * from DataManager.
	 */
	public SoundSet getModuleEvents() {
		Globals.trace("KEY",AlphabetModuleManager.getCurrModuleKey());
		return SoundLibrary.getSoundSet(AlphabetModuleManager.getCurrModuleKey());
	}


	public void updateSaveData() {
		DataManager.updateSaveData();
	}
	
	
	private void configNav() {
		resetTabs();
	}
	
	
	/**
	 * On completion, the portal tab to the next letter is shown.
	 */
	private void onModuleComplete() {
		activateTabs();
	}
	
	public int getCurrBgColor() { return currModule.getBgColor(); }
	
	private NavTabPaperLetterPortal _portalTab;
	private NavTabPaperBezierCornerPortalToMenu _menuTab;

	/**
	 * Private, but reached by name through two-argument Invokers from the tabs and the menu.
	 * postExplodeTouch decides whether the next letter pops automatically.
	 */
	private void setPendingModule(String destKey,boolean postExplodeTouch) {
		_pendingModule = true;
		_pendingModuleKey = destKey;
		_autoPopNextLetter = postExplodeTouch;
	}
	
	/**
	 * The portal tab is added first and the menu tab second. The menu tab takes its background and
	 * icon colours from the Menu palette. The tabs persist across module switches and are added
	 * after frame.
	 */
	private void initNav() {
		_navTabs = new TabHandler();
		_portalTab = new NavTabPaperLetterPortal(AlphabetSettings.PORTAL_ICON_SCALE,AlphabetSettings.PORTAL_EXPAND_SCALE);

		_navTabs.addTab(_portalTab);

		Palette menuPal = DataManager.getPaletteForKey("Menu");
		int bgColor = menuPal.getColor("bg");
		int iconColr = menuPal.getColor("link");
		_menuTab = new NavTabPaperBezierCornerPortalToMenu(DataManager.getWeightedBezierGroup("menu_icon"),AlphabetSettings.MENU_ICON_SCALE,bgColor,iconColr);
		_navTabs.addTab(_menuTab);
		_menuTab.arrangeDefault();
		
		_navTabs.setCallbacks(new Invoker(this,"onTabTouch",false,2),new Invoker(this,"setPendingModule",false,2));
		_navTabs.makePersistent(true);
		addChild(_navTabs);
	}
	/**
	 * The portal points to the next letter key and uses the current module's portal background
	 * colour.
	 */
	private void configPortalNav() {
		_portalTab.configWithKey(AlphabetModuleManager.getNextSequenceModuleKey(),currModule.getPortalBgColor());
	}
	private void configMenuTab() {
		_menuTab.setCallbackKey(AlphabetModuleManager.MENU_KEY);
		_menuTab.setIconColor(DataManager.getPaletteForKey(AlphabetModuleManager.getCurrModuleKey()).getColor("link"));
		_menuTab.resetHalo();
	}
	
	/**
	 * Both tabs start hidden and inactive. The menu tab is shown in a letter module once more than
	 * two letters are unlocked, or on the title screen once more than one is unlocked. For
	 * example, with max index 1, only the title screen shows it; the menu screen never does.
	 */
	public void resetTabs() {
		if (_navEnabled) {
			_navTabs.setVisible(true);
			_navTabs.reset();
			_portalTab.makeVisible(false);
			_portalTab.setActive(false);

			boolean isTitleScreen = currModule instanceof $_TitleScreen;
			boolean moreThanA = (AlphabetModuleManager.getMaxLetterIndex() > 0);
			boolean moreThanB = (AlphabetModuleManager.getMaxLetterIndex() > 1);
			boolean moreThanC = (AlphabetModuleManager.getMaxLetterIndex() > 2);
			_menuTab.makeVisible(false);
			_menuTab.setActive(false);
			boolean doMenuTab = AlphabetSettings.MENU_AVAILABLE && ((_isSequenceModule && moreThanB) || (isTitleScreen && moreThanA));
			if (doMenuTab) {
				if (_isSequenceModule) {
					_menuTab.setActive(true);
					_menuTab.makeVisible(true);
					// With no record of two switches back, as right after launch, the menu tab
					// starts fully activated.
					if (keyBeforeLast == null) {
						_menuTab.setActiveProgress(1.0);
					}
				} else {
					// On the title screen, the menu tab appears and activates after a delay of 120
					// instead of at once.
					new DelayedEvent(new Invoker(_menuTab,"makeVisible",false,1),120,true);
					new DelayedEvent(new Invoker(_menuTab,"setActive",false,1),120,true);

				}
				configMenuTab();
			}
			// The portal is configured for every letter module but stays hidden until activateTabs
			// runs on completion.
			if (_isSequenceModule) { configPortalNav(); }
		}
	}
	
	/**
	 * Runs only for letter modules with nav enabled. It places the portal where the module reports
	 * it and shows it. Then it advances the unlocked maximum and saves.
	 */
	private void activateTabs() {
		if (_isSequenceModule && _navEnabled) {
			CGPoint portalPos = currModule.getLinkPortalPosition();
			_portalTab.arrange(portalPos.x,portalPos.y);
			_portalTab.makeVisible(true);
			_portalTab.setActive(true);
			// Auto-expand needs both settings on, current key A and max key A. In that case
			// isMaxLetter is also true, since A equals the max and is not Z.
			boolean atAFromTitle = AlphabetSettings.FORCE_FIRST_PORTAL_TO_EXPAND && Globals.stringsAreEqual(AlphabetModuleManager.getCurrModuleKey(),"A") && Globals.stringsAreEqual(AlphabetModuleManager.getMaxLetterKey(),"A");
			boolean isMaxLetter = (Globals.stringsAreEqual(AlphabetModuleManager.getCurrModuleKey(),AlphabetModuleManager.getMaxLetterKey())) && (!Globals.stringsAreEqual(AlphabetModuleManager.getCurrModuleKey(),"Z"));
			boolean doAutoExpand = AlphabetSettings.ALLOW_AUTO_EXPAND_PORTAL && atAFromTitle && isMaxLetter;
			_portalTab.setFinalFade(1.0);

			if (doAutoExpand) {
				// An auto-expanded portal gets a give-up time of 120, and an ordinary one 300,
				// each with its own sound cue.
				_portalTab.setGiveUpTime(120);
				_navTabs.forceTabExpand(_portalTab,false);
				Globals.fireSoundWithVol("portal.expand",0.8);
			} else {
				_portalTab.setGiveUpTime(300);
				Globals.fireSound("portal.activate");
			}
			AlphabetModuleManager.pushMaxModuleToNext();
			updateSaveData();

		}
	}
	TabHandler _navTabs;
	
	/**
	 * Only a first touch (numTouch 1) tears down the current module's sounds and closes any modal
	 * window. The module switch itself arrives separately through setPendingModule.
	 */
	private void onTabTouch(int tabIndex,int numTouch) {
		if (numTouch == 1) {
			SoundCoordinator.pollSounds();
			String currKey = AlphabetModuleManager.getCurrModuleKey();
			
			if (!AudioUtils.isPermaActive(currKey)) {
				SoundCoordinator.deactivateSet(currKey);
			}
			SoundCoordinator.stopAllSoundsInSet(currKey);
			SoundCoordinator.clearAllPendingSounds();
			
			// Sounds in a permanently active set are kept loaded; other sets release theirs before
			// leaving.
			if (!AudioUtils.isPermaActive(currKey)) {
				SoundLibrary.releaseSoundsForSet(currKey);
			}
			
			ModalWindowManager.setActive(false);
		}
	}
	
	
	private void stepNav() {
		_navTabs.step();
	}
	
	/**
	 * Ignores the source screen key and defers the switch with no auto pop.
	 */
	private void onLinkActivate(String currScreenKey,String destScreenKey) {
		setPendingModule(destScreenKey,false);
	}
	
	
	
	public AlphabetModule getLetterModule() { return currModule; }
	
	/**
	 * Redraws all touch traces over the frame bounds and schedules itself again after 60 while the
	 * trace setting stays on, so turning the setting off ends the loop.
	 */
	public void updateTouchMap() {
		_touchMapTrace.graphics.clear();
		TouchManager.drawTouchTraces(_touchMapTrace.graphics,0,0,FrameBounds.width,FrameBounds.height,10);
		if (AlphabetSettings.TOUCH_MAP_TRACE) { _touchTraceEvent = new DelayedEvent(new Invoker(this,"updateTouchMap",false,0),60); }
	}
	/**
	 * The trace shape is created only once and replaces the module on screen. Turning it off
	 * removes the shape, shows the module again and cancels the scheduled redraw.
	 */
	public void setTouchTraceMapActive(boolean boo) {
		if (boo) {
			if (_touchMapTrace == null) { _touchMapTrace = new Shape(); addChild(_touchMapTrace); }
			this.getLetterModule().setVisible(false);
			_touchTraceEvent = new DelayedEvent(new Invoker(this,"updateTouchMap",false,0),60);
		} else {
			removeChild(_touchMapTrace);
			_touchMapTrace = null;
			this.getLetterModule().setVisible(true);
			_touchTraceEvent.cancel();
		}
	}


	/**
	 * Fills progress to the maximum and opens the menu; onDataClear resets progress and opens the
	 * title screen. Both refresh the module manager before switching.
	 */
	public void onDataFill() {
		DataManager.setProgressToMax();
		AlphabetModuleManager.updateFromDataManager();
		selectModuleNoIntro(AlphabetModuleManager.MENU_KEY);
	}
	public void onDataClear() {
		DataManager.resetUserData();
		AlphabetModuleManager.updateFromDataManager();
		selectModuleNoIntro(AlphabetModuleManager.TITLE_KEY);
	}

	/**
	 * Re-activates only the nav set and the current module's set. resetSoundEvents below first
	 * deactivates every set.
	 */
	public void resetSoundEventsForNavAndCurrentModule() {
		SoundCoordinator.deactivateSet(AlphabetModuleManager.getCurrModuleKey());
		SoundCoordinator.deactivateSet("nav");
		SoundCoordinator.activateSet("nav");
		SoundCoordinator.activateSet(AlphabetModuleManager.getCurrModuleKey());
	}
	public void resetSoundEvents() {
		SoundCoordinator.deactivateAllSets();
		SoundCoordinator.activateSet("nav");
		SoundCoordinator.activateSet(AlphabetModuleManager.getCurrModuleKey());
	}


	/**
	 * Returns false during the first fade-in or while either tab is expanding. Otherwise it
	 * returns the module's own idle state. A null _navTabs means nav is disabled and skips the tab
	 * check.
	 */
	public boolean currModuleIsIdle() {
		boolean boo = false;
		if (!_firstModuleFadingIn) {
			if (_navTabs == null || (!_portalTab.isExpanding() && !_menuTab.isExpanding())) {
				AlphabetModule currModule = this.getLetterModule();
				if (currModule != null) {
					boo = currModule.isIdle();
				}
			}
		}
		return boo;
	}

	private ProgCounter _firstModuleFadeInPause;

	/**
	 * The result is false only in two cases: back on the title screen with no info layer open, and
	 * back from a letter module, which goes to the menu. Closing a modal window, leaving the menu
	 * for the title, and closing the title's info layer all return true.
	 */
	public boolean onBackButtonPress() {
		String currKey = AlphabetModuleManager.getCurrModuleKey();
		boolean forceClose = true;
		if (ModalWindowManager.windowIsOpen()) {
			ModalWindowManager.deactivateCurrentWindow();
		} else if (currKey.equals(AlphabetModuleManager.MENU_KEY)) {
			SoundCoordinator.stopAllSounds();
			SoundCoordinator.clearAllPendingSounds();
			selectModuleNoIntro(AlphabetModuleManager.TITLE_KEY);
		} else if (currKey.equals(AlphabetModuleManager.TITLE_KEY)) {
			if ((($_TitleScreen)currModule).infoActive) {
				(($_TitleScreen)currModule).forceCloseInfoLayer();
			} else {
				forceClose = false;
			}
		} else {
			SoundCoordinator.stopAllSounds();
			SoundCoordinator.clearAllPendingSounds();
			selectModuleNoIntro(AlphabetModuleManager.MENU_KEY);
			forceClose = false;
		}
		return forceClose;
	}


	/**
	 * Returns false only on the title screen when its info layer is not active.
	 */
	public boolean handleBackButton() {
		if (ModalWindowManager.windowIsOpen()) {
			return true;
		} else if (AlphabetModuleManager.getCurrModuleKey().equals(AlphabetModuleManager.TITLE_KEY)) {
			return (($_TitleScreen)currModule).infoActive;
		}
		return true;
	}


}
