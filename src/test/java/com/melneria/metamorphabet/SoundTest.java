/*
 * Checks the sound layer under Robolectric: which sound sets are loaded for the shown module, and
 * which named events play from title to letter to menu. It also checks how a held sound is handed
 * to MediaPlayer and faded, how pause and focus stop sounds and hold the title, and when an
 * AudioPlayer replayed partway reports completion. Events are checked by name with Host.played,
 * and MediaPlayer use is seen through Robolectric's shadow.
 */
package com.melneria.metamorphabet;

import com.melneria.metamorphabet.custom.AudioPlayer;
import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Globals;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.custom.Sound;
import com.melneria.metamorphabet.custom.SoundSourceWrapper;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundCoordinator;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundLibrary;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundModel;
import com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.title.TitleLetter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SoundTest {

    private Host host;

    /**
     * True only when the set holds at least one model and every model's raw sound exists and has
     * "_soundLoaded" set; an empty set returns false rather than passing with nothing checked.
     */
    private static boolean loaded(String set) {
        CustomArray<?> models = SoundLibrary.getSoundSet(set).getAllSounds();
        for (int i = 0; i < models.getLength(); i++) {
            Sound sound = ((SoundModel) models.get(i)).getRawSource();
            if (sound == null || !(Boolean) Host.field(sound, "_soundLoaded")) return false;
        }
        return models.getLength() > 0;
    }

    private void assertPlayed(String... events) {
        // The event name is the failure message, so a failing run names the event that never
        // played.
        for (String event : events) assertTrue(event, Host.played(event));
    }

    @Test
    public void thePermanentSetsLoadAtLaunchAndALettersSetLoadsWhileItRuns() {
        host = new Host("C");
        // Ninety frames leave time for the letter's set to load as well as the title, menu and nav
        // sets.
        host.frames(90);
        for (String set : new String[] {"Title", "Menu", "nav", "C"}) {
            assertTrue(set, SoundLibrary.setIsActive(set) && loaded(set));
        }
        assertFalse(SoundLibrary.setIsActive("B"));

        host.activity.onBackPressed();      // to the menu
        host.frames(2);
        // Going back to the menu drops C's set while the menu's set stays active.
        assertFalse(SoundLibrary.setIsActive("C"));
        assertTrue(SoundLibrary.setIsActive("Menu"));
    }

    @Test
    public void eventsFiredFromTitleToLetterToMenuPlayThroughSoundPool() {
        host = new Host();
        host.frames(130);
        assertPlayed("title.intro", "voice.metamorphabet");
        // The centre tap blows the title away; only after that does the loose letter open A.
        host.tap(512, 384);
        host.frames(40);
        assertPlayed("title.outro", "portal.expand");
        host.tapOn(((TitleLetter) Host.field(host.module(), "_looseLetter")).getForm());
        host.frames(50);
        assertEquals("A", host.moduleKey());
        host.tap(512, 420);
        host.frames(60);
        assertPlayed("portal.explode", "letter.pop", "voice.letter");

        host.activity.onBackPressed();
        host.frames(60);
        assertPlayed("menu.appear.letter", "menu.appear.rolling");
    }

    @Test
    public void aLongSoundPlaysThroughMediaPlayerAndTheAudioTimersFadesReachIt() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener records the shadow of every MediaPlayer created; none exist after 30 frames
        // at letter C.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        host = new Host("C");
        host.frames(30);
        assertTrue(players.isEmpty());
        // Calling once per frame keeps the rolling sound held; 30 such frames end with exactly one
        // MediaPlayer, playing at full left volume.
        for (int i = 0; i < 30; i++) {      // sustained each frame, as the car's siren does
            Globals.rollingSoundWithChannel("car.siren.press", 1, 0);
            host.frame();
        }
        assertEquals(1, players.size());
        ShadowMediaPlayer siren = players.get(0);
        assertTrue(siren.isReallyPlaying());
        assertEquals(1f, siren.getLeftVolume(), 0);

        // Once the calls stop, the volume must sit strictly between 0 and 0.9 on at least one
        // frame, so a jump from full straight to silence fails; it must also reach 0 within 60
        // frames.
        boolean faded = false;      // let go: it decays in steps of the audio timer's fade
        for (int i = 0; i < 60; i++) {
            host.frame();
            faded |= siren.getLeftVolume() > 0 && siren.getLeftVolume() < 0.9;
        }
        assertTrue(faded);
        assertEquals(0f, siren.getLeftVolume(), 0);
    }

    @Test
    public void pauseStopsEverySoundAndTheGameStepsAgainOnceResumedAndFocused() {
        host = new Host();
        host.frames(30);
        Globals.fireSound("portal.expand");
        // Firing the event must bring the number of live sound instances to at least two.
        assertTrue(SoundCoordinator.getNumInstances() >= 2);

        host.controller.pause();
        host.activity.onWindowFocusChanged(false);
        // Pause together with lost focus leaves no sound instance.
        assertEquals(0, SoundCoordinator.getNumInstances());
        host.frames(150);
        host.controller.resume();
        host.frames(10);
        // Resumed but still unfocused, the title has not gone still; with focus back, 100 frames
        // are enough for it to do so.
        assertFalse((Boolean) Host.field(host.module(), "_isStill"));   // the title's intro waits
        host.activity.onWindowFocusChanged(true);
        host.frames(100);
        assertTrue((Boolean) Host.field(host.module(), "_isStill"));
    }

    public static class Calls {
        /**
         * Invoker is given this object and the name "done"; count records each completion it
         * reports.
         */
        int count;
        public void done() { count++; }
    }

    @Test
    public void aPlayerPlayedAgainCompletesAtTheEndOfTheNewSound() {
        host = new Host();
        host.frames(30);
        Sound sound = ((SoundModel) SoundLibrary.getSoundSet("Title").getAllSounds().get(0)).getRawSource();
        // The sound's length times 60 is its duration in frames. With 90, the second play starts
        // at frame 45; 47 more frames pass the first sound's end at 90, yet count stays 0; 45 more
        // reach frame 137, past the second sound's end at 135, giving 1.
        int frames = (int) (sound.length * 60);
        Calls calls = new Calls();
        AudioPlayer player = new AudioPlayer();
        player.addCompleteListener(new Invoker(calls, "done", false, 0));
        player.play(new SoundSourceWrapper(sound, 0, 1));
        host.frames(frames / 2);
        player.play(new SoundSourceWrapper(sound, 0, 1));
        host.frames(frames - frames / 2 + 2);
        assertEquals(0, calls.count);
        host.frames(frames / 2);
        assertEquals(1, calls.count);
    }
}
