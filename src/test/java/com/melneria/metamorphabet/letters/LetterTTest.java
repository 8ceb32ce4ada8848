/*
 * Drives the T letter module in a Robolectric-hosted session through scripted taps and frame
 * steps, then checks which phases were seen, which labels and sounds came up, what sits on the
 * table dangler, and that completion saves the next letter and activates the portal. The order
 * matters: two taps on the letter come before the tree, and the dangler taps come only once the
 * phase is "tree".
 */
package com.melneria.metamorphabet.letters;

import com.melneria.metamorphabet.Host;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.mirror.Letters.T.danglers.table.TableMilk;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.AlphabetModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LetterTTest {

    @Test
    public void treeGrowsAndEachDanglerGrowsOnTouch() {
        Host host = new Host("T");
        host.frames(60);
        host.tap(512, 300);                 // pops the letter
        host.frames(60);
        host.tap(512, 300);                 // starts the tree
        host.frames(400);                   // intro, growth, and every branch fully grown
        // Checking the phase here makes slow growth fail at this point, instead of surfacing later
        // as missing labels.
        assertEquals("tree", host.phase());
        // tassels bulb, tongue branch, table bulb, telescope bulb, tambourine bulb
        float[][] touches = {{309, 174}, {348, 212}, {351, 104}, {715, 195}, {673, 104}};
        // Each touch gets 60 frames, so one dangler's reaction plays before the next tap.
        for (float[] t : touches) {
            host.tap(t[0], t[1]);
            host.frames(60);
        }
        AlphabetModule module = (AlphabetModule) host.module();
        // The wait gives up after 300 frames, so the completion flag is asserted again below.
        host.framesUntil(() -> module.moduleCompleteFlag, 300);

        // The whole list is compared, so an extra or repeated phase fails as well as a missing
        // one.
        assertEquals(Arrays.asList("letter", "treeIntro", "treeGrow", "tree"), host.phasesSeen);
        for (String word : new String[] {"tree", "tassels", "tongue", "table", "telescope", "tambourine"}) {
            assertTrue(word, host.labelShown(word));
            assertTrue(word, Host.played("voice." + word));
        }
        for (String event : new String[] {"tree.grow", "tassels.intro", "tongue.release", "table.intro", "telescope.intro", "tambourine.intro"}) {
            assertTrue(event, Host.played(event));
        }
        // the table holds the apple, a plate, and a cup with its milk
        CustomArray<?> onTable = (CustomArray<?>) Host.field(((CustomArray<?>) Host.field(Host.field(module, "treeHandler"), "_danglers")).get(2), "_tableObjects");
        assertEquals("plate", Host.field(onTable.get(1), "_type"));
        assertTrue(Host.field(onTable.get(2), "_milk") instanceof TableMilk);
        assertTrue(module.moduleCompleteFlag);
        // The saved maxLetterKey moves on to the next letter, "U".
        assertEquals("U", Host.savedString("maxLetterKey"));
        assertTrue(host.portal().isActive());
    }
}
