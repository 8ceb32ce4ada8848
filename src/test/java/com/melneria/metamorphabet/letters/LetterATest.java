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
public class LetterATest {

    private final List<String> seen = new ArrayList<>();
    private Host host;

    private void step(int n) {
        for (int i = 0; i < n; i++) {
            host.frame();
            String p = host.phase();
            if (p != null && (seen.isEmpty() || !Objects.equals(seen.get(seen.size() - 1), p))) seen.add(p);
        }
    }

    private void tap(int n) {
        tap(n, 420);
    }

    private void tap(int n, int y) {
        for (int i = 0; i < n; i++) {
            host.down(0, 512, y);
            step(3);
            host.up(0);
            step(5);
        }
    }

    private boolean labelShown(String word) {
        return ((LabelManager) Host.field(host.module(), "_labelManager")).labelShown(word);
    }

    private boolean portalShows() {
        return ((DisplayObject) Host.field(host.alphabet(), "_portalTab")).getVisible();
    }

    @Test
    public void touchesTakeAFromLetterToAmbleAndOpenThePortal() {
        // A saved device rating of 5 skips the launch-time speed test, so no splash delays the start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("iOSEquivalent", 5).commit();
        host = new Host("A");
        step(10);
        tap(1);             // pops the letter
        step(40);
        tap(1);             // letter -> antlerGrow
        step(130);
        tap(3, 270);        // three taps on the antlers above the letter -> archBlend
        step(120);          // arch, and its label after 45 frames
        assertTrue(labelShown("antlers") && labelShown("arch"));
        tap(2);             // two shrugs -> ambleBlend
        for (int i = 0; i < 1100 && !portalShows(); i++) step(1);

        assertEquals(Arrays.asList("letter", "antlerGrow", "antlers", "archBlend", "arch", "ambleBlend", "amble"), seen);
        assertTrue(labelShown("amble"));
        assertTrue(portalShows());
        assertEquals("B", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("maxLetterKey", null));
    }
}
