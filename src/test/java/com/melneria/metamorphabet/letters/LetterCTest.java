package com.melneria.metamorphabet.letters;

import android.preference.PreferenceManager;

import com.melneria.metamorphabet.Host;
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
public class LetterCTest {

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

    private boolean labelShown(String word) {
        return ((LabelManager) Host.field(host.module(), "_labelManager")).labelShown(word);
    }

    private boolean portalShows() {
        return ((DisplayObject) Host.field(host.alphabet(), "_portalTab")).getVisible();
    }

    @Test
    public void touchesTakeCFromConeToCarToCaterpillarAndOpenThePortal() {
        // A saved device rating of 5 skips the launch-time speed test, so no splash delays the start.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("iOSEquivalent", 5).commit();
        host = new Host("C");
        step(10);
        tap(400, 384);      // pops the letter
        step(60);
        tap(400, 384);      // -> blendToCircle -> blendToCone -> cone
        step(130);
        host.down(0, 382, 384);     // half a turn dragged round the letter, then let go to spin
        for (int i = 1; i <= 40; i++) {
            double a = Math.PI - i * Math.PI / 20;
            host.move(0, (float) (512 + 130 * Math.cos(a)), (float) (384 - 130 * Math.sin(a)));
            step(1);
        }
        host.up(0);
        for (int i = 0; i < 900 && !"car".equals(host.phase()); i++) step(1);
        step(40);
        for (int k = 0; k < 3; k++) {
            tap(512, 384);  // honks the car
            step(10);
        }
        for (int i = 0; i < 600 && !portalShows(); i++) step(1);

        assertEquals(Arrays.asList("letter", "blendToCircle", "blendToCone", "cone", "blendToSpin", "spin",
                "blendToSiren", "introCar", "zoomCar", "car"), seen);
        assertTrue(labelShown("cone") && labelShown("car") && labelShown("caterpillar"));
        assertTrue(portalShows());
        assertEquals("D", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("maxLetterKey", null));
    }
}
