/*
 * Plays letter R by knocking on its stem until rain and the robot appear, then taps the robot so
 * it runs. It checks the runModel running flag, the phases, labels, sounds and saved next letter.
 * knockUntil ties each knock count to the phase it should reach.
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
public class LetterRTest {

    private Host host;

    /** Knocks on the stem of the R every 30 frames until the phase is reached. */
    private void knockUntil(String phase, int maxKnocks) {
        // Each press is held 3 frames and followed by 27, which makes the 30-frame knock interval.
        // The loop stops once the phase is reached, and the assert fails if maxKnocks runs out
        // first.
        for (int i = 0; i < maxKnocks && !phase.equals(host.phase()); i++) host.press(422, 384, 3, 27);
        assertEquals(phase, host.phase());
    }

    @Test
    public void knocksMakeItRainAndTheRobotRunsThenThePortalToSOpens() {
        host = new Host("R");
        host.frames(60);
        knockUntil("letter", 2);
        knockUntil("introRain", 1);
        host.frames(90);
        knockUntil("introRobotA", 8);
        host.frames(60);
        // 60 frames after the last knock, the introRobot phases must already have given way to
        // robot.
        assertEquals("robot", host.phase());
        // Running is allowed once the robot label shows; a press on the robot starts it.
        host.frames(80);
        host.tap(512, 384);
        host.frames(5);
        // Reads _isRunning through robotHandler and runModel, 5 frames after the tap, to show that
        // the press started the run.
        assertTrue((Boolean) Host.field(Host.field(Host.field(host.module(), "robotHandler"), "runModel"), "_isRunning"));
        assertEquals(Arrays.asList("letter", "introRain", "rain", "introRobotA", "introRobotB", "robot"), host.phasesSeen);

        host.framesUntil(host::portalShows, 1000);
        for (String word : new String[] {"rain", "robot", "run"}) assertTrue(word, host.labelShown(word));
        assertTrue(host.portalShows());
        for (String e : new String[] {"letter.knock", "robot.intro", "robot.leg.swing", "rain.hit.ground", "voice.rain", "voice.robot"}) assertTrue(e, Host.played(e));
        assertEquals("S", Host.savedString("maxLetterKey"));
    }
}
