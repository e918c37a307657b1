package com.iss.taporic.model.filters;

/**
 * Base of the filters that recorder sinks run. Each takes buffers of 16-bit samples and reports
 * what it finds to one listener as a DspEvent.
 */
public abstract class Dsp {

    public interface DspEventListener {
        void onDspEvent(DspEvent e);
    }

    /**
     * what tells the kind of event: 1 for DspFft, 2 for DspDwpt.
     */
    public static class DspEvent {
        public int what;
    }

    private DspEventListener eventHandler;

    public void setEventHandler(DspEventListener eventHandler) {
        this.eventHandler = eventHandler;
    }

    /**
     * Hands e to the listener; nothing happens while none is set.
     */
    protected void fireEvent(DspEvent e) {
        if (eventHandler != null) {
            eventHandler.onDspEvent(e);
        }
    }

    /**
     * Only the first size samples of data are used; data may be reused by the caller afterwards.
     */
    public abstract void processData(short[] data, int size);
}
