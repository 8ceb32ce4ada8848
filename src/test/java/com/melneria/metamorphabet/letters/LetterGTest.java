package com.melneria.metamorphabet.letters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.melneria.metamorphabet.Host;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Rectangle;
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
public class LetterGTest {

    private final List<String> phases = new ArrayList<>();

    private void run(Host h, int frames) {
        for (int i = 0; i < frames; i++) {
            h.frame();
            String p = h.phase();
            if (p != null && (phases.isEmpty() || !phases.get(phases.size() - 1).equals(p))) phases.add(p);
        }
    }

    private void swipe(Host h, float x0, float y0, float dx, float dy) {
        h.down(0, x0, y0);
        for (int i = 1; i <= 6; i++) {
            h.move(0, x0 + dx * i, y0 + dy * i);
            run(h, 1);
        }
        h.up(0);
        run(h, 20);
    }

    private boolean shown(Host h, String word) {
        return ((LabelManager) Host.field(h.module(), "_labelManager")).labelShown(word);
    }

    @Test
    public void strummingTipsTheGuitarAndAPluckedFlowerReleasesGhosts() {
        Host h = new Host("G");
        h.frames(60);
        h.tap(410, 384); // the first tap pops the letter
        run(h, 60);
        h.tap(410, 384);
        run(h, 140);
        assertTrue(shown(h, "guitar"));

        // strum across the upright strings until the guitar falls over and bounces
        Object guitar = Host.field(h.module(), "_guitarManager");
        for (int i = 0; i < 6 && !(Boolean) Host.field(guitar, "hasBounced"); i++) swipe(h, 350, 250, 50, 0);
        assertTrue((Boolean) Host.field(guitar, "hasBounced"));
        Object flowerManager = Host.field(h.module(), "_flowerManager");
        for (int i = 0; i < 6 && !(Boolean) Host.field(flowerManager, "hasBegunGrowing"); i++) {
            swipe(h, 780, 330, 0, 50); // strumming the fallen guitar grows the flowers
        }
        run(h, 200);
        assertTrue(shown(h, "garden"));

        // pull a grown flower up off its stem
        CustomArray<?> flowers = (CustomArray<?>) Host.field(flowerManager, "_flowers");
        Rectangle r = ((DisplayObject) Host.field(flowers.get(3), "_flowerForm")).getGlobalBounds();
        float x = (float) (r.x + r.width / 2), y = (float) (r.y + r.height / 2);
        h.down(0, x, y);
        for (int i = 1; i <= 10; i++) {
            h.move(0, x, y - 20 * i);
            run(h, 1);
        }
        h.up(0);
        assertTrue((Boolean) Host.field(Host.field(h.module(), "_ghostManager"), "ghostReleased"));

        run(h, 700);
        assertTrue(shown(h, "ghosts"));
        assertEquals(Arrays.asList("letter", "guitarTransform", "garden"), phases);
        assertEquals("H", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("maxLetterKey", null));
        NavTab portal = (NavTab) Host.field(h.alphabet(), "_portalTab");
        assertTrue(portal.getVisible() && portal.isActive());
    }
}
