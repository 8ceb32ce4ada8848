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
public class LetterMTest {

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

    @Test
    public void touchesTakeMFromMarchToMouthAndOpenThePortal() {
        // A saved device rating of 5 skips the launch-time speed test, so no splash delays the start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("iOSEquivalent", 5).commit();
        host = new Host("M");
        step(60);
        press(512, 384, 3);     // pops the letter; "letter" moves on by itself
        step(40);
        press(560, 200, 100);   // hold the marcher until its leg is up, then let it walk
        stepUntil("letter2", 700);
        assertTrue(labelShown("march"));
        press(400, 300, 3);     // press the letter -> fattenForMonster, marchToMonster
        stepUntil("monster", 100);
        press(510, 540, 80);    // hold the mouth open
        press(510, 540, 3);     // tap it while open -> monsterToMouth
        assertTrue(labelShown("monster"));
        for (int i = 0; i < 700 && !portalShows(); i++) step(1);

        assertEquals(Arrays.asList("letter", "march", "letter2", "fattenForMonster", "marchToMonster",
                "monster", "monsterToMouth", "mouth"), seen);
        assertTrue(labelShown("mouth"));
        assertTrue(portalShows());
        assertEquals("N", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("maxLetterKey", null));
    }
}
