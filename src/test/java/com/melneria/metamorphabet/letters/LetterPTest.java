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
public class LetterPTest {

    private Host host;
    private final List<String> seen = new ArrayList<>();

    /** Steps frames until the phase is reached, recording each phase seen. */
    private void until(String phase, int maxFrames) {
        for (int i = 0; i < maxFrames && !phase.equals(host.phase()); i++) {
            host.frame();
            String p = host.phase();
            if (p != null && (seen.isEmpty() || !seen.get(seen.size() - 1).equals(p))) seen.add(p);
        }
        assertEquals(phase, host.phase());
    }

    @Test
    public void touchesTakePFromLetterToParadeAndOpenThePortalToQ() {
        // A fast device rating, so the app launches without the timed splash.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("iOSEquivalent", 5).commit();
        host = new Host("P");
        host.frames(60);
        host.tap(512, 384);
        until("letter", 60);
        host.tap(512, 384);
        until("paper", 60);
        host.frames(50);
        host.down(0, 470, 330);
        for (int i = 1; i <= 20; i++) {
            host.move(0, 470 + 8 * i, 330);
            host.frame();
        }
        host.up(0);
        until("pinwheel", 600);
        host.frames(160);
        host.tap(512, 424);
        until("paradeIntro", 200);
        until("parade", 520);
        assertEquals(Arrays.asList("letter", "paperIntro", "paper", "pinwheel", "paradeIntro", "parade"), seen);

        DisplayObject portal = (DisplayObject) Host.field(host.alphabet(), "_portalTab");
        for (int i = 0; i < 400 && !portal.getVisible(); i++) host.frame();
        LabelManager labels = (LabelManager) Host.field(host.module(), "_labelManager");
        for (String word : new String[] {"paper", "pinwheel", "parade"}) assertTrue(word, labels.labelShown(word));
        assertTrue(portal.getVisible());
        assertEquals("Q", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("maxLetterKey", null));
    }
}
