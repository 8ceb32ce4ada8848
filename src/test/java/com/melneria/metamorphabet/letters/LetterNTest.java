package com.melneria.metamorphabet.letters;

import android.preference.PreferenceManager;

import com.melneria.metamorphabet.Host;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.LabelManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LetterNTest {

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

    private void drag(int x, int y) {
        host.down(0, x, y);
        step(3);
        host.move(0, x - 20, y - 20);
        step(3);
        host.up(0);
        step(30);
    }

    @Test
    public void touchesTakeNFromNeighborsToNeckAndOpenThePortal() {
        // A saved device rating of 5 skips the launch-time speed test, so no splash delays the start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("iOSEquivalent", 5).commit();
        host = new Host("N");
        step(60);
        press(512, 384, 3);     // pops the letter
        step(60);
        int[][] heads = {{608, 232}, {414, 233}, {417, 390}, {609, 386}};
        for (int[] h : heads) {
            press(h[0], h[1], 3);   // a tap near each window's head brings its neighbor out
            step(30);
        }
        step(300);              // label, then the 180-step timeout before releases count
        assertTrue(labelShown("neighbors"));
        drag(417, 397);         // two drags of a neighbor -> noseEmerge
        drag(417, 397);
        stepUntil("nose", 300);
        press(600, 515, 60);    // inflate the nose, then let it go -> neckGrow
        stepUntil("neck", 200);
        assertTrue(labelShown("nose"));
        press(385, 275, 3);     // tap the bow tie: the neck nods
        for (int i = 0; i < 600 && !portalShows(); i++) step(1);

        assertEquals(Arrays.asList("neighbors", "noseEmerge", "nose", "neckGrow", "neck"), seen);
        assertTrue(labelShown("neck") && labelShown("nod"));
        assertTrue(portalShows());
        assertEquals("O", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("maxLetterKey", null));
    }
}
