package com.melneria.metamorphabet.letters;

import android.preference.PreferenceManager;

import com.melneria.metamorphabet.Host;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.LabelManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LetterXTest {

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

    private void tapEach(Object owner, String listField) {
        CustomArray<?> parts = (CustomArray<?>) Host.field(owner, listField);
        for (int i = 0; i < parts.getLength(); i++) {
            host.tapOn((DisplayObject) parts.get(i));
            step(20);
        }
    }

    private boolean labelShown(String word) {
        return ((LabelManager) Host.field(host.module(), "_labelManager")).labelShown(word);
    }

    private boolean portalShows() {
        return ((DisplayObject) Host.field(host.alphabet(), "_portalTab")).getVisible();
    }

    @Test
    public void touchesTakeXFromXRayToBonesToXylophoneAndOpenThePortal() {
        host = new Host("X");
        step(10);
        tap(512, 384);      // pops the letter
        step(40);
        tap(512, 384);      // letter -> xRay
        step(95);
        tap(512, 184);      // opens the lens
        step(40);
        host.down(0, 512, 184);     // drags the lens over the five check points, back to the middle, lets go
        step(2);
        int[][] offsets = {{-130, 170}, {130, 170}, {-130, -170}, {130, -170}, {0, 0}};
        float x = 512, y = 184;
        for (int[] o : offsets) {
            for (int i = 1; i <= 15; i++) {
                host.move(0, x + (512 + o[0] - x) * i / 15, y + (184 + o[1] - y) * i / 15);
                step(1);
            }
            x = 512 + o[0];
            y = 184 + o[1];
        }
        host.up(0);
        assertTrue(labelShown("x-ray"));
        for (int i = 0; i < 300 && !"bones".equals(host.phase()); i++) step(1);
        step(10);
        tapEach(Host.field(host.module(), "_bones"), "_allBones");        // every bone rolls over
        for (int i = 0; i < 400 && !"xylophone".equals(host.phase()); i++) step(1);
        tapEach(Host.field(host.module(), "_xylophoneHandler"), "bars");     // thirteen hits
        for (int i = 0; i < 300 && !portalShows(); i++) step(1);

        assertEquals(Arrays.asList("letter", "xRay", "bones", "introXylophone", "xylophone"), seen);
        assertTrue(labelShown("xylophone"));
        assertTrue(portalShows());
        assertEquals("Y", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("maxLetterKey", null));
    }
}
