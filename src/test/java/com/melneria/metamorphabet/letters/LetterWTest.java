package com.melneria.metamorphabet.letters;

import com.melneria.metamorphabet.Host;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.mirror.Letters.W.walrus.WalrusHeadHandler;
import com.melneria.metamorphabet.mirror.util.Bounds;
import com.melneria.metamorphabet.mirror.util.point2d.PointSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LetterWTest {

    @Test
    public void touchesTakeWFromWagonToWalrusToWavesAndOpenThePortal() {
        Host host = new Host("W");
        host.frames(10);
        host.press(404, 384, 3, 5);     // pops the letter (on its left arm)
        host.frames(40);
        host.press(404, 384, 3, 5);     // letter -> wagon
        host.frames(60);
        host.drag(420, 400, 100, 0, 2, 20, 0);     // drags the wagon a little and lets it go
        host.framesUntil("walrus", 500);
        host.frames(100);
        WalrusHeadHandler head = (WalrusHeadHandler) Host.field(host.module(), "_walrusHeadHandler");
        host.tapOn((DisplayObject) head.getHitForms().get(0));     // the walrus roars
        assertNotNull(Host.field(head, "_roarSound"));
        host.framesUntil(host::portalShows, 1200);

        assertEquals(Arrays.asList("letter", "wagon", "walrus", "waves"), host.phasesSeen);
        assertTrue(host.labelShown("wagon") && host.labelShown("walrus") && host.labelShown("waves"));
        assertTrue(host.portalShows());
        for (String e : new String[] {"wagon.intro", "wagon.roll.tick", "walrus.intro", "walrus.roar", "voice.wagon", "voice.walrus"}) assertTrue(e, Host.played(e));
        assertEquals("X", Host.savedString("maxLetterKey"));
    }

    @Test
    public void walrusFlipperOutlineStaysOnItsSpine() {
        Host host = new Host("W");
        host.frames(10);
        host.press(404, 384, 3, 5);     // pops the letter
        host.frames(40);
        host.press(404, 384, 3, 5);     // letter -> wagon
        host.frames(60);
        host.drag(420, 400, 100, 0, 2, 20, 0);
        host.framesUntil("walrus", 500);
        host.frames(100);               // the flippers grow in and flap
        // Each outline x over the outline width is the point's fraction along the flipper spine,
        // so the outline runs from the spine root (0) to its tip (1).
        CustomArray<?> flippers = (CustomArray<?>) Host.field(Host.field(host.module(), "_walrusTailHandler"), "_flippers");
        for (int i = 0; i < flippers.getLength(); i++) {
            Bounds b = ((PointSet) Host.field(flippers.get(i), "flipperPoints")).determineBounds();
            double width = (Double) Host.field(flippers.get(i), "maxOutlinePtsX");
            assertEquals("root of flipper " + i, 0, b.xMin / width, 0.15);
            assertEquals("tip of flipper " + i, 1, b.xMax / width, 0.15);
        }
    }
}
