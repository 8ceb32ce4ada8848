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
public class LetterVTest {

    private final List<String> seen = new ArrayList<>();
    private Host host;

    private void step(int n) {
        for (int i = 0; i < n; i++) {
            host.frame();
            String p = host.phase();
            if (p != null && (seen.isEmpty() || !Objects.equals(seen.get(seen.size() - 1), p))) seen.add(p);
        }
    }

    private void stepUntil(String phase, int max) {
        for (int i = 0; i < max && !phase.equals(host.phase()); i++) step(1);
    }

    private void tap(int x, int y) {
        host.down(0, x, y);
        step(3);
        host.up(0);
        step(5);
    }

    /** Pulls the spout down from above the vacuum to the floor, sweeps it row by row over the floor, lets go. */
    private void sweepFloor() {
        host.down(0, 512, 120);
        step(2);
        for (int i = 1; i <= 30; i++) {
            host.move(0, 512, 120 + 18 * i);
            step(1);
        }
        int[] rows = {210, 225, 240, 260, 280, 310, 350};
        for (int r = 0; r < rows.length; r++) {
            for (int i = 0; i <= 30; i++) {
                host.move(0, 100 + (r % 2 == 0 ? i : 30 - i) * 28, rows[r]);
                step(1);
            }
        }
        host.up(0);
    }

    private boolean labelShown(String word) {
        return ((LabelManager) Host.field(host.module(), "_labelManager")).labelShown(word);
    }

    private boolean portalShows() {
        return ((DisplayObject) Host.field(host.alphabet(), "_portalTab")).getVisible();
    }

    @Test
    public void touchesTakeVFromVaseToVacuumToVillageAndOpenThePortal() {
        host = new Host("V");
        step(10);
        tap(570, 400);      // pops the letter (on its right arm)
        step(40);
        tap(570, 400);      // letter -> vaseIntroA
        stepUntil("vase", 80);
        boolean vaseLabel = false;
        for (int k = 0; k < 5 && "vase".equals(host.phase()); k++) {
            host.down(0, 420, 400);     // a sideways flick spins the vase
            step(1);
            for (int i = 1; i <= 3; i++) {
                host.move(0, 420 + 60 * i, 400);
                step(1);
            }
            host.up(0);
            for (int i = 0; i < 150 && "vase".equals(host.phase()); i++) step(1);
            vaseLabel |= labelShown("vase");
        }
        stepUntil("vacuum", 80);
        step(30);
        sweepFloor();       // the dust goes; on retraction -> village
        stepUntil("village", 120);
        step(130);
        assertTrue(labelShown("vacuum") && labelShown("village"));
        sweepFloor();       // swallows buildings and people
        for (int i = 0; i < 300 && !portalShows(); i++) step(1);

        assertEquals(Arrays.asList("letter", "vaseIntroA", "vase", "vaseOutro", "vacuum", "village"), seen);
        assertTrue(vaseLabel);
        assertTrue(portalShows());
        assertEquals("W", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("maxLetterKey", null));
    }
}
