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
public class LetterRTest {

    private Host host;
    private final List<String> seen = new ArrayList<>();

    private void step(int frames) {
        for (int i = 0; i < frames; i++) {
            host.frame();
            String p = host.phase();
            if (p != null && (seen.isEmpty() || !seen.get(seen.size() - 1).equals(p))) seen.add(p);
        }
    }

    /** Knocks on the stem of the R every 30 frames until the phase is reached. */
    private void knockUntil(String phase, int maxKnocks) {
        for (int i = 0; i < maxKnocks && !phase.equals(host.phase()); i++) {
            host.tap(422, 384);
            step(25);
        }
        assertEquals(phase, host.phase());
    }

    @Test
    public void knocksMakeItRainAndTheRobotRunsThenThePortalToSOpens() {
        // A fast device rating, so the app launches without the timed splash.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("iOSEquivalent", 5).commit();
        host = new Host("R");
        step(60);
        knockUntil("letter", 2);
        knockUntil("introRain", 1);
        step(90);
        knockUntil("introRobotA", 8);
        step(60);
        assertEquals("robot", host.phase());
        // Running is allowed once the robot label shows; a press on the robot starts it.
        step(80);
        host.tap(512, 384);
        step(5);
        assertTrue((Boolean) Host.field(Host.field(Host.field(host.module(), "robotHandler"), "runModel"), "_isRunning"));
        assertEquals(Arrays.asList("letter", "introRain", "rain", "introRobotA", "introRobotB", "robot"), seen);

        DisplayObject portal = (DisplayObject) Host.field(host.alphabet(), "_portalTab");
        for (int i = 0; i < 1000 && !portal.getVisible(); i++) host.frame();
        LabelManager labels = (LabelManager) Host.field(host.module(), "_labelManager");
        for (String word : new String[] {"rain", "robot", "run"}) assertTrue(word, labels.labelShown(word));
        assertTrue(portal.getVisible());
        assertEquals("S", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("maxLetterKey", null));
    }
}
