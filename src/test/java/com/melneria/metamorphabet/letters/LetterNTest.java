package com.melneria.metamorphabet.letters;

import com.melneria.metamorphabet.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LetterNTest {

    @Test
    public void touchesTakeNFromNeighborsToNeckAndOpenThePortal() {
        Host host = new Host("N");
        host.frames(60);
        host.press(512, 384, 3, 2);     // pops the letter
        host.frames(60);
        int[][] heads = {{608, 232}, {414, 233}, {417, 390}, {609, 386}};
        for (int[] h : heads) {
            host.press(h[0], h[1], 3, 2);   // a tap near each window's head brings its neighbor out
            host.frames(30);
        }
        host.frames(300);               // label, then the 180-step timeout before releases count
        assertTrue(host.labelShown("neighbors"));
        for (int i = 0; i < 2; i++) {   // two drags of a neighbor -> noseEmerge
            host.drag(417, 397, -20, -20, 3, 1, 2);
            host.frames(30);
        }
        host.framesUntil("nose", 300);
        for (int i = 0; i < 3; i++) {   // inflate the nose and let it go, three times -> neckGrow
            host.press(600, 515, 60, 60);
        }
        host.framesUntil("neck", 200);
        assertTrue(host.labelShown("nose"));
        host.press(385, 275, 3, 2);     // tap the bow tie: the neck nods
        host.framesUntil(host::portalShows, 600);

        assertEquals(Arrays.asList("neighbors", "noseEmerge", "nose", "neckGrow", "neck"), host.phasesSeen);
        assertTrue(host.labelShown("neck") && host.labelShown("nod"));
        assertTrue(host.portalShows());
        for (String e : new String[] {"neighbor.open", "nose.inflate", "neck.intro", "neck.tie.touch", "voice.neighbors", "voice.nose"}) assertTrue(e, Host.played(e));
        assertEquals("O", Host.savedString("maxLetterKey"));
    }
}
