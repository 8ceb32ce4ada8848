package com.melneria.metamorphabet.letters;

import com.melneria.metamorphabet.Host;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.mirror.Letters.F.feathers.AttachmentUnitFeather;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.util.Bounds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LetterFTest {

    /** Grow the foot, jump twice, press for feathers, jump, press for the fan, start the fan and jump into flight; F completes. */
    @Test
    public void touchesTakeFFromLetterToTheNextLetter() {
        Host h = new Host("F");
        h.frames(60);
        h.tap(400, 384); // pop
        h.framesUntil("letter", 100);
        h.tap(400, 384);
        h.framesUntil("jump", 200);
        h.frames(30);
        DisplayObject foot = (DisplayObject) Host.field(Host.field(h.module(), "footHandler"), "_foot");
        jump(h, foot);
        assertEquals(1, Host.plays("foot.jump")); // once a leap, not once a frame of it
        jump(h, foot);
        jump(h, foot); // its press grows the feathers
        jump(h, foot); // its press grows the fan
        h.framesUntil(() -> h.labelShown("fan"), 400);
        h.tapOn((DisplayObject) Host.field(h.module(), "fan")); // the fan starts
        jump(h, foot); // the leap becomes flight
        h.framesUntil(() -> h.labelShown("flying"), 600);
        for (String w : new String[] {"foot", "feathers", "fan", "flying"}) assertTrue(w, h.labelShown(w));
        AttachmentUnitFeather shadow = ((CustomArray<AttachmentUnitFeather>) Host.field(Host.field(h.module(), "featherManager"), "_allUnits")).get(0); // lowest depth
        assertEquals("featherShadow", shadow.type);
        assertTrue(shadow.symbol.getVisible() && shadow.symbol.alpha < 0.5); // faded as the fan blows
        h.frames(200);
        assertEquals(Arrays.asList("letter", "footGrow", "jump", "feathersGrow", "jump2", "fanGrow", "jumpAndFly"), h.phasesSeen);
        for (String e : new String[] {"foot.grow", "foot.land", "feathers.grow", "fan.grow", "fan.spin.start", "flying.bg"}) assertTrue(e, Host.played(e));
        assertEquals("G", Host.savedString("maxLetterKey"));
        assertTrue(h.portalShows());
    }

    /** A press on the foot (near the ankle) held long enough to crouch, then let go: the leg leaps and lands. */
    private static void jump(Host h, DisplayObject foot) {
        Bounds b = FrameBounds.getDisplayObjectBounds(foot);
        h.press((float) ((b.xMin + b.xMax) / 2), (float) ((b.yMin + b.yMax) / 2), 25, 120);
    }
}
