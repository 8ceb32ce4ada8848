package com.melneria.metamorphabet.letters;

import com.melneria.metamorphabet.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LetterYTest {

    @Test
    public void touchesTakeYFromMouthsToYesterdayToYoyoAndOpenThePortal() {
        Host host = new Host("Y");
        host.frames(10);
        host.press(512, 384, 3, 5);     // pops the letter, which goes on to the mouths by itself
        host.frames(60);
        host.press(560, 310, 3, 5);     // the upper-right arm yawns
        host.frames(60);
        host.press(450, 300, 3, 5);     // the upper-left arm yodels
        host.frames(60);
        assertTrue(host.labelShown("yawn") && host.labelShown("yodel"));
        host.framesUntil(() -> !"mouths".equals(host.phase()), 700);    // both labels fade, then on to the mirror
        host.frames(100);
        host.press(668, 290, 3, 5);     // the letter in the mirror turns young
        host.framesUntil(() -> host.labelShown("yesterday"), 200);
        host.frames(125);
        host.press(668, 290, 3, 5);     // a second tap zooms into the mirror
        host.framesUntil(() -> !"yesterday".equals(host.phase()), 100);
        host.framesUntil(host::portalShows, 600);

        assertEquals(Arrays.asList("letter", "mouths", "yesterday", "yoyo"), host.phasesSeen);
        assertTrue(host.labelShown("yesterday") && host.labelShown("yo-yo"));
        assertTrue(host.portalShows());
        for (String e : new String[] {"yawn", "yodel", "yesterday.transform", "yoyo.spin", "voice.yawn", "voice.yodel", "voice.yesterday"}) assertTrue(e, Host.played(e));
        assertEquals("Z", Host.savedString("maxLetterKey"));
    }
}
