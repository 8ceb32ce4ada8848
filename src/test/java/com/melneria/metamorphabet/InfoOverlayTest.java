/*
 * Drives the title screen's info overlay on a host launched with progress saved up to C, reading
 * private fields through Host reflection. Each test reaches the parental gate by the info icon;
 * answer taps quiz shapes and then submit. The first test shows that the closed layer's buttons,
 * cancel, a tap outside and a wrong answer all open nothing and leave the progress as saved. The
 * second opens the layer and records the ACTION_VIEW data of each link and button. The third
 * checks that reset changes saved progress only on Yes.
 */
package com.melneria.metamorphabet;

import android.content.Intent;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DisplayObject;
import com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.$_TitleScreen;
import com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay.InfoLayer;
import com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay.ModalWindow;
import com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay.ModalWindowManager;
import com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay.ParentalGate;
import com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay.SimpleConfirmDialog;
import com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay.SimpleYesNoDialog;
import com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay.quiz.Quiz;
import com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.infoOverlay.quiz.forms.QuizShape;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InfoOverlayTest {

    private Host host;
    private $_TitleScreen title;

    @Before
    public void launchOnTheTitleWithProgressUpToC() {
        // maxLetterKey is saved as C and currModuleKey as Title, so the tests can see whether
        // either changes.
        host = new Host("C", "Title");
        host.frames(150);   // the info icon answers after the fade-in and 120 title steps
        title = ($_TitleScreen) host.module();
    }

    /**
     * Read from a static field of ModalWindowManager, so it is whatever window that manager has
     * open now, or null.
     */
    private static ModalWindow window() {
        return (ModalWindow) Host.staticField(ModalWindowManager.class, "_currWindow");
    }

    private InfoLayer infoLayer() {
        return (InfoLayer) Host.field(title, "_infoLayer");
    }

    /**
     * Indexes as used here: on the info layer 0 is reset, 1 rate and 2 website; on a dialog 0 is
     * Yes or OK and 1 is No.
     */
    private DisplayObject button(Object owner, int i) {
        return (DisplayObject) ((CustomArray<?>) Host.field(owner, "_buttons")).get(i);
    }

    /**
     * Taps the centre of the target's on-screen bounds, then steps the given frames so its
     * animation can finish before the next check.
     */
    private void tapOn(Object target, int frames) {
        host.tapOn((DisplayObject) target);
        host.frames(frames);
    }

    /**
     * Twelve frames after the icon tap the gate must be the open window, or the test fails here.
     */
    private ParentalGate openGate() {
        tapOn(Host.field(title, "_infoIcon"), 12);
        assertTrue(window() instanceof ParentalGate);
        return (ParentalGate) window();
    }

    /** Selects the named shapes, and with wrong, one shape not named instead of the first. */
    private void answer(ParentalGate gate, boolean wrong) {
        // The quiz's named types and its shapes on screen are read separately, so the choice below
        // is made by type, not by position.
        Quiz quiz = (Quiz) Host.field(gate, "_quiz");
        CustomArray<String> targets = quiz.getQuizItems();
        CustomArray<?> shapes = (CustomArray<?>) Host.field(quiz, "_items");
        // The post-decrements let each counter act once. Right answer: both are 0, so every named
        // shape is tapped and every other one skipped. Wrong answer with shapes [circle named,
        // star, square named, heart]: circle is skipped as skip goes 1 to 0, star is tapped as
        // extra goes 1 to 0, square is tapped, and heart is skipped.
        int skip = wrong ? 1 : 0, extra = wrong ? 1 : 0;
        for (int i = 0; i < shapes.getLength(); i++) {
            QuizShape shape = (QuizShape) shapes.get(i);
            boolean named = targets.indexOf(shape.type) != -1;
            if (named && skip-- > 0) continue;
            if (!named && extra-- <= 0) continue;
            tapOn(shape, 1);
        }
        // Submit is tapped in every case; the gate judges the selection only then.
        tapOn(Host.field(gate, "submitButton"), 2);
    }

    private void passGate() {
        answer(openGate(), false);
        // The layer must be active and its intro sound played, or every later step would tap on a
        // closed layer.
        host.frames(130);   // the info layer slides in
        assertTrue(title.infoActive && infoLayer().isActive());
        assertTrue(Host.played("info.intro"));
    }

    @Test
    public void theGateOpensNothingUnlessExactlyTheNamedShapesAreSubmitted() {
        // Tapped while the layer is closed, none of its buttons may open a window.
        for (int i = 0; i < 3; i++) tapOn(button(infoLayer(), i), 10);     // the closed layer's buttons
        assertFalse(ModalWindowManager.windowIsOpen());

        tapOn(Host.field(openGate(), "cancelButton"), 15);
        assertFalse(ModalWindowManager.windowIsOpen());
        assertFalse(title.infoActive);

        openGate();
        // 384 is half the 768 host height, and x 40 lies on the tint beside the window; this
        // closes the gate like cancel.
        host.tap(40, 384);      // on the tint, outside the window
        host.frames(15);
        assertFalse(ModalWindowManager.windowIsOpen());
        assertFalse(title.infoActive);

        // A wrong answer still sounds every event of the gate's run, then after 25 frames shows a
        // confirmation, which OK closes.
        answer(openGate(), true);
        for (String event : new String[] {"info.link.press", "dialog.open", "quiz.item.toggle", "info.button.down",
                "info.button.up", "dialog.close", "ask.an.adult"}) assertTrue(event, Host.played(event));
        host.frames(25);
        assertTrue(window() instanceof SimpleConfirmDialog);
        tapOn(button(window(), 0), 15);
        assertFalse(ModalWindowManager.windowIsOpen());

        assertFalse(title.infoActive || infoLayer().isActive());
        // No intent was started and neither saved key moved.
        assertNull(shadowOf(host.activity).getNextStartedActivity());
        assertEquals("C", Host.savedString("maxLetterKey"));
        assertEquals("Title", Host.savedString("currModuleKey"));
    }

    @Test
    public void theOpenInfoLayersLinksAndButtonsStartTheirIntents() {
        passGate();
        Map<String, String> opened = new LinkedHashMap<>();
        CustomArray<?> elements = (CustomArray<?>) Host.field(infoLayer(), "_elements");
        for (int i = 0; i < elements.getLength(); i++) {
            CustomArray<?> links = (CustomArray<?>) Host.field(elements.get(i), "_linkUnits");
            for (int j = 0; j < links.getLength(); j++) {
                // Each tap must start exactly one activity, as viewed takes the next one started
                // and fails on any other action.
                tapOn(links.get(j), 2);
                opened.put((String) Host.field(links.get(j), "_linkID"), viewed());
            }
        }
        tapOn(button(infoLayer(), 1), 2);
        opened.put("rate", viewed());
        tapOn(button(infoLayer(), 2), 2);
        opened.put("website", viewed());

        Map<String, String> expected = new LinkedHashMap<>();
        expected.put("robin", "twitter://user?screen_name=example_studio");
        expected.put("casey", "twitter://user?screen_name=example_artist");
        expected.put("morgan", "http://sound-studio.example");
        expected.put("soundcredits", "http://app-site.example/soundCredits/index.html");
        expected.put("freesound", "http://freesound.org");
        expected.put("moregames", "http://studio-site.example/iOS/index.html?from=app");
        expected.put("rate", "market://details?id=com.melneria.metamorphabet");
        expected.put("website", "http://app-site.example");
        // Map equality compares entries, not order, so only the link-to-data pairs are checked.
        assertEquals(expected, opened);

        // The back button must close the layer without finishing the activity.
        host.activity.onBackPressed();     // the back button closes the layer, and the app stays
        host.frames(30);
        assertFalse(title.infoActive || infoLayer().isActive());
        assertFalse(host.activity.isFinishing());
    }

    private String viewed() {
        Intent intent = shadowOf(host.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    @Test
    public void resetProgressChangesTheSavedProgressOnlyOnYes() {
        passGate();
        DisplayObject reset = button(infoLayer(), 0);

        tapOn(reset, 12);
        assertTrue(window() instanceof SimpleYesNoDialog);
        // Both No and a tap outside must leave maxLetterKey at C.
        tapOn(button(window(), 1), 15);     // No
        assertFalse(ModalWindowManager.windowIsOpen());
        tapOn(reset, 12);
        host.tap(40, 384);                  // outside
        host.frames(15);
        assertFalse(ModalWindowManager.windowIsOpen());
        assertEquals("C", Host.savedString("maxLetterKey"));

        // A bookmark and a later module key are saved first, so the test can see whether Yes
        // overwrites them.
        Host.prefs().edit().putInt("bookmark", 3).putString("currModuleKey", "B").commit();
        tapOn(reset, 12);
        // After Yes, 25 frames bring the confirmation; the progress is checked before it is
        // dismissed.
        tapOn(button(window(), 0), 25);     // Yes, then the confirmation
        assertEquals("A", Host.savedString("maxLetterKey"));
        assertEquals("Title", Host.savedString("currModuleKey"));
        assertEquals(0, Host.prefs().getInt("bookmark", -1));
        // Must be a confirmation that is not a yes/no dialog, so a question still open would fail.
        assertTrue(window() instanceof SimpleConfirmDialog && !(window() instanceof SimpleYesNoDialog));
        tapOn(button(window(), 0), 15);
        assertFalse(ModalWindowManager.windowIsOpen());

        // With the layer open, the icon closes it instead of opening the gate, and the outro sound
        // plays.
        tapOn(Host.field(title, "_infoIcon"), 30);     // the icon closes the layer
        assertFalse(title.infoActive || infoLayer().isActive());
        assertTrue(Host.played("info.outro"));
    }
}
