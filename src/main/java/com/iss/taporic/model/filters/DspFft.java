package com.iss.taporic.model.filters;

/**
 * Magnitude spectrum of each buffer, by a radix-2 FFT over the largest power-of-two window that
 * fits in it (4096 samples give 2048 bins, 4000 samples use the first 2048). Magnitudes are
 * normalised so a full-scale sine on a bin's centre gives 1.0 there. A DspFftEvent fires when the
 * peak reaches min.
 */
public class DspFft extends Dsp {
    private final String tag = DspFft.class.getSimpleName();

    public static class DspFftEvent extends DspEvent {
        public DspFftEvent() {
            what = 1;
        }
    }

    private float min;
    private double[] re = new double[0];
    private double[] im = new double[0];
    private float[] magnitudes = new float[0];
    private int peak;

    public void setMin(float min) {
        this.min = min;
    }

    /**
     * Bin k of a window of n samples lies at k * sampleRate / n Hz; the array holds n / 2 bins.
     * It is reused by the next processData call.
     */
    public float[] getMagnitudes() {
        return magnitudes;
    }

    /**
     * The bin of the largest magnitude, leaving out bin 0 (the constant offset).
     */
    public int getPeak() {
        return peak;
    }

    @Override
    public void processData(short[] data, int size) {
        int n = Integer.highestOneBit(size);
        if (re.length != n) {
            re = new double[n];
            im = new double[n];
            magnitudes = new float[n / 2];
        }
        for (int i = 0; i < n; i++) {
            re[i] = data[i] / 32768.0;
            im[i] = 0;
        }
        fft(re, im);

        peak = 1;
        for (int k = 0; k < n / 2; k++) {
            magnitudes[k] = (float) (2 * Math.hypot(re[k], im[k]) / n);
            if ((k > 0) && (magnitudes[k] > magnitudes[peak])) {
                peak = k;
            }
        }
        if (magnitudes[peak] >= min) {
            fireEvent(new DspFftEvent());
        }
    }

    /**
     * In-place iterative Cooley-Tukey transform; the length must be a power of two.
     */
    private static void fft(double[] re, double[] im) {
        int n = re.length;
        // bit-reversed order
        for (int i = 1, j = 0; i < n; i++) {
            int bit = n >> 1;
            for (; (j & bit) != 0; bit >>= 1) {
                j ^= bit;
            }
            j ^= bit;
            if (i < j) {
                double t = re[i]; re[i] = re[j]; re[j] = t;
                t = im[i]; im[i] = im[j]; im[j] = t;
            }
        }
        // butterflies, from pairs up to the whole window
        for (int len = 2; len <= n; len <<= 1) {
            double angle = -2 * Math.PI / len;
            double wRe = Math.cos(angle), wIm = Math.sin(angle);
            for (int start = 0; start < n; start += len) {
                double uRe = 1, uIm = 0;
                for (int k = 0; k < len / 2; k++) {
                    int a = start + k, b = a + len / 2;
                    double tRe = re[b] * uRe - im[b] * uIm;
                    double tIm = re[b] * uIm + im[b] * uRe;
                    re[b] = re[a] - tRe;
                    im[b] = im[a] - tIm;
                    re[a] += tRe;
                    im[a] += tIm;
                    double next = uRe * wRe - uIm * wIm;
                    uIm = uRe * wIm + uIm * wRe;
                    uRe = next;
                }
            }
        }
    }
}
