/*
 * Two Robolectric tests drive the U letter module. One checks that, once the underwear is shown,
 * the first dot of every side-stitch piece has a finite position. The other plays the whole
 * sequence through taps, a rocking drag and repeated taps, then checks phases, labels, sounds,
 * saved progress and the portal. Both build a fresh host and use until to wait for each phase and
 * assert that it was reached.
 */
package com.melneria.metamorphabet.letters;

import com.melneria.metamorphabet.Host;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.mirror.Letters.U.SideStitchHandler;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.AlphabetModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LetterUTest {

    /**
     * Each test assigns its own host at its start.
     */
    private Host host;

    /**
     * Asserting after the wait makes a timeout report the expected and actual phase at once,
     * rather than failing at some later step.
     */
    private void until(String phase, int max) {
        host.framesUntil(phase, max);
        assertEquals(phase, host.phase());
    }

    @Test
    public void theUnderpantsSideStitchesAreDrawnWhereTheyBelong() {
        host = new Host("U");
        host.frames(60);
        host.tap(605, 384);                 // pops the letter
        until("letter", 100);
        host.tap(605, 384);
        // The second tap on the same point must reach underwear within 10 frames.
        until("underwear", 10);
        host.frames(100);
        // Reflection reaches the private sideStitchHandlers list of the module's
        // _underwearHandler.
        CustomArray<?> stitches = (CustomArray<?>) Host.field(Host.field(host.module(), "_underwearHandler"), "sideStitchHandlers");
        // Without this, an empty list would let the loop below pass with nothing checked.
        assertTrue(stitches.getLength() > 0);
        for (int i = 0; i < stitches.getLength(); i++) {
            // A NaN or infinite vx or vy in the first dot's anchor fails with the stitch index in
            // the message.
            ThreeDeePoint dot = ((SideStitchHandler) stitches.get(i)).stitchPiece.getDot(0).anchorPoint;
            assertTrue("stitch " + i, Double.isFinite(dot.vx) && Double.isFinite(dot.vy));
        }
    }

    @Test
    public void underwearUpsetUmbrellaUpwardsByTouch() {
        host = new Host("U");
        host.frames(60);
        host.tap(605, 384);                 // pops the letter (its right arm)
        until("letter", 100);
        host.tap(605, 384);
        until("underwear", 10);
        host.frames(100);                   // underwear intro, then the shadow
        host.tap(620, 200);                 // a press on the rolled letter
        until("upsetOutro", 300);
        host.frames(120);
        host.tap(511, 335);                 // the mouth
        // Pointer 0 stays down while x swings by 200·sin(i/6). The period is 2π·6 ≈ 37.7 frames,
        // so the 160 frames give about 4.2 swings between x 420 and 820.
        host.down(0, 620, 200);             // rock the letter hard
        for (int i = 0; i < 160; i++) {
            host.move(0, 620 + 200 * (float) Math.sin(i / 6.0), 200);
            host.frame();
        }
        // The pointer is lifted before waiting up to 400 frames for the umbrella.
        host.up(0);
        until("umbrella", 400);
        host.frames(100);                   // the umbrella extends
        for (int i = 0; i < 5; i++) {       // release, open, then three releases once open
            host.tap(620, 200);
            host.frames(40);
        }
        until("upwards", 10);
        AlphabetModule module = (AlphabetModule) host.module();
        // Completion can take up to 800 frames. The flag is asserted again below because the wait
        // may end without it.
        host.framesUntil(() -> module.moduleCompleteFlag, 800);

        assertEquals(Arrays.asList("letter", "underwear", "upset", "upsetOutro", "umbrella", "upwards"), host.phasesSeen);
        for (String word : new String[] {"underpants", "upset", "umbrella", "upwards"}) {
            assertTrue(word, host.labelShown(word));
            assertTrue(word, Host.played("voice." + word));
        }
        for (String event : new String[] {"underwear.intro", "face.intro", "face.mouth.sad", "umbrella.intro", "umbrella.open", "upwards.bg"}) {
            assertTrue(event, Host.played(event));
        }
        assertTrue(module.moduleCompleteFlag);
        // Finishing U saves "V" as the furthest letter.
        assertEquals("V", Host.savedString("maxLetterKey"));
        assertTrue(host.portal().isActive());
    }
}
