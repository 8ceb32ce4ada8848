/*
 * Takes letter C from the letter through cone and spin to the car and honks it three times. It
 * then checks the phases, labels, events and the saved furthest letter D.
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
public class LetterCTest {

    @Test
    public void touchesTakeCFromConeToCarToCaterpillarAndOpenThePortal() {
        Host host = new Host("C");
        host.frames(10);
        host.press(400, 384, 3, 5);     // pops the letter
        host.frames(60);
        host.press(400, 384, 3, 5);     // -> blendToCircle -> blendToCone -> cone
        host.frames(130);
        // The drag circles the point 512, 384 at radius 130, starting on its left.
        host.down(0, 382, 384);         // half a turn dragged round the letter, then let go to spin
        for (int i = 1; i <= 40; i++) {
            // Each step lowers the angle by π/20, moving the finger clockwise on screen; at i = 10
            // the angle is π/2, which puts the finger at 512, 254, straight above the centre.
            double a = Math.PI - i * Math.PI / 20;
            host.move(0, (float) (512 + 130 * Math.cos(a)), (float) (384 - 130 * Math.sin(a)));
            host.frame();
        }
        host.up(0);
        // Steps until the phase is "car", for up to 900 frames.
        host.framesUntil("car", 900);
        host.frames(40);
        for (int k = 0; k < 3; k++) {
            // The presses are spaced ten frames apart.
            host.press(512, 384, 3, 5); // honks the car
            host.frames(10);
        }
        host.framesUntil(host::portalShows, 600);

        assertEquals(Arrays.asList("letter", "blendToCircle", "blendToCone", "cone", "blendToSpin", "spin",
                "blendToSiren", "introCar", "zoomCar", "car"), host.phasesSeen);
        assertTrue(host.labelShown("cone") && host.labelShown("car") && host.labelShown("caterpillar"));
        assertTrue(host.portalShows());
        for (String e : new String[] {"cone.transform.a", "cone.bounce", "car.transform", "car.honk", "caterpillar.emerge", "voice.cone"}) assertTrue(e, Host.played(e));
        assertEquals("D", Host.savedString("maxLetterKey"));
    }
}
