package com.melneria.metamorphabet.letters;

import android.preference.PreferenceManager;

import com.melneria.metamorphabet.Host;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.mirror.Letters.J.juggle.JugglePhase;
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
public class LetterJTest {

    private Host h;
    private final List<String> seen = new ArrayList<>();

    @Test
    public void touchesTakeJThroughJiggleJuggleAndJellyfishToThePortal() {
        h = new Host("J");
        start();
        h.tap(572, 384);                  // pops the flat letter
        run(40);
        press(572, 384, 0, 0);           // presses the letter: letter -> jiggleIntro -> jiggle
        for (int i = 0; i < 3; i++) press(587, 330, 0, 0);
        run(100);
        for (int i = 0; i < 3; i++) {     // three snaps: pull the arm far off and let go
            press(587, 330, -500, 0);
            run(60);
        }
        runUntil("juggle", 700);
        LabelManager labels = (LabelManager) Host.field(h.module(), "_labelManager");
        JugglePhase juggle = (JugglePhase) Host.field(h.module(), "jugglePhase");
        for (int i = 0; i < 900 && !(labels.labelShown("juggle") && juggle.allBallsCaughtOnce()); i++) run(1);
        tapOn((DisplayObject) juggle.getRender().getArm(0));
        runUntil("jellyfish", 600);
        CustomArray<?> jellies = (CustomArray<?>) Host.field(Host.field(h.module(), "jellyfishPhase"), "jellyFish");
        for (int i = 0; i < jellies.getLength(); i++) tapOn((DisplayObject) Host.field(jellies.get(i), "render"));
        run(610);

        assertEquals(Arrays.asList("letter", "jiggleIntro", "jiggle", "jiggleOutro", "jiggleTwo", "oneBall",
                "leftArmIntro", "juggle", "juggleWithdrawal", "jellyfishIntro", "jellyfish"), seen);
        assertTrue(labels.labelShown("jiggle") && labels.labelShown("juggle") && labels.labelShown("jellyfish"));
        assertEquals("K", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("maxLetterKey", null));
        assertTrue(((DisplayObject) Host.field(h.alphabet(), "_portalTab")).getVisible());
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
        for (int i = 0; i < 300 && (h.alphabet() == null || !"J".equals(h.moduleKey())); i++) run(1);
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
