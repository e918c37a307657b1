/*
 * Starts TrackPadActivity with an Audio capture and checks what reaches the audio output. Drag,
 * double tap and tap gestures arrive as three-byte groups, and each upload popup item plays the
 * synchro bytes and contents of its asset tape. setUp opens the Audio before building the
 * activity, and tearDown destroys the activity before closing the Audio.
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
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** J5 as the launcher starts it: the pad's gestures and the upload popup, heard at the audio out. */
@RunWith(RobolectricTestRunner.class)
public class TrackPadActivityTest {
    private Audio audio;
    private ActivityController<TrackPadActivity> controller;

    @Before
    public void setUp() {
        audio = new Audio(0);
        controller = Robolectric.buildActivity(TrackPadActivity.class).setup();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        audio.close();
    }

    private static void touch(View view, long down, long at, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(down, at, action, x, y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void dragDoubleTapAndTapAreSentAsMovesAndButtons() throws Exception {
        View pad = controller.get().findViewById(R.id.trackpad);
        long t = SystemClock.uptimeMillis();
        touch(pad, t, t, MotionEvent.ACTION_DOWN, 100, 100);
        // The first move is (+30, -5) from the down point, and -5 shows as 0xfb in the expected
        // bytes.
        touch(pad, t, t + 20, MotionEvent.ACTION_MOVE, 130, 95);
        // The second move is (-6.5, +10), and only -6, shown as 0xfa, is expected for it.
        touch(pad, t, t + 40, MotionEvent.ACTION_MOVE, 123.5f, 105);
        touch(pad, t, t + 60, MotionEvent.ACTION_UP, 123.5f, 105);
        // Idles a second so that each gesture is handled before the next one begins.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        t = SystemClock.uptimeMillis();
        touch(pad, t, t, MotionEvent.ACTION_DOWN, 50, 50);
        touch(pad, t, t + 50, MotionEvent.ACTION_UP, 50, 50);
        // The second down comes 150 ms after the first and one pixel off. Together with the first
        // tap it makes the double tap, expected as 0, 0, 2.
        touch(pad, t + 150, t + 150, MotionEvent.ACTION_DOWN, 51, 50);
        touch(pad, t + 150, t + 200, MotionEvent.ACTION_UP, 51, 50);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        t = SystemClock.uptimeMillis();
        // A lone tap, expected as 0, 0, 1.
        touch(pad, t, t, MotionEvent.ACTION_DOWN, 50, 50);
        touch(pad, t, t + 50, MotionEvent.ACTION_UP, 50, 50);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // (30, -5), then (-6, 10): the half pixel left over waits for the next move
        List<Integer> expected = Arrays.asList(30, 0xfb, 0, 0xfa, 10, 0, 0, 0, 2, 0, 0, 1);
        // Waits until all twelve bytes have arrived, then compares them in order.
        TestSupport.idleUntil(() -> audio.bytes().size() >= expected.size());
        assertEquals(expected, audio.bytes());
    }

    @Test
    public void volumeDownKeepsItsDefaultHandling() {
        // false means the activity does not consume the key, so the default handling still runs.
        assertFalse(controller.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
    }

    @Test
    public void eachUploadItemPlaysTheFirstEntryOfItsTape() throws Exception {
        uploads(controller.get(), audio);
    }

    /** Shared with the joystick screen, which has the same popup. */
    static void uploads(android.app.Activity activity, Audio audio) throws Exception {
        String[] names = {"chrono.tap", "driver.tap", "demo.tap"};
        int[] items = {R.id.action_upload_chrono, R.id.action_upload_driver, R.id.action_upload_demo};
        for (int i = 0; i < names.length; i++) {
            byte[] file;
            try (InputStream in = activity.getAssets().open(names[i])) {
                file = in.readAllBytes();
            }
            // the file's single entry: 0x16 0x16 0x16 0x24, then header, name and data
            List<Integer> expected = new ArrayList<>();
            // The three 0x16 bytes of the file are sent as Prefs.SYNCHRO_LENGTH of them, followed
            // by the file from its 0x24 on.
            for (int k = 0; k < com.iss.taporic.data.Prefs.SYNCHRO_LENGTH; k++) expected.add(0x16);
            for (int k = 3; k < file.length; k++) expected.add(file[k] & 0xff);

            // Clears what earlier items captured, so each comparison sees only this item's stream.
            audio.clear();
            Audio.clickPopup(activity, items[i]);
            // Waits for at least the expected number of bytes, so a stream that stops short fails
            // through the ten-second timeout.
            TestSupport.idleUntil(() -> audio.tape().size() >= expected.size());
            assertEquals(names[i], expected, audio.tape());
        }
    }
}
