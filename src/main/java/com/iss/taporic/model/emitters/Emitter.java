/*
 * Turns bytes into a pulse sample stream for a Writer. Subclasses fix N (samples in the high half)
 * and N0/N1 (samples in the low half for a 0 or a 1 bit). allocateSamples and prepareSamples then
 * build the per-bit sample arrays. Each byte goes out as a start bit, eight data bits (least
 * significant first) and a parity bit. Samples collect in a buffer that is handed to the writer
 * whenever it fills. open must come before any emitting, and close pads and flushes the last
 * partial buffer.
 */
package com.iss.taporic.model.emitters;

import android.util.Log;

import com.iss.taporic.model.streamers.Streamer;
import com.iss.taporic.model.writters.Writer;

import java.util.Locale;

public class Emitter {
    public static final Locale locale = new Locale("en_US");

    public static final double PI_X2 = 2 * Math.PI; // 6,283185307179586
    public static final double PI = Math.PI; // 3,141592653589793

    public static final short BIAS_MIN = Short.MIN_VALUE; // -32768
    public static final short BIAS_MAX = Short.MAX_VALUE; // 32767

    protected static final String tag = Emitter.class.getSimpleName();
    protected String type = tag;

    protected int N, N0, N1;
    protected float T, T_0, T_1;

    protected short bitSamples_0[], bitSamples_1[];
    protected short bitSamplesUp[], bitSamplesDown_0[], bitSamplesDown_1[];

    private Writer writer;
    protected short[] bufferSamplesOutput;
    protected int bufferSamplesOutputPtr;

    public int sampleFrequency;
    protected int stopBits;
    protected String wavForm;

    /**
     * STREAMER_ULTRA shares EmitterTap2CD with STREAMER_TAP2CD, and any type not listed gets
     * EmitterFast.
     */
    public static Emitter getInstance(Streamer streamer) {
        Emitter emitter;

        switch (streamer.type) {
            case STREAMER_GEN:
                emitter = new EmitterGen(streamer);
                break;
            case STREAMER_ULTRA:
            case STREAMER_TAP2CD:
                emitter = new EmitterTap2CD(streamer);
                break;
            case STREAMER_F16:
                emitter = new EmitterF16(streamer);
                break;
            case STREAMER_SLOW:
                emitter = new EmitterSlow(streamer);
                break;
            default:
                emitter = new EmitterFast(streamer);
                break;
        }
        return emitter;
    }

    protected Emitter(Streamer streamer) {
        writer = streamer.writer;
        sampleFrequency = writer.getSampleFrequency();
    }

    public void info() {
        Log.i(tag, "Type: " + type);
        Log.i(tag, "Wave form: " + wavForm);
        Log.i(tag, "N: " + N + " N0: " + N0 + " N1: " + N1);
        Log.i(tag, "T: " + toUs(T) + " T_0: " + toUs(T_0) + " T_1: " + toUs(T_1));
        Log.i(tag, "Bit 0: " + toUs(T + T_0) + " Bit 1: " + toUs(T + T_1));

        float bitav;
        // Averages the durations of a 0 bit and a 1 bit; a byte takes ten bits (start, eight data,
        // parity) plus the stop bits, so 1/byteav is bytes per second. E.g. T=208uS, T_0=416uS,
        // T_1=208uS gives 520uS per bit and 13 bits, about 147.9 B/s.
        bitav = (T + T_0 + T + T_1) / 2f;
        float byteav;
        byteav = (stopBits + 10) * bitav;
        Log.i(tag, String.format(locale, "Baudrate: %.1f Bps", 1f / byteav));

        Log.i(tag, "Stop Bits: " + stopBits);
    }

    public void open() {
        this.bufferSamplesOutput = new short[writer.getBufferSize()];
        this.bufferSamplesOutputPtr = 0;
        writer.open();
    }

    public void close() {
        // Pads the partial buffer with zero samples until it fills and is written, so the tail is
        // not lost. With an empty buffer nothing extra is written.
        while (bufferSamplesOutputPtr > 0)
            emitSilence();
        writer.close();
    }

    public void stop() {
        writer.stop();
    }

    protected float calcPeriodFromFrequency(int frequency) {
        return 1.0f / frequency;
    }

    protected float calcPeriodFromN(int N, int sampleFrequency) {
        return N * calcPeriodFromFrequency(sampleFrequency);
    }

    protected int calcNFromFrequeny(int frequency) {
        float t = calcPeriodFromFrequency(frequency);
        return calcNFromPeriod(t);
    }

    /**
     * Counts the whole samples in period t at the writer's rate, rounding down; e.g. 208uS at
     * 44100 Hz is 9.17, so 9.
     */
    protected int calcNFromPeriod(float t) {
        float T = calcPeriodFromFrequency(sampleFrequency);
        return (int) Math.floor(t / T);
    }

