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
public class LetterUTest {

    private final List<String> phases = new ArrayList<>();

    private void frames(Host host, int n) {
        for (int i = 0; i < n; i++) {
            host.frame();
            String p = host.phase();
            if (p != null && (phases.isEmpty() || !phases.get(phases.size() - 1).equals(p))) phases.add(p);
        }
    }

    private void until(Host host, String phase, int max) {
        for (int i = 0; i < max && !phase.equals(host.phase()); i++) frames(host, 1);
        assertEquals(phase, host.phase());
    }

    @Test
    public void underwearUpsetUmbrellaUpwardsByTouch() {
        Host host = new Host("U");
        frames(host, 60);
        host.tap(605, 384);                 // pops the letter (its right arm)
        until(host, "letter", 100);
        host.tap(605, 384);
        until(host, "underwear", 10);
        frames(host, 100);                  // underwear intro, then the shadow
        host.tap(620, 200);                 // a press on the rolled letter
        until(host, "upsetOutro", 300);
        frames(host, 120);
        host.tap(511, 335);                 // the mouth
        host.down(0, 620, 200);             // rock the letter hard
        for (int i = 0; i < 160; i++) {
            host.move(0, 620 + 200 * (float) Math.sin(i / 6.0), 200);
            frames(host, 1);
        }
        host.up(0);
        until(host, "umbrella", 400);
        frames(host, 100);                  // the umbrella extends
        for (int i = 0; i < 5; i++) {       // release, open, then three releases once open
            host.tap(620, 200);
            frames(host, 40);
        }
        until(host, "upwards", 10);
        AlphabetModule module = (AlphabetModule) host.module();
        for (int i = 0; i < 800 && !module.moduleCompleteFlag; i++) frames(host, 1);

        assertEquals(Arrays.asList("letter", "underwear", "upset", "upsetOutro", "umbrella", "upwards"), phases);
        LabelManager labels = (LabelManager) Host.field(module, "_labelManager");
        for (String word : new String[] {"underpants", "upset", "umbrella", "upwards"}) {
            assertTrue(word, labels.labelShown(word));
            assertTrue(word, SoundLibrary.eventExistsInActiveSets("voice." + word));
        }
        for (String event : new String[] {"underwear.intro", "face.intro", "face.mouth.sad", "umbrella.intro", "umbrella.open", "upwards.bg"}) {
            assertTrue(event, SoundLibrary.eventExistsInActiveSets(event));
        }
        assertTrue(module.moduleCompleteFlag);
        assertEquals("V", PreferenceManager.getDefaultSharedPreferences(host.activity).getString("maxLetterKey", null));
        assertTrue((Boolean) Host.field(Host.field(host.alphabet(), "_portalTab"), "_isActive"));
    }
}
