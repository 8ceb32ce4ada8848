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
public class LetterYTest {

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

    private void stepWhile(String phase, int max) {
        for (int i = 0; i < max && phase.equals(host.phase()); i++) step(1);
    }

    @Test
    public void touchesTakeYFromMouthsToYesterdayToYoyoAndOpenThePortal() {
        host = new Host("Y");
        step(10);
        tap(512, 384);      // pops the letter, which goes on to the mouths by itself
        step(60);
        tap(560, 310);      // the upper-right arm yawns
        step(60);
        tap(450, 300);      // the upper-left arm yodels
        step(60);
        assertTrue(labelShown("yawn") && labelShown("yodel"));
        stepWhile("mouths", 700);   // both labels fade, then on to the mirror
        step(100);
        tap(668, 290);      // the letter in the mirror turns young
        for (int i = 0; i < 200 && !labelShown("yesterday"); i++) step(1);
        step(125);
        tap(668, 290);      // a second tap zooms into the mirror
        stepWhile("yesterday", 100);
        for (int i = 0; i < 600 && !portalShows(); i++) step(1);

        assertEquals(Arrays.asList("letter", "mouths", "yesterday", "yoyo"), seen);
        assertTrue(labelShown("yesterday") && labelShown("yo-yo"));
        assertTrue(portalShows());
        assertEquals("Z", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("maxLetterKey", null));
    }
}