    /**
     * Rescales a sample count between rates, rounding down, using double maths so
     * N*desiredFrequency cannot overflow an int. E.g. 1 sample at 11025 Hz becomes 4 at 44100 Hz.
     */
    protected int convertN(int N, int currentFrequency, int desiredFrequency) {
        return (int) Math.floor((double) N * desiredFrequency / currentFrequency);
    }

    protected String toUs(float value) {
        return String.format(locale, "%.1fuS", value * 1e+3f * 1e+3f);
    }

    /**
     * N, N0 and N1 must be set before this is called. Each full bit array is the up half followed
     * by the matching down half.
     */
    public void allocateSamples() {
        bitSamplesUp = new short[N];
        bitSamplesDown_0 = new short[N0];
        bitSamplesDown_1 = new short[N1];

        bitSamples_0 = new short[N + N0];
        bitSamples_1 = new short[N + N1];
    }

    public void prepareSamples(String wavForm) {
        this.wavForm = wavForm;
        prepareSamples();
    }

    private void prepareSamples() {
        if (wavForm.equalsIgnoreCase("Sine")) {
            Log.e(tag, "Sine wave form somehow selected");
            prepareSamplesSine();
        }
        prepareSamplesPulse();

        info();
    }

    /**
     * The high half is all BIAS_MAX and the low half all BIAS_MIN. So a 0 bit with N=9 and N0=18
     * is 9 high samples followed by 18 low ones.
     */
    private void prepareSamplesPulse() {
        int i;
        for (i = 0; i < N; i++)
            bitSamplesUp[i] = bitSamples_0[i] = bitSamples_1[i] = BIAS_MAX;

        for (i = 0; i < N0; i++)
            bitSamplesDown_0[i] = bitSamples_0[N + i] = BIAS_MIN;
        for (i = 0; i < N1; i++)
            bitSamplesDown_1[i] = bitSamples_1[N + i] = BIAS_MIN;
    }

    private void prepareSamplesSine() {
        int i;
        double dt, x;
        // Each half is one half-period of a sine spread over its samples. It is positive for the
        // high half and, scaled by BIAS_MIN, negative for the low half.
        dt = PI / N;
        for (i = 0; i < N; i++) {
            x = Math.sin(i * dt);
            bitSamplesUp[i] = bitSamples_0[i] = bitSamples_1[i] = (short) (x * BIAS_MAX);
        }
        dt = PI / N0;
        for (i = 0; i < N0; i++) {
            x = Math.sin(i * dt);
            bitSamplesDown_0[i] = bitSamples_0[N + i] = (short) (x * BIAS_MIN);
        }
        dt = PI / N1;
        for (i = 0; i < N1; i++) {
            x = Math.sin(i * dt);
            bitSamplesDown_1[i] = bitSamples_1[N + i] = (short) (x * BIAS_MIN);
        }
    }

    public void emitBytes(byte[] bytes) {
        for (byte b : bytes)
            emitByte(b);
    }

    public void emitByte(byte b) {
        emitBit(false);
        boolean bit;
        // Parity starts true and flips on each 1, so the nine bits together always hold an odd
        // count of ones; e.g. 0x03 gives parity 1.
        boolean parity = true;
        for (int i = 0; i < 8; i++) {
            bit = (1 == (b & 1));
            emitBit(bit);
            parity ^= bit;
            // The mask drops the copied sign bit, so a negative byte such as 0x80 shifts to 0x40
            // rather than staying negative.
            b = (byte) ((b >> 1) & 0x7f);
        }
        emitBit(parity);
    }

    public void emitBit(boolean bit) {
        if (bit)
            for (short data : bitSamples_1)
                emitSample(data);
        else
            for (short data : bitSamples_0)
                emitSample(data);
    }

    public void emitUpLevel() {
        for (short data : bitSamplesUp)
            emitSample(data);
    }

    public void emitDownLevel_0() {
        for (short data : bitSamplesDown_0)
            emitSample(data);
    }

    public void emitDownLevel_1() {
        for (short data : bitSamplesDown_1)
            emitSample(data);
    }

    /**
     * Each sample is stored twice in a row, so the pointer moves by two. The full-buffer test
     * checks for equality and so relies on an even buffer length.
     */
    public void emitSample(short data) {
        bufferSamplesOutput[bufferSamplesOutputPtr++] = data;
        bufferSamplesOutput[bufferSamplesOutputPtr++] = data;
        if (bufferSamplesOutput.length == bufferSamplesOutputPtr) {
            writer.write(bufferSamplesOutput);
            bufferSamplesOutputPtr = 0;
        }
    }

    public void emitSilence() {
        emitSample((short) 0);
    }

    public void release() {
        writer.release();
    }
}
