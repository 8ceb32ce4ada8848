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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LetterETest {

    /** Pop, press, feed the egg into the open mouth, press the smile, roar and walk, roar again until the earth; E completes. */
    @Test
    public void touchesTakeEFromLetterToTheNextLetter() {
        Host h = new Host("E");
        List<String> seen = new ArrayList<>();
        h.frames(60);
        h.tap(400, 384); // pop
        LetterDTest.until(h, seen, "letter", 100);
        h.tap(400, 384);
        LetterDTest.until(h, seen, "eat", 200);
        LetterDTest.run(h, seen, 150);
        h.down(0, 907, 484); // hold the egg: the mouth opens
        LetterDTest.run(h, seen, 30);
        for (int i = 0; i <= 40; i++) { h.move(0, 907 - 5 * i, 484 - 1.5f * i); h.frame(); }
        for (int i = 0; i <= 40; i++) { h.move(0, 700 - 6 * i, 426); h.frame(); }
        LetterDTest.run(h, seen, 40);
        h.up(0); // the egg drops into the mouth and is swallowed
        LetterDTest.run(h, seen, 200);
        h.tap(400, 384); // press the smiling letter
        LetterDTest.run(h, seen, 130);
        h.tap(488, 374); // the first roar; its release starts the walk
        LetterDTest.run(h, seen, 300);
        for (int i = 0; i < 12 && !"earth".equals(h.phase()); i++) { h.tap(593, 370); LetterDTest.run(h, seen, 40); }
        LabelManager labels = (LabelManager) Host.field(h.module(), "_labelManager");
        for (String w : new String[] {"egg", "eat", "elephant"}) assertTrue(w, labels.labelShown(w));
        LetterDTest.run(h, seen, 400);
        assertEquals(Arrays.asList("letter", "egg", "eat", "elephant", "earth"), seen);
        assertEquals("F", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("maxLetterKey", null));
        assertTrue(((DisplayObject) Host.field(h.alphabet(), "_portalTab")).getVisible());
    }
}
