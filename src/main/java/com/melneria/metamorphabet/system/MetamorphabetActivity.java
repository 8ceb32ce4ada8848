/*
 * Runs the app as one fullscreen OpenGL activity that builds the alphabet scene, sizes it to the
 * screen and drives it one frame at a time. onCreate sets up the GL view and shared systems, then
 * either launches the alphabet at once or, on slower devices, shows a splash image that fades in,
 * triggers the launch and fades out. stepEverything advances a single frame: preloader, pending
 * reset and back requests, touch input, scene step, background sound loading, render, then cleanup
 * of temporary points. Audio is stepped separately on a Timer thread every 8 ms. UI callbacks only
 * set flags, which the next frame consumes.
 */
package com.melneria.metamorphabet.system;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.annotation.CallSuper;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melneria.metamorphabet.R;
import com.melneria.metamorphabet.atlas.AtlasLibrary;
import com.melneria.metamorphabet.custom.AudioUtils;
import com.melneria.metamorphabet.custom.DeviceMotion;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Graphics;
import com.melneria.metamorphabet.custom.LocalSavedData;
import com.melneria.metamorphabet.custom.Point2d;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.StepManager;
import com.melneria.metamorphabet.custom.SystemConfig;
import com.melneria.metamorphabet.mirror.Main.Alphabet;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundCoordinator;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundLibrary;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundSet;
import com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay.LinkManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.AlphabetModuleManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.AlphabetSettings;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.util.counters.ProgCounter;
import com.melneria.metamorphabet.mirror.util.touch.TouchManager;
import com.melneria.metamorphabet.render.ViewController;
import com.melneria.metamorphabet.render.ViewRenderer;
import com.melneria.metamorphabet.soundEngine.AudioStepManager;

import java.util.Timer;
import java.util.TimerTask;

public class MetamorphabetActivity extends AppCompatActivity {

    private int textureScale;

