/*
 * Emitter with fixed sample counts: 3 high samples, then 23 low samples for a 0 bit or 3 for a 1
 * bit. Durations are derived from the writer's rate, and each byte is followed by three stop bits
 * of value 1.
 */
package com.iss.taporic.model.emitters;

import android.util.Log;

import com.iss.taporic.data.Prefs;
import com.iss.taporic.model.streamers.Streamer;

public class EmitterF16 extends Emitter {
    protected static final String tag = EmitterF16.class.getSimpleName();

    public EmitterF16(Streamer streamer) {
        super(streamer);
        N = 3;
        N0 = 23;
        N1 = 3;
        // E.g. at 44100 Hz, 3 samples last about 68uS and 23 samples about 521.5uS.
        T = calcPeriodFromN(N, streamer.writer.getSampleFrequency());
        T_0 = calcPeriodFromN(N0, streamer.writer.getSampleFrequency());
        T_1 = calcPeriodFromN(N1, streamer.writer.getSampleFrequency());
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
        Log.i(tag, "=== Emitter F16 ======================");
        super.info();
    }
}
