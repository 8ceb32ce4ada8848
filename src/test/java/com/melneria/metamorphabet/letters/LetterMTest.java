/*
 * Tests letter M from march to mouth. The shared toMonster helper pops the letter, lets the
 * marcher walk and presses the letter until the monster stands. The first test checks how the
 * monster's fuzz strands are kept or hidden on the front and back, opens and taps the mouth, and
 * follows the phases to the portal. The second pulls a tooth and checks that the drawn outline
 * points equal 100 points sampled afresh from the mouth's outline path.
 */
package com.melneria.metamorphabet.letters;

import com.melneria.metamorphabet.Host;
import com.melneria.metamorphabet.custom.BoolArray;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.PointArray;
import com.melneria.metamorphabet.mirror.Letters.M.mouth.ToothData;
import com.melneria.metamorphabet.mirror.shared.creature.fuzz.FuzzEntry;
import com.melneria.metamorphabet.mirror.shared.creature.fuzz.FuzzGroup;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPath;
import com.melneria.metamorphabet.mirror.util.bezier.BezierPointBatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LetterMTest {

    @Test
    public void touchesTakeMFromMarchToMouthAndOpenThePortal() {
        Host host = toMonster();
        assertTrue(host.labelShown("march"));
        Set<String> backKinds = new HashSet<>();
        // Each kept strand adds 1 on the front and takes 1 on the back; a positive total means the
        // front keeps more strands than the back, e.g. 5 front and 3 back give 2.
        int coversAntenna = 0;          // kept on the front but not on the back: only "o" strands
        for (Object fuzz : (List<?>) Host.field(Host.field(Host.field(host.module(), "monster"), "skin"), "fuzzHandlers")) {
            List<FuzzEntry> strands = ((FuzzGroup) Host.field(fuzz, "_fuzzGroup")).getFuzzPieces();
            boolean front = (Boolean) Host.field(fuzz, "_isFront");
            // Flag i tells whether strand i of the same group is kept; the index loop relies on
            // both lists lining up.
            BoolArray keptFlags = (BoolArray) Host.field(fuzz, "_dontHideFlags");
            for (int i = 0; i < strands.size(); i++) {
                boolean kept = keptFlags.get(i);
                coversAntenna += kept ? (front ? 1 : -1) : 0;
                // Only back strands are sorted, naming each one by two traits: kept or not, and
                // with a base or not, e.g. a kept strand with a base gives "innerpegged".
                if (!front) backKinds.add((kept ? "inner" : "") + ((Boolean) Host.field(strands.get(i).getRender(), "_hasBase") ? "pegged" : ""));
            }
        }
        // All four combinations must occur among back strands, no more and no fewer.
        assertEquals(new HashSet<>(Arrays.asList("", "inner", "pegged", "innerpegged")), backKinds);
        assertTrue("antenna-covering fuzz", coversAntenna > 0);
        // Holds the mouth for 80 frames; the short press after it, with the mouth still open, is
        // what moves on to monsterToMouth.
        host.press(510, 540, 80, 2);    // hold the mouth open
        host.press(510, 540, 3, 2);     // tap it while open -> monsterToMouth
        assertTrue(host.labelShown("monster"));
        host.framesUntil(host::portalShows, 700);

        assertEquals(Arrays.asList("letter", "march", "letter2", "fattenForMonster", "marchToMonster",
                "monster", "monsterToMouth", "mouth"), host.phasesSeen);
        assertTrue(host.labelShown("mouth"));
        assertTrue(host.portalShows());
        for (String e : new String[] {"march.step", "monster.transform", "monster.mouth.open", "mouth.intro", "voice.march", "voice.monster"}) assertTrue(e, Host.played(e));
        assertEquals("N", Host.savedString("maxLetterKey"));
    }

    @Test
    public void aDraggedToothReshapesTheDrawnMouthOutline() {
        Host host = toMonster();
        host.press(510, 540, 80, 2);    // opens its mouth and taps it
        host.press(510, 540, 3, 2);
        host.framesUntil("mouth", 200);
        // 30 frames after the mouth phase begins let the teeth settle before a tooth's centre is
        // read.
        host.frames(30);
        Object mouth = Host.field(Host.field(host.module(), "mouthHandler"), "_mouth");
        float[] tooth = Host.centre(((ToothData) ((CustomArray<?>) Host.field(mouth, "toothDatas")).get(0)).toothRender);
        host.down(0, tooth[0], tooth[1]);
        // Pointer 0 stays down, so the comparison below reads the outline while the tooth is still
        // held; the release comes only at the end.
        host.moveBy(0, 150, 10);        // pulls a tooth: the lip line, fill and mask must follow the outline

        PointArray drawn = ((BezierPointBatch) Host.field(mouth, "_outlinePts")).getPoints();
        // Resamples the current outline path into 100 points with a new batch, so the drawn points
        // are checked against the path itself and not against a stored copy.
        PointArray outline = new BezierPointBatch(100, false).processPoints((BezierPath) Host.field(mouth, "outlinePath"));
        // Both point arrays are read at indices 0 to 99, matching the 100 points asked of the new
        // batch.
        for (int i = 0; i < 100; i++) {
            assertEquals(outline.get(i).x, drawn.get(i).x, 0.01);
            assertEquals(outline.get(i).y, drawn.get(i).y, 0.01);
        }
        host.up(0);
    }

    /** Pops M, marches it and presses the letter: the monster stands there. */
    private static Host toMonster() {
        Host host = new Host("M");
        host.frames(60);
        // The press lasts 3 frames with 2 frames after it; no tap is needed for the letter phase
        // to move on.
        host.press(512, 384, 3, 2);     // pops the letter; "letter" moves on by itself
        host.frames(40);
        // The 100-frame hold keeps the marcher pressed until its leg is raised.
        host.press(560, 200, 100, 2);   // hold the marcher until its leg is up, then let it walk
        host.framesUntil("letter2", 700);
        host.press(400, 300, 3, 2);     // press the letter -> fattenForMonster, marchToMonster
        // Waits at most 100 frames, so callers get a host whose phase should already be monster.
        host.framesUntil("monster", 100);
        return host;
    }
}
