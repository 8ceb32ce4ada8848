package com.melneria.metamorphabet.letters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melneria.metamorphabet.Host;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.mirror.Letters.H.heads.AnimalHead;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LetterHTest {

    @Test
    public void eachFingerPressedGrowsItsAnimalHead() {
        Host h = new Host("H");
        h.frames(60);
        h.tap(512, 384); // the first tap pops the letter
        h.frames(60);
        h.tap(512, 384);
        h.frames(160);
        assertTrue(h.labelShown("hand"));

        CustomArray<?> fingers = (CustomArray<?>) Host.field(Host.field(Host.field(h.module(), "hand"), "_render"), "_fingerRenders");
        CustomArray<?> heads = (CustomArray<?>) Host.field(h.module(), "_heads");
        List<String> animals = Arrays.asList("hare", "horse", "hen", "hog", "hound");
        for (int n = 0; n < 5; n++) {
            float[] p = Host.centre((DisplayObject) fingers.get(n));
            h.tap(p[0], p[1]);
            h.frames(70);
            assertTrue(animals.get(n), ((AnimalHead) heads.get(n)).isActive() && h.labelShown(animals.get(n)));
        }
        h.frames(220);
        assertEquals(Arrays.asList("letter", "handTransform", "handIntro", "hand"), h.phasesSeen);
        for (String e : new String[] {"hand.transform", "finger.transform", "voice.hare", "voice.horse", "voice.hen", "voice.hog", "voice.hound"}) assertTrue(e, Host.played(e));
        assertEquals("I", Host.savedString("maxLetterKey"));
        assertTrue(h.portalShows() && h.portal().isActive());
    }
}
