/*
 * Drives the app through Host to check moves between the title, the menu and the letters: two-tap
 * openings of corner tabs and portals, the back button, a dialog on the title, a four-corner
 * gesture and a relaunch. Each test builds its own Host into the shared field that the helpers
 * read. It then checks the shown module key and the values saved under "maxLetterKey" and
 * "currModuleKey". Judging by the assertions, Host's first argument is the saved furthest letter
 * and the second the module to start on.
 */
package com.melneria.metamorphabet;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.mirror.shared.alphabet._MenuScreen.$_MenuScreen;
import com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.$_TitleScreen;
import com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay.ModalWindowManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.nav.tabs.NavTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class NavTest {

    /**
     * Assigned at the start of every test; the helpers below read it, so they must not run before
     * that.
     */
    private Host host;

    /** Press to expand, press again to explode, then the switch. */
    private void open(Object tab) {
        // Eight frames between the two taps and sixty after let the switch finish, so callers can
        // read the module key straight away; the cast means only display objects work despite the
        // Object parameter.
        host.tapOn((DisplayObject) tab);
        host.frames(8);
        host.tapOn((DisplayObject) tab);
        host.frames(60);
    }

    private void open(float x, float y) {
        // Same timing, but by screen point, for tabs reached through their corner rather than as
        // an object.
        host.tap(x, y);
        host.frames(8);
        host.tap(x, y);
        host.frames(60);
    }

    private Object menuTab() {
        // Read from the alphabet, not from the current module, so it can be reached from a letter
        // as well as from the title.
        return Host.field(host.alphabet(), "_menuTab");
    }

    private List<NavTab> menuLetters() {
        // Only meaningful while the menu is shown, since the fields come from the current module;
        // the list keeps the tabs' order, so index 2 is the third letter.
        CustomArray<?> tabs = (CustomArray<?>) Host.field(Host.field(host.module(), "_letterNav"), "_tabs");
        List<NavTab> list = new ArrayList<>();
        for (int i = 0; i < tabs.getLength(); i++) list.add((NavTab) tabs.get(i));
        return list;
    }

    private List<String> menuKeys() {
        List<String> keys = new ArrayList<>();
        // With "D" saved as the furthest letter, the menu gives A, B, C, D, one tab per letter
        // reached.
        for (NavTab tab : menuLetters()) keys.add(tab.getDestKey());
        return keys;
    }

    @Test
    public void cornerTabsAndTheMenuLeadFromTitleToLetterToMenuToTitle() {
        host = new Host("D", "Title");
        host.frames(150);       // the title's menu tab shows after 120 title steps
        open(menuTab());
        assertEquals("Menu", host.moduleKey());
        assertEquals(Arrays.asList("A", "B", "C", "D"), menuKeys());
        assertTrue(Host.played("portal.explode.menu") && Host.played("menu.appear.letter"));

        host.frames(60);        // the letters phase in
        // Index 2 of A, B, C, D opens "C".
        open(menuLetters().get(2));
        assertEquals("C", host.moduleKey());

        open(menuTab());
        assertEquals("Menu", host.moduleKey());
        host.frames(60);        // the title tab shows once every letter is in
        open(Host.field(host.module(), "_titleTab"));
        assertTrue(host.module() instanceof $_TitleScreen);
        // Leaving through the menu and the title keeps the furthest letter at D.
        assertEquals("D", Host.savedString("maxLetterKey"));
    }

    @Test
    public void theMenuTabNeedsProgressPastTheLetterShown() {
        host = new Host("B");
        host.frames(30);
        open(35, 35);       // the menu tab's corner
        // With B both shown and furthest, the corner tap leaves the module at B.
        assertEquals("B", host.moduleKey());
    }

    @Test
    public void aFinishedLetterRaisesProgressAndItsPortalOpensTheNextLetter() {
        host = new Host("B");
        host.frames(10);
        // Each triple is x, y and the frames to wait after the tap; the last waits none because
        // framesUntil follows.
        int[][] taps = {{504, 384, 60}, {504, 384, 60}, {504, 250, 60}, {504, 250, 300}, {800, 200, 0}};  // as LetterBTest
        for (int[] t : taps) {
            host.tap(t[0], t[1]);
            host.frames(t[2]);
        }
        // Steps until the portal shows, giving up after 1000 frames.
        host.framesUntil(host::portalShows, 1000);
        assertEquals("C", Host.savedString("maxLetterKey"));
        assertTrue(Host.played("portal.activate") && Host.played("label.appear"));

        // Host.WIDTH - 38 puts the tap near the right edge, mirroring the menu tab's corner on the
        // left.
        open(Host.WIDTH - 38, 40);      // the portal's corner
        assertEquals("C", host.moduleKey());
        // The switch through the portal also saves the letter as the current module.
        assertEquals("C", Host.savedString("currModuleKey"));
    }

    @Test
    public void aRestartResumesAtTheSavedLetterAndTitleOrMenuFallBackToTheTitle() {
        host = new Host("D", "C");
        assertEquals("C", host.moduleKey());
        // From a letter, the back button goes to the menu and saves "Menu" as the current module.
        host.activity.onBackPressed();
        host.frames(2);
        assertEquals("Menu", host.moduleKey());
        assertEquals("Menu", Host.savedString("currModuleKey"));
        // Ends this activity so that the next Host launches again over the same saved values.
        host.controller.pause().stop().destroy();

        // The saved current module is "Menu", yet the launch opens the title; after two frames the
        // title is saved as current while the furthest letter stays D.
        host = new Host();
        assertEquals("Title", host.moduleKey());
        host.frames(2);
        assertEquals("D", Host.savedString("maxLetterKey"));
        assertEquals("Title", Host.savedString("currModuleKey"));
    }

    @Test
    public void theBackButtonGoesLetterToMenuToTitleClosesADialogAndThenLeaves() {
        host = new Host("C");
        host.activity.onBackPressed();
        host.frames(2);
        assertTrue(host.module() instanceof $_MenuScreen);
        host.activity.onBackPressed();
        // The longer wait covers the title's opening steps before its info icon is tapped.
        host.frames(150);
        assertTrue(host.module() instanceof $_TitleScreen);

        host.tapOn((DisplayObject) Host.field(host.module(), "_infoIcon"));
        host.frames(12);
        assertTrue(ModalWindowManager.windowIsOpen());      // the parental gate
        // With the gate open, back closes it and the activity keeps running; only the next press,
        // with no dialog open, finishes it.
        host.activity.onBackPressed();
        host.frames(15);
        assertFalse(ModalWindowManager.windowIsOpen());
        assertFalse(host.activity.isFinishing());

        host.activity.onBackPressed();
        assertTrue(host.activity.isFinishing());
    }

    @Test
    public void fourFingersInTheFourCornersOpenTheMenuWithEveryLetter() {
        host = new Host("C");
        host.frames(30);
        // Four pointers, ids 0 to 3, are held 25 pixels in from each corner of the Host.WIDTH by
        // Host.HEIGHT screen.
        host.down(0, 25, 25);
        host.down(1, Host.WIDTH - 25, 25);
        host.down(2, Host.WIDTH - 25, Host.HEIGHT - 25);
        host.down(3, 25, Host.HEIGHT - 25);
        host.frames(2);
        assertEquals("Menu", host.moduleKey());
        // The gesture lifts the furthest letter to Z, so the menu lists all 26 letters.
        assertEquals(26, menuKeys().size());
        assertEquals("Z", Host.savedString("maxLetterKey"));
    }
}
