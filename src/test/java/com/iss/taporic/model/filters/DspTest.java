/*
 * Covers the microphone filters in two ways. monitor plays an Audio source into a Recorder whose
 * RecorderMonitor sink counts the DspEvents of each kind. The other tests feed generated buffers
 * straight into DspFft, DspDwpt and FreqDetector and check their results. The tests expect event
 * kind 1 to come from the FFT and kind 2 from the DWPT.
 */
package com.iss.taporic.model.filters;

import com.iss.taporic.data.Prefs;
import com.iss.taporic.model.recorders.Recorder;
import com.iss.taporic.model.recorders.RecorderMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The microphone's filters: what the recorder's monitor reports, and the rules of each filter. */
@RunWith(RobolectricTestRunner.class)
public class DspTest {

    /** Events of each kind (index = what) that a RecorderMonitor gets while the mic plays. */
    private static int[] monitor(double amplitude) throws Exception {
        // Prefs is initialised before the Recorder is built.
        Prefs.init(RuntimeEnvironment.getApplication());
        int[] events = new int[3];
        com.iss.taporic.Audio mic = new com.iss.taporic.Audio(amplitude);
        Recorder recorder = new Recorder();
        recorder.attachSink(new RecorderMonitor() {
            @Override
            public void onDspEvent(Dsp.DspEvent e) {
                super.onDspEvent(e);
                events[e.what]++;
            }
        });
        // Four reads from the source ensure the filters have been given data before the counts are
        // returned.
        com.iss.taporic.TestSupport.idleUntil(() -> mic.reads >= 4);
        // The recorder is released before its source is closed.
        recorder.release();
        mic.close();
        return events;
    }

    @Test
    public void loudToneGivesFftEventsAndSilenceNone() throws Exception {
        int[] tone = monitor(30000);
        int[] silence = monitor(0);
        assertTrue(tone[1] > 0);
        assertEquals(0, silence[1]);
        // Both a tone and silence produce DWPT events; only the FFT depends on level.
        assertTrue(tone[2] > 0 && silence[2] > 0);
    }

    private static short[] sine(int n, double amplitude, double cycles) {
        short[] s = new short[n];
        // Gives exactly `cycles` whole periods over the n samples.
        for (int i = 0; i < n; i++) s[i] = (short) (amplitude * Math.sin(2 * Math.PI * cycles * i / n));
        return s;
    }

    @Test
    public void fftMagnitudeIsAmplitudeOverFullScaleAtTheTonesBin() {
        DspFft fft = new DspFft();
        List<Dsp.DspEvent> events = new ArrayList<>();
        // 0.45 lies between the 0.5 magnitude of the first tone and the roughly 0.37 of the
        // second.
        fft.setMin(0.45f);
        fft.setEventHandler(events::add);
        // of 1000 samples the window takes the first 512, which hold 32 cycles
        fft.processData(sine(1024, 16384, 64), 1000);
        // Half of the 512-sample window.
        assertEquals(256, fft.getMagnitudes().length);
        assertEquals(32, fft.getPeak());
        // 16384 / 32768 = 0.5 of full scale.
        assertEquals(0.5f, fft.getMagnitudes()[32], 1e-3f);
        assertEquals(0f, fft.getMagnitudes()[31], 1e-3f);
        assertEquals(1, events.size());
        assertEquals(1, events.get(0).what);

        fft.processData(sine(512, 12000, 32), 512);
        // 12000 / 32768 is about 0.37, below the 0.45 minimum, so no event is added.
        assertEquals(1, events.size());
    }

    @Test
    public void dwptSplitsEachFrameOf256IntoEightBandsKeepingEnergy() {
        DspDwpt dwpt = new DspDwpt();
        List<float[]> frames = new ArrayList<>();
        dwpt.setEventHandler(e -> {
            assertEquals(2, e.what);
            frames.add(((DspDwpt.DspDwptEvent) e).energies);
        });
        short[] steady = new short[256], alternating = new short[256];
        for (int i = 0; i < 256; i++) {
            steady[i] = 16384;
            alternating[i] = (short) (i % 2 == 0 ? 16384 : -16384);
        }
        // frames gather across calls; reset drops a partial one
        dwpt.processData(steady, 100);
        dwpt.reset();
        dwpt.processData(steady, 200);
        assertTrue(frames.isEmpty());
        // The 200 samples plus these 56 complete the first 256-sample frame.
        dwpt.processData(steady, 56);
        dwpt.processData(alternating, 256);
        assertEquals(2, frames.size());
        // a constant stays in low-low-low; the highest frequency goes high then low-low
        assertArrayEquals(new float[] {0.25f, 0, 0, 0, 0, 0, 0, 0}, frames.get(0), 1e-6f);
        assertArrayEquals(new float[] {0, 0, 0, 0, 0.25f, 0, 0, 0}, frames.get(1), 1e-6f);

        dwpt.processData(sine(256, 16384, 13), 256);
        float sum = 0;
        for (float e : frames.get(2)) sum += e;
        // A sine at half scale has a mean square of 0.5² / 2 = 0.125, and 13 whole cycles make the
        // sum exact.
        assertEquals(0.125f, sum, 1e-4f);
    }

    @Test
    public void freqDetectorNamesTheStringOfAToneAndKeepsItThroughSilence() {
        Prefs.init(RuntimeEnvironment.getApplication());
        FreqDetector detector = new FreqDetector();
        // A tenth of a second of samples, so 11 cycles make a 110 Hz tone.
        int n = Prefs.INPUT_SAMPLE_RATE / 10;
        // 110 Hz, the A string; silence then leaves the measured frequency as it was
        detector.processData(sine(n, 10000, 11), n);
        detector.processData(new short[n], n);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FreqDetector");
        assertEquals(2, logs.size());
        // The silent buffer logs the same 110.0 as the tone.
        for (ShadowLog.LogItem log : logs) assertEquals("Detected FREQ: 110.0", log.msg);
    }
}
