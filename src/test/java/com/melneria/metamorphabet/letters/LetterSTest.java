/*
 * Plays letter S: taps on the upper and lower halves release the socks, and the snake is dragged
 * round in a circle, then clear of the shadow label's place. The test then waits for
 * moduleCompleteFlag and checks the phases, labels, sounds, saved next letter and active portal.
 */
package com.melneria.metamorphabet.letters;

import com.melneria.metamorphabet.Host;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.AlphabetModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LetterSTest {

    private Host host;

    /**
     * framesUntil may run out at max, so the assert reports the expected phase when it is not
     * reached.
     */
    private void until(String phase, int max) {
        host.framesUntil(phase, max);
        assertEquals(phase, host.phase());
    }

    @Test
    public void socksSnakeAndShadowByTouch() {
        host = new Host("S");
        host.frames(60);
        host.tap(488, 270);                 // pops the letter
        until("letter", 100);
        host.tap(488, 270);                 // upper half of the S: releases one sock
        until("socks", 30);
        host.tap(532, 499);                 // the stem's lower half releases the other
        until("snake", 400);
        host.down(0, 512, 384);             // drag the snake round to transform it
        // Moves pointer 0 on an ellipse centred at (212, 384) with radii of 300 and 200. 120 steps
        // of 0.1 radian make 12 radians, about 1.9 turns, with one frame per step.
        for (int i = 0; i < 120; i++) {
            host.move(0, 212 + 300 * (float) Math.cos(i / 10.0), 384 + 200 * (float) Math.sin(i / 10.0));
            host.frame();
        }
        host.up(0);
        // Starts at (212, 384), the centre of the loop, and moves 500 px right and 250 px down
        // over 60 steps.
        host.drag(212, 384, 500, 250, 60); // then drags it clear of the shadow label's place
        until("shadow", 900);
        AlphabetModule module = (AlphabetModule) host.module();
        // Waits up to 600 frames for moduleCompleteFlag, which the assert below then requires to
        // be set.
        host.framesUntil(() -> module.moduleCompleteFlag, 600);

        assertEquals(Arrays.asList("letter", "blendToSock", "socks", "snake", "shadow"), host.phasesSeen);
        for (String word : new String[] {"sock", "snake", "shadow"}) assertTrue(word, host.labelShown(word));
        for (String event : new String[] {"sock.intro", "snake.move.tick", "snake.motion", "voice.sock"}) {
            assertTrue(event, Host.played(event));
        }
        assertTrue(module.moduleCompleteFlag);
        assertEquals("T", Host.savedString("maxLetterKey"));
        assertTrue(host.portal().isActive());
    }
}
