/*
 * Recorder sink that hands each captured buffer first to an FFT filter and then to a DWPT filter.
 * Both filters report back to onDspEvent, which sorts events by their what code. processData runs
 * on the Recorder's capture thread while that thread holds the sink lock.
 */
package com.iss.taporic.model.recorders;

import com.iss.taporic.model.filters.Dsp;
import com.iss.taporic.model.filters.DspDwpt;
import com.iss.taporic.model.filters.DspFft;

/*
 * Sink that runs recorded input through the FFT and DWPT filters.
 */
public class RecorderMonitor implements Recorder.RecorderSink, Dsp.DspEventListener {
    private final String tag = RecorderMonitor.class.getSimpleName();
    private static final boolean debug = false;

    private DspDwpt dwpt;
    private DspFft fft;


    public RecorderMonitor() {
        fft = new DspFft();
        fft.setMin(0.8f);
        fft.setEventHandler(this);

        dwpt = new DspDwpt();
        dwpt.reset();
        dwpt.setEventHandler(this);
    }


    @Override
    public void release() {
    }

    @Override
    public void processData(short[] data, int size) {
        fft.processData(data, size);
        dwpt.processData(data, size);
    }


    @Override
    public void onDspEvent(Dsp.DspEvent e) {
        // Each what code is tied to one event subtype, so a mismatched event would make the cast
        // throw ClassCastException.
        switch(e.what) {
            case 1: {
                DspFft.DspFftEvent fftEvt = (DspFft.DspFftEvent) e;
                break;
            }

            case 2: {
                DspDwpt.DspDwptEvent dwptEvt = (DspDwpt.DspDwptEvent) e;
                break;
            }

            default:
                break;
        }
    }
}
