/*
 * Emitter whose high and low halves are all one sample at the generator streamer's rate, rescaled
 * to Prefs.OUTPUT_SAMPLE_RATE, with matching periods.
 */
package com.iss.taporic.model.emitters;

import android.util.Log;

import com.iss.taporic.data.Prefs;
import com.iss.taporic.model.streamers.Streamer;
import com.iss.taporic.model.streamers.StreamerGen;

public class EmitterGen extends Emitter {
    protected static final String tag = EmitterGen.class.getSimpleName();

    public EmitterGen(Streamer streamer) {
        super(streamer);

        // E.g. a streamer at 11025 Hz scaled to an output rate of 44100 Hz gives N=4.
        N = N0 = N1 = convertN(1, ((StreamerGen) streamer).sampleFrequency, Prefs.OUTPUT_SAMPLE_RATE);

        T = T_0 = T_1 = calcPeriodFromN(N, Prefs.OUTPUT_SAMPLE_RATE);
    }

    @Override
    public void info() {
        Log.i(tag, "=== Emitter Gen ======================");
        super.info();
    }
}
