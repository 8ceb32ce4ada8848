package com.melneria.metamorphabet.letters;

import com.melneria.metamorphabet.Host;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.AlphabetModule;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.LabelManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LetterZTest {

    private final List<String> seen = new ArrayList<>();
    private Host host;

    private void step(int n) {
        for (int i = 0; i < n; i++) {
            host.frame();
            String p = host.phase();
            if (p != null && (seen.isEmpty() || !Objects.equals(seen.get(seen.size() - 1), p))) seen.add(p);
        }
    }

    private void tap(int x, int y) {
        host.down(0, x, y);
        step(3);
        host.up(0);
        step(5);
    }

    /** Presses at the first point, drags through the others, holds and lets go. */
    private void drag(float[][] pts, int framesPerLeg) {
        host.down(0, pts[0][0], pts[0][1]);
        step(2);
        for (int k = 1; k < pts.length; k++) {
            for (int i = 1; i <= framesPerLeg; i++) {
                host.move(0, pts[k - 1][0] + (pts[k][0] - pts[k - 1][0]) * i / framesPerLeg,
                        pts[k - 1][1] + (pts[k][1] - pts[k - 1][1]) * i / framesPerLeg);
                step(1);
            }
        }
        step(20);
        host.up(0);
    }

    private boolean labelShown(String word) {
        return ((LabelManager) Host.field(host.module(), "_labelManager")).labelShown(word);
    }

    private boolean flag(String name) throws Exception {
        Method m = AlphabetModule.class.getDeclaredMethod("checkFlag", String.class);
        m.setAccessible(true);
        return (Boolean) m.invoke(host.module(), name);
    }

    @Test
    public void touchesTakeZFromZipperToZebraToZoomAndTheEnd() throws Exception {
        host = new Host("Z");
        step(10);
        tap(512, 384);      // pops the letter
        step(40);
        tap(512, 384);      // letter -> zipper
        step(40);
        float[][] zipper = {{397, 256}, {622, 259}, {402, 509}, {640, 509}};
        for (int z = 0; z < 3; z++) {
            drag(zipper, 40);   // the tab pulled along the zee unzips it
            step(30);
            tap(512, 384);      // the next zee grows its zipper; after the third, the zebra zee -> zebra
            step(80);
        }
        step(20);
        host.down(0, 684, 233);     // the ear tugged round fast wakes the zebra and opens its eye
        step(1);
        for (int i = 1; i <= 6; i++) {
            double a = -0.17 - i * 0.4;
            host.move(0, (float) (664 + 25 * Math.cos(a)), (float) (233 + 25 * Math.sin(a)));
            step(1);
        }
        host.up(0);
        step(80);
        tap(613, 246);      // the eye -> zoom
        for (int i = 0; i < 120 && !"zoom".equals(host.phase()); i++) step(1);
        step(20);
        host.down(0, 512, 384);     // the lid dragged open
        for (int i = 1; i <= 30; i++) {
            host.move(0, 512, 384 + i * 10);
            step(1);
        }
        host.up(0);
        step(60);
        host.down(0, 662, 384);     // the discs dragged round until the zoom runs by itself
        for (int i = 1; i <= 200; i++) {
            double a = i * 0.15;
            host.move(0, (float) (512 + 150 * Math.cos(a)), (float) (384 + 150 * Math.sin(a)));
            step(1);
        }
        host.up(0);
        for (int i = 0; i < 1200 && !flag("theEndHasAppeared"); i++) step(1);

        assertEquals(Arrays.asList("letter", "zipper", "zebra", "zoom"), seen);
        assertTrue(labelShown("zipper") && labelShown("zebra") && labelShown("zoom"));
        assertTrue(flag("zoomComplete") && flag("theEndHasAppeared"));
    }
}
