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
public class LetterBTest {

    private final List<String> seen = new ArrayList<>();
    private Host host;

    private void step(int n) {
        for (int i = 0; i < n; i++) {
            host.frame();
            String p = host.phase();
            if (p != null && (seen.isEmpty() || !Objects.equals(seen.get(seen.size() - 1), p))) seen.add(p);
        }
    }

    private void tap(int x, int y) {
        host.down(0, x, y);
        step(3);
        host.up(0);
        step(5);
    }

    private boolean labelShown(String word) {
        return ((LabelManager) Host.field(host.module(), "_labelManager")).labelShown(word);
    }

    private boolean portalShows() {
        return ((DisplayObject) Host.field(host.alphabet(), "_portalTab")).getVisible();
    }

    @Test
    public void touchesTakeBFromBeardToAButterflyThatFliesOffAndOpenThePortal() {
        // A saved device rating of 5 skips the launch-time speed test, so no splash delays the start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("iOSEquivalent", 5).commit();
        host = new Host("B");
        step(10);
        tap(504, 384);      // pops the letter
        step(60);
        tap(504, 384);      // lower bowl: the beard grows -> beardGrow -> beard
        step(60);
        tap(504, 250);      // upper bowl -> beakGrow -> beakAndBug
        step(60);
        tap(504, 250);      // opens the beak: bugs stream out
        for (int i = 0; i < 400 && !labelShown("bugs"); i++) step(1);
        assertTrue(labelShown("beard") && labelShown("beak") && labelShown("bugs"));
        step(20);
        tap(800, 200);      // in the bug stream: the nearest butterfly -> bugToButterfly
        for (int i = 0; i < 1000 && !portalShows(); i++) step(1);
        assertTrue(portalShows());
        assertEquals("C", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("maxLetterKey", null));
        step(60);           // butterflyToBugs runs out and loops back

        assertEquals(Arrays.asList("letter", "beardGrow", "beard", "beakGrow", "beakAndBug", "bugToButterfly",
                "butterfly", "butterflyToBugs", "beakAndBug"), seen);
        assertTrue(labelShown("butterfly"));
    }
}
