package com.iss.taporic.tools.scope;

import com.iss.taporic.model.filters.DspFft;

/**
 * Feeds the scope's two views: each buffer goes to ScopeView as a waveform and, through a DspFft,
 * to SpectrumView as a magnitude spectrum with its peak frequency.
 */
public class Scope {
    private static final String tag = Scope.class.getSimpleName();
    private static final boolean debug = false;

    private final ScopeView scopeView;
    private final SpectrumView spectrumView;
    private final int sampleRate;
    private final DspFft fft = new DspFft();

    public Scope(ScopeView scopeView, SpectrumView spectrumView, int sampleRate) {
        this.scopeView = scopeView;
        this.spectrumView = spectrumView;
        this.sampleRate = sampleRate;
    }

    /**
     * Call on the UI thread, since the views are redrawn from here.
     */
    public void processData(short[] data, int size) {
        scopeView.setWaveform(data, size);
        fft.processData(data, size);
        float[] magnitudes = fft.getMagnitudes();
        // n / 2 bins for a window of n samples; bin k lies at k * sampleRate / n Hz
        spectrumView.setSpectrum(magnitudes, fft.getPeak() * sampleRate / (2 * magnitudes.length));
    }
}
