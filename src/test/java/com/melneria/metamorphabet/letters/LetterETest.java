package com.melneria.metamorphabet.letters;

import com.melneria.metamorphabet.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LetterETest {

    /** Pop, press, feed the egg into the open mouth, press the smile, roar and walk, roar again until the earth; E completes. */
    @Test
    public void touchesTakeEFromLetterToTheNextLetter() {
        Host h = new Host("E");
        h.frames(60);
        h.tap(400, 384); // pop
        h.framesUntil("letter", 100);
        h.tap(400, 384);
        h.framesUntil("eat", 200);
        h.frames(150);
        h.down(0, 907, 484); // hold the egg: the mouth opens
        h.frames(30);
        for (int i = 0; i <= 40; i++) { h.move(0, 907 - 5 * i, 484 - 1.5f * i); h.frame(); }
        for (int i = 0; i <= 40; i++) { h.move(0, 700 - 6 * i, 426); h.frame(); }
        h.frames(40);
        h.up(0); // the egg drops into the mouth and is swallowed
        h.frames(200);
        h.tap(400, 384); // press the smiling letter
        h.frames(130);
        h.tap(488, 374); // the first roar; its release starts the walk
        h.frames(300);
        for (int i = 0; i < 12 && !"earth".equals(h.phase()); i++) { h.tap(593, 370); h.frames(40); }
        for (String w : new String[] {"egg", "eat", "elephant"}) assertTrue(w, h.labelShown(w));
        h.frames(400);
        assertEquals(Arrays.asList("letter", "egg", "eat", "elephant", "earth"), h.phasesSeen);
        for (String e : new String[] {"egg.hatch.open", "eat.chomp.swallow", "elephant.intro", "elephant.roar.loud", "voice.egg", "voice.eat", "voice.elephant"}) assertTrue(e, Host.played(e));
        assertEquals("F", Host.savedString("maxLetterKey"));
        assertTrue(h.portalShows());
    }
}
