/*
 * Plays letter P: tap, tap, drag the paper, tap the pinwheel, then wait for the parade and the
 * portal. The until helper waits for each named phase and then asserts that it was reached. The
 * end checks the labels, sounds and saved next letter.
 */
package com.melneria.metamorphabet.letters;

import com.melneria.metamorphabet.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LetterPTest {

    private Host host;

    /**
     * framesUntil may return after maxFrames without the phase, so the assert turns a timeout into
     * a failure that names the expected phase.
     */
    private void until(String phase, int maxFrames) {
        host.framesUntil(phase, maxFrames);
        assertEquals(phase, host.phase());
    }

    @Test
    public void touchesTakePFromLetterToParadeAndOpenThePortalToQ() {
        host = new Host("P");
        host.frames(60);
        host.tap(512, 384);
        until("letter", 60);
        host.tap(512, 384);
        until("paper", 60);
        host.frames(50);
        // Drags 160 px to the right from (470, 330), after 50 frames for the paper to settle.
        host.drag(470, 330, 160, 0, 20);
        until("pinwheel", 600);
        host.frames(160);
        // Tapped 160 frames after the pinwheel phase begins, so the pinwheel is in place.
        host.tap(512, 424);
        until("paradeIntro", 200);
        until("parade", 520);
        assertEquals(Arrays.asList("letter", "paperIntro", "paper", "pinwheel", "paradeIntro", "parade"), host.phasesSeen);

        host.framesUntil(host::portalShows, 400);
        for (String word : new String[] {"paper", "pinwheel", "parade"}) assertTrue(word, host.labelShown(word));
        assertTrue(host.portalShows());
        for (String e : new String[] {"paper.intro", "pinwheel.intro", "pinwheel.spin.rolling", "voice.paper", "voice.pinwheel"}) assertTrue(e, Host.played(e));
        assertEquals("Q", Host.savedString("maxLetterKey"));
    }
}
