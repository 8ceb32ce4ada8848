/*
 * Checks the app's letter data on Robolectric. The first test walks A to Z and checks the forms,
 * poses, palette colours and sound set each letter needs. It then requires that every sound model
 * with a non-empty path has a length in SoundLengths and opens as an asset under sounds/. The
 * other two launch under landscape phone qualifiers and assert the device index the launch picked.
 * They then place every label of every letter in a frame at its data position and require its
 * bounds to lie wholly inside FrameBounds.
 */
package com.melneria.metamorphabet;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.Rectangle;
import com.melneria.metamorphabet.custom.Sprite;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundLibrary;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundModel;
import com.melneria.metamorphabet.mirror.SoundEngine.SoundModelProps;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.AlphabetSettings;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.DataManager;
import com.melneria.metamorphabet.mirror.shared.alphabet.core.FrameBounds;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.Label;
import com.melneria.metamorphabet.mirror.shared.alphabet.labels.LetterLabelData;
import com.melneria.metamorphabet.mirror.shared.alphabet.letter.LetterData;
import com.melneria.metamorphabet.mirror.util.palette.Palette;
import com.melneria.metamorphabet.soundEngine.SoundLengths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** What every letter needs from the data before its own keys: reached from the menu or a portal, none may be missing. */
@RunWith(RobolectricTestRunner.class)
public class DataFilesTest {

    /**
     * A palette colour equal to this value fails the test as missing.
     */
    private static final int MISSING_COLOR = 0x00ff00;

    @Test
    public void everyLetterHasItsSharedDataAndEverySoundItsFile() throws Exception {
        // The launched host supplies the activity whose assets are opened for each sound path
        // below.
        Host host = new Host();
        for (char c = 'A'; c <= 'Z'; c++) {
            String k = String.valueOf(c);
            LetterData letter = DataManager.getLetterDataForKey(k);
            assertNotNull(k + " default form", letter.getForm("default"));
            // The zero delta makes this an exact test: a yShift of exactly 0 fails, and any other
            // value passes.
            assertNotEquals(k + " yShift", 0, letter.getPose("default").yShift, 0);
            assertNotNull(k + " flat pose", letter.getPose("flat"));
            LetterData menuLetter = DataManager.getMenuLetterDataForKey(k);
            assertNotNull(k + " menu ragged form", menuLetter.getForm("ragged"));
            assertNotEquals(k + " menu zoom", 0, menuLetter.getPose("menu").zoom, 0);
            Palette pal = DataManager.getPaletteForKey(k);
            for (String colour : new String[] {"bg", "link", "letter.face", "letter.side"}) {
                assertNotEquals(k + " " + colour, MISSING_COLOR, pal.getColor(colour));
            }
            assertNotNull(k + " sound set", SoundLibrary.getSoundSet(k));
        }
        CustomArray<String> sets = SoundLibrary.getAllSetKeys();
        for (String set : sets) {
            for (Object model : SoundLibrary.getSoundSet(set).getAllSounds()) {
                // _props is private; Host.field reads it by reflection, searching up the class
                // chain.
                String path = ((SoundModelProps) Host.field((SoundModel) model, "_props")).path;
                // Models with an empty path name no file, so they need no length and no asset.
                if (path.isEmpty()) continue;
                assertTrue(set + ": " + path + " in SoundLengths", SoundLengths.getLengthForPath(path) > 0);
                // openFd throws when the asset is absent or cannot be opened as a descriptor,
                // failing the test; the descriptor is closed at once.
                host.activity.getAssets().openFd("sounds/" + path).close();
            }
        }
    }

    /** Launched on a landscape phone, every letter's label, placed and sized from its phone values, shows whole in the frame. */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xxhdpi")
    public void everyLabelShowsWholeOnAPhone() {
        labelsShowWhole(1);
    }

    /** A 3:2 phone takes the classic phone layout, and its labels show whole as well. */
    @Test
    @Config(qualifiers = "w480dp-h320dp-land-xhdpi")
    public void aClassicPhoneTakesItsOwnLayoutAndEveryLabelShowsWhole() {
        labelsShowWhole(2);
    }

    /**
     * Runs under the test's qualifiers; the new Host launch is what sets
     * AlphabetSettings.DEVICE_INDEX checked next.
     */
    private static void labelsShowWhole(int deviceIndex) {
        new Host();
        assertEquals(deviceIndex, AlphabetSettings.DEVICE_INDEX);
        // One parent sprite holds all the labels, and each label's bounds are taken in its space,
        // which the check treats as frame coordinates.
        Sprite frame = new Sprite();
        for (char c = 'A'; c <= 'Z'; c++) {
            for (Object o : DataManager.getLetterDataForKey(String.valueOf(c)).getLabelHash().getAllObjects()) {
                LetterLabelData d = (LetterLabelData) o;
                Label label = new Label(d.text, d.size, d.spacing);
                frame.addChild(label);
                // Data offsets are from the frame's centre: with a frame 1000 wide and d.x of
                // -100, the label sits at x 400.
                label.setPos(FrameBounds.width / 2 + d.x, FrameBounds.height / 2 + d.y);
                Rectangle r = label.getBounds(frame);
                // A label passes only if 0 ≤ x, 0 ≤ y, x + width ≤ FrameBounds.width and y +
                // height ≤ FrameBounds.height.
                assertTrue(c + " " + d.text + " at " + r.x + ", " + r.y, r.x >= 0 && r.y >= 0 && r.x + r.width <= FrameBounds.width && r.y + r.height <= FrameBounds.height);
            }
        }
    }
}
