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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LetterQTest {

    private Host host;
    private final List<String> seen = new ArrayList<>();

    /** Taps the ring of the Q (left of its hole) every 50 frames until the phase is reached. */
    private void tapLetterUntil(String phase, int maxTaps) {
        for (int i = 0; i < maxTaps && !phase.equals(host.phase()); i++) {
            host.tap(412, 384);
            step(45);
        }
        assertEquals(phase, host.phase());
    }

    private void step(int frames) {
        for (int i = 0; i < frames; i++) {
            host.frame();
            String p = host.phase();
            if (p != null && (seen.isEmpty() || !seen.get(seen.size() - 1).equals(p))) seen.add(p);
        }
    }

    @Test
    public void touchesTakeQFromQuackThroughQuakeToQuiltAndOpenThePortalToR() {
        // A fast device rating, so the app launches without the timed splash.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("iOSEquivalent", 5).commit();
        host = new Host("Q");
        host.frames(60);
        tapLetterUntil("quack", 2);
        tapLetterUntil("quakeBuildup", 14);
        step(270);
        tapLetterUntil("quake", 1);
        step(40);
        // a piece of the broken letter
        host.tap(722, 384);
        step(60);
        assertEquals("quilt", host.phase());
        // The patches snap into random slots of the 4x4 quilt; a tap on every slot touches one.
        for (int x = 362; x <= 662; x += 100) for (int y = 234; y <= 534; y += 100) host.tap(x, y);
        assertEquals(Arrays.asList("quack", "quakeBuildup", "quake", "quilt"), seen);

        DisplayObject portal = (DisplayObject) Host.field(host.alphabet(), "_portalTab");
        for (int i = 0; i < 600 && !portal.getVisible(); i++) host.frame();
        LabelManager labels = (LabelManager) Host.field(host.module(), "_labelManager");
        for (String word : new String[] {"quack", "quake", "quilt"}) assertTrue(word, labels.labelShown(word));
        assertTrue(portal.getVisible());
        assertEquals("R", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("maxLetterKey", null));
    }
}
