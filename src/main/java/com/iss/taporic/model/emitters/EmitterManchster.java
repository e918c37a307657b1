/*
 * Variant of EmitterTap2CD whose emitByte writes each byte as alternating level runs. A byte is a
 * 5-sample high run, a 5-sample low run, four runs for its bit pairs (most significant first,
 * 20/12/16/8 samples for 00/01/10/11), and a final 5-sample run.
 */
package com.iss.taporic.model.emitters;

import android.util.Log;

import com.iss.taporic.model.streamers.Streamer;

public class EmitterManchster extends EmitterTap2CD {
    protected static final String tag = EmitterManchster.class.getSimpleName();

    private static final int coef = 4;

    public EmitterManchster(Streamer streamer, Streamer.Controller controller) {
        super(streamer);
        this.controller = controller;
    }

    @Override
    public void emitByte(byte b) {
        int k = 5;

        // Resetting to BIAS_MIN makes the first emit_level flip to BIAS_MAX, so each byte starts
        // high whatever the previous byte left.
        current_level = BIAS_MIN;
        emit_level(k);

        emit_level(k);

        emit_fast_byte(b & 0xff);

        emit_level(k);

    }

    /**
     * emit_fast_page calls this method virtually, so pages sent by this class use the 20/12/16/8
     * run lengths. The synchro calls the parent's private emit_two_fast_bits and keeps 8 and 4.
     */
    @Override
    protected void emit_fast_byte(int b) {
        emit_two_fast_bits((b >> 6) & 3);
        emit_two_fast_bits((b >> 4) & 3);
        emit_two_fast_bits((b >> 2) & 3);
        emit_two_fast_bits((b) & 3);
    }

    private void emit_two_fast_bits(int x) {
        switch (x) {
            case 0:
                emit_level(20);
                break;
            case 1:
                emit_level(12);
                break;
            case 2:
                emit_level(16);
                break;
            case 3:
                emit_level(8);
                break;
        }
    }

    @Override
    public void info() {
        Log.i(tag, "=== Emitter Manchester ===============");
        super.info();
    }
}
