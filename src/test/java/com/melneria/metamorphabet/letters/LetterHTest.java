package com.melneria.metamorphabet.letters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.melneria.metamorphabet.Host;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.custom.Rectangle;
import com.melneria.metamorphabet.mirror.Letters.H.heads.AnimalHead;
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
public class LetterHTest {

    private final List<String> phases = new ArrayList<>();

    private void run(Host h, int frames) {
        for (int i = 0; i < frames; i++) {
            h.frame();
            String p = h.phase();
            if (p != null && (phases.isEmpty() || !phases.get(phases.size() - 1).equals(p))) phases.add(p);
        }
    }

    @Test
    public void eachFingerPressedGrowsItsAnimalHead() {
        Host h = new Host("H");
        h.frames(60);
        h.tap(512, 384); // the first tap pops the letter
        run(h, 60);
        h.tap(512, 384);
        run(h, 160);
        LabelManager labels = (LabelManager) Host.field(h.module(), "_labelManager");
        assertTrue(labels.labelShown("hand"));

        CustomArray<?> fingers = (CustomArray<?>) Host.field(Host.field(Host.field(h.module(), "hand"), "_render"), "_fingerRenders");
        CustomArray<?> heads = (CustomArray<?>) Host.field(h.module(), "_heads");
        List<String> animals = Arrays.asList("hare", "horse", "hen", "hog", "hound");
        for (int n = 0; n < 5; n++) {
            Rectangle r = ((DisplayObject) fingers.get(n)).getGlobalBounds();
            h.tap((float) (r.x + r.width / 2), (float) (r.y + r.height / 2));
            run(h, 70);
            assertTrue(animals.get(n), ((AnimalHead) heads.get(n)).isActive() && labels.labelShown(animals.get(n)));
        }
        run(h, 220);
        assertEquals(Arrays.asList("letter", "handTransform", "handIntro", "hand"), phases);
        assertEquals("I", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("maxLetterKey", null));
        NavTab portal = (NavTab) Host.field(h.alphabet(), "_portalTab");
        assertTrue(portal.getVisible() && portal.isActive());
    }
}
