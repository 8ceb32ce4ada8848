package com.melneria.metamorphabet.letters;

import android.preference.PreferenceManager;

import com.melneria.metamorphabet.Host;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.LabelManager;
import com.melneria.metamorphabet.mirror.util.Bounds;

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
public class LetterFTest {

    /** Grow the foot, jump twice, press for feathers, jump, press for the fan, start the fan and jump into flight; F completes. */
    @Test
    public void touchesTakeFFromLetterToTheNextLetter() {
        Host h = new Host("F");
        List<String> seen = new ArrayList<>();
        h.frames(60);
        h.tap(400, 384); // pop
        LetterDTest.until(h, seen, "letter", 100);
        h.tap(400, 384);
        LetterDTest.until(h, seen, "jump", 200);
        LetterDTest.run(h, seen, 30);
        LabelManager labels = (LabelManager) Host.field(h.module(), "_labelManager");
        DisplayObject foot = (DisplayObject) Host.field(Host.field(h.module(), "footHandler"), "_foot");
        jump(h, seen, foot);
        jump(h, seen, foot);
        jump(h, seen, foot); // its press grows the feathers
        jump(h, seen, foot); // its press grows the fan
        untilLabel(h, seen, labels, "fan", 400);
        h.tapOn((DisplayObject) Host.field(h.module(), "fan")); // the fan starts
        jump(h, seen, foot); // the leap becomes flight
        untilLabel(h, seen, labels, "flying", 600);
        for (String w : new String[] {"foot", "feathers", "fan", "flying"}) assertTrue(w, labels.labelShown(w));
        LetterDTest.run(h, seen, 200);
        assertEquals(Arrays.asList("letter", "footGrow", "jump", "feathersGrow", "jump2", "fanGrow", "jumpAndFly"), seen);
        for (String e : new String[] {"foot.grow", "foot.land", "feathers.grow", "fan.grow", "fan.spin.start", "flying.bg"}) assertTrue(e, Host.played(e));
        assertEquals("G", PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("maxLetterKey", null));
        assertTrue(((DisplayObject) Host.field(h.alphabet(), "_portalTab")).getVisible());
    }

    /** A press on the foot (near the ankle) held long enough to crouch, then let go: the leg leaps and lands. */
    static void jump(Host h, List<String> seen, DisplayObject foot) {
        Bounds b = FrameBounds.getDisplayObjectBounds(foot);
        h.down(0, (float) ((b.xMin + b.xMax) / 2), (float) ((b.yMin + b.yMax) / 2));
        LetterDTest.run(h, seen, 25);
        h.up(0);
        LetterDTest.run(h, seen, 120);
    }

    static void untilLabel(Host h, List<String> seen, LabelManager labels, String word, int max) {
        for (int i = 0; i < max && !labels.labelShown(word); i++) LetterDTest.run(h, seen, 1);
    }
}
