package com.melneria.metamorphabet.letters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melneria.metamorphabet.Host;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.mirror.Letters.I.inside.BallTossManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LetterITest {

    @Test
    public void icebergIglooOpenedAndBallInflated() {
        Host h = new Host("I");
        h.frames(60);
        h.tap(512, 384); // the first tap pops the letter
        h.frames(60);
        h.tap(512, 384);
        // 130 frames let the letter's transformation settle, so the iceberg field is placed before
        // its centre is read.
        h.frames(130);
        Object m = h.module();

        float[] p = Host.centre((DisplayObject) Host.field(m, "iceberg")); // hold the iceberg, let go after the wait
        // The press is held on the iceberg before release; the label check right after depends on
        // that hold being long enough.
        h.press(p[0], p[1], 160, 35);
        assertTrue(h.labelShown("iceberg"));

        p = Host.centre((DisplayObject) Host.field(m, "submergibleIgloo")); // the small igloo on the iceberg
        h.tap(p[0], p[1]);
        h.frames(70);
        assertTrue(h.labelShown("igloo"));

        p = Host.centre((DisplayObject) Host.field(m, "openableIgloo")); // swing the igloo open to the right
        // Drags 250 px to the right in 10 steps from the igloo's centre; the 60 frames after give
        // the swing time to set _iglooIsOpened.
        h.drag(p[0], p[1], 250, 0, 10);
        h.frames(60);
        assertTrue((Boolean) Host.field(m, "_iglooIsOpened"));

        p = Host.centre(((BallTossManager) Host.field(m, "_ballToss")).getBallForm()); // hold the ball until it is blown up
        // Pointer 0 stays down on the ball for 60 frames so the inflate label appears while it is
        // held; releasing it before the check would not test the held state.
        h.down(0, p[0], p[1]);
        h.frames(60);
        assertTrue(h.labelShown("inflate"));
        h.up(0);
        h.frames(130);

        assertEquals(Arrays.asList("letter", "icebergIntro", "icebergWait", "icebergZoom", "iglooZoom", "igloo"), h.phasesSeen);
        for (String e : new String[] {"iceberg.transform", "igloo.appear", "igloo.open", "ball.inflate", "voice.iceberg", "voice.igloo", "voice.inflate"}) assertTrue(e, Host.played(e));
        assertEquals("J", Host.savedString("maxLetterKey"));
        assertTrue(h.portalShows() && h.portal().isActive());
    }
}
