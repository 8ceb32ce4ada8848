/*
 * Drives the V letter module from vase to vacuum to village with presses, sideways flicks and two
 * floor sweeps. It then checks the phases, the vase label, the sounds, the saved "W" and the
 * portal. sweepFloor runs twice: once to clear the dust and move to the village, and once after
 * every lake and tipped house, read by reflection, has been touched.
 */
package com.melneria.metamorphabet.letters;

import com.melneria.metamorphabet.Host;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.mirror.Letters.V.village.VillageBuildingQuadSleeve;
import com.melneria.metamorphabet.mirror.Letters.V.village.VillageLake;
import com.melneria.metamorphabet.mirror.Letters.V.village.VillageObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LetterVTest {

    private Host host;

    /** Pulls the spout down from above the vacuum to the floor, sweeps it row by row over the floor, lets go. */
    private void sweepFloor() {
        // Pointer 0 presses above the vacuum at (512, 120) and is held for two frames before it is
        // pulled down.
        host.down(0, 512, 120);
        host.frames(2);
        host.moveBy(0, 540, 30);
        // The row y values run from 210 to 350, with the spacing widening toward the bottom.
        int[] rows = {210, 225, 240, 260, 280, 310, 350};
        for (int r = 0; r < rows.length; r++) {
            // The pointer zig-zags across the rows. For example, row 0 jumps to (100, 210) and
            // sweeps +840 to x 940, while row 1 jumps to (940, 225) and sweeps back to x 100. The
            // frame after each jump lets it register before the sweep.
            host.move(0, r % 2 == 0 ? 100 : 940, rows[r]);
            host.frame();
            host.moveBy(r % 2 == 0 ? 840 : -840, 0, 30);
        }
        host.up(0);
    }

    @Test
    public void touchesTakeVFromVaseToVacuumToVillageAndOpenThePortal() {
        host = new Host("V");
        host.frames(10);
        host.press(570, 400, 3, 5);     // pops the letter (on its right arm)
        host.frames(40);
        host.press(570, 400, 3, 5);     // letter -> vaseIntroA
        host.framesUntil("vase", 80);
        boolean vaseLabel = false;
        // At most five flicks are made, and the loop stops as soon as the phase leaves "vase".
        // Each flick waits up to 150 frames for that change.
        for (int k = 0; k < 5 && "vase".equals(host.phase()); k++) {
            host.drag(420, 400, 180, 0, 1, 3, 0);   // a sideways flick spins the vase
            host.framesUntil(() -> !"vase".equals(host.phase()), 150);
            // The label is OR-ed across attempts because it only has to appear during one of them.
            // It is asserted after the loop.
            vaseLabel |= host.labelShown("vase");
        }
        host.framesUntil("vacuum", 80);
        host.frames(30);
        sweepFloor();       // the dust goes; on retraction -> village
        host.framesUntil("village", 120);
        host.frames(130);
        assertTrue(host.labelShown("vacuum") && host.labelShown("village"));
        CustomArray<?> objs = (CustomArray<?>) Host.field(Host.field(host.module(), "_villageHandler"), "_villageObjects");
        for (int i = 0; i < objs.getLength(); i++) {
            VillageObject o = (VillageObject) objs.get(i);
            if (o instanceof VillageLake) host.tapOn(o.getForm());     // the lake splashes
            // Each house is dragged 120 to the right from the centre of its form over 6 steps.
            if (o instanceof VillageBuildingQuadSleeve) host.drag(Host.centre(o.getForm())[0], Host.centre(o.getForm())[1], 120, 0, 6);     // tips the house
        }
        host.frames(60);
        sweepFloor();       // swallows buildings and people
        // The portal has up to 300 frames to show after the second sweep.
        host.framesUntil(host::portalShows, 300);

        // vaseOutro has to appear between vase and vacuum even though no touch drives it directly.
        assertEquals(Arrays.asList("letter", "vaseIntroA", "vase", "vaseOutro", "vacuum", "village"), host.phasesSeen);
        assertTrue(vaseLabel);
        assertTrue(host.portalShows());
        for (String e : new String[] {"vase.intro", "vase.spin", "vacuum.intro", "village.appear.building", "village.lake.touch", "village.building.tip", "voice.vase", "voice.vacuum", "voice.village"}) assertTrue(e, Host.played(e));
        // Finishing V saves "W".
        assertEquals("W", Host.savedString("maxLetterKey"));
    }
}
