package com.melneria.metamorphabet.letters;

import com.melneria.metamorphabet.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LetterBTest {

    @Test
    public void touchesTakeBFromBeardToAButterflyThatFliesOffAndOpenThePortal() {
        Host host = new Host("B");
        host.frames(10);
        host.press(504, 384, 3, 5);     // pops the letter
        host.frames(60);
        host.press(504, 384, 3, 5);     // lower bowl: the beard grows -> beardGrow -> beard
        host.frames(60);
        host.press(504, 250, 3, 5);     // upper bowl -> beakGrow -> beakAndBug
        host.frames(60);
        host.press(504, 250, 3, 5);     // opens the beak: bugs stream out
        host.framesUntil(() -> host.labelShown("bugs"), 400);
        assertTrue(host.labelShown("beard") && host.labelShown("beak") && host.labelShown("bugs"));
        host.frames(20);
        host.press(800, 200, 3, 5);     // in the bug stream: the nearest butterfly -> bugToButterfly
        host.framesUntil(host::portalShows, 1000);
        assertTrue(host.portalShows());
        for (String e : new String[] {"beard.grow", "beak.emerge", "beak.open", "bug.swarm", "voice.beard", "voice.beak"}) assertTrue(e, Host.played(e));
        assertEquals("C", Host.savedString("maxLetterKey"));
        host.frames(60);                // butterflyToBugs runs out and loops back

        assertEquals(Arrays.asList("letter", "beardGrow", "beard", "beakGrow", "beakAndBug", "bugToButterfly",
                "butterfly", "butterflyToBugs", "beakAndBug"), host.phasesSeen);
        assertTrue(host.labelShown("butterfly"));
    }
}
