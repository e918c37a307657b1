/*
 * Feeds a tone to ScopeActivity through Audio, waits until SpectrumView reports a peak, and checks
 * that the peak lies within 1 of Audio.TONE. The window is then drawn in full. tearDown pauses,
 * stops and destroys the activity before it closes the audio.
 */
package com.iss.taporic;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.iss.taporic.tools.scope.SpectrumView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;

/** J7 as the launcher starts it: a tone at the microphone shows up in the spectrum at its frequency. */
@RunWith(RobolectricTestRunner.class)
public class ScopeActivityTest {
    private Audio audio;
    private ActivityController<ScopeActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        audio.close();
    }

    @Test
    public void spectrumPeaksAtTheTonesFrequency() throws Exception {
        audio = new Audio(20000);
        controller = Robolectric.buildActivity(ScopeActivity.class).setup();
        SpectrumView spectrum = controller.get().findViewById(R.id.spectrum);
        // The peak is compared only once it is positive, and idleUntil gives up after ten seconds.
        TestSupport.idleUntil(() -> spectrum.getPeakFrequency() > 0);
        assertEquals(Audio.TONE, spectrum.getPeakFrequency(), 1);

        // both views draw what they were handed
        View root = controller.get().getWindow().getDecorView();
        // Drawing into a bitmap the size of the window runs both views' drawing code, and the test
        // passes if nothing throws.
        root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
    }
}
