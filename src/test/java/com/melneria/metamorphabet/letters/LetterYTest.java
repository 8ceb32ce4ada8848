package com.melneria.metamorphabet.letters;

import com.melneria.metamorphabet.Host;
import com.melneria.metamorphabet.mirror.Letters.Y.yoyo.YoYoRender;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeeCylinder;
import com.melneria.metamorphabet.mirror.ThreeDee.ThreeDeePoint;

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

        // The axle lies along the spin axis, as the discs of the yo-yo's halves do, on every frame.
        YoYoRender yoyo = (YoYoRender) Host.field(Host.field(host.module(), "_yoYoHandler"), "_render");
        ThreeDeeCylinder axle = (ThreeDeeCylinder) Host.field(yoyo, "axle");
        float hx = (float) yoyo.getScreenCoords().x, hy = (float) yoyo.getScreenCoords().y;
        host.down(0, hx, hy); // drags the yo-yo by its head
        for (int f = 0; f < 30; f++) {
            host.move(0, hx + f * 5, hy + f * 3);
            host.frame();
            double[] a = offset(axle.disc2.anchorPoint, axle.anchorPoint);
            double[] b = offset(yoyo.getHitForms().get(0).getDisc(11).anchorPoint, yoyo.getHitForms().get(0).anchorPoint);
            double cross = Math.hypot(Math.hypot(a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2]), a[0] * b[1] - a[1] * b[0]);
            assertTrue("frame " + f, cross < 1e-6 * Math.hypot(Math.hypot(a[0], a[1]), a[2]) * Math.hypot(Math.hypot(b[0], b[1]), b[2]));
        }
        host.up(0);
    }

    private static double[] offset(ThreeDeePoint p, ThreeDeePoint from) {
        return new double[] {p.px - from.px, p.py - from.py, p.pz - from.pz};
    }
}
