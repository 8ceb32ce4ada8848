package com.melneria.metamorphabet.letters;

import com.melneria.metamorphabet.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LetterMTest {

    @Test
    public void touchesTakeMFromMarchToMouthAndOpenThePortal() {
        Host host = new Host("M");
        host.frames(60);
        host.press(512, 384, 3, 2);     // pops the letter; "letter" moves on by itself
        host.frames(40);
        host.press(560, 200, 100, 2);   // hold the marcher until its leg is up, then let it walk
        host.framesUntil("letter2", 700);
        assertTrue(host.labelShown("march"));
        host.press(400, 300, 3, 2);     // press the letter -> fattenForMonster, marchToMonster
        host.framesUntil("monster", 100);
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
}
