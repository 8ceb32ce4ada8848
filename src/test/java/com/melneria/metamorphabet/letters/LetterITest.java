package com.melneria.metamorphabet.letters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.melneria.metamorphabet.Host;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Rectangle;
import com.melneria.metamorphabet.mirror.Letters.I.inside.BallTossManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.LabelManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.nav.tabs.NavTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LetterITest {

    private final List<String> phases = new ArrayList<>();

    private void run(Host h, int frames) {
        for (int i = 0; i < frames; i++) {
            h.frame();
            String p = h.phase();
            if (p != null && (phases.isEmpty() || !phases.get(phases.size() - 1).equals(p))) phases.add(p);
        }
    }

    /** The centre of what the module shows under the given field. */
    private static float[] centre(Object shown) {
        Rectangle r = ((DisplayObject) shown).getGlobalBounds();
        return new float[] {(float) (r.x + r.width / 2), (float) (r.y + r.height / 2)};
    }

    @Test
    public void icebergIglooOpenedAndBallInflated() {
        Host h = new Host("I");
        h.frames(60);
        h.tap(512, 384); // the first tap pops the letter
        run(h, 60);
        h.tap(512, 384);
        run(h, 130);
        Object m = h.module();
        LabelManager labels = (LabelManager) Host.field(m, "_labelManager");

        float[] p = centre(Host.field(m, "iceberg")); // hold the iceberg, let go after the wait
        h.down(0, p[0], p[1]);
        run(h, 160);
        h.up(0);
        run(h, 35);
        assertTrue(labels.labelShown("iceberg"));

        p = centre(Host.field(m, "submergibleIgloo")); // the small igloo on the iceberg
        h.tap(p[0], p[1]);
        run(h, 70);
        assertTrue(labels.labelShown("igloo"));

        p = centre(Host.field(m, "openableIgloo")); // swing the igloo open to the right
        h.down(0, p[0], p[1]);
        for (int i = 1; i <= 10; i++) {
            h.move(0, p[0] + 25 * i, p[1]);
            run(h, 1);
        }
        h.up(0);
        run(h, 60);
        assertTrue((Boolean) Host.field(m, "_iglooIsOpened"));

        p = centre(((BallTossManager) Host.field(m, "_ballToss")).getBallForm()); // hold the ball until it is blown up
        h.down(0, p[0], p[1]);
        run(h, 60);
        assertTrue(labels.labelShown("inflate"));
        h.up(0);
        run(h, 130);

        assertEquals(Arrays.asList("letter", "icebergIntro", "icebergWait", "icebergZoom", "iglooZoom", "igloo"), phases);
        assertEquals("J", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("maxLetterKey", null));
        NavTab portal = (NavTab) Host.field(h.alphabet(), "_portalTab");
        assertTrue(portal.getVisible() && portal.isActive());
    }
}
