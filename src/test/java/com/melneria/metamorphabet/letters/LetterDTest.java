package com.melneria.metamorphabet.letters;

import com.melneria.metamorphabet.Host;
import com.melneria.metamorphabet.mirror.Letters.D.dayDream.DayDreamShell;
import com.melneria.metamorphabet.mirror.Letters.D.dayDream.DayDreamSource;
import com.melneria.metamorphabet.mirror.Letters.D.sun.SunHandler;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.util.Bounds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LetterDTest {

    /** Pop, press the letter, knock 3 times, drop the sun 5 times, then touch clouds outside until D completes. */
    @Test
    public void touchesTakeDFromLetterToTheNextLetter() {
        Host h = toDawn();
        for (int i = 0; i < 5; i++) h.tap(632, 544); // press and release the sun
        h.framesUntil("day", 150);
        DayDreamShell clouds = (DayDreamShell) Host.field(h.module(), "dayDreamShell");
        while (clouds.getHitCount() < 3 && h.frame < 2500) {
            h.frames(20);
            for (DayDreamSource c : clouds.getSourceForms()) {
                if (c.getActive() && !c.isAnimated() && c.getPos().x > 1000) h.tap((float) c.getScreenCoords().x, (float) c.getScreenCoords().y);
            }
        }
        for (String w : new String[] {"door", "dawn", "daydream"}) assertTrue(w, h.labelShown(w));
        h.frames(200);
        assertEquals(Arrays.asList("letter", "doorTransform", "doorEmerge", "openDoor", "dawn", "shiftView", "day"), h.phasesSeen);
        for (String e : new String[] {"door.knock", "door.open", "sun.touch", "daydream.transform", "voice.door", "voice.dawn", "voice.daydream"}) assertTrue(e, Host.played(e));
        assertEquals("E", Host.savedString("maxLetterKey"));
        assertTrue(h.portalShows());
    }

    /** At dawn, a sun held and moved up settles above the finger, where the finger does not cover it. */
    @Test
    public void aHeldSunSettlesAboveTheFinger() {
        Host h = toDawn();
        h.down(0, 632, 544); // hold the sun and move it up to 552, 424
        h.moveBy(-80, -120, 30);
        h.frames(40);
        Bounds sun = FrameBounds.getDisplayObjectBounds(((SunHandler) Host.field(h.module(), "dawnShell")).getSun());
        assertTrue("sun centre y " + (sun.yMin + sun.yMax) / 2, (sun.yMin + sun.yMax) / 2 < 424 - 20);
        h.up(0);
    }

    /** Pops D, presses the letter and knocks 3 times on the door: the sun comes up. */
    private static Host toDawn() {
        Host h = new Host("D");
        h.frames(60);
        h.tap(420, 384); // pop
        h.framesUntil("letter", 100);
        h.tap(420, 384); // the stem's face
        h.framesUntil("doorEmerge", 100);
        h.frames(50);
        for (int i = 0; i < 3; i++) h.tap(540, 384); // knock on the door
        h.framesUntil("dawn", 150);
        return h;
    }
}
