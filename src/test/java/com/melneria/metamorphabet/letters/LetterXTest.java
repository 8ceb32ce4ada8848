/*
 * Drives the X letter module: the x-ray lens is opened and dragged around, then every bone is
 * tapped, then every xylophone bar. The test then checks the phases, labels, sounds, the saved "Y"
 * and the portal. tapEach reads a list field by reflection and taps its elements in order.
 */
package com.melneria.metamorphabet.letters;

import com.melneria.metamorphabet.Host;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LetterXTest {

    private Host host;

    /**
     * Each element is cast to DisplayObject before it is tapped, with 20 frames between taps. An
     * empty list taps nothing.
     */
    private void tapEach(Object owner, String listField) {
        CustomArray<?> parts = (CustomArray<?>) Host.field(owner, listField);
        for (int i = 0; i < parts.getLength(); i++) {
            host.tapOn((DisplayObject) parts.get(i));
            host.frames(20);
        }
    }

    @Test
    public void touchesTakeXFromXRayToBonesToXylophoneAndOpenThePortal() {
        host = new Host("X");
        host.frames(10);
        host.press(512, 384, 3, 5);     // pops the letter
        host.frames(40);
        host.press(512, 384, 3, 5);     // letter -> xRay
        host.frames(95);
        host.press(512, 184, 3, 5);     // opens the lens
        host.frames(40);
        host.down(0, 512, 184);         // drags the lens over the five check points, back to the middle, lets go
        host.frames(2);
        // The offsets sum to (0, 0), so the lens ends the drag where it started.
        int[][] legs = {{-130, 170}, {260, 0}, {-260, -340}, {260, 0}, {-130, 170}};   // by (382, 354), (642, 354), (382, 14), (642, 14) back to (512, 184)
        // Each leg is spread over 15 move steps.
        for (int[] leg : legs) host.moveBy(leg[0], leg[1], 15);
        host.up(0);
        // The x-ray label is checked right after release, before waiting up to 300 frames for
        // bones.
        assertTrue(host.labelShown("x-ray"));
        host.framesUntil("bones", 300);
        host.frames(10);
        tapEach(Host.field(host.module(), "_bones"), "_allBones");        // every bone rolls over
        host.framesUntil("xylophone", 400);
        tapEach(Host.field(host.module(), "_xylophoneHandler"), "bars");     // thirteen hits
        host.framesUntil(host::portalShows, 300);

        // introXylophone has to appear between bones and xylophone without any touch of its own.
        assertEquals(Arrays.asList("letter", "xRay", "bones", "introXylophone", "xylophone"), host.phasesSeen);
        assertTrue(host.labelShown("xylophone"));
        assertTrue(host.portalShows());
        for (String e : new String[] {"xray.dilate", "xray.bone.large.touch", "xylophone.hit.1", "voice.x-ray", "voice.xylophone"}) assertTrue(e, Host.played(e));
        // Finishing X saves "Y".
        assertEquals("Y", Host.savedString("maxLetterKey"));
    }
}
