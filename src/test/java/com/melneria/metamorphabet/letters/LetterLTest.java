package com.melneria.metamorphabet.letters;

import android.preference.PreferenceManager;

import com.melneria.metamorphabet.Host;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.mirror.Letters.L.lizard.Lizard;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.LabelManager;
import com.melneria.metamorphabet.mirror.util.Bounds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LetterLTest {

    private Host h;
    private final List<String> seen = new ArrayList<>();

    @Test
    public void touchesTakeLThroughLogLazyLizardAndLoopToThePortal() {
        h = new Host("L");
        for (int i = 0; i < 300 && (h.alphabet() == null || !"L".equals(h.moduleKey())); i++) run(1);
        run(60);
        h.tap(437, 384);                  // pops the flat letter
        run(50);
        h.tap(437, 384);                  // opens the hatch: the log is launched
        runUntil("logDrag", 400);
        run(330);                         // the camera zooms to the log
        drag(300, 380, 300, 0);           // drags the log into the L
        runUntil("lazyDream", 600);
        run(43);
        h.tap(560, 465);                  // the lazy L: the dream appears
        run(70);
        h.tap(500, 104);                  // the dream cloud
        runUntil("loopIntro", 600);
        run(130);                         // the intro logs roll in
        Lizard lizard = (Lizard) Host.field(h.module(), "_firstLizard");
        Bounds b = bounds(lizard);
        drag((float) (b.xMin + b.xMax) / 2, (float) (b.yMin + b.yMax) / 2, 350, 0);  // walks it along the log
        runUntil("loop", 600);
        DisplayObject portal = (DisplayObject) Host.field(h.alphabet(), "_portalTab");
        for (int i = 0; i < 600 && !portal.getVisible(); i++) run(1);

        assertEquals(Arrays.asList("letter", "logLaunch", "logDrag", "lazyIntro", "lazyDream", "lazyOutro",
                "lizardIntro", "lizard", "loopIntro", "loop"), seen);
        LabelManager labels = (LabelManager) Host.field(h.module(), "_labelManager");
        assertTrue(labels.labelShown("log") && labels.labelShown("lazy") && labels.labelShown("lizard")
                && labels.labelShown("loop"));
        assertEquals("M", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("maxLetterKey", null));
        assertTrue(portal.getVisible());
    }

    /** Presses at x, y, drags by dx, dy over 20 frames, holds, then lets go. */
    private void drag(float x, float y, float dx, float dy) {
        h.down(0, x, y);
        run(1);
        for (int k = 1; k <= 20; k++) {
            h.move(0, x + dx * k / 20, y + dy * k / 20);
            run(1);
        }
        run(10);
        h.up(0);
        run(5);
    }

    /** Where the lizard's body is drawn on screen now. */
    private static Bounds bounds(Lizard lizard) {
        CustomArray<?> sections = (CustomArray<?>) Host.field(Host.field(lizard, "_depthSampleChain"), "_sections");
        Bounds u = FrameBounds.getDisplayObjectBounds((DisplayObject) sections.get(0));
        for (int i = 1; i < sections.getLength(); i++) {
            Bounds b = FrameBounds.getDisplayObjectBounds((DisplayObject) sections.get(i));
            u = new Bounds(Math.min(u.xMin, b.xMin), Math.min(u.yMin, b.yMin), Math.max(u.xMax, b.xMax), Math.max(u.yMax, b.yMax));
        }
        return u;
    }

    private void runUntil(String phase, int max) {
        for (int i = 0; i < max && !phase.equals(h.phase()); i++) run(1);
    }

    private void run(int frames) {
        for (int i = 0; i < frames; i++) {
            h.frame();
            String p = h.alphabet() == null ? null : h.phase();
            if (p != null && (seen.isEmpty() || !seen.get(seen.size() - 1).equals(p))) seen.add(p);
        }
    }
}
