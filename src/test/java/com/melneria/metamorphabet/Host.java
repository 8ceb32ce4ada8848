package com.melneria.metamorphabet;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.MotionEvent;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Rectangle;
import com.melneria.metamorphabet.custom.Sound;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundLibrary;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundModel;
import com.melneria.metamorphabet.mirror.SoundEngine.groups.SoundGroup;
import com.melneria.metamorphabet.mirror.Main.Alphabet;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.AlphabetModule;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.AlphabetModuleManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.LabelManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.module.LetterModule;
import com.melneria.metamorphabet.mirror.shared.alphabet.module.phase.PhaseSequence;
import com.melneria.metamorphabet.mirror.shared.alphabet.nav.tabs.NavTab;
import com.melneria.metamorphabet.render.ViewController;
import com.melneria.metamorphabet.render.ViewRenderer;
import com.melneria.metamorphabet.system.MetamorphabetActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Part of the start, not of the app: runs MetamorphabetActivity on Robolectric and does the
 * device's part and no more. It calls the renderer's surface callbacks, then onDrawFrame once per
 * frame (which steps the game), and turns touches in screen pixels into MotionEvents for
 * ViewController.onTouchEvent. Robolectric never starts a GL surface; its GL calls draw nothing.
 */
public class Host {

    public static final int WIDTH = 1024;
    public static final int HEIGHT = 768;

    public final ActivityController<MetamorphabetActivity> controller;
    public final MetamorphabetActivity activity;
    public final ViewController viewController;
    public final ViewRenderer renderer;
    public int frame;
    /** The phases the letter shown went through, in order: each once for every run of frames it lasted. */
    public final List<String> phasesSeen = new ArrayList<>();

    private final Map<Integer, float[]> pointers = new LinkedHashMap<>();
    private long downTime;

    public Host() {
        this(null);
    }

    /** Launches with the progress saved as if the app had last been left on the letter given. */
    public Host(String savedLetterKey) {
        this(savedLetterKey, savedLetterKey);
    }

    /** Launches with the progress saved up to maxLetterKey, as if the app had last been left on currModuleKey. */
    public Host(String maxLetterKey, String currModuleKey) {
        // The host is a fast device: a saved speed rating of 5 is kept without timing a busy loop,
        // which a loaded machine could rate as slow enough for the splash.
        SharedPreferences.Editor prefs = prefs().edit();
        prefs.putInt("iOSEquivalent", 5);
        if (maxLetterKey != null) prefs.putString("maxLetterKey", maxLetterKey);
        if (currModuleKey != null) prefs.putString("currModuleKey", currModuleKey);
        prefs.commit();
        // A device decodes any media it is handed; Robolectric wants to be told what it holds.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        controller = Robolectric.buildActivity(MetamorphabetActivity.class).setup();
        activity = controller.get();
        viewController = (ViewController) field(activity, "viewController");
        renderer = (ViewRenderer) field(activity, "view");
        renderer.onSurfaceCreated(null, null);
        // The display's pixel size: 1024x768 on the tablet qualifiers, 1920x1080 on a phone's.
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        renderer.onSurfaceChanged(null, screen.widthPixels, screen.heightPixels);
    }

    /** One display frame. */
    public void frame() {
        renderer.onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idle();
        frame++;
        String phase = phase();
        if (phase != null && (phasesSeen.isEmpty() || !phasesSeen.get(phasesSeen.size() - 1).equals(phase))) {
            phasesSeen.add(phase);
        }
    }

    public void frames(int n) {
        for (int i = 0; i < n; i++) frame();
    }

    /** Steps frames until done holds, or max frames have passed. */
    public void framesUntil(BooleanSupplier done, int max) {
        for (int i = 0; i < max && !done.getAsBoolean(); i++) frame();
    }

    /** Steps frames until the letter shows the phase, or max frames have passed. */
    public void framesUntil(String phase, int max) {
        framesUntil(() -> phase.equals(phase()), max);
    }

