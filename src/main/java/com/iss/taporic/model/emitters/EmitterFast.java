/*
 * Emitter defined by durations: a 208uS high half, then 416uS low for a 0 or 208uS low for a 1.
 * These are turned into whole sample counts at the writer's rate, and each byte ends with three
 * stop bits of value 1.
 */
package com.iss.taporic.model.emitters;

import android.util.Log;

import com.iss.taporic.data.Prefs;
import com.iss.taporic.model.streamers.Streamer;

public class EmitterFast extends Emitter {
    protected static final String tag = EmitterFast.class.getSimpleName();

    public EmitterFast(Streamer streamer) {
        super(streamer);

        T = 208e-6f;
        T_0 = 2 * T;
        T_1 = 1 * T;

        // At 44100 Hz this gives N=9, N0=18 and N1=9.
        N = calcNFromPeriod(T);
        N0 = calcNFromPeriod(T_0);
        N1 = calcNFromPeriod(T_1);
        stopBits = 3;

        allocateSamples();
        prepareSamples(Prefs.OUTPUT_WAVE_TYPE);
    }

    @Override
    public void emitByte(byte b) {
        super.emitByte(b);
        for (int i = 0; i < stopBits; i++)
            emitBit(true);
    }

    @Override
    public void info() {
        Log.i(tag, "=== Emitter FAST =====================");
        super.info();
    }
}
