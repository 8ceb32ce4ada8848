package com.melneria.metamorphabet.letters;

import android.preference.PreferenceManager;

import com.melneria.metamorphabet.Host;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.mirror.Letters.D.dayDream.DayDreamShell;
import com.melneria.metamorphabet.mirror.Letters.D.dayDream.DayDreamSource;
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
public class LetterDTest {

    /** Pop, press the letter, knock 3 times, drop the sun 5 times, then touch clouds outside until D completes. */
    @Test
    public void touchesTakeDFromLetterToTheNextLetter() {
        Host h = new Host("D");
        List<String> seen = new ArrayList<>();
        h.frames(60);
        h.tap(420, 384); // pop
        until(h, seen, "letter", 100);
        h.tap(420, 384); // the stem's face
        until(h, seen, "doorEmerge", 100);
        run(h, seen, 50);
        for (int i = 0; i < 3; i++) h.tap(540, 384); // knock on the door
        until(h, seen, "dawn", 150);
        for (int i = 0; i < 5; i++) h.tap(632, 544); // press and release the sun
        until(h, seen, "day", 150);
        DayDreamShell clouds = (DayDreamShell) Host.field(h.module(), "dayDreamShell");
        while (clouds.getHitCount() < 3 && h.frame < 2500) {
            run(h, seen, 20);
            for (DayDreamSource c : clouds.getSourceForms()) {
                if (c.getActive() && !c.isAnimated() && c.getPos().x > 1000) h.tap((float) c.getScreenCoords().x, (float) c.getScreenCoords().y);
            }
        }
        LabelManager labels = (LabelManager) Host.field(h.module(), "_labelManager");
        for (String w : new String[] {"door", "dawn", "daydream"}) assertTrue(w, labels.labelShown(w));
        run(h, seen, 200);
        assertEquals(Arrays.asList("letter", "doorTransform", "doorEmerge", "openDoor", "dawn", "shiftView", "day"), seen);
        assertEquals("E", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("maxLetterKey", null));
        assertTrue(((DisplayObject) Host.field(h.alphabet(), "_portalTab")).getVisible());
    }

    static void until(Host h, List<String> seen, String phase, int max) {
        for (int i = 0; i < max && !phase.equals(h.phase()); i++) run(h, seen, 1);
    }

    static void run(Host h, List<String> seen, int frames) {
        for (int i = 0; i < frames; i++) {
            h.frame();
            String p = h.phase();
            if (p != null && (seen.isEmpty() || !seen.get(seen.size() - 1).equals(p))) seen.add(p);
        }
    }
}
