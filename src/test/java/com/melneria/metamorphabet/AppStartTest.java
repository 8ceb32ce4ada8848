/*
 * Robolectric tests that launch the app through Host and step it frame by frame. One checks that a
 * launch with nothing saved lands on the title module. One checks that a DelayedEvent cancelled
 * straight after it is made never calls its Invoker. One checks that an ACTION_CANCEL leaves the
 * touch manager holding no touches.
 */
package com.melneria.metamorphabet;

import android.view.MotionEvent;

import com.melneria.metamorphabet.custom.CustomArray;
import com.melneria.metamorphabet.custom.DelayedEvent;
import com.melneria.metamorphabet.custom.Invoker;
import com.melneria.metamorphabet.mirror.shared.alphabet._TitleScreen.$_TitleScreen;
import com.melneria.metamorphabet.mirror.util.touch.TouchManager;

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
        // Host() saves no letter keys, so the launch has only the title to show.
        host.frames(60);
        assertEquals("Title", host.moduleKey());
        assertTrue(host.module() instanceof $_TitleScreen);
    }

    @Test
    public void aDelayedEventCancelledInTheFrameItWasMadeNeverFires() {
        Host host = new Host();
        host.frames(10);
        CustomArray<Object> fired = new CustomArray<>();
        // The Invoker would push 1 onto fired; cancel runs before any further frame, so ten frames
        // later fired is still empty.
        new DelayedEvent(new Invoker(fired, "push", false, 1), 2, "fired").cancel();
        host.frames(10);
        assertEquals(0, fired.getLength());
    }

    @Test
    public void aCancelledTouchEnds() {
        Host host = new Host();
        host.frames(10);
        host.down(0, 500, 400);
        host.frames(2);
        // Built by hand and sent straight to ViewController, since Host has no cancel; it carries
        // one pointer at the press point.
        MotionEvent cancel = MotionEvent.obtain(0, 32, MotionEvent.ACTION_CANCEL, 500, 400, 0);
        host.viewController.onTouchEvent(cancel);
        cancel.recycle();
        host.frames(2);
        assertEquals(0, TouchManager.getTouches().getLength());
    }
}
