/*
 * Checks that the title's loose A opens letter A only after a tap at the centre has blown the
 * title away.
 */
package com.melneria.metamorphabet;

import com.melneria.metamorphabet.mirror.Letters.A.$_A;
import com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.title.TitleLetter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TitleScreenTest {

    @Test
    public void titleTapBlowsTheTitleAwayAndTheLooseAOpensLetterA() {
        Host host = new Host();
        host.frames(130);
        Object title = host.module();
        TitleLetter looseA = (TitleLetter) Host.field(title, "_looseLetter");

        // Tapped first, before the blow-away, the loose A leaves the title in place.
        host.tapOn(looseA.getForm());
        host.frames(60);
        assertEquals("the loose A answers only after the blow-away", "Title", host.moduleKey());

        // This is the centre tap; reached again after 40 frames, the same loose A now opens A.
        host.tap(512, 384);
        host.frames(40);
        host.tapOn(looseA.getForm());
        host.frames(50);
        assertEquals("A", host.moduleKey());
        assertTrue(host.module() instanceof $_A);
    }
}
