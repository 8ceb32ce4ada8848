/*
 * Takes letter G from the letter to the guitar and strums it until it falls and bounces. Strumming
 * the fallen guitar grows the garden, and pulling a flower releases ghosts. It then checks the
 * phases, labels, events, the saved furthest letter H and an active portal.
 */
package com.melneria.metamorphabet.letters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melneria.metamorphabet.Host;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LetterGTest {

    @Test
    public void strummingTipsTheGuitarAndAPluckedFlowerReleasesGhosts() {
        Host h = new Host("G");
        h.frames(60);
        h.tap(410, 384); // the first tap pops the letter
        h.frames(60);
        h.tap(410, 384);
        h.frames(140);
        assertTrue(h.labelShown("guitar"));

        // strum across the upright strings until the guitar falls over and bounces
        Object guitar = Host.field(h.module(), "_guitarManager");
        // At most six horizontal strums, each 300 pixels rightwards from 350, 250, stopping as
        // soon as the guitar reports it has bounced.
        for (int i = 0; i < 6 && !(Boolean) Host.field(guitar, "hasBounced"); i++) {
            h.drag(350, 250, 300, 0, 6);
            h.frames(20);
        }
        assertTrue((Boolean) Host.field(guitar, "hasBounced"));
        Object flowerManager = Host.field(h.module(), "_flowerManager");
        // The fallen guitar is strummed with vertical drags at x 780 instead, again at most six,
        // until the flowers begin growing.
        for (int i = 0; i < 6 && !(Boolean) Host.field(flowerManager, "hasBegunGrowing"); i++) {
            h.drag(780, 330, 0, 300, 6); // strumming the fallen guitar grows the flowers
            h.frames(20);
        }
        h.frames(200);
        assertTrue(h.labelShown("garden"));

        // pull a grown flower up off its stem
        CustomArray<?> flowers = (CustomArray<?>) Host.field(flowerManager, "_flowers");
        // Index 3 is the fourth flower; the drag starts at its form's centre and moves 200 pixels
        // up.
        float[] p = Host.centre((DisplayObject) Host.field(flowers.get(3), "_flowerForm"));
        h.drag(p[0], p[1], 0, -200, 10);
        // The ghost release is already set when the drag returns, before any further frames run.
        assertTrue((Boolean) Host.field(Host.field(h.module(), "_ghostManager"), "ghostReleased"));

        h.frames(700);
        assertTrue(h.labelShown("ghosts"));
        // The phase list ends at "garden", so the ghosts label is shown without a later phase.
        assertEquals(Arrays.asList("letter", "guitarTransform", "garden"), h.phasesSeen);
        for (String e : new String[] {"guitar.transform", "guitar.strum", "flower.grow", "ghosts.motion", "voice.guitar", "voice.garden", "voice.ghosts"}) assertTrue(e, Host.played(e));
        assertEquals("H", Host.savedString("maxLetterKey"));
        assertTrue(h.portalShows() && h.portal().isActive());
    }
}
