package com.melneria.metamorphabet.letters;

import android.preference.PreferenceManager;

import com.melneria.metamorphabet.Host;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.mirror.Letters.K.knight.Knight;
import com.melneria.metamorphabet.mirror.Letters.K.knight.plume.KnightFeather;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.LabelManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LetterKTest {

    private Host h;
    private final List<String> seen = new ArrayList<>();

    @Test
    public void touchesTakeKThroughKettleKnightAndKaleidoscopeToThePortal() {
        h = new Host("K");
        start();
        h.tap(427, 384);                  // pops the flat letter
        run(40);
        press(427, 384, 0, 0);           // press and release: letter -> kettleBlend
        runUntil("kettle", 300);
        press(530, 400, 0, 0);           // body
        press(700, 330, 0, 0);           // spout
        press(530, 264, 0, -100);        // lifts the lid
        press(530, 420, 0, 0);           // body again
        runUntil("knight", 600);
        Knight knight = (Knight) Host.field(Host.field(h.module(), "knightHandler"), "_knight");
        CustomArray<?> feathers = (CustomArray<?>) Host.field(Host.field(knight, "plume"), "feathers");
        for (int round = 0; round < 4 && !knight.allPetalsRetracted(); round++) {
            for (int i = 0; i < feathers.getLength(); i++) {  // a feather may lie under another: tap it again later
                if (!((KnightFeather) feathers.get(i)).isRetracted()) tapOn((DisplayObject) feathers.get(i));
            }
            run(20);
        }
        runUntil("kaleidoscope", 600);
        press(512, 384, 150, 150);       // spins the disc
        DisplayObject portal = (DisplayObject) Host.field(h.alphabet(), "_portalTab");
        for (int i = 0; i < 1500 && !portal.getVisible(); i++) run(1);

        assertEquals(Arrays.asList("letter", "kettleBlend", "kettleFadeSwap", "kettleIntro", "kettle", "kettleOutro",
                "kettleKnightBlend", "knightIntro", "knight", "knightOutro", "kaleidoscopeIntro", "kaleidoscope"), seen);
        LabelManager labels = (LabelManager) Host.field(h.module(), "_labelManager");
        assertTrue(labels.labelShown("kettle") && labels.labelShown("knight") && labels.labelShown("kaleidoscope"));
        assertEquals("L", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("maxLetterKey", null));
        assertTrue(portal.getVisible());
    }

    /** Presses at x, y, drags by dx, dy over 10 frames, holds, then lets go. */
    private void press(float x, float y, float dx, float dy) {
        h.down(0, x, y);
        run(1);
        for (int k = 1; k <= 10 && (dx != 0 || dy != 0); k++) {
            h.move(0, x + dx * k / 10, y + dy * k / 10);
            run(1);
        }
        run(10);
        h.up(0);
        run(5);
    }

    /** Taps a moving target where it is drawn now; false when it is not on screen. */
    private boolean tapOn(DisplayObject target) {
        for (int y = 120; y < Host.HEIGHT; y += 6) {
            for (int x = 0; x < Host.WIDTH; x += 6) {
                if (target.hitTestPoint(x, y, true)) {
                    press(x, y, 0, 0);
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs until the letter is shown (after the preloader, if the host rated itself slow). */
    private void start() {
        for (int i = 0; i < 300 && (h.alphabet() == null || !"K".equals(h.moduleKey())); i++) run(1);
        run(60);
    }

    private void runUntil(String phase, int max) {
        for (int i = 0; i < max && !phase.equals(h.phase()); i++) run(1);
    }

    private void run(int frames) {
        for (int i = 0; i < frames; i++) {
            h.frame();
            String p = h.alphabet() == null ? null : h.phase();
            if (p != null && (seen.isEmpty() || !seen.get(seen.size() - 1).equals(p))) seen.add(p);
        }
    }
}
