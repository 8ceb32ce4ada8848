package com.melneria.metamorphabet;

import com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.$_TitleScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launchShowsTheTitleScreenAndStepsFrames() {
        Host host = new Host();
        host.frames(60);
        assertEquals("Title", host.moduleKey());
        assertTrue(host.module() instanceof $_TitleScreen);
    }
}
