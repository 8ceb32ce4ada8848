/*
 * Drives letter H with simulated taps and frame steps under Robolectric, then checks the phases,
 * labels, sounds, saved progress and portal. Both tests start from handShown. The first test
 * presses the five fingers in order and expects each matching animal head to grow. The second taps
 * one grown head and checks that its drawn rotation is the finger angle plus the pivot angle plus
 * the animation tilt.
 */
package com.melneria.metamorphabet.letters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melneria.metamorphabet.Host;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.mirror.Letters.H.hand.Hand;
import com.melneria.metamorphabet.mirror.Letters.H.heads.AnimalHead;
import com.melneria.metamorphabet.mirror.Letters.H.heads.PivotPieceHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LetterHTest {

    /**
     * Builds a host on letter H and brings it to the hand stage. The second tap at the same point
     * moves on from the popped letter, and the 160-frame wait gives the hand time before callers
     * read its finger renders.
     */
    private static Host handShown() {
        Host h = new Host("H");
        h.frames(60);
        h.tap(512, 384); // the first tap pops the letter
        h.frames(60);
        h.tap(512, 384);
        h.frames(160);
        return h;
    }

    @Test
    public void eachFingerPressedGrowsItsAnimalHead() {
        Host h = handShown();
        assertTrue(h.labelShown("hand"));

        // Walks the field chain module, hand, _render, _fingerRenders to reach the on-screen
        // finger objects; the taps below aim at their centres.
        CustomArray<?> fingers = (CustomArray<?>) Host.field(Host.field(Host.field(h.module(), "hand"), "_render"), "_fingerRenders");
        CustomArray<?> heads = (CustomArray<?>) Host.field(h.module(), "_heads");
        // Entry n names the head that finger n grows, so this order must match the order of both
        // _fingerRenders and _heads.
        List<String> animals = Arrays.asList("hare", "horse", "hen", "hog", "hound");
        for (int n = 0; n < 5; n++) {
            float[] p = Host.centre((DisplayObject) fingers.get(n));
            h.tap(p[0], p[1]);
            h.frames(70);
            // The animal name is the failure message, so a failing run shows which finger's head
            // did not grow or get its label.
            assertTrue(animals.get(n), ((AnimalHead) heads.get(n)).isActive() && h.labelShown(animals.get(n)));
        }
        h.frames(220);
        // The extra 220 frames let the last head finish before the full phase sequence is
        // compared.
        assertEquals(Arrays.asList("letter", "handTransform", "handIntro", "hand"), h.phasesSeen);
        for (String e : new String[] {"hand.transform", "finger.transform", "voice.hare", "voice.horse", "voice.hen", "voice.hog", "voice.hound"}) assertTrue(e, Host.played(e));
        // A saved key of "I" means finishing H has recorded the next letter as reached.
        assertEquals("I", Host.savedString("maxLetterKey"));
        assertTrue(h.portalShows() && h.portal().isActive());
    }

    @Test
    public void tappedHeadIsDrawnTiltedByItsAnimation() {
        Host h = handShown();
        Hand hand = (Hand) Host.field(h.module(), "hand");
        CustomArray<?> fingers = (CustomArray<?>) Host.field(Host.field(hand, "_render"), "_fingerRenders");
        float[] p = Host.centre((DisplayObject) fingers.get(0));
        h.tap(p[0], p[1]);
        h.frames(70);
        AnimalHead hare = (AnimalHead) ((CustomArray<?>) Host.field(h.module(), "_heads")).get(0);
        h.pressWhereDrawn(hare, 3, 2); // a tap on the grown hare starts its animation
        // Waits up to 120 frames for a tilt above 0.3 radians, so the tilt term in the expected
        // angle is too large to hide inside the 0.01 tolerance.
        h.framesUntil(() -> Math.abs((double) Host.field(hare, "_animTilt")) > 0.3, 120);
        double tilt = (double) Host.field(hare, "_animTilt");
        assertTrue(Math.abs(tilt) > 0.3);
        // The expected angle, in radians, sums finger 0's spine angle at 0.95 along its length,
        // the head's pivot angle and the current animation tilt.
        double expected = hand.getFingerSpinePositionAndAngle(0, 0.95).ang + ((PivotPieceHandler) Host.field(hare, "pivotHandler")).getPivotAngle() + tilt;
        DisplayObject part = (DisplayObject) ((CustomArray<?>) Host.field(hare, "staticParts")).get(0);
        // getRotation is in degrees, so dividing by 180 and multiplying by pi gives radians.
        // IEEEremainder by 2 pi folds whole turns away: a difference of 2 pi + 0.005 becomes 0.005
        // and passes.
        assertEquals(0, Math.IEEEremainder(part.getRotation() / 180 * Math.PI - expected, 2 * Math.PI), 0.01);
    }
}
