package com.melneria.metamorphabet.letters;

import android.preference.PreferenceManager;

import com.melneria.metamorphabet.Host;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundLibrary;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.AlphabetModule;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.LabelManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LetterTTest {

    private final List<String> phases = new ArrayList<>();

    private void frames(Host host, int n) {
        for (int i = 0; i < n; i++) {
            host.frame();
            String p = host.phase();
            if (p != null && (phases.isEmpty() || !phases.get(phases.size() - 1).equals(p))) phases.add(p);
        }
    }

    @Test
    public void treeGrowsAndEachDanglerGrowsOnTouch() {
        Host host = new Host("T");
        frames(host, 60);
        host.tap(512, 300);                 // pops the letter
        frames(host, 60);
        host.tap(512, 300);                 // starts the tree
        frames(host, 400);                  // intro, growth, and every branch fully grown
        assertEquals("tree", host.phase());
        // tassels bulb, tongue branch, table bulb, telescope bulb, tambourine bulb
        float[][] touches = {{309, 174}, {348, 212}, {351, 104}, {715, 195}, {673, 104}};
        for (float[] t : touches) {
            host.tap(t[0], t[1]);
            frames(host, 60);
        }
        AlphabetModule module = (AlphabetModule) host.module();
        for (int i = 0; i < 300 && !module.moduleCompleteFlag; i++) frames(host, 1);

        assertEquals(Arrays.asList("letter", "treeIntro", "treeGrow", "tree"), phases);
        LabelManager labels = (LabelManager) Host.field(module, "_labelManager");
        for (String word : new String[] {"tree", "tassels", "tongue", "table", "telescope", "tambourine"}) {
            assertTrue(word, labels.labelShown(word));
            assertTrue(word, SoundLibrary.eventExistsInActiveSets("voice." + word));
        }
        for (String event : new String[] {"tree.grow", "tassels.intro", "tongue.release", "table.intro", "telescope.intro", "tambourine.intro"}) {
            assertTrue(event, SoundLibrary.eventExistsInActiveSets(event));
        }
        assertTrue(module.moduleCompleteFlag);
        assertEquals("U", PreferenceManager.getDefaultSharedPreferences(host.activity).getString("maxLetterKey", null));
        assertTrue((Boolean) Host.field(Host.field(host.alphabet(), "_portalTab"), "_isActive"));
    }
}
