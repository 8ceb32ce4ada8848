/*
 * Takes letter J through jiggle, juggle and jellyfish with fixed screen touches plus waits on
 * named phases or conditions. Later steps read live objects, the juggle arm and each jellyfish
 * render, and press where they are drawn. The end asserts the eleven phases in order, the three
 * labels, the sound events and the saved next letter.
 */
package com.melneria.metamorphabet.letters;

import com.melneria.metamorphabet.Host;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.mirror.Letters.J.juggle.JugglePhase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LetterJTest {

    @Test
    public void touchesTakeJThroughJiggleJuggleAndJellyfishToThePortal() {
        Host h = new Host("J");
        h.frames(60);
        h.tap(572, 384);                  // pops the flat letter
        h.frames(40);
        h.press(572, 384, 11, 5);         // presses the letter: letter -> jiggleIntro -> jiggle
        // Three more presses on the arm spot at (587, 330) after the letter press move the jiggle
        // along.
        for (int i = 0; i < 3; i++) h.press(587, 330, 11, 5);
        h.frames(100);
        for (int i = 0; i < 3; i++) {     // three snaps: pull the arm far off and let go
            // Each drag pulls 500 px left from the arm and lets go; repeated three times with 65
            // frames between, these are the snaps.
            h.drag(587, 330, -500, 0, 1, 10, 10);
            h.frames(65);
        }
        h.framesUntil("juggle", 700);
        JugglePhase juggle = (JugglePhase) Host.field(h.module(), "jugglePhase");
        // A shown juggle label is not enough: the wait also needs every ball caught once, up to
        // 900 frames.
        h.framesUntil(() -> h.labelShown("juggle") && juggle.allBallsCaughtOnce(), 900);
        // Pressing the first arm where it is drawn starts the move toward the jellyfish phases.
        h.pressWhereDrawn((DisplayObject) juggle.getRender().getArm(0), 11, 5);
        h.framesUntil("jellyfish", 600);
        CustomArray<?> jellies = (CustomArray<?>) Host.field(Host.field(h.module(), "jellyfishPhase"), "jellyFish");
        // Presses every jellyfish render in turn by index, so the count comes from the live array,
        // not a fixed number.
        for (int i = 0; i < jellies.getLength(); i++) h.pressWhereDrawn((DisplayObject) Host.field(jellies.get(i), "render"), 11, 5);
        h.frames(610);

        assertEquals(Arrays.asList("letter", "jiggleIntro", "jiggle", "jiggleOutro", "jiggleTwo", "oneBall",
                "leftArmIntro", "juggle", "juggleWithdrawal", "jellyfishIntro", "jellyfish"), h.phasesSeen);
        assertTrue(h.labelShown("jiggle") && h.labelShown("juggle") && h.labelShown("jellyfish"));
        for (String e : new String[] {"jiggle.snap", "juggle.transform", "juggle.catch", "jellyfish.transform", "voice.jiggle", "voice.juggle", "voice.jellyfish"}) assertTrue(e, Host.played(e));
        assertEquals("K", Host.savedString("maxLetterKey"));
        assertTrue(h.portalShows());
    }
}
