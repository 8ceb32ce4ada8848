/*
 * Takes letter K through kettle, knight and kaleidoscope. After pressing the kettle's body and
 * spout and lifting its lid, the test taps the knight's plume feathers until each reports it is
 * retracted, then spins the kaleidoscope disc. The final asserts cover the twelve phases in order,
 * the labels, the sounds and the saved next letter.
 */
package com.melneria.metamorphabet.letters;

import com.melneria.metamorphabet.Host;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.mirror.Letters.K.knight.Knight;
import com.melneria.metamorphabet.mirror.Letters.K.knight.plume.KnightFeather;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LetterKTest {

    @Test
    public void touchesTakeKThroughKettleKnightAndKaleidoscopeToThePortal() {
        Host h = new Host("K");
        h.frames(60);
        h.tap(427, 384);                  // pops the flat letter
        h.frames(40);
        h.press(427, 384, 11, 5);         // press and release: letter -> kettleBlend
        h.framesUntil("kettle", 300);
        h.press(530, 400, 11, 5);         // body
        h.press(700, 330, 11, 5);         // spout
        // The lid's centre is read through the module, kettleHandler, _kettle and lid, so the drag
        // starts on it wherever it is drawn.
        float[] lid = Host.centre((DisplayObject) Host.field(Host.field(Host.field(h.module(), "kettleHandler"), "_kettle"), "lid"));
        // Lifts the lid 100 px straight up.
        h.drag(lid[0], lid[1], 0, -100, 1, 10, 10);   // lifts the lid, which the touches before rattle at random
        h.frames(5);
        h.press(530, 420, 11, 5);         // body again
        h.framesUntil("knight", 600);
        Knight knight = (Knight) Host.field(Host.field(h.module(), "knightHandler"), "_knight");
        CustomArray<?> feathers = (CustomArray<?>) Host.field(Host.field(knight, "plume"), "feathers");
        // At most four rounds, ending early once every petal is retracted; 20 frames between
        // rounds let covering feathers move so a hidden one can be hit next time.
        for (int round = 0; round < 4 && !knight.allPetalsRetracted(); round++) {
            for (int i = 0; i < feathers.getLength(); i++) {  // a feather may lie under another: tap it again later
                if (!((KnightFeather) feathers.get(i)).isRetracted()) h.pressWhereDrawn((DisplayObject) feathers.get(i), 11, 5);
            }
            h.frames(20);
        }
        h.framesUntil("kaleidoscope", 600);
        h.drag(512, 384, 150, 150, 1, 10, 10);  // spins the disc
        h.frames(5);
        // Waits up to 1500 frames after the spin for the portal.
        h.framesUntil(h::portalShows, 1500);

        assertEquals(Arrays.asList("letter", "kettleBlend", "kettleFadeSwap", "kettleIntro", "kettle", "kettleOutro",
                "kettleKnightBlend", "knightIntro", "knight", "knightOutro", "kaleidoscopeIntro", "kaleidoscope"), h.phasesSeen);
        assertTrue(h.labelShown("kettle") && h.labelShown("knight") && h.labelShown("kaleidoscope"));
        for (String e : new String[] {"kettle.transform", "kettle.whistle", "knight.transform", "kaleidoscope.transform", "voice.kettle", "voice.knight"}) assertTrue(e, Host.played(e));
        assertEquals("L", Host.savedString("maxLetterKey"));
        assertTrue(h.portalShows());
    }
}
