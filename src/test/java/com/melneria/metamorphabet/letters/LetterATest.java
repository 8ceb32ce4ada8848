/*
 * Walks letter A through its phases by pressing at x 512, then checks the phase order, the labels,
 * the played events and the saved furthest letter.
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
public class LetterATest {

    private Host host;

    /**
     * Repeats the same press n times at x 512 and height y; each press passes 3 and 5 on to
     * Host.press unchanged.
     */
    private void tap(int n, int y) {
        for (int i = 0; i < n; i++) host.press(512, y, 3, 5);
    }

    @Test
    public void touchesTakeAFromLetterToAmbleAndOpenThePortal() {
        host = new Host("A");
        host.frames(10);
        tap(1, 420);        // pops the letter
        host.frames(40);
        tap(1, 420);        // letter -> antlerGrow
        host.frames(130);
        tap(3, 270);        // three taps on the antlers above the letter -> archBlend
        host.frames(120);   // arch, and its label after 45 frames
        assertTrue(host.labelShown("antlers") && host.labelShown("arch"));
        tap(2, 420);        // two shrugs -> ambleBlend
        // Steps until the portal shows, for up to 1100 frames.
        host.framesUntil(host::portalShows, 1100);

        assertEquals(Arrays.asList("letter", "antlerGrow", "antlers", "archBlend", "arch", "ambleBlend", "amble"), host.phasesSeen);
        assertTrue(host.labelShown("amble"));
        assertTrue(host.portalShows());
        for (String e : new String[] {"shrug", "antlers.grow", "arch.transform", "voice.antlers", "voice.arch"}) assertTrue(e, Host.played(e));
        // Completing A lifts the furthest letter to B.
        assertEquals("B", Host.savedString("maxLetterKey"));
    }
}
