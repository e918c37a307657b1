/*
 * Emitter with EmitterFast's 208uS timing, but with each bit repeated: a 1 is eight copies of the
 * 1-bit waveform and a 0 is four copies of the 0-bit waveform.
 */
package com.iss.taporic.model.emitters;

import android.util.Log;

import com.iss.taporic.data.Prefs;
import com.iss.taporic.model.streamers.Streamer;

public class EmitterSlow extends Emitter {
    protected static final String tag = EmitterSlow.class.getSimpleName();

    public EmitterSlow(Streamer streamer) {
        super(streamer);

        T = 208e-6f;
        T_0 = 2 * T;
        T_1 = 1 * T;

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
    public void emitBit(boolean bit) {
        int i;
        if (bit) {
            for (i = 0; i < 8; i++) {
                for (short data : bitSamples_1)
                    emitSample(data);
            }
        } else {
            for (i = 0; i < 4; i++) {
                for (short data : bitSamples_0)
                    emitSample(data);
            }
        }
    }

    @Override
    public void info() {
        Log.i(tag, "=== Emitter SLOW =====================");
        super.info();
    }
}
