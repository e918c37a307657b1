/*
 * Starts JoyStickActivity under Robolectric and checks the bytes the activity sends, as decoded by
 * an Audio listener on the audio output. The microphone source has amplitude 0, so any reads are
 * silent. Each test builds a new activity and tears it down before Audio unregisters, so no
 * listener carries over between tests.
 */
package com.iss.taporic;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J6 as the launcher starts it: the stick's moves and release, heard at the audio out. */
@RunWith(RobolectricTestRunner.class)
public class JoyStickActivityTest {
    private Audio audio;
    private ActivityController<JoyStickActivity> controller;

    @Before
    public void setUp() {
        // Audio registers its listener before setup, so it is in place before the activity starts.
        audio = new Audio(0);
        controller = Robolectric.buildActivity(JoyStickActivity.class).setup();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        audio.close();
    }

    @Test
    public void dragSendsPanAndTiltAndReleaseRecentres() throws Exception {
        View stick = controller.get().findViewById(R.id.joystick);
        // The centre and radius come from the laid-out size; r > 0 proves layout has happened,
        // since the points below depend on it.
        float cx = stick.getWidth() / 2f, cy = stick.getHeight() / 2f, r = Math.min(cx, cy);
        assertTrue("laid out", r > 0);
        long t = SystemClock.uptimeMillis();
        // past the right edge: full pan; then up and left by half the radius
        float[][] points = {{cx + 2 * r, cy}, {cx - r / 2, cy - r / 2}, {cx - r / 2, cy - r / 2}};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + 20 * i, actions[i], points[i][0], points[i][1], 0);
            stick.dispatchTouchEvent(e);
            e.recycle();
        }

        // Three three-byte frames: full pan only; then 0xfb, which is -5 as a signed byte (-5 &
        // 0xff = 251), on both axes; then all zeros on release.
        List<Integer> expected = Arrays.asList(10, 0, 0, 0xfb, 0xfb, 0, 0, 0, 0);
        // Frames decode as audio arrives, so the test waits for at least nine bytes before
        // comparing.
        TestSupport.idleUntil(() -> audio.bytes().size() >= expected.size());
        assertEquals(expected, audio.bytes());
    }

    @Test
    public void volumeDownKeepsItsDefaultHandling() {
        // false leaves the key to the system's default volume handling.
        assertFalse(controller.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
    }

    @Test
    public void eachUploadItemPlaysTheFirstEntryOfItsTape() throws Exception {
        // Runs the same upload checks that TrackPadActivityTest applies to its own screen.
        TrackPadActivityTest.uploads(controller.get(), audio);
    }
}
