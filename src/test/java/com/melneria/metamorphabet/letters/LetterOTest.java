package com.melneria.metamorphabet.letters;

import android.preference.PreferenceManager;

import com.melneria.metamorphabet.Host;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.AlphabetModule;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.LabelManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LetterOTest {

    private final List<String> seen = new ArrayList<>();
    private Host host;

    private void step(int n) {
        for (int i = 0; i < n; i++) {
            host.frame();
            String p = host.phase();
            if (p != null && (seen.isEmpty() || !Objects.equals(seen.get(seen.size() - 1), p))) seen.add(p);
        }
    }

    private void stepUntil(String phase, int max) {
        for (int i = 0; i < max && !phase.equals(host.phase()); i++) step(1);
    }

    private void press(int x, int y, int frames) {
        host.down(0, x, y);
        step(frames);
        host.up(0);
        step(2);
    }

    private boolean labelShown(String word) {
        return ((LabelManager) Host.field(host.module(), "_labelManager")).labelShown(word);
    }

    private boolean portalShows() {
        return ((DisplayObject) Host.field(host.alphabet(), "_portalTab")).getVisible();
    }

    private void drag(int x, int y, int after) {
        host.down(0, x, y);
        step(3);
        host.move(0, x - 10, y - 20);
        step(3);
        host.up(0);
        step(after);
    }

    /** Where the orange shows now, by its own hit test (it rolls after each toss). */
    private int[] orange() throws Exception {
        Object handler = Host.field(host.module(), "_orangeHandler");
        Method hit = handler.getClass().getSuperclass().getDeclaredMethod("hitTestOrange", double.class, double.class, boolean.class);
        hit.setAccessible(true);
        int sx = 0, sy = 0, n = 0;
        for (int y = 0; y < Host.HEIGHT; y += 10) {
            for (int x = 0; x < Host.WIDTH; x += 10) {
                if ((Boolean) hit.invoke(handler, (double) x, (double) y, true)) { sx += x; sy += y; n++; }
            }
        }
        return new int[] {sx / n, sy / n};
    }

    private boolean orbiterReleased() throws Exception {
        Method check = AlphabetModule.class.getDeclaredMethod("checkFlag", String.class);
        check.setAccessible(true);
        return (Boolean) check.invoke(host.module(), "orbiterReleased");
    }

    @Test
    public void touchesTakeOFromOrangeToOstrichAndOpenThePortal() throws Exception {
        // A saved device rating of 5 skips the launch-time speed test, so no splash delays the start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("iOSEquivalent", 5).commit();
        host = new Host("O");
        step(60);
        press(397, 384, 3);     // pops the letter
        step(40);
        press(397, 384, 3);     // letter -> introOrange
        stepUntil("orange", 100);
        step(60);               // the orange label shows after 60 steps
        for (int i = 0; i < 3; i++) {
            int[] o = orange();
            drag(o[0], o[1], 60);   // three tosses -> outroOrange, introOrbit
        }
        assertTrue(labelShown("orange"));
        stepUntil("orbit", 300);
        for (int y = 140; y < 700 && !orbiterReleased(); y += 40) {
            for (int x = 300; x < 750 && !orbiterReleased(); x += 40) drag(x, y, 2);   // find and toss a body
        }
        stepUntil("ostrich", 2500);  // planets appear, then the system falls apart
        assertTrue(labelShown("orbit"));
        for (int i = 0; i < 1200 && !portalShows(); i++) step(1);

        assertEquals(Arrays.asList("letter", "introOrange", "orange", "outroOrange", "introOrbit", "orbit", "ostrich"), seen);
        assertTrue(labelShown("ostrich"));
        assertTrue(portalShows());
        assertEquals("P", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("maxLetterKey", null));
    }
}