    public void down(int pointer, float x, float y) {
        if (pointers.isEmpty()) downTime = frame;
        pointers.put(pointer, new float[] {x, y});
        int index = indexOf(pointer);
        send(pointers.size() == 1 ? MotionEvent.ACTION_DOWN
                : MotionEvent.ACTION_POINTER_DOWN | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
    }

    public void move(int pointer, float x, float y) {
        pointers.put(pointer, new float[] {x, y});
        send(MotionEvent.ACTION_MOVE);
    }

    public void up(int pointer) {
        int index = indexOf(pointer);
        send(pointers.size() == 1 ? MotionEvent.ACTION_UP
                : MotionEvent.ACTION_POINTER_UP | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
        pointers.remove(pointer);
    }

    /** A press and release at one place, with a few frames between. */
    public void tap(float x, float y) {
        press(x, y, 3, 2);
    }

    /** Presses at x, y for framesHeld frames, lets go and steps framesAfter frames. */
    public void press(float x, float y, int framesHeld, int framesAfter) {
        down(0, x, y);
        frames(framesHeld);
        up(0);
        frames(framesAfter);
    }

    /** Presses at x, y, moves by dx, dy in even steps, one a frame, over moveFrames frames, and lets go. */
    public void drag(float x, float y, float dx, float dy, int moveFrames) {
        drag(x, y, dx, dy, 0, moveFrames, 0);
    }

    /** A drag that holds still for framesBefore frames before it moves and framesHeld frames before it lets go. */
    public void drag(float x, float y, float dx, float dy, int framesBefore, int moveFrames, int framesHeld) {
        down(0, x, y);
        frames(framesBefore);
        moveBy(dx, dy, moveFrames);
        frames(framesHeld);
        up(0);
    }

    /** Moves the pressed pointer 0 by dx, dy in even steps, one a frame, over the frames given. */
    public void moveBy(float dx, float dy, int frames) {
        float x = pointers.get(0)[0], y = pointers.get(0)[1];
        for (int i = 1; i <= frames; i++) {
            move(0, x + dx * i / frames, y + dy * i / frames);
            frame();
        }
    }

    /** Presses where a moving target is drawn now, found on a 6-pixel grid below the top 120 pixels; nothing when it is not on screen. */
    public void pressWhereDrawn(DisplayObject target, int framesHeld, int framesAfter) {
        for (int y = 120; y < HEIGHT; y += 6) {
            for (int x = 0; x < WIDTH; x += 6) {
                if (target.hitTestPoint(x, y, true)) {
                    press(x, y, framesHeld, framesAfter);
                    return;
                }
            }
        }
    }

    /** A tap on the middle of what a display object shows on screen. */
    public void tapOn(DisplayObject target) {
        Bounds b = FrameBounds.getDisplayObjectBounds(target);
        tap((float) ((b.xMin + b.xMax) / 2), (float) ((b.yMin + b.yMax) / 2));
    }

    /** The middle of a display object's global bounds, {x, y}. */
    public static float[] centre(DisplayObject shown) {
        Rectangle r = shown.getGlobalBounds();
        return new float[] {(float) (r.x + r.width / 2), (float) (r.y + r.height / 2)};
    }

    public String moduleKey() {
        return AlphabetModuleManager.getCurrModuleKey();
    }

    public Alphabet alphabet() {
        return (Alphabet) field(activity, "_alphabet");
    }

    public Object module() {
        return field(alphabet(), "currModule");
    }

    /** The current phase of the letter shown, or null when no letter is shown. */
    public String phase() {
        Object module = module();
        if (!(module instanceof LetterModule)) return null;
        PhaseSequence phases = (PhaseSequence) field(module, "phaseHandler");
        return phases == null || !phases.hasBegun() ? null : phases.currPhaseName();
    }

    /** Whether the module shown has shown the label of the word. */
    public boolean labelShown(String word) {
        return ((LabelManager) field(module(), "_labelManager")).labelShown(word);
    }

    /** Whether the module shown has raised the flag of that name. */
    public boolean flagRaised(String name) {
        try {
            Method checkFlag = AlphabetModule.class.getDeclaredMethod("checkFlag", String.class);
            checkFlag.setAccessible(true);
            return (Boolean) checkFlag.invoke(module(), name);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The corner tab that opens the next letter. */
    public NavTab portal() {
        return (NavTab) field(alphabet(), "_portalTab");
    }

    public boolean portalShows() {
        return portal().getVisible();
    }

    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The string saved under the key in the default SharedPreferences, or null. */
    public static String savedString(String key) {
        return prefs().getString(key, null);
    }

    /** Whether a SoundPool played a sample of a model linked to the event in an active set. */
    public static boolean played(String event) {
        return plays(event) > 0;
    }

    /** How many times a SoundPool played a sample of a model linked to the event in an active set. */
    @SuppressWarnings("unchecked")
    public static int plays(String event) {
        int n = 0;
        CustomArray<SoundGroup> groups = SoundLibrary.getGroupsForEventFromActiveSets(event);
        for (int i = 0; i < groups.getLength(); i++) {
            CustomArray<SoundModel> models = groups.get(i).getModels();
            for (int j = 0; j < models.getLength(); j++) {
                Sound sound = models.get(j).getRawSource();
                if (sound == null || Host.field(sound, "_sp") == null) continue;
                for (ShadowSoundPool.Playback p : (List<ShadowSoundPool.Playback>) Host.field(Shadow.extract(sound.getPool()), "playedSounds")) {
                    if (p.soundId == sound.getSoundId()) n++;
                }
            }
        }
        return n;
    }

    private int indexOf(int pointer) {
        return new ArrayList<>(pointers.keySet()).indexOf(pointer);
    }

    private void send(int action) {
        int n = pointers.size();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        int i = 0;
        for (Map.Entry<Integer, float[]> p : pointers.entrySet()) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = p.getKey();
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = p.getValue()[0];
            coords[i].y = p.getValue()[1];
            coords[i].pressure = 1;
            coords[i].size = 1;
            i++;
        }
        MotionEvent e = MotionEvent.obtain(downTime * 16, frame * 16L, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        viewController.onTouchEvent(e);
        e.recycle();
    }

    public static Object field(Object target, String name) {
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(target);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("no field " + name + " in " + target.getClass());
    }

    public static Object staticField(Class<?> owner, String name) {
        try {
            Field f = owner.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Script lines: "frame down|move x y [pointer]" or "frame up [pointer]"; '#' starts a comment. */
    public static List<String[]> parseScript(List<String> lines) {
        List<String[]> steps = new ArrayList<>();
        for (String line : lines) {
            String s = line.replaceAll("#.*", "").trim();
            if (!s.isEmpty()) steps.add(s.split("\\s+"));
        }
        return steps;
    }
}
