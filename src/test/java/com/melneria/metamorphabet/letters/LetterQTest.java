package com.melneria.metamorphabet.letters;

import com.melneria.metamorphabet.Host;
import com.melneria.metamorphabet.mirror.Letters.Q.ducks.DuckHerd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LetterQTest {

    private Host host;

    /** Taps the ring of the Q (left of its hole) every 50 frames until the phase is reached. */
    private void tapLetterUntil(String phase, int maxTaps) {
        for (int i = 0; i < maxTaps && !phase.equals(host.phase()); i++) host.press(412, 384, 3, 47);
        assertEquals(phase, host.phase());
    }

    @Test
    public void touchesTakeQFromQuackThroughQuakeToQuiltAndOpenThePortalToR() {
        host = new Host("Q");
        host.frames(60);
        tapLetterUntil("quack", 2);
        tapLetterUntil("quakeBuildup", 14);
        host.frames(270);
        tapLetterUntil("quake", 1);
        host.frames(40);
        // a piece of the broken letter
        host.tap(722, 384);
        host.frames(60);
        assertEquals("quilt", host.phase());
        // The patches snap into random slots of the 4x4 quilt; a tap on every slot touches one.
        for (int x = 362; x <= 662; x += 100) for (int y = 234; y <= 534; y += 100) host.tap(x, y);
        assertEquals(Arrays.asList("quack", "quakeBuildup", "quake", "quilt"), host.phasesSeen);

        host.framesUntil(host::portalShows, 600);
        for (String word : new String[] {"quack", "quake", "quilt"}) assertTrue(word, host.labelShown(word));
        assertTrue(host.portalShows());
        for (String e : new String[] {"quack.big", "quake.tremble", "quake.burst", "quilt.snap", "voice.quack", "voice.quake", "voice.quilt"}) assertTrue(e, Host.played(e));
        assertEquals("R", Host.savedString("maxLetterKey"));
    }

    /** A quack calls the herd in; while its ducks walk, the herd is not paused. */
    @Test
    public void gatheringHerdIsNotPaused() {
        host = new Host("Q");
        host.frames(60);
        tapLetterUntil("quack", 2);
        host.press(412, 384, 3, 47);
        host.framesUntil(() -> host.flagRaised("duckGathering"), 500);
        host.frames(20);
        assertTrue(host.flagRaised("duckGathering"));
        assertFalse(((DuckHerd) Host.field(host.module(), "duckHerd")).isPaused());
    }
}
