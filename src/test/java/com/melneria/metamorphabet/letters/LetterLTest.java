/*
 * Plays letter L through log, lazy, lizard and loop. The log is dragged into the L, the lazy L and
 * its dream cloud are tapped, and the first lizard is dragged along the log. The lizard's drag
 * start comes from bounds, which joins the screen bounds of its chain sections, because the body
 * moves and has no fixed spot. The final asserts cover the ten phases, four labels, sounds and the
 * saved next letter.
 */
package com.melneria.metamorphabet.letters;

import com.melneria.metamorphabet.Host;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.mirror.Letters.L.lizard.Lizard;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.util.Bounds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LetterLTest {

    @Test
    public void touchesTakeLThroughLogLazyLizardAndLoopToThePortal() {
        Host h = new Host("L");
        h.frames(60);
        h.tap(437, 384);                  // pops the flat letter
        h.frames(50);
        h.tap(437, 384);                  // opens the hatch: the log is launched
        h.framesUntil("logDrag", 400);
        // The wait of 330 frames after logDrag begins lets the camera finish zooming, so the fixed
        // drag points fall on the log.
        h.frames(330);                    // the camera zooms to the log
        // Drags 300 px to the right from (300, 380).
        h.drag(300, 380, 300, 0, 1, 20, 10); // drags the log into the L
        h.frames(5);
        h.framesUntil("lazyDream", 600);
        h.frames(43);
        h.tap(560, 465);                  // the lazy L: the dream appears
        h.frames(70);
        h.tap(500, 104);                  // the dream cloud
        h.framesUntil("loopIntro", 600);
        h.frames(130);                    // the intro logs roll in
        // The lizard is found at run time and the drag starts at the middle of its joined box,
        // e.g. xMin 400 and xMax 500 give x = 450.
        Bounds b = bounds((Lizard) Host.field(h.module(), "_firstLizard"));
        // Drags 350 px to the right from that middle point.
        h.drag((float) (b.xMin + b.xMax) / 2, (float) (b.yMin + b.yMax) / 2, 350, 0, 1, 20, 10); // walks it along the log
        h.frames(5);
        h.framesUntil("loop", 600);
        h.framesUntil(h::portalShows, 600);

        assertEquals(Arrays.asList("letter", "logLaunch", "logDrag", "lazyIntro", "lazyDream", "lazyOutro",
                "lizardIntro", "lizard", "loopIntro", "loop"), h.phasesSeen);
        for (String w : new String[] {"log", "lazy", "lizard", "loop"}) assertTrue(w, h.labelShown(w));
        for (String e : new String[] {"log.launch", "lazy.dream.appear", "lizard.transform", "lizard.step", "voice.log", "voice.lazy", "voice.lizard"}) assertTrue(e, Host.played(e));
        assertEquals("M", Host.savedString("maxLetterKey"));
        assertTrue(h.portalShows());
    }

    /** Where the lizard's body is drawn on screen now. */
    private static Bounds bounds(Lizard lizard) {
        // Sections of the lizard's depth sample chain; the loop starts from section 0, so the
        // chain must hold at least one section.
        CustomArray<?> sections = (CustomArray<?>) Host.field(Host.field(lizard, "_depthSampleChain"), "_sections");
        Bounds u = FrameBounds.getDisplayObjectBounds((DisplayObject) sections.get(0));
        // Grows the box one section at a time: each coordinate keeps the smaller minimum and the
        // larger maximum, e.g. x ranges 10..20 and 15..30 join to 10..30.
        for (int i = 1; i < sections.getLength(); i++) {
            Bounds b = FrameBounds.getDisplayObjectBounds((DisplayObject) sections.get(i));
            u = new Bounds(Math.min(u.xMin, b.xMin), Math.min(u.yMin, b.yMin), Math.max(u.xMax, b.xMax), Math.max(u.yMax, b.yMax));
        }
        return u;
    }
}