    private ViewController viewController;
    private ViewRenderer view;
    boolean soundRunnableRunning;
    LinearLayout splash;
    private Runnable loadSounds;
    private Alphabet _alphabet;
    private boolean _backButtonPressPending;
    private boolean _alphabetReady;
    ProgCounter fadeInCounter;
    FrameLayout frameLayout;
    private boolean _runningPreloader;
    private boolean _focusState;
    boolean _paused;
    private boolean _resetToMenuAndFillAllLetterFlag;
    private Timer audioThreadTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to run before any content view is set, which is why it comes
        // before everything else here.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Below Android M the system screen-off timeout is set to 300000 ms, that is five
            // minutes.
            Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 300000);
        }

        viewController = new ViewController(this);
		view = new ViewRenderer(this);
        // Catalogs the atlases and hands the activity context to the shared helpers before
        // anything later needs them.
        initSystemObjects();

        //set sound runnable for thread
        loadSounds = new Runnable() {
            @Override
            public void run() {
                // The guard makes a run return at once while an earlier run is still processing
                // module sounds, instead of starting a second pass.
                if (!soundRunnableRunning) {
                    soundRunnableRunning = true;
                    SoundLibrary.stepProcessModuleSounds_java(AlphabetModuleManager.getCurrModuleKey());
                    soundRunnableRunning = false;
                }
            }
        };

		viewController.setRenderer(view);
		viewController.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        // The preferences must be assigned before testForIPadEquivalent, which reads and writes a
        // saved integer through LocalSavedData.
        LocalSavedData.sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

        //****SET PRELOADER PARAMS****
        //*set the value for low end devices*
        int preloadLength = 30;

        testForIPadEquivalent();
        boolean forceLogo = false;
        // Device tiers above 2 skip the splash; forceLogo set to true would force the splash path
        // on every device.
        if (Globals.iPadEquivalent > 2 && !forceLogo) {
            //*DEVICE DOESNT NEED A PRELOADER -- USE PLAIN NON-FRAMELAYOUT ROOTVIEW*
            _runningPreloader = false;
            setContentView(viewController);
            launchAlphabet();
        } else {
            //*DEVICE NEEDS A PRELOADER -- USE FRAMELAYOUT TO ADD SPLASH SETUP*
            _runningPreloader = true;
            // The counter runs up to 30 steps while the splash fades in, then back down while it
            // fades out.
            fadeInCounter = new ProgCounter(preloadLength);
            frameLayout = new FrameLayout(this);
            setContentView(frameLayout);
            LayoutInflater l = LayoutInflater.from(this);
            splash = (LinearLayout) l.inflate(R.layout.splash_2x, null, false);
            // The GL view goes in first so the splash layout is drawn on top of it.
            frameLayout.addView(viewController);
            frameLayout.addView(splash);
            splash.setGravity(Gravity.CENTER);
            ImageView img = (ImageView) splash.getChildAt(0);
            // The logo starts fully transparent; stepPreloader raises its alpha frame by frame.
            img.setImageAlpha(0);
        }

    }

    @Override
    @CallSuper
    protected void onPause () {
        super.onPause();
        // Sounds stop on pause; _paused is cleared only once the activity has both resumed and
        // regained window focus, whichever happens last.
        SoundCoordinator.stopAllSounds();
        _paused = true;
    }

    @Override
    @CallSuper
    protected void onResume () {
        super.onResume();
        if (_focusState && _paused) {
            _paused = false;
        }
    }

    @Override
    protected void onDestroy () {
        if (audioThreadTimer != null) {
            // Cancelling stops the 8 ms audio task from running after the activity is gone.
            audioThreadTimer.cancel();
            audioThreadTimer = null;
        }
        super.onDestroy();
    }

    public boolean isPaused () {
        return _paused;
    }

    @Override
    public void onBackPressed() {
        Globals.trace("BACK!");
        // The back press is swallowed only when the scene exists, the splash is finished and
        // handleBackButton accepts it; the actual handling waits for the next stepEverything so it
        // runs with the rest of the frame.
        if (_alphabetReady && !_runningPreloader && _alphabet.handleBackButton()) {
            _backButtonPressPending = true;
        } else {
            super.onBackPressed();
        }
    }

    private void testForIPadEquivalent () {
        int savedVal = LocalSavedData.getSavedInteger("iOSEquivalent", 0);
        // A saved tier of 5 is reused; anything lower re-runs the timing test on every launch.
        if (savedVal >= 5) {
            Globals.iPadEquivalent = savedVal;
        } else {
            int rslts = measureIOSVersion();
            // A faster loop gives a higher tier: a result of 9 maps to 4, and 20 maps to 1. Taking
            // the max with the saved value keeps the best tier seen so far.
            int newVal = (rslts < 8) ? 5 : (rslts < 10) ? 4 : (rslts < 12) ? 3 : (rslts < 16) ? 2 : 1;
            Globals.iPadEquivalent = Math.max(newVal, savedVal);
            LocalSavedData.setSavedInteger("iOSEquivalent", Globals.iPadEquivalent);
            Globals.trace("test rslts:", rslts, newVal);
        }
        Globals.trace("iPadEquivalent:", Globals.iPadEquivalent);
    }

    private void initSystemObjects () {
		DisplayMetrics metrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            // From API 17 getRealMetrics reports the full display size, including areas taken by
            // system bars.
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        } else {
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }
		Globals.trace("GLES20.GL_MAX_TEXTURE_SIZE", GLES20.GL_MAX_TEXTURE_SIZE);
        // A texture scale of 2 is passed to the renderer whenever the display size is set.
        textureScale = 2;

        //Base atlas set name IS THE KEY, point init method to res constants
        AtlasLibrary.catalogResource(R.drawable.main_0_2x, "main_0");

        // Atlases must be catalogued before initialize and the set chosen, as the existing comment
        // notes.
        AtlasLibrary.initialize();
        AtlasLibrary.setCurrentAtlasSet("main");

        SystemConfig.context = this;
        LinkManager.appContext = this;
        AudioUtils.appContext = this;
        DeviceMotion.context = this;
        // The static contexts are assigned just above, before these init calls run.
        SystemConfig.defineSystemGlobals();
        AudioUtils.initPermaActiveKeys();
        Graphics.preBakeCircleSinAndCos();
        StepManager.init();
        AudioStepManager.init();
        TouchManager.init();

    }

    private void launchAlphabet () {
        // Parsing stores this activity as the context that loadAndParseResource reads resources
        // through.
        CloudAnimParser.parseData(this);
        DisplayMetrics metrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
            getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        } else {
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }


        int width = metrics.heightPixels;
        int height = metrics.widthPixels;
        AtlasLibrary.initialize();
        AtlasLibrary.setCurrentAtlasSet("main");

        // wVal is always the longer side and hVal the shorter, whatever the orientation.
        double wVal = Math.max(width, height);
        double hVal = Math.min(height, width);
        Globals.isDesktop = false;
        float widthDpi = metrics.xdpi;
        float heightDpi = metrics.ydpi;
        // Screen size in inches per axis, from pixels divided by dots per inch.
        double x = width / widthDpi;
        double y = height / heightDpi;
        Globals.isRetina = false;


        //distinguish between:
        //small phone/pod
        //large phone/pod

        if (Math.min(x, y) >= 4.5) {
            Globals.isPhoneOrPod = false;
        } else {
            Globals.isPhoneOrPod = true;
            if (Math.max(x,y) / Math.min(x,y) >= 1.7) {
                Globals.isClassicPhoneSize = false;
            } else {
                Globals.isClassicPhoneSize = true;
            }
        }
        if (Globals.isPhoneOrPod) {
            AlphabetSettings.PORTAL_ICON_SCALE = 1;
            AlphabetSettings.PORTAL_OFFSET_X = 48;
            AlphabetSettings.PORTAL_OFFSET_Y = 46;
            AlphabetSettings.MENU_ICON_SCALE = 0.225;
            AlphabetSettings.INFO_ICON_SCALE = 0.1;
            AlphabetSettings.MENU_ROW_SPACING = 125;
            AlphabetSettings.MENU_COL_SPACING = 105;
            if (Globals.isClassicPhoneSize) {
                AlphabetSettings.DEVICE_INDEX = 2;
                AlphabetSettings.TITLE_ICON_SCALE = 0.2;
                AlphabetSettings.MENU_SCALE = 1;
                AlphabetSettings.TITLE_SCALE = 1;
            } else {
                AlphabetSettings.DEVICE_INDEX = 1;
                AlphabetSettings.TITLE_ICON_SCALE = 0.225;
                AlphabetSettings.MENU_SCALE = 1.05;
                AlphabetSettings.TITLE_SCALE = 1.1;
            }
        }


        double virtualW;
        double virtualH;
        double widthOverflowFactor;
        // The scene uses a virtual height of 768 or 577 units, with width stretched by the aspect
        // ratio. Example at 1080 by 1920 on index 1: virtualW = 577/1080*1920 ≈ 1025.8,
        // DISPLAY_SCALE = 1080/577 ≈ 1.872, widthOverflowFactor = max(1, 1025.8/1024) ≈ 1.002.
        if (AlphabetSettings.DEVICE_INDEX == 0) { //large screen
            virtualH = 768.0;
            virtualW = virtualH / hVal * wVal;
            // wVal/virtualW works out the same as hVal/768, so every branch scales by height.
            AlphabetSettings.DISPLAY_SCALE = wVal / virtualW;
            widthOverflowFactor = Math.max(1, virtualW / 1024);
        } else if (AlphabetSettings.DEVICE_INDEX == 1) { //medium scale phone/pod
            virtualH = 577.0;
            virtualW = virtualH / hVal * wVal;
            AlphabetSettings.DISPLAY_SCALE = hVal / virtualH;
            widthOverflowFactor = Math.max(1, virtualW / 1024);
        } else { //small scale phone/pod
            virtualH = 577.0;
            virtualW = virtualH / hVal * wVal;
            AlphabetSettings.DISPLAY_SCALE = hVal / virtualH;
            widthOverflowFactor = Math.max(1, virtualW / 866);
        }
        // Multiplied in place by how far the virtual width exceeds 1024 units, and left unchanged
        // when it is 1024 or less.
        AlphabetSettings.PAPER_TAB_MAX_EXPLODE *= Math.max(1, virtualW / 1024);


        view.setDisplaySizeAndScale(width, height, AlphabetSettings.DISPLAY_SCALE, textureScale);
        _alphabet = new Alphabet(virtualW, virtualH, widthOverflowFactor);
        _alphabet.setAsRoot();
        _alphabet.prepData();
        // Each always-active sound set is activated and fully loaded right away, stepping until it
        // reports no more work, so these sounds exist before the scene begins.
        for (String key : AudioUtils.getPermaActiveKeys()) {
            SoundCoordinator.activateSet(key);
            SoundSet set = SoundLibrary.getSoundSet(key);
            boolean rslt = true;
            while (rslt) {
                rslt = set.stepProcessModuleSounds_java();
            }
        }
        _alphabet.begin();
        view.setStage(_alphabet);


        //***LAUNCH AUDIO THREAD***
        audioThreadTimer = new Timer();
        // Audio runs at a fixed rate every 8 ms on the Timer's own thread, separate from the frame
        // loop, starting with no delay.
        audioThreadTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                AudioStepManager.step();
            }
        }, 0, 8);


        // Set last, so the back-button check and the preloader only treat the scene as ready once
        // everything above is built.
        _alphabetReady = true;
    }

    void loadSoundAsync () {
        // New background sound loading starts only when no sounds are still reported as loading.
        if (AudioUtils.totalSoundsLoading <= 0) {
            AsyncTask.execute(loadSounds);
        }
    }

    private int measureIOSVersion () {
        // Times a fixed 2,000,000-step loop; the raw timer difference is what
        // testForIPadEquivalent turns into a tier.
        int time = Globals.getTimer();
        int t = 0;
        for (int n = 0; n < 2000000; n++) {
            t++;
        }
        return Globals.getTimer() - time;
    }

    public void onSurfaceChanged (int width, int height) {
        Globals.trace("onSurfaceChanged", width, height, AlphabetSettings.DISPLAY_SCALE, textureScale);
        view.setDisplaySizeAndScale(width, height, AlphabetSettings.DISPLAY_SCALE, textureScale);
    }

    public void stepEverything () {
        // While the splash is running, the frame does nothing but preloader work; it carries on in
        // the same call once stepPreloader clears the flag.
        if (_runningPreloader) {
            stepPreloader();
            if (_runningPreloader) return;
        }
        if (_resetToMenuAndFillAllLetterFlag) {
            _resetToMenuAndFillAllLetterFlag = false;
            // The flag is cleared even when the menu is already showing, so a request made on the
            // menu changes nothing.
            if (!AlphabetModuleManager.getCurrModuleKey().equals(AlphabetModuleManager.MENU_KEY)) {
                DataManager.setProgressToMax();
                AlphabetModuleManager.updateFromDataManager();
                _alphabet.selectModuleNoIntro(AlphabetModuleManager.MENU_KEY);
            }
        }
        if (_backButtonPressPending) {
            _backButtonPressPending = false;
            _alphabet.onBackButtonPress();
        }
        // New coordinates and pending touches are processed before the step managers and the
        // scene, so this frame's logic sees this frame's input.
        viewController.processNewCoords();
        TouchManager.processPendingTouches();
        TouchManager.step();
        StepManager.step();
        _alphabet.step();

        //***audio steps are NOT here
        loadSoundAsync();

        viewController.updateTouchVectorLogs();
        view.updateRender();

        // Temporary points are released only after rendering, once nothing in this frame still
        // uses them.
        clearTempStacks();
    }

    private void stepPreloader () {
        if (!_alphabetReady) {
            // The alphabet launches on the first frame after the counter completes, on the same
            // thread that called stepEverything; after that the counter steps downward.
            if (fadeInCounter.getIsComplete()) {
                launchAlphabet();
            }
            fadeInCounter.step(1);
        } else if (_alphabetReady) {
            if (fadeInCounter.getCount() == 0) {
                // The preloader ends on the frame the counter reaches zero, which also hides the
                // splash below.
                _runningPreloader = false;
            }
            fadeInCounter.step(-1);
        }
        // View changes are posted with runOnUiThread because Android views may only be changed on
        // the UI thread. The alpha is 255 times the counter's progress, so it rises while counting
        // up and falls while counting down.
        runOnUiThread(new Runnable() {
            public void run () {
                ImageView img = (ImageView) splash.getChildAt(0);
                img.setImageAlpha((int)(255 * fadeInCounter.getProg()));
            }
        });
        if (!_runningPreloader) {
            runOnUiThread (new Runnable() {
                public void run () {
                    splash.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    public void clearTempStacks () {
        Point2d.clearTempStack();
        Point3d.clearTempStack();
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The fullscreen flags are reapplied each time focus returns, since the system can clear
        // them while the window is in the background.
        if (hasFocus) setVisibility();
        _focusState = hasFocus;
        if (_focusState && _paused) {
            _paused = false;
        }
    }

    private void setVisibility () {
        boolean hardwareButton = ViewConfiguration.get(this).hasPermanentMenuKey();
        // Devices with a hardware menu key keep their navigation bar and only hide the status bar.
        if (hardwareButton) {
            //hide status bar only
            viewController.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            //hide nav and status bar
            viewController.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }

    }

    public void resetToMenu () {
        // Only sets a flag; the next stepEverything does the reset, and only when the current
        // module is not the menu.
        _resetToMenuAndFillAllLetterFlag = true;
    }

}
