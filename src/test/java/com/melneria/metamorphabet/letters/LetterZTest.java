package com.melneria.metamorphabet.letters;

import com.melneria.metamorphabet.Host;
import com.melneria.metamorphabet.custom.Point3d;
import com.melneria.metamorphabet.custom.ThreeDeePointSet;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LetterZTest {

    @Test
    public void touchesTakeZFromZipperToZebraToZoomAndTheEnd() {
        Host host = new Host("Z");
        host.frames(10);
        host.press(512, 384, 3, 5);     // pops the letter
        host.frames(40);
        host.press(512, 384, 3, 5);     // letter -> zipper
        host.frames(40);
        for (int z = 0; z < 3; z++) {
            host.down(0, 397, 256);     // the tab pulled along the zee, by (622, 259) and (402, 509) to (640, 509), unzips it
            host.frames(2);
            host.moveBy(225, 3, 40);
            host.moveBy(-220, 250, 40);
            host.moveBy(238, 0, 40);
            host.frames(20);
            host.up(0);
            host.frames(30);
            host.press(512, 384, 3, 5); // the next zee grows its zipper; after the third, the zebra zee -> zebra
            host.frames(80);
        }
        host.frames(20);
        host.down(0, 684, 233);         // the ear tugged round fast wakes the zebra and opens its eye
        host.frame();
        for (int i = 1; i <= 6; i++) {
            double a = -0.17 - i * 0.4;
            host.move(0, (float) (664 + 25 * Math.cos(a)), (float) (233 + 25 * Math.sin(a)));
            host.frame();
        }
        host.up(0);
        host.frames(80);
        host.press(613, 246, 3, 5);     // the eye -> zoom
        host.framesUntil("zoom", 120);
        host.frames(20);
        host.drag(512, 384, 0, 300, 30);    // the lid dragged open
        host.frames(60);
        Object petals = Host.field(Host.field(Host.field(host.module(), "_zoomHandler"), "forestLayer"), "_petals");
        ThreeDeePoint focus = (ThreeDeePoint) Host.field(petals, "_focalPoint");
        ThreeDeePointSet rim = (ThreeDeePointSet) Host.field(petals, "_edgePoints");
        host.down(0, 662, 384);         // the discs dragged round until the zoom runs by itself
        for (int i = 1; i <= 200; i++) {
            double a = i * 0.15;
            host.move(0, (float) (512 + 150 * Math.cos(a)), (float) (384 + 150 * Math.sin(a)));
            host.frame();
            // the view tilts toward the drag: the forest petals' rim tilts with their focal point, each rim point as far from it
            double d0 = Point3d.getMag(rim.get(0).rPoint(focus));
            for (int n = 1; n < rim.getLength(); n++) assertEquals(d0, Point3d.getMag(rim.get(n).rPoint(focus)), 1e-6 * d0);
        }
        host.up(0);
        host.framesUntil(() -> host.flagRaised("theEndHasAppeared"), 1200);

        assertEquals(Arrays.asList("letter", "zipper", "zebra", "zoom"), host.phasesSeen);
        assertTrue(host.labelShown("zipper") && host.labelShown("zebra") && host.labelShown("zoom"));
        assertTrue(host.flagRaised("zoomComplete") && host.flagRaised("theEndHasAppeared"));
        for (String e : new String[] {"zipper.appear", "zebra.transform", "zebra.awaken", "zoom.intro.eye", "theEnd.intro", "voice.zipper", "voice.zebra", "voice.zoom"}) assertTrue(e, Host.played(e));
    }
}
