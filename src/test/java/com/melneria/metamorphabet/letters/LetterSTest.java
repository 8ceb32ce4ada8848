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
public class LetterSTest {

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
    public void socksSnakeAndShadowByTouch() {
        Host host = new Host("S");
        frames(host, 60);
        host.tap(488, 270);                 // pops the letter
        until(host, "letter", 100);
        host.tap(488, 270);                 // upper half of the S: releases one sock
        until(host, "socks", 30);
        host.tap(532, 499);                 // the stem's lower half releases the other
        until(host, "snake", 400);
        host.down(0, 512, 384);             // drag the snake round to transform it
        for (int i = 0; i < 120; i++) {
            host.move(0, 212 + 300 * (float) Math.cos(i / 10.0), 384 + 200 * (float) Math.sin(i / 10.0));
            frames(host, 1);
        }
        host.up(0);
        until(host, "shadow", 900);
        AlphabetModule module = (AlphabetModule) host.module();
        for (int i = 0; i < 600 && !module.moduleCompleteFlag; i++) frames(host, 1);

        assertEquals(Arrays.asList("letter", "blendToSock", "socks", "snake", "shadow"), phases);
        LabelManager labels = (LabelManager) Host.field(module, "_labelManager");
        for (String word : new String[] {"sock", "snake", "shadow"}) assertTrue(word, labels.labelShown(word));
        for (String event : new String[] {"sock.intro", "sock.tug", "snake.move.tick", "snake.motion", "voice.sock"}) {
            assertTrue(event, SoundLibrary.eventExistsInActiveSets(event));
        }
        assertTrue(module.moduleCompleteFlag);
        assertEquals("T", PreferenceManager.getDefaultSharedPreferences(host.activity).getString("maxLetterKey", null));
        assertTrue((Boolean) Host.field(Host.field(host.alphabet(), "_portalTab"), "_isActive"));
    }
}
