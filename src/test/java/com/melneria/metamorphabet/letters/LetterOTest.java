/*
 * Plays letter O from orange to ostrich. Because the orange rolls after each toss, the orange
 * helper finds it anew by scanning the screen with the handler's own hit test. For the orbit, the
 * test sweeps small drags over a grid until the orbiterReleased flag is raised. The final asserts
 * cover the phases, labels, sounds and saved next letter.
 */
package com.melneria.metamorphabet.letters;

import com.melneria.metamorphabet.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LetterOTest {

    /**
     * Set at the start of the test; orange reads the module through it.
     */
    private Host host;

    /** Where the orange shows now, by its own hit test (it rolls after each toss). */
    private int[] orange() throws Exception {
        Object handler = Host.field(host.module(), "_orangeHandler");
        // hitTestOrange is looked up on the superclass of the handler's runtime class and made
        // accessible, then called with a point and true.
        Method hit = handler.getClass().getSuperclass().getDeclaredMethod("hitTestOrange", double.class, double.class, boolean.class);
        hit.setAccessible(true);
        int sx = 0, sy = 0, n = 0;
        // Samples every 10 px across the screen in both axes, adding up the coordinates of each
        // sample that hits.
        for (int y = 0; y < Host.HEIGHT; y += 10) {
            for (int x = 0; x < Host.WIDTH; x += 10) {
                if ((Boolean) hit.invoke(handler, (double) x, (double) y, true)) { sx += x; sy += y; n++; }
            }
        }
        // Integer means of the hit samples, e.g. hits at (400, 300) and (410, 300) give (405,
        // 300). If no sample hits, n is 0 and the division throws ArithmeticException.
        return new int[] {sx / n, sy / n};
    }

    @Test
    public void touchesTakeOFromOrangeToOstrichAndOpenThePortal() throws Exception {
        host = new Host("O");
        host.frames(60);
        host.press(397, 384, 3, 2);     // pops the letter
        host.frames(40);
        host.press(397, 384, 3, 2);     // letter -> introOrange
        host.framesUntil("orange", 100);
        host.frames(60);                // the orange label shows after 60 steps
        for (int i = 0; i < 3; i++) {
            int[] o = orange();
            // Each toss is a small drag of 10 px left and 20 px up, started from where the orange
            // is found at that moment.
            host.drag(o[0], o[1], -10, -20, 3, 1, 2);   // three tosses -> outroOrange, introOrbit
            host.frames(60);
        }
        assertTrue(host.labelShown("orange"));
        host.framesUntil("orbit", 300);
        // Sweeps a 40 px grid over the middle of the screen, making a small drag at each point.
        // Both loops stop as soon as orbiterReleased is raised, so only the drags before it take
        // effect.
        for (int y = 140; y < 700 && !host.flagRaised("orbiterReleased"); y += 40) {
            for (int x = 300; x < 750 && !host.flagRaised("orbiterReleased"); x += 40) {
                host.drag(x, y, -10, -20, 3, 1, 2);     // find and toss a body
                host.frames(2);
            }
        }
        host.framesUntil("ostrich", 2500);  // planets appear, then the system falls apart
        assertTrue(host.labelShown("orbit"));
        host.framesUntil(host::portalShows, 1200);

        assertEquals(Arrays.asList("letter", "introOrange", "orange", "outroOrange", "introOrbit", "orbit", "ostrich"), host.phasesSeen);
        assertTrue(host.labelShown("ostrich"));
        assertTrue(host.portalShows());
        for (String e : new String[] {"orange.emerge", "orange.bounce", "orbit.intro", "orbit.collapse", "voice.orange", "voice.orbit"}) assertTrue(e, Host.played(e));
        assertEquals("P", Host.savedString("maxLetterKey"));
    }
}
