package com.melneria.metamorphabet.letters;

import android.preference.PreferenceManager;

import com.melneria.metamorphabet.Host;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.mirror.Letters.W.walrus.WalrusHeadHandler;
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
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LetterWTest {

    private final List<String> seen = new ArrayList<>();
    private Host host;

    private void step(int n) {
        for (int i = 0; i < n; i++) {
            host.frame();
            String p = host.phase();
            if (p != null && (seen.isEmpty() || !Objects.equals(seen.get(seen.size() - 1), p))) seen.add(p);
        }
    }

    private void tap(int x, int y) {
        host.down(0, x, y);
        step(3);
        host.up(0);
        step(5);
    }

    private boolean labelShown(String word) {
        return ((LabelManager) Host.field(host.module(), "_labelManager")).labelShown(word);
    }

    private boolean portalShows() {
        return ((DisplayObject) Host.field(host.alphabet(), "_portalTab")).getVisible();
    }

    @Test
    public void touchesTakeWFromWagonToWalrusToWavesAndOpenThePortal() {
        host = new Host("W");
        step(10);
        tap(404, 384);      // pops the letter (on its left arm)
        step(40);
        tap(404, 384);      // letter -> wagon
        step(60);
        host.down(0, 420, 400);     // drags the wagon a little and lets it go
        step(2);
        for (int i = 1; i <= 20; i++) {
            host.move(0, 420 + 5 * i, 400);
            step(1);
        }
        host.up(0);
        for (int i = 0; i < 500 && !"walrus".equals(host.phase()); i++) step(1);
        step(100);
        WalrusHeadHandler head = (WalrusHeadHandler) Host.field(host.module(), "_walrusHeadHandler");
        host.tapOn((DisplayObject) head.getHitForms().get(0));     // the walrus roars
        assertNotNull(Host.field(head, "_roarSound"));
        for (int i = 0; i < 1200 && !portalShows(); i++) step(1);

        assertEquals(Arrays.asList("letter", "wagon", "walrus", "waves"), seen);
        assertTrue(labelShown("wagon") && labelShown("walrus") && labelShown("waves"));
        assertTrue(portalShows());
        assertEquals("X", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getString("maxLetterKey", null));
    }
}
